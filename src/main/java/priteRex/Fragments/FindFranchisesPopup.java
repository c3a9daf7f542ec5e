/*
 * Shows the franchise search form as an overlay fragment, with a tablet or phone layout chosen by
 * screen diagonal. Creating the view starts three independent requests through
 * SearchFranchiseClass for categories, states and investment ranges. Each callback fills a
 * spinner, preselects the last saved choice, swaps its progress bar for a drop-down arrow, and
 * from then on copies each spinner pick into the shared selected* fields. onClick reads those
 * fields when the request button is tapped: it starts the search on MainActivity, saves a history
 * entry and the last search, and closes the overlay. The close button and the blocker view also
 * close it.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.RelativeLayout;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFranchisesPopup extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Spinners are looked up and given adapters only inside the network callbacks, so they stay
     * null until the matching list has loaded.
     */
    private Spinner catSpinner, stateSpinner, investmentSpinner;
    private StateSpinAdapter stateAdapter;
    private InvestmentSpinAdapter investmentAdapter;
    private SpinAdapter dataAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Each progress bar shows until its list loads; the callback then hides it and shows the
     * matching drop-down image.
     */
    private ProgressBar categorybar, statebar,investmentbar;
    private ImageView catDropDownImg, stateDropDownImg,investmentDropDownImg;
    private SearchHistoryClass searchHistory;
    Switch alertSwitch;
    ListView alertList;
    LinearLayout noView;
    /**
     * Raw "results" arrays from the three requests. setFinalState iterates the state field, so it
     * must only run after the states callback has assigned it.
     */
    JSONArray cat = null;
    JSONArray state = null;
    JSONArray investment = null;
    View rootView;
    /**
     * Filled by the spinner listeners (and the two display labels also from search history) and
     * read by onClick when the request button is tapped; they stay null until a value is set.
     */
    String selectedCategory, selectedCatId, selectedState, selectedStateId, selectedInvestment;
    String selectedMaxValue, selectedMinValue, selectedStateCode;
    static DrawerLayout drawerLayout;
    /**
     * Sent with every search and stored in the saved last-search JSON; this class never changes
     * them from the empty string.
     */
    String selectedOrderids = "";
    String selectedTypeid  = "";
    int locationPermission;
    /**
     * Reset to false in onCreateView; allSet hides the activity's spinner only when all three are
     * true.
     */
    Boolean stateSet = false;
    Boolean investSet = false;
    Boolean catSet = false;
    public FindFranchisesPopup() {
        // Required empty public constructor
    }

    /**
     * Standard factory: the strings go into the arguments Bundle rather than fields, so they are
     * restored with the fragment when the system recreates it.
     */
    public static FindFranchisesPopup newInstance(String param1, String param2) {
        FindFranchisesPopup fragment = new FindFranchisesPopup();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the no-arg constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Reads the "FranCostPref" store through MainActivity's static accessor.
        // locationPermission defaults to 2 when unset; only a stored value of 1 selects the state
        // list that may use geolocation.
        SharedPreferences prefs = MainActivity.getActivity().getSharedPreferences("FranCostPref",Context.MODE_PRIVATE);
        String firstStartCheck = prefs.getString("firstStartCheck", "true");
        locationPermission = prefs.getInt("locationPermission", 2);
        View v;
        // Both layouts must define every view id used below, because the lookups are not
        // null-checked.
        if(isTablet()){
            v = inflater.inflate(R.layout.fragment_find_franchises_tablet, container, false);
        }else{
            v = inflater.inflate(R.layout.fragment_find_franchises_popup, container, false);
        }


        // The flags are cleared on every view creation, so a recreated view does not inherit the
        // readiness of an earlier one.
        stateSet = false;
        investSet = false;
        catSet = false;
        Button allQuotesBtn = (Button) v.findViewById(R.id.requestBtn);
        allQuotesBtn.setOnClickListener(this);
        categorybar = v.findViewById(R.id.catProgressBar);
        catDropDownImg = v.findViewById(R.id.catDropDownImg);
        statebar = v.findViewById(R.id.stateProgressBar);
        stateDropDownImg = v.findViewById(R.id.stateDropDownImg);
        investmentbar = v.findViewById(R.id.investmentProgressBar);
        investmentDropDownImg = v.findViewById(R.id.investmentDropDownImg);

        RelativeLayout blockerView = v.findViewById(R.id.blockerView);
        blockerView.setOnClickListener(this);
        ImageView closeButton = v.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(this);
        // The three loaders run in parallel and may finish in any order; each one writes only its
        // own spinner, progress bar and selection fields.
        setCategorySpinner(v, MainActivity.getActivity());
        if (locationPermission == 1){
            setStateSpinner(v, MainActivity.getActivity());
        } else {
            setStateSpinner2(v, MainActivity.getActivity());
        }
        setInvestmentSpinner(v, MainActivity.getActivity());
        // Reports the screen view to analytics with the same eVar26 and eVar27 values in both
        // branches. The tablet page name puts a space between the prefix and "Search"; the phone
        // name does not. The phone branch also turns the activity's menu on first.
        if(isTablet()) {
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("eVar26", MainActivity.prefix+" Search");
            contextData.put("eVar27", " Search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+ " " + "Search" ,contextData);
        }else {
            ((MainActivity) getActivity()).menuOn();
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("eVar26", MainActivity.prefix+" Search" );
            contextData.put("eVar27", " Search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+ "Search" ,contextData);
        }
        return v;
    }

    /**
     * Computes the physical diagonal in inches from pixel counts and dots per inch. Example:
     * 1080x1920 at 420 dpi gives 2.57 by 4.57 inches, about 5.2 diagonal, so phone; 1600x2560 at
     * 320 dpi gives 5 by 8, about 9.4, so tablet. Any Throwable while reading metrics yields
     * false.
     */
    public boolean isTablet() {
        boolean isTab = false;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            isTab = size >= 6.6;
        } catch(Throwable t) {
        }
        return isTab;
    }



    /**
     * Loads categories asynchronously and builds the category spinner inside the callback, so
     * nothing about the spinner exists when this method returns.
     */
    public void setCategorySpinner(final View v, final Activity a){
        SearchFranchiseClass.getCategory(a.getApplicationContext(), a, new SearchFranchiseClass.SearchClassCallback() {
            @Override
            public void perform(Boolean done, JSONObject results) {
                // A null result means the request failed. If the activity is still alive, a dialog
                // offers Continue, which replaces the main container with FindFranchise and puts
                // it on the back stack. The dialog is skipped while the activity is finishing,
                // because a dialog cannot be shown on a finishing activity.
                if (results == null) {
                    if (MainActivity.getActivity() != null) {
                        if (MainActivity.getActivity().isFinishing() == false) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", (dialog, which) -> {
                                        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                        ft.replace(R.id.fragment_container, new FindFranchise(), "FindFranchise");
                                        ft.addToBackStack("FindFranchise");
                                        ft.commitAllowingStateLoss();
                                    })
                                    .show();
                        }
                    }
                } else {
                    try {
                        // A response without a "results" key does nothing, so the progress bar
                        // keeps spinning.
                        if (results.has("results")) {
                            cat = results.getJSONArray("results");
                            Log.i("Test","cat="+cat);
                            if (cat.length() > 0) {
                                SearchHistoryFranchiseClass shc = new SearchHistoryFranchiseClass(a.getApplicationContext());
                                // The last searched category id from history is used to preselect
                                // a row. If nothing matches, lastSelectedIndex stays 0, the "All
                                // Categories" entry.
                                String lastSelectedCat = shc.getLastSearchCat(a.getApplicationContext());
                                int lastSelectedIndex = 0;
                                // One slot larger than the response, because slot 0 is the
                                // synthetic "All Categories" entry with id "0". JSON row i
                                // therefore lands at spinner position i + 1; for example, a saved
                                // id matching JSON row 4 selects position 5.
                                Category[] catdata = new Category[cat.length() + 1];
                                catdata[0] = new Category();
                                catdata[0].setCategory("All Categories");
                                catdata[0].setCatId("0");
                                for (int i = 0; i < cat.length(); i++) {
                                    try {
                                        JSONObject categoryRow = cat.getJSONObject(i);
                                        String catId = categoryRow.getString("category_id");
                                        String category = categoryRow.getString("category_name");
                                        catdata[(i + 1)] = new Category();
                                        catdata[(i + 1)].setCategory(category);
                                        catdata[(i + 1)].setCatId(catId);
                                        if (lastSelectedCat.equals(catId)) {
                                            lastSelectedIndex = i + 1;
                                            // Setting the label here means a history title can
                                            // include the category even if the user never touches
                                            // the spinner.
                                            selectedCategory = category;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                catSpinner = (Spinner) v.findViewById(R.id.catSpinner);
                                dataAdapter = new SpinAdapter(a, R.id.spinner_row_with_check, catdata);
                                dataAdapter.notifyDataSetChanged();
                                catSpinner.setAdapter(dataAdapter);
                                catSpinner.setSelection(lastSelectedIndex);

                                // A timer lasting 1 ms fires onFinish almost at once on the main
                                // thread, so the progress bar is swapped for the arrow right after
                                // the adapter is attached.
                                new CountDownTimer(1, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        categorybar.setVisibility(View.GONE);
                                        catDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                // Only user or programmatic selections reported by the spinner
                                // update selectedCategory and selectedCatId; onNothingSelected
                                // keeps the previous values.
                                catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        dataAdapter.getItem(position);
                                        selectedCategory = dataAdapter.getItem(position).getCategory();
                                        selectedCatId = dataAdapter.getItem(position).getCatId();

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            } else {
                                // An empty list repeats the whole request, with no limit on
                                // attempts.
                                setCategorySpinner(v, a);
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
     * Variant used when locationPermission is 1. With no saved state it tries the region from
     * MainActivity's geoData, upper-cased, and falls back to "CA" when geoData is absent or the
     * region is empty.
     */
    public void setStateSpinner(final View v, final Activity a){
        SearchFranchiseClass.getStates(a.getApplicationContext(), a, new SearchFranchiseClass.SearchClassCallback() {
            // Passed to setFinalState as the state name to match; nothing in this callback changes
            // it from "".
            String stateGeo = "";
            @Override
            public void perform(Boolean done, JSONObject results) {
                if (results == null) {
                    if (MainActivity.getActivity() != null) {
                        if (MainActivity.getActivity().isFinishing() == false) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", (dialog, which) -> {
                                        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                        ft.replace(R.id.fragment_container, new FindFranchise(), "FindFranchise");
                                        ft.addToBackStack("FindFranchise");
                                        ft.commitAllowingStateLoss();
                                    })
                                    .show();
                        }
                    }
                } else {
                    try {
                        if (results.has("results")) {
                            state = results.getJSONArray("results");
                            if (state.length() > 0) {
                                State[] statedata = new State[state.length()];
                                SearchHistoryFranchiseClass shc = new SearchHistoryFranchiseClass(a.getApplicationContext());
                                // One-element arrays let setFinalState overwrite the chosen code
                                // and index in place, which a plain String or int parameter could
                                // not do.
                                String[] lastSelectedState = {shc.getLastSearchState(a.getApplicationContext())};
                                final int[] lastSelectedIndex = {0};
                                if (lastSelectedState[0].equals("")) {
                                    if (MainActivity.getActivity().geoData != null) {
                                        // The region is upper-cased before any empty check, so a
                                        // null region would throw here before reaching the "CA"
                                        // fallback.
                                        lastSelectedState[0] = MainActivity.getActivity().geoData.getRegion().toUpperCase();
                                        if (lastSelectedState[0] == null || lastSelectedState[0].equals("")) {
                                            lastSelectedState[0] = "CA";
                                            setFinalState(a, v, lastSelectedState, statedata, lastSelectedIndex, stateGeo);
                                        } else {
                                            setFinalState(a, v, lastSelectedState, statedata, lastSelectedIndex, stateGeo);
                                        }
                                    } else {
                                        lastSelectedState[0] = "CA";
                                        setFinalState(a, v, lastSelectedState, statedata, lastSelectedIndex, stateGeo);
                                    }

                                } else {
                                    setFinalState(a, v, lastSelectedState, statedata, lastSelectedIndex, stateGeo);
                                }

                            } else {
                                setStateSpinner(v, a);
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
     * Variant used when location permission is not 1. Geolocation is ignored, and an empty saved
     * state becomes "CA" directly.
     */
    public void setStateSpinner2(final View v, final Activity a){
        SearchFranchiseClass.getStates(a.getApplicationContext(), a, new SearchFranchiseClass.SearchClassCallback() {
            String stateGeo = "";
            @Override
            public void perform(Boolean done, JSONObject results) {
                if (results == null) {
                    if (MainActivity.getActivity() != null) {
                        if (MainActivity.getActivity().isFinishing() == false) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", (dialog, which) -> {
                                        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                        ft.replace(R.id.fragment_container, new FindFranchise(), "FindFranchise");
                                        ft.addToBackStack("FindFranchise");
                                        ft.commitAllowingStateLoss();
                                    })
                                    .show();
                        }
                    }
                } else {
                    try {
                        if (results.has("results")) {
                            state = results.getJSONArray("results");
                            if (state.length() > 0) {
                                State[] statedata = new State[state.length()];
                                SearchHistoryFranchiseClass shc = new SearchHistoryFranchiseClass(a.getApplicationContext());
                                String[] lastSelectedState = {shc.getLastSearchState(a.getApplicationContext())};
                                final int[] lastSelectedIndex = {0};
                                if (lastSelectedState[0].equals("")) {
                                        lastSelectedState[0] = "CA";
                                        setFinalState(a, v, lastSelectedState, statedata, lastSelectedIndex, stateGeo);
                                } else {
                                    setFinalState(a, v, lastSelectedState, statedata, lastSelectedIndex, stateGeo);
                                }

                            } else {
                                // An empty state list repeats the request through setStateSpinner,
                                // the geolocation variant, and not through this method.
                                setStateSpinner(v, a);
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
     * Fills statedata from the state field and picks the preselected index, then builds and wires
     * the state spinner. Statedata must have state.length() slots, and both index and code are
     * returned through the one-element arrays.
     */
    public void setFinalState(Activity a, View v, String[] lastSelectedState, State statedata[], int[] lastSelectedIndex, String stateGeo){
        for (int i = 0; i < state.length(); i++) {
            try {
                JSONObject stateRow = state.getJSONObject(i);
                String stateId = stateRow.getString("state_id");
                String stateName = stateRow.getString("state_name");
                String stateCode = stateRow.getString("state_code");
                statedata[i] = new State();
                statedata[i].setState(stateName);
                statedata[i].setStateId(stateId);
                statedata[i].setStateCode(stateCode);
                // A row is chosen when its code equals the saved or default code. For example,
                // with "CA", the row whose state_code is "CA" sets the index and selectedState to
                // its name.
                if (lastSelectedState[0].equals(stateCode)) {
                    lastSelectedIndex[0] = i;
                    selectedState = stateName;
                }
                Log.i("Test","stateGeo="+stateGeo+"/name="+stateName);
                // A stateGeo name match is checked after the code match, so on the same row it
                // wins and also replaces lastSelectedState[0] with that row's code.
                if (stateGeo.equals(stateName)) {
                    lastSelectedIndex[0] = i;
                    selectedState = stateName;
                    lastSelectedState[0] = stateCode;
                    Log.i("Test","lastSelectedState="+i);
                    Log.i("Test","lastState="+lastSelectedState[0]);
                    Log.i("Test","selectedState="+selectedState);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stateSpinner = (Spinner) v.findViewById(R.id.stateSpinner);
        // Unlike the category spinner, states and investments use custom_spinner for the closed
        // view and custom_spinner_row for the drop-down.
        stateAdapter = new StateSpinAdapter(a, R.layout.custom_spinner, statedata);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setSelection(lastSelectedIndex[0]);

        // With a zero duration, the finish callback hides the state progress bar straight after
        // the adapter is set.
        new CountDownTimer(0, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
            }
        }.start();
        // The listener copies name, id and code, and onClick needs all three. selectedStateCode is
        // what the search and the saved last-search JSON use.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stateAdapter.getItem(position);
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
     * Loads investment ranges and builds the investment spinner in the callback. A row is
     * identified by its min and max strings together, not by its display text.
     */
    public void setInvestmentSpinner(final View v, final Activity a){
        SearchFranchiseClass.getInvestment(a.getApplicationContext(), a, new SearchFranchiseClass.SearchClassCallback() {
            @Override
            public void perform(Boolean done, JSONObject results) {
                if (results == null) {
                    if (MainActivity.getActivity() != null) {
                        if (MainActivity.getActivity().isFinishing() == false) {
                            new AlertDialog.Builder(MainActivity.getActivity())
                                    .setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                    .setPositiveButton("Continue", (dialog, which) -> {
                                        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                        ft.replace(R.id.fragment_container, new FindFranchise(), "FindFranchise");
                                        ft.addToBackStack("FindFranchise");
                                        ft.commitAllowingStateLoss();
                                    })
                                    .show();
                        }
                    }
                } else {
                    try {
                        if (results.has("results")) {
                            investment = results.getJSONArray("results");
                            if (investment.length() > 0) {
                                // Saved min and max come from SearchHistoryClass, while category
                                // and state history came from SearchHistoryFranchiseClass.
                                SearchHistoryClass shc = new SearchHistoryClass(a.getApplicationContext());
                                String lastSelectedInvestMin = shc.getLastSearchInvestmentMin(a.getApplicationContext());
                                String lastSelectedInvestMax = shc.getLastSearchInvestmentMax(a.getApplicationContext());

                                int lastSelectedIndex = 0;
                                // Slot 0 is the synthetic "All Levels" entry with min and max "0",
                                // so JSON row i sits at spinner position i + 1.
                                Investment[] investdata = new Investment[investment.length() + 1];
                                investdata[0] = new Investment();
                                investdata[0].setInvestment("All Levels");
                                investdata[0].setMinValue("0");
                                investdata[0].setMaxValue("0");
                                if (lastSelectedInvestMin.equals("0")) {
                                    lastSelectedInvestMax.equals("0");
                                }
                                for (int i = 0; i < investment.length(); i++) {
                                    try {
                                        JSONObject investmentRow = investment.getJSONObject(i);
                                        String minValue = investmentRow.getString("min_value");
                                        String displayValue = investmentRow.getString("display_value");
                                        String maxValue = investmentRow.getString("max_value");

                                        investdata[(i + 1)] = new Investment();
                                        investdata[(i + 1)].setInvestment(displayValue);
                                        investdata[(i + 1)].setMinValue(minValue);
                                        investdata[(i + 1)].setMaxValue(maxValue);

                                        // Both bounds must match as strings. A saved
                                        // "100000"/"250000" matching JSON row 2 selects position 3
                                        // and sets its display label.
                                        if (lastSelectedInvestMin.equals(minValue) && lastSelectedInvestMax.equals(maxValue)) {
                                            lastSelectedIndex = i + 1;
                                            selectedInvestment = displayValue;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                investmentSpinner = (Spinner) v.findViewById(R.id.investmentSpinner);
                                investmentAdapter = new InvestmentSpinAdapter(a, R.layout.custom_spinner, investdata);
                                investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
                                investmentAdapter.notifyDataSetChanged();
                                investmentSpinner.setAdapter(investmentAdapter);
                                investmentSpinner.setSelection(lastSelectedIndex);

                                // Same 1 ms timer pattern as the category list: the investment
                                // progress bar is hidden right after the adapter is attached.
                                new CountDownTimer(1, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        investmentbar.setVisibility(View.GONE);
                                        investmentDropDownImg.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                // The min and max of the picked row feed searchFranchise and the
                                // saved last search. Picking "All Levels" sends "0" for both.
                                investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        investmentAdapter.getItem(position);
                                        selectedInvestment = investmentAdapter.getItem(position).getInvestment();
                                        selectedMaxValue = investmentAdapter.getItem(position).getMaxValue();
                                        selectedMinValue = investmentAdapter.getItem(position).getMinValue();

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            } else {
                                // An empty range list repeats the request without limit.
                                setInvestmentSpinner(v, a);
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
     * Hides MainActivity's loading spinner only when all three loaded flags are true.
     */
    public void allSet(){
        if (stateSet == true && investSet == true && catSet == true) {
            MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored unless MainActivity's canClick allows it. The tablet and phone
        // branches handle the same ids, except that only the phone branch handles menu2Btn.
        if (((MainActivity) getActivity()).canClick()) {
            if (isTablet() == true) {
                switch (v.getId()) {
                    case R.id.myListBtn:

                        // The cart is read as one comma-joined string; any non-empty value counts
                        // as having items.
                        CartClass tempCart = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String fullCart = tempCart.getCart();
                        fullCart.split(",");

                        // A non-empty cart slides in MyListFragment on the back stack under
                        // "myList". An empty one shows the custom alert with type 3.
                        if (fullCart.length() > 0) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment myListFrag = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, myListFrag, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int alertType[] = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");
                        break;
                    // Tapping outside the form (blockerView) or the close icon removes this
                    // fragment with a plain commit, without touching the back stack.
                    case R.id.blockerView:
                    case R.id.closeBtn:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;

                    case R.id.requestBtn:
                        // The timestamp is formatted as month/day/year, then 24-hour hour and
                        // minute, and is stored with the history entry.
                        DateFormat df = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        String date = df.format(Calendar.getInstance().getTime());
                        Log.i("Test", "date=" + date);
                        // On tablet the fragment is removed before the search and history calls,
                        // which still go through getActivity() on this fragment.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        ((MainActivity) getActivity()).searchFranchise(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
                        ((MainActivity) getActivity()).sortOn();

                        SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                        // Only ids, range bounds, state code and the two extra strings are stored;
                        // the display labels go into the history title instead.
                        JSONObject lastSearch = new JSONObject();
                        try {
                            lastSearch.put("selectedCatId", selectedCatId);
                            lastSearch.put("selectedMinValue", selectedMinValue);
                            lastSearch.put("selectedMaxValue", selectedMaxValue);
                            lastSearch.put("selectedStateCode", selectedStateCode);
                            lastSearch.put("selectedOrderids", selectedOrderids);
                            lastSearch.put("selectedTypeid", selectedTypeid);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject type = new JSONObject();
                        try {
                            type.put("type", "franchise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String title = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        // History and last search are written only when all three display labels
                        // are non-null; otherwise nothing is saved.
                        if (selectedCategory == null || selectedState == null || selectedInvestment == null) {

                        } else {
                            shc.setHistory(title, lastSearch.toString(), type.toString(), date);
                            shc.setLastSearch(MainActivity.getActivity(), lastSearch);
                        }

                        break;
                }
            } else {
                switch (v.getId()) {
                    // Phone-only button that forwards to MainActivity's second menu.
                    case R.id.menu2Btn:
                        Log.i("Test", "menu2Btn Hit");
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;
                    case R.id.myListBtn:

                        CartClass tempCart = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String fullCart = tempCart.getCart();
                        fullCart.split(",");

                        if (fullCart.length() > 0) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment myListFrag = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, myListFrag, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int alertType[] = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");
                        break;
                    case R.id.blockerView:
                    case R.id.closeBtn:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;

                    case R.id.requestBtn:
                        DateFormat df = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        String date = df.format(Calendar.getInstance().getTime());
                        Log.i("Test", "date=" + date);

                        ((MainActivity) getActivity()).searchFranchise(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment, "");
                        ((MainActivity) getActivity()).sortOn();

                        SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                        JSONObject lastSearch = new JSONObject();
                        try {
                            lastSearch.put("selectedCatId", selectedCatId);
                            lastSearch.put("selectedMinValue", selectedMinValue);
                            lastSearch.put("selectedMaxValue", selectedMaxValue);
                            lastSearch.put("selectedStateCode", selectedStateCode);
                            lastSearch.put("selectedOrderids", selectedOrderids);
                            lastSearch.put("selectedTypeid", selectedTypeid);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject type = new JSONObject();
                        try {
                            type.put("type", "franchise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Example: "All Categories - California - All Levels". As in the tablet
                        // branch, history is only written when all three labels are set.
                        String title = selectedCategory + " - " + selectedState + " - " + selectedInvestment;
                        if (selectedCategory != null && selectedState != null && selectedInvestment != null) {
                            shc.setHistory(title, lastSearch.toString(), type.toString(), date);
                            shc.setLastSearch(MainActivity.getActivity(), lastSearch);
                        }
                        Log.i("Test", "PreSearch=" + selectedCategory + "," + selectedState + "," + selectedInvestment);
                        FindFranchisesPopup.this.getFragmentManager().popBackStack();
                        break;
                }
            }

        }
    }

   /**
    * Callback contract the host activity must implement; onAttach enforces it.
    */
   public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Forwards the URI only while attached, since onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Casts the host to the listener and rethrows a ClassCastException naming the activity if it
     * does not implement the interface, so a wrong host fails at attach time.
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

/*
This method lets us change content within the fragment. In this case the button text and the count of cart items.
*/
    public void badgeUpdate(View v) {

        // Looks up views in the given view, so v must contain navListImg, myListNum and
        // requestBtn.
        ImageView imageView = (ImageView) v.findViewById(R.id.navListImg);
        TextView countView = (TextView) v.findViewById(R.id.myListNum);
        Button buttonText = (Button) v.findViewById(R.id.requestBtn);
        CartClass tempCart = new CartClass(getActivity().getApplicationContext());

        String fullCart = tempCart.getCart();
        // The count is the number of comma-separated entries. For example, a cart of "12,45,78"
        // shows "3", and an empty cart shows "0".
        if (fullCart.length() > 0) {
            Log.i("Test", "More than one in Cart");
            String[] cart = fullCart.split(",");
            if (cart.length > 0) {
                // On tablet the request button is also relabelled "Request Information" whenever
                // the cart has entries.
                if(!isTablet()) {
                    countView.setText(cart.length + "");
                }else{
                    countView.setText(cart.length+"");
                    buttonText.setText("Request Information");
                }
            } else {
                if(!isTablet()) {
                    countView.setText("0");
                }else{
                    countView.setText("0");
                }
            }
        } else {
            countView.setText("0");
        }
    }

}
