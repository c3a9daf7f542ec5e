/*
 * Turns one lead-submission response into a confirmation screen, updates the cart, reports
 * analytics and keeps a running lead total. onCreateView parses the JSON in the "results" argument
 * and walks its franchise entries, building the product string, franchise list and exclude list in
 * fields that the button listeners use later. It then chooses the success or fail layer and stores
 * the new lead total in the "FranCostPref" preferences. The resubmit button posts the franchises
 * still in the cart and passes the reply to leadResults, which replaces the stack with a new
 * instance of this fragment carrying that reply.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import priteRex.Adapters.ConformationAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchClass;
import priteRex.Objects.Lead;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen shown after a lead for franchises alone. It parses the server response
 * passed in the "results" argument and removes submitted items from the cart. It builds the
 * analytics product list and shows either the success layer or the fail layer. It also adds this
 * submission's successful leads to the stored running lead count.
 */
public class ConformationFragmentMuti2 extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ConformationAdapter ConformationAdapter;

    LinearLayout content;

    JSONArray jArray;
    /**
     * Starts true and becomes false as soon as any franchise entry has a status other than
     * "success".
     */
    public boolean noFails = true;
    /**
     * Comma-joined fbo_id of every franchise entry, whatever its status; every button passes it to
     * findSimFrans.
     */
    String fboExcludeString = "";
    /**
     * Product list for the analytics "&&products" value, one entry per franchise response.
     */
    String productString = "";
    /**
     * Comma-joined cleaned franchise names of every entry, sent as eVar1.
     */
    String franList = "";
    String AB_Check = null;
    public String results;


    private String mParam1;
    private String mParam2;
    ImageView footerBadge;
    ImageView footerBadge2;
    Button rightBtn;
    Button rightBtn2;
    Boolean firstLead = false;
    /**
     * Becomes true when a non-success entry's message contains "investment"; it picks the fail
     * layer and the longer event list.
     */
    Boolean hasFail = false;
    private OnFragmentInteractionListener mListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Copied from MainActivity each time the view is built and added to every analytics map sent
     * here.
     */
    String evar28 = "";
    /**
     * Read from CartClass before the cart ID is reset at the end of onCreateView, so the order ID
     * and eVar4 carry the ID of the cart that was just submitted.
     */
    String cartID = "";
    // Set once this confirmation's leads are counted and recorded, so a view built again (back
    // from a screen opened over it) neither counts nor records them again.
    boolean leadsRecorded;

    public ConformationFragmentMuti2() {
        // Required empty public constructor
    }

    /**
     * Puts the two parameters under ARG_PARAM1 and ARG_PARAM2; onCreateView reads its data from
     * the "results" key, which leadResults sets.
     */
    public static ConformationFragmentMuti2 newInstance(String param1, String param2) {
        ConformationFragmentMuti2 fragment = new ConformationFragmentMuti2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the two optional parameters when arguments exist; neither value is used elsewhere
        // in this class.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every step below needs MainActivity.getActivity() to return the live activity.
        evar28 = MainActivity.getActivity().evar28;

        View rootView;
        // True when the screen diagonal is at least 6.6 inches, as worked out in isTablet.
        final boolean big = isTablet();

        if (big) {
            rootView = inflater.inflate(R.layout.fragment_new_confromation, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_new_confromation, container, false);
        }

        // Must be a JSON object string; a JSONException anywhere in the try block below skips the
        // layer choice, the listeners and the cart refresh, but the lead count is still stored
        // after it.
        results = getArguments().getString("results");
        // The analytics strings and the exclude list are built anew with each view.
        fboExcludeString = "";
        productString = "";
        franList = "";
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());



        MainActivity.getActivity().Logger("Conformation results=" + results);
        // "hh" is the 12-hour clock, so a cart ID "42" gives "42-" followed by the twelve-digit
        // time and "-a-BBN"; the order ID is only logged.
        String currentTime = new SimpleDateFormat("yyyyMMddhhmm").format(new Date());
        String packageName = MainActivity.getActivity().getApplicationContext().getPackageName();
        CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
        cartID = cc.getCartID(MainActivity.getActivity().getApplicationContext());
        String orderID = cartID + "-" + currentTime + "-a-BBN";

        LeadFormClass lfc = null;
        InquiryHistoryClass ihc = null;
        String leadID = "";
        String productPurchasedId = "";


        int leadCount = 0;

        try {
            int m = 0;
            JSONObject json = new JSONObject(results);
            // "status" and "message" must both be present, or the JSONException skips the rest of
            // the block.
            String status = json.getString("status");
            String messageHeader = json.getString("message");
            if (json.has("lead_id")) {
                leadID = json.getString("lead_id");
            }
            MainActivity.getActivity().Logger("messageHeader=" + messageHeader);

            // A missing array is left empty, so its loop does not run.
            JSONArray leadResponseFranchise = new JSONArray();
            if (json.has("lead_response_franchise")) {
                leadResponseFranchise = json.getJSONArray("lead_response_franchise");
            }
            JSONArray leadResponse = new JSONArray();
            if (json.has("lead_response")) {
                leadResponse = json.getJSONArray("lead_response");
            }
            // One Lead object per franchise entry, filled in whatever the status.
            Lead[] lead = new Lead[leadResponseFranchise.length()];
            String franName = "";
            String investment_level = "";
            String franStatus = "";
            String fbo_id = "";
            String message = "";

            cc = new CartClass(MainActivity.getActivity().getApplicationContext());
            ihc = new InquiryHistoryClass(MainActivity.getActivity().getApplicationContext());

            // Each item in the general lead_response list is removed from the cart by its itemId
            // before the franchise entries are handled.
            for (int i = 0; i < leadResponse.length(); i++) {
                JSONObject jObject = leadResponse.getJSONObject(i);
                String id = jObject.getString("itemId");
                cc.removeFromCart(id);
            }
            lfc = new LeadFormClass();


            while (m < leadResponseFranchise.length()) {
                JSONObject object = leadResponseFranchise.getJSONObject(m);
                // Keeps only letters, digits and spaces, so "A&W Foods-Co" becomes "AW FoodsCo".
                franName = object.getString("franname").replaceAll("[^a-zA-Z0-9 ]+", "");
                franName.replace("-", "");
                franName.replace("/", "");
                investment_level = object.getString("investment_level");
                franStatus = object.getString("status");

                fbo_id = object.getString("fbo_id");
                String rate = object.getString("rate");
                // The newsletter flag is read once per entry; a value of "true" adds event9 to
                // that entry's product string.
                String newsLetter = lfc.getNewsLetter(MainActivity.getActivity().getApplicationContext());

                MainActivity.getActivity().Logger("newsLetter=" + newsLetter);

                DecimalFormat formatter = new DecimalFormat(".###");

                // An unparsable rate leaves the price at 0.
                double price = 0;
                if (rate != null) {
                    try {
                        price = Double.parseDouble(rate);
                    } catch (NumberFormatException e) {
                        // rate did not contain a valid double
                    }
                }
                // The rate is divided by ten and printed with no forced integer digit: rate
                // "25000" gives "2500" and rate "7" gives ".7".
                String priceString = formatter.format(price / 10);


                // Only failed entries keep the server message; the success branch clears it so the
                // later "investment" check does not see the previous entry's text.
                if (!franStatus.equals("success")) {
                    message = object.getString("message");
                    lead[m] = new Lead();

                    lead[m].setFranName(franName);
                    lead[m].setInvestmentLevel(investment_level);
                    lead[m].setStatus(franStatus);
                    lead[m].setFBOID(fbo_id);
                    lead[m].setMessage(message);
                    if (message.contains("investment")) {
                        hasFail = true;
                    }

                } else {
                    lead[m] = new Lead();

                    lead[m].setFranName(franName);
                    lead[m].setInvestmentLevel(investment_level);
                    lead[m].setStatus(franStatus);
                    lead[m].setFBOID(fbo_id);
                    message = "";
                }
                // No comma before the first ID, so IDs 11 and 12 give "11,12".
                if(m == 0){
                    fboExcludeString = fboExcludeString + fbo_id;
                }else{
                    fboExcludeString = fboExcludeString + "," + fbo_id;
                }
                MainActivity.getActivity().Logger("franName=" + franName);
                MainActivity.getActivity().Logger("investment_level=" + investment_level);
                MainActivity.getActivity().Logger("franStatus=" + franStatus);
                MainActivity.getActivity().Logger("fbo_id=" + fbo_id);

                // Failed entries report event12 and successes event11. Duplicates also carry
                // eVar15=duplicate. For example, a success with ID "11", name "Foo", price "2500",
                // evar6 "x" and lead ID "L1" adds
                // "11;Foo;;2500;event10=1|event11=1;eVar6=x|eVar16=5.L1".
                if (!franStatus.equals("success")) {
                    if (franStatus.equals("duplicate")) {

                        if (franList.equals("")) {
                            franList = franList + franName;

                        } else {
                            franList = franList + "," + franName;
                        }

                        if (newsLetter.equals("true")) {
                            productString = productString + fbo_id + ";" + franName + ";;" + priceString + ";event10=1|event12=1;event9=1;eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=5." + leadID;
                        } else {
                            productString = productString + fbo_id + ";" + franName + ";;" + priceString + ";event10=1|event12=1;eVar15=duplicate|eVar6=" + MainActivity.evar6 + "|eVar16=5." + leadID;
                        }
                        // A comma follows every entry except the one at the last index, so the
                        // list has no trailing comma.
                        if (leadResponseFranchise.length() - 1 > m) {
                            productString = productString + ",";
                        }
                        // Duplicates always leave the franchise cart.
                        cc.removeFromCartFranchise(fbo_id, MainActivity.getActivity().getApplicationContext());
                        noFails = false;
                    } else {
                        if (franList.equals("")) {
                            franList = franList + franName;

                        } else {
                            franList = franList + "," + franName;
                        }
                        if (newsLetter.equals("true")) {
                            productString = productString + fbo_id + ";" + franName + ";;" + priceString + ";event10=1|event12=1;event9=1;eVar6=" + MainActivity.evar6 + "|eVar16=5." + leadID;
                        } else {
                            productString = productString + fbo_id + ";" + franName + ";;" + priceString + ";event10=1|event12=1;eVar6=" + MainActivity.evar6 + "|eVar16=5." + leadID;
                        }
                        if (leadResponseFranchise.length() - 1 > m) {
                            productString = productString + ",";
                        }
                        // Failures whose message mentions investment stay in the franchise cart,
                        // which is the list the resubmit button posts again.
                        if (!message.contains("investment")) {
                            cc.removeFromCartFranchise(fbo_id, MainActivity.getActivity().getApplicationContext());
                        }
                        noFails = false;
                    }

                } else {
                    if (!franList.equals("")) {
                        franList = franList + "," + franName;

                    } else {
                        franList = franList + franName;

                    }

                    // Successful fbo_ids only; this list is used just in the log line after the
                    // loop.
                    if (productPurchasedId.equals("")) {
                        productPurchasedId = productPurchasedId + fbo_id;

                    } else {
                        productPurchasedId = productPurchasedId + "," + fbo_id;

                    }


                    if (newsLetter.equals("true")) {
                        productString = productString + fbo_id + ";" + franName + ";;" + priceString + ";event10=1|event11=1;event9=1;eVar6=" + MainActivity.evar6 + "|eVar16=5." + leadID;
                    } else {
                        productString = productString + fbo_id + ";" + franName + ";;" + priceString + ";event10=1|event11=1;eVar6=" + MainActivity.evar6 + "|eVar16=5." + leadID;
                    }
                    if (leadResponseFranchise.length() - 1 > m) {
                        productString = productString + ",";
                    }
                    cc.removeFromCartFranchise(fbo_id, MainActivity.getActivity().getApplicationContext());
                    // The inquiry history gets each success only on the first build of this view.
                    if (!leadsRecorded) {
                        ihc.addInquiry(fbo_id, franName, investment_level, "true");
                    }

                    if (!noFails) {
                        noFails = false;
                    } else {
                        noFails = true;
                    }

                    // Counts successes only; this number is added to the stored lead total.
                    leadCount++;

                    LeadFormClass lfc2 = new LeadFormClass();
                    String lastEmail = lfc2.getLastLeadEmail(MainActivity.getActivity());
                    String test = "test@test.com";
                    String aeron = "app.test@vendor.example";
                    // The Firebase event is skipped when the last lead email equals either of the
                    // two fixed addresses.
                    if (!lastEmail.equals(test) && !lastEmail.equals(aeron)) {
                        //EVENT TRACKING FOR LEAD SUBMIT
                        Date todayDate = new Date();
                        String startString = new SimpleDateFormat("yyyy-MM-dd").format(todayDate);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, fbo_id);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, franName);
                        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, leadID);
                        params.putString(FirebaseAnalytics.Param.VALUE, "1");
                        params.putString("start_date", startString);
                        // One "lead_submission" event per successful franchise, with the lead ID
                        // as transaction ID and a start date in yyyy-MM-dd form.
                        mFirebaseAnalytics.logEvent("lead_submission", params);
                    }
                }
                m = m + 1;

            }


            LinearLayout successLayer = (LinearLayout) rootView.findViewById(R.id.success_layer);
            LinearLayout failLayer = (LinearLayout) rootView.findViewById(R.id.fail_layer);
            ImageView successImg = (ImageView) rootView.findViewById(R.id.successImg);
            ImageView failImg = (ImageView) rootView.findViewById(R.id.failImg);

            // The fail layer is shown only when a failure message mentioned investment; duplicates
            // and other failures still show the success layer.
            if (hasFail) {
                successLayer.setVisibility(View.GONE);
                failLayer.setVisibility(View.VISIBLE);
                successImg.setVisibility(View.INVISIBLE);
                failImg.setVisibility(View.VISIBLE);
            } else {
                successLayer.setVisibility(View.VISIBLE);
                failLayer.setVisibility(View.GONE);
                successImg.setVisibility(View.VISIBLE);
                failImg.setVisibility(View.INVISIBLE);
            }


            final TextView successBtn = (TextView) rootView.findViewById(R.id.successBtn);
            final TextView failBtn = (TextView) rootView.findViewById(R.id.failBtn);
            RelativeLayout blocker = (RelativeLayout) rootView.findViewById(R.id.blocker);

            final TextView closeBtn = (TextView) rootView.findViewById(R.id.closeBtn);


            // Close clears the whole back stack, reports the click and looks for similar
            // franchises, leaving out those just submitted.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("eVar28",evar28);
                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Close Button", data);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });

            // Same as Close, but nothing is reported to analytics.
            successBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);

                }
            });
            // Resubmit reads the stored lead form fields and the franchise cart. It first asks for
            // cart data, then submits a "Multi" lead with the highest minimum capital found. The
            // click report and findSimFrans run at once, before either network reply arrives.
            failBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    LeadFormClass lfc = new LeadFormClass();
                    String fname = lfc.getLastLeadFirstName(MainActivity.getActivity());
                    String lname = lfc.getLastLeadLastName(MainActivity.getActivity());
                    String email = lfc.getLastLeadEmail(MainActivity.getActivity());
                    String zipcode = lfc.getLastLeadZipcode(MainActivity.getActivity());
                    String phone = lfc.getLastLeadPhone(MainActivity.getActivity());
                    String investmentId = lfc.getLastLeadInvestmentId(MainActivity.getActivity());
                    String newsLetter = lfc.getNewsLetter(MainActivity.getActivity());
                    String country = lfc.getLastLeadCountry(MainActivity.getActivity());
                    String address = lfc.getLastAddress(MainActivity.getActivity());
                    String province = lfc.getLastLeadProvince(MainActivity.getActivity());

                    CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                    String itemIds = cc.getFranchiseCart();
                    String[] cartItems = itemIds.split(",");
                    int maxItems = cartItems.length;
                    CartClass cc2 = new CartClass(MainActivity.getActivity());
                    cc2.getCartMaxValue(MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
                        @Override
                        public void perform(Boolean status, JSONObject jsonObject) {
                            if(jsonObject!=null) {
                                try {
                                    JSONArray franArray = jsonObject.getJSONArray("results");
                                    MainActivity.getActivity().Logger("cart results=" + franArray.toString());
                                    // Keeps the largest MinCapital after removing "$" and commas
                                    // and skipping "N/A"; "$50,000", "N/A" and "$120,000" give
                                    // "120000".
                                    String min = "0";
                                    for (int i = 0; i < franArray.length(); i++) {

                                        JSONObject fran = franArray.getJSONObject(i);
                                        String minCapital = fran.getString("MinCapital").replace("$", "").replace(",", "");
                                        if (!minCapital.equals("N/A")) {
                                            if (Integer.parseInt(min) < Integer.parseInt(minCapital)) {
                                                min = minCapital;
                                            }
                                        }

                                    }
                                    try {
                                        LeadFormClass.submitLead(MainActivity.getActivity(), MainActivity.getActivity(), fname, lname, email, zipcode, phone, province, newsLetter, "", "", "Multi", country, itemIds, min, address, "0", new LeadFormClass.LeadClassCallback() {
                                            @Override
                                            public void perform(Boolean status, JSONObject jsonObject) {
                                                // A successful post is handed to leadResults, which
                                                // pushes a new confirmation; otherwise a retry
                                                // notice is shown.
                                                if (status) {
                                                    leadResults(jsonObject.toString());
                                                } else {
                                                    // The dialog is built only while the activity is not
                                                    // finishing, since it needs a live window.
                                                    if (!MainActivity.getActivity().isFinishing()) {
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.getActivity());
                                                        alertDialogBuilder.setMessage("We were unable to connect to the remote data successfully. Please try again.")
                                                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                    }
                                                                }).show();
                                                    }
                                                }
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    HashMap<String, String> data = new HashMap<>();
                    data.put("eVar28",evar28);
                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click ReSubmit", data);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });

            // Tapping the blocker acts like Close, but it also sends eVar26 and eVar27 with the
            // report.
            blocker.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("eVar26", MainActivity.prefix + " click Recommend Results");
                    data.put("eVar27", " click Blocker");
                    data.put("eVar28",evar28);
                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click Blocker", data);
                    ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                }
            });


            // Final alias so the callback below can reach the cart helper.
            final CartClass cc2 = cc;
            String myCart = cc.getFranchiseCart();
            // When franchises remain in the cart, their details are fetched and each one is passed
            // back to addCartService. Each call gets the fbo_id, the cleaned name, MinCapital and
            // its position i as text.
            if (myCart.length() > 0) {
                String[] mycartArray = myCart.toString().split(",");
                int itemCount = mycartArray.length;
                SearchClass.getMyListResults(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), myCart, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean status, JSONObject jsonObject) {
                        if(jsonObject!=null) {
                            MainActivity.getActivity().Logger("getMyListResults=" + jsonObject);
                            try {
                                JSONArray results = jsonObject.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject result = results.optJSONObject(i);
                                    MainActivity.getActivity().Logger("getMyListResultsjsonObject=" + result);
                                    String fbo_id2 = result.getString("fbo_id");
                                    String franName2 = result.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+", "");

                                    String min2 = result.getString("MinCapital");
                                    cc2.addCartService(MainActivity.getActivity().getApplicationContext(), fbo_id2, franName2, min2, i + "");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Everything from here on runs even when parsing failed, with the counts and strings as
        // far as they got.
        MainActivity.getActivity().Logger("NoFails=" + noFails);
        SharedPreferences.Editor editor;
        LeadFormClass lfc2 = new LeadFormClass();
        String email = lfc2.getLastLeadEmail(MainActivity.getActivity());
        String investmentId = lfc2.getLastLeadInvestmentId(MainActivity.getActivity());
        String timeFrame = lfc2.getLastLeadTimeFrame(MainActivity.getActivity());
        String targetTransID = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        int transIdValue = targetTransID.hashCode();

        HashMap<String, String> data = new HashMap<String, String>();
        // event12 is reported only when hasFail is set; otherwise the list is the same without it.
        String events = "event2,event13,event10,event11,event12,event9";
        if (hasFail) {
            events = "event2,event13,event10,event11,event12,event9";
        } else {
            events = "event2,event13,event10,event11,event9";
        }
        data.put("&&events", events);
        data.put("&&products", productString);
        data.put("eVar1", franList);
        data.put("eVar4", cartID);
        data.put("eVar7", "Multi-form");
        data.put("eVar8", "");
        data.put("eVar9", email);
        data.put("eVar10", "");
        data.put("eVar11", "");
        data.put("eVar12", investmentId);
        data.put("eVar14", timeFrame);
        data.put("form.state", "");
        data.put("form.zip", "");
        data.put("purchase", "1");
        data.put("eVar26", MainActivity.prefix + " Lead Confirmation: Multi Lead");
        data.put("eVar27", " Lead Confirmation");
        data.put("eVar28", evar28);

        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " Lead Confirmation: Multi Lead", data);
        MainActivity.getActivity().Logger("Target=orderId=" + orderID + ",orderTotal=" + String.valueOf(leadCount) + ",productPurchasedId=" + productPurchasedId);
        String cDate = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        // Same preferences file that holds firstLead below.
        editor = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).edit();
        String lastCount = "0";
        String currentCount = String.valueOf(leadCount);
        // LeadCountDate has the form "count,timestamp"; only the first field is read as the
        // earlier total.
        String[] lastleadCountArray = MainActivity.getActivity().LeadCountDate.split(",");

        CartClass.resetCartID(getActivity());
        Log.i("test", "lastleadCountArray=" + lastleadCountArray.length);
        if (lastleadCountArray.length > 0 && lastleadCountArray[0] != null) {
            lastCount = lastleadCountArray[0];
        }

        // For example, a stored "3,…" plus 2 successful leads is saved as "5,<cDate>". They are
        // added with the first view only.
        int newTotal = Integer.parseInt(lastCount) + (leadsRecorded ? 0 : Integer.parseInt(currentCount));
        MainActivity.getActivity().Logger("lastCount=" + lastCount + "/currentCount=" + currentCount + "/newTotal=" + newTotal);
        String finalCount = String.valueOf(newTotal);
        // commit writes at once, so the total is stored before the view is returned.
        editor.putString("LeadCountDate", finalCount + "," + cDate);
        editor.commit();
        // Kept in the activity field too, so the next confirmation starts from the new total
        // without reading the preferences.
        MainActivity.getActivity().LeadCountDate = finalCount + "," + cDate;
        // Set last, after the count and the inquiry history have used the false value.
        leadsRecorded = true;

        SharedPreferences myPrefs2;
        SharedPreferences.Editor editor3;
        myPrefs2 = MainActivity.getActivity().getApplicationContext().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        editor3 = myPrefs2.edit();
        // Marks in the shared preferences that at least one lead confirmation has been shown.
        editor3.putBoolean("firstLead", true);
        editor3.commit();

        return rootView;


    }

    /**
     * Queues one pop per entry counted at the start; since popBackStack is not immediate, the
     * count does not drop during the loop.
     */
    public void closeAll(){
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        for(int i = 0; i < count; ++i) {
            fm.popBackStack();
        }
    }


    /**
     * Clicks are handled by the listeners set in onCreateView; this one does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Handles the resubmit reply. On "success" or "SUCCESS" it clears the back stack and shows a
     * new instance of this fragment with the reply as its "results", so the counting above runs
     * again for the new leads. Any other status shows CustomAlerts type 0, and JSON errors are
     * only printed.
     */
    public void leadResults(String results) {
        MainActivity.getActivity().Logger("results=" + results);
        try {
            JSONObject json = new JSONObject(results);
            String responseStatus = json.getString("status");
            MainActivity.getActivity().Logger("status=" + responseStatus);
            if (responseStatus.equals("success") || responseStatus.equals("SUCCESS")) {
                FragmentManager mFragmentManager = MainActivity.getActivity().getFragmentManager();

                if (mFragmentManager != null) {
                    // The whole stack is cleared before the new confirmation is pushed.
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                ConformationFragmentMuti2 mFragment = new ConformationFragmentMuti2();
                Bundle args = new Bundle();
                args.putString("results", results);
                mFragment.setArguments(args);
                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                // Tag and back-stack name are both "conformationMuti".
                transaction.replace(R.id.fragment_container, mFragment, "conformationMuti");
                transaction.addToBackStack("conformationMuti");
                // Allows the commit even if the activity has already saved its state, as can
                // happen when this runs from a network callback.
                transaction.commitAllowingStateLoss();

            } else {
                int[] alertType = {0};
                CustomAlerts alert = new CustomAlerts();
                alert.setAlert(MainActivity.getActivity(), alertType);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onButtonPressed(Uri uri) {
        // Forwards only while attached; onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener, or attaching throws
            // ClassCastException naming the activity.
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
     * Diagonal in inches is the root of the summed squares of pixels over dpi on each axis. For
     * example, 1080x1920 at 440 dpi gives about 5.0, so false, while 1600x2560 at 320 dpi gives
     * about 9.4, so true; any error returns false.
     */
    public boolean isTablet() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            if (size >= 6.6)
                return true;
            else
                return false;
        } catch (Throwable t) {
            return false;
        }
    }


    /**
     * Callback the host activity must provide; onButtonPressed passes a Uri through it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
