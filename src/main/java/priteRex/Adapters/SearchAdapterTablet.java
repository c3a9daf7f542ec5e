/*
 * Shows business-for-sale search results from an array in list rows built from the tablet results
 * layout. Each row carries price, cash flow, revenue, state and a featured marker. getView reuses
 * recycled rows through a tagged ViewHolder and rebinds every field and the cart checkbox for the
 * current position. Checking a row adds its listing id to CartClass unless the cart already has 10
 * entries, and unchecking removes it. Every click refreshes the badge through MainActivity, so the
 * context must be that activity.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Objects.SearchResult;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

public class SearchAdapterTablet extends ArrayAdapter<SearchResult> {

    public CheckBox checkBox;

    private Context context;
    private SearchResult[] values;
    private SparseBooleanArray mCheckStates;

    public SearchAdapterTablet(Context context, int textViewResourceId, SearchResult[] values) {
        super(context, textViewResourceId, values);

        this.context = context;
        this.values = values;

    }

    public int getCount() {
        return values.length;
    }

    public SearchResult getItem(int i)
    {
        return values[i];
    }

    /**
     * Holds the row's child views so recycled rows avoid repeated lookups. The ids reuse names
     * such as franName and FranInvestment for the name and price.
     */
    private static class ViewHolder {
        TextView name, desc, state;
        TextView price, cashFlow, revenue;

        RelativeLayout checkBoxView;
        CheckBox checkbox;

        LinearLayout featuredListing;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final ViewHolder viewHolder;
        // Only a null convertView leads to inflating a new row, with a null parent, and attaching
        // a ViewHolder through setTag; otherwise the tagged holder is reused.
        if (rowView == null)
        {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_search_results_tablet, null);

            viewHolder.name = (TextView) rowView.findViewById(R.id.franName);
            viewHolder.desc = (TextView) rowView.findViewById(R.id.franDesc);

            viewHolder.featuredListing = (LinearLayout) rowView.findViewById(R.id.featureListing);

            viewHolder.price = (TextView)rowView.findViewById(R.id.FranInvestment);
            viewHolder.cashFlow = (TextView)rowView.findViewById(R.id.cashFlowText);
            viewHolder.revenue = (TextView)rowView.findViewById(R.id.revenueText);

            viewHolder.state = (TextView)rowView.findViewById(R.id.stateLbl);

            viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.checkBox);
            viewHolder.checkBoxView = (RelativeLayout) rowView.findViewById(R.id.checkBoxView);

            rowView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Every field is set on each call, because a reused row still shows the previous listing's
        // values.
        viewHolder.name.setText(values[position].getName());
        viewHolder.state.setText(values[position].getState());

        viewHolder.price.setText(values[position].getPrice());
        viewHolder.desc.setText(values[position].getDec());

        viewHolder.cashFlow.setText(values[position].getCashFLow());
        viewHolder.revenue.setText(values[position].getRevenue());

        // Featured rows show the marker and give the state label wrap-content size. Other rows
        // hide the marker with INVISIBLE, which keeps its space, and set the state label's height
        // and weight to 0, so the label takes no height. The state label's parent must be a
        // LinearLayout for these LayoutParams to apply.
        if (values[position].getFeatureListing()) {
            viewHolder.featuredListing.setVisibility(View.VISIBLE);
            viewHolder.state.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            viewHolder.featuredListing.setVisibility(View.INVISIBLE);
            viewHolder.state.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        }

        // The position tag lets the handler find the item. The checked state and colour are
        // restored from the item because the row may be recycled.
        viewHolder.checkbox.setTag(position);
        viewHolder.checkbox.setChecked(values[position].getIsChecked());

        if(values[position].getIsChecked()){
            viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
        }else{
            viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
        }

        // Taps on the side panel are forwarded to the checkbox; performClick toggles the box
        // before calling its listener.
        viewHolder.checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.checkbox.performClick();
            }
        });


        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // v is the checkbox, so cb is v and isChecked is the state after the toggle.
                CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);

                int pos = Integer.parseInt(v.getTag().toString());

                String id = values[pos].getId();

                boolean isChecked = cb.isChecked();

                CartClass cartClass = new CartClass(getContext());

                Log.i("Test", "isChecked=" + isChecked);

                // An add is refused at 10 or more comma-separated cart entries: the box goes back
                // to unchecked and CustomAlerts shows error code 32. Otherwise the id is stored
                // with the value "true", and then the item flag and the highlight are updated to
                // match.
                if (isChecked) {
                    Log.i("Test", "Add to Cart");

                    String[] cart =  cartClass.getCart().split(",");

                    // The cart holds at most 10 items
                    if (cart.length >= 10) {
                        cb.setChecked(false);
                        final int[] errors = {32};
                        (new CustomAlerts()).setAlert((Activity) context, errors);
                    }else {

                        cartClass.addToCart(id, "true");

                        values[pos].setIsChecked(true);

                        viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
                    }
                } else {
                    // Removal clears the id from the cart, the item's flag and the highlight
                    // together.
                    cartClass.removeFromCart(id);

                    values[pos].setIsChecked(false);

                    viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));

                }

                // Sends cart information to main feed
                ((MainActivity) getContext()).badgeUpdate();

            }
        });

        return rowView;
    }

    /**
     * Ids are positions, so they are not stable across reordering.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}
