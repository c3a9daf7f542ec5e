/*
 * Keeps a local table of numbered user messages, each with a title, a text and comma-separated
 * button names, and refreshes it from the server. updateAlertsDatabase fetches
 * generalservices.php?name=messages through a static Volley queue and hands the body to dbUpdate.
 * dbUpdate rebuilds tblMessages from the "results" list, or falls back to installDB's 32 built-in
 * rows. getMessages reads rows by msgNo for display, so one of those paths must fill the table
 * before it is read. The class also deletes the cache directory recursively.
 */
package priteRex.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import priteRex.Objects.Config;

import java.io.File;

import net.businessbroker.businessbroker.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingClass {
    private static RequestQueue requestQueue;
    DBHelper dbHelper;
    public interface messageClassCallback
    {
        /**
         * Both calls in this class pass false with null data, on a request error or when offline.
         */
        void perform(Boolean success, JSONObject data);

    }
    public MessagingClass(Context context) {
        dbHelper = new DBHelper(context);
    }

    // with several message numbers, their texts are joined into one message
    public  String[] getMessages(int[] msgNo ) {
        // The four slots follow the table's columns: msgNo, Title, Message, ButtonNames.
        String[] message = new String[4];

        // An empty array goes to the else branch, where msgNo[0] throws
        // ArrayIndexOutOfBoundsException.
        if (msgNo.length>1){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String tempMessage="";
            for (int i=0;i<msgNo.length;i++){

                // msgNo is a TEXT column, and SQLite gives the unquoted number text affinity for
                // the comparison, so 4 matches the row stored as '4'.
                Cursor cursor = db.rawQuery("Select * from tblMessages Where msgNo=" + msgNo[i],null);
                if (cursor!=null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Only the Message column is joined, each followed by a newline. For
                            // {4, 5} with the default rows the result is "Please type in a keyword
                            // to search.\nYou have not made any prior searches!\n", and a number
                            // with no row adds nothing.
                            tempMessage+=(cursor.getString(2)+"\n");
                            Log.i("Test", "tempMessage=" + tempMessage);
                        } while (cursor.moveToNext());
                    }
                }
                // Closed inside the loop, so each per-number cursor is released before the next
                // query.
                cursor.close();
            }
            // The combined message gets the fixed values "20" for msgNo, an empty title and a
            // single Continue button.
            message[0]="20";
            message[1]="";
            message[2]=tempMessage;
            message[3]="Continue";

            db.close();
        }else{

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("Select * from tblMessages Where msgNo=" + msgNo[0],null);
            // With several matching rows the last one wins; with none every slot stays null.
            if(cursor!= null && cursor.getCount()>0){
                if (cursor!=null) {
                    if (cursor.moveToFirst()) {
                        do {
                            message[0]= cursor.getString(0);
                            message[1]= cursor.getString(1);
                            message[2]= cursor.getString(2);
                            message[3]= cursor.getString(3);
                        } while (cursor.moveToNext());
                    }
                }
            }
            cursor.close();
            db.close();
        }


        return message;
    }

    public void updateAlertsDatabase(final Activity activity, final messageClassCallback classCallback) {
        // Offline, the callback fires first and then a dialog offers Continue, which calls this
        // method again. Each retry while still offline repeats the callback and shows another
        // dialog.
        if (Config.isNetworkAvailable(activity.getApplicationContext())){
            StringRequest stringRequest;


            // A plain GET with only name=messages; the body is parsed in dbUpdate as a JSON object
            // holding a results array.
            stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix+"generalservices.php?name=messages",

                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.i("Test","response="+response);
                            Log.i("Test", "URL=" + MainActivity.urlPrefix + "generalservices.php?name=messages");
                            dbUpdate(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false,null);

                }

            });
            if (requestQueue == null)
            {
                // Created once from the application context and then shared by every later call in
                // the process, across instances.
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false,null);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateAlertsDatabase(activity, classCallback);
                }
            }).show();

        }

    }

    /**
     * Replaces every message with the server's list. The table is dropped and recreated before
     * parsing, so a response that is not valid JSON or has no "results" gets the built-in defaults.
     */
    private void dbUpdate(String response) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS tblMessages");
            // Recreated with the same schema as installDB, so either path leaves the same four
            // TEXT columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS tblMessages(msgNo TEXT, Title TEXT, Message TEXT, ButtonNames TEXT)");
            String buttonNames=null;
            JSONObject jsonResult=new JSONObject(response);
            Log.i("Test", "jsonResult=" + jsonResult);
            // optString gives "" for a missing key and "null" for a JSON null, so both lead to the
            // defaults.
            if (!jsonResult.optString("results").equals("null") && !jsonResult.optString("results").equals("")){
                String messages=jsonResult.getString("results");
                // The JSON text of results is split at each quote-comma pair, and each piece loses
                // its brackets and quotes. For ["A","B, C"] the pieces are ["A and "B, C"], which
                // become A and B, C. Commas inside a message survive, but any quote or bracket
                // within a text is removed.
                String[] result = messages.split("\",");
                for (int i=0; i<result.length; i++){
                    String message = result[i].replace("[", "").replace("]","").replace("\"", "");
                    // The position in the list becomes msgNo, and positions 8, 10, 12 and 18 get
                    // their own button sets; 12 also gets a fixed title while every other row's
                    // title is empty.
                    if (i==8){
                        buttonNames="Close,Edit My Cart";
                        // i is bound as an integer but goes into a TEXT column, so SQLite stores
                        // it as text such as '8', which the lookups in getMessages match.
                        db.execSQL("INSERT INTO tblMessages VALUES (?,'',?,?)", new Object[]{i, message, buttonNames});
                    }
                    else if (i==10){
                        buttonNames="Yes,No";
                        db.execSQL("INSERT INTO tblMessages VALUES (?,'',?,?)", new Object[]{i, message, buttonNames});
                    }else if (i==12){
                        buttonNames="Remind me later,No,Continue";
                        db.execSQL("INSERT INTO tblMessages VALUES (?,'Please rate our App',?,?)", new Object[]{i, message, buttonNames});
                    } else if (i==18){
                        buttonNames="Yes,Not Now,Edit My Cart";
                        db.execSQL("INSERT INTO tblMessages VALUES (?,'',?,?)", new Object[]{i, message, buttonNames});
                    }else{
                        // Every other position, including any past 31, gets a single Continue
                        // button.
                        buttonNames="Continue";
                        db.execSQL("INSERT INTO tblMessages VALUES (?,'',?,?)", new Object[]{i, message, buttonNames});
                    }



                }
                db.close();
            }else{
                // Closed before installDB, which opens its own connection.
                db.close();
                installDB();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // installDB fills the emptied table and closes the connection opened above.
            installDB();
        }
    }



    /**
     * True when any network whose type name is WIFI or MOBILE, compared ignoring case, reports
     * connected; other types do not count.
     */
    private boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3g = false;
        boolean isWifi = false;
        NetworkInfo[] netInfo = manager.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    isWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    is3g = true;
        }
        return is3g || isWifi;

    }
    /**
     * Creates the table if it is missing and replaces its rows with defaults 0 to 31.
     */
    public void installDB(){
        SQLiteDatabase db =dbHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS tblMessages(msgNo TEXT, Title TEXT, Message TEXT, ButtonNames TEXT)");
        // Clearing first means repeated calls leave one row per number instead of duplicates.
        db.execSQL("DELETE FROM tblMessages");

        // ButtonNames holds comma-separated labels; rows 8, 10, 12 and 18 carry more than one.
        db.execSQL("INSERT INTO tblMessages VALUES ('0','','We were unable to connect to the remote data successfully. Please try again.','Continue')");//  default message
        db.execSQL("INSERT INTO tblMessages VALUES ('1','','Max number of selections is 15! Please try again.', 'Continue')");   //  Message 1
        db.execSQL("INSERT INTO tblMessages VALUES ('2','','We&quotre sorry, but you have not requested any information from any franchises.','Continue')");//  Message 2
        db.execSQL("INSERT INTO tblMessages VALUES ('3','','You currently do not have any franchises in your list. To add franchises, please check the boxes on the search results.','Continue')");//  Message 3
        db.execSQL("INSERT INTO tblMessages VALUES ('4','','Please type in a keyword to search.','Continue')");//  Message 4
        db.execSQL("INSERT INTO tblMessages VALUES ('5','','You have not made any prior searches!','Continue')");//  Message 5
        db.execSQL("INSERT INTO tblMessages VALUES ('6','','You have not made a request for franchises information.','Continue')");//  Message 6
        db.execSQL("INSERT INTO tblMessages VALUES ('7','','Please select at least one franchise to request information.','Continue')"); //  Message 7
        db.execSQL("INSERT INTO tblMessages VALUES ('8','','Max number of selections is 15! Please try again.','Close,Edit My Cart')"); //  Message 8
        db.execSQL("INSERT INTO tblMessages VALUES ('9','','A Franchise can only be added once','Continue')"); //  Message 9
        db.execSQL("INSERT INTO tblMessages VALUES ('10','','Are you sure you want to delete this alert?','Yes,No')"); //  Message 10
        db.execSQL("INSERT INTO tblMessages VALUES ('11','','One or more of the franchises you requested information about did not submit because ?????','Continue')"); //  Message 11
        db.execSQL("INSERT INTO tblMessages VALUES ('12','','Please rate our App, Would you mind taking a moment to rate our app? Thanks for your feedback!', 'Remind me later,No, Thanks,Continue')"); //  Message 12
        db.execSQL("INSERT INTO tblMessages VALUES ('13','','We look forward to your feedback. We don&quott want to bother you about it, so you can find \u201cFeedback\u201d in the About Us header of the menu at your convenience and thanks in advance for your feedback.','Continue')"); //  Message 13
        db.execSQL("INSERT INTO tblMessages VALUES ('14','','You already have an alert with that criteria.','Continue')"); //  Message 14
        db.execSQL("INSERT INTO tblMessages VALUES ('15','','Your list is now empty. You must have at least one franchise in your list to request information','Continue')"); //  Message 15
        db.execSQL("INSERT INTO tblMessages VALUES ('16','','We&quotre sorry, but your keyword search had no results. Please try again.','Continue')"); //  Message 16
        db.execSQL("INSERT INTO tblMessages VALUES ('17','','We&quotre sorry, but there were no franchises that exactly matched your criteria. Here is a list of the closest franchises to your search.','Continue')"); //  Message 17
        db.execSQL("INSERT INTO tblMessages VALUES ('18','','You still have franchises in your list. Do you want to request information for the franchises that are in your list?','Yes,Not Now,Edit My List')"); //  Message 18
        db.execSQL("INSERT INTO tblMessages VALUES ('19','','Blank','Continue')"); //  Message 19
        db.execSQL("INSERT INTO tblMessages VALUES ('20','','First name is required','Continue')"); //  Message 20
        db.execSQL("INSERT INTO tblMessages VALUES ('21','','Email incorrect format','Continue')"); //  Message 21
        db.execSQL("INSERT INTO tblMessages VALUES ('22','','Phone number incorrect format','Continue')"); //  Message 22
        db.execSQL("INSERT INTO tblMessages VALUES ('23','','Zip code incorrect format','Continue')"); //  Message 23
        db.execSQL("INSERT INTO tblMessages VALUES ('24','','Investment amount  is required','Continue')"); //  Message 24
        db.execSQL("INSERT INTO tblMessages VALUES ('25','','Time frame is required','Continue')"); //  Message 25
        db.execSQL("INSERT INTO tblMessages VALUES ('26','','Location is required','Continue')"); //  Message 26
        db.execSQL("INSERT INTO tblMessages VALUES ('27','','Last name is required','Continue')"); //  Message 27
        db.execSQL("INSERT INTO tblMessages VALUES ('28','','Address is required','Continue')"); //  Message 28
        db.execSQL("INSERT INTO tblMessages VALUES ('29','','City is required','Continue')"); //  Message 29
        db.execSQL("INSERT INTO tblMessages VALUES ('30','','Proivince is required','Continue')"); //  Message 30
        db.execSQL("INSERT INTO tblMessages VALUES ('31','','Country is required','Continue')"); //  Message 31
        db.close();

    }



    //cache

    public static void deleteCache(Context context) {
        // Any exception from the deletion is swallowed, so failures are silent.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Removes children depth first, then the directory itself. The first failing entry stops the
     * walk and returns false with the rest left in place, and a null or missing path returns
     * false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }

    }

}
