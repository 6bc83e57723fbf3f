/*
 * Sends a form-encoded POST with the account email and this app's package name to a path under the
 * SDK's base URL, on a background thread. It then logs the HTTP status on the main thread. The
 * constructor captures the package name, and execute takes the API path as its first argument.
 * doInBackground returns the status code, or -1 on any exception, and onPostExecute logs that
 * value.
 */
package com.talralio.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talralio.sdk.properties.TalraLioProperties;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the account email and the app's package to the given API path of the SDK server.
 */
public class HttpMakeRequestAsyncTask extends AsyncTask<String, Void, Integer> {

    private final String packageName;

    public HttpMakeRequestAsyncTask(Context context) {
        // Read once here, so doInBackground needs only this string and not the Context.
        packageName = context.getPackageName();
    }

    @Override
    protected Integer doInBackground(String... paths) {
        try {
            String body = "email=" + URLEncoder.encode(TalraLioProperties.TALRALIO_EMAIL, "UTF-8")
                    + "&package=" + URLEncoder.encode(packageName, "UTF-8");
            // paths[0] is appended with no separator, and the base URL has no trailing slash, so
            // the path must begin with "/".
            HttpURLConnection conn = (HttpURLConnection) new URL(TalraLioProperties.TALRALIO_API_BASE_URL + paths[0]).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the response code waits for the server's status line.
            int code = conn.getResponseCode();
            conn.disconnect();
            return code;
        } catch (Exception e) {
            Log.e("TalraLio", "Request to " + paths[0] + " failed: " + e.getMessage());
            // -1 stands for any failure and cannot be confused with an HTTP status.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        Log.d("TalraLio", "Server answered " + code);
    }
}
