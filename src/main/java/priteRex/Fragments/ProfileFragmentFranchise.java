/*
 * Shows one franchise profile for the id passed as "fboID". It first picks a phone or tablet
 * layout by screen diagonal and checks the My List box if the saved cart holds the id. It then
 * asks FranchiseSearchClass.getProfile for the record and, when the answer arrives, fills the
 * name, description, cash required, logo and the three row lists. The fields inCart, fname and
 * minCap are shared by the load callback, the checkbox listener and onClick, so the list toggle
 * and the request button both use what the callback stored. Both cart paths keep one limit: with
 * ten or more ids saved, a franchise not already in the list is refused with alert 32.
 */
package priteRex.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import priteRex.Adapters.QuickFactAdapter;
import priteRex.Adapters.TestimonialAdapter;
import priteRex.Adapters.VideoAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.FranchiseSearchClass;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Objects.QuickFact;
import priteRex.Objects.Testimonial;
import priteRex.Objects.Video;

import java.util.Iterator;

import net.businessbroker.businessbroker.EUPopup;
import net.businessbroker.businessbroker.LeadFormFragment;
import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Franchise profile, opened with "fboID": loads the franchise through FranchiseSearchClass.getProfile
 * and shows it with its quick facts, testimonials and videos, a My List box and a request button.
 */
public class ProfileFragmentFranchise extends Fragment implements View.OnClickListener {
    /**
     * True while fboId is in the saved cart. The cart scan in onCreateView sets it, and the
     * checkbox listener and the request button keep it in step, so the ten-item limit is not
     * applied to a franchise that is already counted.
     */
    Boolean inCart = false;
    public String fboId;
    /**
     * Name and cash figure from the profile answer; they stay empty until the callback sets them,
     * and they go to addToCartFranchise along with the id.
     */
    String fname = "", minCap = "";
    CheckBox cb;
    Button leadBtn;
    TextView nameText, descText, investmentText;
    ImageView logoImg;
    LinearLayout quickFactList, testimonialList, videoList;

    public ProfileFragmentFranchise() {
        // Required empty public constructor
    }

    /**
     * Estimates the screen diagonal in inches from pixel counts divided by physical dpi and treats
     * 6.6 or more as a tablet. For example, 1200 by 1920 px at 320 dpi gives 3.75 and 6.0 in, a
     * 7.07 in diagonal, so the tablet layout is used. Any error while reading the metrics counts
     * as a phone.
     */
    public boolean isTablet() {
        boolean isTablet;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            if (size >= 6.6) isTablet = true;
            else isTablet = false;
        } catch (Throwable t) {
            isTablet = false;
        }
        return isTablet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // An empty string when the argument is absent; the same id is used for the cart match and
        // for the profile request.
        fboId = getArguments().getString("fboID", "");

