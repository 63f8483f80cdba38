package com.st.microxplorer.plugins.ip.nvic;

import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.util.IMXSemaphore;
import com.st.microxplorer.util.LogicalParser;

import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class NvicIntPanel extends JScrollPane implements AncestorListener,ChangeListener,IMXSemaphore {
	NvicTable nvicTableInterrupts;
	NVICService nvic;
	String ipInstance;
	private String semaphoreName = null;
	/**
	 * Constructor for NvicIntPanel
	 * @param inst - associated peripheral instance name
	 * @param n - nvic data
	 */
	public NvicIntPanel(String inst,NVICService n) {
		super();
		nvic=n;
		ipInstance=inst;
		nvicTableInterrupts=new NvicTable(inst,null,n);
		nvicTableInterrupts.editPrio(false);
		// Build configuration table
		nvicTableInterrupts.buildTable(true, false, true);
		nvicTableInterrupts.setColumnEditable(1);
		nvicTableInterrupts.pack();
		setViewportView(nvicTableInterrupts);
		nvicTableInterrupts.setFillsViewportHeight(true);
		// this listener is needed for correct update when an item of this object is brought to front
		// and to ensure the existence of an ancestor (parent)
		addAncestorListener(this);
		setIpNvicTabSemaphore();
	}
	/**
	 * Apply pending data
	 */
	public void ok() {
		nvicTableInterrupts.ok();
		removeIpNvicTabSemaphore();
	}
	/**
	 * Abort pending data
	 */
	public void cancel() {
		nvicTableInterrupts.cancel();
		removeIpNvicTabSemaphore();
	}
	/**
	 * Make the current inputs the saved values
	 */
	public void apply() {
		nvicTableInterrupts.apply();
	}
	/**
	 * Update data shown into this panel
	 */
	public void update() {
		nvicTableInterrupts.update();
	}
	@Override
	public void ancestorAdded(AncestorEvent event) {
		Container c=getParent();
		System.out.println("DMA parent = "+c);
		// also, when a parent is detected, attach a change listener to the tab sheet
		// this can't be done before because NvicIntPanel would not have a proper parent
		// when added to the JPanel for (possible) the first time
		if (c instanceof JTabbedPane) {
			// We discard the subscription to ancestor listener events because 
			// we are looking only for the insertion event
			removeAncestorListener(this);
			((JTabbedPane)c).addChangeListener(this);
			update();
		}
	}
	@Override
	public void ancestorRemoved(AncestorEvent event) {
		// Don't care;
	}
	@Override
	public void ancestorMoved(AncestorEvent event) {
		// Don't care;
	}
	/**
	 * This method is called when the arguments of the enclosing
	 * document are changed to update the internal states of this component
	 * Note that when the tab is changed, we don't know in advance
	 * which is the change to be serialized. So we just need a full panel
	 * update
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (isShowing())
			update();
	}
	@Override
	public String getName() {
		return ipInstance.toUpperCase()+"_NVIC_TAB";
	}
	@Override
	public double getValue() {
		if(semaphoreName != null)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	
	private void setIpNvicTabSemaphore()
	{
		LogicalParser conditionParser = nvic.parser;
		if(conditionParser != null)
		{
			if(semaphoreName == null)
			{
				semaphoreName = "TEMP_" + ipInstance.toUpperCase() + "_NVIC_SEM";
				conditionParser.addSemaphore(semaphoreName, this);
			}
		}
	}
	private void removeIpNvicTabSemaphore()
	{
		LogicalParser conditionParser = nvic.parser;
		if(conditionParser != null && semaphoreName != null)
		{
			conditionParser.removeSemaphore(semaphoreName);
			semaphoreName = null;
		}
	}

}
