/*
 * Drives the Code generation tab of the NVIC dialog on the host's sample MCU and checks what its
 * two tables write back to the vectors. Each test calls open, which enables the named vectors
 * before the dialog is built. It then edits cells of the selection table or clicks its header
 * boxes on the event thread, and reads flags, ranks and counts from the NVIC service. Column 1 of
 * the selection table is expected to drive isCodeOutsideMspInit and the order table, and column 2
 * isIrqHandlerGenerated. Modal warnings are raised through Host.message, which closes them and
 * returns their title and text.
 */
package com.st.microxplorer.plugins.ip.nvic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Code generation tab: jobs 8, 9 and 10. */
class NvicCodePanelTest {
	/**
	 * Set by open, so every helper below needs open to have run first.
	 */
	Host host;
	NvicTabbedPanel tabs;
	NvicCodeSelectionTable code;
	NvicCodeOrderTable order;

	/**
	 * Vectors are enabled before openNvic so the tabs are built with them already on; each call
	 * makes a new Host, so a second open in one test starts again from the sample MCU's defaults.
	 */
	void open(boolean freertos, String... enabled) {
		host = new Host(freertos);
		for (String name : enabled)
			host.vector(name).setEnabled(true);
		tabs = host.openNvic();
		code = Host.nth(tabs, NvicCodeSelectionTable.class, 0);
		order = Host.nth(tabs, NvicCodeOrderTable.class, 0);
	}

	@AfterEach
	void close() {
		// Disposes the dialog of the last opened Host; a test that reopens calls this itself for
		// the first one.
		Host.run(host.dialog::dispose);
	}

	int row(String comment) {
		// Host.row gives -1 when no row shows that comment.
		return Host.onEdt(() -> Host.row(code, comment));
	}

	void tick(String comment, int column, boolean value) {
		int row = row(comment);
		// The row is looked up in its own event-thread call before the edit; column 1 is read back
		// as code outside MSP init and column 2 as handler generation.
		Host.run(() -> code.setValueAt(value, row, column));
	}

