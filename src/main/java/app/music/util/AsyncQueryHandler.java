/*
 * Runs content resolver work on one background thread and hands each result back through the
 * handler that asked for it. A start method packs its arguments into WorkerArgs, with this handler
 * as owner, and posts a message to the worker handler, with the caller's token in what and the
 * event code in arg1. The worker makes the resolver call, stores the outcome in the same
 * WorkerArgs and sends a reply with the same token and event back to the owner. The owner's
 * handleMessage then calls the matching on...Complete method, which subclasses override. The
 * constructor creates the worker handler, so it must run before any start call.
 */
package app.music.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AsyncQueryHandler extends Handler {
    /**
     * Event codes travel in arg1 while what carries the caller's token, so a token may share a
     * value with an event code without confusion.
     */
    private static final int EVENT_ARG_QUERY = 1;
    private static final int EVENT_ARG_INSERT = 2;
    private static final int EVENT_ARG_UPDATE = 3;
    private static final int EVENT_ARG_DELETE = 4;
    //batch update
    private static final int EVENT_ARG_BATCH = 5;

    /**
     * Set once under the class lock in the constructor, and later instances reuse it, so their
     * operations share one thread and run one at a time in posting order.
     */
    public static Looper workerLooper;

    /*
     * The worker handler runs the resolver operations on the worker thread
     * and sends the result back to this handler.
     */
    public final WeakReference<ContentResolver> resolverRef;

    /**
     * Built by createWorkerHandler on the shared looper; both start methods post through it.
     */
    public Handler workerHandler;

    /**
     * One request and its reply in one object: the worker fills result and sends the same instance
     * back, so owner and cookie reach the callback unchanged.
     */
    public static final class WorkerArgs {
        public Handler owner;
        public Uri uri;
        public Object cookie;
        public String selection;
        public String[] selectionArgs;
        public ContentValues values;
        public String[] projection;
        public String sortOrder;
        public Object result;
        public String authority;
        public ArrayList<ContentProviderOperation> operations;
    }

    public class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The resolver is held through a weak reference; once it has been collected the
            // message is dropped and no callback runs for that request.
            final ContentResolver resolver = resolverRef.get();
            if (resolver == null) {
                return;
            }
            WorkerArgs args = (WorkerArgs)msg.obj;

            int token = msg.what;
            int event = msg.arg1;

            switch (event) {
            case EVENT_ARG_QUERY:
                Cursor cursor;
                try {
                    cursor = resolver.query(args.uri, args.projection, args.selection,
                            args.selectionArgs, args.sortOrder);
                    // Calling getCount() fills the cursor window
                    if (cursor != null) {
                        cursor.getCount();
                    }
                } catch (SQLException e) {
                    // A SQLException is logged and reported as a null cursor, so onQueryComplete
                    // must accept null.
                    Logger.error("AsyncQuery", "Exception thrown during handling EVENT_ARG_QUERY" + e);
                    cursor = null;
                }
                args.result = cursor;
                break;

            case EVENT_ARG_INSERT:
                args.result = resolver.insert(args.uri, args.values);
                break;

            case EVENT_ARG_UPDATE:
                args.result = resolver.update(args.uri, args.values, args.selection,
                        args.selectionArgs);
                break;

            case EVENT_ARG_DELETE:
                args.result = resolver.delete(args.uri, args.selection, args.selectionArgs);
                break;
            case EVENT_ARG_BATCH:
                // Starts at 0 and becomes 1 only after applyBatch returns, so onBatchComplete gets
                // 1 on success and 0 when either checked exception was thrown; the per-operation
                // results are discarded.
                args.result = 0;
                try {
                    resolver.applyBatch(args.authority, args.operations);
                    args.result = 1;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                break;
            }

            // The reply is obtained from the owner, so it is handled on the owner's looper, and it
            // copies what and arg1 so the callback gets the original token and the right event.
            Message reply = args.owner.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = msg.arg1;

            reply.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs)msg.obj;

        int token = msg.what;
        int event = msg.arg1;

        // The casts follow what the worker stored: Cursor for query, Uri for insert, Integer for
        // the others. Update and delete unbox the Integer into their int parameters.
        switch (event) {
        case EVENT_ARG_QUERY:
            onQueryComplete(token, args.cookie, (Cursor)args.result);
            break;

        case EVENT_ARG_INSERT:
            onInsertComplete(token, args.cookie, (Uri)args.result);
            break;

        case EVENT_ARG_UPDATE:
            onUpdateComplete(token, args.cookie, (Integer)args.result);
            break;

        case EVENT_ARG_DELETE:
            onDeleteComplete(token, args.cookie, (Integer)args.result);
            break;
        case EVENT_ARG_BATCH:
            onBatchComplete(token, args.cookie, (Integer)args.result);
            break;
        }
    }

    public AsyncQueryHandler(ContentResolver cr) {
        resolverRef = new WeakReference<ContentResolver>(cr);
        // The class lock lets only one HandlerThread start, even when instances are built on
        // several threads at once; getLooper blocks until that thread has prepared its looper.
        synchronized (AsyncQueryHandler.class) {
            if (workerLooper == null) {
                HandlerThread thread = new HandlerThread("(AsyncQueryWorker)");
                thread.start();

                workerLooper = thread.getLooper();
            }
        }
        // createWorkerHandler is an overridable factory called from this constructor, so an
        // override runs before the subclass's own field initialisers.
        workerHandler = createWorkerHandler(workerLooper);
    }

    public Handler createWorkerHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * Empty defaults let a subclass override only the callbacks it needs; each runs on the owner's
     * looper.
     */
    public void onBatchComplete(int token, Object cookie, Integer result) {
    }

    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    public void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    public void onUpdateComplete(int token, Object cookie, int result) {
    }

    public void onDeleteComplete(int token, Object cookie, int result) {
    }

    /**
     * The row count returned by update arrives in onUpdateComplete with this token and cookie.
     */
    public final void startUpdate(int token, Object cookie, Uri uri,
            ContentValues values, String selection, String[] selectionArgs) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UPDATE;

        WorkerArgs args = new WorkerArgs();
        args.owner = this;
        args.uri = uri;
        args.cookie = cookie;
        args.values = values;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /**
     * The operation list is stored by reference, so the caller should leave it unchanged until
     * onBatchComplete runs.
     */
    public final void startBatch(int token, Object cookie, String authority,
            ArrayList<ContentProviderOperation> cpo) {

        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_BATCH;

        WorkerArgs args = new WorkerArgs();
        args.owner = this;
        args.cookie = cookie;
        args.authority = authority;
        args.operations = cpo;
        msg.obj = args;

        workerHandler.sendMessage(msg);
    }
}
