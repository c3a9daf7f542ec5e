/*
 * Shows one business-for-sale listing. onCreateView picks a tablet or phone layout from the
 * diagonal size that isTablet computes, wires the buttons, and asks SearchClass.getProfile for the
 * listing JSON; that callback fills the text views, formats the money fields, loads the first
 * photo and collapses sections that have no text. The two checkboxes and their container views
 * share the inCart flag and keep both boxes and the stored cart (through CartClass) in step,
 * refusing new entries once the cart holds 10, and each change refreshes the badge counts here and
 * in MainActivity. onClick, gated by MainActivity.canClick, closes the fragment or opens the lead
 * form, the EU popup or the saved list. The listing id comes from the "business" argument, so that
 * bundle must be set before the view is created.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Classes.SearchClass;

import java.text.NumberFormat;
import java.util.HashMap;

import net.businessbroker.businessbroker.EUPopup;
import net.businessbroker.businessbroker.LeadFormFragment;
import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for the close, my-list and lead buttons; onClick tells
 * them apart by view id. The checkboxes and their containers get their own anonymous listeners
 * instead.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * True while fboId is stored in the cart. It is set by the cart scan at the end of
     * onCreateView and by every checkbox listener. The 10-entry cap is skipped when it is true,
     * because re-adding an id that is already stored does not grow the cart.
     */
    Boolean inCart = false;
    private OnFragmentInteractionListener mListener;
    /**
     * titleView, profileTextView and profileImgView are looked up only in the tablet branch of
     * onCreateView; onConfigurationChanged re-lays them out on rotation.
     */
    LinearLayout profileTextView, titleView, profileImgView, content;
    /**
     * Overlay that is made visible while the profile JSON is parsed and hidden again on success or
     * on a parse or number error.
     */
    ConstraintLayout blocker;
    /**
     * Set to the listing heading inside the profile callback; it is also appended to the analytics
     * string built at the end of onCreateView.
     */
    public String fname;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * cb and cb2 mirror each other. Every listener sets both to the same checked state, so either
     * box can be read as the cart state.
     */
    CheckBox cb, cb2;
    /**
     * Clickable containers around cb and cb2. Their background is switched between R.color.button
     * when the listing is in the cart and R.color.SearchSide when it is not.
     */
    RelativeLayout checkBoxView, checkBoxView2;
    TextView stateText, nameText, priceText, revenueText, businesDescText, featureText, compText, sellingText, addText,
            askingPriceText, annualrevText, profitText, cashFlowText, debtText, ffeText,
            realEstateText, yearText, employeesText, employeesNum, listingNumText;
    private String mParam1;
    private String mParam2;
    ImageView busImg;
    /**
     * Raw listing values copied from the "bfsListing" object in the profile callback. Several are
     * then overwritten in place with display text, such as "$1,250,000" or "Not Disclosed".
     */
    String ffe, annualEBITDA, annualGrossIncome, realEstate, yearEstablished, employeeNum, propertyOwned, training, photo, keyword, homeBased,
            bankrupt, franchise, webSiteUrl, ownerFinancingDetails, listingNumber, broker, brokerLicense, contactName, contactEmail,
            contactPhone, featuredListing, listingDate, minCap, active;
    /**
     * listId is the id from the server response and is what the lead button adds to the cart. The
     * checkboxes add fboId instead.
     */
    String listId, heading, overview, features, market, reasonForSelling, industry, secondaryIndustry, monthlyPayroll, totalDebt, askingPrice, annualRevenue,
            annualNetProfit, annualCashFlow, county, city, state;
    /**
     * Listing id read from the "business" argument. It is the key used for the profile request,
     * for adding to and removing from the cart, and for the analytics string.
     */
    public String fboId;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        // The bundle built here carries only param1 and param2. onCreateView reads the listing id
        // from a "business" key, which this method does not set, so callers that use it must add
        // that key separately.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Estimates the physical screen diagonal in inches and calls 6.6 or more a tablet. It is
     * called again on every click and badge update rather than cached, so the result follows the
     * current display metrics.
     */
    public boolean isTablet() {
        boolean isTablet;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width and height in inches are pixels divided by dots per inch. For example,
            // 1080x1920 at 420 dpi gives 2.57 by 4.57 inches, a diagonal of about 5.24, so the
            // phone path is taken; 1600x2560 at 320 dpi gives 5 by 8, about 9.43, so the tablet
            // path is taken.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            if (size >= 6.6) isTablet = true;
            else isTablet = false;
        } catch (Throwable t) {
            // Any failure while reading the metrics, for instance when the fragment has no
            // resources yet, falls back to the phone layout and behaviour.
            isTablet = false;
        }
        return isTablet;
    }

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    /**
     * Requires an arguments bundle, because getArguments() is dereferenced directly; a missing
     * "business" key gives an empty fboId. The order is: inflate, bind views, attach cart
     * listeners, start the asynchronous profile load, attach the lead button, sync the checkboxes
     * with the stored cart, then report analytics. The profile callback may run after this method
     * returns.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        Bundle args = getArguments();
        fboId = args.getString("business", "");

        // The tablet layout uses a RelativeLayout close button and has the title, text and image
        // containers that are re-oriented on rotation. The phone layout uses a LinearLayout close
        // button plus a my-list button. Both register this fragment as their click listener.
        if (isTablet()) {
            v = inflater.inflate(R.layout.fragment_profile_tablet2, container, false);
            RelativeLayout closeBtn = v.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            titleView = v.findViewById(R.id.titleView);
            profileTextView = v.findViewById(R.id.profileText);
            profileImgView = v.findViewById(R.id.profileImg);
        } else {
            v = inflater.inflate(R.layout.fragment_profile, container, false);
            LinearLayout closeBtn = v.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(this);
            LinearLayout myListBtn = v.findViewById(R.id.myListBtn);
            myListBtn.setOnClickListener(this);
        }
        // These ids are looked up in whichever layout was inflated, so both layouts must define
        // them for the later setText calls to work.
        blocker = v.findViewById(R.id.blocker);
        stateText = v.findViewById(R.id.stateText);
        nameText = v.findViewById(R.id.name);
        priceText = v.findViewById(R.id.price);
        revenueText = v.findViewById(R.id.revenue);
        businesDescText = v.findViewById(R.id.businesDescText);
        featureText = v.findViewById(R.id.featureText);
        compText = v.findViewById(R.id.compText);
        busImg = v.findViewById(R.id.busImg);
        sellingText = v.findViewById(R.id.sellingText);
        compText = v.findViewById(R.id.compText);
        addText = v.findViewById(R.id.addText);
        askingPriceText = v.findViewById(R.id.askingPriceText);
        annualrevText = v.findViewById(R.id.annualrevText);
        profitText = v.findViewById(R.id.profitText);
        cashFlowText = v.findViewById(R.id.cashFlowText);
        debtText = v.findViewById(R.id.debtText);
        ffeText = v.findViewById(R.id.ffeText);
        realEstateText = v.findViewById(R.id.realEstateText);
        yearText = v.findViewById(R.id.yearText);
        employeesText = v.findViewById(R.id.employeesText);
        listingNumText = v.findViewById(R.id.listingNumText);
        checkBoxView = v.findViewById(R.id.checkBoxView);
        checkBoxView2 = v.findViewById(R.id.checkBoxView2);
        cb = v.findViewById(R.id.checkBoxprofile);
        cb2 = v.findViewById(R.id.checkBoxprofile2);
        // Clicking the container does not toggle the box, so the listener reads cb's current
        // state: unchecked means "add", checked means "remove". It then sets both boxes and both
        // container colours itself, so the two pairs stay identical.
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = cb.isChecked();
                // A new CartClass is built on the application context for each click; the cart
                // string it returns is comma-separated ids.
                CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                Log.i("Test", "checkBoxView isChecked=" + checked);
                if (!checked) {
                    Log.i("Test", "checkBoxView Add to Cart");
                    // The cap counts comma-separated entries. With 10 ids stored and this listing
                    // not among them, both boxes are forced back to unchecked and alert 32 is
                    // shown instead of adding.
                    String[] cart = cc.getCart().split(",");
                    if (cart.length >= 10 && !inCart) {
                        cb.setChecked(false);
                        cb2.setChecked(false);
                        int[] alerts = {32};
                        new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                    } else {
                        cb.setChecked(true);
                        cb2.setChecked(true);
                        // The listing's fboId is stored with the value "true"; inCart then becomes
                        // true, so a later add skips the cap check.
                        cc.addToCart(fboId, "true");
                        checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        inCart = true;
                    }
                } else {
                    Log.i("Test", "checkBoxView Remove from Cart");
                    cb.setChecked(false);
                    cb2.setChecked(false);
                    cc.removeFromCart(fboId);
                    checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    inCart = false;
                }
                // Both branches do the same thing: they refresh the activity badge and then this
                // fragment's footer badge. getView() is usable here because clicks arrive only
                // after onCreateView has returned.
                if (isTablet()) {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());

                } else {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());
                }
            }
        });
        // Same logic as the first container, for the second box's container. It still reads cb,
        // which is valid because cb and cb2 are always set together.
        checkBoxView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = cb.isChecked();
                CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                Log.i("Test", "checkBoxView isChecked=" + checked);
                if (!checked) {
                    Log.i("Test", "checkBoxView Add to Cart");
                    String[] cart = cc.getCart().split(",");
                    if (cart.length >= 10 && !inCart) {
                        cb.setChecked(false);
                        cb2.setChecked(false);
                        int[] alerts = {32};
                        new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                    } else {
                        cb.setChecked(true);
                        cb2.setChecked(true);
                        cc.addToCart(fboId, "true");
                        checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        inCart = true;
                    }
                } else {
                    Log.i("Test", "checkBoxView Remove from Cart");
                    cb.setChecked(false);
                    cb2.setChecked(false);
                    cc.removeFromCart(fboId);
                    checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    inCart = false;
                }
                if (isTablet()) {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());

                } else {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());
                }
            }
        });
        // A CheckBox toggles itself before its click listener runs, so here the state is already
        // the new one: checked means the user is adding, which is the reverse of the test used by
        // the container listeners.
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = cb.isChecked();
                CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                Log.i("Test", "cb isChecked=" + checked);
                if (checked) {
                    Log.i("Test", "cb Add to Cart");
                    String[] cart = cc.getCart().split(",");
                    // If the cap is hit, the box the user just ticked is unticked again, along
                    // with its twin, so the UI matches the cart, which stays unchanged.
                    if (cart.length >= 10 && !inCart) {
                        cb.setChecked(false);
                        cb2.setChecked(false);
                        int[] alerts = {32};
                        new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                    } else {
                        cb.setChecked(true);
                        cb2.setChecked(true);
                        cc.addToCart(fboId, "true");
                        checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        inCart = true;
                    }
                } else {
                    Log.i("Test", "cb Remove from Cart");
                    cb.setChecked(false);
                    cb2.setChecked(false);
                    cc.removeFromCart(fboId);
                    checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    inCart = false;
                }
                if (isTablet()) {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());
                } else {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());
                }

            }
        });
        // Mirror of cb's listener for the second box. It reads cb2's post-toggle state and writes
        // both boxes and both container colours.
        cb2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = cb2.isChecked();
                CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                Log.i("Test", "cb isChecked=" + checked);
                if (checked) {
                    Log.i("Test", "cb Add to Cart");
                    String[] cart = cc.getCart().split(",");
                    if (cart.length >= 10 && !inCart) {
                        cb.setChecked(false);
                        cb2.setChecked(false);
                        int[] alerts = {32};
                        new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                    } else {
                        cb.setChecked(true);
                        cb2.setChecked(true);
                        cc.addToCart(fboId, "true");
                        checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                        inCart = true;
                    }
                } else {
                    Log.i("Test", "cb Remove from Cart");
                    cb.setChecked(false);
                    cb2.setChecked(false);
                    cc.removeFromCart(fboId);
                    checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.SearchSide));
                    inCart = false;
                }
                if (isTablet()) {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());
                } else {
                    ((MainActivity) getActivity()).badgeUpdate();
                    badgeUpdate(getView());
                }

            }
        });
        // The section containers are captured here as locals so the profile callback can collapse
        // the ones whose text is empty.
        LinearLayout featuresLayout = v.findViewById(R.id.features);

        LinearLayout competition = v.findViewById(R.id.Competition);

        LinearLayout selling = v.findViewById(R.id.selling);
        LinearLayout additional = v.findViewById(R.id.additional);
        // Fetches the listing asynchronously. The callback ignores a null result, leaving the
        // views as inflated, and otherwise parses "bfsListing". Each getString call throws
        // JSONException if its key is missing, which abandons the rest of the fill.
        SearchClass.getProfile(MainActivity.getActivity().getApplicationContext(), fboId, new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject results) {
                if (results != null) {
                    try {
                        // The blocker covers the views while they are being filled and is hidden
                        // at the end of the try block or in the catch.
                        blocker.setVisibility(View.VISIBLE);
                        JSONObject profileData = results.getJSONObject("bfsListing");
                        Log.i("Test", "result=" + profileData);
                        listId = profileData.getString("listId");
                        heading = profileData.getString("heading");
                        overview = profileData.getString("overview");
                        features = profileData.getString("features");
                        market = profileData.getString("market");
                        reasonForSelling = profileData.getString("reasonForSelling");
                        city = profileData.getString("city");
                        state = profileData.getString("state");
                        county = profileData.getString("county");
                        industry = profileData.getString("industry");
                        secondaryIndustry = profileData.getString("secondaryIndustry");
                        askingPrice = profileData.getString("askingPrice");
                        monthlyPayroll = profileData.getString("monthlyPayroll");
                        annualRevenue = profileData.getString("annualRevenue");
                        annualNetProfit = profileData.getString("annualNetProfit");
                        annualCashFlow = profileData.getString("annualCashFlow");
                        totalDebt = profileData.getString("totalDebt");
                        ffe = profileData.getString("ffe");
                        annualEBITDA = profileData.getString("annualEBITDA");
                        annualGrossIncome = profileData.getString("annualGrossIncome");
                        realEstate = profileData.getString("realEstate");
                        yearEstablished = profileData.getString("yearEstablished");
                        employeeNum = profileData.getString("employees");
                        propertyOwned = profileData.getString("propertyOwned");
                        training = profileData.getString("training");
                        homeBased = profileData.getString("homeBased");
                        bankrupt = profileData.getString("bankrupt");
                        franchise = profileData.getString("franchise");
                        webSiteUrl = profileData.getString("webSiteUrl");
                        ownerFinancingDetails = profileData.getString("ownerFinancingDetails");
                        listingNumber = profileData.getString("listingNumber");
                        broker = profileData.getString("broker");
                        brokerLicense = profileData.getString("brokerLicense");
                        keyword = profileData.getString("keyword");
                        contactName = profileData.getString("contactName");
                        contactEmail = profileData.getString("contactEmail");
                        contactPhone = profileData.getString("contactPhone");
                        featuredListing = profileData.getString("featuredListing");
                        listingDate = profileData.getString("listingDate");
                        active = profileData.getString("active");
                        String busImgUrl;

                        // The photo block is optional. Without "photos", busImg keeps whatever the
                        // layout gave it.
                        if (profileData.has("photos")) {
                            JSONObject photos = profileData.getJSONObject("photos");

                            // "photo" is either a single object or an array of objects
                            if (photos.get("photo") instanceof JSONObject) {
                                JSONObject photoObject = photos.getJSONObject("photo");
                                photo = photoObject.getString("url");
                            } else {
                                // When "photo" is an array, only its first element's url is shown;
                                // an empty array throws JSONException and skips the rest of the
                                // fill.
                                JSONObject photoObject = photos.getJSONArray("photo").getJSONObject(0);
                                photo = photoObject.getString("url");

                            }
                            busImgUrl = photo;
                            Log.i("Test", "busImgUrl=" + busImgUrl);
                            // The image is loaded through PicassoTrustAll only while MainActivity
                            // has a current activity instance to build it from.
                            if (MainActivity.getActivity() != null) {
                                PicassoTrustAll.getInstance(MainActivity.getActivity()).load(busImgUrl).into(busImg);
                            }
                        }

                        stateText.setText(city + ", " + state);
                        // Html.fromHtml with FROM_HTML_MODE_LEGACY needs API 24 (N); older devices
                        // use the single-argument form, so tags in the heading render as
                        // formatting in both cases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            nameText.setText(Html.fromHtml(heading, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            nameText.setText(Html.fromHtml(heading));
                        }

                        fname=heading;
                        // NumberFormat.getNumberInstance uses the device's default locale, so
                        // grouping separators follow that locale.
                        NumberFormat myFormat = NumberFormat.getNumberInstance();
                        // Commas are stripped before parsing. For example, "1,250,000" becomes
                        // "1250000", parses to 1250000.0 and is shown as "$1,250,000". A value of
                        // "0" or a negative one shows "Not Disclosed", and any other non-numeric
                        // text throws NumberFormatException, which the catch below handles.
                        askingPrice = askingPrice.replace(",", "");
                        if (!askingPrice.equals("Not Disclosed") && Double.valueOf(askingPrice) > 0) {
                            askingPrice = "$" + myFormat.format(Double.valueOf(askingPrice));
                        } else {
                            askingPrice = "Not Disclosed";
                        }
                        annualRevenue = annualRevenue.replace(",", "");
                        if (!annualRevenue.equals("Not Disclosed") && Double.valueOf(annualRevenue) > 0) {
                            annualRevenue = "$" + myFormat.format(Double.valueOf(annualRevenue));
                        } else {
                            annualRevenue = "Not Disclosed";
                        }

                        annualCashFlow = annualCashFlow.replace(",", "");
                        if (!annualCashFlow.equals("Not Disclosed") && Double.valueOf(annualCashFlow) > 0) {
                            annualCashFlow = "$" + myFormat.format(Double.valueOf(annualCashFlow));
                        } else {
                            annualCashFlow = "Not Disclosed";
                        }
                        // The formatted asking price and revenue appear twice, in the header lines
                        // with a label and in the detail table without one.
                        priceText.setText("Asking Price: " + askingPrice);
                        revenueText.setText("Annual Revenue: " + annualRevenue);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            businesDescText.setText(Html.fromHtml(overview, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            businesDescText.setText(Html.fromHtml(overview));
                        }
                        askingPriceText.setText(askingPrice);
                        annualrevText.setText(annualRevenue);
                        // Net profit and total debt check for "Not Disclosed" before stripping
                        // commas; the result is the same as the order used for the fields above.
                        if (annualNetProfit.equals("Not Disclosed")) {
                            annualNetProfit = "Not Disclosed";
                        } else {
                            annualNetProfit = annualNetProfit.replace(",", "");
                            if (Double.valueOf(annualNetProfit) > 0) {
                                annualNetProfit = "$" + myFormat.format(Double.valueOf(annualNetProfit));
                            } else {
                                annualNetProfit = "Not Disclosed";
                            }
                        }
                        profitText.setText(annualNetProfit);
                        cashFlowText.setText(annualCashFlow);
                        if (totalDebt.equals("Not Disclosed")) {
                            totalDebt = "Not Disclosed";
                        } else {
                            totalDebt = totalDebt.replace(",", "");
                            if (Double.valueOf(totalDebt) > 0) {
                                totalDebt = "$" + myFormat.format(Double.valueOf(totalDebt));
                            } else {
                                totalDebt = "Not Disclosed";
                            }
                        }
                        debtText.setText(totalDebt);
                        ffeText.setText(ffe);
                        realEstateText.setText(realEstate);
                        yearText.setText(yearEstablished);
                        // The employee count only has its commas removed and is not parsed, so
                        // non-numeric text is shown as received.
                        employeeNum = employeeNum.replace(",", "");
                        employeesText.setText(employeeNum);
                        listingNumText.setText(listingNumber);

                        // An empty section is hidden by setting the height of its existing layout
                        // params to 0 instead of changing visibility; the new height applies on
                        // the next layout pass.
                        if (features.length() > 0) {
                            featureText.setText(features);
                        } else {
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) featuresLayout.getLayoutParams();
                            param.height = 0;
                        }
                        if (market.length() > 0) {
                            compText.setText(market);
                        } else {
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) competition.getLayoutParams();
                            param.height = 0;
                        }
                        if (reasonForSelling.length() > 0) {
                            sellingText.setText(reasonForSelling);
                        } else {
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) selling.getLayoutParams();
                            param.height = 0;
                        }
                        // The additional-details box shows if any one of the four values is
                        // non-empty, and it always prints four bullet lines. For example,
                        // propertyOwned "Yes" with the rest empty gives "•  Yes" followed by three
                        // bullets with nothing after them.
                        if (propertyOwned.length() > 0 || training.length() > 0 || homeBased.length() > 0 ||
                                franchise.length() > 0) {
                            addText.setText("•  " + propertyOwned + "\n" + "•  " + training + "\n" + "•  " +
                                    homeBased + "\n" + "•  " + franchise);
                        } else {
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) additional.getLayoutParams();
                            param.height = 0;

                        }


                        // Reached only when every field parsed and formatted without an exception.
                        blocker.setVisibility(View.GONE);
                    } catch (JSONException | NumberFormatException e) {
                        // On a JSON or number parse error, the views filled so far keep their
                        // values and later ones stay as inflated; the blocker is still hidden so
                        // the screen can be used.
                        e.printStackTrace();
                        blocker.setVisibility(View.GONE);
                    }

                }

            }
        });

        // Both layouts use R.id.rightBtn for the lead button, and onClick handles it in each
        // branch.
        if (isTablet()) {
            Button leadBtn = v.findViewById(R.id.rightBtn);
            leadBtn.setOnClickListener(this);
        } else {
            Button lead = v.findViewById(R.id.rightBtn);
            lead.setOnClickListener(this);
        }


        // Sets the initial checkbox state from the stored cart by exact string match. For example,
        // cart "12,34" with fboId "34" matches the second entry, so both boxes are checked, both
        // containers take the button colour and inCart becomes true.
        String[] cart = new CartClass(MainActivity.getActivity().getApplicationContext()).getCart().split(",");
        for (int i = 0; i < cart.length; i++) {
            if (fboId.equals(cart[i])) {
                cb.setChecked(true);
                cb2.setChecked(true);
                checkBoxView.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                checkBoxView2.setBackgroundColor(MainActivity.getActivity().getResources().getColor(R.color.button));
                inCart = true;
                break;
            }
        }
        // Builds the analytics map and reports it to MainActivity. fname is filled only by the
        // profile callback, so its value here depends on whether that callback has already run.
        if (isTablet()) {
            HashMap<String, String> siteCat = new HashMap<>();
            siteCat.put("eVar26", MainActivity.prefix + " BFS profile;" + fboId + ";" + fname);
            siteCat.put("eVar27", " BFS profile");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " BFS profile;" + fboId + ";" + fname, siteCat);
        } else {
            HashMap<String, String> siteCat = new HashMap<>();
            siteCat.put("eVar26", MainActivity.prefix + " BFS profile;" + fboId + ";" + fname);
            siteCat.put("eVar27", " BFS profile");
            ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " BFS profile;" + fboId + ";" + fname, siteCat);
            // The phone branch passes the freshly inflated view v, because getView() does not
            // return the fragment's view until onCreateView has returned.
            badgeUpdate(v);
        }
        return v;

    }

    /**
     * Divides by the display density. At density 2.0, 100 px gives 50 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Inverse of dpFromPx. At density 2.0, 50 dp gives 100 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rearranges the tablet title area on rotation. It relies on titleView, profileTextView and
     * profileImgView, which only the tablet branch of onCreateView assigns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = this.getResources().getConfiguration().orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // In landscape the title row runs horizontally, and the text and image blocks each get
            // weight 1, so they split the row's spare width equally.
            titleView.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(params);
            profileTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            profileImgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the blocks stack vertically with weight 0, so each is sized by its
            // content.
            titleView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(params);
            profileTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            profileImgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));


        }

    }

    /**
     * Handles the buttons that registered this fragment as their listener, using separate tablet
     * and phone id sets. Nothing happens unless MainActivity.canClick() returns true.
     */
    @Override
    public void onClick(View v) {
        if (((MainActivity) getActivity()).canClick()) {
            if (isTablet()) {
                Log.i("Test", "Contact ID+" + v.getId());
                switch (v.getId()) {
                    case R.id.blockerView:
                        Log.i("Test", "BlockerView Hit");
                        // Closing pops the back stack when it has entries; otherwise it removes
                        // this fragment directly. Either way the activity badge is then refreshed.
                        FragmentManager manager = MainActivity.getActivity().getFragmentManager();
                        if (manager.getBackStackEntryCount() > 0) {
                            Log.i("MainActivity", "popping backstack");
                            manager.popBackStack();
                        } else {
                            Log.i("MainActivity", "nothing on backstack, calling super");

                            MainActivity.getActivity().getFragmentManager().beginTransaction()
                                    .remove(this).commit();
                        }
                        ((MainActivity) getActivity()).badgeUpdate();
                        break;

                    case R.id.closeBtn:
                        Log.i("Test", "BlockerView Hit");

                        // The tablet close button does the same pop-or-remove as the blocker case,
                        // and additionally asks MainActivity to refresh its page before updating
                        // the badge.
                        FragmentManager manager2 = MainActivity.getActivity().getFragmentManager();

                        if (manager2.getBackStackEntryCount() > 0) {
                            Log.i("MainActivity", "popping backstack");

                            manager2.popBackStack();
                        } else {
                            Log.i("MainActivity", "nothing on backstack, calling super");

                            MainActivity.getActivity().getFragmentManager().beginTransaction()
                                    .remove(this).commit();
                        }
                        ((MainActivity) getActivity()).refreshPage();
                        ((MainActivity) getActivity()).badgeUpdate();
                        break;
                    case R.id.rightBtn:
                        // When MainActivity reports inEU, the lead button opens EUPopup with
                        // version "2" instead of the lead form.
                        if (MainActivity.getActivity().inEU) {
                            Bundle arguments = new Bundle();
                            arguments.putString("version", "2");

                            // The popup replaces the contents of R.id.fragment_container and is
                            // pushed on the back stack under "EUPopup", so Back returns to this
                            // profile.
                            FragmentTransaction transactionEU = getFragmentManager().beginTransaction();
                            EUPopup fragmentEU = new EUPopup();
                            fragmentEU.setArguments(arguments);
                            transactionEU.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);
                            transactionEU.replace(R.id.fragment_container, fragmentEU, "EUPopup");
                            transactionEU.addToBackStack("EUPopup");
                            // commitAllowingStateLoss lets the transaction run even after the
                            // activity has saved its state; in that case the change may be lost if
                            // the activity is later restored.
                            transactionEU.commitAllowingStateLoss();
                        } else {
                            Log.i("Test", "Open Lead Here");
                            CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                            String[] cart = cc.getCart().split(",");
                            // The lead button applies the same 10-entry cap as the checkboxes, but
                            // it adds listId, the id from the server response, rather than fboId.
                            if (cart.length >= 10 && inCart == false) {
                                int[] alerts = {32};
                                new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                            } else {
                                // The listing is added only when it is not already marked in the
                                // cart; inCart itself is not changed here.
                                if (inCart == false) {
                                    cc.addToCart(listId, "true");
                                }
                                Log.i("Test", "investment=" + minCap);
                                // The lead form replaces this fragment in R.id.fragment_container
                                // and goes on the back stack as "leadForm", with the same slide
                                // animations used for the other transitions.
                                final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                LeadFormFragment fragment = new LeadFormFragment();
                                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                        R.animator.slide_in_right, R.animator.slide_out_left);
                                transaction.replace(R.id.fragment_container, fragment, "leadForm");
                                transaction.addToBackStack("leadForm");
                                transaction.commitAllowingStateLoss();

                            }
                        }
                        break;
                }
            } else {
                Log.i("Test", "Contact ID+" + v.getId());
                switch (v.getId()) {

                    // The phone close button pops the back stack or removes this fragment. Any
                    // exception from the direct removal is swallowed, and the page refresh and
                    // badge update still run.
                    case R.id.closeBtn:
                        Log.i("Test", "closeBtn Hit");

                        FragmentManager manager = MainActivity.getActivity().getFragmentManager();
                        if (manager.getBackStackEntryCount() > 0) {
                            Log.i("MainActivity", "popping backstack");
                            manager.popBackStack();
                        } else {
                            try {
                                Log.i("MainActivity", "nothing on backstack, calling super");
                                if (MainActivity.getActivity() != null) {
                                    MainActivity.getActivity().getFragmentManager().beginTransaction()
                                            .remove(this).commit();
                                }


                            } catch (Exception e) {
                            }

                        }
                        ((MainActivity) getActivity()).refreshPage();
                        ((MainActivity) getActivity()).badgeUpdate();
                        break;

                    // Same EU or lead-form choice and cart cap as the tablet branch, with extra
                    // logging of inCart and listId.
                    case R.id.rightBtn:

                        if (MainActivity.getActivity().inEU) {
                            Bundle arguments = new Bundle();
                            arguments.putString("version", "2");

                            FragmentTransaction transactionEU = getFragmentManager().beginTransaction();
                            EUPopup fragmentEU = new EUPopup();
                            fragmentEU.setArguments(arguments);
                            transactionEU.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);
                            transactionEU.replace(R.id.fragment_container, fragmentEU, "EUPopup");
                            transactionEU.addToBackStack("EUPopup");
                            transactionEU.commitAllowingStateLoss();
                        } else {
                            Log.i("Test", "Open Lead Here");
                            CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                            String[] cart = cc.getCart().split(",");
                            Log.i("Test", "incart=" + inCart);
                            if (cart.length >= 10 && inCart == false) {
                                int[] alerts = {32};
                                new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                            } else {
                                // Both branches of this length test are empty, so it has no effect
                                // on the flow.
                                if (cc.getCart().length() > 0) {
                                } else {
                                }
                                Log.i("Test", "listId=" + listId);
                                if (inCart == false) {
                                    cc.addToCart(listId, "true");
                                }
                                final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                LeadFormFragment fragment = new LeadFormFragment();
                                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                        R.animator.slide_in_right, R.animator.slide_out_left);
                                transaction.replace(R.id.fragment_container, fragment, "leadForm");
                                transaction.addToBackStack("leadForm");
                                transaction.commitAllowingStateLoss();

                            }
                        }
                        break;

                    // Opens the saved-list screen only when the stored cart string is non-empty;
                    // otherwise it shows alert 3. The split result is computed but the decision
                    // rests only on the string's length.
                    case R.id.myListBtn:
                        CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String cartString = cc.getCart();
                        String[] cart = cartString.split(",");

                        if (cartString.length() > 0) {
                            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            MyListFragment fragment = new MyListFragment();

                            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                                    R.animator.slide_in_right, R.animator.slide_out_left);
                            // MyListFragment is tagged "HELLO" but pushed on the back stack under
                            // "myList", so a lookup by tag must use the first name.
                            transaction.replace(R.id.fragment_container, fragment, "HELLO");
                            transaction.addToBackStack("myList");
                            transaction.commitAllowingStateLoss();
                        } else {
                            int[] alerts = {3};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Forwards a Uri to the host activity, and does nothing when the fragment is detached and the
     * listener has been cleared.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Uses the Activity overload of onAttach. The host must implement
     * OnFragmentInteractionListener; otherwise attaching fails with a ClassCastException naming
     * the host.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the host reference so onButtonPressed becomes a no-op after detach.
     */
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

    /**
     * Returns the strict maximum of three ints, or Integer.MIN_VALUE when no single value is
     * larger than the other two. For example, (7,2,5) gives 7, while (5,5,3) gives
     * Integer.MIN_VALUE because of the tie.
     */
    private int findMax(int a, int b, int c) {

        // comparing a with b and c, if true, a is the largest
        if (a > b && a > c)
            return a;
            // comparing b with a and c, if true, b is the largest
        else if (b > a && b > c)
            return b;
            // comparing c with a and b, if true, c is the largest
        else if (c > a && c > b)
            return c;
        else
            return Integer.MIN_VALUE;
    }
    /**
     * Writes the cart size into the footer badges of the given view, which must be this fragment's
     * inflated layout. The phone-only myListNum badge is written only when isTablet is false.
     */
    public void badgeUpdate(View view) {

        TextView footerBadgeNum = (TextView) view.findViewById(R.id.myListNum);
        Button leadBtn = (Button) view.findViewById(R.id.rightBtn);

        TextView footerBadgeText = (TextView) view.findViewById(R.id.footerBadgeText);
        CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
        String cartString = cc.getCart();
        // The empty-string check comes first because splitting "" on commas gives one empty
        // element, which would otherwise show a count of 1.
        if (cartString.length() > 0) {
            String[] cart = cartString.split(",");
            // A string made only of commas, such as ",", splits to an array of length 0 because
            // trailing empty strings are dropped, so this branch shows 0.
            if (cart.length > 0) {
                if (!isTablet()) {
                    footerBadgeNum.setText(cart.length + "");
                }
                // The lead button's label is changed only when the cart has entries; with an empty
                // cart it keeps whatever text it already had.
                leadBtn.setText("Request Information");
                footerBadgeText.setText(cart.length + "");
            } else {
                if (!isTablet()) {
                    footerBadgeNum.setText("0");
                }

                footerBadgeText.setText("0");
            }
        } else {
            if (!isTablet()) {
                footerBadgeNum.setText("0");
            }
            footerBadgeText.setText("0");

        }
    }
}
