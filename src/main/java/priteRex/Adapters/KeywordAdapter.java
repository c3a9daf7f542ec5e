/*
 * Lists keyword search results, where each row shows a result's title from the keyword row layout.
 * The count and the items come from the array passed to the constructor, and item ids are
 * positions. A row view is reused whenever the list supplies one, which works because every row
 * has the same layout.
 */
package priteRex.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import priteRex.Objects.KeywordResult;

import net.businessbroker.businessbroker.R;

public class KeywordAdapter extends ArrayAdapter<KeywordResult> {
	private Context context;
	private KeywordResult[] values;
	private SparseBooleanArray mCheckStates;
	public CheckBox checkBox;

	public KeywordAdapter(Context context, int location, KeywordResult[] values){
		super(context, location, values);
        this.context = context;
        this.values = values;
	}
	
	@Override
     public int getCount() {
        return values.length;
     }
	 
	@Override
     public KeywordResult getItem(int position) {
        return values[position];
     }
	 
    	@Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
    	    View rowView = convertView;
    	    // The tablet check only runs when a new row has to be inflated.
    	    if (rowView == null) {
                LayoutInflater MInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(isTablet())
                {
                	rowView = MInflater.inflate(R.layout.list_item_keyword, null);
                }
                else
                {
                	rowView = MInflater.inflate(R.layout.list_item_keyword, null);
                }
            }
    		TextView nameText = (TextView) rowView.findViewById(R.id.keywordText);
    		nameText.setText(values[position].getfTitle());

          	return rowView;
		}
    	
    	/**
    	 * Estimates the screen diagonal in inches from the pixel counts and the per-axis dpi, and
    	 * treats 6.6 inches or more as a tablet. For example, a 1080x1920 screen at 420 dpi
    	 * measures about 2.57 by 4.57 inches, a diagonal of roughly 5.2, so it returns false. Any
    	 * error also leaves the result false.
    	 */
    	public boolean isTablet(){
        boolean xlarge=false;
 		try {
 			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
 			   float yinch = metrics.heightPixels/metrics.ydpi;
 			   float xinch = metrics.widthPixels/metrics.xdpi;
 			   double diagonalinch = Math.sqrt(xinch*xinch + yinch*yinch);
 			   if (diagonalinch >= 6.6){
 			    	xlarge = true;
 					}
 			} catch (Throwable t) {
 			
 			}
 			return xlarge;
 	}
     

	@Override
     public long getItemId(int position){
        return position;
     }
 
	
}
