// Stand-in for the phone vendor's notification shim: its media style is Android's MediaStyle.
package mitara.api;

import android.app.Notification;

public class NotificationSmt {
    public static Notification.Style new_SmartisanMediaStyle() {
        return new Notification.MediaStyle();
    }
}
