/*
 * Checks the NVIC Settings tab that the plug-in adds to a peripheral's dialog, and the states the
 * plug-in reports to the host. open shows a peripheral dialog through the host, switches to its
 * last tab and picks up the NvicTable there. enable and shown edit and read the table's column 1,
 * with Host.settle letting queued refreshes run. Some tests change vectors directly and then call
 * the plug-in's done with UPDATE, as the host would after its own edits.
 */
package com.st.microxplorer.plugins.ip.nvic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.util.ActionDoneListener;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A peripheral's NVIC Settings tab and the state reported to the host: jobs 11 and 12. */
class NvicIntPanelTest {
	Host host = new Host(false);
	JTabbedPane tabs;
	NvicTable table;
	/**
	 * Field initialisers run in order, so host exists here; usart1 is the IP handed to the state
	 * queries.
	 */
	IP usart1 = host.nvic.getMcu().getIP("USART1");

	void open(String instance) {
		tabs = Host.nth(host.openPeripheral(instance), JTabbedPane.class, 0);
		Host.run(() -> tabs.setSelectedIndex(tabs.getTabCount() - 1));
		// Stays null for an IP with no NVIC tab, as RCC is in anIpWithoutInterruptsGetsNoTab.
		table = Host.find(tabs, NvicTable.class).stream().findFirst().orElse(null);
	}

	@AfterEach
	void close() {
		Host.run(host.dialog::dispose);
	}

	void enable(String comment, boolean value) {
		Host.run(() -> table.setValueAt(value, Host.row(table, comment), 1));
		Host.settle();
	}

	boolean shown(String comment) {
		// Reads the table, not the vector, so it tells whether the tab refreshed.
		return Host.onEdt(() -> (Boolean) table.getValueAt(Host.row(table, comment), 1));
	}

	@Test
	void listsTheInterruptsOfItsIpWithOnlyEnabledEditable() {
		open("USART1");
		Host.run(() -> {
			assertEquals("NVIC Settings", tabs.getTitleAt(1));
			// USART1's tab lists its global interrupt and the DMA2 stream 7 interrupt; only the
			// first may be enabled, its priority cell is read-only and grey while off, and the DMA
			// row is rendered disabled with a tooltip.
			assertEquals(2, table.getRowCount());
			assertEquals("USART1 global interrupt", table.getValueAt(0, 0));
			assertEquals("DMA2 stream7 global interrupt", table.getValueAt(1, 0));
			assertTrue(table.isCellEditable(0, 1));
			assertFalse(table.isCellEditable(0, 2));
			assertFalse(table.isCellEditable(1, 1));
			JComponent forced = (JComponent) table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
			assertFalse(forced.isEnabled());
			assertEquals("DMA2_Stream7_IRQn can't be enabled: USART1 uses no DMA.", forced.getToolTipText());
			assertEquals(Color.GRAY, table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2).getForeground());
		});
		enable("USART1 global interrupt", true);
		// The peripheral dialog's OK is expected to keep the enable, and one enabled vector makes
		// the plug-in report CONFIGURED.
		Host.run(() -> Host.button(host.dialog, "OK").doClick());
		assertTrue(host.vector("USART1_IRQn").isEnabled());
		assertEquals("CONFIGURED", host.plugin.getConfigurationState());
	}

	@Test
	void anIpWithoutInterruptsGetsNoTab() {
		IP rcc = host.nvic.getMcu().getIP("RCC");
		// RCC has no interrupts: the plug-in offers no component for it, and the dialog keeps only
		// its own tab.
		assertFalse(host.plugin.isCommonComponentSupported(rcc));
		assertNull(host.plugin.getCommonComponent(rcc));
		open("RCC");
		assertEquals(1, (int) Host.onEdt(tabs::getTabCount));
	}

	@Test
	void cancelRestoresWhatApplyKept() {
		open("USART1");
		enable("USART1 global interrupt", true);
		Host.run(() -> Host.button(host.dialog, "Apply").doClick());
		enable("USART1 global interrupt", false);
		// Cancel goes back to what Apply kept, so the vector stays enabled despite the later
		// clear.
		Host.run(() -> Host.button(host.dialog, "Cancel").doClick());
		assertTrue(host.vector("USART1_IRQn").isEnabled());
	}

	@Test
	void refreshesOnUpdateAndWhenItsTabIsShownAgain() {
		open("TIM2");
		host.vector("TIM2_IRQn").setEnabled(true); // as another part of the host would
		// done with UPDATE makes the tab reread the vector, so its box shows ticked.
		host.plugin.done(ActionDoneListener.UPDATE, host.nvic.getMcu().getIP("TIM2"));
		assertTrue(shown("TIM2 global interrupt"));
		// Disabled with no notice, the tab is expected to refresh only when shown again, hence
		// leaving it and selecting it once more.
		host.vector("TIM2_IRQn").setEnabled(false);
		Host.run(() -> tabs.setSelectedIndex(0));
		Host.run(() -> tabs.setSelectedIndex(1));
		assertFalse(shown("TIM2 global interrupt"));
	}

	@Test
	void tabIconFollowsTheState() throws Exception {
		open("USART1");
		enable("USART1 global interrupt", true);
		// Preemption priority 12 fits the default group, so the icon stays ok.
		host.vector("USART1_IRQn").setInterruptPreemptionPriority(12);
		assertEquals("ok", Host.onEdt(() -> ((ImageIcon) tabs.getIconAt(1)).getDescription()));
		// NVIC_PRIORITYGROUP_2 leaves 0 to 3 for preemption, so 12 falls out; the warning is modal
		// and comes with the UPDATE notice, so that call runs through Host.message.
		host.nvic.setParameterValue(host.nvic.getParameter("PriorityGroup"), "NVIC_PRIORITYGROUP_2", null);
		assertEquals("NVIC configuration warning: With NVIC_PRIORITYGROUP_2 the priorities of these interrupts are out of range: USART1_IRQn",
				Host.message(() -> host.plugin.done(ActionDoneListener.UPDATE, usart1)));
		assertEquals("error", Host.onEdt(() -> ((ImageIcon) tabs.getIconAt(1)).getDescription()));
		assertEquals("Error", host.plugin.getCommonComponentState(usart1));
	}

	@Test
	void configurationStates() {
		// With no vector enabled the plug-in reports NOT_CONFIGURED; enabling TIM2 makes it
		// CONFIGURED.
		assertEquals("NOT_CONFIGURED", host.plugin.getConfigurationState());
		host.vector("TIM2_IRQn").setEnabled(true);
		assertEquals("CONFIGURED", host.plugin.getConfigurationState());
		assertEquals("CONFIGURED", host.plugin.getCommonComponentState(usart1));
		// Preemption 3 is expected out of range under NVIC_PRIORITYGROUP_0, so the whole NVIC
		// reports Error, while USART1's component stays CONFIGURED since TIM2 is not one of its
		// interrupts.
		host.vector("TIM2_IRQn").setInterruptPreemptionPriority(3);
		host.nvic.setParameterValue(host.nvic.getParameter("PriorityGroup"), "NVIC_PRIORITYGROUP_0", null);
		assertEquals("Error", host.plugin.getConfigurationState());
		assertEquals("CONFIGURED", host.plugin.getCommonComponentState(usart1));
		// Pointed at USART1 instead of the NVIC service, the plug-in reports NOT_USED.
		host.plugin.setIP(usart1);
		assertEquals("NOT_USED", host.plugin.getConfigurationState());
	}
}
