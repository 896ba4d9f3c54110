/* Stand-in for Google Play services Maps' GoogleMap (a map renderer's controller): nothing is
 * drawn, but markers, polylines, camera, settings and listeners are kept, taps from its MapView
 * reach the listeners, its drags and double taps pan and zoom the camera, and the my-location
 * layer follows the platform LocationManager or fixes given to reportMyLocation. */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    /** Distance in dp within which a tap hits a marker. */
    private static final float MARKER_HIT_DP = 24f;
    private static final long LOCATION_INTERVAL_MS = 1000;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPoiClickListener poiClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            reportMyLocation(location);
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
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Markers on the map, in the order added (a stand-in accessor; the real map draws them). */
    public List<Marker> getMarkers() {
        List<Marker> list = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                list.add(marker);
            }
        }
        markers.retainAll(list);
        return list;
    }

    /** Lines on the map, in the order added (a stand-in accessor). */
    public List<Polyline> getPolylines() {
        List<Polyline> list = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                list.add(polyline);
            }
        }
        polylines.retainAll(list);
        return list;
    }

    /** Removes every marker and line. */
    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Moves the camera at once; zoom is kept within the zoom range. */
    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        camera = new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /** The kind of map drawn; nothing is drawn here. */
    public void setMapType(int mapType) {
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    /**
     * Turns the my-location layer on or off. Turning it on needs a location permission
     * (SecurityException otherwise) and listens to the platform's GPS and network providers.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        Context context = view.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                throw new SecurityException("my location needs a location permission");
            }
            myLocationEnabled = true;
            if (manager != null) {
                for (String provider : manager.getAllProviders()) {
                    if (LocationManager.GPS_PROVIDER.equals(provider)
                            || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                        try {
                            manager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0,
                                    platformListener, Looper.getMainLooper());
                        } catch (SecurityException | IllegalArgumentException e) {
                            // Fine location only for GPS: the other provider still serves.
                        }
                    }
                }
            }
        } else {
            myLocationEnabled = false;
            myLocation = null;
            if (manager != null) {
                manager.removeUpdates(platformListener);
            }
        }
    }

    /** The last own location, or null while the layer is off or before the first fix. */
    public Location getMyLocation() {
        return myLocation;
    }

    /** Gives the my-location layer a fix; ignored while the layer is off. */
    private void reportMyLocation(Location location) {
        if (!myLocationEnabled || location == null) {
            return;
        }
        myLocation = new Location(location);
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(myLocation);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * A tap at a view point: goes to the marker listener when a marker lies within MARKER_HIT_DP
     * of it (highest z-index first, then the latest added), otherwise to the map click listener.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        if (markerClickListener != null) {
            float radius = MARKER_HIT_DP * view.getResources().getDisplayMetrics().density;
            Marker hit = null;
            for (Marker marker : getMarkers()) {
                Point p = projection.toScreenLocation(marker.getPosition());
                if (Math.hypot(p.x - x, p.y - y) <= radius
                        && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                    hit = marker;
                }
            }
            if (hit != null) {
                markerClickListener.onMarkerClick(hit);
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onLongTap(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A drag by (dx, dy) view pixels pans the map with the finger, while scroll gestures are on. */
    void onDrag(float dx, float dy) {
        if (uiSettings.isScrollGesturesEnabled()) {
            moveCamera(CameraUpdateFactory.newLatLng(getProjection().fromScreenLocation(
                    new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy)))));
        }
    }

    /** A double tap zooms in one level, the tapped point staying put, while zoom gestures are on. */
    void onDoubleTap(float x, float y) {
        if (uiSettings.isZoomGesturesEnabled() && camera.zoom < MAX_ZOOM) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(getProjection().fromScreenLocation(
                    new Point(Math.round((x + view.getWidth() / 2f) / 2), Math.round((y + view.getHeight() / 2f) / 2))),
                    camera.zoom + 1));
        }
    }

    /** Stops location updates when the view is destroyed. */
    void release() {
        if (myLocationEnabled) {
            setMyLocationEnabled(false);
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
