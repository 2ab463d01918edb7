/*
 * Gives a touched view focus on press or release if it does not already have it.
 */
package c.mpayments.android.operations.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Requests focus when the view is touched.
 */
class FocusOnTouchListener implements View.OnTouchListener {

    final WaitingOperation operation;

    FocusOnTouchListener(WaitingOperation operation) {
        this.operation = operation;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Other actions, such as ACTION_MOVE, pass through untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
