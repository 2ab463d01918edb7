package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class WaitClickListener implements View.OnClickListener {
    final WaitingOperation outer;

    final OperationDialog dialog;

    WaitClickListener(WaitingOperation outer, OperationDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Wait' button. Continue waiting SMS ...", "ShowHtmlWidgetOperation");
        this.dialog.dismiss();
        if (this.outer.waitDialog !=null && this.outer.waitDialog.get()!=null) {
            this.outer.waitDialog.clear();
            this.outer.waitDialog = null;
        }
        this.outer.cancelled = false;
        this.outer.isCancelled();
    }
}
