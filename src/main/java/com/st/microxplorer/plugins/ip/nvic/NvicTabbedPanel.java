/*
 * Hosts the NVIC editor and code-generation panels as tabs above an Apply/Ok/Cancel button row,
 * and forwards each button press to every tab panel by type. Tab icons are recomputed when a tab
 * is added, when a panel or the interrupt table fires "TAB_STATUS_CHANGED", and when a table cell
 * changes. Ok and Cancel also detach this listener from each tab, refresh the plugin's diagrams
 * and dispose the owning window, while Apply leaves it open.
 */
package com.st.microxplorer.plugins.ip.nvic;

import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.plugins.ipmanager.util.ImageHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Container of the Nvic panels.
 */
public class NvicTabbedPanel extends JPanel implements ActionListener, PropertyChangeListener, NvicCellListener {

	/**
	 * Window disposed after Ok or Cancel; setParent can replace it.
	 */
	private java.awt.Window parent;
	/** Plugin instance. */
	private Nvic nvicPlugin;

	/**
	 * Given to both panels at construction; updateTabIcons reads the plugin's IP instead.
	 */
	private NVICService nvicService;
	/** Panel containec inside the Nvic. */
	private NvicPanel pane = null;

	/** Panel containing the code for nvic. */
	private NvicCodePanel codePane = null;

	private javax.swing.JButton jButtonApply;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOk;
	private javax.swing.JPanel jButtonPanel;
	private javax.swing.JTabbedPane jTabbedPaneNvic;

	/**
	 * Creator of the Nvic panel
	 * 
	 * @param plugin
	 *            Plugin instance.
	 * @param window
	 *            Window containing this panel.
	 * @param s
	 *            NVIC Service.
	 */
	public NvicTabbedPanel(final Nvic plugin, final java.awt.Window window, final NVICService s) {
		this.parent = window;

		this.nvicPlugin = plugin;
		this.nvicService = s;

		this.pane = new NvicPanel(this, parent, nvicService);
		this.codePane = new NvicCodePanel(s);

		// Must run before the addTab calls, because jTabbedPaneNvic stays null until
		// initComponents creates it.
		initComponents();

		// Insert the panels in the tabbed display:
		addTab("NVIC", pane);
		addTab("Code generation", codePane);
		// Also listen to the interrupt table, so its status events refresh the icons too.
		pane.nvicTableInterrupts.addPropertyChangeListener(this);
		jButtonOk.addActionListener(this);
		jButtonCancel.addActionListener(this);
		jButtonApply.addActionListener(this);

	}

	/**
	 * Add a tab containing a panel on the Nvic display.
	 * 
	 * @param s
	 *            Name displayed in the tab.
	 * @param pane
	 *            Panel contained in a tab.
	 */
	public void addTab(final String s, final JPanel pane) {
		// The minimum size is grown before the panel is added, so the container fits its largest
		// tab.
		updateMinimumSize(pane);
		jTabbedPaneNvic.add(s, pane);
		pane.addPropertyChangeListener(this);
		updateTabIcons();
	}

	/**
	 * Set the ok icon if the panes provided are valid, or an error icon
	 * otherwhise.
	 */
	private void updateTabIcons() {
		// When the plugin's IP is not an NVIC service, the icons are left unchanged.
		if (!(nvicPlugin.getIP() instanceof NVICService))
			return;
		NVICService nvicService = (NVICService) nvicPlugin.getIP();

		for (int i = 0; i < jTabbedPaneNvic.getTabCount(); i++) {
			Component panel = jTabbedPaneNvic.getComponentAt(i);
			if (panel instanceof NvicPanel) {
				// Only the NVIC tab can show the error icon; the code-generation tab always gets
				// the ok icon.
				if (nvicService.isNVICError(null))
					jTabbedPaneNvic.setIconAt(i, ImageHelper.getErrorIcon("16x16")); //$NON-NLS-1$
				else
					jTabbedPaneNvic.setIconAt(i, ImageHelper.getOkIcon("16x16")); //$NON-NLS-1$
			} else if (panel instanceof NvicCodePanel)
				jTabbedPaneNvic.setIconAt(i, ImageHelper.getOkIcon("16x16")); //$NON-NLS-1$
		}
	}

