package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RefParameter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One parameter of an IP as the parameter sheet shows it: the RefParameter of the MCU file plus
 * the current value, its check flag, its changed flag and its (possibly decorated) group name.
 */
public class Parameter {

	/** Logger. */
	static final Logger log = LogManager.getLogger(Parameter.class.getName());

	/** Tab name of the parameters that name no tab. */
	private static final String DEFAULT_TAB = "default";

	/** An integer written in decimal, e.g. "-12" or "115200". */
	private static final Pattern DECIMAL_INTEGER = Pattern.compile("[+-]?\\d+");

	/** An integer written in hexadecimal, e.g. "0x1C200". */
	private static final Pattern HEXA_INTEGER = Pattern.compile("[+-]?0[xX][0-9a-fA-F]+");

	/** A decimal number, e.g. "0.5", "-3" or "1e-3". */
	private static final Pattern DECIMAL_NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	/** The parameter of the MCU file. */
	private final RefParameter refParameter;

	/** The current value, as the IP holds it. */
	private String currentValue;

	/** The comment shown for a current value that is not valid. */
	private String currentNonValidValueComment = "";

	/** False when the value is taken without check (No Check option). */
	private boolean hasCheck = true;

	/** True when the value has been changed by the user. */
	private boolean changed;

	/** The group name, which ParamManager may rewrite into HTML. */
	private String group;

	/** The sub-parameters, built on first use. */
	private List<Parameter> subParameters;

	/**
	 * Instantiates a new parameter. The current value starts as the IP's display value.
	 *
	 * @param refParameter
	 *            the parameter of the MCU file
	 */
	public Parameter(RefParameter refParameter) {
		this.refParameter = refParameter;
		this.group = refParameter.getGroup();
		IP ip = refParameter.getIp();
		if (ip != null) {
			currentValue = ip.getParameterDisplayValue(refParameter);
		} else {
			currentValue = refParameter.getDefaultValue();
		}
	}

	/**
	 * Gets the parameter of the MCU file.
	 *
	 * @return the ref parameter
	 */
	public RefParameter getRefParameter() {
		return refParameter;
	}

	public String getName() {
		return refParameter.getName();
	}

	public String getId() {
		return refParameter.getId();
	}

	public String getType() {
		return refParameter.getType();
	}

	/**
	 * Gets the comment, the name shown on the sheet.
	 *
	 * @return the comment, or the name when there is none
	 */
	public String getComment() {
		String comment = refParameter.getComment();
		return (comment == null || comment.isEmpty()) ? refParameter.getName() : comment;
	}

	public String getDescription() {
		return refParameter.getDescription();
	}

	public String getDiagnostic() {
		return refParameter.getDiagnostic();
	}

	public String getGroup() {
		return group;
	}

	/**
	 * Sets the group name (ParamManager.updateGroups writes it in HTML for the groups in error).
	 *
	 * @param group
	 *            the new group
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Gets the name of the tab that shows the parameter.
	 *
	 * @return the tab name, "default" when the MCU file names none
	 */
	public String getTabName() {
		String tabName = refParameter.getTabName();
		return (tabName == null || tabName.trim().isEmpty()) ? DEFAULT_TAB : tabName;
	}

	/**
	 * Gets the configuration mode.
	 *
	 * @return "Advanced" for the advanced parameters, "" otherwise
	 */
	public String getConfigurationMode() {
		String mode = refParameter.getConfigurationMode();
		return mode == null ? "" : mode;
	}

	/**
	 * Gets an id that is the same for every Parameter built on the same parameter of the same IP
	 * instance, so that lists rebuilt from new objects can be matched.
	 *
	 * @return the unique id
	 */
	public String getUniqueId() {
		IP ip = refParameter.getIp();
		String instance = ip == null ? "" : ip.getInstanceName();
		return instance + ":" + refParameter.getName() + ":" + refParameter.getId();
	}

	/* ---------------- values ---------------- */

	/**
	 * Gets the current value.
	 *
	 * @return the current value, "" when there is none
	 */
	public String getCurrentValue() {
		return currentValue == null ? "" : currentValue;
	}

