/*
 * Picks the PhoneModel for this device from the product_model string resource and caches it in a
 * static field.
 */
package app.music.util;

import android.content.Context;
import android.text.TextUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.utils.PhoneModel;

public class PhoneModelHolder {

    public static PhoneModel phoneModel;

    public synchronized static PhoneModel getPhoneModel() {
        Context context = SmartisanApplication.getApplication();
        String model = context.getResources().getString(R.string.product_model);
        Logger.debug("product name: " + model);
        // An empty model string builds a new DefaultPhoneModel on every call and replaces any
        // cached model.
        if (TextUtils.isEmpty(model)) {
            phoneModel = new DefaultPhoneModel();
            return phoneModel;
        }

        if (phoneModel == null) {
            // Matching ignores case. The first string maps to HifiPhoneModel, the next two to
            // SimplePhoneModel, the fourth to NullPhoneModel, and any other string to
            // DefaultPhoneModel.
            if (model.equalsIgnoreCase("SmartisanT1")) {
                phoneModel = new HifiPhoneModel();
            } else if (model.equalsIgnoreCase("SmartisanT2") || model.equalsIgnoreCase("SmartisanT3")) {
                phoneModel = new SimplePhoneModel();
            } else if (model.equalsIgnoreCase("SmartisanU1")) {
                phoneModel = new NullPhoneModel();
            } else {
                phoneModel = new DefaultPhoneModel();
            }
        }

        Logger.debug("android.os.Build.MODEL : " + phoneModel.getClass().getSimpleName() );
        return phoneModel;
    }

}
