/*
 * Holds shared constants and static helpers that query Android system services (telephony, Wi-Fi,
 * connectivity, window) and turn their answers into strings or booleans. A public IP address can
 * be fetched two ways, both asynchronous: getExternalIPAddress sends a Volley GET and reports
 * through ConfigClassCallback, and RetrieveOnlineStatusTask reads JSON on a background thread and
 * hands the "ip" field to its delegate on the main thread. getExternalIPAddress first calls
 * isNetworkAvailable and does nothing at all when it is false. getRoundedBitmap builds a new
 * bitmap and recycles the one it was given.
 */
package priteRex.Objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Static constants and device, network and bitmap helpers. Every method reads state at call time;
 * only getExternalIPAddress keeps something between calls, its one request queue.
 */
public class Config {

    public static final String DATABASE_NAME = "franchiseAdvantageDB.db";
    public static final int DATABASE_VERSION = 4;
    /**
     * Meters in one mile, so meters divided by this gives miles, e.g. 3218.688 / 1609.344 = 2.
     */
    public static final double MILE_VS_METER = 1609.344;
    public static final int TRACKING_DISTANCE = 5;
    /**
     * Milliseconds, 3 * 60 * 1000 = 180000.
     */
    public static final int TRACKING_INTERVAL = 3*60*1000; //3 min
    public static final int TRACKING_ACCURACY = 50;
    public static final int LOCATION_TRACKING_TIME = 5000; //5 sec
    public static final int PATH_TRACKING_TIME = 3000; //3 sec
    /**
     * In dp, so its pixel size depends on screen density, e.g. 80 px at density 2.0.
     */
    public static final int BITMAP_THUMB_SIZE_DP = 40;
    /**
     * Has no slash, colon or space, so a formatted time can go straight into a file name.
     */
    public static final String FileNameDateFormat = "yyyyMMdd_HHmmss";
    /**
     * HH is the 24-hour clock, so afternoon times read 13 to 23.
     */
    public static final String DefaultDateFormat = "MM/dd/yyyy HH:mm:ss";
    public static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Created on the first getExternalIPAddress call from the application context, so it does not
     * keep an Activity alive, and then reused by every later call.
     */
    private static RequestQueue requestQueue;
    /**
     * In getExternalIPAddress resultOK is true and the address is the response body on success;
     * on a failed request they are false and null.
     */
    public interface ConfigClassCallback {
        /**
         * Volley delivers responses on the main thread by default, so this normally runs there.
         */
        public void perform(Boolean resultOK, String address);
    }
    /**
     * Maps the telephony radio technology constant to a generation label. Any value not listed,
     * including NETWORK_TYPE_UNKNOWN, falls to the default and gives "Unknown", so the empty
     * starting value is never returned.
     */
    static public String getNetworkType(Context context){
        String networkType = "";
        TelephonyManager mTelephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkTypeValue = mTelephonyManager.getNetworkType();
        switch (networkTypeValue) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                networkType = "5G";
                break;
            default:
                networkType = "Unknown";
        }
        return networkType;
    }
    /**
     * Gives the SSID only once the supplicant state is COMPLETED, meaning association and
     * authentication have finished. In any other state, such as scanning or disconnected, it
     * returns "". The platform wraps a UTF-8 name in double quotes, and this method returns it
     * unchanged.
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            return wifiInfo.getSSID();
        }

        return "";
    }
    /**
     * When isNetworkAvailable is false the method returns without ever calling classCallback, so a
     * caller must not wait for a reply. Otherwise it queues the request and returns at once, and
     * the callback fires later.
     */
    public static void getExternalIPAddress(Activity context, final ConfigClassCallback classCallback){
        if(isNetworkAvailable(context)){
            // The body of this endpoint is taken as the address text exactly as received.
            String url = "http://ifconfig.me/ip";
            Log.i("Test","URL="+url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A null response calls neither branch, so in that case the caller is
                            // never told anything.
                            if(response != null){
                                classCallback.perform(true, response);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure, such as a timeout, a missing connection or an error
                    // status, reports false with a null address.
                    classCallback.perform(false, null);
                }
            }
            );

            // Add the request to the RequestQueue.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            // add does not block, because the request runs on Volley's worker threads.
            requestQueue.add(stringRequest);
        }
    }
    /**
     * Also counts a network that is still connecting, so true does not mean traffic can flow yet.
     * No active network, as in airplane mode, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // Network is present and connected
            isAvailable = true;
        }
        return isAvailable;
    }
    /**
     * Gives an oval crop of the input at the same size. A 100x60 source yields an ellipse 100 wide
     * and 60 tall, not a circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap scaleBitmapImage) {
        Bitmap output = Bitmap.createBitmap(scaleBitmapImage.getWidth(),
                scaleBitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the oval stay at
        // alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's alpha matters, because SRC_IN replaces its colour with the source
        // pixels.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination, here the oval, is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);

        // The input is recycled, so a caller must not draw or reuse the bitmap it passed in.
        scaleBitmapImage.recycle();
        return output;
    }
    /**
     * Returns the first non-loopback address of the first interface that has one, in enumeration
     * order. This can be IPv4 or IPv6 on any interface, Wi-Fi included. The result is null if
     * there is none or any exception occurs.
     */
    public static String getCellIPAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        // For example "FE80::1%WLAN0" becomes "FE80::1". The zone was uppercased
                        // too, but it is cut off.
                        int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                        return delim < 0 ? sAddr : sAddr.substring(0, delim);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    public static String getWiFiIPAddress(Context context) {
               WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();

        // convert to "xxx.xxx.xxx.xxx"
        String ipAddress = String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

        return ipAddress;
    }
    /**
     * The DHCP gateway int uses the same low-byte-first layout as getWiFiIPAddress.
     */
    public static String getWiFiRouterAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int routeripInt = wm.getDhcpInfo().gateway;

        // change int to String
        String routeripStr = String.format("%d.%d.%d.%d",
                (routeripInt & 0xff),
                (routeripInt >> 8 & 0xff),
                (routeripInt >> 16 & 0xff),
                (routeripInt >> 24 & 0xff));

        return routeripStr;
    }
    public static String getBroadcastAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo mDhcpInfo = wm.getDhcpInfo();

        int broadcast = (mDhcpInfo.ipAddress & mDhcpInfo.netmask) | ~mDhcpInfo.netmask;

        byte[] quads = new byte[4];
        // k = 0 takes the lowest byte, which is the first octet in this layout.
        for (int k = 0; k < 4; k++) quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

        String broadcastIP = "";
        // change int to String
        try {
            InetAddress bCastAddr = InetAddress.getByAddress(quads);
            // toString gives "hostname/literal", and getByAddress leaves the hostname empty, so
            // removing "/" leaves just the literal.
            broadcastIP = String.valueOf(bCastAddr);

            broadcastIP = broadcastIP.replace("/","");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return broadcastIP;
    }
    /**
     * True only when the active network is fully connected, not just connecting, and is mobile.
     * With Wi-Fi active, it returns false even if mobile data is also up.
     */
    public static boolean isCellConnected(Context context){
        NetworkInfo networkInfo = ((ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if(connected){
            connected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ;
        }
        return connected;
    }
    /**
     * Same check as isCellConnected, but for the Wi-Fi type on the active network.
     */
    public static boolean isWiFiConnected(Context context){
        NetworkInfo networkInfo = ((ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if(connected){
            connected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ;
        }
        return connected;
    }
    /**
     * Screen size buckets are ordered small < normal < large < xlarge, so >= LARGE treats both
     * large and xlarge screens as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * Returns the width first, e.g. "1080*1920", and both values follow the current rotation, so
     * they swap in landscape.
     */
    public static String getDeviceResolution(Context context){
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager mWindowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getMetrics(displayMetrics);

        return String.format("%d*%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
    /**
     * doInBackground runs on a worker thread and yields the "ip" value, or null on any failure.
     * onPostExecute then passes that value to the delegate on the main thread. Arguments given to
     * execute are ignored.
     */
    public static class RetrieveOnlineStatusTask extends AsyncTask<String, Integer, String> {

        public interface AsyncResponse {
            void processFinish(String output);
        }

        /**
         * Set only by the constructor. A null delegate makes onPostExecute throw.
         */
        public AsyncResponse delegate = null ;

        public RetrieveOnlineStatusTask(AsyncResponse delegate){
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection c = null;
            InputStreamReader isw = null;
            BufferedReader br = null;
            try {
                StringBuilder sb = null;
                URL u = new URL("http://ifcfg.me/json");
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                isw = new InputStreamReader(c.getInputStream());
                br = new BufferedReader(isw);
                sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with '\r', which the JSON parser treats as whitespace.
                    sb.append(line).append('\r');
                }
                br.close();
                isw.close();
                JSONObject json = new JSONObject(sb.toString());
                // getString throws if "ip" is missing, and that case ends in the catch and a null
                // result.
                return json.getString("ip");
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally
            {
                // Runs after the in-try closes as well. Closing these readers a second time has no
                // effect.
                try
                {
                    if (c != null)
                        c.disconnect();
                    if (br != null)
                        br.close();
                    if (isw != null)
                        isw.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached only after an exception, because success returns inside the try.
            return null;
        }

        /**
         * Called on the main thread with the result, which is null on failure, so the delegate
         * must handle null.
         */
        @Override
        protected void onPostExecute(String result) {
            // this is to return result to delegator / caller
            delegate.processFinish(result);
        }
    }
}
