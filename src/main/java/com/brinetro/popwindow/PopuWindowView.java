/*
 * Builds a full-width popup with one tappable row per title: the title text followed by a marker
 * image that is visible only on the current row. Each row's tag is its title. A tap reports that
 * tag through Callback, moves the marker to the tapped row and closes the popup.
 */
package com.brinetro.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravanix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PopuWindowView extends PopupWindow implements View.OnClickListener {

	private Callback mCallback;

	/**
	 * Holds every row built in the constructor, so setCurrent can find each row's marker image
	 * again.
	 */
	List<LinearLayout> layerViewList;
	Context context;

	@SuppressLint("NewApi")
	public PopuWindowView(Context context, String[] titles,
			String currentString, final Callback mCallback) {
		super(context);
		this.context = context;
		this.mCallback = mCallback;
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popuwindow, null);
		LinearLayout vContentLayer = (LinearLayout) view
				.findViewById(R.id.popu_content_layer);

		{
			layerViewList = new ArrayList<LinearLayout>();
			// Null or empty titles produce a popup with no rows.
			if (titles != null && titles.length > 0) {
				for (int i = 0; i < titles.length; i++) {
					LinearLayout layer = new LinearLayout(context);
					// 0 is LinearLayout.HORIZONTAL, so the text and the marker sit side by side.
					layer.setOrientation(0);

					ImageView image = new ImageView(context);
					image.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					// This tag is how setCurrent finds the marker inside a row.
					image.setTag("image");

					TextView text = new TextView(context);
					text.setTextColor(context.getResources().getColor(
							R.color.Blue));
					text.setTextSize(17);
					text.setText(titles[i]);

					layer.setTag(titles[i]);

					text.setTextAppearance(context,
							com.baidu.navisdk.R.style.LocationProgressStyle);
					text.setGravity(Gravity.CENTER_VERTICAL);

					layer.setOnClickListener(this);

					// Only rows whose title equals currentString get a visible marker. A null
					// currentString marks none, and duplicate titles are all marked.
					if (layer.getTag().equals(currentString)) {
						image.setVisibility(View.VISIBLE);
					} else {
						image.setVisibility(View.INVISIBLE);
					}
					layerViewList.add(layer);
					// Text goes at index 0 and the image at index 1, so the marker follows the
					// title.
					layer.addView(text, 0);
					layer.addView(image, 1);
					vContentLayer.addView(layer);

				}

			}

		}

		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	public interface Callback {
		void onPopuItemClick(Object tag);
	}

	@Override
	public void onClick(View v) {
		// The tag is the row's title string, so toString gives back the same title that setCurrent
		// compares with.
		mCallback.onPopuItemClick(v.getTag());
		setCurrent(v.getTag().toString());
		this.dismiss();
	}

	/**
	 * Makes the marker visible on every row whose tag equals tag and hides it on all the others.
	 * For titles A, B, C, tapping B leaves only B's marker showing.
	 */
	private void setCurrent(String tag) {

		for (LinearLayout vLayer : layerViewList) {
			ImageView image = (ImageView) vLayer.findViewWithTag("image");

			// INVISIBLE, not GONE, keeps the marker's space, so row widths do not shift when the
			// selection moves.
			if (vLayer.getTag().equals(tag))
				image.setVisibility(View.VISIBLE);
			else
				image.setVisibility(View.INVISIBLE);
		}
	}

}
