/*
 * Hosts the bottom area of the music screen: three tabs (online, local, add) that share one
 * keyboard-switch panel holding a voice panel or an audio recognition panel, plus a playing panel
 * and a result card for recognized songs. setup wires a presenter, a fragment controller and
 * keyboard helpers, and restores the tab; switchTab then maps each radio id to a tab index, a
 * search type and the panel to show. Recognition runs through fingerService, whose callbacks move
 * the recognize panel through numbered states and ask the presenter to load the matched song,
 * which comes back through showRecognizeResult. setup must run before the view is measured or
 * clicked, because panelMeasurer, panelPresenter and anchorView are only set there.
 */
package com.mitara.music.ui.widgets.panels.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.music.core.ui.widget.panel.keyboard.measure.PanelMeasurer;
import app.music.core.ui.widget.panel.state.TabStateHelper;
import app.music.util.MusicUtils;
import app.ui.adapter.TrackItemHolder;
import app.cloud.bean.SongPlayInfo;
import app.presenter.BottomPanelPresenter;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.PlayBackFragment;
import com.mitara.music.listeners.IFingerRecognizeListener;
import com.mitara.music.cloudservice.IFingerService;
import com.ixderex.music.audiofp.FingerService;
import com.mitara.music.mvp.views.BottomPanelsIView;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.ui.widgets.panels.boardswitch.KPSwitchPanelFrameLayout;
import com.mitara.music.ui.widgets.panels.boardswitch.util.KPSwitchConflictUtil;
import com.mitara.music.ui.widgets.panels.boardswitch.util.KeyboardUtil;
import com.mitara.music.ui.widgets.voice.VoiceSearchResultView;

import mitara.app.tracker.Agent;
import mitara.app.voiceassistant.ParcelableObject;

public class BottomPanelsView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, VoiceView.VoiceListener, BottomPanelsIView, IFingerRecognizeListener, View.OnSystemUiVisibilityChangeListener {
	/**
	 * Tab index in use: 0 is online, 1 is local, 2 is add; getCheckedIdForTab maps these to radio
	 * ids and switchTab maps back. Starts at 1 (local).
	 */
	public int currTabIndex = 1;
	public FrameLayout playingPanel;
	public ScrollView resultScroll;
	public KPSwitchPanelFrameLayout switchPanel;
	public View toolbarLayout;
	public RadioGroup tabRadioGroup;
	public RecognizePanelView recognizePanel;
	public VoicePanelView voicePanel;
	public VoiceView voiceView;
	public VoiceSearchResultView voiceSearchResult;
	public View voiceHint;
	public View anchorView;
    public InputMethodManager imm;
    public FragmentController fragmentController;
    public LayoutPaddingListener paddingListener;
    public PanelMeasurer panelMeasurer;
    /**
     * Elapsed-realtime stamp of the last call to isClickAllowed, used to drop rapid repeat taps.
     */
    public long lastClickTime = 0;
	public BottomPanelPresenter panelPresenter;
	/**
	 * Created per view; the constructor initializes it and registers this view for the onRecognize
	 * callbacks.
	 */
	public final IFingerService fingerService = new FingerService();
	public PanelsListener panelsListener;

	/**
	 * Returns true only when more than 300 ms passed since the previous call. The stamp is reset
	 * on every call, even a rejected one, so a steady stream of taps 200 ms apart is rejected
	 * after the first.
	 */
	public final boolean isClickAllowed() {
		final long timeUsed = SystemClock.elapsedRealtime() - lastClickTime;
		      boolean allow = timeUsed > 300;
                  lastClickTime = SystemClock.elapsedRealtime();
                      return allow;
	  }


	public BottomPanelsView(Context context) {
        this(context, null);
    }

