/* Stand-in for the Baidu Map SDK's BaiduMap (a map renderer's controller): nothing is drawn, but
 * the overlays, camera, own-location layer and listeners are kept, taps from its MapView reach
 * the listeners, and its drags and double taps pan and zoom the camera. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM = 4f, MAX_ZOOM = 21f;
    /** Distance in dp within which a tap hits a marker. */
    private static final float MARKER_HIT_DP = 24f;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    /** Drawing order: the last overlay is on top. */
    private final List<Overlay> overlays = new ArrayList<>();
    private int nextOverlayId;
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), MIN_ZOOM, 0);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Adds a marker or polyline; the result is a Marker or a Polyline. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlay.id = "overlay_" + nextOverlayId++;
        overlays.add(overlay);
        return overlay;
    }

    /** Overlays on the map, bottom first (a stand-in accessor; the real map draws them). */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Removes every overlay; the own-location layer stays. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    void bringToTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Applies the set parts of the update at once; zoom is kept within the zoom range. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null) {
            return;
        }
        MapStatus s = update.status;
        LatLng target = s.target != null ? s.target : mapStatus.target;
        float zoom = Float.isNaN(s.zoom) ? mapStatus.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, s.zoom));
        float overlook = Float.isNaN(s.overlook) ? mapStatus.overlook : s.overlook;
        mapStatus = new MapStatus(target, zoom, overlook);
    }

    /** Same as setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection(mapStatus.target, mapStatus.zoom, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /** The kind of map drawn; nothing is drawn here. */
    public void setMapType(int mapType) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Whether the own-location layer is drawn above the overlays; nothing is drawn here. */
    public void changeLocationLayerOrder(boolean onTop) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** Sets the own location; in FOLLOWING mode with the layer enabled the map centres on it. */
    public void setMyLocationData(MyLocationData data) {
        if (data != null && myLocationEnabled && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            mapStatus = new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom,
                    mapStatus.overlook);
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

    /**
     * A tap at a view point: goes to the marker listener when a clickable marker lies within
     * MARKER_HIT_DP of it (topmost first), otherwise to the map click listener.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        float radius = MARKER_HIT_DP * view.getResources().getDisplayMetrics().density;
        if (markerClickListener != null) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (!(overlays.get(i) instanceof Marker)) {
                    continue;
                }
                Marker marker = (Marker) overlays.get(i);
                Point p = projection.toScreenLocation(marker.getPosition());
                if (marker.isClickable() && Math.hypot(p.x - x, p.y - y) <= radius) {
                    markerClickListener.onMarkerClick(marker);
                    return;
                }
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
            setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(getProjection().fromScreenLocation(
                    new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy)))).build()));
        }
    }

    /** A double tap zooms in one level, the tapped point staying put, while zoom gestures are on. */
    void onDoubleTap(float x, float y) {
        if (uiSettings.isZoomGesturesEnabled() && mapStatus.zoom < MAX_ZOOM) {
            setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(getProjection().fromScreenLocation(
                    new Point(Math.round((x + view.getWidth() / 2f) / 2), Math.round((y + view.getHeight() / 2f) / 2))))
                    .zoom(mapStatus.zoom + 1).build()));
        }
    }
}
