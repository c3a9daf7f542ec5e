/*
 * Stores the fields of the most recent lead form under fixed keys in one private preferences file
 * and reads each one back. It also posts a lead to the server as form fields through a shared
 * Volley queue. The preference methods and submitLead share no state. submitLead is static and
 * reports back later through LeadClassCallback, either as true with the parsed JSON reply or as
 * false with null.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import priteRex.Objects.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.businessbroker.businessbroker.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last lead form's fields in the "FranCostPref" shared preferences and sends a lead to
 * leadservices.php.
 */
public class LeadFormClass {

    /**
     * Shared by every submitLead call. It is created on the first online submission, from the
     * application context rather than the activity.
     */
    private static RequestQueue requestQueue;

    public interface LeadClassCallback {
        /**
         * status is true only when the reply parses as a JSON object, which is passed along. A
         * parse failure, a Volley error or no connectivity gives false with a null object.
         */
        void perform(Boolean status, JSONObject jsonObject);
    }

    /**
     * Writes all eleven fields through one editor, so they are saved together. The getters read
     * them back under the same keys.
     */
    public void setLastLead(Context context, String fname, String lname, String email, String zipcode, String phone, String investmentId, String timeFrame, String country, String address, String province, String newsLetter) {

        //set sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("leadFirstName", fname);
        editor.putString("leadLastName", lname);
        editor.putString("leadEmail", email);
        editor.putString("leadZipcode", zipcode);
        editor.putString("leadPhone", phone);
        editor.putString("leadInvestmentId", investmentId);
        editor.putString("leadTimeFrame", timeFrame);
        editor.putString("leadCountry", country);
        editor.putString("leadAddress", address);
        editor.putString("leadProvince", province);
        editor.putString("newsLetter", newsLetter);
        // commit writes synchronously on the calling thread, so a getter called right after this
        // returns the new values.
        editor.commit();
    }

    public String getLastLeadFirstName(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        // Each getter returns an empty string when no lead has been saved under its key yet.
        return sharedPref.getString("leadFirstName", "");
    }
    public String getLastLeadLastName(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadLastName", "");
    }
    public String getLastLeadEmail(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadEmail", "");
    }
    public String getLastLeadZipcode(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadZipcode", "");
    }
    public String getLastLeadPhone(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadPhone", "");
    }
    public String getLastLeadInvestmentId(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadInvestmentId", "");
    }
    public String getLastLeadTimeFrame(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadTimeFrame", "");
    }
    public String getLastLeadCountry(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadCountry", "");
    }
    public String getLastAddress(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        // Reads the leadAddress key even though the method name drops "Lead".
        return sharedPref.getString("leadAddress", "");
    }
    public String getLastLeadProvince(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        return sharedPref.getString("leadProvince", "");
    }
    public String getNewsLetter(Context context) {
        //get sharedPrefs
        SharedPreferences sharedPref = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        // Unlike the other getters, this one defaults to the string "false", so a flag that was
        // never saved reads as "false" rather than empty.
        return sharedPref.getString("newsLetter", "false");
    }

    //****************************Submit lead *******************************************
    public static void submitLead(final Context context, final Activity activity, final String fname, final String lname, final String email, final String zipcode, final String phone, final String province, final String newsLetter, final String listingIds, final String comments, final String leadType, final String country, final String fboIds, final String minCapital, final String address, final String timeFrame, final LeadClassCallback classCallback) throws IOException {

        // The device id and screen size come from the activity, so activity must be non-null even
        // though context alone drives the connectivity check.
        final String deviceId = Settings.Secure.getString(
                activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String deviceType = Build.MODEL;

        // The display's size in pixels is read before the request is built, so getParams can use
        // the final values. For example, 1080 by 1920 is sent as "1080*1920".
        WindowManager w = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = w.getDefaultDisplay();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        /***INREGRATING HTTP CALL***/
        if (Config.isNetworkAvailable(context)) {

            // Volley delivers onResponse and onErrorResponse on the main thread, so classCallback
            // always runs there when a request was made.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.urlPrefix + "leadservices.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        Log.i("Test", "Lead Response=" + response);
                        // A body that is not a JSON object throws JSONException here and is
                        // reported as false with null.
                        JSONObject parent = new JSONObject(response);
                        classCallback.perform(true, parent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        classCallback.perform(false, null);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Reached for timeouts, connection failures and error status codes, once the
                    // retry policy is used up.
                    Log.i("Test", "error=" + volleyError);
                    classCallback.perform(false, null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes this map as the request body. The map uses the values
                    // captured when submitLead was called, not any later state.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("first_name", fname);
                    params.put("last_name", lname);
                    params.put("email", email);
                    params.put("zipcode", zipcode);
                    params.put("phone", phone);
                    params.put("province", province);
                    params.put("newsletter", newsLetter);
                    params.put("listing_ids", listingIds);
                    params.put("comments", comments);
                    params.put("lead_type", leadType);
                    params.put("country", country);
                    params.put("fbo_ids", fboIds);
                    params.put("min_capital", minCapital);
                    params.put("address", address);
                    params.put("time_frame", timeFrame);
                    params.put("udid", deviceId);
                    // device_type and source are fixed to "android" for every lead this client
                    // sends.
                    params.put("device_type", "android");
                    params.put("source", "android");
                    // version carries the platform SDK level, not the app's own version.
                    params.put("version", String.valueOf(android.os.Build.VERSION.SDK_INT));
                    params.put("device_name", deviceType);
                    params.put("resolution", String.valueOf(width) + "*" + String.valueOf(height));

                    // Only the parameter names are logged, not the values.
                    Log.i("Test", "Parms=" + params.keySet());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    // Declares the body as form-encoded, to match the map returned by getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");

                    return headers;
                }

            };

            // Each attempt may take up to 10 seconds, with Volley's default retry count and
            // backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            if (requestQueue == null)
            {
                // The queue is built once and reused, so later submissions go through the same
                // queue.
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
            /***INTREGRATING HTTP END***/

        } else {
            // With no network, no request is made and the callback fires right away, inside this
            // call.
            classCallback.perform(false, null);
        }
    }
}
