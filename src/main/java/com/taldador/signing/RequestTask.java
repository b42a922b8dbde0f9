/*
 * Runs the owner's client request off the UI thread with the client's current token, then passes a
 * non-null result to the listener's onRawResponse. An OAuthException goes through publishProgress
 * so that onError runs on the UI thread.
 */
package com.taldador.signing;

import android.os.AsyncTask;

class RequestTask extends AsyncTask<Void, OAuthException, String> {
        final TaskRequest owner;

        RequestTask(TaskRequest request) {
            this.owner = request;
        }
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                result = this.owner.client.request(this.owner.context, this.owner.url, this.owner.params, this.owner.httpMethod, this.owner.client.getToken());
            }catch (OAuthException e) {
                // The result stays null after an error, so onPostExecute does not also call the
                // success callback.
                publishProgress(new OAuthException[]{e});
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // A null result returned by the client without an exception triggers neither callback.
            if (result != null) {
                this.owner.listener.onRawResponse(result);
            }
        }

        protected void onProgressUpdate(OAuthException... progress) {
            this.owner.listener.onError(progress[0]);
        }
    }
