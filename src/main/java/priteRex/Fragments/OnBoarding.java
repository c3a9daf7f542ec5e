/*
 * Runs a four-page onboarding quiz and turns the answers into a franchise search. Only one page is
 * visible at a time: pageup and pagedown move pageNum and show the matching page, progress dots
 * and arrows. The done flags decide whether the next arrow may appear on a page already answered.
 * Page 1 (checkboxes), page 3 (category tiles) and page 4 (investment ranges) each send their
 * answer codes through FranchiseSearchClass.reportQuiz and keep the returned quiz_campaign_id. The
 * first page-4 response that carries that id pops the back stack, calls
 * MainActivity.searchFranchise with the collected fields, and can push PersonalizeFragment.
 */
package priteRex.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import priteRex.Classes.FranchiseSearchClass;
import priteRex.Classes.SearchClass;
import priteRex.Classes.SearchFranchiseClass;

import java.util.HashMap;
import java.util.Map;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the quiz answers for all four pages in its fields, so a later page reads what an earlier
 * listener stored. Each control registers its own anonymous listener rather than this class's
 * onClick. The host context must implement OnFragmentInteractionListener or onAttach throws.
 */
public class OnBoarding extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Current page, from 1 to 4; pageup caps it at 4, while pagedown can bring it down to 0.
     */
    int pageNum = 1;
    /**
     * The first three flags are set by the page-1, page-2 and category buttons, and let the next
     * arrow reappear when the user comes back to a page they already answered.
     */
    boolean firstDone = false;
    boolean secondDone = false;
    boolean thirdDone = false;
    /**
     * Set by the first page-4 response that carries a campaign id, and blocks every later response
     * from searching and navigating again.
     */
    boolean fourthDone = false;
    int locationPermission;
    ImageView backBtn;
    ImageView nextBtn;
    LinearLayout page2;
    LinearLayout page3;
    LinearLayout page4;
    LinearLayout page1;
    ImageView dots;
    ConstraintLayout blocker;
    /**
     * catId, the two investment bounds and state are strings because they go straight into
     * searchFranchise. catId "0" is the same value the "Any Category" tile picks, and "CA" is the
     * fallback state whenever no region is known.
     */
    String catId="0", maxInvest = "0", minInvest="0", state = "CA";
    /**
     * Chooses which catId table the category tiles use; onCreateView sets it to "5", so the "5"
     * branches give the category ids.
     */
    String destinationID;
    /**
     * firstRun comes from the "firstRun" argument, and "1" adds the PersonalizeFragment step after
     * the search. step1 is the comma-joined list of page-1 labels, used only in the analytics
     * text.
     */
    String firstRun = "", step1 = "";
    /**
     * Overwritten by every reportQuiz response that carries "quiz_campaign_id", so it holds the
     * last id received, and it is passed on to searchFranchise.
     */
    public String quiz_id;
    /**
     * Human-readable labels for the chosen category and range; they go to searchFranchise together
     * with the numeric catId and bounds.
     */
    String selectedCategory, selectedState, selectedInvestment;
    /**
     * One answer array per reported question; each holds the answer codes sent by the matching
     * reportQuiz call.
     */
    public JSONArray question1 = new JSONArray();
    public JSONArray question2 = new JSONArray();
    public JSONArray question3 = new JSONArray();
    TextView page1HeaderText;
    CheckBox checkbox1;
    CheckBox checkbox2;
    CheckBox checkbox3;
    CheckBox checkbox4;
    CheckBox checkbox5;

    /**
     * Read from the arguments in onCreate.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public OnBoarding() {
        // Required empty public constructor
    }

    /**
     * Stores the two values under the param keys only. onCreateView reads a separate "firstRun"
     * argument, so a caller that wants the personalize step must add that key to the arguments
     * itself.
     */
    public static OnBoarding newInstance(String param1, String param2) {
        OnBoarding fragment = new OnBoarding();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to its container.
        View view = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        if (getArguments() != null) {
            // The default of "" leaves firstRun non-null when the key is missing, so the later
            // firstRun.equals("1") checks simply fail.
            firstRun = getArguments().getString("firstRun", "");
            MainActivity.getActivity().Logger("firstRun start="+firstRun);
        }
        // Fixed here, before any tile listener exists, so every category tap uses the "5" column
        // of the catId tables.
        destinationID = "5";
        MainActivity.getActivity().Logger("DestID="+destinationID);
        blocker = view.findViewById(R.id.blocker);
        page1HeaderText = view.findViewById(R.id.page1HeaderText);
        // The loading blocker is hidden once the count request ends. Only a count that arrives
        // with a "persons" value changes the header; otherwise it keeps the layout's text.
        SearchFranchiseClass.getLastMonthCount(getActivity(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject results) {
                blocker.setVisibility(View.GONE);
                if(results != null) {
                    try {
                        // For example, a result with persons 1200 gives the header "In the past
                        // month, we helped over 1200 people find their dream business".
                        String people = results.getString("persons");
                        page1HeaderText.setText("In the past month, we helped over " + people + " people find their dream business");
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }
        });
        backBtn = view.findViewById(R.id.backBtn);
        nextBtn = view.findViewById(R.id.nextBtn);
        page1 = view.findViewById(R.id.page1);
        page2 = view.findViewById(R.id.page2);
        page3 = view.findViewById(R.id.page3);
        page4 = view.findViewById(R.id.page4);
        dots = view.findViewById(R.id.dots);
        ImageView autoImg = view.findViewById(R.id.autoImg);
        ImageView foodImg = view.findViewById(R.id.foodImg);
        ImageView homeImg = view.findViewById(R.id.homeImg);
        ImageView retailImg = view.findViewById(R.id.retailImg);
        ImageView seniorImg = view.findViewById(R.id.seniorImg);
        ImageView anyImg = view.findViewById(R.id.anyImg);

        // The arrows get the button colour and the six category images get the button text colour
        // as background tint, resolved through ContextCompat against the activity.
        nextBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.button)));
        backBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.button)));
        autoImg.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.buttonTextColor)));
        foodImg.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.buttonTextColor)));
        homeImg.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.buttonTextColor)));
        retailImg.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.buttonTextColor)));
        seniorImg.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.buttonTextColor)));
        anyImg.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.buttonTextColor)));

        // Kept as locals: the anonymous listeners below capture them, which Java allows because
        // they are never reassigned.
        Button page1Btn = view.findViewById(R.id.page1Btn);
        Button page2Btn = view.findViewById(R.id.page2Btn);

        // The five page-1 checkboxes map in order to labels boss, income, lifestyle, side and
        // ladder, and to answer codes 1 to 5.
        checkbox1 = view.findViewById(R.id.check1);
        checkbox2 = view.findViewById(R.id.check2);
        checkbox3 = view.findViewById(R.id.check3);
        checkbox4 = view.findViewById(R.id.check4);
        checkbox5 = view.findViewById(R.id.check5);

        // Category tiles in order: Automotive, Food, Home Services, Retail Services, Senior
        // Healthcare, Any Category.
        RelativeLayout btn1 = view.findViewById(R.id.btn1);
        RelativeLayout btn2 = view.findViewById(R.id.btn2);
        RelativeLayout btn3 = view.findViewById(R.id.btn3);
        RelativeLayout btn4 = view.findViewById(R.id.btn4);
        RelativeLayout btn5 = view.findViewById(R.id.btn5);
        RelativeLayout btn6 = view.findViewById(R.id.btn6);

        // Investment range tiles in order: under 50,000, 50,000 to 100,000, and over 100,000.
        RelativeLayout valueBtn1 = view.findViewById(R.id.valuebtn1);
        RelativeLayout valueBtn2 = view.findViewById(R.id.valuebtn2);
        RelativeLayout valueBtn3 = view.findViewById(R.id.valuebtn3);

        // Uses the region from the activity's geoData, upper-cased; an empty region or missing
        // geoData falls back to "CA".
        if(MainActivity.getActivity().geoData != null) {
            state = MainActivity.getActivity().geoData.getRegion().toUpperCase();
            if(state == null || state.equals("")) {
                state = "CA";
            }
        } else {
            state = "CA";
        }

        // The arrows only change the visible page. Answers are recorded by the page buttons and
        // tiles.
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pagedown();
            }
        });

        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageup();
            }
        });


        // Every checkbox listener checks all five boxes, so unchecking the last ticked box turns
        // page1Btn back to the off colours. The colour is only a hint: page1Btn repeats the same
        // check before it acts.
        checkbox1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox1.isChecked() || checkbox2.isChecked() || checkbox3.isChecked() || checkbox4.isChecked() || checkbox5.isChecked()) {
                    page1Btn.setBackground(getResources().getDrawable(R.color.button));
                    page1Btn.setTextColor(getResources().getColor(R.color.buttonTextColor));
                } else {
                    page1Btn.setBackground(getResources().getDrawable(R.color.btnOff));
                    page1Btn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Same rule as the first checkbox: page1Btn looks active while at least one of the five
        // boxes is checked.
        checkbox2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox1.isChecked() || checkbox2.isChecked() || checkbox3.isChecked() || checkbox4.isChecked() || checkbox5.isChecked()) {
                    page1Btn.setBackground(getResources().getDrawable(R.color.button));
                    page1Btn.setTextColor(getResources().getColor(R.color.buttonTextColor));
                } else {
                    page1Btn.setBackground(getResources().getDrawable(R.color.btnOff));
                    page1Btn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // Same five-box check as the listeners above.
        checkbox3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox1.isChecked() || checkbox2.isChecked() || checkbox3.isChecked() || checkbox4.isChecked() || checkbox5.isChecked()) {
                    page1Btn.setBackground(getResources().getDrawable(R.color.button));
                    page1Btn.setTextColor(getResources().getColor(R.color.buttonTextColor));
                } else {
                    page1Btn.setBackground(getResources().getDrawable(R.color.btnOff));
                    page1Btn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // Same five-box check as the listeners above.
        checkbox4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox1.isChecked() || checkbox2.isChecked() || checkbox3.isChecked() || checkbox4.isChecked() || checkbox5.isChecked()) {
                    page1Btn.setBackground(getResources().getDrawable(R.color.button));
                    page1Btn.setTextColor(getResources().getColor(R.color.buttonTextColor));
                } else {
                    page1Btn.setBackground(getResources().getDrawable(R.color.btnOff));
                    page1Btn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // Same five-box check as the listeners above.
        checkbox5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox1.isChecked() || checkbox2.isChecked() || checkbox3.isChecked() || checkbox4.isChecked() || checkbox5.isChecked()) {
                    page1Btn.setBackground(getResources().getDrawable(R.color.button));
                    page1Btn.setTextColor(getResources().getColor(R.color.buttonTextColor));
                } else {
                    page1Btn.setBackground(getResources().getDrawable(R.color.btnOff));
                    page1Btn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // A press with no box checked does nothing: the page stays and nothing is reported or
        // logged to analytics.
        page1Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the five checked states joined by slashes, such as
                // "1=true/false/false/true/false".
                MainActivity.getActivity().Logger("1="+checkbox1.isChecked()+"/"+checkbox2.isChecked()+"/"+checkbox3.isChecked()+"/"+checkbox4.isChecked()+"/"+checkbox5.isChecked());
                if(checkbox1.isChecked() || checkbox2.isChecked() || checkbox3.isChecked() || checkbox4.isChecked() || checkbox5.isChecked()) {
                    // A press after going back replaces the earlier answer to page 1.
                    step1 = "";
                    question1 = new JSONArray();
                    // Each checked box appends its label and its code in box order. For example,
                    // with boxes 2 and 4 checked, step1 becomes "income, side" and question1
                    // becomes [2, 4].
                    if(checkbox1.isChecked()){
                        if(step1.equals("")){
                            step1 = "boss";
                        }else{
                            step1 = step1 + ", boss";
                        }
                        question1.put(1);
                    }
                    if(checkbox2.isChecked()){
                        if(step1.equals("")){
                            step1 = "income";
                        }else{
                            step1 = step1 + ", income";
                        }
                        question1.put(2);
                    }
                    if(checkbox3.isChecked()){
                        if(step1.equals("")){
                            step1 = "lifestyle";
                        }else{
                            step1 = step1 + ", lifestyle";
                        }
                        question1.put(3);
                    }
                    if(checkbox4.isChecked()){
                        if(step1.equals("")){
                            step1 = "side";
                        }else{
                            step1 = step1 + ", side";
                        }
                        question1.put(4);
                    }
                    if(checkbox5.isChecked()){
                        if(step1.equals("")){
                            step1 = "ladder";
                        }else{
                            step1 = step1 + ", ladder";
                        }
                        question1.put(5);
                    }
                    // The response only updates quiz_id. The page change below does not depend on
                    // it.
                    FranchiseSearchClass.reportQuiz(getActivity(), question1, new SearchClass.SearchClassCallback() {
                        @Override
                        public void perform(Boolean success, JSONObject results) {
                            if(results != null) {
                                if (results.has("quiz_campaign_id")) {
                                    try {
                                        quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    // Marks page 1 answered, so the next arrow shows there when the user returns
                    // with the back arrow.
                    firstDone = true;
                    pageup();
                    // eVar26 carries the chosen labels, for example "<prefix> click onboarding 1 -
                    // income, side", and eVar27 carries the plain event name.
                    Map<String,Object> map = new HashMap<>();
                    map.put("eVar26", MainActivity.prefix+" click onboarding 1 - "+step1);
                    map.put("eVar27", " click onboarding 1");
                    ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 1 - "+step1, map);

                }
            }
        });

        // Page 2 asks nothing, so its button only marks the page done, advances and logs the
        // click.
        page2Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondDone = true;
                pageup();
                Map<String,Object> map = new HashMap<>();
                map.put("eVar26", MainActivity.prefix+" click onboarding 2 ");
                map.put("eVar27", " click onboarding 2 ");
                ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 2 ", map);
            }
        });

        // Maps the tile to a category id by destinationID. With the fixed "5", Automotive sends
        // catId "2"; any unlisted destination falls to "1".
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationID.equals("4")) {
                    catId = "1";
                }else if (destinationID.equals("5")) {
                    catId = "2";
                }else if (destinationID.equals("6")) {
                    catId = "18";
                }else if (destinationID.equals("7")) {
                    catId = "20";
                }else {
                    catId = "1";
                }
                // Answer codes are numbered across the whole quiz: 1–5 for page 1, 6–11 for the
                // categories, 12–14 for the investment ranges. A new choice replaces the earlier
                // one, and the whole array for the question is sent on each report.
                question2 = new JSONArray().put(6);
                // As on page 1, the response only refreshes quiz_id, and the move to page 4 below
                // does not wait for it.
                FranchiseSearchClass.reportQuiz(getActivity(), question2, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id")) {
                                try {
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // Marks the category page answered and moves to page 4. selectedCategory is set
                // afterwards, which is fine because only the page-4 callbacks read it.
                thirdDone = true;
                pageup();
                selectedCategory = "Automotive";
                Map<String,Object> map = new HashMap<>();
                map.put("eVar26", MainActivity.prefix+" click onboarding 3 - Automotive");
                map.put("eVar27", " click onboarding 3 ");
                ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 3 - Automotive", map);
            }
        });
        // Food: with destination "5" this gives catId "11", which is also the value for "4" and
        // for any other destination.
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationID.equals("4")) {
                    catId = "11";
                }else if (destinationID.equals("5")) {
                    catId = "11";
                }else if (destinationID.equals("6")) {
                    catId = "3";
                }else if (destinationID.equals("7")) {
                    catId = "28";
                }else {
                    catId = "11";
                }
                question2 = new JSONArray().put(7);
                FranchiseSearchClass.reportQuiz(getActivity(), question2, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id")) {
                                try {
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                thirdDone = true;
                pageup();
                selectedCategory = "Food";
                Map<String,Object> map = new HashMap<>();
                map.put("eVar26", MainActivity.prefix+" click onboarding 3 - Food");
                map.put("eVar27", " click onboarding 3 ");
                ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 3 - Food", map);
            }
        });
        // Home Services: with destination "5" this gives catId "15".
        btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationID.equals("4")) {
                    catId = "4";
                }else if (destinationID.equals("5")) {
                    catId = "15";
                }else if (destinationID.equals("6")) {
                    catId = "12";
                }else if (destinationID.equals("7")) {
                    catId = "30";
                }else {
                    catId = "12";
                }
                question2 = new JSONArray().put(8);
                FranchiseSearchClass.reportQuiz(getActivity(), question2, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id")) {
                                try {
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                thirdDone = true;
                pageup();
                selectedCategory = "Home Services";
                Map<String,Object> map = new HashMap<>();
                map.put("eVar26", MainActivity.prefix+" click onboarding 3 - Home Services");
                map.put("eVar27", " click onboarding 3 ");
                ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 3 - Home Services", map);
            }
        });
        // Retail Services: with destination "5" this gives catId "23".
        btn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationID.equals("4")) {
                    catId = "12";
                }else if (destinationID.equals("5")) {
                    catId = "23";
                }else if (destinationID.equals("6")) {
                    catId = "13";
                }else if (destinationID.equals("7")) {
                    catId = "35";
                }else {
                    catId = "14";
                }
                question2 = new JSONArray().put(9);
                FranchiseSearchClass.reportQuiz(getActivity(), question2, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id")) {
                                try {
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                thirdDone = true;
                pageup();
                selectedCategory = "Retail Services";
                Map<String,Object> map = new HashMap<>();
                map.put("eVar26", MainActivity.prefix+" click onboarding 3 - Retail Services");
                map.put("eVar27", " click onboarding 3 ");
                ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 3 - Retail Services", map);
            }
        });
        // Senior Healthcare: with destination "5" this gives catId "26".
        btn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationID.equals("4")) {
                    catId = "3";
                }else if (destinationID.equals("5")) {
                    catId = "26";
                }else if (destinationID.equals("6")) {
                    catId = "11";
                }else if (destinationID.equals("7")) {
                    catId = "37";
                }else {
                    catId = "16";
                }
                question2 = new JSONArray().put(10);
                FranchiseSearchClass.reportQuiz(getActivity(), question2, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id")) {
                                try {
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                thirdDone = true;
                pageup();
                Map<String,Object> map = new HashMap<>();
                selectedCategory = "Senior Healthcare";
                map.put("eVar26", MainActivity.prefix+" click onboarding 3 - Senior Healthcare");
                map.put("eVar27", " click onboarding 3 ");
                ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 3 - Senior Healthcare", map);
            }
        });
        // Any Category: every branch gives "0", the same value as the field's default.
        btn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationID.equals("4")) {
                    catId = "0";
                }else if (destinationID.equals("5")) {
                    catId = "0";
                }else if (destinationID.equals("6")) {
                    catId = "0";
                }else if (destinationID.equals("7")) {
                    catId = "0";
                }else {
                    catId = "0";
                }
                question2 = new JSONArray().put(11);
                FranchiseSearchClass.reportQuiz(getActivity(), question2, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id")) {
                                try {
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                thirdDone = true;
                pageup();
                selectedCategory = "Any Category";
                Map<String,Object> map = new HashMap<>();
                map.put("eVar26", MainActivity.prefix+" click onboarding 3 - Any Category");
                map.put("eVar27", " click onboarding 3 ");
                ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" click onboarding 3 - Any Category", map);
            }
        });


        // The bounds and label are stored in fields before the request. The callback reads the
        // fields when the response arrives, so if another range tile is tapped first, the search
        // uses the values from that later tap.
        valueBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minInvest = "0";
                maxInvest = "50000";
                selectedInvestment = "Under $50K";
                // Code 12 marks the lowest range; the three range tiles send codes 12, 13 and 14.
                question3 = new JSONArray().put(12);
                FranchiseSearchClass.reportQuiz(getActivity(), question3, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id") && !fourthDone) {
                                try {
                                    fourthDone = true;
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                    // Navigation waits for this response: it runs only for the
                                    // first result from reportQuiz that has "quiz_campaign_id",
                                    // so a second tap does not navigate twice. With a null result
                                    // or without that key, nothing happens and the user stays on
                                    // page 4. The first pop removes the onboarding entry.
                                    // popBackStack only queues the pop, so the tag lookups below
                                    // still see the back stack as it was before it.
                                    getFragmentManager().popBackStack();
                                    // Tag lookup is case-sensitive, so "FindFranchiseB" and
                                    // "findFranchise" are two separate tags. If either fragment
                                    // exists, one more entry is popped so the new search does not
                                    // stack above an earlier results screen.
                                    Fragment findFranchiseB = getFragmentManager().findFragmentByTag("FindFranchiseB");
                                    Fragment findFranchise = getFragmentManager().findFragmentByTag("findFranchise");
                                    MainActivity.getActivity().Logger("tag=" + findFranchise);
                                    if (findFranchise != null || findFranchiseB != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                    ((MainActivity) getActivity()).searchFranchise(catId, minInvest, maxInvest, state, "", "", "", selectedCategory, state, selectedInvestment, quiz_id);
                                    // Only when the "firstRun" argument is "1" does
                                    // PersonalizeFragment replace the fragment container, on top
                                    // of the search. commitAllowingStateLoss lets the commit go
                                    // through from this callback even after the activity state has
                                    // been saved.
                                    if (firstRun.equals("1")) {
                                        FragmentTransaction fragTran = getFragmentManager().beginTransaction();
                                        Fragment personalize = new PersonalizeFragment();
                                        // Enter animation 0 means the fragment appears without
                                        // animation; the other three set the exit, pop-enter and
                                        // pop-exit slides.
                                        fragTran.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                        fragTran.replace(R.id.fragment_container, personalize, "PersonalizeFragment");
                                        fragTran.addToBackStack("PersonalizeFragment");
                                        fragTran.commitAllowingStateLoss();
                                        // Registers the activity, which must implement the back
                                        // stack listener interface, to hear back stack changes
                                        // after this transaction.
                                        getFragmentManager().addOnBackStackChangedListener(MainActivity.getActivity());
                                    }
                                    // Logged after the navigation, inside the same guarded block,
                                    // so a range choice is recorded once per fragment, together
                                    // with the search.
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("eVar26", MainActivity.prefix + " click onboarding 4 - Under $50K");
                                    map.put("eVar27", " click onboarding 4 ");
                                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click onboarding 4 - Under $50K", map);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });
        // Range 50,000 to 100,000 with answer code 13. The flow is the same as for the first range
        // tile: fields are read at response time, and only the first response with a campaign id
        // navigates.
        valueBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minInvest = "50000";
                maxInvest = "100000";
                selectedInvestment = "$50K-$100K";
                question3 = new JSONArray().put(13);
                FranchiseSearchClass.reportQuiz(getActivity(), question3, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id") && !fourthDone) {
                                try {
                                    fourthDone = true;
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                    // The same pop sequence as for the first range: the onboarding
                                    // entry, plus one more when an earlier results fragment is
                                    // still found by tag.
                                    getFragmentManager().popBackStack();
                                    Fragment findFranchiseB = getFragmentManager().findFragmentByTag("FindFranchiseB");
                                    Fragment findFranchise = getFragmentManager().findFragmentByTag("findFranchise");
                                    MainActivity.getActivity().Logger("tag=" + findFranchise);
                                    if (findFranchise != null || findFranchiseB != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                    ((MainActivity) getActivity()).searchFranchise(catId, minInvest, maxInvest, state, "", "", "", selectedCategory, state, selectedInvestment, quiz_id);
                                    // Logs the firstRun value that decides whether the personalize
                                    // step follows.
                                    MainActivity.getActivity().Logger("FirstRun="+firstRun);
                                    if (firstRun.equals("1")) {
                                        FragmentTransaction fragTran = getFragmentManager().beginTransaction();
                                        Fragment personalize = new PersonalizeFragment();
                                        fragTran.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                        fragTran.replace(R.id.fragment_container, personalize, "PersonalizeFragment");
                                        fragTran.addToBackStack("PersonalizeFragment");
                                        fragTran.commitAllowingStateLoss();
                                        getFragmentManager().addOnBackStackChangedListener(MainActivity.getActivity());
                                    }
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("eVar26", MainActivity.prefix + " click onboarding 4 - $50K-$100K");
                                    map.put("eVar27", " click onboarding 4 ");
                                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click onboarding 4 - $50K-$100K", map);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });
        // Range 100,000 to 9,999,999 with answer code 14, handled exactly like the other two range
        // tiles.
        valueBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minInvest = "100000";
                maxInvest = "9999999";
                selectedInvestment = "Over $100K";
                question3 = new JSONArray().put(14);
                FranchiseSearchClass.reportQuiz(getActivity(), question3, new SearchClass.SearchClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject results) {
                        if(results != null) {
                            if (results.has("quiz_campaign_id") && !fourthDone) {
                                try {
                                    fourthDone = true;
                                    quiz_id = String.valueOf(results.get("quiz_campaign_id"));
                                    // The same navigation sequence as for the other range tiles:
                                    // pop, a conditional second pop, search, and then the optional
                                    // personalize screen.
                                    getFragmentManager().popBackStack();
                                    Fragment findFranchiseB = getFragmentManager().findFragmentByTag("FindFranchiseB");
                                    Fragment findFranchise = getFragmentManager().findFragmentByTag("findFranchise");
                                    MainActivity.getActivity().Logger("tag=" + findFranchise);
                                    if (findFranchise != null || findFranchiseB != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                    ((MainActivity) getActivity()).searchFranchise(catId, minInvest, maxInvest, state, "", "", "", selectedCategory, state, selectedInvestment, quiz_id);
                                    if (firstRun.equals("1")) {
                                        FragmentTransaction fragTran = getFragmentManager().beginTransaction();
                                        Fragment personalize = new PersonalizeFragment();
                                        fragTran.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                                        fragTran.replace(R.id.fragment_container, personalize, "PersonalizeFragment");
                                        fragTran.addToBackStack("PersonalizeFragment");
                                        fragTran.commitAllowingStateLoss();
                                        getFragmentManager().addOnBackStackChangedListener(MainActivity.getActivity());
                                    }
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("eVar26", MainActivity.prefix + " click onboarding 4 - Over $100K");
                                    map.put("eVar27", " click onboarding 4 ");
                                    ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " click onboarding 4 - Over $100K", map);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });

        // A screen-view event is sent each time the view is created, separate from the per-page
        // click events.
        Map<String,Object> map = new HashMap<>();
        map.put("eVar26", MainActivity.prefix+" onboarding");
        map.put("eVar27", " onboarding");
        ((MainActivity)getActivity()).fragmentSiteCat(MainActivity.prefix+" onboarding", map);


        return view;
    }

    /**
     * Measures the physical screen diagonal from pixel counts and dpi, and treats 6.6 inches or
     * more as a tablet. For example, 1200 by 1920 pixels at 240 dpi is 5 by 8 inches, a diagonal
     * of about 9.43, so it returns true. Any throwable leaves the answer false.
     */
    public boolean isTablet() {
        boolean isTablet = false;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if (diagonalInches >= 6.6) {
                isTablet = true;
            }
        } catch (Throwable t) {
        }
        return isTablet;
    }


    /**
     * Advances one page, capped at 4, then sets all four page views, the dots image and both
     * arrows for the new page. On pages 1 to 3 the next arrow appears only if that page's done
     * flag is set. On page 4 it is always hidden, because leaving that page happens only through a
     * range tile.
     */
    public void pageup() {
        pageNum += 1;
        if (pageNum > 4) {
            pageNum = 4;
        }
        // Page 1 can only be reached here from pageNum 0, which pagedown can leave behind.
        if (pageNum == 1) {
            page1.setVisibility(View.VISIBLE);
            page2.setVisibility(View.INVISIBLE);
            page3.setVisibility(View.INVISIBLE);
            page4.setVisibility(View.INVISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots1));
            if (firstDone) {
                nextBtn.setVisibility(View.VISIBLE);
            } else {
                nextBtn.setVisibility(View.INVISIBLE);
            }
            backBtn.setVisibility(View.INVISIBLE);
        }else if (pageNum == 2) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.VISIBLE);
            page3.setVisibility(View.INVISIBLE);
            page4.setVisibility(View.INVISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots2));
            if (secondDone) {
                nextBtn.setVisibility(View.VISIBLE);
            } else {
                nextBtn.setVisibility(View.INVISIBLE);
            }
            backBtn.setVisibility(View.VISIBLE);
        }else if (pageNum == 3) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.INVISIBLE);
            page3.setVisibility(View.VISIBLE);
            page4.setVisibility(View.INVISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots3));
            if (thirdDone) {
                nextBtn.setVisibility(View.VISIBLE);
            } else {
                nextBtn.setVisibility(View.INVISIBLE);
            }
            backBtn.setVisibility(View.VISIBLE);
        }else if (pageNum == 4) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.INVISIBLE);
            page3.setVisibility(View.INVISIBLE);
            page4.setVisibility(View.VISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots4));
            backBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Goes back one page and redraws it with the same visibility rules as pageup. A value below 1
     * is stored as 0; no branch matches 0, so the views stay as they were until pageup brings
     * pageNum back to 1.
     */
    public void pagedown() {
        pageNum -= 1;
        if (pageNum < 1) {
            pageNum = 0;
        }
        // The back arrow ends up hidden on page 1, because the later setVisibility call is the one
        // that sticks.
        if (pageNum == 1) {
            page1.setVisibility(View.VISIBLE);
            page2.setVisibility(View.INVISIBLE);
            page3.setVisibility(View.INVISIBLE);
            page4.setVisibility(View.INVISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots1));
            backBtn.setVisibility(View.VISIBLE);
            if (firstDone) {
                nextBtn.setVisibility(View.VISIBLE);
            } else {
                nextBtn.setVisibility(View.INVISIBLE);
            }
            backBtn.setVisibility(View.INVISIBLE);
        }else if (pageNum == 2) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.VISIBLE);
            page3.setVisibility(View.INVISIBLE);
            page4.setVisibility(View.INVISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots2));
            backBtn.setVisibility(View.VISIBLE);
            if (secondDone) {
                nextBtn.setVisibility(View.VISIBLE);
            } else {
                nextBtn.setVisibility(View.INVISIBLE);
            }
            backBtn.setVisibility(View.VISIBLE);
        }else if (pageNum == 3) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.INVISIBLE);
            page3.setVisibility(View.VISIBLE);
            page4.setVisibility(View.INVISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots3));
            backBtn.setVisibility(View.VISIBLE);
            if (thirdDone) {
                nextBtn.setVisibility(View.VISIBLE);
            } else {
                nextBtn.setVisibility(View.INVISIBLE);
            }
            backBtn.setVisibility(View.VISIBLE);
        }else if (pageNum == 4) {
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.INVISIBLE);
            page3.setVisibility(View.INVISIBLE);
            page4.setVisibility(View.VISIBLE);
            dots.setBackground(getResources().getDrawable(R.drawable.onboarddots4));
            backBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Forwards the uri only while a listener is attached, that is, between onAttach and onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement the interaction
     * interface, so the fragment cannot attach without one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dropping the reference stops onButtonPressed from calling into a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * No view in this class registers the fragment itself as its click listener; every control
     * uses its own anonymous listener.
     */
    @Override
    public void onClick(View v) {

    }


    /**
     * Callback contract the hosting context must implement to receive uris passed to
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
