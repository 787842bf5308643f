/*
 * Shows RestoreCollectsFragment in this activity's fragment container; replace is used with a tag,
 * so any fragment already there is swapped out rather than stacked.
 */
package com.mitara.music.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.mitara.music.R;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.fragments.RestoreCollectsFragment;

public class RestoreCollectsActivity extends TitleActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_collects);
        RestoreCollectsFragment restoreCollectsFragment = new RestoreCollectsFragment();
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.replace(R.id.fragment_container, restoreCollectsFragment, "RestoreCollectsFragment");
        tran.commit();
    }

}
