package c.mpayments.android.operations.geoip;

import android.view.View;

import com.zentarel.android.dialog.OperationDialog;
import com.zentarel.android.util.Logger;

/**
 * 'Cancel' on the wait dialog stops the lookup, which then reports that it was canceled.
 */
class CountryCancelClickListener implements View.OnClickListener {

    final CountryByIpOperation operation;

    final OperationDialog dialog;

    CountryCancelClickListener(CountryByIpOperation operation, OperationDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.log("User clicked 'Cancel' button.", "GetCountryByIpOperation");
        this.dialog.dismiss();
        this.operation.waitDialogShown = false;
        this.operation.stop();
    }
}
