/*
 * Shows a list of sort choices over a blocker view and, when one is tapped, reruns the user's last
 * search with that sort, then closes itself. onCreateView picks a tablet or phone layout. When
 * MainActivity.franchiseSearch is set, it builds four fixed franchise sorts in drawTable2;
 * otherwise getSort fetches the options from the server, stores them in the sort field and calls
 * drawTable. Each table's row click reads the stored last search through SearchHistoryClass and
 * passes it to the activity's searchFranchise or search with the chosen order. Tapping the
 * blocker, or finishing a row click, calls closeScreen, which pops the back stack or removes the
 * fragment.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import priteRex.Adapters.SortAdapter;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Sort;

import java.util.ArrayList;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link priteRex.Fragments.SortFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link priteRex.Fragments.SortFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SortFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate and left null when no arguments were set.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Bound in onCreateView; drawTable and drawTable2 attach the adapter and the row click handler
     * to it.
     */
    public ListView sortListView;
    /**
     * Labels for the fixed franchise sorts. Row position i pairs with sortOrder[i] and
     * sortType[i], so the three arrays must keep the same length and order; row 0, "High To Low
     * $", sends desc on total_mincapital.
     */
    public String[] sortList = {"High To Low $", "Low To High $", "A - Z (Names)", "Z-A (Names)"};
    public String[] sortName;
    public String[] sortValue;
    /**
     * Sort options from the server, assigned in getSort's callback; drawTable reads it, so
     * drawTable must not run before that assignment.
     */
    JSONArray sort;
    /**
     * Order and field per row of sortList: Low To High is asc on total_mincapital, A - Z is asc on
     * franname and Z-A is desc on franname.
     */
    public String[] sortOrder = {"desc", "asc", "asc", "desc"};
    public String[] sortType = {"total_mincapital", "total_mincapital", "franname", "franname"};
    ArrayList<String> values;

    /**
     * Host activity cast in onAttach and cleared in onDetach; onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    public SortFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SortFragment.
     */
    public static SortFragment newInstance(String param1, String param2) {
        SortFragment fragment = new SortFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set before attachment survive re-creation, so onCreate can read them back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // Only the layout differs between device types; both layouts must contain sortListView and
        // blockerView for the lookups below.
        if(isTablet()) {
            view = inflater.inflate(R.layout.fragment_sort_tablet, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_sort, container, false);
        }
        sortListView = (ListView) view.findViewById(R.id.sortListView);
        RelativeLayout blocker = (RelativeLayout) view.findViewById(R.id.blockerView);
        // Taps on the blocker area around the list dismiss the screen through onClick.
        blocker.setOnClickListener(this);

        // Franchise searches use the fixed local list. Otherwise the options come from the server
        // asynchronously, and the list stays empty until the callback draws it.
        if(MainActivity.franchiseSearch){
            drawTable2();
        }else {
            getSort();
        }
        return view;
    }

    public void getSort(){
        // The callback runs when the request finishes; only a null result is treated as a failure,
        // and the success flag is not read.
        SearchClass.getSortValues(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
            String stateGeo = "";

            @Override
            public void perform(Boolean success, JSONObject result) {
                if(result  == null ){
                    //do something on null
                    if(MainActivity.getActivity() != null){
                        MainActivity.getActivity().errorAlert();
                    }
                }else{
                    try {
                        Log.i("Test", "State result=" + result.toString());
                        // Expected shape: result["bfsVariables-sorts"]["sorts"]["sort"] is an
                        // array of objects with description and value. A missing level throws
                        // JSONException, which is printed, and the list is left undrawn.
                        JSONObject bfsVariables = result.getJSONObject("bfsVariables-sorts");
                        Log.i("Test", "State j2=" + bfsVariables.toString());
                        JSONObject sorts = bfsVariables.getJSONObject("sorts");
                        Log.i("Test", "State j3=" + sorts.toString());
                        sort = sorts.getJSONArray("sort");
                        Log.i("Test", "sort =" + sort.toString());
                        drawTable();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a message naming it,
            // instead of a bare cast error.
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

    @Override
    public void onClick(View v) {
        // Taps are ignored while the activity's canClick() returns false.
        if(((MainActivity)getActivity()).canClick()) {
            switch (v.getId()) {
                case R.id.blockerView:
                    closeScreen();
                    break;
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds rows from the sortList labels only; no value is set, because a tap is resolved
     * through sortOrder and sortType by row position.
     */
    public void drawTable2() {
        final  Sort sortItems [] = new Sort[sortList.length];
        ArrayList<Sort> list = new ArrayList<>();

        for (int i = 0; i < sortList.length; i++) {
            sortItems[i] = new Sort();
            sortItems[i].setName(sortList[i]);
        }

        // we are using adapter to bind the sort entries to the list view
        SortAdapter adapter = new SortAdapter(MainActivity.getActivity(), R.id.sortListRow, sortItems);
        // This adapter gets the activity itself as its context, while drawTable passes the
        // application context.
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // When any list item is clicked, repeat the last search with the chosen sort
                String catSearch = sortItems[position].getName();

                // Rebuilds the last franchise search from four stored pieces: category, minimum
                // and maximum investment, and state.
                SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity());
                String catId = shc.getLastSearchCat(MainActivity.getActivity());
                String minInvestment = shc.getLastSearchInvestmentMin(MainActivity.getActivity());
                String maxInvestment = shc.getLastSearchInvestmentMax(MainActivity.getActivity());
                String stateCode = shc.getLastSearchState(MainActivity.getActivity());

                Log.i("Test", "catId=" + catId);
                Log.i("Test", "minInvestment=" + minInvestment);
                Log.i("Test", "maxInvestment=" + maxInvestment);
                Log.i("Test", "stateCode=" + stateCode);
                Log.i("Test", "sortOrder[position]=" + sortOrder[position]);
                Log.i("Test", "sortType[position]=" + sortType[position]);


                // Example: tapping row 2 passes asc and franname; the five trailing empty strings
                // fill the remaining searchFranchise parameters.
                if (isTablet()) {
                    ((MainActivity) getActivity()).searchFranchise(catId, minInvestment, maxInvestment, stateCode, sortOrder[position], sortType[position], "", "", "", "", "");

                } else {
                    ((MainActivity) getActivity()).searchFranchise(catId, minInvestment, maxInvestment, stateCode, sortOrder[position], sortType[position], "", "", "", "", "");
                }
                // Dismissal comes after the search request has been handed to the activity.
                closeScreen();
            }
        });

    }

    /**
     * Requires sort to be set, which getSort's callback does just before calling this method; the
     * rows follow the server's order.
     */
    public void drawTable(){
        // An element that fails to parse leaves its slot in sortItems null.
        final  Sort sortItems [] = new Sort[sort.length()];
        ArrayList<Sort> list = new ArrayList<>();


        // Each row takes description as its visible label and value as the server's sort key.
        for(int i =0 ; i < sort.length(); i++){
            JSONObject sortObject;
            try {
                sortObject = sort.getJSONObject(i);
                sortItems[i] = new Sort();
                sortItems[i].setName(sortObject.getString("description"));
                sortItems[i].setValue(sortObject.getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // we are using adapter to bind the sort entries to the list view
        SortAdapter adapter = new SortAdapter(MainActivity.getActivity().getApplicationContext() , R.id.sortListRow, sortItems);
        sortListView.setAdapter(adapter);


        sortListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // When any list item is clicked, repeat the last search with the chosen sort
                String catSearch = sortItems[position].getName();
                // The server-provided value becomes the new SortBy; every other search field is
                // copied unchanged from the stored last search.
                String newSortBy = sortItems[position].getValue();

                SearchHistoryClass lastSearch = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
                // The stored last search is a JSON string. If it cannot be parsed, or lacks any of
                // the sixteen keys read below, the outer catch prints the error, no search starts
                // and the screen stays open.
                String lastSearchJson = lastSearch.getLastSearch(MainActivity.getActivity());


                try {
                    JSONObject lastSearchArgs = new JSONObject(lastSearchJson);
                    String industryId = lastSearchArgs.getString("IndustryId");
                    String askPriceLow = lastSearchArgs.getString("AskPriceLow");
                    String askPriceHigh = lastSearchArgs.getString("AskPriceHigh");
                    String stateId = lastSearchArgs.getString("StateId");
                    String regionId = lastSearchArgs.getString("RegionId");
                    String city = lastSearchArgs.getString("City");
                    String countyId = lastSearchArgs.getString("CountyId");
                    String keyword = lastSearchArgs.getString("Keyword");
                    String listNumber = lastSearchArgs.getString("ListNumber");
                    String timeFrame = lastSearchArgs.getString("TimeFrame");
                    String price = lastSearchArgs.getString("Price");
                    String franchiseResale = lastSearchArgs.getString("FranchiseResale");
                    String ownerFinance = lastSearchArgs.getString("OwnerFinance");
                    // The stored SortBy must exist for parsing to succeed, but its value is not
                    // used; newSortBy is sent in its place.
                    String sortBy = lastSearchArgs.getString("SortBy");
                    String returnRecCount = lastSearchArgs.getString("ReturnRecCount");
                    String startingRec = lastSearchArgs.getString("StartingRec");

                    //perform search with last search
                    JSONObject searchArgs = new JSONObject();

                    try {
                        searchArgs.put("IndustryId",industryId);
                        searchArgs.put("AskPriceLow",askPriceLow);
                        searchArgs.put("AskPriceHigh",askPriceHigh);
                        searchArgs.put("StateId",stateId);
                        searchArgs.put("RegionId",regionId);
                        searchArgs.put("City", city);
                        searchArgs.put("CountyId",countyId);
                        searchArgs.put("Keyword",keyword);
                        searchArgs.put("ListNumber",listNumber);
                        searchArgs.put("TimeFrame",timeFrame);
                        searchArgs.put("Price",price);
                        searchArgs.put("FranchiseResale",franchiseResale);
                        searchArgs.put("OwnerFinance", ownerFinance);
                        // Spaces in the sort key are sent as %20; for example, a value "Price
                        // desc" becomes "Price%20desc".
                        searchArgs.put("SortBy", newSortBy.replace(" ", "%20"));
                        searchArgs.put("ReturnRecCount",returnRecCount);
                        searchArgs.put("StartingRec",startingRec);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((MainActivity)getActivity()).search(searchArgs);
                    closeScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Same diagonal test as SelectFragment: 6.6 inches or more counts as a tablet, so a 3 by 6
     * inch screen, with a diagonal of about 6.71, qualifies. Any failure, such as calling this
     * while detached, gives false.
     */
    public boolean isTablet(){
        boolean tablet = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            if (Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2)) >= 6.6) {
                tablet = true;
            }
        } catch(Throwable ignored) {}

        return tablet;
    }

    /**
     * Works on the activity's FragmentManager. With entries on the back stack, popBackStack
     * reverses the most recent back-stack transaction. With none, the fragment removes itself with
     * a plain commit, which throws if the activity has already saved its state.
     */
    public void closeScreen(){
        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
