/*
 * Builds one launcher page as a scrolling grid. The page index and font size come from the
 * fragment arguments, and the page's apps come from the shared App.appList. LauncherGridAdapter
 * draws the cells, with padding and text size packed into an int array. Column count, page width
 * and text size depend on the device-size resource flags. Tapping a cell looks up the tapped entry
 * in the same list the adapter holds and starts that package's launch intent. The lifecycle
 * overrides only log and call the superclass.
 */
package com.landeria.student.students;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.kiosk.AppEntry;
import com.landeria.student.utils.CommonUtils;

import java.util.ArrayList;

public class LauncherGridFragment extends Fragment {
	public static final String APP_LIST = "APP_LIST";
	public static final String FONT_SIZE = "FONT_SIZE";
	private ArrayList<AppEntry> appList;
	private int appListIndex;
	private int pageIndex;
	private Typeface HelveticaNeue_Light;
	private Typeface HelveticaNeue_CondensedBold;
	private int width;
	private int height;
	private boolean isTenInch;
	private boolean is7inch;
	private int textsize;
	private int fontSize;
	
	private GridView gridView;
	private int screenWidth;
	private int screenHeight;
	private LauncherGridAdapter gridAdapter;

	private static final int ROWS_PORT = 4;
	private static final int ROWS_PORTL = 4;
	
	private static final int ROWS = 3;
	private static final int COLS_PORT = 4;
	private static final int COLS_LAND = 6;
	
	App myApp ;
	
	public static LauncherGridFragment newInstance(int index, int fontSize) {
		LauncherGridFragment f = new LauncherGridFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(APP_LIST, index);
		args.putInt(FONT_SIZE, fontSize);
		f.setArguments(args);
		Log.d("Gridview fragment", "LauncherGridFragment");
		return f;
	}

	public LauncherGridFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the Application object needs the fragment to be attached to its activity, which
		// it is by the time onCreate runs.
		myApp = (App) getActivity().getApplication();
		Log.d("Gridview fragment", "onCreateView");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.gc();
		Log.d("GridView", "onCreateView");
		HelveticaNeue_Light = Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-Light.otf");
		HelveticaNeue_CondensedBold = Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-CondensedBold.otf");

		// the appList is passed in by argument.
		Bundle args = getArguments();
		pageIndex = args.getInt(APP_LIST);
		fontSize = args.getInt(FONT_SIZE);
		// Set up the appList source depends on the page.

		if (App.appList != null) {
			// A page index past the outer list leaves appList null, so the grid is empty.
			if(App.appList.size() > pageIndex){	
				appList = App.appList.get(pageIndex);
			}
		}

		// This prevent the app crash when appList is null.
		if (appList == null) {
			appList = new ArrayList<AppEntry>();
		}

		Log.d("GridView fragment", "Page: " + pageIndex + " No. of App = "
				+ appList.size());
		Log.d("GridView fragment", "Page " + pageIndex + " onCreateView");

		View launcherPage = inflater.inflate(R.layout.launcher_grid, container,
				false);
		// Both flags are resource booleans, so the branch taken follows the resource qualifiers
		// for the current device.
		isTenInch = getResources().getBoolean(R.bool.isTenInch);
		is7inch = getResources().getBoolean(R.bool.isGTSevenInch);

		// set height
		height = 128;

		int horizontalPadding = 11;
		int verticalPadding = 8;
		
		// set width depends on different screen size
		float density = getResources().getDisplayMetrics().density;

		if (this.isTenInch) {
			Log.d("LauncherGridFragment", "isTenInch");	
			// Pixels: 900 at density 1.0 and 1800 at 2.0. The phone width of 350 is not scaled by
			// density.
			width = (int) (900 * density);
			textsize = fontSize;
		} else if (this.is7inch) {
			Log.d("LauncherGridFragment", "is7inch");
			horizontalPadding = 5;
			
			width = (int) (650 * density);
			textsize = fontSize;
		} else { // 4 inches (android phone)
			width = 350;
			
			// Phones get 60 percent of the font size, truncated, so 20 gives 12.
			textsize = (int) (fontSize * 0.60);
		}

		Log.d("Launcher fragment", "font size" + textsize);
		launcherPage.setMinimumWidth(width);

		gridView = (GridView) launcherPage.findViewById(R.id.app_icon_grid);
		gridView.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams layout;
		
		screenWidth = CommonUtils.getScreenWidth(getActivity());
		screenHeight = CommonUtils.getScreenHeight(getActivity());

		// Column width is a quarter of the screen width in every case, even when six columns are
		// set; with a 1080-pixel screen that is 270.
		gridView.setColumnWidth(screenWidth/4);
		// Tablets get six columns and phones four. The row count is not fixed, and the grid
		// scrolls with its vertical scroll bar hidden.
		if (this.isTenInch || this.is7inch) {
			gridView.setNumColumns(COLS_LAND);
		}else{
			gridView.setNumColumns(COLS_PORT);
		}
		// On tablets the grid has the fixed width computed above and is centred between
		// space_above and space_below; on phones it fills its parent.
		if (this.isTenInch || this.is7inch) {

			layout = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addRule(RelativeLayout.ABOVE, R.id.space_below);
			layout.addRule(RelativeLayout.BELOW, R.id.space_above);

		} else {

			layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL);

		}
		
		gridView.setLayoutParams(layout);
		appListIndex = 0;
		
		// Both horizontal paddings use the same value, the bottom padding is fixed at 2, and the
		// text size comes last, matching the order the adapter reads.
		int[] params = new int[5];
		params[0] = horizontalPadding;
		params[1] = verticalPadding;
		params[2] = horizontalPadding;
		params[3] = 2;
		params[4] = textsize;
		
		// The application context outlives this fragment, so the adapter holds no reference to the
		// activity.
		gridAdapter = new LauncherGridAdapter(getActivity().getApplicationContext() , appList, params);
		// With a 1080 by 1920 screen, items are 265 wide and 305 high.
		gridAdapter.setItemWidth(screenWidth / 4 - 5);
		gridAdapter.setItemHeight(screenHeight / 6 - 15);
		
		gridView.setAdapter(gridAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes appList directly, which works because the adapter was given
				// this same list object.
				Intent appIntent = getActivity().getPackageManager()
						.getLaunchIntentForPackage(
								appList.get(position)
										.getPackageName());
				Log.d("Item clicked","view  " + appList.get(position).getPackageName());
				// A package with no launcher activity has no launch intent, and the tap is then
				// ignored.
				if (appIntent != null) {

					try {
						Log.d("Launcher fragment",
								"Page: " + pageIndex + " start the app"
										+ appList.get(position).getPackageName());
						// Entries named exactly "com.landeria.student" are never started, and
						// exceptions from startActivity are logged.
						if(!appList.get(position).getPackageName().equals("com.landeria.student"))
							startActivity(appIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		
		
		
		Log.d("Gridview fragment", "Page: " + pageIndex + " No. of App = "
				+ appList.size());
		
		
		return launcherPage;
	}

	@Override
	public void onStart() {
		Log.d("Gridview fragment", "page " + pageIndex + " onstart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("Gridview fragment", "page " + pageIndex + " onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("Gridview fragment", "page " + pageIndex + " onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("Gridview fragment", "page " + pageIndex + " onstop");

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("Gridview fragment", "page " + pageIndex + " onDestroyView");

		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		Log.d("Gridview fragment", "page " + pageIndex + " onDestroy");

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("Gridview fragment", "page " + pageIndex + " onDetach");
		super.onDetach();
	}

	
	int REQUEST_UNINSTALL = 1996;
	private String packageToDelete = null;
	
}
