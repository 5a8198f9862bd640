/*
 * Forwards the results of one cursor loader, always registered under id 2, from a support
 * LoaderManager to a single CursorListener. bindListener must run first, since it supplies both
 * the LoaderManager used by startLoader and restartLoader and the context onCreateLoader reads.
 * The activity is held only through a weak reference. release destroys the loader and drops the
 * listener.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

public class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {


   /**
    * Receives either a finished cursor or notice that the previous cursor is no longer valid.
    */
   public interface CursorListener {
        void onCursorLoaded(Cursor cursor);

        void onCursorReset();
    }

    /**
     * Weak so that this object does not keep a finished activity alive; onCreateLoader must handle
     * it becoming empty.
     */
    private WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private CursorListener listener;

    public void bindListener(FragmentActivity activity, CursorListener listener) {
        contextRef = new WeakReference<Context>(activity);

        loaderManager = activity.getSupportLoaderManager();

        this.listener = listener;
    }

    public void release() {
        if (loaderManager != null) {
            // Same id as initLoader and restartLoader, so this tears down the one loader they
            // manage.
            loaderManager.destroyLoader(2);
        }

        listener = null;
    }

    public void startLoader() {
        // initLoader reuses an existing loader with id 2 if there is one, while restartLoader
        // discards it and creates a fresh one through onCreateLoader.
        loaderManager.initLoader(2, null, this);
    }

    public void restartLoader() {
        loaderManager.restartLoader(2, null, this);
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        listener.onCursorReset();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Context context = contextRef.get();
        // When the activity has already been collected, null is returned instead of a loader.
        return context == null ? null : CursorLoaderFactory.createLoader(context);
    }


    public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
        listener.onCursorLoaded(cursor);
    }


}
