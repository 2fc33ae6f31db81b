/*
 * Static pass-throughs to LocationManager that return the GNSS hardware model name, the GNSS
 * hardware year and whether location is enabled.
 */
package location;

import android.location.LocationManager;

public abstract class LocationManagerUtil
{
	public static String getGnssHardwareModel(LocationManager locationManager) {
		return locationManager.getGnssHardwareModelName();
	}
	
	public static int getGnssHardwareYear(LocationManager locationManager) {
		return locationManager.getGnssYearOfHardware();
	}
	
	public static boolean isLocationServiceEnabled(LocationManager locationManager) {
		return locationManager.isLocationEnabled();
	}
}
