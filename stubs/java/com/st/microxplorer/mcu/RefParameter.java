package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): one parameter of an IP as the MCU
// file describes it (type, default, bounds, possible values, group, tab, condition).

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RefParameter {

	/** One possible value of a list parameter, with its comment and optional error condition. */
	public static class ParamValue {
		private final String value;
		private final String comment;
		private String errorCondition;
		private String errorDiagnostic;

		public ParamValue(String value, String comment) {
			this.value = value;
			this.comment = comment == null ? value : comment;
		}

		public String getValue() {
			return value;
		}

		public String getComment() {
			return comment;
		}

		public String getErrorCondition() {
			return errorCondition;
		}

		public String getErrorDiagnostic() {
			return errorDiagnostic;
		}

		public void addErrorCondition(String condition, String diagnostic) {
			this.errorCondition = condition;
			this.errorDiagnostic = diagnostic;
		}
	}

	private IP ip;
	private String name;
	private String id;
	private String comment;
	private String description;
	private String type = "string";
	private String defaultValue;
	private String min;
	private String max;
	private String unit;
	private String group = "";
	private String tabName;
	private String configurationMode = "";
	private boolean visible = true;
	private boolean readOnly;
	private boolean noCheckOpt = true;
	private String condition;
	private String diagnostic;
	private String arraySize;
	private String arrayElementType;
	private String separator = ",";
	private String base = "10";
	private List<ParamValue> possibleValues = new ArrayList<ParamValue>();
	private List<RefParameterSemaphore> semaphores = new ArrayList<RefParameterSemaphore>();
	private List<RefParameter> subParameters = new ArrayList<RefParameter>();

	public RefParameter(IP ip, String name) {
		this.ip = ip;
		this.name = name;
		this.id = name;
		this.comment = name;
	}

	/** A copy holding the given possible values (copied too, so their error conditions can be rewritten). */
	public RefParameter clone(List<ParamValue> values) {
		RefParameter copy = new RefParameter(ip, name);
		copy.id = id; copy.comment = comment; copy.description = description; copy.type = type;
		copy.defaultValue = defaultValue; copy.min = min; copy.max = max; copy.unit = unit;
		copy.group = group; copy.tabName = tabName; copy.configurationMode = configurationMode;
		copy.visible = visible; copy.readOnly = readOnly; copy.noCheckOpt = noCheckOpt;
		copy.condition = condition; copy.diagnostic = diagnostic; copy.arraySize = arraySize;
		copy.arrayElementType = arrayElementType; copy.separator = separator; copy.base = base;
		for (ParamValue v : values) {
			ParamValue c = new ParamValue(v.getValue(), v.getComment());
			c.addErrorCondition(v.getErrorCondition(), v.getErrorDiagnostic());
			copy.possibleValues.add(c);
		}
		return copy;
	}

	/** The comment of a possible value, or the value itself when it is not one of them. */
	public String getComment(String value) {
		for (ParamValue v : possibleValues) {
			if (v.getValue().equals(value)) {
				return v.getComment();
			}
		}
		return value;
	}

	/** True when a parameter with the same name and id is in the list. */
	public boolean existsIn(List<RefParameter> list) {
		for (RefParameter p : list) {
			if (p.getName().equals(name) && String.valueOf(p.getId()).equals(String.valueOf(id))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An "=expression" bound names other parameters; it holds only checked parameters when none
	 * of them is set without check in the IP.
	 */
	public boolean valueContainsOnlyCheckedParameters(String value) {
		Matcher m = Pattern.compile("[A-Za-z_]\\w*").matcher(value);
		while (m.find()) {
			if (ip != null && ip.getRefParameter(m.group()) != null && ip.isAParameterWithoutCheck(m.group(), m.group())) {
				return false;
			}
		}
		return true;
	}

	/** The diagnostic the host shows for a value that is not allowed. */
	public String getValueDiagnostic() {
		if (!possibleValues.isEmpty()) {
			return comment + ": the value must be one of the listed values.";
		}
		if (min != null && max != null) {
			return comment + ": the value must be between " + min + " and " + max + ".";
		}
		return comment + ": the value is not valid.";
	}

	public IP getIp() { return ip; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getDefaultValue() { return defaultValue; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	public String getMinString() { return min; }
	public void setMinString(String min) { this.min = min; }
	public String getMaxString() { return max; }
	public void setMaxString(String max) { this.max = max; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public String getGroup() { return group; }
	public void setGroup(String group) { this.group = group; }
	public String getTabName() { return tabName; }
	public void setTabName(String tabName) { this.tabName = tabName; }
	public String getConfigurationMode() { return configurationMode; }
	public void setConfigurationMode(String mode) { this.configurationMode = mode; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public boolean isNoCheckOpt() { return noCheckOpt; }
	public void setNoCheckOpt(boolean noCheckOpt) { this.noCheckOpt = noCheckOpt; }
	public String getCondition() { return condition; }
	public void setCondition(String condition, String diagnostic) { this.condition = condition; this.diagnostic = diagnostic; }
	public String getDiagnostic() { return diagnostic; }
	public String getArraySize() { return arraySize; }
	public String getArrayElementType() { return arrayElementType; }
	public String getSeparator() { return separator; }
	public String getBase() { return base; }
	public void setArray(String size, String elementType, String separator, String base) {
		this.arraySize = size; this.arrayElementType = elementType;
		if (separator != null) this.separator = separator;
		if (base != null) this.base = base;
	}
	public List<ParamValue> getPossibleValues() { return possibleValues; }
	public List<RefParameterSemaphore> getSemaphores() { return semaphores; }
	public void addSemaphore(RefParameterSemaphore semaphore) { semaphores.add(semaphore); }
	public List<RefParameter> getSubParameters() { return subParameters; }

	@Override
	public String toString() {
		return name;
	}
}
