/*
 * Turns an array of Testimonial objects into list rows. Each getView call inflates
 * list_item_testimonial, writes the author's name after a dash, and renders the testimonial text
 * as HTML. It also logs the raw testimonial through MainActivity's Logger. isTablet estimates the
 * physical screen diagonal from the display metrics.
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

import priteRex.Objects.Testimonial;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

public class TestimonialAdapter extends ArrayAdapter<Testimonial>{
    /**
     * Used by the inherited getContext path only indirectly; the rows take their data from the
     * values array below.
     */
    private Context context;
    private priteRex.Objects.Testimonial[] values;

    public TestimonialAdapter(Context context, int textViewResourceId,
                                    priteRex.Objects.Testimonial[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        // The count and the items come from the array kept here, and the item id is the position.
        return values.length;
    }

    @Override
    public priteRex.Objects.Testimonial getItem(int position){
        return values[position];
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    // Data object type + ViewHolder
    private static class ViewHolder {
        TextView data;
        TextView name;
    }

    // getView is the one that is in charge of drawing the modify the view for the one created
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a new row are made on every call, and convertView is never reused.
        final ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater)
                this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isTablet();
        View rowView;

        // With a null parent, the layout_ attributes on the XML root are not resolved against the
        // list.
        rowView = inflater.inflate(R.layout.list_item_testimonial, null);


        holder.name = rowView.findViewById(R.id.title);
        holder.data = rowView.findViewById(R.id.data);

        MainActivity.getActivity().Logger("values[" + position + "].getData()=" + values[position].getTestimonal());

        // Set author name
        holder.name.setText("—" + values[position].getName());

        //check sdk value
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.data.setText(Html.fromHtml(values[position].getTestimonal(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.data.setText(Html.fromHtml(values[position].getTestimonal()));
        }

        rowView.setTag(holder);
        return rowView;
    }

    /**
     * Estimates the diagonal in inches by dividing the pixel size by the dots per inch on each
     * axis, then counts 6.6 inches or more as a tablet. For example, 1200x1920 px at 240 dpi gives
     * 5 x 8 inches, a diagonal of about 9.43, so the result is true. 1080x1920 px at 440 dpi gives
     * about 2.45 x 4.36, a diagonal near 5.0, so the result is false.
     */
    public boolean isTablet(){
        boolean isTablet = false;
        try{
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            if(size >= 6.6){
                isTablet = true;
            }
        } catch (Throwable t) {
        }
        return isTablet;
    }
}
