/*
 * Downloads one file over HTTP on an AsyncTask worker thread into a subfolder of the app's private
 * files directory. It reports percent progress and completion to an optional listener on the UI
 * thread. It must be started with three strings: base URL, file name and subfolder name; the file
 * is fetched from base/name and saved as <files dir>/<subfolder>/<name>. On any exception the
 * listener gets error once and is then dropped, so no later progress or completion callbacks
 * follow.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ServerDownloadFileClass extends AsyncTask<String,String,String> {

    public interface OnServerTaskListener {
        void downloadProgress(int value);
        void downloadComplete(String resultString);
        void error(String error);
    }

    private Context context;
    private OnServerTaskListener listener;

    public void setServerTaskListener(OnServerTaskListener _listener) {
        this.listener = _listener;
    }

    public ServerDownloadFileClass(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... download) {
        int count;

        //Create sub folder
        String strFolderPath = context.getFilesDir().getAbsolutePath() + File.separator + download[2];
        File directory = new File(strFolderPath);
        if(!directory.exists()) directory.mkdirs();

        URL url = null;

        try {
            // Base and file name are joined with one slash, so the base is passed without a
            // trailing slash.
            String fullurl = download[0] + "/" + download[1];

            url = new URL(fullurl);

            URLConnection connection = url.openConnection();
            connection.connect();
            // getting file length
            int lenghtOfFile = connection.getContentLength();

            // input stream to read file
            InputStream input = new BufferedInputStream(url.openStream(), 256000);

            // Output stream to write file
            String strOutputPath = strFolderPath + File.separator + download[1];
            OutputStream output = new FileOutputStream(strOutputPath);

            // Reads up to 256000 bytes per pass, the same size as the buffered stream's buffer.
            byte data[] = new byte[256000];

            long total = 0;

            // Percent is computed in long arithmetic before dividing, avoiding int overflow on
            // large files: 128000 of 512000 bytes gives 12800000 / 512000 = 25.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called; a server may leave the length out
                if (lenghtOfFile > 0) publishProgress(""+(int)((total*100)/lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            // error is called here on the worker thread, not the UI thread; nulling the listener
            // then suppresses queued progress updates and the completion callback.
            if (listener!=null) {
                listener.error(e.getMessage());
                listener = null;
            }
        }

        // url stays null when the address could not be read
        return url == null ? null : url.toString();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (listener!=null) {
            // Progress travels as a String because of the task's type parameters and is parsed
            // back to an int percent here, on the UI thread.
            int value = Integer.parseInt(progress[0]);
            listener.downloadProgress(value);
        }
    }

    @Override
    protected void onPostExecute(String message) {
        // The listener is still set only when no exception occurred, so downloadComplete fires
        // only after a full download, with the file's full URL as message.
        if (listener!=null) {
            listener.downloadComplete(message);
        }
    }
}
