/*
 * Turns content change notifications for a Uri into an Observable of Booleans. Each subscription
 * registers its own ContentObserver, emits the selfChange flag on every change, and unregisters
 * the observer when unsubscribed.
 */
package app.data2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class UriObservables {
  public static Observable<Boolean> observeUri(Context context,
      Uri uri) {
    return Observable.create(new UriOnSubscribe(context, uri, null));
  }

  public static Observable<Boolean> observeUri(Context context,
      Uri uri, Handler handler) {
    return Observable.create(new UriOnSubscribe(context, uri, handler));
  }

  public static class UriOnSubscribe implements Observable.OnSubscribe<Boolean> {

    public final Context context;

    public final Uri uri;
    public final Handler handler;

    public UriOnSubscribe(Context context, Uri uri, Handler handler) {
      this.context = context;
      this.uri = uri;
      this.handler = handler;
    }

    @Override
    public void call(final Subscriber<? super Boolean> subscriber) {
      // The Handler decides where onChange runs; with null it is not posted to any Handler.
      final ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
          super.onChange(selfChange);
          subscriber.onNext(selfChange);
        }
      };

      // The unregister action is added before registering, so it is in place for any later
      // unsubscribe.
      subscriber.add(Subscriptions.create(new Action0() {
        @Override
        public void call() {
          context.getContentResolver().unregisterContentObserver(observer);
        }
      }));
      // true also reports changes to Uris below this one, not only exact matches.
      context.getContentResolver().registerContentObserver(uri, true, observer);
    }
  }
}
