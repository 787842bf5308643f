// Stand-in for the phone vendor's Intent shim: its extra key, and extras put on the plain Intent.
package mitara.api;

import android.content.Intent;

public class IntentSmt {
    public static String get_EXTRA_SMARTISAN_ANIM_RESOURCE_ID() { return "anim_resource_id"; }

    public static void putSmtExtra(Intent intent, String name, String value) {
        intent.putExtra(name, value);
    }
}
