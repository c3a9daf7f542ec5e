/*
 * Builds the franchise search form with three spinners: category, state and investment level. Each
 * spinner is filled from its own remote request through SearchFranchiseClass and opens on the
 * choice from the last saved search. Each request's callback builds an object array, attaches an
 * adapter, swaps that row's progress bar for a drop-down arrow, and installs a listener that
 * copies the picked row into the selected* fields. The request button passes those fields to
 * MainActivity.searchFranchise and, when category, state and investment names are all set, stores
 * the search in SearchHistoryClass. Layout, wired buttons and navigation differ between tablets
 * and phones, as decided by isTablet from the physical screen diagonal.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import priteRex.Adapters.InvestmentSpinAdapter;
import priteRex.Adapters.SpinAdapter;
import priteRex.Adapters.StateSpinAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchFranchiseClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Classes.SearchHistoryFranchiseClass;
import priteRex.Objects.Category;
import priteRex.Objects.Investment;
import priteRex.Objects.State;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FindFranchises.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FindFranchises extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";
    static DrawerLayout drawerLayout;
    ListView alertList;

    Switch alertSwitch;
    private StateSpinAdapter stateAdapter;
    private Spinner stateSpinner;
    private SpinAdapter dataAdapter;
    private Spinner catSpinner;
    private SearchHistoryClass searchHistory;
    /**
     * Raw results arrays from the latest category, state and investment responses; setFinalState
     * reads the state field directly, so it must be assigned before that call.
     */
    JSONArray cat = null;
    JSONArray state = null;
    JSONArray investment = null;

    /**
     * Current choices on the form. Display names can be set while a spinner is built from the
     * saved search, but the ids, codes and min/max values are written only by the spinner
     * listeners. The three names decide whether a search is saved to history.
     */
    String selectedCategory;
    String selectedCatId;
    String selectedState;
    String selectedStateId;
    String selectedStateCode;
    String selectedInvestment;
    String selectedMinValue;
    String selectedMaxValue;
    /**
     * Start as empty strings and are sent with every search and saved in the history values.
     */
    String selectedOrderids = "";
    String selectedTypeid = "";
    private ImageView catDropDownImg;
    private ImageView stateDropDownImg;
    private ImageView investmentDropDownImg;
    private ProgressBar categorybar;
    private ProgressBar statebar;
    private ProgressBar investmentbar;
    private InvestmentSpinAdapter investmentAdapter;
    private Spinner investmentSpinner;

    private String mParam1;
    private String mParam2;

    /**
     * Read from the FranCostPref preferences; 1 lets the state spinner fall back to the activity's
     * geolocated region, and any other value, including the default 2, skips that step.
     */
    int locationPermission;

    /**
     * Readiness flags checked by allSet; onCreateView resets all three to false for each new view.
     */
    Boolean stateSet = false;
    Boolean investSet = false;
    Boolean catSet = false;

    LinearLayout noView;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FindFranchises.
     */
    public static FindFranchises newInstance(String param1, String param2) {
        // Arguments travel in the fragment's Bundle, so the framework can restore them when it
        // re-creates the fragment.
        FindFranchises fragment = new FindFranchises();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, and the retry
     * dialogs below also build new instances this way.
     */
    public FindFranchises() {
        // Required empty public constructor
    }

    /**
     * Copies the optional newInstance strings from the arguments Bundle; without arguments both
     * stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the tablet or phone layout, caches the progress bars and arrows that the spinner
     * callbacks later toggle, starts the three remote loads and reports the screen to analytics.
     * The loads finish asynchronously, so the view is returned with all three progress bars still
     * showing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        MainActivity ma = MainActivity.getActivity();
        // Read data from shared preferences
        SharedPreferences preferences = ma.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        preferences.getString("firstStartCheck","true");
        // Defaults to 2 when the key was never written, which routes state loading to
        // setStateSpinner2.
        locationPermission = preferences.getInt("locationPermission",2);
        View v;
        // Only the phone layout gets its menu and My List buttons wired here; both layouts get the
        // request button and the body.
        if (isTablet()) {
            v = inflater.inflate(R.layout.fragment_find_franchises_tablet, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_find_franchises, container, false);
            LinearLayout menuBtn = (LinearLayout) v.findViewById(R.id.menu2Btn);
            LinearLayout myListBtn = (LinearLayout) v.findViewById(R.id.myListBtn);

            myListBtn.setOnClickListener(this);
            menuBtn.setOnClickListener(this);
        }
        // Reset here because the same fragment instance can build its view more than once, for
        // example when it comes back from the back stack.
        stateSet = false;
        investSet = false;
        catSet = false;
        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);
        requestBtn.setOnClickListener(this);
        // Taps on the body reach onClick, which only logs them.
        LinearLayout body = (LinearLayout) v.findViewById(R.id.bodyLayout);
        body.setOnClickListener(this);
        categorybar = (ProgressBar) v.findViewById(R.id.catProgressBar);
        catDropDownImg = (ImageView) v.findViewById(R.id.catDropDownImg);
        statebar = (ProgressBar) v.findViewById(R.id.stateProgressBar);
        stateDropDownImg = (ImageView) v.findViewById(R.id.stateDropDownImg);
        investmentbar = (ProgressBar) v.findViewById(R.id.investmentProgressBar);
        investmentDropDownImg = (ImageView) v.findViewById(R.id.investmentDropDownImg);
        // Each loader sends its own request and fills its own spinner, so the three callbacks can
        // arrive in any order.
        setCategorySpinner(v,MainActivity.getActivity());
        // With permission value 1 the default state may come from geolocation; otherwise it comes
        // only from the saved search or falls back to CA.
        if(locationPermission == 1){
            setStateSpinner(v,MainActivity.getActivity());
        }else{
            setStateSpinner2(v,MainActivity.getActivity());
        }
        setInvestmentSpinner(v,MainActivity.getActivity());

        // The badge views are in the phone header, so the count is filled only there.
        if(!isTablet()){
            badgeUpdate(v);
        }

        // Both branches send the same page name and eVar26/eVar27 map to fragmentSiteCat; only the
        // phone branch calls menuOn first.
        if(isTablet()){
            HashMap<String, String> ads = new HashMap<String, String>();
            ads.put("eVar26",ma.prefix + " Search");
            ads.put("eVar27"," Search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix +" Search",ads);
        }else{
            ((MainActivity) getActivity()).menuOn();
            HashMap<String, String> ads = new HashMap<String, String>();
            ads.put("eVar26",ma.prefix + " Search");
            ads.put("eVar27"," Search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+" Search",ads);
        }

        return v;
    }

    /**
     * Chooses the layout by physical size: pixels divided by dots per inch gives each side in
     * inches, and the diagonal is the hypotenuse. For 1200x1920 px at 240 dpi the sides are 5 and
     * 8 inches and the diagonal is about 9.43, so the device counts as a tablet. For 1080x1920 px
     * at 440 dpi the sides are about 2.45 and 4.36 and the diagonal is about 5.0, so it counts as
     * a phone. Any exception while reading the metrics yields false.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {
            return false;
        }
    }

    /**
     * Requests the category list and, in the callback, builds the category spinner with an extra
     * first row and the saved category preselected. The callback runs later, so it looks up the
     * spinner and bars in v and in the cached fields at that time.
     */
    public void setCategorySpinner(View v, final Activity ma){
        SearchFranchiseClass.getCategory(ma.getApplicationContext(), ma, new SearchFranchiseClass.SearchClassCallback() {
            // A null json means the request failed. A response without results does nothing, and
            // an empty results array triggers another request.
            @Override
            public void perform(Boolean pass, JSONObject json) {
                if (json == null) {
                    // The dialog is shown only while the activity exists and is not finishing;
                    // otherwise the failure leaves no message and the progress bar keeps showing.
                    if(MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivity());

                        builder.setMessage("We were unable to connect to the remote data successfully. Please try again.")

                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Continue replaces the container content with a fresh
                                        // search fragment, which reloads all three lists;
                                        // commitAllowingStateLoss lets the commit run even after
                                        // the activity state was saved.
                                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, new FindFranchises(), "FindFranchises");
                                        fragmentTransaction.addToBackStack("FindFranchises");
                                        fragmentTransaction.commitAllowingStateLoss();

                                    }
                                }).show();
                    }
                } else {
                    try {
                        if (json.has("results")) {

                            cat = json.getJSONArray("results");
                            Log.i("Test", "cat=" + cat);


                            if (cat.length() > 0) {
                                SearchHistoryFranchiseClass shc = new SearchHistoryFranchiseClass(ma.getApplicationContext());
                                // The id of the last searched category, compared as a string with
                                // each category_id.
                                String lastCat = shc.getLastSearchCat(ma.getApplicationContext());
                                String catId;
                                String category;
                                // Holds one slot more than the results, so index 0 can hold All
                                // Categories with id 0 and response row b goes to slot b+1. With 3
                                // results and the saved id matching the second row (b=1), location
                                // becomes 2. A row that throws JSONException leaves its slot null.
                                Category categoryObj[] = new Category[cat.length() + 1];
                                categoryObj[0] = new Category();
                                categoryObj[0].setCategory("All Categories");
                                categoryObj[0].setCatId("0");
                                // Stays 0, the All Categories row, when no category_id equals the
                                // saved one.
                                int location = 0;

                                for (int b = 0; b < cat.length(); b++) {

                                    try {
                                        JSONObject categoryRow = cat.getJSONObject(b);
                                        catId = categoryRow.getString("category_id");
                                        category = categoryRow.getString("category_name");
                                        categoryObj[b + 1] = new Category();
                                        categoryObj[b + 1].setCategory(category);
                                        categoryObj[b + 1].setCatId(catId);

                                        Log.i("Test", "lastCat=" + lastCat + "/id=" + catId);

                                        if (lastCat.equals(catId)) {
                                            location = b + 1;
                                            selectedCategory = category;
                                        }

                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                }
                                catSpinner = (Spinner) v.findViewById(R.id.catSpinner);
                                dataAdapter = new SpinAdapter(ma, R.id.spinner_row_with_check, categoryObj);

                                dataAdapter.notifyDataSetChanged();
                                // attaching data adapter to spinner

                                catSpinner.setAdapter(dataAdapter);
                                // Only moves the spinner; selectedCatId is written by the listener
                                // below, not here.
                                catSpinner.setSelection(location);
                                // A one-millisecond timer: onFinish runs on the creating thread's
                                // looper right after start and swaps the progress bar for the
                                // arrow once the adapter is attached.
                                new CountDownTimer(1, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        categorybar.setVisibility(View.GONE);
                                        catDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // On selecting a spinner item
                                        Category category = dataAdapter.getItem(position);

                                        // Position 0 gives All Categories with id 0; other
                                        // positions map to response row position-1.
                                        selectedCategory = dataAdapter.getItem(position).getCategory();
                                        selectedCatId = dataAdapter.getItem(position).getCatId();

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            } else {
                                // An empty list makes another request, repeated until a non-empty
                                // list arrives, and the progress bar stays visible in the
                                // meantime.
                                setCategorySpinner(v, ma);
                            }

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }

        });

    }

    /**
     * Loads states when location permission is 1. The default state is picked in this order: the
     * saved state code, then the activity's geoData region upper-cased, then CA. setFinalState
     * then builds the spinner.
     */
    public void setStateSpinner(final View v, final Activity ma){
        SearchFranchiseClass.getStates(ma.getApplicationContext(), ma, new SearchFranchiseClass.SearchClassCallback() {
            // Stays an empty string here and is passed to setFinalState, whose state_name
            // comparison uses it.
            String stateGeo = "";
            @Override
            public void perform(Boolean pass, JSONObject json) {
                if (json == null) {
                    if(MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivity());

                        builder.setMessage("We were unable to connect to the remote data successfully. Please try again.")

                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, new FindFranchises(), "FindFranchises");
                                        fragmentTransaction.addToBackStack("FindFranchises");
                                        fragmentTransaction.commitAllowingStateLoss();

                                    }
                                }).show();
                    }
                } else {
                    try {
                        if (json.has("results")) {

                            state = json.getJSONArray("results");

                            if (state.length() > 0) {
                                SearchHistoryFranchiseClass shc = new SearchHistoryFranchiseClass(ma.getApplicationContext());
                                State stateObj[] = new State[state.length()];
                                // One-element arrays act as holders, so setFinalState can change
                                // the chosen code and index in place.
                                String lastState[] = new String[1];
                                lastState[0] = shc.getLastSearchState(ma.getApplicationContext());
                                int location[] = new int[1];
                                location[0] = 0;

                                // An empty saved code means there was no previous search, so a
                                // default has to be chosen.
                                if(lastState[0].equals("")){
                                    if(MainActivity.getActivity().geoData != null) {
                                        // Upper-cased because setFinalState compares it with
                                        // state_code case-sensitively.
                                        lastState[0] = MainActivity.getActivity().geoData.getRegion().toUpperCase();
                                        if (lastState[0] == null || lastState[0].equals("")) {
                                            lastState[0] = "CA";
                                        }

                                        setFinalState(ma, v, lastState, stateObj, location, stateGeo);
                                    }else{
                                        lastState[0] = "CA";
                                        setFinalState(ma, v, lastState, stateObj, location, stateGeo);

                                    }
                                }else {
                                    setFinalState(ma, v, lastState, stateObj, location, stateGeo);
                                }


                            } else {
                                // Same retry as for categories: an empty array requests the states
                                // again.
                                setStateSpinner(v, ma);
                            }

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }

        });
    }

    /**
     * Same loading as setStateSpinner but without geolocation: the saved state code is used, or CA
     * when none is saved.
     */
    public void setStateSpinner2(final View v, final Activity ma){
        SearchFranchiseClass.getStates(ma.getApplicationContext(), ma, new SearchFranchiseClass.SearchClassCallback() {
            String stateGeo = "";
            @Override
            public void perform(Boolean pass, JSONObject json) {
                if (json == null) {
                    if(MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivity());

                        builder.setMessage("We were unable to connect to the remote data successfully. Please try again.")

                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, new FindFranchises(), "FindFranchises");
                                        fragmentTransaction.addToBackStack("FindFranchises");
                                        fragmentTransaction.commitAllowingStateLoss();

                                    }
                                }).show();
                    }
                } else {
                    try {
                        if (json.has("results")) {

                            state = json.getJSONArray("results");

                            if (state.length() > 0) {
                                SearchHistoryFranchiseClass shc = new SearchHistoryFranchiseClass(ma.getApplicationContext());
                                State stateObj[] = new State[state.length()];
                                String lastState[] = new String[1];
                                lastState[0] = shc.getLastSearchState(ma.getApplicationContext());
                                int location[] = new int[1];
                                location[0] = 0;

                                if(lastState[0].equals("")){
                                    lastState[0] = "CA";
                                    setFinalState(ma, v, lastState, stateObj, location, stateGeo);
                                }else {
                                    setFinalState(ma, v, lastState, stateObj, location, stateGeo);
                                }


                            } else {
                                // An empty array requests the states again through this same
                                // non-geolocation path.
                                setStateSpinner2(v, ma);
                            }

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }

        });
    }

    /**
     * Fills stateObj from the shared state array with one State per row at the same index, and
     * picks the row to preselect. Callers must assign the state field first and pass a stateObj of
     * exactly state.length() slots. A state_code equal to lastState[0] sets the index, and a
     * state_name equal to stateGeo sets it too and rewrites lastState[0]. Each match overwrites
     * earlier ones, so the last matching row wins. With no match, index 0 is selected; with CA
     * found at index 4, the spinner opens on row 4.
     */
    public void setFinalState(Activity ma, View v, String[] lastState, State[] stateObj, int[] location, String stateGeo){
        for(int a=0; a < state.length();a++) {

            try {
                JSONObject stateRow = state.getJSONObject(a);
                String stateId = stateRow.getString("state_id");
                String stateName = stateRow.getString("state_name");
                String stateCode = stateRow.getString("state_code");

                // A row that throws JSONException leaves a null slot at its index.
                stateObj[a] = new State();
                stateObj[a].setState(stateName);
                stateObj[a].setStateId(stateId);
                stateObj[a].setStateCode(stateCode);



                if(lastState[0].equals(stateCode)){

                    location[0] = a;
                    selectedState = stateName;
                }

                Log.i("Test","stateGeo="+stateGeo+"/name="+stateName);
                if(stateGeo.equals(stateName)){

                    location[0] = a;
                    selectedState = stateName;
                    lastState[0] = stateCode;
                    Log.i("Test","lastSelectedState="+a);
                    Log.i("Test","lastState="+lastState[0]);
                    Log.i("Test","selectedState="+selectedState);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }



        }

        stateSpinner = (Spinner) v.findViewById(R.id.stateSpinner);
        // No extra first row here, unlike categories, so spinner positions equal indexes in the
        // response.
        stateAdapter = new StateSpinAdapter(ma, R.layout.custom_spinner, stateObj);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);

        stateAdapter.notifyDataSetChanged();
        // attaching data adapter to spinner
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setSelection(location[0]);
        // A zero-duration timer, so onFinish follows right after start and swaps the progress bar
        // for the arrow.
        new CountDownTimer(0, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
            }
        }.start();
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                State state = stateAdapter.getItem(position);

                // The state name, id and code are written together here from the picked row, so
                // the ids and code always come from the spinner's own selection.
                selectedState = stateAdapter.getItem(position).getState();
                selectedStateId = stateAdapter.getItem(position).getStateId();
                selectedStateCode = stateAdapter.getItem(position).getStateCode();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the investment levels and builds their spinner, with All Levels (min and max 0) as row
     * 0 and the saved min/max pair preselected.
     */
    public void setInvestmentSpinner(View v, final Activity ma){
        SearchFranchiseClass.getInvestment(ma.getApplicationContext(), ma, new SearchFranchiseClass.SearchClassCallback() {
            @Override
            public void perform(Boolean pass, JSONObject json) {
                if (json == null) {
                    if(MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivity());

                        builder.setMessage("We were unable to connect to the remote data successfully. Please try again.")

                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, new FindFranchise(), "FindFranchise");
                                        fragmentTransaction.addToBackStack("FindFranchise");
                                        fragmentTransaction.commitAllowingStateLoss();

                                    }
                                }).show();
                    }
                } else {
                    try {
                        if (json.has("results")) {

                            investment = json.getJSONArray("results");

                            if (investment.length() > 0) {
                                // The saved range comes from SearchHistoryClass, the same class
                                // onClick passes the last search values to, while the other
                                // spinners read SearchHistoryFranchiseClass.
                                SearchHistoryClass shc = new SearchHistoryClass(ma.getApplicationContext());
                                String lastMin = shc.getLastSearchInvestmentMin(ma.getApplicationContext());
                                String lastMax = shc.getLastSearchInvestmentMax(ma.getApplicationContext());
                                String display;
                                String maxValue;
                                String minValue;
                                // Response row b goes to slot b+1, after All Levels. A row counts
                                // as the saved one only when both min_value and max_value equal
                                // the stored strings; for example, a stored 50000 and 100000 match
                                // only a row with exactly those two strings.
                                Investment investmentObj[] = new Investment[investment.length() + 1];
                                investmentObj[0] = new Investment();
                                investmentObj[0].setInvestment("All Levels");
                                investmentObj[0].setMinValue("0");
                                investmentObj[0].setMaxValue("0");
                                int location = 0;


                                if (lastMin.equals("0") && lastMax.equals("0")) {

                                }

                                for (int b = 0; b < investment.length(); b++) {

                                    try {
                                        JSONObject investmentRow = investment.getJSONObject(b);
                                        minValue = investmentRow.getString("min_value");
                                        display = investmentRow.getString("display_value");
                                        maxValue = investmentRow.getString("max_value");
                                        investmentObj[b + 1] = new Investment();
                                        investmentObj[b + 1].setInvestment(display);
                                        investmentObj[b + 1].setMinValue(minValue);
                                        investmentObj[b + 1].setMaxValue(maxValue);

                                        if (lastMin.equals(minValue) && lastMax.equals(maxValue)) {

                                            location = b + 1;
                                            selectedInvestment = display;
                                        }


                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }

                                }
                                investmentSpinner = (Spinner) v.findViewById(R.id.investmentSpinner);
                                investmentAdapter = new InvestmentSpinAdapter(ma, R.layout.custom_spinner, investmentObj);
                                investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);

                                investmentAdapter.notifyDataSetChanged();
                                // attaching data adapter to spinner
                                investmentSpinner.setAdapter(investmentAdapter);
                                investmentSpinner.setSelection(location);
                                // The same one-millisecond timer as for categories: it hides the
                                // investment progress bar and shows its arrow once the adapter is
                                // attached.
                                new CountDownTimer(1, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        investmentbar.setVisibility(View.GONE);
                                        investmentDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // On selecting a spinner item
                                        Investment investment = investmentAdapter.getItem(position);

                                        // Min and max stay the strings the server sent; they are
                                        // passed to searchFranchise and saved without being
                                        // parsed.
                                        selectedInvestment = investmentAdapter.getItem(position).getInvestment();
                                        selectedMaxValue = investmentAdapter.getItem(position).getMaxValue();
                                        selectedMinValue = investmentAdapter.getItem(position).getMinValue();

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            } else {
                                // An empty array requests the investment levels again.
                                setInvestmentSpinner(v, ma);
                            }

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }

        });
    }

    /**
     * Hides the activity's shared loading spinner only when all three flags are true; otherwise it
     * does nothing.
     */
    public void allSet(){
        if(stateSet == true && investSet == true && catSet == true) {
            MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles every registered tap, but only when MainActivity.canClick allows it. On a tablet the
     * fragment removes itself and searches in place; on a phone the whole back stack is popped
     * before the search.
     */
    @Override
    public void onClick(View v) {

        if(((MainActivity)getActivity()).canClick()) {

            // isTablet is evaluated again here, so the branch follows the same screen rule used
            // when the layout was chosen.
            if (isTablet()) {
                switch (v.getId()) {
                    case R.id.closeBtn:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(FindFranchises.this).commit();
                        break;
                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");
                        break;
                    case R.id.blockerView:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(FindFranchises.this).commit();
                        break;
                    // The cart is a comma-separated string. Any non-empty value opens My List with
                    // a slide animation and a myList back-stack entry, while an empty cart passes
                    // CustomAlerts a one-element array holding 3.
                    case R.id.myListBtn:
                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cart = cartClass.getCart();
                        String cartEntries[] = cart.split(",");
                        if (cart.length() > 0) {
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            MyListFragment mlf = new MyListFragment();

                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, mlf, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int[] typeNone = new int[1];
                            typeNone[0] = 3;
                            CustomAlerts ca = new CustomAlerts();
                            ca.setAlert(MainActivity.getActivity(), typeNone);
                        }

                        break;
                    // Removes this fragment, then runs the search with the current ids and values;
                    // any field no spinner listener has set reaches searchFranchise as null.
                    case R.id.requestBtn:

                        // Timestamp as month/day/year followed by 24-hour hours:minutes, stored
                        // with the history entry.
                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        String date = df.format(Calendar.getInstance().getTime());
                        Log.i("Test", "date=" + date);

                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(FindFranchises.this).commit();
                        ((MainActivity) getActivity()).searchFranchise(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");

                        ((MainActivity) getActivity()).sortOn();
                        SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());

                        // values holds only ids, codes and range values; the display names go into
                        // the title instead.
                        JSONObject values = new JSONObject();
                        try {
                            values.put("selectedCatId", selectedCatId);
                            values.put("selectedMinValue", selectedMinValue);
                            values.put("selectedMaxValue", selectedMaxValue);
                            values.put("selectedStateCode", selectedStateCode);
                            values.put("selectedOrderids", selectedOrderids);
                            values.put("selectedTypeid", selectedTypeid);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject type = new JSONObject();
                        try {
                            type.put("type", "franchise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // For category Food, state Texas and investment All Levels, the title is
                        // Food - Texas - All Levels. A null name would print as null, so history
                        // is written only when all three names are set.
                        String title = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        if (selectedCategory != null && selectedState != null && selectedInvestment != null) {
                            searchHistory.setHistory(title, values.toString(), type.toString(), date);
                            searchHistory.setLastSearch(MainActivity.getActivity(), values);
                        }

                        break;

                }
            } else {
                // Phone branch: the request button pops the stack before searching, and the menu
                // button is handled here only.
                switch (v.getId()) {
                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");
                        break;
                    case R.id.myListBtn:
                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cart = cartClass.getCart();
                        String cartEntries[] = cart.split(",");
                        if (cart.length() > 0) {
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            MyListFragment mlf = new MyListFragment();

                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, mlf, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int[] typeNone = new int[1];
                            typeNone[0] = 3;
                            CustomAlerts ca = new CustomAlerts();
                            ca.setAlert(MainActivity.getActivity(), typeNone);
                        }

                        break;
                    // Opens the activity's second menu.
                    case R.id.menu2Btn:
                        Log.i("Test", "menu2Btn Hit");
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;
                    case R.id.requestBtn:
                        // Pops every back-stack entry before the search starts.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        String date = df.format(Calendar.getInstance().getTime());
                        Log.i("Test", "date=" + date);
                        ((MainActivity) getActivity()).searchFranchise(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");

                        ((MainActivity) getActivity()).sortOn();
                        SearchHistoryClass searchHistory = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());

                        JSONObject values = new JSONObject();
                        try {
                            values.put("selectedCatId", selectedCatId);
                            values.put("selectedMinValue", selectedMinValue);
                            values.put("selectedMaxValue", selectedMaxValue);
                            values.put("selectedStateCode", selectedStateCode);
                            values.put("selectedOrderids", selectedOrderids);
                            values.put("selectedTypeid", selectedTypeid);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject type = new JSONObject();
                        try {
                            type.put("type", "franchise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Built the same way as on tablets and saved under the same condition that
                        // all three display names are non-null.
                        String title = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        if (selectedCategory != null && selectedState != null && selectedInvestment != null) {
                            searchHistory.setHistory(title, values.toString(), type.toString(), date);
                            searchHistory.setLastSearch(MainActivity.getActivity(), values);
                        }
                        Log.i("Test", "PreSearch=" + selectedCategory + "," + selectedState + "," + selectedInvestment);

                        MainActivity.getActivity().getFragmentManager().popBackStack();

                        break;

                }
            }
        }
    }

    /**
     * Forwards a Uri to the attached activity; while mListener is null, between onDetach and the
     * next onAttach, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The hosting activity must implement OnFragmentInteractionListener; otherwise attaching
     * throws ClassCastException with the activity's description in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mListener = null;
    }

    /**
     * Shows the number of comma-separated cart entries in the header badge, so a cart of 12,45,78
     * shows 3 and an empty cart shows 0. On tablets it also relabels the request button.
     */
    public void badgeUpdate(View v){
        ImageView myListImg = (ImageView) v.findViewById(R.id.navListImg);
        TextView myListNum = (TextView) v.findViewById(R.id.myListNum);
        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);
        CartClass cl = new CartClass(MainActivity.getActivity().getApplicationContext());
        String getCart = cl.getCart();
        if (getCart.length() > 0) {
            Log.i("Test","More than one in Cart");
            String[] cartEntries = getCart.split(",");
            if (cartEntries.length > 0) {
                if (isTablet()) {
                    myListNum.setText("" + cartEntries.length);
                    requestBtn.setText("Request Information");
                }else{
                    myListNum.setText("" + cartEntries.length);
                }

            } else {
                if (isTablet()) {
                    myListNum.setText("0");

                } else {
                    myListNum.setText("0");
                }
            }
        } else {
            myListNum.setText("0");
        }
    }

    /**
     * Implemented by the hosting activity, as onAttach enforces; onButtonPressed is the only
     * caller in this file.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