	/**
	 * Gets the current value as a string.
	 *
	 * @return the current value, "" when there is none
	 */
	public String getCurrentValueString() {
		return getCurrentValue();
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * Gets the text shown for the current value: the comment of a list value, the non-valid
	 * value comment when the value is not valid, else the value itself.
	 *
	 * @return the current value comment, null when there is no value
	 */
	public String getCurrentValueComment() {
		if (currentValue == null) {
			return isSubtitleType() ? "" : null;
		}
		if (!hasValidValue() && currentNonValidValueComment != null && !currentNonValidValueComment.isEmpty()) {
			return currentNonValidValueComment;
		}
		return refParameter.getComment(currentValue);
	}

	/**
	 * Sets the current value from the text shown: the value whose comment it is, else the text
	 * itself (a value without check).
	 *
	 * @param comment
	 *            the comment of the new value
	 */
	public void setCurrentValueFromitsComment(String comment) {
		for (RefParameter.ParamValue value : refParameter.getPossibleValues()) {
			if (value.getComment().equals(comment)) {
				currentValue = value.getValue();
				return;
			}
		}
		currentValue = comment;
	}

	public String getCurrentNonValidValueComment() {
		return currentNonValidValueComment;
	}

	public void setCurrentNonValidValueComment(String comment) {
		this.currentNonValidValueComment = comment == null ? "" : comment;
	}

	public String getDefaultValue() {
		return refParameter.getDefaultValue();
	}

	/**
	 * Gets the text shown for the default value.
	 *
	 * @return the comment of the default value, null when there is no default
	 */
	public String getDefaultValueComment() {
		String defaultValue = refParameter.getDefaultValue();
		return defaultValue == null ? null : refParameter.getComment(defaultValue);
	}

	/**
	 * Gets the possible values of a list parameter.
	 *
	 * @return the values, empty when there are none
	 */
	public List<String> getPossibleValues() {
		List<String> values = new ArrayList<String>();
		for (RefParameter.ParamValue value : refParameter.getPossibleValues()) {
			values.add(value.getValue());
		}
		return values;
	}

	/**
	 * Gets the comments of the possible values, in the same order.
	 *
	 * @return the comments, empty when there are none
	 */
	public List<String> getPossibleValuesComments() {
		List<String> comments = new ArrayList<String>();
		for (RefParameter.ParamValue value : refParameter.getPossibleValues()) {
			comments.add(value.getComment());
		}
		return comments;
	}

	/* ---------------- bounds ---------------- */

	/**
	 * Gets the minimum, worked out when it is an "=expression" of other parameters.
	 *
	 * @return the minimum, NaN when there is none or it is not a number
	 */
	public double getMin() {
		return toBound(refParameter.getMinString());
	}

	/**
	 * Gets the maximum, worked out when it is an "=expression" of other parameters.
	 *
	 * @return the maximum, NaN when there is none or it is not a number
	 */
	public double getMax() {
		return toBound(refParameter.getMaxString());
	}

	/**
	 * Gets the minimum as the MCU file writes it.
	 *
	 * @return the raw minimum, null when there is none
	 */
	public String getMinString() {
		return refParameter.getMinString();
	}

	/**
	 * Gets the maximum as the MCU file writes it.
	 *
	 * @return the raw maximum, null when there is none
	 */
	public String getMaxString() {
		return refParameter.getMaxString();
	}

	/**
	 * Gets the minimum in hexadecimal, e.g. "0x1".
	 *
	 * @return the minimum in "0x..." form, null when it is not a number
	 */
	public String getMinHex() {
		return toHex(refParameter.getMinString(), getMin());
	}

	/**
	 * Gets the maximum in hexadecimal, e.g. "0x3D0900".
	 *
	 * @return the maximum in "0x..." form, null when it is not a number
	 */
	public String getMaxHex() {
		return toHex(refParameter.getMaxString(), getMax());
	}

	/**
	 * Gets a value followed by the unit of the parameter, e.g. "115200 Bits/s".
	 *
	 * @param value
	 *            the value
	 * @return the value and its unit
	 */
	public String getValueUnit(double value) {
		String unit = refParameter.getUnit();
		String text = formatNumber(value);
		if (unit != null && !unit.trim().isEmpty()) {
			text = text + " " + unit.trim();
		}
		return text;
	}

	/* ---------------- array ---------------- */

	public String getArraySize() {
		return refParameter.getArraySize();
	}

	public String getArrayTypeElement() {
		return refParameter.getArrayElementType();
	}

	public String getSeparator() {
		return refParameter.getSeparator();
	}

	public String getBase() {
		return refParameter.getBase();
	}

	/* ---------------- flags ---------------- */

	public boolean getHasCheck() {
		return hasCheck;
	}

	public void setHasCheck(boolean hasCheck) {
		this.hasCheck = hasCheck;
	}

	/**
	 * Tells whether the No Check option may be offered for the parameter: only integer parameters
	 * keep a value without check (see ParamManager and ParameterProperty).
	 *
	 * @return true when the MCU file allows values without check
	 */
	public boolean isNoCheckOpt() {
		return refParameter.isNoCheckOpt() && isIntNumberType();
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Tells whether the user may edit the parameter.
	 *
	 * @return false for read-only parameters
	 */
	public boolean isEditable() {
		return !refParameter.isReadOnly();
	}

	/* ---------------- validity ---------------- */

	/**
	 * Tells whether the current value is valid for the parameter type and bounds. A parameter
	 * without check is valid whatever its value.
	 *
	 * @return true if the current value is valid
	 */
	public boolean hasValidValue() {
		if (!hasCheck) {
			return true;
		}
		if (currentValue == null) {
			return isFreeTextType();
		}
		return isValidText(currentValue);
	}

	/**
	 * Tells whether a text is a possible value: a number within the bounds, written in decimal
	 * or in "0x" hexadecimal, one of the listed values, true or false for a boolean.
	 *
	 * @param text
	 *            the text
	 * @return true if the text is a possible value of the parameter
	 */
	public boolean isPossibleValue(String text) {
		return text != null && isValidText(text);
	}

	/**
	 * Tells whether the current value equals the default value; numbers are compared as numbers,
	 * so "0x1C200" equals "115200".
	 *
	 * @return true if the current value is the default value
	 */
	public boolean isEqualToDefaultValue() {
		String defaultValue = refParameter.getDefaultValue();
		if (currentValue == null || defaultValue == null) {
			return currentValue == null && defaultValue == null;
		}
		BigDecimal current = parseNumber(currentValue);
		BigDecimal reference = parseNumber(defaultValue);
		if (current != null && reference != null) {
			return current.compareTo(reference) == 0;
		}
		if (isBooleanType()) {
			return currentValue.trim().equalsIgnoreCase(defaultValue.trim());
		}
		return currentValue.equals(defaultValue);
	}

	/** Checks a text against the type and bounds of the parameter. */
	private boolean isValidText(String text) {
		String value = text.trim();
		if (isListType() || isUniqueElementListType()) {
			List<String> values = getPossibleValues();
			return values.isEmpty() || values.contains(value) || getPossibleValuesComments().contains(value);
		} else if (isBooleanType()) {
			return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
		} else if (isIntNumberType() || isHexadecimalType() || isDecimalType() || isIntegerReadOnlyType()) {
			BigInteger number = parseInteger(value);
			return number != null && isWithinBounds(number.doubleValue());
		} else if (isDoubleType() || isDoubleReadOnlyType()) {
			BigDecimal number = parseNumber(value);
			return number != null && isWithinBounds(number.doubleValue());
		} else if (isArrayType()) {
			return isValidArray(value);
		} else if (isPolynomialType() || isPolynomialOddType()) {
			return isValidPolynomial(value);
		}
		// path, file, exeFile, string, stringHex, subtitle and unknown types take any text
		return true;
	}

	/** The types whose value is free text. */
	private boolean isFreeTextType() {
		return isPathType() || isFileType() || isExeFileType() || isStringType() || isStringHexType()
				|| isSubtitleType();
	}

	/** Bounds that are not numbers do not limit the value. */
	private boolean isWithinBounds(double value) {
		double min = getMin();
		double max = getMax();
		return (Double.isNaN(min) || value >= min) && (Double.isNaN(max) || value <= max);
	}

	/** Size elements of the element type, split by the separator, each within the bounds. */
	private boolean isValidArray(String value) {
		int size;
		try {
			size = Integer.parseInt(getArraySize().trim());
		} catch (Exception e) {
			size = -1;
		}
		String separator = getSeparator() == null || getSeparator().isEmpty() ? "," : getSeparator();
		String[] elements = value.split(Pattern.quote(separator), -1);
		if (size >= 0 && elements.length != size) {
			return false;
		}
		String elementType = getArrayTypeElement() == null ? "" : getArrayTypeElement();
		for (String element : elements) {
			String e = element.trim();
			double number;
			if (elementType.equalsIgnoreCase("double")) {
				BigDecimal d = parseNumber(e);
				if (d == null) {
					return false;
				}
				number = d.doubleValue();
			} else if (elementType.equalsIgnoreCase("string")) {
				continue;
			} else {
				BigInteger i = parseInteger(e);
				if (i == null) {
					return false;
				}
				number = i.doubleValue();
			}
			if (!isWithinBounds(number)) {
				return false;
			}
		}
		return true;
	}

	/** A number whose highest term is below the max; the odd kind needs X0. */
	private boolean isValidPolynomial(String value) {
		BigInteger number = parseInteger(value);
		if (number == null || number.signum() < 0) {
			return false;
		}
		if (isPolynomialOddType() && !number.testBit(0)) {
			return false;
		}
		double max = getMax();
		return number.signum() == 0 || Double.isNaN(max) || (number.bitLength() - 1) < max;
	}

	/* ---------------- dependencies and sub-parameters ---------------- */

	/**
	 * Gets the parameters of the IP whose condition names this parameter.
	 *
	 * @return the depending parameters, empty when there are none
	 */
	public List<RefParameter> getDependencies() {
		List<RefParameter> dependencies = new ArrayList<RefParameter>();
		IP ip = refParameter.getIp();
		if (ip == null) {
			return dependencies;
		}
		Pattern token = Pattern.compile("(?<![\\w])" + Pattern.quote(getName()) + "(?![\\w])");
		for (RefParameter other : ip.getAllRefParameters()) {
			String condition = other.getCondition();
			if (other != refParameter && condition != null && token.matcher(condition).find()) {
				dependencies.add(other);
			}
		}
		return dependencies;
	}

	/**
	 * Gets the sub-parameters, shown under this parameter's row.
	 *
	 * @return the sub-parameters, null when there are none
	 */
	public List<Parameter> getSubParameters() {
		List<RefParameter> refSubParameters = refParameter.getSubParameters();
		if (refSubParameters == null || refSubParameters.isEmpty()) {
			return null;
		}
		if (subParameters == null) {
			subParameters = new ArrayList<Parameter>();
			IP ip = refParameter.getIp();
			for (RefParameter refSubParameter : refSubParameters) {
				Parameter subParameter = new Parameter(refSubParameter);
				if (ip != null) {
					subParameter.setHasCheck(!ip.isAParameterWithoutCheck(refSubParameter.getName(),
							refSubParameter.getId()));
				}
				subParameters.add(subParameter);
			}
		}
		return subParameters;
	}

	/**
	 * Tells whether this parameter belongs to a parent parameter (it is one of its
	 * sub-parameters): it is then shown under the parent's row and gets no row of its own.
	 *
	 * @return true for a sub-parameter
	 */
	public boolean isParentParameter() {
		IP ip = refParameter.getIp();
		if (ip == null) {
			return false;
		}
		for (RefParameter other : ip.getAllRefParameters()) {
			if (other != refParameter && other.getSubParameters() != null
					&& other.getSubParameters().contains(refParameter)) {
				return true;
			}
		}
		return false;
	}

	/* ---------------- types ---------------- */

	private boolean isType(String type) {
		return type.equals(refParameter.getType());
	}

	/** @return true for the "integer" type */
	public boolean isIntegerType() {
		return isType("integer");
	}

	/** @return true for the integer types that use the integer editor ("integer") */
	public boolean isIntNumberType() {
		return isIntegerType();
	}

	public boolean isIntegerReadOnlyType() {
		return isType("integerReadOnly");
	}

	public boolean isHexadecimalType() {
		return isType("hexadecimal");
	}

	public boolean isDecimalType() {
		return isType("decimal");
	}

	public boolean isDoubleType() {
		return isType("double");
	}

	public boolean isDoubleReadOnlyType() {
		return isType("doubleReadOnly");
	}

	public boolean isListType() {
		return isType("list");
	}

	public boolean isUniqueElementListType() {
		return isType("uniqueElementList");
	}

	public boolean isBooleanType() {
		return isType("boolean");
	}

	public boolean isArrayType() {
		return isType("array");
	}

	public boolean isPolynomialType() {
		return isType("polynomial");
	}

	public boolean isPolynomialOddType() {
		return isType("polynomialOdd");
	}

	public boolean isPathType() {
		return isType("path");
	}

	public boolean isFileType() {
		return isType("file");
	}

	public boolean isExeFileType() {
		return isType("exeFile");
	}

	public boolean isStringType() {
		return isType("string");
	}

	public boolean isStringHexType() {
		return isType("stringHex");
	}

	public boolean isSubtitleType() {
		return isType("subtitle");
	}

	/* ---------------- copies ---------------- */

	/**
	 * Copies the parameter: same RefParameter, same value, flags and group.
	 *
	 * @return the copy
	 */
	@Override
	public Parameter clone() {
		Parameter copy = new Parameter(refParameter);
		copy.currentValue = currentValue;
		copy.currentNonValidValueComment = currentNonValidValueComment;
		copy.hasCheck = hasCheck;
		copy.changed = changed;
		copy.group = group;
		return copy;
	}

	/**
	 * Two Parameters are equal when they stand for the same parameter of the same IP instance.
	 */
	@Override
	public boolean equals(Object other) {
		return (other instanceof Parameter) && ((Parameter) other).getUniqueId().equals(getUniqueId());
	}

	@Override
	public int hashCode() {
		return getUniqueId().hashCode();
	}

	@Override
	public String toString() {
		return getName() + "=" + currentValue;
	}

	/* ---------------- numbers ---------------- */

	/** An integer written in decimal or in "0x" hexadecimal, else null. */
	public static BigInteger parseInteger(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		if (DECIMAL_INTEGER.matcher(value).matches()) {
			return new BigInteger(value.startsWith("+") ? value.substring(1) : value);
		}
		if (HEXA_INTEGER.matcher(value).matches()) {
			boolean negative = value.startsWith("-");
			String digits = value.replaceFirst("^[+-]?0[xX]", "");
			BigInteger number = new BigInteger(digits, 16);
			return negative ? number.negate() : number;
		}
		return null;
	}

	/** A number written as an integer (decimal or "0x") or as a decimal number, else null. */
	private static BigDecimal parseNumber(String text) {
		BigInteger integer = parseInteger(text);
		if (integer != null) {
			return new BigDecimal(integer);
		}
		if (text != null && DECIMAL_NUMBER.matcher(text.trim()).matches()) {
			return new BigDecimal(text.trim());
		}
		return null;
	}

	/** A bound: a number, or an "=expression" worked out on the IP's values; NaN otherwise. */
	private double toBound(String bound) {
		if (bound == null || bound.trim().isEmpty()) {
			return Double.NaN;
		}
		String text = bound.trim();
		if (text.startsWith("=")) {
			try {
				return new Expression(text.substring(1)).evaluate();
			} catch (RuntimeException e) {
				log.debug("Cannot work out the bound " + bound + " of " + getName());
				return Double.NaN;
			}
		}
		BigDecimal number = parseNumber(text);
		return number == null ? Double.NaN : number.doubleValue();
	}

	/** A bound in "0x..." form; a bound already written in hexadecimal is kept. */
	private static String toHex(String raw, double bound) {
		if (raw != null && raw.trim().startsWith("0x")) {
			return raw.trim();
		}
		if (Double.isNaN(bound) || Double.isInfinite(bound)) {
			return null;
		}
		long value = Math.round(bound);
		return "0x" + Long.toHexString(value).toUpperCase();
	}

	/** A number without ".0" when it is whole, e.g. 115200 or 0.5. */
	private static String formatNumber(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return String.valueOf((long) value);
		}
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * Arithmetic on numbers and parameter names (+, -, *, /, %, parentheses), as written in the
	 * "=expression" bounds of the MCU file. A name stands for the IP's value of that parameter.
	 */
	private class Expression {
		private final String text;
		private int pos;

		Expression(String text) {
			this.text = text;
		}

		double evaluate() {
			double value = sum();
			skipSpaces();
			if (pos != text.length()) {
				throw new IllegalArgumentException("Unexpected text in " + text);
			}
			return value;
		}

		private double sum() {
			double value = product();
			while (true) {
				skipSpaces();
				if (take('+')) {
					value += product();
				} else if (take('-')) {
					value -= product();
				} else {
					return value;
				}
			}
		}

		private double product() {
			double value = factor();
			while (true) {
				skipSpaces();
				if (take('*')) {
					value *= factor();
				} else if (take('/')) {
					value /= factor();
				} else if (take('%')) {
					value %= factor();
				} else {
					return value;
				}
			}
		}

		private double factor() {
			skipSpaces();
			if (take('-')) {
				return -factor();
			}
			if (take('+')) {
				return factor();
			}
			if (take('(')) {
				double value = sum();
				skipSpaces();
				if (!take(')')) {
					throw new IllegalArgumentException("Missing ) in " + text);
				}
				return value;
			}
			int start = pos;
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'
					|| text.charAt(pos) == '.')) {
				pos++;
			}
			String token = text.substring(start, pos);
			if (token.isEmpty()) {
				throw new IllegalArgumentException("Missing operand in " + text);
			}
			BigDecimal number = parseNumber(token);
			if (number != null) {
				return number.doubleValue();
			}
			IP ip = refParameter.getIp();
			RefParameter other = ip == null ? null : ip.getRefParameter(token);
			BigDecimal value = other == null ? null : parseNumber(ip.getParameterDisplayValue(other));
			if (value == null) {
				throw new IllegalArgumentException("No number for " + token);
			}
			return value.doubleValue();
		}

		private boolean take(char c) {
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private void skipSpaces() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
	}
}
