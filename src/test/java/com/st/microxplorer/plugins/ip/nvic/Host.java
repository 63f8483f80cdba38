package com.st.microxplorer.plugins.ip.nvic;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.NvicVector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Opens the plug-in's dialogs on the sample MCU as the example host does, and closes the messages they show. */
class Host {
	final NVICService nvic;
	final Nvic plugin = new Nvic();
	/**
	 * new JDialog() is modeless, so setVisible(true) returns at once; a modal dialog would block
	 * the event thread that the test drives.
	 */
	final JDialog dialog = new JDialog();

	Host(boolean freertos) {
		nvic = STM32CubeMX.sampleMcu(freertos);
		plugin.setIP(nvic);
		// The main panel outlives each Host, so tests that check isModified start from false here.
		STM32CubeMX.getIMainFrame().getMainPanel().resetModified();
	}

	/** The NVIC dialog, as Nvic.getUI() fills the host's dialog. */
	NvicTabbedPanel openNvic() {
		NvicTabbedPanel tabs = onEdt(() -> {
			plugin.setParent(dialog);
			dialog.add(plugin.getUI());
			dialog.pack();
			dialog.setVisible(true);
			return find(dialog, NvicTabbedPanel.class).get(0);
		});
		return tabs;
	}

	/** A peripheral's dialog, as the example host makes it. */
	JDialog openPeripheral(String instance) {
		return onEdt(() -> {
			STM32CubeMX.peripheralDialog(dialog, nvic.getMcu().getIP(instance));
			dialog.pack();
			dialog.setVisible(true);
			return dialog;
		});
	}

	/** The n-th component of that type under root, in the order they were added. */
	static <T> T nth(Component root, Class<T> type, int n) {
		return find(root, type).get(n);
	}

	/** The button with that text or tooltip. */
	static JButton button(Component root, String text) {
		return find(root, JButton.class).stream()
				.filter(b -> text.equals(b.getText()) || text.equals(b.getToolTipText())).findFirst().get();
	}

	/** The row of a table of the plug-in that shows this comment. */
	static int row(JTable table, String comment) {
		for (int row = 0; row < table.getRowCount(); row++)
			if (comment.equals(table.getValueAt(row, 0)))
				return row;
		return -1;
	}

	/** Lets the updates the table queued run. */
	static void settle() {
		// Each empty round trip waits for what was queued before it. The second also covers
		// updates queued while the first ran.
		run(() -> { });
		run(() -> { });
	}

	NvicVector vector(String name) {
		return nvic.getHwSortedVectors(null).stream().filter(v -> v.getName().equals(name)).findFirst().get();
	}

	/**
	 * Must not be called on the event thread, where invokeAndWait throws. A failed assertion
	 * inside reaches the caller wrapped in a RuntimeException.
	 */
	static <T> T onEdt(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static void run(Runnable action) {
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	/** Runs an action that shows a modal message, closes the message and returns its title and text. */
	static String message(Runnable action) throws InterruptedException {
		// Uses invokeLater because a modal message would block invokeAndWait until the message
		// closes. Polls every 50 ms up to 100 times, about 5 s, and gives null if no message
		// showed.
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			String shown = onEdt(() -> {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing()) {
						List<JOptionPane> panes = find(window, JOptionPane.class);
						if (!panes.isEmpty()) {
							window.dispose();
							return ((JDialog) window).getTitle() + ": " + panes.get(0).getMessage();
						}
					}
				return null;
			});
			if (shown != null) {
				// Lets the action go on past the closed message before the caller checks its
				// effects.
				run(() -> { });
				return shown;
			}
		}
		return null;
	}

	/**
	 * Depth first, with the root included and before its children, so nth counts in that order.
	 */
	static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(find(child, type));
		return found;
	}
}
