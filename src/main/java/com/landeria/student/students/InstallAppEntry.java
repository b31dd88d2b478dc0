/*
 * Holds one installable app's name, package name, market link and icon. The icon comes either as a
 * bitmap or as a link, depending on which constructor is used.
 */
package com.landeria.student.students;

import android.graphics.Bitmap;

import java.io.Serializable;

public class InstallAppEntry implements Serializable {

	private static final long serialVersionUID = -5191971946123649735L;
	
	private Bitmap appIcon;
	private String marketLink;
	private String packageName;
	private String appName;
	private String appIconLink;
	
	/**
	 * appIconLink stays null with this constructor.
	 */
	public InstallAppEntry(Bitmap appIcon, String marketLink, String packageName, String appName){
		this.appIcon = appIcon;
		this.marketLink = marketLink;
		this.packageName = packageName;
		this.appName = appName;
	}
	
	/**
	 * The bitmap stays null here until setAppIcon is called, so InstallAppAdapter shows such a row
	 * without an icon.
	 */
	public InstallAppEntry(String appIconLink, String marketLink, String packageName, String appName){
		this.appIconLink = appIconLink;
		this.marketLink = marketLink;
		this.packageName = packageName;
		this.appName = appName;
	}
	
	public void setAppIcon(Bitmap appIcon){
		this.appIcon = appIcon; 
	}
	
	public void setMarketLink(String marketLink){
		this.marketLink = marketLink;
	}
	
	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	public void setAppName(String appName){
		this.appName = appName;
	}
	
	public void setIconLink(String link){
		this.appIconLink = link;
	}

	public Bitmap getAppIcon(){
		return appIcon;
	}
	
	public String getMarketLink(){
		return marketLink;
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public String getAppName(){
		return appName;
	}
	
	/**
	 * Returns null for entries built with the bitmap constructor unless setIconLink was called.
	 */
	public String getIconLink(){
		return appIconLink;
	}	
}
