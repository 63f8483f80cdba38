// Stand-in for STM32CubeMX (the host program that loads this plug-in): its preferences and main frame,
// and the example host, which opens the plug-in's dialogs on a sample MCU.
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.NvicVector;
import com.st.microxplorer.plugins.ip.nvic.Nvic;
import com.st.microxplorer.plugins.ipmanager.util.ImageHelper;
import com.st.microxplorer.util.ActionDoneListener;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class STM32CubeMX {
	private static final ToolPreferences preferences = new ToolPreferences();
	private static final MainPanel mainPanel = new MainPanel();
	private static final IMainFrame mainFrame = () -> mainPanel;

	public static ToolPreferences getPreferencesAccessor() {
		return preferences;
	}

	public static IMainFrame getIMainFrame() {
		return mainFrame;
	}

	/** The sample MCU, in hardware order. */
	public static NVICService sampleMcu(boolean freertos) {
		Mcu mcu = new Mcu();
		NVICService nvic = new NVICService(mcu, freertos);
		for (String instance : new String[] { "TIM2", "USART1", "RCC" })
			mcu.addIP(new IP(instance, nvic));
		nvic.addVector("NonMaskableInt_IRQn", "Non maskable interrupt", null).systemHandler().fixedPriority(0);
		nvic.addVector("HardFault_IRQn", "Hard fault interrupt", null).systemHandler().fixedPriority(0);
		nvic.addVector("MemoryManagement_IRQn", "Memory management fault", null).systemHandler();
		nvic.addVector("BusFault_IRQn", "Pre-fetch fault, memory access fault", null).systemHandler();
		nvic.addVector("UsageFault_IRQn", "Undefined instruction or illegal state", null).systemHandler();
		NvicVector svCall = nvic.addVector("SVCall_IRQn", "System service call via SWI instruction", null).systemHandler();
		nvic.addVector("DebugMonitor_IRQn", "Debug monitor", null).systemHandler();
		NvicVector pendSV = nvic.addVector("PendSV_IRQn", "Pendable request for system service", null).systemHandler();
		NvicVector sysTick = nvic.addVector("SysTick_IRQn", "System tick timer", null).systemHandler().timebase();
		nvic.addVector("PVD_IRQn", "PVD interrupt through EXTI line 16", "PWR")
				.notSelectable("is not available: the PVD is not configured in the PWR mode");
		nvic.addVector("EXTI0_IRQn", "EXTI line0 interrupt", "GPIO")
				.warningCondition(true, "has no GPIO pin set as EXTI0 source");
		nvic.addVector("TIM2_IRQn", "TIM2 global interrupt", "TIM2");
		nvic.addVector("USART1_IRQn", "USART1 global interrupt", "USART1");
		nvic.addVector("DMA2_Stream7_IRQn", "DMA2 stream7 global interrupt", "USART1")
				.forceResetCondition(true, "can't be enabled: USART1 uses no DMA");
		if (freertos) {
			svCall.handledByRtos();
			pendSV.handledByRtos().fixedPriority(15);
			sysTick.handledByRtos().fixedPriority(15);
			for (NvicVector vector : nvic.getHwSortedVectors(null))
				if (vector.isSystemHandler())
					vector.usesOsFunctionsFixed();
		}
		return nvic;
	}

	/**
	 * The example host. Arguments: "freertos" makes the sample use FreeRTOS; an IP instance
	 * name (USART1, TIM2, RCC) opens that peripheral's dialog instead of the NVIC dialog.
	 */
	public static void main(String[] args) throws Exception {
		boolean freertos = Arrays.asList(args).contains("freertos");
		String instance = Arrays.stream(args).filter(a -> !a.equals("freertos")).findFirst().orElse(null);
		NVICService nvic = sampleMcu(freertos);
		Nvic plugin = new Nvic();
		plugin.setIP(nvic);
		SwingUtilities.invokeAndWait(() -> {
			JDialog dialog = new JDialog((java.awt.Frame) null, instance == null ? "NVIC" : instance, true);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			if (instance == null) {
				plugin.setParent(dialog);
				dialog.add(plugin.getUI());
			} else {
				peripheralDialog(dialog, nvic.getMcu().getIP(instance));
			}
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		});
		System.out.println("Configuration state: " + plugin.getConfigurationState());
		System.out.println("Project modified: " + mainPanel.isModified());
		for (NvicVector v : nvic.getHwSortedVectors(null))
			System.out.println("NVIC." + v.getName() + "=" + v.isEnabled() + ":" + v.getInterruptPreemptionPriority()
					+ ":" + v.getInterruptSubPriority() + ":" + v.usesOsFunctions() + ":" + v.isCodeOutsideMspInit()
					+ ":" + v.isIrqHandlerGenerated() + ":" + v.getRank());
		System.out.println("NVIC.PriorityGroup=" + nvic.getParameterValue(nvic.getParameter("PriorityGroup")));
		System.exit(0);
	}

	/** A peripheral's configuration dialog, with the "NVIC Settings" tab where the IP has interrupts. */
	public static void peripheralDialog(JDialog dialog, IP ip) {
		CommonComponentProvider provider = CommonComponent.getProvider("NVIC");
		ActionDoneListener done = provider.getActionDoneListener();
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Parameter Settings", new JPanel());
		if (provider.isCommonComponentSupported(ip)) {
			tabs.addTab("NVIC Settings", provider.getCommonComponent(ip));
			int tab = tabs.getTabCount() - 1;
			Runnable updateIcon = () -> tabs.setIconAt(tab, "Error".equals(provider.getCommonComponentState(ip))
					? ImageHelper.getErrorIcon("16x16") : ImageHelper.getOkIcon("16x16"));
			updateIcon.run();
			provider.getCommonComponentPropertyChangeFirer(ip).addPropertyChangeListener("TAB_STATUS_CHANGED",
					e -> updateIcon.run());
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (String action : new String[] { ActionDoneListener.OK, ActionDoneListener.APPLY, ActionDoneListener.CANCEL }) {
			JButton button = new JButton(action.equals(ActionDoneListener.OK) ? "OK"
					: action.equals(ActionDoneListener.APPLY) ? "Apply" : "Cancel");
			button.addActionListener(e -> {
				done.done(action, ip);
				if (!action.equals(ActionDoneListener.APPLY))
					dialog.dispose();
			});
			buttons.add(button);
		}
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				done.done(ActionDoneListener.CANCEL, ip);
			}
		});
		dialog.setLayout(new BorderLayout());
		dialog.add(tabs, BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
	}
}
