/*
 * Keeps franchise search history in the same tblSearchHistory table and the same "FranCostPref"
 * preferences file that SearchHistoryClass uses. History rows here carry only a name, args and
 * time, and getHistory maps result columns 0 to 2 onto those three fields. setLastSearch writes
 * five plain preference keys directly, and the getters read them back with an empty-string
 * default. Because the storage is shared, values written here are visible to SearchHistoryClass's
 * plain getters and the reverse.
 */
package priteRex.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import priteRex.Objects.SearchHistory;

import java.util.ArrayList;

public class SearchHistoryFranchiseClass {
    //set-up DBHelper (to link to database)
    DBHelper dbHelper;

    public SearchHistoryFranchiseClass(Context context) {
        //set-up DBHelper
        dbHelper = new DBHelper(context);
    }

    /**
     * Inserts a row only when displayName is not already present. Since the table is shared with
     * SearchHistoryClass, a name saved by either class blocks an insert with that name from the
     * other.
     */
    public void setHistory(String name,String args,String time) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("Select * from tblSearchHistory Where displayName=?", new String[]{name});
        if (cursor.getCount() > 0) {
            //already in list
            Log.i("Test", "Already in History");
        } else {
            //add to history
            ContentValues values = new ContentValues();
            // No Args2 value is put, so that column is left to whatever the table gives it by
            // default.
            values.put("displayName",name );
            values.put("Args",args );
            values.put("Time",time );
            db.insert("tblSearchHistory", null, values);
        }
        cursor.close();
        db.close();
    }
    /**
     * Reads positions 0 to 2 into name, args and time. SearchHistoryClass reads position 2 of the
     * same table into args2, so each class relies on its own view of the column order.
     */
    public ArrayList<SearchHistory> getHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from tblSearchHistory", null);
        Log.i("Test","listSize="+cursor.getCount());
        ArrayList<SearchHistory> listItems= new ArrayList<>();
        // An empty table makes moveToFirst return false and yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                SearchHistory item = new SearchHistory();
                item.setName(cursor.getString(0));
                item.setArgs(cursor.getString(1));
                item.setTime(cursor.getString(2));
                listItems.add(item);
                Log.i("Test","History="+cursor.getString(0));
                Log.i("Test","History="+cursor.getString(1));
                Log.i("Test","History="+cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listItems;
    }
    /**
     * Overwrites category, state, mininvestment, maxinvestment and searchString in one commit, and
     * leaves "searchArgs" untouched. Passing null for a value removes that key, so the matching
     * getter then returns "". For example, a null searchString makes getLastSearchString return an
     * empty string.
     */
    public void setLastSearch(Context context, String cat, String state, String minInvestment, String maxInvestment,String searchString) {
        //set sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Log.i("Test","search="+cat+"/"+state+"/"+minInvestment+"/"+maxInvestment);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("category", cat);
        editor.putString("state", state);
        editor.putString("mininvestment", minInvestment);
        editor.putString("maxinvestment", maxInvestment);
        editor.putString("searchString", searchString);
        // The synchronous commit makes the values readable by the getters as soon as this returns.
        editor.commit();
    }
    /**
     * Each getter reads one key written by setLastSearch, or by SearchHistoryClass.setLastSearch
     * for the first four. Each returns "" when the key is absent.
     */
    public String getLastSearchCat(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Log.i("Test","Cat="+sharedPref.getString("category", ""));

        return sharedPref.getString("category", "");
    }
    public String getLastSearchState(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("state", "");
    }
    public String getLastSearchInvestmentMin(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("mininvestment", "");
    }
    public String getLastSearchInvestmentMax(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("maxinvestment", "");
    }
    public String getLastSearchString(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("searchString", "");
    }
}
