/*
 * Shows a Facebook page in a WebView, using a tablet or phone layout chosen by the same 6.6-inch
 * diagonal test as the FAQ screen. onCreateView loads the address held in
 * MainActivity.facebookUrl, hides the progress bar shortly after the page finishes, wires the
 * close button, and reports a page view to the host MainActivity. On phones it also wires the list
 * button and refreshes the list badge. The badge count comes from an asynchronous SearchClass
 * lookup of the cart ids, not from counting them locally. Clicks are gated by
 * MainActivity.canClick, and close behaves differently on tablets and phones.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchClass;

import java.util.HashMap;
import java.util.Map;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private WebView mWebView;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ProgressBar progressBar;

    public FacebookFragment() {
    }

    /**
     * Puts both strings in the argument bundle so a re-created fragment gets them back in onCreate
     * through the empty constructor.
     */
    public static FacebookFragment newInstance(String param1, String param2) {
        FacebookFragment fragment = new FacebookFragment();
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
        View rootView;
        // Computed once and reused below, so the inflated layout and the listener wiring follow
        // the same branch.
        boolean testForTablet =  isTablet();

        if(testForTablet){
            rootView = inflater.inflate(R.layout.fragment_facebook_tablet, container, false);
        }
        else{
            rootView = inflater.inflate(R.layout.fragment_facebook, container, false);
        }

        progressBar = (ProgressBar)rootView.findViewById(R.id.contactProgressBar);



        mWebView = (WebView) rootView.findViewById(R.id.activity_main_webview);

        // Reads the static MainActivity.facebookUrl at the moment the view is created; a later
        // change to that field does not reload this WebView.
        mWebView.loadUrl(MainActivity.facebookUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner about 100 ms after the page reports finished; onTick is empty,
                // so only onFinish matters.
                new CountDownTimer(100, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }.start();
            }
        });


        if(testForTablet){

            // On tablets the close control is an ImageView and only close is wired; on phones both
            // close and the list button are LinearLayouts.
            ImageView closeFrag = (ImageView)rootView.findViewById(R.id.closeBtn);
            closeFrag.setOnClickListener(this);

            // Page-view data: eVar26 is MainActivity.prefix plus " Facebook", eVar27 is "
            // Facebook" alone, and the page name is the prefix followed by " Facebook" with its
            // leading space.
            Map<String, String> map = new HashMap<>();
            map.put("eVar26", MainActivity.prefix + " Facebook");
            map.put("eVar27", " Facebook");
            MainActivity activity = (MainActivity) getActivity();
            activity.fragmentSiteCat(MainActivity.prefix+" Facebook", map);


            Log.i("Test", "Page="+MainActivity.prefix+"  Facebook");

        }

        else{
            LinearLayout closeFrag = (LinearLayout)rootView.findViewById(R.id.closeBtn);
            closeFrag.setOnClickListener(this);

            LinearLayout myList = (LinearLayout)rootView.findViewById(R.id.myListBtn);
            myList.setOnClickListener(this);

            // Runs after the listeners are set and starts the asynchronous badge lookup, so the
            // count may appear after the view is returned.
            badgeUpdate(rootView);

            Map<String, String> map = new HashMap<>();

            Log.i("Test", "Page="+MainActivity.prefix+"  Facebook");
            map.put("eVar26", MainActivity.prefix + " Facebook");
            map.put("eVar27", " Facebook");
            MainActivity activity = (MainActivity) getActivity();
            activity.fragmentSiteCat(MainActivity.prefix+" Facebook", map);


        }

        return rootView;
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {

        MainActivity activity = (MainActivity) getActivity();


        // Every click is gated by MainActivity.canClick; when it returns false nothing happens.
        if(activity.canClick()){
            boolean testforTablet = isTablet();
            if(testforTablet){
                Log.i("Test", "Contact ID+"+v.getId());

                switch (v.getId()){
                    case R.id.closeBtn:
                        Log.i("Test", "closeBtn Hit");

                        // On tablets, close always removes this fragment directly without
                        // consulting the back stack.
                        MainActivity.getActivity().getFragmentManager().beginTransaction().
                                remove(FacebookFragment.this).commit();

                        break;
                }
            }
            else {
                Log.i("Test", "Contact ID+" + v.getId());

                switch (v.getId()) {
                    case R.id.closeBtn:

                        Log.i("Test", "closeBtn Hit");


                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        // On phones, existing back-stack entries are popped to return to the
                        // previous screen; with none, the fragment is removed so close still
                        // works.
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            Log.i("MainActivity", "popping backstack");
                            fragmentManager.popBackStack();
                        } else {
                            Log.i("MainActivity", "nothing on backstack, calling super");

                            MainActivity.getActivity().getFragmentManager().beginTransaction().
                                    remove(FacebookFragment.this).commit();

                        }
                        break;
                    case R.id.myListBtn:

                        CartClass cart = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartIds = cart.getCart();
                        String[] cartArray = cartIds.split(",");

                        // An empty cart string shows CustomAlerts with code 3; otherwise
                        // MyListFragment replaces fragment_container with slide animations and a
                        // "myList" back-stack entry.
                        if (cartIds.length() > 0) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Fragment myListFrag = new MyListFragment();

                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);
                            transaction.replace(R.id.fragment_container, myListFrag, "HELLO");

                            // Add the transaction to the back stack
                            transaction.addToBackStack("myList");

                            // Commit the transaction
                            transaction.commitAllowingStateLoss();
                        } else {
                            int[] codes = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), codes);

                        }

                        break;
                }
            }
        }
    }

    /**
     * Fills the list badge. A non-empty cart string is sent to SearchClass.getMyListResults, and
     * the badge is set to the length of the returned "results" array. If three ids are sent and
     * two results come back, for example, the badge shows 2. The text changes only when the
     * callback runs. An empty cart string sets "0" at once without a lookup.
     */
    public void badgeUpdate(View rootView){
        ImageView navListImg = (ImageView)rootView.findViewById(R.id.navListImg);
        TextView myListNum = (TextView)rootView.findViewById(R.id.myListNum);

        Button requestBtn = (Button)rootView.findViewById(R.id.requestBtn);

        final CartClass cart = new CartClass(MainActivity.getActivity().getApplicationContext());

        String cartIds = cart.getCart();
        String[] cartArray = cartIds.split(",");

        // A one-element array lets the anonymous callback store the count, because locals captured
        // by an inner class must be effectively final.
        final int[] cartLength = {0};
        Log.i("Test", "cartArray="+cartArray.toString());
        Log.i("Test", "cartIds="+cartIds+"/cartLength="+cartArray.length);
        Log.i("Test", "cartIds Length="+cartIds.length());

        if(cartIds.length() > 0){
            Log.i("Test", "More than one in Cart");

            SearchClass.getMyListResults(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), cartIds, new SearchClass.SearchClassCallback() {
                @Override
                public void perform(Boolean success, JSONObject results) {

                    try {
                        // A missing or non-array "results" entry throws JSONException, which is
                        // printed and leaves the badge text as it was.
                        JSONArray listResults = results.getJSONArray("results");
                        cartLength[0] = listResults.length();

                        Log.i("Test", "cartLength="+cartLength[0]);
                        if(cartLength[0] > 0){
                            myListNum.setText(cartLength[0]+"");
                        }
                        else {
                            myListNum.setText("0");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        else{
            myListNum.setText("0");

        }

    }

    /**
     * Same diagonal estimate as the FAQ screen: inches per axis are pixels divided by dpi,
     * combined by Pythagoras. A diagonal of 6.6 or more counts as a tablet; for example, 1600x2560
     * at 320 dpi gives about 9.4.
     */
    public boolean isTablet(){
        boolean testForTablet = false;

        try{

            DisplayMetrics dm = getResources().getDisplayMetrics();
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);

            if (screenInches >= 6.6) {
                testForTablet = true;
            }

            return testForTablet;

        }
        catch(Throwable t){
        }

        // Reached only when the measurement throws, for example when resources are unavailable
        // while detached; the result is then false, the phone layout.
        return testForTablet;
    }

}
