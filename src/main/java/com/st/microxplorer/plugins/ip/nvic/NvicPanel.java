/*
 * Builds a Swing panel for editing interrupt settings: a priority group selector, a searchable
 * interrupt table, and a bottom row of shared editors (enabled, preemption, sub priority and, with
 * an RTOS, an OS-call flag) that act on every selected row. The constructor reads the service's
 * reference parameters to decide which controls appear, builds the table and wires row selection
 * to valueChanged. valueChanged fills the shared editors from the selected rows while holding the
 * updating lock, so their handlers do not write back. Editor handlers write into the table and
 * re-sort, and table edits come back through cellChanged. apply, ok and cancel commit or roll back
 * through the table and the service, and the panel holds a semaphore on the service's condition
 * parser from construction until ok or cancel.
 */
package com.st.microxplorer.plugins.ip.nvic;

import com.l2fprod.common.util.TextPrompt;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.maingui.ToolPreferences;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.NvicVector;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.LogicalParser;
import com.st.microxplorer.util.SelectComboBox;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/*
 * Panel for setting properties of NVIC
 */
@SuppressWarnings("serial")
public class NvicPanel extends JPanel implements ListSelectionListener, NvicCellListener, IMXSemaphore {
	
	/**
	 * Service that supplies reference parameters, parameter values and the condition parser; it is
	 * also handed to the table built in initComponents.
	 */
	private NVICService nvic;
	
	/**
	 * First in-use PriorityGroup parameter found by the constructor; stays null when there is
	 * none, and then the group label and combo are hidden.
	 */
	private RefParameter priorityGroup = null;
	/**
	 * Same object as jTableInterrupts, cast once in the constructor so table-specific calls need
	 * no cast.
	 */
	protected NvicTable nvicTableInterrupts;
	/**
	 * Model returned by the latest buildTable or sort call; each rebuild replaces it, so both cell
	 * listeners are added again after every rebuild.
	 */
	private NvicTableModel nvicTableModel;
	private NvicTabbedPanel nvicTabbedPanel;
	/**
	 * Owner window for the search error dialog.
	 */
	private Window parentComponent;
	
	/**
	 * Holds the parameter name, not a value; getParameter resolves it to the live RefParameter
	 * each time a combo is refilled, and it stays null when no in-use parameter has that name.
	 */
	private String preemptionPriority;
	private String subPriority;
	
	/**
	 * Group value captured at construction (only when the group is visible) and again on apply;
	 * cancel writes it back to undo changes made through the group combo.
	 */
	private String priorityGroupValue = null;
	
	private Nvic plugin;
	/**
	 * Set true only as the last constructor step; until then the show-enabled and sort handlers do
	 * nothing.
	 */
	private boolean initdone = false;
	/**
	 * Cleared when SubPriority is in use but not visible; the sub priority controls are then
	 * hidden and column 3 is neither read nor validated.
	 */
	private boolean subPriorityVisible = true;
	
	/**
	 * Main panel's modified flag when the panel opened, or after the last apply; cancel resets the
	 * flag only when this was false.
	 */
	boolean initiallyModified;
	
	/**
	 * Non-null exactly while this panel is registered as a semaphore on the condition parser;
	 * getValue turns it into 1 or 0.
	 */
	private String semaphoreName = null;
	
	/**
	 * Gaps of the BorderLayout between the top controls, the table and the bottom editors.
	 */
	private final int hGap = 10;
	private final int vGap = 10;
	
	// Freertos
	private boolean freeRtos = false;
	
