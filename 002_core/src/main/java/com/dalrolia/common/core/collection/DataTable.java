package com.dalrolia.common.core.collection;

import com.dalrolia.common.core.exception.CommonCoreUncheckedException;
import com.dalrolia.common.core.util.ArrayUtil;
import com.dalrolia.common.core.util.CsvUtil;
import com.dalrolia.common.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * DataTable
 */
public class DataTable implements TableModel, Cloneable {

	// ************* Class Members *****************
	/**
	 * DATATABLE_PHYSICAL_COLUMN_NAMES
	 */
	private static final String DATATABLE_PHYSICAL_COLUMN_NAMES = "__DataTablePhysicalColumns";
	// ************* Instance Members **************
	/**
	 * Column Header
	 */
	private String[] header = null;
	/**
	 * Physical Column Name
	 */
	private Set<String> physicalColumnName = null;
	/**
	 * Visible columns order mapping
	 */
	private int[] visibleToPhysicalColumns = null;
	/**
	 * Number of visible column
	 */
	private int nbVisibleColumn = 0;
	/**
	 * toal number of column
	 */
	private int nbColumn = 0;
	/**
	 * Data
	 */
	private List<String[]> data = null;

	// ************* Constructor *******************
	/**
	 * Usual Constructor
	 * 
	 * @param nCol the column number
	 */
	public DataTable(int nCol) {
		// Columns get default headers "col 1" to "col N" and an identity visible-to-physical
		// mapping, so nCol = 3 yields headers "col 1", "col 2", "col 3" and mapping [0, 1, 2].
		initialize(nCol);
		for (int i = 0; i < nCol; i++) {
			visibleToPhysicalColumns[i] = i;
			header[i] = "col " + (i + 1);
		}
		data = new ArrayList<>();
	}

	/**
	 * Usual Constructor
	 * 
	 * @param header the column names
	 */
	public DataTable(String[] header) {
		// A null header gives a table with zero columns and an empty row list.
		if (header != null) {
			initialize(header, new ArrayList());
		} else {
			initialize(0);
			data = new ArrayList<>();
		}

	}

	/**
	 * Usual Constructor
	 * 
	 * @param csvLine loaded an initial data
	 * @param firstLineIsHeader if true use the first line of data as a header
	 */
	public DataTable(String csvLine, boolean firstLineIsHeader) {
		// A null input or one of at most one character gives an empty table with no columns.
		if (csvLine == null || csvLine.length() <= 1) {
			initialize(null, new ArrayList());
		} else {

			List<String[]> list = CsvUtil.csvToStringArrayList(csvLine);
			if (list == null || list.size() == 0) {
				initialize(null, new ArrayList());
			} else {
				// With a header, the header row is removed first, so initialize(String[], List)
				// looks for the physical-column row at what is now the first data row.
				if (firstLineIsHeader) {
					String[] hd = list.remove(0);
					initialize(hd, list);
				} else {
					// Without a header, the first row's length sets the column count, the header
					// cells stay null and no physical-column row is looked for.
					String[] firstLine = list.get(0);
					initialize(firstLine.length);
					for (int i = 0; i < nbColumn; i++)
						visibleToPhysicalColumns[i] = i;
					data = list;
				}
			}
		}
	}

	// ************* Private Methods **************************
	/**
	 * Initialize
	 * 
	 * @param header the column names
	 * @param list the data lines
	 */
	private void initialize(String[] header, List<String[]> list) {
		// The rows are kept as given. Only a leading physical-column row is removed.
		int nCol = header == null ? 0 : header.length;
		initialize(nCol);
		for (int i = 0; i < nCol; i++) {
			// The reserved name marks the physical-column row in CSV text, so no header may use
			// it.
			if (DATATABLE_PHYSICAL_COLUMN_NAMES.equals(header[i]))
				throw new CommonCoreUncheckedException("Column name '" + DATATABLE_PHYSICAL_COLUMN_NAMES + "' is not alowed"
						+ "param header= " + ArrayUtil.stringArrayToString(header));
			this.header[i] = header[i];
			visibleToPhysicalColumns[i] = i;
		}

		// A leading row whose first cell is the reserved name is not data. It lists the hidden
		// (physical-only) columns, as written by getStringValue().
		if (list != null && list.size() > 0) {
			// scan the first line of the data, to initialyse the physical columns
			String[] firstLine = list.get(0);
			if (firstLine[0].equals(DATATABLE_PHYSICAL_COLUMN_NAMES)) {
				list.remove(0);
				setPhysicalColumn(firstLine);
			}
		}

		data = list;
	}

