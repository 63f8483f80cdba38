/*
 * Drives the NVIC tab of the NVIC dialog on the sample MCU and checks the vectors, the tab's
 * rendering and the saved preferences. Helpers find the panel's combos and boxes by their order
 * under the panel and select rows by comment. Cells are edited as a user would, selecting the row
 * first and then letting queued updates run through Host.settle. Modal warnings are raised through
 * Host.message, which closes them and returns their title and text. Tests that write preferences
 * reset them at the end, so later tests start from the defaults.
 */
package com.st.microxplorer.plugins.ip.nvic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.NvicVector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The NVIC tab: jobs 2 to 7 and 10. */
class NvicPanelTest {
	/**
	 * Row comments of the two peripheral interrupts most tests enable.
	 */
	static final String USART1 = "USART1 global interrupt";
	static final String TIM2 = "TIM2 global interrupt";
	/**
	 * Set by open; each open makes a new Host and so a fresh sample MCU.
	 */
	Host host;
	NvicTabbedPanel tabs;
	NvicPanel panel;
	NvicTable table;

	void open(boolean freertos) {
		host = new Host(freertos);
		tabs = host.openNvic();
		panel = Host.nth(tabs, NvicPanel.class, 0);
		table = panel.nvicTableInterrupts;
	}

	@AfterEach
	void close() {
		Host.run(host.dialog::dispose);
	}

	/**
	 * Indices follow the order of Host.find's depth-first walk from the panel.
	 */
	JComboBox<?> combo(int n) { // 0: priority group, 1: preemption, 2: sub priority
		return Host.nth(panel, JComboBox.class, n);
	}

	JCheckBox box(int n) { // 0: sort, 1: show only enabled, 2: Enabled, 3: Uses FreeRTOS functions
		return Host.nth(panel, JCheckBox.class, n);
	}

	/**
	 * Clears first, so the selection is exactly the listed rows.
	 */
	void select(String... comments) {
		Host.run(() -> {
			table.clearSelection();
			for (String comment : comments) {
				int row = Host.row(table, comment);
				table.addRowSelectionInterval(row, row);
			}
		});
	}

	/** As the user edits a cell: its row gets selected first. */
	void set(String comment, int column, Object value) {
		select(comment);
		Host.run(() -> table.setValueAt(value, Host.row(table, comment), column));
		// Lets the updates the edit queued run before the test reads the vectors or the tab.
		Host.settle();
	}

	JComponent cell(String comment, int column) {
		return Host.onEdt(() -> {
			int row = Host.row(table, comment);
			// prepareRenderer gives the renderer configured for that cell, so its colours, tooltip
			// and enabled flag are what the table paints.
			return (JComponent) table.prepareRenderer(table.getCellRenderer(row, column), row, column);
		});
	}

	String nvicTabIcon() {
		// Tab 0 of the first JTabbedPane is the NVIC tab; its icon's description names the state.
		return Host.onEdt(() -> ((ImageIcon) Host.nth(tabs, JTabbedPane.class, 0).getIconAt(0)).getDescription());
	}

	@Test
	void priorityGroupNarrowsTheRangesAndFlagsWhatFallsOut() throws Exception {
		// Trace: USART1 gets preemption 12, valid under the default NVIC_PRIORITYGROUP_4 with 16
		// levels; index 2 picks NVIC_PRIORITYGROUP_2, which leaves 4 preemption and 4 sub levels,
		// so 12 falls out and is flagged.
		open(false);
		set(USART1, 1, true);
		set(USART1, 2, 12);
		String warning = Host.message(() -> combo(0).setSelectedIndex(2));
		assertEquals("NVIC configuration warning: With NVIC_PRIORITYGROUP_2 the priorities of these interrupts are out of range: USART1_IRQn", warning);
		// Selected again so the combos below show USART1's ranges.
		select(USART1);
		Host.run(() -> {
			assertEquals(4, combo(1).getItemCount());
			assertEquals(3, combo(1).getItemAt(3));
			assertEquals(4, combo(2).getItemCount());
		});
		assertEquals(Color.RED, cell(USART1, 2).getForeground());
		assertEquals("Value must be between 0 and 3", cell(USART1, 2).getToolTipText());
		assertEquals("error", nvicTabIcon());
		// back in range from the cell: the icon follows at once
		set(USART1, 2, 2);
		assertEquals("ok", nvicTabIcon());
		assertNull(cell(USART1, 2).getToolTipText());
	}

