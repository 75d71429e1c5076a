/*
 * Turns the current row of an Android Cursor into string arrays, with one entry per column in
 * column order. getColumnNames copies the names. getColumnValues reads each column through the
 * type name at the same index in types, so types needs at least getColumnCount() entries lined up
 * with the columns.
 */
package au.com.bytecode.opencsv;

import android.database.Cursor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CursorHelperService implements CursorHelper {

	public static final int CLOBBUFFERSIZE = 2048;

	@Override
	public String[] getColumnNames(Cursor c) throws SQLException {
		List<String> columnNames = new ArrayList<String>();

		// Get the column names
		for (int i = 0; i < c.getColumnCount(); i++) {
			columnNames.add(c.getColumnName(i));
		}
		return columnNames.toArray(new String[columnNames.size()]);
	}

	@Override
	public String[] getColumnValues(Cursor c, String[] types)
			throws SQLException, IOException {
		List<String> values = new ArrayList<String>();
		String value;
		for (int i = 0; i < c.getColumnCount(); i++) {
				value = getColumnValue(c, types[i], i);
			values.add(value);
		}
		return values.toArray(new String[values.size()]);
	}

	private String getColumnValue(Cursor c, String type, int columnIndex)
			throws SQLException, IOException {

		// Starts as "", so a type other than integer, text or real (matched ignoring case) yields
		// an empty string, and so does a null from getString.
		String value = "";
		if (type.equalsIgnoreCase("integer")) {
			value = String.valueOf(c.getLong(columnIndex));
		} else if (type.equalsIgnoreCase("text")) {
			value = c.getString(columnIndex);
		} else if (type.equalsIgnoreCase("real")) {
			value = String.valueOf(c.getDouble(columnIndex));
		}
		if (value == null) {
			value = "";
		}
		return value;
	}
}
