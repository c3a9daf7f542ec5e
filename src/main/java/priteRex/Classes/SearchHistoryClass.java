/*
 * Keeps a search history in the SQLite table tblSearchHistory, reached through a DBHelper, and
 * keeps the most recent search's parameters in the "FranCostPref" shared preferences file.
 * setHistory inserts a row only when no row with the same displayName exists, and getHistory reads
 * every row back into SearchHistory objects by column position. setLastSearch and
 * setLastBusinessSearch each save the raw JSON under "searchArgs" and copy four of its fields into
 * their own key sets. The getters read those keys back and return an empty string when a key was
 * never written. Both database methods open their own connection and close it before returning.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryClass {

    //set-up DBHelper (to link to database)
    DBHelper dbHelper;

    /**
     * Each instance owns one DBHelper tied to the given context, and every database method here
     * goes through it.
     */
    public SearchHistoryClass(Context context) {
        //set-up DBHelper
        dbHelper = new DBHelper(context);
    }

    /**
     * Adds a history row keyed by displayName. If a row with that name is already stored, nothing
     * is written, so the args, args2 and time from the first insert are kept.
     */
    public void setHistory(String name,String args,String args2,String time) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The name is passed as a bound selection argument rather than spliced into the SQL, so
        // quotes in a display name do not change the query.
        Cursor cursor = db.rawQuery("Select * from tblSearchHistory Where displayName=?", new String[]{name});
        // Any match means a duplicate. For example, calling twice with the same name and different
        // times leaves only the first row.
        if (cursor.getCount() > 0) {
            //already in list
            Log.i("Test", "Already in History");
        } else {
            //add to history
            ContentValues values = new ContentValues();
            // The ContentValues keys are the column names of tblSearchHistory.
            values.put("displayName", name);
            values.put("Args",args );
            values.put("Args2",args2 );
            values.put("Time",time );
            Log.i("Test","displayName="+name);
            Log.i("Test","Args="+args);
            Log.i("Test","Args2="+args2);
            Log.i("Test","time="+time);
            Log.i("Test","values="+values.toString());
            db.insert("tblSearchHistory", null, values);
        }
        // The cursor is closed before the database it was read from.
        cursor.close();
        db.close();
    }
    /**
     * Returns every stored row in the order the query yields them, or an empty list if the table
     * has none.
     */
    public ArrayList<SearchHistory> getHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from tblSearchHistory", null);
        Log.i("Test","listSize="+cursor.getCount());
        ArrayList<SearchHistory> listItems= new ArrayList<>();
        // moveToFirst returns false on an empty result, which skips the loop and leaves the list
        // empty.
        if (cursor.moveToFirst()) {
            do {
                SearchHistory item = new SearchHistory();
                // Columns are read by position, with 0 to 3 mapped to name, args, args2 and time.
                // This depends on the table's column order, not on the column names.
                item.setName(cursor.getString(0));
                item.setArgs(cursor.getString(1));
                item.setArgs2(cursor.getString(2));
                item.setTime(cursor.getString(3));
                listItems.add(item);
                Log.i("Test","History="+cursor.getString(0));
                Log.i("Test","History="+cursor.getString(1));
                Log.i("Test","History="+cursor.getString(2));
                Log.i("Test","History="+cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listItems;
    }
    /**
     * searchParms must not be null, because it is dereferenced for logging. The whole JSON text is always
     * stored under searchArgs first. If one of the four keys is missing, getString throws. Fields
     * put before that point are still committed, and later ones keep their old values.
     */
    public void setLastSearch(Context context, JSONObject searchParms) {

        //set sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Log.i("Test","searchArgs="+searchParms.toString());
        SharedPreferences.Editor editor = sharedPref.edit();
        // String.valueOf gives the same JSON text as toString.
        editor.putString("searchArgs", String.valueOf(searchParms));
        try {
            // The JSON keys selectedCatId, selectedStateCode, selectedMinValue and
            // selectedMaxValue map to the preference keys category, state, mininvestment and
            // maxinvestment.
            editor.putString("category", searchParms.getString("selectedCatId"));
            editor.putString("state", searchParms.getString("selectedStateCode"));
            editor.putString("mininvestment", searchParms.getString("selectedMinValue"));
            editor.putString("maxinvestment", searchParms.getString("selectedMaxValue"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so a getter called right after this sees the new values.
        editor.commit();
    }
    /**
     * Saves a business search. It writes the same "searchArgs" key as setLastSearch, so whichever
     * of the two ran last owns it. The four extracted fields go to separate *Business keys.
     * searchParms must not be null. If one of IndustryId, StateId, AskPriceLow or AskPriceHigh is
     * missing, getString throws, the later puts are skipped, and everything put before that point
     * is still committed.
     */
    public void setLastBusinessSearch(Context context, JSONObject searchParms) {

        //set sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Log.i("Test","searchArgs="+searchParms.toString());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("searchArgs", String.valueOf(searchParms));
        try {

            editor.putString("categoryBusiness", searchParms.getString("IndustryId"));
            editor.putString("stateBusiness", searchParms.getString("StateId"));
            editor.putString("mininvestmentBusiness", searchParms.getString("AskPriceLow"));
            editor.putString("maxinvestmentBusiness", searchParms.getString("AskPriceHigh"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.commit();
    }
    /**
     * Returns the saved "searchArgs" JSON text, or an empty string if none was ever saved.
     */
    public String getLastSearch(Context context) {

        // This template of empty search fields appears only as the default in the log line below.
        // It does not affect the returned value.
        JSONObject blankJSON=new JSONObject();
        try
        {
            blankJSON.put("IndustryId","");
            blankJSON.put("AskPriceLow","");
            blankJSON.put("AskPriceHigh","");
            blankJSON.put("StateId","");
            blankJSON.put("RegionId","");
            blankJSON.put("City","");
            blankJSON.put("CountyId","");
            blankJSON.put("Keyword","");
            blankJSON.put("ListNumber","");
            blankJSON.put("TimeFrame","");
            blankJSON.put("Price","");
            blankJSON.put("FranchiseResale","");
            blankJSON.put("OwnerFinance","");
            blankJSON.put("SortBy","");
            // These two fields are the only ones in the template given non-empty values.
            blankJSON.put("ReturnRecCount","30");
            blankJSON.put("StartingRec","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Log.i("Test","searchArgs="+sharedPref.getString("searchArgs",String.valueOf(blankJSON)));
        // The default here is an empty string, not the template, so callers must handle "" when no
        // search was stored.
        return sharedPref.getString("searchArgs", "");
    }
    /**
     * Reads "category". That key is also written by SearchHistoryFranchiseClass.setLastSearch in
     * the same preferences file, so the most recent writer from either class wins.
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
    /**
     * "searchString" is written only by SearchHistoryFranchiseClass.setLastSearch. Nothing in this
     * class sets it.
     */
    public String getLastSearchString(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("searchString", "");
    }
    /**
     * Returns "categoryBusiness" as stored by setLastBusinessSearch, or an empty string if it was
     * never set.
     */
    public String getLastSearchCatBusiness(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        Log.i("Test","Cat="+sharedPref.getString("category", ""));

        return sharedPref.getString("categoryBusiness", "");
    }
    /**
     * The business getters read keys written only by setLastBusinessSearch, separate from the
     * plain category, state and investment keys.
     */
    public String getLastSearchStateBusiness(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("stateBusiness", "");
    }
    public String getLastSearchInvestmentMinBusiness(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("mininvestmentBusiness", "");
    }
    public String getLastSearchInvestmentMaxBusiness(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("maxinvestmentBusiness", "");
    }
}
