/*
 * Wraps one SQLite database that holds money transactions, their categories and accounts, currency
 * exchange rates, one default currency and transaction templates, and gives the rest of the app
 * row operations and aggregate queries over it. open() must run before any other call. It builds
 * the nested SQLiteOpenHelper, which creates and seeds the schema on first use or migrates an
 * older file, and it stores the writable handle that every query method shares. Row reads return
 * cursors already moved to their first row, and callers own and close them; the sum, count,
 * average and currency helpers close their own cursors and return plain values. Converted totals
 * join each transaction's account currency to the exchange-rate table for a chosen base currency,
 * then multiply each currency group's sum by the stored rate.
 */
package vader.moneydroidtrial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vader.moneydroid.ColorPicker;

/**
 * The only state is the context, fixed at construction, and the helper and handle that open()
 * sets; every public query goes through that one handle, so an instance is usable only between
 * open() and close().
 */
public class MoneyDroidDB {

	public static final String ALL_CCY = "allccy";

	/**
	 * _id is the transaction table's key and also the alias that the list queries give the other
	 * tables' keys, because an Android CursorAdapter needs a column with exactly that name.
	 */
	public static final String KEY_ROWID = "_id";

	/**
	 * Transaction column names. Each table uses its own prefix (underscore here, then c_, a_, ex_
	 * and tt_), which keeps every name unique when the joins below select across transactions,
	 * categories and accounts, so columns can be read by bare name.
	 */
	public static final String KEY_NAME = "_name";
	public static final String KEY_AMOUNT = "_amount";
	public static final String KEY_TIME = "_time";
	public static final String KEY_PHOTO_FILE_PATH = "_photo_file_path";
	public static final String KEY_PHOTO = "photo_id";
	public static final String KEY_COMMENT = "_comment";
	/**
	 * cat_id holds a categories.c_id and acct_id holds an accounts.a_id; the joins match on these,
	 * and because they are LEFT OUTER JOINs a transaction whose category or account row is gone
	 * still appears, with NULL in that table's columns.
	 */
	public static final String KEY_CAT = "cat_id";
	public static final String KEY_ACCT = "acct_id";
	/**
	 * On a database of version 3 or older, onUpgrade sets _ext to 0 on every existing transaction
	 * row.
	 */
	public static final String KEY_EXT = "_ext";

	/**
	 * The table name here must match DATABASE_TABLE_TRANSACTION exactly, since every query builds
	 * its SQL from that constant. Name, amount, time, category and account are required; amount
	 * and time are stored as integers.
	 */
	private static final String DATABASE_CREATE_TRANSACTION =
		"create table transcations (_id integer primary key autoincrement, "
				+ "_name text not null, _amount integer not null, _time integer not null, "
				+ "_photo_file_path text, photo_id integer, _comment text, cat_id integer not null, acct_id integer not null, _ext integer );";

	/**
	 * Category column names; c_id is the key that transactions reference through cat_id.
	 */
	public static final String KEY_CAT_ID = "c_id";
	public static final String KEY_CAT_NAME = "c_name";
	public static final String KEY_CAT_COLOR = "c_color";
	public static final String KEY_CAT_PRIORITY = "c_priority";

	/**
	 * Categories need a name, a color and a priority. Priority sets list order (selectCatForList
	 * sorts on it), and initDB numbers the seeded rows 0, 1, 2 and so on in resource order.
	 */
	private static final String DATABASE_CREATE_CAT =
		"create table categories (c_id integer primary key autoincrement, "
				+ "c_name text not null, c_color integer not null, c_priority integer not null );";

	/**
	 * Account column names; a_ccy is matched against exrates.ex_ccy1 in the converted queries, so
	 * it must use the same currency codes as that table.
	 */
	public static final String KEY_ACCT_ID = "a_id";
	public static final String KEY_ACCT_NAME = "a_name";
	public static final String KEY_ACCT_CCY = "a_ccy";
	public static final String KEY_ACCT_COLOR = "a_color";
	public static final String KEY_ACCT_COMMENT = "a_comment";
	public static final String KEY_ACCT_PRIORITY = "a_priority";

	/**
	 * An account needs a name, currency, color and priority; only the comment may be NULL.
	 */
	private static final String DATABASE_CREATE_ACCT =
		"create table accounts (a_id integer primary key autoincrement, "
				+ "a_name text not null, a_ccy text not null, a_color integer not null, a_comment text, a_priority integer not null );";

	/**
	 * Exchange-rate column names. The converted queries join on ex_ccy1 as the account currency
	 * and ex_ccy2 as the base currency, and multiply by ex_rate.
	 */
	public static final String KEY_EX_CCY1 = "ex_ccy1";
	public static final String KEY_EX_CCY2 = "ex_ccy2";
	public static final String KEY_EX_USER_RATE = "ex_user_rate";
	public static final String KEY_EX_MULT = "ex_mult";
	public static final String KEY_EX_EXRATE = "ex_rate";

	/**
	 * There is no key or uniqueness constraint. The converted sums expect one row per (ex_ccy1,
	 * ex_ccy2) pair: a second row for a pair would join each matching transaction twice and double
	 * its part of the sum.
	 */
	private static final String DATABASE_CREATE_EXRATE =
		"create table exrates (ex_ccy1 text, ex_ccy2 text, ex_user_rate real, ex_mult integer, ex_rate real );";

	/**
	 * The default-currency table has one text column and no key; it stays at one row as long as
	 * only setDefaultCCY writes to it.
	 */
	public static final String KEY_DEFAULT_CCY_ID = "d_ccy_id";
	private static final String DATABASE_CREATE_DEFAULT_CCY =
		"create table default_currency (d_ccy_id text );";

	/**
	 * Transaction-template column names; tt_id is the key and tt_priority the list order.
	 */
	public static final String KEY_TT_ID = "tt_id";
	public static final String KEY_TT_LABEL = "tt_label";
	public static final String KEY_TT_NAME = "tt_name";
	public static final String KEY_TT_AMOUNT = "tt_amount";
	public static final String KEY_TT_SIGN = "tt_sign";
	public static final String KEY_TT_COMMENT = "tt_comment";
	public static final String KEY_TT_ACCT_ID = "tt_acct_id";
	public static final String KEY_TT_CAT_ID = "tt_cat_id";
	public static final String KEY_TT_EXT = "tt_ext";
	public static final String KEY_TT_PRIORITY = "tt_priority";
	public static final String KEY_TT_COLOR = "tt_color";

	/**
	 * Only tt_label is required. A template saved with just a label reads back with NULL name and
	 * comment, amount, account and category of -1, sign 0 and priority 0, so readers see -1 in
	 * those three fields rather than NULL.
	 */
	private static final String DATABASE_CREATE_TT =
		"create table transaction_templates (tt_id integer primary key autoincrement, "
				+ "tt_label text not null, tt_name text default NULL, tt_amount integer default -1, "
				+ "tt_sign integer default 0, tt_comment text default NULL, "
				+ "tt_acct_id integer default -1, tt_cat_id integer default -1, tt_ext integer, "
				+ "tt_priority integer default 0);";

