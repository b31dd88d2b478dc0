/*
 * Builds one launcher page as a fixed table of app cells. The page index and font size travel in
 * the fragment arguments, and the page's apps come from the shared App.appList. The table's row
 * and column counts, width and text size depend on the device-size resource flags. Each filled
 * cell carries the app's package name in its tag, and tapping it asks the package manager for that
 * package's launch intent and starts it. Cells past the end of the page's list are added empty, so
 * every row keeps the same column count. The lifecycle overrides only log and call the superclass.
 */
package com.landeria.student.students;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.kiosk.AppEntry;

import java.util.ArrayList;

public class LauncherFragment extends Fragment {
	public static final String APP_LIST = "APP_LIST";
	public static final String FONT_SIZE = "FONT_SIZE";
	private ArrayList<AppEntry> appList;
	private ArrayList<TextView> textViewList;
	private int appListIndex;
	private int pageIndex;
	private Typeface HelveticaNeue_Light;
	private Typeface HelveticaNeue_CondensedBold;
	private int width;
	private int height;
	private TableLayout table;
	private boolean isTenInch;
	private boolean is7inch;
	private int textsize;
	private int fontSize;

	/**
	 * Phones use 5 rows at density 1.6 or above and 4 below it; tablets use ROWS with COLS_LAND,
	 * and phones use COLS_PORT.
	 */
	private static final int ROWS_PORT = 5;
	private static final int ROWS_PORTL = 4;
	
	private static final int ROWS = 3;
	private static final int COLS_PORT = 4;
	private static final int COLS_LAND = 6;
	
	/**
	 * Fragment arguments are kept when the fragment is re-created, so the page index and font size
	 * go through the Bundle rather than constructor fields.
	 */
	public static LauncherFragment newInstance(int index, int fontSize) {
		LauncherFragment f = new LauncherFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(APP_LIST, index);
		args.putInt(FONT_SIZE, fontSize);
		f.setArguments(args);

		return f;
	}

