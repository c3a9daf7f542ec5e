/*
 * Renders each saved search as a row with its name and an info button, using the List that is
 * handed to ArrayAdapter. The button is visible only when the search's second JSON string holds a
 * non-empty IndustryName. Tapping it re-reads both JSON strings of that item, turns each non-empty
 * criterion into a labelled line, and shows the result in an alert dialog. The fields sArg,
 * sArgs2, message and finshJO are shared by all rows and are rewritten on every getView and every
 * tap.
 */
package priteRex.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import priteRex.Objects.SearchHistory;

import java.util.List;

import net.businessbroker.businessbroker.MainActivity;
import net.businessbroker.businessbroker.R;

import org.json.JSONException;
import org.json.JSONObject;

// A custom adapter to render the recent search list
public class RecentSearchAdapter extends ArrayAdapter<SearchHistory> {
    /**
     * Context that owns the alert dialog built in the click listener.
     */
    private Context context;
    private SearchHistory[] values;

    /**
     * Scratch state shared by every row and its listener, and overwritten by each getView and each
     * tap, so it only reflects the last item processed.
     */
    String sArg, sArgs2;
    JSONObject finshJO;
    String message = "";

    public RecentSearchAdapter(Context context, int textViewResourceId,
                               List<SearchHistory> recentSearchsList) {
        // The list goes to ArrayAdapter, which supplies getItem and getCount for it.
        super(context, textViewResourceId, recentSearchsList);
        this.context = context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so visibility, listener and text below must all be set on every call
        // to replace the previous item's state.
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.recent_search_row, null);
        }

        SearchHistory objectItem = getItem(position);
        TextView txtTitle = (TextView) rowView
                .findViewById(R.id.searchName);

       final ImageView infoBtn = (ImageView) rowView.findViewById(R.id.infoBtn);

        SearchHistory item = getItem(position);
        sArg = item.getArgs();
        sArgs2 = item.getArgs2();
        message = "";

        boolean criteria = false;

        // If sArgs2 is not valid JSON or lacks IndustryName, the exception is caught and criteria
        // stays false.
        JSONObject json2 = null;
        try {
            json2 = new JSONObject(sArgs2);
            json2.getString("IndustryName");
            if (!json2.getString("IndustryName").equals("")) {
                criteria = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // The info button is only shown for searches with a category
        if (criteria) {
            infoBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so row layout stays the same whether or not it
            // shows.
            infoBtn.setVisibility(View.INVISIBLE);
        }

        // A new listener replaces any listener on the recycled row and captures this call's
        // position, so a tap reads the item the row currently shows.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the item when tapped, because other rows' getView calls may have
                // overwritten the shared fields since this row was bound.
                SearchHistory item = getItem(position);
                sArg = item.getArgs();
                sArgs2 = item.getArgs2();
                message = "";
                Log.i("Test", "sArgs2=" + sArgs2.toString());
                infoBtn.setVisibility(View.VISIBLE);
                JSONObject json = null;
                JSONObject json2 = null;

                try {
                    json = new JSONObject(sArg);
                    json2 = new JSONObject(sArgs2);

                    Log.i("Test", "Json=" + json.toString());
                    Log.i("Test", "Json2=" + json2.toString());


                    finshJO = new JSONObject();


                    // All twelve keys are read before anything is appended: five from args2 and
                    // seven from args. A missing key throws JSONException, the message stays
                    // empty, and the dialog still opens.
                    String sIndustry = json2.getString("IndustryName");
                    String sRegion = json2.getString("RegionName");
                    String sState = json2.getString("StateName");
                    String sCounty = json2.getString("CountyName");
                    String sAskPriceLow = json.getString("AskPriceLow");
                    String sAskPriceHigh = json.getString("AskPriceHigh");
                    String sTimeFrame = json2.getString("TimeFrameName");
                    String sCity = json.getString("City");
                    String sKeyword = json.getString("Keyword");
                    String sListNumber = json.getString("ListNumber");
                    String sFranchiseResale = json.getString("FranchiseResale");
                    String sOwnerFinance = json.getString("OwnerFinance");

                    // Each non-empty value appends a label line plus a blank line in this fixed
                    // order. For example, IndustryName Retail and City Austin give "Category:
                    // Retail" followed by "City: Austin".
                    if (!sIndustry.equals("")) {
                        finshJO.put("IndustryName", sIndustry);
                        message += "Category: " + sIndustry + "\n\n";
                    }
                    if (!sRegion.equals("")) {
                        finshJO.put("RegionName", sRegion);
                        message += "Country: " + sRegion + "\n\n";
                    }
                    if (!sState.equals("")) {
                        finshJO.put("StateName", sState);
                        message += "State: " + sState + "\n\n";
                    }
                    if (!sCounty.equals("")) {
                        finshJO.put("CountyName", sCounty);
                        message += "County: " + sCounty + "\n\n";
                    }

                    if (!sAskPriceLow.equals("")) {
                        finshJO.put("AskPriceLow", sAskPriceLow);
                        message += "AskPriceLow: " + sAskPriceLow + "\n\n";
                    }
                    if (!sAskPriceHigh.equals("")) {
                        finshJO.put("AskPriceHigh", sAskPriceHigh);
                        message += "AskPriceHigh: " + sAskPriceHigh + "\n\n";
                    }
                    if (!sTimeFrame.equals("")) {
                        finshJO.put("TimeFrameName", sTimeFrame);
                        message += "TimeFrame: " + sTimeFrame + "\n\n";
                    }
                    if (!sCity.equals("")) {
                        finshJO.put("City", sCity);
                        message += "City: " + sCity + "\n\n";
                    }
                    if (!sKeyword.equals("")) {
                        finshJO.put("Keyword", sKeyword);
                        message += "Keyword:" + sKeyword + "\n\n";
                    }
                    if (!sListNumber.equals("")) {
                        finshJO.put("ListNumber", sListNumber);
                        message += "ListNumber: " + sListNumber + "\n\n";
                    }
                    if (!sFranchiseResale.equals("")) {
                        String sFranchiseResaleStr = "";
                        // Only the exact string 0 maps to No, and any other non-empty value, such
                        // as 1, maps to Yes.
                        if (sFranchiseResale.equals("0")) {
                            sFranchiseResaleStr = "No";
                            message += "Franchise Resale: No\n\n";
                        } else {
                            sFranchiseResaleStr = "Yes";
                            message += "Franchise Resale: Yes\n\n";
                        }
                        finshJO.put("FranchiseResale", sFranchiseResaleStr);
                    }
                    if (!sOwnerFinance.equals("")) {
                        String sOwnerFinanceStr = "";
                        if (sOwnerFinance.equals("0")) {
                            sOwnerFinanceStr = "No";

                            message += "Owner Finance: No\n\n";
                        } else {
                            sOwnerFinanceStr = "Yes";

                            message += "Owner Finance: Yes\n\n";
                        }

                        finshJO.put("OwnerFinance", sOwnerFinanceStr);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog needs a live window, so it is skipped while the activity returned by
                // MainActivity.getActivity() is finishing; that check does not use context.
                if(!MainActivity.getActivity().isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Search Criteria")
                            .setMessage(message)
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                // Continue has no action of its own, and the dialog closes when
                                // the button is pressed.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }

            }

        });

        // The title comes from objectItem, which is fetched at the same position as item above.
        txtTitle.setText(objectItem.getName());

        return rowView;

    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, matching the array-style ids used by the quick-fact adapter.
        return position;
    }
}