	/**
	 * Table names passed to the generic insert, update, delete and select methods; getKeyString
	 * and getPriorityString compare the argument against these with equals, so callers must pass
	 * these constants' values.
	 */
	public static final String DATABASE_TABLE_TRANSACTION = "transcations";
	public static final String DATABASE_TABLE_CAT = "categories";
	public static final String DATABASE_TABLE_ACCT = "accounts";
	public static final String DATABASE_TABLE_EXRATE = "exrates";
	public static final String DATABASE_TABLE_DEFAULT_CCY = "default_currency";
	public static final String DATABASE_TABLE_TT = "transaction_templates";

	/**
	 * File name the helper opens or creates in the app's database directory.
	 */
	private static final String DATABASE_NAME = "moneydroiddb";
	/**
	 * Each constant is the schema version that brought one change, and onUpgrade runs every step
	 * whose constant is greater than the version stored in the file. A further change needs a new
	 * constant, DATABASE_VERSION pointed at it, and a matching block at the end of onUpgrade.
	 */
	private static final int DATABASE_VERSION_ADD_TABLE_TT = 2;
	private static final int DATABASE_VERSION_ADD_TT_PRIORITY = 3;
	private static final int DATABASE_VERSION_ADD_TRANSACTION_MARK = 4;
	/**
	 * Always the newest step (4). SQLiteOpenHelper compares it with the version stored in the file
	 * and calls onCreate for a new file or onUpgrade for an older one.
	 */
	private static final int DATABASE_VERSION = DATABASE_VERSION_ADD_TRANSACTION_MARK;

	/**
	 * The leading spaces let these be appended straight to a column name, e.g. KEY_CAT_PRIORITY +
	 * KEY_DESC gives "c_priority DESC" for an orderby argument.
	 */
	public static final String KEY_DESC = " DESC";
	public static final String KEY_ASC = " ASC";
	/**
	 * Alias of the summed column in the group queries; the currency-converted getSum overloads
	 * read it by this name.
	 */
	public static final String KEY_SUM_AMOUNT = "sum_amount";
	/**
	 * Used to build the helper and to read the currency resource array in getBaseCCY.
	 */
	private final Context mCtx;
	/**
	 * Null until open() runs; isOpen checks it before asking the handle.
	 */
	private SQLiteDatabase mDB;
	private DatabaseHelper mDBHelper;

	/**
	 * Only stores the context; nothing touches the database until open().
	 */
	public MoneyDroidDB(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * getWritableDatabase creates the file, or upgrades it on the first call after
	 * DATABASE_VERSION rises, so onCreate or onUpgrade runs inside this call. It returns this so a
	 * caller can write new MoneyDroidDB(ctx).open() in one expression.
	 */
	public MoneyDroidDB open() {
		mDBHelper = new DatabaseHelper(mCtx);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * False both before open() and after close(), so callers can test it before issuing queries.
	 */
	public boolean isOpen() {
		if (mDB != null)
			return mDB.isOpen();
		else
			return false;
	}

	/**
	 * Needs a prior open(): both fields are null until then, and closing would throw. Any cursors
	 * still in use should be closed first.
	 */
	public void close() {
		mDB.close();
		mDBHelper.close();
	}

	/**
	 * Static nested helper, so it holds no reference to the outer instance; it keeps its own
	 * context for the resource reads in initDB.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Read only by initDB to load the default account and category arrays.
		 */
		Context mContext;

		DatabaseHelper(Context context) {
			// A null cursor factory means the platform's default cursors.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		/**
		 * Runs only when the file has no stored version. SQLiteOpenHelper runs it inside a
		 * transaction, so if seeding throws, no half-built schema is left behind.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every table is created before initDB, because seeding inserts into accounts,
			// categories and exrates.
			db.execSQL(DATABASE_CREATE_TRANSACTION);
			db.execSQL(DATABASE_CREATE_CAT);
			db.execSQL(DATABASE_CREATE_ACCT);
			db.execSQL(DATABASE_CREATE_EXRATE);
			db.execSQL(DATABASE_CREATE_DEFAULT_CCY);
			db.execSQL(DATABASE_CREATE_TT);
			initDB(db);
		}

		/**
		 * The three steps are separate ifs with no else, so a version 1 file runs all of them in
		 * order, a version 2 file runs the last two, and a version 3 file runs only the last.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The templates table is created with tt_priority already in it, because
			// DATABASE_CREATE_TT includes that column; the next step then finds the table empty
			// and changes nothing.
			if (oldVersion < DATABASE_VERSION_ADD_TABLE_TT)
				db.execSQL(DATABASE_CREATE_TT);

			// Renumbers template priorities densely in their current order: rows are read sorted
			// by tt_priority, and the row at position i gets priority i. For example, three
			// templates at 0, 0 and 5 become 0, 1 and 2; rows with equal values keep whatever
			// order SQLite returns.
			if (oldVersion < DATABASE_VERSION_ADD_TT_PRIORITY) {
				Cursor c = db.query(DATABASE_TABLE_TT, null, null, null, null,
						null, KEY_TT_PRIORITY, null);
				// moveToFirst fails on an empty table, which skips the loop; the cursor is still
				// closed below.
				if (c != null && c.moveToFirst()) {
					for (int i = 0; i < c.getCount(); ++i) {
						// Each row's id selects exactly that row for the update, so rows are
						// renumbered one at a time by key.
						long id = c.getLong(c.getColumnIndexOrThrow(KEY_TT_ID));
						ContentValues args = new ContentValues();
						args.put(KEY_TT_PRIORITY, i);
						db.update(DATABASE_TABLE_TT, args, KEY_TT_ID + "=" + id,
								null);
						// Advance after the update so the next pass reads the next template; the
						// loop is bounded by getCount, not by moveToNext's result.
						c.moveToNext();
					}
				}
				if (c != null)
					c.close();
			}

			// A null where clause updates every transaction row, putting 0 into _ext for all
			// existing data.
			if (oldVersion < DATABASE_VERSION_ADD_TRANSACTION_MARK) {
				ContentValues args = new ContentValues();
				args.put(KEY_EXT, 0);
				db.update(DATABASE_TABLE_TRANSACTION, args, null, null);
			}
		}

		/**
		 * Seeds a new database with accounts and categories from string-array resources, then the
		 * exchange-rate table.
		 */
		private void initDB(SQLiteDatabase db) {
			// The name and currency arrays are parallel: account i gets name i and currency i, so
			// the currency array needs at least as many entries as the name array or the loop
			// throws ArrayIndexOutOfBoundsException.
			String[] systemAcctNameList = mContext.getResources()
					.getStringArray(R.array.default_acct_name_array);
			String[] systemAcctCCYList = mContext.getResources()
					.getStringArray(R.array.default_acct_ccy_array);
			// The VALUES order follows the accounts schema: NULL id lets autoincrement choose it,
			// then name, currency, a color picked through ColorGoodSeqMapping[i] with no
			// wrap-around (so the mapping must be at least as long as the name list), NULL
			// comment, and priority i, so accounts list in resource order.
			for (int i = 0; i < systemAcctNameList.length; ++i) {
				db.execSQL("INSERT INTO " + DATABASE_TABLE_ACCT + " VALUES(NULL, '"
						+ systemAcctNameList[i] + "', '" + systemAcctCCYList[i]
						+ "', "
						+ ColorPicker.ColorIndex[ColorPicker.ColorGoodSeqMapping[i]]
						+ ",NULL, " + i + ")");
			}

			// Category names come from one resource array; each category gets a color and priority
			// i.
			String[] systemCatNameList = mContext.getResources().getStringArray(
					R.array.default_cat_name_array);
			// Unlike accounts, the mapping index wraps with modulo, so any number of categories is
			// accepted: if the mapping had 8 entries, category 8 would use mapping[0] and category
			// 9 mapping[1].
			for (int i = 0; i < systemCatNameList.length; ++i) {
				db.execSQL("INSERT INTO "
						+ DATABASE_TABLE_CAT
						+ " VALUES(NULL, '"
						+ systemCatNameList[i]
								+ "', "
								+ ColorPicker.ColorIndex[ColorPicker.ColorGoodSeqMapping[i
								        % ColorPicker.ColorGoodSeqMapping.length]]
								        + ", " + i + ")");
			}

			// Rates are seeded only here, on creation, so files upgraded through onUpgrade keep
			// the rates they already have.
			initFX(db);
		}
	}

	public String[] getMeta(String table) {
		Cursor c = mDB.rawQuery("PRAGMA table_info( '" + table + "' );", null);
		String[] types = null;
		if (c != null) {
			// The array is sized before the move, so an empty result still gives a zero-length
			// array rather than null.
			types = new String[c.getCount()];
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {
					types[i] = c.getString(c.getColumnIndexOrThrow("type"));
					c.moveToNext();
				}
			}
			c.close();
		}
		return types;
	}

