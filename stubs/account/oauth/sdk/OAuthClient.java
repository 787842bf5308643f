// Stand-in for the account app's sign-in client: hands the sign-in to an installed account app, if any; without one the app signs in on its own screen.
package account.oauth.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class OAuthClient {
    private static final String ACTION_AUTHORIZE = "account.oauth.action.AUTHORIZE";

    public OAuthClient(Activity activity) {
    }

    public static boolean isAppInstalled(Activity activity) {
        return new Intent(ACTION_AUTHORIZE).resolveActivity(activity.getPackageManager()) != null;
    }

    public static boolean isAppSupported(Activity activity) {
        return isAppInstalled(activity);
    }

    public static String generateState() {
        return UUID.randomUUID().toString();
    }

    public void authorize(Activity activity, String state, int requestCode, String scope) {
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra("state", state);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, requestCode);
    }
}
