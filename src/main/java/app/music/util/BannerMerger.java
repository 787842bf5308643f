/*
 * Merges a cloud banner list with a second banner list for display by placing the second list's
 * first banners into fixed slots among the cloud ones. The user session decides whether any
 * merging happens.
 */
package app.music.util;

import app.data2.UserSession;

import com.mitara.music.cloudservice.Bean.BannerInterface;

import java.util.ArrayList;
import java.util.List;

public class BannerMerger {

    public static List<BannerInterface> mergeBanners(List<BannerInterface> cloudBanners, List<BannerInterface> otherBanners) {
        List<BannerInterface> result = new ArrayList<>();
        if (!UserSession.getInstance().isUnsupported()) {
            if ((cloudBanners != null && cloudBanners.size() > 0)) {
                // With four or more cloud banners, other[0] goes to index 2, then other[1] goes to
                // index 4 of the grown list: c0 c1 c2 c3 becomes c0 c1 o0 c2 o1 c3.
                if (cloudBanners.size() >= 4) {
                    result.addAll(insertBanners(cloudBanners, otherBanners, 2, 4));
                } else {
                    // With fewer cloud banners the slots are 1 and size+1, so c0 c1 becomes c0 o0
                    // c1 o1.
                    result.addAll(insertBanners(cloudBanners, otherBanners, 1, 1 + cloudBanners.size()));
                }
            } else {
                // The list passed in is returned itself, not a copy, as cloudBanners is on the
                // unsupported path.
                if (otherBanners != null)
                    result = otherBanners;
            }
        } else
            if (cloudBanners != null) result = cloudBanners;

        return result;
    }

    public static List<BannerInterface> insertBanners(List<BannerInterface> src, List<BannerInterface> insert, Integer... position) {
        List<BannerInterface> result = new ArrayList<>(src);
        for (int i = 0; i < position.length; i++) {
            if (insert != null && insert.size() > i) {
                result.add(position[i], insert.get(i));
            }
        }
        return result;
    }
}
