/*
 * Builds the rows of a list of Lead results, where each lead is either a section header or an
 * entry with a name and a success or failure icon. The lead's getHeader text picks the kind of
 * row: exactly "false" gives an entry row, and any other value gives a separator row holding the
 * name. On entry rows, tapping the details text opens a dialog showing the lead's message.
 */
package priteRex.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import priteRex.Fragments.ConformationFragmentMuti;
import priteRex.Objects.Lead;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

public class ConformationAdapter extends ArrayAdapter<Lead> {
	private Context context;
	private Lead[] values;
	private SparseBooleanArray mCheckStates;
	
	public ConformationAdapter(Context context, int location, Lead[] values, ConformationFragmentMuti confoFragment){
		super(context, location, values);
        this.context = context;
        this.values = values;
	}
	
	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is discarded, because header and
        // entry rows use different layouts and a recycled view could be the wrong kind.
        View rowView = convertView;
        LayoutInflater MInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.i("Test", "View="+convertView);
        Log.i("Test", "adapterValues="+values[position].getHeader());
        // This is a string comparison, so a header of "FALSE" or "0" is treated as a separator,
        // and a null header throws here.
        if(values[position].getHeader().equals("false"))
		{
        	rowView = MInflater.inflate(R.layout.list_item_conformation, null);
		}
		else
		{
			rowView = MInflater.inflate(R.layout.list_item_conformation_seperator, null);
		}
		
		
		if(values[position].getHeader().equals("false"))
		{
			Log.i("Test", "values="+values[position].getHeader());
			Log.i("Test", "values="+values[position].getFBOID());
			Log.i("Test", "values="+values[position].getFranName());
			Log.i("Test", "values="+values[position].getMessage());
			TextView nameTxt = (TextView) rowView.findViewById(R.id.franNameText);
			nameTxt.setText(values[position].getFranName());
			ImageView checkImg = (ImageView) rowView.findViewById(R.id.checkImg);
			TextView details = (TextView) rowView.findViewById(R.id.details);
			if(values[position].getStatus().equals("success"))
			{
				checkImg.setImageResource(R.drawable.statussuccess);
				// A zero height hides the details text on successful leads, so the message link is
				// only visible on failed rows.
				details.setHeight(0);
			}
			else
			{
				checkImg.setImageResource(R.drawable.statusfail);
			}
			
			details.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
			    	// The dialog is only built while the main activity is not finishing, because a
			    	// dialog needs a live window to attach to.
			    	if(!MainActivity.getActivity().isFinishing())
			        {
			    		new AlertDialog.Builder(getContext()).setMessage(values[position].getMessage()).setPositiveButton(
	                            "Continue", new DialogInterface.OnClickListener() {
	                                // The button only dismisses the dialog, which AlertDialog does
	                                // by itself, so the handler has nothing more to do.
	                                public void onClick(DialogInterface dialog, int whichButton) {
	  
	                                }
	                            }).show();
	  
			        }
				}
			});//end listener
			
		}
		
		else
		{
			Log.i("Test", "values="+values[position].getHeader());
			Log.i("Test", "values="+values[position].getFBOID());
			Log.i("Test", "values="+values[position].getFranName());
			Log.i("Test", "values="+values[position].getMessage());
			// Separator rows show the franchise-name field as their heading text.
			TextView sepTxt = (TextView) rowView.findViewById(R.id.sepText);
			sepTxt.setText(values[position].getFranName());
		}
        return rowView;
	}
}//end
