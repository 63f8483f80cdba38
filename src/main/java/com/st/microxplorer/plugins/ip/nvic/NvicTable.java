/*
 * Builds and edits a Swing table of interrupt vectors taken from an NVIC service, one row per
 * shown vector with its label, enabled flag, preemption priority, an optional sub-priority and an
 * optional OS-functions flag. buildTable turns a vector collection into row arrays, per-row flag
 * arrays, a shared renderer and per-row combo editors, then installs a fresh NvicTableModel and
 * registers the table as its cell listener. Edits reach the vectors through setValueAt, which
 * range-checks priorities and warns with dialogs, and through cellChanged, where toggling an
 * interrupt schedules a full rebuild via refresh. apply, ok and cancel take, drop or write back
 * clones of the vectors, and column widths persist in tool preferences keyed by instance name.
 */
package com.st.microxplorer.plugins.ip.nvic;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.maingui.ToolPreferences;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.NvicVector;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.util.EachRowEditor;
import com.st.microxplorer.util.SelectComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table specialized for NVIC edition. Support enabled disable of interrupt and
 * changing of priorities.
 *
 */
public class NvicTable extends JTable implements NvicCellListener {

	/**
	 * Instance the vectors are fetched for; null selects the global view, the only case where the
	 * OS-functions column can appear.
	 */
	private String instanceName;
	private NvicPanel panel = null;
	private NVICService nvic;
    /**
     * Row arrays of the current model, replaced as a whole on every build.
     */
    private ArrayList< Object[] > elems = null;
    /**
     * Maps a vector name to the row index it was placed at during the last build.
     */
    private HashMap< String,Integer > elemsFinder = new HashMap< String,Integer >();
    /**
     * Vector names indexed by visible row; one slot longer than the vector list so a null can
     * close the shown rows.
     */
    private String[] interrupts = null;
    private boolean[] enableConfigurable = null;
    /**
     * Per-row flags filled by buildTable; managed means the priority is configurable and not
     * fixed.
     */
    private boolean[] managed = null;
    private boolean[] selectable = null;

    /**
     * Column headers: 0 name, 1 enabled, 2 preemption, 3 sub-priority or null, and the
     * OS-functions header at osCallsIndex or null.
     */
    private String[] title = new String[5];
    private ArrayList< NvicVector > sortedVectors = null;
    private ArrayList< NvicVector > unsortedVectors = null;
    /**
     * Clones used by cancel to restore vector settings; taken on the first build or by apply,
     * cleared by ok.
     */
    private ArrayList< NvicVector > savedVectors = null;
    /**
     * Looks vectors up by their column-0 label, including the time base prefix, so a row can be
     * resolved from getValueAt(row, 0).
     */
    private HashMap<String,NvicVector> hashVectors = null;
    /**
     * Last showAllInterrupts value, reused by sort.
     */
    private boolean showall;
    private NvicTableRenderer nvicRenderer = null;
    private EachRowEditor editor = null;
    /**
     * When true, priority cells are greyed regardless of the vector state.
     */
    private boolean disablePrio = false;
    private boolean subprio = true;
    private NvicTable table;
    private NvicTableModel model = null;
    /**
     * Column of the OS-functions flag: 4, or 3 when sub-priority is hidden.
     */
    protected int osCallsIndex = 4;
    
    private boolean freeRtos =false;
    protected static final String osCalls ="Uses FreeRTOS functions";

    /**
     * The NVIC service is read right away, so n must not be null; parent, when given, must be an
     * NvicPanel.
     */
    public NvicTable (String inst,JComponent parent,NVICService n) {
        super();

        nvic = n ;
        if (parent!=null)
            panel = (NvicPanel) parent;

        table = this;
        if (inst!=null)
        	setName(inst.toLowerCase()+"_nvictable");
        else
        	setName("nvictable");

        // Headers come from the reference parameters' comments; a hidden SubPriority sets title[3]
        // to null and turns off the sub-priority column.
        for (RefParameter refparam : nvic.getAllRefParameters())
            switch (refparam.getName()) {
            case "PreemptionPriority":
                title[ 2 ] = refparam.getComment();
                break;
            case "SubPriority":
            	if (refparam.isVisible()){
            		title[ 3 ] = refparam.getComment();
            	}
            	else{
            		title[ 3 ] = null;
            		subprio=false;
              	}
                break;
            case "IRQn":
                title[ 0 ] = refparam.getComment();
                title[ 1 ] = "Enabled";
                break;
            }
        // Shifting the OS column down here, after title[3] was nulled, lets the OS header take
        // slot 3; with sub-priority hidden and the OS flag on, title ends up {irq, Enabled,
        // preempt, OS, null}.
        if (!subprio)
        	osCallsIndex--;
            
        // The OS-functions flag is only queried for the global table; per-instance tables keep it
        // false.
        if (inst==null)
        	freeRtos =nvic.isFreertosUsed();

        if (freeRtos)
        	title[ osCallsIndex ] =osCalls;
        else
        	title[ osCallsIndex ] = null;
      
        instanceName=inst;
        nvic = n;
    }

