/*
 * Binds franchise search results from a list into RecyclerView rows, choosing a phone or tablet
 * row layout from the screen's physical diagonal. Each bind fills the text, logo, smart-pick badge
 * and cart checkbox from the SearchResultFranchise at that position, then installs click handlers.
 * The checkbox handler keeps three things in step: the item's isChecked flag, the cart stored by
 * CartClass (capped at 10 entries) and the cart badge, which it refreshes through MainActivity.
 * Tapping the listing body records the position in MainActivity.currentListingNum and swaps in a
 * ProfileFragmentFranchise for that franchise's id. The context passed in must be the
 * MainActivity, because the handlers cast it.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Fragments.ProfileFragmentFranchise;
import priteRex.Objects.SearchResultFranchise;

import java.util.List;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

public class SearchAdapterFranchise extends RecyclerView.Adapter<SearchAdapterFranchise.MyViewHolder>{


    public CheckBox checkBox;

    public RelativeLayout checkBoxView;

    private Context context;
    private List<SearchResultFranchise> values;
    private SparseBooleanArray mCheckStates;

    /**
     * Keeps the caller's list itself, so changes made through that list show on the next bind, and
     * isChecked changes made here are written back into the same objects.
     */
    public SearchAdapterFranchise(Context context, List<SearchResultFranchise> values) {

        this.context = context;
        this.values = values;

    }

    /**
     * Looks up each row view once, when the holder is created. Both the phone and the tablet row
     * layouts must supply every one of these ids, or binding fails on a null view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, desc, investment;
        RelativeLayout smart_pick;

        ImageView image;
        RelativeLayout checkBoxView;
        CheckBox checkBox;

        public LinearLayout sResult;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.franName);
            desc = (TextView) view.findViewById(R.id.franDesc);

            investment = (TextView)view.findViewById(R.id.FranInvestment);

            image = (ImageView) view.findViewById(R.id.FranLogo);

            checkBoxView = (RelativeLayout) view.findViewById(R.id.checkBoxView);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);

            smart_pick = (RelativeLayout) view.findViewById(R.id.smart_pick);

            // Clickable Listing
            sResult = (LinearLayout) view.findViewById(R.id.sResult);
        }
    }

    /**
     * Returns the same count as getItemCount, which is the only one of the two that RecyclerView
     * calls.
     */
    public int getCount() {
        return values.size();
    }

    public SearchResultFranchise getItem(int i)
    {
        return values.get(i);
    }


    @Override
    public int getItemCount() {
        return values.size();
    }


    /**
     * The layout is picked per holder by isTablet, so a screen with a diagonal of 6.6 inches or
     * more gets the tablet row.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(isTablet()){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_results_franchise_tablet, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_results_franchise, parent, false);
        }

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        MainActivity.getActivity().Logger("FName=" + values.get(position).getfTitle());

        // Compares against the literal string "false", so any other value shows the smart-pick
        // badge. INVISIBLE keeps the badge's space in the row.
        if (values.get(position).getSmartPick().equals("false")) {
            holder.smart_pick.setVisibility(View.INVISIBLE);
        } else {
            holder.smart_pick.setVisibility(View.VISIBLE);
        }

        holder.name.setText(values.get(position).getfTitle());

        // Phones show the first 130 characters of the description, tablets the whole of it
        String sDesc= "";
        // On a phone, a 200-character description becomes its first 130 characters followed by a
        // bold "...More". One of exactly 130 characters also gets the suffix, because the test is
        // >= 130. An empty or null description leaves sDesc empty.
        if(!isTablet()){
            if (!TextUtils.isEmpty(values.get(position).getfDesc())) {
                if(values.get(position).getfDesc().length() >= 130){
                    sDesc = values.get(position).getfDesc().substring(0, 130) + "<b>...More</b>";
                }else{
                    sDesc = values.get(position).getfDesc();
                }
            }
        }else{
            sDesc = values.get(position).getfDesc();
        }


        // The text is parsed as HTML so the bold suffix renders. FROM_HTML_MODE_LEGACY on API 24
        // and up matches the single-argument call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.desc.setText(Html.fromHtml(sDesc, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.desc.setText(Html.fromHtml(sDesc));
        }


        // The position is stored on the checkbox so its click handler reads the row index back
        // from the tag.
        holder.checkBox.setTag(position);

        // The checked state and background colour are restored from the item on every bind,
        // because a recycled holder still carries the previous row's look.
        holder.checkBox.setChecked(values.get(position).getIsChecked());

        if(values.get(position).getIsChecked()){
            holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
        }else{
            holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
        }


        // Tapping the side panel forwards to the checkbox. performClick toggles the box first and
        // then runs its listener, so both kinds of tap behave the same.
        holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.performClick();
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // v is the checkbox itself, so findViewById returns v, and isChecked below is
                // already the toggled state the user asked for.
                CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);

                final int position = Integer.parseInt(v.getTag().toString());

                values.get(position).getId();

                String mId = values.get(position).getfId();

                String listingTitle = values.get(position).getfTitle();

                String minInvestment = values.get(position).getfMinInvestment();

                // Needed just to figure out if we want to turn on or off the cart button
                boolean isChecked = cb.isChecked();

                CartClass cartClass = new CartClass(context);

                // An add splits the stored cart on commas and is refused at 10 or more entries.
                // The box is unchecked again, CustomAlerts shows error code 32, and the item and
                // cart stay unchanged. For example, with 9 stored ids a tenth is allowed, but with
                // 10 stored the add is refused.
                if (isChecked) {

                    String[] cart =  cartClass.getCart().split(",");

                    // The cart holds at most 10 items
                    if (cart.length >= 10) {
                        cb.setChecked(false);
                        final int[] errors = {32};
                        (new CustomAlerts()).setAlert((Activity) context, errors);
                    }else {
                        values.get(position).setIsChecked(true);

                        cartClass.addToCartFranchise(mId,mId,listingTitle,minInvestment,context);

                        holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
                    }


                } else {
                    // Removal has no limit check: the cart entry, the item flag and the background
                    // colour are all reset to the unchecked state.
                    cartClass.removeFromCartFranchise(mId, context);

                    values.get(position).setIsChecked(false);

                    holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
                }

                // Both branches refresh the cart badge through MainActivity, after every add,
                // refusal or removal.
                if (isTablet()) {
                    // Sends cart information to main feed
                    ((MainActivity)context).badgeUpdate();

                } else {
                    // Sends cart information to main feed
                    ((MainActivity)context).badgeUpdate();
                }

            }
        });

        // Loads the logo URL asynchronously into the row's image, showing the grey logo drawable
        // until it arrives.
        PicassoTrustAll.getInstance(context)
                .load(values.get(position).getfLogo())
                .placeholder(R.drawable.navbarlogogrey)
                .into(holder.image);

        holder.investment.setText("Cash Required: " + values.get(position).getfMinInvestment());

        // Opening a listing replaces whatever is in fragment_container with a profile fragment,
        // passing the franchise id under the argument "fboID". The back stack entry lets Back
        // return to the results.
        holder.sResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                MainActivity.getActivity().Logger("Hit franchise" + position);

                MainActivity.currentListingNum = position;

                FragmentTransaction transaction = MainActivity.getActivity().getFragmentManager().beginTransaction();

                ProfileFragmentFranchise franchiseFragment = new ProfileFragmentFranchise();

                Bundle bundle = new Bundle();
                bundle.putString("fboID", values.get(position).getfId());
                franchiseFragment.setArguments(bundle);

                transaction.replace(R.id.fragment_container, franchiseFragment, "profile");
                transaction.addToBackStack("profile");
                // commitAllowingStateLoss lets the transaction commit even after the activity has
                // saved its state. The cost is that the change may not be restored if the activity
                // is recreated.
                transaction.commitAllowingStateLoss();

            }
        });
    }

    /**
     * Computes the physical diagonal from pixel size and dpi. A 1080x1920 screen at 420 dpi is
     * about 2.57 by 4.57 inches, a 5.24-inch diagonal, so it counts as a phone. A 1600x2560 screen
     * at 320 dpi is 5 by 8 inches, about 9.43, so it counts as a tablet. Any throwable falls back
     * to false.
     */
    public boolean isTablet() {
        boolean largerScreenLayout = false;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels/metrics.xdpi;
            float heightInches = metrics.heightPixels/metrics.ydpi;

            // Find the diagonal inches of the display
            double diagonalInches = Math.sqrt(Math.pow(widthInches,2) + Math.pow(heightInches,2));
            if (diagonalInches >= 6.6) {
                largerScreenLayout = true;
            }
        } catch (Throwable t) {
        }
        return largerScreenLayout;
    }

    /**
     * Ids are just positions, so an item's id changes when the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}
