/*
 * Keeps a singleton list of live-audio routes, limited to Bluetooth routes and the default route,
 * and lets a UI list, query and select them by index. register installs a listener and the router
 * callback, then reapplies the preferred route unless a Wi-Fi display is connected; unregister
 * removes both. The callback rebuilds the list on route add or removal and notifies the listener.
 * Bluetooth and wired connection times are stored in global settings, and restoreRoute uses them
 * to choose a route.
 */
package com.mitara.music.mediaRouter;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.MediaRouter.Callback;
import android.media.MediaRouter.RouteGroup;
import android.media.MediaRouter.RouteInfo;
import android.provider.Settings;
import android.text.TextUtils;

import app.music.util.SmartisanCompat;

import com.mitara.music.SmartisanApplication;

import java.util.ArrayList;
import java.util.List;

public class MediaRouterHelper {

    public interface OnRouterChangeListener {
        void onRouterChanged();
    }

    /**
     * Snapshot rebuilt by refreshRoutes; the indexes given to the index-based methods refer to
     * this list.
     */
    public List<RouteInfo> routes = new ArrayList<RouteInfo>();

    public MediaRouter mediaRouter = null;

    public OnRouterChangeListener mListener;

    public static MediaRouterHelper mInstance = null;

    public AudioManager audioManager;

    public DisplayManager displayManager;

    /**
     * Route from the latest onRouteSelected, compared by identity in differsFromLastRoute.
     */
    public RouteInfo lastSelectedRoute;

