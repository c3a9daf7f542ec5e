/*
 * Stores and reads back a local record of inquiries in the SQLite table tblInquiryHistory, through
 * a DBHelper built from the given context. addInquiry writes one row stamped with the current
 * time, and getInquiry turns every row into an InquiryHistory object in the order the query
 * returns them. Each method opens its own database connection and closes it before returning.
 */
package priteRex.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import priteRex.Objects.InquiryHistory;

import java.util.ArrayList;
import java.util.Date;

public class InquiryHistoryClass {
    DBHelper dbHelper;
    public InquiryHistoryClass(Context context) {
        dbHelper = new DBHelper(context);

    }

    // method to insert new FBO into DB
    public void addInquiry(String FBOid, String name, String investment, String isFranchise){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The timestamp is stored as the text of Date.toString(), not as a number.
        Date date =new Date();
        ContentValues values = new ContentValues();
        values.put("FBOid",FBOid);
        values.put("Name", name);
        values.put("Date", date.toString());
        values.put("Investment", investment);
        values.put("isFranchise", isFranchise);
        db.insert("tblInquiryHistory",null,values);
        db.close();
    }

    public ArrayList<InquiryHistory> getInquiry(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Columns are read by position below, so positions 0 to 4 must hold FBOid, Name, Date,
        // Investment and isFranchise in that order.
        Cursor cursor =	db.rawQuery("Select * from tblInquiryHistory",null);
        ArrayList<InquiryHistory> inquiryHistory=new ArrayList<>();
        // An empty table leaves moveToFirst false, and an empty list is returned.
        if (cursor.moveToFirst()){
            do{
                InquiryHistory entry=new InquiryHistory();
                entry.setFboId(cursor.getString(0));
                entry.setName(cursor.getString(1));
                entry.setDate(cursor.getString(2));
                entry.setInvestment(cursor.getString(3));
                entry.setIsFranchise(cursor.getString(4));
                inquiryHistory.add(entry);

                Log.i("Test", "History=" + cursor.getString(0));
                Log.i("Test", "History=" + cursor.getString(1));
                Log.i("Test", "History=" + cursor.getString(2));
                Log.i("Test", "History=" + cursor.getString(3));
                Log.i("Test", "History=" + cursor.getString(4));
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return inquiryHistory;
    }
}
