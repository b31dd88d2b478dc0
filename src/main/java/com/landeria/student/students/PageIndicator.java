/*
 * Builds a row of page-indicator bars, one clickable cell per page, and appends them to the given
 * TableRow. Each cell is a square RelativeLayout holding a thin bar, and the bar's drawable marks
 * whether its page is the current one. A click on a cell reports that cell's page index to the
 * listener. The static indicatorList is replaced on every call and holds only the bars of the
 * latest row.
 */
package com.landeria.student.students;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.landeria.student.R;

import java.util.ArrayList;

public class PageIndicator {

	private static ArrayList<ImageView> indicatorList;

	/**
	 * Cells go after any views the row already has; with indicatorNum of zero nothing is added and
	 * the row is only invalidated.
	 */
	public static void createIndicator(Context context,TableRow indicatorTableRow, int currentIndex, int indicatorNum, final LauncherSwipeActivity.OnIndicatorClickedListener listener) {

		int i;
		Log.d("fragLoader", indicatorNum+"");
		indicatorList = new ArrayList<ImageView>();
		for (i = 0; i < indicatorNum; i++) {
			Log.d("fragLoader", indicatorNum+"");
			indicatorList.add(new ImageView(context));
			// A final copy of i, so each click listener reports its own page.
			final int page = i;
			ImageView indicator = indicatorList.get(i);
			RelativeLayout.LayoutParams indParams;

			int marginUp = 30;
			int widthInDp = 60;
			int heightInDp = 6;

			float density = context.getResources().getDisplayMetrics().density;

			RelativeLayout iconLayout = new RelativeLayout(context);
			TableRow.LayoutParams iconParams;

			// A density strictly above 1.5 widens both bar and cell. At 2.0 a 70 by 6 bar sits in
			// a 70 by 70 cell, while at exactly 1.5 the bar is 60 by 6 in a 60 by 60 cell.
			if (density > 1.5) {
				widthInDp = 70;

				indParams = new RelativeLayout.LayoutParams(widthInDp,heightInDp);
				iconParams = new TableRow.LayoutParams(widthInDp, widthInDp);
			} else {
				indParams = new RelativeLayout.LayoutParams(widthInDp,heightInDp);
				iconParams = new TableRow.LayoutParams(widthInDp, widthInDp);
			}

			// The top margin of 30 places the bar lower down inside its cell.
			indParams.setMargins(8, marginUp, 8, 0);
			indicator.setLayoutParams(indParams);

			iconLayout.setLayoutParams(iconParams);

			if (i == currentIndex)
				indicator.setBackgroundResource(R.drawable.bar_selected);
			else
				indicator.setBackgroundResource(R.drawable.bar_unselected);

			iconLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onClicked(page);

				}

			});
			iconLayout.addView(indicator);
			indicatorTableRow.addView(iconLayout);

		}
		indicatorTableRow.invalidate();
	}
}