	/**
	 * Initialise the component of the panel.
	 */
	private void initComponents() {

		// Half of each gap goes on every side of a cell, giving 10 px above and below and 3 px
		// left and right of each button.
		final int hGap = 6;
		final int vGap = 20;

		this.jTabbedPaneNvic = new javax.swing.JTabbedPane();
		this.jButtonPanel = new javax.swing.JPanel();
		this.jButtonOk = new javax.swing.JButton();
		this.jButtonCancel = new javax.swing.JButton();
		this.jButtonApply = new javax.swing.JButton();

		setLayout(new BorderLayout());

		add(jTabbedPaneNvic, java.awt.BorderLayout.CENTER);

		jButtonOk.setText("Ok"); //$NON-NLS-1$
		jButtonCancel.setText("Cancel"); //$NON-NLS-1$
		jButtonApply.setText("Apply"); //$NON-NLS-1$

		// Ok and Apply copy Cancel's preferred size so the three buttons match.
		jButtonOk.setPreferredSize(jButtonCancel.getPreferredSize());
		jButtonApply.setPreferredSize(jButtonCancel.getPreferredSize());

		jButtonPanel.setLayout(new GridBagLayout());

		Component filler = Box.createRigidArea(new Dimension(1, 1));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// The filler takes all spare width with weight 1, and the later cells use weight 0, which
		// pushes the buttons to the right.
		c.weightx = 1.0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(vGap / 2, hGap / 2, vGap / 2, hGap / 2);
		jButtonPanel.add(filler, c);
		c.gridx = 1;
		c.weightx = 0;
		jButtonPanel.add(jButtonApply, c);
		c.gridx = 2;
		jButtonPanel.add(jButtonOk, c);
		c.gridx = 3;
		jButtonPanel.add(jButtonCancel, c);
		c.gridx = 4;
		jButtonPanel.add(Box.createHorizontalStrut(5), c);

		add(jButtonPanel, java.awt.BorderLayout.SOUTH);

	}

	/**
	 * @param p
	 *            New parent's panel.
	 */
	public void setParent(final java.awt.Window p) {
		this.parent = p;

	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Each tab receives the same action once; tabs of any other type are ignored.
		for (int i = 0; i < jTabbedPaneNvic.getTabCount(); i++) {
			Component panel = jTabbedPaneNvic.getComponentAt(i);
			if (panel instanceof NvicPanel) {
				if (e.getSource().equals(jButtonOk))
					((NvicPanel) panel).ok();
				else if (e.getSource().equals(jButtonApply))
					((NvicPanel) panel).apply();
				else if (e.getSource().equals(jButtonCancel))
					((NvicPanel) panel).cancel();
			} else if (panel instanceof NvicCodePanel) {
				if (e.getSource().equals(jButtonOk))
					((NvicCodePanel) panel).ok();
				else if (e.getSource().equals(jButtonApply))
					((NvicCodePanel) panel).apply();
				else if (e.getSource().equals(jButtonCancel))
					((NvicCodePanel) panel).cancel();
			}
		}

		// Listeners are removed before disposing, so closing panels no longer trigger icon updates
		// here.
		if (!e.getSource().equals(jButtonApply)) {
			for (int i = 0; i < jTabbedPaneNvic.getTabCount(); i++) {
				Component panel = jTabbedPaneNvic.getComponentAt(i);
				panel.removePropertyChangeListener(this);
			}
			this.nvicPlugin.updateAllDiagram();
			this.parent.dispose();
		}

	}

	private void updateMinimumSize(final JPanel pane) {
		// Example: a current minimum of 300x200 and a panel minimum of 400x150 give 400x200.
		Dimension curDim = this.getMinimumSize();
		Dimension panelDim = pane.getMinimumSize();
		this.setMinimumSize(new Dimension(Math.max(curDim.width, panelDim.width), Math.max(curDim.height, panelDim.height)));
	}

	/**
	 * Rest all the panels to their initial states.
	 */
	protected void cancel() {
		// Only resets panel state; unlike the Cancel button, it does not close the window.
		if (pane != null)
			pane.cancel();
		if (codePane != null)
			codePane.cancel();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("TAB_STATUS_CHANGED")) //$NON-NLS-1$
			updateTabIcons();

	}

	@Override
	public void cellChanged(final int row, final int col) {
		// The value is read from the first selected row, not from the row argument, so a row must
		// be selected.
		updateTabIcons();
		int[] selected = pane.nvicTableInterrupts.getSelectedRows();
		Object value = pane.nvicTableInterrupts.getValueAt(selected[0], col);
		if (value != null) {
			// Only a non-null value in column 1 refreshes the generated code.
			switch (col) {
			case 1:
				codePane.refresh();
				break;
			}
		}

	}

}
