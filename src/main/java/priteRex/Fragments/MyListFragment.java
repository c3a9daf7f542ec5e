/*
 * Shows the user's saved cart of business listings and franchises as one list with header rows,
 * and lets them open a listing's profile or go on to a request form. The business and franchise
 * cart id strings from CartClass go to SearchClass and then to SearchFranchiseClass. Both replies
 * are merged into the shared finalResult object under "business" and "franchise". drawTable turns
 * finalResult into MyListResults rows in Searchusers, sets them on the list through MyListAdapter,
 * and routes row taps to the matching profile fragment. When the franchise reply names ids to
 * remove, getMyList drops them from the cart and hands off to getMyList2, which reloads without
 * that step, while isTablet picks one of two layouts and onBackStackChanged redraws from the
 * stored finalResult.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import priteRex.Adapters.MyListAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchFranchiseClass;
import priteRex.Objects.MyListResults;

import java.util.ArrayList;
import java.util.HashMap;

import net.businessbroker.businessbroker.EUPopup;
import net.businessbroker.businessbroker.LeadFormFragment;
import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button it wires and as a back-stack listener; both roles
 * reread the cart through CartClass instead of keeping their own copy of its contents.
 */
public class MyListFragment extends Fragment implements View.OnClickListener,FragmentManager.OnBackStackChangedListener {
    /**
     * Argument keys: newInstance writes both strings under them and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned in onCreateView from whichever layout was inflated. drawTable sets the adapter and
     * item listener on it, so every path into drawTable depends on onCreateView having run first.
     */
    public ListView myListListView;
    LinearLayout contentView;

    /**
     * Business listings of the current draw. drawTable sets it to null at the start and fills it
     * only when the business part has a "listing" array or object; later code checks it for null
     * before building business rows or counts.
     */
    JSONArray searchArray = null;
    /**
     * Franchise "results" array from the latest franchise part that parsed; drawTable overwrites
     * it only when the franchise JSON gets as far as the "results" read.
     */
    JSONArray availableFranchises = null;
    /**
     * Holds the "deleted" array of the latest franchise reply that had at least one deleted id;
     * drawTable reads it for its counts and to fill deleteList.
     */
    JSONArray deletedFranchises = null;
    /**
     * Rows behind the adapter in display order, headers included. A header row has IsSeparator
     * "true" and empty ids. The item click listener looks rows up here by list position.
     */
    ArrayList<MyListResults> Searchusers = new ArrayList<MyListResults>();
    private MyListAdapter myListAdapter2;
    /**
     * Rebuilt on each drawTable over that draw's Searchusers list.
     */
    private MyListAdapter myListAdapter;

    /**
     * Row count written only by the deleted-franchise branch of drawTable and by the getItemInCart
     * callback, which may keep adding to it after drawTable has returned. The no-deleted branch
     * uses a local of the same name instead.
     */
    int newCount;
    CartClass cartClass;

    private String mParam1;
    private String mParam2;

