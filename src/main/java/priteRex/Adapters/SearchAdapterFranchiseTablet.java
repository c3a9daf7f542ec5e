/*
 * Fills an ArrayAdapter-backed list with franchise results held in an array, using the tablet
 * franchise row layout. getView reuses convertView and its tagged ViewHolder, then rebinds the
 * title, plain-text description, logo, cash-required line and cart checkbox from the item at that
 * position. The checkbox handler keeps the item's isChecked flag, the CartClass cart (limited to
 * 10 entries) and MainActivity's badge in step. The context must be the MainActivity, because the
 * handler casts it.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Objects.SearchResultTabletFranchise;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

public class SearchAdapterFranchiseTablet extends ArrayAdapter<SearchResultTabletFranchise> {

    public CheckBox checkBox;

    public RelativeLayout checkBoxView;

    private Context context;
    private SearchResultTabletFranchise[] values;
    private SparseBooleanArray mCheckStates;

    /**
     * getCount and getItem are overridden to read the array kept here directly.
     */
    public SearchAdapterFranchiseTablet(Context context, int textViewResourceId, SearchResultTabletFranchise[] values) {
        super(context, textViewResourceId, values);

        this.context = context;
        this.values = values;

    }

    public int getCount() {
        return values.length;
    }

    public SearchResultTabletFranchise getItem(int i)
    {
        return values[i];
    }

    /**
     * Caches the row's child views on the row through setTag, so a recycled row skips the
     * findViewById calls.
     */
    private static class ViewHolder {
        TextView name, desc, investment;

        ImageView image;

        RelativeLayout checkBoxView;
        CheckBox checkbox;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. Inflating with a null
        // parent means the root layout parameters from the XML are not applied.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_search_results_franchise_tablet, null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.franName);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.franDesc);

            viewHolder.investment = (TextView) convertView.findViewById(R.id.FranInvestment);

            viewHolder.image = (ImageView) convertView.findViewById(R.id.FranLogo);

            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.checkBoxView = (RelativeLayout) convertView.findViewById(R.id.checkBoxView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(values[position].getfTitle());
        viewHolder.desc.setText(values[position].getfDesc());

        // The tag holds the position, which the handler reads back as a string. The checked state
        // and colour are reset on every call, because a recycled row still shows its last item.
        viewHolder.checkbox.setTag(position);

        viewHolder.checkbox.setChecked(values[position].getIsChecked());

        if(values[position].getIsChecked()){
            viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
        }else{
            viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
        }

        // A fresh listener is set on every call and captures this call's viewHolder, so it
        // recolours the row as it is bound now.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);

                final int position = Integer.parseInt(v.getTag().toString());

                values[position].getId();

                String mId = values[position].getfId();

                String listingTitle = values[position].getfTitle();

                String minInvestment = values[position].getfMinInvestment();

                // Needed just to figure out if we want to turn on or off the cart button
                boolean isChecked = cb.isChecked();

                CartClass cartClass = new CartClass(getContext());

                // An add is refused once the comma-separated cart holds 10 or more entries: the
                // box is unchecked and CustomAlerts shows error code 32. Otherwise the item flag,
                // the stored cart and the highlight colour are updated together.
                if (isChecked) {

                    String[] cart =  cartClass.getCart().split(",");

                    // The cart holds at most 10 items
                    if (cart.length >= 10) {
                        cb.setChecked(false);
                        final int[] errors = {32};
                        (new CustomAlerts()).setAlert((Activity) context, errors);
                    }else {
                        values[position].setIsChecked(true);

                        cartClass.addToCartFranchise(mId,mId,listingTitle,minInvestment,getContext());

                        viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
                    }


                } else {
                    // Removal needs no limit check; it clears the cart entry, the flag and the
                    // colour.
                    cartClass.removeFromCartFranchise(mId, getContext());

                    values[position].setIsChecked(false);

                    viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
                }

                // Sends cart information to main feed
                ((MainActivity)getContext()).badgeUpdate();

            }
        });

        // The logo loads asynchronously, with the grey placeholder shown until it arrives.
        PicassoTrustAll.getInstance(context)
                .load(values[position].getfLogo())
                .placeholder(R.drawable.navbarlogogrey)
                .into(viewHolder.image);

        viewHolder.investment.setText("Cash Required: " + values[position].getfMinInvestment());

        return convertView;
    }

    /**
     * Ids equal positions, so they are not stable across reordering.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}
