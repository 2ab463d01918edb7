/*
 * Lets Back close the country lookup's wait dialog while the lookup keeps running.
 */
package c.mpayments.android.operations.geoip;

import android.content.DialogInterface;

import com.zentarel.android.util.Logger;

/**
 * Back on the wait dialog closes it, and the lookup goes on.
 */
class CountryWaitCancelListener implements DialogInterface.OnCancelListener {

    final CountryByIpOperation operation;

    CountryWaitCancelListener(CountryByIpOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User clicked 'Back' button. Continue waiting ...", "GetCountryByIpOperation");
        dialog.dismiss();
        // Unlike the 'Cancel' listener, Back clears the dialog reference as well as the shown
        // flag.
        this.operation.waitDialog = null;
        this.operation.waitDialogShown = false;
    }
}
