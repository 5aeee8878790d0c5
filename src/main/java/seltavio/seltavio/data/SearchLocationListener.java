package seltavio.seltavio.data;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps location updates running so the provider holds a recent fix; the search reads it through
 * getLastKnownLocation, so the updates themselves are not used.
 */
public class SearchLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
