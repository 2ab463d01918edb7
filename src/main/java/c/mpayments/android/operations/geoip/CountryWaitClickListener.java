/*
 * Handles the 'Wait' button of the lookup's wait dialog. It closes the dialog and clears the
 * operation's record of it, so the lookup goes on with no dialog open.
 */
package c.mpayments.android.operations.geoip;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

/**
 * 'Wait' on the wait dialog: the lookup goes on.
 */
class CountryWaitClickListener implements View.OnClickListener {

    final CountryByIpOperation operation;

    final OperationDialog dialog;

    CountryWaitClickListener(CountryByIpOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Wait' button.", "GetCountryByIpOperation");
        this.dialog.dismiss();
        // Clears both the reference and the shown flag, so the operation no longer counts the
        // dismissed dialog as open.
        this.operation.waitDialog = null;
        this.operation.waitDialogShown = false;
    }
}