	/**
	 * Order matters: the RTOS flag must be known before initComponents, which creates the OS-call
	 * checkbox only when it is set, and the semaphore is registered before any parameter is read
	 * or written.
	 */
	public NvicPanel(NvicTabbedPanel nvicTabbedPanel, Window parent, NVICService nvic) {
		
		this.nvicTabbedPanel = nvicTabbedPanel;
		this.parentComponent = parent;
		this.nvic = nvic;
		
		// Read once here; every later RTOS branch in the panel tests this copy.
		freeRtos = nvic.isFreertosUsed();

		setNvicTabSemaphore();

		
		// A layout failure in addComponent is only printed, so construction goes on with the
		// widgets created so far.
		try {
			initComponents();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Always show a vertical scrollbar
		jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// The cast holds because initComponents created jTableInterrupts as an NvicTable.
		nvicTableInterrupts = (NvicTable)jTableInterrupts;
		
		// Setup priority groups
		List<RefParameter> refparams = nvic.getAllRefParameters();
		// Only in-use parameters count. If PriorityGroup appears twice the first one is kept,
		// while repeated PreemptionPriority or SubPriority entries just store the same name again.
		for (RefParameter refparam : refparams) {
			if (refparam.isInUse(null)) {
				switch (refparam.getName()) {
				case "PriorityGroup":
					if (priorityGroup == null) {
						priorityGroup = refparam;
						
						// The combo lists each possible value's comment in list order, so a combo
						// index equals the index into getPossibleValues;
						// jComboBoxPriorityGroupActionPerformed relies on that match.
						if (refparam.isVisible()) {
							jLabelPriorityGroup.setText(refparam.getComment());
							List<RefParameter.ParamValue> values = refparam.getPossibleValues();

							String [] prioGroups = new String[values.size()];
							for (int i = 0; i < values.size(); i++) {
								prioGroups[i] = values.get(i).getComment();
							}

							jComboBoxPriorityGroup.setModel(new DefaultComboBoxModel<String>(prioGroups));
							jComboBoxPriorityGroup.setName("ComboBoxPriorityGroup");
							priorityGroupValue = nvic.getParameterValue(priorityGroup);
							// Selecting the item can fire the combo's action handler, which writes
							// the selected group back to the service; the priority names may not
							// be known yet, and then its combo refills return early.
							jComboBoxPriorityGroup.setSelectedItem(priorityGroup.getComment(priorityGroupValue));
						}
					}
					break;
				case "PreemptionPriority":
					preemptionPriority = refparam.getName();
					break;
				case "SubPriority":
					subPriority = refparam.getName();
					// An in-use but hidden sub priority switches off every sub priority control
					// and column read below.
					if (refparam.isVisible() == false) {
						subPriorityVisible = false;
					}
					break;
				}
			}
		}
		
		// Hide unused items
		if (priorityGroup == null || priorityGroup.isVisible() == false) {
			jComboBoxPriorityGroup.setVisible(false);
			jLabelPriorityGroup.setVisible(false);
		}

		// Preferences must be restored before buildTable, because the two checkboxes pick the rows
		// shown (the first argument is true to show all rows) and whether they are sorted.
		restoreCheckboxes();
		nvicTableModel = nvicTableInterrupts.buildTable(!jCheckBoxShowEnabled.isSelected(), jCheckBoxSort.isSelected(), true);
    	// Columns 1 to 3 are the enabled, preemption and sub priority columns, matching the
    	// placeholder headers set in initComponents.
    	nvicTableInterrupts.setColumnEditable(1);
		nvicTableInterrupts.setColumnEditable(2);
		nvicTableInterrupts.setColumnEditable(3);

		// Multiple selection lets the bottom editors change several interrupts at once.
		ListSelectionModel model = nvicTableInterrupts.getSelectionModel();
		model.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		model.addListSelectionListener(this);
		
		// No row is selected yet, so updateCombo takes its several-rows branch with zero rows, min
		// stays 0 and each combo lists 0 up to the parameter's max.
		if (subPriorityVisible) {
			updateCombo(jComboBoxEditSubPrio, subPriority);
		}
		updateCombo(jComboBoxEditPreemption, preemptionPriority);
		nvicTableInterrupts.pack();
		
		// Both editor combos start blank; with no row selected their handlers would find nothing
		// to write anyway.
		jComboBoxEditPreemption.setSelectedIndex(-1);
		if (subPriorityVisible) {
			jComboBoxEditSubPrio.setSelectedIndex(-1);
		}
		jCheckBoxEditEnable.setSelected(false);
		
		// The editors stay disabled until valueChanged sees a selection.
		jCheckBoxEditEnable.setEnabled(false);
		jLabelPreemptionPriority.setEnabled(false);
		jLabelSubPriority.setEnabled(false);
		jComboBoxEditPreemption.setEnabled(false);
		if (subPriorityVisible) {
			jComboBoxEditSubPrio.setEnabled(false);
		}
		if (freeRtos == true) {
			jCheckBoxEditOsCall.setSelected(false);
			jCheckBoxEditOsCall.setEnabled(false);
		}
		
		// This panel mirrors cell edits into its editors and the tabbed panel is told as well; the
		// same pair is added again after every table rebuild.
		nvicTableModel.addNvicCellListener(this);
		nvicTableModel.addNvicCellListener(nvicTabbedPanel);
		
		// Hide unused comboboxes
		if (subPriorityVisible == false) {
			jComboBoxEditSubPrio.setVisible(false);
			jLabelSubPriority.setVisible(false);
		}
		
		// Set uniform width of combo boxes
		jComboBoxEditSubPrio.setPreferredSize(jComboBoxEditPreemption.getPreferredSize());
		
		// Remember whether the project was already modified when the panel was opened
		initiallyModified = STM32CubeMX.getIMainFrame().getMainPanel().isModified();
		
		// From here on the show-enabled and sort handlers may rebuild or re-sort the table.
		initdone  = true;
	}
		
	/**
	 * Adds the component under one GridBagConstraints built from the arguments. The constraints
	 * are set on the layout before add, so the add call carries none; a container without a
	 * GridBagLayout raises AWTException instead.
	 */
	public static void addComponent(Container container, Component component, int gridx, int gridy,
            int gridwidth, int gridheight, double weightx, double weighty, 
            int fill, int anchor, Insets insets) throws AWTException {
        LayoutManager lm = container.getLayout();
        if(!(lm instanceof GridBagLayout)) {
            throw new AWTException("Invalid layout " + lm);
        }

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.insets = insets;
        ((GridBagLayout)lm).setConstraints(component, gbc);
        container.add(component);
    }
	
	/**
	 * Creates every widget before laying any out, because the search row copies the priority group
	 * combo's preferred size. The OS-call checkbox is created only when the RTOS flag is set and
	 * stays null otherwise.
	 */
	private void initComponents() throws AWTException {
        jPanelTop = new JPanel();
        jLabelPriorityGroup = new JLabel();
        jComboBoxPriorityGroup = new JComboBox<String>();
        jCheckBoxShowEnabled = new JCheckBox();
        jPanelSearch = new JPanel();
        jButtonSearchUp = new JButton();
        jButtonSearchDown = new JButton();
        jTextFieldSearch = new JTextField();
        jCheckBoxSort = new JCheckBox();
        jLabelSearch = new JLabel();
        jScrollPane1 = new JScrollPane();
        // Built with a null model here; the placeholder model is set further down and replaced
        // when the constructor calls buildTable.
        jTableInterrupts = new NvicTable(null, this, nvic);
        jPanelBottom = new JPanel();
        jLabelPreemptionPriority = new JLabel();
        jLabelSubPriority = new JLabel();
        jCheckBoxEditEnable = new JCheckBox();
        jComboBoxEditPreemption = new JComboBox<String>();
        jComboBoxEditSubPrio = new JComboBox<String>();
        if (freeRtos == true) {
             jCheckBoxEditOsCall = new JCheckBox();  
        }

        setLayout(new BorderLayout(hGap, vGap));
        
        // No insets for the search field, 5 px around top and bottom controls, and a 10 px left
        // gap before each search button.
        Insets zero_insets = new Insets(0, 0, 0, 0);
        Insets insets = new Insets(5, 5, 5, 5);
        Insets left_insets = new Insets(0, 10, 0, 0);
        
        jPanelSearch.setLayout(new GridBagLayout());
        // The text field has weightx 1, so it takes all spare width while the two buttons keep
        // their size.
        addComponent(jPanelSearch, jTextFieldSearch
        		, 0, 0, 1, 1, 1d, 0d
        		, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, zero_insets);
        addComponent(jPanelSearch, jButtonSearchDown
        		, 1, 0, 1, 1, 0d, 0d
        		, GridBagConstraints.NONE, GridBagConstraints.WEST, left_insets);
        addComponent(jPanelSearch, jButtonSearchUp
        		, 2, 0, 1, 1, 0d, 0d
        		, GridBagConstraints.NONE, GridBagConstraints.WEST, left_insets);

        // Make textfield same height as buttons
        jTextFieldSearch.setPreferredSize(jComboBoxPriorityGroup.getPreferredSize());
        // Each button becomes a square whose side is the field height, which itself comes from the
        // combo's preferred size.
        int preferredHeight = jTextFieldSearch.getPreferredSize().height;
        jButtonSearchDown.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
        jButtonSearchUp.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
        
        jPanelTop.setLayout(new GridBagLayout());
        // Minimum and preferred size are both 630 x 70, room for the two rows of top controls.
        jPanelTop.setMinimumSize(new Dimension(630, 70));
        jPanelTop.setPreferredSize(new Dimension(630, 70));
        
        // Priority Group
        addComponent(jPanelTop, jLabelPriorityGroup
        		, 0, 0, 1, 1, 0d, 0d
        		, GridBagConstraints.NONE, GridBagConstraints.WEST, insets);
        addComponent(jPanelTop, jComboBoxPriorityGroup
        		, 1, 0, 1, 1, 1d, 0d
        		, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, insets);
        
        addComponent(jPanelTop, jCheckBoxSort
        		, 2, 0, 1, 1, 0d, 0d
        		, GridBagConstraints.NONE, GridBagConstraints.WEST, insets);

        // Search
        addComponent(jPanelTop, jLabelSearch
        		, 0, 1, 1, 1, 0d, 0d
        		, GridBagConstraints.NONE, GridBagConstraints.WEST, insets);
        addComponent(jPanelTop, jPanelSearch
        		, 1, 1, 1, 1, 1d, 0d
        		, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, insets);

        addComponent(jPanelTop, jCheckBoxShowEnabled
        		, 2, 1, 1, 1, 0d, 0d
        		, GridBagConstraints.NONE, GridBagConstraints.WEST, insets);

        jPanelBottom.setLayout(new GridBagLayout());

        // The left filler has weightx 1 and the right one 0.5, so spare width is split 2:1; with
        // 300 px spare, 200 px go left and 100 px right, placing the editors right of center.
        Component row0Filler = Box.createRigidArea(new Dimension(1, 1));
        Component row0Filler2 = Box.createRigidArea(new Dimension(1, 1));
        int ynext = 0;
        addComponent(jPanelBottom, row0Filler, 0, 0, 1, 1, 1d, 0d,
        		GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
        
        addComponent(jPanelBottom, jCheckBoxEditEnable, 1, ynext, 1, 1, 0d, 0d,
        		GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);

        addComponent(jPanelBottom, jLabelPreemptionPriority, 2, ynext, 1, 1, 0d, 0d,
        		GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
        addComponent(jPanelBottom, jComboBoxEditPreemption, 3, ynext, 1, 1, 0d, 0d,
        		GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
        
        // ynext is passed as gridx from here on, so it counts columns: with sub priority visible
        // the label and combo take columns 4 and 5 and the OS-call box column 6; without it the
        // OS-call box takes column 4, and the right filler takes the next free column.
        ynext = 4; 
        if (subPriorityVisible == true) {
            addComponent(jPanelBottom, jLabelSubPriority, ynext++, 0, 1, 1, 0d, 0d,
            		GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
            addComponent(jPanelBottom, jComboBoxEditSubPrio, ynext++, 0, 1, 1, 0d, 0d,
            		GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
        }
        
        if (freeRtos == true) {
        	addComponent(jPanelBottom, jCheckBoxEditOsCall, ynext++, 0, 1, 1, 0d, 0d,
        			GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
        }
        
        addComponent(jPanelBottom, row0Filler2, ynext, 0, 1, 1, 0.5d, 0d,
        		GridBagConstraints.NONE, GridBagConstraints.CENTER, insets);
        
       // Default text; the constructor replaces it with the parameter comment when the group
       // parameter is visible.
       jLabelPriorityGroup.setText("Priority Group");

        jComboBoxPriorityGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxPriorityGroupActionPerformed(evt);
            }
        });

        jCheckBoxShowEnabled.setText(" Show only enabled interrupts");
        jCheckBoxShowEnabled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxShowEnabledActionPerformed(evt);
            }
        });

        jButtonSearchUp.setIcon(new ImageIcon(getClass().getResource("/com/st/microxplorer/plugins/ip/nvic/arrow_medium_up.png"))); // NOI18N
        jButtonSearchUp.setToolTipText("Find previous occurrence in table");
        jButtonSearchUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSearchUpActionPerformed(evt);
            }
        });

        jButtonSearchDown.setIcon(new ImageIcon(getClass().getResource("/com/st/microxplorer/plugins/ip/nvic/arrow_medium_down.png"))); // NOI18N
        jButtonSearchDown.setToolTipText("Find next occurrence in table");
        jButtonSearchDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSearchDownActionPerformed(evt);
            }
        });

        jTextFieldSearch.setToolTipText("Search text in interrupt list");
        jTextFieldSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldSearchActionPerformed(evt);
            }
        });
		// Half-transparent italic hint, shown only while the field does not have focus.
		TextPrompt tp = new TextPrompt("Search (Crtl+F)", jTextFieldSearch);
		tp.changeAlpha(0.5f);
		tp.setShow(TextPrompt.Show.FOCUS_LOST);
		tp.changeStyle(Font.ITALIC);
		
		// Enable CTRL-F for finding string
		Action search = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Request focus on search field
				jTextFieldSearch.requestFocusInWindow();
			}
		};
		// Registered with WHEN_IN_FOCUSED_WINDOW, so Ctrl+F moves focus to the search field from
		// anywhere in the window.
		KeyStroke searchKey = KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK);
		registerKeyboardAction(search, "search", searchKey, WHEN_IN_FOCUSED_WINDOW);
		
        jCheckBoxSort.setText("Sort by Premption Priority and Sub Prority");
        jCheckBoxSort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxSortActionPerformed(evt);
            }
        });

        jLabelSearch.setText("Search");

        jTextFieldSearch.getAccessibleContext().setAccessibleName("");

        add(jPanelTop, BorderLayout.NORTH);
        
        // Placeholder of four empty rows in which only the enabled column is editable; the
        // constructor's buildTable replaces this model.
        jTableInterrupts.setModel(new javax.swing.table.DefaultTableModel(
        	new Object [][] {
        			{null, null, null, null},
        			{null, null, null, null},
        			{null, null, null, null},
        			{null, null, null, null}
        	},
        	new String [] {
        			"Interrupt", "Enabled", "Premption Priority", "Sub Priority"
        	}
        	) {
        	Class[] types = new Class [] {
        			java.lang.String.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class
        	};
        	boolean[] canEdit = new boolean [] {
        			false, true, false, false
        	};
        	public Class getColumnClass(int columnIndex) {
        		return types [columnIndex];
        	}
        	public boolean isCellEditable(int rowIndex, int columnIndex) {
        		return canEdit [columnIndex];
        	}
        }
        );
        jTableInterrupts.setMinimumSize(new Dimension(300, 64));
        jScrollPane1.setViewportView(jTableInterrupts);
        // The placeholder model has four columns, so the check passes and the two priority columns
        // get a fixed width.
        if (jTableInterrupts.getColumnModel().getColumnCount() > 0) {
            jTableInterrupts.getColumnModel().getColumn(2).setResizable(false);
            jTableInterrupts.getColumnModel().getColumn(3).setResizable(false);
        }

        add(jScrollPane1, BorderLayout.CENTER);

        jLabelPreemptionPriority.setText("Preemption Priority");

        jLabelSubPriority.setText("Sub Priority");

        jCheckBoxEditEnable.setText("Enabled");
        jCheckBoxEditEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxEditEnableActionPerformed(evt);
            }
        });

        // Placeholder items; updateCombo replaces them with Integer ranges before the combo is
        // used.
        jComboBoxEditPreemption.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxEditPreemption.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxEditPreemptionActionPerformed(evt);
            }
        });

        // Same placeholder as the preemption combo; the constructor resizes this combo to match
        // it.
        jComboBoxEditSubPrio.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxEditSubPrio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxEditSubPrioActionPerformed(evt);
            }
        });

        // Only created when the RTOS flag is set, so its label and listener are added under the
        // same test.
        if (freeRtos == true) {
            jCheckBoxEditOsCall.setText("Uses FreeRTOS functions");
            jCheckBoxEditOsCall.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jCheckBoxEditOsCallActionPerformed(evt);
                }
            });
        }
        add(jPanelBottom, BorderLayout.SOUTH);
	}
	
    /**
     * The combo index picks the value from getPossibleValues, in the same order the constructor
     * built the combo from. Both editor combos are refilled because their ranges and the red marks
     * they set come from the parameters, then the table is refreshed.
     */
    private void jComboBoxPriorityGroupActionPerformed(java.awt.event.ActionEvent evt) {
    	nvic.setParameterValue(priorityGroup, priorityGroup.getPossibleValues().
				get(jComboBoxPriorityGroup.getSelectedIndex()).getValue(), null);
		// Change priority constraints of widget
		if (subPriorityVisible) {
			updateCombo(jComboBoxEditSubPrio, subPriority);
		}
		updateCombo(jComboBoxEditPreemption, preemptionPriority);
		
		// Re-validate
		nvicTableInterrupts.refresh();

    }

    /**
     * Rebuilds the table with the new filter and restores the selection by interrupt name rather
     * than row index, because row positions change when rows are hidden or shown. The combos are
     * refilled and both cell listeners added to the new model.
     */
    private void jCheckBoxShowEnabledActionPerformed(java.awt.event.ActionEvent evt) {
    	if (initdone) {
    		String[] selected = nvicTableInterrupts.getSelectedInterrupts();
    		nvicTableModel = nvicTableInterrupts.buildTable(!jCheckBoxShowEnabled.isSelected(), jCheckBoxSort.isSelected(), true);
    		nvicTableInterrupts.setColumnEditable(1);
    		nvicTableInterrupts.setColumnEditable(2);
    		nvicTableInterrupts.setColumnEditable(3);

    		if (subPriorityVisible) {
    			updateCombo(jComboBoxEditSubPrio, subPriority);
    		}
    		updateCombo(jComboBoxEditPreemption, preemptionPriority);
    		
    		nvicTableModel.addNvicCellListener(this);
    		nvicTableModel.addNvicCellListener(nvicTabbedPanel);
    		if (selected != null)
    			nvicTableInterrupts.selectInterrupts(selected);
    	}
    }
    
    /**
     * Skipped while valueChanged fills the editors, so showing a row's value never writes it back.
     * Otherwise the chosen value goes into column 2 of each selected row that is managed and
     * selectable, its red mark is cleared and the table re-sorted; a blank combo writes and sorts
     * nothing.
     */
    private void jComboBoxEditPreemptionActionPerformed(java.awt.event.ActionEvent evt) {
    	if (updating.get() == false) {
    		int [] selected = nvicTableInterrupts.getSelectedRows();
    		int preempPrio = -1;
    		if (jComboBoxEditPreemption.getSelectedIndex() >= 0) {
    			// The cast holds because updateCombo fills the model with Integers.
    			preempPrio = (Integer) jComboBoxEditPreemption.getSelectedItem(); 
    			for (int i : selected) {
    				if (preempPrio >= 0 && nvicTableInterrupts.isManaged(i) && nvicTableInterrupts.isSelectable(i)) {
    					nvicTableInterrupts.setValueAt(preempPrio, i, 2);
    					nvicTableInterrupts.resetFontColor(i, 2);
    				}
    			}
    			sort();
    		}
    	}
    }
    
    /**
     * Sets the enabled column on each selected row whose cell is editable. When one row is
     * selected and its cell is not editable, the checkbox is reset to that row's value so it shows
     * no change that was not made.
     */
    private void jCheckBoxEditEnableActionPerformed(java.awt.event.ActionEvent evt) {
    	if (updating.get() == false) {
    		boolean updated = false;
    		int [] selected = nvicTableInterrupts.getSelectedRows();
    		boolean isSelected = jCheckBoxEditEnable.isSelected();
    		for (int i : selected) {
    			if (nvicTableModel.isEditableCell(i, 1)) {
    				nvicTableInterrupts.setValueAt(isSelected, i, 1);
    				updated = true;
    			}
    		}
    		if (updated == false && selected.length == 1) {
    			jCheckBoxEditEnable.setSelected((Boolean)nvicTableInterrupts.getValueAt(selected[0], 1));
    		}
    	}
    }
    
    /**
     * Same logic as the enabled checkbox, on the OS-call column whose index the table supplies.
     */
    private void jCheckBoxEditOsCallActionPerformed(java.awt.event.ActionEvent evt) {
    	if (updating.get() == false) {
    		boolean updated = false;
    		int [] selected = nvicTableInterrupts.getSelectedRows();
    		boolean isSelected = jCheckBoxEditOsCall.isSelected();
    		int columnIndex = nvicTableInterrupts.osCallsIndex;
    		for (int i : selected) {
    			if (nvicTableModel.isEditableCell(i, columnIndex)) {
    				nvicTableInterrupts.setValueAt(isSelected, i, columnIndex);
    				updated = true;
    			}
    		}
    		if (updated == false && selected.length == 1) {
    			jCheckBoxEditOsCall.setSelected((Boolean)nvicTableInterrupts.getValueAt(selected[0], columnIndex));
    		}
    	}
    }
    
    /**
     * The local subPriority holds the chosen value and shadows the field that holds the parameter
     * name. Rows are written, marks cleared and the table re-sorted as for the preemption combo.
     */
    private void jComboBoxEditSubPrioActionPerformed(java.awt.event.ActionEvent evt) {
    	if (updating.get() == false) {
    		int [] selected = nvicTableInterrupts.getSelectedRows();
    		int subPriority = -1;
    		if (jComboBoxEditSubPrio.getSelectedIndex() >= 0) {
    			subPriority = (Integer) jComboBoxEditSubPrio.getSelectedItem(); 		
    			for (int i : selected) {
    				if (subPriority >= 0 && nvicTableInterrupts.isManaged(i) && nvicTableInterrupts.isSelectable(i)) {
    					nvicTableInterrupts.setValueAt(subPriority, i, 3);
    					nvicTableInterrupts.resetFontColor(i, 3);
    				}
    			}
    			sort();
    		}
    	}
    }

    /*
     * Apply settings
     */
	protected void apply() {
    	// Priority group
		priorityGroupValue = nvic.getParameterValue(priorityGroup);
		// The value just read is written back unchanged and kept in priorityGroupValue, so a later
		// cancel returns to this point rather than to the value seen at construction.
		nvic.setParameterValue(priorityGroup, priorityGroupValue, null);
		
		// Nvic table
    	nvicTableInterrupts.apply();
    	
    	// Checkboxes
    	saveCheckboxes();
    	// The current modified flag becomes the baseline cancel compares against.
    	initiallyModified = STM32CubeMX.getIMainFrame().getMainPanel().isModified();
	}
	
	/*
	 * Accept settings
	 */
	protected void ok() {
		// Unlike apply, it leaves the priority group alone, since the group combo already stored
		// its choice in the service, and it drops the semaphore, ending this panel's editing
		// session.
		nvicTableInterrupts.ok();
		
		// Checkboxes
    	saveCheckboxes();
    	removeNvicTabSemaphore();
	}
	
	/*
	 * Cancel settings
	 */
	protected void cancel() {
    	// Priority group
		if (priorityGroupValue != null) {
			// Null when the group parameter is hidden or absent, and then nothing is written back.
			nvic.setParameterValue(priorityGroup, priorityGroupValue, null);
		}
		nvicTableInterrupts.cancel();
    	
		// If project was initially saved and is now modified then undo this modification
		if (initiallyModified == false) {
			// A project that was already modified at open or last apply keeps its flag; only one
			// that was unmodified then is reset.
			STM32CubeMX.getIMainFrame().getMainPanel().resetModified();
		}
		// Unregisters so that getValue drops to 0 and a new panel can register again.
		removeNvicTabSemaphore();
	}

    // Find next occurrence
    private void jButtonSearchDownActionPerformed(java.awt.event.ActionEvent evt) {
    	// Down button searches forward from the selection.
    	search(true);
    }
    
    // Find previous 
    private void jButtonSearchUpActionPerformed(java.awt.event.ActionEvent evt) {
    	// Up button searches backward from the selection.
    	search(false);
    }
    
    private void jTextFieldSearchActionPerformed(java.awt.event.ActionEvent evt) {
    	// Pressing Enter in the field searches forward.
    	search(true);
    }
    
    // Fill interrupt table in selected order
    private void jCheckBoxSortActionPerformed(java.awt.event.ActionEvent evt) {
    	// Ignores events until the constructor has finished.
    	if (initdone) {
        	sort();
    	}
    }
    
    /**
     * Lock held by valueChanged while it pushes row values into the editors; the editor handlers
     * test it and skip writing. compareAndSet also drops a selection event that arrives while the
     * lock is held.
     */
    private AtomicBoolean updating = new AtomicBoolean(false); 
	/**
	 * Runs once per finished selection change and syncs the bottom editors with the selected rows,
	 * deciding both what they show and whether they may be used.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Ignore intermediate selection events
		if (!e.getValueIsAdjusting()) {
			// Set lock
			if (updating.compareAndSet(false, true)) {
				// Each flag starts true and is narrowed by the loops below to hold for every
				// selected row.
				boolean managed = true;
				boolean enableConfigurable = true;
				boolean selectable = true;

				// Update subpriority and preemption priority combos
				if (subPriorityVisible) {
					updateCombo(jComboBoxEditSubPrio, subPriority);
				}
				updateCombo(jComboBoxEditPreemption, preemptionPriority);

				int [] selected = nvicTableInterrupts.getSelectedRows();
				
				boolean editEnable = false;
				boolean editOsCall = false;
				// -1 means no common value, shown as a blank combo.
				int editPreemption = -1;
				int editSubPrio = -1;
				// The first selected row supplies the starting values that the later rows are
				// compared against.
				if (selected.length > 0) {
					editEnable = (Boolean)nvicTableInterrupts.getValueAt(selected[0], 1);
					editPreemption = (Integer) nvicTableInterrupts.getValueAt(selected[0], 2);
					if (subPriorityVisible) {
						editSubPrio = (Integer) nvicTableInterrupts.getValueAt(selected[0], 3);
					}
					if (freeRtos == true) {
						editOsCall = (Boolean)nvicTableInterrupts.getValueAt(selected[0], nvicTableInterrupts.osCallsIndex);
					}
				}
				
				// In-cell editing is allowed only with exactly one row selected; with none or
				// several, columns 1 to 4 become read-only and only the bottom editors apply.
				if (selected.length == 1) {
					// Set editor and validation range of cells
					setEditor(selected[0], editPreemption, editSubPrio);

					// Allow editing of all columns 
			        nvicTableInterrupts.setColumnEditable(1);
			        nvicTableInterrupts.setColumnEditable(2);
			        nvicTableInterrupts.setColumnEditable(3);
			        nvicTableInterrupts.setColumnEditable(4);
				} else {
					// Disable editing of all columns 
					nvicTableInterrupts.resetColumnEditable(1);
					nvicTableInterrupts.resetColumnEditable(2);
					nvicTableInterrupts.resetColumnEditable(3);
					nvicTableInterrupts.resetColumnEditable(4);
				}
				
				// With multiple selected rows, keep a value only if it is the same in all of them
				for (int i = 1; i < selected.length; i++) {
					if (editEnable != (Boolean)nvicTableInterrupts.getValueAt(selected[i], 1)) {
						editEnable = false;
					}
					// Example: rows with preemption 2, 2 and 3 leave editPreemption at -1, so the
					// combo shows nothing; enabled values true and false give an unchecked box.
					if (editPreemption != (Integer) nvicTableInterrupts.getValueAt(selected[i], 2)) {
						editPreemption = -1;
					}
					if (subPriorityVisible && editSubPrio != (Integer) nvicTableInterrupts.getValueAt(selected[i], 3)) {
						editSubPrio = -1;
					}
					if (freeRtos == true && editOsCall != (Boolean)nvicTableInterrupts.getValueAt(selected[i], nvicTableInterrupts.osCallsIndex)) {
						editOsCall = false;
					}
				}
				
				// Set selections of comboboxes
				if (editPreemption >= 0) {
					// Boxed to Integer, matching the Integer items updateCombo put in the model.
					jComboBoxEditPreemption.setSelectedItem(editPreemption);
				} else {
					jComboBoxEditPreemption.setSelectedItem(null);
				}
				if (subPriorityVisible) {
					if (editSubPrio >= 0) {
						jComboBoxEditSubPrio.setSelectedItem(editSubPrio);
					} else {
						jComboBoxEditSubPrio.setSelectedItem(null);
					}
				}
				jCheckBoxEditEnable.setSelected(editEnable);
				if (freeRtos == true) {
					jCheckBoxEditOsCall.setSelected(editOsCall);
				}

				// Check if all selected items are managed
				for (int i = 0; managed && i < selected.length; i++) {
					managed = nvicTableInterrupts.isManaged(selected[i]);
					enableConfigurable = enableConfigurable && nvicTableInterrupts.isEnableConfigurable(selected[i]);
				}

				// Disallow modification of unselectable items
				for (int i = 0; selectable && i < selected.length; i++) {
					selectable = nvicTableInterrupts.isSelectable(selected[i]);
				}
				
				// Unmanaged or unselectable rows lock the priority columns and the editors; the
				// enabled box also needs every row to be enable-configurable.
				if (selected.length > 0) {
					if (!managed || !selectable) {
						nvicTableInterrupts.resetColumnEditable(2);
						nvicTableInterrupts.resetColumnEditable(3);
					}

					jCheckBoxEditEnable.setEnabled(managed && selectable && enableConfigurable);
					jComboBoxEditPreemption.setEnabled(managed && selectable);
					jLabelPreemptionPriority.setEnabled(managed && selectable);
					if (subPriorityVisible) {
						jComboBoxEditSubPrio.setEnabled(managed && selectable);
						jLabelSubPriority.setEnabled(managed && selectable);
					}
					if (freeRtos == true) {
						jCheckBoxEditOsCall.setEnabled(managed && selectable);
					}
				} else {
					// With nothing selected every editor is disabled, as at construction.
					jCheckBoxEditEnable.setEnabled(false);
					jComboBoxEditPreemption.setEnabled(false);
					jLabelPreemptionPriority.setEnabled(false);
					if (subPriorityVisible) {
						jComboBoxEditSubPrio.setEnabled(false);
						jLabelSubPriority.setEnabled(false);
					}
					if (freeRtos == true) {
						jCheckBoxEditOsCall.setEnabled(false);
					}				}
				
				// Free lock
				updating.set(false);
			}
		}
	}
	
	/*
	 * Set editor for cells at row and column index
	 */
	private void setEditor(int row, int prio, int subprio) {
		// Gives the row its own combo editors for columns 2 and 3, reusing any already stored on
		// the row, and refills them with the current ranges. Picking a value in a cell editor is
		// mirrored into the matching bottom combo, whose handler then writes it to the selected
		// rows and re-sorts.
		SelectComboBox prioCombo = nvicTableInterrupts.getEditorAt(row, 2);
		if (prioCombo == null) {
			prioCombo = new SelectComboBox();
			nvicTableInterrupts.setEditorAt(row, 2, prioCombo);
		}
		updateCombo(prioCombo, preemptionPriority);
		prioCombo.setSelectedItem(prio);
		prioCombo.setListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Select in preemption combobox
				jComboBoxEditPreemption.setSelectedItem(((JComboBox)e.getSource()).getSelectedItem());
			}
		});
		
		if (subPriorityVisible) {
			SelectComboBox subprioCombo = nvicTableInterrupts.getEditorAt(row, 3);
			if (subprioCombo == null) {
				subprioCombo = new SelectComboBox();
				nvicTableInterrupts.setEditorAt(row, 3, subprioCombo);
			}
			updateCombo(subprioCombo, subPriority);
			subprioCombo.setSelectedItem(subprio);
			subprioCombo.setListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Select in sub priority combobox
					jComboBoxEditSubPrio.setSelectedItem(((JComboBox)e.getSource()).getSelectedItem());
				}
			});
		}
	}

	/**
	 * Looks the parameter up by name on every call instead of caching it; a null name or no in-use
	 * match gives null, and updateCombo then does nothing.
	 */
	private RefParameter getParameter(String param) {
		if (param == null) {
			return null;
		}

		List<RefParameter> refparams = nvic.getAllRefParameters();
		for (RefParameter refparam : refparams) {
			if (refparam.getName().equals(param) && refparam.isInUse(null)) {
				return refparam;
			}
		}
		
		return null;
	}
	
	/*
	 * Update combo box for priorities according to parameters and update priorities in NvicTable
	 */
	private void updateCombo(JComboBox combo, String param) {
		// Combo range: max comes from the parameter, min from the selected rows. One row uses its
		// own minimum; several rows use the largest of their minimums so every listed value suits
		// all of them; no rows gives 0. Example: minimums 0 and 5 with max 15 give the items 5 to
		// 15.
		RefParameter refparam = getParameter(param);
		if (refparam == null) {
			return;
		}

		// Parameter bounds are doubles, rounded to the nearest int.
		int max = (int) Math.round(refparam.getMax());
		int min;

		// Find overall min
		int [] selectedRows = nvicTableInterrupts.getSelectedRows();
		if (selectedRows.length == 1) {
			String name = (String) nvicTableInterrupts.getValueAt(selectedRows[0], 0);
			NvicVector vector = nvicTableInterrupts.getNvicVector(name);
			min = (int) Math.round(vector.getParameterMin(refparam));
		} else {
			min = 0;
			for (int i = 0; i < selectedRows.length; i++) {
				String name = (String) nvicTableInterrupts.getValueAt(selectedRows[i], 0);
				NvicVector vector = nvicTableInterrupts.getNvicVector(name);
				int rowMin = (int) Math.round(vector.getParameterMin(refparam));
				if (rowMin > min) {
					min = rowMin;
				}
			}
		}

		Integer [] values = new Integer[max - min + 1];
		for (int i = 0; i < (max - min) + 1; i++) {
			values[i] = min + i;
		}
		
		// Clearing the selection fires the combo's action handler, which writes nothing because
		// the index is -1; callers pick the item again afterwards.
		combo.setModel(new DefaultComboBoxModel(values));
		combo.setSelectedIndex(-1);
			
		int col;
		
		// The parameter name picks the column: preemption maps to 2, anything else to 3.
		if (param.equals(preemptionPriority)) {
			col = 2;
		} else {
			col = 3;
		}
		
		// Check all cells using param
		for (int i = 0; i < nvicTableInterrupts.getRowCount(); i++) {
			Object object = nvicTableInterrupts.getValueAt(i, col);
			if (object != null) {
				String name = (String) nvicTableInterrupts.getValueAt(i, 0);
				NvicVector vector = nvicTableInterrupts.getNvicVector(name);
				int value = (Integer) object;
				// Each row is checked against its own minimum, unlike the combo range above, which
				// takes the largest over the selection.
				min = (int) Math.round(vector.getParameterMin(refparam));
				if (vector.isEnabled() && vector.isPriorityConfigurable()) {
					if (value < min || value > max) {
						String badMinMessage = "";
						if (value < min) {
							badMinMessage = ". " + nvic.getPreemptionPriorityConstraintMessage(); 
						}
						nvicTableInterrupts.setFontColor(i, col, Color.RED);
						// The wording follows the range width: 0 names one value, 1 names both
						// values, anything wider names the bounds.
						switch (max - min) {
						case 0: nvicTableInterrupts.addToolTip(i, col, "Value must be " + min + badMinMessage); break;
						case 1: nvicTableInterrupts.addToolTip(i, col, "Value must be " + min + " or " + max + badMinMessage); break;
						default: nvicTableInterrupts.addToolTip(i, col, "Value must be between " + min + " and " + max + badMinMessage); break;
						}
					} else {
						nvicTableInterrupts.resetFontColor(i, col);
						nvicTableInterrupts.removeToolTip(i, col);
					}
				} else {
					nvicTableInterrupts.resetFontColor(i, col);
					nvicTableInterrupts.removeToolTip(i, col);
				}
			}
		}	
	}

	/**
	 * Mirrors a table edit into the bottom editors, reading the new value from the first selected
	 * row rather than from row. Column 3 with sub priority hidden falls through to the column 4
	 * path, which saves column widths and the selection, refreshes the table, then restores both.
	 */
	@Override
	/*
	 * Update priorities in comboboxes if they change in table
	 */
	public void cellChanged(int row, int col) {
		int [] selected = nvicTableInterrupts.getSelectedRows();
		Object value = nvicTableInterrupts.getValueAt(selected[0], col);
		if (value != null) {
			switch (col) {
			case 1:
				jCheckBoxEditEnable.setSelected((Boolean) value);
				break;
			case 2:
				jComboBoxEditPreemption.setSelectedItem(((Integer)value).intValue());
				break;
			case 3:
				if (subPriorityVisible) {
					jComboBoxEditSubPrio.setSelectedItem(((Integer)value).intValue());
					break;
				}
				// falls through
			case 4:
				List<Integer> columnWidths = nvicTableInterrupts.saveColumnWidths();
				jCheckBoxEditOsCall.setSelected((Boolean) value);
				// Refresh the table while keeping column widths and selection
				nvicTableInterrupts.refresh();
				nvicTableInterrupts.restoreColumnWidths(columnWidths);
				// The first interval replaces any selection and the others add to it, so the same
				// rows end up selected as before the refresh.
				nvicTableInterrupts.setRowSelectionInterval(selected[0], selected[0]);
				for (int i = 1; i < selected.length; i++) {
					nvicTableInterrupts.addRowSelectionInterval(selected[i], selected[i]);
				}
				break;
			default:
				return;
			}
			
		}
	}
	
	/*
	 * Find next occurrence of search string further down (down is true) or further up (down is false)
	 */
	private void search(boolean down) {
		// Matching is a case-insensitive substring test on the interrupt name in column 0,
		// lower-casing both sides.
		String searchStr = jTextFieldSearch.getText().toLowerCase();

		// Empty text shows an error dialog and searches nothing.
		if (searchStr.isEmpty()) {
			JOptionPane.showMessageDialog(parentComponent, "Please enter a search string", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Starts next to the first selected row and visits each row once, wrapping around, with
		// the start row itself checked last. Example: 10 rows, row 8 selected, down visits 9, 0, 1
		// up to 8. With no selection, down starts at row 0 (-1 + 1), and up treats the selection
		// as row 0 and starts at row 9.
		int selected = jTableInterrupts.getSelectedRow();
		TableModel model = jTableInterrupts.getModel();
		int rowCount = model.getRowCount();
		for (int i = 1; i <= rowCount; i++) {
			int row;
			if (down) {
				row = selected + i;
			} else {
				if (selected == -1) {
					selected = 0;
				}
				row = selected - i;
			}

			// Offsets never pass one full table length, so one addition or subtraction of rowCount
			// wraps back into range.
			if (row < 0) {
				row = rowCount + row;
			}
			if (row >= rowCount) {
				row = row - rowCount;
			}

			// The first match is selected and scrolled into view; with no match the selection
			// stays as it was and no message appears.
			if (model.getValueAt(row, 0).toString().toLowerCase().contains(searchStr)) {
				jTableInterrupts.setRowSelectionInterval(row, row);

				jTableInterrupts.scrollRectToVisible(new Rectangle(jTableInterrupts.getCellRect(row, 0, true)));

				return;
			}
		}
	}
	
    /*
     * Restore checkboxes from preferences. Defaults to unchecked
     */
    private void restoreCheckboxes() {
    	// Stored strings are parsed by Boolean.parseBoolean, so anything other than "true" in any
    	// letter case, including a missing key, reads as unchecked.
    	ToolPreferences prefs = STM32CubeMX.getPreferencesAccessor();
    	jCheckBoxSort.setSelected(Boolean.parseBoolean(prefs.readString("nvic.sorted", "false")));
    	jCheckBoxShowEnabled.setSelected(Boolean.parseBoolean(prefs.readString("nvic.showenabled", "false")));
    }

    /*
     * Save checkboxes to preferences
     */
    private void saveCheckboxes() {
    	ToolPreferences prefs = STM32CubeMX.getPreferencesAccessor();
    	// Written as "true" or "false", the form restoreCheckboxes parses.
    	prefs.writeString("nvic.sorted", "" + jCheckBoxSort.isSelected());
    	prefs.writeString("nvic.showenabled", "" + jCheckBoxShowEnabled.isSelected());
    }
    
    /**
     * The table's sort returns a new model, so both cell listeners and the editable columns are
     * set again; the selection is restored by interrupt name and the first selected interrupt
     * scrolled into view.
     */
    private void sort() {
		String[] selected = nvicTableInterrupts.getSelectedInterrupts();
		
		nvicTableModel = nvicTableInterrupts.sort(jCheckBoxSort.isSelected(), true);
		
		nvicTableModel.addNvicCellListener(this);
		nvicTableModel.addNvicCellListener(nvicTabbedPanel);
    	nvicTableInterrupts.setColumnEditable(1);
		nvicTableInterrupts.setColumnEditable(2);
		nvicTableInterrupts.setColumnEditable(3);

	    if (selected != null) {
	    	nvicTableInterrupts.scrollToInterrupt(selected[0]);
			nvicTableInterrupts.selectInterrupts(selected);
		}
	}

	@Override
	public String getName() {
		// Overrides the component name with a fixed value, so any lookup by component name finds
		// this panel under it.
		return "MAIN_NVIC_TAB";
	}

	/**
	 * Reports 1 while semaphoreName is set and 0 otherwise.
	 */
	public double getValue() {
		if (semaphoreName != null) {
			// semaphore is locked
			return 1;
		} else {
			// semaphore is unlocked
			return 0;
		}
	}
	
	/*
	 * Set NVIC tab as editing tab to prioritize updates
	 */
	private void setNvicTabSemaphore() {
		// Registers at most once: a repeat call while registered does nothing, and without a
		// parser the panel is never registered and getValue stays 0.
		LogicalParser conditionParser = nvic.parser;
	    if (conditionParser != null) {
	    	if (semaphoreName == null) {
	    		semaphoreName = "TEMP_NVIC_SEM";
	    		conditionParser.addSemaphore(semaphoreName, this);
	    	}
	    }
	}

	/*
	 * Remove NVIC tab as editing tab to enable all updates again
	 */
	private void removeNvicTabSemaphore() {
		// Unregisters and clears the name so a later setNvicTabSemaphore can register again;
		// without a parser nothing happens.
		LogicalParser conditionParser = nvic.parser;
	    if (conditionParser != null) {
	    	if (semaphoreName != null) {
	    		conditionParser.removeSemaphore(semaphoreName);
	    		semaphoreName = null;
	    	}
	    }
	}
	
    /**
     * Retrieves state of "sort" checkbox
     * @return sort order checkbox state 
     */
    protected boolean sortInterrupts() {        
        return this.jCheckBoxSort.isSelected();
    }
    
    /**
     * Retrieves state of "show enabled" checkbox 
     * @return "show enabled" checkbox state
     */
    protected boolean showEnabledInterrupts() {        
        return this.jCheckBoxShowEnabled.isSelected();
    }
   
    // Variables declared
    private javax.swing.JButton jButtonApply;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JButton jButtonSearchDown;
    private javax.swing.JButton jButtonSearchUp;
    private javax.swing.JCheckBox jCheckBoxEditEnable;
    /**
     * Null unless the RTOS flag was set when initComponents ran.
     */
    private javax.swing.JCheckBox jCheckBoxEditOsCall;
    private javax.swing.JCheckBox jCheckBoxShowEnabled;
    private javax.swing.JCheckBox jCheckBoxSort;
    private javax.swing.JComboBox jComboBoxEditPreemption;
    private javax.swing.JComboBox jComboBoxEditSubPrio;
    private javax.swing.JComboBox jComboBoxPriorityGroup;
    private javax.swing.JLabel jLabelSearch;
    private javax.swing.JLabel jLabelPreemptionPriority;
    private javax.swing.JLabel jLabelPriorityGroup;
    private javax.swing.JLabel jLabelSubPriority;
    private javax.swing.JPanel jPanelBottom;
    private javax.swing.JPanel jPanelSearch;
    private javax.swing.JPanel jPanelTop;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Typed as JTable but created as NvicTable; search and layout use it through this type, the
     * rest through nvicTableInterrupts.
     */
    private javax.swing.JTable jTableInterrupts;
    private javax.swing.JTextField jTextFieldSearch;
    // End of variables declaration                   
}
