/*
 * Sends GET requests to a franchise search service whose base address is
 * MainActivity.urlPrefixFranchise, plus one JSON POST of quiz answers and one lookup against an
 * external IP location service, and hands each reply to a caller-supplied callback. Every request
 * goes through one static Volley queue, built lazily by whichever method runs first and then
 * shared by all of them. Request methods report perform(true, object) when the reply is a JSON
 * object, and perform(false, null) on a failed network check, a Volley error or a body that does
 * not parse. Only getSearchResults and getHot act on the reply itself: an empty result list or a
 * null body leads to broader follow-up searches and an alert. Two helpers at the end delete the
 * app's cache directory recursively.
 */
package priteRex.Classes;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import priteRex.Objects.Config;

import java.io.File;

import net.businessbroker.businessbroker.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers never create an instance. Except reportQuiz, each request
 * method first checks the network through Config.isNetworkAvailable. When that check fails, the
 * callback runs at once on the caller's thread. Otherwise it runs later, when Volley delivers the
 * reply, which a queue from Volley.newRequestQueue does on the main thread.
 */
public class SearchFranchiseClass {

    /**
     * Shared by every method in this class, including the ones whose callback type is
     * SearchClass.SearchClassCallback. The first call creates it from the context that call
     * passes, either an Activity, a plain Context or an application context, and later calls reuse
     * that queue. Nothing here ever clears or replaces it.
     */
    private static RequestQueue requestQueue;

