/*
 * Supplies Investment ranges to a spinner, drawing each one's investment text in black at 12 sp.
 * Unlike the other spinner adapters, it adds no padding and no single-line limit. Drop-down rows
 * differ from the closed view only by their bordered background.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.Investment;

import net.businessbroker.businessbroker.R;

public class LeadInvestmentAdapter extends ArrayAdapter<Investment>{
	 private Context context;
	 private Investment[]   values;
	 
	 public LeadInvestmentAdapter(Context context, int location, Investment[] values){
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
        // A new TextView is created on every call and convertView is ignored.
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getInvestment());
        label.setTextSize(12);
        return label;
	 }
	 
	 @Override
     public View getDropDownView(int position, View convertView,ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.black));
        label.setText(values[position].getInvestment());
        label.setTextSize(12);
        label.setBackgroundResource(R.drawable.border_no_corner);
        return label;
     }
	 
	
}
