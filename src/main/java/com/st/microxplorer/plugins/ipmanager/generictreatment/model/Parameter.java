package com.st.microxplorer.plugins.ipmanager.generictreatment.model;
// SKELETON - to be replaced
import com.st.microxplorer.mcu.RefParameter;
import java.util.List;
public class Parameter {
	public Parameter(RefParameter r) {}
	public String getArraySize() { return null; }
	public String getArrayTypeElement() { return null; }
	public String getBase() { return null; }
	public String getComment() { return null; }
	public String getConfigurationMode() { return ""; }
	public String getCurrentNonValidValueComment() { return ""; }
	public String getCurrentValue() { return null; }
	public String getCurrentValueComment() { return null; }
	public String getCurrentValueString() { return null; }
	public String getDefaultValue() { return null; }
	public String getDefaultValueComment() { return null; }
	public List<RefParameter> getDependencies() { return null; }
	public String getDescription() { return null; }
	public String getDiagnostic() { return null; }
	public String getGroup() { return null; }
	public void setGroup(String g) {}
	public boolean getHasCheck() { return true; }
	public String getId() { return null; }
	public double getMax() { return 0; }
	public String getMaxHex() { return null; }
	public String getMaxString() { return null; }
	public double getMin() { return 0; }
	public String getMinHex() { return null; }
	public String getMinString() { return null; }
	public String getName() { return null; }
	public List<String> getPossibleValues() { return null; }
	public List<String> getPossibleValuesComments() { return null; }
	public RefParameter getRefParameter() { return null; }
	public String getSeparator() { return null; }
	public List<Parameter> getSubParameters() { return null; }
	public String getTabName() { return null; }
	public String getType() { return null; }
	public String getUniqueId() { return null; }
	public String getValueUnit(double v) { return null; }
	public boolean hasValidValue() { return true; }
	public boolean isArrayType() { return false; }
	public boolean isBooleanType() { return false; }
	public boolean isChanged() { return false; }
	public boolean isDecimalType() { return false; }
	public boolean isDoubleReadOnlyType() { return false; }
	public boolean isDoubleType() { return false; }
	public boolean isEditable() { return false; }
	public boolean isEqualToDefaultValue() { return false; }
	public boolean isExeFileType() { return false; }
	public boolean isFileType() { return false; }
	public boolean isHexadecimalType() { return false; }
	public boolean isIntNumberType() { return false; }
	public boolean isIntegerReadOnlyType() { return false; }
	public boolean isIntegerType() { return false; }
	public boolean isListType() { return false; }
	public boolean isNoCheckOpt() { return false; }
	public boolean isParentParameter() { return false; }
	public boolean isPathType() { return false; }
	public boolean isPolynomialOddType() { return false; }
	public boolean isPolynomialType() { return false; }
	public boolean isPossibleValue(String s) { return false; }
	public boolean isStringHexType() { return false; }
	public boolean isStringType() { return false; }
	public boolean isSubtitleType() { return false; }
	public boolean isUniqueElementListType() { return false; }
	public void setChanged(boolean b) {}
	public void setCurrentNonValidValueComment(String s) {}
	public void setCurrentValue(String s) {}
	public void setCurrentValueFromitsComment(String s) {}
	public void setHasCheck(boolean b) {}
	public Parameter clone() { return null; }
}
