package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work off the main thread: onPreExecute on the caller's thread, doInBackground in the background,
 * onPostExecute or onCancelled on the main thread. Tasks run one at a time in the order they were
 * executed, on AsyncTask's default executor.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public void execute() {
        status = Status.RUNNING;
        onPreExecute();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
                status = BackgroundTask.Status.FINISHED;
            }

            @Override
            protected void onCancelled() {
                BackgroundTask.this.onCancelled();
                status = BackgroundTask.Status.FINISHED;
            }
        }.execute();
    }
}
