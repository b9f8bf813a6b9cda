package com.st.microxplorer.mcu;

// Stand-in for the host program (the MCU configuration tool): one IP (peripheral or middleware)
// of the loaded MCU, its modes, its parameters and their current values. Values start at the
// MCU file's defaults; a change fires EventMcuSetIPParameter with the instance name as old value.

import com.st.microxplorer.codegenerator.CodeInput;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.IMXSemaphore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class IP {

	/** One mode of the IP: whether it is set, and the per-mode data that duplication edits. */
	public static class Mode {
		private final String name;
		private boolean set;
		private final Map<String, String> conditions = new LinkedHashMap<String, String>();
		final Map<String, List<RefValue>> paramValues = new LinkedHashMap<String, List<RefValue>>();

		public Mode(String name) {
			this.name = name;
		}

		public String getName() { return name; }
		public boolean isSet() { return set; }
		public void setSet(boolean set) { this.set = set; }
		public String getConditionDiagnostic(String condition) { return conditions.get(condition); }
		public void addCondition(String condition, String diagnostic) { conditions.put(condition, diagnostic); }
		/** The host shows it on the mode; the stand-in has no mode view. */
		public void setEnableDiagnostic(String diagnostic) { }
	}

	/** Takes the named semaphores that conditions may test; the stand-in's conditions test none. */
	public static class ConditionParser {
		public void addSemaphore(String name, IMXSemaphore semaphore) { }
	}

	protected Mcu mcu;
	private final String instanceName;
	private final String name;
	private String version = "";
	private String group = "";
	private String powerDomain = "";
	private String longDescription;
	private boolean visible = true;
	private boolean halSupported = true;
	private boolean rifAware;
	private boolean fire = true;
	private boolean parametersInContext;
	private final Map<String, Mode> modes = new LinkedHashMap<String, Mode>();
	private final Set<String> initialModes = new HashSet<String>();
	final List<Context> initialContexts = new ArrayList<Context>();
	private final List<String> ipDependencies = new ArrayList<String>();
	private final ContextAllowed contextAllowed = new ContextAllowed();
	private final Map<String, String> currentValues = new LinkedHashMap<String, String>();
	private final Set<String> noCheck = new HashSet<String>();
	private List<CodeInput> codeInputList = new ArrayList<CodeInput>();

	public List<RefParameter> refParameters = new ArrayList<RefParameter>();
	public ConditionParser parser = new ConditionParser();

	public IP(Mcu mcu, String instanceName, String name) {
		this.mcu = mcu;
		this.instanceName = instanceName;
		this.name = name;
	}

	public Mcu getMcu() { return mcu; }
	public String getInstanceName() { return instanceName; }
	public String getUserName() { return instanceName; }
	public String getName() { return name; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getIPGroup() { return group; }
	public void setIPGroup(String group) { this.group = group; }
	public String getPowerDomainName() { return powerDomain; }
	public void setPowerDomainName(String powerDomain) { this.powerDomain = powerDomain; }
	public String getLongDescription() { return longDescription; }
	public void setLongDescription(String longDescription) { this.longDescription = longDescription; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isHalSupported() { return halSupported; }
	public void setHalSupported(boolean halSupported) { this.halSupported = halSupported; }
	public boolean isARifAwareIp() { return rifAware; }
	public void setRifAware(boolean rifAware) { this.rifAware = rifAware; }
	public boolean hasBspDependencyToSet() { return false; }
	/** True when the MCU file gives some of the IP's parameters per context. */
	public boolean hasParametersInContext() { return parametersInContext; }
	public void setParametersInContext(boolean parametersInContext) { this.parametersInContext = parametersInContext; }
	public boolean getFire() { return fire; }
	public void setFire(boolean fire) { this.fire = fire; }
	public void setDisableFlushRefParameterCache(boolean disable) { /* no cache in the stand-in */ }
	public List<String> getIpDependencies() { return ipDependencies; }
	public ContextAllowed getContextAllowed() { return contextAllowed; }
	public List<CodeInput> getCodeInputList() { return codeInputList; }
	public void setCodeInputList(List<CodeInput> inputs) { this.codeInputList = inputs; }
	public boolean isDMA() { return this instanceof IDMAService; }

	/* ---------------- modes ---------------- */

	public void addMode(String modeName, boolean set) {
		Mode mode = getOrCreateMode(modeName);
		mode.setSet(set);
		if (set) {
			initialModes.add(modeName);
		}
	}

	public Mode getMode(String modeName) { return modes.get(modeName); }

	/** Sets or clears one mode (null clears them all). */
	public void setModeSet(String modeName, boolean set) {
		for (Mode mode : modes.values()) {
			if (modeName == null || mode.getName().equals(modeName)) {
				mode.setSet(set);
			}
		}
	}

	public List<String> getModesSet() {
		List<String> set = new ArrayList<String>();
		for (Mode mode : modes.values()) {
			if (mode.isSet()) {
				set.add(mode.getName());
			}
		}
		return set;
	}

	public List<String> getAllModesSet() { return getModesSet(); }
	public List<String> getAllModesNameSet() { return getModesSet(); }
	public boolean isUsed() { return !getModesSet().isEmpty(); }
	public int getValue() { return isUsed() ? 1 : 0; }

	private Mode getOrCreateMode(String modeName) {
		Mode mode = modes.get(modeName);
		if (mode == null) {
			mode = new Mode(modeName);
			modes.put(modeName, mode);
		}
		return mode;
	}

	/* ---------------- parameters ---------------- */

	public RefParameter getRefParameter(String paramName) {
		for (RefParameter p : refParameters) {
			if (p.getName().equals(paramName)) {
				return p;
			}
		}
		return null;
	}

	public RefParameter getParameter(String paramName) { return getRefParameter(paramName); }
	public RefParameter getParameter(String paramName, String id) { return getRefParameter(paramName); }
	public List<RefParameter> getAllRefParameters() { return refParameters; }

	/** The parameters whose condition holds, in file order. */
	public List<RefParameter> getAllRequiredRefParameters() {
		List<RefParameter> required = new ArrayList<RefParameter>();
		for (RefParameter p : refParameters) {
			if (isConditionTrue(p.getCondition())) {
				required.add(p);
			}
		}
		return required;
	}

	public List<RefParameter> getAllRequiredRefParametersVariable() { return getAllRequiredRefParameters(); }

	/** A condition is empty or OTHER=VALUE / OTHER!=VALUE on this IP's values; any other text holds. */
	public boolean isConditionTrue(String condition) {
		if (condition == null || condition.trim().isEmpty()) {
			return true;
		}
		String c = condition.trim();
		boolean negate = c.contains("!=");
		String[] parts = c.split("!=|=", 2);
		if (parts.length < 2) {
			return true;
		}
		RefParameter other = getRefParameter(parts[0].trim());
		String value = other == null ? null : getParameterDisplayValue(other);
		return negate != parts[1].trim().equals(value);
	}

	public boolean hasParametersToSet() {
		for (RefParameter p : getAllRequiredRefParameters()) {
			if (p.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/** Every required parameter but the subtitles holds a value. */
	public boolean isAllParamsConfigured() {
		for (RefParameter p : getAllRequiredRefParameters()) {
			if (p.getType().equals("subtitle")) {
				continue;
			}
			String v = getParameterDisplayValue(p);
			if (v == null || v.trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public String getParameterDisplayValue(RefParameter p) {
		return getParameterDisplayValue(p, p.getId());
	}

	public String getParameterDisplayValue(RefParameter p, String id) {
		String v = currentValues.get(p.getName());
		return v != null ? v : p.getDefaultValue();
	}

	public String getParameterValue(String paramName, String id) {
		RefParameter p = getRefParameter(paramName);
		if (p != null) {
			return getParameterDisplayValue(p);
		}
		return currentValues.get(paramName);
	}

	/** The comment of a value of a parameter, "" when there is none. */
	public String getComment(String paramName, String value) {
		RefParameter p = getRefParameter(paramName);
		if (p == null || value == null) {
			return "";
		}
		for (RefParameter.ParamValue v : p.getPossibleValues()) {
			if (v.getValue().equals(value)) {
				return v.getComment();
			}
		}
		return "";
	}

	public Map<String, String> getCurrentParameterValues() { return currentValues; }

	public boolean isParameterConfigured(String paramName) { return currentValues.containsKey(paramName); }
	public boolean isParameterConfigured(String paramName, String id) { return isParameterConfigured(paramName); }

	public void setParameterDisplayValue(String paramName, String id, String value) { storeValue(paramName, value); }
	public void setParameterDisplayValueNoCheckOnDefault(String paramName, String id, String value) { storeValue(paramName, value); }
	public void setParameterValue(RefParameter p, String value, String id) { storeValue(p.getName(), value); }
	public void setParameterValue(String paramName, String value) { storeValue(paramName, value); }
	public void removeParameterValue(RefParameter p) { storeValue(p.getName(), null); }

	/** Every value back to its default. */
	public void removeParameterValues() {
		currentValues.clear();
		noCheck.clear();
		fireChange("");
	}

	public boolean isAParameterWithoutCheck(String paramName, String id) { return noCheck.contains(paramName); }
	public void setNoCheckForParameter(String paramName, String id) {
		if (noCheck.add(paramName)) {
			fireChange(paramName);
		}
	}

	public void removeNoCheckForParameter(String paramName, String id) {
		if (noCheck.remove(paramName)) {
			fireChange(paramName);
		}
	}

	private void storeValue(String paramName, String value) {
		String old = currentValues.get(paramName);
		if (value == null) {
			currentValues.remove(paramName);
		} else {
			currentValues.put(paramName, value);
		}
		if (!Objects.equals(old, value)) {
			fireChange(paramName);
		}
	}

	private void fireChange(String paramName) {
		if (fire) {
			MxSystem.getMxSystem().firePropertyChange("EventMcuSetIPParameter", instanceName, paramName);
		}
	}

	/** Values, checks and modes back to the MCU file's. */
	public void resetToFile() {
		currentValues.clear();
		noCheck.clear();
		for (Mode mode : modes.values()) {
			mode.setSet(initialModes.contains(mode.getName()));
		}
		contextAllowed.getContextsContainingIP().clear();
		contextAllowed.getContextsContainingIP().addAll(initialContexts);
	}

	/* ---------------- duplication support: plain per-mode data ---------------- */

	public List<RefParameter> cloneRefParameter(String paramName, String newName, String comment, String group,
			String id, String tabName, String tabNameRef, String condition,
			Map<RefParameter.ParamValue, String> valueErrorConditions) {
		List<RefParameter> result = new ArrayList<RefParameter>();
		RefParameter origin = getRefParameter(paramName);
		if (origin == null) {
			return result;
		}
		RefParameter copy = origin.clone(new ArrayList<RefParameter.ParamValue>());
		for (RefParameter.ParamValue v : origin.getPossibleValues()) {
			RefParameter.ParamValue c = new RefParameter.ParamValue(v.getValue(), v.getComment());
			String error = valueErrorConditions.get(v);
			c.addErrorCondition(error != null ? error : v.getErrorCondition(), v.getErrorDiagnostic());
			copy.getPossibleValues().add(c);
		}
		copy.setName(newName);
		copy.setComment(comment);
		copy.setGroup(group);
		copy.setId(id);
		copy.setTabName(tabName);
		copy.setCondition(condition, origin.getDiagnostic());
		for (RefParameterSemaphore s : origin.getSemaphores()) {
			copy.addSemaphore(new RefParameterSemaphore(mcu, this, s.getName().replace(tabNameRef, tabName), copy, s.getValueToMatch()));
		}
		refParameters.add(copy);
		result.add(copy);
		return result;
	}

	public void addParameterPossibleValuesToRefMode(String modeName, String paramName, List<RefValue> values) {
		getOrCreateMode(modeName).paramValues.put(paramName, new ArrayList<RefValue>(values));
	}

	public void removeParameterPossibleValuesOfRefMode(String modeName, String paramName) {
		getOrCreateMode(modeName).paramValues.remove(paramName);
	}

	public List<RefValue> getParameterRefValue(String modeName, String paramName, String refModeName) {
		List<RefValue> values = getOrCreateMode(modeName).paramValues.get(paramName);
		return values == null ? new ArrayList<RefValue>() : values;
	}

	/** The group and tab of a parameter are the parameter's own in the stand-in. */
	public void addParamGroupAndTabToRefMode(String modeName, String paramName, String group, String tabName) { }
	public void removeParamGroupAndTabOfRefMode(String modeName, String paramName) { }

	/** The mode holds the condition with the diagnostic of the parameter it applies to. */
	public void addConditionToRefMode(String modeName, String paramName, String condition) {
		getOrCreateMode(modeName).addCondition(condition, getRefParameter(paramName).getDiagnostic());
	}

	@Override
	public String toString() {
		return instanceName;
	}
}
