/*
 * Adapts two maps to an ExpandableListView: listDataHeader maps each group title to a map of
 * header attributes, and listHashMap maps titles to lists of child attribute maps. Positions
 * become keys by copying a map's key set into a list and indexing it, so both maps must hold the
 * same titles and iterate them in the same order. Every attribute map is read with keys taken from
 * string resources for sensor, value, image, font color and background color, and colors and image
 * ids are strings that Integer.decode parses. getGroupView delegates text and colors to
 * setItemsValueAndFormat, then sets the arrow icon and its visibility from the child count.
 */
package prime.guardiancabin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import prime.guardiancabin.R;

public class ExpandableListAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	/**
	 * Its key order defines group positions for getGroup and getChild.
	 */
	private HashMap<String, HashMap<String, String>> listDataHeader; // header titles
	// child data keyed by header title
	private HashMap<String, List<HashMap<String, String>>> listHashMap;
 
	/**
	 * Keeps references to both maps without copying them, so later changes show once the adapter
	 * is notified.
	 */
	public ExpandableListAdapter(Context context, HashMap<String,HashMap<String, String>> listDataHeader,
			 HashMap<String, List<HashMap<String, String>>> listHashMap) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listHashMap = listHashMap;
	}
 
	@Override
	public int getGroupCount() {
		// The group count follows the header map, so the child map must hold at least as many
		// titles.
		return this.listDataHeader.size();
	}
 
	@Override
	public int getChildrenCount(int groupPosition) {

        // Indexes listHashMap's own key order while getChild indexes listDataHeader's, so the two
        // maps' keys must iterate alike for counts and children to match.
        return this.listHashMap.get(new ArrayList<>(this.listHashMap.keySet()).get(groupPosition)).size();
	}
 
	@Override
	public Object getGroup(int groupPosition) {
        // Returns the title String; a new list is built from the key set on every call.
        return new ArrayList<>(this.listDataHeader.keySet()).get(groupPosition);
	}
 
	@Override
	public Object getChild(int groupPosition, int childPosition) {
        return this.listHashMap.get(new ArrayList<>(this.listDataHeader.keySet()).get(groupPosition)).get(childPosition);
	}
 
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, consistent with hasStableIds returning false.
		return groupPosition;
	}
 
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
 
	@Override
	public boolean hasStableIds() {
		return false;
	}
 
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled view keeps its old text, colors and visibility, so everything is set again
		// below on every call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

        //you have to reset values every time
		setItemsValueAndFormat(convertView,groupPosition,isExpanded);

        ImageView imageView = convertView.findViewById(R.id.list_collapse_image);

        // The collapsed drawable is shown while the group is open and the expand drawable while it
        // is closed.
        imageView.setImageResource(isExpanded ? R.drawable.collapsed : R.drawable.expand);


		// multi value process
		// expand
        if(isExpanded){
            // Only an open group with more than one child shows the arrow and gets the turquoise
            // background; other open groups keep the background set from their header attributes.
            if(this.listHashMap.get(new ArrayList<>(this.listHashMap.keySet()).get(groupPosition)).size() > 1){
                convertView.findViewById(R.id.list_collapse_image).setVisibility(View.VISIBLE);

                convertView.setBackgroundColor((Integer.decode(String.valueOf(this.context.getColor(R.color.color_turquoise)))- 16777216));
            }
		}

		// collapse
		else if(this.listHashMap.get(new ArrayList<>(this.listHashMap.keySet()).get(groupPosition)).size() <= 1){
			// A closed group with at most one child hides its arrow but keeps its space, since
			// INVISIBLE is used rather than GONE.
			convertView.findViewById(R.id.list_collapse_image).setVisibility(View.INVISIBLE);
		}
		else{
			convertView.findViewById(R.id.list_collapse_image).setVisibility(View.VISIBLE);
		}


		return convertView; 
	}
 
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Child attributes are strings keyed by the same string resources as the header
		// attributes.
		final HashMap<String, String> child_hash = (HashMap)getChild(groupPosition, childPosition);
 
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item_exp, null);
		}
 
        // Integer.decode accepts decimal, 0x and # forms and throws NumberFormatException on a
        // malformed value, so every color and image entry must be present and numeric.
        convertView.setBackgroundColor((Integer.decode(child_hash.get(this.context.getString(R.string.ItemBackGroundColorKey)))- 16777216));

		((TextView) convertView.findViewById(R.id.list_item_sensor))
				.setText(child_hash.get(this.context.getString(R.string.ItemSensorKey)));
        ((TextView) convertView.findViewById(R.id.list_item_sensor))
                .setTextColor((Integer.decode(child_hash.get(this.context.getString(R.string.ItemFontColorKey)))- 16777216));

        ((ImageView) convertView.findViewById(R.id.list_item_image))
                .setImageResource(Integer.decode(child_hash.get(this.context.getString(R.string.ItemImageKey))));


        ((TextView) convertView.findViewById(R.id.list_item_value))
                .setText(child_hash.get(this.context.getString(R.string.ItemValueKey)));
        ((TextView) convertView.findViewById(R.id.list_item_value))
                .setTextColor((Integer.decode(child_hash.get(this.context.getString(R.string.ItemFontColorKey)))- 16777216));


		return convertView;
	}
 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable only in groups with more than one child, the same groups that
		// show an arrow.
		return this.listHashMap.get(new ArrayList<>(this.listHashMap.keySet()).get(groupPosition)).size() > 1;
	}

	private void setItemsVisibility(View convert_view, int itemsVisibility){
		convert_view.findViewById(R.id.list_header_sensor).setVisibility(itemsVisibility);
        convert_view.findViewById(R.id.list_header_image).setVisibility(itemsVisibility);
        convert_view.findViewById(R.id.list_header_value).setVisibility(itemsVisibility);
		convert_view.findViewById(R.id.list_collapse_image).setVisibility(itemsVisibility);
	}

	/**
	 * Fills the header row; when closed the title also carries a summary, e.g. title "Temp",
	 * sensor "S1", value "24" gives "Temp [S1-24]" when the show-sensor flag is set and "S1 [24]"
	 * otherwise.
	 */
	private void setItemsValueAndFormat(View convert_view,int groupPosition,boolean is_expanded){
		String header = (String) getGroup(groupPosition);
        HashMap<String, String> header_hm = this.listDataHeader.get(header);

        // load item
        ((TextView) convert_view.findViewById(R.id.lb1ListHeader)).setTypeface(null, Typeface.BOLD);
        if(!is_expanded){
            if(String.valueOf(true).equals(header_hm.get(this.context.getString(R.string.ItemSensorShowKey))) )
                header=header+" ["+header_hm.get(this.context.getString(R.string.ItemSensorKey)).trim()+"-"+header_hm.get(this.context.getString(R.string.ItemValueKey)).trim()+"]";
            else
                header=header_hm.get(this.context.getString(R.string.ItemSensorKey)).trim()+" ["+header_hm.get(this.context.getString(R.string.ItemValueKey)).trim()+"]";
        }

        ((TextView) convert_view.findViewById(R.id.lb1ListHeader)).setText(header);


        // The background comes from the header's own color attribute on every call, overwriting
        // any color left on a recycled view.
        convert_view.setBackgroundColor((Integer.decode(header_hm.get(this.context.getString(R.string.ItemBackGroundColorKey)))- 16777216));

        ((ImageView) convert_view.findViewById(R.id.list_header_image))
                .setImageResource(Integer.decode(header_hm.get(this.context.getString(R.string.ItemImageKey))));


        ((TextView) convert_view.findViewById(R.id.list_header_value))
                .setText(header_hm.get(this.context.getString(R.string.ItemValueKey)));
        ((TextView) convert_view.findViewById(R.id.list_header_value))
                .setTextColor((Integer.decode(header_hm.get(this.context.getString(R.string.ItemFontColorKey)))- 16777216));



        // When the sensor is shown its label gets the status_ok color; otherwise the text is
        // cleared, because a recycled view may still hold another group's label.
        if(String.valueOf(true).equals(header_hm.get(this.context.getString(R.string.ItemSensorShowKey))) ){
            ((TextView) convert_view.findViewById(R.id.list_header_sensor))
                    .setText(header_hm.get(this.context.getString(R.string.ItemSensorKey)));
            ((TextView) convert_view.findViewById(R.id.list_header_sensor))
                    .setTextColor((Integer.decode(String.valueOf(this.context.getColor(R.color.status_ok)))- 16777216));
        }
        else{
            ((TextView) convert_view.findViewById(R.id.list_header_sensor))
                    .setText("");
        }




	}
}
