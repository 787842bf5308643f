/*
 * Hosts tab content in R.id.content. showFragment swaps in a FragmentController tagged with the
 * tab name and records that tag. The back key first pops the child back stack of the fragment
 * found under that tag, then falls back to the default behaviour. Activity results are forwarded
 * to one optional listener after the base class has handled them.
 */
package com.mitara.music.tablet.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.fragments.FragmentController;

public class TitleTabletActivity extends TitleActivity {

    public OnActivityResultListener resultListener = null;
    public String currentTag;
    public void showFragment(String tag,Bundle args){
        if(args == null){
            args = new Bundle();
            
        }
        // FragmentController receives the tab name and a fresh, idle ActivityState. A Bundle
        // passed by the caller is reused, so these keys overwrite any values it already had.
        args.putString("tab_name", tag);
        args.putParcelable("activity_state", createActivityState());
        Fragment f= Fragment.instantiate(TitleTabletActivity.this
                , FragmentController.class.getName(),args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, f, tag);
        // The tag is stored before commit, so getCurrentTag changes immediately even though the
        // commit is only scheduled.
        setCurrentTag(tag);
        ft.commit();     
       
    }
    
    public final void setCurrentTag(String tag){
        currentTag = tag;
     }
    
    public final String getCurrentTag(){
        return currentTag;
    }
    
    public ActivityState createActivityState() {
        ActivityState state = new ActivityState();
        state.setPlaying(false);
        state.setBuffering(false);
        state.setPosition(-1L);
        state.setState(0);
        return state;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onActivityForResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tb_content_layer);
       }

    public void setResultListener(OnActivityResultListener resultListener) {
        this.resultListener = resultListener;
    }
    
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(this.getCurrentTag());
        if(currentFragment != null){
            if (popChildBackStack(currentFragment)) {
                return;
            }
        }
        super.onBackPressed();
        
    }
    
  /**
   * Returns true only when the child manager had back stack entries and popBackStackImmediate
   * popped one. An IllegalStateException is printed and yields false, so the back press falls
   * through to the default handling.
   */
  public final boolean popChildBackStack(final Fragment fragment) {
      if (fragment == null) {
            return false;
      }
      FragmentManager fm = fragment.getChildFragmentManager();
      int count = fm.getBackStackEntryCount();
      if (count > 0) {
          try {
                return fm.popBackStackImmediate();
            } catch (IllegalStateException e) {     
                e.printStackTrace();
            }
      }
      return false;
    }
}