	/**
	 * Changes made on this thread after beginTransaction are kept by endTransaction only when
	 * setTransactionSuccessful was called in between; otherwise they are rolled back.
	 */
	public void beginTransaction() {
		mDB.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDB.setTransactionSuccessful();
	}

	/**
	 * Must be called once for each beginTransaction, usually from a finally block, so the
	 * transaction is closed whether or not the work in between threw.
	 */
	public void endTransaction() {
		mDB.endTransaction();
	}

	/**
	 * Returns the new row id, or -1 when the insert fails. The null column hack is passed, so args
	 * must name at least one column.
	 */
	public long insert(String table, ContentValues args) {
		return mDB.insert(table, null, args);
	}

	/**
	 * Maps a table to its key column for the id-based overloads below; only these four tables have
	 * one. The exrates and default_currency tables get an empty string.
	 */
	private String getKeyString(String table) {
		return table.equals(MoneyDroidDB.DATABASE_TABLE_TRANSACTION) ? KEY_ROWID
				: table.equals(MoneyDroidDB.DATABASE_TABLE_CAT) ? KEY_CAT_ID
						: table.equals(MoneyDroidDB.DATABASE_TABLE_ACCT) ? KEY_ACCT_ID
								: table.equals(MoneyDroidDB.DATABASE_TABLE_TT) ? KEY_TT_ID : "";
	}

	/**
	 * Builds the clause from the key column, e.g. update(DATABASE_TABLE_ACCT, 3, args) uses
	 * "a_id=3". Returns true when at least one row changed, and false when no row has that id.
	 */
	public boolean update(String table, long id, ContentValues args) {
		String whereClause = getKeyString(table) + "=" + id;
		return mDB.update(table, args, whereClause, null) > 0;
	}

	/**
	 * The clause is passed through as written; null updates every row of the table.
	 */
	public boolean update(String table, String whereClause, ContentValues args) {
		return mDB.update(table, args, whereClause, null) > 0;
	}

	/**
	 * Deletes by key, e.g. "c_id=7" for a category. Transactions that point at a deleted category
	 * or account are not touched; the joins then show NULL for that side.
	 */
	public boolean delete(String table, long id) {
		String whereClause = getKeyString(table) + "=" + id;
		return mDB.delete(table, whereClause, null) > 0;
	}

	/**
	 * A null where clause deletes every row of the table.
	 */
	public boolean delete(String table, String whereClause) {
		return mDB.delete(table, whereClause, null) > 0;
	}

