// Stand-in for the Facebook SDK's GraphRequestAsyncTask: runs the local graph request in the
// background and hands the answer to the request's callback on the UI thread.
package com.facebook;

import android.os.AsyncTask;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, Void> {
    private final GraphRequest request;

    public GraphRequestAsyncTask(GraphRequest request) { this.request = request; }

    @Override
    protected Void doInBackground(Void... params) {
        request.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) { request.deliver(); }
}
