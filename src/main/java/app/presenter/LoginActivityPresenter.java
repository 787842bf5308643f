/*
 * Drives login from an Activity. startLogin prefers an external OAuth app when one is installed
 * and supported. Otherwise it opens the in-app login screen: as an activity for result on phones,
 * or on tablet hosts as a fragment pushed through the fragment's controller. Each attempt
 * generates a fresh state string. onActivityResult accepts a token only when the returned state
 * equals that string, then hands it to the inherited LoginPresenter.login with the activity as
 * context.
 */
package app.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import account.oauth.sdk.OAuthClient;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;

import com.mitara.music.activities.LoginCloudActivity;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.activities.AccountSettingTabletActivity;
import com.mitara.music.tablet.fragments.LoginCloudTabletFragment;

public class LoginActivityPresenter extends LoginPresenter {
    /**
     * State of the latest attempt; it stays null until startLogin or startLoginActivity runs, and
     * any returned state is rejected while it is null.
     */
    public String state = null;

    public Activity activity;
    /**
     * The caller must set this before the tablet path runs; when it is null, the tablet path opens
     * nothing.
     */
    public Fragment fragment;

    public LoginActivityPresenter(Activity activity) {
        this.activity = activity;
    }

    public static LoginActivityPresenter create(Activity activity) {
        return new LoginActivityPresenter(activity);
    }

    /**
     * Both the external app path and the in-app activity path use request code 351, the value
     * isLoginRequest checks.
     */
    public void startLogin() {
        Logger.log("LoginPresent startLogIn");
        if (OAuthClient.isAppInstalled(activity)
                && OAuthClient.isAppSupported(activity)) {
            OAuthClient qqAuth = new OAuthClient(activity);
            state = OAuthClient.generateState();
            qqAuth.authorize(activity, state, 351, "user_info,smartisan_music");
        } else {
            startLoginActivity();
        }
    }

    public final void startLoginActivity() {
        Logger.log("LoginPresent startLoginActivity mFragment:" + fragment);

        // A new state replaces the one from startLogin, so a reply carrying the earlier state no
        // longer matches.
        state = OAuthClient.generateState();
        // The phone path covers any activity that is neither the tablet main screen nor the tablet
        // account settings activity.
        if (!MusicUtils2.isMusicTabletMain(activity) && !(activity instanceof AccountSettingTabletActivity)) {
            Intent intent = new Intent(activity, LoginCloudActivity.class);
            intent.putExtra("state", state);
            activity.startActivityForResult(intent, 351);
            activity.overridePendingTransition(33751040, 33751047);
        } else {
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putString("state", state);
                FragmentController mFragmentController = Id3EditNavigator.findController(fragment);
                LoginCloudTabletFragment loginCloudTabletFragment = new LoginCloudTabletFragment();
                loginCloudTabletFragment.setArguments(args);
                mFragmentController.addFragmentToStack(loginCloudTabletFragment);
            }
        }
    }

    /**
     * Case 300 reads extras from data directly, so callers must pass a non-null Intent for it.
     */
    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            // Authorization returned a token; accept it only if the state matches
            case 300:
                if (data.hasExtra("state")) {
                    final String stateExtra = data.getStringExtra("state");
                    // Checking state for null first means a result that arrives before any attempt
                    // is logged and ignored rather than matched.
                    if (state != null && state.equals(stateExtra)) {
                        String accessToken = data.getStringExtra("access_token");
                        String openid = data.getStringExtra("openid");
                        login(accessToken, openid, activity);
                    } else {
                        Logger.log("LoginManager", "state = " + state + " stateExtra = " + stateExtra);
                    }
                } else {
                    Logger.log("LoginManager", "INTENT_KEY_STATE is null");
                }
                break;

            // Fall back to the in-app login screen
            case 301:
                startLoginActivity();
                break;

            default:
                Logger.log("LoginManager", "oauth login canceled");
        }

    }

    public boolean isLoginRequest(int requestCode) {
        return requestCode == 351;
    }

}
