/*
 * Wraps the app's remote lookups as static methods. Each one builds a single Volley GET request,
 * sends it through one shared queue that is created on first use, and reports back through
 * SearchClassCallback.perform(success, result). Replies from the listing data service come back as
 * XML and are turned into JSONObject with org.json's XML class. Replies from
 * MainActivity.urlPrefix pages and from the IP location lookup are parsed as JSON directly. Most
 * methods report any failure as perform(false, null), while getMyListResults and getIPLocation
 * show a dialog whose button repeats the same call. The file ends with cache-deletion helpers and
 * the callback interface.
 */
package priteRex.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import priteRex.Objects.Config;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import net.businessbroker.businessbroker.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Every public method is static and returns before the reply arrives. The result comes later
 * through the callback, except on the offline path of most methods, where the callback fires
 * inside the same call.
 */
public class SearchClass {

    /**
     * Shared by every request method. The first method that finds it null creates it with whatever
     * context that call received, and all later calls reuse it, so all requests run through one
     * Volley queue.
     */
    private static RequestQueue requestQueue;

    // Masks the access key and user id parameters before a URL is written to the log
    private static String maskSecrets(String url) {
        return url.replaceAll("([?&](?:key|u)=)[^&]*", "$1***");
    }

    /**
     * Fetches the industry list and passes back the whole converted document. On success the
     * callback gets the root JSONObject, so callers must walk down from the top XML element
     * themselves.
     */
    public static void getCategory(final Context context, final Activity activity, final SearchClassCallback classCallback)
    {
        // When this check reports no network, the callback fires synchronously before the method
        // returns, not later from the queue.
        if (Config.isNetworkAvailable(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://www.listings-portal.example/bfs-data.aspx?type=bfsvariables-Industries&key=YOUR_API_KEY",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Elements become keys, repeated sibling elements become a
                                // JSONArray, and text becomes values. Malformed XML throws
                                // JSONException, which is caught below and reported as failure.
                                JSONObject jsonResult = XML.toJSONObject(response);

                                if (jsonResult == null) {
                                    classCallback.perform(false, null);
                                } else {
                                    classCallback.perform(true, jsonResult);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Covers timeouts, connection failures and HTTP error statuses. The
                            // error details are dropped, so the caller sees the same result as for
                            // a parse failure.
                            classCallback.perform(false, null);
                        }
                    });

            // The queue is built only once, so the context passed on this first call is the one
            // the queue is created from.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }

            // Sets a 10000 ms first timeout in place of Volley's shorter default. With the
            // library's default of one retry and a backoff multiplier of 1, the retry waits 10000
            // + 10000 × 1 = 20000 ms before the error listener runs. The policy must be attached
            // before add, because the queue reads it from the request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }

    }

    /**
     * Same request, parse and callback flow as getCategory, for the list of sort options.
     */
    public static void getSortValues(final Context context, final Activity activity, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://www.listings-portal.example/bfs-data.aspx?type=bfsvariables-sort&key=YOUR_API_KEY",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResult = XML.toJSONObject(response);

                                if (jsonResult == null) {
                                    classCallback.perform(false, null);
                                } else {
                                    classCallback.perform(true, jsonResult);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }

    }


    /**
     * Same flow as getCategory for the list of states. The only difference is that network errors
     * are also logged before failure is reported.
     */
    public static void getStates(final Context context, final Activity activity, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://www.listings-portal.example/bfs-data.aspx?type=bfsvariables-states&key=YOUR_API_KEY",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResult = XML.toJSONObject(response);

                                if (jsonResult == null) {
                                    classCallback.perform(false, null);
                                } else {
                                    classCallback.perform(true, jsonResult);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // getMessage can be null for some Volley errors. String concatenation
                            // then logs the word null and does not throw.
                            Log.i("Test", "Error: " + error.getMessage());
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }

    }

    /**
     * Unlike the XML lookups above, this reply is read as JSON from a page under
     * MainActivity.urlPrefix.
     */
    public static void getInvestment(final Context context, final Activity activity, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    MainActivity.urlPrefix + "searchservices_new.php?name=get_search_values&type=capital",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The body must be one JSON object. A top-level array, an empty
                                // body or an HTML error page throws here and is reported as
                                // failure.
                                JSONObject jsonResult = new JSONObject(response);
                                classCallback.perform(true, jsonResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }

    }


