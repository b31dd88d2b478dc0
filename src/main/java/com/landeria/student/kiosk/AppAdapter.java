/*
 * Turns a list of AppEntry objects into icon-and-label tiles. setData stores the list and also
 * adds it to the ArrayAdapter, and getView builds or reuses a TextView for each position. Tile
 * size, text size and padding depend on a boolean resource read once in the constructor. The two
 * fonts are loaded from assets once and shared by every tile.
 */
package com.landeria.student.kiosk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landeria.student.R;
import com.landeria.student.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;

public class AppAdapter extends ArrayAdapter<AppEntry> {
	/**
	 * getView indexes this list, while the item count comes from ArrayAdapter's own list; setData
	 * fills both so that they stay in step.
	 */
	private ArrayList<AppEntry> appEntries;
	private Context context;
	private boolean isTablet;
	private Typeface HelveticaNeue_Light, HelveticaNeue_CondensedBold;

	public AppAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		// True selects the 128x128 tile in getView, false the 96x96 one.
		this.isTablet = context.getResources().getBoolean(R.bool.isGTSevenInch);
		this.HelveticaNeue_Light = Typeface.createFromAsset(context.getAssets(),"HelveticaNeue-Light.otf");
		this.HelveticaNeue_CondensedBold = Typeface.createFromAsset(context.getAssets(),"HelveticaNeue-CondensedBold.otf");
	}

	public void setData(ArrayList<AppEntry> apps) {
		if (apps != null) {
			Log.d("Apploader", "Set data");
			appEntries = apps;
			this.addAll(apps);
			Log.d("Apploader", "GetCount" + getCount());
		}

	}

	@Override
	public void addAll(Collection<? extends AppEntry> appEntries) {

		super.addAll(appEntries);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView appView;
		if (convertView == null) {
			appView = new TextView(context);

		} else {
			appView = (TextView)convertView;
		}

		// Reads the list set by setData rather than getItem, so setData must have run before any
		// view is requested.
		AppEntry entry = appEntries.get(position);
		// This getIcon call already triggers AppEntry's lazy icon load, so the next getIcon
		// returns the cached drawable.
		Log.d("Apploader", entry.getIcon().toString() + entry.getLabel());
		Drawable originalDrawable = entry.getIcon();
		// The icon is scaled to 64x64 pixels whatever the screen density.
		Bitmap originalbitmap = CommonUtils.getBitmap(originalDrawable);
		Bitmap scaledbitmap =Bitmap.createScaledBitmap(originalbitmap, 64, 64, true);
		// Set as the top compound drawable, so the icon sits above the centred label.
		appView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), scaledbitmap), null, null);
		appView.setText(entry.getLabel());
		appView.setGravity(Gravity.CENTER);
		appView.setMinLines(1);
		appView.setMaxLines(2);
		appView.setPadding(11, 8, 11, 2);
		appView.setTypeface(HelveticaNeue_Light);
		appView.setTextSize(14);
		appView.setTextColor(Color.rgb(255, 255, 255));

		// These values override the text size and padding set above: the larger layout keeps size
		// 14 and padding 11,8,11,2, the smaller one uses size 10 and 5 on every side.
		if(isTablet) {
			appView.setLayoutParams(new AbsListView.LayoutParams(128, 128));
			appView.setTextSize(14);
		}
		else {
			appView.setLayoutParams(new AbsListView.LayoutParams(96, 96));
			appView.setTextSize(10);
			appView.setPadding(5, 5, 5, 5);
		}


		return appView;

	}

}
