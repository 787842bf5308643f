/*
 * Flattens a list of rank categories into one recycler list in which each category contributes a
 * title row followed by one row per chart. Every position lookup walks the categories from the
 * start, adding rank count plus one per category, so its cost grows with the number of categories.
 * View type 0 is a title row bound with the category name. View type 1 is a chart row bound with
 * its cover thumbnail and title, and it carries the Chart as the item view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.Chart;
import app.cloud.bean.RankCategory;
import app.music.adapter.BaseRecyclerAdapter;
import app.music.util.MusicUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.mitara.music.R;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class CategoryRankAdapter extends BaseRecyclerAdapter {
    /**
     * Categories in display order. Their rank lists are read again on every lookup and count.
     */
    public List<RankCategory> categories = new ArrayList<>();
    public final LayoutInflater inflater;
    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;

    public CategoryRankAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        int coverSize = (int) context.getResources().getDimension(R.dimen.collection_cover_size);
        displayOptions = ImageGetter.buildSquareOptions(
                R.drawable.transparent_drawable,
                R.drawable.collection_default_cover,
                coverSize);
    }

    public void setData(List<RankCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 marks title rows and type 1 marks chart rows, which onCreateViewHolder inflates from
     * different layouts.
     */
    @Override
    public int getItemViewType(int viewPosition) {
        boolean isCategory = isCategoryPosition(viewPosition);
        if (isCategory) {
            return 0;
        }
        return 1;
    }

    // Each category takes one title row followed by its ranks
    public final boolean isCategoryPosition(int viewPosition) {

        // Holds the start position of the current category's title row. With rank lists of sizes 3
        // and 2, titles sit at 0 and 4 and charts at 1–3 and 5–6; a position of 7 or more returns
        // false.
        int position = 0;

        for (int i=0; i<categories.size(); i++) {

            if (viewPosition == position) {
                return true;
            } else if (viewPosition < position) {
                return false;
            }

            RankCategory rankCategory = categories.get(i);
            position += rankCategory.getRankList().size() + 1;
        }

        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return createCategoryHolder(parent);
        } else {
            return createRankHolder(parent);
        }
    }

    public final ViewHolder createRankHolder(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.rank_item, parent, false);
        return new RankHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder $holder, int position) {
        super.onBindViewHolder($holder, position);

        // Uses the same walk as getItemViewType, so each row is bound as the kind of holder it was
        // created as.
        if (isCategoryPosition(position)) {
            bindCategory($holder, position);
        } else {
            bindRank($holder, position);
        }
    }

    public final void bindCategory(ViewHolder $holder, int position) {
        CategoryHolder holder = (CategoryHolder) $holder;
        CategoryHolder.getCategoryTitle(holder).setText(getCategoryName(position));
    }

    public final ViewHolder createCategoryHolder(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.rank_category_item, parent, false);
        return new CategoryHolder(convertView);
    }

    public final void bindRank(ViewHolder $holder, int position) {
        RankHolder holder = (RankHolder) $holder;

        int categoryIndex = getCategoryIndex(position);
        int rankPosition = getRankPosition(position);
        // Position 5 in the 3-and-2 example gives category index 1 and rank 0, the first chart of
        // the second category.
        Chart chart = categories.get(categoryIndex).getRankList().get(rankPosition);

        String logo = MusicUtils.getThumbUrl220(chart.getLogo());
        imageLoader.displayImage(logo, new ImageViewAware(RankHolder.getCover(holder), true), displayOptions);
        RankHolder.getTitle(holder).setText(chart.getTitle());

        // The chart is stored on the row view, so code holding only the view can recover it.
        holder.getItemView().setTag(chart);

    }

    /**
     * Returns the index of the category whose block, from its title up to but not including the
     * next title, holds the position. Returns 0 when the position lies past the last block.
     */
    public final int getCategoryIndex(int viewPosition) {
        int index = 0;

        int position = 0;
        for (int i=0; i<categories.size(); i++) {

            RankCategory rankCategory = categories.get(i);
            int rankCount = rankCategory.getRankList().size();
            int nextPosition = position + rankCount + 1;
            if (viewPosition >= position && viewPosition < nextPosition) {
                return index;
            }

            position = nextPosition;
            index ++;
        }

        return 0;
    }

    /**
     * Gives the chart's index within its category as the offset from the title row minus one. For
     * a title row itself that is -1, and for a position past the end it is 0.
     */
    public final int getRankPosition(int viewPosition) {
        int position = 0;
        for (int i=0; i<categories.size(); i++) {

            RankCategory rankCategory = categories.get(i);
            int rankCount = rankCategory.getRankList().size();
            int nextPosition = position + rankCount + 1;
            if (viewPosition >= position && viewPosition < nextPosition) {
                return viewPosition - position - 1;
            }

            position = nextPosition;
        }

        return 0;
    }

    /**
     * Returns the category string of the block holding the position, or null when no block holds
     * it.
     */
    public final String getCategoryName(int viewPosition) {
        int index = 0;

        int position = 0;
        for (int i=0; i<categories.size(); i++) {

            RankCategory rankCategory = categories.get(i);
            int rankCount = rankCategory.getRankList().size();
            int nextPosition = position + rankCount + 1;
            if (viewPosition >= position && viewPosition < nextPosition) {
                return categories.get(index).getCategory();
            }

            position = nextPosition;
            index ++;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // Each category counts its ranks plus its title row; for example, 3 + 1 and 2 + 1 give 7.
        int count = 0;

        for (RankCategory category : categories) {
            count += category.getRankList().size() + 1; // extra for categories title
        }

        return count;
    }

    /**
     * Title row holder; its text view is found once when the row is created.
     */
    public static class CategoryHolder extends ViewHolder {
        public TextView categoryTitle;

        public CategoryHolder(View $view) {
            super($view);
            categoryTitle = (TextView) $view.findViewById(R.id.category_title);
        }
        public static TextView getCategoryTitle(CategoryHolder holder) {
            return holder.categoryTitle;
        }
    }

    /**
     * Chart row holder keeping the cover and title views found once when the row is created.
     */
    public static class RankHolder extends ViewHolder {
        public ImageView cover;
        public TextView title;

        public RankHolder(View $view) {
            super($view);
            cover = (ImageView) $view.findViewById(R.id.album_cover);
            title = (TextView) $view.findViewById(R.id.track_title);
        }
        public static ImageView getCover(RankHolder holder) {
            return holder.cover;
        }
        public static TextView getTitle(RankHolder holder) {
            return holder.title;
        }
    }
}
