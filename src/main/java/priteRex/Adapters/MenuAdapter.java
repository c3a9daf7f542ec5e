/*
 * Builds the rows of a navigation menu from MenuListItem entries. Each entry is either a section
 * heading in white text or an item with a title and an icon. The inflater is fetched once in the
 * constructor. A fresh row is then inflated on every call, because the two kinds of row use
 * different layouts.
 */
package priteRex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.businessbroker.businessbroker.MenuListItem;
import net.businessbroker.businessbroker.R;

public class MenuAdapter extends ArrayAdapter<MenuListItem>{
	private LayoutInflater vi;
	private Context context;
	private ArrayList<MenuListItem> items;

    public MenuAdapter(Context context, ArrayList<MenuListItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        MenuListItem i = items.get(position);
        // For a null item, convertView is returned unchanged, and it may itself be null.
        if (i != null) {
            if (i.isSection) {
            	// Section rows are given no click or long-click handling, so they do not behave
            	// like menu entries.
            	v = vi.inflate(R.layout.list_item_section, null);
            	v.setOnClickListener(null);
        		v.setOnLongClickListener(null);
        		v.setLongClickable(false);
        		final int sectionColor = parent.getResources().getColor(R.color.white);
            	final TextView sectionView = (TextView)v.findViewById(R.id.list_item_section_text);
        		sectionView.setText(i.title);
        		sectionView.setTextColor(sectionColor);
            } else 
            {
                v = vi.inflate(R.layout.list_item_entry, null);
                TextView title = (TextView)v.findViewById(R.id.list_item_entry_title);
                ImageView image = (ImageView) v.findViewById(R.id.imgIcon);
                if (title != null) {
                      title.setText(i.title);
                }
                if(image!=null)
                {
                	// icon holds a drawable resource id, which is passed straight to
                	// setImageResource.
                	image.setImageResource(i.icon);
                }
                title.setText(i.title);
              
            }
        }
        return v;
    }
}
