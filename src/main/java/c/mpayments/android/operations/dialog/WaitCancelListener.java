package c.mpayments.android.operations.dialog;

import android.content.DialogInterface;

import com.zentarel.android.util.Logger;

class WaitCancelListener implements DialogInterface.OnCancelListener  {

    final WaitingOperation outer;

    WaitCancelListener(WaitingOperation outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.log("User clicked 'Back' button. Continue waiting SMS ...", "ShowHtmlWidgetOperation");
        dialogInterface.dismiss();
        if (this.outer.waitDialog !=null && this.outer.waitDialog.get()!=null) {
            this.outer.waitDialog.clear();
            this.outer.waitDialog = null;
        }
        this.outer.isCancelled();
        this.outer.cancelled = false;
    }
}
