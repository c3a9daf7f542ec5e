/*
 * Builds an advanced business-search form whose five dropdowns (country, state, county, category,
 * time frame) are filled from SearchClass lookups and preselected from SearchHistoryClass records,
 * then turns the chosen filters into a search request. onCreateView inflates a phone or tablet
 * layout, wires the views and starts each spinner loader. The country listener reloads states or
 * swaps in a single all-states entry, and the state listener reloads counties, so choices cascade
 * from country to state to county. Spinner listeners keep the selected* fields current, and
 * onClick reads those fields with the text boxes and checkboxes. The request is saved to history,
 * passed to MainActivity.search, and the fragment then pops itself off the back stack.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import priteRex.Adapters.CountryAdapter;
import priteRex.Adapters.CountySpinAdapter;
import priteRex.Adapters.SpinAdapter;
import priteRex.Adapters.StateSpinAdapter;
import priteRex.Adapters.TimeFrameAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Category;
import priteRex.Objects.Country;
import priteRex.Objects.County;
import priteRex.Objects.State;
import priteRex.Objects.TimeFrame;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that collects search filters and handles its own clicks; the hosting context must
 * implement OnFragmentInteractionListener or onAttach throws.
 */
public class advancedSearch extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys used by newInstance to store the two string arguments and by onCreate to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host callback set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Each spinner is paired with a ProgressBar and a dropdown ImageView; the loaders hide the bar
     * and show the image once the spinner has its adapter.
     */
    private Spinner countrySpinner,stateSpinner,catSpinner,countySpinner,timeframeSpinner;
    private StateSpinAdapter stateAdapter;
    private SpinAdapter dataAdapter;
    private CountryAdapter countryAdapter;
    private CountySpinAdapter countyAdapter;
    private TimeFrameAdapter timeframeAdapter;
    /**
     * Names and ids of the current choices, written by the spinner listeners and the loaders and
     * read by onClick when the request is built; until a listener or loader sets one, it stays
     * null.
     */
    String selectedCountry,selectedState,selectedCategory,selectedCounty,selectedCountryId,selectedCatId,selectedCountyID,selectedTimeframe,selectedTimeframeId;

    /**
     * Raw arrays from the latest lookup responses; stateArray is shared with setFinalState, which
     * reads it after setStateSpinner stores it.
     */
    JSONArray countryArray = null;
    JSONArray stateArray = null;
    /**
     * Starts at "0" so the first setCountySpinner call, made before any state is chosen, takes the
     * local "All Counties" path instead of a county lookup.
     */
    String selectedStateId = "0";
    JSONArray countyArray = null;
    JSONArray cat = null;

    private ProgressBar countrybar,statebar,countybar,catBar,timeframeBar;
    private ImageView countryDropDownImg,stateDropDownImg,countyDropDownImg,catDropDownImg,timeframeDropDownImg;

    /**
     * Free-text filters copied verbatim into the request; min and max price are also checked
     * against each other when max loses focus.
     */
    EditText maxPriceText,minPriceText,cityText,keywordText,listingText;
    CheckBox resaleBox,ownerBox;

    public advancedSearch() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment advancedSearch.
     */
    public static advancedSearch newInstance(String param1, String param2) {
        // Arguments are stored in a Bundle through setArguments, so they survive the fragment
        // being recreated, and onCreate reads them back.
        advancedSearch fragment = new advancedSearch();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;

        // Picks the layout by physical screen diagonal (see isTablet); the two layouts must share
        // the view ids looked up below.
        if(isTablet()) {
            view= inflater.inflate(R.layout.fragment_advanced_search_tablet, container, false);
        } else {
            view= inflater.inflate(R.layout.fragment_advanced_search, container, false);
        }

        //Spinners Dropdown buttons
        countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
        countrybar = (ProgressBar) view.findViewById(R.id.countryProgressBar);
        countryDropDownImg = (ImageView) view.findViewById(R.id.countryDropDownImg);

        stateSpinner = (Spinner) view.findViewById(R.id.stateSpinner);
        statebar = (ProgressBar) view.findViewById(R.id.stateProgressBar);
        stateDropDownImg = (ImageView) view.findViewById(R.id.stateDropDownImg);

        countySpinner = (Spinner) view.findViewById(R.id.countySpinner);
        countybar = (ProgressBar) view.findViewById(R.id.countyProgressBar);
        countyDropDownImg = (ImageView) view.findViewById(R.id.countyDropDownImg);

        catSpinner = (Spinner) view.findViewById(R.id.catspinner);
        catBar = (ProgressBar) view.findViewById(R.id.catBar);
        catDropDownImg = (ImageView) view.findViewById(R.id.catButton);

        timeframeSpinner = (Spinner) view.findViewById(R.id.timeframespinner);
        timeframeBar = (ProgressBar) view.findViewById(R.id.timeframeBar);
        timeframeDropDownImg = (ImageView) view.findViewById(R.id.timeframeButton);

        //Variables from textfields
        cityText = (EditText) view.findViewById(R.id.cityText);
        keywordText = (EditText) view.findViewById(R.id.keyWordText);
        listingText = (EditText) view.findViewById(R.id.listingNumText);

        minPriceText = (EditText) view.findViewById(R.id.minPriceText);
        maxPriceText = (EditText) view.findViewById(R.id.maxPriceText);

        //Variables from Checkboxes
        resaleBox = (CheckBox) view.findViewById(R.id.resaleBox);
        ownerBox = (CheckBox) view.findViewById(R.id.ownerBox);

        // The list and menu buttons and the cart badge are wired only in the phone layout; onClick
        // handles their ids only in its phone branch.
        if (!isTablet()) {
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);

            LinearLayout menu2Btn = (LinearLayout) view.findViewById(R.id.menu2Btn);
            menu2Btn.setOnClickListener(this);

            badgeUpdate(view);
        }

        // Both layouts route the request button and taps on the body container to onClick; a body
        // tap only hides the keyboard.
        Button reqBtn= (Button) view.findViewById(R.id.requestBtn);
        reqBtn.setOnClickListener(this);

        LinearLayout body = (LinearLayout) view.findViewById(R.id.body);
        body.setOnClickListener(this);


        // All five loaders start here in this order. The state loader runs even before any country
        // is chosen, and setCountySpinner at this point sees selectedStateId "0", so the county
        // spinner starts with the single "All Counties" entry.
        setCountrySpinner(view, MainActivity.getActivity());

        setStateSpinner(view, MainActivity.getActivity());
        setCountySpinner(view, MainActivity.getActivity());

        setCategorySpinner(view, MainActivity.getActivity());
        setTimeframeSpinner(view, MainActivity.getActivity());

        // When the keyboard's Done action fires on max price, the keyboard is closed and focus
        // cleared; clearing focus triggers the focus listener below, which runs the min/max check.
        maxPriceText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Done action; any other action returns false and
                // falls through to default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    maxPriceText.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // Validates the price range when max price loses focus, from Done or from moving to
        // another field.
        maxPriceText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String tempMax = maxPriceText.getText().toString();
                    String tempMin = minPriceText.getText().toString();
                    // The check runs only when both fields hold text; if either is empty the range
                    // is left open and nothing is validated. Both texts must parse as numbers for
                    // parseDouble to succeed.
                    if ((!tempMax.isEmpty()) && (!tempMin.isEmpty())) {
                        //Text is not empty
                        Log.i("Test", "tempMax=" + tempMax + "/tempMin" + tempMin);
                        // Prices are compared as decimals, so large amounts and amounts with
                        // cents are compared as entered.
                        double max = Double.parseDouble(tempMax);
                        double min = Double.parseDouble(tempMin);
                        // Equal values are rejected too. Example: min "250000", max "250000" gives
                        // max <= min, so the dialog shows; max "300000" passes silently.
                        if (max <= min) {
                            //Max is not greater than minimum
                            if(!MainActivity.getActivity().isFinishing()){
                                new AlertDialog.Builder(MainActivity.getActivity())
                                        .setTitle("Entry Error")
                                        .setMessage("To price must be greater than from price.")
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            // Continue clears both price fields, so the user
                                            // re-enters the whole range rather than only the wrong
                                            // end.
                                            public void onClick(DialogInterface dialog, int which) {
                                                maxPriceText.setText("");
                                                minPriceText.setText("");
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();


                            }

                        }
                    }
                }
            }
        });

        // Page name and two parameters are handed to MainActivity.fragmentSiteCat each time the
        // view is created, so recreating the view reports the page again.
        HashMap<String,String> Params = new HashMap<String, String>();
        Params.put("eVar26",MainActivity.prefix+" Advanced Search");
        Params.put("eVar27"," Advanced Search");

        ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" Advanced Search",Params);


       return view;
    }

    /**
     * Forwards a Uri to the host only while attached; after onDetach mListener is null and the
     * call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host does not implement the interface, so mListener is either a valid
        // listener or null after detach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from calling into an activity it is no longer
        // attached to.
        mListener = null;
    }

    /**
     * Fetches the country list and fills the country spinner, then installs the listener that
     * drives the state spinner from the chosen country.
     */
    public void setCountrySpinner(final View view, final Activity activity) {

        SearchClass.getCountry(activity.getApplicationContext(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject results) {
                // A null response shows MainActivity's error alert if the activity still exists,
                // and leaves the spinner empty with its progress bar showing.
                if (results == null) {
                    if (MainActivity.getActivity() != null) {
                        MainActivity.getActivity().errorAlert();
                    }
                    return;
                }
                try {
                    JSONObject bfsVariables = results.getJSONObject("bfsVariables-countries");
                    JSONObject countries = bfsVariables.getJSONObject("countries");
                    countryArray = countries.getJSONArray("country");

                    // An empty country array triggers the same request again; the spinner is
                    // filled only once at least one country comes back.
                    if(countryArray.length()>0) {
                        SearchHistoryClass History = new SearchHistoryClass(activity.getApplicationContext());

                        Country[] tempCountry = new Country[countryArray.length()];
                        // A malformed entry is logged and skipped, leaving a null slot in
                        // tempCountry at that index, which the adapter then receives.
                        for (int i = 0; i < countryArray.length(); i++) {
                            // Create JSON Object from json
                            JSONObject country = null;
                            try {
                                country = countryArray.getJSONObject(i);
                                String countryId = country.getString("countryId");

                                String name = country.getString("name");
                                tempCountry[i] = new Country();
                                tempCountry[i].setName(name);
                                tempCountry[i].setCode(countryId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Entries keep response order with no "all" entry added, and the first
                        // country is preselected rather than one from search history.
                        countryAdapter = new CountryAdapter (activity, R.id.spinner_row_with_check, tempCountry);
                        countryAdapter.notifyDataSetChanged();
                        countrySpinner.setAdapter(countryAdapter);
                        countrySpinner.setSelection(0);
                        // A one-millisecond CountDownTimer defers swapping the progress bar for
                        // the dropdown image to a later main-thread message, after the adapter
                        // change has been handled.
                        CountDownTimer countrytimer = new CountDownTimer(1, 10) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                            @Override
                            public void onFinish() {
                                countrybar.setVisibility(View.GONE);
                                countryDropDownImg.setVisibility(View.VISIBLE);
                            }
                        }.start();

                        // Stores the chosen country's name and id for the request and updates the
                        // state spinner to match.
                        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Country c = countryAdapter.getItem(position);
                            selectedCountry = countryAdapter.getItem(position).getName();
                            selectedCountryId = countryAdapter.getItem(position).getCode();
                            // The comparison is on the display name: exactly "USA" reloads the
                            // full state list, while any other country replaces it with a single
                            // "Search All States" entry through setFinalState2.
                            if(selectedCountry.equals("USA")) {
                                setStateSpinner(view, MainActivity.getActivity());
                            } else {
                                setFinalState2(MainActivity.getActivity(),view);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });

                    } else {
                        // Retry on an empty array; the same view and activity are passed again so
                        // the retried callback fills the same spinner.
                        setCountrySpinner(view, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the state list and decides which state to preselect before handing the actual spinner
     * fill to setFinalState.
     */
    public void setStateSpinner(final View view, final Activity activity) {

        // stateGeo stays an empty string in this callback, so setFinalState's name match depends
        // only on what it is given here.
        SearchClass.getStates(activity.getApplicationContext(), activity, new SearchClass.SearchClassCallback() {
            String stateGeo = "";
            @Override
            public void perform(Boolean success, JSONObject results) {
                if (results == null) {
                    if (MainActivity.getActivity() != null) {
                        MainActivity.getActivity().errorAlert();
                    }
                    return;
                }
                try {
                    JSONObject bfsVariables = results.getJSONObject("bfsVariables-states");
                    JSONObject states = bfsVariables.getJSONObject("states");
                    stateArray = states.getJSONArray("state");
                    if(stateArray.length()>0) {

                        State[] tempState = new State[stateArray.length()];
                        SearchHistoryClass History = new SearchHistoryClass(activity.getApplicationContext());
                        // One-element arrays let setFinalState write the chosen abbreviation and
                        // index back into values the caller shares.
                        final String[] stateHistory = new String[1];
                        stateHistory[0] = History.getLastSearchState(activity.getApplicationContext());
                        final int[] stateSelected = new int[1];
                        stateSelected[0] = 0;
                        // Preselection order: last searched state code from history, else the
                        // device's geo region uppercased, else "CA". Example: no history and
                        // region "tx" gives "TX"; no history and no geoData gives "CA".
                        if (stateHistory[0].equals("")) {
                            //No State Code in History
                            if (MainActivity.getActivity().geoData != null) {
                                // A null or empty region falls back to "CA" so the match in
                                // setFinalState always has a non-empty code to compare.
                                String region = MainActivity.getActivity().geoData.getRegion();
                                stateHistory[0] = region != null ? region.toUpperCase() : null;
                                if (stateHistory[0] == null || stateHistory[0].equals("")) {
                                    stateHistory[0] = "CA";
                                }
                                // All three branches call setFinalState with the same arguments;
                                // they differ only in what stateHistory[0] holds.
                                setFinalState(activity,view,stateHistory,tempState,stateSelected,stateGeo);
                            } else {
                                stateHistory[0]="CA";
                                setFinalState(activity,view,stateHistory,tempState,stateSelected,stateGeo);
                            }
                        } else {
                            //Get the last saved state
                            setFinalState(activity,view,stateHistory,tempState,stateSelected,stateGeo);

                        }
                    } else {
                        setStateSpinner(view,activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void setFinalCounty(final Activity activity, final View view, final String[] stateCodes, final State[] tempState, final int[] stateSelected, final String geoName) {

    }
    /**
     * Turns stateArray into State objects, finds the one to preselect and installs the state
     * adapter and listener. Requires stateArray to be set by setStateSpinner and tempState to be
     * at least as long as it.
     */
    public void setFinalState(final Activity activity, final View view, final String[] stateHistory, final State[] tempState, final int[] stateSelected, final String geoName) {
        for(int i=0;i<stateArray.length();i++){
            // Create JSON Object from json
            JSONObject state = null;
            try {
                state = stateArray.getJSONObject(i);
                String state_id = state.getString("stateId");

                String name = state.getString("name");
                String abbrev = state.getString("abbrev");

                tempState[i] = new State();
                tempState[i].setState(name);
                tempState[i].setStateId(state_id);
                tempState[i].setStateCode(abbrev);

                // Matches on the two-letter abbreviation; if no entry matches, stateSelected stays
                // 0 and the first state is shown. The name check after it runs for each entry as
                // well, and a later match overwrites an earlier one.
                if(stateHistory[0].equals(abbrev)){
                    stateSelected[0] = i;
                    selectedState = name;
                    stateHistory[0]=abbrev;
                }
                if(geoName.equals(name)){
                    stateSelected[0] = i;
                    selectedState = name;
                    stateHistory[0]=abbrev;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The state spinner uses a separate row layout for its dropdown list, unlike the country,
        // county and category spinners, which pass a row id only.
        stateAdapter = new StateSpinAdapter (activity, R.layout.custom_spinner, tempState);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        // selectedState is set above when a match is found, but selectedStateId keeps its earlier
        // value until the state listener fires for this selection.
        stateSpinner.setSelection(stateSelected[0]);
        // A zero-length CountDownTimer still posts onFinish as a separate main-thread message, so
        // the progress bar is hidden after this method returns.
        CountDownTimer counttimer = new CountDownTimer(0, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
            }
        }.start();

        // Every state selection reloads the county spinner for the new selectedStateId, so county
        // choices always follow the current state.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                State c = stateAdapter.getItem(position);
                selectedState = stateAdapter.getItem(position).getState();
                selectedStateId = stateAdapter.getItem(position).getStateId();
                // The listener's own view parameter (the selected row) is passed here;
                // setCountySpinner does not read its view argument.
                setCountySpinner(view, MainActivity.getActivity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }
    /**
     * Used for countries other than "USA": replaces the state list with one "Search All States"
     * entry whose id is "0", and hides the progress bar at once instead of through a timer.
     */
    public void setFinalState2(Activity activity, View view) {
        Log.i("Test", "State 2");
        State[] tempState = new State[1];

        tempState[0] = new State();
        tempState[0].setState("Search All States");
        tempState[0].setStateId("0");

        stateAdapter = new StateSpinAdapter (activity, R.layout.custom_spinner, tempState);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setSelection(0);
        statebar.setVisibility(View.GONE);
        stateDropDownImg.setVisibility(View.VISIBLE);
       // The timer is zero-length with a long tick interval, so onFinish runs on the next
       // main-thread pass and hides MainActivity's shared spinner view.
       CountDownTimer timer = new CountDownTimer(0, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

                @Override
                public void onFinish() {
                    MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);
                }
            }.start();
    }
    /**
     * Builds the same single "Search All States" adapter as setFinalState2, but hides the state
     * progress bar through a zero-length timer and leaves MainActivity's spinner view alone.
     */
    public void setCounty(final Activity activity, final View view) {
        Log.i("Test", "State 2");
        State[] tempState = new State[1];

        tempState[0] = new State();
        tempState[0].setState("Search All States");
        tempState[0].setStateId("0");

        stateAdapter = new StateSpinAdapter (activity, R.layout.custom_spinner, tempState);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setSelection(0);
        CountDownTimer counttimer = new CountDownTimer(0, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
            }
        }.start();
    }
    /**
     * Fills the county spinner for selectedStateId, either locally with one "All Counties" entry
     * or from a county lookup, and installs a listener that tracks the chosen county.
     */
    public void setCountySpinner(final View view, final Activity activity) {
        // State id "0" (the all-states entry) and "65" skip the lookup; the county choice is then
        // forced to "All Counties" with id "0", both in the spinner and in the selected fields.
        if((selectedStateId.equals("0")) || (selectedStateId.equals("65"))) {
            County[] tempCounty = new County[1];
            tempCounty[0] = new County();
            tempCounty[0].setName("All Counties");
            tempCounty[0].setCode("0");
            selectedCounty = "All Counties";
            selectedCountyID = "0";
            countyAdapter = new CountySpinAdapter (activity, R.id.spinner_row_with_check, tempCounty);
            countyAdapter.notifyDataSetChanged();
            countySpinner.setAdapter(countyAdapter);
            countySpinner.setSelection(0);
            // Same one-millisecond deferral as the other loaders, hiding the county progress bar
            // after the adapter is set.
            CountDownTimer counttimer = new CountDownTimer(1, 10) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    countybar.setVisibility(View.GONE);
                    countyDropDownImg.setVisibility(View.VISIBLE);
                }
            }.start();
            countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    County c = countyAdapter.getItem(position);
                    selectedCounty = countyAdapter.getItem(position).getName();
                    selectedCountyID = countyAdapter.getItem(position).getCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    return;
                }
            });


        } else {

            // Counties are requested for the current selectedStateId; the response is handled in
            // the callback and filled into the shared countySpinner.
            SearchClass.getCounty(activity.getApplicationContext(), selectedStateId, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject results) {
                    if (results == null) {
                        if (MainActivity.getActivity() != null) {
                            MainActivity.getActivity().errorAlert();
                        }
                        return;
                    }
                    try {
                        JSONObject bfsVariables = results.getJSONObject("bfsVariables-counties");
                        JSONObject counties = bfsVariables.getJSONObject("counties");
                        countyArray = counties.getJSONArray("county");
                        if (countyArray.length() > 0) {

                            SearchHistoryClass History = new SearchHistoryClass(activity.getApplicationContext());
                            String lastSearch = History.getLastSearch(activity.getApplicationContext());
                            // The preselected county comes from the stored last search: an empty
                            // history gives "" (so nothing matches) and otherwise its "CountyId"
                            // field is read, with optString returning "" when the key is missing.
                            String countyHistory = lastSearch.equals("") ? "" : new JSONObject(lastSearch).optString("CountyId");

                            // One extra slot holds "All Counties" with id "0" at index 0, so
                            // response entry i lands at i + 1.
                            County[] tempCounty = new County[countyArray.length() + 1];
                            tempCounty[0] = new County();
                            tempCounty[0].setName("All Counties");
                            tempCounty[0].setCode("0");
                            int countySelected = 0;
                            for (int i = 0; i < countyArray.length(); i++) {
                                // Create JSON Object from json
                                JSONObject county = null;
                                try {
                                    county = countyArray.getJSONObject(i);
                                    String countyId = county.getString("countyId");
                                    String name = county.getString("name");
                                    tempCounty[i + 1] = new County();
                                    tempCounty[i + 1].setName(name);
                                    tempCounty[i + 1].setCode(countyId);

                                    // Example: three counties returned and the stored CountyId
                                    // equals the second one's id; that entry sits at index 1 of
                                    // the response, so countySelected becomes 2 and its name and
                                    // id are copied into the selected fields.
                                    if (countyHistory.equals(countyId)) {
                                        countySelected = i + 1;
                                        selectedCounty = name;
                                        selectedCountyID = countyId;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            countyAdapter = new CountySpinAdapter(activity, R.id.spinner_row_with_check, tempCounty);
                            countyAdapter.notifyDataSetChanged();
                            countySpinner.setAdapter(countyAdapter);
                            // With no history match, index 0 ("All Counties") is selected, but
                            // selectedCounty and selectedCountyID keep their earlier values until
                            // the listener fires.
                            countySpinner.setSelection(countySelected);
                            CountDownTimer counttimer = new CountDownTimer(1, 10) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    countybar.setVisibility(View.GONE);
                                    countyDropDownImg.setVisibility(View.VISIBLE);
                                }
                            }.start();

                            countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    County c = countyAdapter.getItem(position);
                                    selectedCounty = countyAdapter.getItem(position).getName();
                                    selectedCountyID = countyAdapter.getItem(position).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                    return;
                                }
                            });


                        } else {
                            // An empty county array re-enters setCountySpinner; selectedStateId is
                            // read again, so a state change made in the meantime is picked up.
                            setCountySpinner(view, activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loads industries into the category spinner with an "All Categories" entry first, and
     * preselects the category from the last business search.
     */
    public void setCategorySpinner(final View view, final Activity activity) {
        SearchClass.getCategory(activity.getApplicationContext(), activity, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject results) {
                if (results == null) {
                    if (MainActivity.getActivity() != null) {
                        MainActivity.getActivity().errorAlert();
                    }
                    return;
                }
                try {
                    JSONObject bfsVariables = results.getJSONObject("bfsVariables-industries");
                    JSONObject industries = bfsVariables.getJSONObject("industries");
                    cat = industries.getJSONArray("industry");
                    Log.i("Test", "Catresults=" + cat.toString());

                    // As with the other lookups, an empty array repeats the request instead of
                    // showing an empty spinner.
                    if(cat.length()>0) {

                    SearchHistoryClass History = new SearchHistoryClass(activity.getApplicationContext());

                    // The stored value is compared with industryId, so history must hold an id,
                    // not a display name.
                    String catHistory = History.getLastSearchCatBusiness(activity.getApplicationContext());

                    // Index 0 is "All Categories" with id "0"; industry i is stored at i + 1,
                    // matching the layout used for counties.
                    Category[] tempCategory = new Category[cat.length()+1];
                    tempCategory[0] = new Category();
                    tempCategory[0].setCategory("All Categories");
                    tempCategory[0].setCatId("0");
                    int catSelected = 0;
                    for (int i = 0; i < cat.length(); i++) {
                        // Create JSON Object from json
                        JSONObject industry = null;
                        try {
                            industry = cat.getJSONObject(i);
                            String industryId = industry.getString("industryId");

                            String name = industry.getString("name");
                            tempCategory[i+1] = new Category();
                            tempCategory[i+1].setCategory(name);
                            tempCategory[i+1].setCatId(industryId);


                            // A match sets selectedCategory but not selectedCatId; the id is set
                            // only when the listener fires for the selection.
                            if(catHistory.equals(industryId)) {
                                catSelected=i+1;
                                selectedCategory = name;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dataAdapter = new SpinAdapter (activity, R.id.spinner_row_with_check, tempCategory);
                    dataAdapter.notifyDataSetChanged();
                    catSpinner.setAdapter(dataAdapter);
                    catSpinner.setSelection(catSelected);
                        CountDownTimer counttimer = new CountDownTimer(1, 10) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                            @Override
                            public void onFinish() {
                                catBar.setVisibility(View.GONE);
                                catDropDownImg.setVisibility(View.VISIBLE);
                            }
                        }.start();

                    // Keeps the category name and id current; the id goes into the request as
                    // IndustryId and the name into the saved display names.
                    catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Category c = dataAdapter.getItem(position);
                            selectedCategory = dataAdapter.getItem(position).getCategory();
                            selectedCatId = dataAdapter.getItem(position).getCatId();
                           }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });
                } else {
                        setCategorySpinner(view,activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds the time-frame spinner locally with no network call: "Any Time" plus day ranges, each
     * label paired with a day count as its id.
     */
    public void setTimeframeSpinner(final View view, final Activity activity) {
        String[] timeFrameArray = { "Any Time","last 1 days", "last 2 days", "last 3 days", "last 4 days", "last 5 days", "last 6 days", "last 7 days", "last 8 days", "last 9 days", "last 10 days", "last 11 days", "last 12 days", "last 13 days", "last 14 days", "last 15 days", "last 16days", "last 17 days", "last 18 days", "last 19 days", "last 20 days", "last 21 days", "last 22 days", "last 23 days", "last 24 days", "last 25 days", "last 26 days", "last 27 days", "last 28 days", "last 29 days", "last 30 days","last 60 days", "last 90 days"};
        // Ids line up by index with the labels above; both arrays must keep the same length and
        // order, since the loop reads them with one index.
        String[] timeFrameArrayId = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "60", "90" };
        TimeFrame[] timeframeList = new TimeFrame[timeFrameArray.length];
        SearchHistoryClass History = new SearchHistoryClass(activity.getApplicationContext());
        String timeframeHistoryMin = History.getLastSearchInvestmentMin(activity.getApplicationContext());
        String timeframeHistoryMax = History.getLastSearchInvestmentMax(activity.getApplicationContext());

        int timeframeHistoryPosition = 0;

        // Example: index 31 is "last 60 days" with id "60"; choosing it later sends TimeFrame "60"
        // in the request.
        for(int x=0;x<timeFrameArray.length;x++) {
            timeframeList[x] = new TimeFrame();
            timeframeList[x].setName(timeFrameArray[x]);
            timeframeList[x].setId(timeFrameArrayId[x]);

            // Preselection compares the stored value with the display label, not the id; with no
            // exact label match the spinner stays on "Any Time" at index 0.
            if (timeframeHistoryMin.equals(timeFrameArray[x])) {
                timeframeHistoryPosition = x;
            }
        }

        // The adapter is built with MainActivity's application context rather than the activity
        // passed in.
        timeframeAdapter = new TimeFrameAdapter (MainActivity.getActivity().getApplicationContext(), R.layout.custom_spinner, timeframeList);
        timeframeAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        timeframeAdapter.notifyDataSetChanged();
        timeframeSpinner.setAdapter(timeframeAdapter);
        timeframeSpinner.setSelection(timeframeHistoryPosition);
        // The data is ready at once, so the progress bar is hidden directly instead of through a
        // timer.
        timeframeBar.setVisibility(View.GONE);
        timeframeDropDownImg.setVisibility(View.VISIBLE);

        timeframeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TimeFrame c = timeframeAdapter.getItem(position);
                selectedTimeframe = timeframeAdapter.getItem(position).getName();
                selectedTimeframeId = timeframeAdapter.getItem(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Handles clicks for the buttons wired in onCreateView; the tablet and phone branches handle
     * different sets of ids.
     */
    @Override
    public void onClick(View v) {
        // MainActivity.canClick gates every click, so when it returns false the click is ignored
        // entirely.
        final boolean canclick = ((MainActivity)getActivity()).canClick();
        if(canclick) {
            // On tablets only the body and request button are handled; the list and menu buttons
            // are not wired there.
            if(isTablet()) {
                switch (v.getId()) {
                    case R.id.body:
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;

                    case R.id.requestBtn:
                        Log.i("Test","Advance Search");
                        // Checkbox states become "1" or "0" strings for the FranchiseResale and
                        // OwnerFinance fields.
                        String reSale = "";
                        if (String.valueOf(resaleBox.isChecked()).equals("true")) {
                            reSale="1";
                        } else {
                            reSale="0";
                        }
                        String owner = "";
                        if (String.valueOf(ownerBox.isChecked()).equals("true")) {
                            owner="1";
                        } else {
                            owner="0";
                        }

                        // The timestamp has the form month/day/year, hours:minutes in 24-hour
                        // time, and is used both in the display name and as the history entry's
                        // date.
                        final SearchHistoryClass History = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Calendar cal = Calendar.getInstance();
                        final String searchdateStamp = dateFormat.format(cal.getTime());
                        final String searchdisplayname = "Advanced Search on "+searchdateStamp;
                        // Sets MainActivity's advanvedSearch flag before the search is run.
                        MainActivity.getActivity().advanvedSearch = true;
                        // Request keys carry the selected ids and raw field text; with org.json on
                        // Android, putting a null value leaves the key out, so filters never
                        // chosen are simply absent.
                        final JSONObject searchHistory = new JSONObject();

                        try {
                            searchHistory.put("IndustryId", selectedCatId);
                            searchHistory.put("AskPriceLow", minPriceText.getText().toString());
                            searchHistory.put("AskPriceHigh", maxPriceText.getText().toString());
                            searchHistory.put("StateId", selectedStateId);
                            searchHistory.put("displayName", searchdisplayname);
                            searchHistory.put("CountyId", selectedCountyID);
                            searchHistory.put("RegionId", selectedCountryId);
                            searchHistory.put("City", cityText.getText().toString());
                                searchHistory.put("Keyword", keywordText.getText().toString());
                            searchHistory.put("ListNumber", listingText.getText().toString());
                            searchHistory.put("TimeFrame", selectedTimeframeId);
                            searchHistory.put("Price", "");
                            searchHistory.put("FranchiseResale", reSale);
                            searchHistory.put("OwnerFinance", owner);
                            searchHistory.put("SortBy", "");
                            // Fixed paging values ask for the first page: up to 30 records
                            // starting at record 1.
                            searchHistory.put("ReturnRecCount", "30");
                            searchHistory.put("StartingRec", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // A separate object holds the human-readable names and a "business" type
                        // tag, saved with the history entry alongside the id-based request.
                        final JSONObject searchName = new JSONObject();
                        try {
                            searchName.put("IndustryName", selectedCategory);
                            searchName.put("StateName", selectedState);
                            searchName.put("CountyName", selectedCounty);
                            searchName.put("RegionName", selectedCountry);
                            searchName.put("TimeFrameName", selectedTimeframe);
                            searchName.put("type", "business");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Saves to history and as the last business search before running it; the
                        // state, county and category loaders read these stored values to preselect
                        // choices next time.
                        History.setHistory(searchdisplayname, searchHistory.toString(), searchName.toString(), searchdateStamp);
                        History.setLastBusinessSearch(MainActivity.getActivity(), searchHistory);

                        ((MainActivity)getActivity()).search(searchHistory);
                        // After the search is started, this fragment is popped from the back
                        // stack, returning to whatever screen was beneath it.
                        MainActivity.getActivity().getFragmentManager().popBackStack();
                        break;

                }
            } else {
                // The phone branch adds the list and menu buttons to the request and body handling
                // shared with tablets.
                switch (v.getId()) {
                    case R.id.myListBtn:
                        // The cart is a comma-separated id string; an empty string means nothing
                        // is saved, and the alert is shown instead of opening the list.
                        CartClass cart = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartIds = cart.getCart();
                        String[] cartArray = cartIds.split(",");
                        if(cartIds.length()>0) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment mListFrag = new MyListFragment();

                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, mListFrag, "HELLO");
                            ft.addToBackStack("myList");
                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity has saved its state, at the cost of losing this transaction
                            // if that state is restored.
                            ft.commitAllowingStateLoss();
                        } else {
                            // The alert is chosen by passing code 3 in an array to CustomAlerts.
                            int[] alerts = {3};
                            CustomAlerts alert = new CustomAlerts();
                            alert.setAlert(MainActivity.getActivity(),alerts);
                        }
                        break;

                    // Delegates to MainActivity.secondMenuClick with no work done here.
                    case R.id.menu2Btn:
                        Log.i("Test", "menu2Btn Hit");
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;

                    // Builds, saves and runs the request exactly like the tablet branch; a change
                    // to the request format must be made in both places.
                    case R.id.requestBtn:
                        String reSale = "";
                        if (String.valueOf(resaleBox.isChecked()).equals("true")) {
                            reSale="1";
                        } else {
                            reSale="0";
                        }
                        String owner = "";
                        if (String.valueOf(ownerBox.isChecked()).equals("true")) {
                            owner="1";
                        } else {
                            owner="0";
                        }

                        final SearchHistoryClass History = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Calendar cal = Calendar.getInstance();
                        final String searchdateStamp = dateFormat.format(cal.getTime());
                        final String searchdisplayname = "Advanced Search on "+searchdateStamp;
                        MainActivity.getActivity().advanvedSearch = true;
                        final JSONObject searchHistory = new JSONObject();

                        try {
                            searchHistory.put("IndustryId", selectedCatId);
                            searchHistory.put("AskPriceLow", minPriceText.getText().toString());
                            searchHistory.put("AskPriceHigh", maxPriceText.getText().toString());
                            searchHistory.put("StateId", selectedStateId);
                            searchHistory.put("displayName", searchdisplayname);
                            searchHistory.put("CountyId", selectedCountyID);
                            searchHistory.put("RegionId", selectedCountryId);
                            searchHistory.put("City", cityText.getText().toString());
                            searchHistory.put("Keyword", keywordText.getText().toString());
                            searchHistory.put("ListNumber", listingText.getText().toString());
                            searchHistory.put("TimeFrame", selectedTimeframeId);
                            searchHistory.put("Price", "");
                            searchHistory.put("FranchiseResale", reSale);
                            searchHistory.put("OwnerFinance", owner);
                            searchHistory.put("SortBy", "");
                            searchHistory.put("ReturnRecCount", "30");
                            searchHistory.put("StartingRec", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        final JSONObject searchName = new JSONObject();
                        try {
                            searchName.put("IndustryName", selectedCategory);
                            searchName.put("StateName", selectedState);
                            searchName.put("CountyName", selectedCounty);
                            searchName.put("RegionName", selectedCountry);
                            searchName.put("TimeFrameName", selectedTimeframe);
                            searchName.put("type", "business");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        History.setHistory(searchdisplayname, searchHistory.toString(), searchName.toString(), searchdateStamp);
                        History.setLastBusinessSearch(MainActivity.getActivity(), searchHistory);

                        ((MainActivity)getActivity()).search(searchHistory);
                        MainActivity.getActivity().getFragmentManager().popBackStack();
                        break;


                    // Hides the soft keyboard using the tapped view's window token.
                    case R.id.body:
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Classifies the device by physical screen diagonal in inches, computed from pixel counts and
     * per-axis densities; any exception yields false.
     */
    public boolean isTablet() {

        try {

            DisplayMetrics dm = getResources().getDisplayMetrics();

            // Example: 1080x1920 pixels at 420 dpi on both axes gives about 2.57 by 4.57 inches
            // and a diagonal near 5.25, so a phone; 1600x2560 at 320 dpi gives 5 by 8 inches,
            // about 9.43, so a tablet.
            float widthInches = dm.widthPixels / dm.xdpi;

            float heightInches = dm.heightPixels / dm.ydpi;

            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

            // The cutoff is 6.6 inches; exactly 6.6 counts as a tablet.
            if (diagonalInches >= 6.6)
                return true;

        } catch (Throwable t) {

        }

        // Reached for diagonals under 6.6 and after any exception, such as getResources being
        // called while detached.
        return false;

    }
    /**
     * Shows the number of saved cart ids on the list badge and, when the cart is non-empty, asks
     * MainActivity to set its cart alarm.
     */
    public void badgeUpdate(View v) {
        TextView badge = (TextView) v.findViewById(R.id.myListNum);
        CartClass cart = new CartClass(MainActivity.getActivity().getApplicationContext());
        String cartIds = cart.getCart();
        String[] cartArray = cartIds.split(",");
        Log.i("Test", "cartArray=" + cartArray.toString());

        Log.i("Test", "cartIds=" + cartIds+"/cartLength="+cartArray.length);

        Log.i("Test","cartIds Length="+cartIds.length());
        // The empty-string check comes first because splitting "" yields one empty element;
        // checking length avoids showing 1 for an empty cart. Example: "12,34" splits into two ids
        // and shows "2".
        if(cartIds.length()>0) {
            Log.i("Test", "More than one in Cart");

            if (cartArray.length > 0) {
                // The alarm is set on every badge update with a non-empty cart, that is, each time
                // the phone layout is created with items saved.
                setCartAlarm();
                if (isTablet()) {
                    badge.setText(cartArray.length + "");
                } else {
                    badge.setText(cartArray.length + "");
                }
            } else {
                if (isTablet()) {
                    badge.setText("0");
                } else {
                    badge.setText("0");
                }
            }
        } else {
            // An empty cart shows "0" and does not set the alarm.
            badge.setText("0");
        }
    }
    /**
     * Thin wrapper that forwards to MainActivity.setCartAlarm and logs the call.
     */
    public void setCartAlarm() {
        MainActivity.getActivity().setCartAlarm();
        Log.i("Test", "setAlarm");
    }
}
