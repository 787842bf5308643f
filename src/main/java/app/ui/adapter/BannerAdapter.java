/*
 * Feeds a banner carousel in which each page shows a banner picture. A tap opens the album, artist
 * or collection the banner names, opens a web page for a cached ad banner, or starts account
 * binding. The adapter is also the BindView of its own BindPresenter and provides the progress
 * dialog and result toasts. After the type-specific action, every tap is logged with its 1-based
 * page position and flushed at once.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.cloud.bean.BannerItem;
import app.cloud.bean.CachedBanner;
import app.data2.Navigator;
import app.music.adapter.BannerBaseAdapter;
import app.music.util.AdReporter;
import app.music.util.ToastManager;
import app.music.util.TrackerReporter;
import app.presenter.BindPresenter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.mitara.music.R;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.mvp.views.BindView;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import mitara.app.SmartisanProgressDialog;

public class BannerAdapter extends BannerBaseAdapter<BannerAdapter.BannerViewHolder> implements BindView {
    public final Activity activity;
    public final List<BannerInterface> banners = new ArrayList<>();
    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;
    public final FragmentController fragmentController;
    public SmartisanProgressDialog progressDialog;
    public BindPresenter presenter = new BindPresenter();

    public BannerAdapter(final Activity context, final FragmentController fragmentController) {
        activity = context;
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageGetter.buildDefaultOptions();
        this.fragmentController = fragmentController;
        // Attaching in the constructor makes this adapter the presenter's view before any tap can
        // call bindAccount.
        presenter.attachView(this);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Returns the live list, so edits made through it skip notifyDataSetChanged.
     */
    public List<BannerInterface> getBanners() {
        return banners;
    }

    public void setBanners(final List<BannerInterface> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        holder.bind(banners.get(position), position);
    }

    @Override
    public BannerViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // The row is inflated with the parent's layout params but not attached, because a view
        // holder's view must be returned unattached.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_banner_item, viewGroup, false);
        return new BannerViewHolder(itemView);
    }

    /**
     * Non-static, so its click handling can reach the adapter's loader, options, activity and
     * navigation through BannerAdapter.this.
     */
    public class BannerViewHolder extends BannerBaseAdapter.BannerBaseViewHolder
            implements View.OnClickListener {
        public BannerInterface banner;
        public final ImageView image;
        public final ImageView badge;
        public int position;
        public BannerViewHolder(final View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.banner_image);
            badge = (ImageView) itemView.findViewById(R.id.banner_ad_badge);
        }

        public void bind(final BannerInterface banner, final int i) {
            this.banner = banner;
            getImageLoader(BannerAdapter.this).displayImage(banner.getPicUrl(), image, getDisplayOptions(BannerAdapter.this));
            // The click listener is set on every bind, so a recycled page always acts on the
            // banner bound to it last.
            image.setOnClickListener(this);
            if (this.banner instanceof BannerItem) {
                BannerItem bannerItem = (BannerItem) this.banner ;
                image.setContentDescription(bannerItem.getDescription());
            }
            // The badge is set in both branches because pages are recycled; without the else, a
            // normal banner could inherit a cached banner's badge.
            if (this.banner instanceof CachedBanner) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
            // Kept only for the tracking event sent from onClick.
            position = i;
        }

        @Override
        public void onClick(final View v) {
            if (banner instanceof BannerItem) {
                BannerItem bannerItem = (BannerItem) banner;
                // A banner of neither type triggers no action here, but the tap is still logged
                // below.
                dispatchClick(BannerAdapter.this, banner.getType(), bannerItem.getDetailId());
            } else if (banner instanceof CachedBanner) {
                CachedBanner banner = (CachedBanner) this.banner;
                // The ad click is reported before the web page opens, and an empty string is
                // passed as the page's third argument.
                AdReporter.reportAdClick(banner.getCacheEntry());
                Navigator.openWebPage(getActivity(BannerAdapter.this), banner.getUrl(), "");
            }
            try {
                JSONObject value = new JSONObject();
                // Stored positions are 0-based, so the third page, bound with 2, is logged as 3.
                // If a JSONException occurs, the event is dropped.
                value.put("position", position + 1);
                TrackerReporter.getInstance().logEventWithExtra("A020015", value.toString());
                TrackerReporter.getInstance().flush();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Static bridges used by the inner holder to reach the adapter's members.
     */
    public static void dispatchClick(final BannerAdapter bannerAdapter, final int type, final long detailId) {
        bannerAdapter.openTarget(type, detailId);
    }

    public static DisplayImageOptions getDisplayOptions(final BannerAdapter bannerAdapter) {
        return bannerAdapter.displayOptions;
    }

    public static Activity getActivity(final BannerAdapter bannerAdapter) {
        return bannerAdapter.activity;
    }

    public static ImageLoader getImageLoader(final BannerAdapter bannerAdapter) {
        return bannerAdapter.imageLoader;
    }

    public final void openTarget(final int type, final long detailId) {
        switch (type) {
            case BannerInterface.ALBUM_TYPE:
                // The album screen gets -1L as its extra argument. Any type not listed here falls
                // through and nothing opens.
                Navigator.openAlbumDetail(fragmentController, detailId, -1L);
                break;
            case BannerInterface.ARTIST_TYPE:
                Navigator.openArtistDetail(fragmentController, detailId);
                break;
            case BannerInterface.COLLECT_TYPE:
                Navigator.openCollectionDetail(fragmentController, detailId);
                break;
            case BannerInterface.BIND_XIAMI_TYPE:
                // Binding is started through the presenter attached in the constructor.
                presenter.bindAccount();
                break;
        }
    }

    @Override
    public void bindError() {
        ToastManager.getInstance().showMessage(activity, activity.getString(R.string.bind_error));
    }

    @Override
    public void bindSuccess() {
        ToastManager.getInstance().showMessage(activity, activity.getString(R.string.bind_success));
    }

    @Override
    public void bound() {
    }

    public void refresh() {
        presenter.onDestroy();
    }

    @Override
    public void dismissProgressDialog() {
        // The reference is kept after dismissing; showProgressDialog then finds it not showing and
        // builds a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog() {
        // The guard stops a second dialog from stacking over one already showing. Neither outside
        // touches nor the back key can cancel the new dialog, so only dismissProgressDialog closes
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new SmartisanProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
