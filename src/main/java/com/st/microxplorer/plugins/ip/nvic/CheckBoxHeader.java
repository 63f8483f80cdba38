package com.st.microxplorer.plugins.ip.nvic;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Check box drawn as a column header: a click on the header ticks or clears
 * the whole column through its item listener.
 */
@SuppressWarnings("serial")
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

	private final ItemListener listener;
	private JTableHeader header = null;
	/** 0: not ticked, 1: partly ticked, 2: ticked. */
	private int selectionState;

	public CheckBoxHeader(String text, ItemListener itemListener, int state) {
		super(text);
		listener = itemListener;
		setHorizontalAlignment(CENTER);
		setBorderPainted(true);
		setSelectionState(state);
	}

	/**
	 * Show none, part or all of the column ticked, without telling the listener.
	 */
	public void setSelectionState(int state) {
		selectionState = state;
		setSelected(state == 2);
		// a partly ticked column shows a pressed box, without its tick
		getModel().setArmed(state == 1);
		getModel().setPressed(state == 1);
		if (header != null)
			header.repaint();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (header == null && table != null && table.getTableHeader() != null) {
			header = table.getTableHeader();
			setFont(header.getFont());
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			header.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int column = header.columnAtPoint(e.getPoint());
					if (column >= 0 && header.getColumnModel().getColumn(column).getHeaderRenderer() == CheckBoxHeader.this)
						toggle();
				}
			});
		}
		return this;
	}

	/** A click ticks a column that is not fully ticked, and clears a ticked one. */
	private void toggle() {
		boolean tick = selectionState != 2;
		setSelectionState(tick ? 2 : 0);
		listener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
				tick ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}
}