        // Both layouts must contain every id looked up below, since the findViewById results are
        // used without null checks.
        if (isTablet()) {
            v = inflater.inflate(R.layout.fragment_profile_franchise_tablet, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_profile_franchise, container, false);
        }
        Button closeBtn = v.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        leadBtn = v.findViewById(R.id.rightBtn);
        leadBtn.setOnClickListener(this);
        nameText = v.findViewById(R.id.franName);
        logoImg = v.findViewById(R.id.franLogo);
        descText = v.findViewById(R.id.franDesc);
        investmentText = v.findViewById(R.id.franInvestment);
        quickFactList = v.findViewById(R.id.quickFactList);
        testimonialList = v.findViewById(R.id.testimonialList);
        videoList = v.findViewById(R.id.videoList);
        cb = v.findViewById(R.id.franCheckBox);
        // The box has already flipped when this runs, so isChecked() is the new state. Checking a
        // new franchise while the cart holds ten ids unchecks it again and shows alert 32;
        // otherwise the franchise is added. Unchecking removes it, and the badge refreshes in
        // every case.
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                if (cb.isChecked()) {
                    // The cart string is split on commas, so "12,34" gives two ids. An empty
                    // string still splits to one empty entry, so the count is never below one.
                    String[] cart = cc.getCart().split(",");
                    if (cart.length >= 10 && !inCart) {
                        cb.setChecked(false);
                        int[] alerts = {32};
                        new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                    } else {
                        cc.addToCartFranchise(fboId, fboId, fname, minCap, MainActivity.getActivity());
                        inCart = true;
                    }
                } else {
                    cc.removeFromCartFranchise(fboId, MainActivity.getActivity());
                    inCart = false;
                }
                MainActivity.getActivity().badgeUpdate();
            }
        });

        // Checks the box when fboId exactly equals one of the saved ids; the loop stops at the
        // first match.
        String[] cart = new CartClass(MainActivity.getActivity().getApplicationContext()).getCart().split(",");
        for (int i = 0; i < cart.length; i++) {
            if (fboId.equals(cart[i])) {
                cb.setChecked(true);
                inCart = true;
                break;
            }
        }

        // The success flag is not read. Only an answer holding a "results" key is shown, and
        // anything else leaves the page as the layout set it.
        FranchiseSearchClass.getProfile(MainActivity.getActivity().getApplicationContext(), fboId, new FranchiseSearchClass.FranchiseSearchClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject results) {
                if (results != null && results.has("results")) {
                    try {
                        // Only the first entry of "results" is used. An empty array throws
                        // JSONException, which is caught below, so nothing after this point is
                        // set.
                        JSONObject fran = results.getJSONArray("results").getJSONObject(0);
                        Log.i("Test", "franchise=" + fran);
                        // Drops every character that is not an ASCII letter, digit or space, so
                        // "Joe's Café & Co." becomes "Joes Caf  Co". This stripped name is both
                        // shown and stored in the cart.
                        fname = fran.getString("FranName").replaceAll("[^a-zA-Z0-9 ]+", "");
                        minCap = fran.getString("MinCapital");
                        // U+0092 is replaced with an apostrophe before the text is parsed as HTML.
                        String desc = fran.getString("ShortDesc").replace("\u0092", "'");
                        // The address is GraphicPath followed by GraphicFileName after an https
                        // scheme, so GraphicPath must carry the host and any separator before the
                        // file name.
                        String logo = "https://" + fran.getString("GraphicPath") + fran.getString("GraphicFileName");

                        nameText.setText(fname);
                        // From API 24 the flags form of Html.fromHtml is used;
                        // FROM_HTML_MODE_LEGACY keeps the older parsing behaviour.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            descText.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            descText.setText(Html.fromHtml(desc));
                        }
                        investmentText.setText("Cash Required: " + minCap);
                        PicassoTrustAll.getInstance(MainActivity.getActivity()).load(logo).placeholder(R.drawable.navbarlogogrey).into(logoImg);

                        if (fran.has("quick_facts")) {
                            JSONObject facts = fran.getJSONObject("quick_facts");
                            // The array is sized from the object's key count and filled in key
                            // iteration order, one QuickFact per key, with the value read as text.
                            QuickFact[] quickFacts = new QuickFact[facts.length()];
                            Iterator<String> keys = facts.keys();
                            for (int i = 0; keys.hasNext(); i++) {
                                String key = keys.next();
                                quickFacts[i] = new QuickFact();
                                quickFacts[i].setName(key);
                                quickFacts[i].setData(facts.getString(key));
                            }
                            addRows(quickFactList, new QuickFactAdapter(MainActivity.getActivity(), R.layout.list_item_qfacts, quickFacts));
                        }
                        if (fran.has("testimonials")) {
                            JSONArray items = fran.getJSONArray("testimonials");
                            // Each entry needs "name" and "testimonial". A missing key throws and
                            // stops the remaining parts, though quick fact rows already added stay
                            // on screen.
                            Testimonial[] testimonials = new Testimonial[items.length()];
                            for (int i = 0; i < items.length(); i++) {
                                testimonials[i] = new Testimonial();
                                testimonials[i].setName(items.getJSONObject(i).getString("name"));
                                testimonials[i].setTestimonal(items.getJSONObject(i).getString("testimonial"));
                            }
                            addRows(testimonialList, new TestimonialAdapter(MainActivity.getActivity(), R.layout.list_item_testimonial, testimonials));
                        }
                        if (fran.has("media")) {
                            // A "media" object without a "videos" array throws here. The rows
                            // added above stay, but the two enable calls below are skipped.
                            JSONArray items = fran.getJSONObject("media").getJSONArray("videos");
                            Video[] videos = new Video[items.length()];
                            for (int i = 0; i < items.length(); i++) {
                                videos[i] = new Video();
                                videos[i].setImageUrl(items.getJSONObject(i).getString("image_url"));
                            }
                            addRows(videoList, new VideoAdapter(MainActivity.getActivity(), R.layout.list_item_video, videos));
                        }
                        // Reached only when every part above parsed, so the list box and the
                        // request button are enabled here only for a fully read profile.
                        cb.setEnabled(true);
                        leadBtn.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;
    }

    // The profile scrolls as a whole, so each list's rows go straight into its LinearLayout.
    private void addRows(LinearLayout list, ArrayAdapter<?> adapter) {
        // Passes null as the view to reuse, so every position gets its own view, added in adapter
        // order.
        for (int i = 0; i < adapter.getCount(); i++) {
            list.addView(adapter.getView(i, null, list));
        }
    }

    @Override
    public void onClick(View v) {
        // canClick() gates both buttons; when it returns false the click does nothing.
        if (((MainActivity) getActivity()).canClick()) {
            switch (v.getId()) {
                case R.id.closeBtn:
                    // After the pop, the activity refreshes the page beneath and the badge, since
                    // the cart may have changed on this page.
                    getFragmentManager().popBackStack();
                    ((MainActivity) getActivity()).refreshPage();
                    ((MainActivity) getActivity()).badgeUpdate();
                    break;

                case R.id.rightBtn:
                    // In the EU the request button opens EUPopup with version "2" instead of the
                    // lead form, and the cart is left unchanged.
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
                        // commitAllowingStateLoss lets the transaction run even after the activity
                        // has saved its state; the change can then be lost if that state is
                        // restored.
                        transactionEU.commitAllowingStateLoss();
                    } else {
                        CartClass cc = new CartClass(MainActivity.getActivity().getApplicationContext());
                        String[] cart = cc.getCart().split(",");
                        // Same limit as the checkbox: with ten or more saved ids and this
                        // franchise not among them, alert 32 shows and the lead form does not
                        // open.
                        if (cart.length >= 10 && !inCart) {
                            int[] alerts = {32};
                            new CustomAlerts().setAlert(MainActivity.getActivity(), alerts);
                        } else {
                            // A franchise not yet in the cart is added and its box checked before
                            // the lead form opens; one already in the cart is not added again.
                            if (!inCart) {
                                cc.addToCartFranchise(fboId, fboId, fname, minCap, MainActivity.getActivity());
                                cb.setChecked(true);
                                inCart = true;
                                ((MainActivity) getActivity()).badgeUpdate();
                            }
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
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
        }
    }
}
