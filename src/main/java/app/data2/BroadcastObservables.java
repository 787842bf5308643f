/*
 * Turns Android broadcasts matching an IntentFilter into an Observable of Intents. Each
 * subscription registers its own BroadcastReceiver that forwards every received Intent to onNext,
 * and unsubscribing unregisters that receiver. The optional Handler picks the thread onReceive
 * runs on; with null, Android uses the main thread.
 */
package app.data2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public final class BroadcastObservables {

  public static Observable<Intent> observeBroadcasts(Context context,
      IntentFilter intentFilter) {
    return Observable.create(new BroadcastOnSubscribe(context, intentFilter, null));
  }

  public static Observable<Intent> observeBroadcasts(Context context,
      IntentFilter intentFilter, Handler handler) {
    return Observable.create(new BroadcastOnSubscribe(context, intentFilter, handler));
  }

  public static class BroadcastOnSubscribe implements Observable.OnSubscribe<Intent> {

    public final Context context;

    public final IntentFilter filter;
    public final Handler handler;

    public BroadcastOnSubscribe(Context context, IntentFilter filter, Handler handler) {
      this.context = context;
      this.filter = filter;
      this.handler = handler;
    }

    @Override
    public void call(final Subscriber<? super Intent> subscriber) {
      final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          subscriber.onNext(intent);
        }
      };
      // Teardown for this subscription; it takes the receiver's lock so it cannot interleave with
      // the registration block below.
      Subscription subscription = Subscriptions.create(new Action0() {
        @Override
        public void call() {
          synchronized (receiver) {
            if (context != null) {
              context.unregisterReceiver(receiver);
            }
          }
        }
      });
      // Adding the teardown and registering happen under one lock, so an unsubscribe from another
      // thread waits until the receiver is registered. The null permission argument lets any
      // sender's broadcast through.
      synchronized (receiver) {
        subscriber.add(subscription);
        context.registerReceiver(receiver, filter, null, handler);
      }
    }
  }
}
