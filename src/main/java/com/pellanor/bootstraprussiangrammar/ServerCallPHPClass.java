package com.pellanor.bootstraprussiangrammar;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts form parameters to one of the app's PHP scripts and hands the response body to the
 * listener on the main thread, or null when the call fails.
 */
public class ServerCallPHPClass extends AsyncTask<String,String,String> {

    public interface OnServerTaskListener {
        void serverResponse(String output);
    }

    private OnServerTaskListener listener;

    public void setServerTaskListener(OnServerTaskListener _listener) {
        this.listener = _listener;
    }

    /**
     * params[0] is the script's URL and params[1] the form body, e.g. "userid=abc&udid=def".
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream output = connection.getOutputStream();
            output.write(params[1].getBytes(StandardCharsets.UTF_8));
            output.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                body.write(data, 0, count);
            }
            input.close();

            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener!=null) {
            listener.serverResponse(result);
        }
    }
}
