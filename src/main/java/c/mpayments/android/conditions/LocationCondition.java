package c.mpayments.android.conditions;

import android.content.Context;
import android.location.LocationManager;

/**
 * Met when the device can tell where it is: its network or GPS location is switched on.
 */
public class LocationCondition implements PaymentCondition {

	private Context context;

	public LocationCondition(Context context) {
		this.context = context;
	}

	@Override
	public boolean isMet() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public String getDescription() {
		return "Location is switched off.";
	}
}
