/*
 * Wraps the franchise search web calls. Each lookup method builds a GET URL, mostly under
 * MainActivity.urlPrefixFranchise, and queues it on one shared Volley queue with a ten-second
 * timeout. It then reports through FranchiseSearchClassCallback: perform(true, json) with the
 * parsed body, or perform(false, null) when Config reports no connection, the request fails or the
 * body is not a JSON object. getSearchResults adds a fallback chain: an empty result set reissues
 * the search with fewer filters and records the widened filters as the last search in
 * FranchiseSearchHistoryClass. reportQuiz posts quiz answers and answers through SearchClass's
 * callback type, and the cache helpers delete the app cache directory recursively.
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

public class FranchiseSearchClass {

    /**
     * Receives the outcome of the lookup methods: results is true with the parsed top-level JSON
     * object, or false with a null json for no network, a Volley error or an unparseable body, so
     * callers must check results before touching json.
     */
    public interface  FranchiseSearchClassCallback{
        public void perform(Boolean results, JSONObject json);
    }

    /**
     * Shared queue for every request of this class, built once on first use.
     */
    private static RequestQueue requestQueue;



    /**
     * Fetches the category list. It uses context for the connectivity check and uses activity's
     * application context only if it has to create the shared queue; getStates and getInvestment
     * follow the same flow with a different query.
     */
    public static void getCategory(final Context context, final Activity activity, final FranchiseSearchClassCallback classCallback)
    {
        // When Config reports no network, the callback runs at once, before this method returns,
        // instead of later from Volley's delivery.
        if(Config.isNetworkAvailable(context))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=category"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        JSONObject json = new JSONObject(response);
                        // Volley delivers this listener on the main thread, so the callback may
                        // touch views directly.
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

            // Ten-second timeout per attempt with Volley's default retry count and backoff
            // multiplier; this same policy is set on every request in this class except
            // reportQuiz.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Lazy creation: whichever method runs first supplies the context, and the static
            // queue then lives for the process, which is why an application context is used rather
            // than the activity.
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }

    public static void getStates(final Context context, final Activity activity, final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(context))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=states"), new Response.Listener<String>() {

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

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Same flow as getCategory for the get_search_values list of type capital.
     */
    public static void getInvestment(final Context context, final Activity activity,final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(context))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=get_search_values&type=capital"), new Response.Listener<String>() {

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

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }


    /**
     * Runs the filtered search, where an empty string marks catId, minInvestment, maxInvestment or
     * stateCode as unset. Every argument goes into the query unencoded, so callers must pass
     * query-safe text. The callback fires once for the whole chain, either from this request or,
     * after widening, from a later recursive call.
     */
    public static void getSearchResults(final Activity activity, final String catId, final String minInvestment,final String maxInvestment, final String stateCode, final String orderids, final String typeid, final String excludeList,final String quiz_id, final FranchiseSearchClassCallback classCallback)
    {

        Log.i("Test",("URL="+MainActivity.urlPrefixFranchise+"searchservices_new.php?name=searchresults&category="+catId+"&mincapital="+minInvestment+"&maxcapital="+maxInvestment+"&statecode="+stateCode+"&sortorder="+orderids+"&sorttype="+typeid+"&excludelist=&previous_cart_id="+MainActivity.getActivity().lastCartID));

        // Connectivity is checked on the activity's application context, since no separate Context
        // is passed here.
        if(Config.isNetworkAvailable(activity.getApplicationContext()))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=searchresults&category="+catId+"&mincapital="+minInvestment+"&maxcapital="+maxInvestment+"&statecode="+stateCode+"&sortorder="+orderids+"&sorttype="+typeid+"&excludelist="+excludeList+"&previous_cart_id="+MainActivity.getActivity().lastCartID), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i("Test","Search Responce="+response);
                    try {

                        JSONObject json = new JSONObject(response);

                        // A response without a "results" array throws here and is reported as
                        // false. With no filter left there is nothing to widen, so an empty
                        // result is passed on as it is.
                        if(json.getJSONArray("results").length()>0 || ("".equals(catId) && "".equals(minInvestment) && "".equals(maxInvestment) && "".equals(stateCode))){
                            Log.i("Test","response="+response);
                            // Non-empty results, or the final all-empty attempt, end the widening
                            // chain here.
                            classCallback.perform(true, json);

                        }else{
                            // No results: widen the search step by step and remember it as the last search
                            if(!"".equals(minInvestment) && !"".equals(maxInvestment)){
                                // Trace: cat 5, min 10000, max 50000 and state CA with no hits
                                // reissues as cat 5 plus CA. If that is empty too, the investment
                                // pair is gone but a state is set, so it reissues as cat 5 alone;
                                // an empty answer there reissues with nothing set, which then
                                // passes through. A lone min or max is not enough for this branch
                                // and is dropped together with the next filter.
                                FranchiseSearchClass.getSearchResults(activity,catId,"","",stateCode,orderids,typeid,excludeList,quiz_id,classCallback);
                                // The recursive call only queues a request whose response arrives
                                // later on the main thread, so this write finishes first. The
                                // stored last search mirrors the widened query, with investment
                                // and keyword cleared.
                                FranchiseSearchHistoryClass fshc = new FranchiseSearchHistoryClass(activity.getApplicationContext());
                                fshc.setLastSearch(activity.getApplicationContext(),catId,stateCode,"","","");

                            }else{
                                if(!"".equals(stateCode)){

                                    // Investment pair absent or incomplete: drop the state next
                                    // and keep only the category.
                                    FranchiseSearchClass.getSearchResults(activity,catId,"","","",orderids,typeid,excludeList,quiz_id,classCallback);

                                    FranchiseSearchHistoryClass fshc = new FranchiseSearchHistoryClass(activity.getApplicationContext());
                                    fshc.setLastSearch(activity.getApplicationContext(),catId,"","","","");
                                }else{
                                    // Only a category, or a lone investment bound, is left: clear
                                    // everything, producing the all-empty call that the
                                    // pass-through check accepts, which ends the chain.
                                    FranchiseSearchClass.getSearchResults(activity,"","","","",orderids,typeid,excludeList,quiz_id,classCallback);
                                    FranchiseSearchHistoryClass fshc = new FranchiseSearchHistoryClass(activity.getApplicationContext());
                                    fshc.setLastSearch(activity.getApplicationContext(),"","","","","");
                                }
                            }

                            // The alert is raised for every empty result that is widened,
                            // alongside the widened search that was just started.
                            int[] valArray={17};
                            CustomAlerts ca = new CustomAlerts();
                            ca.setAlert(activity,valArray);

                        }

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

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }



    /**
     * Fetches details for the ids in franList from the fboid service, with fixed franSwitch,
     * version and empty override parameters; franList goes into the URL as given, and the URL is
     * written through MainActivity's Logger first.
     */
    public static void getProfile(final Context mContext, final String franList, final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(mContext))
        {
            String myListURL = MainActivity.urlPrefixFranchise+"searchservices_new.php?name=fboid&franSwitch=1&version=2&idlist="+franList+"&override=";
            MainActivity.getActivity().Logger("MyListURL="+myListURL);
            StringRequest MyListReq = new StringRequest(Request.Method.GET,myListURL, new Response.Listener<String>() {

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

            // If this method runs first, the shared queue is created from mContext as passed; the
            // retry policy only has to be set before add, so setting it after this check changes
            // nothing.
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(mContext);
            }

            MyListReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(MyListReq);
        }else{
            classCallback.perform(false, null);
        }

    }


    /**
     * Free-text search. The keyword is percent-encoded with Uri.encode, so spaces, & or # stay
     * inside the suggest parameter; for example, "ice cream" is sent as ice%20cream. Unlike
     * getSearchResults, an empty result is passed straight to the callback.
     */
    public static void getKeywordResults(final Activity activity,final String keyword,final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(activity.getApplicationContext()))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=searchresults&suggest="+Uri.encode(keyword)+"&previous_cart_id="+MainActivity.getActivity().lastCartID), new Response.Listener<String>() {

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

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }




    /**
     * Requests the hot listing plus previous_cart_id; a parsed body goes straight to the callback
     * even when it holds no results.
     */
    public static void getHot(final Activity activity, final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(activity.getApplicationContext()))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=searchresults&hot=yes&previous_cart_id="+MainActivity.getActivity().lastCartID), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // A null body shows alert id 17 and falls back to an unfiltered
                    // getSearchResults, whose outcome reaches the same callback.
                    if(response != null){
                        try {

                            JSONObject json = new JSONObject(response);
                            classCallback.perform(true, json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            classCallback.perform(false, null);
                        }
                    }else{
                        int[] valArray={17};
                        CustomAlerts ca = new CustomAlerts();
                        ca.setAlert(activity,valArray);

                        FranchiseSearchClass.getSearchResults(activity,"","","","","","","","",classCallback);

                    }




                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    classCallback.perform(false, null);
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(stringRequest);
        }else{
            classCallback.perform(false, null);
        }
    }



    /**
     * Looks up the ids in franList on the fboid service without the extra parameters getProfile
     * adds and without previous_cart_id; mContext drives the connectivity check and activity the
     * queue creation.
     */
    public static void getMyListResults(final Context mContext, final Activity activity,final  String franList,final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(mContext))
        {
            StringRequest myListReq = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=fboid&idlist="+franList), new Response.Listener<String>() {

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

            myListReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(myListReq);
        }else{
            classCallback.perform(false, null);
        }
    }


    /**
     * Requests leadclients with rtype=1 for the ids in franList, adding previous_cart_id; franList
     * goes into the URL as given.
     */
    public static void getSmartResults(final Context mContext, final Activity activity,final  String franList,final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(mContext))
        {
            Log.i("Test","Smart Result="+MainActivity.urlPrefixFranchise+"searchservices_new.php?name=leadclients&rtype=1&rlist="+franList);
            StringRequest smartReq = new StringRequest(Request.Method.GET,(MainActivity.urlPrefixFranchise+"searchservices_new.php?name=leadclients&rtype=1&rlist="+franList+"&previous_cart_id="+MainActivity.getActivity().lastCartID), new Response.Listener<String>() {

                @Override
                public void onResponse(String smartResp) {
                    try {

                        JSONObject smartJson = new JSONObject(smartResp);
                        classCallback.perform(true, smartJson);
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

            smartReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(smartReq);
        }else{
            classCallback.perform(false, null);
        }
    }

    /**
     * Asks an external IP location web service about ipAdd and passes its whole JSON reply on; the
     * host is fixed rather than built from urlPrefixFranchise.
     */
    public static void getIPLocation(final Context mContext, final String ipAdd, final Activity activity,final FranchiseSearchClassCallback classCallback)
    {
        if(Config.isNetworkAvailable(mContext))
        {
            Log.i("Test","IPURL=http://usa.cloud.netacuity.com/webservice/query?ip="+ipAdd+"&dbs=all&trans_id=ou812v&json=true");
            StringRequest locationReq = new StringRequest(Request.Method.GET,("http://usa.cloud.netacuity.com/webservice/query?u=YOUR_NETACUITY_USER_ID&ip="+ipAdd+"&dbs=all&trans_id=ou812v&json=true"), new Response.Listener<String>() {

                @Override
                public void onResponse(String locationResp) {
                    try {

                        JSONObject locationJson = new JSONObject(locationResp);

                        classCallback.perform(true, locationJson);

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

            locationReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            }
            requestQueue.add(locationReq);
        }else{
            classCallback.perform(false, null);
        }
    }


    /**
     * Removes the app's cache directory and everything in it; any exception from the walk is
     * swallowed, so callers get no signal of failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Depth-first delete: children go before their directory because File.delete fails on a
     * non-empty one. Returns false as soon as one entry cannot be deleted, leaving the rest in
     * place, and false for null or a path that is neither file nor directory, such as a missing
     * one.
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



    /**
     * Posts the answers as a JSON body: udid is the device's ANDROID_ID, os_type is fixed,
     * quiz_answers is quizItems as passed. JsonObjectRequest parses the reply itself, so a body
     * that is not a JSON object reaches the error listener and perform(false, null).
     */
    public static void reportQuiz(final Context mContext,
                                  final JSONArray quizItems,
                                  final SearchClass.SearchClassCallback classCallback){

        // Created before anything else so the quiz post shares the queue with the lookups.
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }


        String device_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        String server_uri = MainActivity.urlPrefixFranchise + "quiz/quiz_response.php";
        JSONObject question_data = new JSONObject();

        try {

            question_data.put("udid", device_id);
            question_data.put("os_type", "Android");

            question_data.put("quiz_answers",quizItems);

        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with whatever fields were
            // added before it.
            e.printStackTrace();
        }

        MainActivity.getActivity().Logger("report url=" + server_uri + question_data.toString());
        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, server_uri, question_data,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        classCallback.perform(true, response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                classCallback.perform(false, null);
            }
        });

        // No retry policy is set on this request, so Volley's default timeout and retries apply.
        requestQueue.add(jsonOblect);

    }

}