    /**
     * Turns each entry of searchParms into a query parameter on the listing search URL, then sends
     * it. The callback receives only the bfsListings element of the converted XML.
     */
    public static void getSearchResults(final Activity activity, final JSONObject searchParms, final SearchClassCallback classCallback) throws UnsupportedEncodingException {
        // Spaces are replaced only in this log text; the parameters themselves are not changed.
        Log.i("Test", "searchParms=" + searchParms.toString().replace(" ", "%20"));

        Iterator<?> keys = searchParms.keys();
        // Fixed parameters come first; the loop below appends one &name=value pair for each usable
        // key.
        String urlString = "https://www.listings-portal.example/bfs-data.aspx?type=bfslist&key=YOUR_API_KEY&IncludeFranchises=1";

        while( keys.hasNext() ){
            String key = (String)keys.next();
            // Only spaces in the key are escaped. Any other reserved character in a key name goes
            // into the URL as it is.
            key = key.replace(" ", "%20");
            // For example {"State":"New York","displayName":"NY"} appends only &State=New%20York,
            // because Uri.encode turns the space into %20 and displayName is never sent.
            try {
                // displayName is kept in searchParms for the caller's own use and is left out of
                // the request.
                if (!key.equals("displayName")) {
                    // SortBy comes already encoded from SortFragment; every other value is encoded here
                    urlString += "&" + key + "=" + (key.equals("SortBy") ? searchParms.getString(key) : Uri.encode(searchParms.getString(key)));
                }
            } catch (JSONException e) {
                // If reading a value throws, that key is left out and the loop goes on with the
                // rest, so the search is still sent with fewer filters.
                e.printStackTrace();
            }
        }

        // The URL is logged before the network check, so an offline call still leaves this line in
        // the log.
        Log.i("Test", "==" + maskSecrets(urlString));

        if (Config.isNetworkAvailable(activity.getApplicationContext())) {

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    urlString,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.i("Test", "Search Responce=" + response);

                            JSONObject jsonResult = null;
                            try {
                                // getJSONObject throws when bfsListings is missing or is not an
                                // object, for example when an empty element converts to a string.
                                // Either case ends in the catch and is reported as failure.
                                jsonResult = XML.toJSONObject(response).getJSONObject("bfsListings");
                                // An empty bfsListings object is reported the same way as an
                                // error. Callers therefore cannot tell a search with no matches
                                // from a failed request.
                                if (jsonResult.length() > 0) {
                                    Log.i("Test", "response=" + response);
                                    classCallback.perform(true, jsonResult);
                                } else {
                                    classCallback.perform(false, null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null)
            {
                // This method creates the shared queue from the activity if no other call has
                // created it yet.
                requestQueue = Volley.newRequestQueue(activity);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }


    /**
     * Sends a free-text keyword search. Uri.encode makes a value like car wash travel as
     * car%20wash, so spaces and reserved characters cannot break the query string.
     */
    public static void getKeywordResults(final Activity activity, final String keyword, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(activity.getApplicationContext())) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    MainActivity.urlPrefix + "searchservices_new.php?name=searchresults&suggest=" + Uri.encode(keyword),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Parsed as plain JSON; any body that is not one JSON object ends
                                // in the failure callback.
                                JSONObject jsonResult = new JSONObject(response);
                                classCallback.perform(true, jsonResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(activity);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }


    /**
     * Requests summaries for the listings in fboIdList, which is appended to the URL without
     * encoding. The callback is called only on success. Every failure, including being offline,
     * shows a dialog whose button repeats the request with the same arguments.
     */
    public static void getMyListResults(final Context context, final Activity activity, final String fboIdList, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            // Builds the same URL as the request below, but logs it with the key masked.
            Log.i("Test", "MylistURL=" + maskSecrets("https://www.listings-portal.example/bfs-data.aspx?type=bfslist-summary&key=YOUR_API_KEY&idlist=" + fboIdList));
            // One listener handles both network errors and replies that cannot be parsed, so both
            // lead to the same retry dialog.
            final Response.ErrorListener failed = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // With a null activity no dialog appears and the callback never fires, so the
                    // caller waits with no result.
                    if (activity != null) {
                        new AlertDialog.Builder(activity)
                                .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Each press starts a fresh request. A request that keeps
                                        // failing shows a new dialog each time, with no limit on
                                        // attempts.
                                        getMyListResults(context, activity, fboIdList, classCallback);
                                    }
                                }).show();
                    }
                }
            };
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://www.listings-portal.example/bfs-data.aspx?type=bfslist-summary&key=YOUR_API_KEY&idlist=" + fboIdList,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Only the bfsListingsSummary element is passed on. If it is
                                // missing or not an object, getJSONObject throws and the dialog
                                // path runs.
                                JSONObject jsonResult = XML.toJSONObject(response).getJSONObject("bfsListingsSummary");
                                classCallback.perform(true, jsonResult);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // a reply that cannot be read is handled as a failed connection
                                failed.onErrorResponse(null);
                            }

                        }
                    },
                    failed);

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        else{
            // The offline dialog is built from context rather than activity, so the context given
            // here must be able to host a dialog.
            new AlertDialog.Builder(context)
                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getMyListResults(context, activity, fboIdList, classCallback);
                        }
                    }).show();
        }
    }


    /**
     * Asks an external IP location service about ipAdd and passes the parsed JSON reply to the
     * callback. Network errors and the offline case show a retry dialog on activity. A reply that
     * cannot be parsed is reported as perform(false, null).
     */
    public static void getIPLocation(final Context context, final  String ipAdd, final Activity activity, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            // The logged URL masks the user id; the URL actually sent below carries it unmasked.
            Log.i("Test", "IPURL=" + maskSecrets("http://usa.cloud.netacuity.com/webservice/query?u=YOUR_NETACUITY_USER_ID&ip=" + ipAdd + "&dbs=all&trans_id=ou812v&json=true"));
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://usa.cloud.netacuity.com/webservice/query?u=YOUR_NETACUITY_USER_ID&ip=" + ipAdd + "&dbs=all&trans_id=ou812v&json=true",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The request asks for json=true, so the body is parsed directly
                                // as JSON, not converted from XML.
                                JSONObject jsonResult = new JSONObject(response);

                                classCallback.perform(true, jsonResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }
                        }
                    },
                    new Response.ErrorListener()

                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The callback is not called on this path. The caller gets a result
                            // only if the user presses the button and a later attempt succeeds.
                            new AlertDialog.Builder(activity)
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            getIPLocation(context, ipAdd, activity, classCallback);
                                        }
                                    }).show();
                        }
                    }     );

            // No retry policy is set on this request, so it runs with Volley's default timeout and
            // retries, not the 10000 ms used by the other methods.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(stringRequest);
        }
        else{
            new AlertDialog.Builder(activity)
                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getIPLocation(context, ipAdd, activity, classCallback);
                        }
                    }).show();
        }
    }

    /**
     * Fetches one listing by id, which is appended to the URL without encoding. The callback gets
     * the whole converted XML document.
     */
    public static void getProfile(final Context context, final String id, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            String requestURL = "https://www.listings-portal.example/bfs-data.aspx?type=bfslisting&key=YOUR_API_KEY&id=" + id;
            Log.i("Test", "ProfileURL=" + maskSecrets(requestURL));
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    requestURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The full converted document is logged, so large listings produce
                                // long log lines.
                                JSONObject jsonResult = XML.toJSONObject(response);
                                Log.i("Test", "jsonResult=" + jsonResult);

                                if (jsonResult == null) {
                                    classCallback.perform(false, null);
                                } else {
                                    classCallback.perform(true, jsonResult);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });
            // The policy can be set before the queue exists, because it belongs to the request.
            // What matters is only that it is set before add.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Fetches the region list with the same XML flow as getCategory. The log tag reads ProfileURL,
     * but the URL logged is this region request.
     */
    public static void getCountry(final Context context, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            Log.i("Test", "ProfileURL=" + maskSecrets("https://www.listings-portal.example/bfs-data.aspx?type=bfsvariables-regions&key=YOUR_API_KEY"));
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://www.listings-portal.example/bfs-data.aspx?type=bfsvariables-regions&key=YOUR_API_KEY",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResult = XML.toJSONObject(response);
                                Log.i("Test", "jsonResult=" + jsonResult);

                                if (jsonResult == null) {
                                    classCallback.perform(false, null);
                                } else {
                                    classCallback.perform(true, jsonResult);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }
    }


    /**
     * Fetches the counties for stateID, which is appended to the URL without encoding. The XML
     * flow is the same as in getProfile.
     */
    public static void getCounty(final Context context, final String stateID, final SearchClassCallback classCallback)
    {
        if (Config.isNetworkAvailable(context)) {
            String requestURL = "https://www.listings-portal.example/bfs-data.aspx?type=bfsvariables-counties&key=YOUR_API_KEY&stateid=" + stateID;
            Log.i("Test", "ProfileURL=" + maskSecrets(requestURL));
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    requestURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResult = XML.toJSONObject(response);
                                Log.i("Test", "jsonResult=" + jsonResult);

                                if (jsonResult == null) {
                                    classCallback.perform(false, null);
                                } else {
                                    classCallback.perform(true, jsonResult);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                classCallback.perform(false, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            classCallback.perform(false, null);
                        }
                    });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(context);
            }
            requestQueue.add(stringRequest);
        }
        else{
            classCallback.perform(false, null);
        }

    }

    /**
     * Any exception thrown while deleting is swallowed and the result of deleteDir is ignored, so
     * callers get no sign of whether the cache was cleared.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Deletes a file, or a directory and everything below it, and returns true only if all of it
     * was removed. When called on the cache directory it also tries to remove that directory
     * itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // Children are listed by name and turned back into File objects relative to dir in the
            // loop.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Depth first: a directory's contents go before the directory. The first child
                // that cannot be deleted stops the walk, leaving later children and all parent
                // directories in place.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // File.delete removes a directory only when it is empty, which is why every child has
            // to be deleted first.
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // A null path, or one that is neither a file nor a directory (for example a path that
            // does not exist), counts as failure.
            return false;
        }
    }



    /**
     * Contract used by every request method: isSuccessful is true only when result holds a parsed
     * JSONObject. On every failure path shown, result is null.
     */
    public interface SearchClassCallback {
        /**
         * Runs on the thread that delivers Volley responses, or on the calling thread when a
         * method reports failure at once because it is offline.
         */
        void perform(Boolean isSuccessful, JSONObject result);
    }

}