    public MediaRouterHelper() {
        mediaRouter = (MediaRouter)SmartisanApplication.getApplication().getSystemService(
                Context.MEDIA_ROUTER_SERVICE);
        audioManager = (AudioManager)SmartisanApplication.getApplication().getSystemService(
                Context.AUDIO_SERVICE);
        displayManager = (DisplayManager)SmartisanApplication.getApplication().getSystemService(
                Context.DISPLAY_SERVICE);
    }

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls don't
     * build two.
     */
    public static synchronized MediaRouterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MediaRouterHelper();
        }
        return mInstance;
    }

    public void refreshRoutes() {
        // Clears first so the list is rebuilt from scratch; a route is kept only if it is
        // Bluetooth or the router's default route.
        routes.clear();
        int count = mediaRouter.getRouteCount();
        for (int i = 0; i < count; i++) {
            RouteInfo route = mediaRouter.getRouteAt(i);
            if (isBluetoothRoute(route) || route == getDefaultRoute()) {
                routes.add(route);
            }
        }
    }

    public void register(OnRouterChangeListener listener) {
        // The listener is set and the list refreshed before the callback is added, so events
        // arriving at once see current state.
        mListener = listener;
        refreshRoutes();
        mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routeCallback);
        // While a Wi-Fi display is connected, the current selection is left as it is.
        if (!isWifiDisplayActive()) {
            restoreRoute();
        }
    }

    public void unregister() {
        mListener = null;
        mediaRouter.removeCallback(routeCallback);
    }

    public int getRouteTypeAt(int index) {
        // Only the upper bound is checked: a high index gives 0, while a negative one throws.
        if (index < getRouteCount()) {
            return getRouteType(routes.get(index));
        }
        return 0;
    }

    public int getRouteCount() {
        return routes.size();
    }

    public final RouteInfo getSelectedRoute() {
        return mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
    }

    public final RouteInfo getDefaultRoute() {
        return mediaRouter.getDefaultRoute();
    }

    public String getRouteName(int index) {
        if (index < getRouteCount()) {
            return routes.get(index).getName().toString();
        }
        return null;
    }

    public boolean isSelectedRoutePresentation() {
        return isPresentationRoute(getSelectedRoute());
    }

    public boolean isSelectedRouteWired() {
        return isSelectableWiredRoute(getSelectedRoute());
    }

    /**
     * Compares by identity with the router's current live-audio selection; an out-of-range index
     * throws.
     */
    public boolean isRouteSelected(int index) {
        RouteInfo route = routes.get(index);
        return getSelectedRoute() == route;
    }

    public void selectRoute(int index) {
        RouteInfo route = routes.get(index);
        // Returns early when the route is already selected, so the router is not asked to select
        // it again.
        if (getSelectedRoute() == route) {
            return;
        }
        mediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, route);
    }

    public final void restoreRoute() {
        int count = getRouteCount();
        // With one route or none there is nothing to choose. The loop doesn't stop at the first
        // match, so if several routes have the preferred type, each is selected in turn and the
        // last stays selected.
        if (count > 1) {
            int preferredType = getPreferredRouteType();
            for (int i = 0; i < count; i++) {
                if (getRouteTypeAt(i) == preferredType) {
                    mediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routes.get(i));
                }
            }
        }
    }

    public final Callback routeCallback = new Callback() {
        @Override
        public void onRouteGrouped(MediaRouter router, RouteInfo info, RouteGroup group, int index) {
        }

        @Override
        public void onRouteUngrouped(MediaRouter router, RouteInfo info, RouteGroup group) {
        }

        @Override
        public void onRouteSelected(MediaRouter router, int type, RouteInfo info) {
            // Stamps the time for Bluetooth or wired routes so that getPreferredRouteType can
            // compare them later.
            recordRouteTime(getRouteType(info), System.currentTimeMillis());
            if (differsFromLastRoute(info) && mListener != null) {
                mListener.onRouterChanged();
            }
            // Updated after the comparison, so the check above sees the previous selection.
            lastSelectedRoute = info;
        }

        @Override
        public void onRouteUnselected(MediaRouter router, int type, RouteInfo info) {
            if (differsFromLastRoute(info) && mListener != null) {
                mListener.onRouterChanged();
            }
        }

        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo info) {
            recordRouteTime(getRouteType(info), System.currentTimeMillis());
            // Rebuilds the shared instance's list before notifying, so the listener reads the new
            // route set.
            MediaRouterHelper.getInstance().refreshRoutes();
            if (mListener != null) {
                mListener.onRouterChanged();
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, RouteInfo info) {
            // -1 sits below any stored timestamp, so the removed type loses to the other in
            // getPreferredRouteType unless both are -1.
            recordRouteTime(getRouteType(info), -1L);
            MediaRouterHelper.getInstance().refreshRoutes();
            if (mListener != null) {
                mListener.onRouterChanged();
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, RouteInfo info) {
            if (differsFromLastRoute(info) && mListener != null) {
                mListener.onRouterChanged();
            }
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, RouteInfo info) {
        }
    };

    public final boolean isBluetoothRoute(RouteInfo route) {
        return SmartisanCompat.isBluetoothRoute(mediaRouter, route);
    }

    // Display type 2 is an HDMI display
    public final boolean isPresentationRoute(RouteInfo route) {
        return route != null && route.getPresentationDisplay() != null
                && 2 == route.getPresentationDisplay().getType();
    }

    public final boolean isWifiDisplayActive() {
        WifiDisplayStatus status = displayManager.getWifiDisplayStatus();
        // A null status counts as no active Wi-Fi display.
        if (status == null) {
            return false;
        }
        return status.getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED;
    }

    public final boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    public boolean isWiredRoute(RouteInfo route) {
        // A route counts as wired only if it is the default route while a wired headset is plugged
        // in.
        if (getDefaultRoute() != route) {
            return false;
        }
        if (!audioManager.isWiredHeadsetOn()) {
            return false;
        }
        return true;
    }

    public final boolean isSelectableWiredRoute(RouteInfo route) {
        // True only for the default route when it is not an HDMI presentation route and no wired
        // headset is plugged in.
        if (getDefaultRoute() != route) {
            return false;
        }
        if (isPresentationRoute(route)) {
            return false;
        }
        if (isWiredHeadsetOn()) {
            return false;
        }
        return true;
    }

    public final boolean differsFromLastRoute(RouteInfo route) {
        if (lastSelectedRoute == null || lastSelectedRoute != route) {
            return true;
        }
        return false;
    }

    // Prefers bluetooth (2) when it was connected no earlier than the wired headset (1)
    public final int getPreferredRouteType() {
        long lastBluetoothSelectTime = Settings.Global.getLong(
                SmartisanApplication.getApplication().getContentResolver(),
                "BLUETOOTH_ROUTER_TYPE", -1);
        long lastHeadsetSelectTime = Settings.Global.getLong(
                SmartisanApplication.getApplication().getContentResolver(),
                "HEADSET_ROUTER_TYPE", -1);
        // Example: with both unset, -1 >= -1 gives 2; Bluetooth at 1000 and headset at 2000 gives
        // 1; ties go to Bluetooth.
        if (lastBluetoothSelectTime >= lastHeadsetSelectTime) {
            return 2;
        }
        return 1;
    }

    public final void recordRouteTime(int type, long time) {
        String setting = null;
        // Only types 2 and 1 have a setting; type 0 leaves setting null and nothing is written.
        if (type == 2) {
            setting = "BLUETOOTH_ROUTER_TYPE";
        } else if (type == 1) {
            setting = "HEADSET_ROUTER_TYPE";
        }
        if (!TextUtils.isEmpty(setting)) {
            Settings.Global.putLong(SmartisanApplication.getApplication().getContentResolver(),
                    setting, time);
        }
    }

    // 2: bluetooth, 1: wired headset, 0: other
    public int getRouteType(RouteInfo info) {
        // Bluetooth is tested first, so a route that passes both checks is reported as 2.
        if (isBluetoothRoute(info)) {
            return 2;
        } else if (isWiredRoute(info)) {
            return 1;
        }
        return 0;
    }
}
