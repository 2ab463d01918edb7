package c.mpayments.android.operations.geoip;

import android.content.DialogInterface;

import com.zentarel.android.util.Logger;

/**
 * Back on the lookup's progress dialog stops the lookup, which then reports that it was canceled.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final CountryByIpOperation operation;

    ProgressCancelListener(CountryByIpOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User canceled the lookup.", "GetCountryByIpOperation");
        this.operation.stop();
    }
}
