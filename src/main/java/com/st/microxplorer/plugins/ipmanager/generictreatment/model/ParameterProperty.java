package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.l2fprod.common.beans.editor.BooleanAsCheckBoxPropertyEditor;
import com.l2fprod.common.beans.editor.StringPropertyEditor;
import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.swing.renderer.BooleanCellRenderer;
import com.st.components.swing.DoubleEditor;
import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.ArrayEditor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.DecimalEditor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.HexaDecimalEditor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.IntegerEditor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.NumberCellRenderer;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.NumberEditor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.PathEditor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.PolynomialEditor;
import com.st.microxplorer.stobjects.STCursor;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.io.File;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class ParameterProperty enables to the Paramater tree to use labels,
 * editors and renders of JTree for displaying and editing IP parameters.
 * 
 */
public class ParameterProperty extends DefaultProperty {

	private static final long serialVersionUID = 1L;

	/** Logger. */
	static final Logger log = LogManager.getLogger(ParameterProperty.class.getName());

	/**
	 * Boolean describing if the value of the corresponding parameter has changed
	 *VALUE CHANGED DUE TO DEPENDANCY .
	 */
	private boolean changedDueToDependency;

	/** The changed. VALUE CHANGED DUE TO AN USER INTERACTION */
	private boolean changed;

	/** The default value absence. */
	private boolean missingDefaultValue;

	/** The property short description. */
	private String propertyShortDescription;

	/** Font of not selectionned items in popup menu */
	private Font fontNotSelectionnedMenuItem;

	/** Font of selectionned items in popup menu */
	private Font fontSelectionnedMenuItem;

	/** Corresponding parameter. */
	protected Parameter correspondingParameter;

	/** The editor. */
	public NumberEditor editor;

	/** The INDENTATION length used during display of the parameter */
	private final int INDENTATION = 15;

