// Stand-in for STM32CubeMX's EachRowEditor (the host program that loads this plug-in):
// a table cell editor with its own component for each cell; a combo box edits its cell with the picked item.
package com.st.microxplorer.util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

@SuppressWarnings("serial")
public class EachRowEditor extends AbstractCellEditor implements TableCellEditor {
	private final JTable table;
	private final Map<String, JComponent> editors = new HashMap<String, JComponent>();
	private final Map<String, Boolean> editable = new HashMap<String, Boolean>();
	private JComponent current;
	private boolean stopping;

	public EachRowEditor(String name, JTable table) {
		this.table = table;
	}

	private static String key(int row, int column) {
		return row + "," + column;
	}

	public void setEditorAt(int row, int column, JComponent component) {
		editors.put(key(row, column), component);
		if (component instanceof JComboBox)
			((JComboBox<?>) component).addActionListener(e -> {
				if (e.getSource() == current)
					stopCellEditing();
			});
	}

	public void setEditable(int row, int column, boolean b) {
		editable.put(key(row, column), b);
	}

	public SelectComboBox getCombo(int row, int column) {
		JComponent component = editors.get(key(row, column));
		return component instanceof SelectComboBox ? (SelectComboBox) component : null;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			MouseEvent mouse = (MouseEvent) e;
			int row = table.rowAtPoint(mouse.getPoint());
			int column = table.columnAtPoint(mouse.getPoint());
			return editable.getOrDefault(key(row, column), true) && editors.containsKey(key(row, column));
		}
		return true;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		current = editors.get(key(row, column));
		return current;
	}

	@Override
	public Object getCellEditorValue() {
		return current instanceof JComboBox ? ((JComboBox<?>) current).getSelectedItem() : null;
	}

	/** The table rebuilt while a value is committed stops its editing again: that second stop is the same one. */
	@Override
	public boolean stopCellEditing() {
		if (stopping)
			return true;
		stopping = true;
		try {
			fireEditingStopped();
			current = null;
			return true;
		} finally {
			stopping = false;
		}
	}

	@Override
	public void cancelCellEditing() {
		current = null;
		super.cancelCellEditing();
	}
}