    /**
     * The host activity seen as an OnFragmentInteractionListener, set in onAttach and cleared in
     * onDetach, so onButtonPressed forwards only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so setup values
     * travel in the arguments bundle and not in constructor parameters.
     */
    public MyListFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with both strings in its arguments. It does not set "actionName", so a
     * fragment made here reads actionName as "" in onCreateView.
     */
    public static MyListFragment newInstance(String param1, String param2) {
        MyListFragment fragment = new MyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null; a fragment created with the bare constructor
        // and no setArguments call takes this path.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Copied from the "actionName" argument in onCreateView; the row tap handlers only log it, and
     * only when it is non-empty.
     */
    String actionName = "";
    /**
     * Inflates the tablet or phone layout, wires its buttons to onClick, starts the cart load and
     * reports the page through the activity's fragmentSiteCat. The load finishes asynchronously,
     * so the returned view starts without an adapter and drawTable fills the list later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflateView;
        Button requestBtn;

        Bundle args = getArguments();
        if (args !=null) {
            // A missing "actionName" key reads back as the empty string, the same as when there
            // are no arguments at all.
            actionName = args.getString("actionName", "");
        }else {
            actionName = "";
        }
        MainActivity.getActivity().Logger("actionName=" + actionName);
        // Only requestBtn is wired on the tablet layout; the close and my-list buttons are looked
        // up and wired only on the phone path.
        if(isTablet()){
            inflateView = inflater.inflate(R.layout.fragment_my_list_tablet, container, false);
            requestBtn = (Button) inflateView.findViewById(R.id.requestBtn);
            myListListView = (ListView) inflateView.findViewById(R.id.myListListView);
            requestBtn.setOnClickListener(this);
            // Called after myListListView is found because drawTable, reached from this call's
            // callbacks, sets the adapter on that field.
            getMyList();
            final RelativeLayout blockerView = (RelativeLayout) inflateView.findViewById(R.id.blockerView);
            // adjustHeight posts its measuring to run after layout, so calling it before the view
            // has even been returned still works.
            adjustHeight(inflateView);
            // Both layouts send the same page name and values; eVar26 includes MainActivity.prefix
            // and eVar27 does not.
            HashMap<String, String> analData = new HashMap<String, String>();
            analData.put("eVar26", MainActivity.prefix+" My List");
            analData.put("eVar27", " My List");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix +" My List", analData);
        }else{
            inflateView = inflater.inflate(R.layout.fragment_my_list, container, false);
            LinearLayout closeBtn,myListBtn;
            closeBtn  = (LinearLayout) inflateView.findViewById(R.id.closeBtn);
            myListBtn = (LinearLayout) inflateView.findViewById(R.id.myListBtn);
            requestBtn = (Button) inflateView.findViewById(R.id.requestBtn);
            myListListView = (ListView) inflateView.findViewById(R.id.myListListView);

            closeBtn.setOnClickListener(this);
            myListBtn.setOnClickListener(this);
            requestBtn.setOnClickListener(this);
            // Delays getMyList by 200 ms. The 1000 ms tick interval is longer than the whole
            // countdown, so CountDownTimer reaches onFinish without calling onTick, and only
            // onFinish matters.
            new CountDownTimer(200, 1000) {
                public void onTick(long millisUntilFinished) {
                    // not used
                }
                public void onFinish() {
                    getMyList();
                }
            }.start();
            // Passes the new view in because getView() still returns null until onCreateView
            // returns. The tablet path does not set the badge here.
            badgeUpdate(inflateView);
            HashMap<String, String> analData = new HashMap<String, String>();
            analData.put("eVar26", MainActivity.prefix+" My List");
            analData.put("eVar27", " My List");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix +" My List", analData);
        }
        return inflateView;
    }
    LinearLayout content;
    /**
     * Decides from measured sizes whether the footer shows. The body height is read inside a
     * posted Runnable, so the decision is made on a later pass of the main thread and not during
     * this call.
     */
    public void adjustHeight(View inflateView){
        ListView myListListView = (ListView) inflateView.findViewById(R.id.myListListView);
        int num = myListListView.getHeight();

        // Held in final locals so the Runnable can reach them; the footer and list are looked up
        // again from the given view on every call.
        final RelativeLayout footer = (RelativeLayout) inflateView.findViewById(R.id.footer);
        final ListView listView = (ListView) inflateView.findViewById(R.id.myListListView);
        // Stored in a field that the Runnable reads when it runs, not when it is posted.
        content = (LinearLayout)inflateView.findViewById(R.id.body);

        // View.post queues the Runnable on the main thread after pending layout, so
        // content.getHeight() is a measured value and not the 0 a view reports before its first
        // layout.
        content.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the body has been laid out so its height is known
                Display display = MainActivity.getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                // getSize fills size with the display size in pixels; only the height is used
                // below.
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                // The footer shows when the screen is shorter than the body plus 140 px. Example:
                // a 1920 px screen and an 1800 px body give 1920 < 1940, so the footer shows; a
                // 1700 px body gives 1920 >= 1840 and hides it.
                if(height < (content.getHeight()+140)) {
                    footer.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    // The bottom margin of 80 is in dp and is multiplied by density to get pixels,
                    // for example 160 px at density 2.0.
                    layoutParams.setMargins(0, 0, 0,(int) (80 * MainActivity.getActivity().getResources().getDisplayMetrics().density));
                    listView.setLayoutParams(layoutParams);
                }else{
                    // INVISIBLE still reserves the footer's space in the layout, unlike GONE.
                    footer.setVisibility(View.INVISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    // setMargins replaces all four margins, so running this branch again after the
                    // other one resets the bottom margin to 0.
                    layoutParams.setMargins(0, 0, 0,0);
                    listView.setLayoutParams(layoutParams);
                }
            }
        });


    }
    /**
     * Reruns adjustHeight on the current root view for landscape and portrait so footer visibility
     * follows the new screen height; any other orientation value changes nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land stuff
            adjustHeight(getView());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // port stuff
            adjustHeight(getView());
        }
    }

    /**
     * Estimates the physical screen diagonal from pixel counts and dpi and counts 6.6 inches or
     * more as a tablet. Example: 1200 x 1920 px at 213 dpi on both axes gives about 5.63 by 9.01
     * inches and a diagonal near 10.6, so true; 1080 x 1920 px at 440 dpi gives about 5.0, so
     * false.
     */
    public boolean isTablet() {
        boolean result = false;
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            // Pixels divided by dots per inch, so both values are lengths in inches.
            float widthDpi = displayMetrics.widthPixels / displayMetrics.xdpi;
            float heightDpi = displayMetrics.heightPixels / displayMetrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthDpi, 2) + Math.pow(heightDpi, 2));
            result = diagonalInches >= 6.6;
        } catch (Throwable t) { }
        return result;
    }

    /**
     * Filled by drawTable with the ids from the franchise reply's "deleted" array, in the same
     * order.
     */
    String[] deleteList;
    String searchResults;
    /**
     * Merged reply of the current load, with "business" and "franchise" keys. Each load replaces
     * it before its requests, the callbacks fill it, and onBackStackChanged redraws from it.
     */
    JSONObject finalResult;
    /**
     * Loads both parts in sequence. The business request runs first and the franchise request is
     * made only inside its callback, so "business" is already in finalResult when drawTable runs.
     * An empty franchise cart skips the second request, and a null reply at either step ends the
     * load without drawing.
     */
    public void getMyList(){
        // The cart is read as two comma-separated id strings, one for businesses and one for
        // franchises.
        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
        final String array_listBus = cartClass.getBusinessCart();
        final String array_listFran = cartClass.getFranchiseCart();
        String initarray_listBus[] = array_listBus.split(",");
        String initarray_listFran[] = array_listFran.split(",");
        int idBOPCount = initarray_listBus.length;
        int idFBOCount = initarray_listFran.length;
        MainActivity.getActivity().Logger("array_listBus=" + array_listBus + "/array_listFran=" + array_listFran);




        // A new object per load; the callbacks below write into whatever finalResult holds at the
        // moment they run.
        finalResult = new JSONObject();

        // The whole business id string is sent in one request, even when it is empty.
        SearchClass.getMyListResults(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), array_listBus, new SearchClass.SearchClassCallback() {

            @Override
            public void perform(Boolean requestSuccess, JSONObject busResults) {
                // A null business reply stops here: no franchise request is made, drawTable is not
                // called, and the list keeps what it showed before.
                if(busResults!=null) {
                    MainActivity.getActivity().Logger("busResults="+busResults);
                    try {
                        if(array_listBus!=""){
                            finalResult.put("business", busResults);
                        }else{
                        // drawTable treats a "business" value of "" as having no business part.
                        finalResult.put("business", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // No franchise ids: "" is stored so drawTable sees no franchise part, and
                    // drawing starts at once without a second request.
                    if(array_listFran.equals("")){
                        try {
                            finalResult.put("franchise", "");
                            drawTable(finalResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Sent only after the business part is stored, with the whole franchise id
                        // string.
                        SearchFranchiseClass.getMyListResults(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), array_listFran, new SearchFranchiseClass.SearchClassCallback() {
                            @Override
                            public void perform(Boolean requestSuccess, JSONObject franResults) {
                                if(franResults!=null) {
                                    MainActivity.getActivity().Logger("getMyListResults=" + franResults);
                                    try {
                                        // getString throws when "remove" is missing, and the catch
                                        // below then ends this load without drawing.
                                        MainActivity.getActivity().Logger("getMyListResults=" + franResults.getString("remove"));
                                        if (franResults.getString("remove") != "null") {
                                            // Any ids under "remove" leave the franchise cart,
                                            // after which getMyList2 reloads from the shortened
                                            // cart. getMyList2 does not read "remove", so this
                                            // step runs at most once per getMyList call.
                                            JSONArray removeArray = franResults.getJSONArray("remove");
                                            if (removeArray.length() > 0) {
                                                // Ids are removed one at a time, each through a new
                                                // CartClass; getMyList2 starts only after the last
                                                // one.
                                                for (int i = 0; i < removeArray.length(); i++) {
                                                    String removeID = removeArray.get(i).toString();
                                                    MainActivity.getActivity().Logger("remove ID=" + removeID);

                                                    CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                                                    cartClass.removeFromCartFranchise(removeID, MainActivity.getActivity().getApplicationContext());

                                                }
                                                getMyList2();
                                            }else {
                                                MainActivity.getActivity().Logger("franResults=" + franResults);
                                                if(array_listFran!=""){
                                                    finalResult.put("franchise", franResults);
                                                }
                                                drawTable(finalResult);
                                            }
                                        }else{
                                            MainActivity.getActivity().Logger("franResults="+franResults);
                                            if(array_listFran!=""){
                                                finalResult.put("franchise", franResults);
                                            }

                                            drawTable(finalResult);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }
                }
            }
        });
    }
    /**
     * Same two-step load as getMyList without the "remove" handling; getMyList runs it after it
     * has already taken those ids out of the franchise cart.
     */
    public void getMyList2(){
        // Builds CartClass from the activity here, where getMyList uses the application context.
        CartClass cartClass = new CartClass(MainActivity.getActivity());
        final String array_listBus = cartClass.getBusinessCart();
        final String array_listFran = cartClass.getFranchiseCart();
        String initarray_listBus[] = array_listBus.split(",");
        String initarray_listFran[] = array_listFran.split(",");
        int idBOPCount = initarray_listBus.length;
        int idFBOCount = initarray_listFran.length;
        MainActivity.getActivity().Logger("array_listBus=" + array_listBus + "/array_listFran=" + array_listFran);




        // Replaces the finalResult that getMyList had started to fill, so the business part is
        // fetched again with this reload.
        finalResult = new JSONObject();

        SearchClass.getMyListResults(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), array_listBus, new SearchClass.SearchClassCallback() {

            @Override
            public void perform(Boolean requestSuccess, JSONObject busResults) {
                // A null business reply stops the reload here, as it does in getMyList.
                if(busResults!=null) {
                    MainActivity.getActivity().Logger("busResults="+busResults);
                    try {
                        if(array_listBus!=""){
                            finalResult.put("business", busResults);
                        }else{


                        finalResult.put("business", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty franchise cart, for example after every franchise id was removed,
                    // stores "" and draws right away.
                    if(array_listFran.equals("")){
                        try {
                            finalResult.put("franchise", "");
                            drawTable(finalResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {

                        SearchFranchiseClass.getMyListResults(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), array_listFran, new SearchFranchiseClass.SearchClassCallback() {
                            @Override
                            public void perform(Boolean requestSuccess, JSONObject franResults) {
                                // A null franchise reply draws nothing; any other reply is stored
                                // and drawn whatever it contains.
                                if(franResults!=null) {
                                    try {
                                        MainActivity.getActivity().Logger("franResults="+franResults);
                                        if(array_listFran!=""){
                                            finalResult.put("franchise", franResults);
                                        }
                                        drawTable(finalResult);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds Searchusers from finalResult and shows it. Business rows come first under "Business
     * Opportunities". Franchise rows follow under one "Franchise Opportunities" header; when the
     * reply lists deleted ids they go under "Available Franchise Opportunities" instead, with the
     * deleted ones under "Unavailable Franchise Opportunities". When both parts are "", the cart
     * is emptied and an alert is shown instead, leaving the adapter unchanged.
     */
    public void drawTable(JSONObject finalResult){
        int loopCount = 0;
        int deletedCount = 0;
        int finalcount = 0;
        // A fresh list on every draw keeps rows from piling up when drawTable runs again from
        // onBackStackChanged. The click listener reads this field, so a tapped position always
        // refers to the newest list. The business rows are cleared too, so a response without
        // them does not draw those of an earlier load.
        Searchusers = new ArrayList<MyListResults>();
        searchArray = null;
        JSONArray deletedResults = null;

        String busstring=null;
        String franstring=null;
        try{
            // getString turns a stored JSONObject into its JSON text, so both parts come back as
            // strings and are parsed again below.
            busstring = finalResult.getString("business");
            franstring = finalResult.getString("franchise");
            MainActivity.getActivity().Logger("busstring=" + busstring);
            MainActivity.getActivity().Logger("franstring=" + franstring);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Both parts being "" means no reply was stored for either cart; any ids still in either
        // cart are removed before the alert.
        if (busstring.equals("") && franstring.equals("")) {
            CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
            final String array_listBus = cartClass.getBusinessCart();
            String initarray_listBus[] = array_listBus.split(",");
            // The empty-string check matters because splitting "" on commas yields one element,
            // [""].
            for (int i = 0; i < initarray_listBus.length; i++) {
                if(!initarray_listBus[i].equals("")){
                    cartClass.removeFromCart(initarray_listBus[i]);
                }
            }

            final String array_listFran = cartClass.getFranchiseCart();
            String initarray_listFran[] = array_listFran.split(",");
            for (int i = 0; i < initarray_listFran.length; i++) {
                if(!initarray_listFran[i].equals("")){
                    cartClass.removeFromCart(initarray_listFran[i]);
                }
            }

            // The dialog is skipped while the activity is finishing.
            if (!MainActivity.getActivity().isFinishing()) {
                new AlertDialog.Builder(MainActivity.getActivity())
                        .setMessage("Your cart is empty.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue pops this fragment and has the activity refresh its
                                // page and badge.
                                getFragmentManager().popBackStack();
                                ((MainActivity) MyListFragment.this.getActivity()).refreshPage();
                                ((MainActivity) MyListFragment.this.getActivity()).badgeUpdate();
                            }
                        })
                        .show();
            }
        }else {
            try {
                // An empty business part makes new JSONObject("") throw, so control jumps to the
                // catch below with searchArray still null and moves on to the franchise part.
                JSONObject busResults = new JSONObject(busstring);
                //get business listing array & cart array
                if (busResults.has("listing")) {
                    // "listing" holds an array for several listings or a single object for one.
                    // Example: {"listing": {...}} is wrapped into a one-element array below,
                    // giving loopCount 2.
                    if(busResults.get("listing") instanceof JSONArray){
                        if (busResults.has("listing")) {
                            searchArray = busResults.getJSONArray("listing");
                            if (searchArray.length() > 0) {
                                // A header plus each listing: 3 listings give 4.
                                loopCount = 1 + searchArray.length();
                            }
                        } else {
                            if(franstring.equals("")){
                                CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                                final String array_listBus = cartClass.getBusinessCart();
                                String initarray_listBus[] = array_listBus.split(",");
                                for (int i = 0; i < initarray_listBus.length; i++) {
                                    cartClass.removeFromCart(initarray_listBus[i]);
                                }
                                if (!MainActivity.getActivity().isFinishing()) {
                                    new AlertDialog.Builder(MainActivity.getActivity())
                                            .setMessage("We are sorry that the Business or Businesses you had in your cart are no longer available.")
                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getFragmentManager().popBackStack();
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    }else{
                        if (busResults.has("listing")) {
                            // The lone listing is wrapped so the row loop below handles both
                            // shapes the same way.
                            JSONObject object = busResults.getJSONObject("listing");
                            searchArray  = new JSONArray();
                            searchArray.put(object);
                            if (searchArray.length() > 0) {
                                loopCount = 1 + searchArray.length();
                            }
                        } else {
                            if(franstring.equals("")){
                                CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                                final String array_listBus = cartClass.getBusinessCart();
                                String initarray_listBus[] = array_listBus.split(",");
                                for (int i = 0; i < initarray_listBus.length; i++) {
                                    cartClass.removeFromCart(initarray_listBus[i]);
                                }
                                if (!MainActivity.getActivity().isFinishing()) {
                                    new AlertDialog.Builder(MainActivity.getActivity())
                                            .setMessage("We are sorry that the Business or Businesses you had in your cart are no longer available.")
                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getFragmentManager().popBackStack();
                                                }
                                            })
                                            .show();
                                }
                            }else{
                                CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                                final String array_listBus = cartClass.getBusinessCart();
                                String initarray_listBus[] = array_listBus.split(",");
                                for (int i = 0; i < initarray_listBus.length; i++) {
                                    cartClass.removeFromCart(initarray_listBus[i]);
                                }
                            }
                        }
                    }
                } else {
                    // No "listing" key: every business id leaves the cart. If the franchise part
                    // is also empty, an alert says the businesses are gone and sends the user
                    // back; otherwise the removal is silent and the franchise rows still show.
                    if(franstring.equals("")){
                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        final String array_listBus = cartClass.getBusinessCart();
                        String initarray_listBus[] = array_listBus.split(",");
                        for (int i = 0; i < initarray_listBus.length; i++) {
                            cartClass.removeFromCart(initarray_listBus[i]);
                        }

                        if (!MainActivity.getActivity().isFinishing()) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We are sorry that the Business or Businesses you had in your cart are no longer available.")
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().popBackStack();
                                        }
                                    })
                                    .show();
                        }
                    }else{
                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        final String array_listBus = cartClass.getBusinessCart();
                        String initarray_listBus[] = array_listBus.split(",");
                        for (int i = 0; i < initarray_listBus.length; i++) {
                            cartClass.removeFromCart(initarray_listBus[i]);
                        }
                    }
                }

            } catch (JSONException e) {
                // A malformed or empty business part only loses the business rows; the franchise
                // part is still parsed below.
                e.printStackTrace();
            }

            //get franchise listing array & cart array
            String deletedString = null;
            try {
                deletedString = "";
                //get results
                JSONObject franResults = new JSONObject(franstring);
                // A franchise reply without a "results" array also throws here, before "deleted"
                // is read.
                availableFranchises = franResults.getJSONArray("results");
                if(franResults.has("deleted")){
                    deletedResults = franResults.getJSONArray("deleted");
                }else{
                    deletedResults = new JSONArray();
                }
                MainActivity.getActivity().Logger("deleted="+deletedResults.toString());
                if(deletedResults.length()==0){
                    MainActivity.getActivity().Logger("deleted= Null");
                    // With nothing deleted, the count is one header plus each available franchise:
                    // 4 franchises give 5.
                    deletedCount = availableFranchises.length() + 1;
                    deletedString = "";
                }else {
                    String deleted = franResults.getString("deleted");
                    MainActivity.getActivity().Logger("deleted2="+franResults);
                    deletedFranchises = franResults.getJSONArray("deleted");
                    // Nothing available but some deleted: no available rows are counted.
                    if (availableFranchises.length() == 0) {
                        deletedCount = 0;
                    } else {
                        deletedCount = availableFranchises.length() + 1;
                    }

                    MainActivity.getActivity().Logger("finalcount S2=" + deletedCount);

                    if (deletedFranchises.length() == 0) {
                        if (availableFranchises.length() == 0) {

                            deletedCount = loopCount;
                        }
                    } else {
                        // Adds the deleted rows plus their header. Example: 2 available and 3
                        // deleted give 2 + 1 = 3 from above, then 3 + 3 + 1 = 7.
                        deletedCount = deletedCount + deletedFranchises.length() + 1;
                    }

                    MainActivity.getActivity().Logger("finalcount S3=" + deletedCount);

                    deleteList = new String[deletedFranchises.length() + 1];

                    JSONArray deletedArray = franResults.getJSONArray("deleted");

                    deletedString = "";
                    // Copies each id into deleteList and joins the ids into deletedString, so ids
                    // 11, 12 and 13 become "11,12,13".
                    for (int i = 0; i < deletedFranchises.length(); i++) {
                        deleteList[i] = deletedArray.get(i).toString();
                        if(i==0){
                            deletedString = deletedString +deletedArray.get(i).toString();
                        }else{
                            deletedString = deletedString +","+deletedArray.get(i).toString();
                        }

                    }
                    MainActivity.getActivity().Logger("deletedString=" + deletedString);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            finalcount = deletedCount + loopCount;
            MainActivity.getActivity().Logger("finalcount=" + loopCount);
            MainActivity.getActivity().Logger("finalcount2=" + finalcount);

            // The cart is read again here, after any removals above, and the rows below are marked
            // checked only if their ids appear in these lists.
            CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
            final String array_listBus = cartClass.getBusinessCart();
            final String array_listFran = cartClass.getFranchiseCart();
            String initarray_listBus[] = array_listBus.split(",");
            String initarray_listFran[] = array_listFran.split(",");
            int idBOPCount = initarray_listBus.length;
            int idFBOCount = initarray_listFran.length;



            // searchArray is null when the business part was empty, unparsable or without a
            // listing; then no business header or rows are added.
            if (searchArray != null) {

                for (int j = 0; j < searchArray.length(); j++) {
                    JSONObject object;
                    boolean checkedBool = false;
                    try {
                        object = searchArray.getJSONObject(j);
                        // Linear search of the business cart ids. Once checkedBool is true the
                        // remaining compares are skipped, so a duplicate id in the cart changes
                        // nothing.
                        for (int i = 0; i < initarray_listBus.length; i++) {
                            if (!checkedBool) {
                                if(object.getString("listingId").equals(initarray_listBus[i])) {
                                    checkedBool = true;
                                }
                            }
                        }

                        // The header goes in only before the first listing and copies that
                        // listing's checked state; an empty array adds no header.
                        if(j==0){
                            MyListResults msSep = new MyListResults();
                            msSep.setfId("");
                            msSep.setfTitle("Business Opportunities");
                            msSep.setfMinInvestment("");
                            msSep.setIsChecked(checkedBool);
                            msSep.setIsAvailable("true");
                            msSep.setIsSeparator("true");
                            msSep.setIsFranchise("false");
                            Searchusers.add(msSep);
                        }



                        String fboID=object.getString("listingId");
                        // Only ASCII letters, digits and spaces survive, so "Top's Café & Bar"
                        // becomes "Tops Caf  Bar" with two spaces.
                        String title=object.getString("heading").replaceAll("[^a-zA-Z0-9 ]+","");
                        // Business rows carry the asking price in the min-investment field.
                        String minInv = object.getString("askingPrice");

                        MyListResults ms = new MyListResults();
                        ms.setfId(fboID);
                        ms.setfTitle(title);
                        ms.setfMinInvestment(minInv);
                        ms.setIsChecked(checkedBool);
                        ms.setIsAvailable("true");
                        ms.setIsSeparator("false");
                        ms.setIsFranchise("false");

                        // setItemTrue is called with the id of every row built from a reply,
                        // business and franchise alike.
                        cartClass.setItemTrue(fboID);
                        Searchusers.add(ms);


                    } catch (JSONException e) {
                        // A listing missing "listingId", "heading" or "askingPrice" is skipped,
                        // and any header already added for it stays in the list.
                        e.printStackTrace();
                    }
                }
            }



            MainActivity.getActivity().Logger("deleted=" + deletedResults);
            // deletedResults stays null when the franchise part is empty or fails to parse. A
            // franchise response without a "deleted" key counts as one with nothing deleted.
            if (deletedResults != null) {
                // Nothing deleted: franchise rows go under a single "Franchise Opportunities"
                // header.
                if (deletedResults.length() == 0) {

                    int newCount = 0;
                    if(searchArray!=null){
                        if(searchArray.length()>0){
                            newCount = searchArray.length();
                        }
                    }

                    if (availableFranchises != null) {
                        for (int j = 0; j < availableFranchises.length(); j++) {
                            JSONObject object;
                            boolean checkedBool = false;

                            try {
                                object = availableFranchises.getJSONObject(j);
                                // Cart match on fbo_id. For example, a franchise cart of "7,21"
                                // marks the franchise with fbo_id "21" as checked.
                                for (int i = 0; i < initarray_listFran.length; i++) {
                                    if (!checkedBool) {
                                        if(object.getString("fbo_id").equals(initarray_listFran[i])) {
                                            checkedBool = true;
                                        }
                                    }
                                }

                                // The header goes in only before the first franchise, so an empty
                                // "results" array adds no franchise header.
                                if(j==0){
                                    MyListResults ms = new MyListResults();
                                    ms.setId("");
                                    ms.setfId("");
                                    ms.setfDesc("");
                                    ms.setfTitle("Franchise Opportunities");
                                    ms.setfLogo("");
                                    ms.setfMinInvestment("");
                                    ms.setfMaxInvestment("");
                                    ms.setFranchise_fees("");
                                    ms.setEstablished("");
                                    ms.setFranchising_since("");
                                    ms.setUnits_2009("");
                                    ms.setUnits_2010("");
                                    ms.setUnits_2011("");
                                    ms.setCoUnits_2012("");
                                    ms.setCoUnits_2013("");
                                    ms.setCompanyUnits("");
                                    ms.setRoyalty_measure("");
                                    ms.setRoyalty_high("");
                                    ms.setRoyalty_low("");
                                    ms.setAgreement_term("");
                                    ms.setCategories("");
                                    // Header rows are marked checked unconditionally; only listing
                                    // rows take checkedBool.
                                    ms.setIsChecked(true);
                                    ms.setRoyaltyAmount("");
                                    ms.setCharts("");
                                    ms.setIsAvailable("true");
                                    ms.setIsSeparator("true");
                                    ms.setIsFranchise("false");
                                    Searchusers.add(ms);

                                }



                                // site_id goes into the row's id and fbo_id into fId; the click
                                // listener later uses fId to fetch the profile.
                                String searID=object.getString("site_id");
                                String fboID=object.getString("fbo_id");
                                // Franchise names get the same ASCII filter as business headings;
                                // in ShortDesc only the U+0092 character is replaced, with an
                                // apostrophe.
                                String fname=object.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+","");;
                                String desc = object.getString("ShortDesc").replace("\u0092", "'");
                                String minCap = object.getString("MinCapital");
                                String maxCap = object.getString("MaxCapital");
                                String graphicPath = object.getString("GraphicPath");
                                String graphicFileName = object.getString("GraphicFileName");
                                String logo = "https://" + graphicPath + graphicFileName;

                                // Every key read here must exist: a missing one makes getString
                                // throw, and the catch drops the whole row.
                                String est = object.getString("established");
                                String franchisingSince = object.getString("franchising_since");
                                String franchiseFees = object.getString("franchise_fees");

                                String frUnits2013 = object.getString("fr_units_2013");
                                String frUnits2012 = object.getString("fr_units_2012");
                                String frUnits2011 = object.getString("fr_units_2011");
                                String frUnits2010 = object.getString("fr_units_2010");
                                String frUnits2009 = object.getString("fr_units_2009");

                                String coUnits2013 = object.getString("co_units_2013");
                                String coUnits2012 = object.getString("co_units_2012");

                                String companyUnits = object.getString("company_units");

                                String royaltyLow = object.getString("royalty_low");
                                String royaltyHigh = object.getString("royalty_high");
                                String royaltyMeasure = object.getString("royalty_measure");
                                String agreementTerm = object.getString("agreement_term");
                                String royaltyAmount = object.getString("royalty_amt");
                                String categoryName = object.getString("category_name");
                                String chart = object.getString("charts");

                                MyListResults ms = new MyListResults();
                                ms.setId(searID);
                                ms.setfId(fboID);
                                ms.setfDesc(desc);
                                ms.setfTitle(fname);
                                ms.setfLogo(logo);
                                ms.setfMinInvestment(minCap);
                                ms.setfMaxInvestment(maxCap);
                                ms.setFranchise_fees(franchiseFees);
                                ms.setEstablished(est);
                                ms.setFranchising_since(franchisingSince);
                                ms.setUnits_2009(frUnits2009);
                                ms.setUnits_2010(frUnits2010);
                                ms.setUnits_2011(frUnits2011);
                                ms.setCoUnits_2012(coUnits2012);
                                ms.setCoUnits_2013(coUnits2013);
                                ms.setCompanyUnits(companyUnits);
                                ms.setRoyalty_measure(royaltyMeasure);
                                ms.setRoyalty_high(royaltyHigh);
                                ms.setRoyalty_low(royaltyLow);
                                ms.setAgreement_term(agreementTerm);
                                ms.setCategories(categoryName);
                                ms.setIsChecked(checkedBool);
                                ms.setRoyaltyAmount(royaltyAmount);
                                ms.setCharts(chart);
                                ms.setIsAvailable("true");
                                ms.setIsSeparator("false");
                                ms.setIsFranchise("true");


                                cartClass.setItemTrue(fboID);
                                Searchusers.add(ms);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {

                    // Some ids were deleted. Available franchises go under "Available Franchise
                    // Opportunities", and the deleted ones, fetched through
                    // CartClass.getItemInCart, go under "Unavailable Franchise Opportunities".
                    MainActivity.getActivity().Logger("DeletedList");
                    newCount = 0;
                    // newCount starts as the business header plus listings, but only when there
                    // are available franchises and business rows. Example: 2 listings with at
                    // least one available franchise give 3, and the header below makes 4.
                    if(availableFranchises!=null){
                        if(availableFranchises.length()>0){
                            if(searchArray!=null){
                                newCount = 1+ searchArray.length();
                            }else{
                                newCount = 0;
                            }

                        }

                        // This header is added whenever availableFranchises exists, even when it has
                        // no results. The deleted branch always shows both franchise headers.
                        MyListResults mssub = new MyListResults();
                        mssub.setId("");
                        mssub.setfId("");
                        mssub.setfDesc("");
                        mssub.setfTitle("Available Franchise Opportunities");
                        mssub.setfLogo("");
                        mssub.setfMinInvestment("");
                        mssub.setfMaxInvestment("");
                        mssub.setFranchise_fees("");
                        mssub.setEstablished("");
                        mssub.setFranchising_since("");
                        mssub.setUnits_2009("");
                        mssub.setUnits_2010("");
                        mssub.setUnits_2011("");
                        mssub.setCoUnits_2012("");
                        mssub.setCoUnits_2013("");
                        mssub.setCompanyUnits("");
                        mssub.setRoyalty_measure("");
                        mssub.setRoyalty_high("");
                        mssub.setRoyalty_low("");
                        mssub.setAgreement_term("");
                        mssub.setCategories("");
                        mssub.setIsChecked(true);
                        mssub.setRoyaltyAmount("");
                        mssub.setCharts("");
                        mssub.setIsAvailable("true");
                        mssub.setIsSeparator("true");
                        mssub.setIsFranchise("false");
                        Searchusers.add(mssub);
                        newCount = newCount + 1;



                        // No per-item header here; the single header added above covers every
                        // available franchise.
                        for (int j = 0; j < availableFranchises.length(); j++) {
                            JSONObject object;
                            boolean checkedBool = false;

                            try {
                                object = availableFranchises.getJSONObject(j);

                                for (int i = 0; i < initarray_listFran.length; i++) {
                                    if (!checkedBool) {
                                        if(object.getString("fbo_id").equals(initarray_listFran[i])) {
                                            checkedBool = true;
                                        }
                                    }
                                    }
                                String searID=object.getString("site_id");
                                String fboID=object.getString("fbo_id");
                                String fname=object.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+","");;
                                String desc = object.getString("ShortDesc").replace("\u0092", "'");
                                String minCap = object.getString("MinCapital");
                                String maxCap = object.getString("MaxCapital");
                                String graphicPath = object.getString("GraphicPath");
                                String graphicFileName = object.getString("GraphicFileName");
                                    String logo = "https://" + graphicPath + graphicFileName;

                                    String est = object.getString("established");
                                    String franchisingSince = object.getString("franchising_since");
                                    String franchiseFees = object.getString("franchise_fees");

                                    String frUnits2013 = object.getString("fr_units_2013");
                                    String frUnits2012 = object.getString("fr_units_2012");
                                    String frUnits2011 = object.getString("fr_units_2011");
                                    String frUnits2010 = object.getString("fr_units_2010");
                                    String frUnits2009 = object.getString("fr_units_2009");

                                    String coUnits2013 = object.getString("co_units_2013");
                                    String coUnits2012 = object.getString("co_units_2012");

                                    String companyUnits = object.getString("company_units");

                                    String royaltyLow = object.getString("royalty_low");
                                    String royaltyHigh = object.getString("royalty_high");
                                    String royaltyMeasure = object.getString("royalty_measure");
                                    String agreementTerm = object.getString("agreement_term");
                                    String royaltyAmount = object.getString("royalty_amt");
                                    String categoryName = object.getString("category_name");
                                    String chart = object.getString("charts");






                                MyListResults ms = new MyListResults();
                                ms.setId(searID);
                                ms.setfId(fboID);
                                ms.setfDesc(desc);
                                ms.setfTitle(fname);
                                ms.setfLogo(logo);
                                ms.setfMinInvestment(minCap);
                                ms.setfMaxInvestment(maxCap);
                                ms.setFranchise_fees(franchiseFees);
                                ms.setEstablished(est);
                                ms.setFranchising_since(franchisingSince);
                                ms.setUnits_2009(frUnits2009);
                                ms.setUnits_2010(frUnits2010);
                                ms.setUnits_2011(frUnits2011);
                                ms.setCoUnits_2012(coUnits2012);
                                ms.setCoUnits_2013(coUnits2013);
                                ms.setCompanyUnits(companyUnits);
                                ms.setRoyalty_measure(royaltyMeasure);
                                ms.setRoyalty_high(royaltyHigh);
                                ms.setRoyalty_low(royaltyLow);
                                ms.setAgreement_term(agreementTerm);
                                ms.setCategories(categoryName);
                                ms.setIsChecked(checkedBool);
                                ms.setRoyaltyAmount(royaltyAmount);
                                ms.setCharts(chart);
                                ms.setIsAvailable("true");
                                ms.setIsSeparator("false");
                                ms.setIsFranchise("true");

                                cartClass.setItemTrue(fboID);
                                Searchusers.add(ms);




                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }else{
                        newCount = 0;
                    }


                    // With no business rows and no available franchises, the count restarts at 0
                    // before the unavailable header is counted.
                    if(searchArray == null && availableFranchises.length() == 0){
                        newCount = 0;
                    }
                    MainActivity.getActivity().Logger("Newcount2=" + newCount);

                    MyListResults mssub = new MyListResults();
                    mssub.setId("");
                    mssub.setfId("");
                    mssub.setfDesc("");
                    mssub.setfTitle("Unavailable Franchise Opportunities");
                    mssub.setfLogo("");
                    mssub.setfMinInvestment("");
                    mssub.setfMaxInvestment("");
                    mssub.setFranchise_fees("");
                    mssub.setEstablished("");
                    mssub.setFranchising_since("");
                    mssub.setUnits_2009("");
                    mssub.setUnits_2010("");
                    mssub.setUnits_2011("");
                    mssub.setCoUnits_2012("");
                    mssub.setCoUnits_2013("");
                    mssub.setCompanyUnits("");
                    mssub.setRoyalty_measure("");
                    mssub.setRoyalty_high("");
                    mssub.setRoyalty_low("");
                    mssub.setAgreement_term("");
                    mssub.setCategories("");
                    mssub.setIsChecked(true);
                    mssub.setRoyaltyAmount("");
                    mssub.setCharts("");
                    mssub.setIsAvailable("true");
                    mssub.setIsSeparator("true");

                    // Added whatever getItemInCart returns, so this header can appear with no rows
                    // under it.
                    Searchusers.add(mssub);
                    newCount = newCount + 1;



                    CartClass cartStore  = new CartClass(MainActivity.getActivity().getApplicationContext());
                    // getItemInCart gets the comma-joined deleted ids and hands back a JSONArray
                    // whose objects carry id, fboId, fname and minCap; each becomes a row with
                    // only those fields set.
                    cartStore.getItemInCart(deletedString, new CartClass.CartClassCallback() {
                        @Override
                        public void perform(Boolean requestSuccess, JSONArray resultFinal) {
                            // A null result adds no rows and leaves the header in place.
                            if (resultFinal != null) {
                                JSONObject cartObject;
                                MainActivity.getActivity().Logger("resultDeletedFull=" + resultFinal.toString());
                                for (int i = 0; i < resultFinal.length(); i++) {
                                    try {
                                        cartObject = resultFinal.getJSONObject(i);
                                        // An entry missing id, fboId, fname or minCap is skipped,
                                        // and the loop moves on to the next one.
                                        String id = cartObject.getString("id");
                                        String fboId = cartObject.getString("fboId");
                                        String fname = cartObject.getString("fname");
                                        // The stored name gets the same ASCII filter as the rows
                                        // built from replies.
                                        String title = fname.replaceAll("[^a-zA-Z0-9 ]+", "");
                                        String minCap = cartObject.getString("minCap");

                                        newCount = newCount +i;
                                        MainActivity.getActivity().Logger("newCount=" + newCount + "/i=" + i);

                                        MyListResults ms = new MyListResults();
                                        ms.setId(id);
                                        ms.setfId(fboId);
                                        ms.setfDesc("");
                                        ms.setfTitle(title);
                                        ms.setfLogo("");
                                        ms.setfMinInvestment(minCap);
                                        ms.setfMaxInvestment("");
                                        ms.setFranchise_fees("");
                                        ms.setEstablished("");
                                        ms.setFranchising_since("");
                                        ms.setUnits_2009("");
                                        ms.setUnits_2010("");
                                        ms.setUnits_2011("");
                                        ms.setCoUnits_2012("");
                                        ms.setCoUnits_2013("");
                                        ms.setCompanyUnits("");
                                        ms.setRoyalty_measure("");
                                        ms.setRoyalty_high("");
                                        ms.setRoyalty_low("");
                                        ms.setAgreement_term("");
                                        ms.setCategories("");
                                        // Unavailable rows are marked checked regardless of what
                                        // the cart holds.
                                        ms.setIsChecked(true);
                                        ms.setRoyaltyAmount("");
                                        ms.setCharts("");
                                        ms.setIsAvailable("true");
                                        ms.setIsSeparator("false");
                                        ms.setIsFranchise("true");
                                        cartClass.setItemTrue(fboId);
                                        // Appended after the unavailable header, which is the last
                                        // row drawTable added itself.
                                        Searchusers.add(ms);
                                        newCount = newCount + 1;

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    });
                }
            }

            // Each draw sets a new adapter over the rows just built; the listener below reads the
            // same Searchusers list, so a position maps to the row it shows.
            myListAdapter = new MyListAdapter(MainActivity.getActivity(), R.id.list_item_my_list, Searchusers,MyListFragment.this);
            myListListView.setAdapter(myListAdapter);
            // A new item listener replaces the previous one on each draw.
            myListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map straight onto Searchusers because this class adds no header
                    // views to the list.
                    final String lisID = Searchusers.get(position).getfId();

                    String IsFranchise = Searchusers.get(position).getIsFranchise();
                    // Rows with IsFranchise "false" open ProfileFragment with their fId. Franchise
                    // rows first fetch that franchise by id and open ProfileFragmentFranchise from
                    // the reply.
                    if(IsFranchise.equals("false")){
                        if(!actionName.equals("")){
                            MainActivity.getActivity().Logger("actionName=" + actionName);
                            MainActivity.getActivity().Logger("Profile clicked");
                        }

                        // The profile replaces the content of fragment_container and is put on the
                        // back stack as "profile", so Back returns to this list.
                        FragmentTransaction fragmentTransaction =
                                getFragmentManager().beginTransaction();
                        Fragment profileFrag = new ProfileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("business", lisID);
                        profileFrag.setArguments(bundle);
                        fragmentTransaction.replace(R.id.fragment_container, profileFrag, "profile");
                        String tag = "profile";
                        fragmentTransaction.addToBackStack(tag);
                        // commitAllowingStateLoss commits even after the activity has saved its
                        // state; the transaction is then lost if the activity is restored from
                        // that state.
                        fragmentTransaction.commitAllowingStateLoss();
                    }else{

                        // The tapped row's fbo id goes through the same call that getMyList uses
                        // for the whole franchise cart.
                        SearchFranchiseClass.getMyListResults(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(),  lisID, new SearchFranchiseClass.SearchClassCallback() {
                            @Override
                            public void perform(Boolean requestSuccess, JSONObject results) {
                                // A null reply, or one with no "results", opens nothing.
                                if (results != null && results.has("results")) {
                                    JSONArray searchArray = new JSONArray();
                                    JSONObject object;
                                    try {
                                        JSONArray resultsArray = results.getJSONArray("results");
                                        // Only the first result is used; an empty array throws,
                                        // and the catch means no profile opens.
                                        object = resultsArray.getJSONObject(0);
                                        String searID = object.getString("fbo_id");
                                        String fboID = object.getString("fbo_id");
                                        String fname = object.getString("FranName");
                                        String desc = object.getString("ShortDesc");
                                        String minCap = object.getString("MinCapital");
                                        String maxCap = object.getString("MaxCapital");
                                        String graphicPath = object.getString("GraphicPath");
                                        String graphicFileName = object.getString("GraphicFileName");
                                        String logo = "https://" + graphicPath + graphicFileName;

                                        String est = object.getString("established");
                                        String franchisingSince = object.getString("franchising_since");
                                        String franchiseFees = object.getString("franchise_fees");

                                        String frUnits2013 = object.getString("fr_units_2013");
                                        String frUnits2012 = object.getString("fr_units_2012");
                                        String frUnits2011 = object.getString("fr_units_2011");
                                        String frUnits2010 = object.getString("fr_units_2010");
                                        String frUnits2009 = object.getString("fr_units_2009");

                                        String coUnits2013 = object.getString("co_units_2013");
                                        String coUnits2012 = object.getString("co_units_2012");

                                        String companyUnits = object.getString("company_units");

                                        String royaltyLow = object.getString("royalty_low");
                                        String royaltyHigh = object.getString("royalty_high");
                                        String royaltyMeasure = object.getString("royalty_measure");
                                        String agreementTerm = object.getString("agreement_term");
                                        String categories = object.getString("category_name");
                                        String royaltyAmt = object.getString("royalty_amt");
                                        String charts = object.getString("charts");
                                        String smartPick = object.getString("smart_pick");

                                        JSONArray photosArray = null;
                                        JSONArray videosArray = null;
                                        JSONObject mediaObject = null;
                                        JSONObject quickFacts = null;
                                        JSONArray testimonialsArray = null;



                                        // A "media" object must hold both a "photos" and a
                                        // "videos" array, or the tap ends in the catch without
                                        // opening a profile.
                                        if (object.has("media")) {
                                            mediaObject = object.getJSONObject("media");
                                            photosArray = mediaObject.getJSONArray("photos");
                                            videosArray = mediaObject.getJSONArray("videos");
                                        }

                                        if (object.has("quick_facts")) {
                                            quickFacts = object.getJSONObject("quick_facts");
                                        }

                                        if (object.has("testimonials")) {
                                            testimonialsArray = object.getJSONArray("testimonials");
                                        }

                                        // longDesc is required as well; without it the profile is
                                        // never opened.
                                        String longDesc = object.getString("longDesc");

                                        final JSONObject profile = new JSONObject();

                                        try {
                                            profile.put("searID","0");
                                            profile.put("user_id",searID);
                                            profile.put("fboId",fboID);
                                            profile.put("fname",fname);
                                            profile.put("desc",desc);
                                            profile.put("minCap",minCap);
                                            profile.put("maxCap",maxCap);
                                            profile.put("logo",logo);
                                            profile.put("est",est);
                                            profile.put("franchisingSince",franchisingSince);
                                            profile.put("frUnits2013",frUnits2013);
                                            profile.put("frUnits2012",frUnits2012);
                                            profile.put("frUnits2011",frUnits2011);
                                            profile.put("frUnits2010",frUnits2010);
                                            profile.put("frUnits2009",frUnits2009);
                                            profile.put("coUnits2013",coUnits2013);
                                            profile.put("coUnits2012",coUnits2012);
                                            profile.put("companyUnits",companyUnits);
                                            profile.put("franchiseFees",franchiseFees);
                                            profile.put("royaltyLow",royaltyLow);
                                            profile.put("royaltyHigh",royaltyHigh);
                                            profile.put("royaltyMeasure",royaltyMeasure);
                                            profile.put("royaltyAmount",royaltyAmt);
                                            profile.put("agreementTerm",agreementTerm);
                                            profile.put("categories",categories);
                                            profile.put("chart",charts);
                                            profile.put("smart_pick",smartPick);
                                            profile.put("photosArray",photosArray);
                                            profile.put("videosArray",videosArray);
                                            profile.put("quickFacts",quickFacts);
                                            profile.put("testimonials",testimonialsArray);
                                            profile.put("longDesc",longDesc);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if(!actionName.equals("")){
                                            MainActivity.getActivity().Logger("actionName=" + actionName);
                                            MainActivity.getActivity().Logger("Profile clicked");
                                        }

                                        FragmentTransaction fragmentTransaction =
                                                getFragmentManager().beginTransaction();
                                        Fragment profileFrag = new ProfileFragmentFranchise();
                                        Bundle bundle = new Bundle();
                                        // ProfileFragmentFranchise receives only the fbo id, under
                                        // "fboID".
                                        bundle.putString("fboID", fboID);
                                        profileFrag.setArguments(bundle);
                                        MainActivity.getActivity().Logger("Profile bundle="+bundle.toString());
                                        // Replaces fragment_container and goes on the back stack
                                        // as "ProfileFragmentFranchise", committed even after the
                                        // activity has saved its state.
                                        fragmentTransaction.replace(R.id.fragment_container, profileFrag, "ProfileFragmentFranchise");
                                        String tag = "ProfileFragmentFranchise";
                                        fragmentTransaction.addToBackStack(tag);
                                        fragmentTransaction.commitAllowingStateLoss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                }
            });

        }

    }


    /**
     * Forwards the Uri to the host while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host that does not implement OnFragmentInteractionListener makes attachment fail with a
     * ClassCastException naming that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Phones refresh the badge first. Both layouts then redraw from the stored finalResult without
     * a new request, so rows keep the last reply's data while checked states come from the cart as
     * it is now.
     */
    @Override
    public void onBackStackChanged() {
        if(!isTablet()) {
            badgeUpdate(getView());
        }
        drawTable(finalResult);
    }

    /**
     * Does nothing unless the activity's canClick allows it. Tablets handle only requestBtn;
     * phones also handle closeBtn, while myListBtn, although wired in onCreateView, falls to the
     * default case.
     */
    @Override
    public void onClick(View v) {
        boolean btnBool = ((MainActivity) getActivity()).canClick();
        if(btnBool == true) {
            if (isTablet()) {
                switch (v.getId()) {
                    case R.id.requestBtn:

                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartIds = cartClass.getCart();
                        String cartArray[] = cartIds.split(",");

                        // In the EU the request goes to EUPopup with version "2", whatever the
                        // cart holds. Otherwise a non-empty cart opens LeadFormFragment with
                        // leadType "muti", and an empty one shows CustomAlerts alert 7.
                        if(MainActivity.getActivity().inEU == true) {
                            Bundle bundle = new Bundle();
                            bundle.putString("version", "2");

                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                            Fragment fragment = new EUPopup();
                            fragment.setArguments(bundle);
                            // The same slide animators serve entering, exiting and the pop
                            // versions of both.
                            fragTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            fragTransaction.replace(R.id.fragment_container, fragment, "EUPopup");
                            String tag = "EUPopup";
                            fragTransaction.addToBackStack(tag);
                            fragTransaction.commitAllowingStateLoss();

                        }else{
                            // Tests the raw id string, so even a string of only commas counts as
                            // non-empty here.
                            if (cartIds.length() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("leadType", "muti");

                                FragmentManager fm = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                Fragment leadForm = new LeadFormFragment();
                                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                leadForm.setArguments(bundle);
                                fragmentTransaction.replace(R.id.fragment_container, leadForm, "leadForm");
                                String tag = "leadForm";
                                fragmentTransaction.addToBackStack(tag);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {

                                int[] alerts = {7};
                                CustomAlerts cAlert = new CustomAlerts();
                                cAlert.setAlert(MainActivity.getActivity(), alerts);
                            }
                        }
                        break;
                }
            } else {
                int buttonId = v.getId();
                switch (buttonId) {
                    case R.id.closeBtn:
                        // Uses the activity's fragment manager: it pops the top back-stack entry
                        // if there is one and otherwise removes this fragment directly. In both
                        // cases the activity then refreshes its page and badge.
                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                        int count = fm.getBackStackEntryCount();
                        if (count > 0) {
                            fm.popBackStack();
                        } else {
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        }
                        ((MainActivity) getActivity()).refreshPage();
                        ((MainActivity) getActivity()).badgeUpdate();
                        break;
                    // Same request flow as the tablet case above.
                    case R.id.requestBtn:

                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartIds = cartClass.getCart();
                        String cartArray[] = cartIds.split(",");

                        if(MainActivity.getActivity().inEU == true) {
                            Bundle bundle = new Bundle();
                            bundle.putString("version", "2");

                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                            Fragment fragment = new EUPopup();
                            fragment.setArguments(bundle);
                            fragTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            fragTransaction.replace(R.id.fragment_container, fragment, "EUPopup");
                            String tag = "EUPopup";
                            fragTransaction.addToBackStack(tag);
                            fragTransaction.commitAllowingStateLoss();

                        }else{
                            if (cartIds.length() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("leadType", "muti");

                                FragmentManager fragManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
                                Fragment leadForm = new LeadFormFragment();
                                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                leadForm.setArguments(bundle);
                                fragmentTransaction.replace(R.id.fragment_container, leadForm, "leadForm");
                                String tag = "leadForm";
                                fragmentTransaction.addToBackStack(tag);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {

                                int[] alerts = {7};
                                CustomAlerts cAlert = new CustomAlerts();
                                cAlert.setAlert(MainActivity.getActivity(), alerts);
                            }
                        }


                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Both branches call badgeUpdate on the current root view, so the result does not depend on
     * the layout. It needs onCreateView to have returned, since getView() is null before that.
     */
    public void badgeUpdate2(){
        if(isTablet()) {

            badgeUpdate(getView());
        }else{
            badgeUpdate(getView());
        }
    }

    /**
     * Sets the badge to the number of ids in the cart and renews the cart alarm whenever that
     * number is above 0; otherwise the badge reads 0 and the alarm is left alone. Both layouts set
     * the same text.
     */
    public void badgeUpdate(View view){
        TextView badgeNum = (TextView) view.findViewById(R.id.myListNum);
        Button requestBtn = (Button) view.findViewById(R.id.requestBtn);


        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
        String cartIds = cartClass.getCart();
        String cartArray[] = cartIds.split(",");
        if(cartIds.length()>0){
            MainActivity.getActivity().Logger("More than one in Cart");
            // split drops trailing empty strings, so "4,9,12" gives 3, but a cart string of only
            // commas, such as ",", gives 0 and takes the else branch.
            if(cartArray.length>0){

                setCartAlarm();
                if(isTablet()){

                    badgeNum.setText(cartArray.length +"");
                }else{

                    badgeNum.setText(cartArray.length + "");
                }
            }else{
                if(isTablet()){

                    badgeNum.setText("0");
                }else{

                    badgeNum.setText("0");
                }
            }
        }else{
            if(isTablet()){
                badgeNum.setText("0");
            }else{
                badgeNum.setText("0");
            }
        }
    }

    /**
     * Delegates to MainActivity.setCartAlarm and logs the call; badgeUpdate calls it each time it
     * sees a non-empty cart.
     */
    public void setCartAlarm(){
        MainActivity.getActivity().setCartAlarm();
        MainActivity.getActivity().Logger("setAlarm");
    }

    public void refresh(){

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives whatever Uri onButtonPressed was given.
         */
        void onFragmentInteraction(Uri uri);
    }

}
