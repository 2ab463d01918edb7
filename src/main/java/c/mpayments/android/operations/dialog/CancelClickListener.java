package c.mpayments.android.operations.dialog;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

class CancelClickListener implements View.OnClickListener {
    final WaitingOperation outer;

    final OperationDialog dialog;

    CancelClickListener(WaitingOperation outer, OperationDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Cancel' button.", "ShowHtmlWidgetOperation" );
        this.dialog.dismiss();
        if (this.outer.waitDialog !=null && this.outer.waitDialog.get()!=null) {
            this.outer.waitDialog.clear();
            this.outer.waitDialog = null;
        }
        this.outer.cancelled=true;
        this.outer.destroy();
        this.outer.getListener().onCanceled();
    }
}