	@Test
	void enablesFromTheCellAndTheBoxButNotFixedOrForcedRows() {
		open(false);
		set(USART1, 1, true);
		select(TIM2, "EXTI line0 interrupt");
		// The Enabled box acts on every selected row, so TIM2 and EXTI0 are enabled with one
		// click.
		Host.run(box(2)::doClick);
		Host.settle();
		assertTrue(host.vector("TIM2_IRQn").isEnabled());
		assertTrue(host.vector("EXTI0_IRQn").isEnabled());
		// The DMA2 stream 7 row is forced off: the comment cell explains why and the enable cell
		// is rendered disabled.
		assertEquals("DMA2_Stream7_IRQn can't be enabled: USART1 uses no DMA", cell("DMA2 stream7 global interrupt", 0).getToolTipText());
		JComponent forced = cell("DMA2 stream7 global interrupt", 1);
		assertFalse(forced.isEnabled());
		assertEquals("DMA2_Stream7_IRQn can't be enabled: USART1 uses no DMA.", forced.getToolTipText());
		// Comment colours expected for EXTI0, just enabled, and for PVD, left disabled.
		assertEquals(Color.ORANGE, cell("EXTI line0 interrupt", 0).getForeground());
		assertEquals(Color.GRAY, cell("PVD interrupt through EXTI line 16", 0).getForeground());
		// For a fixed row and a forced one the Enabled box below cannot be used.
		for (String fixedOrForced : new String[] { "Non maskable interrupt", "DMA2 stream7 global interrupt" }) {
			select(fixedOrForced);
			Host.run(() -> assertFalse(box(2).isEnabled()));
		}
		NvicCodeSelectionTable code = Host.nth(tabs, NvicCodeSelectionTable.class, 0);
		// The code tab lists 12 rows with USART1, TIM2 and EXTI0 on, and one fewer once TIM2 is
		// disabled, so it follows the enables.
		assertEquals(12, (int) Host.onEdt(code::getRowCount));
		// disabling from the cell too
		set(TIM2, 1, false);
		assertFalse(host.vector("TIM2_IRQn").isEnabled());
		assertEquals(11, (int) Host.onEdt(code::getRowCount));
	}

	@Test
	void prioritiesFromTheCellComboAndTheCombosBelow() throws Exception {
		open(false);
		set(USART1, 1, true);
		set(TIM2, 1, true);
		// Preemption is set first from the cell editor, then for two rows at once from the combos
		// below.
		select(USART1);
		// the in-cell combo, as the user picks in it
		Host.run(() -> {
			int row = Host.row(table, USART1);
			table.editCellAt(row, 2);
			JComboBox<?> cellCombo = (JComboBox<?>) table.getEditorComponent();
			// 16 choices, 0 to 15, under the default group; picking one commits the edit and
			// closes the editor.
			assertEquals(16, cellCombo.getItemCount());
			cellCombo.setSelectedItem(7);
		});
		Host.settle();
		assertEquals(7, host.vector("USART1_IRQn").getInterruptPreemptionPriority());
		assertFalse(Host.onEdt(table::isEditing));
		// several rows at once from the combos below
		select(USART1, TIM2);
		// Both rows now sit at 3, which still fits the 0 to 3 of NVIC_PRIORITYGROUP_2, so the
		// group change brings no warning and runs directly.
		Host.run(() -> combo(1).setSelectedItem(3));
		Host.run(() -> combo(0).setSelectedIndex(2));
		select(USART1, TIM2);
		Host.run(() -> combo(2).setSelectedItem(2));
		for (String name : new String[] { "USART1_IRQn", "TIM2_IRQn" }) {
			assertEquals(3, host.vector(name).getInterruptPreemptionPriority());
			assertEquals(2, host.vector(name).getInterruptSubPriority());
		}
	}

