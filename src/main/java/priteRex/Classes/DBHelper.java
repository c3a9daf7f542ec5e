package priteRex.Classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * All columns are TEXT, so numbers and flags are stored as strings.
 */
public class DBHelper extends SQLiteOpenHelper {
	/*
	 * DBHelper Version and DB Name here, If tables added, changed their schema
	 * Just increase DB-VERSION
	 */
	private static final int DB_VERSION = 4;
	private static final String DB_NAME = "franchiseAdvantageDB.db";
	public static final String LOG_TAG = DBHelper.class.getSimpleName();

	/**
	 * Existing databases pick up a changed CREATE statement only after DB_VERSION is raised. IF
	 * NOT EXISTS keeps any old table as it is.
	 */
	public static final String TABLE_CART_CREATE = "CREATE TABLE IF NOT EXISTS tblCart(id TEXT, isFranchise TEXT, fboId TEXT, fname TEXT, description TEXT,minCap TEXT, maxCap TEXT, gPath TEXT, gName TEXT, est TEXT,franchisingSince TEXT,frUnits2013 TEXT,frUnits2012 TEXT,frUnits2011 TEXT,frUnits2010 TEXT,frUnits2009 TEXT,coUnits2013 TEXT,coUnits2012 TEXT, companyUnits TEXT, royaltyMeasure TEXT,franchiseFees TEXT, royaltyLow TEXT,royaltyHigh TEXT,agreementTerm TEXT,royaltyAmt TEXT,categories TEXT,chart TEXT,isAvailable TEXT)";

	public static final String TABLE_SEARCH_HISTORY_CREATE = "CREATE TABLE IF NOT EXISTS tblSearchHistory(displayName TEXT, Args TEXT, Args2 TEXT, Time TEXT)";
	public static final String TABLE_MESSAGING_CREATE = "CREATE TABLE IF NOT EXISTS tblMessages(msgNo TEXT, Title TEXT, Message TEXT, ButtonNames TEXT)";
	public static final String TABLE_INQUIRY_HISTORY_CREATE = "CREATE TABLE IF NOT EXISTS tblInquiryHistory(FBOid TEXT, Name TEXT, Date TEXT, Investment TEXT, isFranchise TEXT)";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** onCreate() is called only when there is No DB Present **/
	@Override
	public void onCreate(SQLiteDatabase db) {
		/* Execute Table Creation Queries Below */
		db.execSQL(TABLE_CART_CREATE);
		db.execSQL(TABLE_SEARCH_HISTORY_CREATE);
		db.execSQL(TABLE_MESSAGING_CREATE);
		db.execSQL(TABLE_INQUIRY_HISTORY_CREATE);

	}

	/**
	 * onUpgrade() is called When There is DB Present but DB Version is changed
	 * 
	 * @deletion - Becare full with this function as Users Persistent Data would
	 *           be removed from the Tables
	 * 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		/* Drop Tables Below */
		db.execSQL("DROP TABLE IF EXISTS tblCart");
		Log.i(LOG_TAG, "tblCart Upgraded!");
		// tblCartFranchise is dropped although onCreate never creates it, so a database still
		// holding it loses it here.
		db.execSQL("DROP TABLE IF EXISTS tblCartFranchise");
		Log.i(LOG_TAG, "tblCartFranchise Upgraded!");
		db.execSQL("DROP TABLE IF EXISTS tblSearchHistory");
		Log.i(LOG_TAG, "tblSearchHistory Upgraded!");
		db.execSQL("DROP TABLE IF EXISTS tblMessages");
		Log.i(LOG_TAG, "tblMessages Upgraded!");
		db.execSQL("DROP TABLE IF EXISTS tblInquiryHistory");
		Log.i(LOG_TAG, "tblInquiryHistory Upgraded!");

		// This has to run after the drops. Otherwise IF NOT EXISTS would keep the old schema and
		// nothing would change.
		onCreate(db);
	}
}
