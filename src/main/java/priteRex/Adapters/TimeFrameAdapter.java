/*
 * Feeds a fixed array of TimeFrame objects to a spinner and draws every entry as a new black
 * single-line TextView showing getName(). The closed spinner uses 15sp text, and the open list
 * uses 18sp text with a bordered background.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.TimeFrame;

import net.businessbroker.businessbroker.R;

public class TimeFrameAdapter extends ArrayAdapter<TimeFrame> {
    private Context context;
    /**
     * The count, the items and every label are read from this array, and the item id is the
     * position.
     */
    private TimeFrame[] values;

    public TimeFrameAdapter(Context context, int textViewResourceId,
                                TimeFrame[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        return values.length;
    }

    @Override
    public TimeFrame getItem(int position){
        return values[position];
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call; convertView is never reused.
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getName());
        label.setTextSize(15);
        // setPadding takes raw pixels, so the 200-pixel right gap is the same size in pixels on
        // every screen density.
        label.setPadding(0,0,200,0);
        label.setSingleLine();
        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // This builds the same label as getView with larger text, so open-list rows stand out from
        // the closed spinner.
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getName());
        label.setTextSize(18);
        label.setPadding(0,0,200,0);
        label.setSingleLine();
        // Only the dropdown rows get the bordered background.
        label.setBackgroundResource(R.drawable.border_no_corner);
        return label;
    }
}
