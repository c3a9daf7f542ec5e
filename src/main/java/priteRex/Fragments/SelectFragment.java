/*
 * Shows the search-choice screen and routes taps to the franchise search, business search,
 * saved-list and second-menu screens by swapping fragments in R.id.fragment_container.
 * onCreateView picks a tablet or phone layout with isTablet, wires click listeners, fills the
 * phone cart badge through badgeUpdate and reports the screen view through the activity's
 * fragmentSiteCat. onClick is the one handler for every wired view, and it does nothing unless the
 * activity's canClick() returns true. The host activity must implement
 * OnFragmentInteractionListener: onAttach checks this and stores it in mListener, onButtonPressed
 * uses it, and onDetach clears it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;

import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SelectFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SelectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment was built with the
     * empty constructor and no arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity cast in onAttach and reset to null in onDetach, which is why onButtonPressed
     * checks it before use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, so parameters reach
     * a new instance only through the arguments bundle.
     */
    public SelectFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SelectFragment.
     */
    public static SelectFragment newInstance(String param1, String param2) {
        SelectFragment fragment = new SelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here are kept by the framework across re-creation, which is how onCreate
        // sees param1 and param2 again after a restart.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was constructed directly rather than through newInstance, so the
        // fields are then left unset.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // The tablet layout also makes the activity's shared spinner visible and gets no listeners
        // for menu2Btn or myListBtn; only the phone layout wires those two views.
        if(isTablet()) {
            MainActivity.getActivity().spinner.setVisibility(View.VISIBLE);
            view = inflater.inflate(R.layout.fragment_select_tablet, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_select, container, false);
            LinearLayout menu2Btn = (LinearLayout) view.findViewById(R.id.menu2Btn);
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);
            menu2Btn.setOnClickListener(this);
        }
        // Both layouts must contain franButton and busButton, because findViewById returns null
        // for a missing id and the following setOnClickListener call would then throw.
        RelativeLayout fran = (RelativeLayout) view.findViewById(R.id.franButton);
        RelativeLayout bus = (RelativeLayout) view.findViewById(R.id.busButton);
        fran.setOnClickListener(this);
        bus.setOnClickListener(this);
        // The badge is filled only on phones; the cart is read again each time the view is
        // created, so coming back to this screen shows the current count.
        if(!isTablet()){
            badgeUpdate(view);
        }

        // Both branches report the same page name, prefix plus " SearchSelect", with eVar26 and
        // eVar27 in the context map; the phone branch first calls menuOn on the activity.
        if(isTablet()){
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("eVar26", MainActivity.prefix + " SearchSelect");
            contextData.put("eVar27", " SearchSelect");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " SearchSelect", contextData);
        }else {
            ((MainActivity) getActivity()).menuOn();
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("eVar26", MainActivity.prefix + " SearchSelect");
            contextData.put("eVar27", " SearchSelect");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " SearchSelect", contextData);
        }

        return view;
    }

    /**
     * Forwards a Uri to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive interactions, so later code can use
        // mListener without a type check.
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



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        // Every tap is ignored while the activity's canClick() returns false; nothing below runs
        // in that case.
        if(MainActivity.getActivity().canClick()) {
            if(isTablet()){
                switch(v.getId()){
                    case R.id.busButton:{
                        FragmentManager fm = getFragmentManager();
                        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole
                        // back stack; the pop is queued before the transaction below, so
                        // FindFranchise ends up as the only back-stack entry.
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        FindFranchise newFragment = new FindFranchise();
                        // An enter animation of 0 shows the new fragment without a slide while the
                        // old one slides out left; the last two animators apply when this entry is
                        // popped.
                        ft.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                        ft.replace(R.id.fragment_container, newFragment, "findFranchise");
                        ft.addToBackStack("findFranchise");
                        // commitAllowingStateLoss lets the switch happen even after the activity
                        // has saved its state, at the cost of the transaction being missing if
                        // that saved state is restored.
                        ft.commitAllowingStateLoss();
                        break;
                    }
                    case R.id.myListBtn:{
                        // The cart is a stored comma-separated string; only whether it is empty
                        // decides between opening the saved list and showing the CustomAlerts
                        // alert.
                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartStr = cartClass.getCart();
                        cartStr.split(",");
                        if (cartStr.length() > 0) {
                            // A non-empty cart pushes MyListFragment onto the back stack under the
                            // name myList.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment newFragment = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, newFragment, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int[] alerts = {3};
                            CustomAlerts customAlerts = new CustomAlerts();
                            customAlerts.setAlert(MainActivity.getActivity(), alerts);
                        }
                        // continues into the franchise list below
                    }
                    // Reached by a franButton tap and also after the myListBtn block above; the
                    // stack is cleared first, and because this pop is queued after any transaction
                    // committed above, FindFranchises becomes the only back-stack entry.
                    case R.id.franButton: {
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction ft = fm.beginTransaction();
                        FindFranchises newFragment = new FindFranchises();
                        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                        ft.replace(R.id.fragment_container, newFragment, "FindFranchises");
                        ft.addToBackStack("FindFranchises");
                        ft.commitAllowingStateLoss();
                        break;
                    }
                }
            }else {
                // Phone handling: unlike the tablet franButton path, FindFranchises is pushed on
                // top of the existing back stack, so back returns to this screen.
                switch(v.getId()) {
                    case R.id.franButton:

                        if (MainActivity.getActivity() != null) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            FindFranchises newFragment = new FindFranchises();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, newFragment, "FindFranchises");
                            ft.addToBackStack("FindFranchises");
                            ft.commitAllowingStateLoss();
                        } else {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            FindFranchises newFragment = new FindFranchises();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, newFragment, "FindFranchises");
                            ft.addToBackStack("FindFranchises");
                            ft.commitAllowingStateLoss();
                        }
                        break;
                    case R.id.busButton: {
                        // Same as the tablet busButton path: the whole stack is emptied first,
                        // leaving FindFranchise as the only entry.
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        FindFranchise newFragment = new FindFranchise();
                        ft.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                        ft.replace(R.id.fragment_container, newFragment, "findFranchise");
                        ft.addToBackStack("findFranchise");
                        ft.commitAllowingStateLoss();
                        break;
                    }
                    case R.id.myListBtn: {
                        CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartStr = cartClass.getCart();
                        cartStr.split(",");
                        // An empty stored string leaves the current screen in place and shows the
                        // alert; a cart such as "12,45" opens MyListFragment, which back undoes.
                        if (cartStr.length() > 0) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment newFragment = new MyListFragment();
                            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                            ft.replace(R.id.fragment_container, newFragment, "HELLO");
                            ft.addToBackStack("myList");
                            ft.commitAllowingStateLoss();
                        } else {
                            int[] alerts = {3};
                            CustomAlerts customAlerts = new CustomAlerts();
                            customAlerts.setAlert(MainActivity.getActivity(), alerts);
                        }
                        break;
                    }
                    // Only the phone layout wires this view; what opens is decided by the
                    // activity's secondMenuClick.
                    case R.id.menu2Btn:
                        Log.i("Test", "menu2Btn Hit");
                        ((MainActivity) getActivity()).secondMenuClick();
                        break;
                }
            }
        }
    }

    /**
     * Classifies the device by physical screen diagonal, using pixels divided by dots per inch to
     * get inches per side. A 1200x1920 screen at 240 dpi is 5 by 8 inches, a diagonal of about
     * 9.4, so tablet; 1080x1920 at 440 dpi is about 2.45 by 4.36, roughly 5.0, so phone. Any
     * failure, such as getResources on a fragment that is not attached, is swallowed and gives
     * false.
     */
    public boolean isTablet(){
        boolean tablet = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // An int divided by a float gives a float, so fractional inches are kept.
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            if (Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2)) >= 6.6) {
                tablet = true;
            }
        } catch(Throwable ignored) {}

        return tablet;
    }

    /**
     * Writes the cart count into myListNum from the same comma-separated cart string that onClick
     * checks; the view passed in must contain myListNum, since every branch sets its text.
     */
    public void badgeUpdate(View v){
        //get the badge views, then change the badge text
        ImageView navListImg = (ImageView) v.findViewById(R.id.navListImg);
        TextView myListNum = (TextView) v.findViewById(R.id.myListNum);
        Button addBtn = (Button) v.findViewById(R.id.requestBtn);
        CartClass cartClass = new CartClass(MainActivity.getActivity ().getApplicationContext());
        String cartStr = cartClass.getCart();
        // Example: "12,45,7" splits into three ids, so the badge shows 3.
        if(cartStr.length() > 0){
            Log.i("Test", "More than one in Cart");
            String[] idList = (cartStr).split(",");

            // split drops trailing empty strings, so a cart made only of commas, such as ",,",
            // gives a zero-length array and falls into the "0" branch.
            if(idList.length > 0) {
                // On tablets the requestBtn label is also set; the phone path leaves that button
                // untouched.
                if(isTablet()){
                    myListNum.setText(idList.length + "");
                    addBtn.setText("Request Information");
                }else {
                    myListNum.setText(idList.length + "");
                }
            }else{
                if(isTablet()){
                    myListNum.setText("0");
                }else {
                    myListNum.setText("0");
                }
            }

        }else{
            //stored cart string is empty
            myListNum.setText("0");
        }
    }
}
