package com.zentarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentarel.android.util.Utils;

import java.util.List;

/**
 * Dialog of the purchase flow: a title, a message, a view or a list to choose from, and a positive
 * and a negative button, each shown once it is set.
 */
public class OperationDialog extends Dialog {

	private LinearLayout layout;

	private TextView messageView;

	private Button positiveButton;

	private Button negativeButton;

	public OperationDialog(Context context) {
		super(context);
		int padding = Utils.dpToPx(context, 10);
		layout = new LinearLayout(context);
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

	/**
	 * Shows the view between the message and the buttons.
	 */
	public void setView(View view) {
		layout.addView(view, layout.getChildCount() - 1);
	}

	/**
	 * Shows the labels as a list; a tap on one tells the listener its position.
	 */
	public void setItems(List labels, AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(getContext());
		list.setAdapter(new ListItemAdapter(getContext(), labels));
		list.setOnItemClickListener(listener);
		setView(list);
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
