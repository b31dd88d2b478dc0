/*
 * Feeds a ViewPager with one LauncherGridFragment per page of apps. The page count comes from the
 * list set through setData, and each fragment reads its own page from App.appList. Fragments that
 * are currently instantiated are tracked by position, so getStoredFragment can return the live
 * one.
 */
package com.landeria.student.students;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.crittercism.app.Crittercism;
import com.landeria.student.App;
import com.landeria.student.kiosk.AppEntry;

import java.util.ArrayList;

public class LauncherPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private ArrayList<ArrayList<AppEntry>> appEntryList;
	private FragmentManager fm;
    SparseArray<Fragment> stroredFragments = new SparseArray<Fragment>();
    private int fontSize;

	public LauncherPagerAdapter(Context context, FragmentManager fm) {
		super(fm);

		this.context = context;
		this.fm = fm;

	}

	/**
	 * App.appList wins whenever it is non-null, and the argument is then ignored. setData must be
	 * called before getCount, since appEntryList starts out null.
	 */
	public void setData(ArrayList<ArrayList<AppEntry>> appEntryList, int fontSize) {
		
		if(App.appList != null){
			this.appEntryList = App.appList;
		}else{
			this.appEntryList = appEntryList;
		}
		this.fontSize = fontSize;

	}

	@Override
	public Fragment getItem(int position) {

		return LauncherGridFragment.newInstance(position, fontSize);
		
	}

	@Override
	public int getCount() {

		return appEntryList.size();
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        stroredFragments.put(position, fragment);
        return fragment;
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is removed before the superclass call, so the map drops it even if that call
		// fails. An IllegalStateException is logged as a handled exception with the reporting
		// library instead of being thrown.
		stroredFragments.remove(position);
		try{
			super.destroyItem(container, position, object);
		}catch (IllegalStateException ex) { 
			Crittercism.logHandledException(ex);}
    }
	
	public Fragment getStoredFragment(int position) {
        return stroredFragments.get(position);
    }
	
	public FragmentManager getFragmentManager(){
		
		return fm;
	}
}