	/**
	 * Initialize
	 * 
	 * @param nCol the coluln number
	 */
	private void initialize(int nCol) {
		// Zero columns is accepted. This resets the column counts, arrays and physical-column set,
		// and leaves the mapping to the caller.
		if (nCol < 0) {
			throw new IllegalArgumentException("number of column should be a positive value :" + nCol);
		}
		nbColumn = nCol;
		nbVisibleColumn = nCol;
		header = new String[nbColumn];
		visibleToPhysicalColumns = new int[nbColumn];
		physicalColumnName = new HashSet<>();
	}

	/**
	 * Validate a line number and throw an exception if line is invalid
	 * 
	 * @param line the line number to check
	 */
	private void validateLineNumber(int line) {
		// Valid lines run from 0 to data.size() - 1.
		if (line >= 0 && line < data.size()) {
			// nothing to do
		} else {
			throw new IllegalArgumentException("Invalid line number '" + line + "' value shoud be <= 0 and '"
					+ data.size() + "'");
		}
	}

	/**
	 * Validate a column number and throw an exception if column is invalid
	 * 
	 * @param column the column number to check
	 */
	private void validateColumnNumber(int column) {
		if (column >= 0 && column < nbColumn) {
			// nothing to do
		} else {
			throw new IllegalArgumentException("Invalid column number '" + column + "' value shoud be <= 0 and '"
					+ nbColumn + "'");
		}
	}

	/**
	 * Validate a column name and throw an exception if it is null or empty
	 * 
	 * @param colName argment to check
	 */
	private void validateColumnName(String colName) {
		if (colName == null || colName.length() == 0) {
			throw new IllegalArgumentException("Invalid column name :" + StringUtil.printString("colName", colName));
		}
	}

	// ************* Public Methods ***************************
	// Structure maintenance
	/**
	 * Provide a new Name of the colum
	 * 
	 * @param column the column number
	 * @param colName the new column name.
	 */
	public void setColumnName(int column, String colName) {
		// The column is a physical index. Hidden columns can be renamed too.
		validateColumnName(colName);
		validateColumnNumber(column);
		header[column] = colName;
	}

	/**
	 * @return the String[] header of the table
	 */
	public String[] getHeaders() {
		// This is the internal array, not a copy, so changes made through it change the table.
		return header;
	}

	/**
	 * @return the colmun number found by this name or -1 if column is not found
	 */
	public int getColumnNumber(String columnName) {
		// This is the physical index of the first header equal to the name, compared with case.
		// Every header cell must be non-null.
		validateColumnName(columnName);
		for (int i = 0; i < header.length; i++) {
			if (header[i].equals(columnName))
				return i;
		}
		return -1;
	}

	/**
	 * Get Visible Column number for a physical column number.
	 * 
	 */
	public int getVisibleColumnNumber(int physicalCol) {
		// Returns -1 when the physical column is hidden or out of range.
		for (int i = 0; i < visibleToPhysicalColumns.length; i++) {
			if (visibleToPhysicalColumns[i] == physicalCol)
				return i;
		}
		return -1;
	}

	// add delete data
	/**
	 * Add a new line for data at the end of data.
	 */
	public void addLine() {
		// The new row has one null cell per physical column, hidden ones included.
		data.add(new String[nbColumn]);
	}

	/**
	 * Remove the line at the specified line number
	 * 
	 * @param line line number
	 */
	public void removeLine(int line) {
		validateLineNumber(line);
		data.remove(line);
	}

	/**
	 * Remove all lines
	 */
	public void clear() {
		data.clear();
	}

	/**
	 * Append Some Data a the end of the exisiting data. the number of column of strData matrix should be equal to the
	 * number od colum of the table.
	 * 
	 * @param strData the data to be inserted
	 */
	public void appendData(String[][] strData) {
		// New rows start after the existing ones. Short input rows leave trailing nulls. A cell
		// past nbColumn throws after its row has been added.
		int rowCount = getRowCount();
		for (int i = 0; i < strData.length; i++) {
			addLine();
			for (int j = 0; j < strData[i].length; j++) {
				set(rowCount + i, j, strData[i][j]);
			}
		}
	}