	public LauncherFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.gc();
		// Typefaces are loaded from assets again each time the view is created.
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
			// An index beyond the outer list leaves appList null, and the page then shows only
			// empty cells.
			if(App.appList.size() > pageIndex){	
				appList = App.appList.get(pageIndex);
			}
		}

		// This prevent the app crash when appList is null.
		if (appList == null) {
			appList = new ArrayList<AppEntry>();
		}

		Log.d("Launcher fragment", "Page: " + pageIndex + " No. of App = "
				+ appList.size());
		Log.d("Launcher fragment", "Page " + pageIndex + " onCreateView");

		View launcherPage = inflater.inflate(R.layout.launcher_page, container,
				false);
		isTenInch = getResources().getBoolean(R.bool.isTenInch);
		is7inch = getResources().getBoolean(R.bool.isGTSevenInch);
		int rows;
		int cols;

		// set height
		height = 128;

		int horizontalPadding = 11;
		int verticalPadding = 8;
		
		// set width depends on different screen size
		float density = getResources().getDisplayMetrics().density;

		if (this.isTenInch) {
			// Width is in pixels, so at density 2.0 this is 1800. The phone branch uses a raw 350
			// with no density scaling.
			width = (int) (900 * density);
			textsize = fontSize;
			
			rows = ROWS;
			cols = COLS_LAND;
		} else if (this.is7inch) {
			horizontalPadding = 5;
			
			width = (int) (650 * density);
			textsize = fontSize;
			
			rows = ROWS;
			cols = COLS_LAND;
		} else { // 4 inches (android phone)

			cols = COLS_PORT;
			
			if (density < 1.6) {
				rows = ROWS_PORTL;
			} else {
				rows = ROWS_PORT;
			}

			width = 350;
			
			// The cast truncates: a font size of 18 gives 14.4, so 14.
			textsize = (int) (fontSize * 0.80);
		}

		Log.d("Launcher fragment", "font size" + textsize);
		launcherPage.setMinimumWidth(width);

		table = (TableLayout) launcherPage.findViewById(R.id.app_icon_table);
		table.setStretchAllColumns(true);
		RelativeLayout.LayoutParams layout;
		// On tablets the table has a fixed width and is centred between the space_above and
		// space_below views; on phones it fills the parent.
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
		
		table.setLayoutParams(layout);
		table.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		// appListIndex walks the page's list across all cells row by row, so a page shows at most
		// rows times cols apps, for example 18 on a tablet. Later entries on the same page are
		// never shown.
		appListIndex = 0;
		
		textViewList = new ArrayList<TextView>();
		
		for (int i = 0; i < rows; i++) {
			// row
			TableRow row = new TableRow(getActivity());
			TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
					width, height, 1f);
			row.setLayoutParams(rowParams);
			row.setGravity(Gravity.CENTER);
			row.setHorizontalGravity(Gravity.CENTER);
			// col
			for (int j = 0; j < cols; j++) {
				TextView cell = new TextView(getActivity());
				// if the index has reached the end of appList, add an empty
				// cell so that nothing is shown in the remaining icons.
				if (appListIndex >= appList.size()) {
					cell.setGravity(Gravity.CENTER);
					cell.setMinLines(2);
					cell.setMaxLines(2);
					cell.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 2);
					cell.setHeight(100);
					row.addView(cell);
					// Advancing the index for empty cells too keeps it past the end, so every
					// remaining cell is also empty.
					appListIndex++;
				} else {
					// Final so the click listener below can read this entry's package name.
					final AppEntry item = appList.get(appListIndex);

					cell.setCompoundDrawablesWithIntrinsicBounds(null,
							item.getIcon(), null, null);
					cell.setText(item.getLabel());
					cell.setGravity(Gravity.CENTER);
					cell.setMinLines(2);
					cell.setMaxLines(2);
					cell.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 2);
					cell.setTypeface(HelveticaNeue_Light);
					// setTextSize with one argument reads its value in scaled pixels, while this
					// maximum width and the paddings are raw pixels.
					cell.setMaxWidth(80);

					// set the text size
					cell.setTextSize(textsize);
					
					// set the color of the text
					cell.setTextColor(Color.rgb(255, 255, 255));
					cell.setClickable(true);

					// The tag is the only link between the view and its app; onClick reads it back
					// to find the launch intent.
					cell.setTag(item.getPackageName());
					
					cell.setShadowLayer(4f, 1f, 1f, Color.parseColor("#FF000000"));

					cell.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							// A package with no launcher activity yields a null intent, and the
							// tap then does nothing.
							Intent myIntent = getActivity().getPackageManager().getLaunchIntentForPackage(v.getTag().toString());
							
							Log.d("Launcher Fragment", "view Tag " + v.getTag().toString());
							
							if(myIntent != null){
								
								try {
									Log.d("Launcher fragment", "Page: " + pageIndex + " start the app" + v.getTag().toString());
									// Entries named exactly "com.landeria.student" are never started
									// from here. Any exception thrown by startActivity is logged.
									if(!item.getPackageName().equals("com.landeria.student"))
										startActivity(myIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

					row.addView(cell);
					appListIndex++;

				}
			}
			table.addView(row);
		}

		Log.d("Launcher fragment", "Page: " + pageIndex + " No. of App = "
				+ appList.size());
		
		return launcherPage;
	}

	@Override
	public void onStart() {
		Log.d("Launcher fragment", "page " + pageIndex + " onstart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("Launcher fragment", "page " + pageIndex + " onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("Launcher fragment", "page " + pageIndex + " onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("Launcher fragment", "page " + pageIndex + " onstop");

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("Launcher fragment", "page " + pageIndex + " onDestroyView");

		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		Log.d("Launcher fragment", "page " + pageIndex + " onDestroy");

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("Launcher fragment", "page " + pageIndex + " onDetach");
		super.onDetach();
	}

}
