/*
 * Shows one restaurant's place, found with Restaurant.getInstance from the "restaurantId" extra,
 * in the toolbar and on a map. onCreate fills the toolbar first, then builds a MapView in code and
 * asks for the map; onMapReady later centres the camera on the same restaurant. Every lifecycle
 * method passes its call on to the MapView, which needs them all, and each one checks mapView for
 * null first, because the map may never have been built.
 */
package seltavio.seltavio;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import seltavio.seltavio.data.Restaurant;

/**
 * Shows where the restaurant of the "restaurantId" extra is: its name and coordinates in the
 * toolbar, and a map centred on it.
 */
public class RestaurantMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Set in onCreate before getMapAsync runs, so it is always filled by the time onMapReady reads
     * it.
     */
    private Restaurant restaurant;
    /**
     * Null when the map could not be built; the toolbar still shows the place.
     */
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_map);

        String restaurantId = getIntent().getStringExtra("restaurantId");
        restaurant = Restaurant.getInstance(getBaseContext(), restaurantId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarRestaurantMap);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(restaurant.getName());
        actionBar.setSubtitle(restaurant.getLatitude() + ", " + restaurant.getLongitude());

        try {
            // The MapView is built in code rather than in the layout so that a LinkageError can be
            // caught here; on that path mapView stays null and the screen shows only the toolbar.
            mapView = new MapView(this);
        } catch (LinkageError e) {
            // The map needs the Play services libraries at run time.
            return;
        }
        FrameLayout flRestaurantMap = (FrameLayout) findViewById(R.id.flRestaurantMap);
        flRestaurantMap.addView(mapView);
        // The MapView gets the activity's saved state so that it can restore its own, and it needs
        // onCreate before any map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(restaurant.getLatitude(), restaurant.getLongitude());
        // Zoom 16 centred on the restaurant's coordinates.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen and goes back to whatever screen opened it.
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            // Forwarded after super here, but in onPause, onStop and onDestroy the map is told
            // before super, so it starts after the activity and stops before it.
            mapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // The map writes its own state into the same bundle, and onCreate hands that bundle
            // back to it.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
