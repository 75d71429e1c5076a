/*
 * Reads a SQLite cursor as strings: its column names, and the current row's values converted by
 * caller-given type names.
 */
package au.com.bytecode.opencsv;

import android.database.Cursor;

import java.io.IOException;
import java.sql.SQLException;

//一个用来解析sqlite中cursor的辅助类。
public interface CursorHelper {
	public String[] getColumnNames(Cursor cursor) throws SQLException;
	
	public String[] getColumnValues(Cursor cursor, String[] types) throws SQLException, IOException;
}
