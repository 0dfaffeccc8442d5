package com.norlarex;

import android.os.AsyncTask;

/**
 * Background work for the photo loaders: doInBackground runs off the UI thread, onPostExecute on
 * it.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
