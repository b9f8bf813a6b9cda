/*
 * Shows the parameters that a ParamManager holds for one tab as a categorized property sheet, and
 * pushes each edit back into the manager. The constructor reads the advanced-parameters checkbox
 * state from ToolPreferences, fetches the matching parameters and wraps them in ParameterProperty
 * rows; renderers and editors are taken from each row. When a row changes, the listener takes a
 * snapshot of the IP's required parameters and calls verifyFieldAction, which stores the value,
 * walks the dependents and rebuilds the sheet. Group fold states live in a static map shared by
 * every instance and are saved to preferences under keys cut to 80 characters. apply, save and
 * cancel persist or restore this state.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheet;
import com.l2fprod.common.propertysheet.PropertyEditorFactory;
import com.l2fprod.common.propertysheet.PropertyRendererFactory;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.propertysheet.PropertySheetTableModel;
import com.l2fprod.common.swing.renderer.BooleanCellRenderer;
import com.l2fprod.common.swing.renderer.DefaultCellRenderer;
import com.st.components.swing.ComboBoxEditor;
import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.peripheralpanel.PeripheralTree;
import com.st.microxplorer.peripheralpanel.Treenode;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.cellprocessing.NumberEditor;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.util.DuplicationUtils;
import com.st.microxplorer.plugins.ipmanager.util.ExternalApplication;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("all")
public class IpParametersView extends PropertySheetPanel {

  final static Logger log = LogManager.getLogger(IpParametersView.class
      .getName());
  private final boolean DEBUG = false;
  private static final long serialVersionUID = 1L;
  /**
   * Picks which parameters getIpParameters returns and is part of every preference key, so views
   * on different tabs keep separate checkbox and column settings.
   */
  private String tabName = "default";
  /**
   * Holds the row from the most recent property-change event.
   */
  private ParameterProperty selectedProperty;
  /**
   * Set true when the change listener starts and set back to false at the end of
   * verifyFieldAction.
   */
  private boolean bLock;

  /**
   * verifyFieldAction uses it to write the parameter list to Java preferences when the edited
   * row's name matches its application name.
   */
  private ExternalApplication externalAppli = new ExternalApplication();


  /**
   * Leaves paramManager and all the lists null, so any method that rebuilds, saves or looks up
   * parameters needs a view built by one of the other constructors.
   */
  public IpParametersView() {
  }

  public IpParametersView(ParamManager paramManager) {
    this(paramManager, "default");
  }

  /**
   * paramManager and tabName must be assigned first, because the checkbox key read next is built
   * from both. The lists must exist before populateCollectionProperties appends to them.
   */
  public IpParametersView(final ParamManager paramManager, String tabName) {
    this.paramManager = paramManager;
    this.tabName = tabName;

    /*
     * Restore advancedParameterCbx from Pref and get the matching parameters
     */
    Boolean advanced = restoreAdvancedParameterCbxState();
    // With advanced false the list omits advanced parameters. Later rebuilds read the checkbox
    // directly instead.
    final List<Parameter> simpleModel = paramManager.getIpParameters(tabName,
        advanced);
    paramManager.saveParameterToBeThenRestored();
    properties = new ArrayList<ParameterProperty>();
    parameters = new ArrayList<Parameter>();
    oldGroups = new ArrayList<String>();
    newGroups = new ArrayList<String>();
    listDependencies = new ArrayList<String>();

    // In category mode, group header rows have no parent item; the save and restore methods use
    // that to tell headers from property rows.
    this.setMode(PropertySheet.VIEW_AS_CATEGORIES);

    // To have a larger rows heigth
    getTable().setRowHeight(getTable().getRowHeight() + STGuiConst.resizeInt(4.0));

    // The cast in the property-based overload requires every property in the sheet to be a
    // ParameterProperty. The type-based overload returns a boolean renderer only for primitive
    // boolean.
    setRendererFactory(new PropertyRendererFactory() {
      @Override
      public TableCellRenderer createTableCellRenderer(Class type) {
        if (type == Boolean.TYPE) {
          return new BooleanCellRenderer();
        }
        return new DefaultCellRenderer();
      }

      @Override
      public TableCellRenderer createTableCellRenderer(Property property) {
        ParameterProperty paramProperty = (ParameterProperty) property;
        return paramProperty.getTableCellRenderer();
      }
    });

    hideSortingButton();
    hideToggleButton();
    setDescriptionVisible(true);
    setEnabled(true);

    // The listener below checks this again after every edit, so the checkbox can reappear once an
    // advanced parameter exists in the tab.
    if (!paramManager.isThereAtLeastOneParamAdvanced(tabName)) {
      hideAdvancedParameterCbx();
    }
    getAdvancedParameterCbx().setAction(new advancedParameterAction());

    // Each row supplies its own editor, so the editor kind (number, combo and so on) is decided by
    // ParameterProperty, not by the value's class.
    setEditorFactory(new PropertyEditorFactory() {
      @Override
      public PropertyEditor createPropertyEditor(Property property) {
        ParameterProperty paramProperty = (ParameterProperty) property;
        return paramProperty.getPropertyEditor();
      }
    });

    // A null or empty list only logs a warning. The sheet stays empty but the listener and fold
    // restore are still installed.
    if ((simpleModel != null) && (!simpleModel.isEmpty())) {
      populateCollectionProperties(simpleModel);
    } else {
      log.warn("Warning: This peripheral hasn't parameters");
    }
    PropertyChangeListener listener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        bLock = true;
        clearSearchTextField();
        ParameterProperty paramProperty = (ParameterProperty) evt.getSource();
        selectedProperty = paramProperty;

        // The snapshot has to exist while verifyFieldAction rebuilds, because
        // populateCollectionProperties marks any row whose reference is missing from it as changed
        // by a dependency. It is nulled right after, so checkbox or cancel rebuilds mark nothing.
        savedParametersBeforePropertyChange = paramManager.getIp()
            .getAllRequiredRefParametersVariable();

        verifyFieldAction(paramProperty);

        if (paramManager.isThereAtLeastOneParamAdvanced(getTabName())) {
          showAdvancedParameterCbx();
        } else {
          hideAdvancedParameterCbx();
        }
        // Removing from Memory the backup copy.
        savedParametersBeforePropertyChange = null;

      }
    };
    addPropertySheetChangeListener(listener);

    // Runs after the rows exist, because it toggles the table items they create.
    restoreTheGroupAndProperietiesStatesFromPref();
  }

  /**
   * Adds the row's position in properties to the 1-based position of its category in the manager's
   * group list, counting one header row per group. Example: properties index 3 in the second group
   * gives 3 + 2 = 5. An unknown row yields properties.size() plus a group number.
   */
  private int getPropertyIndexOnTable(ParameterProperty paramProperty) {
    int indexOnProperties = 0;
    for (ParameterProperty property : properties) {
      if (property.getUniqueID().equals(paramProperty.getUniqueID())) {
        break;
      }
      indexOnProperties++;
    }

    String propertyCategory = paramProperty.getCategory();
    List<String> groups = paramManager.getParamGroups();
    int groupNum = 1;
    for (String group : groups) {
      if (group.equalsIgnoreCase(propertyCategory)) {
        break;
      }
      groupNum++;
    }
    return indexOnProperties + groupNum;
  }

  /*
   * Recursively find parameters depending on this parameter (directly
   * and indirectly).
   */
  protected void createDependingList(Parameter param) {
    MxSystem.getMxSystem().refreshing(true);

    for (RefParameter pramNameChild : param.getDependencies()) {
      Parameter paramChild = paramManager.getParam(pramNameChild);
      // listDependencies serves both as the result and as the visited set. If A depends on B and B
      // on A, starting from A adds B, then A, and the recursion stops there. Each dependent is
      // updated before its own dependents are visited.
      if (!listDependencies.contains(paramChild.getUniqueId())) {

        listDependencies.add(paramChild.getUniqueId());
        paramManager.updateIpParameter(paramChild);

        createDependingList(paramChild);
      }
    }
    MxSystem.getMxSystem().refreshing(false);
  }

  // Return the index of the property on the table and corrected to include
  // group and subgroup parameters.
  private int getPropertyIndex(ParameterProperty paramProperty) {
    int indexOnProperties = 0;
    for (int i = 0; i < getTable().getRowCount(); i++) {
      PropertySheetTableModel.Item item = getTable().getSheetModel().getPropertySheetElement(i);
      if (item.getParent() != null) {
        ParameterProperty p = (ParameterProperty) item.getProperty();
        if (paramProperty.getUniqueID().equals(p.getUniqueID())) {
          return indexOnProperties;
        }
      }
      indexOnProperties++;
    }
    return indexOnProperties;
  }

  /**
   * Returns the first row whose parameter equals clParameter and sits in the same group, treating
   * null and empty groups as equal. Returns null when none match.
   */
  protected ParameterProperty getProperty(Parameter clParameter) {
    ParameterProperty clParamProperty = null;
    boolean bFound = false;
    // Retrieves list index
    for (int iIndex = 0; (iIndex < properties.size()) && (bFound == false); iIndex++) {
      Parameter clTempParam = properties.get(iIndex)
          .getCorrespondingParameter();

      //if the names of 2 parameters are the same but not group or sub group.
      if (clTempParam.equals(clParameter)) {
        String sTempGroup = clTempParam.getGroup();
        String sGroup = clParameter.getGroup();

        //if the both are null or empty, or the groups are equal
        if ((((sTempGroup == null) || sTempGroup.isEmpty()) && ((sGroup == null) || sGroup
            .isEmpty()))
            || ((sTempGroup != null) && sTempGroup.equals(sGroup))) {
          clParamProperty = properties.get(iIndex);
          bFound = true;
        }
      }
    }

    return clParamProperty;
  }

  /**
   * Fold states must be saved before the rows are removed, and the group list and selected row
   * taken before the lists are cleared. With a DuplicationUtils manager and no row to reselect,
   * the manager is refreshed without flushing its cache.
   */
  protected void rebuild(ParameterProperty oldSelectedParameterProperty) {
    saveTheGroupAndProperietiesStatesToPref();

    createGroupList(oldGroups);
    // -1 when nothing is selected, in which case no selection is restored unless a property was
    // passed in.
    int row = getTable().getSelectedRow();

    for (DefaultProperty property : properties) {
      removeProperty(property);
    }
    properties.clear();
    parameters.clear();
    if (paramManager instanceof DuplicationUtils
        && oldSelectedParameterProperty == null) {
      paramManager.updateIpParametersWithoutFlushCache();
    } else {
      paramManager.updateIpParameters();
    }

    // Uses the live checkbox state, so toggling it and rebuilding is enough to show or hide
    // advanced parameters.
    parameters = paramManager.getIpParameters(tabName,
        getAdvancedParameterCbx().isSelected());

    populateCollectionProperties(parameters);

    restoreTheGroupAndProperietiesStatesFromPref();

    try {
      if (oldSelectedParameterProperty != null) {
        row = getPropertyIndex(oldSelectedParameterProperty);
      }
      if (row > -1) {
        getTable().setRowSelectionInterval(row, row);
      }
    } catch (Exception e) {
      log.info("Can not make a Row selection. Row index : " + row
          + " out of range.");
    }

    // Old and new values differ and are non-null, so PropertyChangeSupport never drops this event
    // as a no-change.
    paramManager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED",
        "dont care", "never mind");

    if (paramManager.getIp() instanceof ThirdPartySw) {
      paramManager.changeSupport.firePropertyChange(
          "TAB_STATUS_CHANGED", "dont care", "never mind");
    }

  }

  /**
   * Tears the sheet down and refreshes the manager like rebuild, but adds no rows back, so the
   * sheet stays empty and parameters stays cleared.
   */
  protected void rebuildAll(ParameterProperty oldSelectedParameterProperty) {
    saveTheGroupAndProperietiesStatesToPref();

    createGroupList(oldGroups);

    for (DefaultProperty property : properties) {
      removeProperty(property);
    }
    properties.clear();
    parameters.clear();
    paramManager.updateIpParameters();
  }

  /**
   * Collects distinct groups in order of first appearance, null included once. Example: A, B, A,
   * null gives [A, B, null].
   */
  private void createGroupList(List<String> groups) {

    groups.clear();
    String group;
    for (Parameter param : parameters) {
      group = param.getGroup();
      if (!groups.contains(group)) {
        groups.add(group);
      }
    }

  }

  /**
   * Header rows are keyed by IP name plus row name. A property row whose parent has its own parent
   * stores that parent's state under IP name, parent name and parent unique ID. A parent with
   * several children is written once per child with the same value. Entries are only added or
   * overwritten, never removed.
   */
  public void saveTheGroupStates() {
    for (int i = 0; i < getTable().getRowCount(); i++) {
      PropertySheetTableModel.Item item = getTable().getSheetModel().getPropertySheetElement(i);
      if (item.getParent() == null) {
        String state = "";
        if (item.isVisible() == true) {
          state = "true";
        } else {
          state = "false";
        }
        groupStates.put(paramManager.getIp().getName() + item.getName(),
            state);
      } else {
        PropertySheetTableModel.Item parent = item.getParent();
        if (parent.getParent() != null) {
          String state = "";
          if (parent.isVisible() == true) {
            state = "true";
          } else {
            state = "false";
          }
          ParameterProperty p = (ParameterProperty) parent.getProperty();
          groupStates.put(paramManager.getIp().getName()
              + parent.getName() + p.getUniqueID(), state);

        }
      }
    }

  }

  public void restoreTheGroupAndProperietiesStatesFromPref() {
    ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
    // getRowCount is re-read on every pass because toggling a header hides or shows its child
    // rows.
    for (int i = 0; i < getTable().getRowCount(); i++) {
      PropertySheetTableModel.Item item = getTable().getSheetModel().getPropertySheetElement(i);
      if (item.getParent() == null) {
        String key = item.getName();
        // An HTML row name is reduced to the text after its first "&nbsp", with the closing tags
        // removed. At least one "&nbsp" must be present, or list[1] throws.
        if (item.getName().contains("</html>")) {
          String[] list = item.getName().split("&nbsp");
          String kTmp = list[1].replace("</font></b></html>", "").trim();
          key = kTmp;
        }
        String keyTemp = paramManager.getIp().getName() + key;
        // Cut to 80 characters as in saveTheGroupAndProperietiesStatesToPref, so both compute the
        // same key. Only "false" toggles a group, so a missing key keeps the default fold state.
        if (keyTemp.length() > 80)
          keyTemp = keyTemp.substring(0, 80);
        String value = prefs.readString(keyTemp, null);
        if ((value != null) && (value.contentEquals("false"))) {
          item.toggle();
        }
      } else {
        PropertySheetTableModel.Item parent = item.getParent();
        if (parent.getParent() != null) {
          ParameterProperty p = (ParameterProperty) parent.getProperty();
          String key = parent.getName();
          if (parent.getName().contains("</html>")) {
            String[] list = parent.getName().split("&nbsp");
            String kTmp = list[1].replace("</font></b></html>", "")
                .trim();
            key = kTmp;
          }
          String keyTemp = paramManager.getIp().getName() + key
              + p.getUniqueID();
          if (keyTemp.length() > 80)
            keyTemp = keyTemp.substring(0, 80);
          String value = prefs.readString(keyTemp, null);
          if ((value != null) && (value.contentEquals("false"))) {
            parent.toggle();
          }
        }
      }
    }
  }

  /**
   * Example key: IP "ADC1", tab "default" gives "microxplorer ADC1 tabName : default
   * advancedParametersCbx". Past 80 characters, the shorter IP-and-tab key is used, the same rule
   * as saving. Boolean.parseBoolean(null) returns false, so with no stored value the checkbox is
   * unchecked.
   */
  private Boolean restoreAdvancedParameterCbxState() {
    boolean cbxState = false;
    ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
    String key = microxplorer + " " + paramManager.getIp().getName()
        + " tabName : " + tabName + " " + advancedParametersCbx;
    if (key.length() > 80) {
      key = paramManager.getIp().getName() + " tabName : " + tabName;
    }

    String cbxStateStr = prefs.readString(key, null);
    try {
      cbxState = Boolean.parseBoolean(cbxStateStr);
      getAdvancedParameterCbx().setSelected(cbxState);
    } catch (Exception e) {
      log.info("Can not make a restoring of advancedParameterCkbs sate(normal if it is a first call or when the cbx is no more available.");
    }
    return cbxState;
  }

  private void saveAdvancedParameterCbxState() {
    ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();

    String key = microxplorer + " " + paramManager.getIp().getName()
        + " tabName : " + tabName + " " + advancedParametersCbx;
    // Stored as the text "true" or "false", which parseBoolean reads back.
    String value = "" + getAdvancedParameterCbx().isSelected();

    if (key.length() > 80) {
      key = paramManager.getIp().getName() + " tabName : " + tabName;
    }

    prefs.writeString(key, value);
  }

  /**
   * Reads widths for columns 0 and 1 under the keys saveColumnWidths writes. Auto-resize is
   * switched off first so JTable does not redistribute the width that was set.
   */
  private void restoreColumnWidths() {
    ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();

    for (int i = 0; i < 2; i++) {
      String columnWidth = prefs.readString("stm_microxplorer."
          + paramManager.getIp().getName() + " tabName : "
          + tabName + " " + columnWidthKey + " " + i, null);
      if (columnWidth != null) {
        try {
          int width = Integer.parseInt(columnWidth);

          TableColumnModel colModel = getTable()
              .getColumnModel();
          TableColumn col = colModel.getColumn(i);

          log.info(" Column set width: " + i + ": " + width);

          getTable().setAutoResizeMode(
              javax.swing.JTable.AUTO_RESIZE_OFF);

          col.setPreferredWidth(width);

          log.info(" Column real width: " + i + ": "
              + col.getPreferredWidth());
        } catch (Exception e) {
          log.info("Can not restore column width for "
              + paramManager.getIp().getName()
              + "Configuration Dailog.");
        }
      }
    }
  }

  /*
   * Save all the Column widths.
   */
  private void saveColumnWidths() {
    ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();

    TableColumnModel colModel = getTable().getColumnModel();

    TableColumn col = colModel.getColumn(0);
    prefs.writeString("stm_microxplorer." + paramManager.getIp().getName()
            + " tabName : " + tabName + " " + columnWidthKey + " 0", ""
            + col.getPreferredWidth());
    log.info("Save Column width 0: " + col.getPreferredWidth());

    col = colModel.getColumn(1);
    prefs.writeString("stm_microxplorer." + paramManager.getIp().getName()
            + " tabName : " + tabName + " " + columnWidthKey + " 1", ""
            + col.getPreferredWidth());
    log.info("Save Column width 1: " + col.getPreferredWidth());

  }

  /**
   * Writes every entry of the static map, including entries added by views of other IPs or tabs.
   * For an HTML name, the IP prefix before "<html>" is kept and the segment after the first
   * "&nbsp" is appended with its closing tags removed. Example:
   * "ADC1<html><b>&nbspMode</font></b></html>" becomes "ADC1Mode", the same key the restore
   * builds.
   */
  public void saveTheGroupAndProperietiesStatesToPref() {

    saveTheGroupStates();

    ToolPreferences prefs = ToolPreferences.getPreferencesAccessor();
    for (Map.Entry<String, String> entry : groupStates.entrySet()) {
      String key = entry.getKey();
      if (key.contains("</html>")) {
        String[] list = key.split("&nbsp");
        String kTmp = list[1].replace("</font></b></html>", "").trim();
        key = key.substring(0, key.indexOf("<html>"));
        key = key + kTmp;
      }
      String value = entry.getValue();
      if (key.length() > 80)
        key = key.substring(0, 80);
      prefs.writeString(key, value);
    }

  }

  /**
   * Only integer-typed parameters are touched. A row whose editor is not a NumberEditor counts as
   * checked and has its no-check flag removed. Header rows have no property and are skipped.
   */
  public void saveThePopupStates() {

    for (int i = 0; i < getTable().getRowCount(); i++) {
      PropertySheetTableModel.Item item = getTable().getSheetModel().getPropertySheetElement(i);
      ParameterProperty paramProperty = (ParameterProperty) item
          .getProperty();
      if (paramProperty != null) {
        Parameter param = paramProperty.getCorrespondingParameter();

        if (param != null) {
          if (param.isIntNumberType()) {

            NumberEditor editor = null;
            if (paramProperty.getPropertyEditor() instanceof NumberEditor)
              editor = (NumberEditor) paramProperty.getPropertyEditor();
            if ((editor != null) && (editor.isLastNoCheckState())) {
              paramManager.getIp().setNoCheckForParameter(param.getName(),
                  param.getId());
            } else {
              paramManager.getIp().removeNoCheckForParameter(
                  param.getName(), param.getId());
            }
          }
        }
      }

    }
  }

  public void rebuild() {
    rebuild(null);
  }

  public void rebuildAll() {
    rebuildAll(null);
  }

  private void setParameters(List<Parameter> collection) {
    parameters = collection;
  }

  /**
   * When curentValue is null or empty, values must have at least one entry, since the first entry
   * becomes the selection.
   */
  public static class ComboEditor extends ComboBoxEditor {
    public ComboEditor(String curentValue, String[] values,
                       java.util.List<String> tooltips) {
      super(tooltips);

      setAvailableValues(values);

      if ((curentValue != null) && (!curentValue.equals(""))) {
        setValue(curentValue);
      } else {
        setValue(values[0]);
      }
    }
  }

  class advancedParameterAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public advancedParameterAction() {
      super("Show Advanced Parameters", null);
      putValue(SHORT_DESCRIPTION,
          "Show/Hide advanced Parameters");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The state is saved before rebuild so the preference matches the checkbox that rebuild
      // reads.
      saveAdvancedParameterCbxState();
      rebuild();
      clearSearchTextField();
    }
  }

  public String getTabName() {
    return tabName;
  }

  /**
   * Rebuilds at once, so rows switch to the new tab's parameters and the new tab's fold states are
   * restored.
   */
  public void setTabName(String tabName) {
    this.tabName = tabName;
    rebuild();
  }

  public void refreshAdvancedParameterCbx(String tabName) {
    if (!paramManager.isThereAtLeastOneParamAdvanced(tabName)) {
      hideAdvancedParameterCbx();
    } else {
      showAdvancedParameterCbx();
    }
  }

  private static final String microxplorer = "microxplorer";
  private static final String columnWidthKey = "columnWidth";
  private static final String advancedParametersCbx = "advancedParametersCbx";

  /**
   * All parameters available in the IP
   */
  protected List<Parameter> parameters;

  protected ParamManager paramManager;
  protected List<ParameterProperty> properties;
  /**
   * Unique IDs reached by the latest dependency walk. It is cleared at the start of each
   * verifyFieldAction and by resetChangesOnProprieties.
   */
  protected List<String> listDependencies;
  /**
   * Rebuilt from the current parameters by createGroupList at the start of each rebuild.
   */
  protected List<String> oldGroups;
  protected List<String> newGroups;
  /**
   * The parameter save before performing any changes on properties. used to
   * determine if the parameter has changed are due to changes on other
   * parameter or it is a set by the user manually.
   */
  public List<RefParameter> savedParametersBeforePropertyChange = null;
  /**
   * Save the Groups and subgroups states using the group and subgroup names as
   * a key.
   */
  static Map<String, String> groupStates = new HashMap<String, String>();

  /**
   * true if the group/subgroup foldable panel is opened by default, false
   * otherwise
   */
  public Map<String, Boolean> defaultStates = new HashMap<String, Boolean>();


  /**
   * Matches names case-insensitively and returns the first hit, or null when none match.
   */
  protected final Parameter getParameter(String propertyName) {
    for (Parameter paramIterartor : parameters) {
      if (paramIterartor.getName().equalsIgnoreCase(propertyName)) {
        return paramIterartor;
      }
    }
    return null;
  }

  private void resetChangesOnProprieties() {
    listDependencies.clear();
    rebuild();
  }

  /*
   * Initialize properties collection from the Parameters list and keeps them
   * linked.
   */
  @SuppressWarnings("null")
  private void populateCollectionProperties(List<Parameter> collection) {
    // Do some verification and checkings on Parameters before populating.
    try {
      // A failure in a subclass hook is logged and swallowed so the sheet is still populated.
      doSpecificStaffOnParametersBeforePopulating(collection);
    } catch (Exception e) {
      log.info("Exception catched for Pug-in specific treatment");
      log.error("", e);
    }

    setParameters(collection);
    // init Parameters
    for (Parameter param : collection) {
      // Parameters reporting isParentParameter get no row of their own. A row's sub-parameters
      // become sub-properties nested under it.
      if (!param.isParentParameter()) {
        ParameterProperty property = new ParameterProperty(param);
        RefParameter refparam = param.getRefParameter();
        // Only applies during a listener-driven rebuild, while the snapshot is non-null and
        // non-empty.
        if (savedParametersBeforePropertyChange != null
            && !savedParametersBeforePropertyChange.isEmpty()
            && !refparam.existsIn(savedParametersBeforePropertyChange)) {
          property.setChangedDueToDependency(true);
        }
        if (param.getCurrentValueComment() == null) {
          property.setMissingDefaultValueBool(true);
        }

        // Runs after both flags above are set on the property.
        property.updateShortDescription();

        if (param.getSubParameters() != null) {
          for (Parameter subParam : param.getSubParameters()) {
            ParameterProperty subProperty = new ParameterProperty(
                subParam);
            property.addSubProperty(subProperty);
          }
        }
        properties.add(property);
      }
    }
    try {
      // The hook sees the full list before any row is added, so it can still change or reorder
      // them.
      doSpecificStaffOnPropertiesBeforePopulating(properties);
    } catch (Exception e) {
      log.info("Exception catched for Pug-in specific treatment");
      log.error("", e);
    }

    // properties displaying
    for (Property p : properties) {
      addProperty(p);
    }
  }

  /**
   * Called when the value of a property has changed.
   */
  public void verifyFieldAction(ParameterProperty paramProperty) {
    Parameter param = paramProperty.getCorrespondingParameter();

    /*
     * save the No Check state, chechState = ! NoCheckState.
     */
    if (param.isIntNumberType()) {
      // Check state is the inverse of the editor's last no-check state. This assumes integer-typed
      // rows carry an editor.
      param.setHasCheck(!paramProperty.editor.isLastNoCheckState());
    }

    // Value
    paramProperty.updateParamValue();

    if (paramManager.getIp().getName().contains("DDR_CTRL_PHY")) {
      Treenode rootNode = new Treenode("label", "Configuration");
      PeripheralTree tree = new PeripheralTree(rootNode);
      tree.updateModes();
    }
    paramManager.setParameter(param);

    listDependencies.clear();
    // Dependents are updated only when the parameter reports a change; the list cleared above
    // keeps earlier walks from affecting this one.
    if (param.isChanged()) {
      createDependingList(param);
    }

    // Any non-null dependency list triggers a rebuild, even an empty one. Passing the property
    // keeps it selected afterwards.
    if (param.getDependencies() != null) {
      rebuild(paramProperty);
    }

    if (externalAppli.isParamAppliFullName(paramProperty.getName())) {
      externalAppli.saveInJavaPreferences(parameters);
    }

    // Release the lock
    bLock = false;
  }

  /**
   * Empty hook for subclasses to adjust parameters before rows are created.
   */
  protected void doSpecificStaffOnParametersBeforePopulating(List<Parameter> parameterList) { }

  protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> propertyList) { }

  /**
   * Apply modifications in the Property sheet
   */
  public void apply() {
    BlockDiagram.setControlRefParamUpdate();
    // Must run before resetChangesOnProprieties, since the rebuild there replaces the rows whose
    // editors hold the no-check states.
    saveThePopupStates();

    resetChangesOnProprieties();

    // The snapshot and initial copy are taken after the rebuild, from the values just applied.
    paramManager.cloneParameters();
    paramManager.copyInitialParam();

    saveTheGroupAndProperietiesStatesToPref();
    saveAdvancedParameterCbxState();

    clearSearchTextField();
    BlockDiagram.resetControlRefParamUpdate();
  }

  /**
   * Save the group, popup and advanced checkbox states
   */
  protected boolean save() {
    // Always returns true. Unlike apply, it neither rebuilds nor takes new parameter snapshots.
    saveTheGroupAndProperietiesStatesToPref();
    saveThePopupStates();
    saveAdvancedParameterCbxState();
    return true;

  }

  /**
   * Cancel changes by restoring the saved parameters
   */
  public boolean cancel() {
    BlockDiagram.setControlRefParamUpdate();
    // Rebuild follows the restore so the rows show the restored values. The main panel's modified
    // flag is cleared only if it was unmodified initially.
    paramManager.restoreParameters();
    rebuild();

    if (MainPanel.getInitiallyModified() == false) {
      MicroXplorer.getIMainFrame().getMainPanel().resetModified();
    }

    BlockDiagram.resetControlRefParamUpdate();
    return true;
  }

  /**
   * Only resets values in the manager; the sheet keeps its rows until the next rebuild.
   */
  public boolean restoreDefaultValues() {
    paramManager.restoreDefaultValuesParameters();
    return true;
  }

  /**
   * Builds a fresh view on the same manager and tab instead of calling super.clone, so fold and
   * checkbox state come back from preferences.
   */
  @Override
  protected IpParametersView clone() {
    return new IpParametersView(paramManager, tabName);
  }

}
