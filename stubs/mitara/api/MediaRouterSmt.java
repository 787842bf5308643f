// Stand-in for the phone vendor's MediaRouter shim: a Bluetooth route is one of Android's Bluetooth device type.
package mitara.api;

import android.media.MediaRouter;

public class MediaRouterSmt {
    private static final MediaRouterSmt INSTANCE = new MediaRouterSmt();

    public static MediaRouterSmt getInstance() { return INSTANCE; }

    public boolean isBTRoute(MediaRouter router, MediaRouter.RouteInfo route) {
        return route != null && route.getDeviceType() == MediaRouter.RouteInfo.DEVICE_TYPE_BLUETOOTH;
    }
}
