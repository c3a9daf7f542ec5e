/*
 * Resolves a latitude and longitude to a zip code, state or city through geoLocate.php under
 * MainActivity.urlPrefix, with one static method for each kind. Each sends the coordinates in the
 * query string as a POST with no body, on a lazily built Volley queue kept apart from
 * FranchiseSearchClass's. Results come back through SearchClass.SearchClassCallback: parsed JSON
 * with true, or null with false when offline, on a request error or on a body that is not a JSON
 * object. A private connectivity check and the same recursive cache-deletion helpers sit
 * alongside.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.Context;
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

public class GoogleMapsClass {

    public String results = "";

    /**
     * This class's own queue, created by the first geolocation call from the activity's
     * application context and reused afterwards.
     */
    private static RequestQueue requestQueue;



    /**
     * lat and lng are placed into the URL as given, so they must already be query-safe strings
     * such as "40.7128"; the request URL is logged before sending.
     */
    public static void getZipcode(final Activity activity, final String lat, final String lng,final SearchClass.SearchClassCallback classCallback)
    {

        // When Config reports no network, the callback fires with false before this method
        // returns.
        if(Config.isNetworkAvailable(activity.getApplicationContext()))
        {
            Log.i("Test","ZipURL="+MainActivity.urlPrefix + "geoLocate.php?type=zipcode&lat="+lat+"&lng="+lng+"&sensor=true&type2=native");
            StringRequest stringRequest = new StringRequest(Request.Method.POST,(MainActivity.urlPrefix+"geoLocate.php?type=zipcode&lat="+lat+"&lng="+lng+"&sensor=true&type2=native"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        JSONObject json = new JSONObject(response);
                        classCallback.perform(true, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        classCallback.perform(false, null);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });

            // No retry policy is set on these requests, so Volley's default timeout and retry
            // count apply.
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Same flow as getZipcode with type=state, without logging the URL.
     */
    public static void getState(final Activity activity, final String lat, final String lng,final SearchClass.SearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(activity.getApplicationContext()))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,(MainActivity.urlPrefix + "geoLocate.php?type=state&lat="+lat+"&lng="+lng+"&sensor=true&type2=native"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        JSONObject json = new JSONObject(response);
                        classCallback.perform(true, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        classCallback.perform(false, null);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });

            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Same flow as getZipcode with type=city, without logging the URL.
     */
    public static void getCity(final Activity activity, final String lat, final String lng,final SearchClass.SearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(activity.getApplicationContext()))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,(MainActivity.urlPrefix  + "geoLocate.php?type=city&lat="+lat+"&lng="+lng+"&sensor=true&type2=native"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        JSONObject json = new JSONObject(response);
                        classCallback.perform(true, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        classCallback.perform(false, null);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });

            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }



    /**
     * True when any network whose type name is WIFI or MOBILE, compared case-insensitively,
     * reports connected; connections of any other type give false.
     */
    private boolean isNetworkAvailable(Activity activity) {

        boolean WIFI = false;
        boolean MOBILE = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        // The flags are only ever set, never reset, so one connected match of either type is
        // enough.
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    WIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    MOBILE = true;
        }
        return WIFI || MOBILE;

    }


    /**
     * Same as FranchiseSearchClass.deleteCache: clears the cache directory and swallows any
     * exception.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Same results as FranchiseSearchClass.deleteDir: children are deleted first, and false is
     * returned on the first failure, on null, or on a path that is neither file nor directory.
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
            // The directory is now empty so delete it
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
