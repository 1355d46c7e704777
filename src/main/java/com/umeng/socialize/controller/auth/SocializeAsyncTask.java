/*
 * Lets subclasses write only runTask, which runs on the background thread; its result goes to
 * onPostExecute on the main thread as in any AsyncTask.
 */
package com.umeng.socialize.controller.auth;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background step is runTask().
 */
abstract class SocializeAsyncTask<T> extends AsyncTask<Void, Void, T> {

    protected abstract T runTask();

    @Override
    protected T doInBackground(Void... params) {
        return runTask();
    }
}
