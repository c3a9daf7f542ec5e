/*
 * Lists the saved search history and reruns a chosen search through MainActivity, using a tablet
 * or phone layout picked by the screen diagonal from isTablet. onCreateView loads the history once
 * from SearchHistoryClass, binds it through RecentSearchAdapter and installs an item listener that
 * parses the stored JSON arguments, starts either a franchise search or a general search, then
 * removes this fragment. It also reports a page view, and on phones wires close and My List to
 * onClick and fills the cart badge via badgeUpdate. closeFrag pops the back stack when it can,
 * while closeAllFrag always removes the fragment directly.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import priteRex.Adapters.RecentSearchAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.SearchHistory;

import java.util.ArrayList;
import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RecentSearchesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RecentSearchesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecentSearchesFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    JSONArray contacts = null;
    /**
     * Bound in onCreateView to an adapter over the history list captured there.
     */
    public ListView resentSearchListView;
    private RecentSearchAdapter searchAdapter;

    private String mParam1;
    private String mParam2;
    /**
     * Host activity acting as listener, set in onAttach and cleared in onDetach, so
     * onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;
    private Context mContext;

    /**
     * The framework re-creates fragments through this no-argument constructor and restores the
     * arguments Bundle, so parameters go through newInstance.
     */
    public RecentSearchesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecentSearchesFragment.
     */
    public static RecentSearchesFragment newInstance(String param1, String param2) {
        RecentSearchesFragment fragment = new RecentSearchesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the bare constructor was used; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;

        // Both layouts must contain resentSearchesList and, for phones, the close, My List and
        // badge views.
        if(isTablet() == true){
            rootView = inflater.inflate(R.layout.fragment_recent_searches_tablet, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_recent_searches, container, false);
        }

        resentSearchListView = (ListView) rootView.findViewById(R.id.resentSearchesList);

        SearchHistoryClass searchHistoryClass = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
        // Kept final so the click listener indexes the same list the adapter receives, letting a
        // row position map straight to its history entry.
        final ArrayList<SearchHistory> history = searchHistoryClass.getHistory();

        searchAdapter = new RecentSearchAdapter(MainActivity.getActivity(), R.id.recent_search_row, history);
        resentSearchListView.setAdapter(searchAdapter);

            resentSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // Each entry stores two JSON strings: getArgs holds the search fields and
                        // getArgs2 holds the type. Malformed text or a missing key throws
                        // JSONException, which skips both the search and closeAllFrag.
                        JSONObject jsonArgs = new JSONObject(history.get(position).getArgs());
                        JSONObject jsonTypeArgs = new JSONObject(history.get(position).getArgs2());
                        String searchType = jsonTypeArgs.getString("type");
                        Log.i("Test", "searchType=" + searchType);
                        // Only the exact type "franchise" takes this path, passing the four stored
                        // fields and seven empty strings; any other type hands the whole args
                        // object to MainActivity.search.
                        if(searchType.equals("franchise")){
                            String selectedCatId = jsonArgs.getString("selectedCatId");
                            String selectedMinValue = jsonArgs.getString("selectedMinValue");
                            String selectedMaxValue = jsonArgs.getString("selectedMaxValue");
                            String selectedStateCode = jsonArgs.getString("selectedStateCode");
                            ((MainActivity) getActivity()).searchFranchise(selectedCatId, selectedMinValue, selectedMaxValue, selectedStateCode, "", "","","","","","");
                        }else{

                            ((MainActivity) getActivity()).search(jsonArgs);
                        }

                        // Removes this fragment in a new transaction without popping the back
                        // stack, unlike closeFrag.
                        closeAllFrag();

                    } catch (JSONException e) {
                        // On a parse failure the trace is printed and the fragment stays open with
                        // no search started.
                        e.printStackTrace();
                    }

                }
            });


        // On tablets only the page view is reported; the close button, My List and the cart badge
        // are set up only on phones.
        if (isTablet() == true) {
            // Page name joins the prefix and "Recent Searches" with no space, while eVar26 inserts
            // a space.
            HashMap<String, String> siteParamsMap = new HashMap<String, String>();
            siteParamsMap.put("eVar26", MainActivity.prefix + " Recent Searches");
            siteParamsMap.put("eVar27", " Recent Searches");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Recent Searches", siteParamsMap);
        } else {
            LinearLayout closeBtn = (LinearLayout) rootView.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            ((LinearLayout) rootView.findViewById(R.id.myListBtn)).setOnClickListener(this);
            badgeUpdate(rootView);
            HashMap<String, String> siteParamsMap = new HashMap<String, String>();
            siteParamsMap.put("eVar26", MainActivity.prefix + " Recent Searches");
            siteParamsMap.put("eVar27", " Recent Searches");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + "Recent Searches", siteParamsMap);
        }


        return rootView;
    }

    /**
     * Estimates the diagonal in inches from pixels divided by dpi; 1200x1920 at 240 dpi gives 5 by
     * 8 inches, about 9.4, so it counts as a tablet.
     */
    public boolean isTablet(){
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of 6.6 inches or more
            return size >= 6.6;
        } catch (Throwable t) {
            // Any failure reading display metrics falls back to phone layout and behavior.
            return false;
        }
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
            // Fails at attach time if the host doesn't implement the listener, naming the activity
            // in the message.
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
     * Always commits a remove of this fragment whatever the back-stack state; called after a
     * search starts from the list.
     */
    public void closeAllFrag(){
        MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void closeFrag(){
        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
        // With back-stack entries the top transaction is reversed; with none, this fragment is
        // removed directly.
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is gated by canClick; tablet clicks only log since that switch has no cases.
        if (((MainActivity) getActivity()).canClick()) {
            if (isTablet() == true) {
                Log.i("Test", "Contact ID+" + view.getId());
                switch (view.getId()) {


                }
            } else {
                Log.i("Test", "Contact ID+" + view.getId());
                switch (view.getId()) {
                    case R.id.closeBtn:
                        Log.i("Test", "closeBtn Hit");

                        closeFrag();

                        break;
                    case R.id.myListBtn:

                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartArg = cartClass.getCart();

                        String[] cartArray = cartArg.split(",");

                        // An empty cart string shows the alert; any non-empty string opens My
                        // List.
                        if (cartArg.length() > 0) {
                            //Setup fragment to display list

                            FragmentTransaction trans = getFragmentManager().beginTransaction();

                            MyListFragment myListScreen = new MyListFragment();
                            trans.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            trans.replace(R.id.fragment_container, myListScreen, "HELLO");
                            // The myList entry lets Back reverse the replace and restore this
                            // screen.
                            trans.addToBackStack("myList");


                            // Commits even after the activity saved its state, accepting that the
                            // transaction may be lost on restore.
                            trans.commitAllowingStateLoss();
                        } else {
                            int[] alertIds = new int[1];
                            // CustomAlerts.setAlert takes an array of alert ids; here it holds
                            // only id 3.
                            alertIds[0] = 3;
                            CustomAlerts customAlerts = new CustomAlerts();
                            customAlerts.setAlert(MainActivity.getActivity(), alertIds);
                        }




                        break;

                }
            }
        }

    }

    /**
     * Shows the comma-split piece count of the cart string: "7" gives one piece and the badge
     * reads 1, "7,9" reads 2, and an empty string fails the length check so the badge reads 0.
     */
    public void badgeUpdate(View v){
        TextView myListNum = (TextView) v.findViewById(R.id.myListNum);
        Button requestBtn = (Button) v.findViewById(R.id.requestBtn);

        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
        String cartIds = cartClass.getCart();
        String[] cartArray = cartIds.split(",");

        Log.i("Test", "cartArray=" + cartArray.toString());
        Log.i("Test", "cartIds=" + cartIds + "/cartLength=" + cartArray.length);
        Log.i("Test", "cartIds Length=" + cartIds.length());


        if(cartIds.length() > 0){
            Log.i("Test", "More than one in Cart");
            if(cartArray.length > 0) {
                // A non-empty cart also asks MainActivity to set its cart alarm on each refresh.
                setCartAlarm();

                if(isTablet() == true) {
                    myListNum.setText("" + cartArray.length);
                }else{
                    myListNum.setText("" + cartArray.length);
                }

            }else{
                if(isTablet() == true){
                    myListNum.setText("0");
                }else {
                    myListNum.setText("0");
                }
            }

        }else{
            myListNum.setText("0");
        }
    }

    /**
     * Delegates to the activity's setCartAlarm, reached through MainActivity.getActivity rather
     * than this fragment's getActivity.
     */
    public void  setCartAlarm(){
        MainActivity.getActivity().setCartAlarm();
        Log.i("Test", "setAlarm");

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


}
