package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

/**
 * Class to manage the model of the table MxP.
 */
@SuppressWarnings("serial")
public class ConstantTableModel extends AbstractTableModel {
	/**
	 * Static, like data: every model shares one row list, which is cleared only by the first
	 * constructor. Later tables start with the rows already present.
	 */
	public static int firstCall = 0;

	/**
	 * Contains the names of the columns
	 */
	protected ArrayList<String> columnNames = new ArrayList<>();

	/**
	 * Contains all the rows
	 */
	public static ArrayList<ArrayList<Object>> data = new ArrayList<>();

	/**
	 * Listeners of every model of the project: each table shows the shared rows, so each hears
	 * of every change to them.
	 */
	private static EventListenerList sharedListeners = new EventListenerList();

	/**
	 * Array of boolean, all the non-editable columns will be put at false and the
	 * others at true
	 */
	public static List<Boolean> isEditable = new ArrayList<>();

	/**
	 * Class constructor
	 *
	 * @param colNames Names of all the columns
	 */
	public ConstantTableModel(ArrayList<String> colNames) {
		for (String s : colNames) {
			this.columnNames.add(s);
			// One false entry per column on each construction, so columns start non-editable.
			isEditable.add(false);
		}
		if (firstCall == 0) { // the shared data is cleared only at the first instantiation
			data.clear();
			sharedListeners = new EventListenerList();
		}
		listenerList = sharedListeners;

		firstCall++;
	}

	/**
	 * @return the name in string format of the column corresponding to the index
	 *         'column'
	 */
	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	/**
	 * Check is the cell corresponding to the indexes "row" and "column" is editable
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return isEditable.get(column);
	}

	/**
	 * Change the option isEditable of the cell corresponding to the column
	 * "column"
	 *
	 * @param column
	 * @param editable
	 */
	public void setColumnEditable(int column, boolean editable) {
		isEditable.set(column, editable);
	}

	/**
	 * @return the value of the cell located at the position row,column
	 */
	@Override
	public Object getValueAt(int row, int column) {
		// An index past the end yields "" instead of throwing; null cells also read as "".
		if (row < getRowCount() && column < getColumnCount()) {
			Object value = data.get(row).get(column);
			if (value == null)
				return "";
			return value;
		}
		return "";
	}

	/**
	 * Set the value of the cell located at row,column, then fires a cell updated
	 * event
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		data.get(row).set(column, value);
		fireTableCellUpdated(row, column);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * @return a Vector composed with the first two elements of row 'i'
	 */
	public Vector<Object> getRow(int i) {
		// Only name and value are copied; context columns are left out.
		Vector<Object> row = new Vector<Object>();
		row.add(getValueAt(i, 0));
		row.add(getValueAt(i, 1));
		return row;
	}

	/**
	 * Check if the last line is empty
	 *
	 * @return true/false according to the result
	 */
	public boolean hasEmptyRow() {
		// A row counts as empty only when every cell is blank after trim.
		if (getRowCount() == 0)
			return false;
		int lastRow = getRowCount() - 1;
		for (int i = 0; i < data.get(lastRow).size(); i++) {
			String value = (String) getValueAt(lastRow, i);
			if (!value.trim().equals(""))
				return false;
		}
		return true;
	}

	public boolean isRowEmpty(int row) {
		for (int col = 0; col < data.get(row).size(); col++) {
			String value = (String) getValueAt(row, col);
			if (value.trim().length() > 0)
				return false;
		}
		return true;
	}

	/**
	 * Create a new row (empty data) and return it
	 *
	 * @return an empty row
	 */
	public ArrayList<Object> createRow() {
		ArrayList<Object> newRow = new ArrayList<>();
		for (int i = 0; i < getColumnCount(); i++) {
			// Empty cells; callers overwrite the cells they use.
			newRow.add("");
			isEditable.add(false);
		}
		return newRow;
	}

	/**
	 * Remove the row 'row'
	 *
	 * @param row
	 */
	public void removeRow(int row) {
		data.remove(row);
		// The column flags come first in isEditable; the entry that addRow appended goes.
		isEditable.remove(isEditable.size() - 1);

		this.fireTableDataChanged();
	}

	/**
	 * @param newRow Add the line newRow set as a parameter
	 */
	public void addRow(ArrayList<Object> newRow) {

		data.add(newRow);
		isEditable.add(false);
		// Only the new last row is announced to listeners.
		this.fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}

	/**
	 * Exchange 'row' idx-1 and idx
	 *
	 * @param idx index of the row that will move up
	 */
	public void upRow(int idx) {
		// idx must be at least 1; downRow needs idx at most rowCount-2.
		ArrayList<Object> up = data.get(idx);
		ArrayList<Object> down = data.get(idx - 1);
		data.set(idx - 1, up);
		data.set(idx, down);
		this.fireTableDataChanged();
	}

	/**
	 * Exchange 'row' idx and idx+1
	 *
	 * @param idx index of the row that will move down
	 */
	public void downRow(int idx) {
		ArrayList<Object> down = data.get(idx);
		ArrayList<Object> up = data.get(idx + 1);
		data.set(idx, up);
		data.set(idx + 1, down);
		this.fireTableDataChanged();
	}

	/**
	 * Update the row located at the index 'idx' in the table to row
	 *
	 * @param idx index of the row that will be replaced
	 * @param row row that will replace the old row
	 */
	public void editRow(int idx, ArrayList<Object> row) {
		// A full data-changed event is fired, not a single-row update.
		data.set(idx, row);
		this.fireTableDataChanged();
	}

	/**
	 * Add an empty row at the end of the table
	 */
	public void addEmptyRow() {
		ArrayList<Object> newRow = createRow();
		data.add(newRow);
		this.fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}

	/**
	 * Add an empty column at the end of the table
	 */
	public void addEmptyColumn() {
		columnNames.add("new column");

		for (ArrayList<Object> row : data) {
			row.add("");
		}

		this.fireTableStructureChanged();

	}

	public void removeAll() {
		// Always removes index 0, firing one event per row.
		while (getRowCount() > 0) {
			removeRow(0);
		}
	}

	public void removeLastColumn() {
		columnNames.remove(columnNames.size() - 1);
		int colCount = getColumnCount();
		for (ArrayList<Object> row : data) {
			row.remove(colCount);
		}
		this.fireTableStructureChanged();
	}

	/**
	 * Returns the live shared list; changes made through it fire no table events.
	 */
	public ArrayList<ArrayList<Object>> getData() {
		return data;
	}

	public void setData(ArrayList<ArrayList<Object>> data) {
		// Replaces the row list for every instance at once, without firing an event.
		ConstantTableModel.data = data;
	}

	/**
	 * @return the list of all the columns' names of the table
	 */
	public ArrayList<String> getColumnNames() {
		return columnNames;
	}
}