	/**
	 * The cursor comes back already on its first row. With no matching id, moveToFirst fails and
	 * getCount is 0, so callers must check the count before reading and must close the cursor.
	 */
	public Cursor select(String table, long id) {
		String whereClause = getKeyString(table) + "=" + id;
		Cursor c = mDB.query(table, null, whereClause, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Either argument may be null: null where returns all rows, and null orderby leaves the order
	 * to SQLite.
	 */
	public Cursor select(String table, String whereClause, String orderby) {
		Cursor c = mDB.query(table, null, whereClause, null, null, null,
				orderby);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * a_id appears twice, once aliased to _id for CursorAdapter and once under its own name, so
	 * list code can read it either way; rows are in priority order.
	 */
	public Cursor selectAcctForList() {
		String sqlString = "SELECT "
			+ KEY_ACCT_ID + " AS " + KEY_ROWID + ", "
			+ KEY_ACCT_ID + ", "
			+ KEY_ACCT_NAME + ", "
			+ KEY_ACCT_CCY + ", "
			+ KEY_ACCT_COLOR + ", "
			+ KEY_ACCT_PRIORITY + ", "
			+ KEY_ACCT_COMMENT
			+ " FROM " + DATABASE_TABLE_ACCT
			+ " ORDER BY " + KEY_ACCT_PRIORITY;
		
		Cursor c = mDB.rawQuery(sqlString, null);
		if ( c != null ) {
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Same shape as the account list: c_id aliased to _id plus the real columns, sorted by
	 * c_priority.
	 */
	public Cursor selectCatForList() {
		String sqlString = "SELECT "
			+ KEY_CAT_ID + " AS " + KEY_ROWID + ", "
			+ KEY_CAT_ID + ", "
			+ KEY_CAT_NAME + ", "
			+ KEY_CAT_COLOR + ", "
			+ KEY_CAT_PRIORITY
			+ " FROM " + DATABASE_TABLE_CAT
			+ " ORDER BY " + KEY_CAT_PRIORITY;
		
		Cursor c = mDB.rawQuery(sqlString, null);
		if ( c != null ) {
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Template list in tt_priority order with tt_id aliased to _id; tt_ext is not selected.
	 */
	public Cursor selectTempForList() {
		String sqlString = "SELECT "
			+ KEY_TT_ID + " AS " + KEY_ROWID + ", "
			+ KEY_TT_ID + ", "
			+ KEY_TT_LABEL + ", "
			+ KEY_TT_NAME + ", "
			+ KEY_TT_AMOUNT + ", "
			+ KEY_TT_SIGN + ", "
			+ KEY_TT_COMMENT + ", "
			+ KEY_TT_ACCT_ID + ", "
			+ KEY_TT_CAT_ID + ", "
			+ KEY_TT_PRIORITY
			+ " FROM " + DATABASE_TABLE_TT
			+ " ORDER BY " + KEY_TT_PRIORITY;
		
		Cursor c = mDB.rawQuery(sqlString, null);
		if ( c != null ) {
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Priority column per table for getMaxPriority; only categories, accounts and templates have
	 * one, and any other table gets an empty string.
	 */
	private String getPriorityString(String table) {
		return table.equals(MoneyDroidDB.DATABASE_TABLE_CAT) ?
				KEY_CAT_PRIORITY:
				table.equals(MoneyDroidDB.DATABASE_TABLE_ACCT) ?
						KEY_ACCT_PRIORITY:
							table.equals(MoneyDroidDB.DATABASE_TABLE_TT) ?
									KEY_TT_PRIORITY:
									"";
	}
	
	/**
	 * MAX over a table without GROUP BY always returns one row, so moveToFirst succeeds even when
	 * the table is empty. With priorities 0 to 4 it returns 4; if no row could be read, i stays 0.
	 */
	public int getMaxPriority(String table) {
		String sqlString = "SELECT MAX(" + getPriorityString(table) + ") FROM " + table;
		Cursor c = mDB.rawQuery(sqlString, null);
		int i = 0;
		if ( c.moveToFirst() ) {
			i = c.getInt(0);
		}
		if ( c != null ) {
			c.close();
		}
		return i;
	}

	/**
	 * Like select with a where clause and order, plus a GROUP BY; with inGroupby null it returns
	 * the same rows as select(table, whereClause, inOrderby).
	 */
	public Cursor selectGroup(String table, String whereClause,
			String inGroupby, String inOrderby) {
		Cursor c = mDB.query(table, null, whereClause, null, inGroupby, null,
				inOrderby);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Reads only the transaction table, so whereClause may name only transaction columns. When
	 * nothing matches it returns -Long.MAX_VALUE, which is Long.MIN_VALUE + 1, so callers must
	 * compare against that value.
	 */
	public long getFastMinTime(String whereClause) {
		long minTime;
		String sqlString = "SELECT COUNT(_time) FROM " + DATABASE_TABLE_TRANSACTION
							+ (whereClause != null ? " WHERE " + whereClause : "");
		Cursor c = mDB.rawQuery(sqlString, null);
		// COUNT returns one row even when nothing matches, so its value decides: with no matching
		// transactions there is no earliest time.
		if (c != null && c.moveToFirst() && (c.getLong(0) > 0)) {
			c.close();
			// The second query repeats the same filter, so the minimum comes from exactly the rows
			// that were counted.
			sqlString = "SELECT MIN(_time) FROM " + DATABASE_TABLE_TRANSACTION
			+ (whereClause != null ? " WHERE " + whereClause : "");
			c = mDB.rawQuery(sqlString, null);
			c.moveToFirst();
			minTime = c.getLong(0);
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			// This also covers a null cursor: the first cursor is closed only if it exists, and
			// the sentinel is still returned.
			minTime = -Long.MAX_VALUE;
		}

		return minTime;
	}
	
	/**
	 * Joins categories and accounts so whereClause may filter on c_ or a_ columns, e.g.
	 * "a_ccy='USD'". The total is in raw stored units, with no currency conversion, so amounts of
	 * different currencies add up together.
	 */
	public long getSum(String whereClause) {
		long l;
		String sqlString = "SELECT SUM(_amount) FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON " + DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_ACCT + " ON " + DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + DATABASE_TABLE_ACCT + "." + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "");
		Cursor c = mDB.rawQuery(sqlString, null);
		// An aggregate without GROUP BY returns exactly one row, so the first branch is the one
		// taken; SUM over no matching rows yields NULL in that row.
		if (c.moveToFirst()) {
			l = c.getLong(0);
		} else {
			l = 0;
		}

		if (c != null) {
			c.close();
		}
		return l;
	}
	
	/**
	 * Converts to baseCCY group by group. With the seeded rates, two USD transactions of 100 and
	 * 50 and one TWD transaction of 200, under base TWD, give a USD group of 150 × 32 = 4800 and a
	 * TWD group of 200 × 1 = 200, so the method returns 5000.
	 */
	public long getSum(String whereClause, String baseCCY) {
		long sum = 0;
		// Accounts are joined to exrates first, inside the parentheses, so each account row
		// carries the rate from its currency to baseCCY before it is matched to transactions.
		String sqlString = "SELECT " + KEY_ACCT_CCY
			+", SUM(" + KEY_AMOUNT + ")*" + KEY_EX_EXRATE + " AS " + KEY_SUM_AMOUNT + " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON " + DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN (" + DATABASE_TABLE_ACCT + " LEFT OUTER JOIN " + DATABASE_TABLE_EXRATE + " ON "
					+ DATABASE_TABLE_ACCT + "." + KEY_ACCT_CCY + " = " + DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY1 + " AND "
					+ DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY2 + "=" + "'" + baseCCY + "'" + ") ON "
					+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "");
		// GROUP BY a_ccy keeps each currency's sum apart, so each is multiplied by its own rate.
		// ex_rate is a bare column in the grouped query, but every row in a group shares one
		// currency and therefore one joined rate.
		sqlString += " GROUP BY " + KEY_ACCT_CCY;
		Cursor c = mDB.rawQuery(sqlString, null);
		if (c != null && c.moveToFirst()) {
			for( int i = 0; i < c.getCount(); ++i) {
				// The product is read with getLong and added; a currency with no exrates row for
				// baseCCY has a NULL ex_rate, which makes its product NULL too.
				sum += c.getLong(c.getColumnIndex(KEY_SUM_AMOUNT));
				c.moveToNext();
			}
		}
		if (c != null) {
			c.close();
		}
		return sum;
	}
	
	/**
	 * Same conversion and grouping as getSum(whereClause, baseCCY), but without the categories
	 * join, so whereClause may name transaction, account and rate columns only.
	 */
	public long getWidgetSum(String whereClause, String baseCCY) {
		long sum = 0;
		String sqlString = "SELECT " + KEY_ACCT_CCY
			+", SUM(" + KEY_AMOUNT + ")*" + KEY_EX_EXRATE + " AS " + KEY_SUM_AMOUNT + " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN (" + DATABASE_TABLE_ACCT + " LEFT OUTER JOIN " + DATABASE_TABLE_EXRATE + " ON "
					+ DATABASE_TABLE_ACCT + "." + KEY_ACCT_CCY + " = " + DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY1 + " AND "
					+ DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY2 + "=" + "'" + baseCCY + "'" + ") ON "
					+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "");
		sqlString += " GROUP BY " + KEY_ACCT_CCY;
		Cursor c = mDB.rawQuery(sqlString, null);
		if (c != null && c.moveToFirst()) {
			for( int i = 0; i < c.getCount(); ++i) {
				sum += c.getLong(c.getColumnIndex(KEY_SUM_AMOUNT));
				c.moveToNext();
			}
		}
		if (c != null) {
			c.close();
		}
		return sum;
	}
	
	/**
	 * Sums straight from the transaction table with no joins and no conversion, so whereClause is
	 * limited to transaction columns. As with getSum, the aggregate always returns one row.
	 */
	public long getFastSum(String whereClause) {
		long l;
		String sqlString = "SELECT SUM(_amount) FROM " + DATABASE_TABLE_TRANSACTION
			+ (whereClause != null ? " WHERE " + whereClause : "");
		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst()) {
			l = c.getLong(0);
		} else {
			l = 0;
		}

		if (c != null) {
			c.close();
		}
		return l;
	}

	/**
	 * _amount is NOT NULL, so COUNT(_amount) equals the number of matching transaction rows; COUNT
	 * is 0, never NULL, when nothing matches.
	 */
	public int getFastCount(String whereClause) {
		int k;
		String sqlString = "SELECT COUNT(_amount) FROM " + DATABASE_TABLE_TRANSACTION
			+ (whereClause != null ? " WHERE " + whereClause : "");
		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst()) {
			k = c.getInt(0);
		} else {
			k = 0;
		}
		if (c != null) {
			c.close();
		}
		return k;
	}

	/**
	 * AVG is computed by SQLite over matching transaction rows and read as a double; no conversion
	 * or join is applied.
	 */
	public double getFastAvg(String whereClause) {
		double k;
		String sqlString = "SELECT AVG(_amount) FROM " + DATABASE_TABLE_TRANSACTION
			+ (whereClause != null ? " WHERE " + whereClause : "");
		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst()) {
			k = c.getDouble(0);
		} else {
			k = 0;
		}

		if (c != null) {
			c.close();
		}
		return k;
	}

	/**
	 * SELECT * returns every transaction, category and account column, whose names never clash
	 * because of the per-table prefixes. _id exists only in the transaction table, so the WHERE
	 * clause is unambiguous. The cursor holds one row, or none if the id is unknown.
	 */
	public Cursor selectTransaction(long id) {
		String sqlString =
			"SELECT * "
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_ACCT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + DATABASE_TABLE_ACCT + "." + KEY_ACCT_ID
			+ " WHERE " + KEY_ROWID + "=" + id;

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * The list form of the joined select; whereClause and orderby may use any of the three tables'
	 * columns, and either may be null.
	 */
	public Cursor selectTransaction(String whereClause, String orderby) {
		String sqlString =
			"SELECT * "
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_ACCT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + DATABASE_TABLE_ACCT + "." + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * One row per account id with its name, summed raw amount, color and currency. It returns null
	 * instead of an empty cursor when nothing matches; otherwise the cursor sits on its first row
	 * and the caller must close it.
	 */
	public Cursor getSumByAcctGroup(String whereClause, String orderby) {
		String sqlString = "SELECT " + KEY_ACCT
			+ ", " + KEY_ACCT_NAME + ", SUM(" + KEY_AMOUNT + ") AS " + KEY_SUM_AMOUNT
			+ ", " + KEY_ACCT_COLOR
			+ ", " + KEY_ACCT_CCY
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_ACCT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + DATABASE_TABLE_ACCT + "." + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ " GROUP BY " + DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
	
	/**
	 * Per-account totals converted to baseCCY with the same nested join as getSum. An account has
	 * one currency, so each group has a single rate; a_ccy is not among the selected columns here.
	 */
	public Cursor getSumByAcctGroup(String whereClause, String orderby, String baseCCY) {
		String sqlString = "SELECT " + KEY_ACCT
			+ ", " + KEY_ACCT_NAME + ", SUM(" + KEY_AMOUNT + ")*" + KEY_EX_EXRATE + " AS " + KEY_SUM_AMOUNT
			+ ", " + KEY_ACCT_COLOR
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN (" + DATABASE_TABLE_ACCT + " LEFT OUTER JOIN " + DATABASE_TABLE_EXRATE + " ON "
				+ DATABASE_TABLE_ACCT + "." + KEY_ACCT_CCY + " = " + DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY1 + " AND "
				+ DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY2 + "=" + "'" + baseCCY + "'" + ") ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ " GROUP BY " + DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
	
	/**
	 * One row per category id with its name, raw summed amount and color; returns null when no
	 * transaction matches.
	 */
	public Cursor getSumByCatGroup(String whereClause, String orderby) {
		String sqlString = "SELECT " + KEY_CAT
			+ ", " + KEY_CAT_NAME + ", SUM(" + KEY_AMOUNT + ") AS " + KEY_SUM_AMOUNT
			+ ", " + KEY_CAT_COLOR
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_ACCT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + DATABASE_TABLE_ACCT + "." + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ " GROUP BY " + DATABASE_TABLE_TRANSACTION + "." + KEY_CAT
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
	
	/**
	 * Per-category version of the converted total, with the same nested account and exrates join
	 * and the same null-on-empty return.
	 */
	public Cursor getSumByCatGroup(String whereClause, String orderby, String baseCCY) {
		String sqlString = "SELECT " + KEY_CAT
			+ ", " + KEY_CAT_NAME + ", SUM(" + KEY_AMOUNT + ")*" + KEY_EX_EXRATE + " AS " + KEY_SUM_AMOUNT
			+ ", " + KEY_CAT_COLOR
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN (" + DATABASE_TABLE_ACCT + " LEFT OUTER JOIN " + DATABASE_TABLE_EXRATE + " ON "
				+ DATABASE_TABLE_ACCT + "." + KEY_ACCT_CCY + " = " + DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY1 + " AND "
				+ DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY2 + "=" + "'" + baseCCY + "'" + ") ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ " GROUP BY " + DATABASE_TABLE_TRANSACTION + "." + KEY_CAT
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
	
	/**
	 * Groups on both category and account currency, so one category used from USD and TWD accounts
	 * gives two rows, and amounts in different currencies are never added into one raw sum.
	 */
	public Cursor getSumByCatCCYGroup(String whereClause, String orderby) {
		String sqlString = "SELECT " + KEY_CAT
			+ ", " + KEY_ACCT_CCY
			+ ", " + KEY_CAT_NAME + ", SUM(" + KEY_AMOUNT + ") AS " + KEY_SUM_AMOUNT
			+ ", " + KEY_CAT_COLOR
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_ACCT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + DATABASE_TABLE_ACCT + "." + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ " GROUP BY " + DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + ", " + KEY_ACCT_CCY
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
	
	/**
	 * Falls back in order: the stored default currency; else the currency of the first account in
	 * priority order; else the first entry of the ccy_id_array resource, which is used when there
	 * are no accounts.
	 */
	public String getBaseCCY () {
		String baseCCY = getDefaultCCY();
		if ( baseCCY == null ) {
			// select orders by a_priority and leaves the cursor on its first row, so getString
			// reads the top account's currency directly.
			Cursor c = select (MoneyDroidDB.DATABASE_TABLE_ACCT, null, KEY_ACCT_PRIORITY);
			if ( c != null && c.getCount() > 0 ) {
				baseCCY = c.getString(c.getColumnIndexOrThrow(MoneyDroidDB.KEY_ACCT_CCY));
			} else {
				baseCCY = mCtx.getResources().getStringArray(R.array.ccy_id_array)[0];
			}
			if ( c != null ) {
				c.close();
			}
		}
		return baseCCY;
	}
	
	/**
	 * Reads column 0 of the first row of the one-column table; an empty table gives null, which
	 * getBaseCCY then handles.
	 */
	public String getDefaultCCY() {
		String defaultCCY;
		Cursor c = mDB.query(DATABASE_TABLE_DEFAULT_CCY, null, null, null, null, null, null);
		if ( c.moveToFirst() ) {
			defaultCCY = c.getString(0);
			c.close();
		} else {
			if ( c != null )
				c.close();
			defaultCCY = null;
		}
		return defaultCCY;
	}
	
	/**
	 * Acts as an upsert. The update has no where clause, so it overwrites whatever rows exist;
	 * only when it changed none (an empty table) does it insert, and insert returns -1 on failure,
	 * hence the > -1 test.
	 */
	public boolean setDefaultCCY(String ccy) {
		ContentValues args = new ContentValues();
		args.put(KEY_DEFAULT_CCY_ID, ccy);

		if (mDB.update(DATABASE_TABLE_DEFAULT_CCY, args, null, null) > 0) {
			return true;
		} else {
			return mDB.insert(DATABASE_TABLE_DEFAULT_CCY, null, args) > -1;
		}
	}
	
	/**
	 * One row per account currency with the raw sum. a_color is a bare column, so SQLite takes it
	 * from one of the group's accounts. There is no categories join, so whereClause cannot use c_
	 * columns; it returns null when nothing matches.
	 */
	public Cursor getSumByCCYGroup(String whereClause, String orderby) {
		String sqlString = "SELECT " + KEY_ACCT_CCY
			+ ", SUM(" + KEY_AMOUNT + ") AS " + KEY_SUM_AMOUNT
			+ ", " + KEY_ACCT_COLOR
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_ACCT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + DATABASE_TABLE_ACCT + "." + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ " GROUP BY " + KEY_ACCT_CCY
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}
	
	/**
	 * Per-currency totals converted to baseCCY: with base TWD and 150 in USD accounts, the USD
	 * row's sum_amount is 150 × 32 = 4800. Returns null when nothing matches.
	 */
	public Cursor getSumByCCYGroup(String whereClause, String orderby, String baseCCY) {
		String sqlString = "SELECT " + KEY_ACCT_CCY
			+ ", SUM(" + KEY_AMOUNT + ")*" + KEY_EX_EXRATE + " AS " + KEY_SUM_AMOUNT
			+ ", " + KEY_ACCT_COLOR
			+ " FROM " + DATABASE_TABLE_TRANSACTION
			+ " LEFT OUTER JOIN " + DATABASE_TABLE_CAT + " ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_CAT + " = " + DATABASE_TABLE_CAT + "." + KEY_CAT_ID
			+ " LEFT OUTER JOIN (" + DATABASE_TABLE_ACCT + " LEFT OUTER JOIN " + DATABASE_TABLE_EXRATE + " ON "
				+ DATABASE_TABLE_ACCT + "." + KEY_ACCT_CCY + " = " + DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY1 + " AND "
				+ DATABASE_TABLE_EXRATE + "." + KEY_EX_CCY2 + "=" + "'" + baseCCY + "'" + ") ON "
				+ DATABASE_TABLE_TRANSACTION + "." + KEY_ACCT + " = " + KEY_ACCT_ID
			+ (whereClause != null ? " WHERE " + whereClause : "")
			+ " GROUP BY " + KEY_ACCT_CCY
			+ (orderby != null ? " ORDER BY " + orderby : "");

		Cursor c = mDB.rawQuery(sqlString, null);
		if (c.moveToFirst())
			return c;
		c.close();
		return null;
	}

	/**
	 * Seeds 400 rows: 20 blocks of 20, one block per ex_ccy2 target, each listing the 20 source
	 * currencies, including a rate of 1 from the target to itself. A row (A, B, user rate, mult,
	 * rate) is what the converted queries use to scale sums in A into B.
	 */
	private static void initFX(SQLiteDatabase db) {
		// In this first block, with target TWD, ex_rate equals ex_user_rate on every row, and
		// ex_mult is 1 throughout.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'TWD',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'TWD',32,1,32)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'TWD',27.350427,1,27.350427)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'TWD',30.47619,1,30.47619)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'TWD',27.826087,1,27.826087)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'TWD',4.685212,1,4.685212)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'TWD',39.506173,1,39.506173)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'TWD',46.376812,1,46.376812)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'TWD',4.107831,1,4.107831)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'TWD',0.003478,1,0.003478)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'TWD',0.689507,1,0.689507)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'TWD',0.351648,1,0.351648)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'TWD',0.026667,1,0.026667)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'TWD',4,1,4)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'TWD',9.815951,1,9.815951)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'TWD',21.621622,1,21.621622)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'TWD',0.693391,1,0.693391)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'TWD',22.695035,1,22.695035)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'TWD',0.981595,1,0.981595)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'TWD',4.216074,1,4.216074)");
		// From here on the rows show two patterns: where ex_mult is 1, ex_rate equals
		// ex_user_rate; where it is 0, ex_rate is the reciprocal, e.g. TWD to USD has 32 and 1/32
		// = 0.03125, and AUD to USD has 1.17 and 1/1.17 ≈ 0.854701.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'USD',32,0,0.03125)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'USD',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'USD',1.17,0,0.854701)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'USD',1.05,0,0.952381)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'USD',1.15,0,0.869565)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'USD',6.83,0,0.146413)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'USD',0.81,0,1.234568)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'USD',0.69,0,1.449275)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'USD',7.79,0,0.12837)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'USD',9200,0,0.000109)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'USD',46.41,0,0.021547)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'USD',91,0,0.010989)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'USD',1200,0,0.000833)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'USD',8,0,0.125)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'USD',3.26,0,0.306748)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'USD',1.48,0,0.675676)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'USD',46.15,0,0.021668)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'USD',1.41,0,0.70922)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'USD',32.6,0,0.030675)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'USD',7.59,0,0.131752)");
		// The AUD-target block repeats the pattern: USD to AUD has user rate 0.854701 with ex_mult
		// 0, and its rate 1.17 is the reciprocal.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'AUD',27.350427,0,0.036563)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'AUD',0.854701,0,1.17)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'AUD',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'AUD',0.897436,0,1.114286)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'AUD',0.982906,0,1.017391)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'AUD',5.837607,0,0.171303)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'AUD',0.692308,0,1.444444)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'AUD',0.589744,0,1.695652)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'AUD',6.65812,0,0.150193)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'AUD',7863.247863,0,0.000127)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'AUD',39.666667,0,0.02521)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'AUD',77.777778,0,0.012857)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'AUD',1025.641026,0,0.000975)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'AUD',6.837607,0,0.14625)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'AUD',2.786325,0,0.358896)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'AUD',1.264957,0,0.790541)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'AUD',39.444444,0,0.025352)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'AUD',1.205128,0,0.829787)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'AUD',27.863248,0,0.03589)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'AUD',6.487179,0,0.15415)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'CAD',30.47619,0,0.032813)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'CAD',0.952381,0,1.05)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'CAD',1.114286,0,0.897436)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'CAD',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'CAD',1.095238,0,0.913043)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'CAD',6.504762,0,0.153734)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'CAD',0.771429,0,1.296296)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'CAD',0.657143,0,1.521739)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'CAD',7.419048,0,0.134788)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'CAD',8761.904762,0,0.000114)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'CAD',44.2,0,0.022624)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'CAD',86.666667,0,0.011538)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'CAD',1142.857143,0,0.000875)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'CAD',7.619048,0,0.13125)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'CAD',3.104762,0,0.322086)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'CAD',1.409524,0,0.709459)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'CAD',43.952381,0,0.022752)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'CAD',1.342857,0,0.744681)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'CAD',31.047619,0,0.032209)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'CAD',7.228571,0,0.13834)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'CHF',27.826087,0,0.035938)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'CHF',0.869565,0,1.15)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'CHF',1.017391,0,0.982906)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'CHF',0.913043,0,1.095238)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'CHF',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'CHF',5.93913,0,0.168375)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'CHF',0.704348,0,1.419753)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'CHF',0.6,0,1.666667)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'CHF',6.773913,0,0.147625)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'CHF',8000,0,0.000125)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'CHF',40.356522,0,0.024779)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'CHF',79.130435,0,0.012637)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'CHF',1043.478261,0,0.000958)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'CHF',6.956522,0,0.14375)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'CHF',2.834783,0,0.352761)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'CHF',1.286957,0,0.777027)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'CHF',40.130435,0,0.024919)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'CHF',1.226087,0,0.815603)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'CHF',28.347826,0,0.035276)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'CHF',6.6,0,0.151515)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'CNY',4.685212,0,0.213438)");
		// Within one target block, ex_mult can differ from row to row: here USD to CNY has ex_mult
		// 1 with both values 6.83, while HKD to CNY below has 0 with 1/1.140556 ≈ 0.876765.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'CNY',6.83,1,6.83)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'CNY',5.837607,1,5.837607)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'CNY',6.504762,1,6.504762)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'CNY',5.93913,1,5.93913)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'CNY',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'CNY',8.432099,1,8.432099)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'CNY',9.898551,1,9.898551)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'CNY',1.140556,0,0.876765)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'CNY',1346.998536,0,0.000742)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'CNY',6.795022,0,0.147167)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'CNY',13.323572,0,0.075055)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'CNY',175.695461,0,0.005692)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'CNY',1.171303,0,0.85375)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'CNY',2.095092,1,2.095092)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'CNY',4.614865,1,4.614865)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'CNY',6.756955,0,0.147996)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'CNY',4.843972,1,4.843972)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'CNY',4.77306,0,0.209509)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'CNY',1.111274,0,0.899868)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'EUR',39.506173,0,0.025313)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'EUR',1.234568,0,0.81)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'EUR',1.444444,0,0.692308)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'EUR',1.296296,0,0.771429)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'EUR',1.419753,0,0.704348)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'EUR',8.432099,0,0.118594)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'EUR',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'EUR',0.851852,0,1.173913)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'EUR',9.617284,0,0.103979)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'EUR',11358.024691,0,0.000088)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'EUR',57.296296,0,0.017453)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'EUR',112.345679,0,0.008901)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'EUR',1481.481481,0,0.000675)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'EUR',9.876543,0,0.10125)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'EUR',4.024691,0,0.248466)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'EUR',1.82716,0,0.547297)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'EUR',56.975309,0,0.017551)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'EUR',1.740741,0,0.574468)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'EUR',40.246914,0,0.024847)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'EUR',9.37037,0,0.106719)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'GBP',46.376812,0,0.021563)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'GBP',1.449275,0,0.69)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'GBP',1.695652,0,0.589744)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'GBP',1.521739,0,0.657143)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'GBP',1.666667,0,0.6)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'GBP',9.898551,0,0.101025)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'GBP',1.173913,0,0.851852)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'GBP',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'GBP',11.289855,0,0.088575)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'GBP',13333.333333,0,0.000075)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'GBP',67.26087,0,0.014867)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'GBP',131.884058,0,0.007582)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'GBP',1739.130435,0,0.000575)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'GBP',11.594203,0,0.08625)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'GBP',4.724638,0,0.211656)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'GBP',2.144928,0,0.466216)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'GBP',66.884058,0,0.014951)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'GBP',2.043478,0,0.489362)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'GBP',47.246377,0,0.021166)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'GBP',11,0,0.090909)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'HKD',4.107831,0,0.243438)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'HKD',7.79,1,7.79)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'HKD',6.65812,1,6.65812)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'HKD',7.419048,1,7.419048)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'HKD',6.773913,1,6.773913)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'HKD',0.876765,0,1.140556)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'HKD',9.617284,1,9.617284)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'HKD',11.289855,1,11.289855)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'HKD',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'HKD',1181.001284,0,0.000847)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'HKD',5.957638,0,0.167852)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'HKD',11.681643,0,0.085604)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'HKD',154.043646,0,0.006492)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'HKD',1.026958,0,0.97375)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'HKD',2.389571,1,2.389571)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'HKD',5.263514,1,5.263514)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'HKD',5.924262,0,0.168797)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'HKD',5.524823,1,5.524823)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'HKD',4.184852,0,0.238957)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'HKD',0.974326,0,1.02635)");
		// In the IDR-target block, most rows have ex_mult 1, so rates such as 9200 from USD are
		// stored as given.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'IDR',287.5,1,287.5)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'IDR',9200,1,9200)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'IDR',7863.247863,1,7863.247863)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'IDR',8761.904762,1,8761.904762)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'IDR',8000,1,8000)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'IDR',1346.998536,1,1346.998536)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'IDR',11358.024691,1,11358.024691)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'IDR',13333.333333,1,13333.333333)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'IDR',1181.001284,1,1181.001284)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'IDR',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'IDR',198.233139,1,198.233139)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'IDR',101.098901,1,101.098901)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'IDR',7.666667,1,7.666667)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'IDR',1150,1,1150)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'IDR',2822.08589,1,2822.08589)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'IDR',6216.216216,1,6216.216216)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'IDR',199.349946,1,199.349946)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'IDR',6524.822695,1,6524.822695)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'IDR',282.208589,1,282.208589)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'IDR',1212.121212,1,1212.121212)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'INR',1.450313,1,1.450313)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'INR',46.41,1,46.41)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'INR',39.666667,1,39.666667)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'INR',44.2,1,44.2)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'INR',40.356522,1,40.356522)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'INR',6.795022,1,6.795022)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'INR',57.296296,1,57.296296)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'INR',67.26087,1,67.26087)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'INR',5.957638,1,5.957638)");
		// Here the ex_mult 0 row stores 1/198.233139 ≈ 0.005045 as the rate from IDR to INR.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'INR',198.233139,0,0.005045)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'INR',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'INR',0.51,1,0.51)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'INR',25.856496,0,0.038675)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'INR',5.80125,1,5.80125)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'INR',14.236196,1,14.236196)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'INR',31.358108,1,31.358108)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'INR',1.005634,1,1.005634)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'INR',32.914894,1,32.914894)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'INR',1.42362,1,1.42362)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'INR',6.114625,1,6.114625)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'JPY',2.84375,1,2.84375)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'JPY',91,1,91)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'JPY',77.777778,1,77.777778)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'JPY',86.666667,1,86.666667)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'JPY',79.130435,1,79.130435)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'JPY',13.323572,1,13.323572)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'JPY',112.345679,1,112.345679)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'JPY',131.884058,1,131.884058)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'JPY',11.681643,1,11.681643)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'JPY',101.098901,0,0.009891)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'JPY',1.960784,1,1.960784)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'JPY',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'JPY',13.186813,0,0.075833)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'JPY',11.375,1,11.375)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'JPY',27.91411,1,27.91411)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'JPY',61.486486,1,61.486486)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'JPY',1.971831,1,1.971831)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'JPY',64.539007,1,64.539007)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'JPY',2.791411,1,2.791411)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'JPY',11.98946,1,11.98946)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'KRW',37.5,1,37.5)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'KRW',1200,1,1200)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'KRW',1025.641026,1,1025.641026)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'KRW',1142.857143,1,1142.857143)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'KRW',1043.478261,1,1043.478261)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'KRW',175.695461,1,175.695461)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'KRW',1481.481481,1,1481.481481)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'KRW',1739.130435,1,1739.130435)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'KRW',154.043646,1,154.043646)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'KRW',7.666667,0,0.130435)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'KRW',25.856496,1,25.856496)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'KRW',13.186813,1,13.186813)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'KRW',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'KRW',150,1,150)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'KRW',368.09816,1,368.09816)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'KRW',810.810811,1,810.810811)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'KRW',26.002167,1,26.002167)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'KRW',851.06383,1,851.06383)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'KRW',36.809816,1,36.809816)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'KRW',158.102767,1,158.102767)");
		// The block targeting the next currency code follows the same 20-row layout.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'MOP ',0.25,1,0.25)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'MOP ',8,1,8)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'MOP ',6.837607,1,6.837607)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'MOP ',7.619048,1,7.619048)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'MOP ',6.956522,1,6.956522)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'MOP ',1.171303,1,1.171303)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'MOP ',9.876543,1,9.876543)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'MOP ',11.594203,1,11.594203)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'MOP ',1.026958,1,1.026958)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'MOP ',1150,0,0.00087)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'MOP ',0.172377,1,0.172377)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'MOP ',0.087912,1,0.087912)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'MOP ',150,0,0.006667)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'MOP ',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'MOP ',2.453988,1,2.453988)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'MOP ',5.405405,1,5.405405)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'MOP ',0.173348,1,0.173348)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'MOP ',5.673759,1,5.673759)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'MOP ',0.245399,1,0.245399)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'MOP ',1.054018,1,1.054018)");
		// MYR-target block; rows with ex_mult 0, such as TWD at 9.815951, store the reciprocal
		// 0.101875.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'MYR',9.815951,0,0.101875)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'MYR',3.26,1,3.26)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'MYR',2.786325,1,2.786325)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'MYR',3.104762,1,3.104762)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'MYR',2.834783,1,2.834783)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'MYR',2.095092,0,0.477306)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'MYR',4.024691,1,4.024691)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'MYR',4.724638,1,4.724638)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'MYR',2.389571,0,0.418485)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'MYR',2822.08589,0,0.000354)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'MYR',14.236196,0,0.070243)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'MYR',27.91411,0,0.035824)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'MYR',368.09816,0,0.002717)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'MYR',2.453988,0,0.4075)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'MYR',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'MYR',2.202703,1,2.202703)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'MYR',14.156442,0,0.070639)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'MYR',2.312057,1,2.312057)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'MYR',10,0,0.1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'MYR',2.328221,0,0.429513)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'NZD',21.621622,0,0.04625)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'NZD',0.675676,0,1.48)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'NZD',0.790541,0,1.264957)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'NZD',0.709459,0,1.409524)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'NZD',0.777027,0,1.286957)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'NZD',4.614865,0,0.216691)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'NZD',0.547297,0,1.82716)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'NZD',0.466216,0,2.144928)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'NZD',5.263514,0,0.189987)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'NZD',6216.216216,0,0.000161)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'NZD',31.358108,0,0.03189)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'NZD',61.486486,0,0.016264)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'NZD',810.810811,0,0.001233)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'NZD',5.405405,0,0.185)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'NZD',2.202703,0,0.453988)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'NZD',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'NZD',31.182432,0,0.032069)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'NZD',0.952703,0,1.049645)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'NZD',22.027027,0,0.045399)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'NZD',5.128378,0,0.194993)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'PHP',1.442188,1,1.442188)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'PHP',46.15,1,46.15)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'PHP',39.444444,1,39.444444)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'PHP',43.952381,1,43.952381)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'PHP',40.130435,1,40.130435)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'PHP',6.756955,1,6.756955)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'PHP',56.975309,1,56.975309)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'PHP',66.884058,1,66.884058)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'PHP',5.924262,1,5.924262)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'PHP',199.349946,0,0.005016)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'PHP',1.005634,0,0.994398)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'PHP',1.971831,0,0.507143)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'PHP',26.002167,0,0.038458)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'PHP',5.76875,1,5.76875)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'PHP',14.156442,1,14.156442)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'PHP',31.182432,1,31.182432)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'PHP',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'PHP',32.730496,1,32.730496)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'PHP',1.415644,1,1.415644)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'PHP',6.080369,1,6.080369)");
		// SGD-target block, again mixing ex_mult 1 rows (USD at 1.41) with reciprocal rows (TWD at
		// 22.695035 giving 0.044063).
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'SGD',22.695035,0,0.044063)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'SGD',1.41,1,1.41)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'SGD',1.205128,1,1.205128)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'SGD',1.342857,1,1.342857)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'SGD',1.226087,1,1.226087)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'SGD',4.843972,0,0.206442)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'SGD',1.740741,1,1.740741)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'SGD',2.043478,1,2.043478)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'SGD',5.524823,0,0.181001)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'SGD',6524.822695,0,0.000153)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'SGD',32.914894,0,0.030381)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'SGD',64.539007,0,0.015495)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'SGD',851.06383,0,0.001175)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'SGD',5.673759,0,0.17625)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'SGD',2.312057,0,0.432515)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'SGD',0.952703,1,0.952703)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'SGD',32.730496,0,0.030553)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'SGD',1,1,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'SGD',23.120567,0,0.043252)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'SGD',5.382979,0,0.185771)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'THB',1.01875,1,1.01875)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'THB',32.6,1,32.6)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'THB',27.863248,1,27.863248)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'THB',31.047619,1,31.047619)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'THB',28.347826,1,28.347826)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'THB',4.77306,1,4.77306)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'THB',40.246914,1,40.246914)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'THB',47.246377,1,47.246377)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'THB',4.184852,1,4.184852)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'THB',282.208589,0,0.003543)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'THB',1.42362,0,0.702435)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'THB',2.791411,0,0.358242)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'THB',36.809816,0,0.027167)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'THB',4.075,1,4.075)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'THB',10,1,10)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'THB',22.027027,1,22.027027)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'THB',1.415644,0,0.706392)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'THB',23.120567,1,23.120567)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'THB',1,0,1)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'THB',4.295125,1,4.295125)");
		// The last block, with target ZAR, completes the 20 × 20 grid, so any pair of the seeded
		// codes has one row and the converted sums find a rate for each.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('TWD', 'ZAR',4.216074,0,0.237188)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('USD', 'ZAR',7.59,1,7.59)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('AUD', 'ZAR',6.487179,1,6.487179)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CAD', 'ZAR',7.228571,1,7.228571)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CHF', 'ZAR',6.6,1,6.6)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('CNY', 'ZAR',1.111274,1,1.111274)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('EUR', 'ZAR',9.37037,1,9.37037)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('GBP', 'ZAR',11,1,11)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('HKD', 'ZAR',0.974326,1,0.974326)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('IDR', 'ZAR',1212.121212,0,0.000825)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('INR', 'ZAR',6.114625,0,0.163542)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('JPY', 'ZAR',11.98946,0,0.083407)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('KRW', 'ZAR',158.102767,0,0.006325)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MOP ', 'ZAR',1.054018,0,0.94875)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('MYR', 'ZAR',2.328221,1,2.328221)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('NZD', 'ZAR',5.128378,1,5.128378)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('PHP', 'ZAR',6.080369,0,0.164464)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('SGD', 'ZAR',5.382979,1,5.382979)");
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('THB', 'ZAR',4.295125,0,0.232822)");
		// The self row for ZAR, like each block's self row, has rate 1, so an account already in
		// the base currency keeps its summed amount unchanged.
		db.execSQL(	"INSERT INTO " + DATABASE_TABLE_EXRATE + " VALUES('ZAR', 'ZAR',1,1,1)");
	}
}
