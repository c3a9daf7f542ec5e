/*
 * Feeds a fixed array of State objects to a spinner and draws every entry as a new black
 * single-line TextView showing getState(). The closed spinner uses 12sp text, and the open list
 * uses 15sp text with a bordered background.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.State;

import net.businessbroker.businessbroker.R;

public class StateSpinAdapter extends ArrayAdapter<State> {
    /**
     * Kept so getView and getDropDownView can build TextViews and look up the colour resource.
     */
    private Context context;
    private priteRex.Objects.State[] values;

    public StateSpinAdapter(Context context, int textViewResourceId,
                                priteRex.Objects.State[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        // The count and the items are read from the array kept here, and the item id is simply the
        // position.
        return values.length;
    }

    @Override
    public priteRex.Objects.State getItem(int position){
        return values[position];
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is never reused, so no view is
        // recycled between entries.
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getState());
        label.setTextSize(12);
        // setPadding takes raw pixels, so this 100-pixel right gap does not scale with screen
        // density.
        label.setPadding(0,0,100,0);
        label.setSingleLine();
        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // This builds the same label as getView but with larger text and a border, so rows in the
        // open list look different from the closed spinner.
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getState());
        label.setTextSize(15);
        label.setPadding(0,0,100,0);
        label.setSingleLine();
        // Only dropdown rows get this background; the closed view has none.
        label.setBackgroundResource(R.drawable.border_no_corner);
        return label;
    }
}
