/*
 * Collects a person's contact details, investment range and time frame, checks them, remembers
 * them for next time, and sends a lead request for either one profile's item or every item in My
 * List. onCreateView inflates a phone or tablet layout, fills the fields from the last saved lead
 * and loads both spinners. The submit button runs checkForm, which either shows one alert listing
 * every failed check or saves the values and calls sendLead. sendLead reads the field strings that
 * checkForm set, so it must run after checkForm. The server's answer goes to leadResults, which
 * empties the back stack and shows a confirmation screen.
 */
package net.businessbroker.businessbroker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import priteRex.Adapters.LeadInvestmentAdapter;
import priteRex.Adapters.TimeFrameAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.LeadFormClass;
import priteRex.Classes.SearchClass;
import priteRex.Fragments.ConformationFragmentMuti;
import priteRex.Fragments.ConformationFragmentMuti2;
import priteRex.Objects.Investment;
import priteRex.Objects.TimeFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request-information form. With the argument "leadType" = "muti" it asks for every item in My
 * List; without it, for the item of the profile it was opened from. Its checks use the alert
 * texts 20 to 31, and a sent lead opens ConformationFragmentMuti2 when it asked for franchises
 * alone, otherwise ConformationFragmentMuti, with the answer as "results".
 */
public class LeadFormFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays empty unless the arguments carry "leadType"; only the value "muti" changes behaviour,
     * and only in checkForm.
     */
    String leadType = "";
    EditText firstName, lastName, email, phone, zipcode, address, province, country;
    Spinner investmentSpinner, timeFrameSpinner;
    CheckBox newsLetterCheck;
    LeadInvestmentAdapter investmentAdapter;
    TimeFrameAdapter timeFrameAdapter;
    /**
     * Trimmed copies of the inputs plus the chosen ids. checkForm sets them, and sendLead's
     * request and callback read them later.
     */
    String fname, lname, mail, phoneNumber, zip, street, prov, countryName, investmentId, timeFrame, newsLetter;

    public LeadFormFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        // Tablets get their own layout. Both layouts must hold every view id looked up below, or
        // the listener calls on the found views fail.
        if (isTablet()) {
            v = inflater.inflate(R.layout.fragment_lead_form_tablet, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_lead_form, container, false);
        }
        if (getArguments() != null) {
            leadType = getArguments().getString("leadType", "");
        }

        firstName = (EditText) v.findViewById(R.id.firstNameText);
        lastName = (EditText) v.findViewById(R.id.lastNameText);
        email = (EditText) v.findViewById(R.id.emailText);
        phone = (EditText) v.findViewById(R.id.phoneText);
        zipcode = (EditText) v.findViewById(R.id.zipText);
        address = (EditText) v.findViewById(R.id.addressText);
        province = (EditText) v.findViewById(R.id.provinceText);
        country = (EditText) v.findViewById(R.id.countryText);
        investmentSpinner = (Spinner) v.findViewById(R.id.investmentSpinner);
        timeFrameSpinner = (Spinner) v.findViewById(R.id.timeFrameSpinner);
        newsLetterCheck = (CheckBox) v.findViewById(R.id.newsLetterCheck);
        Button submitBtn = (Button) v.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        Button closeBtn = (Button) v.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        // The last sent values fill the form
        LeadFormClass lfc = new LeadFormClass();
        // Each field is prefilled from the values the last passing checkForm saved through
        // setLastLead, so a repeat request needs no retyping.
        firstName.setText(lfc.getLastLeadFirstName(MainActivity.getActivity()));
        lastName.setText(lfc.getLastLeadLastName(MainActivity.getActivity()));
        email.setText(lfc.getLastLeadEmail(MainActivity.getActivity()));
        phone.setText(lfc.getLastLeadPhone(MainActivity.getActivity()));
        zipcode.setText(lfc.getLastLeadZipcode(MainActivity.getActivity()));
        address.setText(lfc.getLastAddress(MainActivity.getActivity()));
        province.setText(lfc.getLastLeadProvince(MainActivity.getActivity()));
        country.setText(lfc.getLastLeadCountry(MainActivity.getActivity()));
        // The flag is stored as the text from String.valueOf in checkForm, so only an exact "true"
        // ticks the box.
        newsLetterCheck.setChecked(lfc.getNewsLetter(MainActivity.getActivity()).equals("true"));

        // The time frame spinner fills at once. The investment spinner fills only when its server
        // call answers, so until then it has no adapter.
        setTimeFrameSpinner(lfc.getLastLeadTimeFrame(MainActivity.getActivity()));
        setInvestmentSpinner(lfc.getLastLeadInvestmentId(MainActivity.getActivity()));

        HashMap<String, Object> contextData = new HashMap<String, Object>();
        // The page name carries the app prefix, for example "BBA Lead Form", and goes to
        // MainActivity.fragmentSiteCat.
        contextData.put("eVar26", MainActivity.prefix + " Lead Form");
        contextData.put("eVar27", " Lead Form");
        ((MainActivity) getActivity()).fragmentSiteCat(MainActivity.prefix + " Lead Form", contextData);

        return v;
    }

    /**
     * Row 0 asks for a choice and has id "0", the time frame ConformationFragmentMuti2 sends when
     * it resubmits.
     */
    public void setTimeFrameSpinner(String lastTimeFrame) {
        String[] timeFrameNames = {"Select a Time Frame", "Within 3 months", "3 to 6 months", "6 to 12 months", "More than 12 months"};
        // Names and ids pair up by index, so both arrays must keep the same length and order.
        String[] timeFrameIds = {"0", "3", "6", "12", "13"};
        TimeFrame[] timeFrames = new TimeFrame[timeFrameNames.length];
        int lastIndex = 0;
        for (int i = 0; i < timeFrameNames.length; i++) {
            timeFrames[i] = new TimeFrame();
            timeFrames[i].setName(timeFrameNames[i]);
            timeFrames[i].setId(timeFrameIds[i]);
            // A saved value that matches no id leaves lastIndex at 0, the prompt row, which
            // checkForm rejects. For example, a saved "6" selects index 2, "3 to 6 months".
            if (lastTimeFrame.equals(timeFrameIds[i])) {
                lastIndex = i;
            }
        }
        timeFrameAdapter = new TimeFrameAdapter(MainActivity.getActivity().getApplicationContext(), R.layout.custom_spinner, timeFrames);
        timeFrameSpinner.setAdapter(timeFrameAdapter);
        timeFrameSpinner.setSelection(lastIndex);
    }

    /**
     * Loads the investment ranges. Row 0 asks for a choice; a range's id is its min_value.
     */
    public void setInvestmentSpinner(final String lastInvestmentId) {
        // The answer arrives asynchronously, and the callback builds the adapter, so
        // investmentAdapter stays null until then.
        SearchClass.getInvestment(MainActivity.getActivity().getApplicationContext(), MainActivity.getActivity(), new SearchClass.SearchClassCallback() {
            @Override
            public void perform(Boolean isSuccessful, JSONObject result) {
                if (result == null) {
                    // A null result means the request failed. The alert is skipped while the
                    // activity is finishing, since a dialog cannot show then.
                    if (!MainActivity.getActivity().isFinishing()) {
                        MainActivity.getActivity().errorAlert();
                    }
                } else {
                    try {
                        JSONArray investment = result.getJSONArray("results");
                        // One extra slot holds the prompt row, so server row i sits at index i +
                        // 1.
                        Investment[] investments = new Investment[investment.length() + 1];
                        investments[0] = new Investment();
                        investments[0].setInvestment("Select Investment Amount");
                        // The prompt row has an empty min value, and it is never sent because
                        // checkForm rejects position 0.
                        investments[0].setMinValue("");
                        investments[0].setMaxValue("");
                        int lastIndex = 0;
                        for (int i = 0; i < investment.length(); i++) {
                            JSONObject row = investment.getJSONObject(i);
                            investments[i + 1] = new Investment();
                            investments[i + 1].setInvestment(row.getString("display_value"));
                            investments[i + 1].setMinValue(row.getString("min_value"));
                            investments[i + 1].setMaxValue(row.getString("max_value"));
                            // The previous choice is matched by min_value, the same value
                            // checkForm saves as investmentId. For example, a saved "50000" equal
                            // to the second server row's min_value selects index 2.
                            if (lastInvestmentId.equals(row.getString("min_value"))) {
                                lastIndex = i + 1;
                            }
                        }
                        investmentAdapter = new LeadInvestmentAdapter(MainActivity.getActivity(), R.layout.custom_spinner, investments);
                        investmentSpinner.setAdapter(investmentAdapter);
                        investmentSpinner.setSelection(lastIndex);
                    } catch (JSONException e) {
                        // A malformed response leaves the spinner without rows.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // canClick goes through MainActivity's shared click timer, so fast repeat taps are
        // ignored.
        if (((MainActivity) getActivity()).canClick()) {
            switch (v.getId()) {
                case R.id.closeBtn:
                    // Close pops only this form, returning to whatever screen it was opened over.
                    getFragmentManager().popBackStack();
                    break;
                case R.id.submitBtn:
                    checkForm();
                    break;
            }
        }
    }

    /**
     * Every failed check adds its alert code, and one alert shows all their texts. The zip code
     * is checked for the United States, the province for other countries.
     */
    public void checkForm() {
        fname = firstName.getText().toString().trim();
        lname = lastName.getText().toString().trim();
        mail = email.getText().toString().trim();
        phoneNumber = phone.getText().toString().trim();
        zip = zipcode.getText().toString().trim();
        street = address.getText().toString().trim();
        prov = province.getText().toString().trim();
        countryName = country.getText().toString().trim();
        // Only these three spellings, compared ignoring case, count as the United States. Any
        // other country takes the international phone and province rules.
        boolean inUS = countryName.equalsIgnoreCase("USA") || countryName.equalsIgnoreCase("US")
                || countryName.equalsIgnoreCase("United States");

        // Codes are collected in check order and shown together in one alert, rather than stopping
        // at the first failure.
        ArrayList<Integer> codes = new ArrayList<Integer>();
        if (fname.length() == 0) {
            codes.add(20);
        }
        if (lname.length() == 0) {
            codes.add(27);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            codes.add(21);
        }
        // Only digits are counted. "(555) 123-4567" gives 10 and passes for the US, where 10 are
        // needed; other countries need 7.
        if (phoneNumber.replaceAll("[^0-9]", "").length() < (inUS ? 10 : 7)) {
            codes.add(22);
        }
        if (street.length() == 0) {
            codes.add(28);
        }
        // An empty country reports only the country code. The zip or province check waits until a
        // country is given.
        if (countryName.length() == 0) {
            codes.add(31);
        } else if (inUS) {
            // The zip must be five digits with an optional dash and four more. "12345" and
            // "12345-6789" pass; "1234" fails.
            if (!zip.matches("[0-9]{5}(-[0-9]{4})?")) {
                codes.add(23);
            }
        } else if (prov.length() == 0) {
            codes.add(30);
        }
        // Position 0 is the prompt row. A spinner whose rows never loaded reports a negative
        // position, so it fails here too.
        if (investmentSpinner.getSelectedItemPosition() < 1) {
            codes.add(24);
        }
        if (timeFrameSpinner.getSelectedItemPosition() < 1) {
            codes.add(25);
        }

        if (codes.size() > 0) {
            int[] alertCodes = new int[codes.size()];
            for (int i = 0; i < codes.size(); i++) {
                alertCodes[i] = codes.get(i);
            }
            new CustomAlerts().setAlert(MainActivity.getActivity(), alertCodes);
            return;
        }

        // This is reached only when both spinners have a real row selected, so getItem returns a
        // server range and a listed time frame, never a prompt.
        investmentId = investmentAdapter.getItem(investmentSpinner.getSelectedItemPosition()).getMinValue();
        timeFrame = timeFrameAdapter.getItem(timeFrameSpinner.getSelectedItemPosition()).getId();
        newsLetter = String.valueOf(newsLetterCheck.isChecked());
        // The values are saved before sending, so the next form is prefilled with them even if the
        // request fails.
        new LeadFormClass().setLastLead(MainActivity.getActivity(), fname, lname, mail, zip, phoneNumber,
                investmentId, timeFrame, countryName, street, prov, newsLetter);

        // Opened from a profile (directly or through EUPopup), the form asks for that profile's
        // business listing or franchise alone. Otherwise, and with "muti", for all of My List.
        FragmentManager fm = getFragmentManager();
        // The form's own entry is on top, so the entry at count - 2 is the screen below it. With
        // one entry or none there is no such screen, and the My List path is taken.
        int count = fm.getBackStackEntryCount();
        String below = count > 1 ? fm.getBackStackEntryAt(count - 2).getName() : "";
        Fragment profile = null;
        if (!leadType.equals("muti") && ("profile".equals(below) || "ProfileFragmentFranchise".equals(below))) {
            // The fragment is looked up by the back stack name as a tag, so a profile must be
            // added with the same string as both its tag and its back stack name, as openResult
            // does with "profile".
            profile = fm.findFragmentByTag(below);
        }
        if (profile != null && profile.getArguments() != null) {
            // A business profile carries "business" and a franchise profile carries "fboID";
            // whichever is missing becomes an empty string. For example, a franchise profile sends
            // an empty listing id, its fboID, and "Single".
            sendLead(profile.getArguments().getString("business", ""), profile.getArguments().getString("fboID", ""), "Single");
        } else {
            CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
            String listingIds = cc.getBusinessCart();
            String fboIds = cc.getFranchiseCart();
            // With both carts empty there is nothing to ask about, so alert 7 shows and no request
            // is made.
            if (listingIds.length() == 0 && fboIds.length() == 0) {
                int[] a = {7};
                new CustomAlerts().setAlert(MainActivity.getActivity(), a);
            } else {
                sendLead(listingIds, fboIds, "Multi");
            }
        }
    }

    /**
     * The chosen investment's minimum goes as min_capital; a franchise asking more answers with
     * an investment message (ConformationFragmentMuti2 resubmits those).
     */
    public void sendLead(String listingIds, String fboIds, String type) {
        // The activity's progress spinner is hidden again in the callback, or at once if
        // submitLead throws.
        MainActivity.getActivity().spinner.setVisibility(View.VISIBLE);
        try {
            LeadFormClass.submitLead(MainActivity.getActivity(), MainActivity.getActivity(), fname, lname, mail, zip, phoneNumber, prov, newsLetter,
                    listingIds, "", type, countryName, fboIds, investmentId, street, timeFrame, new LeadFormClass.LeadClassCallback() {
                @Override
                public void perform(Boolean status, JSONObject jsonObject) {
                    MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);
                    if (status) {
                        // franchisesOnly is true when no business ids were sent, and that picks
                        // ConformationFragmentMuti2.
                        leadResults(jsonObject.toString(), listingIds.length() == 0);
                    } else if (!MainActivity.getActivity().isFinishing()) {
                        MainActivity.getActivity().errorAlert();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            MainActivity.getActivity().spinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The whole back stack is cleared before the confirmation is shown.
     */
    public void leadResults(String results, boolean franchisesOnly) {
        FragmentManager fm = MainActivity.getActivity().getFragmentManager();
        // Popping everything, including the first entry, leaves the confirmation as the only
        // entry. Pressing back then empties the stack, which runs
        // MainActivity.onBackStackChanged's refresh.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = franchisesOnly ? new ConformationFragmentMuti2() : new ConformationFragmentMuti();
        Bundle args = new Bundle();
        args.putString("results", results);
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.replace(R.id.fragment_container, fragment, "conformationMuti");
        transaction.addToBackStack("conformationMuti");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Tablet when the screen diagonal is at least 6.6 inches.
     */
    public boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixels divided by dots per inch give inches. For example, 1080 by 1920 at 420 dpi is
            // about 2.57 by 4.57 inches, a diagonal near 5.24, so it counts as a phone.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            return size >= 6.6;
        } catch (Throwable t) {
            // Any failure while reading the metrics falls back to the phone layout.
            return false;
        }
    }
}
