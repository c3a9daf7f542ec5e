/*
 * Shows a page whose main areas all lead, after a "Leaving the app" confirmation, to an external
 * web page opened with an ACTION_VIEW intent. isTablet measures the screen diagonal and picks
 * between a tablet and a phone layout. The same check, repeated on every click, decides which set
 * of view ids onClick handles. The phone layout also has a close button, a my-list button that
 * opens MyListFragment when the cart holds anything, and a badge that shows the cart count.
 * onCreateView reports a page name and eVars through MainActivity.fragmentSiteCat. The host
 * activity must implement OnFragmentInteractionListener, and several paths cast it to
 * MainActivity.
 */
package priteRex.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;

import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

/**
 * All listened-to views share this fragment as their OnClickListener. onClick tells them apart by
 * view id.
 */
public class AdPage extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Destination of every "Yes" button in the confirmation dialogs below.
     */
    String url="https://www.listings.example/services/sell_page2.aspx";
    /**
     * Filled from the arguments bundle in onCreate. They stay null when the fragment was created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. It is non-null only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor when restoring state.
     * Any input must therefore travel in the arguments bundle, as newInstance does.
     */
    public AdPage() {
        // Required empty public constructor
    }


    /**
     * Stores both parameters in the arguments bundle, so they survive recreation and are read back
     * in onCreate.
     */
    public static AdPage newInstance(String param1, String param2) {
        AdPage fragment = new AdPage();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor, and then
        // both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // The tablet branch below looks up contentBody2, and the phone branch looks up closeBtn,
        // myListBtn and the badge views. Each layout must therefore contain the ids its branch
        // uses.
        if (isTablet()) {
            view = inflater.inflate(R.layout.fragment_ad_page_tablet, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_ad_page, container, false);
        }



        // footer, contentBody and startBtn exist in both layouts and are wired here for either
        // case.
        LinearLayout footer=(LinearLayout)view.findViewById(R.id.footer);
        LinearLayout contentBody=(LinearLayout)view.findViewById(R.id.contentBody);
        Button startBtn=(Button)view.findViewById(R.id.startBtn);
        startBtn.setOnClickListener(AdPage.this);
        footer.setOnClickListener(AdPage.this);
        contentBody.setOnClickListener(AdPage.this);
        // isTablet is evaluated again and gives the same answer as above on the same screen. The
        // layout choice and the extra view wiring therefore stay consistent.
        if (isTablet()){
            LinearLayout contentBody2=(LinearLayout)view.findViewById(R.id.contentBody2);
            contentBody2.setOnClickListener(AdPage.this);


            //set SiteCat evars



            HashMap<String, String> evars = new HashMap<String, String>();
            // eVar26 is the prefixed page name and eVar27 the bare name with a leading space. With
            // a prefix P, eVar26 becomes "P List Your Business".
            evars.put("eVar26", MainActivity.prefix+" List Your Business");
            evars.put("eVar27", " List Your Business");

            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix+" List Your Business",evars);
            Log.i("Test","Page="+MainActivity.prefix+"  List Your Business");
        }else {

            //back to ad info
            LinearLayout closeBtn = (LinearLayout) view.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(AdPage.this);
            //my list
            LinearLayout myListBtn = (LinearLayout) view.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(AdPage.this);
            //update myList badge
            badgeUpdate(view);

            // The phone layout reports the page as "Contact Us", while the tablet layout reports
            // "List Your Business".
            HashMap<String, String> evars = new HashMap<String, String>();
            Log.i("Test", "Page=" + MainActivity.prefix + "  Contact Us");
            evars.put("eVar26", MainActivity.prefix + " Contact Us");
            evars.put("eVar27", " Contact Us");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Contact Us", evars);
        }


        return view;
    }

    /**
     * Forwards the Uri to the host only while attached. After onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener interface fails immediately
        // with a RuntimeException naming that context.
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
        // Dropping the reference means the detached fragment no longer holds its former host, and
        // onButtonPressed becomes a no-op.
        mListener = null;
    }

    // Set an alarm for notification
    public void setCartAlarm() {

        // Goes through MainActivity's static accessor, not this fragment's getActivity.
        // badgeUpdate calls it whenever the cart has at least one entry.
        final MainActivity myContext = MainActivity.getActivity();
        myContext.setCartAlarm();
        Log.i("Test","setAlarm");
    }
    /**
     * Routes a tap by layout and view id. Ids outside the current branch's cases fall through the
     * switch and do nothing.
     */
    @Override
    public void onClick(View v) {

        // canClick is consulted before any routing. When it returns false, the tap is dropped
        // entirely.
        if(((MainActivity) getActivity()).canClick()){
            //handles multiple clicks
        }else {
            return;
        }


        // On tablets, startBtn, footer, contentBody and contentBody2 all lead to the same
        // confirmation dialog for url.
        if (isTablet()) {
            Log.i("Test","Contact ID+"+v.getId());
            switch (v.getId()) {
                // The isFinishing check skips the dialog while the activity is finishing, when a
                // dialog window can no longer be attached to it.
                case R.id.startBtn:
                    //External Link --> get Confirmation
                    if (!MainActivity.getActivity().isFinishing()) {
                        //show dialog
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setTitle("Leaving the app")
                                .setMessage("You are about to leave the APP to go to the www.listings.example website to learn more about creating Your Own For Sale By Owner Ad.  OK to leave now?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("Test", "closeBtn Hit");
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        // startActivity throws ActivityNotFoundException if no
                                        // installed app handles a view intent for this Uri.
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    // The empty handler still closes the dialog, because
                                    // AlertDialog buttons dismiss it by default.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    break;
                case R.id.footer:
                    //popup

                    if (!MainActivity.getActivity().isFinishing()) {
                        //show dialog
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setTitle("Leaving the app")
                                .setMessage("You are about to leave the APP to go to the www.listings.example website to learn more about creating Your Own For Sale By Owner Ad.  OK to leave now?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("Test", "closeBtn Hit");
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }

                    break;
                case R.id.contentBody:
                    //External Link --> get Confirmation
                    if (!MainActivity.getActivity().isFinishing()) {
                        //show dialog
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setTitle("Leaving the app")
                                .setMessage("You are about to leave the APP to go to the www.listings.example website to learn more about creating Your Own For Sale By Owner Ad.  OK to leave now?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("Test", "closeBtn Hit");
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    break;
                // contentBody2 exists only in the tablet layout, so this case is reachable only
                // from the tablet branch.
                case R.id.contentBody2:
                    //External Link --> get Confirmation
                    if (!MainActivity.getActivity().isFinishing()) {
                        //show dialog
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setTitle("Leaving the app")
                                .setMessage("You are about to leave the APP to go to the www.listings.example website to learn more about creating Your Own For Sale By Owner Ad.  OK to leave now?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("Test", "closeBtn Hit");
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    break;
            }


        }else{
            // On phones, closeBtn and myListBtn navigate within the app, and the other three ids
            // lead to the external-link dialog.
            Log.i("Test","Contact ID+"+v.getId());
            switch (v.getId()) {
                case R.id.closeBtn:
                    Log.i("Test", "closeBtn Hit");
                    FragmentManager fm = MainActivity.getActivity().getFragmentManager();
                    // When there are back-stack entries, the most recent one is popped. Otherwise
                    // this fragment is removed directly, so the button always takes the page off
                    // screen.
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("MainActivity", "popping backstack");
                        fm.popBackStack();
                    } else {
                        Log.i("MainActivity", "nothing on backstack, calling super");
                        FragmentManager fm2 = MainActivity.getActivity().getFragmentManager();
                        FragmentTransaction ft2 = fm2.beginTransaction();
                        ft2.remove(this).commit();
                    }
                    break;
                // The cart is a comma-separated id string. An empty string shows an alert.
                // Otherwise MyListFragment is opened, for example when getCart returns "12,40".
                case R.id.myListBtn:
                    CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                    String mCartId = cc.getCart();
                    String[] cartArray = mCartId.split(",");
                    if (mCartId.length() > 0) {
                        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
                        Fragment MyListFragment = new MyListFragment();
                        ft3.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                R.animator.slide_in_right, R.animator.slide_out_left);
                        // MyListFragment replaces whatever is in fragment_container under tag
                        // "HELLO". Adding the transaction to the back stack as "myList" lets Back
                        // return to this page.
                        ft3.replace(R.id.fragment_container, MyListFragment, "HELLO");
                        ft3.addToBackStack("myList");
                        // commitAllowingStateLoss does not throw if the activity state was already
                        // saved. The transaction may then be lost if the activity is restored.
                        ft3.commitAllowingStateLoss();
                    } else {
                        //no items in your requestList
                        int[] codes = new int[1];
                        // A single-element code array is passed to CustomAlerts.setAlert, which
                        // decides the alert shown.
                        codes[0] = 3;
                        new CustomAlerts().setAlert(MainActivity.getActivity(), codes);
                    }
                    break;

                // This builder uses the fragment's own getActivity, while the other dialogs use
                // MainActivity's static accessor.
                case R.id.startBtn:
                    //External Link --> get Confirmation
                    if (!MainActivity.getActivity().isFinishing()) {
                        //show dialog
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Leaving the app")
                                .setMessage("You are about to leave the APP to go to the www.listings.example website to learn more about creating Your Own For Sale By Owner Ad.  OK to leave now?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("Test", "closeBtn Hit");
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    break;
                // Same confirmation flow as startBtn, triggered from the footer area.
                case R.id.footer:
                    //popup
                    //external link --> get confirmation
                    if (!MainActivity.getActivity().isFinishing()) {
                        //show dialog
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setTitle("Leaving the app")
                                .setMessage("You are about to leave the APP to go to the www.listings.example website to learn more about creating Your Own For Sale By Owner Ad.  OK to leave now?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("Test", "closeBtn Hit");
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }

                    break;
                case R.id.contentBody:
                    //External Link --> get Confirmation
                    if (!MainActivity.getActivity().isFinishing()) {
                        //show dialog
                        new AlertDialog.Builder(MainActivity.getActivity())
                                .setTitle("Leaving the app")
                                .setMessage("You are about to leave the APP to go to the www.listings.example website to learn more about creating Your Own For Sale By Owner Ad.  OK to leave now?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("Test", "closeBtn Hit");
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    break;

            }
        }
    }
    /**
     * Sets myListNum to the number of comma-separated cart entries and schedules the cart alarm
     * when there is at least one. The raw string is checked first because "".split(",") returns
     * one empty element. With "12,40" the split gives 2, so the badge shows "2" and setCartAlarm
     * runs. With "," the split drops the trailing empty parts and gives length 0, so the badge
     * shows "0".
     */
    public void badgeUpdate(View v) {
        //my list
        final TextView myListNum = (TextView) v.findViewById(R.id.myListNum);
        final Button requestBtn = (Button) v.findViewById(R.id.requestBtn);

        CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
        String mCartId = cc.getCart();
        String[] cartArray = mCartId.split(",");
        Log.i("Test", "cartArray=" + cartArray.toString());
        Log.i("Test", "cartIds=" + mCartId + "/cartLength=" + cartArray.length);
        Log.i("Test", "cartIds Length=" + mCartId.length());
        // An empty cart string skips the split count entirely and shows "0".
        if (mCartId.length() > 0) {
            Log.i("Test", "More than one in Cart");
            if (cartArray.length > 0) {
                // The alarm is scheduled again on every badge update while the cart is non-empty.
                setCartAlarm();

                myListNum.setText(""+ cartArray.length);


            } else {
                if (isTablet()) {
                    myListNum.setText("0");
                } else {
                    myListNum.setText("0");
                }
            }

        } else {

            if (isTablet()) {
                myListNum.setText("0");
            } else {
                myListNum.setText("0");
            }
        }
    }
    /**
     * Estimates the physical diagonal in inches as pixels divided by dots per inch on each axis
     * and returns true at 6.6 or more. For example, 1200x1920 px at 240 dpi gives 5 by 8 inches
     * and a diagonal of about 9.4, so the result is tablet. 1080x1920 px at 440 dpi gives about
     * 2.45 by 4.36 inches, roughly 5.0, so the result is phone.
     */
    public boolean isTablet() {
        boolean xlarge = false;
        // Any Throwable, such as getResources failing while the fragment is not attached, leaves
        // the result false, which selects the phone layout.
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // xdpi and ydpi are floats, so this is floating-point division and a fraction of an
            // inch is kept.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            if (size >= 6.6) {
                xlarge = true;
            }
        }catch(Throwable t ){

        }
        return xlarge;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives whatever Uri onButtonPressed is given while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