	/**
	 * Sets the specified data.
	 * 
	 * @param line the line number : index of the line
	 * @param column the column number: col index
	 * @param value object to be saved in String format
	 */
	public void set(int line, int column, Object value) {
		validateLineNumber(line);
		validateColumnNumber(column);
		String[] lineData = data.get(line);
		// The value is stored as its toString(). Null stays null.
		lineData[column] = (value != null ? value.toString() : null);
	}

	/**
	 * Insert a data object at this place
	 * 
	 * @param column the column number: col index
	 * @param value object to be saved in String format
	 */
	public void set(int column, Object value) {
		set(data.size() - 1, column, value);
	}

	/**
	 * Get the specified data.
	 * 
	 * @param line the line number : index of the line
	 * @param column the column number: col index
	 * @return the recorded value
	 */
	public String get(int line, int column) {
		// The column is physical, so hidden columns can be read here.
		validateLineNumber(line);
		validateColumnNumber(column);
		return getStringValue(line, column);
	}

	private String getStringValue(int line, int column) {
		String[] lineData = data.get(line);
		// A null row reads as a null cell.
		if (lineData == null)
			return null;
		else
			return lineData[column];
	}

	/**
	 * Load a Line of data
	 * 
	 * @param line the line number to read
	 * @return an array with the content of the line
	 */
	public String[] getLine(int line) {
		// No range check. The live row array is returned.
		return data.get(line);
	}

	// Save to CSV file
	/**
	 * return the data as a Table string representation first line contains the header,
	 * 
	 * @return the string representation in CSV format
	 */
	public String getStringValue() {
		String csvHeader = null;
		if (header != null) {
			csvHeader = CsvUtil.stringArrayToCsv(header);
		}
		String csvPhysicalColumnName = null;
		// The row is written as the reserved name followed by each hidden column name. Hidden
		// {"id"} gives "__DataTablePhysicalColumns","id". Set order is not fixed, and reading the
		// row back does not depend on it.
		if (physicalColumnName != null && physicalColumnName.size() > 0) {
			String[] physicalCol = new String[physicalColumnName.size() + 1];
			Iterator iter = physicalColumnName.iterator();
			physicalCol[0] = DATATABLE_PHYSICAL_COLUMN_NAMES;
			int k = 1;
			while (iter.hasNext()) {
				String c = (String) iter.next();
				if (c == null)
					continue;
				physicalCol[k] = c;
				k++;
			}
			csvPhysicalColumnName = CsvUtil.stringArrayToCsv(physicalCol);
		}

		// Output order is header, then the physical-column row if any, then the data. This is the
		// order the CSV constructor expects.
		return CsvUtil.stringArrayListToCsv(csvHeader, csvPhysicalColumnName, data);
	}

	// Print methods
	public String[] getVisibleToPhysicalColumns() {
		// Returns the header names of the visible columns, in visible order.
		String[] columns = new String[visibleToPhysicalColumns.length];
		for (int j = 0; j < visibleToPhysicalColumns.length; j++) {
			columns[j] = header[visibleToPhysicalColumns[j]];
		}
		return columns;
	}

	public String toString() {
		// maxLine 1 prints at most two rows.
		return toDebugString(1);
	}
	
	public String toDebugString(int maxLine) {
		StringBuffer buf = new StringBuffer();
		if (header == null)
			buf.append("No header\n");
		else {
			buf.append(ArrayUtil.stringArrayToString(header));
			buf.append("\n");
		}
		if (physicalColumnName != null && physicalColumnName.size() > 0) {
			buf.append(physicalColumnName.toString());
			buf.append("\n");
		}
		if (data != null) {
			buf.append("<nbLine=" + data.size() + ">");
			buf.append("{");
			for (int i = 0; i < data.size(); i++) {
				// Rows 0 to maxLine are printed, so maxLine + 1 rows appear before "...".
				if (i > maxLine) {
					// too much data don't print more.
					buf.append("...");
					break;
				}
				buf.append("[");
				String[] lineData = data.get(i);
				for (int j = 0; j < lineData.length; j++) {
					buf.append(lineData[j]);
					if (j + 1 < lineData.length) {
						buf.append(", ");
					}
				}
				buf.append("]");
				if (i + 1 < data.size()) {
					buf.append(",\n");
				}
			}
			buf.append("}");
		} else {
			buf.append("No data");
		}
		return buf.toString();
	}

