/*
 * Shows a page of frequently asked questions in a WebView, choosing a tablet or phone layout from
 * the screen's physical diagonal as computed by isTablet. onCreateView inflates the layout, starts
 * the page load, hides the progress bar shortly after the page finishes, and reports a page view
 * with two eVar values to the host MainActivity. On phones it also wires the close button and
 * fills the list badge from the comma-separated cart ids kept by CartClass. Clicks pass through
 * MainActivity.canClick first. The close button then pops the back stack or removes this fragment,
 * and the list button opens MyListFragment or shows an alert. The host must implement
 * OnFragmentInteractionListener, which onAttach checks.
 */
package priteRex.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;

import java.util.HashMap;
import java.util.Map;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

public class FAQFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private WebView mWebView;
    private String mParam1, mParam2;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    public FAQFragment() {
    }

    /**
     * Stores both strings in the argument bundle so the framework can re-create the fragment
     * through the empty constructor with the same values; onCreate reads them back.
     */
    public static FAQFragment newInstance(String param1, String param2) {
        FAQFragment fragment = new FAQFragment();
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        // The tablet test runs once here and its result is reused below, so the layout choice and
        // the close and badge wiring follow the same branch.
        boolean testForTablet =  isTablet();

        if(testForTablet){
            rootView = inflater.inflate(R.layout.fragment_faq_tablet, container, false);
        }
        else{
            rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        }

        progressBar = (ProgressBar)rootView.findViewById(R.id.faqProgressBar);



        mWebView = (WebView) rootView.findViewById(R.id.faq_webview);
        mWebView.getSettings().setSupportMultipleWindows(true);

        mWebView.loadUrl(getResources().getString(R.string.FAQURL));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner about 100 ms after the page reports finished; onTick is empty,
                // so only the delayed onFinish has any visible effect.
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

            // Both branches send the same page-view data: eVar26 is the shared MainActivity.prefix
            // followed by " FAQ", eVar27 is " FAQ" alone, and the page name joins the prefix to
            // "FAQ" with no space.
            Map<String, String> map = new HashMap<>();
            map.put("eVar26", MainActivity.prefix + " FAQ");
            map.put("eVar27", " FAQ");
            MainActivity activity = (MainActivity) getActivity();
            activity.fragmentSiteCat(MainActivity.prefix+"FAQ", map);

        }
        else{
            LinearLayout closeFrag = (LinearLayout)rootView.findViewById(R.id.closeBtn);
            closeFrag.setOnClickListener(this);

            // The badge is refreshed only in the phone branch, after the close listener is
            // attached.
            badgeUpdate(rootView);

            Map<String, String> map = new HashMap<>();
            map.put("eVar26", MainActivity.prefix + " FAQ");
            map.put("eVar27", " FAQ");
            MainActivity activity = (MainActivity) getActivity();
            activity.fragmentSiteCat(MainActivity.prefix+"FAQ", map);

        }

        return rootView;
    }

    /**
     * Forwards to the host listener while attached; once onDetach clears mListener, calls do
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, so later callbacks
        // can rely on mListener having that type.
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {

        MainActivity activity = (MainActivity) getActivity();


        // Every click is gated by MainActivity.canClick; when it returns false the click is
        // ignored.
        if(activity.canClick()) {
            boolean testforTablet = isTablet();
            if (testforTablet) {
                Log.i("Test", "Contact ID+" + v.getId());

                switch (v.getId()) {
                    case R.id.closeBtn:

                        break;
                }
            } else {
                Log.i("Test", "Contact ID+" + v.getId());

                switch (v.getId()) {
                    case R.id.closeBtn:

                        Log.i("Test", "closeBtn Hit");


                        FragmentManager fragmentManager = MainActivity.getActivity().getFragmentManager();
                        // With back-stack entries, popping returns to the previous screen; with
                        // none, the fragment is removed directly so the close button still has an
                        // effect.
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            Log.i("MainActivity", "popping backstack");
                            fragmentManager.popBackStack();
                        } else {
                            Log.i("MainActivity", "nothing on backstack, calling super");

                            MainActivity.getActivity().getFragmentManager().beginTransaction().
                                    remove(FAQFragment.this).commit();

                        }

                        break;
                    case R.id.myListBtn:

                        CartClass cart = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartIds = cart.getCart();
                        String[] cartArray = cartIds.split(",");

                        // An empty cart string means no saved items, so CustomAlerts is shown with
                        // code 3 instead of opening the list; otherwise MyListFragment replaces
                        // fragment_container and can be popped back under the "myList" entry.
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
     * Sets the list badge to the number of comma-separated ids in the cart string. The
     * empty-string check comes first because "".split(",") yields one empty element and would
     * otherwise show 1. For "12,34" the badge shows 2. For "," split drops the trailing empty
     * strings, leaving length 0, so the badge shows 0. A positive count also calls setCartAlarm.
     */
    public void badgeUpdate(View rootView){
        TextView myListNum = (TextView)rootView.findViewById(R.id.myListNum);

        Button requestBtn = (Button)rootView.findViewById(R.id.requestBtn);

        final CartClass cart = new CartClass(MainActivity.getActivity().getApplicationContext());

        String cartIds = cart.getCart();
        String[] cartArray = cartIds.split(",");

        Log.i("Test", "cartArray="+cartArray.toString());

        Log.i("Test", "cartIds="+cartIds+"/cartLength="+cartArray.length);
        Log.i("Test", "cartIds Length="+cartIds.length());

        if(cartIds.length() > 0){
            Log.i("Test", "More than one in Cart");

            if(cartArray.length > 0){
                setCartAlarm();
                myListNum.setText(cartArray.length+"");
            }
            else {
                myListNum.setText("0");
            }

        }
        else{
            myListNum.setText("0");

        }

    }

    /**
     * Delegates to the activity returned by the static MainActivity.getActivity(), so that
     * activity must be available when the badge is refreshed.
     */
    public void setCartAlarm(){
        MainActivity.getActivity().setCartAlarm();
        Log.i("Test", "setAlarm");

    }

    /**
     * Estimates the physical diagonal in inches from pixel counts and per-axis dpi. For example,
     * 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches, a 5.2-inch diagonal, so it counts as a
     * phone. 1600x2560 at 320 dpi gives 5 by 8 inches, about 9.4, so it counts as a tablet, since
     * the cut-off is 6.6.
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

        // Any failure, such as getResources being called while the fragment is detached, falls
        // through to false and so selects the phone layout.
        return testForTablet;
    }

}
