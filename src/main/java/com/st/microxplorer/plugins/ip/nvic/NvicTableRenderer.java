package com.st.microxplorer.plugins.ip.nvic;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the Nvic panel.
 */
public class NvicTableRenderer extends DefaultTableCellRenderer {

	/** Map used to store the tooltips. */
	private HashMap<Integer, String> tooltips = new HashMap<Integer, String>();

	/** Map used to store the colors of the cells. */
	private HashMap<Integer, Color> colors = new HashMap<Integer, Color>();
	private HashMap<Integer, Color> bgcolors = new HashMap<Integer, Color>();

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		Component cur = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (cur instanceof JComponent) {
			int key = getKey(row, column);
			// Add the tooltip.
			if (tooltips.containsKey(key))
				((JComponent) cur).setToolTipText(tooltips.get(key));
			else
				((JComponent) cur).setToolTipText(null);
			// Change the background color.
			if (bgcolors.containsKey(key))
				((JComponent) cur).setBackground(bgcolors.get(key));
			else if (isSelected)
				((JComponent) cur).setBackground(table.getSelectionBackground());
			else
				((JComponent) cur).setBackground(table.getBackground());
			// Change the font color.
			if (colors.containsKey(key))
				((JComponent) cur).setForeground(colors.get(key));
			else if (isSelected)
				((JComponent) cur).setForeground(table.getSelectionForeground());
			else
				((JComponent) cur).setForeground(table.getForeground());

		}
		return cur;
	}

	/**
	 * Add a tooltip to the cell at the position (row,column).
	 * 
	 * @param row
	 *            Row of the concerned cell.
	 * @param column
	 *            Column of the concerned cell.
	 * @param tooltipText
	 *            Text contained in the tooltip.
	 */
	public void addToolTip(final int row, final int column, final String tooltipText) {
		tooltips.put(getKey(row, column), tooltipText);
	}

	/**
	 * Remove a tooltip to the cell at the position (row,column).
	 * 
	 * @param row
	 *            Row of the concerned cell.
	 * @param column
	 *            Column of the concerned cell.
	 */
	public void removeToolTip(final int row, final int column) {
		tooltips.remove(getKey(row, column));
	}

	/**
	 * Compute the map key for the given column and the row.
	 * 
	 * @param row
	 *            the row.
	 * @param column
	 *            the column
	 * @return the corresponding key
	 */
	private int getKey(final int row, final int column) {
		return row * 100 + column;
	}

	/**
	 * Change the font color for the cell at position (row,column).
	 * 
	 * @param row
	 *            Row of the cell.
	 * @param column
	 *            Column of the cell.
	 * @param color
	 *            New color of the cell.
	 */
	public void setFontColor(final int row, final int column, final Color color) {
		colors.put(getKey(row, column), color);
	}

	/**
	 * Reset the font color for the cell at position (row,column).
	 * 
	 * @param row
	 *            Row of the cell.
	 * @param column
	 *            Column of the cell.
	 */
	public void resetFontColor(final int row, final int column) {
		colors.remove(getKey(row, column));
	}

	/**
	 * Change the background color for the cell at position (row,column).
	 * 
	 * @param row
	 *            Row of the cell.
	 * @param column
	 *            Column of the cell.
	 * @param color
	 *            New color of the cell.
	 */
	public void setBackGround(final int row, final int column, final Color color) {
		bgcolors.put(getKey(row, column), color);
	}

	/**
	 * Reset the background color for the cell at position (row,column).
	 * 
	 * @param row
	 *            Row of the cell.
	 * @param column
	 *            Column of the cell.
	 */
	public void resetBackGround(final int row, final int column) {
		bgcolors.remove(getKey(row, column));
	}

}
