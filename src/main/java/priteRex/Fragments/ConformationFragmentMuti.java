/*
 * Shows the outcome of a multi-lead submission and moves the user on from it. onCreateView parses
 * the JSON text passed in the "results" argument into one sectioned array of Lead rows: a business
 * header with its rows, then a franchise header with its rows. For each entry it updates the cart
 * and inquiry history and builds the analytics strings, then reports them to SiteCat and Firebase
 * and adds to a stored lead count. Those strings, orderTotal, noFails and leadsRecorded are
 * fields, so onClick can later use the exclusion list to start a new search or ask for similar
 * franchises. The host must be MainActivity implementing OnFragmentInteractionListener.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import priteRex.Adapters.ConformationAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.InquiryHistoryClass;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchHistoryClass;
import priteRex.Objects.Lead;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConformationFragmentMuti#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConformationFragmentMuti extends Fragment implements View.OnClickListener {

    /**
     * Raw JSON text, read again from the "results" argument each time the view is built.
     */
    public String results;
    LinearLayout content;
    JSONArray jArray;
    /**
     * Starts true and is cleared by any entry that is not a success or by a parse failure. Once
     * cleared, nothing in this class sets it back to true. It decides whether the failure image is
     * collapsed.
     */
    public boolean noFails = true;
    /**
     * Adapter kept after it is set on the list; the field shares its name with its class.
     */
    private ConformationAdapter ConformationAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private OnFragmentInteractionListener mListener;
    /**
     * Comma-joined fbo_ids of successful franchise leads, passed to findSimFrans so those
     * franchises are left out of the recommendations.
     */
    String fboExcludeString = "";
    /**
     * Analytics product list, sent as "&&products": one entry per business or franchise lead.
     */
    String productString = "";
    /**
     * Comma list holding "bfs" for each successful business lead and the name of each successful
     * franchise lead; sent as eVar1.
     */
    String franList = "";
    /**
     * Number of successful franchise leads in the current results; this, not the business count,
     * is added to the stored lead count.
     */
    int orderTotal;
    // Set once this confirmation's leads are counted and recorded, so a view built again (back
    // from a screen opened over it) neither counts nor records them again.
    boolean leadsRecorded;

    /**
     * Keys under which newInstance stores its two strings. The "results" argument read in
     * onCreateView is not one of them, so whoever creates the fragment must put it into the
     * arguments as well.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    int busEvents = 0;

    public ConformationFragmentMuti() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ConformationFragmentMuti.
     */
    public static ConformationFragmentMuti newInstance(String param1, String param2) {
        // Arguments go into a Bundle set on the fragment so that they come back when the system
        // recreates the fragment through the empty constructor.
        ConformationFragmentMuti fragment = new ConformationFragmentMuti();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the empty constructor and given none;
        // the params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        // The screen diagonal picks the layout. Both layouts carry leftBtn and rightBtn, and both
        // are routed to this fragment's onClick.
        if (isTablet()) {
            v = inflater.inflate(R.layout.fragment_conformation_tablet_fragment_muti, container, false);
            Button left = (Button) v.findViewById(R.id.leftBtn);
            Button right = (Button) v.findViewById(R.id.rightBtn);
            left.setOnClickListener(this);
            right.setOnClickListener(this);
        } else {
            v = inflater.inflate(R.layout.fragment_conformation_fragment_muti, container, false);
            Button left    = (Button) v.findViewById(R.id.leftBtn);
            Button right   = (Button) v.findViewById(R.id.rightBtn);
            left.setOnClickListener(this);
            right.setOnClickListener(this);

        }
        final TextView headerText = (TextView) v.findViewById(R.id.headerText);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.getActivity());

        // Throws a NullPointerException if no arguments were set, so the "results" argument is a
        // precondition of building the view.
        results = getArguments().getString("results");
        // The analytics strings and the exclude list are built anew with each view.
        fboExcludeString = "";
        productString = "";
        franList = "";

        LinearLayout failImg = (LinearLayout) v.findViewById(R.id.failImg);
        ListView conformationList = (ListView) v.findViewById(R.id.conformationList);

        Log.i("Test","results="+results);

        try {
            JSONObject resultObj = new JSONObject(results);
            // Read only to require the key. A missing "status" throws JSONException, which skips
            // the whole list and counts as a failure.
            resultObj.getString("status");
            // The server's "message" becomes the header text, set before any rows are parsed.
            String messageHeader = resultObj.getString("message");
            Log.i("Test","messageHeader="+messageHeader);
            headerText.setText(messageHeader);

            // "lead_response" is required and a missing key aborts parsing;
            // "lead_response_franchise" is optional.
            JSONArray resultsArray = resultObj.getJSONArray("lead_response");
            JSONArray resultsFranArray = null;
            if(resultObj.has("lead_response_franchise")){
                resultsFranArray = resultObj.getJSONArray("lead_response_franchise");
            }
            // One slot per entry plus one per non-empty section header. With 3 business and 2
            // franchise entries: 1 + 1 + 3 + 2 = 7. With no franchise key it is business count +
            // 1, so an empty business array still gives 1 slot, which no loop fills and so stays
            // null.
            int totalLeads = 0;
            if(resultsFranArray == null){
                totalLeads = resultsArray.length() + 1;
            }else{
                int header = 0;
                if(resultsArray.length() != 0){
                    header = 1;
                }
                int footer = 0;
                if(resultsFranArray.length() != 0){
                    footer = 1;
                }
                totalLeads =  header + footer + resultsArray.length() + resultsFranArray.length();
            }
            Log.i("Test","totalLeads="+totalLeads);
            // Layout: slot 0 is the business header, slots 1..n the business rows, then the
            // franchise header at otherRow with its rows right after it.
            final Lead[] Searchusers = new Lead[totalLeads];

            // Both helpers are shared by the business and franchise loops below.
            CartClass cartClass = new CartClass(MainActivity.getActivity().getApplicationContext());
            InquiryHistoryClass inqHis = new InquiryHistoryClass(MainActivity.getActivity().getApplicationContext());

            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject oneObject = resultsArray.getJSONObject(i);
                Log.i("Test","oneObject Fran="+oneObject.toString());
                // Every run of characters other than letters, digits and spaces is dropped, e.g.
                // "A-1 Pizza/Deli" becomes "A1 PizzaDeli".
                String franName = oneObject.getString("heading");
                franName = franName.replaceAll("[^a-zA-Z0-9 ]+","");
                franName.replace("-","");
                franName.replace("/","");

                // Commas are stripped before parsing, and a positive value is regrouped in the
                // default locale. In a US locale "250,000" gives "$250,000" and "1500.50" gives
                // "$1,500.5". An empty, zero or negative price shows "Not Disclosed".
                String fran_asking_price =  oneObject.getString("askingPrice");
                String prefix = "$";
                NumberFormat formatter = NumberFormat.getNumberInstance();
                if(fran_asking_price.length() > 0){
                    fran_asking_price = fran_asking_price.replace(",","");
                    if(!fran_asking_price.equals("") && !fran_asking_price.isEmpty() && Double.valueOf(fran_asking_price) > 0) {
                        fran_asking_price =   formatter.format(Double.valueOf(fran_asking_price));
                        fran_asking_price = prefix+fran_asking_price;
                    }else{
                        fran_asking_price = "Not Disclosed";
                    }
                }else{
                    fran_asking_price = "Not Disclosed";
                }
                // Lowercased here, so "SUCCESS" counts for business leads; franchise status below
                // is compared as given, case-sensitive.
                String franStatus = oneObject.getString("status").toLowerCase();
                String fbo_id =  oneObject.getString("itemId");
                LeadFormClass lfc = new LeadFormClass();
                // The newsletter setting is read here only to be logged.
                String newsLetter = lfc.getNewsLetter(MainActivity.getActivity().getApplicationContext());
                Log.i("Test","Lead newsLetter="+newsLetter);

                // The business header is created only when this loop runs, matching the header
                // slot counted only for a non-empty business array.
                if(i == 0){
                    Searchusers[0] = new Lead();
                    Searchusers[0].setFranName("Business Opportunities");
                    Searchusers[0].setInvestmentLevel("");
                    Searchusers[0].setStatus("");
                    Searchusers[0].setFBOID("");
                    Searchusers[0].setHeader("true");
                }

                // Row i goes to slot i + 1 because slot 0 holds the header. A failed entry must
                // carry "message", which is shown on its row.
                if (franStatus.equals("success")) {
                    Searchusers[i + 1] = new Lead();
                    Searchusers[i + 1].setFranName(franName);
                    Searchusers[i + 1].setInvestmentLevel(fran_asking_price);
                    Searchusers[i + 1].setStatus(franStatus);
                    Searchusers[i + 1].setFBOID(fbo_id);
                    Searchusers[i + 1].setHeader("false");
                } else {
                    String errorMessage = oneObject.getString("message");
                    Searchusers[i + 1] = new Lead();
                    Searchusers[i + 1].setFranName(franName);
                    Searchusers[i + 1].setInvestmentLevel(fran_asking_price);
                    Searchusers[i + 1].setStatus(franStatus);
                    Searchusers[i + 1].setFBOID(fbo_id);
                    Searchusers[i + 1].setMessage(errorMessage);
                    Searchusers[i + 1].setHeader("false");
                }
                Log.i("Test","franName="+franName);
                Log.i("Test","investment_level="+fran_asking_price);
                Log.i("Test","franStatus="+franStatus);
                Log.i("Test","fbo_id="+fbo_id);

                // Each successful business lead adds "bfs" to franList and a fixed product entry
                // ending in a comma. Two successes give ";business for sale
                // lead;;;event29=1,;business for sale lead;;;event29=1,".
                if(franStatus.toLowerCase().equals("success")){
                    if(franList.equals("")){
                        franList += "bfs";
                    }else{
                        franList += ",bfs";
                    }
                    if(productString == ""){
                        productString += ";business for sale lead;;;event29=1,";
                    }else{
                        productString += ";business for sale lead;;;event29=1,";
                    }
                    // On success the item leaves the cart. The inquiry is recorded with "false"
                    // here and "true" in the franchise loop, which separates the two kinds.
                    cartClass.removeFromCart(fbo_id);
                    if(!leadsRecorded){
                        inqHis.addInquiry(fbo_id,franName,fran_asking_price, "false");
                    }
                    // A success never clears an earlier failure, so noFails ends true only when
                    // every entry in both arrays reported "success". If parsing throws, it ends
                    // false.
                    if(noFails == false){
                        noFails = false;
                    }else{
                        noFails = true;
                    }
                }else{
                    noFails = false;
                }
            }
            // Reset with each build; the franchise loop counts into it afresh.
            orderTotal = 0;
            Log.i("Test","Fran Searchusers="+Searchusers.toString());
            // The null check in the condition lets this loop run zero times when the franchise key
            // was absent.
            for (int i = 0; resultsFranArray != null && i < resultsFranArray.length(); i++) {

                JSONObject oneObject = resultsFranArray.getJSONObject(i);
                Log.i("Test","Fran oneObject="+oneObject.toString());
                // Franchise entries use their own keys: franname, investment_level, status, fbo_id
                // and rate. Any missing key throws and ends parsing. investment_level is shown as
                // given, without the business price formatting.
                String franName = oneObject.getString("franname");
                String fran_asking_price = oneObject.getString("investment_level");
                String franStatus = oneObject.getString("status");
                String fbo_id = oneObject.getString("fbo_id");
                String franRating = oneObject.getString("rate");

                // The rate is divided by ten and printed with no forced integer digit, e.g. "45"
                // becomes "4.5" and "8" becomes ".8". Text that does not parse counts as 0.
                DecimalFormat df = new DecimalFormat(".###");

                double rateTemp = 0;
                if(franRating != null){
                    try{
                        rateTemp = Double.parseDouble(franRating);
                    }catch(NumberFormatException ex){
                        rateTemp = 0;
                    }
                }
                Double rate = rateTemp/10;
                franRating = df.format(rate);
                Log.i("Test","franstatus="+franStatus);
                // Index of the franchise header. With no business entries there is no business
                // header, so it takes slot 0. With 3 business entries it is 4, after slot 0 and
                // rows 1 to 3.
                int otherRow = 0;
                if(resultsArray.length() > 0){
                    otherRow = resultsArray.length()+1;
                }

                // Only the first franchise entry creates the header, so an empty franchise array
                // adds none, matching the footer count above.
                if(i == 0){
                    Searchusers[otherRow] = new Lead();
                    Searchusers[otherRow].setFranName("Franchise Opportunities");
                    Searchusers[otherRow].setInvestmentLevel("");
                    Searchusers[otherRow].setStatus("");
                    Searchusers[otherRow].setFBOID("");
                    Searchusers[otherRow].setHeader("true");
                }

                // site_id sets the static MainActivity.evar6 used in the product strings below. An
                // absent or unlisted site_id leaves the value from an earlier entry or screen in
                // place.
                String leadId = "";
                if (oneObject.has("site_id")) {
                    String siteId = oneObject.getString("site_id");
                    if (siteId.equals("4")) {
                        MainActivity.evar6 = "FG";
                    } else if (siteId.equals("5")) {
                        MainActivity.evar6 = "FO";
                    } else if (siteId.equals("6")) {
                        MainActivity.evar6 = "FS";
                    }else if (siteId.equals("7")) {
                        MainActivity.evar6 = "FCOM";
                    }
                }

                // lead_id is optional and defaults to "". It is appended to eVar16 and sent as the
                // Firebase transaction_id.
                if (oneObject.has("lead_id")){
                    if (oneObject.getString("lead_id") != null){
                        leadId = oneObject.getString("lead_id");
                    }
                }

                // Only successful franchise leads are excluded from recommendations and counted in
                // orderTotal.
                if (franStatus.equals("success")) {
                    Searchusers[otherRow+i + 1] = new Lead();
                    Searchusers[otherRow+i + 1].setFranName(franName);
                    Searchusers[otherRow+i + 1].setInvestmentLevel(fran_asking_price);
                    Searchusers[otherRow+i + 1].setStatus(franStatus);
                    Searchusers[otherRow+i + 1].setFBOID(fbo_id);
                    Searchusers[otherRow+i + 1].setHeader("false");
                    if(fboExcludeString.equals("")){
                        fboExcludeString += fbo_id;
                    }else{
                        fboExcludeString += ","+fbo_id;
                    }
                    orderTotal++;
                } else {
                    // A failed franchise entry must carry "message"; without it JSONException ends
                    // parsing.
                    String errorMessage = oneObject.getString("message");



                    Searchusers[otherRow+i + 1] = new Lead();
                    Searchusers[otherRow+i + 1].setFranName(franName);
                    Searchusers[otherRow+i + 1].setInvestmentLevel(fran_asking_price);
                    Searchusers[otherRow+i + 1].setStatus(franStatus);
                    Searchusers[otherRow+i + 1].setFBOID(fbo_id);
                    Searchusers[otherRow+i + 1].setMessage(errorMessage);
                    Searchusers[otherRow+i + 1].setHeader("false");
                }


                // Each franchise entry reads
                // "fbo_id;name;;rating;events;eVar5=ppl|eVar6=code|eVar16=5.leadId". Success uses
                // event11 and failure event12. For id 12, name X, rate "45" and lead 99 the
                // success entry is
                // "12;X;;4.5;event10=1|event11=1;eVar5=ppl|eVar6=code|eVar16=5.99". Entries after
                // the first are prefixed with a comma.
                if(franStatus.equals("success")){
                    if(franList.equals("")){
                        franList += franName;
                    }else{
                        franList += ","+franName;
                    }
                    if(productString == ""){
                        productString += fbo_id+";"+franName+";;"+franRating+";event10=1|event11=1;eVar5=ppl|eVar6="+MainActivity.evar6+"|eVar16=5."+leadId;
                    }else{
                        productString += ","+fbo_id+";"+franName+";;"+franRating+";event10=1|event11=1;eVar5=ppl|eVar6="+MainActivity.evar6+"|eVar16=5."+leadId;
                    }
                    Log.i("Test","Remeove Fran From Cart");
                    // Franchise items leave the cart through their own method, which also takes a
                    // context.
                    cartClass.removeFromCartFranchise(fbo_id,MainActivity.getActivity().getApplicationContext());
                    if(!leadsRecorded){
                        inqHis.addInquiry(fbo_id,franName,fran_asking_price, "true");
                    }
                    if(noFails == false){
                        noFails = false;
                    }else{
                        noFails = true;
                    }

                    // One Firebase "lead_submission" event is logged for each successful franchise
                    // lead. The email read here decides whether it is sent.
                    LeadFormClass lfc = new LeadFormClass();
                    String email = lfc.getLastLeadEmail(MainActivity.getActivity());
                    // Test submissions are not reported to analytics
                    if(!email.equals("test@test.com") && !email.equals("app.tester@company.example")) {
                        // The start date is today's date in the device's default time zone, as
                        // yyyy-MM-dd.
                        Date myTempDate = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String timeStampStartDate = dateFormat.format(myTempDate);
                        Bundle params = new Bundle();
                        params.putString("item_id", fbo_id);
                        params.putString("item_name", franName);
                        params.putString("transaction_id", leadId);
                        params.putString("value", "1");
                        params.putString("start_date",timeStampStartDate);
                        mFirebaseAnalytics.logEvent("lead_submission", params);


                    }

                }else{
                    if(productString == ""){
                        productString += fbo_id+";"+franName+";;"+franRating+";event10=1|event12=1;eVar5=ppl|eVar6="+MainActivity.evar6+"|eVar16=5."+leadId;
                    }else{
                        productString += ","+fbo_id+";"+franName+";;"+franRating+";event10=1|event12=1;eVar5=ppl|eVar6="+MainActivity.evar6+"|eVar16=5."+leadId;
                    }
                    noFails = false;
                }
            }

            // The adapter also receives this fragment, and row clicks reach a listener that does
            // nothing.
            conformationList.setAdapter(ConformationAdapter = new ConformationAdapter(MainActivity.getActivity(), R.id.list_conformation, Searchusers, this));
            conformationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }catch(JSONException e){
            // Rows built before the throw are not shown, because setAdapter is never reached.
            // Cart, history and analytics changes made up to that point stay in place.
            e.printStackTrace();
            noFails = false;
        }
        Log.i("Test","NoFails="+noFails);

        // The failure image is collapsed to zero height, and only when noFails survived both
        // loops.
        if(noFails == true){
            //Remove FailImage
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) failImg.getLayoutParams();
            params.height = 0;
            failImg.setLayoutParams(params);

        }

        //SiteCat for Conformation page

        isTablet();
        LeadFormClass lfc = new LeadFormClass();
        String email = lfc.getLastLeadEmail(MainActivity.getActivity());
        lfc.getLastLeadInvestmentId(MainActivity.getActivity());
        lfc.getLastLeadTimeFrame(MainActivity.getActivity());

        //add timestamp to use as uid
        String pattern = "yyyyMMdd_HHmmss";
        // The uid is the hash of a second-resolution timestamp, so two builds in the same second
        // share it, and it may be negative.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        String dateFormatted = sdf.format(date);
        String uid = String.valueOf(dateFormatted.hashCode());

        // SiteCat page data: a fixed event list, the products and franList built above, the last
        // lead email, and blanks for the unused fields. fragmentSiteCat receives eVar26 as the
        // page name.
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("&&events", "event2,event13,event10,event11,event12,event9,event29");
        contextData.put("&&products", productString);
        contextData.put("eVar1", franList);
        contextData.put("eVar4", uid);
        contextData.put("eVar8", "");
        contextData.put("eVar9", email);
        contextData.put("eVar10", "");
        contextData.put("eVar11", "");
        contextData.put("eVar12", "");
        contextData.put("eVar14", "");
        contextData.put("form.state", "");
        contextData.put("form.zip", "");
        contextData.put("purchase",  "1");
        contextData.put("eVar26", MainActivity.prefix + " Multi Lead Confirmation");
        contextData.put("eVar27", " Multi Lead Confirmation");
        contextData.put("eVar28", MainActivity.getActivity().evar28);
        ((MainActivity) getActivity()).fragmentSiteCat((String) contextData.get("eVar26"),contextData);

        // Timestamp stored with the lead count, to the second.
        String date2 = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        SharedPreferences prefCost = getActivity().getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editCost = prefCost.edit();

        // LeadCountDate lives on the activity as "count,timestamp"; only its first field is used
        // here.
        String[] lastleadCountArray = MainActivity.getActivity().LeadCountDate.split(",");
        // The cart ID is reset after every view build, once the results have been handled.
        new CartClass(MainActivity.getActivity());
        CartClass.resetCartID(getActivity());
        Log.i("test","lastleadCountArray="+lastleadCountArray.length);
        String lastCount = "0";
        if(lastleadCountArray.length > 0 && lastleadCountArray[0] != null){
            lastCount = lastleadCountArray[0];
        }

        // The first comma-separated field of LeadCountDate is the running lead count. Only
        // successful franchise leads (orderTotal) are added to it, not business leads. The new
        // value is stored as "count,yyyyMMdd_HHmmss", both in preferences and on the activity.
        // They are added with the first view only.
        int newNumber = Integer.parseInt(lastCount) + (leadsRecorded ? 0 : orderTotal);
        // The old count, this batch's franchise total and the new total go to the activity's
        // logger.
        MainActivity.getActivity().Logger("lastCount="+lastCount+"/currentCount="+orderTotal+"/newTotal="+newNumber);
        // commit writes the preferences synchronously before the view is returned.
        editCost.putString("LeadCountDate", newNumber+","+date2);
        editCost.commit();
        MainActivity.getActivity().LeadCountDate = newNumber+","+date2;
        leadsRecorded = true;


        return v;
    }

    /**
     * Forwards the URI to the host only while attached; after onDetach it does nothing.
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
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to its old host.
        mListener = null;
    }
    // Handles the new search and recommended results buttons
    @Override
    public void onClick(View v) {
        // Clicks are ignored while MainActivity's canClick returns false.
        if(((MainActivity) getActivity()).canClick()){
            SearchHistoryClass shc = new SearchHistoryClass(MainActivity.getActivity().getApplicationContext());
            // The last search is stored as JSON text. Text that does not parse skips the rerun,
            // but the navigation still happens.
            String searchDate = shc.getLastSearch(MainActivity.getActivity());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String timeStamp = simpleDateFormat.format(new Date());
            // Only the tablet branch handles blockerView; on a phone that id reaches neither
            // switch.
            if(isTablet()){
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                switch (v.getId()){
                    // Logs a New Search, reruns the last search and pops the whole back stack. A
                    // stored "selectedCatId" means a franchise search with eleven blank filters;
                    // otherwise the stored object is passed to search.
                    case R.id.blockerView:
                        contextData.put("eVar26", MainActivity.prefix + " New Search");
                        contextData.put("eVar27", " New Search");
                        ((MainActivity) getActivity()).fragmentSiteCat((String) contextData.get("eVar26"),contextData);
                        try {
                            JSONObject temp = new JSONObject(searchDate);
                            Log.i("Test","temp="+temp.toString());
                            if(temp.has("selectedCatId")){
                                MainActivity.getActivity().searchFranchise("","","","","","","","","","","");
                            }else{
                                MainActivity.getActivity().search(temp);
                            }
                            MainActivity.getActivity().badgeUpdate();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry,
                        // removing this fragment as well.
                        getFragmentManager().popBackStack(null,getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                        break;
                    case R.id.leftBtn:

                        // to the main search screen

                        contextData.put("eVar26", MainActivity.prefix + " New Search");
                        contextData.put("eVar27", " New Search");
                        ((MainActivity) getActivity()).fragmentSiteCat((String) contextData.get("eVar26"),contextData);

                        // The whole stack is popped first, so SelectFragment becomes the only back
                        // stack entry. The search runs before the commit. Unlike the phone branch,
                        // this path does not call badgeUpdate.
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null,fm.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = fm.beginTransaction();
                        SelectFragment fragment = new SelectFragment();
                        transaction.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                        transaction.replace(R.id.fragment_container, fragment, "SelectFragment");
                        transaction.addToBackStack("SelectFragment");

                        // rerun the last search

                        try {
                            JSONObject temp = new JSONObject(searchDate);

                            if(temp.has("selectedCatId")){
                                MainActivity.getActivity().searchFranchise("","","","","","","","","","","");
                            }else{
                                MainActivity.getActivity().search(temp);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity has saved its state; if that state is restored, this
                        // transaction may be lost.
                        transaction.commitAllowingStateLoss();
                        break;
                    case R.id.rightBtn:

                        // Unlike New Search, eVar27 here also carries the prefix. The stack is
                        // popped before asking the activity for franchises like those just
                        // submitted, leaving out fboExcludeString.
                        contextData.put("eVar26", MainActivity.prefix + " click Recommend Results");
                        contextData.put("eVar27", MainActivity.prefix + " click Recommend Results");
                        ((MainActivity) getActivity()).fragmentSiteCat((String) contextData.get("eVar26"),contextData);
                        getFragmentManager().popBackStack(null,getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                        MainActivity.getActivity().Logger("rightBtn Hit");

                        ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                        break;
                }

            }else{
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                switch (v.getId()){
                    case R.id.leftBtn:

                        // to the main search screen

                        contextData.put("eVar26", MainActivity.prefix + " New Search");
                        contextData.put("eVar27", " New Search");
                        ((MainActivity) getActivity()).fragmentSiteCat((String) contextData.get("eVar26"),contextData);

                        // Same flow as the tablet left button: pop all, put SelectFragment on the
                        // back stack, rerun the last search, then commit.
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack(null,fm.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = fm.beginTransaction();
                        SelectFragment fragment = new SelectFragment();
                        transaction.setCustomAnimations(0, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
                        transaction.replace(R.id.fragment_container, fragment, "SelectFragment");
                        transaction.addToBackStack("SelectFragment");
                        // rerun the last search

                        try {
                            JSONObject temp = new JSONObject(searchDate);
                            Log.i("Test","temp="+temp.toString());
                            if(temp.has("selectedCatId")){
                                MainActivity.getActivity().searchFranchise("","","","","","","","","","","");
                            }else{
                                MainActivity.getActivity().search(temp);
                            }
                            // Called only when the stored search parses, after the search has been
                            // started.
                            MainActivity.getActivity().badgeUpdate();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        transaction.commitAllowingStateLoss();
                        break;
                    case R.id.rightBtn:

                        contextData.put("eVar26", MainActivity.prefix + " click Recommend Results");
                        contextData.put("eVar27", MainActivity.prefix + " click Recommend Results");
                        ((MainActivity) getActivity()).fragmentSiteCat((String) contextData.get("eVar26"),contextData);
                        // Pops every entry before handing the exclusion list to findSimFrans.
                        getFragmentManager().popBackStack(null,getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                        MainActivity.getActivity().Logger("fboExcludeString="+franList);
                        ((MainActivity) getActivity()).findSimFrans(fboExcludeString);
                        break;
                }
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Computes the physical diagonal in inches from pixels over dots per inch on each axis. 1200
     * by 1920 pixels at 213 dpi gives about 5.63 by 9.01 inches, a 10.6-inch diagonal, so tablet.
     * Any throwable, such as calling this while detached, yields false, and the phone layout is
     * used.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch(Throwable t) {
            return false;
        }
    }
}