	public BottomPanelsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
    }

    /**
     * Inflates the layout and wires listeners before the recognition service is started, so the
     * listener registration refers to a fully built view.
     */
    public BottomPanelsView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
		fingerService.init();
		fingerService.addRecognizeListener(this);
    }

	public void initViews() {
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Inflates with attachToRoot true, so the returned view is this layout itself and both
		// this.findViewById and parent.findViewById search the same tree.
		View parent = LayoutInflater.from(getContext()).inflate(R.layout.music_main_bottom_panels_view, this, true);
		playingPanel = (FrameLayout) this.findViewById(R.id.playing_panel_container);
		toolbarLayout = (RelativeLayout) this.findViewById(R.id.toolbar_item_linearlayout);

		switchPanel = (KPSwitchPanelFrameLayout) parent.findViewById(R.id.switchPanel);
		tabRadioGroup = (RadioGroup) parent.findViewById(R.id.radiogroup);
		recognizePanel = (RecognizePanelView) parent.findViewById(R.id.recognize_panel_view);
        parent.findViewById(R.id.start_recognise).setOnClickListener(this);
		resultScroll = (ScrollView) parent.findViewById(R.id.song_item_scroll_view);
        resultScroll.findViewById(R.id.song_item_layout).setOnClickListener(this);
        // Long press on the result card is handed to the presenter, whose return value decides
        // whether the press is consumed.
        resultScroll.findViewById(R.id.song_item_layout).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return panelPresenter.showMenu(v);
			}
		});
		voicePanel = (VoicePanelView) parent.findViewById(R.id.voice_panel_view);
		voiceView = (VoiceView) parent.findViewById(R.id.shake_view);
		voiceHint = parent.findViewById(R.id.shake_text);
		voiceSearchResult = (VoiceSearchResultView) this.findViewById(R.id.result_view);
		// Both panels expose a fade view whose touches go to onTouch, which forwards them to
		// voiceView.
		voicePanel.getFadeVoice().setOnTouchListener(this);
		recognizePanel.getFadeVoice().setOnTouchListener(this);
		voiceView.setVoiceListener(this);
		voiceHint.setOnClickListener(this);
		toolbarLayout.setOnClickListener(this);

		RadioButton online = (RadioButton)this.findViewById(R.id.online);
		online.setOnClickListener(this);
		online.setAccessibilityDelegate(accessibilityDelegate);
		RadioButton local = (RadioButton)this.findViewById(R.id.local);
		local.setOnClickListener(this);
		local.setAccessibilityDelegate(accessibilityDelegate);
		View add = this.findViewById(R.id.add);
        add.setOnClickListener(this);
		setOnSystemUiVisibilityChangeListener(this);
	}

	/**
	 * Clears the class name reported to accessibility services for the two radio buttons it is set
	 * on.
	 */
	public View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			info.setClassName(null);
		}
	};

	/**
	 * Order matters: the fragment controller is stored before showPlayBackFragment uses it, and
	 * the presenter is bound before switchTab, which may call it. When isOnConfig is true the tab
	 * kept in memory is restored; otherwise the index saved by saveTabState is loaded.
	 */
	public void setup(Activity act,View anchor,FragmentController fc,boolean isOnConfig,BottomPanelPresenter bp,boolean isBack){
		anchorView = anchor;
        fragmentController = fc;
		bindPresenter(bp);
		showPlayBackFragment();
		final int checkId = getCheckedIdForTab(isOnConfig?getCurrTabIndex():TabStateHelper.loadTabIndex(act));
		tabRadioGroup.check(checkId);
		switchTab(checkId);
		KeyboardUtil.attach(act, switchPanel, new KeyboardUtil.OnKeyboardShowingListener() {

			@Override
			public void onKeyboardShowing(boolean isShowing) {
				// On the online and add tabs the bottom padding is always turned off; on the local
				// tab it follows the keyboard (off while it shows), but only while the switch
				// panel is hidden.
				if(currTabIndex == 2 || currTabIndex == 0){
					setPlayingPanelState(false);
				}else if(switchPanel.getVisibility() != View.VISIBLE){
					setPlayingPanelState(!isShowing);
				}
			}
		});
		// Radio-group clicks arrive here through the conflict helper, which coordinates the switch
		// panel with the keyboard for the anchor view, and then drive switchTab.
		KPSwitchConflictUtil.attach(switchPanel, tabRadioGroup, anchor, new KPSwitchConflictUtil.SwitchClickListener() {
			@Override
			public void onClickSwitch(int id) {
                switchTab(id);
			}
		});
		panelMeasurer = new PanelMeasurer(this);
		// The playback fragment container is made visible only on a fresh start (not a
		// configuration change) that the caller flags as isBack.
		if(!isOnConfig&&isBack){
		    findViewById(R.id.play_back_fragment_container).setVisibility(View.VISIBLE);
		}
	}

	public final void bindPresenter(BottomPanelPresenter presenter) {
		this.panelPresenter = presenter;
		this.panelPresenter.attachView(this);
	}

	/**
	 * Replaces whatever fragment sits in the playback container, so repeated setup calls leave one
	 * PlayBackFragment there.
	 */
	public final void showPlayBackFragment() {
		PlayBackFragment playBackFragment = new PlayBackFragment();
		FragmentManager fm = fragmentController.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.play_back_fragment_container, playBackFragment);
		transaction.commit();
	}

	public int getCurrTabIndex() {
		return currTabIndex;
	}

	/**
	 * Told whether the host layout should keep its bottom padding; setPlayingPanelState calls it,
	 * so a listener must be set before any panel is shown.
	 */
	public interface LayoutPaddingListener {
        void setBottomPadding(boolean padding);
    }

    public void setBottomPaddingListener(LayoutPaddingListener listener) {
        paddingListener = listener;
    }

	/**
	 * Takes a tab index (0 to 2), not a radio id, despite the parameter name.
	 */
	public void setCurrTabIndex(int currTabCheckedId) {
		currTabIndex = currTabCheckedId;
	}
	
	public int getCurrTabCheckedId() {
		return getCheckedIdForTab(currTabIndex);
	}
	
	/**
	 * Any index other than 0, 1 or 2 falls back to the local radio id, so a bad saved value still
	 * selects a valid tab.
	 */
	public final int getCheckedIdForTab(int tabIndex) {
		int id = R.id.local;
		switch (tabIndex) {
		case 2:
			id = R.id.add;
			break;

		case 0:
			id = R.id.online;
			break;

		case 1:
			id = R.id.local;
			break;
		}
		return id;
	}

    /**
     * switchPanels reports the new and previous tab index after every switchTab; clickPanels
     * reports the current tab after every onClick, whichever view was clicked.
     */
    public interface PanelsListener {
        void switchPanels(int currTabIndex,int oldTabIndex);
        void clickPanels(int currTabIndex);
    }

    public void setBottonPanelsViewListener(PanelsListener listener) {
        panelsListener = listener;
    }

	public void setSearchType(int type) {
		voiceView.setCurrentType(type);
	}

	/**
	 * Disabling also hides the result view, hint and voice view; enabling only re-enables the
	 * controls and leaves their visibility as it was.
	 */
	public void setVoiceEnabled(boolean needEnabled) {
		voiceView.setEnabled(needEnabled);
		voicePanel.setVoiceEnabled(needEnabled);
		if(!needEnabled){
		    voiceSearchResult.hide();
            voiceHint.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
		}
	}

	public void setPermissionChecker(VoiceView.PermissionChecker checker) {
		voiceView.setPermissionChecker(checker);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping while the recognize panel is in state 1 stops recognition and sets state 0;
		// otherwise a new recognition starts with animation, which always discards any earlier
		// result.
		case R.id.start_recognise:
			// ignores taps that come within 300 ms of the previous one
			if (!isClickAllowed()) {
				return;
			}
            if(recognizePanel.getCurrentRecognizeState() == 1){
                fingerService.stopRecognize();
                setRecognizeState(0,
                        true);
            }else{
                startRecognizing(true);
            }
			break;
		case R.id.shake_text:
			onVoiceCancel();
			break;
		// Search types follow the tab: add uses 3, local 1, online 2; the add and online buttons
		// also open their panel right away.
		case R.id.add:
			setSearchType(3);
			showRecognizePanel();
			break;
		case R.id.local:
			setSearchType(1);
			break;
		case R.id.online:
			setSearchType(2);
			showVoicePanel();
			break;
		case R.id.song_item_layout:
			panelPresenter.addToPlaylist();
			break;
		}
		
		// Runs after every click, including ones dropped by the 300 ms check, which return earlier
		// and skip it.
		if(panelsListener != null) {
            panelsListener.clickPanels(currTabIndex);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measurer receives the raw sizes before the normal pass, so it can react to the
		// height change when the keyboard opens or closes; panelMeasurer must already exist from
		// setup.
		panelMeasurer.handleMeasure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onRecognizeFailed(int errorCode) {
		// Each recognition callback is ignored when the panel is in state 0, which onClick sets
		// after the user stops, so a late result cannot reopen a cancelled search.
		if (recognizePanel.getCurrentRecognizeState() != 0) {
			setRecognizeState(2, true);
		}
	}

	@Override
	public void onRecognizeSucceed(long songId) {
		if (recognizePanel.getCurrentRecognizeState() != 0) {
			// The presenter loads the song and answers through showRecognizeResult.
			panelPresenter.loadRecognizedSong(songId);
		}
	}

	@Override
	public void onRecognizeTimeOut() {
		if (recognizePanel.getCurrentRecognizeState() != 0) {
			setRecognizeState(2, true);
		}
	}

	/**
	 * Returns true when it hid a visible result, letting a caller treat the call as a consumed
	 * back action.
	 */
	public boolean hideVoiceSearchResult(){
		if (voiceSearchResult.getVisibility() == View.VISIBLE) {
	    	voiceSearchResult.hide();
	    	return true;
	    }
		return false;
	}

	/**
	 * Reconnects voice input, re-enables or disables it according to MusicUtils.isSyncAllowed, and
	 * reapplies the tab layout.
	 */
	public void refreshState(){
		voiceView.connectVoiceService();
		voiceSearchResult.activate();
		setVoiceEnabled(MusicUtils.isSyncAllowed());
		restoreTabState();
	}
	
	/**
	 * Tears down presenter, recognition and voice resources, then logs a tracker event named after
	 * the current tab; the title array is read at currTabIndex, so it needs an entry for each
	 * index 0 to 2.
	 */
	public void stopRecognition() {
		voiceSearchResult.deactivate();
		panelPresenter.onDestroy();
		fingerService.stopRecognize();
		recognizePanel.release();
		voiceView.release();
		panelPresenter.onStop();

    	Resources res = getContext().getResources();
		String tabTitle = res.getStringArray(R.array.tab_titles_array_1)[currTabIndex];
		Agent.getInstance().onClick(res.getString(R.string.tracker_category_04), tabTitle);
	}

    public void saveTabState() {
    	TabStateHelper.saveTabIndex(getContext(), getCurrTabIndex());
    }

    /**
     * Shows the hint with a prompt chosen by tab: a speak prompt on online, a recognition prompt
     * on add, and the previous text on local.
     */
    @Override
	public void onVoiceStart() {
		voiceSearchResult.hide();
		voiceHint.setVisibility(View.VISIBLE);
		if (currTabIndex == 0) {
			((TextView) voiceHint).setText(getContext().getString(R.string.please_speak));
		} else if (currTabIndex == 2) {
			((TextView) voiceHint).setText(getContext().getString(R.string.recognise_please_touch_songs));
		}
	}

	@Override
	public void onVoiceCompleted(ParcelableObject object) {
		voiceSearchResult.setData(object);
	}

	@Override
	public void onResultReceived(String[] result, int errorType) {
	}

	/**
	 * Returns to the idle look: the voice view is reset and hidden, and the online panel's fade
	 * view comes back so the next touch can start again.
	 */
	@Override
	public void onVoiceCancel() {
		voiceView.resetState();
		voiceView.setVisibility(View.GONE);
		voicePanel.getFadeVoice().setVisibility(VISIBLE);
		voiceSearchResult.hide();
		voiceHint.setVisibility(View.GONE);
	}

	@Override
	public void onVolumeUpdate(int volume) {
		// the computed level is not used
		if (currTabIndex == 0) {
			volume = (int) Math.max(volume / 30.0f, 0.05f);
			return;
		}
	}


	/**
	 * The first touch on a fade view reveals voiceView and hides the fade view; every event is
	 * also forwarded to voiceView. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.fade_voice:
				voiceView.onTouch(v, event);
				if (voiceView.getVisibility() != View.VISIBLE) {
					voiceView.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
				}
				return false;
			default:
				break;
		}
		return false;
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key release only; while the switch panel is open it closes panel and
        // keyboard and swallows the key, otherwise normal dispatch runs.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(switchPanel.getVisibility() == View.VISIBLE) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(switchPanel);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

	public boolean isPlayingPanelVisible() {
		return playingPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Moves the panel to state 3 before filling the result card.
	 */
	@Override
	public void showRecognizeResult(SongPlayInfo songPlayInfo) {
    	setRecognizeState(3, true);
    	showSearchResult(songPlayInfo);
	}
    public void hideKeyboardPanel() {
		KPSwitchConflictUtil.hidePanelAndKeyboard(switchPanel);
		setPlayingPanelState(true);
	}
    private void setPlayingPanelState(boolean show) {
        playingPanel.setVisibility(View.VISIBLE);
        paddingListener.setBottomPadding(show);
    }
    
    /**
     * Opens the switch panel with the recognize panel in front, unless the switch panel is already
     * showing and the recognize panel is not INVISIBLE.
     */
    public void showRecognizePanel(){
        if(switchPanel.getVisibility()!=View.VISIBLE||recognizePanel.getVisibility() == View.INVISIBLE){
            KPSwitchConflictUtil.showPanel(switchPanel);
            voicePanel.setVisibility(View.INVISIBLE);
            recognizePanel.setVisibility(View.VISIBLE);
            recognizePanel.getFadeVoice().setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            setPlayingPanelState(false);
        }
    }
    /**
     * Hides the voice controls and switches the shared panel area to the soft keyboard for the
     * anchor view.
     */
    public void hideVoicePanel(){
        voiceHint.setVisibility(View.GONE);
        voiceView.setVisibility(View.GONE);
        KPSwitchConflictUtil.showKeyboard(switchPanel, anchorView);
        setPlayingPanelState(false);
    }
    /**
     * Same pattern as showRecognizePanel with the panels swapped; here any non-VISIBLE voice panel
     * triggers the switch.
     */
    public void showVoicePanel(){
        if(switchPanel.getVisibility()!=View.VISIBLE||voicePanel.getVisibility() !=View.VISIBLE){
            KPSwitchConflictUtil.showPanel(switchPanel);
            recognizePanel.setVisibility(View.INVISIBLE);
            voicePanel.getFadeVoice().setVisibility(View.VISIBLE);
            voicePanel.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            setPlayingPanelState(false);
        }
    }

    /**
     * States 0 to 5 pass straight to the recognize panel; other values change nothing there. The
     * result card is hidden only for state 1, and voiceSearchResult gets play state true for 1 and
     * false for every other value.
     */
    public final void setRecognizeState(int recognizeState, boolean needAnim) {
        switch (recognizeState) {
            case 1:
            	resultScroll.setVisibility(View.GONE);
                recognizePanel.setRecognizeState(1, needAnim);
                break;
            case 3:
                recognizePanel.setRecognizeState(3, needAnim);
                break;
            case 2:
                recognizePanel.setRecognizeState(2, needAnim);
                break;
            case 0:
                recognizePanel.setRecognizeState(0, needAnim);
                break;
            case 4:
            	recognizePanel.setRecognizeState(4, needAnim);
            	break;
            case 5:
            	recognizePanel.setRecognizeState(5, needAnim);
            	break;
            default:
                break;
        }
        if(recognizeState == 1){
            if (voiceSearchResult != null) {
                voiceSearchResult.setMusicPlayState(true);
            }
        }else{
            if (voiceSearchResult != null) {
                voiceSearchResult.setMusicPlayState(false);
            }
        }
    }
    /**
     * Without animation, a song already held by the presenter is shown instead of starting over;
     * with animation, the cached song is cleared and recognition starts in state 1.
     */
    public final void startRecognizing(boolean needAnim) {
        if(!needAnim){
        	if(panelPresenter.getRecognized() != null){
        		showRecognizeResult(panelPresenter.getRecognized());
        		return ;
        	}
        }
        panelPresenter.clearRecognized();
    	setRecognizeState(1, needAnim);
    	fingerService.startRecognize();
    }
    /**
     * Same cache check as startRecognizing, but it ends in state 4 and does not start the
     * recognition service.
     */
    public final void startVoiceInput(boolean needAnim){
        if(!needAnim){
        	if(panelPresenter.getRecognized() != null){
        		showRecognizeResult(panelPresenter.getRecognized());
        		return ;
        	}
        }
        panelPresenter.clearRecognized();
        setRecognizeState(4, needAnim);
    }
    /**
     * A null item counts as a failed recognition and sets state 2; otherwise a holder is built
     * over the card's child views on each call and the card is shown.
     */
    public final void showSearchResult(SongPlayInfo item) {
    	if(item != null){
	        ImageView imageView = (ImageView) resultScroll.findViewById(R.id.song_cover);
	        StretchTextView title = (StretchTextView) resultScroll.findViewById(R.id.song_title);
	        TextView artistAlbum = (TextView) resultScroll.findViewById(R.id.artist_album);
	        ImageButton overflowBtn = (ImageButton) resultScroll.findViewById(R.id.overflow_btn);
	        ImageView quality = (ImageView) resultScroll.findViewById(R.id.quality_label);
	        MusicDownloadView downloadButton = (MusicDownloadView) resultScroll.findViewById(R.id.download_button);
	        ImageView playIndicator = (ImageView) resultScroll.findViewById(R.id.indicator);
	
	        TrackItemHolder viewHolder = new TrackItemHolder(fragmentController, resultScroll.findViewById(R.id.song_item_layout),
	                imageView, quality, title, artistAlbum, overflowBtn,
	                downloadButton,playIndicator);
	
	        viewHolder.bind(item);
	
	        resultScroll.setVisibility(View.VISIBLE);
    	}else{
    		setRecognizeState(2, true);
    	}
    }
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Fires when the system bars come back (no visibility flags set), to reapply the tab
        // layout the bars may have disturbed.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
        	restoreTabState();
        }
    }

	/**
	 * Local tab needs nothing. For the other tabs the tab bar, toolbar and card are hidden, then
	 * after 100 ms switchTab reruns for the current tab, which restores the toolbar through
	 * updateTabPanels, and the tab bar is shown again.
	 */
	public final void restoreTabState() {
		if (currTabIndex != 1) {
			tabRadioGroup.setVisibility(INVISIBLE);
			toolbarLayout.setVisibility(INVISIBLE);
			resultScroll.setVisibility(GONE);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					switchTab(getCurrTabCheckedId());
					tabRadioGroup.setVisibility(View.VISIBLE);
				}
			}, 100);
		}
	}

	/**
	 * Shows the toolbar on online and add, with imageView1 only on online, hides it on local; the
	 * result card is hidden on every tab.
	 */
	public final void updateTabPanels(int currTabIndex) {
		switch (currTabIndex) {
		case 1:
		    toolbarLayout.setVisibility(View.GONE);
		    resultScroll.setVisibility(View.GONE);
			break;
		case 0:
			toolbarLayout.setVisibility(View.VISIBLE);
			toolbarLayout.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
			resultScroll.setVisibility(View.GONE);
			break;

		case 2:
			toolbarLayout.setVisibility(View.VISIBLE);
			toolbarLayout.findViewById(R.id.imageView1).setVisibility(View.GONE);
			resultScroll.setVisibility(View.GONE);
			break;
		}
	}

	
    /**
     * Leaving the add tab for another sets recognize state 5 and clears the presenter's song;
     * reselecting add keeps both.
     */
    public void switchTab(int checkedId) {
    	int oldTabIndex  = currTabIndex;
    	if (oldTabIndex == 2 && checkedId != R.id.add) {
    		setRecognizeState(5, true);
    		panelPresenter.clearRecognized();
    	}
    	
    	
    	switch (checkedId) {
    	case R.id.online:
    		currTabIndex = 0;
    		setSearchType(2);

			// the panel is shown once the soft keyboard has been hidden
			if (!imm.hideSoftInputFromWindow(anchorView.getWindowToken(),
					0, new ResultReceiver(getHandler()) {
						@Override
						public void onReceiveResult(int resultCode,
								Bundle resultData) {
							showVoicePanel();
							updateTabPanels(currTabIndex);
						}
					})) {
				showVoicePanel();
				updateTabPanels(currTabIndex);
			}
    		
    		break;
    	case R.id.local:
    		currTabIndex = 1;
			setSearchType(1);
			updateTabPanels(currTabIndex);
    		break;
    		
    	case R.id.add:
    		currTabIndex = 2;
			setSearchType(3);

			// Same keyboard handling as online, and it then calls startVoiceInput without
			// animation, which shows a song the presenter still holds instead of resetting.
			if(!imm.hideSoftInputFromWindow(anchorView.getWindowToken(),
					0, new ResultReceiver(getHandler()) {
						@Override
						public void onReceiveResult(int resultCode,
								Bundle resultData) {
							showRecognizePanel();
							updateTabPanels(currTabIndex);
							startVoiceInput(false);
						}
					})) {
				showRecognizePanel();
				updateTabPanels(currTabIndex);
				startVoiceInput(false);
			}
    		
			break;
    	}
		// Listeners are told even when checkedId matched no tab and the index did not change.
		if (panelsListener != null) {
			panelsListener.switchPanels(currTabIndex, oldTabIndex);
		}
    }

}
