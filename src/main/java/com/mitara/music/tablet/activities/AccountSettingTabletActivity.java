/*
 * Shows the account-setting fragment, with no arguments bundle, inside the title-bar host that
 * TitleTabletActivity provides. The result callback and the result-listener setter only pass
 * through to the parent.
 */
package com.mitara.music.tablet.activities;

import android.content.Intent;
import android.os.Bundle;

import com.mitara.music.tablet.base.OnActivityResultListener;
import com.mitara.music.tablet.base.TitleTabletActivity;
import com.mitara.music.tablet.fragments.AccountSettingTabletFragment;

public class AccountSettingTabletActivity extends TitleTabletActivity {
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is named by its class name and gets null arguments, so it must not depend
        // on any extras.
        showFragment(AccountSettingTabletFragment.class.getName(), null);
    }

    @Override
    public void setResultListener(OnActivityResultListener listener) {
        super.setResultListener(listener);
    }
    
}