    /**
     * Looks up records for the ids in idList through the bbn_id query. idList goes into the URL
     * without encoding, so it must already be safe to put in a query string.
     */
    public static void getFranId(final Context context, final Activity activity, final String idList, final SearchClassCallback classCallback) {
        // A failed check skips the request entirely and falls to the else branch, which reports
        // failure before this method returns.
        if(Config.isNetworkAvailable(context)) {
            Log.i("Test", "CatURL="+MainActivity.urlPrefixFranchise + "searchservices_new.php?name=bbn_id&site_franchise_id=" + idList);
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise + "searchservices_new.php?name=bbn_id&site_franchise_id=" + idList, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Any body that is not a single JSON object, such as an array, plain text
                        // or an empty string, throws here and is reported as a failure below.
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            // Only the first call in the process builds the queue. After that, the context passed
            // in here is not used for the queue.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            // The timeout is 10,000 ms per attempt. Volley's default retry count is 1 and its
            // default backoff multiplier is 1, so a timed-out request is tried once more with a
            // timeout of 10,000 + 10,000 × 1 = 20,000 ms before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Fetches the category list. The URL has no parameters from the caller, so every call sends
     * the same request.
     */
    public static void getCategory(final Context context, final Activity activity, final SearchClassCallback classCallback) {
        if(Config.isNetworkAvailable(context)) {
            Log.i("Test", "CatURL="+MainActivity.urlPrefixFranchise+"searchservices_new.php?name=category");
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise+"searchservices_new.php?name=category", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Fetches the state list with a fixed URL. Unlike getCategory, it also writes the raw reply
     * through MainActivity's Logger before parsing.
     */
    public static void getStates(final Context context, final Activity activity, final SearchClassCallback classCallback) {
        if(Config.isNetworkAvailable(context)) {
            Log.i("Test", "CatURL="+MainActivity.urlPrefixFranchise+"searchservices_new.php?name=states");
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise+"searchservices_new.php?name=states", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // MainActivity.getActivity() is called inside the reply handler, so it must
                    // return a live object when Volley delivers the reply, not only when the
                    // request was made.
                    MainActivity.getActivity().Logger("response="+response);
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Fetches the capital (investment) search values through get_search_values with type=capital.
     * The raw reply is logged through MainActivity's Logger first.
     */
    public static void getInvestment(final Context context, final Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            Log.i("Test", "getInvestmentURL="+MainActivity.urlPrefixFranchise + "searchservices_new.php?name=get_search_values&type=capital");
            StringRequest request = new StringRequest(Request.Method.GET,MainActivity.urlPrefixFranchise + "searchservices_new.php?name=get_search_values&type=capital", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    MainActivity.getActivity().Logger("investment response="+response);
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }
    /**
     * This overload takes SearchClass.SearchClassCallback. The one further down takes this class's
     * own SearchClassCallback, and Java picks between them by the callback's static type. This one
     * adds empty catUnlock and override parameters to the leadclients request.
     */
    public static void getSmartResults(final Context context, final Activity activity, final String idList, final SearchClass.SearchClassCallback classCallback) {
        if(Config.isNetworkAvailable(context)) {
            // lastCartID is read once for the log line and again for the request URL, each time as
            // the expression is evaluated.
            MainActivity.getActivity().Logger("Smart Result="+MainActivity.urlPrefixFranchise+"searchservices_new.php?name=leadclients&rtype=1&rlist=" + idList+"&catUnlock=&override=&previous_cart_id="+MainActivity.getActivity().lastCartID);
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise+"searchservices_new.php?name=leadclients&rtype=1&rlist=" + idList+"&catUnlock=&override=&previous_cart_id="+MainActivity.getActivity().lastCartID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }
    /**
     * Asks for recommendations for this device through userrecommendations2. isLead and isCart are
     * passed through as strings, not encoded, and the current lastCartID is added as
     * previous_cart_id.
     */
    public static void getSmartResults2(final Context context, final Activity activity, final String isLead, final String isCart, final SearchClass.SearchClassCallback classCallback) {
        if(Config.isNetworkAvailable(context)) {
            // ANDROID_ID stays the same for a given app signing key, user and device, so repeated
            // calls send the same udid.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MainActivity.getActivity().Logger("Smart Result="+MainActivity.urlPrefixFranchise+"searchservices_new.php?name=userrecommendations2&udid=" + deviceId+"&isLead="+isLead+"&isCart="+isCart+"&catUnlock=&override=&previous_cart_id="+MainActivity.getActivity().lastCartID);
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise+"searchservices_new.php?name=userrecommendations2&udid=" + deviceId+"&isLead="+isLead+"&isCart=" +isCart+"&catUnlock=&override=&previous_cart_id="+MainActivity.getActivity().lastCartID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }


    /**
     * Runs a filtered search, and on an empty result list widens it step by step. The order is:
     * drop the investment range, then the state, then every filter. All results, including those
     * of the widened searches, go to the one classCallback. orderids, typeid and excludeList are
     * kept unchanged at every step.
     */
    public static void getSearchResults(final Activity activity, final String catId, final String minInvestment, final String maxInvestment, final String stateCode, final String orderids, final String typeid, final String excludeList, final String quiz_id, final SearchClassCallback classCallback) {
        // The URL is logged before the network check, so it appears even when no request is sent.
        Log.i("Test", "URL=" + MainActivity.urlPrefixFranchise + "searchservices_new.php?name=searchresults2&category="+catId+"&mincapital="+minInvestment+"&maxcapital="+maxInvestment+"&statecode="+stateCode+"&sortorder="+orderids+"&sorttype="+typeid+"&excludelist="+excludeList+"&previous_cart_id="+MainActivity.getActivity().lastCartID);
        if (Config.isNetworkAvailable(activity.getApplicationContext())) {
            // Values are added without encoding. Callers must pass strings that are already safe
            // in a query, with an empty string for a filter that is not set.
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise + "searchservices_new.php?name=searchresults2&category=" + catId + "&mincapital=" + minInvestment + "&maxcapital=" + maxInvestment + "&statecode=" + stateCode + "&sortorder=" + orderids + "&sorttype=" + typeid + "&excludelist=" + excludeList+"&previous_cart_id="+MainActivity.getActivity().lastCartID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("Test", "Search Responce="+response);
                    try {
                        JSONObject result = new JSONObject(response);
                        // getJSONArray throws JSONException when "results" is missing or not an
                        // array, so such a reply goes to the catch block and never to the
                        // fallbacks.
                        JSONArray results = result.getJSONArray("results");
                        // Only a non-empty "results" array counts as a hit. A valid object with an
                        // empty array falls through to the broadened searches below, unless no
                        // filter is left to drop: then the empty result is passed on as it is.
                        if(results.length()>0 || ("".equals(catId) && "".equals(minInvestment) && "".equals(maxInvestment) && "".equals(stateCode))) {
                            Log.i("Test", "response="+response);
                            classCallback.perform(true, result);
                        } else {
                            // Nothing found: search again with fewer filters and store that as the last search
                            if (!"".equals(minInvestment) && !"".equals(maxInvestment)) {
                                // The fallback is only queued here, so this handler goes on to the
                                // history update and the alert at once. It does not wait for the
                                // fallback's reply.
                                getSearchResults(activity, catId, "", "", stateCode, orderids, typeid, excludeList, quiz_id, classCallback);
                                // The stored last search drops the same filters as the fallback
                                // request, so the saved search matches what is shown next.
                                final SearchHistoryFranchiseClass shfc = new SearchHistoryFranchiseClass(activity.getApplicationContext());
                                shfc.setLastSearch(activity.getApplicationContext(), catId, stateCode, "", "", "");
                            } else if (!"".equals(stateCode)) {
                                getSearchResults(activity, catId, "", "", "", orderids, typeid, excludeList, quiz_id, classCallback);
                                final SearchHistoryFranchiseClass shfc = new SearchHistoryFranchiseClass(activity.getApplicationContext());
                                shfc.setLastSearch(activity.getApplicationContext(), catId, "", "", "", "");
                            } else {
                                getSearchResults(activity, "", "", "", "", orderids, typeid, excludeList, quiz_id, classCallback);
                                final SearchHistoryFranchiseClass shfc = new SearchHistoryFranchiseClass(activity.getApplicationContext());
                                shfc.setLastSearch(activity.getApplicationContext(), "", "", "", "", "");
                            }
                            // The alert is raised as soon as a fallback is queued, before its
                            // result arrives. The fallback's result goes to the same callback.
                            int alertType[] = {17};
                            new CustomAlerts().setAlert(activity, alertType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure, including a response with no "results" key, is
                        // reported as a failure.
                        classCallback.perform(false, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });
            // This method and its neighbours pass the Activity itself here, so if one of them runs
            // first, the shared queue is built from that Activity.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Runs a free-text search, sending the keyword as the suggest parameter together with the
     * current lastCartID. The reply is handed back as it is, with no empty-result fallback.
     */
    public static void getKeywordResults(final Activity activity, final String keyword, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(activity.getApplicationContext())) {
            // Uri.encode percent-encodes characters such as spaces, ampersands and equals signs,
            // so the keyword cannot break into other query parameters. None of the other values in
            // this class are encoded.
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise + "searchservices_new.php?name=searchresults2&suggest=" + Uri.encode(keyword)+"&previous_cart_id="+MainActivity.getActivity().lastCartID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // As in getSearchResults, a parse failure is reported as a failure.
                        classCallback.perform(false, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Asks for the hot listing. On a null body it shows the same alert as the empty-search
     * fallback and runs an unfiltered search instead.
     */
    public static void getHot(final Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(activity.getApplicationContext())) {
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise + "searchservices_new.php?name=searchresults2&hot=yes&previous_cart_id="+MainActivity.getActivity().lastCartID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // For a null body, the listener skips parsing and uses the else branch. A
                    // non-null body that is not JSON still goes to the failure callback.
                    if(response!=null) {
                        try {
                            JSONObject result = new JSONObject(response);
                            classCallback.perform(true, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that does not parse as JSON is reported as a failure.
                            classCallback.perform(false, null);
                        }
                    } else {
                        int alertType[] = {17};
                        new CustomAlerts().setAlert(activity, alertType);
                        // Every filter is empty, so the test in getSearchResults passes this reply
                        // straight to classCallback and no further fallback follows.
                        getSearchResults(activity, "", "", "","","","","", "", classCallback);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Fetches details for a list of ids through the fboid query. idList is sent without encoding,
     * and this request carries no previous_cart_id.
     */
    public static void getMyListResults(final Context context, final Activity activity, final String idList, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            Log.i("Test", "MyListURL="+MainActivity.urlPrefixFranchise + "searchservices_new.php?name=fboid&idlist=" + idList);
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise + "searchservices_new.php?name=fboid&idlist=" + idList, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * This overload takes this class's SearchClassCallback. It sends the leadclients request with
     * the current lastCartID, but without the empty catUnlock and override parameters of the
     * SearchClass overload above.
     */
    public static void getSmartResults(final Context context, final Activity activity, final String idList, final SearchClassCallback classCallback) {
        if(Config.isNetworkAvailable(context)) {
            Log.i("Test", "Smart Result="+MainActivity.urlPrefixFranchise+"searchservices_new.php?name=leadclients&rtype=1&rlist=" + idList);
            StringRequest request = new StringRequest(Request.Method.GET, MainActivity.urlPrefixFranchise+"searchservices_new.php?name=leadclients&rtype=1&rlist=" + idList+"&previous_cart_id="+MainActivity.getActivity().lastCartID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Looks up the location of an IP address with an external web service, not the franchise
     * server. The parsed reply is passed back unchanged.
     */
    public static void getIPLocation(final Context context, final String IPAddress, final Activity activity, final SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            Log.i("Test", "IPURL=http://usa.cloud.netacuity.com/webservice/query?ip="+IPAddress+"&dbs=all&trans_id=ou812v&json=true");
            // Only this URL is built without MainActivity.urlPrefixFranchise. IPAddress is added
            // without encoding.
            StringRequest request = new StringRequest(Request.Method.GET, "http://usa.cloud.netacuity.com/webservice/query?u=YOUR_NETACUITY_API_KEY&ip="+IPAddress+"&dbs=all&trans_id=ou812v&json=true", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Asks a separate endpoint, searchservices_num.php, for results matching the same filters as
     * getSearchResults. It always sends franSwitch=1. There is no fallback: whatever object comes
     * back is passed on.
     */
    public static void getSearchCount(final Context context, final Activity activity, final String category, final String minCap, final String maxCap, final String stateCode, final SearchClass.SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {
            MainActivity.getActivity().Logger("getSearchCount URL="+MainActivity.urlPrefixFranchise+"searchservices_num.php?name=searchresults2&franSwitch=1&category="+category+"&mincapital="+minCap+"&maxcapital="+maxCap+"&statecode="+stateCode);
            // The filters go in unencoded, in the same way as in getSearchResults, so the same
            // query-safety rule applies.
            StringRequest request = new StringRequest(Request.Method.GET,MainActivity.urlPrefixFranchise+"searchservices_num.php?name=searchresults2&franSwitch=1&category="+category+"&mincapital="+minCap+"&maxcapital="+maxCap+"&statecode="+stateCode, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            // Unlike the other methods, the retry policy is set before the queue is looked up.
            // Order does not matter here because the request is only queued afterwards.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * Any exception while deleting, such as a SecurityException, is caught and ignored, so callers
     * get no sign of whether the cache was cleared.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            // deleteDir deletes the cache directory itself as well as what it holds, not just its
            // contents.
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. It returns
     * true only if everything under dir and dir itself were deleted. It stops at the first child
     * that fails, leaving the remaining children in place. A null path, or a path that is neither
     * a directory nor a file, such as one that does not exist, gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Each child is wrapped in a new File under dir, because list() returns only names,
            // not full paths.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Runs only after every child has been deleted successfully, so the directory is empty
            // at this point.
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
    /**
     * Posts the quiz answers, together with the device id and the fixed os_type "Android", to
     * quiz/quiz_response.php. The reply goes to the callback as a JSONObject. Unlike the other
     * methods, this one builds the shared queue from the application context before doing anything
     * else.
     */
    public static void reportQuiz(final Context context, final JSONArray jsonArray, final SearchClass.SearchClassCallback classCallback) {
        // There is no network check here. The request keeps Volley's default retry policy, not the
        // 10-second one used elsewhere.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // This is the same ANDROID_ID that getSmartResults2 sends as udid, so the server sees one
        // value per device and app for both requests.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String api = MainActivity.urlPrefixFranchise + "quiz/quiz_response.php";
        JSONObject data = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and none of these puts
        // can cause either. If one did fail, the request would still be sent with the fields added
        // so far.
        try {
            data.put("udid", deviceId);
            data.put("os_type", "Android");
            data.put("quiz_answers", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.getActivity().Logger("report url="+api+data.toString());
        // JsonObjectRequest sends data as a JSON body and parses the reply itself. A body that is
        // not a JSON object comes back through the error listener as a parse error rather than
        // through onResponse.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, api, data, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley hands over an already-parsed object, so no try/catch is needed
                        // here, unlike in the StringRequest handlers.
                        classCallback.perform(true, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        classCallback.perform(false, null);
                    }
                });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches a count from scripts/helped_last_month.php with no parameters, and passes the parsed
     * object back unchanged.
     */
    public static void getLastMonthCount(final Context context, final SearchClass.SearchClassCallback classCallback) {
        if (Config.isNetworkAvailable(context)) {

            String url = MainActivity.urlPrefixFranchise + "scripts/helped_last_month.php";
            MainActivity.getActivity().Logger("getLastMonthCount_URL="+url);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        classCallback.perform(true, result);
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
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            classCallback.perform(false, null);
        }
    }

    /**
     * The contract of every method above that takes this type: it is called once per request with
     * true and the parsed object, or with false and null. There is never a non-null result with
     * false. The methods typed on SearchClass.SearchClassCallback keep the same pattern.
     */
    public interface SearchClassCallback{
        void perform(Boolean isSuccessful, JSONObject result);
    }
}