	@Test
	void refusesAPriorityOutOfRange() throws Exception {
		// Under the default group preemption runs 0 to 15, so 16 is refused, and sub priority has
		// no levels left, so it can't be changed; both stay 0.
		open(false);
		int row = Host.onEdt(() -> Host.row(table, USART1));
		assertEquals("NVIC configuration warning: Preemption Priority should be between 0 and 15",
				Host.message(() -> table.setValueAt(16, row, 2)));
		assertEquals("NVIC configuration warning: Sub Priority can't be changed",
				Host.message(() -> table.setValueAt("1", row, 3)));
		assertEquals(0, host.vector("USART1_IRQn").getInterruptPreemptionPriority());
		assertEquals(0, host.vector("USART1_IRQn").getInterruptSubPriority());
	}

	@Test
	void readOnlyCells() {
		// Editability expected for fixed system handlers, the time base, PVD's sub priority and an
		// ordinary peripheral interrupt.
		open(false);
		Host.run(() -> {
			NvicTableModel model = (NvicTableModel) table.getModel();
			assertFalse(model.isEditableCell(Host.row(table, "Non maskable interrupt"), 2));
			assertFalse(model.isEditableCell(Host.row(table, "Memory management fault"), 1));
			assertTrue(model.isEditableCell(Host.row(table, "Memory management fault"), 2));
			assertFalse(model.isEditableCell(Host.row(table, "Time base: System tick timer"), 1));
			assertFalse(model.isEditableCell(Host.row(table, "PVD interrupt through EXTI line 16"), 3));
			assertTrue(model.isEditableCell(Host.row(table, USART1), 1));
		});
	}

	@Test
	void freertosRaisesThePriorityOfInterruptsThatCallIt() throws Exception {
		open(true);
		Host.run(() -> {
			// With FreeRTOS the table gains column 4 and the group combo is hidden.
			assertEquals("Uses FreeRTOS functions", table.getColumnName(4));
			assertFalse(combo(0).isVisible()); // the group stays NVIC_PRIORITYGROUP_4
		});
		set(TIM2, 1, true);
		select(TIM2);
		int row = Host.onEdt(() -> Host.row(table, TIM2));
		// Ticking column 4 raises TIM2 from 0 to 5 with a modal warning; 5 is then the lowest
		// choice in the combo and the floor of the accepted range, so 4 is refused.
		assertEquals("NVIC configuration warning: These interrupts call FreeRTOS functions, so their preemption priority was raised: TIM2_IRQn to 5",
				Host.message(() -> table.setValueAt(true, row, 4)));
		assertEquals(5, host.vector("TIM2_IRQn").getInterruptPreemptionPriority());
		select(TIM2);
		Host.run(() -> {
			assertTrue(box(3).isSelected());
			assertEquals(5, combo(1).getItemAt(0));
		});
		assertEquals("NVIC configuration warning: Preemption Priority should be between 5 and 15",
				Host.message(() -> table.setValueAt(4, row, 2)));
		// the box below, on a system handler whose FreeRTOS use is fixed, changes nothing
		select("Memory management fault");
		Host.run(box(3)::doClick);
		assertFalse(host.vector("MemoryManagement_IRQn").usesOsFunctions());
	}

	@Test
	void filtersAndSortsKeepingTheSelectionAndRemembersTheBoxes() {
		// USART1 at preemption 1 and Memory management fault at 2; showing only enabled rows
		// leaves 10, sorting puts those two last with USART1 first, and the selection follows
		// USART1 to its new row.
		open(false);
		set(USART1, 1, true);
		set(USART1, 2, 1);
		set("Memory management fault", 2, 2);
		select(USART1);
		Host.run(box(1)::doClick);
		Host.run(box(0)::doClick);
		Host.run(() -> {
			assertEquals(10, table.getRowCount());
			assertEquals(USART1, table.getValueAt(table.getRowCount() - 2, 0));
			assertEquals("Memory management fault", table.getValueAt(table.getRowCount() - 1, 0));
			assertEquals(USART1, table.getValueAt(table.getSelectedRow(), 0));
		});
		// Ok saves both boxes; the reopened dialog, on a fresh Host where USART1 is disabled
		// again, starts filtered and sorted with 9 rows.
		Host.run(() -> Host.button(tabs, "Ok").doClick());
		close();
		open(false);
		Host.run(() -> {
			assertTrue(box(0).isSelected());
			assertTrue(box(1).isSelected());
			assertEquals(9, table.getRowCount());
		});
		// Preferences outlive the Host, so both boxes are reset for later tests.
		STM32CubeMX.getPreferencesAccessor().writeString("nvic.sorted", "false");
		STM32CubeMX.getPreferencesAccessor().writeString("nvic.showenabled", "false");
	}

