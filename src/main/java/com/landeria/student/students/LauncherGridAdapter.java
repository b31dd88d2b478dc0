/*
 * Supplies grid cells for a page of apps. Each cell is a plain TextView showing the app's icon
 * above its label, with white text, a dark shadow and a light typeface. Padding and text size come
 * from the params array given by the caller. The item list can be swapped through setItems or
 * setItemsList, after which notifyDataSetChanged is needed for the grid to redraw.
 */
package com.landeria.student.students;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landeria.student.kiosk.AppEntry;

import java.util.ArrayList;

public class LauncherGridAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private ArrayList<AppEntry> items;
    /**
     * getView indexes this from 0 to 4, so it needs at least five entries.
     */
    private int[] params;
    Context context;
    
	int width = 100;
	int height= 160;
    
	private final Typeface HelveticaNeue_Light;
	

    public LauncherGridAdapter(Context context, ArrayList<AppEntry> items, int[] params) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        this.context = context;
        this.items = items;
        HelveticaNeue_Light = Typeface.createFromAsset(context.getAssets(),"HelveticaNeue-Light.otf");     
        this.params = params;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<AppEntry> getItems() {
        return items;
    }
    
    public void setItems(ArrayList<AppEntry> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
    
    @Override
    public Object getItem(int position) {
        if (items != null) {
            // Out-of-range positions and a null list give null instead of throwing.
            if (position >= 0 && position < getCount()) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (items != null) {
            if (position >= 0 && position < getCount()) {
                // Ids come from the package name's hash, so they follow the app rather than its
                // position. Two entries with the same package name share an id.
                return items.get(position).getPackageName().hashCode();
            }
        }
        return 0;
    }
    
    public void setItemsList(ArrayList<AppEntry> items){
    	this.items = items;
    }

    // params: left, top, right, bottom padding and text size
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView holder;
        AppEntry entry = items.get(position);

        if (convertView == null) {
        	// Styling is applied only when a cell is created and recycled cells keep it, so
        	// changes to params reach only new cells.
        	holder = new TextView(context);
        	holder.setGravity(Gravity.CENTER);
        	holder.setMinLines(2);
        	holder.setMaxLines(2);
        	holder.setPadding(params[0], params[1], params[2], params[3]);
			holder.setTypeface(HelveticaNeue_Light);
			holder.setMaxWidth(80);

			// set the text size
			holder.setTextSize(params[4]);
			// set the color of the text
			holder.setTextColor(Color.rgb(255, 255, 255));
			holder.setShadowLayer(4f, 1f, 1f, Color.parseColor("#FF000000"));
			
        } else {
        	holder = (TextView) convertView;
        }

        // bind the entry every time, since recycled views may show another app
        holder.setCompoundDrawablesWithIntrinsicBounds(null, entry.getIcon(), null, null);
        holder.setText(entry.getLabel());

        return holder;

    }
    
    public void setItemWidth(int width){
    	this.width = width;
    }
    
    public void setItemHeight(int height){
    	this.height = height;
    }

}
