/*
 * Talks to the franchisealertservices.php endpoint under MainActivity.urlPrefix through Volley to
 * read, switch on or off, list, delete and add this device's alerts. Each network method
 * identifies the device by ANDROID_ID and checks Config.isNetworkAvailable first. It then sends a
 * GET, or a form POST when adding, through one shared static RequestQueue and reports through
 * SearchClassCallback.perform(flag, json). The flag is false with null when there is no network or
 * Volley reports an error. It is true when the server replied, carrying the parsed JSONObject, or
 * null if the body was not a JSON object. Screen-size and cache-deletion helpers sit alongside.
 */
package priteRex.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import priteRex.Objects.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.businessbroker.businessbroker.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FranchiseAlertsClass  {

	/**
	 * Created by whichever request method runs first and reused afterwards. Because it is static,
	 * every caller in the process shares it.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Asks the server for this device's alert status with action=getStatus. The reply is handed to
	 * the callback without being inspected here.
	 */
	public static void getStatus(final Activity activity, final SearchClass.SearchClassCallback classCallback){
		TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// ANDROID_ID is sent as the udid parameter in every request of this class, so the server
		// matches alerts to this value.
		String deviceId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceType = Build.MODEL;

		// The token is read from the FranCostPref preferences under the key "token". addAlert
		// receives its token as an argument instead.
		SharedPreferences prefs = activity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		String token = prefs.getString("token","");

		WindowManager w = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		w.getDefaultDisplay();
		Display display = w.getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		/***INREGRATING HTTP CALL***/
		if (Config.isNetworkAvailable(activity.getApplicationContext())) {

			// The parameters are joined directly into the query string in a fixed order: action,
			// udid, device_type=android, then token.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix+"franchisealertservices.php?action=getStatus&udid="+deviceId+"&device_type=android&token="+token, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {


					JSONObject parent = null;
					try {
						// The JSONObject constructor throws when the body is not a JSON object,
						// for example an HTML error page. The catch then reports true with null,
						// so true only means that the server replied.
						parent = new JSONObject(response);

						classCallback.perform(true, parent);
					} catch (JSONException e) {
						e.printStackTrace();
						classCallback.perform(true, null);
					}



				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Volley calls this for timeouts, failed connections and HTTP error statuses
					// once retries are used up. The callback then gets false with null.
					classCallback.perform(false, null);
				}
			});



			// Sets a 10000 ms starting timeout with Volley's default retry count and backoff
			// multiplier. With those defaults (one retry, multiplier 1), the first attempt waits
			// 10 s and the retry waits 10000 + 10000 × 1 = 20000 ms.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// One queue serves every call. It is built from the application context, so it does
			// not hold the activity.
			if (requestQueue == null)
			{
				requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
			}
			// Volley delivers the listeners above on the main thread, so the callback can update
			// views directly.
			requestQueue.add(stringRequest);
			/***INTREGRATING HTTP END***/

		} else {
			// On this path the callback runs synchronously, before getStatus returns. On the
			// network path it runs later, after the reply arrives.
			classCallback.perform(false, null);
		}

	}
