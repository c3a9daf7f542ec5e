/*
 * Lists the inquiries stored on the device in a ListView backed by InquiryHistoryAdapter, using a
 * tablet or phone layout according to the physical screen size. onCreateView loads the list from
 * InquiryHistoryClass, binds the adapter, reports the page to the host's fragmentSiteCat, and on
 * phones also wires the close button and fills the cart badge from CartClass. onClick acts only
 * when the host's canClick allows it, and on phones either pops the back stack or removes the
 * fragment, or opens MyListFragment when the cart is not empty. The host must be a MainActivity
 * that implements OnFragmentInteractionListener.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import priteRex.Adapters.InquiryHistoryAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Objects.InquiryHistory;

import java.util.ArrayList;
import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class InquiryHistoryFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned in onCreateView from the inflated layout; it is the list the adapter is bound to.
     */
    public ListView InquiryList;
    private OnFragmentInteractionListener mListener;
    JSONArray searchArray = null;
    JSONObject franchise;

    private String mParam1;
    private String mParam2;
    /**
     * Shares its name with its own type, so inside this class the bare name refers to this field
     * wherever it could mean either.
     */
    private InquiryHistoryAdapter InquiryHistoryAdapter;

    public InquiryHistoryFragment() {
        // Required empty public constructor
    }

    public static InquiryHistoryFragment newInstance(String param1, String param2) {
        InquiryHistoryFragment fragment = new InquiryHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Tablets and phones get different layouts, and both must hold the InquiryList view used
        // below.
        if (isTablet()) {
            view = inflater.inflate(R.layout.fragment_inquiry_history_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_inquiry_history, container, false);
        }

        // Get inquiry history
        InquiryList = (ListView) view.findViewById(R.id.InquiryList);


        // Reads the saved inquiries through InquiryHistoryClass with the application context, so
        // the list is loaded each time the view is created.
        InquiryHistoryClass inquiryClass = new InquiryHistoryClass(MainActivity.getActivity().getApplicationContext());
        ArrayList<InquiryHistory> inquiryList = inquiryClass.getInquiry();
        int listSize = inquiryList.size();
        Log.i("Test", "listSize=" + listSize);
        InquiryHistory[] companyHistory = new InquiryHistory[listSize];
        // The adapter is handed the same list that was loaded, so an empty history gives an empty
        // list view.
        InquiryHistoryAdapter = new InquiryHistoryAdapter(MainActivity.getActivity(),
                R.id.inquiryList, inquiryList);
        InquiryList.setAdapter(InquiryHistoryAdapter);


        // The tablet branch only reports the page; the close button and cart badge are wired only
        // in the phone branch.
        if (isTablet()) {

            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " Inquiry History");
            contextData.put("eVar27", " Inquiry History");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Inquiry History", contextData);
        } else {
            LinearLayout closebtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closebtn.setOnClickListener(this);


            // Fills the cart-count badge on phones before the view is returned.
            badgeUpdate(view);

            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix + " Inquiry History");
            contextData.put("eVar27", " Inquiry History");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Inquiry History", contextData);
        }

        return view;
    }

    /**
     * Forwards a Uri to the host through the listener, and does nothing once the fragment is
     * detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message if the host activity does not implement the
            // listener interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so onButtonPressed stops calling the host after detachment.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the host's canClick returns false.
        if (((MainActivity) getActivity()).canClick()) {
            if (isTablet()) {

                Log.i("Test", "Contact ID+" + v.getId());
                switch (v.getId()) {

                    // On tablets the close id is matched but no action is taken.
                    case R.id.closeBtn:


                        break;

                }
            } else {

                Log.i("Test", "Contact ID+" + v.getId());

                switch (v.getId()) {

                    case R.id.closeBtn:
                        Log.i("Test", "closeBtn Hit");
                        FragmentManager fragMgr = MainActivity.getActivity().getFragmentManager();
                        // With back-stack entries the top one is popped; with none there is
                        // nothing to pop, so the fragment removes itself instead.
                        if (fragMgr.getBackStackEntryCount() > 0) {
                            Log.i("MainActivity", "popping backstack");
                            fragMgr.popBackStack();
                        } else {
                            Log.i("MainActivity", "nothing on backstack, calling super");
                            MainActivity.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

                        }
                        break;

                    case R.id.myListBtn:

                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartIds = cartClass.getCart();
                        String cartArray[] = cartIds.split(",");
                        // An empty cart string shows an alert instead of opening the list; for
                        // example "7" opens MyListFragment, while "" does not.
                        if (cartIds.length() > 0) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment myListFragment = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, myListFragment, "HELLO");
                            ft.addToBackStack("myList");
                            // commitAllowingStateLoss avoids an exception if the activity has
                            // already saved its state, though the change may then not be restored.
                            ft.commitAllowingStateLoss();
                        } else {
                            // Passes a one-element array of alert codes to CustomAlerts, which
                            // decides what to show.
                            int[] alerts = new int[1];
                            alerts[0] = 3;
                            CustomAlerts customAlerts = new CustomAlerts();
                            customAlerts.setAlert(MainActivity.getActivity(), alerts);

                        }
                        break;
                }
            }
        }
    }

    /**
     * Treats the device as a tablet when the physical diagonal, pixel counts divided by densities,
     * is at least 6.6 inches; for example 5 by 8 inches gives about 9.4, so true. Any Throwable
     * while reading the metrics leaves it false.
     */
    public boolean isTablet() {
        boolean xlarge = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2.0)
                    + Math.pow(heightInches, 2.0));
            if (diagonalInches >= 6.6) {
                // diagonal of 6.6 inches or more

                xlarge = true;
            }
        } catch (Throwable t) {

        }
        return xlarge;
    }


    /**
     * Shows the number of comma-separated cart ids on the badge and sets the cart alarm when it is
     * above zero; for example "3,9,15" shows "3".
     */
    public void badgeUpdate(View v) {
        final TextView badgeNum = (TextView) v.findViewById(R.id.myListNum);
        final Button requestBtn = (Button) v.findViewById(R.id.requestBtn);
        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
        String cartIds = cartClass.getCart();
        String cartArray[] = cartIds.split(",");
        Log.i("Test", "cartArray=" + cartArray.toString());
        Log.i("Test", "cartIds=" + cartIds + "/cartLength=" + cartArray.length);
        Log.i("Test", "cartIds Length=" + cartIds.length());
        // An empty string shows "0"; a non-empty string of only commas such as ",," splits to an
        // empty array because trailing empty strings are dropped, so it also shows "0".
        if (cartIds.length() > 0) {
            Log.i("Test", "More than one in Cart");
            if (cartArray.length > 0) {
                setCartAlarm();
                if (isTablet()) {
                    badgeNum.setText(cartArray.length + "");
                } else {
                    badgeNum.setText(cartArray.length + "");
                }

            } else {
                if (isTablet()) {
                    badgeNum.setText("0");
                } else {
                    badgeNum.setText("0");
                }
            }
        } else {
            badgeNum.setText("0");
        }
    }

    /**
     * Delegates to the host activity's setCartAlarm.
     */
    public void setCartAlarm() {
        MainActivity.getActivity().setCartAlarm();
        Log.i("Test", "setAlarm");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
