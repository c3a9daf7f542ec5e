/*
 * Binds search results, which mix business and franchise listings, into RecyclerView rows, using a
 * tablet or phone row layout chosen by the screen's physical diagonal. Each row's checkbox adds or
 * removes its listing in a cart held by CartClass, limited by a count check, and writes the choice
 * back onto the SearchResult so the row shows it again when it is rebound. Tapping a row opens a
 * profile fragment in MainActivity's fragment container: businesses open at once, while franchises
 * first have their record fetched through SearchFranchiseClass. Click handlers cast the
 * constructor's context to MainActivity and Activity, so it must be a MainActivity.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.SearchFranchiseClass;
import priteRex.Fragments.ProfileFragment;
import priteRex.Fragments.ProfileFragmentFranchise;
import priteRex.Objects.SearchResult;

import java.util.List;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    private Context context;
    public CheckBox checkBox;
    /**
     * Stored by reference as passed in, so the isChecked flags set by the checkbox handler land in
     * the caller's SearchResult objects and outlive row recycling.
     */
    private List<SearchResult> values;
    private SparseBooleanArray mCheckStates;

    /**
     * Looks up each row view once when the holder is created, so binding never repeats
     * findViewById; both row layouts must define all of these ids, or the matching fields are
     * null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name; //Business Name
        TextView desc; // Short Description
        TextView state; // Business State
        LinearLayout featuredListing; //Featured Listing Button on the right
        LinearLayout franchiseListing; //Fanchise Listing Button on the right
        TextView price; // Business Price
        TextView cashFlow; // Cash Flow
        TextView revenue; // revenue
        CheckBox checkbox; //Checkbox

        RelativeLayout checkBoxView; // whole checkbox inc the side bar
        RelativeLayout cashText; // the view with text field
        RelativeLayout StateView; // the view with the state label
        RelativeLayout titleView; // the view with the title

        // row clicked to open the profile
        public LinearLayout sResult;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.franName);
            desc = (TextView) itemView.findViewById(R.id.franDesc);
            state = (TextView) itemView.findViewById(R.id.stateLbl);
            featuredListing = (LinearLayout) itemView.findViewById(R.id.featureListing);
            franchiseListing = (LinearLayout) itemView.findViewById(R.id.franchiseListing);
            price = (TextView) itemView.findViewById(R.id.FranInvestment);
            cashFlow = (TextView) itemView.findViewById(R.id.cashFlowText);
            revenue = (TextView) itemView.findViewById(R.id.revenueText);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkBox);
            checkBoxView = (RelativeLayout) itemView.findViewById(R.id.checkBoxView);
            cashText = (RelativeLayout) itemView.findViewById(R.id.cashText);
            StateView = (RelativeLayout) itemView.findViewById(R.id.StateView);
            titleView = (RelativeLayout) itemView.findViewById(R.id.titleView);
            sResult = (LinearLayout) itemView.findViewById(R.id.sResult);
        }
    }

    /**
     * The context must be a MainActivity because the checkbox and row handlers cast it; it also
     * supplies the dimensions, colours and display metrics used in binding and in isTablet().
     */
    public SearchAdapter(Context context, List<SearchResult> Values) {
        this.context = context;
        this.values = Values;
    }

    /**
     * Mirrors getItemCount, and is paired with getItem for callers that index the list directly.
     */
    public int getCount() {
        return values.size();
    }

    public SearchResult getItem(int position) {
        return values.get(position);
    }

    /**
     * Ids are the positions themselves, so an item's id changes if items are inserted before it or
     * the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Returns the listing kind the adapter branches on: the cart and row-click code treat "1" as a
     * business and any other value as a franchise, while layout binding treats only "0" as a
     * franchise.
     */
    public String getRecordType(int pos) {
        return values.get(pos).getRecordType();
    }

    /**
     * The layout is chosen per holder from isTablet(); one holder class binds both layouts, so
     * they must share view ids.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (isTablet()) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_search_results_tablet, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_search_results, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    /**
     * Fills a possibly recycled row from the item at position and attaches fresh listeners; every
     * visual property changed in one branch is reset in the other, so a row reused from another
     * kind of listing keeps nothing stale.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("test","SAPostion=" + position);
        MainActivity.getActivity().Logger("SearchAdapterName=" + values.get(position).getName());
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices fall back to the
        // one-argument fromHtml, which parses the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.name.setText(Html.fromHtml(values.get(position).getName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.name.setText(Html.fromHtml(values.get(position).getName()));
        }
        holder.state.setText(values.get(position).getState());
        holder.price.setText(values.get(position).getPrice());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.desc.setText(Html.fromHtml(values.get(position).getDec(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.desc.setText(Html.fromHtml(values.get(position).getDec()));
        }
        holder.cashFlow.setText(values.get(position).getCashFLow());
        holder.revenue.setText(values.get(position).getRevenue());
        // The tick comes from the model, not the recycled view, so a reused row never shows the
        // previous item's selection.
        holder.checkbox.setChecked(values.get(position).getIsChecked());

        // INVISIBLE rather than GONE keeps the badge's space reserved, so the views around it do
        // not shift between featured and plain listings.
        if (values.get(position).getFeatureListing()) {
            holder.featuredListing.setVisibility(View.VISIBLE);
        } else {
            holder.featuredListing.setVisibility(View.INVISIBLE);
        }

        // Franchise rows have no cash flow or state, so those blocks collapse to zero height and
        // the title gets a fixed top margin of 30 raw pixels, not dp; business rows restore the
        // dimension resources and WRAP_CONTENT.
        if (values.get(position).getRecordType().equals("0")) {
            MainActivity.getActivity().Logger("FName=" + values.get(position).getName());
            holder.franchiseListing.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cashText.getLayoutParams();
            params.height = 0;
            holder.cashText.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) holder.StateView.getLayoutParams();
            params.height = 0;
            holder.StateView.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
            params.topMargin = 30;
            holder.titleView.setLayoutParams(params);
        } else {
            holder.franchiseListing.setVisibility(View.INVISIBLE);
            MainActivity.getActivity().Logger("BName=" + values.get(position).getName());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cashText.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.cashTextDP);
            holder.cashText.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) holder.StateView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.StateView.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.titleViewDP);
            holder.titleView.setLayoutParams(params);
        }
        //Sets the tag to the position so the click handler can get back to the item.
        holder.checkbox.setTag(position);
        //create Selcetion board on condition.
        if (values.get(position).getIsChecked()) {
            // Both colours are set explicitly, so a recycled row loses any highlight left over
            // from the item it showed before.
            holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
        } else {
            holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
        }
        //Set Listener to row on check event

        holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick on a CheckBox toggles it first and then runs its click listener, so
                // tapping the side bar behaves exactly like tapping the box.
                holder.checkbox.performClick();
            }
        });


        // This runs after the box has already toggled, so isChecked is the new state: true means
        // add, false means remove; both paths, including a rejected add, end with
        // MainActivity.badgeUpdate().
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add or remove the item in the cart

                CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
                // The position comes back from the tag set during binding.
                int getPosition = Integer.parseInt(v.getTag().toString());
                String id = values.get(getPosition).getId();
                boolean isChecked = cb.isChecked();

                // A new CartClass is made for each click, and the limit below reads the current
                // cart through getCart() rather than from adapter state.
                CartClass cc = new CartClass(context);
                Log.i("Test","isChecked=" + isChecked);
                if (isChecked) {
                    Log.i("Test","Add to Cart");
                    //if cart already holds 10 or more
                    String[] cart = cc.getCart().split(",");
                    // getCart() is a comma-separated list, so the split length is the entry count;
                    // with ten stored ids the length is 10, the tick is undone and alert code 32
                    // is shown on the activity.
                    if (cart.length >= 10) {
                        cb.setChecked(false);
                        int[] errors = {32};
                        CustomAlerts ca = new CustomAlerts();
                        ca.setAlert((Activity) context, errors);
                    } else {
                        // The model flag is set only after the limit check passes, so a rejected
                        // add stays unchecked when the row is rebound.
                        values.get(getPosition).setIsChecked(true);  //set selcted as true
                       // Business listings go to the plain cart with a "true" flag; all other
                       // kinds go to the franchise cart along with the listing's id, name and
                       // revenue.
                       if(getRecordType(position).equals("1")){
                           cc.addToCart(id, "true");
                       }else{
                           cc.addToCartFranchise(values.get(position).getId(),
                                   values.get(position).getId(),
                                   values.get(position).getName(),
                                   values.get(position).getRevenue(), context);
                       }

                        holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
                    }
                } else {
                    // Removal mirrors adding: the cart method is picked by record type, then the
                    // model flag and the side bar colour are cleared; no limit check applies here.
                    Log.i("Test","Remove from Cart");
                   if(getRecordType(position).equals("1")){
                       cc.removeFromCart(id);
                   }else{
                       cc.removeFromCartFranchise(id,context);
                   }
                    values.get(getPosition).setIsChecked(false); //set selcted as false
                    holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
                }

                ((MainActivity) context).badgeUpdate();
            }
        });

        //open Biz Profile
        holder.sResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getActivity().Logger("Hit Business " + position);

                holder.getItemId();
                String bID = values.get(position).getId();
                // The opened row's position is recorded on MainActivity before any navigation
                // happens.
                MainActivity.getActivity().currentListingNum = position;

                // Business rows open ProfileFragment at once with their id under "business"; any
                // other record type needs the franchise record fetched first.
                if(values.get(position).getRecordType().equals("1")) {


                    FragmentTransaction transaction = MainActivity.getActivity().getFragmentManager().beginTransaction();
                    ProfileFragment profileFragment = new ProfileFragment();
                    Bundle myBundle = new Bundle();
                    myBundle.putString("business", bID);
                    profileFragment.setArguments(myBundle);
                    transaction.replace(R.id.fragment_container, profileFragment, "profile");
                    transaction.addToBackStack("profile");
                    // commitAllowingStateLoss lets the transaction run even after the activity has
                    // saved its state, though the change is then missing from that saved state.
                    transaction.commitAllowingStateLoss();
                }else{

                    // Nothing navigates until this callback runs; if fData is null or has no
                    // "results" key, the tap has no visible effect.
                    SearchFranchiseClass.getMyListResults(context, MainActivity.getActivity(), bID, new SearchFranchiseClass.SearchClassCallback() {
                        @Override
                        public void perform(Boolean completed, JSONObject fData) {
                            if (fData != null && fData.has("results") ) {
                                JSONArray mJsonArray = new JSONArray();

                                try {
                                    // Only the first result is used. If any required key is
                                    // missing, getString or getJSON* throws, control jumps to the
                                    // outer catch, and no fragment opens.
                                    JSONObject mResults = fData.getJSONArray("results").getJSONObject(0);
                                    MainActivity.getActivity().Logger("Hit Business " + mResults.getString("FranName"));

                                    String id = "0";
                                    String uID = mResults.getString("fbo_id");
                                    String fboID = mResults.getString("fbo_id");

                                    String fName = mResults.getString("FranName");
                                    String desc = mResults.getString("ShortDesc");
                                    String minCapital = mResults.getString("MinCapital");
                                    String maxCapital = mResults.getString("MaxCapital");
                                    String logo = "https://" + mResults.getString("GraphicPath") + mResults.getString("GraphicFileName");
                                    String established = mResults.getString("established");
                                    String franchisingSince = mResults.getString("franchising_since");
                                    String frUnits2013 = mResults.getString("fr_units_2013");
                                    String frUnits2012 = mResults.getString("fr_units_2012");
                                    String frUnits2011 = mResults.getString("fr_units_2011");
                                    String frUnits2010 = mResults.getString("fr_units_2010");
                                    String frUnits2009 = mResults.getString("fr_units_2009");
                                    String coUnits2013 = mResults.getString("co_units_2013");
                                    String coUnits2012 = mResults.getString("co_units_2012");
                                    String companyUnits = mResults.getString("company_units");
                                    String frFees = mResults.getString("franchise_fees");
                                    String royaltyLow = mResults.getString("royalty_low");
                                    String royaltyHigh = mResults.getString("royalty_high");
                                    String royaltyMeasure = mResults.getString("royalty_measure");
                                    String agreementTerm = mResults.getString("agreement_term");
                                    String categories = mResults.getString("category_name");
                                    String royaltyAmt = mResults.getString("royalty_amt");
                                    String charts = mResults.getString("charts");
                                    String smartPick = mResults.getString("smart_pick");

                                    JSONObject mMedia = mResults.getJSONObject("media");
                                    JSONArray photos = mMedia.getJSONArray("photos");
                                    JSONArray videos = mMedia.getJSONArray("videos");
                                    // quick_facts and testimonials are optional and become null
                                    // when absent; org.json's put with a null value removes the
                                    // key, so franchiseInfo then just lacks them.
                                    JSONObject quickFacts = mResults.has("quick_facts") ? mResults.getJSONObject("quick_facts") : null;
                                    JSONArray testimonials = mResults.has("testimonials") ? mResults.getJSONArray("testimonials") : null;
                                    String franDetails = mResults.getString("longDesc");


                                    JSONObject franchiseInfo = new JSONObject();

                                    // A separate try means a failed put only prints a stack trace,
                                    // and the fragment transaction below still runs.
                                    try{
                                    franchiseInfo.put("searID", id);
                                    franchiseInfo.put("user_id", uID);
                                    franchiseInfo.put("fboId", fboID);
                                    franchiseInfo.put("fname", fName);
                                    franchiseInfo.put("desc", desc);
                                    franchiseInfo.put("minCap", minCapital);
                                    franchiseInfo.put("maxCap", maxCapital);
                                    franchiseInfo.put("logo", logo);
                                    franchiseInfo.put("est", established);
                                    franchiseInfo.put("franchisingSince", franchisingSince);
                                    franchiseInfo.put("frUnits2013", frUnits2013);
                                    franchiseInfo.put("frUnits2012", frUnits2012);
                                    franchiseInfo.put("frUnits2011", frUnits2011);
                                    franchiseInfo.put("frUnits2010", frUnits2010);
                                    franchiseInfo.put("frUnits2009", frUnits2009);
                                    franchiseInfo.put("coUnits2013", coUnits2013);
                                    franchiseInfo.put("coUnits2012", coUnits2012);
                                    franchiseInfo.put("companyUnits", companyUnits);
                                    franchiseInfo.put("franchiseFees", frFees);
                                    franchiseInfo.put("royaltyLow", royaltyLow);
                                    franchiseInfo.put("royaltyHigh", royaltyHigh);
                                    franchiseInfo.put("royaltyMeasure", royaltyMeasure);
                                    franchiseInfo.put("royaltyAmount", royaltyAmt);
                                    franchiseInfo.put("agreementTerm", agreementTerm);
                                    franchiseInfo.put("categories", categories);
                                    franchiseInfo.put("chart", charts);
                                    franchiseInfo.put("smart_pick", smartPick);
                                    franchiseInfo.put("photosArray", photos);
                                    franchiseInfo.put("videosArray", videos);
                                    franchiseInfo.put("quickFacts", quickFacts);
                                    franchiseInfo.put("testimonials", testimonials);
                                    franchiseInfo.put("longDesc", franDetails);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // ProfileFragmentFranchise gets only the fboID in its
                                    // arguments and uses the same "profile" tag and back-stack
                                    // name as business profiles.
                                    FragmentTransaction transaction = MainActivity.getActivity().getFragmentManager().beginTransaction();
                                    ProfileFragmentFranchise franchiseFragment = new ProfileFragmentFranchise();
                                    Bundle myBundle = new Bundle();
                                    myBundle.putString("fboID", fboID);

                                    franchiseFragment.setArguments(myBundle);
                                    transaction.replace(R.id.fragment_container, franchiseFragment, "profile");
                                    transaction.addToBackStack("profile");
                                    transaction.commitAllowingStateLoss();


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                }
            }
        });
    }

    /**
     * Works out the physical diagonal from pixel counts and per-axis DPI. For example, 1080x1920
     * px at 400 dpi is 2.7 by 4.8 inches, about 5.5 inches, which is below 6.6, so the phone
     * layout is used. Any failure while reading the metrics returns false, so errors also fall
     * back to the phone layout.
     */
    public boolean isTablet() {

        boolean xlarge = false;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

            xlarge = diagInches >= 6.6;
        } catch (Throwable t) {

        }

        return xlarge;

    }

    /**
     * Converts pixels to density-independent pixels by dividing by the display density; for
     * example, 30 px at density 2.0 gives 15 dp.
     */
    public static float dpFromPx(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

}
