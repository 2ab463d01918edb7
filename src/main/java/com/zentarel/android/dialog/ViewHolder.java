package com.zentarel.android.dialog;

import android.widget.TextView;

/**
 * The views of one row that ListItemAdapter reuses.
 */
class ViewHolder {
	TextView textView;
}