	void clickHeader(int column) {
		// The click lands 5 pixels inside the header cell so columnAtPoint resolves to that
		// column; CheckBoxHeader adds its mouse listener to the header the first time it renders,
		// and toggles only when that column's header renderer is itself.
		Host.run(() -> {
			JTableHeader header = code.getTableHeader();
			Rectangle cell = header.getHeaderRect(column);
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 1, false));
		});
	}

	/** 0: none, 1: part, 2: all, as the header shows it. */
	int headerState(CheckBoxHeader header) {
		// Reads back the encoding of CheckBoxHeader.setSelectionState: only state 2 selects the
		// box and only state 1 presses its model, so selected means 2, pressed means 1 and neither
		// means 0.
		return Host.onEdt(() -> header.isSelected() ? 2 : header.getModel().isPressed() ? 1 : 0);
	}

	@Test
	void choosesOrderingAndHandlerPerInterrupt() {
		// With FreeRTOS, USART1 is ticked for ordering and cleared for handler generation; the
		// ticked row then heads the order table.
		open(true, "USART1_IRQn");
		tick("USART1 global interrupt", 1, true);
		tick("USART1 global interrupt", 2, false);
		assertTrue(host.vector("USART1_IRQn").isCodeOutsideMspInit());
		assertFalse(host.vector("USART1_IRQn").isIrqHandlerGenerated());
		// Column 1 of the order table holds the interrupt's comment; row 0 because USART1 is the
		// only vector ordered.
		assertEquals("USART1 global interrupt", Host.onEdt(() -> order.getValueAt(0, 1)));
		// Fixed rows: hard fault and the system tick time base keep column 1 read-only, hard
		// fault's handler box stays editable, and under FreeRTOS the SVC handler's box is locked
		// with a tooltip saying why.
		int hardFault = row("Hard fault interrupt");
		int timebase = row("Time base: System tick timer");
		int svCall = row("System service call via SWI instruction");
		Host.run(() -> {
			NvicTableModel model = (NvicTableModel) code.getModel();
			assertFalse(model.isCellEditable(hardFault, 1));
			assertFalse(model.isCellEditable(timebase, 1));
			assertTrue(model.isCellEditable(hardFault, 2));
			assertFalse(model.isCellEditable(svCall, 2));
			// prepareRenderer returns the renderer as configured for this cell, so its tooltip is
			// what the table would show on hover.
			JComponent cell = (JComponent) code.prepareRenderer(code.getCellRenderer(svCall, 2), svCall, 2);
			assertEquals("IRQ handler is provided by FreeRTOS", cell.getToolTipText());
		});
	}

	@Test
	void headerBoxesTickOrClearAllThatMayChange() {
		open(false, "USART1_IRQn", "TIM2_IRQn");
		// Header 1 is expected to tick every row whose column 1 may change, here USART1 and TIM2,
		// while the hard fault row stays unticked; the order table then holds exactly those two.
		clickHeader(1);
		assertTrue(host.vector("USART1_IRQn").isCodeOutsideMspInit());
		assertTrue(host.vector("TIM2_IRQn").isCodeOutsideMspInit());
		assertFalse(host.vector("HardFault_IRQn").isCodeOutsideMspInit());
		assertEquals(2, headerState(code.initOrderingCheckboxHeader));
		assertEquals(2, (int) Host.onEdt(order::getRowCount));
		// The click ends at state 0, so by CheckBoxHeader.toggle this header was fully ticked and
		// the click cleared it, leaving no handler to generate.
		clickHeader(2);
		assertEquals(0, host.nvic.getIrqHandlerGenerationNumber());
		assertEquals(0, headerState(code.handlerGenerationCheckboxHeader));
	}

	@Test
	void headerStateFollowsSingleTicks() {
		// No vector is enabled at open; USART1 is enabled afterwards on the NVIC tab, and
		// Host.settle lets the queued updates reach the Code generation tab.
		open(false);
		// enabled on the NVIC tab after the Code generation tab was built
		NvicTable table = Host.nth(tabs, NvicPanel.class, 0).nvicTableInterrupts;
		Host.run(() -> {
			// The row is selected first, as a user's edit would have it.
			int row = Host.row(table, "USART1 global interrupt");
			table.setRowSelectionInterval(row, row);
			table.setValueAt(true, row, 1);
		});
		Host.settle();
		tick("USART1 global interrupt", 2, false);
		// Clearing one handler box in an otherwise ticked column shows the header partly ticked;
		// ticking it again restores the full tick.
		assertEquals(1, headerState(code.handlerGenerationCheckboxHeader));
		tick("USART1 global interrupt", 2, true);
		assertEquals(2, headerState(code.handlerGenerationCheckboxHeader));
		tick("USART1 global interrupt", 1, true);
		// USART1 is the only row whose ordering box may change, so its tick alone fills the header
		// and clearing it empties it.
		assertEquals(2, headerState(code.initOrderingCheckboxHeader));
		tick("USART1 global interrupt", 1, false);
		assertEquals(0, headerState(code.initOrderingCheckboxHeader));
		// a header set from the ticks changes no other row
		assertEquals(10, host.nvic.getIrqHandlerGenerationNumber());
	}

	@Test
	void downAndUpMoveTheSelectedInterrupt() throws Exception {
		open(false, "USART1_IRQn", "TIM2_IRQn", "EXTI0_IRQn");
		tick("USART1 global interrupt", 1, true);
		tick("TIM2 global interrupt", 1, true);
		tick("EXTI line0 interrupt", 1, true);
		// Trace: USART1, TIM2 and EXTI0 start at ranks 1, 2, 3; down on row 0 swaps the first two;
		// down on row 2 leaves EXTI0 at 3; up, with row 2 still selected, swaps EXTI0 and USART1
		// to 2 and 3; up on row 0 leaves TIM2 at 1.
		Host.run(() -> order.setRowSelectionInterval(0, 0));
		Host.run(() -> Host.button(tabs, "Move down").doClick());
		assertEquals(2, host.vector("USART1_IRQn").getRank());
		assertEquals(1, host.vector("TIM2_IRQn").getRank());
		Host.run(() -> order.setRowSelectionInterval(2, 2));
		Host.run(() -> Host.button(tabs, "Move down").doClick()); // the last stays
		assertEquals(3, host.vector("EXTI0_IRQn").getRank());
		Host.run(() -> Host.button(tabs, "Move up").doClick());
		assertEquals(2, host.vector("EXTI0_IRQn").getRank());
		assertEquals(3, host.vector("USART1_IRQn").getRank());
		Host.run(() -> order.setRowSelectionInterval(0, 0));
		Host.run(() -> Host.button(tabs, "Move up").doClick()); // the first stays
		assertEquals(1, host.vector("TIM2_IRQn").getRank());
		// No selection and a two-row selection each show a modal warning instead of moving, so
		// those clicks go through Host.message.
		Host.run(() -> order.clearSelection());
		assertEquals("Interrupt Up warning: Please select the interrupt to move up first!",
				Host.message(() -> Host.button(tabs, "Move up").doClick()));
		Host.run(() -> order.setRowSelectionInterval(0, 1));
		assertEquals("Interrupt Down warning: Interrupt Down does not work with multiple selection! Please select only one interrupt.",
				Host.message(() -> Host.button(tabs, "Move down").doClick()));
	}

	@Test
	void cancelRestoresTheAppliedChoicesAndRanks() {
		open(false, "USART1_IRQn", "TIM2_IRQn");
		// Apply keeps ranks 1 and 2 and both handlers; the move and the cleared TIM2 handler after
		// it are expected to be undone by Cancel.
		tick("USART1 global interrupt", 1, true);
		tick("TIM2 global interrupt", 1, true);
		Host.run(() -> Host.button(tabs, "Apply").doClick());
		Host.run(() -> order.setRowSelectionInterval(0, 0));
		Host.run(() -> Host.button(tabs, "Move down").doClick());
		tick("TIM2 global interrupt", 2, false);
		Host.run(() -> Host.button(tabs, "Cancel").doClick());
		assertEquals(1, host.vector("USART1_IRQn").getRank());
		assertEquals(2, host.vector("TIM2_IRQn").getRank());
		assertTrue(host.vector("TIM2_IRQn").isIrqHandlerGenerated());
		// Ok keeps
		close();
		// A fresh Host, so USART1 starts again from the sample defaults; here only Ok applies the
		// cleared handler.
		open(false, "USART1_IRQn");
		tick("USART1 global interrupt", 2, false);
		Host.run(() -> Host.button(tabs, "Ok").doClick());
		assertFalse(host.vector("USART1_IRQn").isIrqHandlerGenerated());
	}
}