	/**
	 * Instantiates a new parameter property.
	 * 
	 * @param correspondingParameterArg
	 *            the corresponding parameter arg
	 */
	public ParameterProperty(Parameter correspondingParameterArg) {

		// The parameter must be stored first: setPropertyGraphicalParameters,
		// updateShortDescription and getPropertyEditor all read it.
		correspondingParameter = correspondingParameterArg;
		// For numeric types this path already calls getPropertyEditor, which may create and cache
		// the NumberEditor; the check below then receives that same cached instance.
		setPropertyGraphicalParameters();
		// getPropertyEditor can return many editor types, so the instanceof test guards the cast;
		// only then is the check listener wired.
		if ((correspondingParameter.isIntNumberType())
				&& (getPropertyEditor() instanceof NumberEditor)) {
			editor = (NumberEditor) getPropertyEditor();
			// Bridges the editor's "check" toggle to the model: the parameter's check flag becomes
			// the inverse of the editor's last no-check state, then a "check" event is raised on
			// this property's own listeners so observers of the sheet row learn of it.
			PropertyChangeListener listener = new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					correspondingParameter.setHasCheck(!editor.isLastNoCheckState());
					listeners.firePropertyChange("check", "old value", "newvalue");
				}
			};
			// Registered for the "check" property name only; other editor events do not reach this
			// listener.
			editor.addPropertyChangeListener("check", listener);
		}
	}

	/**
	 * Checks if the parameter has a valid value related to chosen IP.
	 *
	 * @return true, if successful
	 */
	public boolean hasValidValue() {
		// Validity is decided by the parameter; this property holds no value rules of its own.
		return correspondingParameter.hasValidValue();
	}

	/**
	 * Gets the corresponding parameter.
	 *
	 * @return the corresponding parameter
	 */
	public Parameter getCorrespondingParameter() {
		// Returns the model object this row displays and writes into.
		return correspondingParameter;
	}

	/**
	 * Sets the corresponding parameter.
	 *
	 * @param correspondingParameter
	 *            the new corresponding parameter
	 */
	public void setCorrespondingParameter(Parameter correspondingParameter) {
		// Only swaps the reference: name, category, tooltip and any cached NumberEditor still
		// reflect the previous parameter until they are rebuilt.
		this.correspondingParameter = correspondingParameter;
	}

	/**
	 * Gets the display name.
	 *
	 * @return the display name
	 */
	@Override
	public String getDisplayName() {
		// we add an artificial indentation
		return (createAnAritificialIndent(correspondingParameter.getComment(), changedDueToDependency,
				missingDefaultValue));
	}

	/**
	 * Checks if is changed due to dependency.
	 *
	 * @return true, if is changed due to dependency
	 */
	public boolean isChangedDueToDependency() {
		// Set by code outside this class; it selects the "*" marker in getDisplayName and the blue
		// notice in addFinalShortDescription.
		return changedDueToDependency;
	}

	/**
	 * Sets the changed due to dependency.
	 *
	 * @param changedDueToDependency
	 *            the new changed due to dependency
	 */
	public void setChangedDueToDependency(boolean changedDueToDependency) {
		// Only stores the flag; the display name shows it on its next read, and the tooltip only
		// after updateShortDescription runs again.
		this.changedDueToDependency = changedDueToDependency;
	}

	/**
	 * Checks if is changed.
	 *
	 * @return true, if is changed
	 */
	public boolean isChanged() {
		// The changed state is read from the parameter, so every view of that parameter agrees.
		return correspondingParameter.isChanged();
	}

	/**
	 * Sets the changed.
	 *
	 * @param changed
	 *            the new changed
	 */
	public void setChanged(boolean changed) {
		// Writes through to the parameter rather than to a field here.
		correspondingParameter.setChanged(changed);
	}

	/**
	 * Checks if is default value absence.
	 *
	 * @return true, if is default value absence
	 */
	public boolean isMissingDefaultValue() {
		// When true and the dependency flag is false, getDisplayName puts a "!" marker in front of
		// the label.
		return missingDefaultValue;
	}

	/**
	 * Sets if default value is absent.
	 */
	public void setMissingDefaultValueBool(boolean defaultValueNull) {

		// Like the dependency flag, this only takes effect on the next getDisplayName call.
		this.missingDefaultValue = defaultValueNull;
	}

	/**
	 * Gets the short description.
	 *
	 *
	 * @return the short description
	 */
	public String getShortDescription() {
		// Returns the text without the <html> wrapper that updateShortDescription passes to the
		// superclass.
		return propertyShortDescription;
	}

	/**
	 * Sets the short description.
	 *
	 * @param shortDescription
	 *            the new short description
	 */
	@Override
	public void setShortDescription(String shortDescription) {
		// We update readOnly parameters status
		if (isEditable() && correspondingParameter != null
				&& correspondingParameter.getRefParameter().isReadOnly()) {
			// A parameter whose reference is read-only is locked as soon as a description is set,
			// even if it was created editable.
			setEditable(false);
		}
		// Stored as given; no HTML wrapping or extra sections are added on this path.
		propertyShortDescription = shortDescription;
	}

	/**
	 * Gets the unique ID.
	 *
	 * @return the unique ID
	 */
	public String getUniqueID() {
		// The identifier comes from the parameter, so two rows built on the same parameter share
		// it.
		return this.correspondingParameter.getUniqueId();
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	@Override
	public Object getValue() {
		// Returns the value held by the superclass: the display comment, or a Boolean for boolean
		// parameters.
		return super.getValue();
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the new value
	 */

	@Override
	public void setValue(Object value) {
		// super.setValue notifies this property's listeners, and that work runs while the main
		// frame shows a wait cursor.
		STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
		super.setValue(value);
		STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
	}

	/**
	 * This method sets the tooltip according to the parameter type.
	 */
	public void updateShortDescription() {

		// We are dealing with integers
		if ((correspondingParameter.isIntegerType())
				| (correspondingParameter.isIntegerReadOnlyType())) {

			// getPropertyEditor creates the number editor on its first call and returns the cached
			// one later; a non-NumberEditor result would throw ClassCastException at this cast.
			editor = (NumberEditor) getPropertyEditor();
			// The current value text steers the menu: a leading "0x" selects hexadecimal, anything
			// else decimal, unless the parameter has no check.
			String currentValue = correspondingParameter.getCurrentValueString();
			updatePopupMenu(currentValue, editor);

			// The displayed value decides below whether bounds are shown in hex; a null value
			// would throw NullPointerException here.
			String displayTyp = getValue().toString();

			// Bounds come as text and are parsed into doubles; -1 means "no bound", so a real
			// bound of -1 is treated as absent.
			String min = correspondingParameter.getMinHex();
			String max = correspondingParameter.getMaxHex();
			double integerMin = -1;
			double integerMax = -1;
			// we obtain the min and max
			if (min != null && min.startsWith("0x")) {
				min = min.substring(2);
				// Hex bound, e.g. "0x1F" loses its prefix and parses as 31; BigInteger.longValue
				// keeps the low 64 bits.
				integerMin = new BigInteger(min, 16).longValue();
			}

			// We have to assume that it is a decimal
			else if (min != null) {
				// Decimal min, e.g. "12.5", stays 12.5, while the max below is rounded.
				integerMin = Double.parseDouble(min);
			}

			if (max != null && max.startsWith("0x")) {
				max = max.substring(2);
				integerMax = new BigInteger(max, 16).longValue();
			}

			// We have to assume that it is a decimal
			else if (max != null) {
				// The max is rounded to the nearest whole number, e.g. "99.6" gives 100.
				integerMax = Math.round(Double.valueOf(max));
			}

			if (editor != null) {
				// Without a check any value is accepted, so the tooltip offers only the default
				// instead of a range.
				if (!correspondingParameter.getHasCheck()) {
					propertyShortDescription = "Since " + super.getDisplayName()
							+ " is a parameter without check, you can enter any value." + "<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";

				} // the parameter has a min and a max dependency without
					// description
				else if ((correspondingParameter.getMaxString() != null)
						&& (correspondingParameter.getMaxString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMaxString()))
						&& (correspondingParameter.getMinString() != null)
						&& (correspondingParameter.getMinString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMinString()))) {

					// Both bounds start with "=" (dependencies) that the reference parameter does
					// not report as made only of checked parameters, so no range can be stated.
					propertyShortDescription = super.getDisplayName() + " can accept any value." + "<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";

				} // the parameter has a max dependency without description
				else if ((correspondingParameter.getMaxString() != null)
						&& (correspondingParameter.getMaxString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMaxString()))) {

					// Only the max is such a dependency, so the tooltip states only the lower
					// bound from the min.
					propertyShortDescription = super.getDisplayName() + " must be greater than <b> "
							+ correspondingParameter.getValueUnit(integerMin) + ".<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";

				} // the parameter has a min dependency without description
				else if ((correspondingParameter.getMinString() != null)
						&& (correspondingParameter.getMinString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMinString()))) {

					// Only the min is such a dependency, so only the upper bound from the max is
					// stated.
					propertyShortDescription = super.getDisplayName() + " must be less than <b> "
							+ correspondingParameter.getValueUnit(integerMax) + ".<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";

				} else if (displayTyp != null && displayTyp.startsWith("0x")) {
					// A value shown in hex gets its bounds in hex too, e.g. min 31 becomes "0x1f"
					// through Long.toHexString.
					if (correspondingParameter.getMin() == correspondingParameter.getMax()) {
						propertyShortDescription = super.getDisplayName() + " must be<b> 0x" + Long.toHexString((long) integerMin)
								+ "</b>.";
					} else if ((integerMax != -1) && (integerMin != -1)) {
						propertyShortDescription = super.getDisplayName() + " must be between<b> 0x"
								+ Long.toHexString((long) integerMin) + "</b> and <b>0x"
								+ Long.toHexString((long) integerMax) + "</b>.";
					}
				} else if (correspondingParameter.getMin() == correspondingParameter.getMax()) {
					// Equal min and max leave one legal value, formatted with its unit.
					propertyShortDescription = super.getDisplayName() + " must be<b> "
							+ correspondingParameter.getValueUnit(integerMin) + "</b>.";
				} else if ((integerMax != -1) && (integerMin != -1)) {
					// Both bounds known: the tooltip shows a closed interval in decimal with
					// units.
					propertyShortDescription = super.getDisplayName() + " must be between<b> "
							+ correspondingParameter.getValueUnit(integerMin) + "</b> and <b>"
							+ correspondingParameter.getValueUnit(integerMax) + "</b>.";
				} else if ((integerMax == -1) && (min != null)) {
					// Only a min was given, shown as a greater-or-equal bound.
					propertyShortDescription = super.getDisplayName() + " must be &ge;<b> "
							+ correspondingParameter.getValueUnit(integerMin) + "</b></b>.";
				} else if ((integerMin == -1) && (max != null)) {
					// Only a max was given, shown as a less-or-equal bound.
					propertyShortDescription = super.getDisplayName() + " must be &le;<b> "
							+ correspondingParameter.getValueUnit(integerMax) + "</b></b>.";
				} else if ((min == null) && (max == null)) {
					// Unbounded: the tooltip is just the plain name; any other combination leaves
					// the previous text unchanged.
					propertyShortDescription = super.getDisplayName();
				}

			}
		} // we have hexadecimal values
		else if (correspondingParameter.isHexadecimalType()) {
			// Hexadecimal parameters follow the integer flow, but the bounds are parsed into longs
			// and printed in hex or decimal.
			editor = (NumberEditor) getPropertyEditor();
			String currentValue = correspondingParameter.getCurrentValueString();
			updatePopupMenu(currentValue, editor);
			// A min already written as "0x..." is kept as is; otherwise the hex form from
			// getMinHex is used.
			String min = correspondingParameter.getMinString();
			if (min != null && !min.startsWith("0x")) {
				min = correspondingParameter.getMinHex();
			}
			// The max is always taken from getMaxHex.
			String max = correspondingParameter.getMaxHex();

			Long integerMin;
			Long integerMax;

			if (min != null && min.startsWith("0x")) {
				min = min.substring(2);
				integerMin = new BigInteger(min, 16).longValue();
			} else {
				// A bound without "0x" must be a plain decimal long; a null or non-numeric one
				// throws NumberFormatException out of this method.
				integerMin = Long.parseLong(min);
			}
			if (max != null && max.startsWith("0x")) {
				max = max.substring(2);
				integerMax = new BigInteger(max, 16).longValue();
			} else {
				// Same rule for the max, e.g. "255" parses directly as 255.
				integerMax = Long.parseLong(max);
			}

			String displayTyp = getValue().toString();
			if (editor != null) {
				if (!correspondingParameter.getHasCheck()) {
					propertyShortDescription = "Since " + super.getDisplayName()
							+ " is a parameter without check, you can enter any value." + "<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";
				} else if (!correspondingParameter.getHasCheck()) {
					propertyShortDescription = "Since " + super.getDisplayName()
							+ " is a parameter without check, you can enter any value." + "<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";
				} // the parameter has a min and a max dependency without
					// description
				else if ((correspondingParameter.getMaxString() != null)
						&& (correspondingParameter.getMaxString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMaxString()))
						&& (correspondingParameter.getMinString() != null)
						&& (correspondingParameter.getMinString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMinString()))) {
					// Both bounds are unresolved dependencies, so any value is described as
					// acceptable.
					propertyShortDescription = super.getDisplayName() + " can accept any value." + "<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";

				} // the parameter has a max dependency without description
				else if ((correspondingParameter.getMaxString() != null)
						&& (correspondingParameter.getMaxString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMaxString()))) {
					// Only the max is unresolved: the known min is printed in hex, e.g. 31 as
					// "0x1f".
					propertyShortDescription = super.getDisplayName() + " must be greater than <b> 0x"
							+ Long.toHexString(integerMin) + ".<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";

				} // the parameter has a min dependency without description
				else if ((correspondingParameter.getMinString() != null)
						&& (correspondingParameter.getMinString().startsWith("="))
						&& (!correspondingParameter.getRefParameter()
								.valueContainsOnlyCheckedParameters(correspondingParameter.getMinString()))) {
					// Only the min is unresolved: the known max is printed in hex.
					propertyShortDescription = super.getDisplayName() + " must be less than <b> 0x"
							+ Long.toHexString(integerMax) + ".<br>The default value is: <b>"
							+ correspondingParameter.getDefaultValue() + " </b>.";
				} // we determine if the value is hexa
				else if (displayTyp != null && displayTyp.startsWith("0x")) {
					// A value shown in hex gets hex bounds; unlike the integer branch, the
					// interval is printed without checking for missing bounds.
					if (correspondingParameter.getMin() == correspondingParameter.getMax()) {
						propertyShortDescription = super.getDisplayName() + " must be<b> 0x" + Long.toHexString(integerMin)
								+ "</b>.";
					} else {
						propertyShortDescription = super.getDisplayName() + " must be between<b> 0x"
								+ Long.toHexString(integerMin) + "</b> and <b> 0x" + Long.toHexString(integerMax) + "</b>.";
					}
				} // we determine if the value is identical
				else if (correspondingParameter.getMin() == correspondingParameter.getMax()) {
					// A value not shown in hex gets its bounds in decimal.
					propertyShortDescription = super.getDisplayName() + " must be<b> " + integerMin + "</b>.";
				} else {
					propertyShortDescription = super.getDisplayName() + " must be between<b> " + integerMin + "</b> and <b> "
							+ integerMax + "</b>.";
				}

			}
		}

		else if (correspondingParameter.isDoubleType() | correspondingParameter.isDoubleReadOnlyType()
				| correspondingParameter.isDecimalType()) {
			// We have dealing with double values
			if ((correspondingParameter.isDecimalType()) && !correspondingParameter.getHasCheck()) {
				// Only decimal-type parameters get the no-check and dependency texts; double
				// parameters go straight to the equal-bounds or interval messages.
				propertyShortDescription = "Since " + super.getDisplayName()
						+ " is a parameter without check, you can enter any value." + "<br>The default value is: <b>"
						+ correspondingParameter.getDefaultValue() + " </b>.";
			} // the parameter has a min and a max dependency without
				// description
			else if ((correspondingParameter.isDecimalType())
					&& (correspondingParameter.getMaxString() != null)
					&& (correspondingParameter.getMaxString().startsWith("="))
					&& (!correspondingParameter.getRefParameter()
							.valueContainsOnlyCheckedParameters(correspondingParameter.getMaxString()))
					&& (correspondingParameter.getMinString() != null)
					&& (correspondingParameter.getMinString().startsWith("="))
					&& (!correspondingParameter.getRefParameter()
							.valueContainsOnlyCheckedParameters(correspondingParameter.getMinString()))) {
				// Both bounds are unresolved dependencies, so no range is shown, only the default.
				propertyShortDescription = super.getDisplayName() + " can accept any value." + "<br>The default value is: <b>"
						+ correspondingParameter.getDefaultValue() + " </b>.";

			} // the parameter has a max dependency without description
			else if ((correspondingParameter.isDecimalType())
					&& (correspondingParameter.getMaxString() != null)
					&& (correspondingParameter.getMaxString().startsWith("="))
					&& (!correspondingParameter.getRefParameter()
							.valueContainsOnlyCheckedParameters(correspondingParameter.getMaxString()))) {
				// Only the max is unresolved; getMin supplies the known lower bound directly, with
				// no text parsing as in the integer branch.
				propertyShortDescription = super.getDisplayName() + " must be greater than <b> "
						+ correspondingParameter.getValueUnit(correspondingParameter.getMin())
						+ ".<br>The default value is: <b>" + correspondingParameter.getDefaultValue() + " </b>.";

			} // the parameter has a min dependency without description
			else if ((correspondingParameter.isDecimalType())
					&& (correspondingParameter.getMinString() != null)
					&& (correspondingParameter.getMinString().startsWith("="))
					&& (!correspondingParameter.getRefParameter()
							.valueContainsOnlyCheckedParameters(correspondingParameter.getMinString()))) {
				// Only the min is unresolved; getMax supplies the known upper bound.
				propertyShortDescription = super.getDisplayName() + " must be less than <b> "
						+ correspondingParameter.getValueUnit(correspondingParameter.getMax())
						+ ".<br>The default value is: <b>" + correspondingParameter.getDefaultValue() + " </b>.";

			}
			// we determine if the value is identical
			else if (correspondingParameter.getMin() == correspondingParameter.getMax()) {
				// Equal numeric bounds leave one legal value.
				propertyShortDescription = super.getDisplayName() + " must be <b> "
						+ correspondingParameter.getValueUnit(correspondingParameter.getMin()) + "</b>.";
			}
			// the value is an interval
			else {
				// Otherwise the interval from getMin to getMax is shown with units.
				propertyShortDescription = super.getDisplayName() + " must be between<b> "
						+ correspondingParameter.getValueUnit(correspondingParameter.getMin()) + "</b> and <b>"
						+ correspondingParameter.getValueUnit(correspondingParameter.getMax()) + "</b>.";
			}
		} else if (correspondingParameter.isPolynomialType()) {
			// Uses the raw name rather than the display name, and casts the max to int, e.g. 32.0
			// gives "32".
			propertyShortDescription = super.getName() + " should respect this format : "
					+ "Xa+Xb+...+Xc.<br>where a,b,c are the powers of the polynomial and should be less than "
					+ ((int) correspondingParameter.getMax());
		} else if (correspondingParameter.isPolynomialOddType()) {
			// The odd variant also requires an X0 term, and the highest degree is left out of the
			// input.
			propertyShortDescription = super.getDisplayName() + " should respect this format : "
					+ "Xa+Xb+...+Xc+X0.<br>where a,b,c are the powers of the polynomial : <br>" + "- a,b,c must be less than "
					+ ((int) correspondingParameter.getMax()) + ".<br>" + "- The polynomial must contain X0.<br><br>"
					+ "No need to indicate the highest polynomial degree as it is deduced from the CRC Length.";
		}

		else if (correspondingParameter.isPathType() | correspondingParameter.isFileType()
				| (correspondingParameter.isExeFileType())) {
			// Paths and files carry no range, so the tooltip is just the name.
			propertyShortDescription = super.getDisplayName();
		}

		// we are dealing with arrays
		else if (correspondingParameter.isArrayType()) {
			// Arrays without a min string show only the name; otherwise the bound strings are
			// printed as written.
			if (correspondingParameter.getMinString() == null) {
				propertyShortDescription = super.getDisplayName();
			}

			else if (correspondingParameter.getMin() == correspondingParameter.getMax()) {

				// Equal numeric bounds print the min string as the only allowed value.
				propertyShortDescription = super.getDisplayName() + " must be<b> "
						+ correspondingParameter.getMinString() + "</b>.";
			} else {
				// The min and max strings are shown as written, with no hex or unit conversion.
				propertyShortDescription = super.getDisplayName() + " must be between<b> "
						+ correspondingParameter.getMinString() + "</b> and <b> "
						+ correspondingParameter.getMaxString() + "</b>.";
			}
		} else {
			// Any other type gets the plain name as its tooltip.
			propertyShortDescription = super.getDisplayName();
		}

		// we add other information to the description
		propertyShortDescription = propertyShortDescription + addFinalShortDescription();

		// These types are locked after the text is built, whatever the parameter's own editable
		// flag says.
		if (correspondingParameter.isStringType() || correspondingParameter.isStringHexType()
				|| correspondingParameter.isUniqueElementListType() || correspondingParameter.isIntegerReadOnlyType()
				|| correspondingParameter.isDoubleReadOnlyType()) {
			setEditable(false);
		}

		if (correspondingParameter.isSubtitleType()) {
			// Subtitle rows are forced editable here, but the read-only check below still runs
			// after it and can lock them again.
			setEditable(true);
		}

		// The parameter is read only then not editable
		if (isEditable() && correspondingParameter.getRefParameter().isReadOnly()) {
			// A read-only reference parameter always wins over the type rules above.
			setEditable(false);
		}

		// The <html> wrapper lets Swing render the <b> and <br> markup in the tooltip; the field
		// keeps the unwrapped text.
		super.setShortDescription("<html>" + propertyShortDescription + "</html>");
	}

	/**
	 * Adds the final short description without HTML code. This description
	 * contains all other information.
	 *
	 * @return the string builder
	 */
	protected String addFinalShortDescription() {
		// Sections are appended in a fixed order: dependency notice, diagnostic, then description;
		// each one is skipped when it does not apply.
		StringBuilder finalShortDescription = new StringBuilder();

		// Matches the "*" marker that getDisplayName adds for the same flag.
		if (changedDueToDependency) {
			finalShortDescription.append(
					"<br><font color=\"blue\"><b>*</b> This parameter<b> has automatically changed</b> after your last modification.</font><br>");
		}

		// A null or whitespace-only diagnostic adds nothing, so no empty heading appears.
		if (correspondingParameter.getDiagnostic() != null && !correspondingParameter.getDiagnostic().trim().isEmpty()) {
			finalShortDescription.append("<br><b>Diagnostic:</b><br>");
			finalShortDescription.append(correspondingParameter.getDiagnostic());
		}

		// The same rule applies to the description.
		if (correspondingParameter.getDescription() != null && !correspondingParameter.getDescription().trim().isEmpty()) {
			finalShortDescription.append("<br><b>Parameter Description:</b><br> ");
			finalShortDescription.append(correspondingParameter.getDescription());
		}

		// Returns an empty string when no section applies, so concatenating it onto the tooltip is
		// harmless.
		return finalShortDescription.toString();

	}

	/**
	 * This method bind an editor with a property definition depending on the
	 * param type (so the parameter description), here the same method is used to
	 * create the cell editor except that the cell editor must not be displayed.
	 * 
	 * @return the property editor
	 */
	public PropertyEditor getPropertyEditor() {
		// The type string is used only to build a PathEditor further down.
		String type = correspondingParameter.getType();
		if (correspondingParameter.isListType() || correspondingParameter.isUniqueElementListType()) {
			// A list with no possible values falls back to a free-text editor.
			if (!(correspondingParameter.getPossibleValues().isEmpty())) {
				List<String> possibleValuesList = correspondingParameter.getPossibleValues();
				List<String> tooltips = correspondingParameter.getPossibleValuesComments();
				// Tooltips are converted to an array for the combo editor, next to the
				// possible-values list.
				String[] tooltipsArray = tooltips.toArray(new String[tooltips.size()]);

				// With a valid value and a check, the combo preselects the current value's
				// comment; without a check a free-text editor shows that comment instead.
				if (correspondingParameter.hasValidValue()) {
					if (correspondingParameter.getHasCheck()) {
						return new IpParametersView.ComboEditor(correspondingParameter.getCurrentValueComment(),
								tooltipsArray, possibleValuesList);
					} else {
						StringPropertyEditor editor = new StringPropertyEditor();
						editor.setValue(correspondingParameter.getCurrentValueComment());
						return editor;
					}
				} else {
					// With an invalid current value, the combo preselects the default value's
					// comment.
					return new IpParametersView.ComboEditor(correspondingParameter.getDefaultValueComment(),
							tooltipsArray, possibleValuesList);
				}
			} else {
				return new StringPropertyEditor();
			}
		} else if (correspondingParameter.isBooleanType()) {
			// A fresh checkbox editor is built on every call; nothing is cached for booleans.
			BooleanAsCheckBoxPropertyEditor booleanAsCheckBoxPropertyEditor = new BooleanAsCheckBoxPropertyEditor();
			try {
				if (correspondingParameter.hasValidValue()) {
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text, or null, gives false.
					booleanAsCheckBoxPropertyEditor.setValue(Boolean.valueOf(correspondingParameter.getCurrentValueString()));
				} else {
					booleanAsCheckBoxPropertyEditor.setValue(Boolean.valueOf(correspondingParameter.getDefaultValue()));
				}

			} catch (Exception e) {
				// Any failure while reading the value leaves the checkbox unticked.
				booleanAsCheckBoxPropertyEditor.setValue(false);
			}
			return booleanAsCheckBoxPropertyEditor;
		} else if (correspondingParameter.isArrayType()) {
			// A new array editor is built each call from the parameter's size, element type,
			// separator, base and comment.
			return new ArrayEditor(correspondingParameter.getArraySize(), correspondingParameter.getArrayTypeElement(),
					correspondingParameter.getSeparator(), correspondingParameter.getBase(),
					correspondingParameter.getComment());
		} else if (correspondingParameter.isDoubleType() || correspondingParameter.isDoubleReadOnlyType()) {
			DoubleEditor doubleEditor = new DoubleEditor();
			try {
				if (correspondingParameter.hasValidValue()) {
					// The current comment must parse as a double, e.g. "3.3"; otherwise the catch
					// shows an empty editor.
					doubleEditor.setValue(Double.parseDouble(correspondingParameter.getCurrentValueComment()));
				} else {
					doubleEditor.setValue(Double.parseDouble(correspondingParameter.getDefaultValue()));
				}
			} catch (Exception e) {
				// don't display any thing if there's an issue
				doubleEditor.setValue("");
			}
			return doubleEditor;

		} else if ((correspondingParameter.isIntNumberType() || correspondingParameter.isIntegerReadOnlyType())) {
			// The first call creates and caches an IntegerEditor; later calls only refresh the
			// default, the fonts, the menu and the value on that same instance.
			if (editor == null) {
				editor = new IntegerEditor();
				// The no-check menu entry stays only when the parameter allows the no-check
				// option.
				if (!correspondingParameter.isNoCheckOpt()) {
					editor.removeNoCheckOption();
				}
				editor.setDefaultValue(correspondingParameter.getDefaultValue());
				String currentValue = correspondingParameter.getCurrentValueString();
				// Fonts are set before updatePopupMenu because that method applies them to the
				// menu items; updateShortDescription relies on this when it calls updatePopupMenu
				// after getPropertyEditor.
				fontSelectionnedMenuItem = STFonts.getFONT_XSMALL_BOLD();
				fontNotSelectionnedMenuItem = STFonts.getFONT_XSMALL_REGULAR();
				updatePopupMenu(currentValue, editor);
				if ((currentValue) != null && !currentValue.isEmpty()) {

					// In no-check mode, which updatePopupMenu selects when the parameter has no
					// check, the trimmed comment is shown and the parameter's check flag is
					// cleared.
					if (editor.getCheckItem().getState()) {
						editor.setValue(correspondingParameter.getCurrentValueComment().trim());
						correspondingParameter.setHasCheck(false);
					} else {
						// In decimal mode an invalid current value is replaced by the trimmed
						// default; any exception clears the editor.
						if (editor.getDecimalItem().getState()) {
							try {
								if (correspondingParameter.hasValidValue()) {
									editor.setValue(correspondingParameter.getCurrentValueComment().trim());
								} else {
									editor.setValue(correspondingParameter.getDefaultValue().trim());
								}
							} catch (Exception e) {
								// don't display any thing if there's an issue
								editor.setValue("");
							}
						} else {
							// In hex mode the current comment is shown as stored.
							editor.setValue(correspondingParameter.getCurrentValueComment());
						}

					}
				} else {
					// An empty current value shows an empty editor and turns checking back on for
					// the parameter.
					editor.setValue("");
					correspondingParameter.setHasCheck(true);
				}
				return editor;
			} else {
				// On reuse the editor is refreshed from the current value string, trimmed, rather
				// than from the comment.
				editor.setDefaultValue(correspondingParameter.getDefaultValue());
				String currentValue = correspondingParameter.getCurrentValueString();
				fontSelectionnedMenuItem = STFonts.getFONT_XSMALL_BOLD();
				fontNotSelectionnedMenuItem = STFonts.getFONT_XSMALL_REGULAR();
				updatePopupMenu(currentValue, editor);
				currentValue = currentValue.trim();
				editor.setValue(currentValue);
				return editor;
			}
		} // for hexadecimal values
		else if ((correspondingParameter.isHexadecimalType())) {
			if (editor == null) {
				// Same first-call caching as the integer editor, but the parameter's check flag is
				// not changed in this branch.
				editor = new HexaDecimalEditor();
				if (!correspondingParameter.isNoCheckOpt()) {
					editor.removeNoCheckOption();
				}
				editor.setDefaultValue(correspondingParameter.getDefaultValue());
				String currentValue = correspondingParameter.getCurrentValueString();
				fontSelectionnedMenuItem = STFonts.getFONT_XSMALL_BOLD();
				fontNotSelectionnedMenuItem = STFonts.getFONT_XSMALL_REGULAR();
				updatePopupMenu(currentValue, editor);
				if ((currentValue) != null && !currentValue.isEmpty()) {
					// Decimal mode shows the current comment when the value is valid, otherwise
					// the default.
					if (editor.getDecimalItem().getState()) {
						try {
							if (correspondingParameter.hasValidValue()) {
								editor.setValue(correspondingParameter.getCurrentValueComment());
							} else {
								editor.setValue(correspondingParameter.getDefaultValue());
							}
						} catch (Exception e) {
							// don't display any thing if there's an issue
							editor.setValue("");
						}

					} else {
						editor.setValue(correspondingParameter.getCurrentValueComment());
					}
				} else {
					editor.setValue("");
				}
				return editor;
			} else {
				// On reuse only the default and fonts are refreshed; the value and menu state from
				// the earlier call stay as they were.
				editor.setDefaultValue(correspondingParameter.getDefaultValue());
				fontSelectionnedMenuItem = STFonts.getFONT_XSMALL_BOLD();
				fontNotSelectionnedMenuItem = STFonts.getFONT_XSMALL_REGULAR();
				return editor;
			}
		} else if (correspondingParameter.isPolynomialType() || correspondingParameter.isPolynomialOddType()) {
			// The polynomial is held as a long; text that is not a whole number, e.g. "X3+X0",
			// lands in the catch and shows an empty editor.
			PolynomialEditor polynomialPropertyEditor = new PolynomialEditor();
			String currentValue = correspondingParameter.getCurrentValueString();
			if ((currentValue) != null && !currentValue.isEmpty()) {
				try {
					if (correspondingParameter.hasValidValue()) {
						polynomialPropertyEditor.setValue(Long.parseLong(correspondingParameter.getCurrentValueComment()));
					} else {
						polynomialPropertyEditor.setValue(Long.parseLong(correspondingParameter.getDefaultValue()));
					}
				} catch (Exception e) {
					// don't display any thing if there's an issue
					polynomialPropertyEditor.setValue("");
				}

			} else {
				polynomialPropertyEditor.setValue("");
			}

			return polynomialPropertyEditor;
		} else if (correspondingParameter.isDecimalType()) {
			if (editor == null) {
				// Same caching pattern; in decimal mode the text is parsed as a long, so text that
				// is not a whole number lands in the catch and clears the editor.
				editor = new DecimalEditor();
				if (!correspondingParameter.isNoCheckOpt()) {
					editor.removeNoCheckOption();
				}
				editor.setDefaultValue(correspondingParameter.getDefaultValue());
				String currentValue = correspondingParameter.getCurrentValueString();
				fontSelectionnedMenuItem = STFonts.getFONT_XSMALL_BOLD();
				fontNotSelectionnedMenuItem = STFonts.getFONT_XSMALL_REGULAR();
				updatePopupMenu(currentValue, editor);
				if ((currentValue) != null && !currentValue.isEmpty()) {
					if (editor.getDecimalItem().getState()) {
						try {
							if (correspondingParameter.hasValidValue()) {
								editor.setValue(
										Long.parseLong(correspondingParameter.getCurrentValueComment()));
							} else {
								editor.setValue(
										Long.parseLong(correspondingParameter.getDefaultValue()));
							}
						} catch (Exception e) {
							// don't display any thing if there's an issue
							editor.setValue("");
						}
					} else {
						// Outside decimal mode the current comment is shown unparsed.
						editor.setValue(correspondingParameter.getCurrentValueComment());
					}
				} else {

					editor.setValue("");
				}
				return editor;
			} else {
				// As in the hexadecimal branch, reuse leaves the previous value and menu state in
				// place.
				editor.setDefaultValue(correspondingParameter.getDefaultValue());
				fontSelectionnedMenuItem = STFonts.getFONT_XSMALL_BOLD();
				fontNotSelectionnedMenuItem = STFonts.getFONT_XSMALL_REGULAR();
				return editor;
			}
		} else if (correspondingParameter.isSubtitleType()) {
			// Subtitle rows get no editor at all.
			return null;

		} // we create a file editor
		else if (correspondingParameter.isPathType() | correspondingParameter.isFileType()
				| (correspondingParameter.isExeFileType())) {
			PathEditor pathPropertyEditor;
			if (correspondingParameter.isExeFileType()) {
				// For executables the file-name part of the current value becomes the filter, e.g.
				// "tools/make.exe" gives "make.exe".
				String pathFilter = new File(correspondingParameter.getCurrentValue()).getName();
				pathPropertyEditor = new PathEditor(type, pathFilter);
			} else {
				pathPropertyEditor = new PathEditor(type, null);
			}
			String currentValue = correspondingParameter.getCurrentValueString();

			if ((currentValue) != null && !currentValue.isEmpty()) {
				try {
					if (correspondingParameter.hasValidValue()) {
						pathPropertyEditor.setValue(correspondingParameter.getCurrentValueComment());
					} else {
						pathPropertyEditor.setValue(correspondingParameter.getDefaultValue());
					}
				} catch (Exception e) {
					// don't display any thing if there's an issue
					pathPropertyEditor.setValue("Select a valid path");
				}
			} else {
				// An empty current value, or a failure above, shows a prompt text instead of a
				// path.
				pathPropertyEditor.setValue("Select a valid path");
			}

			return pathPropertyEditor;
		} // we create a String editor
		else {
			// All remaining types get a plain text editor.
			StringPropertyEditor stringPropertyEditor = new StringPropertyEditor();
			return stringPropertyEditor;
		}
	}

	/**
	 * Updates the states and fonts of the popup menu items.
	 */
	public void updatePopupMenu(String currentValue, NumberEditor propertyEditor) {
		// Three exclusive modes are set: no-check, hex or decimal; each sets both the current and
		// the "last" state, and the constructor's listener reads the last no-check state.
		if (!correspondingParameter.getHasCheck()) {
			propertyEditor.setHexaState(false);
			propertyEditor.setLastHexaState(false);
			propertyEditor.getHexaItem().setFont(fontNotSelectionnedMenuItem);
			propertyEditor.setDecimalState(false);
			propertyEditor.setLastDecimalState(false);
			propertyEditor.getDecimalItem().setFont(fontNotSelectionnedMenuItem);
			propertyEditor.setNoCheckState(true);
			propertyEditor.setLastNoCheckState(true);
			propertyEditor.getCheckItem().setFont(fontSelectionnedMenuItem);
		} else if (currentValue.startsWith("0x")) {
			// A current value such as "0x1F" selects hex mode; "31" falls through to decimal mode.
			propertyEditor.setHexaState(true);
			propertyEditor.setLastHexaState(true);
			propertyEditor.getHexaItem().setFont(fontSelectionnedMenuItem);
			propertyEditor.setDecimalState(false);
			propertyEditor.setLastDecimalState(false);
			propertyEditor.getDecimalItem().setFont(fontNotSelectionnedMenuItem);
			propertyEditor.setNoCheckState(false);
			propertyEditor.setLastNoCheckState(false);
			propertyEditor.getCheckItem().setFont(fontNotSelectionnedMenuItem);
		} else {
			propertyEditor.setHexaState(false);
			propertyEditor.setLastHexaState(false);
			propertyEditor.getHexaItem().setFont(fontNotSelectionnedMenuItem);
			propertyEditor.setDecimalState(true);
			propertyEditor.setLastDecimalState(true);
			propertyEditor.getDecimalItem().setFont(fontSelectionnedMenuItem);
			propertyEditor.setNoCheckState(false);
			propertyEditor.setLastNoCheckState(false);
			propertyEditor.getCheckItem().setFont(fontNotSelectionnedMenuItem);
		}
	}

	/**
	 * Return a TableCellRenderer according to the type of the parameter
	 *
	 * @return the table cell renderer
	 */
	public TableCellRenderer getTableCellRenderer() {
		// Boolean parameters get a checkbox renderer; every other type, numeric or not, gets a
		// NumberCellRenderer built on the parameter.
		Parameter param = correspondingParameter;
		if (param.isBooleanType()) {
			return new BooleanCellRenderer();
		} else if (param.isIntNumberType() || param.isDoubleType() || param.isDoubleReadOnlyType()
				|| param.isDecimalType() || param.isIntegerReadOnlyType()) {
			return new NumberCellRenderer(param);
		} else {
			return new NumberCellRenderer(param);
		}
	}

	/**
	 * This method defines the Name, Display Name, type, editable value and
	 * category.
	 */
	private void setPropertyGraphicalParameters() {

		// Name and display name are set before updateShortDescription runs, because the tooltip
		// text is built from super.getDisplayName and super.getName.
		super.setCategory(correspondingParameter.getGroup());
		super.setName(correspondingParameter.getName());
		setDisplayName(correspondingParameter.getComment());
		// The declared type is Boolean for every parameter, whatever kind of value it holds.
		setType(Boolean.class);
		setEditable(correspondingParameter.isEditable());

		if (correspondingParameter.isBooleanType()) {
			// Booleans are stored as Boolean objects so the checkbox editor and renderer get the
			// right kind of value; other types show their comment text.
			super.setValue(Boolean.valueOf(correspondingParameter.getCurrentValueString()));
		} else {
			super.setValue(correspondingParameter.getCurrentValueComment());
		}
		// The tooltip is built last, once the value is set, because it reads getValue.
		updateShortDescription();
	}

	/** this property allows us to not re ask the user if an error message occurs */
	private boolean fireError = true;

	/**
	 * This method sets the new value of this parameter.
	 */
	public void updateParamValue() {
		// The old value is captured first so every rejection path can restore it.
		String oldValue = correspondingParameter.getCurrentValueString();
		if (getValue() != null) {
			String newValue = getValue().toString();

			// List rows hold the comment text shown in the combo, so the parameter maps it back to
			// its real value; no validation is done here.
			if (correspondingParameter.isListType()) {
				// it is necessary to reset the current value associated to the
				// comment
				correspondingParameter.setCurrentValueFromitsComment(newValue);
				return;
			}
			if (!correspondingParameter.getHasCheck()) {
				// Without a check, blank input reverts to the old value and anything else is
				// stored unvalidated.
				if (newValue.trim().isEmpty()) {
					correspondingParameter.setCurrentValue(oldValue);
					setValue(oldValue);
				} else {
					correspondingParameter.setCurrentValue(newValue);
				}
				return;
			}
			else if (correspondingParameter.isPossibleValue(newValue)) {
				// Values the parameter accepts as possible are stored directly.
				correspondingParameter.setCurrentValue(newValue);
			} // It is not a possible value
			else {
				// fireError is cleared around setValue(oldValue) so that any call back into this
				// method during that reset skips this error block.
				if (fireError) {
					// The dialog shows the reference parameter's diagnostic; with no diagnostic
					// the rejection is silent.
					String msg = correspondingParameter.getRefParameter().getValueDiagnostic();
					if (msg != null) {
						GuiUtils.showOptionDialog(null, msg, "Error", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, MXGuiUtils.getApplicationIcon());
					}
					if (correspondingParameter.isIntNumberType()) {
						// For integer-number parameters the rejected value is still stored when
						// the editor's previous check state is off; otherwise the parameter keeps
						// its old value.
						if (!editor.isPreviousCheckState()) {
							correspondingParameter.setCurrentValue(newValue);
						}

					} else {
						// Other types put the old value back into the parameter.
						correspondingParameter.setCurrentValue(oldValue);
					}
					fireError = false;
					setValue(oldValue);
					fireError = true;
				}
			}
		} else {
			// A null sheet value is replaced by the parameter's current value.
			setValue(oldValue);
		}
	}

	/**
	 * Creates the an aritificial indent.
	 *
	 * @param initialParamComment
	 *            the a string
	 * @param  paramHasChanged
	 *            the bool to determine if the parameter has changed
	 * @param  missingValue the bool to define if the parameters must a value
	 */
	private String createAnAritificialIndent(String initialParamComment, boolean paramHasChanged, boolean missingValue) {

		// The prefix is 15 spaces normally, 15 characters with "!" at index 7 for a missing value,
		// or 14 with "*" at index 7 when changed by a dependency; e.g. "Clock" becomes seven
		// spaces, "*", six spaces, then "Clock".
		String whightSpace = " ";

		String paramComment = "";
		// The dependency marker takes priority: a changed parameter shows "*" even when its value
		// is also missing.
		if (!paramHasChanged) {
			if (!missingValue) {
				for (int i = 0; i < INDENTATION; i++) {

					paramComment += whightSpace;
				}
			}else
			{
				for (int i = 0; i < INDENTATION; i++) {
					
					if (i==7)
					paramComment += "!";
					else
						paramComment += whightSpace;
				}
			}
		} else {
			// This prefix is one character shorter than the other two.
			for (int i = 0; i < (INDENTATION -1); i++) {
				if (i==7)
				paramComment += "*";
				else
					paramComment += whightSpace;
			}
		}

		// we add an artificial indentation
		paramComment += initialParamComment;

		// The result replaces the plain comment as the label shown in the tree.
		return paramComment;

	}
}