	/**
	 * @return the physicalColumnName
	 */
	public Set<String> getPhysicalColumnNames() {
		// This is the live set. Changing it does not rebuild the visible mapping.
		return physicalColumnName;
	}

	/**
	 * @return the nbColumn
	 */
	public int getNumberOfColumn() {
		return nbColumn;
	}

	public int getPhysicalColumnCount() {
		return physicalColumnName.size();
	}

	private void initializePhysicalColumn(String[] physicalColumnNames) {
		physicalColumnName.clear();
		for (int i = 0; i < physicalColumnNames.length; i++) {
			String colName = physicalColumnNames[i];
			// Marker, null, empty and repeated names are skipped, and only names found in the
			// header are kept.
			if (DATATABLE_PHYSICAL_COLUMN_NAMES.equals(colName) || colName == null || colName.length() <= 0
					|| physicalColumnName.contains(colName))
				continue;
			int col = getColumnNumber(colName);
			if (col >= 0) {
				physicalColumnName.add(colName);
			}

		}
	}

	private void updateVisibleColumns() {
		// Each header whose name is in the set is hidden. Example: headers a, b, c, d with {"b"}
		// hidden give the mapping [0, 2, 3].
		nbVisibleColumn = nbColumn - physicalColumnName.size();
		visibleToPhysicalColumns = new int[nbVisibleColumn];
		int currentVisibleColumn = 0;
		for (int i = 0; i < header.length; i++) {
			String colName = header[i];
			if (physicalColumnName.contains(colName)) {
				// this column is only a physical colum
			} else {
				visibleToPhysicalColumns[currentVisibleColumn] = i;
				currentVisibleColumn++;
			}
		}
		// The counts disagree when a hidden name appears on more than one header. The table is
		// then rejected as inconsistent.
		if (nbVisibleColumn != currentVisibleColumn) {
			throw new CommonCoreUncheckedException("Physical Column Set is corrupted " + toString());
		}
	}

	/**
	 * @param physicalColumnNames the physical column names to set
	 */
	public void setPhysicalColumn(String[] physicalColumnNames) {
		if (physicalColumnNames == null)
			throw new IllegalArgumentException("Invalid 'physicalColumnNames' param array, it should not be null");
		// The set must be filled before the mapping is rebuilt from it.
		initializePhysicalColumn(physicalColumnNames);
		updateVisibleColumns();
	}

	public void setVisibleColumn(Set<String> visualisationNames) {
		// Every column is hidden first, then the given names are made visible again. A null set
		// leaves no column visible.
		setPhysicalColumn(header);
		if (visualisationNames == null) {
			// all cols are invisible ?
			visibleToPhysicalColumns = new int[0];
			nbVisibleColumn = 0;
		} else {
			// The caller's set is modified here.
			visualisationNames.remove(DATATABLE_PHYSICAL_COLUMN_NAMES);
			physicalColumnName.removeAll(visualisationNames);
			updateVisibleColumns();
		}
	}

	private int getPhysicalColumnNumber(int column) {
		// Converts a visible index (0 to nbVisibleColumn - 1) to its physical index, and rejects
		// anything else.
		if (column >= 0 && column < nbVisibleColumn) {
			return visibleToPhysicalColumns[column];
		} else {
			throw new IllegalArgumentException("Invalid column number '" + column + "' value shoud be <= 0 and '"
					+ nbVisibleColumn + "'");
		}
	}

	public String getVisibleValue(int line, int column) {
		validateLineNumber(line);
		int visibleCol = getPhysicalColumnNumber(column);
		return getStringValue(line, visibleCol);
	}

	// *******************************************************************************************************************
	// javax.swing.table.TableModel part
	// *******************************************************************************************************************
	public int getColumnCount() {
		// TableModel indexes are visible columns. Hidden columns never appear in a JTable.
		return nbVisibleColumn;
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int column) {
		int visibleCol = getPhysicalColumnNumber(column);
		return header[visibleCol];
	}

