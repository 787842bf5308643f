/*
 * Shows a list of artists, each row with a display name, an area line and a logo loaded
 * asynchronously through the shared image loader. Callers replace or empty the backing list
 * through setItems and clearItems, and both refresh the list. getView binds one row per entry and
 * keeps a holder in the row's tag, so recycled rows skip the view lookups. Logos come from a
 * thumbnail URL built from the artist's logo value. They are drawn with one display-options
 * object, built once in the constructor, that crops each bitmap to a square as tall as a list row
 * and masks it.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.Artist2;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends BaseAdapter {
	
	public final ImageLoader imageLoader;
	/**
	 * The adapter owns this list: setItems copies the caller's entries in, so later changes to the
	 * caller's list reach the rows only when setItems is called again.
	 */
	public final List<Artist2> items = new ArrayList<>();
	public final LayoutInflater inflater;
	public final DisplayImageOptions displayOptions;

	public ArtistAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();

		// Edge length in pixels of the square logo; the float dimension is truncated, so 63.6
		// becomes 63.
		final int size = (int) context.getResources().getDimension(R.dimen.tablet_list_height);

		// Crops the logo to a square of the list height and applies the avatar mask
		displayOptions = ImageGetter.buildOptions(R.drawable.bg_loading_mask, R.drawable.bg_loading_error,
				new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap bitmap) {
				Bitmap croped = ImageGetter.centerCropBitmap(bitmap, size, size);
				Bitmap result = MusicUtils.drawMaskedResource(SmartisanApplication.getApplication(), croped,
						R.drawable.avatar_background_mask);
				// The crop is only an intermediate, so it is recycled once the masked result has
				// been drawn; the checks skip a null crop or one that is already recycled.
				if (croped != null && !croped.isRecycled()) {
					croped.recycle();
				}
				return result;
			}
		});

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an id does not follow an artist when setItems changes the
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Artist2 artist = items.get(position);
		ArtistHolder holder;
		// A row is inflated only when no recycled view is offered; a recycled row already carries
		// its holder as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.smartisan_item_artist, null);
			holder = new ArtistHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ArtistHolder) convertView.getTag();
		}
		final String text = MusicUtils2.getDisplayArtist(artist.getArtistName());
		holder.artistName.setText(text);
		String url = MusicUtils.getThumbUrl220(artist.getArtistLogo());
		// Wrapping the row's image view ties the request to that view, and the shared options
		// apply the crop and mask set up in the constructor.
		imageLoader.displayImage(url, new ImageViewAware(getArtistLogo(holder), true), displayOptions);
		
		getArea(holder).setText(artist.getArea());
		return convertView;
	}

	/**
	 * Replaces all entries with a copy of the given list; a null list makes addAll throw after the
	 * old entries are already cleared.
	 */
	public void setItems(List<Artist2> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public class ArtistHolder {
		public final ImageView artistLogo;
		public final TextView artistName;
		public final TextView area;

		public ArtistHolder(View view) {
			artistLogo = (ImageView) view.findViewById(R.id.artist_logo);
			artistName = (TextView) view.findViewById(R.id.artist_name);
			area = (TextView) view.findViewById(R.id.artist_area);
		}
	}

	/**
	 * These static accessors return the holder's fields; getView uses the logo and area ones.
	 */
	public static TextView getArea(ArtistHolder artistHolder) {
		return artistHolder.area;
	}

	public static TextView getArtistName(ArtistHolder artistHolder) {
		return artistHolder.artistName;
	}

	public static ImageView getArtistLogo(ArtistHolder artistHolder) {
		return artistHolder.artistLogo;
	}
	
}
