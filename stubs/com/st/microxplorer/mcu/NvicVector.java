// Stand-in for STM32CubeMX's NvicVector (the host program that loads this plug-in): one interrupt vector of the MCU.
package com.st.microxplorer.mcu;

public class NvicVector implements Comparable<NvicVector>, Cloneable {
	private final NVICService service;
	private final String name;
	private final String comment;
	private final String ipInstance;

	private boolean enabled;
	private int preemptionPriority;
	private int subPriority;
	private int rank;
	private boolean preemptionPriorityModifiedByUser;
	private boolean usesOsFunctions;
	private boolean codeOutsideMspInit;
	private boolean irqHandlerGenerated = true;

	// What the MCU's description says of the vector
	private boolean systemHandler;
	private boolean timebaseInterrupt;
	private boolean handledByRtos;
	private boolean fixedPriority;
	private boolean enableFixed;
	private boolean usesOsFunctionsFixed;
	private String diagnostic; // not null: the vector can't be selected, and why
	private String forcedSetDiagnostic;
	private boolean forceSetConditionTrue;
	private String forcedResetDiagnostic;
	private boolean forceResetConditionTrue;
	private String warningDiagnostic;
	private boolean warningConditionTrue;

	NvicVector(NVICService service, String name, String comment, String ipInstance) {
		this.service = service;
		this.name = name;
		this.comment = comment;
		this.ipInstance = ipInstance;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getIpInstance() {
		return ipInstance;
	}

	// Values the user sets: each change marks the project modified

	private boolean changed(boolean changed) {
		if (changed)
			service.markModified();
		return changed;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (changed(this.enabled != enabled))
			this.enabled = enabled;
	}

	public void setInterruptEnabledFromUi(boolean enabled, String instance, boolean fromCell) {
		setEnabled(enabled);
	}

	public int getInterruptPreemptionPriority() {
		return preemptionPriority;
	}

	public void setInterruptPreemptionPriority(int priority) {
		if (changed(preemptionPriority != priority))
			preemptionPriority = priority;
	}

	public int getInterruptSubPriority() {
		return subPriority;
	}

	public void setInterruptSubPriority(int priority) {
		if (changed(subPriority != priority))
			subPriority = priority;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		if (changed(this.rank != rank))
			this.rank = rank;
	}

	public boolean isPreemptionPriorityModifiedByUser() {
		return preemptionPriorityModifiedByUser;
	}

	public void setPreemptionPriorityModifiedByUser(boolean modified) {
		preemptionPriorityModifiedByUser = modified;
	}

	public boolean usesOsFunctions() {
		return usesOsFunctions;
	}

	/** With FreeRTOS, a vector that calls its functions is raised to the lowest priority they allow. */
	public void setUseOsFunctions(boolean uses) {
		if (changed(usesOsFunctions != uses))
			usesOsFunctions = uses;
		int min = NVICService.FREERTOS_MIN_PREEMPTION_PRIORITY;
		if (uses && service.isFreertosUsed() && preemptionPriority < min) {
			setInterruptPreemptionPriority(min);
			service.raised.add(this);
			service.preemptionPriorityModified = true;
		}
	}

	public boolean isCodeOutsideMspInit() {
		return codeOutsideMspInit;
	}

	public void setCodeOutsideMspInit(boolean outside) {
		if (changed(codeOutsideMspInit != outside))
			codeOutsideMspInit = outside;
	}

	public boolean isIrqHandlerGenerated() {
		return irqHandlerGenerated;
	}

	public void setIrqHandlerGenerated(boolean generated) {
		if (changed(irqHandlerGenerated != generated))
			irqHandlerGenerated = generated;
	}

	void restore(boolean enabled, int preemption, int sub, boolean modifiedByUser, boolean usesOs) {
		setEnabled(enabled);
		setInterruptPreemptionPriority(preemption);
		setInterruptSubPriority(sub);
		preemptionPriorityModifiedByUser = modifiedByUser;
		if (changed(usesOsFunctions != usesOs))
			usesOsFunctions = usesOs;
	}

	// What the MCU's description says

	public boolean isSystemHandler() {
		return systemHandler;
	}

	public boolean isTimebaseInterrupt() {
		return timebaseInterrupt;
	}

	public boolean isHandledByRtos() {
		return handledByRtos;
	}

	public boolean isPriorityConfigurable() {
		return true;
	}

	public boolean hasFixedPriority() {
		return fixedPriority;
	}

	public boolean isEnableFixed() {
		return enableFixed || isForced();
	}

	public boolean isUsesOsFunctionsFixed() {
		return usesOsFunctionsFixed;
	}

	public boolean isSelectable() {
		return diagnostic == null;
	}

	public String getDiagnostic() {
		return diagnostic;
	}

	public boolean hasForceSetCondition() {
		return forcedSetDiagnostic != null;
	}

	public boolean isForceSetConditionTrue() {
		return forceSetConditionTrue;
	}

	public String getForcedSetDiagnostic() {
		return forcedSetDiagnostic;
	}

	public boolean hasForceResetCondition() {
		return forcedResetDiagnostic != null;
	}

	public boolean isForceResetConditionTrue() {
		return forceResetConditionTrue;
	}

	public String getForcedResetDiagnostic() {
		return forcedResetDiagnostic;
	}

	public boolean hasWarningCondition() {
		return warningDiagnostic != null;
	}

	public boolean isWarningConditionTrue() {
		return warningConditionTrue;
	}

	public String getWarningDiagnostic() {
		return warningDiagnostic;
	}

	public boolean isForced() {
		return (hasForceSetCondition() && forceSetConditionTrue) || (hasForceResetCondition() && forceResetConditionTrue);
	}

	public double getParameterMin(RefParameter param) {
		if (param.getName().equals("PreemptionPriority"))
			return service.getPreemptionPriorityMin(param, usesOsFunctions);
		return param.getMin();
	}

	// Setters the example host uses to lay out its sample MCU

	public NvicVector systemHandler() {
		systemHandler = true;
		return enabledFixed();
	}

	public NvicVector timebase() {
		timebaseInterrupt = true;
		return this;
	}

	public NvicVector handledByRtos() {
		handledByRtos = true;
		irqHandlerGenerated = false;
		return this;
	}

	public NvicVector fixedPriority(int priority) {
		fixedPriority = true;
		preemptionPriority = priority;
		return this;
	}

	private NvicVector enabledFixed() {
		enabled = true;
		enableFixed = true;
		return this;
	}

	public NvicVector usesOsFunctionsFixed() {
		usesOsFunctionsFixed = true;
		return this;
	}

	public NvicVector notSelectable(String why) {
		diagnostic = why;
		return this;
	}

	public NvicVector forceResetCondition(boolean holds, String why) {
		forceResetConditionTrue = holds;
		forcedResetDiagnostic = why;
		return this;
	}

	public NvicVector warningCondition(boolean holds, String why) {
		warningConditionTrue = holds;
		warningDiagnostic = why;
		return this;
	}

	@Override
	public int compareTo(NvicVector other) {
		int byPreemption = Integer.compare(preemptionPriority, other.preemptionPriority);
		return byPreemption != 0 ? byPreemption : Integer.compare(subPriority, other.subPriority);
	}

	@Override
	public NvicVector clone() {
		try {
			return (NvicVector) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