	public Class<?> getColumnClass(int columnIndex) {
		getPhysicalColumnNumber(columnIndex);
		return String.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only validates the index. Cells are never editable.
		getPhysicalColumnNumber(columnIndex);
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return getVisibleValue(rowIndex, columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// this table is not editable
	}

	/**
	 * Listeners are not kept, so a JTable is never told about row or column changes.
	 */
	public void addTableModelListener(TableModelListener l) {
		// this table never fires event
	}

	public void removeTableModelListener(TableModelListener l) {
		// this table never fires event
	}

	// *******************************************************************************************************************
	/**
	 * Get all datas
	 */
	public String[][] getData() {
		// The result holds only the visible columns, in visible order, and is detached from the
		// table.
		int rowCount = getRowCount();
		String[][] matrix = new String[rowCount][];
		for (int row = 0; row < rowCount; row++) {
			String[] rowData = new String[nbVisibleColumn];
			String[] phycalRowData = data.get(row);
			for (int col = 0; col < nbVisibleColumn; col++) {
				String value = phycalRowData[visibleToPhysicalColumns[col]];
				rowData[col] = (value != null ? new String(value) : null);
			}
			matrix[row] = rowData;
		}
		return matrix;
	}

	/**
	 * Get the column contents: retrieve columns for column name
	 * 
	 * @name the column name of the data to be loaded
	 * @return the String[] column array
	 */
	public String[] getColumnData(String name) {
		int physicalColumnNumber = this.getColumnNumber(name);
		// An unknown or hidden name gives -1 here, which getColumnData(int) rejects with
		// IllegalArgumentException.
		int visibleColumnNumber = getVisibleColumnNumber(physicalColumnNumber);
		return getColumnData(visibleColumnNumber);

	}

	/**
	 * Get the column contents: retrieve columns indexed by col number.
	 * 
	 * @param col the visible column number of the data to be loaded
	 * @return the String[] column array
	 */
	public String[] getColumnData(int col) {
		// Despite its name, visibleCol holds the physical index.
		int visibleCol = getPhysicalColumnNumber(col);
		return getPhysicalColumnData(visibleCol);
	}

	/**
	 * Get the column contents: retrieve columns indexed by col number.
	 * 
	 * @param col the physical column number of the data to be loaded
	 * @return the String[] column array
	 */
	public String[] getPhysicalColumnData(int col) {
		int rowCount = getRowCount();
		String[] columnData = new String[rowCount];
		for (int row = 0; row < rowCount; row++) {
			// get() checks the physical column against nbColumn.
			String value = get(row, col);
			columnData[row] = (value != null ? new String(value) : null);
		}
		return columnData;
	}

	/**
	 * Get the column contents: retrieve all colum names
	 * 
	 * @return the columns name
	 */
	public String[] getColumnData() {
		if (this.nbVisibleColumn == 0)
			return new String[0];

		// Returns the headers of the visible columns, not cell data.
		String[] visibleColumnNames = new String[this.nbVisibleColumn];
		for (int col = 0; col < this.nbVisibleColumn; col++) {
			String value = header[visibleToPhysicalColumns[col]];
			visibleColumnNames[col] = (value != null ? new String(value) : null);
		}
		return visibleColumnNames;
	}

	public Object clone() throws CloneNotSupportedException {
		DataTable result = (DataTable) super.clone();
		result.header = this.header.clone();
		if (this.physicalColumnName instanceof HashSet) {
			result.physicalColumnName = (Set) ((HashSet) this.physicalColumnName).clone();
		} else {
			result.physicalColumnName = new HashSet<>(this.physicalColumnName);
		}
		result.visibleToPhysicalColumns = this.visibleToPhysicalColumns.clone();
		result.nbVisibleColumn = this.nbVisibleColumn;
		result.nbColumn = this.nbColumn;
		if (this.data instanceof ArrayList) {
			// The row list is copied but the row arrays are shared. Adding or removing rows is
			// independent, but set() on one table is seen by the other.
			result.data = (List) ((ArrayList) this.data).clone();
		} else {
			result.data = new ArrayList<>(this.data);
		}
		return result;
	}

}
