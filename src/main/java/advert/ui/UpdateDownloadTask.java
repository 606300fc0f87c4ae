/*
 * Starts downloading an update through the activity's downloader and shows a spinner dialog whose
 * Cancel button cancels that download and exits the app; PlayerActivity.update later reports
 * progress and opens the installer.
 */
package advert.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import util.FileDownloader;

public final class UpdateDownloadTask implements Runnable
{

    public final PlayerActivity activity;
    public final JSONObject updateInfo = null;

    public UpdateDownloadTask(PlayerActivity iam) {
        activity = iam;


    }
    @Override
    public void run() {
        // Missing JSON keys end the task quietly, without starting the dialog.
        try {
            final String downloadUrl = updateInfo.getString("DownloadUrl");
            activity.downloader.download(downloadUrl);
            activity.progressDialog = new ProgressDialog(activity.activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setTitle("Downloading new version...");
            activity.progressDialog.setMessage("Connecting...");
            activity.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pending downloads are looked up by their URL, so this cancels only this
                    // update.
                    AsyncTask task = (FileDownloader.DownloadTask) activity.downloader.tasks.get(downloadUrl);
                    if (task != null) {
                        task.cancel(true);
                    }
                    dialog.dismiss();
                    activity.application.exit();
                }
            });
            activity.progressDialog.show();
            String notes = updateInfo.getString("Notes");
            // The release notes are shown as a long toast over the dialog.
            if (notes != null) {
                Toast.makeText(activity.activity, "Update info: \n" + notes, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException ignored) {
        }
    }
}
