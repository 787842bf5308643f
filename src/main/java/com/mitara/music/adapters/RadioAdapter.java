/*
 * Supplies the rows of a list of radio channels. The list starts with a fixed block of play-mode
 * rows, followed by up to four titled sections, each laid out as four-cover grid rows and then
 * two-entry list rows. updateGroups takes in the sections, counts their rows and requests a
 * rebind. getCount, getItemViewType and getView then map each flat position to one of thirteen row
 * types and bind the matching slice of that section's lists. Click listeners ask the
 * OnRadioItemClickListener to start a channel and move the single highlighted item, held in
 * currentPlayIcon, currentProgressBar, selectedRadioId and currentRadioId, which updateItemState
 * reconciles on every bind. The saved channel id and layout flag come from shared preferences, and
 * a play-state broadcast subscription drives the guess and private radio animations.
 */
package com.mitara.music.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.cloud.radio.RadioCategory;
import app.cloud.bean.CachedBanner;
import app.data2.BroadcastObservables;
import app.data2.CoverTransition;
import app.data2.Navigator;
import app.data2.UserSession;
import app.presenter.RadioPresenter.RadioSection;
import app.music.util.AdReporter;
import app.music.util.BooleanFlag;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.RxUtils;
import app.music.util.TouchPointListener;
import app.music.util.TrackerReporter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.entity.Track;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class RadioAdapter extends BaseAdapter {
    /**
     * Action observed by subscribePlayState; each matching broadcast carries a boolean "playing"
     * extra that becomes isPlaying.
     */
    public static final IntentFilter PLAY_STATE_FILTER = new IntentFilter("com.mitara.music.playstatechanged");

    public Context context = null;
    /**
     * Only the first entry is read, by the third section's title row, and it is cast to
     * CachedBanner, so it must be of that type.
     */
    public List<BannerInterface> banners;

    // radio sections by type
    public RadioSection topGroup = new RadioSection();
    /**
     * Assigned by updateGroups according to each RadioSection's radioId; they stay null until
     * then, while countRows, getItemViewType and the bind methods dereference them.
     */
    public RadioSection firstGroup = null;
    public RadioSection secondGroup = null;
    public RadioSection thirdGroup = null;
    public RadioSection fourthGroup = null;

    // cached rows
    public int topRowCount = 0;
    /**
     * Per-section row counts from countRows, excluding the title row that getCount adds for each
     * section with rows; topRowCount is half the top group's entry count.
     */
    public int firstGroupRows = 0;
    public int secondGroupRows = 0;
    public int thirdGroupRows = 0;
    public int fourthGroupRows = 0;

    public final LayoutInflater inflater;

    /**
     * Receives play requests; both click listener types return without doing anything while it is
     * null.
     */
    public OnRadioItemClickListener listener;

    /**
     * Section titles from a string array resource; getTitleView indexes it 0 to 3 by title row
     * type, so the array needs at least four entries.
     */
    public String[] titles = null;

    /** The id of current radio channel, if it's greater than zero, means it's user's radio selection */
    public long currentRadioId = 0L;
    /** used for controling selected position even if the radio selection changed */
    public long selectedRadioId = 0L;


    /**
     * Set to false after the first banner exposure report and never set back, so the exposure is
     * reported once per adapter instance however often the title row rebinds.
     */
    public boolean shouldCacheBanner = true;

    // views
    public ProgressBar currentProgressBar = null;
    /**
     * Indicator and progress views of the one highlighted channel item; updateItemState adopts a
     * bound item's pair when its id matches, and click handlers restore the old pair before
     * switching.
     */
    public ImageView currentPlayIcon = null;
    /**
     * Kept so release can end it; getPlayModeView calls release and then opens a new one on each
     * bind.
     */
    public Subscription playStateSubscription;
    /**
     * Last "playing" extra from the play-state broadcast; updatePlayState starts an animation only
     * while it is true.
     */
    public boolean isPlaying;

    /**
     * Frame animations taken from the play-mode icons' backgrounds in getPlayModeView; release
     * stops them and sets both to null.
     */
    public AnimationDrawable guessAnimation;
    public AnimationDrawable privateAnimation;

    /**
     * Preferences file holding "radio_id" and "is_big_radio", opened through the application
     * object.
     */
    public final SharedPreferences preferences;
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    public final DisplayImageOptions imageOptions = ImageGetter.buildDefaultOptions();


    /**
     * Layout flag stored under "is_big_radio", false when absent; PlayClickListener uses it to
     * choose the big or small play icon when it restores the previously highlighted item.
     */
    public final boolean isBigRadio() {
        return PrefUtils.getBoolean(preferences, "is_big_radio", false);
    }

    /**
     * Keeps the given list reference; no rebind is requested here, so the banner changes only when
     * the third section's title row is next bound.
     */
    public void setBanners(List<BannerInterface> mBanners) {
        banners = mBanners;
    }

    /**
     * Callback for play requests: playRadio for a section channel, with playableRadio true for
     * grid covers and false for list entries, plus separate calls for the two play-mode channels.
     */
    public static interface OnRadioItemClickListener {
        public void playRadio(long radioId, boolean playableRadio);
        public void playGuessRadio();
        public void playPrivateRadio();
    }


    /**
     * The context is cast to Activity here and in the banner click handler, so it must be an
     * Activity. currentRadioId starts from the saved id so the first bind can highlight that
     * channel.
     */
    public RadioAdapter(Context context, OnRadioItemClickListener listener) {
        this.context = context;
        context.getResources().getColor(R.color.radio_item_pressed_color);
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        titles = context.getResources().getStringArray(R.array.radio_category_list);

        preferences = SmartisanApplication.getApplication().getSharedPreferences("com.smartisan.music_radio_id", Context.MODE_PRIVATE);
        ViewGroup mRoot = (ViewGroup)((Activity)this.context).getWindow().getDecorView();
        currentRadioId = getSavedRadioId();
        this.isBigRadio();
    }

    /**
     * Each call creates a new subscription and overwrites the field, so release has to run first,
     * which getPlayModeView does. Schedulers come from RxUtils.applySchedulers, and errors are
     * only printed.
     */
    public final void subscribePlayState() {
        playStateSubscription = BroadcastObservables.observeBroadcasts(context, PLAY_STATE_FILTER).compose(RxUtils.applySchedulers())
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        // A null intent leaves isPlaying unchanged and skips the refresh.
                        if (intent == null) {
                            return;
                        }
                        isPlaying = intent.getBooleanExtra("playing", false);
                        updatePlayState();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Stops and drops both animations and ends the play-state subscription; getPlayModeView calls
     * this before rebinding, so the animations and the subscription always belong to the newest
     * play-mode row.
     */
    public void release() {
        if (guessAnimation != null) {
            guessAnimation.stop();
            guessAnimation = null;
        }
        if (privateAnimation != null) {
            privateAnimation.stop();
            privateAnimation = null;
        }
        if (playStateSubscription != null) {
            if (!playStateSubscription.isUnsubscribed()) {
                playStateSubscription.unsubscribe();
                playStateSubscription = null;
            }
        }
    }

    /**
     * Returns both animations to their first frame and stops them; both fields must already be
     * set, because neither is null-checked.
     */
    public final void resetAnimations() {
        guessAnimation.selectDrawable(0);
        guessAnimation.stop();
        privateAnimation.selectDrawable(0);
        privateAnimation.stop();
    }

    /**
     * Re-reads the saved id, then leaves at most one animation running: guess for -1, private for
     * -2, and none for any other id, when no radio track is playing, or when isPlaying is false.
     * For example, with saved id -2, a radio track playing and isPlaying true, the private
     * animation runs and the guess animation is reset to frame 0. The animations set by
     * getPlayModeView must exist before this runs.
     */
    public final void updatePlayState() {
        Track playingTrack = MusicUtils2.getPlayingTrack();
        this.currentRadioId = getSavedRadioId();
        this.isBigRadio();
        if(playingTrack == null || !playingTrack.isRadio() || !isPlaying){
            resetAnimations();
            return;
        }
        // -1: guess radio, -2: private radio
        if(currentRadioId == -1L){
            // The other animation is reset explicitly because an earlier broadcast may have left
            // it running.
            guessAnimation.start();
            privateAnimation.selectDrawable(0);
            privateAnimation.stop();
        }else if(currentRadioId == -2L){
            privateAnimation.start();
            guessAnimation.selectDrawable(0);
            guessAnimation.stop();
        }else{
            resetAnimations();
        }
    }

    @Override
    public int getCount() {
        // Adds the play-mode rows plus, for each section with rows, its rows and one title row.
        // For example, topRowCount 1, a first section of 4 rows and all other sections at 0 gives
        // 1 + 5 = 6.
        int count = topRowCount;
        if (firstGroupRows > 0) {
            count += firstGroupRows + 1;
        }
        if (secondGroupRows > 0) {
            count += secondGroupRows + 1;
        }
        if (thirdGroupRows > 0) {
            count += thirdGroupRows + 1;
        }
        if (fourthGroupRows > 0) {
            count += fourthGroupRows + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 to 12 cover a title, a grid and a list type for each of the four sections, plus
        // the play-mode type 12.
        return 13;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions run in order: play-mode rows, then for each section a title, its grid rows
        // (ceiling of songs/4) and its list rows. For example, topRowCount 1 and a first section
        // with 6 songs and 3 songIds (4 rows) give type 12 at position 0 and title type 0 at 1.
        // Positions 2 and 3 are grid type 1, being at most 1 + 2. Positions 4 and 5 are list type
        // 2, and position 6 is title type 3.
        if (position < topRowCount) {// play mode rows
            return 12;
        }
        // position that need to add group title
        if (position == topRowCount) {
            return 0; // 0: group title
        }

        // Grid rows come first within a section; row is the ceiling of songs.size()/4, which
        // matches the first half of countRows.
        if (position <= topRowCount + firstGroupRows) {
            int count = firstGroup.songs.size();
            int remainder = count % 4;
            int row = count / 4;
            if (remainder != 0) {
                row++;
            }
            if (position <= topRowCount + row) {
                return 1;// 1: four items row
            } else {
                return 2;// 2: double item row
            }
        }
        // The second section begins after the first title and the first section's rows, so its own
        // title sits one past the first section's last row.
        if (position <= topRowCount + firstGroupRows + 1 + secondGroupRows) {
            if (position == topRowCount + firstGroupRows + 1) {
                return 3;// 3: group title
            }
            int count = secondGroup.songs.size();
            int remainder = count % 4;
            int row = count / 4;
            if (remainder != 0) {
                row++;
            }
            int start = topRowCount + firstGroupRows + 1;
            if (position <= start + row) {
                return 4;
            } else {
                return 5;
            }
        }
        // Each later section shifts by one more title row, which gives the +2 and +3 offsets.
        if (position <= topRowCount + firstGroupRows + 2 + secondGroupRows + thirdGroupRows) {
            if (position == topRowCount + firstGroupRows + secondGroupRows + 2) {
                return 6;// 6: group title
            }
            int count = thirdGroup.songs.size();
            int remainder = count % 4;
            int row = count / 4;
            if (remainder != 0) {
                row++;
            }
            int start = topRowCount + firstGroupRows + secondGroupRows + 2;
            if (position <= start + row) {
                return 7;
            } else {
                return 8;
            }
        }
        // Every remaining position is treated as the fourth section: its title, then grid rows,
        // then list rows.
        if (position == topRowCount + firstGroupRows + secondGroupRows + 3 + thirdGroupRows) {
            return 9; // 9: group title

        } else {
            int count = fourthGroup.songs.size();
            int remainder = count % 4;
            int row = count / 4;
            if (remainder != 0) {
                row++;
            }
            int start = topRowCount + firstGroupRows + secondGroupRows + 3 + thirdGroupRows;
            if (position <= start + row) {
                return 10;
            } else {
                return 11;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on view type. The framework hands back a recycled convertView only for the
        // same type, so each helper's cast of the view's tag matches the holder it created.
        int type = getItemViewType(position);
        switch (type) {
        case 0:
        case 3:
        case 6:
        case 9:
            convertView = getTitleView(convertView, type);
            break;

        case 1:
        case 4:
        case 7:
        case 10:
        {
            convertView = getGridView(position, convertView, type);
            break;
        }

        case 2:
        case 5:
        case 8:
        case 11:
            convertView = getDoubleItemView(position, convertView, type);
            break;
        case 12:
            convertView = getPlayModeView(convertView);
            break;
        }
        return convertView;
    }

    /**
     * The TouchPointListener serves as both touch listener and tag. Click handlers read it back
     * from the tag and start the cover transition at its getRawX and getRawY coordinates.
     */
    public final void attachTouchListener(View target) {
        TouchPointListener listener = new TouchPointListener();
        target.setOnTouchListener(listener);
        target.setTag(listener);
    }

    /**
     * Binds a section title. Only type 6, the third section, may show a banner. Every branch sets
     * the banner container's visibility, because a recycled title view may still carry the
     * previous state.
     */
    public final View getTitleView(View convertView, int type) {
        BannerHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_header_layout, null);
            holder = new BannerHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BannerHolder) convertView.getTag();
        }

        // Title types 0, 3, 6 and 9 map to array indexes 0 to 3.
        String title = null;
        switch (type) {
        case 0:
            title = titles[0];
            break;
        case 3:
            title = titles[1];
            break;
        case 6:
            title = titles[2];
            break;
        case 9:
            title = titles[3];
            break;
        }
        holder.titleView.setText(title);
        // When UserSession reports unsupported, no title shows a banner.
        if(UserSession.getInstance().isUnsupported()){
            holder.bannerContainer.setVisibility(View.GONE);
        }else {
            if(type ==6) {
                holder.bannerContainer.setVisibility(View.VISIBLE);
                if (banners != null && banners.size() > 0) {
                    final CachedBanner banner = (CachedBanner) banners.get(0);
                    if (banner != null && !TextUtils.isEmpty(banner.getPicUrl())) {
                        final BannerHolder finalHolder = holder;
                        // The loader call is posted to the view's message queue and runs after
                        // this bind returns.
                        holder.bannerImage.post(new Runnable() {
                            @Override
                            public void run() {
                                imageLoader.displayImage(banner.getPicUrl(), finalHolder.bannerImage, imageOptions);
                            }
                        });
                        // A tap records an ad click for the cache entry and opens the banner URL
                        // through Navigator, passing an empty string as the last argument.
                        holder.bannerContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdReporter.reportAdClick(banner.getCacheEntry());
                                Navigator.openWebPage((Activity)context, banner.getUrl(), "");
                            }
                        });
                        // Exposure is reported on the first bind whose banner has a cache entry; a
                        // null entry leaves the flag set, so a later bind can still report.
                        if (shouldCacheBanner) {
                            if (banner.getCacheEntry() != null) {
                                AdReporter.reportAdExposure(banner.getCacheEntry());
                                shouldCacheBanner = false;
                            }
                        }
                    } else {
                        holder.bannerContainer.setVisibility(View.GONE);
                    }
                }else{
                    holder.bannerContainer.setVisibility(View.GONE);
                }
            }else{
                holder.bannerContainer.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Views of a title row: the title text plus the optional banner frame and image.
     */
    public static class BannerHolder {
        public TextView titleView;
        public FrameLayout bannerContainer;
        public ImageView bannerImage;

        public BannerHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.banner_title);
            bannerContainer = (FrameLayout) view.findViewById(R.id.banner_container);
            bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        }
    }

    /**
     * Binds one grid row of four covers. columnPosition is the index of the row's first item: the
     * row's offset within its section times four. The offset subtracts the play-mode rows, the
     * earlier sections' rows and one title per section so far. For example, topRowCount 1 and
     * position 3 in the first section give (3 - 1 - 1) * 4 = 4.
     */
    public final View getGridView(int position, View convertView, int type) {
        GridHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.big_radio_item_layout, null);
            holder = new GridHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        List<RadioCategory> table = null;
        int columnPosition = 0;

        switch (type) {
        case 1:
            columnPosition = (position - 1 - topRowCount) * 4;
            table = firstGroup.songs;
            break;

        case 4:
            columnPosition = (position - 2 - topRowCount - firstGroupRows) * 4;
            table = secondGroup.songs;

            break;
        case 7:
            columnPosition = (position - 3 - topRowCount - firstGroupRows - secondGroupRows) * 4;
            table = thirdGroup.songs;
            break;
        case 10:
            columnPosition = (position - 4 - topRowCount - firstGroupRows - secondGroupRows - thirdGroupRows) * 4;
            table = fourthGroup.songs;
            break;
        }

        RadioCategory column1 = null;
        RadioCategory column2 = null;
        RadioCategory column3 = null;
        RadioCategory column4 = null;

        // The first column is read without a range check because grid rows number ceiling of
        // songs/4, so each has at least one item. Columns past the list end become null, and
        // bindGridCell hides them. For example, with 6 songs a row starting at index 4 fills
        // columns 1 and 2 and hides columns 3 and 4.
        if (table != null) {
            column1 = table.get(columnPosition);

            columnPosition++;
            column2 = (columnPosition < table.size()) ? table.get(columnPosition) : null;
            columnPosition++;
            column3 = (columnPosition < table.size()) ? table.get(columnPosition) : null;
            columnPosition++;
            column4 = (columnPosition < table.size()) ? table.get(columnPosition) : null;
        }
        bindGridCell(type, holder.cover1, column1, holder.indicator1, holder.progress1);
        bindGridCell(type, holder.cover2, column2, holder.indicator2, holder.progress2);
        bindGridCell(type, holder.cover3, column3, holder.indicator3, holder.progress3);
        bindGridCell(type, holder.cover4, column4, holder.indicator4, holder.progress4);
        return convertView;
    }

    /**
     * Handles the two play-mode buttons and holds the row's background icon view so it can check
     * for a running view animation.
     */
    public class PlayClickListener implements View.OnClickListener{
        // 100: guess radio, 101: private radio
        public int category = 0;
        public ImageView iconView;

        public PlayClickListener(int category, ImageView icon){
            this.category = category;
            this.iconView = icon;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            // A tap on the mode that is already playing as a radio track is ignored, so playback
            // is not restarted.
            Track playingTrack = MusicUtils2.getPlayingTrack();
            switch(category){
                case 100:{
                    if( playingTrack != null && playingTrack.isRadio() && currentRadioId == -1L){
                        return;
                    }
                    listener.playGuessRadio();
                    // The frame animation starts only when the icon has no view Animation running;
                    // getAnimation reports a View Animation, which is separate from the
                    // AnimationDrawable background.
                    if (iconView.getAnimation() == null || !iconView.getAnimation().hasStarted()) {
                        guessAnimation.start();
                    }
                    // Sets the in-memory current id to this mode, so the check above ignores a
                    // repeat tap.
                    setCurrentRadioId(-1L, false);
                    break;
                }
                case 101:{
                    if( playingTrack != null && playingTrack.isRadio() && currentRadioId == -2L){
                        return;
                    }
                    listener.playPrivateRadio();
                    if(iconView.getAnimation() == null || !iconView.getAnimation().hasStarted()){
                        privateAnimation.start();
                    }
                    setCurrentRadioId(-2L, false);
                    break;
                }
            }
            // Unlike RadioItemClickListener, playback was already requested above, so a running
            // transition only skips the visual updates below.
            Object tag = v.getTag();
            if (tag != null && tag instanceof TouchPointListener) {
                TouchPointListener listener = (TouchPointListener) tag;
                CoverTransition transition = CoverTransition.getInstance();
                if (transition.isRunning()) {
                    return;
                }
                if(category == 100){
                    selectedRadioId = -2L;
                }else{
                    selectedRadioId = -1L;
                }

                // The cover transition opens from the touch point unless BooleanFlag is enabled.
                if (!BooleanFlag.getInstance().isEnabled()) {
                    transition.startOpen(listener.getRawX(), listener.getRawY());
                }
                // clear pre-status
                if (currentProgressBar != null) {
                    currentProgressBar.setVisibility(View.GONE);
                    currentProgressBar = null;
                }
                // The previously highlighted item's icon is shown again with the big or small play
                // image chosen by isBigRadio, and the reference is then dropped.
                if (currentPlayIcon != null) {
                    currentPlayIcon.setVisibility(View.VISIBLE);
                    if (isBigRadio()) {
                        currentPlayIcon.setBackgroundResource(R.drawable.radio_big_play_icon);
                    } else {
                        currentPlayIcon.setBackgroundResource(R.drawable.radio_small_play_icon);
                    }
                    currentPlayIcon = null;
                }
            }
        }
    }

    /**
     * Binds a two-entry list row from the section's songIds list. The row offset subtracts the
     * section start and its grid rows, and multiplying by two gives the first entry. For example,
     * topRowCount 1 and 6 songs (2 grid rows) give (4 - 1 - 1 - 2) * 2 = 0 at position 4 and 2 at
     * position 5.
     */
    public final View getDoubleItemView(int position, View convertView, int type) {
        DoubleItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.small_radio_item_layout, null);
            holder = new DoubleItemHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (DoubleItemHolder) convertView.getTag();
        }

        // The empty default list is used only if type matches no case; getView passes only 2, 5, 8
        // or 11 here.
        List<RadioCategory> table = new ArrayList<>();
        int tablePosition = 0;

        switch (type) {
        case 2:
            int count = firstGroup.songs.size();
            int remainder = count % 4;
            int row = count / 4;
            if (remainder != 0) {
                row++;
            }
            tablePosition = (position - 1 - topRowCount - row) * 2;
            table = firstGroup.songIds;
            break;
        case 5:
            count = secondGroup.songs.size();
            remainder = count % 4;
            row = count / 4;
            if (remainder != 0) {
                row++;
            }
            tablePosition = (position - 2 - topRowCount - firstGroupRows - row) * 2;
            table = secondGroup.songIds;
            break;
        case 8:
            count = thirdGroup.songs.size();
            remainder = count % 4;
            row = count / 4;
            if (remainder != 0) {
                row++;
            }
            tablePosition = (position - 3 - topRowCount - firstGroupRows - secondGroupRows - row) * 2;
            table = thirdGroup.songIds;
            break;
        case 11:
            count = fourthGroup.songs.size();
            remainder = count % 4;
            row = count / 4;
            if (remainder != 0) {
                row++;
            }
            tablePosition = (position - 4 - topRowCount - firstGroupRows - secondGroupRows - thirdGroupRows - row) * 2;
            table = fourthGroup.songIds;
            break;
        }
        bindDoubleItem(type, holder, table, tablePosition);

        return convertView;
    }

    /**
     * Binds the top entry, which must be in range, and the bottom entry when one exists. A null
     * top entry leaves its views as the recycled row had them. The play button receives the state,
     * while the icon receives the click and touch listeners, with autoPlay false.
     */
    public final void bindDoubleItem(int category, DoubleItemHolder holder, List<RadioCategory> table, int tablePosition) {
        RadioCategory topItem = table.get(tablePosition);
        if (topItem != null) {
            holder.topTitle.setText(topItem.getRadioName());
            updateItemState(holder.topPlayButton, holder.topProgress, topItem.getRadioId(), false);
            holder.topIcon.setOnClickListener(new RadioItemClickListener(category, topItem, holder.topPlayButton, holder.topProgress, false));
            holder.topIcon.setContentDescription(topItem.getRadioName());
            attachTouchListener(holder.topIcon);
        }

        RadioCategory bottomItem;
        tablePosition++;
        // The bottom views are made visible again because a recycled row may have hidden them for
        // an odd-sized list. For example, with 3 songIds the second list row starts at index 2;
        // index 3 is past the end, so its bottom half is hidden.
        if (tablePosition < table.size()) {
            bottomItem = table.get(tablePosition);
            holder.bottomTitle.setText(bottomItem.getRadioName());
            holder.bottomPlayButton.setVisibility(View.VISIBLE);
            holder.bottomTitle.setVisibility(View.VISIBLE);
            holder.bottomIcon.setVisibility(View.VISIBLE);
            updateItemState(holder.bottomPlayButton, holder.bottomProgress, bottomItem.getRadioId(), false);
            holder.bottomIcon.setOnClickListener(new RadioItemClickListener(category, bottomItem, holder.bottomPlayButton, holder.bottomProgress, false));
            holder.bottomIcon.setContentDescription(bottomItem.getRadioName());
            attachTouchListener(holder.bottomIcon);
        } else {
            // hide bottom view
            holder.bottomPlayButton.setVisibility(View.GONE);
            holder.bottomTitle.setVisibility(View.GONE);
            holder.bottomIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Grid covers pass true to updateItemState as playableRadio, which selects the big icon images
     * and is stored as the indicator's tag, and pass true to the click listener as autoPlay.
     */
    public final void bindGridCell(int category, ImageView imageView, RadioCategory cloudRadio, ImageView indicator,
            ProgressBar progress) {
        // A missing column hides the cover together with its indicator and progress views.
        if (cloudRadio != null) {
            // The cover is a drawable resource supplied by the channel, not an image loaded from a
            // URL.
            imageView.setBackgroundResource(cloudRadio.getBackgroudResId());
            imageView.setVisibility(View.VISIBLE);
            imageView.setContentDescription(cloudRadio.getRadioName());
            updateItemState(indicator, progress, cloudRadio.getRadioId(),true);
            imageView.setOnClickListener(new RadioItemClickListener(category, cloudRadio, indicator, progress, true));
            attachTouchListener(imageView);
        } else {
            imageView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Views of a four-cover grid row; each cover has an indicator icon and a progress bar at the
     * matching index.
     */
    public static class GridHolder {
        public ImageView cover1;
        public ImageView cover2;
        public ImageView cover3;
        public ImageView cover4;

        public ProgressBar progress1;
        public ProgressBar progress2;
        public ProgressBar progress3;
        public ProgressBar progress4;

        public ImageView indicator1;
        public ImageView indicator2;
        public ImageView indicator3;
        public ImageView indicator4;

        public GridHolder(View convertView) {
            cover1 = ((ImageView) convertView.findViewById(R.id.grid_view1));
            cover2 = ((ImageView) convertView.findViewById(R.id.grid_view2));
            cover3 = ((ImageView) convertView.findViewById(R.id.grid_view3));
            cover4 = ((ImageView) convertView.findViewById(R.id.grid_view4));

            progress1 = ((ProgressBar) convertView.findViewById(R.id.grid_view1_progress));
            progress2 = ((ProgressBar) convertView.findViewById(R.id.grid_view2_progress));
            progress3 = ((ProgressBar) convertView.findViewById(R.id.grid_view3_progress));
            progress4 = ((ProgressBar) convertView.findViewById(R.id.grid_view4_progress));

            indicator1 = ((ImageView) convertView.findViewById(R.id.grid_view1_indicator));
            indicator2 = ((ImageView) convertView.findViewById(R.id.grid_view2_indicator));
            indicator3 = ((ImageView) convertView.findViewById(R.id.grid_view3_indicator));
            indicator4 = ((ImageView) convertView.findViewById(R.id.grid_view4_indicator));
        }

    }

    /**
     * Views of the play-mode row. Both halves contain the same child ids, so each lookup is scoped
     * to its own row view.
     */
    public static class PlayModeHolder {
        public View topRow;
        public View bottomRow;

        public TextView topTitle;
        public TextView bottomTitle;

        public ImageView topButton;
        public ImageView bottomButton;

        public ImageView topIcon;
        public ImageView bottomIcon;

        public PlayModeHolder(View view) {
            topRow = view.findViewById(R.id.guide_play_mode1);
            bottomRow = view.findViewById(R.id.guide_play_mode2);

            topTitle = (TextView) topRow.findViewById(R.id.guide_play_mode_content);
            bottomTitle = (TextView) bottomRow.findViewById(R.id.guide_play_mode_content);

            topButton = (ImageView) topRow.findViewById(R.id.guide_play_icon);
            bottomButton = (ImageView) bottomRow.findViewById(R.id.guide_play_icon);
            topIcon = (ImageView) topRow.findViewById(R.id.guide_play_mode_background);
            bottomIcon = (ImageView) bottomRow.findViewById(R.id.guide_play_mode_background);
        }
    }

    /**
     * Binds the play-mode row from the top group's first two entries, so that list needs at least
     * two. release runs first, dropping the previous row's animations and subscription. New
     * animations are then taken from this row's backgrounds and a fresh subscription is opened.
     */
    public final View getPlayModeView(View convertView) {
        release();
        PlayModeHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_radio_item_layout, null);
            holder = new PlayModeHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (PlayModeHolder) convertView.getTag();
        }

        holder.topTitle.setText(topGroup.songs.get(0).getRadioName());
        holder.bottomTitle.setText(topGroup.songs.get(1).getRadioName());
        holder.topRow.setBackgroundResource(R.drawable.radio_group_top_row_bg);
        holder.bottomRow.setBackgroundResource(R.drawable.radio_group_bottom_row_bg);
        holder.topIcon.setBackgroundResource(R.drawable.radio_guess_anim);
        holder.bottomIcon.setBackgroundResource(R.drawable.radio_private_anim);

        // The casts need these backgrounds to be AnimationDrawable, as an animation-list resource
        // produces.
        guessAnimation = (AnimationDrawable) holder.topIcon.getBackground();
        privateAnimation = (AnimationDrawable) holder.bottomIcon.getBackground();

        holder.topButton.setOnClickListener(new PlayClickListener(100, holder.topIcon));
        holder.bottomButton.setOnClickListener(new PlayClickListener(101, holder.bottomIcon));
        // The current state is applied before subscribing, so the icons are correct even if no
        // broadcast arrives.
        updatePlayState();
        subscribePlayState();
        attachTouchListener(holder.topButton);
        attachTouchListener(holder.bottomButton);
        holder.topButton.setContentDescription(topGroup.songs.get(0).getRadioName());
        holder.bottomButton.setContentDescription(topGroup.songs.get(1).getRadioName());

        return convertView;
    }

    /**
     * Views of a list row with two entries; the row backgrounds are set once here, not on every
     * bind.
     */
    public static class DoubleItemHolder {
        public View topRow;
        public View bottomRow;

        public ImageButton topPlayButton;
        public TextView topTitle;

        public ImageButton bottomPlayButton;
        public TextView bottomTitle;

        public ImageView topIcon;
        public ImageView bottomIcon;

        public ProgressBar topProgress;
        public ProgressBar bottomProgress;

        public DoubleItemHolder(View view) {
            topRow = view.findViewById(R.id.list_doubile1);
            bottomRow = view.findViewById(R.id.list_doubile2);

            topPlayButton = (ImageButton) topRow.findViewById(R.id.guide_item_play_icon);
            topTitle = (TextView) topRow.findViewById(R.id.list_double_item_desc);

            bottomPlayButton = (ImageButton) bottomRow.findViewById(R.id.guide_item_play_icon);

            bottomTitle = (TextView) bottomRow.findViewById(R.id.list_double_item_desc);

            topRow.setBackgroundResource(R.drawable.radio_top_row_bg);
            bottomRow.setBackgroundResource(R.drawable.radio_bottom_row_bg);

            topIcon = (ImageView) topRow.findViewById(R.id.guide_play_icon);
            bottomIcon = (ImageView) bottomRow.findViewById(R.id.guide_play_icon);

            topProgress = (ProgressBar) topRow.findViewById(R.id.double_item_play_progress);
            bottomProgress = (ProgressBar) bottomRow.findViewById(R.id.double_item_play_progress);
        }
    }

    /**
     * Handles taps on a section channel, whether a grid cover or a list entry. icon and
     * progressBar are the tapped item's indicator pair, and category is the row's view type.
     */
    public class RadioItemClickListener implements View.OnClickListener {
        public RadioCategory radio;

        public ProgressBar progressBar;
        public ImageView icon;
        public boolean autoPlay;
        public final int category;

        public RadioItemClickListener(int category, RadioCategory radio, ImageView icon, ProgressBar progressBar, boolean autoPlay) {
            this.radio = radio;
            this.progressBar = progressBar;
            this.icon = icon;
            this.autoPlay = autoPlay;
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            Track playingTrack = MusicUtils2.getPlayingTrack();
            long radioId = radio.getRadioId();
            // avoid refresh playing channel
            if(playingTrack != null && playingTrack.isRadio() &&  currentRadioId  == radioId){
                return;
            }
            // A running transition drops the whole tap, including the play request. Without a
            // TouchPointListener tag the highlight is not moved, but playback still starts.
            Object tag = v.getTag();
            if (tag != null && tag instanceof TouchPointListener) {
                TouchPointListener listener = (TouchPointListener) tag;
                CoverTransition transition = CoverTransition.getInstance();
                if (transition.isRunning()) {
                    return;
                }

                if (!BooleanFlag.getInstance().isEnabled()) {
                    transition.startOpen(listener.getRawX(), listener.getRawY());
                }

                // Hides the old progress bar and restores the old icon, choosing the big or small
                // play image from the Boolean tag that updateItemState stored.
                if (currentProgressBar != null) {
                    currentProgressBar.setVisibility(View.GONE);
                }
                if (currentPlayIcon != null) {
                    currentPlayIcon.setVisibility(View.VISIBLE);
                    Object playable = currentPlayIcon.getTag();
                    if (playable != null && playable instanceof Boolean) {
                        if ((Boolean) playable) {
                            currentPlayIcon.setBackgroundResource(R.drawable.radio_big_play_icon);
                        } else {
                            currentPlayIcon.setBackgroundResource(R.drawable.radio_small_play_icon);
                        }
                    }
                }
                // The tapped item becomes the highlighted one and shows progress instead of its
                // icon; selectedRadioId makes later binds match it.
                selectedRadioId = radioId;
                icon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                currentPlayIcon = icon;
                currentProgressBar = progressBar;
            }
            listener.playRadio(radioId, autoPlay);
            // Records the id in memory so a repeat tap hits the playing-channel check above.
            setCurrentRadioId(radioId, autoPlay);
            String func = null;
            // The row view type selects one tracker function code per section; grid and list rows
            // of the same section share a code. Types outside the cases leave func null, and
            // nothing is reported.
            switch (category) {
            case 1:
            case 2:
                func = "A020028";
                break;
            case 4:
            case 5:
                func = "A020029";
                break;
            case 7:
            case 8:
                func = "A020030";
                break;
            case 10:
            case 11:
                func = "A020031";
                break;
            }
            if (TextUtils.isEmpty(func))
                return;
            TrackerReporter.getInstance().reportFunc(func, radio.getRadioName());
        }
    }

    /**
     * Sections are matched by radioId: 2 to 5 fill the four section fields and 6 fills the top
     * group. Other ids are ignored, and a repeated id keeps the last section. Groups absent from
     * the list keep their previous value. On the first call all four section ids must be present,
     * because countRows dereferences each.
     */
    public void updateGroups(List<RadioSection> groups) {

        for (RadioSection section : groups) {
            int radioId = section.radioId;
            switch (radioId) {
                case 2: {
                    firstGroup = section;
                    break;
                }
                case 3: {
                    secondGroup = section;
                    break;
                }
                case 4: {
                    thirdGroup = section;
                    break;
                }
                case 5: {
                    fourthGroup = section;
                    break;
                }
                case 6: { // top playable group,consists of 2 songs simply
                    topGroup = section;
                    break;
                }
            }
        }

        // each play mode row holds two radios
        topRowCount = topGroup.songs.size() / 2;

        // These counts feed getCount and the position arithmetic; notifyDataSetChanged at the end
        // makes the list rebind with them.
        fourthGroupRows = countRows(fourthGroup);
        thirdGroupRows = countRows(thirdGroup);
        secondGroupRows = countRows(secondGroup);
        firstGroupRows = countRows(firstGroup);

        // Re-reads the saved id so updateItemState highlights the stored channel during the
        // rebind.
        this.currentRadioId = getSavedRadioId();
        this.isBigRadio();
        notifyDataSetChanged();
    }

    /**
     * Grid rows are the ceiling of songs/4, and list rows are the ceiling of songIds/2. For
     * example, 6 songs and 3 songIds give 2 + 2 = 4 rows, and two empty lists give 0.
     */
    public final int countRows(RadioSection section) {
        int songCount = section.songs.size();
        int idCount = section.songIds.size();

        int remainder = songCount % 4;
        int row = songCount / 4;

        if (remainder != 0) {
            row++;
        }

        remainder = idCount % 2;
        row += idCount / 2;

        if (remainder != 0) {
            row++;
        }

        return row;
    }

    /**
     * reset selected state before refresh
     */
    public void resetPlayback() {

        // Clearing selectedRadioId makes updateItemState match against the saved id again.
        selectedRadioId = 0;
        currentRadioId = getSavedRadioId();
        this.isBigRadio();

        // before refreshing, stop
        if (currentProgressBar != null) {
            currentProgressBar.setVisibility(View.GONE);
        }

        // A positive saved id is a section channel: the highlighted icon is restored in place with
        // the playing or paused image chosen by its Boolean tag, without a rebind. A zero or
        // negative id drops the icon and rebinds every row.
        if (currentRadioId > 0) {
            // refresh play state only
            if (currentPlayIcon != null) {
                currentPlayIcon.setVisibility(View.VISIBLE);
                Object playable = this.currentPlayIcon.getTag();
                if (playable != null && playable instanceof Boolean) {
                    if ((Boolean) playable) {
                        currentPlayIcon.setBackgroundResource(R.drawable.radio_item_playing);
                    } else {
                        currentPlayIcon.setBackgroundResource(R.drawable.radio_item_paused);
                    }
                }
            }
        } else {
            currentPlayIcon = null;
            notifyDataSetChanged();
        }

    }

    /**
     * Updates only the in-memory id. updatePlayState, updateGroups and resetPlayback later replace
     * it with the saved preference.
     */
    public final void setCurrentRadioId(long id, boolean playableRadio){
        this.currentRadioId = id;
    }

    /**
     * Reads "radio_id" with default 0. According to the field docs 0 means no selection, while -1
     * and -2 mark the guess and private radios.
     */
    public final long getSavedRadioId() {
        long id = PrefUtils.getLong(preferences, "radio_id", 0L);
        return id;
    }

    /**
     * Sets one channel's indicator and progress state during a bind and stores playableRadio as
     * the indicator's tag for later icon restoration. If nothing is selected and no radio track is
     * playing, the shared highlight is cleared and the item shows its play icon. Otherwise the
     * item is highlighted when its id equals selectedRadioId if that is positive, or
     * currentRadioId if not.
     */
    public final void updateItemState(ImageView imageView, ProgressBar progressBar, long radioId, boolean playableRadio) {

        Track playing = MusicUtils2.getPlayingTrack();
        imageView.setTag(playableRadio);

        if ((selectedRadioId <= 0
                && (playing == null || !playing.isRadio()))) {

            // clear progress if the play mode switches from network to local
            if (currentProgressBar != null) {
                currentProgressBar.setVisibility(View.GONE);
                currentProgressBar = null;
            }
            if (currentPlayIcon != null) {
                currentPlayIcon.setVisibility(View.GONE);
                currentPlayIcon = null;
            }
            progressBar.setVisibility(View.GONE);
            if (playableRadio) {
                imageView.setBackgroundResource(R.drawable.radio_big_play_icon);
            } else {
                imageView.setBackgroundResource(R.drawable.radio_small_play_icon);
            }
            imageView.setVisibility(View.VISIBLE);
        }else{
            // For example, with selectedRadioId 0, a radio playing and currentRadioId 42, only id
            // 42 is highlighted; after a tap on id 7, selectedRadioId 7 takes precedence over the
            // saved id.
            boolean isCurrentRadio = selectedRadioId> 0 ? (selectedRadioId == radioId) : (currentRadioId == radioId);
            if (isCurrentRadio) {
                currentPlayIcon = imageView;
                // A progress bar already visible on the old highlighted pair carries over to this
                // item. A negative selectedRadioId, set by the play-mode buttons, never carries
                // it.
                boolean previousVisible = (currentProgressBar != null && currentProgressBar.getVisibility() == View.VISIBLE);
                // user-defined channel won't start progressbar automatically
                if (selectedRadioId < 0) {
                    previousVisible = false;
                }
                currentProgressBar = progressBar;
                if (playableRadio) {
                    imageView.setBackgroundResource(R.drawable.radio_item_playing);
                } else {
                    imageView.setBackgroundResource(R.drawable.radio_item_paused);
                }
                if (previousVisible) {
                    currentPlayIcon.setVisibility(View.GONE);
                    currentProgressBar.setVisibility(View.VISIBLE);
                } else {
                    currentPlayIcon.setVisibility(View.VISIBLE);
                    currentProgressBar.setVisibility(View.GONE);
                }
            } else {
                // Items that do not match show the play icon and no progress.
                if (playableRadio) {
                    imageView.setBackgroundResource(R.drawable.radio_big_play_icon);
                } else {
                    imageView.setBackgroundResource(R.drawable.radio_small_play_icon);
                }
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
