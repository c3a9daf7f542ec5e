/*
 * Supplies Category names to a spinner, building a new single-line black TextView on each call
 * rather than reusing convertView. The closed spinner shows 12sp text, while the open list shows
 * 15sp text on a bordered background, and both keep 100 pixels of right padding.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.Category;

import net.businessbroker.businessbroker.R;

public class SpinAdapter extends ArrayAdapter<Category>{

    private Context context;
    private Category[] values;

    public SpinAdapter(Context context, int textViewResourceId, Category[] values) {
        super(context, textViewResourceId, values);

        this.context = context;
        this.values = values;

    }

    public int getCount()
    {
        return values.length;
    }

    public Category getItem(int i)
    {
        return values[i];
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * setTextSize with a float uses sp units, but setPadding takes raw pixels, so the right gap
     * does not scale with screen density.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        TextView tv = new TextView(context);

        tv.setTextColor(context.getResources().getColor(R.color.black));

        tv.setText(values[i].getCategory());

        tv.setTextSize(12.0f);

        tv.setPadding(0,0,100,0);

        tv.setSingleLine();

        return tv;
    }

    /**
     * Differs from getView only in the larger text and the border background, so each dropdown
     * entry is drawn as a separate bordered cell.
     */
    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
        TextView tv = new TextView(context);

        tv.setTextColor(context.getResources().getColor(R.color.black));

        tv.setText(values[i].getCategory());

        tv.setTextSize(15.0f);

        tv.setPadding(0,0,100,0);

        tv.setSingleLine();
        tv.setBackgroundResource(R.drawable.border_no_corner);

        return tv;
    }
}
