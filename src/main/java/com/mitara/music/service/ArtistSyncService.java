/*
 * An IntentService that refreshes cached artist lists. For each type key in
 * AiTingCloudService.artistFilters whose ArtistCache request has expired, it reloads the whole
 * list page by page. A complete list replaces the cached one, the request time is stamped, and an
 * Intent whose action is the type string is broadcast. ArtistCache.retained stays true for the
 * whole run and is cleared before release in the finally block.
 */
package com.mitara.music.service;

import android.app.IntentService;
import android.content.Intent;

import app.account.CloudServiceProvider;
import app.cloud.bean.Artist2;
import app.cloud.sync.ArtistCache;

import com.mitara.music.cloudservice.Impl.AiTingCloudService;
import com.mitara.music.cloudservice.response.ArtistWordBookResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the cached online artist lists whose last request is over a day old, one list per
 * artist type, and broadcasts the type so an open list reloads.
 */
public class ArtistSyncService extends IntentService {
    private static final int PAGE_SIZE = 100;

    public ArtistSyncService() {
        super("ArtistSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArtistCache.retained = true;
        try {
            // Types are handled one at a time on the service's worker thread; each expired type is
            // fetched in full before the next one is checked.
            for (String type : AiTingCloudService.artistFilters.keySet()) {
                if (ArtistCache.getInstance().isArtistRequestExpired(type)) {
                    syncType(type);
                }
            }
        } finally {
            ArtistCache.retained = false;
            ArtistCache.release();
        }
    }

    public final void syncType(String type) {
        List<Artist2> artists = new ArrayList<>();
        try {
            ArtistWordBookResponse.ArtistWordBook book;
            int page = 1;
            // The loop stops when the server says there is no more, when a page comes back empty,
            // or when the collected count reaches total. With total 250 and pages of 100 it
            // fetches pages 1, 2 and 3, then stops at 250.
            do {
                book = CloudServiceProvider.getCloudService().getArtistWordBook(page++, PAGE_SIZE, type);
                artists.addAll(book.artistList);
            } while (book.more && !book.artistList.isEmpty() && artists.size() < book.total);
        } catch (Exception e) {
            // Any failure, including a page with no artistList, drops the partial list, so the
            // cache keeps its old entries and the type is not marked. It therefore stays expired
            // for the next run.
            e.printStackTrace();
            return;
        }
        ArtistCache.getInstance().replaceArtists(type, artists);
        ArtistCache.getInstance().markArtistRequest(type);
        sendBroadcast(new Intent(type));
    }
}
