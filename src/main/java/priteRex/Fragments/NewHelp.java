/*
 * Shows a help screen, with a tablet or phone layout by physical screen size, whose close layer
 * and button both send the user on to DisclaimerFragment. onCreateView inflates the layout,
 * registers this fragment as click listener for both views, and reports the page to the host's
 * fragmentSiteCat. onClick, gated by the host's canClick, pops the current back-stack entry and
 * then adds DisclaimerFragment to the back stack in the container matching the screen size. The
 * host must be a MainActivity and must implement OnFragmentInteractionListener, which onAttach
 * checks.
 */
package priteRex.Fragments;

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
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

/**
 * Handles clicks for both the close layer and the button itself, dispatching on the view id in
 * onClick.
 */
public class NewHelp extends Fragment implements  View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public NewHelp() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewHelp.
     */
    public static NewHelp newInstance(String param1, String param2) {
        // Passes the arguments through a Bundle so the framework can recreate the fragment with
        // the no-argument constructor and still find them.
        NewHelp fragment = new NewHelp();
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
        // Inflate the layout for this fragment
        View v;
        // The layout choice must match the container picked in onClick, since both views are
        // looked up by id in either layout.
        if(isTablet()) {
            v = inflater.inflate(R.layout.fragment_new_help_tablet_b, container, false);
        }
        else
        {
            v = inflater.inflate(R.layout.fragment_new_help_b, container, false);
        }
        RelativeLayout closeLayer = (RelativeLayout)v.findViewById(R.id.closeLayer);
        closeLayer.setOnClickListener(this);

        // Despite its label, the button leads to the same DisclaimerFragment route as the close
        // layer.
        Button toDisclaimer = (Button)v.findViewById(R.id.getBtn);
        toDisclaimer.setOnClickListener(this);
        // Reports the page view to the host with a name and two context keys; the cast to
        // MainActivity throws if the host is any other activity.
        HashMap<String, String> contextData = new HashMap<String, String>();
        contextData.put("eVar26", MainActivity.prefix + " Help");
        contextData.put("eVar27", " Help");

        ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+"Help",contextData);


        return v;
    }
    @Override
    public void onClick(View v) {

        // Every click is ignored while the host's canClick returns false.
        if (((MainActivity)getActivity()).canClick())
        {
            Log.i("Test","Contact ID+"+v.getId());
            switch(v.getId())
            {

                case R.id.closeLayer:
                    // Popping first removes the current back-stack entry, so the disclaimer
                    // replaces that entry instead of stacking on top of it; popBackStack is
                    // queued, so it runs before the transaction committed below.
                    FragmentManager fragMgr = MainActivity.getActivity().getFragmentManager();

                    if (fragMgr!=null)
                        fragMgr.popBackStack();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment disclaimerFragment = new DisclaimerFragment();
                    // An enter animation of 0 means the disclaimer appears without sliding in,
                    // while the pop animations still slide.
                    ft.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                    // Tablets place the disclaimer in fragment_container2 and phones in
                    // fragment_container, both under the tag "DisclaimerFragment".
                    if (isTablet())
                        ft.replace(R.id.fragment_container2,disclaimerFragment,"DisclaimerFragment");
                    else
                        ft.replace(R.id.fragment_container, disclaimerFragment, "DisclaimerFragment");
                    ft.addToBackStack("DisclaimerFragment");
                    // commitAllowingStateLoss does not throw if the activity has already saved its
                    // state, though the change may then be lost on restore.
                    ft.commitAllowingStateLoss();
                    break;

                case R.id.getBtn:


                    // Same steps as the close layer: pop the current entry, then push a new
                    // DisclaimerFragment onto the back stack.
                    MainActivity.getActivity().getFragmentManager().popBackStack();
                    FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                    Fragment disclaimerFragment2 = new DisclaimerFragment();
                    ft2.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                    if (isTablet())
                        ft2.replace(R.id.fragment_container2,disclaimerFragment2,"DisclaimerFragment");
                    else
                        ft2.replace(R.id.fragment_container, disclaimerFragment2, "DisclaimerFragment");
                    ft2.addToBackStack("DisclaimerFragment");
                    ft2.commitAllowingStateLoss();
                    break;

            }
        }
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses an instanceof check instead of catching a cast failure, and throws a
        // RuntimeException naming the host when it does not implement the listener.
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
        // Cleared here so onButtonPressed stops calling the host after detachment.
        mListener = null;
    }
    /**
     * Returns true when the physical diagonal is at least 6.6 inches; for example 1080×1920 pixels
     * at 480 dpi is about 4.6 inches, so false. Any Throwable while reading the metrics leaves it
     * false.
     */
    public boolean isTablet() {
        boolean xlarge = false;
        try{
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2.0)
                    + Math.pow(heightInches, 2.0));
            if (diagonalInches >= 6.6) {
                // diagonal of 6.6 inches or more

                xlarge = true;
            }
        }catch(Throwable t){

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
