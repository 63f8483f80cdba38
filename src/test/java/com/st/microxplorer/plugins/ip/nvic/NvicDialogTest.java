/*
 * Opens the NVIC dialog on the sample MCU without FreeRTOS and checks its two tabs, their icons,
 * the dialog's sizing and the interrupt rows listed.
 */
package com.st.microxplorer.plugins.ip.nvic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NvicDialogTest {
	/**
	 * JUnit Jupiter makes a new instance for each test by default, so each test gets its own Host.
	 */
	Host host = new Host(false);

	@AfterEach
	void close() {
		Host.run(host.dialog::dispose);
	}

	@Test
	void opensWithItsTwoTabsAndTheInterrupts() {
		NvicTabbedPanel tabs = host.openNvic();
		Host.run(() -> {
			JTabbedPane pane = Host.find(tabs, JTabbedPane.class).get(0);
			assertEquals("NVIC", pane.getTitleAt(0));
			assertEquals("Code generation", pane.getTitleAt(1));
			// Each tab's icon is an ImageIcon whose description names its state; both start as ok.
			assertEquals("ok", ((ImageIcon) pane.getIconAt(0)).getDescription());
			assertEquals("ok", ((ImageIcon) pane.getIconAt(1)).getDescription());
			assertTrue(host.dialog.isResizable());
			assertEquals(tabs.getMinimumSize(), host.dialog.getMinimumSize());
			NvicTable table = Host.find(tabs, NvicPanel.class).get(0).nvicTableInterrupts;
			List<Object> rows = new ArrayList<Object>();
			for (int row = 0; row < table.getRowCount(); row++)
				rows.add(table.getValueAt(row, 0));
			// The sample MCU without FreeRTOS gives 14 rows.
			assertEquals(14, rows.size());
			assertTrue(rows.contains("Time base: System tick timer"));
			assertTrue(rows.contains("USART1 global interrupt"));
		});
	}
}