    /**
     * edit=false sets disablePrio, which takes effect at the next build.
     */
    public void editPrio (boolean edit) {
        disablePrio = !edit;
    }

    public void apply() {
      // Snapshots the current vectors as the new restore point for cancel, then persists the
      // widths.
      saveVectors();
      saveColumnWidth(instanceName);
    }

    public void ok() {
      // Dropping the snapshot makes the next first-time build take a fresh one.
      savedVectors = null;
      saveColumnWidth(instanceName);
    }

    public void cancel() {
      // Writes each cloned vector's enable, priorities, user-modified flag and OS flag back
      // through the service; does nothing when no snapshot exists.
      if (savedVectors != null) {
        // restore saved vectors
        for (NvicVector vector : savedVectors) {
          nvic.setInterruptParameters(vector.getName(), vector.isEnabled(), vector.getInterruptPreemptionPriority(),
            vector.getInterruptSubPriority(),  vector.isPreemptionPriorityModifiedByUser(), vector.usesOsFunctions());
        }
      }
    }

    /**
     * Returns false instead of failing when the arrays are not built yet or the row is out of
     * range.
     */
    public boolean isManaged (int i) {
        try {
            return managed[ i ];
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean isEnableConfigurable (int i) {
        try {
            return enableConfigurable[ i ];
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean isSelectable (int i) {
        try {
            return selectable[ i ];
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the model from the given vectors in their iteration order; must run before the
     * row-indexed helpers and editors are used.
     */
    public NvicTableModel buildTable (boolean showAllInterrupts,boolean showOnlyEnabledIps,
            Collection< NvicVector > vectors) {

        /* Save current column widths */
        int width[] = null;
        if (elems != null) {
            final TableModel model = getModel();
            width = new int[model.getColumnCount()];
            for (int i = 0; i < width.length; ++i) {
                final DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
                final TableColumn col = colModel.getColumn(i);
                width[ i ] = col.getWidth();
            }
        }

        final ArrayList< Object[] > newElems = new ArrayList< Object[] >();
        final HashMap< String,Integer > newElemsFinder = new HashMap< String,Integer >();
        // The extra slot holds the null written after the last shown row.
        interrupts = new String[ vectors.size() + 1 ];
        managed = new boolean[ vectors.size() ];
        enableConfigurable = new boolean[ vectors.size() ];
        selectable = new boolean[ vectors.size() ];
        nvicRenderer = new NvicTableRenderer();

        int cur = 0;
        // A new editor each build, so combos from the previous model are dropped.
        editor = new EachRowEditor("NVIC Table",this);
        // Cache cleared so the vector states read below reflect current settings.
        nvic.clearRefParameterCache();
        // cur counts shown rows only, so a hidden vector's name in interrupts[cur] is overwritten
        // by the next one and index i always names row i.
        for (NvicVector curVector : vectors) {
          interrupts[cur] = curVector.getName();
          if (showAllInterrupts || nvic.isInterruptEnabled(interrupts[cur])) {
            final Object[] elem = new Object[5];
            // The prefixed label must match the key used in hashVectors, or row lookups by label
            // would fail.
            if (curVector.isTimebaseInterrupt()) {
                elem[0]= timeBaseSource+curVector.getComment();
            }else{
                elem[0]= curVector.getComment();
            }
            elem[1] = Boolean.valueOf(curVector.isEnabled());
            elem[2] = Integer.valueOf(curVector.getInterruptPreemptionPriority());
            // Without sub-priority elem[3] stays null unless the OS flag takes that slot below.
            if (subprio)
            	elem[3] = Integer.valueOf(curVector.getInterruptSubPriority());
            if (freeRtos)
            	elem[osCallsIndex] = Boolean.valueOf(curVector.usesOsFunctions());
            else
            	elem[osCallsIndex] = null;

            // Column-0 tooltips: the plain name, plus any true forced-set or warning diagnostic
            // for enabled vectors, or a forced-reset diagnostic for disabled ones; warnings turn
            // the label orange.
            selectable[cur] = curVector.isSelectable();
            if (selectable[cur]) {
              nvicRenderer.addToolTip(cur, 0, curVector.getName());
              if (curVector.isEnabled()) {
                if (curVector.hasForceSetCondition() && curVector.getForcedSetDiagnostic() != null
                    && curVector.isForceSetConditionTrue()) {
                  nvicRenderer.addToolTip(cur, 0, curVector.getName() + " " + curVector.getForcedSetDiagnostic());
                }
                if (curVector.hasWarningCondition() && curVector.getWarningDiagnostic() != null
                    && curVector.isWarningConditionTrue()) {
                  nvicRenderer.addToolTip(cur, 0, curVector.getName() + " " + curVector.getWarningDiagnostic());
                  nvicRenderer.setFontColor(cur, 0, Color.ORANGE);
                }
              } else {
                if (curVector.hasForceResetCondition() && curVector.getForcedResetDiagnostic() != null
                    && curVector.isForceResetConditionTrue()) {
                  nvicRenderer.addToolTip(cur, 0, curVector.getName() + " " + curVector.getForcedResetDiagnostic());
                }
              }
            } else {
              // Non-selectable vectors show their diagnostic and a grey label.
              nvicRenderer.addToolTip(cur, 0, curVector.getName() + " " + curVector.getDiagnostic());
              nvicRenderer.setFontColor(cur, 0, Color.GRAY);
            }

            managed[cur] = curVector.isPriorityConfigurable() && !curVector.hasFixedPriority();

            enableConfigurable[ cur ] = !curVector.isEnableFixed();

            // Priority cells are greyed when editing is off, the priority is fixed or
            // unconfigurable, or the vector is not selectable.
            if (disablePrio || !managed[ cur ] || !selectable[cur]) {
                // Priorities not editable: grey out priority cells
                nvicRenderer.setFontColor(cur,2,Color.GRAY);
                if (subprio)
                	nvicRenderer.setFontColor(cur,3,Color.GRAY);
            }

            newElems.add(elem);
            newElemsFinder.put(interrupts[ cur ],Integer.valueOf(cur));
            ++cur;
          }
        }
        interrupts[ cur ] = null;

        // Row data, name index and flag arrays are all swapped in before the model is created so
        // they stay aligned.
        elems = newElems;
        elemsFinder = newElemsFinder;

        // we build model
        NvicTableModel model = new NvicTableModel(elems, title);
        // With the default auto-create setting, setModel rebuilds the table columns, so renderers
        // and editors must be attached after this call.
        setModel(model);

        // Column 1 is skipped because Boolean cells get their renderer from the getCellRenderer
        // override.
        for (int i=0;i<model.getColumnCount();++i) {
            if (i != 1) {
                final TableColumn col = this.getColumnModel().getColumn(i);
                col.setCellRenderer(nvicRenderer);

            }
        }
        getTableHeader().setReorderingAllowed(false);

        // Priority group is refreshed before the maxima below are read, since they bound the range
        // checks.
        nvic.updatePriorityGroup();

        final RefParameter refparam = nvic.getParameter("PreemptionPriority");
        // The upper bound is global while the lower bound comes per vector from getParameterMin.
        int maxPreempt = (int) refparam.getMax();
        int maxSubPrio = (int) nvic.getParameter("SubPriority").getMax();
        for (int i = 0; i < model.getRowCount(); ++i) {
            String name = (String) model.getValueAt(i, 0);
            NvicVector vector = getNvicVector(name);	
            int minPreempt = (int) vector.getParameterMin( refparam);
            
            // Enable is locked for time base, system, forced, non-selectable and fixed-priority
            // vectors; priorities are locked only for the last two.
            if (vector.isTimebaseInterrupt())
            	model.setCellReadOnly(i, 1);
            
            if (!vector.isSelectable() || vector.hasFixedPriority()) {
                model.setCellReadOnly(i, 1);
                model.setCellReadOnly(i, 2);
                if (subprio)
                	model.setCellReadOnly(i, 3);
            } else {
              if (vector.isSystemHandler()) {
                model.setCellReadOnly(i, 1);
              } else {
                if (vector.isForced()) {
                    model.setCellReadOnly(i, 1);
                }
              }
            }
                
            if (freeRtos && vector.isUsesOsFunctionsFixed()) {
              model.setCellReadOnly(i, osCallsIndex 
                  );
            }
            // Column 1 holds a Boolean for every built row, so the unboxing cast holds here.
            boolean enabled = (Boolean) getValueAt(i, 1);
            // Flag out-of-range priorities of enabled interrupts
            if (enabled) {
                checkValue(i, 2, minPreempt, maxPreempt);
                if (subprio)
                	checkValue(i, 3, maxSubPrio);
            }


            // Each row gets its own combo for the priority columns, held by the single shared
            // editor.
            editor.setEditorAt(i, 2, new SelectComboBox());
            if (subprio)
            	editor.setEditorAt(i, 3, new SelectComboBox());
        }
       
        getColumnModel().getColumn(2).setCellEditor(editor);
        if (subprio)
        	getColumnModel().getColumn(3).setCellEditor(editor);

        // The table registers as listener after the full notification, so the initial refresh does
        // not reach cellChanged.
        model.fireTableDataChanged();
        model.addNvicCellListener(this);
        pack();

        // The service flag is cleared once the dialog is shown, so later builds stay silent until
        // the service sets it again.
        if (nvic.isNVICPreemptionPriorityModified(vectors) && nvic.preemptionPriorityModified)
        {  nvic.preemptionPriorityModified = false;
           javax.swing.JOptionPane.showMessageDialog(this,
                nvic.getPreemptionPriorityModifiedMessage(),
                "NVIC configuration warning",
                javax.swing.JOptionPane.WARNING_MESSAGE);
        }
        if (nvic.isNVICPreemptionPriorityError(vectors)) {
          // The dialog appears only when the minimum has risen since it was last recorded: from 0
          // to 5 shows it, a rebuild still at 5 does not.
          if (nvic.preemptionPriorityMin > nvic.lastPreemptionPriorityMin) {
            javax.swing.JOptionPane.showMessageDialog(table, nvic.getCheckPreemptionPriorityMessage(),
                "NVIC configuration warning", javax.swing.JOptionPane.WARNING_MESSAGE);
          }
          nvic.lastPreemptionPriorityMin = nvic.preemptionPriorityMin;
        }
        // Kept so refresh can carry this model's other listeners over to the new one.
        this.model=model;
        return model;
    }
    
    /**
     * Clones, not references, so later edits to the live vectors do not change the snapshot.
     */
    private void saveVectors() {
      final List< NvicVector > vectors = nvic.getHwSortedVectors(instanceName);
      savedVectors = new ArrayList<NvicVector>();
      for (NvicVector vector : vectors) {
          savedVectors.add(vector.clone());
      }
    }

    private static String timeBaseSource= "Time base: ";
    /**
     * Fetches the instance's vectors only while sortedVectors is null; refresh clears it to force
     * a new fetch.
     */
    public NvicTableModel buildTable (boolean showAllInterrupts,boolean sorted, boolean showOnlyEnabledIps) {
    	
    	showall =showAllInterrupts;
        // we only need to get vectors the first time
        if (sortedVectors==null) {
        	List<NvicVector> cur = nvic.getHwSortedVectors(instanceName);
        	
        	sortedVectors = new ArrayList<NvicVector>();
        	unsortedVectors = new ArrayList<NvicVector>();
        	hashVectors = new HashMap<String,NvicVector>();
        	// Only the first fetch with no snapshot takes one, so a snapshot from apply survives
        	// later rebuilds.
        	if (savedVectors==null) {
        	  savedVectors = new ArrayList<NvicVector>();
        	  for (NvicVector curVector : cur) {
        		  savedVectors.add(curVector.clone());
        	  }
        	}
        	// Both lists hold the same vector objects; only their order differs.
        	for (NvicVector curVector : cur) {
        		sortedVectors.add(curVector);
        		unsortedVectors.add(curVector);
        		if(curVector.isTimebaseInterrupt()) {
        			hashVectors.put(timeBaseSource+curVector.getComment(), curVector);
        		}else {
        			hashVectors.put(curVector.getComment(), curVector);
        		}
        	}
        }
       
        // Sorts in place by the vectors' natural order each call; unsortedVectors keeps the
        // service order.
        Collections.sort(sortedVectors);
        final List< NvicVector > uiVectors = sorted?sortedVectors:unsortedVectors;
        return buildTable(showAllInterrupts,showOnlyEnabledIps,uiVectors);
    }

    
    /**
     * Fits each column to its content, then lets saved preference widths override the fitted ones.
     */
    public void pack() {
        for (int i=0;i<this.getColumnCount();++i) 
            packColumn(i,0);
       
        // Restore user columns prefs
        restoreColumnWidth();
        doLayout();
    }

    public void setColumnEditable (int column) {
        ((NvicTableModel) getModel()).setColumnEditable(column);
    }

    public void resetColumnEditable (int column) {
        ((NvicTableModel) getModel()).resetColumnEditable(column);
    }

    /**
     * Besides installing the component, marks the cell editable in the shared editor.
     */
    public void setEditorAt (int row,int column,JComponent comp) {
        editor.setEditorAt(row,column,comp);
        editor.setEditable(row,column,true);
    }

    public SelectComboBox getEditorAt (int row,int column) {
        return editor.getCombo(row,column);
    }

    /**
     * Width is the larger of the header and the widest cell preferred width, plus two margins; a
     * header of 60 and widest cell of 80 give 80 and a maximum of 640 for column 0 or 320
     * otherwise.
     */
    private void packColumn (int vColIndex,int margin) {
        final DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
        final TableColumn col = colModel.getColumn(vColIndex);
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();

        if (renderer==null)
            renderer = this.getTableHeader().getDefaultRenderer();

        Component comp = renderer.getTableCellRendererComponent(this,col.getHeaderValue(),false,false,0,0);

        width = comp.getPreferredSize().width;

        // Get maximum width of column data
        for (int r = 0;r<this.getRowCount();r++) {
            // Goes through the getCellRenderer override, so Boolean cells are measured with the
            // checkbox renderers.
            renderer = getCellRenderer(r,vColIndex);
            comp = renderer.getTableCellRendererComponent(this,this.getValueAt(r,vColIndex),false,false,r,vColIndex);
            width = Math.max(width,comp.getPreferredSize().width);
        }

        // Add margin
        width += 2 * margin;

        // Set the width
        col.setPreferredWidth(width);
        col.setWidth(width);
        col.setResizable(true);

        if (vColIndex == 0)
            col.setMaxWidth(width * 8);
        else
            col.setMaxWidth(width * 4);

    }

    public String[] getInterrupts () {
        return interrupts;
    }

    /**
     * Relies on interrupts being aligned with the table rows; returns null with no selection.
     */
    public String getSelectedInterrupt () {
        int selected = getSelectedRow();
        if (selected>=0) {
            return interrupts[ selected ];
        }
        return null;
    }

    /**
     * Returns null, not an empty array, when no row is selected.
     */
    public String[] getSelectedInterrupts () {
        int[] selected = getSelectedRows();
        if (selected.length>0) {
            String ret[] = new String[ selected.length ];

            for (int i = 0;i<selected.length;++i)
                ret[ i ] = interrupts[ selected[ i ] ];

            return ret;
        }
        return null;
    }

    /**
     * Clears first, then adds every row whose name matches any requested name; unknown names are
     * ignored.
     */
    public void selectInterrupts (String[] toBeSelected) {
        final ListSelectionModel model = getSelectionModel();
        model.clearSelection();
        for (String str : toBeSelected) {
            for (int i = 0;i<getRowCount();++i) {
                if (interrupts[ i ].equals(str))
                    model.addSelectionInterval(i,i);
            }
        }
    }

    /**
     * Scrolls to and selects the first row with that name; a null or missing name leaves the view
     * unchanged.
     */
    public void scrollToInterrupt (String interrupt) {
        if (interrupt!=null) {
            for (int i = 0;i<getRowCount();++i) {
                if (interrupts[ i ].equals(interrupt)) {
                    scrollRectToVisible(new Rectangle(getCellRect(i,0,true)));
                    setRowSelectionInterval(i,i);
                    break;
                }
            }
        }
    }

    /**
     * These delegates do nothing before the first build creates the renderer.
     */
    public void addToolTip (int row,int column,String tooltip) {
        if (nvicRenderer!=null)
            nvicRenderer.addToolTip(row,column,tooltip);
    }

    public void removeToolTip (int row,int column) {
        if (nvicRenderer!=null)
            nvicRenderer.removeToolTip(row,column);
    }

    public void setFontColor (int row,int column,Color color) {
        if (nvicRenderer!=null)
            nvicRenderer.setFontColor(row,column,color);
    }

    /**
     * Only rows with editable priorities get their colour reset; otherwise priority columns stay
     * grey and columns 0 and 1 are untouched.
     */
    public void resetFontColor (int row,int column) {
        if (nvicRenderer!=null) {
            if ((!disablePrio) && managed[row] && selectable[row])
                nvicRenderer.resetFontColor(row,column);
            else {
            	if (column >1) 
            		nvicRenderer.setFontColor(row, column, Color.GRAY);
            }
        }
    }

    /**
     * Priority edits outside the allowed range are refused with a dialog and never reach the model
     * or the vector.
     */
    @Override
    public void setValueAt (Object value,int row,int column) {
        if (value!=null) {
            // The vector is resolved from the row label before the model changes, since column 0
            // is not edited here.
            NvicVector cur = hashVectors.get(getValueAt(row,0));
            
            if (column==2) {
            	RefParameter refparam = nvic.getParameter("PreemptionPriority");
            	if (refparam != null) {
            		// The preemption minimum depends on whether the vector uses OS functions; for
            		// min 5 and max 15, entering 3 shows "between 5 and 15" and keeps the old
            		// value.
            		int min=(int) Math.round(nvic.getPreemptionPriorityMin(refparam, cur.usesOsFunctions()));
            		int max = (int) Math.round(refparam.getMax());
            		// Unparsable text becomes -1, which falls below any minimum of 0 or more and
            		// is rejected.
            		int ivalue=-1;
            		if ( value instanceof Integer) 
            	 		ivalue = ((Integer)value);
                    else if (value instanceof String)
                        try {
                        	ivalue =  Integer.parseInt((String) value);
                        }
                        catch (Exception e) {
                        	ivalue =  -1;
                        }
            		if ( (ivalue < min) || (ivalue > max) ) {
            			String badValueMessage = "Preemption Priority can't be changed";
            			// Equal bounds mean a single allowed value, reported as not changeable.
            			if (max != min)
            				badValueMessage= "Preemption Priority should be between " + min + " and " +max;
            			JOptionPane.showMessageDialog(table, badValueMessage, "NVIC configuration warning", JOptionPane.WARNING_MESSAGE);
            			return;
            		} 
            	}
            }
            else if (column==3) {
            	if (subprio) {
            		RefParameter refparam = nvic.getParameter("SubPriority");
            		if (refparam != null) {
            			int min=(int) Math.round(refparam.getMin());
            			int max = (int) Math.round(refparam.getMax());
            			int ivalue=-1;
            			if ( value instanceof Integer) 
            				ivalue = ((Integer)value);
            			else if (value instanceof String)
            				try {
            					ivalue =  Integer.parseInt((String) value);
            				}
            			catch (Exception e) {
            				ivalue =  -1;
            			}
            			if ( (ivalue < min) || (ivalue > max) ) {
            				String badValueMessage = "Sub Priority can't be changed";
            				if (max != min)
            					badValueMessage= "Sub Priority should be between " + min + " and " +max;
            				JOptionPane.showMessageDialog(table, badValueMessage, "NVIC configuration warning", JOptionPane.WARNING_MESSAGE);
            				return;
            			} 
            		}
            	}
            }
            // The model is updated before the vector, whose setters use the typed value from
            // getInt or the Boolean.
            getModel().setValueAt(value,row,column);
            if (cur!=null) {
                switch (column) {
                case 1:
                	boolean booleanValue = Boolean.parseBoolean(value.toString());
                	// Passes false for the last flag, while cellChanged passes true for the same
                	// change.
                	cur.setInterruptEnabledFromUi(booleanValue, instanceName,false);
                    break;
                case 2:
                    cur.setInterruptPreemptionPriority(getInt(value));
                    cur.setPreemptionPriorityModifiedByUser(true);
                    break;
                case 3:
                	if (subprio) {
                		cur.setInterruptSubPriority(getInt(value));
                		break;
                	}
                	// without sub priority, column 3 holds the OS functions flag
                case 4:
                	cur.setUseOsFunctions((Boolean) value);
                    break;
                }
                // The instance IP's cached parameters are cleared so they reflect the new vector
                // settings.
                if (instanceName!=null) {
                	IP ip = nvic.getMcu().getIP(instanceName);
                	if (ip!=null) ip.clearRefParameterCache();
                }
            }
        }
    }

    /**
     * Integer values unwrap directly; other non-String values, including null, yield -1.
     */
    private int getInt (Object value) {
        if (value instanceof String)
            return Integer.parseInt((String) value);
        try {
            return ((Integer) value).intValue();
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Rebuilds with the last show-all choice and the requested order, without fetching vectors
     * again.
     */
    public NvicTableModel sort (boolean sorted, boolean showOnlyEnabledIps) {
        final ArrayList< NvicVector > uiVectors;
        if (sorted) {
          Collections.sort(sortedVectors);
          uiVectors = sortedVectors;
        } else {
            uiVectors = unsortedVectors;
        }
        return buildTable(showall,showOnlyEnabledIps,uiVectors);
    }

    /**
     * Normalises raw model values: text "true" in boolean columns becomes a Boolean, and
     * priorities become Integers with unparsable text read as 0.
     */
    @Override
    public Object getValueAt (int row,int col) {
        final Object ret = getModel().getValueAt(row,col);

        switch (col) {
            // Name
            case 0:
                return ret;

            // Enable
            case 1:
                if (ret instanceof String)
                    return Boolean.valueOf(((String) ret).equals("true"));
                else
                    return ret;
                // Preemption priority
            case 2:
                if (ret==null)
                    return null;
                try {
                    return Integer.parseInt(ret.toString());
                }
                catch (Exception e) {
                    return Integer.valueOf(0);
                }
                // Sub priority
            case 3:
            	// Without sub-priority, column 3 falls through to the boolean handling of the OS
            	// flag.
            	if (subprio) {
            		if (ret==null)
            			return null;
            		try {
            			return Integer.parseInt(ret.toString());
            		}
            		catch (Exception e) {
            			return Integer.valueOf(0);
            		}
            	}
            case 4:
                if (ret instanceof String)
                    return Boolean.valueOf(((String) ret).equals("true"));
                else
                    return ret;
        }
        // Columns outside 0 to 4 read as null.
        return null;
    }

    /**
     * Called through the model's cell listener after a cell changes; any exception, such as an
     * unexpected value type, is swallowed and the change ignored.
     */
    @Override
    public void cellChanged (int row,int col) {
        try {
        	NvicVector cur = hashVectors.get(getValueAt(row,0));
            if (cur!=null) {
                Object value = getValueAt(row,col);
                if (value!=null) {
                    switch (col) {
                    case 1:
                    	cur.setInterruptEnabledFromUi((Boolean)value, instanceName,true);
                    	nvic.parser.clearCache();
                    	// The rebuild is deferred to a later event so it does not replace the
                    	// model while the current change is being dispatched.
                    	SwingUtilities.invokeLater(new Runnable() {
                    		public void run()  { 
                    			int [] selected = getSelectedRows();
                    			int rowCount = getRowCount();
                    			dynamicUpdate();
                    			// The selection is restored only when the rebuild kept the same
                    			// number of rows, since row indices would otherwise point at other
                    			// interrupts.
                    			if (getRowCount()==rowCount && selected.length != 0) {
                            		setRowSelectionInterval(selected[0],selected[0]);
                            		for (int i = 1;i<selected.length;++i)
                            			addRowSelectionInterval(selected[i],selected[i]);
                                }
                            }
                        }); 
                        break;
                    case 2:
                        cur.setInterruptPreemptionPriority((Integer)value);
                        cur.setPreemptionPriorityModifiedByUser(true);
                        break;
                    case 3:
                    	if (subprio) {
                    		cur.setInterruptSubPriority((Integer)value);
                    		break;
                    	}
                    	// without sub priority, column 3 holds the OS functions flag
                    case 4:
                        cur.setUseOsFunctions(((Boolean) value));
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            return;
        }
    }
    

    /**
     * Key is "nvic.", the lowercased instance plus a dot, then "table.column" and the index; for
     * instance TIM1 column 2 that is nvic.tim1.table.column2, or nvic.table.column2 with no
     * instance.
     */
    public void saveColumnWidth (String instance) {
    	ToolPreferences prefs = STM32CubeMX.getPreferencesAccessor();
    	String prefix="";
        final DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
        if (instance!=null)
        	prefix=instance.toLowerCase()+ ".";
        
        for (int i = 0;i<this.getColumnCount();++i) {
            final TableColumn col = colModel.getColumn(i);
			prefs.writeString("nvic." + prefix + "table.column" + i, "" + col.getPreferredWidth());
        }
    }
    
    /**
     * Takes the widths in memory only; restoreColumnWidths needs a list at least as long as the
     * column count.
     */
    protected List< Integer > saveColumnWidths() {
      List< Integer > columnWidths = new ArrayList<Integer>();
      final DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
      for (int i = 0; i < this.getColumnCount(); ++i) {
        final TableColumn col = colModel.getColumn(i);
        columnWidths.add(col.getPreferredWidth());
      }
      return columnWidths;
  }

    /**
     * Missing or unparsable entries leave the fitted width from packColumn in place.
     */
    private void restoreColumnWidth () {
    	ToolPreferences prefs = STM32CubeMX.getPreferencesAccessor();
        final DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
        String prefix="";
        if (instanceName!=null)
        	prefix= instanceName.toLowerCase() + ".";
        
        for (int i = 0;i<this.getColumnCount();++i) {
            final TableColumn col = colModel.getColumn(i);
            String val =prefs.readString("nvic."+prefix+"table.column"+i, null);
                            
            if (val!=null) {
                try {
                    col.setPreferredWidth(Integer.parseInt(val));
                    col.setWidth(Integer.parseInt(val));
                }
                catch (Exception e) {}
            }
        }
    }

    protected void restoreColumnWidths(List<Integer> columnWidths) {
        final DefaultTableColumnModel colModel = (DefaultTableColumnModel) this.getColumnModel();
        for (int i = 0; i < this.getColumnCount(); ++i) {
          final TableColumn col = colModel.getColumn(i);
          int width = columnWidths.get(i);
          col.setPreferredWidth(width);
          col.setWidth(width);
        }
    }

    /**
     * Checks only the upper bound, treating 0 as the lower one: with max 1 a value of 3 turns red
     * with "Value must be 0 or 1".
     */
    private void checkValue (int row,int col,int max) {
        Object object = getValueAt(row,col);
        if (object!=null) {
                int value = ((Integer) object).intValue();
                if (value>max) {
                    setFontColor(row,col,Color.RED);
                    switch (max) {
                        case 0:
                            addToolTip(row,col,"Value must be 0");
                            break;
                        case 1:
                            addToolTip(row,col,"Value must be 0 or 1");
                            break;
                        default:
                            addToolTip(row,col,"Value must be between 0 and "+max);
                            break;
                    }
                }
                else {
                    resetFontColor(row,col);
                    removeToolTip(row,col);
                }
            }
    }

    /**
     * For a value below min, the service's constraint text is appended; with min 5, max 15 and
     * value 2 the tooltip reads "Value must be between 5 and 15. " plus that text.
     */
    private void checkValue (int row,int col,int min, int max) {
        Object object = getValueAt(row,col);
        if (object!=null) {
                int value = ((Integer) object).intValue();
                if (value<min || value >max) {
                	String badMinMessage = "";
                	if (value <min)
                		badMinMessage = ". " + nvic.getPreemptionPriorityConstraintMessage();
                    setFontColor(row,col,Color.RED);
                    // The span picks the wording: 0 means one allowed value, 1 means two.
                    switch (max-min) {
                        case 0:
                            addToolTip(row,col,"Value must be "+min+badMinMessage);
                            break;
                        case 1:
                            addToolTip(row,col,"Value must be "+min+" or "+max+badMinMessage);
                            break;
                        default:
                            addToolTip(row,col,"Value must be between "+min+ " and " +max+badMinMessage);
                            break;
                    }
                }
            }
        else {
            resetFontColor(row,col);
            removeToolTip(row,col);
        }
    }
    
    /**
     * Forces a fresh fetch and rebuild, using the panel's display choices or, without a panel, all
     * interrupts in service order.
     */
    public void refresh() {

      sortedVectors = null;
      NvicTableModel oldModel = model;

      if (panel != null) {
        buildTable(!panel.showEnabledInterrupts(), panel.sortInterrupts(), true);
      } else {
        buildTable(true, false, true);
      }

      // restores cell listeners other than the table itself
      if (oldModel != null) {
        for(NvicCellListener listener : oldModel.getListeners()) {
          if (!(listener instanceof NvicTable)) {
             model.addNvicCellListener(listener);
          }
        }
      }

      // Force notification of a change ('oldValue' must NOT be equal to 'newValue') to main tabs
      firePropertyChange("TAB_STATUS_CHANGED", "dont care", "never mind");

      // Shows a pending service warning once and clears it; getWarning must not return null.
      String warning = nvic.getWarning();
      if (!warning.isEmpty()) {
        nvic.resetWarning();
        JOptionPane.showMessageDialog(this, warning, "NVIC configuration warning",
            JOptionPane.WARNING_MESSAGE);
      }
    }
    
    /**
     * Rebuild after an enable toggle, keeping column 1 editable and refitting widths.
     */
    private void dynamicUpdate() {
        refresh();
        setColumnEditable(1);
        pack();
    }

    /**
     * Same as dynamicUpdate but first turns priority editing off, so priority cells come out
     * greyed.
     */
    protected void update() {
        editPrio(false);
        refresh();
        setColumnEditable(1);
        pack();
    }
    
    public NvicVector getNvicVector(String name) {
    	return hashVectors.get(name);
    }
    
    /**
     * Boolean cells get a new checkbox renderer per call, disabled when the enable or OS flag is
     * fixed; other non-null cells use the column renderer set in buildTable.
     */
    @Override
	public TableCellRenderer getCellRenderer(int row, int column) {

    	Object value = this.getValueAt(row,column);
    	if (value != null) {
    		if (value.getClass() == java.lang.Boolean.class) {
    			String name = (String) this.getValueAt(row,0);
    			NvicVector vector = getNvicVector(name);	
    			if ((column == 1) && vector.isEnableFixed()) {
    				return new DisabledCellRenderer();
    			} else if ((column == osCallsIndex) && freeRtos && vector.isUsesOsFunctionsFixed()) {
    	        return new DisabledCellRenderer();
    	      }
    			else 
    				return new EnabledCellRenderer();

    		} else {
    			TableColumn col = this.getColumnModel().getColumn(column);
    			// Use the column renderer rather than the default one
    			return col.getCellRenderer();
    		}
    	}
    	return super.getCellRenderer(row,column);
    }
    
    /**
     * Draws the table's default renderer for the value's class greyed out; in column 1 it explains
     * a true forced-set or forced-reset condition in the tooltip.
     */
    public class DisabledCellRenderer extends DefaultTableCellRenderer {
    	@Override
	    public Component getTableCellRendererComponent( JTable table,
    			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    		TableCellRenderer renderer = getDefaultRenderer(value.getClass());
    		Component comp= renderer.getTableCellRendererComponent(table,value,isSelected,hasFocus, row, column);
    		comp.setEnabled(false);
            if (column == 1) {
                NvicVector vector = getNvicVector((String) getValueAt(row,0));
                // Reached only for Boolean cells, so the unboxing cast holds.
                boolean enabled = (boolean) value;
                String warning = "";
                if (enabled) {
                  if (vector.hasForceSetCondition() && vector.isForceSetConditionTrue()) {
                    warning = vector.getName() + " " + vector.getForcedSetDiagnostic() + ".";
                  }
                } else {
                  if (vector.hasForceResetCondition() && vector.isForceResetConditionTrue()) {
                    warning = vector.getName() + " " + vector.getForcedResetDiagnostic() + ".";
                  }
                }
                if (warning.isEmpty()) {
                  ((JComponent) comp).setToolTipText(null);
                } else {
                  ((JComponent) comp).setToolTipText(warning);
                }
            } else {
                ((JComponent) comp).setToolTipText(null);
            }
    		return comp;
    	}
    }
    
    /**
     * Draws the default renderer enabled; the OS column tooltip explains the preemption limit for
     * the current flag, while column 1 has none.
     */
    public class EnabledCellRenderer extends DefaultTableCellRenderer {
    	@Override
	    public Component getTableCellRendererComponent( JTable table,
    			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    		TableCellRenderer renderer = getDefaultRenderer(value.getClass());
    		Component comp= renderer.getTableCellRendererComponent(table,value,isSelected,hasFocus, row, column);
    		comp.setEnabled(true);
            if (column == 1) {
                ((JComponent) comp).setToolTipText(null);
            } else if (column == osCallsIndex) {
              boolean enabled = (boolean) value;
              String tooltip = "If interrupt handler calls FreeRTOS functions, higher preemption priorities are reserved for FreeRTOS";
              if (enabled) {
                tooltip ="If interrupt handler doesn't call FreeRTOS functions, there is no restriction on preemption priority";
              }
              ((JComponent) comp).setToolTipText(tooltip);
            }
    		return comp;
    	}
    }

}
