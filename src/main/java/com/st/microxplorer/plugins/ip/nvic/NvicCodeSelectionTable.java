package com.st.microxplorer.plugins.ip.nvic;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.maingui.ToolPreferences;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.mcu.NvicVector;
import com.st.microxplorer.util.EachRowEditor;
import com.st.microxplorer.util.SelectComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * NVIC table using checkbox renderer and editor cells. 
 */
@SuppressWarnings("serial")
public class NvicCodeSelectionTable extends JTable {
	private NvicCodePanel panel;
	private final NVICService nvic;
	private ArrayList<Object[]> elems=null;
	private String[] interrupts=null;
	private final String[] title={"Enabled interrupt table","",""};
	private ArrayList<NvicVector> savedVectors=null;
	private HashMap<String,NvicVector> hashVectors=null;
	private NvicTableRenderer nvicRenderer=null;
	private EachRowEditor editor=null;
	private static final String timeBaseSource="Time base: ";
	protected static final String orderInitCodeEvent="orderInitCode";
	protected static final String generateIrqHandlerEvent="generateIrqHandler";
	protected CheckBoxHeader initOrderingCheckboxHeader=null ;
	protected CheckBoxHeader handlerGenerationCheckboxHeader=null ;
	protected boolean disableColumnUpdate=false;
	public NvicCodeSelectionTable(NvicCodePanel p,NVICService n) {
		super();
		panel=p;
		nvic=n;
		setName("nviccodeselectiontable");
		// Column 1 is the init ordering column and column 2 the handler generation column; the
		// listener switches on these numbers.
		initOrderingCheckboxHeader = new CheckBoxHeader("Select for init sequence ordering",new CheckBoxHeaderItemListener(1),nvic.getSelectForOrderingState());
		initOrderingCheckboxHeader.setToolTipText("Select/deselect all");
		initOrderingCheckboxHeader.addPropertyChangeListener(orderInitCodeEvent, p);
		handlerGenerationCheckboxHeader = new CheckBoxHeader("Generate IRQ handler",new CheckBoxHeaderItemListener(2),nvic.getIrqHandlerGenerationState());
		handlerGenerationCheckboxHeader.setToolTipText("Select/deselect all");
		handlerGenerationCheckboxHeader.addPropertyChangeListener(generateIrqHandlerEvent, p);
	}
	/**
	 * Inputs on the dialog become the current values  
	 */
	public void apply() {
		saveVectors();
		saveColumnWidth();
	}
	/**
	 * Memory usage optimization after OK on dialog 
	 */
	public void ok() {
		// Dropping the backup makes the next buildTable() take a fresh one from the current state.
		savedVectors=null;
		saveColumnWidth();
	}
	/**
	 * Inputs on the dialog are restored  
	 */
    public void cancel() {
    	// Only the two checkbox settings are restored; ranks assigned while the dialog was open
    	// are not.
    	if (savedVectors!=null)
    	{
			for (NvicVector vector:savedVectors)
			{
				// restore data to the backup vector
				nvic.setInterruptParameters(vector.getName(), vector.isCodeOutsideMspInit(), vector.isIrqHandlerGenerated());
			}
    	}
    }
	/**
	 * Builds the table based on the passed collection.
	 * @param vectors - list of vector which can be built in the table
	 * @return the table model
	 */
	public NvicTableModel buildTable(Collection<NvicVector> vectors) {
		ArrayList<Object[]> newElems;
		newElems=new ArrayList<Object[]>();
		interrupts=new String[vectors.size()];
		nvicRenderer=new NvicTableRenderer();
		int cur=0;
		// editor for double click selection of 
		// Checkbox cells 
		editor=new EachRowEditor("NVIC Table",this);
		// Tool tip generation for individual rows/cells is done on refParameters of vectors.
		// These need to be explicitly cleared here to avoid operating on stale data.
		nvic.clearRefParameterCache();
		for (NvicVector curVector:vectors) {
			interrupts[cur]=curVector.getName();
			if (curVector.isEnabled()) {
				// Only enabled vectors become rows, and cur advances only for them, so
				// interrupts[i] names the vector shown in model row i. A disabled vector's name is
				// written at cur and then overwritten by the next enabled one.
				Object[] elem;
				elem=new Object[3];
				if (curVector.isTimebaseInterrupt())
					elem[0]=timeBaseSource+curVector.getComment();
				else
					elem[0]=curVector.getComment();
				elem[1]=curVector.isCodeOutsideMspInit();
				elem[2]=curVector.isIrqHandlerGenerated();
				// associate tool tip with the name column
				nvicRenderer.addToolTip(cur, 0, curVector.getName());
				// add all the rows to the temporary data table
				newElems.add(elem);
				cur++;
			}
		}
		// then save the new elems 
		elems=newElems;

		NvicTableModel model=new NvicTableModel(elems,title);
		setModel(model);
		// Dispatch the renderers to relevant columns.
		// Columns for checkbox cells use a different renderer compared to 
		// columns populated with text cells
		for (int i=0;i<model.getColumnCount();i++) {
			if (i==0) {
				TableColumn col=getColumnModel().getColumn(i);
				col.setCellRenderer(nvicRenderer);
			}
			else {
				// Columns 1 and 2 hold the checkboxes; column 0 keeps the renderer that carries
				// the per-row tooltips.
				model.setColumnEditable(i);
			}
		}
		// Disable reordering on the table
		getTableHeader().setReorderingAllowed(false);
		// make cells read only for system interrupts, timebase and RTOS-handled interrupts
		for (int i=0;i<model.getRowCount();i++) {
			String name=(String)model.getValueAt(i,0);
			NvicVector vector=getNvicVector(name);
			if (vector!=null) {
				if (vector.isSystemHandler()||vector.isTimebaseInterrupt())
					model.setCellReadOnly(i,1);
				if (vector.isHandledByRtos())
					model.setCellReadOnly(i,2);
			}
		}
		TableColumn tc1=getColumnModel().getColumn(1);
		tc1.setCellEditor(getDefaultEditor(Boolean.class));
		tc1.setCellRenderer(getDefaultRenderer(Boolean.class));
		tc1.setHeaderRenderer(initOrderingCheckboxHeader);
		initOrderingCheckboxHeader.setSelectionState(nvic.getSelectForOrderingState());
		// The header checkboxes outlive rebuilds, so their state is refreshed from the service
		// each time the model is replaced.
		TableColumn tc2=getColumnModel().getColumn(2);
		tc2.setCellEditor(getDefaultEditor(Boolean.class));
		tc2.setCellRenderer(getDefaultRenderer(Boolean.class));
		tc2.setHeaderRenderer(handlerGenerationCheckboxHeader);
		handlerGenerationCheckboxHeader.setSelectionState(nvic.getIrqHandlerGenerationState());
		// Notifies views before pack() measures cell contents for the widths.
		model.fireTableDataChanged();
		pack();
		return model;
	}
    private void saveVectors() {
    	List<NvicVector> vectors=nvic.getEnabledVectors(null);
		savedVectors=new ArrayList<NvicVector>();
		for (NvicVector vector:vectors) {
			savedVectors.add(vector.clone());
		}
    }

