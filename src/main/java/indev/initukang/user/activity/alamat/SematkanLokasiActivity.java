/*
 * Lets the user pick a map point and returns it as latitude, longitude and address text to the
 * activity that started this screen. Startup checks GPS and permission, then loads the map.
 * onMapReady places any marker passed in and starts fused location updates. Fixes, marker drags,
 * the target button and Places search results all write the shared latitude/longitude strings and
 * the address views, reverse-geocoding through Geocoder. The isDrag flag decides whether later
 * fixes may still move the marker.
 */
package indev.initukang.user.activity.alamat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.utils.Function;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class SematkanLokasiActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code for the Places autocomplete screen; onActivityResult matches on it.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 113;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half the 10000 ms interval, so fixes may arrive as often as every 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private GoogleMap googleMap;
    private Marker markerField;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    /**
     * Null until the first fix arrives; the target button refuses to act while it is null.
     */
    private Location mLastLocation;
    /**
     * Becomes true only on the first delivered fix, and gates both onResume's restart and
     * stopLocationUpdates.
     */
    private boolean mRequestingLocationUpdates = false;
    private ImageView ivTarget;
    private TextView tvAddress, tvKotaProvinsi, tvLokasi;
    /**
     * Stored as strings because they are returned as string extras; null until some point is
     * chosen.
     */
    private String latitude, longitude;
    /**
     * True once the point is user-chosen (preset, dragged or searched), so location fixes stop
     * moving the marker; the target button sets it back to false.
     */
    private boolean isDrag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sematkan_lokasi);

        ivTarget = findViewById(R.id.ivTarget);
        tvAddress = findViewById(R.id.tvAddress);
        tvKotaProvinsi = findViewById(R.id.tvKotaProvinsi);
        tvLokasi = findViewById(R.id.tvLokasi);

        // Places must be initialized before the autocomplete intent below is built.
        Places.initialize(getApplicationContext(), getString(R.string.api_key));

        FrameLayout btnBackMap = findViewById(R.id.btnBackMap);
        btnBackMap.setOnClickListener(v -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });

        arahkanMap();

        TextView btnSimpanLokasi = findViewById(R.id.btnSimpanLokasi);
        btnSimpanLokasi.setOnClickListener(v -> {
            // The address text is the gate for saving, since every path that picks a point fills
            // it only after a successful geocode or place lookup.
            if (tvAddress.getText().toString().equals("")) {
                Toasty.error(this, "Silahkan pilih lokasi terlebih dahulu", Toast.LENGTH_LONG).show();
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("latitude", latitude);
                resultIntent.putExtra("longitude", longitude);
                resultIntent.putExtra("address", tvAddress.getText().toString());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        CardView viewSearchLocation = findViewById(R.id.viewLocation);
        viewSearchLocation.setOnClickListener(v -> {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
            // Overlay autocomplete limited to one country code, asking for id, name, address and
            // coordinates.
            Intent intentSearchLocation = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountry("id").build(SematkanLokasiActivity.this);
            startActivityForResult(intentSearchLocation, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        });

        ivTarget.setOnClickListener(v -> {
            if (mLastLocation == null) {
                Toasty.error(this, "Lokasi anda belum terdeteksi", Toast.LENGTH_LONG).show();
            } else {
                markerField.setPosition(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                // Zoom 15 with a 500 ms camera animation, the same values used everywhere the
                // camera moves.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 15), 500, null);
                try {
                    latitude = String.valueOf(mLastLocation.getLatitude());
                    longitude = String.valueOf(mLastLocation.getLongitude());
                    // Asks for at most one address; the last address line is used as the full
                    // text.
                    List<Address> addresses = new Geocoder(this).getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        tvLokasi.setText(addresses.get(0).getAddressLine(addresses.get(0).getMaxAddressLineIndex()));
                        tvAddress.setText(addresses.get(0).getAddressLine(addresses.get(0).getMaxAddressLineIndex()));
                        // MessageFormat joins sub-admin and admin areas with a comma and no space;
                        // a null part is printed as the word null.
                        tvKotaProvinsi.setText(MessageFormat.format("{0},{1}", addresses.get(0).getSubAdminArea(), addresses.get(0).getAdminArea()));
                    }
                    if (markerField != null) {
                        // Clearing the flag lets later fixes keep the marker on the device
                        // position again.
                        isDrag = false;
                        markerField.setPosition(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void arahkanMap() {
        // Only the GPS provider counts as enabled; without it the map is never loaded and the GPS
        // dialog shows instead.
        if (isLocationEnabled()) {
            // API 22 and lower have no runtime permissions, so the map loads directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            } else {
                // Above API 22 the map loads only when the permission callback reports granted;
                // otherwise onMapReady and location tracking never start.
                Function.getLocationPermission(this, granted -> {
                    if (granted) {
                        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                        mapFragment.getMapAsync(this);
                    }
                });
            }

        } else {
            showDialogGps();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(false);
        // A passed-in point is shown as a user-chosen marker before tracking starts, so the first
        // fix finds markerField set and, with isDrag true, leaves it in place.
        if (getIntent().hasExtra("lat")) {
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("lng");
            isDrag = true;
            initMarkerField(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
        trackingLocationAksi();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * A null LocationManager is treated as location being off.
     */
    private boolean isLocationEnabled() {
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    private void initMarkerField(double latitude, double longitude) {
        // Without a loaded map (no Google Play services) a search result still sets the point
        // below; only the marker is left out.
        if (googleMap != null) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title("Lokasiku")
                .snippet("Lokasiku")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.alamat_location_pick))
                .draggable(true);
        markerField = googleMap.addMarker(markerOptions);
        markerField.setDraggable(true);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15), 500, null);
        // The marker is draggable only after a long press, which this toast tells the user.
        Toasty.normal(this, "Tekan lama untuk memindahkan MARKER", Toast.LENGTH_LONG).show();
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Coordinates are stored before the lookup, so a Geocoder IOException still leaves
                // the dragged point saved, only without new address text.
                try {
                    SematkanLokasiActivity.this.latitude = String.valueOf(marker.getPosition().latitude);
                    SematkanLokasiActivity.this.longitude = String.valueOf(marker.getPosition().longitude);
                    List<Address> addresses = new Geocoder(SematkanLokasiActivity.this).getFromLocation(marker.getPosition().latitude, marker.getPosition().longitude, 1);
                    if (addresses.size() > 0) {
                        tvLokasi.setText(addresses.get(0).getAddressLine(addresses.get(0).getMaxAddressLineIndex()));
                        tvAddress.setText(addresses.get(0).getAddressLine(addresses.get(0).getMaxAddressLineIndex()));
                        tvKotaProvinsi.setText(MessageFormat.format("{0},{1}", addresses.get(0).getSubAdminArea(), addresses.get(0).getAdminArea()));
                    }
                    isDrag = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        }
        // Unlike the drag and target paths, this sets tvAddress and tvKotaProvinsi but not
        // tvLokasi.
        try {
            this.latitude = String.valueOf(latitude);
            this.longitude = String.valueOf(longitude);
            List<Address> addresses = new Geocoder(this).getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                tvAddress.setText(addresses.get(0).getAddressLine(addresses.get(0).getMaxAddressLineIndex()));
                tvKotaProvinsi.setText(MessageFormat.format("{0},{1}", addresses.get(0).getSubAdminArea(), addresses.get(0).getAdminArea()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the callback and request must exist before the settings request is built from
     * mLocationRequest and before startLocationUpdates uses all three.
     */
    private void trackingLocationAksi() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
        startLocationUpdates();
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The newest fix of the batch is kept for the target button.
                mLastLocation = locationResult.getLastLocation();
                mRequestingLocationUpdates = true;
                ivTarget.setImageResource(R.drawable.alamat_target_active);
                if (markerField == null) {
                    // A first marker is made from the fix only when no point has been chosen yet;
                    // a preset or searched point keeps its coordinates.
                    if (latitude == null && longitude == null)
                        initMarkerField(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                } else {
                    // While the point is user-chosen the fix updates only mLastLocation, not the
                    // marker or the saved coordinates.
                    if (!isDrag) {
                        markerField.setPosition(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                        latitude = String.valueOf(mLastLocation.getLatitude());
                        longitude = String.valueOf(mLastLocation.getLongitude());
                    }
                }
            }
        };
    }

    private void stopLocationUpdates() {
        // Nothing to remove before the first fix; removal clears the flag only once the task
        // completes.
        if (!mRequestingLocationUpdates) {
            return;
        }
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, task -> mRequestingLocationUpdates = false);
    }

    private void startLocationUpdates() {
        // Updates are requested only if the settings check succeeds; a failed check leaves
        // tracking off with no message.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, locationSettingsResponse ->
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestingLocationUpdates) {
            // Restarts only after updates had delivered at least once, matching onPause's stop.
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates requested before the first fix are not removed by onPause, so they end here.
        if (mFusedLocationClient != null) mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void showDialogGps() {
        // Not cancelable, so the user must pick a button, and both close this screen; the positive
        // one also opens the system location settings.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Silahkan Hidupkan GPS anda terlebih dahulu.")
                .setPositiveButton("Aktifkan GPS", (dialog, which) -> {
                    finish();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }).setNegativeButton("Tutup", (dialog, which) -> finish()).show();
        // Buttons exist only after show(), so the colors are set afterwards.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // With no marker yet, the search result creates it; returning here skips the super
            // call.
            if (markerField == null) {
                if (data != null) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    if (place.getLatLng() != null) {
                        // The searched point is user-chosen, so location fixes must not move it.
                        isDrag = true;
                        initMarkerField(place.getLatLng().latitude, place.getLatLng().longitude);
                        // As in getGooglePlace, the address text comes from the place itself; the
                        // geocoder may have no address for the point.
                        tvAddress.setText(place.getAddress());
                        tvLokasi.setText(place.getAddress());
                    }
                }
                return;
            } else {
                // With a marker present, the result code is checked in getGooglePlace before the
                // marker is moved.
                getGooglePlace(resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void getGooglePlace(int resultCode, Intent data) {
        // A cancelled or failed search leaves the marker and texts unchanged.
        if (resultCode == RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            if (place.getLatLng() != null) {
                try {
                    // A searched point stays put as a dragged one does.
                    isDrag = true;
                    markerField.setPosition(place.getLatLng());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15), 500, null);
                    latitude = String.valueOf(place.getLatLng().latitude);
                    longitude = String.valueOf(place.getLatLng().longitude);
                    List<Address> addresses = new Geocoder(this).getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                    // The place's own address is shown, but only when the geocoder also yields an
                    // address for the city and province line.
                    if (addresses.size() > 0) {
                        tvAddress.setText(place.getAddress());
                        tvKotaProvinsi.setText(MessageFormat.format("{0},{1}", addresses.get(0).getSubAdminArea(), addresses.get(0).getAdminArea()));
                        tvLokasi.setText(place.getAddress());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
