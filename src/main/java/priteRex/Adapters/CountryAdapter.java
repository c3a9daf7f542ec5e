/*
 * Supplies Country entries to a spinner, drawing each one as a single line of black 12-sp text
 * with the country name. The closed view and the drop-down rows are built the same way, except
 * that drop-down rows also get a bordered background.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.Country;

import net.businessbroker.businessbroker.R;

public class CountryAdapter extends ArrayAdapter<Country>{
	private Context context;
	private Country[] values;
	
	 public CountryAdapter(Context context, int location, Country[] values){
	  super(context, location, values);
	  this.context = context;
      this.values = values;
	 }
	 
	 @Override
     public int getCount(){
        // The count and the items come from the array passed to the constructor, and item ids are
        // simply positions.
        return values.length;
     }
	 
	 @Override
     public Country getItem(int position){
        return values[position];
     }
	 
	 @Override
     public long getItemId(int position){
        return position;
     }
	 
	 @Override
	 public View getView(int position, View convertView, final ViewGroup parent) {
        // A new TextView is created on every call and convertView is ignored. The 100-pixel right
        // padding leaves blank space after the name.
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getName());
        label.setTextSize(12);
        label.setPadding(0, 0, 100, 0);
        label.setSingleLine();
        return label;
	 }
	 
	 @Override
     public View getDropDownView(int position, View convertView,ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getName());
        label.setTextSize(12);
        label.setPadding(0, 0, 100, 0);
        label.setSingleLine();
	    label.setBackgroundResource(R.drawable.border_no_corner);
        return label;
     }
	 
}
