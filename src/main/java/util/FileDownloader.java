/*
 * Downloads files from URLs into a directory on background AsyncTasks, skipping files already
 * present unless forceDownload is set. download names the local file after the URL's last path
 * segment, records the task in tasks under the URL string and starts it; the task removes itself
 * when it finishes or is cancelled. Observers receive a cumulative byte count as progress when
 * notifyProgress is true, the URL string on success, or an Exception on failure or cancellation.
 */
package util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.internal.ads.AppLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Observable;

public final class FileDownloader extends Observable {

    public Context context;
    public boolean notifyProgress = false;
    public boolean forceDownload = false;
    public String directory;
    public HashMap<java.lang.String, DownloadTask> tasks;

    public FileDownloader(Context context) {
        this.context = context;
        directory = null;
        tasks = new HashMap<String, DownloadTask>();
    }

    public final void download(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
        }

        String fileName = url.getPath().substring(url.getPath().lastIndexOf('/')+1);
        File f = new File(directory + "/" + fileName);

        if(!f.exists() || forceDownload == true) {
            DownloadTask dl = new DownloadTask(context, urlString);
            // A second call for the same URL while a task is running replaces its map entry and
            // starts another task.
            tasks.put(urlString, dl);

            dl.execute(urlString, directory);

        }
    }

    public final class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        public Context context;
        public String url;

        public DownloadTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Boolean doInBackground(String... url){
            try {
                URL tmpURL = new URL(url[0]);
                URLConnection connection = tmpURL.openConnection();
                connection.connect();

                InputStream input = new BufferedInputStream(connection.getInputStream());

                String fileName = tmpURL.getPath().substring(tmpURL.getPath().lastIndexOf('/') + 1);

                FileOutputStream fout;

                // url[1] is the directory passed by download; when it is null the file goes to app
                // storage through openFileOutput, world-readable below API 24.
                if(url[1] != null) {
                    fout = new FileOutputStream(url[1] + "/" + fileName);
                } else {
                    fout = context.openFileOutput(fileName, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Context.MODE_WORLD_READABLE : Context.MODE_PRIVATE);
                }

                // A reported length of zero ends the task as a failure; an unknown length (-1)
                // still downloads.
                if(connection.getContentLength() == 0) {
                    return false;
                }

                byte data[] = new byte[8192];
                int total = 0;
                int count;
                while((count = input.read(data)) != -1) {
                    // Cancellation is checked once per 8 KB chunk; the streams are closed and the
                    // partial file at the directory path is deleted.
                    if(isCancelled()) {
                        fout.close();
                        input.close();
                        new File(url[1] + "/" + fileName).delete();
                        return false;
                    }
                    total += count;
                    fout.write(data, 0, count);
                    // The value sent is the cumulative byte total, not a percentage.
                    if(notifyProgress) publishProgress(new Integer(total));
                }

                fout.close();
                input.close();

                return true;
            } catch (Exception e) {
                if (AppLog.debugEnabled && AppLog.traceCallers) {
                    AppLog.trace(AppLog.caller()[1]);
                }
            }

            return false;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            setChanged();
            notifyObservers(values[0]);
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The task is removed before observers are notified, so they see tasks without this
            // URL.
            tasks.remove(url);
            if(result) {
                setChanged();
                notifyObservers(url);
            } else {
                setChanged();
                notifyObservers(new Exception("Download failed"));
            }
        }

        @Override
        public void onCancelled() {
            tasks.remove(url);
            setChanged();
            notifyObservers(new Exception("Download cancelled"));
        }
    };
}
