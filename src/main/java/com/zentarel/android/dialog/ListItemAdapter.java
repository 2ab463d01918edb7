/*
 * Renders each String in a list as a single-line, pressable TextView row for a dialog list.
 * getView builds a row once, with a state-list background and padding, and stores it in a
 * ViewHolder tag so recycled rows skip that setup. The right-to-left flag and platform level are
 * read once in the constructor, so every bind of one adapter takes the same text branch.
 */
package com.zentarel.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentarel.android.util.ArabicText;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.FontLoader;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.Utils;

import java.util.List;

/**
 * Standard list adapter for purchase widget
 * 
 */
class ListItemAdapter extends ArrayAdapter {
	/**
	 * Same list reference handed to the superclass; getView casts each entry to String, so a
	 * non-String item fails when its row is bound.
	 */
	private List items;

	private Context context;
	
	private boolean rightToLeft = false;
	
	private int sdkVersion;

	public ListItemAdapter(Context context, List objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
		// Only a stored value of "true", in any letter case, turns right-to-left mode on; a
		// missing or different value leaves it false.
		rightToLeft = "true".equalsIgnoreCase(Preferences.getString(context, "right_to_left"));
		sdkVersion = Build.VERSION.SDK_INT;
		this.items = objects;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		ViewHolder holder;
		String item = (String) items.get(position);
		if (convertView == null) {
			// A StateListDrawable uses the first entry whose states match, so the empty set added
			// last is the fallback plate for any state the first two miss.
			int[] pressedState = { android.R.attr.state_pressed };
			int[] notPressedState = { -android.R.attr.state_pressed };
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(notPressedState, Preferences.getDrawable(context, "plate_bg"));
			drawable.addState(pressedState, Preferences.getDrawable(context, "plate_hover"));
			drawable.addState(new int[] {},	Preferences.getDrawable(context, "plate_bg"));
			textView = new TextView(context);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			textView.setId(2);
			textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setShadowLayer(1, 0, 1, Color.WHITE);
			textView.setBackgroundDrawable(drawable);
			// Ten density-independent pixels on each side; at a display density of 2.0 that is 20
			// pixels.
			textView.setPadding(Utils.dpToPx(context, 10), 0, Utils.dpToPx(context,10), 0);
			textView.setMaxLines(1);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			textView.setMaxHeight(Utils.dpToPx(context, 30));
			holder = new ViewHolder();
			holder.textView = textView;
			convertView = holder.textView;
			convertView.setTag(holder);

		} else {
			// Reuse tagged view
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Older platforms need the bundled Arabic font and manual reshaping for right-to-left text
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB && rightToLeft) {
			// Taken only below API level 11 with right-to-left enabled; both inputs are fixed for
			// the adapter's life, so recycled rows never need their gravity or typeface reset.
			Typeface font = FontLoader.load(context, Constants.ARABIC_FONT_FILE);
			ArabicText.setFont(font);
			holder.textView.setTypeface(font);
			holder.textView.setGravity(Gravity.RIGHT);
			holder.textView.setText(ArabicText.reshape(item));
		} else {
			holder.textView.setText(item);
		}
		
		return convertView;
	}



}
