/*
 * Shows a screen where the user types free-text feedback, sends it through CartClass, and shows
 * the server's reply in a dialog whose Continue button pops the back stack. onCreateView inflates
 * the layout, wires the close button (and on phones also the list button and cart badge), reports
 * the page to the host activity's fragmentSiteCat, and installs listeners for the hint, keyboard
 * dismissal and submission. onClick acts on the close and list buttons only when the host's
 * canClick allows it, and picks between removing the fragment and popping the back stack by screen
 * size. isTablet, which measures the physical screen diagonal, decides each of these branches. The
 * host must be a MainActivity that also implements OnFragmentInteractionListener, since the code
 * casts to both.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;

import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own close and list-button clicks through onClick, so the same fragment instance
 * is registered on those views in onCreateView.
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores the two strings that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Assigned in onCreateView and read later by the focus, keyboard and submit listeners, so
     * those listeners rely on onCreateView having run first.
     */
    EditText feedback;
    Button submitBtn;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private WebView mWebView;

    private ProgressBar progressBar;
    public FeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeedbackFragment.
     */
    public static FeedbackFragment newInstance(String param1, String param2) {
        // Passes the arguments through a Bundle rather than a constructor so the framework can
        // rebuild the fragment with the no-argument constructor and still find them.
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the bare constructor, in which
        // case both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        RelativeLayout content;
        // Both branches inflate the same layout; only the phone branch wires the list button and
        // fills the cart badge.
        if (isTablet()) {
            view = inflater.inflate(R.layout.fragment_feedback, container, false);
            content = (RelativeLayout) view.findViewById(R.id.content);
            feedback = (EditText)view.findViewById(R.id.feedback);
            submitBtn = (Button)view.findViewById(R.id.feedbackBtn);
            LinearLayout closebtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closebtn.setOnClickListener(this);

            // Reports the page view to the host activity with the page name under two context
            // keys; the cast to MainActivity throws if the host is any other activity.
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("eVar26", MainActivity.prefix+" Feedback");
            contextData.put("eVar27", " Feedback");
            ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" Feedback",contextData);

            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Feedback");

        } else {
            view = inflater.inflate(R.layout.fragment_feedback, container, false);
            content = (RelativeLayout) view.findViewById(R.id.content);
            feedback = (EditText)view.findViewById(R.id.feedback);
            submitBtn = (Button)view.findViewById(R.id.feedbackBtn);

            LinearLayout closebtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closebtn.setOnClickListener(this);

            LinearLayout menuBtn = (LinearLayout) view.findViewById(R.id.myListBtn);
            menuBtn.setOnClickListener(this);
            // Fills the cart-count badge from the stored cart before the view is returned.
            badgeUpdate(view);

            HashMap<String, String> contextData = new HashMap<String, String>();
            MainActivity.getActivity().Logger("Page=" + MainActivity.prefix + "  Feedback");

            contextData.put("eVar26", MainActivity.prefix+" Feedback");
            contextData.put("eVar27", " Feedback");
            ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" Feedback",contextData);
        }
        // Clear the hint while editing, restore it when left empty
        feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing the hint on focus and putting it back only when the field is still
                // empty keeps the hint from showing over text the user typed.
                if (hasFocus) {
                    feedback.setHint("");
                } else if (feedback.getText().toString().equals("")) {
                    feedback.setHint("Please enter your feedback");
                }
            }
        });

        // A tap on the surrounding content drops focus from the field and asks the
        // InputMethodManager to hide the soft keyboard for the field's window.
        content.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Hide keyboard
                feedback.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing at all, so no request is sent and no message is
                // shown.
                if (feedback.getText().length() > 0) {
                    CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                    // Sends the text through CartClass; the callback receives a success flag and
                    // the parsed JSON reply, and a null reply is ignored with no dialog.
                    cartClass.sendUserFeedback(MainActivity.getActivity().getApplicationContext(), feedback.getText().toString(), new CartClass.APICallsCallback() {
                        @Override
                        public void perform(Boolean success, JSONObject result) {
                            if (result != null) {
                                MainActivity.getActivity().Logger("feedback results=" + result.toString());
                                String message = "";
                                // If the reply has no "message" key the JSONException is only
                                // printed and the dialog shows an empty message.
                                try {
                                    message = result.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Skips the dialog when the activity is shutting down, since
                                // building a dialog on a finishing activity can fail once its
                                // window is gone.
                                if(!MainActivity.getActivity().isFinishing()) {

                                    new AlertDialog.Builder(MainActivity.getActivity())
                                            .setTitle("Feedback")
                                            .setMessage(message)
                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Continue pops the top back-stack entry, leaving
                                                    // the feedback screen whether or not the send
                                                    // succeeded.
                                                    MainActivity.getActivity().getFragmentManager().popBackStack();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }


                                if (success) {
                                } else {
                                }
                            }
                        }
                    });

                }
            }
        });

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
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        // Every click is ignored while the host's canClick returns false.
        if (((MainActivity)getActivity()).canClick()) {
            if (isTablet()) {

                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                switch (v.getId()) {

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        // On tablets close removes this fragment directly rather than popping the
                        // back stack.
                        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                        ft.remove(this).commit();
                        break;

                }
            } else {

                MainActivity.getActivity().Logger("Contact ID+" + v.getId());
                switch (v.getId()) {

                    case R.id.closeBtn:
                        MainActivity.getActivity().Logger("closeBtn Hit");
                        FragmentManager fragMgr = MainActivity.getActivity().getFragmentManager();
                        // On phones close pops the back stack when it has entries; with an empty
                        // stack there is nothing to pop, so the fragment removes itself.
                        if (fragMgr.getBackStackEntryCount() > 0) {
                            MainActivity.getActivity().Logger("popping backstack");
                            fragMgr.popBackStack();
                        } else {
                            MainActivity.getActivity().Logger("nothing on backstack, calling super");
                            FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
                            ft.remove(this).commit();

                        }
                        break;

                    case R.id.myListBtn:

                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartIds = cartClass.getCart();
                        String cartArray[] = cartIds.split(",");
                        // An empty cart string shows an alert instead of opening the list; for
                        // example a cart of "12,34" opens MyListFragment, while "" shows the
                        // alert.
                        if (cartIds.length() > 0) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment myListFrag = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, myListFrag, "HELLO");
                            ft.addToBackStack("myList");
                            // commitAllowingStateLoss does not throw when the activity has already
                            // saved its state, at the cost of the change possibly not being
                            // restored.
                            ft.commitAllowingStateLoss();
                        } else {
                            // Passes a one-element array of alert codes to CustomAlerts, which
                            // decides what to show for it.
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
     * Sets the badge text to the number of comma-separated cart ids and starts the cart alarm when
     * there is at least one.
     */
    public void badgeUpdate( View v) {
        final TextView badgeNum = (TextView) v.findViewById(R.id.myListNum);
        final Button requestBtn = (Button) v.findViewById(R.id.requestBtn);
        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
        String cartIds = cartClass.getCart();
        String cartArray[] = cartIds.split(",");
        Log.i("Test", "cartArray=" + cartArray.toString());
        Log.i("Test", "cartIds=" + cartIds + "/cartLength=" + cartArray.length);
        Log.i("Test", "cartIds Length=" + cartIds.length());
        // An empty cart string shows "0" without splitting further.
        if (cartIds.length() > 0) {
            Log.i("Test", "More than one in Cart");
            // split drops trailing empty strings, so "12,34" gives 2 and the badge shows "2",
            // while a string of only commas such as "," gives 0 and falls to the "0" branch.
            if (cartArray.length > 0) {
                // Asks the host activity to set its cart alarm whenever the count is above zero.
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

    public void setCartAlarm() {
        MainActivity.getActivity().setCartAlarm();
        Log.i("Test", "setAlarm");
    }

    /**
     * Treats the device as a tablet when the physical screen diagonal is at least 6.6 inches,
     * worked out from pixel counts divided by the x and y densities.
     */
    public boolean isTablet() {
        boolean xlarge = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2.0)
                    + Math.pow(heightInches, 2.0));
            // For example 1080×1920 pixels at 480 dpi is 2.25 by 4 inches, about 4.6 inches
            // diagonal, so false; 1600×2560 at 320 dpi is 5 by 8 inches, about 9.4, so true. Any
            // Throwable while reading the metrics, such as when the fragment is not attached,
            // leaves the result false.
            if (diagonalInches >= 6.6) {
                // diagonal of 6.6 inches or more

                xlarge = true;
            }
        } catch (Throwable t) {

        }
        return xlarge;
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
