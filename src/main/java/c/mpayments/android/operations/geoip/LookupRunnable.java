/*
 * Performs the IP country lookup for CountryByIpOperation on the background thread, making up to
 * five attempts with a two-second pause after each failure. Results reach the operation only
 * through the fields it sets (startTime, client, countryCode) and through empty messages to its
 * handler. By the logs, 1 means completed, 2 failed, 4 cancelled and 5 show the wait dialog.
 */
package c.mpayments.android.operations.geoip;

import android.text.TextUtils;

import c.mpayments.android.data.PurchaseResponseJson;
import com.zentarel.android.util.HttpClient;
import com.zentarel.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class LookupRunnable implements Runnable {

    final CountryByIpOperation operation;

    LookupRunnable(CountryByIpOperation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        // The wait threshold check further down measures from this moment.
        this.operation.startTime = System.currentTimeMillis();

        this.operation.client = new HttpClient(this.operation.getSession().getContext(),
                                               CountryByIpOperation.IP_LOOKUP_URL);

        // i runs from 0 to 4, and the log reports these as tries 1 to 5.
        for (int i=0; i<CountryByIpOperation.MAX_RETRY_COUNT; i++) {
            try {
                this.operation.client.setRetries(1);

                String response = this.operation.client.execute();

                // An empty response, or one from which no country code is parsed, falls through to
                // the retry pause just like an exception does.
                if (!TextUtils.isEmpty(response)) {
                    Logger.log(response);
                    this.operation.countryCode = PurchaseResponseJson.parseCountryCode(response);
                    if (this.operation.countryCode != null) {
                        Logger.log("Country is '" +this.operation.countryCode + "'",
                                   "GetCountryByIpOperation");
                        // Thread.interrupted also clears the interrupt flag, and a stop that
                        // arrived during the request turns a found code into a cancel message.
                        if (Thread.interrupted()) {
                            Logger.log("Thread interrupted.", "GetCountryByIpOperation");
                            Logger.log("Sending 'OPERATION_CANCELED' message.",
                                       "GetCountryByIpOperation");
                            this.operation.handler.sendEmptyMessage(4);
                            return;
                        } else {
                            Logger.log("Sending 'OPERATION_COMPLETED' message.",
                                       "GetCountryByIpOperation");
                            this.operation.handler.sendEmptyMessage(1);
                            return;
                        }
                    }
                }

            } catch (SSLException e) {
                // SSL and JSON failures get their own log lines ahead of the general catch, and
                // every catch continues to the retry pause.
                Logger.log("Error during executing SSL request.",
                           "GetCountryByIpOperation");
                e.printStackTrace();
            } catch (JSONException e) {
                Logger.log("Exception ocurred when parsing response.", "GetCountryByIpOperation");
                e.printStackTrace();
            } catch (Exception e) {
                Logger.log("Exception occured when communicating with Payvendor server.",
                           "GetCountryByIpOperation");
                e.printStackTrace();
            }
            Logger.log("Try #"+(i+1)+
                       " failed. Retrying after 2000ms...",
                       "GetCountryByIpOperation");

            try {
                // An interrupt during this sleep, such as the one stop sends, ends the run with
                // the cancel message.
                Thread.sleep(CountryByIpOperation.RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                Logger.log("Wait interrupted.", "GetCountryByIpOperation");
                Logger.log("Sending 'OPERATION_CANCELED' message.", "GetCountryByIpOperation");
                this.operation.handler.sendEmptyMessage(4);
                return;
            }
            // If wait time exceeded, and wait dialog isn't shown yet
            if (((System.currentTimeMillis()-this.operation.startTime) >=
                    CountryByIpOperation.WAIT_THRESHOLD_MS) && this.operation.waitDialog==null) {
                // Five pauses of 2000 ms add up to only 10000 ms, so the 30000 ms mark is passed
                // only when the requests themselves are slow. Past that mark, the request is sent
                // again on each later pass while waitDialog stays null.
                Logger.log("Wait time (30000ms) exceeded.",
                           "GetCountryByIpOperation");
                Logger.log("Sending 'OPERATION_SHOW_WAIT_DIALOG' message",
                           "GetCountryByIpOperation");

                this.operation.handler.sendEmptyMessage(5);
            }
        }
        // Reached only after the fifth failed pass and its pause, so a failure is reported at
        // least 10000 ms after startTime.
        Logger.log("Reached MAX_RETRY_COUNT (5)",
                   "GetCountryByIpOperation");
        Logger.log("Sending 'OPERATION_FAILED' message.", "GetCountryByIpOperation");
        this.operation.handler.sendEmptyMessage(2);

    }
}
