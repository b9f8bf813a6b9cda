/*
 * Shows the user constants as a filterable table of name, value and, when the MCU has more than
 * one cube context, one column per context. The constructor rebuilds the rows from the global
 * user-constant store, merging a name found in several contexts into one row and marking values
 * wrapped as "$$_..._IP_HANDLE_$$" as IP handles. Adding, double-click editing, removing and
 * IP-handle creation each keep three views in step: the table model, constantList (name to
 * UserConstantParam) and the static ipHandlesList shared by every tab. saveUserConstants then
 * rewrites the global store and passes the rows to ParamManager. fillInitialUserConstants takes
 * the snapshot that cancel restores, and apply takes a new one.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.l2fprod.common.util.TextPrompt;
import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserConstantsTab extends JPanel {
	static final Logger log = LogManager.getLogger(UserConstantsTab.class.getName());

	/**
	 * Receives the saved rows and the "TAB_STATUS_CHANGED" events, and supplies the IP whose
	 * instance name builds this tab's handle value.
	 */
	public ParamManager manager;
	/**
	 * The IP this tab edits; it decides the IP handle button state and the default contexts
	 * offered when adding.
	 */
	IP ip;

	ConstantTable table;

	JButton addConstantButton, removeConstantButton, addIPHandleLabelButton;
	Window parent;

	/**
	 * Set to true once a double-click edit is accepted.
	 */
	boolean somethingWasChanged = false;

	/**
	 * Holds [name, UserConstantParam] rows right after restoreUserConstants, and flat [name,
	 * value, context...] rows after each saveUserConstants.
	 */
	private Vector<Vector<Object>> valuesIpConstantsUser;
	/**
	 * Snapshot of the model rows that cancel rebuilds the table from.
	 */
	private ArrayList<ArrayList<Object>> InitialvaluesIpConstantsUser;

	// Filter text
	private JTextField filterText;

	// Used to filter the table
	private TableRowSorter<ConstantTableModel> sorter;

	/** [constName, UserConstantParam] */
	public Map<String, UserConstantParam> constantList;
	/**
	 * Static and keyed by constant name, so handles found or added by one tab are seen by every
	 * other tab.
	 */
	public static Map<String, UserConstantParam> ipHandlesList;
	/**
	 * Context columns exist only when this is above 1; they sit at indexes 2 to nbContexts + 1.
	 */
	private int nbContexts = 0;
	private ArrayList<Context> listContexts;
	private ArrayList<Context> listContextsCUBE;
	/**
	 * Contexts that contain this IP, refreshed each time add is pressed.
	 */
	private ArrayList<Context> currentIPContext;
	
	public UserConstantsTab(Window parent, ParamManager manager, IP ip) {
		this.manager = manager;
		this.ip = ip;
		this.parent = parent;

		valuesIpConstantsUser = new Vector<Vector<Object>>();
		constantList = new HashMap<String, UserConstantParam>();

		// Created only on the first construction, so the handles of earlier tabs stay in the map.
		if (ipHandlesList == null) {
			ipHandlesList = new HashMap<String, UserConstantParam>();
		}

		setLayout(new BorderLayout());

		// Find all contexts
		listContextsCUBE = (ArrayList<Context>) MxSystem.getMxMcu().getCubeContexts();
		// For example, 3 cube contexts give 5 columns: name, value and 3 context columns.
		nbContexts = listContextsCUBE.size();

		// JTable
		table = new ConstantTable(listContextsCUBE);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFillsViewportHeight(true);
		// Field initializers run before the constructor body, so both listener fields are already
		// set here.
		table.addMouseListener(constantMouseListener);
		table.addMouseMotionListener(ipHandleMouseListener);

		// Recover user Constant
		valuesIpConstantsUser = restoreUserConstants(listContextsCUBE);

		addConstantButton = new JButton("add");
		removeConstantButton = new JButton("remove");
		addIPHandleLabelButton = new JButton("Add IP Handle Label");

		IPHandleRowRenderer renderer = new IPHandleRowRenderer();

		// Restored rows enter the table only when ConstantTableModel.firstCall equals 1; each row
		// is [name, UserConstantParam], hence the cast of index 1.
		if ((!valuesIpConstantsUser.isEmpty() && valuesIpConstantsUser != null) && ConstantTableModel.firstCall == 1) {
			ConstantTableModel model = (ConstantTableModel) table.getModel();
			// Copy saved constants

			for (int i = 0; i < valuesIpConstantsUser.size(); i++) {
				Vector<Object> rows = valuesIpConstantsUser.get(i);
				// A new param carries the restored value and the restored context list into the
				// table.
				UserConstantParam userConst = new UserConstantParam();
				userConst.setUserConstValue(((UserConstantParam) rows.get(1)).getUserConstValue());
				ArrayList<String> contextList = ((UserConstantParam) rows.get(1)).getUserConstListContext();
				userConst.setUserConstListContext(contextList);
				table.addItem(rows.get(0).toString(), userConst);
			}
		}

		// The snapshot is taken after the table is filled, so cancel returns to the restored
		// state.
		InitialvaluesIpConstantsUser = new ArrayList<ArrayList<Object>>();
		fillInitialUserConstants();
		// Fill ConstantList
		fillListConstantMap(table.tableModel.getData());

		// Must run after the table is filled, because it scans the model rows for an existing
		// handle of this IP.
		activateDeactivateIpHandleButton();
		
		// The renderer is set on every column so a handle row is coloured across its whole width.
		for (int j = 0; j < table.getColumnCount(); j++) {
			TableColumn col = table.getColumnModel().getColumn(j);
			col.setCellRenderer(renderer);
		}

		// Create ScrollPanels
		STScrollPane sequenceScroll = new STScrollPane(); // ScrollPane
		sequenceScroll.setViewportView(table); // ScrollPane Contains Table

		// Control panel
		JPanel buttonPane = createControlPanel();

		// Remove stays disabled until the mouse listener sees a selected row.
		removeConstantButton.setEnabled(false);

		add(sequenceScroll, BorderLayout.CENTER);
		add(buttonPane, BorderLayout.NORTH);

		/************ Listener Add ***************/
		addConstantButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				// In case of no selection
				Vector<Object> values = new Vector<Object>();
				// The name and value start blank; context defaults are appended after these
				// entries when there are several contexts.
				values.add("");
				values.add("");
				values.add("");

				// With 3 cube contexts and the IP present in 2 of them, the first two slots get
				// those contexts' short names and the third gets "".
				if (nbContexts > 1) {
					currentIPContext = ip.getContextAllowed().getContextsContainingIP();
					for (int i = 2; i < 2 + nbContexts; i++) {
						if(i-2<currentIPContext.size())
							values.add(currentIPContext.get(i - 2).getShortName());
						else
							values.add("");
					}
				}
				
				// The results are read from the dialog as soon as its constructor returns.
				EditConstantDialog dialog = new EditConstantDialog(parent, values, listContextsCUBE, constantList,
						false);
				
				String nameString = dialog.getConstantName().getText().trim();
				String valueString = dialog.getConstantValue().getText().trim();
				ArrayList<String> userConstListContext = dialog.getContextList();
				UserConstantParam newConst = new UserConstantParam();
				newConst.setUserConstValue(valueString);
				newConst.setUserConstListContext(userConstListContext);

				// The part related to the ip handle is managed separately
				
				if (!nameString.isEmpty() && !valueString.isEmpty() && dialog.addFlag == true) {
					// A row is added only when the trimmed name and value are both non-empty and
					// the dialog set addFlag.
					table.addItem(nameString, newConst);
					constantList.put(nameString, newConst);
					table.revalidate();
					// Save changes
					saveUserConstants();
					// The global event and the tab-status event tell the rest of the program that
					// the constants changed.
					MxSystem.MxFirePropertyChange("EventGuiEditConstant", "don't care", "new value");
					manager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED", "dont care", "never mind");
				}

				if (dialog.modifyFlag == true) {
					// The existing row is rebuilt as it is stored (name, old value, old contexts)
					// so that indexOf can find its model index by list equality; nameString must
					// already be a key of constantList.
					ArrayList<Object> newRow = table.tableModel.createRow();
					newRow.set(0, nameString);
					newRow.set(1, constantList.get(nameString).getUserConstValue());
					int i = 2;
					newConst = new UserConstantParam();
					// The new param takes the dialog's value, while its contexts are merged below.
					newConst.setUserConstValue(valueString);
					// A context slot holding a single space means it is unset. An old context is
					// kept, and the new context of the same slot fills an unset old slot.
					for (String ctxName : constantList.get(nameString).getUserConstListContext()) {
						newRow.set(i, ctxName);
						newConst.addContextUserConst(ctxName.equals(" ") ? userConstListContext.get(i - 2) : ctxName);
						i++;
					}
					int idx = table.tableModel.getData().indexOf(newRow);
					table.editItem(idx, nameString, newConst);
					constantList.put(nameString, newConst);
					// Save changes
					saveUserConstants();
				}
			}
		});
		/******************************************/

		/************ Listener Remove *************/
		removeConstantButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// String variable to notify the remove Operation
				String textToDisplay = "The selected user constant is used in the configuration of some ips! Are you sure you want to delete it ?";
				String errorMessage = "Cannot delete, the selected user constant is used in the definition of another constant !";
				String deleteUserConstantTitle = "Delete user constant warning: ";
				String deleteIpHandleTitle = "Delete IP Handle warning: ";
				// -1 records that no dialog was answered.
				int answer = -1;
				// A view index: JTable.getValueAt converts it to the model, so reads stay correct
				// under the filter.
				int selectedRow = table.getSelectedRow();
				// check if the selected row corresponds to an IPHandle
				boolean isIpHandle = selectedRow != -1
						&& ipHandlesList.containsKey(table.getValueAt(selectedRow, 0).toString());

				if (selectedRow != -1) {
					// row to remove must not be an IPhandle of another component
					String userConstantValue = table.getValueAt(selectedRow, 1).toString();
					// A handle's value is its IP instance name plus "_IP_HANDLE", so another value
					// belongs to another component.
					if (isIpHandle && !userConstantValue.equals(manager.getIp().getInstanceName() + "_IP_HANDLE")) {
						JOptionPane.showMessageDialog(parent, "Removing an IP Handle of another component is not authorized", deleteIpHandleTitle,
								JOptionPane.ERROR_MESSAGE);
					} else {
						if (isIpHandle) {
							addIPHandleLabelButton.setEnabled(true);
							addIPHandleLabelButton.setToolTipText("");
						}

						// A plain constant whose name is a whole token in another constant's value
						// is not removed; only the error dialog is shown and its answer is not
						// used.
						if (!isIpHandle && isUsedName(table.getValueAt(selectedRow, 0).toString())) {
							answer = GuiUtils.showOptionDialog(parent, errorMessage, deleteUserConstantTitle,
									JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
									UserConstantsInterface.iconImage);
						} else {
							// True when any in-use IP parameter value contains the name.
							boolean usedConstant = isUsedConstant(table.getValueAt(selectedRow, 0).toString());
							// The row is rebuilt from the selected row's values so that indexOf
							// returns its model index, which removeItem expects.
							ArrayList<Object> newRow = table.tableModel.createRow();
							newRow.set(0, (table.getValueAt(selectedRow, 0)));
							newRow.set(1, (table.getValueAt(selectedRow, 1)));
							if (nbContexts > 1) {
								for (int j = 2; j < nbContexts + 2; j++) {
									newRow.set(j, (table.getValueAt(selectedRow, j)));

								}
							}
							
							int idx = table.tableModel.getData().indexOf(newRow);
							// Handles and unused constants are removed at once; a constant used in
							// IP parameters is removed only after the user answers yes.
							if (isIpHandle || !usedConstant) {
								constantList.remove(table.getValueAt(selectedRow, 0));
								if(ipHandlesList.containsKey(table.getValueAt(selectedRow, 0))) {
									ipHandlesList.remove(table.getValueAt(selectedRow, 0));
								}
								table.removeItem(idx);
								table.revalidate();
								removeConstantButton.setEnabled(false);
							} else {
								answer = GuiUtils.showOptionDialog(parent, textToDisplay, deleteUserConstantTitle,
										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, UserConstantsInterface.iconImage);
								if (answer == JOptionPane.YES_OPTION) {
									constantList.remove(table.getValueAt(selectedRow, 0));
									if(ipHandlesList.containsKey(table.getValueAt(selectedRow, 0))) {
										ipHandlesList.remove(table.getValueAt(selectedRow, 0));
									}
									table.removeItem(idx);
									table.revalidate();
									removeConstantButton.setEnabled(false);
								}
							}
							// Save Changes
							saveUserConstants();
							// The save above and these events also run when the user answers no.
							MxSystem.MxFirePropertyChange("EventGuiEditConstant", "don't care", "new value");
							manager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED", "dont care", "never mind");
						}
					}
				}
			}
		});
		/******************************************/

		/***** Listener to add a constant ip handle *****/
		addIPHandleLabelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Vector<Object> values = new Vector<Object>();

				// Handle mode needs only a name; the value is derived from the IP instance.
				values.add("");

				EditConstantDialog dialog = new EditConstantDialog(parent, values, listContextsCUBE, constantList,
						true);

				String nameString = dialog.getConstantName().getText().trim();

				// check if it's an add of an ipHandle
				if (dialog.getaddFlag()) {
					// For instance name I2C1 the value becomes "I2C1_IP_HANDLE".
					StringBuilder strBuilder = new StringBuilder(manager.getIp().getInstanceName());
					strBuilder.append("_IP_HANDLE");
					String valueString = strBuilder.toString();
					ArrayList<String> userConstListContext = dialog.getContextList();
					UserConstantParam newConst = new UserConstantParam();
					newConst.setUserConstValue(valueString);
					newConst.setUserConstListContext(userConstListContext);

					if (!nameString.isEmpty() && !valueString.isEmpty()) {
						// The row is added with the plain value before the same param is wrapped,
						// so constantList and ipHandlesList hold "$$_I2C1_IP_HANDLE_$$".
						table.addItem(nameString, newConst);
						// prefix and suffix to differentiate ip handle constants from others
						newConst.setUserConstValue("$$_" + newConst.getUserConstValue() + "_$$");
						constantList.put(nameString, newConst);
						ipHandlesList.put(nameString, newConst);
						table.revalidate();
						// Save changes
						saveUserConstants();
						MxSystem.MxFirePropertyChange("EventGuiEditConstant", "don't care", "new value");
						manager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED", "dont care",
								"never mind");
					}
					// Each accepted handle dialog disables the button, which limits the tab to one
					// handle per IP.
					addIPHandleLabelButton.setEnabled(false);
					addIPHandleLabelButton.setToolTipText("An IP Handle is already defined for this IP!");
				}
			}
		});

		// define the filter and adding it to the filter Text Field
		// table is defined as a table model to be able to filter it
		sorter = new TableRowSorter<ConstantTableModel>(table.tableModel);
		// The sorter wraps the model, so view and model indexes can differ from here on, and every
		// row read by view index must be converted.
		table.setRowSorter(sorter);
		RowFilter<TableModel, Object> rf = null;
		// If current expression doesn't parse, don't update.
		try {
			// filterText was created by createControlPanel earlier in the constructor; it starts
			// empty, so "(?i)^" lets every row through.
			rf = RowFilter.regexFilter("(?i)^" + filterText.getText());
		} catch (PatternSyntaxException pse) {
			return;
		}
		sorter.setRowFilter(rf);
	}

	MouseAdapter constantMouseListener = new MouseAdapter() {

		@SuppressWarnings("unchecked")
		@Override
		public void mouseClicked(MouseEvent mouseEvent) {

			int button = mouseEvent.getButton();
			int selectedRow = table.getSelectedRow();

			Point p = mouseEvent.getPoint();
			// The row under the pointer; a double-click opens the editor only when it is the
			// selected row.
			int row = table.rowAtPoint(p);

			if (button == MouseEvent.BUTTON1) {

				// Enable Remove Button
				if (selectedRow >= 0) {
					removeConstantButton.setEnabled(true);
				}

				// Handle Double Click
				if (((mouseEvent.getClickCount() == 2) && (selectedRow == row)) && (selectedRow >= 0)) {

					// rowValues holds name, value and the context slots, in that order.
					Vector<Object> rowValues = new Vector<Object>();
					rowValues.add(table.getValueAt(selectedRow, 0).toString());
					rowValues.add(table.getValueAt(selectedRow, 1).toString());
					if (nbContexts > 1) {
						for (int i = 2; i < 2 + nbContexts; i++)
							rowValues.add(table.getValueAt(selectedRow, i).toString());
					}

					ArrayList<Context> contextsCube = (ArrayList<Context>) MxSystem.getMxMcu().getCubeContexts();

					// The entry is taken out before the dialog opens; the accept branch puts it
					// back under the new name and the other branch under the old one.
					constantList.remove(rowValues.get(0));

					// Handle mode is chosen when the clicked row's name is in ipHandlesList.
					EditConstantDialog dialogWindows = new EditConstantDialog(parent, rowValues, contextsCube,
							constantList, ipHandlesList.containsKey(table.getValueAt(selectedRow, 0).toString()));

					try {

						if (dialogWindows.addFlag == true) {

							String oldName = (String) table.getValueAt(selectedRow, 0);
							String oldValue = (String) table.getValueAt(selectedRow, 1);
							ArrayList<String> oldContext = new ArrayList<String>();
							if (nbContexts > 1) {
								for (int i = 2; i < 2 + nbContexts; i++)
									oldContext.add(table.getValueAt(selectedRow, i).toString());
							}

							String name = dialogWindows.getConstantName().getText().trim();
							
							boolean validName = true;

							if (validName) {

								String value;
								// When the dialog has no value field, the old value is kept.
								if (dialogWindows.getConstantValue() != null) {
									value = dialogWindows.getConstantValue().getText().trim();
								} else {
									value = oldValue;

								}

								ArrayList<String> userConstListContext = dialogWindows.getContextList();

								UserConstantParam userConst = new UserConstantParam();

								userConst.setUserConstValue(value);
								userConst.setUserConstListContext(userConstListContext);
								// On a rename the old key stays out of constantList, because only
								// the new name is put.
								constantList.put(name, userConst);
								
								// update the ip handle list if applicable
								if(ipHandlesList.containsKey(oldName)) {
									// The handle moves to the new name and its new param.
									ipHandlesList.remove(oldName);
									ipHandlesList.put(name, userConst);
								}

								// The value comparison ignores case; a name changed only in case
								// is a new name.
								boolean isOldValue = oldValue.equalsIgnoreCase(value);
								boolean isOldName = oldName.equals(name);
								boolean isOldContext = oldContext.equals(userConstListContext);

								// Any difference in name, value (ignoring case) or contexts counts
								// as a change.
								boolean changed = !(isOldValue && isOldName && isOldContext);

								if (changed) {
									MxSystem.MxFirePropertyChange("EventGuiEditConstant", "old value", "new value");
									StringBuilder sb = new StringBuilder();
									sb.append("The new ");

									// For example, a change of both name and value on a plain
									// constant gives "The new name and value were applied for all
									// occurences."; a handle gets the sentence without the last
									// clause.
									if (!isOldName) {
										sb.append("name ");
										if (!isOldValue) {
											sb.append("and value were applied");
										} else {
											sb.append("was applied");
										}
									} else {
										sb.append("value was applied");
									}

									if (!ipHandlesList.containsKey(name))
										sb.append(" for all occurences.");

									JOptionPane.showMessageDialog(parent, sb.toString(), "Edit Warning",
											JOptionPane.PLAIN_MESSAGE);

									// editItem takes a model index, so the view row is converted
									// first.
									table.editItem(table.convertRowIndexToModel(selectedRow), name, userConst);

									// replace references to the old name in the other constants
									for (Map.Entry<String, UserConstantParam> entry : constantList.entrySet()) {
										// contains is a quick test, and getVariables confirms that
										// oldName is a whole token of the value.
										if (entry.getValue().getUserConstValue().contains(oldName)
												&& getVariables(entry.getValue().getUserConstValue(), true)
														.contains(oldName)) {

											// The lookarounds treat word characters, ':' and '$'
											// as parts of a token, matching getVariables' split;
											// renaming N to M turns "N*2+NB" into "M*2+NB".
											String newValue = entry.getValue().getUserConstValue().replaceAll(
													"(?<![\\w:$])" + Pattern.quote(oldName) + "(?![\\w:$])", Matcher.quoteReplacement(name));

											ArrayList<String> newContexts = entry.getValue().getUserConstListContext();

											userConst = new UserConstantParam();
											userConst.setUserConstValue(newValue);
											userConst.setUserConstListContext(newContexts);
											constantList.put(entry.getKey(), userConst);
											
											if(ipHandlesList.containsKey(entry.getKey())) {
												ipHandlesList.put(entry.getKey(), userConst);
											}

											// put replaces values of keys already present, which
											// does not change the map's structure while the loop
											// iterates over it.
											table.editItem(entry.getKey(), newValue);
										}
									}

									// The same whole-token rename is applied to every parameter
									// value of every in-use IP.
									for (IP curip : MxSystem.getMxMcu().getInUseIPs()) {
										for (Map.Entry<String, String> entry : curip.getCurrentParameterValues()
												.entrySet()) {
											if (entry.getValue().contains(oldName) && getVariables(entry.getValue(), true).contains(oldName)) {

												String newValue = entry.getValue().replaceAll("(?<![\\w:$])" + Pattern.quote(oldName)
														+ "(?![\\w:$])", Matcher.quoteReplacement(name));

												curip.getCurrentParameterValues().put(entry.getKey(), newValue);
											}
										}
									}

									// Save changes
									if (!value.equals(oldValue)) {

										// This save and the loop below run only when the value
										// text differs, compared with case this time.
										saveUserConstants();

										for (IP curip : MxSystem.getMxMcu().getInUseIPs()) {
											for (Map.Entry<String, String> entry : curip.getCurrentParameterValues()
													.entrySet()) {
												// A parameter whose value is exactly the new name is
												// set to the constant's value and then back to the
												// name.
												if (entry.getValue().equals(name)) {
													curip.setParameterValue(entry.getKey(), value);
													curip.setParameterValue(entry.getKey(), name);
												}
											}
										}
									}

									table.revalidate();

									somethingWasChanged = true;

								} else {
									// With nothing different, the row is still rewritten with the
									// new param.
									table.editItem(table.convertRowIndexToModel(selectedRow), name, userConst);
									table.revalidate();
									somethingWasChanged = true;
								}
							}

							// Save changes
							saveUserConstants();
							// Saving runs on every accepted edit, even when it already ran above,
							// and then the manager updates the IP parameters.
							manager.updateIpParameters();

							manager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED", "dont care",
									"never mind");

						} else {
							// Dialog closed without accepting: the constant removed above is put
							// back with its old value and contexts.
							UserConstantParam userConst = new UserConstantParam();
							userConst.setUserConstValue(rowValues.get(1).toString());
							// Context slots follow index 1 and exist only when nbContexts is above
							// 1.
							for (int i = 2; i < rowValues.size(); i++)
								userConst.addContextUserConst(rowValues.get(i).toString());
							constantList.put(rowValues.get(0).toString(), userConst);
							
							if(ipHandlesList.containsKey(rowValues.get(0).toString())) {
								ipHandlesList.put(rowValues.get(0).toString(), userConst);
							}
						}

					} catch (Throwable exception) {
						// Any Throwable raised during the edit is logged at info level and not
						// rethrown.
						log.info("Exception due to the closing of the window");

					}
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent mouseEvent) {
			// Like the click handler, this enables remove as soon as a row is selected.
			int selectedRow = table.getSelectedRow();

			// Enable Remove Button
			if (selectedRow >= 0) {
				removeConstantButton.setEnabled(true);
			}

		}

	};
	MouseMotionAdapter ipHandleMouseListener = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
			Point p = e.getPoint();
			int row = table.rowAtPoint(p);
			int col = table.columnAtPoint(p);
			// The tooltip is cleared on each move and set again only over a handle row.
			table.setToolTipText("");
			// rowAtPoint and columnAtPoint return -1 outside the cells, which this test excludes.
			if (row > -1 && row < table.getRowCount() && col > -1 && col < table.getColumnCount()) {
				String userConstantValue = table.getValueAt(row, 1).toString();
				if (!userConstantValue.isEmpty()
						&& ipHandlesList.containsKey(table.getValueAt(row, 0).toString())) {
					table.setToolTipText("This is an IP Handle");
				}
			}
		}
	};

	/**
	 * Builds the search label, the filter field and the three buttons on a GridBagLayout and hooks
	 * the filter to newFilter.
	 */
	private JPanel createControlPanel() {

		// CONTROL Panel
		JPanel controlPanel = new JPanel();
		// One GridBagConstraints is reused for every cell; GridBagLayout copies it on each add, so
		// later changes do not affect cells already added.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		controlPanel.setLayout(gridbag);

		// Search label - row 1, column 0
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(20, 10, 0, 10);
		c.anchor = GridBagConstraints.SOUTHWEST;

		JLabel searchLabel = new JLabel();
		searchLabel.setText("Search Constants");
		controlPanel.add(searchLabel, c);

		// filter text - row 2, column 0
		c.gridx = 0;
		c.gridy = 2;
		// weightx 1 gives the filter field all spare width; the buttons use 0.
		c.weightx = 1;

		// Changes the shared Insets object, which is safe because the label's constraints were
		// copied when it was added.
		c.insets.top = 0;
		c.insets.right = 2;
		c.insets.bottom = 12;

		c.anchor = GridBagConstraints.SOUTHWEST;
		filterText = new JTextField(10);

		// Search prompt
		TextPrompt prompt = new TextPrompt("Search (Ctrl+F)", filterText);
		prompt.changeAlpha(0.50f);
		prompt.setShow(TextPrompt.Show.FOCUS_LOST);
		prompt.changeStyle(Font.ITALIC);

		// "Always" focus on Ctrl+F
		Action search = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterText.requestFocusInWindow();
			}
		};
		KeyStroke searchKey = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK);
		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+F work from any component in the window.
		this.registerKeyboardAction(search, "search", searchKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

		controlPanel.add(filterText, c);

		// Every document change rebuilds the filter, so the rows follow each keystroke.
		filterText.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent de) {
				newFilter();
			}

			public void removeUpdate(DocumentEvent de) {
				newFilter();
			}

			public void changedUpdate(DocumentEvent de) {
				newFilter();
			}
		});

		// add button - row 2, column 1
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;

		controlPanel.add(addConstantButton, c);

		// remove button - row 2, column 2
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;

		controlPanel.add(removeConstantButton, c);

		// addIPLabel button - row 2, column 3
		c.gridx = 3;
		c.gridy = 2;
		// REMAINDER makes this button the last cell of row 2.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;

		controlPanel.add(addIPHandleLabelButton, c);

		return controlPanel;
	}

	/**
	 * Filters rows by the field text as a case-insensitive regex that can match anywhere in any
	 * column.
	 */
	private void newFilter() {
		RowFilter<ConstantTableModel, Object> rowFilter = null;
		// If current expression doesn't parse, don't update.
		try {
			// With no anchor, "uart" keeps a row named "MY_UART_BAUD"; an invalid pattern such as
			// "(" leaves the previous filter in place.
			rowFilter = RowFilter.regexFilter("(?i)" + filterText.getText());
		} catch (PatternSyntaxException ex) {
			return;
		}
		sorter.setRowFilter(rowFilter);
		table.setRowSorter(sorter);
	}

	/**
	 * Returns true when any parameter value of any in-use IP contains the name as a substring.
	 */
	public boolean isUsedConstant(String constantName) {
		boolean result = false;
		Mcu mcu = MxSystem.getMxMcu();

		for (IP ipInUse : mcu.getInUseIPs()) {
			Set<Map.Entry<String, String>> set = ipInUse.getCurrentParameterValues().entrySet();
			Iterator<Map.Entry<String, String>> i = set.iterator();
			while (i.hasNext()) {
				Map.Entry<String, String> me = i.next();

				// Values that are exactly "true" or "false" are skipped; both loops stop at the
				// first hit.
				if (me.getValue().contains(constantName) && !(me.getValue().contentEquals("true") || me.getValue().contentEquals("false"))) {
					result = true;
					break;
				}
			}
			if (result) {
				break;
			}
		}
		return result;
	}

	private boolean isUsedName(String v) {

		// The constant's own entry is skipped, so only references from other constants count.
		Iterator<Map.Entry<String, UserConstantParam>> i = constantList.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, UserConstantParam> me = i.next();
			// Matches the name as a whole token of another constant's value.
			if (!me.getKey().equals(v) && getVariables(me.getValue().getUserConstValue(), true).contains(v))
				return true;
		}

		return false;
	}
	
	/**
	 * Cache of token lists, keyed by the unique flag followed by the string, for example
	 * "trueA+B".
	 */
	private HashMap<String, ArrayList<String>> conditionVars = new HashMap<String, ArrayList<String>>(); 

	private ArrayList<String> getVariables(String condition, boolean unique) {
		if(conditionVars.containsKey(unique + condition))
			return conditionVars.get(unique + condition);
		ArrayList<String> ret = new ArrayList<String>();
		// Splits on runs of characters other than word characters, ':' and '$'; "MAX*2+OFFSET"
		// gives MAX and OFFSET, and "10" is dropped below because it has no letter.
		String[] keywords = condition.split("[^\\w:$]++");
		for (String key : keywords) {
			if (!key.isEmpty() && key.matches(".*[a-zA-Z].*")) {
				if(!unique || !ret.contains(key))
					ret.add(key);
			}
		}
		// The cached list itself is returned, so every caller with the same key gets the same
		// object.
		conditionVars.put(unique + condition, ret);
		return ret; 
	}

	/***************************************************
	 * Implementing "Pane Interface" for the cancel and the save button in the main
	 * interface
	 ****************************************************/
	public void save() {
		// Save Changes
		saveUserConstants();
		// The global edit event fires only when the main panel reports a modification; the
		// tab-status event always fires.
		if (MicroXplorer.getIMainFrame().getMainPanel().isModified()) {

			MxSystem.MxFirePropertyChange("EventGuiEditConstant", "don't care", "new value");

		}

		// fire property to update main
		manager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED", "dont care", "never mind");
	}

	/**
	 * Accepts the current rows as the new baseline for cancel.
	 */
	public void apply() {
		InitialvaluesIpConstantsUser.clear();
		fillInitialUserConstants();
		manager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED", "dont care", "never mind");
	}

	public void cancel() {

		// Rows are rebuilt from the last snapshot, contexts included, and then saved, which
		// overwrites the global store.
		table.tableModel.removeAll();

		// constantList and ipHandlesList are left as they are; only the table and the stores are
		// rebuilt.
		if (InitialvaluesIpConstantsUser != null) {
			for (int i = 0; i < InitialvaluesIpConstantsUser.size(); i++) {
				ArrayList<Object> newRow = new ArrayList<Object>();
				newRow.add(InitialvaluesIpConstantsUser.get(i).get(0));
				newRow.add(InitialvaluesIpConstantsUser.get(i).get(1));
				UserConstantParam userConst = new UserConstantParam();
				userConst.setUserConstValue(newRow.get(1).toString());
				for (int j = 2; j < InitialvaluesIpConstantsUser.get(i).size(); j++)
					userConst.addContextUserConst(InitialvaluesIpConstantsUser.get(i).get(j).toString());
				// Handle rows come back with the unwrapped value that the snapshot holds.
				table.addItem(newRow.get(0).toString(), userConst);
			}
		}

		// Save changes
		saveUserConstants();

		// The main panel's modified flag is reset only when it was not modified when the panel
		// opened.
		if (!MainPanel.getInitiallyModified()) {
			MicroXplorer.getIMainFrame().getMainPanel().resetModified();
		}

		manager.boundSupport.firePropertyChange("TAB_STATUS_CHANGED", "dont care", "never mind");
	}

	/****************************************************/

	public void saveUserConstants() {
		// Walks model rows, not view rows, so rows hidden by the filter are saved too.
		valuesIpConstantsUser.clear();
		Map<String, String> constants = new LinkedHashMap<String, String>();

		// The global store is emptied first and then refilled from every row.
		MxSystem.getMxSystem().getUserConstant().clearConstants();

		for (int i = 0; i < table.getModel().getRowCount(); i++) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.add(table.getModel().getValueAt(i, 0));
			String constName = (String) table.getModel().getValueAt(i, 0);
			String constValue = "";
			if(ipHandlesList.containsKey(constName)) {
				// Handle values are kept unwrapped in the table and wrapped here, so
				// "I2C1_IP_HANDLE" is stored as "$$_I2C1_IP_HANDLE_$$".
				constValue = "$$_" + table.getModel().getValueAt(i, 1) + "_$$";
				newRow.add(constValue);
			}
			else {
				newRow.add(table.getModel().getValueAt(i, 1));
				constValue = (String) table.getModel().getValueAt(i, 1);
			}
			
			ArrayList<String> cl = new ArrayList<String>();
			if (nbContexts > 1) {
				for (int j = 2; j < nbContexts + 2; j++) {
					newRow.add(table.getModel().getValueAt(i, j));

					cl.add(table.getModel().getValueAt(i, j).toString());
					// Each context slot is resolved by short name, and the constant is stored only
					// in contexts that resolve to non-null.
					Context cxt = MxSystem.getMxSystem().getMcu()
							.getContextByShortName((String) table.getModel().getValueAt(i, j));
					if (cxt != null)
						MxSystem.getMxSystem().getUserConstant().addConstant(constName, constValue,
								cxt.getName());
				}
			}
			else {
				// With one context there are no context columns, so the constant goes to the first
				// cube context.
				MxSystem.getMxSystem().getUserConstant().addConstant(constName, constValue,
						((ArrayList<Context>) MxSystem.getMxSystem().getMcu().getCubeContexts()).get(0).getName());
			}
			
			valuesIpConstantsUser.add(newRow);
		}

		// The flat rows also replace the contents of valuesIpConstantsUser.
		manager.saveConstantsUser(valuesIpConstantsUser);

	}

	/**
	 * Copies model rows (name, value, contexts when there are several) into the snapshot used by
	 * cancel.
	 */
	public void fillInitialUserConstants() {

		InitialvaluesIpConstantsUser.clear();

		for (int i = 0; i < table.getModel().getRowCount(); i++) {
			ArrayList<Object> newRow = new ArrayList<Object>();
			newRow.add(table.getModel().getValueAt(i, 0));
			newRow.add(table.getModel().getValueAt(i, 1));

			if (nbContexts > 1) {
				for (int j = 2; j < nbContexts + 2; j++) {
					newRow.add(table.getModel().getValueAt(i, j));
				}
			}
			InitialvaluesIpConstantsUser.add(newRow);

		}

	}

	/**
	 * Reads each cube context's constants from the global store and merges them by name into
	 * [name, UserConstantParam] rows.
	 */
	@SuppressWarnings("unchecked")
	private Vector<Vector<Object>> restoreUserConstants(ArrayList<Context> lContexts) {

		LinkedHashMap<String, String> userConstants = null;
		Map<String, UserConstantParam> userConstants_tmp = new HashMap<String, UserConstantParam>();

		Vector<Vector<Object>> listConstant = new Vector<Vector<Object>>();

		// Iterates the listContextsCUBE field; a name seen first in context CM4 and then in CM7
		// gives one param with CM4's value and contexts [CM4, CM7].
		for (Context c : listContextsCUBE) {
			userConstants = MxSystem.getMxSystem().getUserConstant().getConstantsCopy(c.getName());
			for (String s : userConstants.keySet()) {

				if (!userConstants_tmp.isEmpty() && userConstants_tmp.containsKey(s)) {
					(userConstants_tmp.get(s)).addContextUserConst(c.getShortName());
					// Later contexts only add their short name; a different value stored for the
					// same name in those contexts is not taken.
					continue;
				} else {
					UserConstantParam userConst = new UserConstantParam();
					userConst.setUserConstValue(userConstants.get(s));
					userConst.addContextUserConst(c.getShortName());
					userConstants_tmp.put(s, userConst);
				}
			}
		}

		// Row order follows the HashMap, not the order of the store.
		for (String s : userConstants_tmp.keySet()) {
			Vector<Object> element = new Vector<Object>();
			element.add(s);

			UserConstantParam userConst = new UserConstantParam();
			userConst.setUserConstValue((userConstants_tmp.get(s)).getUserConstValue());
			userConst.setUserConstListContext(userConstants_tmp.get(s).getUserConstListContext());
			
			
			// The same param object goes into ipHandlesList and is then unwrapped, so the map also
			// holds the plain value.
			if(userConstants_tmp.get(s).getUserConstValue().startsWith("$$_") && userConstants_tmp.get(s).getUserConstValue().contains("_IP_HANDLE_$$")) {
				ipHandlesList.put(s, userConst);
				// we remove the prefix and suffix of the string
				int index = userConstants_tmp.get(s).getUserConstValue().lastIndexOf("_$$");
				if(index > 0) {
					// For "$$_I2C1_IP_HANDLE_$$" lastIndexOf gives 17 and substring(3, 17) gives
					// "I2C1_IP_HANDLE".
					userConst.setUserConstValue(userConstants_tmp.get(s).getUserConstValue().substring("$$_".length(), index));
				}
			}
			element.add(userConst);
			listConstant.add(element);
		}

		return listConstant;

	}

	/**
	 * Rebuilds constantList from the model's rows and points handle entries at the new params.
	 */
	public void fillListConstantMap(ArrayList<ArrayList<Object>> constantsList) {
		if (!constantsList.isEmpty() && constantsList != null) {
			for (int i = 0; i < constantsList.size(); i++) {
				ArrayList<Object> rows = constantsList.get(i);
				UserConstantParam userConst = new UserConstantParam();
				userConst.setUserConstValue(rows.get(1).toString());
				ArrayList<String> contextList = new ArrayList<String>();
				if (nbContexts > 1) {
					for (int j = 2; j < nbContexts + 2; j++) {
						contextList.add(rows.get(j).toString());
					}
				}
				userConst.setUserConstListContext(contextList);
				// Context lists are filled only when there are several contexts, and stay empty
				// otherwise.
				constantList.put(rows.get(0).toString(), userConst);
				
				// if ip handle, add the associated user constant in ipHandlesList
				if(ipHandlesList.containsKey(rows.get(0).toString())) {
					// Only names already in ipHandlesList are updated; this method never adds a
					// handle.
					ipHandlesList.put(rows.get(0).toString(), userConst);
				}
			}

		}
	}

	/**
	 * Disables the handle button for middleware (with a tooltip), for instance names starting with
	 * "CORTEX_M" or equal to HSEM, VREFBUF or PWR, and when this IP already has a handle row.
	 */
	private void activateDeactivateIpHandleButton() {
		
		// middleware doesn't support ip handle
		if (ip instanceof Middleware) {
			// disable button
			addIPHandleLabelButton.setEnabled(false);
			// A ThirdPartySw instance reaches this test only by passing the Middleware check
			// above.
			if(ip instanceof ThirdPartySw) {
				addIPHandleLabelButton.setToolTipText("No IP Handle allowed for third party softwares !");
			}else {
				addIPHandleLabelButton.setToolTipText("No IP Handle allowed for middlewares !");
			}
			
		} else if(ip.getInstanceName().startsWith("CORTEX_M") || ip.getInstanceName().equals("HSEM") 
				|| ip.getInstanceName().equals("VREFBUF") || ip.getInstanceName().equals("PWR")) {
				// These instances get no tooltip, unlike the middleware case.
				addIPHandleLabelButton.setEnabled(false);
		}else {
			// deactivate addIPHandleButton if an ip handle is already defined for the current IP
			for (ArrayList<Object> entry : table.tableModel.getData()) {
				String userConstantValue = (String) entry.get(1);
				// A handle row belongs to this IP when its value equals the IP's instance name
				// plus "_IP_HANDLE".
				if (ipHandlesList.containsKey(entry.get(0)) && userConstantValue.equals(manager.getIp().getInstanceName() + "_IP_HANDLE")) {
					addIPHandleLabelButton.setEnabled(false);
					addIPHandleLabelButton.setToolTipText("An IP Handle is already defined for this IP!");
				}
			}
		}
	}

	class IPHandleRowRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// row is a view index, so it is converted before the model is read.
			String userConstantValue = table.getModel().getValueAt(table.convertRowIndexToModel(row), 1).toString();
			String userConstantName = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0).toString();

			if (!userConstantValue.isEmpty() && ipHandlesList.containsKey(userConstantName)) {
				// A handle's value cell is small italic, using the table background as its colour
				// when selected; its other cells are light blue.
				if (column == 1) {
					cell.setFont(STFonts.getFONT_SMALL_ITALIC());
					if (isSelected) {
						cell.setForeground(table.getBackground());
					} else {
						cell.setForeground(STGraphicChart.LightGray.getColor());
					}
				} else {
					cell.setForeground(STGraphicChart.LightBlue.getColor());
				}
			} else {
				// The superclass call resets the font to the table's font on each call, so only
				// handle value cells stay italic.
				cell.setForeground(table.getForeground());
			}

			return cell;
		}
	}

	
	// Remove an IPHandle if its ip name matches the given name
	public void removeIPHandle(String instanceName) {
		// With no handles known to any tab, no row can match.
		if(ipHandlesList.isEmpty()) return;
		String ipHandleName;
		for (int i=0;i<table.getModel().getRowCount(); i++) {
			// we check the value and not the name of the ipHandle to prevent the user from having called his label "instanceName"_IP_HANDLE
			// in that case he wouldn't be able to remove it.
			if((instanceName+"_IP_HANDLE").equals(table.getModel().getValueAt(i, 1).toString())){
				ipHandleName = table.getModel().getValueAt(i, 0).toString();
				if(constantList.containsKey(ipHandleName)) {
					constantList.remove(ipHandleName);
				}
				if(ipHandlesList.containsKey(ipHandleName)) {
					ipHandlesList.remove(ipHandleName);
				}

				// i is a model index, as removeItem expects; only the first matching row is
				// removed before the method returns.
				table.removeItem(i);
				table.revalidate();
				removeConstantButton.setEnabled(false);
				// Save changes
				saveUserConstants();
				return;
			}
		}
	}
	
}
