/*
 * Loads, off the main thread, the installed apps the kiosk may show, as AppEntry objects sorted by
 * label. The allow list and block list come from the constructor; loadInBackground filters
 * installed packages by them and by whether the package has a launch intent. The loader callbacks
 * keep the last result in installedList, deliver it again on start, and force a new load when
 * there is no result or the content has changed.
 */
package com.landeria.student.kiosk;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLoader extends AsyncTaskLoader<ArrayList<AppEntry>> {
	private ArrayList<String> allowedApps;
	private ArrayList<String> blackList;
	private ArrayList<AppEntry> installedList;

	public AppLoader(Context context, ArrayList<String> packageNames, ArrayList<String> blockApps) {
		super(context);
		allowedApps = packageNames;
		blackList = blockApps;
	}

	@Override
	public ArrayList<AppEntry> loadInBackground() {
		// Flags also include packages that are uninstalled but kept, and disabled components,
		// before filtering.
		List<ApplicationInfo> appInfoList = getContext().getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES|PackageManager.GET_DISABLED_COMPONENTS);

		Log.d("No. of apps", appInfoList.size() + "");
		Context context = getContext();
		ArrayList<AppEntry> items = new ArrayList<AppEntry>(appInfoList.size());
		for (int j = 0; j < appInfoList.size(); j++) {
			AppEntry appEntry = new AppEntry(context,appInfoList.get(j));
			appEntry.loadLabel(context);
			appEntry.loadPackageName(context);

			// Adds the package when it is on the allow list and launchable. With a null allow list
			// neither branch adds anything, so the result is empty.
			if(allowedApps != null && allowedApps.contains(appEntry.getPackageName())&&getContext().getPackageManager().getLaunchIntentForPackage(appInfoList.get(j).packageName)!=null
					) {
				items.add(appEntry);
			}
			// an empty allow list means every launchable app except the blacklisted ones
			if (allowedApps != null && allowedApps.isEmpty()){
				if(getContext().getPackageManager().getLaunchIntentForPackage(appInfoList.get(j).packageName)!=null)
					items.add(appEntry);
				// blackList is read only here, so it must be non-null whenever the allow list is
				// empty. remove uses Object equality, so it drops only the entry added just above.
				if(blackList.contains(appEntry.getPackageName()))
					items.remove(appEntry);
			}
			// Sorting inside the loop repeats the sort for each package; the final order matches a
			// single sort after the loop.
			Collections.sort(items);

		}

		Log.d("No. of Entries", items.size() + "");
		return items;
	}

	@Override
	public void deliverResult(ArrayList<AppEntry> apps) {
		Log.d("Apploader", "delieverResult");
		if (isReset()) {
			// An async query came in while the loader is reset
			if (apps != null) {
				onReleaseResources(apps);
			}
		}
		
		// Kept so onStartLoading can deliver it again without reloading.
		installedList = apps;
		
		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results
			super.deliverResult(apps);
		} 

		if (apps != null) {
			onReleaseResources(apps);
		}
			
	
		
	}

	@Override
	protected void onStartLoading() {
		Log.d("Apploader", "startloading");
		// Delivers the cached list immediately, then reloads only if the content changed or there
		// is nothing cached.
		if (installedList != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(installedList);
		}
		
		if(takeContentChanged() || installedList == null){
			forceLoad();
		}
		
	}
	
	@Override
	protected void onStopLoading() {
		Log.d("Apploader", "stoploading");
		cancelLoad();
	}
	
	@Override
	public void onCanceled(ArrayList<AppEntry> data) {
		Log.d("Apploader", "canceled");
		super.onCanceled(data);
		onReleaseResources(data);
		
	}
	
	/**
	 * Cancels any running load and drops the cached list, so the next start loads from scratch.
	 */
	@Override
	protected void onReset() {
		Log.d("Apploader", "reset");
		onStopLoading();
		if(installedList != null){
			onReleaseResources(installedList);
			installedList = null;
		}
		
	}
	
	/**
	 * Hook for freeing the resources of a result; here it only logs.
	 */
	protected void onReleaseResources(ArrayList<AppEntry> apps) {
		Log.d("Apploader", "releaseResource");
	}

	

}
