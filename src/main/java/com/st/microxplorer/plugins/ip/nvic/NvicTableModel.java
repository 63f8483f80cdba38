package com.st.microxplorer.plugins.ip.nvic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the Nvic screen.
 */
public class NvicTableModel extends AbstractTableModel {

	private ArrayList<Object[]> data;

	private String[] title;
	private LinkedHashSet<NvicCellListener> listeners = new LinkedHashSet<NvicCellListener>();
	private boolean[] editable;
	private int columnCount;
	private HashSet<Integer> readonlyCell = new HashSet<Integer>();

	/**
	 * Create the model.
	 * 
	 * @param d
	 *            Data for the table.
	 * @param t
	 *            Title of the column ( null for the last columns if the value
	 *            is not displayed).
	 */
	public NvicTableModel(final ArrayList<Object[]> d, final String[] t) {
		data = d;
		title = t;
		editable = new boolean[t.length];
		for (int i = 0; i < editable.length; i++)
			editable[i] = false;
		columnCount = t.length;
		while (columnCount > 0 && t[columnCount - 1] == null)
			columnCount--;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	/**
	 * Set a columns as editable.
	 * 
	 * @param column
	 *            column to set as editable.
	 */
	public void setColumnEditable(final int column) {
		editable[column] = true;
	}

	/**
	 * Reset the edition of the column.
	 * 
	 * @param column
	 *            column to reset.
	 */
	public void resetColumnEditable(final int column) {
		editable[column] = false;
	}

	/**
	 * Set a cell as read only.
	 * 
	 * @param row
	 *            row containing the cell to change.
	 * @param column
	 *            column containing the cell to change.
	 */
	public void setCellReadOnly(final int row, final int column) {
		/** Make the cell as read only. */
		readonlyCell.add(column * 1000 + row);

	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		try {
			return data.get(rowIndex)[columnIndex];
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Class getColumnClass(final int column) {
		Object cur = getValueAt(0, column);
		if (cur == null)
			return JTextField.class;
		return cur.getClass();
	}

	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		data.get(row)[column] = value;
		fireTableCellUpdated(row, column);
		for (NvicCellListener listener : listeners)
			listener.cellChanged(row, column);

	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		if (editable[column] && readonlyCell.contains(column * 1000 + row))
			return false;
		else
			return editable[column];
	}

	/**
	 * Check if a cell is editable.
	 * 
	 * @param row
	 *            row of the cell checked.
	 * @param column
	 *            column of the cell checked.
	 * @return true if the cell is not read only.
	 */
	public boolean isEditableCell(final int row, final int column) {
		if (readonlyCell.contains(column * 1000 + row))
			return false;
		else
			return true;

	}

	@Override
	public String getColumnName(final int column) {
		return title[column];
	}

	/**
	 * Listener for the table.
	 * 
	 * @param listener
	 *            listener to add.
	 */
	void addNvicCellListener(final NvicCellListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove listener from table.
	 * 
	 * @param listener
	 *            listener to remove.
	 */
	void removeNvicCellListener(final NvicCellListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the listeners
	 */
	protected LinkedHashSet<NvicCellListener> getListeners() {
		return listeners;
	}

}
