/*
 * Shows the user's saved list, mixing separator rows with entry rows that have a title, a price
 * line and a checkbox tied to the cart. Ticking a box adds the entry to the CartClass cart by the
 * franchise or non-franchise path, unless the cart already holds 10 items. Unticking removes it.
 * Each change also stores the checked flag on the list item, so a rebuilt row shows the right
 * state. After every change the activity's badge is refreshed, and on phones the owning fragment's
 * badge is refreshed as well.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Fragments.MyListFragment;
import priteRex.Objects.MyListResults;

import java.text.NumberFormat;
import java.util.ArrayList;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

public class MyListAdapter extends ArrayAdapter<MyListResults> {
    private Context context;
	private ArrayList<MyListResults> values;
	private SparseBooleanArray mCheckStates;
	MyListFragment fragmentAdp;
	public CheckBox checkBox;
    /**
     * The fragment is kept so that badgeUpdate2 can be called on it from phone layouts.
     */
    public MyListAdapter(Context context, int location, ArrayList<MyListResults> values, MyListFragment FragmentAdp){
       super(context, location, values);
       this.context = context;
       this.values = values;
       fragmentAdp = FragmentAdp;
       }

    @Override
    public int getCount() {
       return values.size();
    }

    @Override
    public MyListResults getItem(int position) {
       return values.get(position);
    }
    
    /**
     * Only the stored flag is cleared. The view argument is not used, so a visible checkbox
     * changes only when its row is redrawn.
     */
    public void setUnchecked(int position, View view) {
    	 Log.i("Test", "pos="+position);
    	 Log.i("Test", "Hit Uncheck method");
    	 values.get(position).setIsChecked(false); 
    }
    
	/**
	 * This is the same diagonal estimate as in the keyword adapter: 6.6 inches or more counts as a
	 * tablet, and any error gives false.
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

   public  View getView(int position,  View convertView, final ViewGroup parent){
	   LayoutInflater MInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

	      // rows are never recycled: separator and list rows use different layouts
	      convertView = null;
	      Log.i("test", "convertView="+convertView);
		  // A new holder is built on every call and stored as the row's tag. It is filled for both
		  // kinds of row, but only entry rows use it below.
		  ViewHolder viewHolder = new ViewHolder();
             if(values.get(position).getIsSeparator().equals("true"))
             {
           	  convertView = MInflater.inflate(R.layout.list_item_mylist_seperator, null);
           	  TextView sepText = (TextView) convertView.findViewById(R.id.sepText);
           	  sepText.setText(values.get(position).getfTitle());
           	  MainActivity.getActivity().Logger("Header="+values.get(position).getfTitle());
             }
             else
             {
           	  convertView = MInflater.inflate(R.layout.list_item_my_list, null);
             }
		   viewHolder.name = (TextView) convertView.findViewById(R.id.franName);
		   viewHolder.investment    = (TextView) convertView.findViewById(R.id.FranInvestment);
		   viewHolder.image       = (ImageView) convertView.findViewById(R.id.FranLogo);
		   viewHolder.checkbox    = (CheckBox) convertView.findViewById(R.id.checkBox);
		   convertView.setTag(viewHolder);
		   if (!values.get(position).getIsSeparator().equals("true")) {
		   if (viewHolder != null)
		   {
		   Log.i("test", "title="+values.get(position).getfTitle());
		   if(values.get(position).getfTitle() != null)
		   {
		   if (values.get(position) != null) {
			   if (viewHolder.name != null) {
				   viewHolder.name.setText(values.get(position).getfTitle());
			   }
		   }
		   }
		   
		   Log.i("test", "viewHolder="+viewHolder);
		   Log.i("test", "viewHolder.checkbox="+viewHolder.checkbox);
		   Log.i("test", "position="+position);
		   Log.i("test", "viewHolder.checkbox="+viewHolder.checkbox);
		   // The position is stored on the checkbox so the click handler can tell which item was
		   // tapped. The handler reads it back with parseInt.
		   viewHolder.checkbox.setTag( position);
		   viewHolder.checkbox.setChecked(values.get(position).getIsChecked());

		   viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    
		    	// v is the clicked checkbox, and findViewById on a view whose id matches returns
		    	// that same view.
		    	CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
			    int pos = Integer.parseInt(v.getTag().toString());
			    String fId =  values.get(pos).getfId();
			    // A CheckBox toggles before its click listener runs, so this value is already the
			    // new state.
			    boolean isChecked = cb.isChecked();
			    CartClass cc = new CartClass(getContext());
			    if(isChecked) {
			    	boolean canAdd = true;
			    	 
			    	// The cart is a comma-separated string, so its size is the number of pieces;
			    	// "a,b,c" gives 3. At 10 or more, the tick is undone, an alert is shown, and
			    	// nothing is added.
			    	int cartSize = cc.getCart().split(",").length;
			    	if(cartSize >= 10)
			    	{
			    		cb.setChecked(false);
			    		int[] type = {32};
			    		CustomAlerts alert = new CustomAlerts();
			    		alert.setAlert((Activity) context, type);
			    		canAdd = false;
			    		
			    	}
			    	if(canAdd)
			    	{
				    	values.get(pos).setIsChecked(true);
				    	if(values.get(pos).getIsFranchise().equals("true")) {
				    		cc.addToCartFranchise(fId, fId, values.get(pos).getfTitle(), values.get(pos).getfMinInvestment(), getContext());
				    	} else {
				    		cc.addToCart(fId, "true");
				    	}
			    	}
			    } 
			    else  {
			    	// Removal uses the same franchise split as adding, so an item leaves through
			    	// the same path it entered by.
			    	if(values.get(pos).getIsFranchise().equals("true")) {
			    		cc.removeFromCartFranchise(fId, getContext());
			    	} else {
			    		cc.removeFromCart(fId);
			    	}
			    	values.get(pos).setIsChecked(false);
			    }
			    // Tablets refresh only the activity badge, while phones refresh the fragment's
			    // badge first and then the activity's.
			    if(isTablet())
                {
                	((MainActivity) getContext()).badgeUpdate();
                }
                else
                {
             	   fragmentAdp.badgeUpdate2();
                    ((MainActivity) getContext()).badgeUpdate();
                }
		    }//end onClick
		   }//end CheckBoxlistener
		   );
		   NumberFormat numFormat = NumberFormat.getNumberInstance();
		   String investment = "Not Disclosed";
		   // A value that already contains "$" is shown as is. A number above zero is formatted
		   // with grouping in the device locale, so "250000" becomes "$250,000" in a US locale.
		   // Zero, a negative value or non-numeric text stays "Not Disclosed".
		   if(values.get(position).getfMinInvestment().contains("$"))
           {
		   		investment = values.get(position).getfMinInvestment();
           }
           else
       	    {
      	      try {
      	    	  if(Double.valueOf(values.get(position).getfMinInvestment()) > 0)
      	          {
      	    		investment = "$"+numFormat.format(Double.valueOf(values.get(position).getfMinInvestment()));
      	          }
      	      }catch(NumberFormatException nfe) {
      	    	//ignore
      	      }
       	  }
           // Exactly "true" gives the franchise label, and any other value gives "Asking Price".
           if(values.get(position).getIsFranchise().equals("true"))
           {
        	   viewHolder.investment.setText("Cash Required: "+investment);
           }
           else
           {
        	   viewHolder.investment.setText("Asking Price: "+investment);
           }

		   // On phones, the fragment badge is also refreshed every time an entry row is drawn, not
		   // only after a click.
		   if(!isTablet())
           {
        	   fragmentAdp.badgeUpdate2();
           }
		  return convertView;
		  } else {
			  return convertView;
		  }
       }//end if values not header
		   else
		   {
		      // Separator rows are returned with only their heading text set.
		      return convertView;
		   }
}//end getView method
   
	  @Override
     public long getItemId(int position){
        return position;
     }
	  
	  private static class ViewHolder {
		    TextView name;
		    TextView investment;
		    ImageView image;
		    CheckBox checkbox;
		 }
	  
	 

	
}
