/*
 * A franchise search form with three inputs: a category list, a state list and an investment range
 * slider. Each change to these inputs asks the server how many franchises match. The answer is
 * shown as a number and as a circular progress bar. The category and state lists come from two
 * separate asynchronous requests, and each request's callback builds its own spinner. Spinner
 * listeners and the slider write into shared selected* fields, which both the count request and
 * the submit handlers read. Submitting hands those fields to MainActivity's searchFranchise,
 * records the search in history and as the last search, then leaves the form through the back
 * stack.
 */
package priteRex.Fragments;

import android.animation.ObjectAnimator;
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
import android.view.animation.DecelerateInterpolator;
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
import priteRex.Classes.SearchFranchiseClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Classes.SearchHistoryFranchiseClass;
import priteRex.Objects.Category;
import priteRex.Objects.State;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FindFranchisesNum#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class FindFranchisesNum extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreate from the Bundle that newInstance built, and only when arguments were
     * supplied.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. onButtonPressed forwards to it only while it is
     * non-null.
     */
    private OnFragmentInteractionListener mListener;
    View rootView;

    private ProgressBar categorybar;
    private ImageView catDropDownImg;
    private Spinner catSpinner;
    /**
     * Written by the category spinner listener, and also while restoring the last searched
     * category. Row 0 of the spinner carries id "0" for "All Categories". selectedCatId stays null
     * until a row is selected.
     */
    String selectedCategory,selectedCatId;
    /**
     * The "results" array of the category response, kept so that the spinner rows can be built
     * from it.
     */
    JSONArray cat=null;

    private ProgressBar statebar;
    private ImageView stateDropDownImg;
    private StateSpinAdapter stateAdapter;
    private SpinAdapter dataAdapter;
    private Spinner stateSpinner;
    /**
     * Written when the state list restores a previous choice and by the state spinner listener.
     * selectedStateCode is what the count and search requests receive; selectedState is the name
     * used for labels.
     */
    String selectedState,selectedStateCode,selectedStateId;
    /**
     * Read by setFinalState. Each state callback assigns it before calling setFinalState, so that
     * method always sees the array the callback just received.
     */
    JSONArray state=null;

    private ProgressBar investmentbar;
    private ImageView investmentDropDownImg;
    private InvestmentSpinAdapter investmentAdapter;
    private Spinner investmentSpinner;
    JSONArray investment=null;
    String selectedInvestment;

    /**
     * Dollar bounds kept as decimal strings, in the form sent to the count and search requests.
     */
    String selectedMinValue,selectedMaxValue;

    ProgressBar mprogressBar;
    TextView franCountText;

    /**
     * Passed unchanged as empty strings into searchFranchise and into the saved history values.
     * Nothing in this class assigns them again.
     */
    String selectedOrderids="";
    String selectedTypeid="";

    static DrawerLayout drawerLayout;
    RelativeLayout circle_submit;

    /**
     * allSet needs all three to be true. onCreateView resets them each time the view is rebuilt.
     */
    Boolean stateSet=false;
    Boolean investSet=false;
    Boolean catSet=false;

    String stateGeo="";

    private SearchHistoryClass searchHistory;
    int locationPermission;
    RelativeLayout blocker;
    LinearLayout noView;
    ListView alertList;
    TextView resultTextView;
    Switch alertSwitch;

    /**
     * Stores both strings in the fragment's arguments Bundle, which the framework keeps across
     * re-creation. onCreate reads them back from there.
     */
    public static FindFranchisesNum newInstance(String param1, String param2) {
        FindFranchisesNum fragment = new FindFranchisesNum();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so any setup must
     * come from the arguments Bundle, not from constructor parameters.
     */
    public FindFranchisesNum() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built directly with the constructor rather than
        // through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final MainActivity mAct = MainActivity.getActivity();

        // locationPermission defaults to 2 when the key is absent. So only a stored value of 1
        // chooses setStateSpinner, the loader that can fall back to the device region.
        SharedPreferences pref = mAct.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String firstStartCheck= pref.getString("firstStartCheck", "true");

        locationPermission=pref.getInt("locationPermission",2);




        // The layout is chosen by the isTablet screen-diagonal test. Only the phone layout gets
        // its menu2Btn and myListBtn wired here; on tablets, onClick handles other ids.
        if (isTablet()) {
            rootView= inflater.inflate(R.layout.fragment_find_franchises_tablet, container, false);
        }else{

            rootView= inflater.inflate(R.layout.fragment_find_franchises_num, container, false);

            LinearLayout menu2Btn=(LinearLayout) rootView.findViewById(R.id.menu2Btn);
            final LinearLayout myListBtn=(LinearLayout) rootView.findViewById(R.id.myListBtn);

            myListBtn.setOnClickListener(this);
            menu2Btn.setOnClickListener(this);
        }

        // Reset on every view build, because the same fragment instance can come back from the
        // back stack with the old values still set.
        stateSet=false;
        investSet=false;
        catSet=false;


        // requestBtn and bodyLayout both go to this fragment's onClick. There, bodyLayout only
        // logs the tap.
        Button requestBtn=(Button )rootView.findViewById(R.id.requestBtn);
        final LinearLayout bodyLayout=(LinearLayout)rootView.findViewById(R.id.bodyLayout);

        requestBtn.setOnClickListener(this);

        bodyLayout.setOnClickListener(this);

        categorybar =(ProgressBar) rootView.findViewById(R.id.catProgressBar);
        catDropDownImg=(ImageView) rootView.findViewById(R.id.catDropDownImg);

        statebar =(ProgressBar) rootView.findViewById(R.id.stateProgressBar);
        stateDropDownImg=(ImageView) rootView.findViewById(R.id.stateDropDownImg);


        blocker=(RelativeLayout) rootView.findViewById(R.id.blocker);
        // Kept visible until the first count answer arrives, which hides it.
        blocker.setVisibility(View.VISIBLE);

        // Submits the current selections. The order is: run the search, turn sorting on, save the
        // history entry and the last search, then pop back to the previous screen.
        circle_submit=(RelativeLayout) rootView.findViewById(R.id.circle_submit);
        circle_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pattern gives month/day/year and 24-hour time. This string becomes the history
                // entry's date.
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                String date = df.format(Calendar.getInstance().getTime());

                MainActivity.getActivity().Logger("date="+date);

                // The two empty-string arguments are passed as fixed blanks. Display names follow
                // the ids so that the search screen can label the results.
                MainActivity.getActivity().searchFranchise(selectedCatId,selectedMinValue,selectedMaxValue,selectedStateCode,selectedOrderids,selectedTypeid,"",selectedCategory,selectedState,selectedInvestment,"");
                ((MainActivity)getActivity()).sortOn();

                SearchHistoryClass shc=new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());


                // Only ids, bounds and the two fixed filters go into this object, not display
                // names. It is saved as the history data and passed to setLastSearch.
                JSONObject values= new JSONObject();
                try {
                    values.put("selectedCatId",selectedCatId);
                    values.put("selectedMinValue",selectedMinValue);
                    values.put("selectedMaxValue",selectedMaxValue);
                    values.put("selectedStateCode",selectedStateCode);
                    values.put("selectedOrderids",selectedOrderids);
                    values.put("selectedTypeid",selectedTypeid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Human-readable history label, for example "All Categories - Texas - $50,000 -
                // $200,000".
                String searchName=selectedCategory+" - "+selectedState+" - "+selectedInvestment;

                // Tags the history entry as a franchise search, as opposed to other search kinds
                // stored through SearchHistoryClass.
                JSONObject typeObject=new JSONObject();

                try {
                    typeObject.put("type","franchise");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shc.setHistory(searchName,values.toString(),typeObject.toString(),date);


                shc.setLastSearch(MainActivity.getActivity(),values);

                MainActivity.getActivity().getFragmentManager().popBackStack( );
            }
        });


        // Category and state loads run at the same time, and either one may answer first. Each
        // callback fills only its own spinner and fields.
        setCategorySpinner(rootView,mAct);

        // A stored permission value of 1 allows the geo-based default state. Any other value
        // defaults straight to CA.
        if (locationPermission==1) {
            setStateSpinner(rootView, mAct);
        }else{
            setStateSpinner2(rootView, mAct);
        }




        // Only the phone layout shows the cart badge updated here.
        if (!isTablet()) {
            badgeUpdate(rootView);
        }

        // Both branches send the same eVar26 and eVar27 pairs. They differ only in the page name,
        // where the tablet name has a space before "Search", and in the phone branch also calling
        // menuOn.
        if (isTablet()) {
            String siteCatString =mAct.prefix+ " Search";


            HashMap<String,String> skeyValuesPair = new HashMap<String,String>();
            skeyValuesPair.put("eVar26", mAct.prefix +" Search");
            skeyValuesPair.put("eVar27",  " Search");

            ((MainActivity)getActivity()).fragmentSiteCat(siteCatString, skeyValuesPair);
        }else {
            ((MainActivity) getActivity()).menuOn();

            String siteCatString = mAct.prefix +"Search";


            HashMap<String,String> skeyValuesPair = new HashMap<String,String>();
            skeyValuesPair.put("eVar26", mAct.prefix +" Search");
            skeyValuesPair.put("eVar27",  " Search");

            ((MainActivity)getActivity()).fragmentSiteCat(siteCatString, skeyValuesPair);
        }

        franCountText=(TextView) rootView.findViewById(R.id.franCountText);
        mprogressBar=(ProgressBar) rootView.findViewById(R.id.circular_progress_bar);

        // Top of the slider in dollars. The slider runs from 0 to this value and starts fully
        // open.
        int valueHolder=200000;

        RangeSeekBar<Integer> seekBar = (RangeSeekBar<Integer>) rootView.findViewById(R.id.rangeSeekBarTextColorWithCode);
        seekBar.setRangeValues(0,valueHolder,10000);
        seekBar.setSelectedMinValue(0);
        seekBar.setSelectedMaxValue(valueHolder);


        // These starting values match the fully open slider. A count requested before the slider
        // is touched therefore covers every investment level.
        selectedMinValue="0";

        selectedMaxValue="999999";
        // the whole range, named as the other franchise forms name it
        selectedInvestment="All Levels";


        // set listener
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                MainActivity.getActivity().Logger("min="+minValue+"/max="+maxValue);


                // Worked case: dragging to 50000–200000 sets min "50000" and max "999999". The
                // label becomes "$50,000 - $200,000", so the label keeps the slider value while
                // the request uses the open-ended bound.
                selectedMinValue=minValue.toString();
                selectedMaxValue=maxValue.toString();

                // the top of the slider means no upper limit
                if (selectedMaxValue.equals("200000")) {
                    selectedMaxValue="999999";
                }
                // the range as the search history names it, e.g. "$50,000 - $100,000"
                selectedInvestment=String.format("$%,d - $%,d", minValue, maxValue);

                // Every slider change starts a new count request right away with the updated
                // bounds.
                getsearchData();
            }
        });


        RangeSeekBar rangeSeekBar = (RangeSeekBar)rootView.findViewById(R.id.rangeSeekBarTextColorWithCode);
        rangeSeekBar.setTextAboveThumbsColorResource();


        return rootView;
    }

    /**
     * Shows the blocker, then requests the match count for the current category id, bounds and
     * state code. The callback hands the two values to setProgress. Each call starts its own
     * request, so overlapping calls update the display in the order their answers arrive.
     */
    public void getsearchData(){
        blocker.setVisibility(View.VISIBLE);

        SearchFranchiseClass.getSearchCount(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject response) {
                // a failed count frees the screen and shows the connection alert
                if (response == null) {
                    blocker.setVisibility(View.INVISIBLE);
                    MainActivity.getActivity().errorAlert();
                    return;
                }
                try {
                    MainActivity.getActivity().Logger("getsearchData result="+response.toString());
                        // getString returns numbers in text form, so a numeric 42 in the JSON
                        // arrives here as "42".
                        String franPercent=response.getString("franPercent");
                        String franCount=response.getString("franCount");

                    MainActivity.getActivity().Logger("franCount="+franCount+"/franPercent="+franPercent);

                    setProgress(franCount,franPercent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    blocker.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Shows the count, removes the blocker, then animates the bar's progress property from 0 to
     * the percentage. For example, "37" sweeps the bar from 0 to 37 over 1.5 seconds, slowing as
     * it ends.
     */
    public void setProgress(String franCount,String franPercent){
        franCountText.setText(franCount);
        blocker.setVisibility(View.INVISIBLE);
        // A count response without "franCount" or "franPercent", or no response, hides the
        // blocker in getsearchData instead. franPercent must parse as an int: a value like "42.5"
        // throws NumberFormatException, which the JSONException catch in getsearchData does not
        // handle.
        ObjectAnimator animation = ObjectAnimator.ofInt(mprogressBar, "progress", 0, Integer.parseInt(franPercent));
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }



    /**
     * Treats the device as a tablet when the screen diagonal is at least 6.6 inches. Dividing
     * pixels by dpi gives inches per side. Example: 1080×1920 at 420 dpi gives 2.57 and 4.57
     * inches, a 5.24-inch diagonal, so it counts as a phone. Any failure, such as asking for
     * resources while the fragment is detached, counts as a phone.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            return size >= 6.6;
        } catch (Throwable t) {

            return false;
        }
    }


    /**
     * Loads categories asynchronously. A null response shows a connection alert whose Continue
     * button opens FindFranchise. A non-empty "results" array builds the spinner. An empty array
     * requests again. A response without "results" leaves the progress bar showing.
     */
    public void setCategorySpinner(View rootView,final Activity mAct){


        SearchFranchiseClass.getCategory(mAct.getApplicationContext(), mAct,new SearchFranchiseClass.SearchClassCallback(){
            public void perform(Boolean success,JSONObject response) {

                if (response==null){
                    // The alert is skipped when the activity is gone or finishing, because a
                    // dialog cannot be shown on such an activity.
                    if (MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getActivity()).setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // commitAllowingStateLoss lets the replacement go through even if
                                // the tap arrives after the activity has saved its state.
                                FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                FindFranchise findFranchise=new FindFranchise();
                                ft.replace(R.id.fragment_container, findFranchise, "FindFranchise");
                                ft.addToBackStack("FindFranchise");
                                ft.commitAllowingStateLoss();

                            }
                        }).show();
                    }
                }else {

                    try {
                        if (response.has("results")) {
                            cat = response.getJSONArray("results");

                            Log.i("Test","cat="+cat);

                            if (cat.length()>0) {

                                SearchHistoryFranchiseClass shc = new SearchHistoryFranchiseClass(mAct.getApplicationContext());


                                // The id of the last searched category. The loop below looks for
                                // the row with this id, and the spinner starts on the header row
                                // when none matches.
                                String lastCat=shc.getLastSearchCat(mAct.getApplicationContext());

                                int lastSelectedCat=0;

                                Category[] categorys;
                                // One slot more than the results, because slot 0 is the "All
                                // Categories" header row. Server row j therefore goes to index
                                // j+1.
                                categorys=new Category[cat.length()+1];
                                categorys[0] = new Category();
                                categorys[0].setCategory("All Categories");
                                categorys[0].setCatId("0");

                                for (int j = 0; j < cat.length(); j++) {
                                    try {
                                        JSONObject categoryRow = cat.getJSONObject(j);
                                        String Id = categoryRow.getString("category_id");
                                        String category = categoryRow.getString("category_name");
                                        categorys[j+1] = new Category();
                                        categorys[j+1].setCategory(category);
                                        categorys[j+1].setCatId(Id);

                                        Log.i("Test","lastCat="+lastCat+"/id="+Id);


                                        // On a match, the spinner start index and selectedCategory
                                        // are set together, so the label agrees with the row
                                        // shown.
                                        if (lastCat.equals(Id)){
                                            lastSelectedCat=j+1;
                                            selectedCategory=category;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                catSpinner = (Spinner) rootView.findViewById(R.id.catSpinner);

                                dataAdapter = new SpinAdapter(mAct, R.id.spinner_row_with_check, categorys);

                                dataAdapter.notifyDataSetChanged();
                                catSpinner.setAdapter(dataAdapter);
                                // The previous category is selected before the listener below is
                                // attached.
                                catSpinner.setSelection(lastSelectedCat);


                                // With a 1 ms duration, the timer posts its finish, which runs
                                // after this callback returns. The finish then swaps the loading
                                // bar for the dropdown arrow.
                                new CountDownTimer(1, 1000) {

                                    public void onTick(long millisUntilFinished) {

                                    }

                                    public void onFinish() {
                                        categorybar.setVisibility(View.GONE);
                                        catDropDownImg.setVisibility(View.VISIBLE);

                                    }
                                }.start();

                                // A selection copies the row's name and id into the shared fields
                                // and refreshes the count. Choosing row 0 sends category id "0".
                                catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        dataAdapter.getItem(position);

                                        selectedCategory=dataAdapter.getItem(position).getCategory();
                                        selectedCatId=dataAdapter.getItem(position).getCatId();

                                        getsearchData();


                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }

                                });
                            }else{
                                // An empty list asks the server again through this same method,
                                // and this repeats until a non-empty list arrives.
                                setCategorySpinner(rootView,mAct);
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
     * Loads states asynchronously. The starting state is chosen in this order: the last searched
     * state code, then the device region from geoData, then "CA". The callback then hands the
     * chosen code to setFinalState.
     */
    public void setStateSpinner(View rootView,final Activity mAct){
        SearchFranchiseClass.getStates(mAct.getApplicationContext(), mAct,new SearchFranchiseClass.SearchClassCallback(){
            String stateGeo="";
            public void perform(Boolean success,JSONObject response) {

                if (response==null){
                    if (MainActivity.getActivity() != null && !MainActivity.getActivity().isFinishing()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getActivity()).setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                FindFranchise findFranchise=new FindFranchise();
                                ft.replace(R.id.fragment_container, findFranchise, "FindFranchise");
                                ft.addToBackStack("FindFranchise");
                                ft.commitAllowingStateLoss();
                            }
                        }).show();
                    }
                }else {

                    try {
                        if (response.has("results")) {
                            state = response.getJSONArray("results");

                            if (state.length()>0) {

                                State[] states;
                                states = new State[state.length()];

                                SearchHistoryFranchiseClass shc=new SearchHistoryFranchiseClass(mAct.getApplicationContext());

                                // One-element arrays let setFinalState write the chosen code and
                                // index back where this callback can see them.
                                String[] lastSelectedCodeHolder = {""};
                                lastSelectedCodeHolder[0]=shc.getLastSearchState(mAct.getApplicationContext());

                                int[] lastSelectedStateHolder = {0};


                                // without a previous search, fall back to the device region, then to CA
                                if (lastSelectedCodeHolder[0].equals("")) {
                                    if (MainActivity.getActivity().geoData!=null) {
                                        // Uppercased because setFinalState compares state codes
                                        // with a case-sensitive equals.
                                        lastSelectedCodeHolder[0] = MainActivity.getActivity().geoData.getRegion().toUpperCase();

                                        if (lastSelectedCodeHolder[0] == null || lastSelectedCodeHolder[0].equals("")) {
                                            lastSelectedCodeHolder[0] = "CA";
                                        }
                                        setFinalState(mAct,rootView,lastSelectedCodeHolder, states,lastSelectedStateHolder,stateGeo);
                                    }else{
                                        lastSelectedCodeHolder[0] = "CA";
                                        setFinalState(mAct,rootView,lastSelectedCodeHolder, states,lastSelectedStateHolder,stateGeo);

                                    }
                                }else {
                                    setFinalState(mAct,rootView,lastSelectedCodeHolder, states,lastSelectedStateHolder,stateGeo);
                                }
                            } else {
                                // An empty list is requested again.
                                setStateSpinner(rootView,mAct);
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
     * The same as setStateSpinner except for two things. Without a saved state it defaults
     * straight to "CA" without checking the device region. Its alert guard checks only that the
     * activity exists, not whether it is finishing.
     */
    public void setStateSpinner2(final View rootView,final Activity mAct){
        SearchFranchiseClass.getStates(mAct.getApplicationContext(), mAct,new SearchFranchiseClass.SearchClassCallback(){
            String stateGeo="";
            public void perform(Boolean success,JSONObject response) {

                if (response==null){
                    if (MainActivity.getActivity() != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getActivity()).setMessage("We were unable to connect to the remote data successfully. Please try again.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                FindFranchise findFranchise=new FindFranchise();
                                ft.replace(R.id.fragment_container, findFranchise, "FindFranchise");
                                ft.addToBackStack("FindFranchise");
                                ft.commitAllowingStateLoss();
                            }
                        }).show();
                    }
                }else {

                    try {
                        if (response.has("results")) {
                            state = response.getJSONArray("results");

                            if (state.length()>0) {

                                State[] states;
                                states = new State[state.length()];

                                SearchHistoryFranchiseClass shc=new SearchHistoryFranchiseClass(mAct.getApplicationContext());

                                String[] lastSelectedCodeHolder = {""};
                                lastSelectedCodeHolder[0]=shc.getLastSearchState(mAct.getApplicationContext());

                                int[] lastSelectedStateHolder = {0};


                                if (lastSelectedCodeHolder[0].equals("")) {
                                    lastSelectedCodeHolder[0] = "CA";
                                    setFinalState(mAct,rootView,lastSelectedCodeHolder, states,lastSelectedStateHolder,stateGeo);
                                }else {
                                    setFinalState(mAct,rootView,lastSelectedCodeHolder, states,lastSelectedStateHolder,stateGeo);
                                }
                            } else {
                                // An empty list is retried through setStateSpinner, not through
                                // this method.
                                setStateSpinner(rootView,mAct);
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
     * Fills states from the state field and must receive an array of the same length. It selects
     * the row whose state_code equals holder[0], and a later matching row replaces an earlier one.
     * With no match, it starts on row 0 and selectedState keeps its old value. It then installs
     * the adapter and selection, and finally the listener.
     */
    public void setFinalState(final Activity mAct, final View rootView, final String[] lastSelectedCodeHolder,State[] states, final int[] lastSelectedStateHolder, String stateGeo){
        for (int j = 0; j < state.length(); j++) {
            try {
                JSONObject stateRow = state.getJSONObject(j);
                String Id = stateRow.getString("state_id");
                String name = stateRow.getString("state_name");
                String stateCode=stateRow.getString("state_code");
                states[j] = new State();
                states[j].setState(name);
                states[j].setStateId(Id);
                states[j].setStateCode(stateCode);

                if (lastSelectedCodeHolder[0].equals(stateCode)){
                    lastSelectedStateHolder[0]=j;
                    selectedState=name;
                    selectedStateCode=stateCode;
                }

                Log.i("Test","stateGeo="+stateGeo+"/name="+name);

                // This name check runs after the code check, so a row whose name matches stateGeo
                // takes the selection. It also rewrites the holder's code to that row's
                // state_code.
                if (stateGeo.equals(name)){
                    lastSelectedStateHolder[0]=j;
                    selectedState=name;
                    lastSelectedCodeHolder[0] =stateCode;

                    Log.i("Test","lastSelectedState="+j);
                    Log.i("Test","lastState="+lastSelectedCodeHolder[0]);
                    Log.i("Test","selectedState="+selectedState);
                    selectedStateCode=stateCode;
                }






            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        stateSpinner = (Spinner) rootView.findViewById(R.id.stateSpinner);

        stateAdapter = new StateSpinAdapter(mAct, R.layout.custom_spinner, states);
        stateAdapter.setDropDownViewResource(R.layout.custom_spinner_row);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);

        // The restored state is selected before the listener below is attached.
        stateSpinner.setSelection(lastSelectedStateHolder[0]);

        // With a zero duration, start() calls onFinish right away inside this call, so the loading
        // bar is swapped for the arrow before the listener is set.
        new CountDownTimer(0, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                statebar.setVisibility(View.GONE);
                stateDropDownImg.setVisibility(View.VISIBLE);

            }
        }.start();

        // A selection copies the row's name, id and code into the shared fields, then refreshes
        // the count.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stateAdapter.getItem(position);


                selectedState=stateAdapter.getItem(position).getState();
                selectedStateId=stateAdapter.getItem(position).getStateId();
                selectedStateCode=stateAdapter.getItem(position).getStateCode();

                getsearchData();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }





    /**
     * Hides MainActivity's spinner only once all three flags are true. A single false flag leaves
     * it visible.
     */
    public void allSet(){
        if (stateSet && investSet && catSet) {

            MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Forwards the uri to the host activity, and only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity has to implement OnFragmentInteractionListener. Otherwise attaching fails
     * with a ClassCastException that names the activity.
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
     * Counts cart entries by splitting the stored string on commas. "12,45,78" shows 3, and an
     * empty cart shows "0". A string of only commas, such as ",", splits to no elements and also
     * shows "0". On tablets, the request button is also relabelled.
     */
    public void badgeUpdate(View rootView){
        ImageView navListImg=(ImageView)rootView.findViewById(R.id.navListImg);
        TextView myListNum=(TextView) rootView.findViewById(R.id.myListNum);


        Button requestBtn=(Button) rootView.findViewById(R.id.requestBtn);


        String cart=new CartClass(MainActivity.getActivity().getApplicationContext()).getCart();

        if (cart.length()>0){
            Log.i("Test","More than one in Cart");
            String[] myCart= cart.split(",");

            if (myCart.length>0) {

                if (isTablet()){
                    myListNum.setText("" + myCart.length);
                    requestBtn.setText("Request Information");
                }else {
                    myListNum.setText("" + myCart.length);
                }

            }else{
                if (isTablet()) {
                    myListNum.setText("0");
                }else{
                    myListNum.setText("0");
                }

            }


        }else{
            myListNum.setText("0");
        }

    }

    /**
     * All taps are ignored unless MainActivity's canClick allows them. The ids handled differ
     * between the tablet layout and the phone layout.
     */
    @Override
    public void onClick(View view) {
        if (((MainActivity)getActivity()).canClick()) {
            if (isTablet()) {
                switch (view.getId()) {
                    case R.id.myListBtn: {

                        String cart = new CartClass(MainActivity.getActivity().getApplicationContext()).getCart();

                        String[] myCart = cart.split(",");

                        // An empty cart string shows an alert instead of opening an empty list.
                        if (cart.length() > 0) {

                            FragmentTransaction ft = getFragmentManager().beginTransaction();


                            MyListFragment myListFrag = new MyListFragment();

                            // The same slide animations serve both the forward transition and the
                            // back transition.
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, myListFrag, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int[] alertType = {3};

                            CustomAlerts ca = new CustomAlerts();

                            ca.setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                    }

                    case R.id.closeBtn:{
                        // Both the close button and the blocker view remove this fragment without
                        // searching.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                    }

                    case R.id.blockerView: {
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                        break;
                    }
                    case R.id.requestBtn: {
                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        String date = df.format(Calendar.getInstance().getTime());
                        Log.i("Test", "date=" + date);

                        // commit() only schedules the removal. This fragment therefore stays
                        // attached, and getActivity() below still returns the activity.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

                        ((MainActivity) getActivity()).searchFranchise(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, selectedOrderids, selectedTypeid, "", selectedCategory, selectedState, selectedInvestment,"");
                        ((MainActivity) getActivity()).sortOn();

                        SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());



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

                        JSONObject typeObject=new JSONObject();

                        try {
                            typeObject.put("type","franchise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        String searchName=selectedCategory+" - "+selectedState+" - "+selectedInvestment;

                        // History is written only when all three names are set. selectedInvestment
                        // is always set in onCreateView, so in practice this waits for a category
                        // and a state to be chosen.
                        if (selectedCategory!=null && selectedState!=null && selectedInvestment!=null) {

                            shc.setHistory(searchName, values.toString(),typeObject.toString(), date);

                            shc.setLastSearch(MainActivity.getActivity(), values);
                        }

                        break;
                    }
                    case R.id.bodyLayout: {
                        Log.i("Test", "Content hit");
                        break;
                    }
                }
            }else {

                switch (view.getId()) {
                    case R.id.menu2Btn: {
                        Log.i("Test", "menu2Btn Hit");

                        ((MainActivity) getActivity()).secondMenuClick();
                        break;
                    }
                    case R.id.myListBtn: {

                        String cart = new CartClass(MainActivity.getActivity().getApplicationContext()).getCart();

                        String[] myCart = cart.split(",");

                        if (cart.length() > 0) {

                            FragmentTransaction ft = getFragmentManager().beginTransaction();


                            MyListFragment myListFrag = new MyListFragment();

                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, myListFrag, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int[] alertType = {3};

                            CustomAlerts ca = new CustomAlerts();

                            ca.setAlert(MainActivity.getActivity(), alertType);
                        }
                        break;
                    }
                    case R.id.bodyLayout: {

                        Log.i("Test", "Content hit");
                        break;
                    }

                    case R.id.requestBtn: {

                        // Pops every back stack entry. Like commit(), this is asynchronous, so the
                        // calls below still run while the fragment is attached.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                        String date = df.format(Calendar.getInstance().getTime());
                        Log.i("Test", "date=" + date);

                        ((MainActivity)getActivity()).searchFranchise(selectedCatId,selectedMinValue,selectedMaxValue,selectedStateCode,selectedOrderids,selectedTypeid,"",selectedCategory,selectedState,selectedInvestment,"");
                        ((MainActivity)getActivity()).sortOn();

                        SearchHistoryClass shc=new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());


                        JSONObject values= new JSONObject();
                        try {
                            values.put("selectedCatId",selectedCatId);
                            values.put("selectedMinValue",selectedMinValue);
                            values.put("selectedMaxValue",selectedMaxValue);
                            values.put("selectedStateCode",selectedStateCode);
                            values.put("selectedOrderids",selectedOrderids);
                            values.put("selectedTypeid",selectedTypeid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject typeObject=new JSONObject();

                        try {
                            typeObject.put("type","franchise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String searchName=selectedCategory+" - "+selectedState+" - "+selectedInvestment;

                        shc.setHistory(searchName,values.toString(),typeObject.toString(),date);

                        shc.setLastSearch(MainActivity.getActivity(),values);

                        String preSearch=selectedCategory+","+selectedState+","+selectedInvestment;

                        Log.i("Test","PreSearch="+preSearch);


                        MainActivity.getActivity().getFragmentManager().popBackStack();
                        break;

                    }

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
        /**
         * Called by onButtonPressed with the uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
