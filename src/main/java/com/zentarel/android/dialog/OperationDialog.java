package com.zentarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.android.util.Utils;

/**
 * Dialog of the purchase flow: a title, a message, and a positive and a negative button, each shown
 * once it is set.
 */
public class OperationDialog extends Dialog {

	private TextView messageView;

	private Button positiveButton;

	private Button negativeButton;

	public OperationDialog(Context context) {
		super(context);
		int padding = Utils.dpToPx(context, 10);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		messageView = new TextView(context);
		layout.addView(messageView);
		LinearLayout buttons = new LinearLayout(context);
		positiveButton = addButton(buttons);
		negativeButton = addButton(buttons);
		layout.addView(buttons);
		setContentView(layout);
	}

	private static Button addButton(LinearLayout buttons) {
		Button button = new Button(buttons.getContext());
		button.setVisibility(View.GONE);
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	private static void setButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
