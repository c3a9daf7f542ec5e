/*
 * Fills a list of past inquiries, where each row shows a shortened name, a price line and a date
 * rewritten as MM/dd/yyyy. Items are read through the base ArrayAdapter list given to the
 * constructor, and a row view is reused whenever the list supplies one. The item's isFranchise
 * text chooses the price label: exactly "true" gives "Cash Required", and anything else gives
 * "Asking Price".
 */
package priteRex.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.InquiryHistory;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.businessbroker.businessbroker.R;

public class InquiryHistoryAdapter extends ArrayAdapter<InquiryHistory> {
    private Context context;
	private InquiryHistory[] values;

    public InquiryHistoryAdapter(Context context, int location, List<InquiryHistory> values) {
       super(context, location, values);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	View viewRow = convertView;
        // Inflation only happens when there is no view to recycle. Because every row uses the same
        // layout, a reused view can be refilled safely.
        if (viewRow== null) {
            LayoutInflater MInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewRow= MInflater.inflate(R.layout.list_item_inquiry, null);
        }
        InquiryHistory item = getItem(position);
        TextView nameTv = (TextView) viewRow.findViewById(R.id.franName);
        String name = item.getName();
        // A name longer than 30 characters keeps its first 29 and gains "...", so a 40-character
        // name is shown as 32 characters.
        if(name.length() > 30)
        {
        	name = name.substring(0, 29)+"...";
        }
        nameTv.setText(name);
        TextView investmentTv = (TextView) viewRow.findViewById(R.id.investment);
        String investment= item.getInvestment();
        NumberFormat numFormat = NumberFormat.getNumberInstance(); 
        if(item.getIsFranchise().equals("true"))
        {
        	 // A dollar sign is added only when the value is neither "Not Disclosed" nor already
        	 // contains "$". For example, "50,000" becomes "Cash Required: $50,000" while
        	 // "$50,000" is kept as is.
        	 if(investment.equals("Not Disclosed"))
             {
         		investmentTv.setText("Cash Required: "+investment);
             }
         	 else if(investment.contains("$"))
             {
         		investmentTv.setText("Cash Required: "+investment);
             }
         	 else
        	 {
         		investmentTv.setText("Cash Required: $"+investment);
        	 }
        }
        else
        {
       	 // These are the same three cases as above, with the "Asking Price" label used for items
       	 // that are not franchises.
       	 if(investment.equals("Not Disclosed"))
         {
     		investmentTv.setText("Asking Price: "+investment);
         }
     	 else if(investment.contains("$"))
         {
     		investmentTv.setText("Asking Price: "+investment);
         }
     	 else
    	 {
     		investmentTv.setText("Asking Price: $"+investment);
    	 }
       }
        TextView dateTv = (TextView) viewRow.findViewById(R.id.dateText);
        String date = item.getDate();
        // The input pattern matches the text that Date.toString() produces. A date stored in any
        // other form fails to parse, so the row shows blank date text.
        String after = formateDateFromstring("EEE MMM d HH:mm:ss z yyyy","MM/dd/yyyy",date);
        Log.i("Test", "after="+after);
        dateTv.setText(after);
        return viewRow;
    }
    
    /**
     * The input is read with English day and month names, as Date.toString() writes them; the
     * output uses the device locale. A ParseException yields "" rather than null.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.US);
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());

        try {

            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);
            Log.i("Test", "parsed="+parsed);
            Log.i("Test", "outputDate="+outputDate);
        } catch (ParseException e) {
        	 Log.i("Test", "ParseException="+e);
        }

        return outputDate;

    }
   
    
    
    @Override
    public long getItemId(int position) {
       // Item ids are simply list positions.
       return position;
    }

}//end