	/**
	 * Create the table corresponding to the GUI modifications, and properly generate interactions with underlying
	 * data structure classes
	 * @return a newly constructed table model
	 */
	public NvicTableModel buildTable() {
		List<NvicVector> uiVectors=nvic.getEnabledVectors(null);
		// The panel's enabled-interrupt count is updated before the rows are built.
		panel.enabledIntNum=uiVectors.size();
		hashVectors=new HashMap<String,NvicVector>();
		// The backup is taken only when none exists, so cancel() restores the state from the first
		// build after the last ok(), not from the latest rebuild.
		if (savedVectors==null) {
			savedVectors=new ArrayList<NvicVector>();
			for (NvicVector curVector:uiVectors) {
				savedVectors.add(curVector.clone());
			}
		}
		for (NvicVector curVector:uiVectors) {
			// Keys must equal the column 0 text built in buildTable(Collection), time base prefix
			// included, because every lookup goes through getValueAt(row,0). Two vectors with the
			// same comment share one key and the later one wins.
			if (curVector.isTimebaseInterrupt())
				hashVectors.put(timeBaseSource+curVector.getComment(), curVector);
			else
				hashVectors.put(curVector.getComment(), curVector);
		}
		return buildTable(uiVectors);
	}
	/**
	 * Sizes each column to its content, then restores the saved column widths
	 */
	public void pack() {
		for (int i=0;i<getColumnCount();i++)
			packColumn(i, 0);
		// Runs after packing so saved widths take precedence over content-based widths; columns
		// with no saved width keep their packed width.
		restoreColumnWidth();
		doLayout();
	}
	public void setColumnEditable(int column) {
		NvicTableModel model=(NvicTableModel)getModel();
		model.setColumnEditable(column);
	}
	public void resetColumnEditable(int column) {
		NvicTableModel model=(NvicTableModel)getModel();
		model.resetColumnEditable(column);
	}
	public void setEditorAt(int row,int column,JComponent comp) {
		editor.setEditorAt(row, column, comp);
		editor.setEditable(row, column, true);
	}
	public SelectComboBox getEditorAt(int row,int column) {
		return editor.getCombo(row,column);
	}
	private void packColumn(int vColIndex, int margin) {
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)getColumnModel();
		TableColumn col = colModel.getColumn(vColIndex);
		int width = 0;
		// Get width of column header
		TableCellRenderer renderer = col.getHeaderRenderer();
		if (renderer == null) {
			renderer = getTableHeader().getDefaultRenderer();
		}
		// Row and column 0 are passed only to satisfy the renderer signature for the header value.
		Component comp = renderer.getTableCellRendererComponent(
				this, col.getHeaderValue(), false, false, 0, 0);
		width = comp.getPreferredSize().width;
		// Get maximum width of column data
		for (int r=0; r<getRowCount(); r++) {
			renderer = getCellRenderer(r, vColIndex);
			comp = renderer.getTableCellRendererComponent(
					this, getValueAt(r, vColIndex), false, false, r, vColIndex);
			width = Math.max(width, comp.getPreferredSize().width);
		}
		// Add margin
		width += 2*margin;
		// Set the width
		col.setPreferredWidth(width);
		col.setWidth(width);
		col.setResizable(true);
		// The name column may grow to eight times its packed width, checkbox columns to four, e.g.
		// a 120 px packed width allows up to 480 px.
		if (vColIndex==0) {
			col.setMaxWidth(width*8);
		}
		else {
			col.setMaxWidth(width*4);
		}
	}
	/**
	 * Get names of all interrupts
	 * @return all interrupt names
	 */
	public String[] getInterrupts() {
		return interrupts;
	}
	/**
	 * Get the single selected interrupt
	 * @return return only the single selected interrupt
	 */
	public String getSelectedInterrupt() {
		int selected=getSelectedRow();
		if (selected>=0) {
			// getSelectedRow returns -1 when nothing is selected, which yields null.
			return interrupts[selected];
		}
		return null;
	}
	/**
	 * Returns all the selected interrupts.
	 * This is an array consisting of one single interrupt name in single selection, but this method is named
	 * so in order to recall what getSelectedInterrupt does. 
	 */
	public String[] getSelectedInterrupts() {
		int[] selected=getSelectedRows();
		if (selected.length>0) {
			String[] ret=new String[selected.length];
			for (int i=0;i<selected.length;i++) {
				ret[i]=interrupts[selected[i]];
			}
			return ret;
		}
		// Returns null rather than an empty array when nothing is selected.
		return null;
	}
	/**
	 * Select all the interrupts
	 * @param toBeSelected - interrupts to be selected in the table
	 */
	public void selectInterrupts(String[] toBeSelected) {
		ListSelectionModel model=getSelectionModel();
		model.clearSelection();
		for (String str:toBeSelected) {
			// Only rows are searched, so names beyond the row count never match; every row whose
			// name matches is selected.
			for (int i=0; i<getRowCount(); i++) {
				if (interrupts[i].equals(str)) {
					model.addSelectionInterval(i,i);
				}
			}
		}
	}
	public void scrollToInterrupt(String interrupt) {
		if (interrupt!=null) {
			for (int i=0; i<getRowCount(); i++) {
				// Stops at the first matching row.
				if (interrupts[i].equals(interrupt)) {
					// the following two statements automatically choose the best implementation
					scrollRectToVisible(new Rectangle(getCellRect(i, 0, true)));
					setRowSelectionInterval(i,i);
					return;
				}
			}
		}
	}
	public void addToolTip(int row, int column, String tooltip)
	{
		if (nvicRenderer!=null) {
			nvicRenderer.addToolTip(row, column, tooltip);
		}
	}
	public void removeToolTip(int row, int column)
	{
		if (nvicRenderer!=null) {
			nvicRenderer.removeToolTip(row, column);
		}
	}
	public void setFontColor(int row, int column, Color color)
	{
		if (nvicRenderer!=null) {
			nvicRenderer.setFontColor(row, column, color);
		}
	}
	/**
	 * Update table and related data structure
	 */
	@Override
	public void setValueAt(Object value, int row, int column)
	{
		if (value!=null)
		{
			String name=(String)getValueAt(row,0);
			NvicVector vector=hashVectors.get(name);
			if (vector!=null) {
				// Any value other than a case-insensitive "true" is taken as false.
				boolean booleanValue=Boolean.parseBoolean(value.toString());
				switch(column)
				{
				case 1:
					vector.setCodeOutsideMspInit(booleanValue);
					// Each newly checked vector is ranked last, e.g. with rankMax 3 it gets rank 4
					// and rankMax becomes 4. Unchecking leaves the rank as it was.
					if (vector.isCodeOutsideMspInit()) {
						nvic.setRankMax(nvic.getRankMax()+1);
						vector.setRank(nvic.getRankMax());
					}
					// Set before the model update so the header item listener does not fire a
					// select-all event while this cell change refreshes the header checkbox. It is
					// cleared right after the model write.
					disableColumnUpdate=true;
				    break;
				case 2:
					vector.setIrqHandlerGenerated(booleanValue);
					disableColumnUpdate=true;
				    break;
				}
			}
			getModel().setValueAt(value, row, column);
			disableColumnUpdate=false;
		}
	}
    /**
     * Return value at specified cell
     */
    @Override
    public Object getValueAt(int row, int col) {
    	Object ret=getModel().getValueAt(row, col);
    	switch(col)
    	{
    	// Only columns 0 to 2 exist; any other index yields null.
    	case 0:
    		return ret;
    	case 1:
    	case 2:
    		// checkbox cells may hold their value as a string
    		if (ret instanceof String)
    			return ret.equals("true");
    		else				
    			return ret;
    	default:
    		return null;
		}
    }
	/**
	 * Save column widths to the preferences
	 */
	public void saveColumnWidth()
	{
		ToolPreferences prefs=STM32CubeMX.getPreferencesAccessor();
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)getColumnModel();
		String tableKind="codeselection";
		for (int i=0; i<getColumnCount(); i++)
		{
			TableColumn col=colModel.getColumn(i);
			// Keys take the form "nvic.codeselectiontable.column0", matching restoreColumnWidth.
			prefs.writeString("nvic."+tableKind+"table.column"+i, ""+col.getPreferredWidth());
		}
	}
	/**
	 * Restore saved column widths from the preferences
	 */
	private void restoreColumnWidth()
	{
		ToolPreferences prefs=STM32CubeMX.getPreferencesAccessor();
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)getColumnModel();
		String tableKind="codeselection";
		for (int i=0; i<getColumnCount(); i++)
		{
			TableColumn col=colModel.getColumn(i);
			String val=prefs.readString("nvic."+tableKind+"table.column"+i, null);
			if (val!=null) {
				try{
					col.setPreferredWidth(Integer.parseInt(val));
					col.setWidth(Integer.parseInt(val));
					} catch (Exception ex){}
			}
		}

	}
	/**
	 * Get the NvicVector provided its name as string 
	 * @param name - interrupt name
	 * @return the NvicVector entity
	 */
	public NvicVector getNvicVector(String name) {
		return hashVectors.get(name);
	}
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		Object value=getValueAt(row,column);
		if (value!=null) {
			if (value instanceof Boolean) {
				String name=(String)getValueAt(row,0);
				NvicVector vector=getNvicVector(name);
				// Same read-only rules as buildTable applies to the model, so a cell that cannot
				// be edited is also drawn disabled.
				if (vector!=null&&
					(((vector.isSystemHandler()||vector.isTimebaseInterrupt())&&column==1)||
					(vector.isHandledByRtos()&&column==2))) {
					return (new DisabledCellRenderer());
				}
				else {
					return(new EnabledCellRenderer());
				}
			}
			else {
				TableColumn col = getColumnModel().getColumn(column);
				return (col.getCellRenderer());
			}
		}
		else
			return(super.getCellRenderer(row, column));
	}
	public class DisabledCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
        	// The shared default Boolean renderer reuses one component, so tooltip and enabled
        	// state must be set on every call. The value is never null here because
        	// getCellRenderer returns this renderer only for Boolean cells.
        	TableCellRenderer renderer=getDefaultRenderer(value.getClass());
        	Component comp=renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        	if (column==1)
        		((JComponent)comp).setToolTipText("System interrupt initialization code can't be relocated");
        	else if (column==2)
        		((JComponent)comp).setToolTipText("IRQ handler is provided by FreeRTOS");
        	comp.setEnabled(false);
			return comp;
		}
	}
	public class EnabledCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
        	TableCellRenderer renderer=getDefaultRenderer(value.getClass());
        	Component comp=renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        	if (column==1) {
        		if (((Boolean)value).booleanValue())
        			((JComponent)comp).setToolTipText("Interrupt initialization code is moved after the initialization code of all the peripherals");
        		else
        			((JComponent)comp).setToolTipText("Interrupt initialization code is located in the HAL peripheral MspInit callback");
        	}
        	else
        		((JComponent)comp).setToolTipText(null);
        	comp.setEnabled(true);
			return comp;
		}
	}
class CheckBoxHeaderItemListener implements ItemListener {
	int column;
	public CheckBoxHeaderItemListener(int column) {
		this.column=column;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
	    Object source = e.getSource();
	    // Ignores events not raised by a button-based header checkbox.
	    if (!(source instanceof AbstractButton)) return;
	    boolean checked = e.getStateChange() == ItemEvent.SELECTED;
	    switch (column) {
	    case 1:
			// The event carries the old and new states as opposite booleans and goes to the panel
			// registered in the constructor.
			if (initOrderingCheckboxHeader!=null && !disableColumnUpdate)
				initOrderingCheckboxHeader.firePropertyChange(orderInitCodeEvent, !checked, checked);
	    	break;
	    case 2:
			if (handlerGenerationCheckboxHeader!=null && !disableColumnUpdate)
				handlerGenerationCheckboxHeader.firePropertyChange(generateIrqHandlerEvent, !checked, checked);
	    	break;
	    }
	}
}
}
