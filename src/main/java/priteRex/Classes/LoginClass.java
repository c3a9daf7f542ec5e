/*
 * Gathers device details and registers the device with the server's useraccount.php endpoint as a
 * GET query, reporting failures through a callback; it also judges whether the screen counts as a
 * tablet and deletes the app's cache directory recursively. login reads the Android ID, model, API
 * level, screen size and isTablet, and appends them to MainActivity.urlPrefix. It adds the request
 * to a static Volley queue kept across calls. A request error, or no network, gives the callback
 * false with null data.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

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

public class LoginClass {
    private static RequestQueue requestQueue;
    public interface LoginClassCallback
    {
        /**
         * success tells whether the request went through and data carries a result or null; both
         * calls in this class pass false and null.
         */
        void perform(Boolean success, JSONObject data);

    }
    public static void login(Activity activity, final Context context, String token, final LoginClassCallback classCallback){
        Context ctx = activity.getApplicationContext();
        Context appctx = activity.getApplicationContext();
        TelephonyManager tManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("Test", "udid=" + uuid);
        String deviceName= Build.MODEL;
        // Only spaces are escaped, so a model named "Model A" is sent as "Model%20A" in the query.
        deviceName= deviceName.replace(" ", "%20");
        String isTablet=String.valueOf(isTablet(activity));
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display = wm.getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Width and height in pixels joined by x; 1080 by 1920 gives "1080x1920".
        String resolution=width+"x"+height;
        JSONObject jsonRequest= new JSONObject();
        String version= String.valueOf(Build.VERSION.SDK_INT);
        Log.i("Test", "Log in Class");
        try {
            jsonRequest.put("udid", uuid);
            jsonRequest.put("password", "password");
            jsonRequest.put("acs_user_id", "native");
            jsonRequest.put("token", token);
            jsonRequest.put("device_type", "android");
            jsonRequest.put("source", "android");
            jsonRequest.put("version", String.valueOf(Build.VERSION.SDK_INT));
            jsonRequest.put("device_name", deviceName);
            jsonRequest.put("resolution", width + "x" + height);
            jsonRequest.put("isTablet", isTablet(activity));
            if (Config.isNetworkAvailable(context)){
                StringRequest stringRequest = null;
                // The logged URL shows *** in place of the token, while the request below carries
                // the real token.
                Log.i("Test", "URL=" + MainActivity.urlPrefix + "useraccount.php?udid=" + uuid + "&password=password&acs_user_id=native&token=***&device_type=android&source=android&version=" + version + "&device_name=" + deviceName + "&resolution=" + resolution + "&isTablet=" + isTablet);
                stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix+ "useraccount.php?udid="+uuid+"&password=password&acs_user_id=native&token="+token+"&device_type=android&source=android&version="+version+"&device_name="+deviceName+"&resolution="+resolution+"&isTablet="+isTablet,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        classCallback.perform(false, null);


                    }
                });

                // Every call shares one request queue.
                if (requestQueue == null)
                {
                    // Built from the application context, so the shared queue holds no reference
                    // to the passed activity.
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
                requestQueue.add(stringRequest);
            }
            else {
                // Without a network the callback runs at once, before login returns, and no
                // request is queued.
                classCallback.perform(false, null);
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }


    }


    /**
     * True when any network whose type name is WIFI or MOBILE, compared ignoring case, is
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
     * Estimates the screen diagonal in inches from the pixel count on each axis divided by its
     * physical dpi, and counts 6.6 inches or more as a tablet. For 1080 by 1920 pixels at 420 dpi
     * the sides are about 2.57 and 4.57 inches and the diagonal about 5.25, so false; 1600 by 2560
     * at 320 dpi gives 5 and 8 inches, about 9.43, so true. Any error while reading metrics leaves
     * false.
     */
    public static boolean isTablet(Activity activity) {
        boolean result = false;
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            if (size >= 6.6) {
                result = true;
            }
        } catch(Throwable t) {
        }
        return result;
    }
    //cache

    public static void deleteCache(Context context) {
        // Any exception from the deletion is swallowed, so the caller gets no sign of failure.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, each child before its parent, then the given directory itself. The
     * first failure stops the walk and returns false, leaving the remaining entries in place. A
     * null path, or one that is neither a file nor a directory, returns false.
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
