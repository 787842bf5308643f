// Stand-in helper for the vendor's title-bar buttons: an ImageView that takes the vendor's drawable numbers through mitara.R.vendorDrawable.
package mitara.widget;

import android.content.Context;
import android.widget.ImageView;

class VendorImageView extends ImageView {
    VendorImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int id) {
        super.setImageResource(mitara.R.vendorDrawable(id));
    }
}
