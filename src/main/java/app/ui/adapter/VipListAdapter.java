/*
 * Shows VIP offers as list rows with a buy button, plus one description row inserted by
 * setVipTypes. Each row's view type is its VipType's type value: 0 and 1 use the item layout with
 * a holder, and -1 is the inserted description text. Backgrounds are chosen by position so the
 * rows read as one card with top, middle and bottom pieces. A buy click starts payment through
 * VipTypePresenter and disables every buy button by redrawing the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data2.UserSession;
import app.presenter.VipTypePresenter;

import com.mitara.music.R;
import com.mitara.music.activities.VipCenterActivity;
import com.mitara.music.cloudservice.Bean.VipType;

import java.util.ArrayList;
import java.util.List;

public class VipListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Filled only by setVipTypes, which clears it and then copies the caller's list after the
     * description row is inserted.
     */
    private List<VipType> vipTypes = new ArrayList<VipType>();
    private VipTypePresenter vipController;
    private boolean enabled = true;
    private VipCenterActivity activity;

    private static class VipViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private Button buyButton;
        public VipViewHolder(View row_view) {
            this.nameView = (TextView) row_view.findViewById(R.id.name);
            this.iconView = (ImageView) row_view.findViewById(R.id.icon);
            this.buyButton = (Button) row_view.findViewById(R.id.vip_buy_btn);
        }
    }

    public VipListAdapter(Context context, VipTypePresenter presenter) {
        this.context = context;
        vipController = presenter;
    }

    /**
     * Creates its own presenter and attaches the activity as its view.
     */
    public VipListAdapter(VipCenterActivity activity) {
        this.activity = activity;
        context = activity;
        vipController = new VipTypePresenter();
        vipController.attachView(this.activity);
    }

    public void setVipTypes(List<VipType> vipTypes) {
        this.vipTypes.clear();
        // addHeaderItem inserts into the caller's list, so that list also gains the description
        // row; it needs at least one entry.
        addHeaderItem(vipTypes);
        this.vipTypes.addAll(vipTypes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vipTypes.size();
    }

    @Override
    public VipType getItem(int position) {
        return vipTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The description row's -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so those rows are
        // never handed back as convertView, which is why their text is set only when inflated.
        return vipTypes.get(position).getVipType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * For types [0, 1, 1], stored as [0, -1, 1, 1]: position 0 gets the top piece, 1 gets -1 and
     * no background, 2 follows the description so gets middle-top, and 3, the last, gets the
     * bottom piece; a type 0 row gets the top piece even when last.
     */
    private int getBackgroundResId(List<VipType> vipTypes, int position) {
        if (vipTypes.get(position).getVipType() == 0) {
            return R.drawable.vip_center_item_top_bg;
        } else if (position == vipTypes.size() - 1) {
            return R.drawable.vip_center_item_bottom_bg;
        } else if (vipTypes.get(position).getVipType() == 1 && vipTypes.get(position - 1).getVipType() == -1) {
            return R.drawable.vip_center_item_middle_top;
        } else if (vipTypes.get(position).getVipType() == -1) {
            return -1;
        } else {
            return R.drawable.vip_center_item_middle_bg;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        VipViewHolder humanHolder = null;

        if (convertView == null) {
            if (viewType == 0 || viewType == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.vip_list_item, parent, false);
                humanHolder = new VipViewHolder(convertView);
                convertView.setTag(humanHolder);
            } else {
                TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.vip_type_desc_layout, parent, false);
                convertView = textView;
                textView.setText(getItem(position).getVipDescription());
            }
        } else {
            if (viewType == 1 || viewType == 0)
            humanHolder = (VipViewHolder) convertView.getTag();
        }

        int id = getBackgroundResId(vipTypes, position);
        // An id of -1 leaves the view's background and padding untouched.
        applyBackground(convertView, id);

        final VipType vipType = getItem(position);
        if (humanHolder != null) {
            humanHolder.nameView.setText(vipType.getVipName());
            // updateButton sets the label and may set the enabled state; the next line then
            // applies the adapter-wide enabled flag.
            updateButton(humanHolder.buyButton, viewType);
            humanHolder.buyButton.setEnabled(enabled);
            humanHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payment uses the offer's id; all buttons then stay off until
                    // setEnabled2(true) is called.
                    vipController.startPay(vipType.getId());
                    setEnabled2(false);
                }
            });
            // A mark of "8" selects the lossless icon; every other mark gets the ad-free icon.
            if ("8".equals(vipType.getMark())) {
                humanHolder.iconView.setImageResource(R.drawable.vip_center_item_lossless_bg);
            } else {
                humanHolder.iconView.setImageResource(R.drawable.vip_center_item_ad_free_bg);
            }
        }
        return convertView;
    }

    public void setEnabled2(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    private void updateButton(Button button, int viewType) {
        // For type 0, a bound user whose free result is 1 sees the used label on a disabled
        // button, and others see the get-free label; type 1 rows always read go buy.
        if (viewType == 0) {
            if (UserSession.getInstance().isBind()) {
                if (UserSession.getInstance().getFreeVipResult() == 1) {
                    button.setText(context.getString(R.string.vip_has_use));
                    button.setEnabled(false);
                } else {
                    button.setText(context.getString(R.string.vip_get_free));
                    button.setEnabled(true);
                }
            } else {
                button.setText(context.getString(R.string.vip_get_free));
            }
        } else {
            button.setText(context.getString(R.string.go_buy));
        }
    }

    /**
     * Places the description row at index 1 when the list starts with a type 0 offer, otherwise at
     * index 0.
     */
    private void addHeaderItem(List<VipType> vipTypes) {
        VipType typeItem = new VipType();
        typeItem.setVipType(-1);
        typeItem.setVipDescription(context.getString(R.string.buy_type_text));
        if (vipTypes.get(0).getVipType() == 0) {
            vipTypes.add(1, typeItem);
        } else {
            vipTypes.add(0, typeItem);
        }
    }

    private void applyBackground(View v, int id) {
        if (id >= 0) {
            v.setBackgroundResource(id);
            int paddingLeft = (int) context.getResources().getDimension(R.dimen.vip_item_bg_padding_left);
            int paddingTop = (int) context.getResources().getDimension(R.dimen.vip_item_bg_padding_top);
            // Right padding is the left padding minus the right dimension, so left 20 and right 4
            // px give 16; the top padding is reused for the bottom.
            int paddingRight = paddingLeft - (int) context.getResources().getDimension(R.dimen.vip_item_bg_padding_right);
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);
        }
    }
}
