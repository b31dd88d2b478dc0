/*
 * Launcher-style tile showing an app name and icon with a remove button. Each tile registers
 * itself in a static weak set, so a long press on any tile reveals the remove button on every live
 * non-system tile at once. Tapping a shown remove button passes the tile's name and package to the
 * callback's delete method, and the callback decides what removal means.
 */
package com.landeria.student.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeria.student.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AppIcon extends RelativeLayout implements View.OnClickListener {

	
	public interface AppViewCallback{
		public void delete(String name, String pkgName);
	}

	
	TextView app_name;	
	ImageView app_icon;
	ImageView reomve_btn;
	String appName;
	String packageName;
	String appIcon;
	boolean isSystem;
	private Context context;
	AppViewCallback callback;
	
	/**
	 * Created lazily by addToList and null until the first icon is built. It holds the tiles
	 * weakly, so tiles that no screen shows any more are collected with their context.
	 */
	private static Set<AppIcon> appIconList;
	
	public AppIcon(Context context, String appName, String packageName, AppViewCallback callback){
		// Uses a hardware layer only outside edit mode, so the layout editor's preview still
		// renders.
		super(context);if(!isInEditMode()){setLayerType(View.LAYER_TYPE_HARDWARE, null);}
		
		this.callback = callback;
		this.context = context;
		this.appName = appName;
		this.packageName = packageName;
		loadView(this.context);
		app_name.setText(appName);
		addToList(this);
		// Runs before setSystem can be called, so every tile starts with its button hidden and the
		// long-press listener installed.
		showRemoveButton(false);
	}
	
	private static void addToList(AppIcon appIcon){
		if(appIconList == null){
			appIconList = Collections.newSetFromMap(new WeakHashMap<AppIcon, Boolean>());
		}
		
		appIconList.add(appIcon);
	}
	
	public static void toggleAllRemoveButton(boolean show){
		if(appIconList==null){
			return;
		}
		
		for(AppIcon icon : appIconList){
			// System tiles are skipped, so their button stays hidden.
			if(!icon.isSystem){
				icon.showRemoveButton(show);
			}
		}
	}
		
	private void loadView(Context context){		
		View view = inflate(context, R.layout.view_app_icon, this); 
		app_name = (TextView) view.findViewById(R.id.app_name);
		app_icon = (ImageView) view.findViewById(R.id.app_icon);
		reomve_btn = (ImageView) view.findViewById(R.id.reomve_btn);
		app_name.setShadowLayer(4, 1, 1, Color.parseColor("#ff000000"));
		app_name.setGravity(Gravity.CENTER_HORIZONTAL);
		app_name.setTextColor(Color.rgb(255, 255, 255));
		// Exactly two lines, so tiles with short and long names keep the same height.
		app_name.setMinLines(2);
		app_name.setMaxLines(2);
		// Width is in pixels.
		app_name.setWidth(120);
		
	}
	
	public void showRemoveButton(boolean show){
		if(show){			
			reomve_btn.setVisibility(View.VISIBLE);
			reomve_btn.setOnClickListener(this);
			// The long-press listener installed while the button was hidden stays in place.
			this.setOnClickListener(null);
		}else{
			// INVISIBLE keeps the button's space, so the tile does not resize when the button is
			// toggled.
			reomve_btn.setVisibility(View.INVISIBLE);
			reomve_btn.setClickable(false);
			
			setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					toggleAllRemoveButton(true);
					return true;
				}
			});
		}
	}
	
	public void setTextSize(int size){
		if(app_name != null){
			app_name.setTextSize(size);
		}
	}
	
	public void setSystem(boolean isSystem){
		this.isSystem = isSystem;
	}
	
	public void setText(String text){
		if(app_name != null){
			app_name.setText(text);
		}
	}
	
	public void setImage(Drawable drawable){
		if(app_icon != null){
			app_icon.setImageDrawable(drawable);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == reomve_btn){
			if(this.callback != null){				
				callback.delete(appName, this.packageName);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// The set exists at this point because the constructor filled it.
		if(appIconList.contains(this)){
			appIconList.remove(this);
		}
		super.finalize();
	}

	public boolean isRemoveable() {
		return reomve_btn.getVisibility() == View.VISIBLE ? true : false;
	}
	
	
}
