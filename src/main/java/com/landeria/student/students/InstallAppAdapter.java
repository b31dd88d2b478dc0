/*
 * Shows a list of installable apps. Each row of the install_app_list layout gets the entry's name
 * in a light typeface, with its icon scaled to 96 by 96 pixels on the left, and the row's button
 * text gets the same typeface. The adapter keeps the list reference it was given, so that list's
 * size and order drive getCount, getItem and getView.
 */
package com.landeria.student.students;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landeria.student.R;

import java.util.ArrayList;

public class InstallAppAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, not copied; getCount and getView read it on every call.
	 */
	private ArrayList<InstallAppEntry> installAppList;
	private LayoutInflater inflater;
	private Context context;
	private Typeface HelveticaNeue_Light;
	private Typeface HelveticaNeue_CondensedBold;
	
    public InstallAppAdapter(Context c, ArrayList<InstallAppEntry> installAppList) {
    
    	this.context = c;
    	
    	this.installAppList = installAppList;
    	
    	HelveticaNeue_Light = Typeface.createFromAsset(c.getAssets(),
				"HelveticaNeue-Light.otf");
		HelveticaNeue_CondensedBold = Typeface.createFromAsset(c.getAssets(),
				"HelveticaNeue-CondensedBold.otf");
    }

    public int getCount() {
    	return installAppList.size();
    }

    
    public Object getItem(int position) {
		return installAppList.get(position );
    }

    
    public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
    }

    
    // inflate (or reuse) the row view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
    	 
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	InstallAppEntry entry = installAppList.get(position);
    	
    	// A recycled row already has the layout, so only new rows are inflated. Everything below
    	// is set again because a recycled row may still show another entry.
    	if (convertView == null){
            
	    	convertView = inflater.inflate(R.layout.install_app_list, null);
    	} 
		
    	TextView itemTextView = (TextView)convertView.findViewById(R.id.install_app_entry);
		itemTextView.setText(entry.getAppName());
		itemTextView.setTypeface(HelveticaNeue_Light);


		Bitmap iconbm = entry.getAppIcon();
		if(iconbm != null){
			Bitmap scaledbmp = Bitmap.createScaledBitmap(iconbm, 96, 96, true);
			BitmapDrawable appicon = new BitmapDrawable(this.context.getResources(), scaledbmp);    
			itemTextView.setCompoundDrawablesWithIntrinsicBounds(appicon, null, null, null);
		}else{
			// Clearing the drawable keeps a recycled row from showing a previous entry's icon when
			// this entry has none.
			itemTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		itemTextView.setPadding(11, 8, 11, 0);
		itemTextView.setTextSize(15f);
			
		TextView buttonInfoTextView = (TextView)convertView.findViewById(R.id.install_app_buttons);
		buttonInfoTextView.setTypeface(HelveticaNeue_Light);

		return convertView;
    }

}