	@Test
	void searchWrapsBothWays() throws Exception {
		open(false);
		JTextField field = Host.nth(panel, JTextField.class, 0);
		// An empty field shows an error instead of searching.
		assertEquals("Error: Please enter a search string", Host.message(field::postActionEvent));
		Host.run(() -> field.setText("fault"));
		// An array carries the selected rows out of the lambda.
		int[] rows = new int[4];
		JButton down = Host.button(panel, "Find next occurrence in table");
		// Trace over the rows matching fault: Enter selects the first, row 1; next goes to row 2;
		// two more nexts pass row 3, the last, and wrap to row 1; previous from row 1 wraps to row
		// 3.
		Host.run(() -> {
			field.postActionEvent();
			rows[0] = table.getSelectedRow();
			down.doClick();
			rows[1] = table.getSelectedRow();
			down.doClick();
			down.doClick();
			rows[2] = table.getSelectedRow();
			Host.button(panel, "Find previous occurrence in table").doClick();
			rows[3] = table.getSelectedRow();
		});
		assertEquals(1, rows[0]); // Hard fault
		assertEquals(2, rows[1]); // Memory management fault
		assertEquals(1, rows[2]); // past the last (Pre-fetch fault), back to the first
		assertEquals(3, rows[3]); // up from the first: the last
		Host.run(() -> {
			// Ctrl+F in the panel's key bindings is expected to move the focus to the search
			// field.
			table.requestFocusInWindow();
			panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK))
					.actionPerformed(new ActionEvent(panel, 0, "search"));
		});
		// granted at once where the dialog has the focus, else when it gets it
		assertEquals(field, Host.onEdt(host.dialog::getMostRecentFocusOwner));
	}

	@Test
	void cancelRestoresTheAppliedValues() {
		open(false);
		set(USART1, 1, true);
		// Apply keeps USART1 enabled; the later priority, TIM2 and group changes are expected to
		// be undone by Cancel, which also closes the dialog.
		Host.run(() -> Host.button(tabs, "Apply").doClick());
		set(USART1, 2, 5);
		set(TIM2, 1, true);
		Host.run(() -> combo(0).setSelectedIndex(3));
		Host.run(() -> Host.button(tabs, "Cancel").doClick());
		NvicVector usart1 = host.vector("USART1_IRQn");
		assertTrue(usart1.isEnabled());
		assertEquals(0, usart1.getInterruptPreemptionPriority());
		assertFalse(host.vector("TIM2_IRQn").isEnabled());
		assertEquals("NVIC_PRIORITYGROUP_4", host.nvic.getParameterValue(host.nvic.getParameter("PriorityGroup")));
		// what Apply kept is in the project, unsaved
		assertTrue(STM32CubeMX.getIMainFrame().getMainPanel().isModified());
		assertFalse(Host.onEdt(host.dialog::isDisplayable));
	}

	@Test
	void closingTheWindowCancelsAndOkKeeps() {
		open(false);
		set(USART1, 1, true);
		// A window-closing event acts as Cancel: nothing was applied, so the project stays
		// unmodified, as the Host left it.
		Host.run(() -> host.dialog.dispatchEvent(new WindowEvent(host.dialog, WindowEvent.WINDOW_CLOSING)));
		assertFalse(host.vector("USART1_IRQn").isEnabled());
		assertFalse(STM32CubeMX.getIMainFrame().getMainPanel().isModified());
		close();
		open(false);
		set(USART1, 1, true);
		// Ok also saves column widths to the preferences, and a reopened dialog reads them back.
		Host.run(() -> table.getColumnModel().getColumn(0).setPreferredWidth(321));
		Host.run(() -> Host.button(tabs, "Ok").doClick());
		assertTrue(host.vector("USART1_IRQn").isEnabled());
		assertEquals("321", STM32CubeMX.getPreferencesAccessor().readString("nvic.table.column0", null));
		close();
		open(false);
		assertEquals(321, (int) Host.onEdt(() -> table.getColumnModel().getColumn(0).getPreferredWidth()));
		// Overwrites the saved width so later tests no longer find 321.
		STM32CubeMX.getPreferencesAccessor().writeString("nvic.table.column0", "x");
	}
}
