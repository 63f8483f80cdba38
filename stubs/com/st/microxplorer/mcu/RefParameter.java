// Stand-in for STM32CubeMX's RefParameter (the host program that loads this plug-in): a parameter of an IP.
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class RefParameter {
	public static class ParamValue {
		private final String value;
		private final String comment;

		public ParamValue(String value, String comment) {
			this.value = value;
			this.comment = comment;
		}

		public String getValue() {
			return value;
		}

		public String getComment() {
			return comment;
		}
	}

	private final String name;
	private final String comment;
	private final double min;
	private double max;
	private boolean visible = true;
	private final List<ParamValue> possibleValues = new ArrayList<ParamValue>();

	public RefParameter(String name, String comment, double min, double max) {
		this.name = name;
		this.comment = comment;
		this.min = min;
		this.max = max;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	/** The comment of one of the possible values. */
	public String getComment(String value) {
		for (ParamValue possible : possibleValues)
			if (possible.getValue().equals(value))
				return possible.getComment();
		return null;
	}

	public boolean isVisible() {
		return visible;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isInUse(String instance) {
		return true;
	}

	public List<ParamValue> getPossibleValues() {
		return possibleValues;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	void setMax(double max) {
		this.max = max;
	}
}
