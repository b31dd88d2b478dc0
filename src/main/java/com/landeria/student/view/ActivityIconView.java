/*
 * Compound view that inflates view_activity_icon into itself and shows an image, a name and a
 * count badge. The badge starts hidden because the count is 0 at construction. setNumber shows the
 * badge for any value, including 0, until hideNumber hides it again.
 */
package com.landeria.student.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeria.student.R;

public class ActivityIconView extends RelativeLayout {

	private ImageView image_view;
	private TextView number_view;
	private TextView name_view;

	private int number;
	private Drawable image;

	public ActivityIconView(Context context) {
		super(context);

		number = 0;

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_activity_icon, this);
		loadView();
	}

	public ActivityIconView(Context context, AttributeSet attrs) {
		super(context, attrs);

		number = 0;
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_activity_icon, this);
		loadView();
	}

	private void loadView() {
		this.image_view = (ImageView) findViewById(R.id.image_view);
		this.number_view = (TextView) findViewById(R.id.number_view);
		this.name_view = (TextView) findViewById(R.id.name_view);

		// Casts to FrameLayout.LayoutParams, so the layout must place number_view inside a
		// FrameLayout or construction throws ClassCastException; the same params are set back
		// unchanged.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.number_view
				.getLayoutParams();
		this.number_view.setLayoutParams(params);

		// During construction the image is still null and the number is 0, so the layout's own
		// image is kept and the badge is hidden.
		if (image != null) {
			image_view.setImageDrawable(image);
		}

		if (number == 0) {
			number_view.setVisibility(View.GONE);
		} else {
			number_view.setText(String.valueOf(number));
		}
	}

	public void setNumber(int number) {
		this.number = number;
		number_view.setVisibility(View.VISIBLE);
		number_view.setText(String.valueOf(this.number));
	}

	public void setString(String text) {
		name_view.setVisibility(View.VISIBLE);
		name_view.setText(text);
	}

	public void hideNumber() {
		number_view.setVisibility(View.GONE);
	}

	public void setImage(Drawable image) {
		this.image = image;
		if (image_view != null) {
			image_view.setImageDrawable(this.image);
		}
	}

	public void setImageResource(int resource) {
		// Does not update the stored image field.
		if (image_view != null) {
			image_view.setImageResource(resource);
		}
	}
}
