/*
 * Turns an array of Video objects into thumbnail rows. getView uses a screen-diagonal estimate to
 * pick a tablet or a phone row layout. It then finds the row's ImageView and asks the
 * PicassoTrustAll loader to fill it from the video's image URL, with a grey logo as the
 * placeholder. A new row is built on every call.
 */
package priteRex.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import priteRex.Classes.PicassoTrustAll;
import priteRex.Objects.Video;

import net.businessbroker.businessbroker.R;

public class VideoAdapter extends ArrayAdapter<Video>{
    private Context context;
    /**
     * The count and the items come from this array, and the item id is the position.
     */
    private priteRex.Objects.Video[] values;

    public VideoAdapter(Context context, int textViewResourceId,
                                    priteRex.Objects.Video[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        return values.length;
    }

    @Override
    public priteRex.Objects.Video getItem(int position){
        return values[position];
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    // Data object type + ViewHolder
    private static class ViewHolder {
        ImageView img;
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

        // The tablet row layout is used when isTablet reports a diagonal of at least 6.6 inches.
        if (isTablet()){
            // A null parent means the layout_ attributes on the XML root are not resolved against
            // the list.
            rowView = inflater.inflate(R.layout.list_item_video_tablet, null);
        } else {
            rowView = inflater.inflate(R.layout.list_item_video, null);
        }

        holder.img = (ImageView) rowView.findViewById(R.id.video);

        holder.img = (ImageView) rowView.findViewById(R.id.video);
        rowView.setTag(holder);

        // Get thumbnail and load with Picasso
        PicassoTrustAll.getInstance(context).load(values[position].getImageUrl()).placeholder(R.drawable.navbarlogogrey).into(holder.img);

        return rowView;
    }

    /**
     * Pixel counts are ints divided by float dpi, so the division does not truncate. For example,
     * 720x1280 px at 320 dpi gives 2.25 x 4 inches and a diagonal of about 4.59, which is below
     * 6.6 and so false. 800x1280 px at 160 dpi gives 5 x 8 inches and about 9.43, which is true.
     * Any Throwable leaves the result false.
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
