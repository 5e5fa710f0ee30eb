package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import com.ralletor.afw.log.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

//---------------------------------------------------------------------------------------
/**
 * A generic table model wrapping a list of row lists
 * 
 */
public class DeviceTableModel extends AbstractTableModel {
	/** The logger to report to */
	private Logger logger = Logger.getInstanceFor( getClass() );
	
	/** Column names. */
	protected List<String> columnNames = new ArrayList<String>();
	
	/** List of row entry ListS. */
	protected List<List<Object>> rowList = new ArrayList<List<Object>>();
	
	/** List of column classes. */
	protected List<Class> columnClasses = new ArrayList<Class>();
	
	
	//-----------------------------------------------------------------------------------
	/**
	 * Create blank table model with no columns or rows.
	 */
	public DeviceTableModel() {}
	
	//-----------------------------------------------------------------------------------
	/**
	 * Create table model with column headings and the given column classes
	 * (all {@link String} if none are given).
	 * @param columnNames List of column names.
	 * @param columnClasses List of column classes, or null.
	 */
	protected DeviceTableModel( List<String> columnNames, List<Class> columnClasses) {
		// A null class list makes every column String.
		setColumns( columnNames, columnClasses );
	}
	
	//-----------------------------------------------------------------------------------
	/**
	 * Set table columns names and classes.
	 * @param columnNamesToUse List of column names.
	 * @param columnClassesToUse List of column classes, or null to use {@link String} for all.
	 */
	public void setColumns( List<String> columnNamesToUse, List<Class> columnClassesToUse ) {
		// The lists are kept by reference, not copied. A later setColumns or clearColumns
		// therefore empties, in place, the lists an earlier caller passed in. Listeners get two
		// structure-change events, one from clearColumns and one below.
		clearColumns();
		columnNames = columnNamesToUse;
		if ( columnClassesToUse != null )
			columnClasses = columnClassesToUse;
		else {
			columnClasses = new ArrayList<Class>();
			// Sized from the names, so every named column gets a class.
			for ( int i = 0; i < columnNamesToUse.size(); i++ ) {
				columnClasses.add( i, String.class );
			}
		}
		fireTableStructureChanged();
	}

	/**
	 * Add a new row to the table model
	 * @param rowData the data of the row, each cell as an object
	 */
	public void addRow(List<Object> rowData) {
		// Locks the same list as getRowCount and getRow.
		synchronized( rowList ) {
			rowList.add( rowData );
			int i = rowList.size() - 1;
			fireTableRowsInserted( i, i );
		}
	}

	
	//-----------------------------------------------------------------------------------
	/**
	 * Remove all rows from the table.
	 */
	public void clear() {
		int size = getRowCount();
		rowList.clear();
		// With no rows, no event is fired, which avoids the range 0 to -1.
		if ( size > 0 ) {
			fireTableRowsDeleted( 0, size - 1 );
		}
	}

	
	//-----------------------------------------------------------------------------------
	/**
	 * Clear all columns.
	 */
	public void clearColumns() {
		columnNames.clear();
		columnClasses.clear();
		fireTableStructureChanged();
	}
	
	
	//-----------------------------------------------------------------------------------
	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// A column beyond the class list is reported as String, and one beyond the name list gets
		// an empty name.
		return columnIndex < columnClasses.size() ? columnClasses.get( columnIndex ) : String.class;
	}
	
	
	//-----------------------------------------------------------------------------------
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		return column < columnNames.size() ? columnNames.get( column ) : "";
	}
	
	
	//-----------------------------------------------------------------------------------
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.size();
	}
	
	//-----------------------------------------------------------------------------------
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		int size;
		synchronized (rowList) {
			size = rowList.size();
		}
		return size;
	}
	
	//-----------------------------------------------------------------------------------
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt( int rowIndex, int columnIndex ) {
		// Returns null for a row index out of range, and also when the row has fewer cells than
		// columnIndex needs. The second case is logged.
		List<Object> row = getRow( rowIndex );
		Object cell = null;

		if ( row != null ) {
			try {
				cell = row.get( columnIndex );
			} catch ( IndexOutOfBoundsException ie ) {
				logger.error( "DeviceTableModel.getValueAt(" + rowIndex 
						+ ", " + columnIndex + "): Invalid table cell -- " + ie.getMessage() );
			}
		}

		return cell;
	}

	public List<Object> getRow(int rowIndex) {
		List<Object> row = null;

		// A negative or too-large index yields null instead of throwing.
		if ( (rowIndex >= 0) && (rowIndex < getRowCount()) ) {
			synchronized (rowList) {
				row = rowList.get( rowIndex );
			}
		}
		return row;
	}	
}
