/*
 * Shows the business search form as a fragment with three dropdowns: industry category, state and
 * asking-price range. Each dropdown is prefilled from saved search history. onCreateView inflates
 * a tablet or phone layout and looks up the progress bars. It then fills the category and state
 * spinners from asynchronous SearchClass callbacks, and fills the price spinner at once from fixed
 * arrays. Each filler hides its own progress bar and raises a flag, and allSet hides
 * MainActivity's shared spinner once all three flags are up. Item-selected listeners copy the
 * current choice into the selected* fields, and onClick reads those fields to build the JSON
 * params for MainActivity.search and to write search history.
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

/**
 * The fragment is its own click listener. onCreateView registers it on the request, blocker, close
 * and advanced-search views, and onClick branches on the clicked view's id and on isTablet.
 */
public class FindBusinessPopup extends Fragment implements View.OnClickListener  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ListView alertList;
    private String mParam1;
    private String mParam2;
    private SpinAdapter dataAdapter;
    private InvestmentSpinAdapter investmentAdapter;
    private StateSpinAdapter stateAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Progress bars stay visible while each list loads. Each one is hidden, and its dropdown image
     * shown, only when its spinner has been filled.
     */
    private ProgressBar categorybar, statebar, investmentbar;
    private ImageView catDropDownImg, stateDropDownImg, investmentDropDownImg;
    private Spinner catSpinner, stateSpinner, investmentSpinner;
    Switch alertSwitch;
    /**
     * These hold the raw arrays from the last category and state responses. setFinalState reads
     * the state field rather than a parameter, so the field must be assigned before that call.
     */
    JSONArray cat = null;
    JSONArray state = null;
    JSONArray investment = null;
    String selectedOrderids = "";
    String selectedTypeid = "";
    private SearchHistoryClass searchHistory;
    /**
     * Each spinner's current choice is written here by its item-selected listener and read by
     * onClick. A field stays null until its listener has fired at least once.
     */
    String selectedState, selectedCategory, selectedInvestment, selectedMinValue, selectedMaxValue, selectedCatId, selectedStateId, selectedStateCode;
    /**
     * These are the readiness flags for the three spinners, checked together by allSet.
     * onCreateView resets them to false each time it builds the view, so a rebuilt view waits for
     * its own fetches.
     */
    Boolean stateSet = false;
    Boolean investSet = false;
    Boolean catSet = false;
    View rootView;
    /**
     * This is read from preferences with a default of 2. Only the value 1 chooses setStateSpinner;
     * any other value chooses setStateSpinner2.
     */
    int locationPermission;
    LinearLayout noView;
    static DrawerLayout drawerLayout;

    /**
     * The framework recreates fragments through the no-argument constructor and restores their
     * arguments Bundle, so values passed here survive recreation; onCreate reads them back.
     */
    public static FindBusinessPopup newInstance(String param1, String param2)
    {
        FindBusinessPopup fragment = new FindBusinessPopup();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FindBusinessPopup() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor rather than
        // newInstance, so mParam1 and mParam2 then stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The preferences file supplies locationPermission with a default of 2 when the key has
        // never been stored.
        SharedPreferences pref = MainActivity.getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String firstStart = pref.getString("firstStartCheck", "true");
        locationPermission=pref.getInt("locationPermission",2);

        View rootView;
        // On a tablet the activity's shared loading spinner is shown here. allSet hides it again
        // once all three dropdowns are ready.
        if(isTablet())
        {
            MainActivity.getActivity().spinner.setVisibility(View.VISIBLE);
            rootView = inflater.inflate(R.layout.fragment_find_franchise_tablet, container, false);
        }
        else
        {
            rootView = inflater.inflate(R.layout.fragment_find_business_popup, container, false);
        }

        // This fragment object can build its view more than once, so the flags are cleared before
        // the new fetches below set them again.
        stateSet = false;
        investSet = false;
        catSet = false;

        Button reqInfo = (Button) rootView.findViewById(R.id.requestBtn);
        reqInfo.setOnClickListener(this);

        RelativeLayout blockerView = (RelativeLayout) rootView.findViewById(R.id.blockerView);
        blockerView.setOnClickListener(this);

        ImageView closeBtn = (ImageView) rootView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        TextView advSearchBtn = (TextView) rootView.findViewById(R.id.advSearchBtn);
        advSearchBtn.setOnClickListener(this);

        // The progress bars and dropdown images must be looked up before the spinner setters run.
        // setInvestmentSpinner uses investmentbar straight away, and the asynchronous callbacks
        // use the other two later.
        categorybar = (ProgressBar) rootView.findViewById(R.id.catProgressBar);
        catDropDownImg = (ImageView) rootView.findViewById(R.id.catDropDownImg);

        statebar = (ProgressBar) rootView.findViewById(R.id.stateProgressBar);
        stateDropDownImg = (ImageView) rootView.findViewById(R.id.stateDropDownImg);

        investmentbar = (ProgressBar) rootView.findViewById(R.id.investmentProgressBar);
        investmentDropDownImg = (ImageView) rootView.findViewById(R.id.investmentDropDownImg);

        // This starts an asynchronous fetch. The category spinner is filled in the callback, after
        // onCreateView has already returned the view.
        setCategorySpinner(rootView, MainActivity.getActivity());

        // The two state loaders fill the spinner with the same steps. The saved state comes first,
        // then the device's geo region when nothing is saved, then "CA".
        if(locationPermission==1)
        {
            setStateSpinner(rootView, MainActivity.getActivity());
        }
        else
        {
            setStateSpinner2(rootView, MainActivity.getActivity());
        }
        setInvestmentSpinner(rootView, MainActivity.getActivity());

        // Both branches send the page name and an extra map to fragmentSiteCat. The phone branch
        // also calls menuOn first.
        if(isTablet())
        {
            String pageName=MainActivity.prefix+" Search";
            HashMap<String, String> extraMap = new HashMap<String, String>();
            extraMap.put("eVar26", pageName);
            extraMap.put("eVar27", " Search");
            ((MainActivity) getActivity()).fragmentSiteCat(pageName, extraMap);
        }
        else
        {
            ((MainActivity)getActivity()).menuOn();
            String pageName=MainActivity.prefix+" Search";
            HashMap<String, String> extraMap = new HashMap<String, String>();
            extraMap.put("eVar26", pageName);
            extraMap.put("eVar27", " Search");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+"Search", extraMap);
        }
        return rootView;
    }

    /**
     * The device counts as a tablet when its physical diagonal is at least 6.6 inches, computed
     * from pixels divided by dots per inch on each axis. For example, 1080x1920 px at 420 dpi
     * gives 2.57 by 4.57 inches, a diagonal of about 5.24, so not a tablet. 1600x2560 px at 240
     * dpi gives about 12.6, so a tablet.
     */
    public boolean isTablet()
    {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {
            // Any failure while reading display metrics is treated as a phone, so the phone layout
            // and click handling are used.
            return false;
        }
    }

    /**
     * This fetches the industry list and builds a Category array with a leading "All Categories"
     * entry whose id is "0". It then selects the industry saved by the last business search and
     * marks the category spinner ready.
     */
    public void setCategorySpinner(View rootView, Activity act)
    {
        SearchClass.getCategory(act.getApplicationContext(), act, new SearchClass.SearchClassCallback()
        {
            public void perform(Boolean isThere, JSONObject info)
            {
                // With no response, an error alert is shown. catSet stays false, so allSet never
                // hides the shared spinner for this view.
                if(info==null)
                {
                    if(MainActivity.getActivity()!=null && MainActivity.getActivity()!=null)
                    {
                        MainActivity.getActivity().errorAlert();
                    }
                }
                else
                {
                    try
                    {
                        // The list is read from bfsVariables-industries, then industries, then
                        // industry. If any key is missing, a JSONException is thrown and the catch
                        // below only logs it, which leaves the spinner loading.
                        JSONObject bfsVariables = info.getJSONObject("bfsVariables-industries");
                        JSONObject industries = bfsVariables.getJSONObject("industries");
                        cat = industries.getJSONArray("industry");
                        Log.i("Test", "Catresults="+cat.toString());

                        if(cat.length()>0)
                        {
                            SearchHistoryClass shc = new SearchHistoryClass(act.getApplicationContext());
                            String typeSelect = shc.getLastSearchCatBusiness(act.getApplicationContext());

                            // The array is one longer than the response because slot 0 holds "All
                            // Categories". With 12 industries it has 13 entries, and industry row
                            // i goes to slot i+1.
                            Category[] category = new Category[cat.length() + 1];
                            category[0] = new Category();
                            category[0].setCategory("All Categories");
                            category[0].setCatId("0");

                            int selectedCat = 0;

                            for(int i=0; i<cat.length(); i++)
                            {
                                try
                                {
                                    JSONObject categoryRow = cat.getJSONObject(i);
                                    String categoryId = categoryRow.getString("industryId");
                                    String categoryName = categoryRow.getString("name");

                                    category[i + 1] = new Category();
                                    category[i + 1].setCategory(categoryName);
                                    category[i + 1].setCatId(categoryId);

                                    // The saved value is compared with industryId, not with the
                                    // name. If the saved id is on row 4, the spinner index is 5;
                                    // if no row matches, index 0 ("All Categories") stays
                                    // selected.
                                    if(typeSelect.equals(categoryId))
                                    {
                                        selectedCat=i+1;
                                        selectedCategory=categoryName;
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            catSpinner = (Spinner) rootView.findViewById(R.id.catSpinner);

                            dataAdapter = new SpinAdapter(act, R.id.spinner_row_with_check, category);
                            dataAdapter.notifyDataSetChanged();

                            // attaching data adapter to spinner
                            catSpinner.setAdapter(dataAdapter);
                            catSpinner.setSelection(selectedCat);

                            // With a 1 ms countdown, onFinish runs in a later timer callback
                            // rather than inline. The progress bar is swapped for the dropdown
                            // image and catSet is raised there.
                            new CountDownTimer(1, 1000)
                            {
                                public void onTick(long millisUntilFinished) {}

                                public void onFinish()
                                {
                                    categorybar.setVisibility(View.GONE);
                                    catDropDownImg.setVisibility(View.VISIBLE);
                                    catSet = true;
                                    allSet();
                                }
                            }.start();

                            catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // The chosen row's name and id become selectedCategory and
                                    // selectedCatId. onClick sends selectedCatId as IndustryId and
                                    // uses the name in the history label.
                                    dataAdapter.getItem(position);
                                    selectedCategory = dataAdapter.getItem(position).getCategory();
                                    selectedCatId = dataAdapter.getItem(position).getCatId();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                        else
                        {
                            // An empty industry list starts the same fetch again. This repeats
                            // until a non-empty list or a null response arrives.
                            setCategorySpinner(rootView, act);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * This fetches the state list and resolves which state to preselect. Then it hands the list to
     * setFinalState, which builds and wires the spinner.
     */
    public void setStateSpinner(View rootView, Activity act)
    {
        SearchClass.getStates(act.getApplicationContext(), act, new SearchClass.SearchClassCallback()
        {
            // Nothing in this callback changes stateGeo, so setFinalState always receives an empty
            // string from here.
            String stateGeo="";

            public void perform(Boolean isThere, JSONObject info)
            {
                if(info==null)
                {
                    if(MainActivity.getActivity()!=null)
                    {
                        MainActivity.getActivity().errorAlert();
                    }
                }
                else
                {
                    Log.i("Test", "State result="+info.toString());
                    try
                    {
                        Log.i("Test", "State result="+info.toString());

                        JSONObject bfsVariables = info.getJSONObject("bfsVariables-states");
                        Log.i("Test", "State j2=" + bfsVariables.toString());

                        JSONObject statesObject = bfsVariables.getJSONObject("states");
                        Log.i("Test", "State j3=" + statesObject.toString());

                        state = statesObject.getJSONArray("state");
                        Log.i("Test", "State ="+state.toString());

                        if(state.length()>0)
                        {
                            // Unlike the category list there is no "all" entry, so the array has
                            // exactly one slot per state row.
                            State[] states = new State[state.length()];
                            SearchHistoryClass shc = new SearchHistoryClass(act.getApplicationContext());
                            // The saved state and the chosen index are one-element arrays so that
                            // setFinalState can write a new index and code back into them.
                            String lastState[]={shc.getLastSearchStateBusiness(act.getApplicationContext())};

                            int lastSelectedState[]={0};

                            // When no state is saved, the device's geo region is upper-cased to
                            // compare with the abbreviations. "CA" is used when geoData is absent
                            // or the region is empty.
                            if(lastState[0].equals(""))
                            {
                                if(MainActivity.getActivity().geoData!=null)
                                {
                                    lastState[0] = MainActivity.getActivity().geoData.getRegion().toUpperCase();

                                    if(lastState[0] == null || lastState[0].equals(""))
                                    {
                                        lastState[0] = "CA";
                                    }

                                    setFinalState(act, rootView, lastState, states, lastSelectedState, stateGeo);
                                }
                                else
                                {
                                    lastState[0]="CA";

                                    setFinalState(act, rootView, lastState, states, lastSelectedState, stateGeo);
                                }
                            }
                            else
                            {
                                setFinalState(act, rootView, lastState, states, lastSelectedState, stateGeo);;
                            }
                        }
                        else
                        {
                            // An empty state list fetches again through this same method.
                            setStateSpinner(rootView,act);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * This loader is used when locationPermission is not 1. It fetches and resolves the
     * preselected state in the same steps as setStateSpinner. Its empty-list retry calls
     * setStateSpinner, so the retries continue there.
     */
    public void setStateSpinner2(View rootView, Activity act)
    {
        SearchClass.getStates(act.getApplicationContext(), act, new SearchClass.SearchClassCallback()
        {
            String stateGeo="";

            public void perform(Boolean isThere, JSONObject info)
            {
                if(info==null)
                {
                    if(MainActivity.getActivity()!=null)
                    {
                        MainActivity.getActivity().errorAlert();
                    }
                }
                else
                {
                    try
                    {
                        Log.i("Test", "State result=" + info.toString());

                        JSONObject bfsVariables = info.getJSONObject("bfsVariables-states");
                        Log.i("Test", "State j2=" + bfsVariables.toString());

                        JSONObject statesObject = bfsVariables.getJSONObject("states");
                        Log.i("Test", "State j3=" + statesObject.toString());

                        state = statesObject.getJSONArray("state");
                        Log.i("Test", "State =" + state.toString());

                        if(state.length()>0)
                        {
                            State[] states = new State[state.length()];
                            SearchHistoryClass shc = new SearchHistoryClass(act.getApplicationContext());
                            String lastState[]={shc.getLastSearchStateBusiness(act.getApplicationContext())};

                            int lastSelectedState[]={0};

                            // The same fallback order applies here: saved value, then the
                            // upper-cased geo region, then "CA".
                            if(lastState[0].equals(""))
                            {
                                if(MainActivity.getActivity().geoData!=null)
                                {
                                    lastState[0] = MainActivity.getActivity().geoData.getRegion().toUpperCase();

                                    if(lastState[0] == null || lastState[0].equals(""))
                                    {
                                        lastState[0] = "CA";
                                    }
                                    setFinalState(act, rootView, lastState, states, lastSelectedState, stateGeo);
                                }
                                else
                                {
                                    lastState[0]="CA";
                                    setFinalState(act, rootView, lastState, states, lastSelectedState, stateGeo);
                                }
                            }
                            else
                            {
                                setFinalState(act, rootView, lastState, states, lastSelectedState, stateGeo);
                            }
                        }
                        else
                        {
                            setStateSpinner(rootView,act);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * This fills states from the state field and picks the spinner index from lastState[0]. It
     * then sets the adapter, marks the state spinner ready and installs a listener that records
     * the chosen name, id and code. The state field must already hold the fetched array.
     */
    public void setFinalState(Activity act, View rootView, String[] lastState, State[] states, int[] lastSelectedState, String stateGeo)
    {
        // Each row must carry stateId, name and abbrev. A row missing one of them throws, is only
        // logged, and leaves its slot in states unset.
        for(int i=0;i<state.length();i++)
        {
            try
            {
                JSONObject stateRow = state.getJSONObject(i);
                String stateId=stateRow.getString("stateId");
                String name=stateRow.getString("name");
                String code=stateRow.getString("abbrev");

                states[i]=new State();
                states[i].setState(name);
                states[i].setStateId(stateId);
                states[i].setStateCode(code);

                // The saved value (a stateId) or the location's state code is matched. A later
                // entry matching stateGeo by name overrides this choice and replaces lastState[0]
                // with that entry's abbreviation.
                if(lastState[0].equals(stateId) || lastState[0].equals(code))
                {
                    lastSelectedState[0]=i;
                    selectedState=name;
                }

                Log.i("Test", "stateGeo="+stateGeo+"/name="+name+"/lastState="+lastState[0]);
                if(stateGeo.equals(name))
                {
                    lastSelectedState[0]=i;
                    selectedState=name;
                    lastState[0]=code;
                    Log.i("Test", "lastSelectedState="+i);
                    Log.i("Test", "lastState="+lastState[0]);
                    Log.i("Test", "selectedState="+selectedState);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // If no row matched, lastSelectedState[0] keeps its starting 0, and the first state from
        // the response is selected.
        stateSpinner = (Spinner) rootView.findViewById(R.id.stateSpinner);

        stateAdapter = new StateSpinAdapter(act, R.layout.custom_spinner, states);

        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();

        // attaching data adapter to spinner
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setSelection(lastSelectedState[0]);

        // A zero-length countdown still calls onFinish through the timer rather than inline, and
        // only then is the state spinner marked ready.
        new CountDownTimer(0, 1000)
        {
            public void onTick(long millisUntilFinished) {}

            public void onFinish()
            {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);
                stateSet = true;
                allSet();
            }
        }.start();

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The id goes into params as StateId, and the name goes into the history label.
                stateAdapter.getItem(position);
                selectedState = stateAdapter.getItem(position).getState();
                selectedStateId= stateAdapter.getItem(position).getStateId();
                selectedStateCode= stateAdapter.getItem(position).getStateCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setInvestmentSpinner(View rootView, Activity act)
    {
        // The three arrays are parallel by index and must keep six entries each to match the loop
        // and the Investment array. An empty max means no upper bound, used by "Search All Price
        // Ranges" and "and higher".
        String investString[]={"Search All Price Ranges","Asking $100,000 and lower","Asking $250,000 and lower","Asking $500,000 and lower","Asking $1,000,000 and lower","Asking $1,000,001 and higher"};
        String minString[]={"0","0","0","0","0","1000000"};
        String maxString[]={"","100000","250000","500000","1000000",""};

        // This local array hides the JSONArray field of the same name, so the field is not touched
        // here.
        Investment[] investment = new Investment[6];
        SearchHistoryClass shc = new SearchHistoryClass(act.getApplicationContext());
        // The saved min and max come back as strings and are compared as strings with minString
        // and maxString, not as numbers.
        String minSearch = shc.getLastSearchInvestmentMinBusiness(act.getApplicationContext());
        String maxSearch = shc.getLastSearchInvestmentMaxBusiness(act.getApplicationContext());
        int selectedInvest=0;

        for(int i=0; i<6; i++)
        {
            investment[i] = new Investment();
            investment[i].setInvestment(investString[i]);
            investment[i].setMinValue(minString[i]);
            investment[i].setMaxValue(maxString[i]);

            // The saved range is recognised by its max, and an empty max by its min too. A saved
            // max of "250000" selects index 2; an empty saved max selects index 0 with a min of
            // "0" and index 5 with a min of "1000000". At most one entry matches.
            if(maxSearch.equals(maxString[i]) && (!maxSearch.equals("") || minSearch.equals(minString[i])))
            {
                selectedInvest = i;
            }
        }

        investmentSpinner = (Spinner) rootView.findViewById(R.id.investmentSpinner);

        // This adapter and the state adapter use custom_spinner for the closed view and
        // custom_spinner_row for the dropdown rows.
        investmentAdapter = new InvestmentSpinAdapter(act, R.layout.custom_spinner, investment);

        investmentAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        investmentAdapter.notifyDataSetChanged();

        investmentSpinner.setAdapter(investmentAdapter);
        investmentSpinner.setSelection(selectedInvest);

        // The price list is built without a fetch, so investSet is raised in the same call.
        // Usually this happens before either network callback has run.
        investmentbar.setVisibility(View.GONE);
        investmentDropDownImg.setVisibility(View.VISIBLE);
        investSet = true;
        allSet();

        investmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                investmentAdapter.getItem(position);
                // The min and max stay strings. An open-ended range gives an empty
                // selectedMaxValue, which is sent as AskPriceHigh.
                selectedInvestment = investmentAdapter.getItem(position).getInvestment();
                selectedMaxValue = investmentAdapter.getItem(position).getMaxValue();
                selectedMinValue = investmentAdapter.getItem(position).getMinValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * This can be called by any of the three loaders in any order. Only the call that finds all
     * three flags true hides the shared spinner, and earlier calls do nothing.
     */
    public void allSet()
    {
        if(stateSet==true && investSet==true && catSet==true)
        {
            // INVISIBLE hides the spinner but keeps its layout space, unlike the GONE used for the
            // progress bars.
            MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing runs unless MainActivity.canClick allows it. After that, clicks are handled by view
     * id in a tablet branch or a phone branch. The two branches differ in the ids they handle and
     * in the order of steps for a search request.
     */
    @Override
    public void onClick(View view)
    {
        if(MainActivity.getActivity().canClick())
        {
            if (isTablet())
            {
                switch (view.getId())
                {
                    case R.id.advSearchBtn:
                        // If the advanced search fragment is already visible, the click does
                        // nothing. This keeps a second copy from being stacked.
                        Fragment frag = getFragmentManager().findFragmentByTag("advancedSearch");

                        if (frag != null && frag.isVisible())
                        {

                        }
                        else
                        {
                            // The whole back stack is popped before advanced search replaces
                            // fragment_container. That leaves it as the only back-stack entry,
                            // under the name "advancedSearch".
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            if (isTablet())
                            {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                advancedSearch setFragment = new advancedSearch();
                                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                ft.replace(R.id.fragment_container, setFragment, "advancedSearch");
                                ft.addToBackStack("advancedSearch");
                                ft.commitAllowingStateLoss();
                            }
                            else
                            {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                advancedSearch setFragment = new advancedSearch();
                                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                ft.replace(R.id.fragment_container, setFragment, "advancedSearch");
                                ft.addToBackStack("advancedSearch");
                                ft.commitAllowingStateLoss();
                            }
                        }
                        break;
                    case R.id.requestBtn:
                        // The history timestamp is formatted as month/day/year with a 24-hour
                        // time, in the device's default time zone.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Calendar cal = Calendar.getInstance();
                        String date = dateFormat.format(cal.getTime());
                        Log.i("Test", "date=" + date);
                        // On a tablet this popup is removed before the search starts.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        MainActivity.getActivity().advanvedSearch=false;

                        JSONObject params = new JSONObject();

                        try
                        {
                            // Android's org.json removes a key when it is put with a null value.
                            // So if a spinner's listener has not fired yet, that key is left out
                            // of params rather than sent empty.
                            params.put("IndustryId", selectedCatId);
                            params.put("AskPriceLow", selectedMinValue);
                            params.put("AskPriceHigh", selectedMaxValue);
                            params.put("StateId", selectedStateId);
                            params.put("RegionId", "");
                            params.put("City", "");
                            params.put("CountyId", "");
                            params.put("Keyword", "");
                            params.put("ListNumber", "");
                            params.put("TimeFrame", "");
                            params.put("Price", "");
                            params.put("FranchiseResale", "");
                            params.put("OwnerFinance", "");
                            params.put("SortBy", "");
                            // The search asks for the first page of 30 records. Both the count and
                            // the start are sent as strings.
                            params.put("ReturnRecCount", "30");
                            params.put("StartingRec", "1");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }


                        JSONObject setHis = new JSONObject();

                        try
                        {
                            setHis.put("type", "business");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // drawingTable is set to true before search is called.
                        MainActivity.getActivity().drawingTable=true;
                        MainActivity.getActivity().search(params);
                        MainActivity.getActivity().sortOn();

                        SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                        // The label joins the three display names, for example "Retail - Texas -
                        // Asking $250,000 and lower". History is written only when all three are
                        // non-null, so the label never contains the text "null".
                        String text = selectedCategory+" - "+selectedState+" - "+selectedInvestment;

                        if (selectedCategory != null && selectedState != null && selectedInvestment != null)
                        {
                            shc.setHistory(text, params.toString(), setHis.toString(), date);
                            shc.setLastBusinessSearch(MainActivity.getActivity(), params);
                        }
                        break;

                    case R.id.myListBtn:
                        // The cart is stored as a comma-separated string. An empty string means
                        // nothing is saved, and alert code 3 is shown instead of the list.
                        CartClass c = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String items = c.getCart();
                        String[] itemQuant = items.split(",");

                        if(items.length()>0)
                        {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment setFragment = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, setFragment, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        }
                        else
                        {
                            int[] alertCode={3};
                            CustomAlerts ca = new CustomAlerts();
                            ca.setAlert(MainActivity.getActivity(),alertCode);
                        }
                        Log.i("Test", "Content hit");
                        break;

                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");
                        break;

                    case R.id.blockerView:
                        // Tapping the blocker behind the popup closes it the same way as the close
                        // button.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;

                    case R.id.closeBtn:
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;

                    default:
                        break;
                }
            } else
            {
                // On a phone the request branch calls sortOn before search and writes history
                // without the null check used on tablets. It then pops the back stack instead of
                // removing this fragment directly.
                switch (view.getId())
                {
                    case R.id.requestBtn:
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        Calendar cal = Calendar.getInstance();
                        String date = dateFormat.format(cal.getTime());
                        Log.i("Test", "date=" + date);
                        MainActivity.getActivity().advanvedSearch=false;
                        ((MainActivity) getActivity()).sortOn();

                        SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                        JSONObject params = new JSONObject();

                        try
                        {
                            params.put("IndustryId", selectedCatId);
                            params.put("AskPriceLow", selectedMinValue);
                            params.put("AskPriceHigh", selectedMaxValue);
                            params.put("StateId", selectedStateId);
                            params.put("RegionId", "");
                            params.put("City", "");
                            params.put("CountyId", "");
                            params.put("Keyword", "");
                            params.put("ListNumber", "");
                            params.put("TimeFrame", "");
                            params.put("Price", "");
                            params.put("FranchiseResale", "");
                            params.put("OwnerFinance", "");
                            params.put("SortBy", "");
                            params.put("ReturnRecCount", "30");
                            params.put("StartingRec", "1");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        JSONObject setHis = new JSONObject();

                        try
                        {
                            setHis.put("type", "business");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        ((MainActivity) getActivity()).search(params);

                        String text = selectedCategory + " - " + selectedState + " - " + selectedInvestment;

                        Log.i("Test", "PreSearch="+selectedCategory+","+selectedState+","+selectedInvestment);

                        // setLastBusinessSearch stores params, and the loaders later read the
                        // saved category, state and price from that record through the
                        // getLastSearch* methods.
                        shc.setLastBusinessSearch(MainActivity.getActivity(),params);
                        shc.setHistory(text, params.toString(), setHis.toString(), date);

                        if(MainActivity.getActivity().getFragmentManager()!=null)
                        {
                            // Popping the back stack returns to the previous screen once the
                            // search has been started.
                            MainActivity.getActivity().getFragmentManager().popBackStack();
                        }
                        break;

                    case R.id.advSearchBtn:
                        Fragment frag = getFragmentManager().findFragmentByTag("advancedSearch");

                        if (frag != null && frag.isVisible())
                        {

                        }
                        else
                        {
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            if (isTablet())
                            {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                advancedSearch setFragment = new advancedSearch();
                                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                ft.replace(R.id.fragment_container, setFragment, "advancedSearch");
                                ft.addToBackStack("advancedSearch");
                                ft.commitAllowingStateLoss();
                            }
                            else
                            {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                advancedSearch setFragment = new advancedSearch();
                                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                ft.replace(R.id.fragment_container, setFragment, "advancedSearch");
                                ft.addToBackStack("advancedSearch");
                                ft.commitAllowingStateLoss();
                            }
                        }
                        break;

                    case R.id.closeBtn:
                        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;

                    case R.id.blockerView:
                        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;

                    case R.id.menu2Btn:
                        // This id is handled only in the phone branch, where secondMenuClick is
                        // passed on to MainActivity.
                        Log.i("Test", "menu2Btn Hit");
                        ((MainActivity)getActivity()).secondMenuClick();
                        break;

                    case R.id.myListBtn:
                        CartClass c = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String items = c.getCart();
                        String[] itemQuant = items.split(",");

                        if(items.length()>0)
                        {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment setFragment = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, setFragment, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        }
                        else
                        {
                            int[] alertCode={3};
                            CustomAlerts ca = new CustomAlerts();
                            ca.setAlert(MainActivity.getActivity(),alertCode);
                        }
                        break;

                    case R.id.bodyLayout:
                        Log.i("Test", "Content hit");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The uri is forwarded only while a listener is attached, which is between onAttach and
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener. Otherwise attaching throws a
     * ClassCastException that names the activity.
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
        // The listener is cleared on detach so that onButtonPressed stops forwarding once the
        // fragment leaves its activity.
        mListener = null;
    }

    /**
     * A host activity implements this interface to receive uris sent through onButtonPressed.
     */
    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * This sets the badge count from the comma-separated cart. For example, "12,45,7" splits into
     * 3 items and shows "3". On a tablet the request button's text is also set.
     */
    public void badgeUpdate(View rootView)
    {
        ImageView myListImg = (ImageView)rootView.findViewById(R.id.navListImg);
        TextView myListNum = (TextView)rootView.findViewById(R.id.myListNum);
        Button reqInfo = (Button) rootView.findViewById(R.id.requestBtn);

        CartClass c = new CartClass(MainActivity.getActivity().getApplicationContext());
        String items = c.getCart();

        if(items.length()>0)
        {
            Log.i("Test", "More than one in Cart");
            String[] itemQuant = items.split(",");

            // A non-empty cart can still split to nothing. For example, "," gives a zero-length
            // array because Java's split drops trailing empty strings, so the badge shows "0".
            if(itemQuant.length>0)
            {
                if(isTablet())
                {
                    myListNum.setText(""+itemQuant.length);
                    reqInfo.setText("Request Information");
                }
                else
                {
                    myListNum.setText(""+itemQuant.length);
                }
            }
            else
            {
                if(isTablet())
                {
                    myListNum.setText("0");
                }
                else
                {
                    myListNum.setText("0");
                }
            }
        }
        else
        {
            myListNum.setText("0");
        }
    }
}
