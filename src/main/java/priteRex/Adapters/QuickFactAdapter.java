/*
 * Binds an array of QuickFact name and data pairs to list rows, giving even and odd positions
 * different row layouts. Count, item and id all come straight from the array passed to the
 * constructor, and the position is used as the id. getView parses each item's data text as HTML
 * before showing it. isTablet estimates the screen diagonal in inches from the display metrics.
 */
package priteRex.Adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.QuickFact;

import net.businessbroker.businessbroker.R;

public class QuickFactAdapter extends ArrayAdapter<QuickFact>{

    private static class ViewHolder {
        TextView name;
        TextView data;
    }
    private Context context;
    /**
     * Backing array indexed directly by position in getCount, getItem and getView, so every
     * position must be below its length.
     */
    private QuickFact[] values;

    public QuickFactAdapter(Context context, int textViewResourceId,
                            QuickFact[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.values = objects;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public QuickFact getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so row 0 has id 0 and row 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = null;
        // A new holder and row are built on every call without reading convertView, and the holder
        // is stored as the row's tag at the end.
        final ViewHolder holder = new ViewHolder();
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Rows alternate between two layouts
        if(isTablet()){
            // Positions 0, 2 and 4 get list_item_qfacts2 and positions 1, 3 and 5 get
            // list_item_qfacts.
            if (position %2 == 0)
                rowView = mInflater.inflate(R.layout.list_item_qfacts2, null);
            else
                rowView = mInflater.inflate(R.layout.list_item_qfacts, null);
        }else{
            if (position %2 == 0)
                rowView = mInflater.inflate(R.layout.list_item_qfacts2, null);
            else
                rowView = mInflater.inflate(R.layout.list_item_qfacts, null);

        }
        // Both row layouts must contain views with the ids title and data, or the setText calls
        // below throw NullPointerException.
        holder.name = (TextView) rowView.findViewById(R.id.title);
        holder.data = (TextView) rowView.findViewById(R.id.data);


        holder.name.setText(values[position].getName());
        // From API 24 the flag form of fromHtml is used with legacy mode, and the one-argument
        // form is the only one that older releases provide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.data.setText(Html.fromHtml(values[position].getData(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.data.setText(Html.fromHtml(values[position].getData()));
        }

        rowView.setTag(holder);

        return rowView;
    }

    // Treats screens with a diagonal of at least 6.6 inches as tablets
    public boolean isTablet() {
        // Any failure while reading the metrics leaves this false, so an error counts as a
        // non-tablet screen.
        boolean output = false;
        try {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Pixels divided by dots per inch gives inches per side. For example, 1080 by 1920
            // pixels at 440 dpi is about 2.45 by 4.36 inches, a diagonal near 5.0, which is below
            // 6.6.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            if (size >= 6.6)
                output = true;
        } catch (Throwable t) {

        }
        return output;
    }


}
