/*
 * Builds the quick business search screen. It has three spinners for industry, state and
 * asking-price range, and turns their choices into a search request when the request button is
 * tapped. onCreateView inflates a tablet or phone layout, fills the category and state spinners
 * inside SearchClass callbacks, and fills the price spinner from a fixed table; each spinner
 * preselects the row remembered by SearchHistoryClass. The spinner listeners write the selected*
 * fields, which onClick reads to build the request JSON, hand it to MainActivity.search and record
 * it in search history. The stateSet, investSet and catSet flags are shared by the three loaders,
 * and allSet hides MainActivity's progress spinner only once all three are true.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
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

public class FindFranchise extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the two newInstance arguments, set in onCreate only when arguments exist,
     * otherwise left null.
     */
    private String mParam1;
    private String mParam2;
    /**
     * The host activity cast in onAttach; it is null before attach and after onDetach, which is
     * why onButtonPressed checks it.
     */
    private OnFragmentInteractionListener mListener;
    Switch alertSwitch;
    ListView alertList;
    LinearLayout noView;
    private StateSpinAdapter stateAdapter;
    private InvestmentSpinAdapter investmentAdapter;
    private SpinAdapter dataAdapter;
    private SearchHistoryClass searchHistory;
    static DrawerLayout drawerLayout;
    /**
     * Latest industry array from the server; the category callback overwrites it on each load.
     */
    JSONArray cat = null;
    /**
     * Latest state array; both state callbacks assign it before calling setFinalState, which reads
     * this field rather than a parameter, so that order is required.
     */
    JSONArray state = null;
    JSONArray investment = null;

    /**
     * Display names; selectedCategory and selectedState can also be set while their spinners are
     * filled, and all three together form the history title in onClick.
     */
    String selectedCategory;
    String selectedState;
    String selectedInvestment;
    /**
     * Price bounds, category id and state id that go into the request JSON; each is written only
     * by its spinner's selection listener, so each stays null until that spinner reports a
     * selection.
     */
    String selectedMinValue;
    String selectedMaxValue;
    String selectedCatId;
    String selectedStateId;
    String selectedStateCode;
    String selectedOrderids = "";
    String selectedTypeid = "";

    View rootView;
    /**
     * Readiness flags read by allSet; they are boxed Booleans, so they must hold a value before
     * allSet unboxes them, which the constructor and onCreateView ensure.
     */
    Boolean stateSet;
    Boolean investSet;
    Boolean catSet;
    /**
     * Read from preferences in onCreateView with a default of 2; only the value 1 picks
     * setStateSpinner, and any other value picks setStateSpinner2.
     */
    int locationPermission;

    private Spinner catSpinner;
    private Spinner stateSpinner;
    private Spinner investmentSpinner;
    private ImageView catDropDownImg;
    private ImageView stateDropDownImg;
    private ImageView investmentDropDownImg;
    private ProgressBar categorybar;
    private ProgressBar statebar;
    private ProgressBar investmentbar;
    /**
     * Starts all three flags at false so that an allSet call made before onCreateView cannot unbox
     * a null.
     */
    public FindFranchise() {
        Boolean checkBool = false;
        stateSet = checkBool;
        investSet = checkBool;
        catSet = checkBool;
    }

    /**
     * Factory that packs both strings into the arguments bundle, which the framework keeps when it
     * recreates the fragment; onCreate reads them back from there.
     */
    public static FindFranchise newInstance(String param1, String param2) {
        FindFranchise fragment = new FindFranchise();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the no-argument constructor has no arguments, leaving both fields
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MainActivity mainActivity = MainActivity.getActivity();

        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);

        String firstTime = sharedPreferences.getString("firstStartCheck", "true");
        // A missing key yields 2, which sends the state load down the setStateSpinner2 branch
        // below.
        locationPermission = sharedPreferences.getInt("locationPermission", 2);
        View rootView;
        // Inflate the layout for this fragment

        if(isTablet()) {
            // On tablets the activity's progress spinner is shown here and stays visible until
            // allSet sees all three loaders finish.
            MainActivity.getActivity().spinner.setVisibility(View.VISIBLE);
            rootView = inflater.inflate(R.layout.fragment_find_franchise_tablet, container, false);
        } else {
            // Only the phone layout has the second menu and list buttons, so their listeners are
            // attached in this branch alone.
            rootView = inflater.inflate(R.layout.fragment_find_franchise, container, false);

            LinearLayout menu2Button = (LinearLayout) rootView.findViewById(R.id.menu2Btn);

            LinearLayout myListBtn = (LinearLayout) rootView.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);

            menu2Button.setOnClickListener(this);
        }

        // Reset each time a view is built, since the same fragment instance can create a new view
        // after returning from the back stack; otherwise flags left true from the previous view
        // would let allSet hide the spinner before the new loads finish.
        Boolean checkBool = false;
        stateSet = checkBool;
        investSet = checkBool;
        catSet = checkBool;

        // The request, body and advanced-search views exist in both layouts, and all of them route
        // taps to onClick.
        Button requestButton = (Button) rootView.findViewById(R.id.requestBtn);
        requestButton.setOnClickListener(this);
        LinearLayout bodyBtn = (LinearLayout) rootView.findViewById(R.id.bodyLayout);
        bodyBtn.setOnClickListener(this);

        TextView advBtn = (TextView) rootView.findViewById(R.id.advSearchBtn);
        advBtn.setOnClickListener(this);

        categorybar = (ProgressBar) rootView.findViewById(R.id.catProgressBar);
        catDropDownImg = (ImageView) rootView.findViewById(R.id.catDropDownImg);

        statebar = (ProgressBar) rootView.findViewById(R.id.stateProgressBar);
        stateDropDownImg = (ImageView) rootView.findViewById(R.id.stateDropDownImg);

        investmentbar = (ProgressBar) rootView.findViewById(R.id.investmentProgressBar);
        investmentDropDownImg = (ImageView) rootView.findViewById(R.id.investmentDropDownImg);

        // The category and state spinners are filled inside SearchClass callbacks, while
        // setInvestmentSpinner fills its spinner before returning, so investSet is always set by
        // the time onCreateView continues.
        setCategorySpinner(rootView, MainActivity.getActivity());
        if(locationPermission == 1) {
            setStateSpinner(rootView, MainActivity.getActivity());
        } else {
            setStateSpinner2(rootView, MainActivity.getActivity());
        }
        setInvestmentSpinner(rootView, MainActivity.getActivity());

        // The cart badge views are filled only on phones here.
        if(!isTablet()) {
            badgeUpdate(rootView);
        }

        // Both branches report the screen through MainActivity.fragmentSiteCat with the same
        // eVar26 and eVar27 values; the page name passed on phones has no space after the prefix.
        if(isTablet()) {
            HashMap<String, Object> infoMap = new HashMap<String, Object>();
            infoMap.put("eVar26", MainActivity.prefix + " Search");
            infoMap.put("eVar27", " Search");

            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Search", infoMap);
        } else {

            ((MainActivity) getActivity()).menuOn();
            HashMap<String, Object> infoMap = new HashMap<String, Object>();
            infoMap.put("eVar26", MainActivity.prefix + " Search"); // Section
            infoMap.put("eVar27", " Search"); // Sub-section


            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Search", infoMap);
        }
        return rootView;
    }

    /**
     * Treats the device as a tablet when the physical screen diagonal is at least 6.6 inches,
     * computed from the pixel count divided by dots per inch on each axis. For example, 1080 by
     * 1920 pixels at 420 dpi gives about 2.57 by 4.57 inches and a 5.24 inch diagonal, so a phone;
     * 1600 by 2560 at 320 dpi gives 5 by 8 inches and about 9.43, so a tablet. Any failure while
     * reading the metrics, such as getResources throwing when the fragment is detached, leaves the
     * result false.
     */
    public boolean isTablet() {
        boolean xlarge = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if (diagonalInches >= 6.6) {
                xlarge = true;
            } else {
                xlarge = false;
            }
        } catch (Throwable t) {

        }
        return xlarge;
    }

    /**
     * Requests the industry list, builds a Category array whose first entry is All Categories with
     * id 0, and binds it to catSpinner, preselecting the industry id last stored in search
     * history. A null result shows MainActivity's error alert, but only while the activity exists
     * and is not finishing. A JSON error in the outer structure is only printed, which leaves
     * catSet false, so allSet never hides the activity spinner for that load.
     */
    public void setCategorySpinner(final View rootView, final Activity activity) {


        SearchClass.getCategory(activity.getApplicationContext(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject result) {
                if(result == null) {
                    if (MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        MainActivity.getActivity().errorAlert();
                    }
                } else {
                    try {
                        // Path read from the response: bfsVariables-industries, then industries,
                        // then the industry array; each row needs industryId and name.
                        JSONObject bfsVariables = result.getJSONObject("bfsVariables-industries");
                        JSONObject industries = bfsVariables.getJSONObject("industries");

                        cat = industries.getJSONArray("industry");

                        Log.i("Test", "Catresults=" + cat.toString());
                        int lastSelectedCat = 0;
                        if (cat.length() > 0) {
                            SearchHistoryClass searchHistory = new SearchHistoryClass(activity.getApplicationContext());
                            String lastCat = searchHistory.getLastSearchCatBusiness(activity.getApplicationContext());
                            // One slot more than the server rows, since index 0 is the All
                            // Categories entry; the server row at index i goes to slot i + 1.
                            Category[] categorys = new Category[cat.length() + 1];
                            categorys[0] = new Category();
                            categorys[0].setCategory("All Categories");
                            categorys[0].setCatId("0");

                            for (int i = 0; i < cat.length(); i++) {
                                try {
                                    JSONObject categoryRow = cat.getJSONObject(i);

                                    String catId = categoryRow.getString("industryId");
                                    // The HTML entity for an apostrophe is turned back into the
                                    // character before display.
                                    String name = categoryRow.getString("name").replace("&#39;", "'");

                                    Log.i("Test", "id=" + catId);
                                    Log.i("Test", "Cat Name=" + name);

                                    categorys[i + 1] = new Category();
                                    categorys[i + 1].setCategory(name);
                                    categorys[i + 1].setCatId(catId);
                                    // Compared by industry id; if several rows carry the stored
                                    // id, the last one wins, and with no match the spinner starts
                                    // on slot 0.
                                    if(lastCat.equals(catId)) {
                                        // +1 offset for the default "All Categories" entry
                                        lastSelectedCat = i + 1;
                                        selectedCategory = name;
                                    }
                                } catch (JSONException e) {
                                    // A row missing industryId or name throws before its slot is
                                    // assigned, so that slot of the array stays null.
                                    e.printStackTrace();
                                }
                            }
                            catSpinner = (Spinner) rootView.findViewById(R.id.catSpinner);

                            dataAdapter = new SpinAdapter(activity, R.id.spinner_row_with_check, categorys);
                            dataAdapter.notifyDataSetChanged();
                            catSpinner.setAdapter(dataAdapter);
                            catSpinner.setSelection(lastSelectedCat);

                            // The 1 ms countdown hands the visual swap to onFinish, which hides
                            // the progress bar, shows the drop-down arrow, sets catSet and calls
                            // allSet.
                            new CountDownTimer(1, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }


                                public void onFinish() {
                                    categorybar.setVisibility(View.GONE);
                                    catDropDownImg.setVisibility(View.VISIBLE);
                                    catSet = true;
                                    allSet();

                                }
                            }.start();


                            catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view,
                                                           int position, long id) {

                                    dataAdapter.getItem(position);
                                    // Picking All Categories stores the name All Categories and
                                    // the id 0 for the request.
                                    selectedCategory = dataAdapter.getItem(position).getCategory();
                                    selectedCatId = dataAdapter.getItem(position).getCatId();

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            // An empty industry array starts the same request again by calling
                            // this method anew, and it repeats each time the list comes back
                            // empty.
                            setCategorySpinner(rootView, activity);
                        }

                    } catch (JSONException e) {
                        // A missing key in the outer path lands here; the spinner is then left
                        // unfilled and catSet stays false.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Requests the state list and picks the row to preselect. It uses the state id stored in
     * search history; when none is stored it uses the region from MainActivity's geoData,
     * upper-cased, or CA when there is no geoData or its region is empty. All three paths end in
     * setFinalState with the same arrays, which fills and binds the spinner. A null result shows
     * the error alert whenever the activity exists, without the finishing check the category
     * loader makes.
     */
    public void setStateSpinner(final View rootView, final Activity activity) {
        SearchClass.getStates(activity.getApplicationContext(), activity, new SearchClass.SearchClassCallback() {
            String stateGeo = "";
            @Override
            public void perform(Boolean success, JSONObject result) {
                if(result == null) {
                    if (MainActivity.getActivity() != null) {
                        MainActivity.getActivity().errorAlert();
                    }
                } else {
                    try {
                        Log.i("Test", "State result=" + result.toString());
                        JSONObject bfsVariables = result.getJSONObject("bfsVariables-states");
                        Log.i("Test", "State j2=" + bfsVariables.toString());
                        JSONObject statesObject = bfsVariables.getJSONObject( "states");
                        Log.i("Test", "State j3=" + statesObject.toString());
                        state = statesObject.getJSONArray( "state");
                        Log.i("Test", "State =" + state.toString());

                        if (state.length() > 0) {
                            final State[] states = new State[state.length()];
                            // One-element arrays hold values that setFinalState updates in place;
                            // lastState[0] may be a stored id, a region code or CA, and
                            // setFinalState matches it against both stateId and abbrev.
                            final String[] lastState = {new SearchHistoryClass(activity.getApplicationContext()).getLastSearchStateBusiness(activity.getApplicationContext())};
                            final int[] lastAppSelectedState = {0};
                            Log.i("Test", "State Spinner=" + lastState[0]);
                            if(lastState[0].equals("")) {
                                //Get Geo State
                                if(MainActivity.getActivity().geoData != null ) {

                                    // The region is upper-cased so that a lower-case region
                                    // compares equal to an upper-case abbreviation.
                                    lastState[0] = MainActivity.getActivity().geoData.getRegion().toUpperCase();
                                    if(lastState[0] == null || lastState[0].equals("")) {
                                        lastState[0] = "CA";
                                    }
                                    setFinalState(activity, rootView, lastState, states, lastAppSelectedState, stateGeo);
                                } else {
                                    lastState[0] = "CA";
                                    setFinalState(activity, rootView, lastState, states, lastAppSelectedState, stateGeo);
                                }
                            } else {
                                setFinalState(activity, rootView, lastState, states, lastAppSelectedState, stateGeo);
                            }
                        } else {
                            // An empty state array repeats the request through this same method.
                            setStateSpinner(rootView, activity);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Follows the same selection rules as setStateSpinner but without its logging; onCreateView
     * chooses it whenever the stored location permission is not 1. An empty state array falls
     * through to setStateSpinner, so any repeat uses the logging loader.
     */
    public void setStateSpinner2(final View rootView, final Activity activity) {
        SearchClass.getStates(activity.getApplicationContext(), activity, new SearchClass.SearchClassCallback() {
            String stateGeo = "";
            @Override
            public void perform(Boolean success, JSONObject result) {
                if(result == null) {
                    if (MainActivity.getActivity() != null) {
                        MainActivity.getActivity().errorAlert();
                    }
                } else {
                    try {
                        JSONObject bfsVariables = result.getJSONObject("bfsVariables-states");
                        JSONObject statesObject = bfsVariables.getJSONObject( "states");
                        state = statesObject.getJSONArray( "state");

                        if (state.length() > 0) {
                            final State[] states = new State[state.length()];
                            final String[] lastState = {new SearchHistoryClass(activity.getApplicationContext()).getLastSearchStateBusiness(activity.getApplicationContext())};
                            final int[] lastAppSelectedState = {0};
                            if(lastState[0].equals("")) {
                                //Get Geo State
                                if(MainActivity.getActivity().geoData != null ) {

                                    lastState[0] = MainActivity.getActivity().geoData.getRegion().toUpperCase();
                                    if(lastState[0] == null || lastState[0].equals("")) {
                                        lastState[0] = "CA";
                                    }
                                    setFinalState(activity, rootView, lastState, states, lastAppSelectedState, stateGeo);
                                } else {
                                    lastState[0] = "CA";
                                    setFinalState(activity, rootView, lastState, states, lastAppSelectedState, stateGeo);
                                }
                            } else {
                                setFinalState(activity, rootView, lastState, states, lastAppSelectedState, stateGeo);
                            }
                        } else {
                            setStateSpinner(rootView, activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Turns the state field into State objects in the states array, binds them to stateSpinner and
     * preselects lastAppSelectedState[0]. The array arguments are filled in place, and states must
     * have one slot per entry of the state field. For each row the last match wins: if rows 4 and
     * 9 both match lastState[0], row 9 is preselected, and with no match row 0 is used.
     */
    public void setFinalState(Activity activity, View rootView, final String[] lastState, final State[] states, final int[] lastAppSelectedState, String stateGeo) {
        for (int i = 0; i < state.length(); i++) {
            try {
                JSONObject stateRow = state.getJSONObject(i);

                String stateId = stateRow.getString("stateId");
                String name = stateRow.getString("name");
                String abbrev = stateRow.getString("abbrev");

                // A row missing stateId, name or abbrev throws before this line, leaving states[i]
                // null for the adapter.
                states[i] = new State();
                states[i].setState(name);
                states[i].setStateId(stateId);
                states[i].setStateCode(abbrev);

                // Matches the remembered value (a stateId) or the location's state code. A match
                // also sets selectedState to that name.
                if(lastState[0].equals(stateId) || lastState[0].equals(abbrev)) {
                    lastAppSelectedState[0] = i;
                    selectedState = name;
                }

                // A row whose name equals stateGeo is also selected, and lastState[0] becomes its
                // abbreviation; because this check runs after the first one, a later row matched
                // either way can still replace the earlier choice.
                if(stateGeo.equals(name)) {
                    lastAppSelectedState[0] = i;
                    selectedState = name;
                    lastState[0] = abbrev;
                    Log.i("Test", "lastSelectedState=" + i);
                    Log.i("Test", "lastState=" + lastState[0]);
                    Log.i("Test", "selectedState=" + selectedState);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stateSpinner = (Spinner) rootView.findViewById(R.id.stateSpinner);

        // Unlike the category adapter, the state and price adapters use a separate drop-down row
        // layout.
        stateAdapter = new StateSpinAdapter(activity, R.layout.custom_spinner, states);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setSelection(lastAppSelectedState[0]);
        // A zero-length countdown makes start() call onFinish straight away, so the arrow replaces
        // the progress bar and stateSet turns true before the listener below is attached.
        new CountDownTimer(0, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
                stateSet = true;
                allSet();

            }
        }.start();


        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                stateAdapter.getItem(position);
                // selectedStateId goes into the request JSON; selectedStateCode is kept alongside
                // it for the chosen row.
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
     * Builds the six fixed price ranges from three parallel arrays, where index i of the display,
     * minimum and maximum arrays describes one row. It preselects the row matching the last stored
     * bounds, and it runs entirely inline, with no server request.
     */
    public void setInvestmentSpinner(View rootView, Activity activity) {
        final int[] lastIndex = {0};
        String[] investDisplay = {"Search All Price Ranges", "Asking $100,000 and lower", "Asking $250,000 and lower", "Asking $500,000 and lower", "Asking $1,000,000 and lower", "Asking $1,000,001 and higher"};
        // The minimum is 0 for every row but the last, whose 1000000 paired with an empty max
        // forms the and-higher range.
        String[] investmentMin = {"0", "0", "0", "0", "0", "1000000"};
        // An empty max means no upper bound, for all price ranges and for "and higher".
        String[] investmentMax = {"", "100000", "250000", "500000", "1000000", ""};

        // Sized from the display array, so the minimum and maximum arrays must keep the same
        // length or the loop indexes past them.
        final Investment[] investments = new Investment[investDisplay.length];

        SearchHistoryClass storeHistory = new SearchHistoryClass(activity.getApplicationContext());
        String lastSelectedMin = storeHistory.getLastSearchInvestmentMinBusiness(activity.getApplicationContext());
        String lastSelectedMax = storeHistory.getLastSearchInvestmentMaxBusiness(activity.getApplicationContext());
        for (int i = 0; i < investDisplay.length; i++) {
            investments[i] = new Investment();
            investments[i].setInvestment(investDisplay[i]);
            investments[i].setMinValue(investmentMin[i]);
            investments[i].setMaxValue(investmentMax[i]);

            // The stored maximum is compared, and an empty one with the stored minimum too, so at
            // most one row matches; for example, a stored max of "250000" restores row 2, and an
            // empty max with a min of "1000000" row 5. With no match, row 0 is used.
            if(lastSelectedMax.equals(investmentMax[i]) && (!lastSelectedMax.equals("") || lastSelectedMin.equals(investmentMin[i]))) {
                // A stored max of 100000 restores row 1 whatever the stored min, while an empty
                // max with min 0 matches row 0 only, since row 5 needs min 1000000.
                lastIndex[0] = i;
            }
        }

        investmentSpinner = (Spinner) rootView.findViewById(R.id.investmentSpinner);

        investmentAdapter = new InvestmentSpinAdapter(activity, R.layout.custom_spinner, investments);
        investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        investmentAdapter.notifyDataSetChanged();
        investmentSpinner.setAdapter(investmentAdapter);
        investmentSpinner.setSelection(lastIndex[0]);

        // With nothing to wait for, the progress bar is replaced at once and allSet is checked.
        investmentbar.setVisibility(View.GONE);
        investmentDropDownImg.setVisibility(View.VISIBLE);
        investSet = true;
        allSet();


        investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                investmentAdapter.getItem(position);
                selectedInvestment = investmentAdapter.getItem(position).getInvestment();
                // The empty max of rows 0 and 5 is passed on unchanged as AskPriceHigh.
                selectedMaxValue = investmentAdapter.getItem(position).getMaxValue();
                selectedMinValue = investmentAdapter.getItem(position).getMinValue();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Hides MainActivity's progress spinner once the category, state and price spinners have all
     * reported ready. Each loader calls this after setting its own flag, so whichever finishes
     * last hides it. INVISIBLE keeps the spinner's layout space.
     */
    public void allSet() {
        if(stateSet && investSet && catSet) {
            MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every tap goes through MainActivity.canClick first and is ignored when it returns false.
     * Tablets and phones use separate switches: both handle advanced search, my list and request;
     * tablets also handle close and blocker views that remove this fragment, and phones handle the
     * second menu button.
     */
    @Override
    public void onClick(View v) {
        if(MainActivity.getActivity().canClick()) {
            if (isTablet()) {
                switch (v.getId()) {
                    case R.id.closeBtn:
                        // Removes only this fragment; the back stack is left as it is.
                        MainActivity.getActivity().getFragmentManager().beginTransaction()
                                .remove(this)
                                .commit();
                        break;

                    case R.id.advSearchBtn:
                        // If the advanced search fragment is already showing, the tap does
                        // nothing.
                        Fragment advSearch = getFragmentManager().findFragmentByTag("advancedSearch");

                        if (advSearch != null && advSearch.isVisible()) {
                        } else {
                            // Popping with a null name and the inclusive flag clears the whole
                            // back stack, so the advanced search transaction pushed next becomes
                            // its only entry.
                            getFragmentManager().popBackStack ( null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            if (isTablet()) {
                                // Replace whatever is in the fragment_container view with this fragment,
                                // and add the transaction to the back stack so the user can navigate back

                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                final advancedSearch advSearchFragment = new advancedSearch();


                                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                transaction.replace(R.id.fragment_container, advSearchFragment, "advancedSearch");
                                transaction.addToBackStack("advancedSearch");

                                // commitAllowingStateLoss does not throw if the activity has
                                // already saved its state, but the transaction can then be lost on
                                // restore.
                                transaction.commitAllowingStateLoss();
                            } else {
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                final advancedSearch advSearchFragment = new advancedSearch();

                                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                // Replace whatever is in the fragment_container view with this fragment,
                                // and add the transaction to the back stack
                                transaction.replace(R.id.fragment_container, advSearchFragment, "advancedSearch");
                                transaction.addToBackStack("advancedSearch");

                                // Commit the transaction
                                transaction.commitAllowingStateLoss();
                            }
                        }
                        break;

                    case R.id.blockerView:
                        MainActivity.getActivity().getFragmentManager().beginTransaction()
                                .remove(this)
                                .commit();
                        break;

                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");

                        break;

                    case R.id.myListBtn:
                        CartClass listClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        // The cart is a comma-separated string; an empty string means nothing is
                        // saved, which shows alert 3 instead of opening the list.
                        final String cart = listClass.getCart();
                        String[] cartArray = cart.split(",");

                        //Call Franchise List
                        if (cart.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            final MyListFragment myList = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            // Added under the tag HELLO while the back stack entry is named
                            // myList, so a lookup by tag must use HELLO.
                            transaction.replace(R.id.fragment_container, myList, "HELLO");
                            transaction.addToBackStack("myList");
                            // Commit the transaction
                            transaction.commitAllowingStateLoss();
                        } else {
                            int[] alertNumArray = new int[1];
                            alertNumArray[0] = 3;
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertNumArray);
                        }
                        break;

                    case R.id.requestBtn:

                        // Timestamp for the history entry, written as month/day/year with 24-hour
                        // time in the default locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");

                        String dateString = sdf.format(Calendar.getInstance().getTime());

                        Log.i("Test", "date=" + dateString);

                        //REMOVE ADV STATUS FOR NEXT TIME
                        MainActivity.getActivity().advanvedSearch = false;


                        // Request body built from the spinner selections; org.json drops a key
                        // whose value is null, so an unset id or bound is left out rather than
                        // sent. The remaining filters are sent empty, and paging is fixed at 30
                        // records starting from record 1.
                        JSONObject recentSearch = new JSONObject();
                        try {
                            recentSearch.put("IndustryId", selectedCatId);
                            recentSearch.put("AskPriceLow", selectedMinValue);
                            recentSearch.put("AskPriceHigh", selectedMaxValue);
                            recentSearch.put("StateId", selectedStateId);
                            recentSearch.put("RegionId", "");
                            recentSearch.put("City", "");
                            recentSearch.put("CountyId", "");
                            recentSearch.put("Keyword", "");
                            recentSearch.put("ListNumber", "");
                            recentSearch.put("TimeFrame", "");
                            recentSearch.put("Price", "");
                            recentSearch.put("FranchiseResale", "");
                            recentSearch.put("OwnerFinance", "");
                            recentSearch.put("SortBy", "");
                            recentSearch.put("ReturnRecCount", "30");
                            recentSearch.put("StartingRec", "1");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Stored with the history entry to mark it as a business search.
                        final JSONObject orderTypeBusinessObject = new JSONObject();
                        try {
                            orderTypeBusinessObject.put("type", "business");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // drawingTable is set before search on tablets only.
                        MainActivity.getActivity().drawingTable = true;
                        MainActivity.getActivity().search(recentSearch);

                        MainActivity.getActivity().sortOn();

                        SearchHistoryClass history = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                        String recentTitle = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        // Tablets record history only when all three names are known, so a saved
                        // title never contains the text null.
                        if(selectedCategory == null || selectedState == null || selectedInvestment == null) {

                        } else {
                            history.setHistory(recentTitle, recentSearch.toString(), orderTypeBusinessObject.toString(), dateString);
                            history.setLastBusinessSearch(MainActivity.getActivity(), recentSearch);
                        }

                        // Pops the top back stack entry once the search has been started and
                        // recorded.
                        MainActivity.getActivity().getFragmentManager().popBackStack();
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.advSearchBtn:
                        Fragment advSearch = getFragmentManager().findFragmentByTag("advancedSearch");

                        if (advSearch != null && advSearch.isVisible()) {

                        } else {
                            // The same clear-then-push sequence as the tablet advanced-search
                            // case.
                            getFragmentManager().popBackStack ( null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            final advancedSearch advSearchFragment = new advancedSearch();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack
                            transaction.replace(R.id.fragment_container, advSearchFragment, "advancedSearch");
                            transaction.addToBackStack("advancedSearch");

                            // Commit the transaction
                            transaction.commitAllowingStateLoss();
                        }
                        break;

                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");
                        break;

                    // menu2Btn exists only in the phone layout, which is why only this switch
                    // handles it.
                    case R.id.menu2Btn:
                        Log.i("Test", "menu2Btn Hit");
                        ((MainActivity)getActivity()).secondMenuClick();
                        break;

                    case R.id.myListBtn:
                        CartClass listClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        final String cart = listClass.getCart();
                        String[] cartArray = cart.split(",");

                        //Call Franchise List
                        if(cart.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            final MyListFragment myList = new MyListFragment();
                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myList, "HELLO");
                            transaction.addToBackStack("myList");
                            // Commit the transaction
                            transaction.commitAllowingStateLoss();
                        } else {
                            int[] alertNumArray = new int[1];
                            alertNumArray[0] = 3;
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertNumArray);
                        }
                        break;

                    // Unlike the tablet case, sortOn runs before search, drawingTable is not set,
                    // and history is written even when a name is null, in which case the title
                    // holds the text null.
                    case R.id.requestBtn:
                        //Create Search String
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");

                        String dateString = sdf.format(Calendar.getInstance().getTime());

                        Log.i("Test", "date=" + dateString);

                        //REMOVE ADV STATUS FOR NEXT TIME
                        MainActivity.getActivity().advanvedSearch = false;

                        ((MainActivity)getActivity()).sortOn();

                        SearchHistoryClass history = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());

                        JSONObject recentSearch = new JSONObject();
                        try {
                            recentSearch.put("IndustryId", selectedCatId);
                            recentSearch.put("AskPriceLow", selectedMinValue);
                            recentSearch.put("AskPriceHigh", selectedMaxValue);
                            recentSearch.put("StateId", selectedStateId);
                            recentSearch.put("RegionId", "");
                            recentSearch.put("City", "");
                            recentSearch.put("CountyId", "");
                            recentSearch.put("Keyword", "");
                            recentSearch.put("ListNumber", "");
                            recentSearch.put("TimeFrame", "");
                            recentSearch.put("Price", "");
                            recentSearch.put("FranchiseResale", "");
                            recentSearch.put("OwnerFinance", "");
                            recentSearch.put("SortBy", "");
                            recentSearch.put("ReturnRecCount", "30");
                            recentSearch.put("StartingRec", "1");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final JSONObject orderTypeBusinessObject = new JSONObject();
                        try {
                            orderTypeBusinessObject.put("type", "business");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ((MainActivity)getActivity()).search(recentSearch);
                        String recentTitle = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        Log.i("Test", "PreSearch=" + selectedCategory + "," + selectedState + "," + selectedInvestment);
                        // The last-search record is written before the history entry here, the
                        // reverse of the tablet order.
                        history.setLastBusinessSearch(MainActivity.getActivity(), recentSearch);
                        history.setHistory(recentTitle, recentSearch.toString(), orderTypeBusinessObject.toString(), dateString);
                        // Checked because the pop goes through the static activity reference.
                        if(MainActivity.getActivity() != null) {
                            MainActivity.getActivity().getFragmentManager().popBackStack();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Forwards a Uri to the host activity, but only while one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Requires the host activity to implement OnFragmentInteractionListener; any other activity
     * fails attach with a ClassCastException whose message names it.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * Shows the number of comma-separated cart entries in myListNum: a cart of a,b,c shows 3, and
     * an empty cart shows 0. split drops trailing empty strings, so a cart made only of commas
     * yields no elements and also shows 0. On tablets it also relabels the request button when the
     * cart has entries.
     */
    public void badgeUpdate(View currentView) {

        ImageView navListImg = (ImageView) currentView.findViewById(R.id.navListImg);
        TextView myListNum = (TextView) currentView.findViewById(R.id.myListNum);

        Button requestButton = (Button) currentView.findViewById(R.id.requestBtn);

        CartClass listClass = new CartClass(MainActivity.getActivity().getApplicationContext());
        String cart = listClass.getCart();
        if(cart.length() > 0) {
            Log.i("Test", "More than one in Cart");
            String[] cartArray = cart.split(",");
            if(cartArray.length > 0) {
                if(isTablet()) {
                    myListNum.setText("" + cartArray.length);
                    requestButton.setText("Request Information");
                } else {
                    myListNum.setText("" + cartArray.length);
                }
            } else {
                if(isTablet()) {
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
