/*
 * Keeps the user's cart in the local SQLite table tblCart and mirrors franchise additions and
 * removals to a remote cart.php service through Volley. Each row carries an id and an isFranchise
 * text flag, so one table can yield all ids, the business ids or the franchise ids as comma-joined
 * strings. A cart session id lives in the FranCostPref shared preferences: getCartID creates it on
 * first use and resetCartID replaces it. All network calls share one static RequestQueue, and
 * their results come back through the callback interfaces near the end, which also serve a
 * user-feedback call.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import priteRex.Objects.Config;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.businessbroker.businessbroker.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartClass {
    /**
     * This queue is shared by every instance and static method. It is built from the application
     * context on the first request, so it does not hold on to an Activity.
     */
    private static RequestQueue requestQueue;
    /**
     * Each method opens its own database handle from this helper and closes it before returning.
     */
    DBHelper dbHelper;
    /**
     * Starts empty and is filled from preferences before the add request and during
     * removeFromCartFranchise.
     */
    String cartID = "";

    private FirebaseAnalytics mFirebaseAnalytics;

    public CartClass(Context con){
        dbHelper = new DBHelper(con);
    }

    /**
     * Inserts a business row, with isFranchise set to 'false' and the given availability text,
     * unless a row with the same id already exists. A null id does nothing, and no server call is
     * made in any case.
     */
    public void addToCart(String id, String available){
        if (id != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM tblCart WHERE id=?", new String[]{id});
            int numRows = c.getCount();
            //Check if row already exists
            if (numRows <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("id", id);
                //sets isFranchise to false
                cv.put("isFranchise", "false");
                cv.put("isAvailable", available);
                db.insert("tblCart", null, cv);
            } else
                Log.i("Test", "Already in Cart");
            c.close();
            db.close(); // Closing database connection


        }
    }

    /**
     * Franchise rows are matched on fboId rather than id. Whether or not a row is inserted, the
     * method still sends the cart.php add request and logs a cart_add analytics event, so every
     * call reaches the server and analytics.
     */
    public void addToCartFranchise(String id, String fboID, String logoName, String minCap, Context mCon){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("Select * from tblCart Where fboId=?", new String[]{fboID});
        int numRows = c.getCount();
        if (numRows <= 0) {
            Log.i("Test", "Cart Add fboId=" + fboID);
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            //sets isFranchise to true
            cv.put("isFranchise", "true");
            cv.put("fboId", fboID);
            cv.put("fname", logoName);
            cv.put("id", id);
            cv.put("minCap", minCap);
            db.insert("tblCart", null, cv);
        }
        c.close();
        db.close();

        //Add cart service call
        addCartService(mCon, fboID, logoName, minCap, id);

        // The analytics instance is taken from MainActivity's current activity rather than from
        // mCon.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());

        //get date stamp
        Date dNow = new Date();
        // The stamp holds the four-digit year, the month and the day, joined by hyphens, in the
        // default time zone.
        SimpleDateFormat ft =
                new SimpleDateFormat ("yyyy-MM-dd");
        String datestamp = ft.format(dNow);

        //send bundle
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fboID);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, logoName);
        // Each add is reported as a value of one item.
        bundle.putString(FirebaseAnalytics.Param.VALUE, "1");
        bundle.putString(FirebaseAnalytics.Param.START_DATE, datestamp);
        mFirebaseAnalytics.logEvent("cart_add", bundle);
    }

    /**
     * Stores the current id both in MainActivity.lastCartID and under the lastCartID preference,
     * then saves a fresh 16-character random id as cartID and returns it. Because it calls
     * getCartID first, an empty preference gets an id created and saved just so that id can become
     * the old one.
     */
    public static String resetCartID(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "FranCostPref", Context.MODE_PRIVATE);
        String oldCartID = CartClass.getCartID(context);

        MainActivity.getActivity().Logger("oldCartID=" + oldCartID);
        MainActivity.getActivity().lastCartID = oldCartID;


        String newCartID = "";
        SecureRandom rnd = new SecureRandom();
        newCartID = randomString(16);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("cartID", newCartID);
        editor.putString("lastCartID", oldCartID);
        // commit blocks until the preferences are written, so the new id is stored before it is
        // returned.
        editor.commit();

        MainActivity.getActivity().Logger("cartID2=" + newCartID);


        return newCartID;
    }

    /**
     * Sends a GET to cart.php with type=add, the session id, fboId, the encoded name, the minimum
     * capital, an empty position and status A. The response body is only parsed as JSON. Nothing
     * is reported to the caller, and any exception while building the request is swallowed.
     */
    public void addCartService(final Context context, String fboId, String logoName, String minCap, final String listingId){
        try{
            // Reading the session id here also creates one if none is stored yet.
            cartID = CartClass.getCartID(context);
            // Uri.encode turns spaces, ampersands and other reserved characters into escapes, so
            // "A & B" becomes "A%20%26%20B". fboId and minCap are appended as given.
            String newName = Uri.encode(logoName);

            Log.i("Test", MainActivity.urlPrefix + "cart.php?type=add" + "&session_id=" + cartID
                    +"&fbo_id=" + fboId + "&name=" + newName + "&min_capital=" + minCap
                    + "&position=&status=A");

            //Add cart service call
            StringRequest request = new StringRequest(Request.Method.GET,
                    MainActivity.urlPrefix + "cart.php?type=add" + "&session_id=" + cartID
                            +"&fbo_id=" + fboId + "&name=" + newName + "&min_capital=" + minCap
                            + "&position=&status=A",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                //On Success
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );

            // The queue is created lazily on the first request from any method and reused
            // afterwards.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue.add(request);
        } catch (Exception ex) {

        }
    }

    /**
     * Deletes every row with this id, business or franchise, and makes no server call.
     */
    public void removeFromCart(String id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE From tblCart WHERE id=?", new Object[]{id});
        db.close();
    }

    /**
     * Deletes local rows by fboId and then sends a cart.php delete request for that fboId. The
     * request is sent even if no local row matched.
     */
    public void removeFromCartFranchise(String fboId, final Context context){
        getName(fboId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE From tblCart Where fboId=?", new Object[]{fboId});
        db.close();

        //Remove From service call
        Log.i("Test", MainActivity.urlPrefix +
                "cart.php?type=delete" + "&session_id=" + cartID
                +"&fbo_id=" + fboId);

        // The session id used in the request URL is read from preferences at this point.
        cartID = CartClass.getCartID(context);


        StringRequest request = new StringRequest(Request.Method.GET,
                MainActivity.urlPrefix +
                        "cart.php?type=delete" + "&session_id=" + cartID
                        +"&fbo_id=" + fboId,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            //On Success
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * Returns the fname column (index 3) of the last row with this fboId, keeping only ASCII
     * letters, digits and spaces. For example, "Rock & Roll's" becomes "Rock  Rolls". The result
     * is empty when fboId is null or nothing matches.
     */
    public String getName(String fboId){
        String fName = "";
        if (fboId != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = "Select * from tblCart Where fboId=?";
            Cursor c = db.rawQuery(query, new String[]{fboId});
            if (c.moveToFirst()) {
                do {
                    fName = c.getString(3).replaceAll("[^a-zA-Z0-9 ]+","");
                } while (c.moveToNext());

            }
            c.close();
            db.close();
        }
        return fName;
    }

    /**
     * Joins column 0 (id) of every row with commas in cursor order. Rows 12 and 40 give "12,40",
     * and an empty table gives "".
     */
    public String getCart(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "Select * from tblCart";
        String cartList = "";
        Cursor c = db.rawQuery(query, null);
        if(c.moveToFirst()){
            int i = 0;
            do{
                if(i == 0) {
                    cartList = c.getString(0);
                }
                else{
                    cartList += "," + c.getString(0);

                }
                i++;
            }while(c.moveToNext());

        }
        c.close();
        db.close();
        return cartList;
    }

    /**
     * Like getCart, but keeps only rows whose column 1 (isFranchise) is exactly 'false'. An empty
     * list so far marks the first match.
     */
    public String getBusinessCart(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "Select * from tblCart";
        String cartList = "";
        Cursor c = db.rawQuery(query, null);
        if(c.moveToFirst()){
            do{
                if(c.getString(1).equals("false")){
                    if(cartList.length() < 1) {
                        cartList = c.getString(0);
                    }
                    else{
                        cartList += "," + c.getString(0);
                    }
                }
            } while(c.moveToNext());

        }
        c.close();
        db.close();
        Log.i("Test", "busCart=" + cartList);
        return cartList;
    }

    /**
     * Keeps only rows whose isFranchise column is exactly 'true' and returns their column-0 ids,
     * not their fboIds.
     */
    public String getFranchiseCart(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "Select * from tblCart";
        String cartList = "";
        Cursor c = db.rawQuery(query, null);
        if(c.moveToFirst()){
            Log.i("Test", "History=" + c.getString(0));
            do{
                Log.i("test", "res=" + c.getString(0));
                Log.i("test", "res=" + c.getString(1));
                Log.i("test", "res=" + c.getString(3));
                if(c.getString(1).equals("true")){
                    if(cartList.length() < 1) {
                        cartList = c.getString(0);
                    }
                    else{
                        cartList += "," + c.getString(0);
                    }
                }
            } while(c.moveToNext());

        }
        c.close();
        db.close();
        Log.i("Test", "franCart=" + cartList);
        return cartList;
    }

    /**
     * Reads cartID from FranCostPref. If it is missing or empty, a 16-character random id is
     * generated and saved, so later calls return that same value until resetCartID replaces it. If
     * an id is present, it is written back unchanged and returned.
     */
    public static String getCartID(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "FranCostPref", Context.MODE_PRIVATE);

        String cartID = sharedPref.getString("cartID", "");
        MainActivity.getActivity().Logger("getCartID=" + cartID);
        if(cartID.equals("")){
            String newCartID = "";
            SecureRandom rnd = new SecureRandom();
            newCartID = randomString(16);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("cartID", newCartID);
            editor.commit();

            MainActivity.getActivity().Logger("cartID2=" + newCartID);

            return newCartID;
        }
        else{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("cartID", cartID);
            editor.commit();

            MainActivity.getActivity().Logger("cartID2=" + cartID);
            return cartID;
        }
    }

    /**
     * A 62-character alphabet of digits, upper-case letters and lower-case letters.
     */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * One SecureRandom is shared by every randomString call.
     */
    static SecureRandom rnd = new SecureRandom();

    /**
     * Each of the len characters is drawn uniformly from AB with nextInt(62). Sixteen characters
     * give 62^16, about 4.8e28, possible ids.
     */
    static String randomString( int len )
    {
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    /**
     * Sets isAvailable to the text 'false' on every row with this fboId. Rows inserted by
     * addToCart get no fboId from this class, so the rows written by addToCartFranchise are the
     * ones this matches.
     */
    public void setItemFalse(String fboId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.i("Test", "Start Set False");
        db.execSQL("Update tblCart Set isAvailable = 'false' Where fboId=?", new Object[]{fboId});
        Log.i("Test", "Set False");
        db.close();
    }

    /**
     * Sets the same column to 'true' for every row matching the fboId.
     */
    public void setItemTrue(String fboId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("Update tblCart Set isAvailable = 'true' Where fboId=?", new Object[]{fboId});
        Log.i("Test", "Set true");
        db.close();
    }

    /**
     * Splits cartList on commas and looks up each piece as an fboId, so the list must hold fboIds,
     * not row ids. Each matching row becomes one JSON object built from its column positions. The
     * callback then runs synchronously with true and the whole array, even when nothing matched.
     */
    public void getItemInCart(String cartList, final CartClassCallback classCallback){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] arrStrings = cartList.split(",");
        JSONArray jsonArray = new JSONArray();
        for(String fboId : arrStrings){
            Log.i("Test", "Cart Get cartID=" + fboId);
            String query = "Select * from tblCart Where fboId=?";
            Cursor c = db.rawQuery(query, new String[]{fboId});
            Log.i("Test", "cartID=" + fboId);
            if (c.moveToFirst()) {
                do {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", c.getString(0));
                        json.put("fboId", c.getString(2));
                        // The name is cleaned the same way as in getName.
                        json.put("fname", c.getString(3).replaceAll("[^a-zA-Z0-9 ]+",""));
                        // The null check avoids calling replace on a missing description; the
                        // escaped character is swapped for a plain apostrophe.
                        if(c.getString(4) != null){
                            json.put("description", c.getString(4).replace("\u0092", "'"));
                        }
                        json.put("minCap", c.getString(5));
                        json.put("maxCap", c.getString(6));
                        json.put("gPath", c.getString(7));
                        json.put("gName", c.getString(8));
                        json.put("est", c.getString(9));
                        json.put("franchisingSince", c.getString(10));
                        // JSONObject.put with a null value removes the key, so other null columns
                        // simply have no key. These three frUnits fields get "" instead, so they
                        // are always present.
                        if(c.getString(11) == null){
                            json.put("frUnits2013", "");
                        }
                        else{
                            json.put("frUnits2013", c.getString(11));
                        }
                        if(c.getString(12) == null){
                            json.put("frUnits2012", "");
                        }
                        else{
                            json.put("frUnits2012", c.getString(12));
                        }
                        if(c.getString(13) == null){
                            json.put("frUnits2011", "");
                        }
                        else{
                            json.put("frUnits2011", c.getString(13));
                        }
                        json.put("frUnits2010", c.getString(14));
                        json.put("frUnits2009", c.getString(15));
                        json.put("coUnits2013", c.getString(16));
                        json.put("coUnits2012", c.getString(17));
                        json.put("companyUnits", c.getString(18));
                        json.put("franchiseFees", c.getString(19));
                        json.put("royaltyLow", c.getString(20));
                        json.put("royaltyHigh", c.getString(21));
                        json.put("royaltyMeasure", c.getString(22));
                        json.put("agreementTerm", c.getString(23));
                        json.put("royaltyAmt", c.getString(24));
                        json.put("categories", c.getString(25));
                        json.put("chart", c.getString(26));

                        Log.i("Test", "JSON=" + json);

                        jsonArray.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (c.moveToNext());

            }
            c.close();
        }
        Log.i("Test", "JARRAY=" + jsonArray.toString());
        // The callback runs before the database handle is closed.
        classCallback.perform(true, jsonArray);
        db.close();
    }

    /**
     * Counts every row in tblCart, business and franchise alike.
     */
    public int getCartCount(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "Select * from tblCart " ;
        Cursor c = db.rawQuery( query , null );
        Log.i("Test", "Size=" + c.getCount());
        c.close();
        db.close();
        return c.getCount();
    }

    /**
     * When Config reports a network, this sends the comma-joined ids, unencoded, to
     * searchservices_new.php on the franchise host. The callback gets true with the parsed object
     * on success. It gets false and null when offline, when the request fails, or when the body is
     * not a JSON object.
     */
    public static void getMyListResults(final Context context, final Activity activity, final String cartIDs, final SearchClass.SearchClassCallback classCallback){
        Boolean networkAvailable = Config.isNetworkAvailable(context);

        if(networkAvailable) {
            Log.i("Test", "Url=" + MainActivity.urlPrefixFranchise +
                    "searchservices_new.php?name=fboid&idlist=" + cartIDs);

            //Service call to get myList
            StringRequest request = new StringRequest(Request.Method.GET,
                    MainActivity.urlPrefixFranchise +
                            "searchservices_new.php?name=fboid&idlist=" + cartIDs,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Test", "responseMyList=" + response);
                           try {
                                //Get return from service
                                JSONObject jsonResponse = new JSONObject(response);

                                //Callback function to return data
                                classCallback.perform(true, jsonResponse);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                //On Failure
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //On Failure
                            classCallback.perform(false, null);
                        }
                    }
            );

            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue.add(request);
        } else {
            //On Failure
            classCallback.perform(false,null);
        }
    }


    /**
     * Used by sendUserFeedback to hand back the parsed server reply.
     */
    public interface APICallsCallback{
        void perform(Boolean isSuccess, JSONObject result);
    }

    /**
     * Used by getItemInCart to hand back the rows built from the cart table.
     */
    public interface CartClassCallback{
        void perform(Boolean isGood, JSONArray result);
    }

    /**
     * Sends the franchise ids from getFranchiseCart to getMyListResults. With no franchise rows,
     * the idlist parameter is empty.
     */
    public void getCartMaxValue(final Activity activity, SearchClass.SearchClassCallback classCallback){
        //Service call to get myList Franchises
        final String cartList = CartClass.this.getFranchiseCart();
        CartClass.getMyListResults(activity.getApplicationContext(), activity, cartList, classCallback);
    }

    /**
     * Sends the encoded feedback, the device id and OS=Android to feedback.php. The callback runs
     * only when a response arrives: true with the JSON, or false if the body is not JSON. A
     * network error calls nothing.
     */
    public void sendUserFeedback(final Context context, String feedback, final APICallsCallback classCallback){

        //Encode the text (spaces, line breaks, &) so URL works.
        String feedbackText = Uri.encode(feedback);

        // ANDROID_ID is the per-device identifier from Settings.Secure and is sent as the udid
        // parameter.
        String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

        MainActivity.getActivity().Logger(MainActivity.urlPrefix + "feedback.php?udid=" + android_id + "&feedback=" + feedbackText + "&OS=Android");

        StringRequest request = new StringRequest(Request.Method.GET,MainActivity.urlPrefix + "feedback.php?udid=" + android_id + "&feedback=" + feedbackText + "&OS=Android",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            //On Success
                            classCallback.perform(true, jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            //On Failure
                            classCallback.perform(false, null);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        //On Failure
                    }
                }
        );

        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
