// Stand-in for STM32CubeMX's NVICService (the host program that loads this plug-in):
// the MCU's NVIC, its interrupt vectors in hardware order and its parameters.
package com.st.microxplorer.mcu;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class NVICService extends IP {
	/** FreeRTOS's lowest preemption priority from which its functions may be called. */
	static final int FREERTOS_MIN_PREEMPTION_PRIORITY = 5;

	public LogicalParser parser = new LogicalParser();
	public boolean preemptionPriorityModified = false;
	public int preemptionPriorityMin = 0;
	public int lastPreemptionPriorityMin = 0;

	private final Mcu mcu;
	private final boolean freertosUsed;
	private final List<NvicVector> vectors = new ArrayList<NvicVector>();
	private final List<RefParameter> parameters = new ArrayList<RefParameter>();
	private final Map<String, String> values = new HashMap<String, String>();
	private final RefParameter priorityGroup;
	private final RefParameter preemptionPriority;
	private final RefParameter subPriority;
	/** Vectors whose priority setUseOsFunctions raised, not yet reported. */
	final List<NvicVector> raised = new ArrayList<NvicVector>();
	private List<NvicVector> belowFreertosMin = new ArrayList<NvicVector>();
	private int rankMax = 0;
	private String warning = "";

	public NVICService(Mcu mcu, boolean freertosUsed) {
		super("NVIC", null);
		nvic = this;
		this.mcu = mcu;
		this.freertosUsed = freertosUsed;
		mcu.addIP(this);
		parameters.add(new RefParameter("IRQn", "NVIC Interrupt Table", 0, 0));
		priorityGroup = new RefParameter("PriorityGroup", "Priority Group", 0, 0);
		for (int bits = 0; bits <= 4; bits++)
			priorityGroup.getPossibleValues().add(new RefParameter.ParamValue("NVIC_PRIORITYGROUP_" + bits,
					bits + " bits for pre-emption priority " + (4 - bits) + " bits for subpriority"));
		// FreeRTOS on Cortex-M needs all four priority bits as preemption bits: the group stays _4
		priorityGroup.setVisible(!freertosUsed);
		parameters.add(priorityGroup);
		preemptionPriority = new RefParameter("PreemptionPriority", "Preemption Priority", 0, 15);
		parameters.add(preemptionPriority);
		subPriority = new RefParameter("SubPriority", "Sub Priority", 0, 0);
		parameters.add(subPriority);
		values.put("PriorityGroup", "NVIC_PRIORITYGROUP_4");
		updatePriorityGroup();
	}

	/** Adds a vector after the others, in hardware order. */
	public NvicVector addVector(String name, String comment, String ipInstance) {
		NvicVector vector = new NvicVector(this, name, comment, ipInstance);
		vectors.add(vector);
		return vector;
	}

	void markModified() {
		STM32CubeMX.getIMainFrame().getMainPanel().setModified(true);
	}

	public Mcu getMcu() {
		return mcu;
	}

	public boolean isFreertosUsed() {
		return freertosUsed;
	}

	private List<NvicVector> select(Predicate<NvicVector> which) {
		return vectors.stream().filter(which).collect(Collectors.toList());
	}

	private static boolean of(NvicVector vector, String instance) {
		return instance == null || instance.equals(vector.getIpInstance());
	}

	private NvicVector find(String name) {
		for (NvicVector vector : vectors)
			if (vector.getName().equals(name))
				return vector;
		return null;
	}

	// Lists of vectors, new each time

	public List<NvicVector> getHwSortedVectors(String instance) {
		return select(v -> of(v, instance));
	}

	public List<NvicVector> getEnabledVectors() {
		return getEnabledVectors(null);
	}

	public List<NvicVector> getEnabledVectors(String instance) {
		return select(v -> v.isEnabled() && of(v, instance));
	}

	public List<NvicVector> getOutsideMspInitVectors() {
		return select(v -> v.isEnabled() && v.isCodeOutsideMspInit());
	}

	// Counts over the enabled vectors

	private int count(Predicate<NvicVector> which) {
		return select(which.and(NvicVector::isEnabled)).size();
	}

	public int getSelectForOrderingNumber() {
		return count(NvicVector::isCodeOutsideMspInit);
	}

	public int getForcedZeroSelectForOrderingNumber() {
		return count(v -> v.isSystemHandler() || v.isTimebaseInterrupt());
	}

	public int getIrqHandlerGenerationNumber() {
		return count(NvicVector::isIrqHandlerGenerated);
	}

	public int getRtosManagedVectorNumber() {
		return count(NvicVector::isHandledByRtos);
	}

	/** 0 when none of the vectors that may be ticked is ticked, 2 when all are, 1 between. */
	private int state(Predicate<NvicVector> mayBeTicked, Predicate<NvicVector> ticked) {
		int ticks = count(mayBeTicked.and(ticked));
		return ticks == 0 ? 0 : ticks == count(mayBeTicked) ? 2 : 1;
	}

	public int getSelectForOrderingState() {
		return state(v -> !v.isSystemHandler() && !v.isTimebaseInterrupt(), NvicVector::isCodeOutsideMspInit);
	}

	public int getIrqHandlerGenerationState() {
		return state(v -> !v.isHandledByRtos(), NvicVector::isIrqHandlerGenerated);
	}

	public boolean isInterruptSupported(String instance) {
		return !getHwSortedVectors(instance).isEmpty();
	}

	public boolean isInterruptEnabled(String name) {
		NvicVector vector = find(name);
		return vector != null && vector.isEnabled();
	}

	public int getRankMax() {
		return rankMax;
	}

	public void setRankMax(int rankMax) {
		this.rankMax = rankMax;
	}

	// Setters by vector name

	public void setInterruptParameters(String name, int rank) {
		find(name).setRank(rank);
	}

	public void setInterruptParameters(String name, boolean codeOutsideMspInit, boolean irqHandlerGenerated) {
		NvicVector vector = find(name);
		vector.setCodeOutsideMspInit(codeOutsideMspInit);
		vector.setIrqHandlerGenerated(irqHandlerGenerated);
	}

	public void setInterruptParameters(String name, boolean enabled, int preemption, int sub,
			boolean modifiedByUser, boolean usesOsFunctions) {
		find(name).restore(enabled, preemption, sub, modifiedByUser, usesOsFunctions);
	}

	// Parameters

	public List<RefParameter> getAllRefParameters() {
		return parameters;
	}

	public RefParameter getParameter(String name) {
		for (RefParameter parameter : parameters)
			if (parameter.getName().equals(name))
				return parameter;
		return null;
	}

	public String getParameterValue(RefParameter param) {
		return values.get(param.getName());
	}

	public void setParameterValue(RefParameter param, String value, String instance) {
		if (value.equals(values.put(param.getName(), value)))
			return;
		markModified();
		if (param == priorityGroup) {
			updatePriorityGroup();
			List<String> outOfRange = select(v -> v.isEnabled() && isConfigurable(v) && isOutOfRange(v)).stream()
					.map(NvicVector::getName).collect(Collectors.toList());
			if (!outOfRange.isEmpty())
				warning = "With " + value + " the priorities of these interrupts are out of range: "
						+ String.join(", ", outOfRange);
		}
	}

	/** With n bits of the group's 4 for preemption, preemption priority goes to 2^n - 1 and sub priority to 2^(4-n) - 1. */
	public void updatePriorityGroup() {
		String group = values.get("PriorityGroup");
		int bits = group.charAt(group.length() - 1) - '0';
		preemptionPriority.setMax((1 << bits) - 1);
		subPriority.setMax((1 << (4 - bits)) - 1);
	}

	public void clearRefParameterCache() {
	}

	public String getWarning() {
		return warning;
	}

	public void resetWarning() {
		warning = "";
	}

	// Checks

	private static boolean isConfigurable(NvicVector vector) {
		return vector.isPriorityConfigurable() && !vector.hasFixedPriority();
	}

	private boolean isOutOfRange(NvicVector vector) {
		int preemption = vector.getInterruptPreemptionPriority();
		return preemption < vector.getParameterMin(preemptionPriority) || preemption > preemptionPriority.getMax()
				|| vector.getInterruptSubPriority() > subPriority.getMax();
	}

	public boolean isNVICError(String instance) {
		return getEnabledVectors(instance).stream().anyMatch(v -> isConfigurable(v) && isOutOfRange(v));
	}

	public boolean isNVICConfigured(String instance) {
		return getEnabledVectors(instance).stream().anyMatch(v -> !v.isSystemHandler());
	}

	// FreeRTOS

	public double getPreemptionPriorityMin(RefParameter param, boolean usesOsFunctions) {
		return freertosUsed && usesOsFunctions ? FREERTOS_MIN_PREEMPTION_PRIORITY : param.getMin();
	}

	public String getPreemptionPriorityConstraintMessage() {
		return "Interrupts that call FreeRTOS functions need a preemption priority of at least "
				+ FREERTOS_MIN_PREEMPTION_PRIORITY;
	}

	public boolean isNVICPreemptionPriorityError(Collection<NvicVector> among) {
		preemptionPriorityMin = freertosUsed ? FREERTOS_MIN_PREEMPTION_PRIORITY : 0;
		belowFreertosMin = among.stream().filter(v -> v.isEnabled() && v.usesOsFunctions()
				&& v.getInterruptPreemptionPriority() < preemptionPriorityMin).collect(Collectors.toList());
		return !belowFreertosMin.isEmpty();
	}

	public String getCheckPreemptionPriorityMessage() {
		return "These interrupts call FreeRTOS functions with a preemption priority below " + preemptionPriorityMin
				+ ": " + belowFreertosMin.stream().map(NvicVector::getName).collect(Collectors.joining(", "));
	}

	public boolean isNVICPreemptionPriorityModified(Collection<NvicVector> among) {
		return among.stream().anyMatch(raised::contains);
	}

	public String getPreemptionPriorityModifiedMessage() {
		String message = "These interrupts call FreeRTOS functions, so their preemption priority was raised: "
				+ raised.stream().map(v -> v.getName() + " to " + v.getInterruptPreemptionPriority())
						.collect(Collectors.joining(", "));
		raised.clear();
		return message;
	}
}
