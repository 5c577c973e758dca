/*
 * Downloads the file at urlFile into a folder under external storage, can unzip it and delete the
 * archive, and reports the result to an onDownloadComplete listener. onPreExecute creates the app
 * folder and, when online, shows a horizontal progress dialog. doInBackground streams the file in
 * 1 KB chunks and publishes a percent for each chunk. onPostExecute closes the dialog and calls
 * onCompelete when isSucces is true, otherwise onFailDownload. isSucces is set only when the byte
 * count matches the reported length and any requested unzip succeeded. setItem must be called
 * before execute() to affect the unzip.
 */
package com.fensarex.diary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.fensarex.diary.R;
import com.fensarex.diary.events.onDownloadComplete;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAndUnzipTask extends AsyncTask<Void, Integer, Void> {
    private static final String DEBUG_TAG = DownloadFileAndUnzipTask.class
            .getSimpleName();
    /**
     * Connect timeout in milliseconds (10 seconds).
     */
    private static final int TIME_OUT = 10000;
    private ProgressDialog pDialog;
    private String urlFile;
    private String location;
    private boolean isUnzip;
    private Context context;
    /**
     * Written on the background thread and read in onPostExecute; it starts false, so any early
     * exit is reported as a failure.
     */
    private boolean isSucces = false;
    private boolean isItem = false;
    private onDownloadComplete onDownloadComplete;

    /**
     * locationToSave is appended straight to the external storage path, so it needs its own
     * leading separator.
     */
    public DownloadFileAndUnzipTask(Context context, String url,
                                    String locationToSave, boolean isUnzip, onDownloadComplete onDownloadComplete) {
        this.context = context;
        this.urlFile = url;
        this.location = locationToSave;
        this.isUnzip = isUnzip;
        this.onDownloadComplete = onDownloadComplete;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Create local folder application
        Tools.createFolder();

        // The progress dialog is created only when online; otherwise pDialog stays null.
        if (Tools.isConnectingToInternet(context)) {
            pDialog = new ProgressDialog(context);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.setMessage(context.getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            // Max 100 matches the percent values sent by publishProgress.
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... f_url) {
        int count;
        FileOutputStream fos = null;
        InputStream is = null;
        String name = "";
        try {
            URL url = new URL(urlFile);

            // This connection sets the timeout and reports the length; url.openStream() below
            // opens another connection that reads the data.
            URLConnection conection = url.openConnection();
            conection.setConnectTimeout(TIME_OUT);
            conection.connect();
            // 1. get size of file
            int lenghtOfFile = conection.getContentLength();

            is = url.openStream();

            // mkdir creates only the last directory of the path.
            File testDirectory = new File(Environment.getExternalStorageDirectory()
                    + location);

            if (!testDirectory.exists()) {
                testDirectory.mkdir();
            }
            try {
                // File name is the text after the last '/', e.g. ".../files/pack.zip" gives
                // "pack.zip"; "Default_Name" is used when no '/' lies past index 0.
                if (urlFile.lastIndexOf("/") > 0) {
                    name = urlFile.substring(urlFile.lastIndexOf("/") + 1);
                } else {
                    name = "Default_Name";
                }
                // If opening fails, the error is printed and fos stays null.
                fos = new FileOutputStream(testDirectory + "/" + name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reads in 1024-byte chunks, each followed by a progress update and a write.
            byte data[] = new byte[1024];
            long total = 0;
            int progress = 0;
            while ((count = is.read(data)) != -1) {
                total += count;
                // 2 publishing the progress
                int progress_temp = (int) total * 100 / lenghtOfFile;
                // Percent done; 512 of 2048 bytes gives 25.
                publishProgress((int) ((total * 100) / lenghtOfFile));
                if (progress_temp % 10 == 0 && progress != progress_temp) {
                    progress = progress_temp;
                }
                // 3. writing data to file
                fos.write(data, 0, count);
            }

            // 4. close streams
            is.close();
            fos.close();
            // without a content length, the whole stream is the file
            if (lenghtOfFile == -1) {
                // With no length reported (-1), the received total becomes the length, so the
                // completeness checks below pass.
                lenghtOfFile = (int) total;
            }

            String fileLocationToUnZip = location + "/";
            boolean unzipped = true;

            // Unzips only when every reported byte arrived.
            if (isUnzip && total == lenghtOfFile) {
                // Unzip file
                unzipped = FileUtil.unzipFile(location + "/" + name, fileLocationToUnZip,
                        context, isItem);
            }
            // Success needs a complete download and, when requested, a successful unzip; without
            // unzipping, unzipped stays true.
            if (total == lenghtOfFile && unzipped) {
                isSucces = true;
                // Removes the archive after unzipping to free space.
                if (isUnzip) {
                    // 5. delete zip file to free space
                    new File(Environment.getExternalStorageDirectory() + location
                            + "/" + name).delete();
                }
            }

        } catch (Exception e) {
            // Any exception shows an error dialog and leaves isSucces false, so onPostExecute
            // reports failure.
            showDialog(context, false);
            e.printStackTrace();
        } finally {
            // Closes the streams again on every path; errors on this close are ignored.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Called from the background thread, so it posts to the UI thread; context must be an
     * Activity, and nothing is shown while it is finishing.
     */
    private void showDialog(Context context, final boolean isLostNetwork) {
        final Context finalContext = context;
        ((Activity) finalContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) finalContext).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(finalContext);
                    if (isLostNetwork) {
                        builder.setMessage(finalContext.getResources().getString(
                                R.string.lost_connection_download_mss));
                    } else {
                        // The error message is set only on API level 23 and up; below that the
                        // dialog shows just the OK button.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder.setMessage(finalContext.getResources().getString(
                                    R.string.error_download_mss));
                        }
                    }
                    // OK has no action of its own; tapping it simply closes the alert.
                    builder.setNegativeButton(
                            finalContext.getResources().getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread; progress[0] is the percent from doInBackground.
        pDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Void file_url) {
        // Closes the progress dialog and clears the field before the listener is notified.
        try {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.cancel();
                }
            }
            pDialog = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notify the listener when downloading and unzipping are done
        if (isSucces) {
            // Exactly one of the two callbacks runs per task.
            onDownloadComplete.onCompelete();
        } else {
            onDownloadComplete.onFailDownload();
        }

    }

    /**
     * Passed to FileUtil.unzipFile as its last argument.
     */
    public boolean isItem() {
        return isItem;
    }

    public void setItem(boolean isItem) {
        this.isItem = isItem;
    }

}
