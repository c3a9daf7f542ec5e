/*
 * Keeps two kinds of search history: a SQLite table tblSearchHistory of named searches, opened
 * through DBHelper and closed on each call, and the filters of the last search in the FranCostPref
 * shared preferences. FranchiseSearchClass.getSearchResults writes the last search whenever it
 * widens a query. The getters return "" for any unset key, the same value that marks an unset
 * filter in a search.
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

public class FranchiseSearchHistoryClass {

    DBHelper dbHelper;

    public FranchiseSearchHistoryClass(Context mContext){

        dbHelper = new DBHelper(mContext);
    }

    /**
     * Inserts only when no row has this displayName; a repeated name keeps the first row's Args
     * and Time, so saving "Food" twice leaves the original arguments.
     */
    public void setHistory(String name, String args, String time){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor myCusor =  db.rawQuery("Select * from tblSearchHistory Where displayName=?", new String[] { name });
        int iCount = myCusor.getCount();

        if(iCount > 0){
            Log.i("Test","Already in History");
        }else {
            String columnList[] = {"displayName", "Args", "Time"};

            ContentValues values = new ContentValues();
            values.put(columnList[0], name);
            values.put(columnList[1], args);
            values.put(columnList[2], time);

            db.insert("tblSearchHistory", null, values);
        }
        myCusor.close();
        db.close();

    }



    /**
     * Reads columns by position, so the table's first three columns must be displayName, Args and
     * Time in that order. With no ORDER BY, rows come back in whatever order SQLite returns; an
     * empty table yields an empty list because moveToFirst is false.
     */
    public ArrayList<SearchHistory> getHistory(){

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("Select * from tblSearchHistory", null);

        int listSize = cursor.getCount();

        Log.i("Test","listSize="+listSize);

        ArrayList<SearchHistory> listItems = new ArrayList<SearchHistory>();

        if (cursor.moveToFirst()) {
            do {

                SearchHistory tmp = new SearchHistory();
                tmp.setName(cursor.getString(0));
                tmp.setArgs(cursor.getString(1));
                tmp.setTime(cursor.getString(2));
                listItems.add(tmp);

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
     * Overwrites all five keys together, so a widened search also clears any earlier keyword;
     * commit writes synchronously before returning.
     */
    public void setLastSearch(Context mContext, String cat, String state, String min, String max, String keyword){
        SharedPreferences settings = mContext.getSharedPreferences("FranCostPref", mContext.MODE_PRIVATE);

        Log.i("Test", "search="+cat+"/"+state+"/"+min+"/"+max);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("category", cat);
        editor.putString("state", state);
        editor.putString("mininvestment", min);
        editor.putString("maxinvestment", max);
        editor.putString("searchString", keyword);

        editor.commit();

    }

    /**
     * Returns "" when nothing has been saved yet, which reads as no category filter.
     */
    public String getLastSearchCat(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("FranCostPref", mContext.MODE_PRIVATE);
        Log.i("Test","Cat="+settings.getString("category",""));
        return settings.getString("category", "");

    }

    public String getLastSearchState(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("FranCostPref", mContext.MODE_PRIVATE);

        return settings.getString("state", "");

    }

    public String getLastSearchInvestmentMin(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("FranCostPref", mContext.MODE_PRIVATE);

        return settings.getString("mininvestment", "");

    }

    public String getLastSearchInvestmentMax(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("FranCostPref", mContext.MODE_PRIVATE);

        return settings.getString("maxinvestment", "");

    }

    public String getLastSearchString(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("FranCostPref", mContext.MODE_PRIVATE);

        return settings.getString("searchString", "");

    }

}