//****************************Turn off*********************************
	public static void turnOff(final Activity activity, final SearchClass.SearchClassCallback classCallback){
		TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceType = Build.MODEL;

		SharedPreferences prefs = activity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		String token = prefs.getString("token","");

		WindowManager w = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		w.getDefaultDisplay();
		Display display = w.getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		/***INREGRATING HTTP CALL***/
		if (Config.isNetworkAvailable(activity.getApplicationContext())) {

			// turnOff is the same as getStatus except for the query, action=status with status=I.
			// The reply handling is identical.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix+"franchisealertservices.php?action=status&udid="+deviceId+"&device_type=android&status=I&token="+token, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {


					JSONObject parent = null;
					try {
						parent = new JSONObject(response);

						classCallback.perform(true, parent);
					} catch (JSONException e) {
						e.printStackTrace();
						classCallback.perform(true, null);
					}



				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					classCallback.perform(false, null);
				}
			});



			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Uses the same lazy creation as the other methods, so the queue may already exist
			// from an earlier call.
			if (requestQueue == null)
			{
				requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
			}
			requestQueue.add(stringRequest);
			/***INTREGRATING HTTP END***/

		} else {
			classCallback.perform(false, null);
		}

	}
	//**************************Turn on****************************************************

	public static void turnOn(final Activity activity, final SearchClass.SearchClassCallback classCallback){
		TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceType = Build.MODEL;

		SharedPreferences prefs = activity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		String token = prefs.getString("token","");

		WindowManager w = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		w.getDefaultDisplay();
		Display display = w.getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		/***INREGRATING HTTP CALL***/
		if (Config.isNetworkAvailable(activity.getApplicationContext())) {

			// turnOn sends status=A to the same status action to which turnOff sends status=I.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix+"franchisealertservices.php?action=status&udid="+deviceId+"&device_type=android&status=A&token="+token, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {


					JSONObject parent = null;
					try {
						parent = new JSONObject(response);

						classCallback.perform(true, parent);
					} catch (JSONException e) {
						e.printStackTrace();
						classCallback.perform(true, null);
					}



				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					classCallback.perform(false, null);
				}
			});



			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			if (requestQueue == null)
			{
				requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
			}
			requestQueue.add(stringRequest);
			/***INTREGRATING HTTP END***/

		} else {
			// With no network, the callback is called synchronously with false and null.
			classCallback.perform(false, null);
		}
	}

	//**************************Get Alerts****************************************************
	public static void getAlerts(final Activity activity, final SearchClass.SearchClassCallback classCallback){
		TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceType = Build.MODEL;

		SharedPreferences prefs = activity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		String token = prefs.getString("token","");

		WindowManager w = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		w.getDefaultDisplay();
		Display display = w.getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		/***INREGRATING HTTP CALL***/
		if (Config.isNetworkAvailable(activity.getApplicationContext())) {
			// The logged URL leaves out the token parameter. The request built on the next line
			// does include it.
			Log.i("Test", "URL=)" + MainActivity.urlPrefix+"franchisealertservices.php?action=list&udid="+deviceId+"&device_type=android");

			// action=list fetches this device's alerts, and the callback receives the whole parsed
			// reply.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix+"franchisealertservices.php?action=list&udid="+deviceId+"&device_type=android&token="+token, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {


					JSONObject parent = null;
					try {
						Log.i("Test", "Response=)" + response);
						parent = new JSONObject(response);



						classCallback.perform(true, parent);
					} catch (JSONException e) {
						e.printStackTrace();
						classCallback.perform(true, null);
					}



				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					classCallback.perform(false, null);
				}
			});



			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			if (requestQueue == null)
			{
				requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
			}
			requestQueue.add(stringRequest);
			/***INTREGRATING HTTP END***/

		} else {
			classCallback.perform(false, null);
		}
	}
	//**************************Delete Alerts****************************************************

	public static void deleteAlerts(final Activity activity,final String alertID, final SearchClass.SearchClassCallback classCallback){
		TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceType = Build.MODEL;

		SharedPreferences prefs = activity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
		String token = prefs.getString("token","");

		WindowManager w = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		w.getDefaultDisplay();
		Display display = w.getDefaultDisplay();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		/***INREGRATING HTTP CALL***/
		if (Config.isNetworkAvailable(activity.getApplicationContext())) {

			// alertID is appended unchanged as the id parameter, between udid and token.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.urlPrefix+"franchisealertservices.php?action=delete&udid="+deviceId+"&device_type=android&id="+alertID+"&token="+token, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {


					JSONObject parent = null;
					try {
						parent = new JSONObject(response);



						// The reply's own success or failure field is not checked here; the caller
						// must read it from the object.
						classCallback.perform(true, parent);
					} catch (JSONException e) {
						e.printStackTrace();
						classCallback.perform(true, null);
					}



				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					classCallback.perform(false, null);
				}
			});



			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			if (requestQueue == null)
			{
				requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
			}
			requestQueue.add(stringRequest);
			/***INTREGRATING HTTP END***/

		} else {
			classCallback.perform(false, null);
		}
	}
	//****************************Add alert *******************************************
	public static void addAlert(final Activity activity, final String token, final String title, final String category, final String mininvestment, final String maxinvestment, final String state,  final SearchClass.SearchClassCallback classCallback){
		TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// deviceId, deviceType, width and height are final because the anonymous request's
		// getParams reads them later, when Volley builds the body.
		final String deviceId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String deviceType = Build.MODEL;



		// The display size feeds the resolution parameter. For example, a 1080 by 1920 display
		// sends "1080*1920".
		WindowManager w = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		w.getDefaultDisplay();
		Display display = w.getDefaultDisplay();
		display.getSize(size);
		final int width = size.x;
		final int height = size.y;

		/***INREGRATING HTTP CALL***/
		if (Config.isNetworkAvailable(activity.getApplicationContext())) {

			// POSTs to the bare endpoint with no query string. Every field, including action=add,
			// travels in the form body produced by getParams.
			StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.urlPrefix+"franchisealertservices.php", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {


					JSONObject parent = null;
					try {
						Log.i("Test", "Alert Response=" + response);
						parent = new JSONObject(response);
						// Expects a reply shaped like {"results":{"status":...,"message":...}}.
						// getString returns the nested value as text, which is then parsed again.
						// A missing key throws, which skips the dialog and reports true with null.
						String results  = parent.getString("results");

						JSONObject resultsObj = new JSONObject(results);

						String status = resultsObj.getString("status");
						String data = resultsObj.getString("message");

						// A "Failure" status shows the server message while the activity is not
						// finishing, but the callback still receives true and the full object.
						if(status.equals("Failure") && !activity.isFinishing())	{

							// The Continue button only closes this dialog.
							AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(data).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
						}
						// Reached for every status value, Failure included, so the caller has to
						// read the status from the object itself.
						classCallback.perform(true, parent);
					} catch (JSONException e) {
						e.printStackTrace();
						classCallback.perform(true, null);
					}



				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// The error is logged and then reported as false with null, as in the other
					// methods.
					Log.i("Test", "error=)" + volleyError);
					classCallback.perform(false, null);
				}
			}) {
				// Volley calls this when it encodes the POST body as form fields. version carries
				// the numeric SDK level, for example "29", and device_name carries the device
				// model string.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					params.put("action", "add");
					params.put("udid", deviceId);
					params.put("device_type", "android");
					params.put("token", token);
					params.put("title", title);
					params.put("category", category);
					params.put("mininvestment", mininvestment);
					params.put("maxinvestment", maxinvestment);
					params.put("statecode", state);
					params.put("acs_user_id", "native");
					params.put("udid", deviceId);
					params.put("device_type", "android");
					params.put("source", "android");
					params.put("version", String.valueOf(android.os.Build.VERSION.SDK_INT));
					params.put("device_name", deviceType);
					params.put("resolution", String.valueOf(width)+"*"+String.valueOf(height));

					// Only the parameter names are logged, not their values.
					Log.i("Test", "Parms=" + params.keySet());
					return params;
				}

				// Declares the form-urlencoded content type, matching the body Volley builds from
				// getParams.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();

					headers.put("Content-Type", "application/x-www-form-urlencoded");

					return headers;
				}

			};



			// Uses the same timeout and retry settings as the GET requests.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			if (requestQueue == null)
			{
				requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
			}
			// Queued on the shared queue; the listeners above run on the main thread once the
			// reply arrives.
			requestQueue.add(stringRequest);
			/***INTREGRATING HTTP END***/

		} else {
			// With no network nothing is sent, and the callback gets false and null before
			// addAlert returns.
			classCallback.perform(false, null);
		}
	}

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE reports connected. The
	 * request methods above call Config.isNetworkAvailable rather than this method.
	 */
	private boolean isNetworkAvailable(Activity activity) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo [] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}

		return haveConnectedWifi || haveConnectedMobile;
	}
	// a screen diagonal of at least 6.6 inches counts as a tablet
	public boolean isTablet(Activity activity) {
		try {
			// Each axis is converted to inches by dividing its pixel count by its own dots per
			// inch, and the diagonal is found with Pythagoras. For example, 1080 by 1920 pixels at
			// 440 dpi gives 2.45 by 4.36 inches, a diagonal of about 5.0, so the result is false.
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			return size >= 6.6;
		} catch(Throwable t) {

		}
		// Any failure while reading the display metrics also produces false.
		return false;
	}
	/**
	 * Removes the app's cache directory together with everything in it. Any exception is
	 * swallowed, so the caller gets no sign of failure.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) { }
	}

	/**
	 * Deletes depth-first, because a directory can be removed only once it is empty. The first
	 * child that fails to delete stops the walk and returns false, leaving the remaining children
	 * and the directory in place. A plain file is deleted directly. Null, or a path that is
	 * neither a file nor a directory, returns false.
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
