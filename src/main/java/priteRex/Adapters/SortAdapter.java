/*
 * Turns an array of Sort objects into list rows: each row comes from the list_item_sort layout, is
 * reused when the list hands it back, and shows the Sort's name in its sortName text view.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import priteRex.Objects.Sort;

import net.businessbroker.businessbroker.R;

// A custom adapter to render the sort list
public class SortAdapter extends ArrayAdapter<Sort> {
    private Context context;
    private Sort[] values;

    public SortAdapter(Context context, int textViewResourceId,
                       Sort[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        // The count comes from the same array given to the constructor, so null slots still count
        // as rows.
        return values.length;
    }

    @Override
    public Sort getItem(int position){
        return values[position];
    }

    @Override
    public long getItemId(int position){
        // The position is used as the id, so an id keeps pointing at the same Sort only while the
        // array is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A recycled row already holds a sortName view, so only a new row needs inflating.
        if (rowView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = mInflater.inflate(R.layout.list_item_sort, null);
        }

        TextView txtTitle = (TextView) rowView.findViewById(R.id.sortName);

        // A slot left null by a failed parse shows an empty row.
        if (values[position] != null) {
            txtTitle.setText(values[position].getName());
        } else {
            txtTitle.setText("");
        }

        return rowView;
    }
}
