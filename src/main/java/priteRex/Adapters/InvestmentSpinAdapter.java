/*
 * Supplies Investment ranges to a spinner, drawing each one's investment text as a single line of
 * black text. The closed view uses 12 sp, while drop-down rows use 15 sp with a bordered
 * background.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.Investment;

import net.businessbroker.businessbroker.R;

public class InvestmentSpinAdapter extends ArrayAdapter<Investment>{
	 private Context context;
	 private Investment[]   values;
	 
	 public InvestmentSpinAdapter(Context context, int location, Investment[] values){
	  super(context, location, values);
	  this.context = context;
      this.values = values;
	 }
	 
	 @Override
     public int getCount() {
        // The count and the items come from the array passed to the constructor, and item ids are
        // simply positions.
        return values.length;
     }
	 
	 @Override
     public Investment getItem(int position) {
        return values[position];
     }
	 
	 @Override
     public long getItemId(int position) {
        return position;
     }
	 
	 @Override
	 public View getView(int position, View convertView, final ViewGroup parent) {
        // A new TextView is created on every call and convertView is ignored. The 100-pixel right
        // padding leaves blank space after the text.
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getInvestment());
        label.setTextSize(12);
        label.setPadding(0, 0, 100, 0);
        label.setSingleLine();
        return label;
	 }
	 
	 @Override
     public View getDropDownView(int position, View convertView,ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getInvestment());
        label.setTextSize(15);
        label.setPadding(0, 0, 100, 0);
        label.setSingleLine();
	    label.setBackgroundResource(R.drawable.border_no_corner);
        return label;
     }
	 

	
}
