package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.IP;

import java.util.ArrayList;

import javax.swing.JTable;

/**
 * Class which manages the table with all the constants declared in the STcubeLibrary tab
 */
public class ConstantTable extends JTable implements UserConstantsInterface {
	private static final long serialVersionUID = -2490234497333620421L;
	private boolean myEnable;
	/**
	 * Names of the columns of this table, which addItem lays rows out by.
	 */
	ArrayList<String> columnNames;
	/**
	 * Model of the table, it helps to add and remove lines
	 */
	protected ConstantTableModel tableModel;
	/**
	 * Number of different contexts in one project
	 */
	private int nbContexts;

	/**
	 * Create the table, with one extra column per context when the project has
	 * several contexts
	 *
	 * @param listContexts
	 */
	public ConstantTable(ArrayList<Context> listContexts) {
		columnNames = new ArrayList<>();
		columnNames.add("Constant Name");
		columnNames.add("Constant Value");

		nbContexts = listContexts.size();
		// Context columns exist only with more than one context; with zero or one the table has
		// just name and value columns.
		if (nbContexts > 1) {
			for (Context c : listContexts) {
				columnNames.add(c.getName());
			}
		}

		tableModel = new ConstantTableModel(columnNames);
		this.setModel(tableModel);
		// removeItem and editItem take model row indices, also once a sorter is set.
		this.setAutoCreateRowSorter(false);
		// When a column is resized, only the next column is adjusted
		this.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		setMyEnable(true);

		// height of the rows
		this.setRowHeight(STGuiConst.resizeInt(20.0));
	}

	/**
	 * Appends a row. Context column i gets the first listed context whose name is contained in the
	 * header, else " ". Example: columns [name, value, CtxA, CtxB] and contexts [CtxB] give [name,
	 * value, " ", CtxB].
	 */
	public void addItem(String constantName, UserConstantParam constantParam) {
		ArrayList<Object> newRow = tableModel.createRow();

		// Insert values for each column
		newRow.set(0, constantName);
		newRow.set(1, constantParam.getUserConstValue());
		for (int i = 2; i < columnNames.size(); i++) {
			for (String c : constantParam.getUserConstListContext()) {
				// to place the context at the good place we use the name of all the contexts in
				// columnNames
				if (columnNames.get(i).contains(c)) {
					newRow.set(i, c);
					break;
				} else {
					newRow.set(i, " ");
				}
			}
		}

		tableModel.addRow(newRow);
	}

	/**
	 * Remove the row [index]
	 *
	 * @param index
	 */
	public void removeItem(int index) {
		// An index outside 0..rowCount-1 is ignored without error.
		if (index >= 0 && index <= tableModel.getRowCount() - 1) {
			tableModel.removeRow(index);
		}
	}

	/**
	 * Edit the item at model row "index"
	 *
	 * @param index
	 * @param name
	 * @param constantParam
	 * @return true if it was edited and false if not
	 */
	public boolean editItem(int index, String name, UserConstantParam constantParam) {
		// params of the old row (which is going to be updated)
		String oldName = tableModel.getValueAt(index, 0).toString();
		String oldValue = tableModel.getValueAt(index, 1).toString();
		ArrayList<String> oldContext = new ArrayList<>();
		if (nbContexts > 1) {
			for (int i = 2; i < 2 + nbContexts; i++) {
				oldContext.add(tableModel.getValueAt(index, i).toString());
			}
		}
		// Nothing is written when name, value and the ordered context list are all unchanged.
		if (oldName.equals(name) && oldValue.equals(constantParam.getUserConstValue())
				&& oldContext.equals(constantParam.getUserConstListContext())) {
			return false;
		}
		// Old row
		ArrayList<Object> oldRow = tableModel.createRow();
		oldRow.set(0, oldName);
		oldRow.set(1, oldValue);
		if (nbContexts > 1) {
			for (int i = 2; i < 2 + nbContexts; i++) {
				oldRow.set(i, oldContext.get(i - 2));
			}
		}

		// New row
		ArrayList<Object> newRow = tableModel.createRow();
		newRow.set(0, name);
		newRow.set(1, constantParam.getUserConstValue());
		if (nbContexts > 1) {
			for (int i = 2; i < 2 + nbContexts; i++) {
				// The context list must hold at least nbContexts entries, in column order.
				newRow.set(i, constantParam.getUserConstListContext().get(i - 2));
			}
		}

		// Find the row in the table
		int idx = tableModel.getData().indexOf(oldRow);
		if (idx >= 0)
			tableModel.editRow(idx, newRow);
		return true;
	}

	/**
	 * Finds the first row with this name, so only the value can change.
	 */
	public boolean editItem(String name, String value) {
		ArrayList<Object> row = new ArrayList<>();
		int index = -1;
		for (int i = 0; i < tableModel.getData().size() && index == -1; i++) {
			row = tableModel.getData().get(i);
			if (row.get(0).equals(name)) {
				index = i;
			}
		}
		if (index == -1)
			return false;

		// params of the old row (which is going to be updated)
		String oldName = tableModel.getValueAt(index, 0).toString();
		String oldValue = tableModel.getValueAt(index, 1).toString();
		if (oldName.equals(name) && oldValue.equals(value))
			return false;

		// Old row
		ArrayList<Object> oldRow = tableModel.createRow();
		oldRow.set(0, oldName);
		oldRow.set(1, oldValue);

		// New row
		ArrayList<Object> newRow = tableModel.createRow();
		newRow.set(0, name);
		newRow.set(1, value);
		// the context columns stay as they are
		for (int i = 2; i < row.size(); i++) {
			oldRow.set(i, row.get(i));
			newRow.set(i, row.get(i));
		}

		// Find the row in the table
		int idx = tableModel.getData().indexOf(oldRow);
		// If it's found, update the values
		if (idx >= 0)
			tableModel.editRow(idx, newRow);
		return true;
	}

	public boolean isMyEnable() {
		return myEnable;
	}

	public void setMyEnable(boolean myEnable) {
		this.myEnable = myEnable;
	}

	/**
	 * Store the user constant objects in the tab STcubeLibrary of the IP. We store
	 * it as a string with this pattern :<br>
	 * {name1},{value1};{name2},{value2};{name3},{value3};...
	 *
	 * @param ip      : Current IP instance at saving
	 * @param keyName : key of the value of the parameter
	 */
	void updateParameters(IP ip, String keyName) {
		int nbConstants = this.getRowCount();
		String constants = null;
		// An empty table stores "" rather than the null formatObjectsToSave returns.
		if (nbConstants > 0) {
			constants = formatObjectsToSave();
			ip.setParameterValue(keyName, constants);
		} else
			ip.setParameterValue(keyName, "");
	}

	/**
	 * Process the table to return a String containing each objects in a user
	 * constants table
	 *
	 * @return a String which describe the object (Pattern : name1,value1;
	 *         name2,value2;name3,value3;...)
	 */
	String formatObjectsToSave() {
		// Rows (A,1) and (B,2) give "A,1;B,2"; null when the table is empty.
		String constants = null;
		int nbConstants = this.getRowCount();
		if (nbConstants > 0) {
			constants = "";
			for (int i = 0; i < nbConstants; i++) {
				// Cells are cast to String, so name and value cells must hold Strings.
				String nameConstant = (String) getModel().getValueAt(i, 0);
				String valueConstant = (String) getModel().getValueAt(i, 1);
				// The separator goes before every entry except the first.
				if (!constants.isEmpty()) {
					constants += ";";
				}
				constants += nameConstant + "," + valueConstant;
			}
		}
		return constants;
	}
}
