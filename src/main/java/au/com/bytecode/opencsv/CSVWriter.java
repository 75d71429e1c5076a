package au.com.bytecode.opencsv;

import android.database.Cursor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Writes a cursor as CSV. Every field is quoted, and quotes and CSVReader's escape character, the
 * backslash, are doubled inside it, so that CSVReader reads back the same values, commas, quotes
 * and line breaks included.
 */
public class CSVWriter {

	private final PrintWriter mWriter;
	private final CursorHelper mCursorHelper = new CursorHelperService();

	public CSVWriter(Writer writer) {
		mWriter = new PrintWriter(writer);
	}

	/**
	 * Writes the header row when asked, then every row from the cursor's current one to the last.
	 */
	public void writeAll(Cursor c, String[] types, boolean includeColumnNames)
			throws SQLException, IOException {
		if (includeColumnNames) writeNext(mCursorHelper.getColumnNames(c));
		for (; c.getCount() > 0 && !c.isAfterLast(); c.moveToNext()) {
			writeNext(mCursorHelper.getColumnValues(c, types));
		}
		// checkError flushes and tells of a failed write (a full card), which PrintWriter keeps
		// to itself otherwise.
		if (mWriter.checkError()) throw new IOException("CSV write failed");
	}

	private void writeNext(String[] line) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < line.length; i++) {
			if (i > 0) sb.append(',');
			sb.append('"').append(line[i].replace("\\", "\\\\").replace("\"", "\"\"")).append('"');
		}
		mWriter.write(sb.append('\n').toString());
	}

	public void close() throws IOException {
		mWriter.flush();
		mWriter.close();
	}
}
