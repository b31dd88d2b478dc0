/*
 * Shows a dialog-like screen whose title, message and file address come from the TITLE, MESSAGE
 * and URL intent extras. On OK, a background task looks for a stored copy of the file in the
 * downloads storage, downloads it when absent, and hands it to an app able to open it, toasting
 * when none can. The screen finishes at once while the task goes on; Cancel just closes it.
 */
package com.landeria.student.students;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.landeria.student.R;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        String title = getIntent().getStringExtra("TITLE");
        String message = getIntent().getStringExtra("MESSAGE");
        // The OK handler calls substring on this value, so a missing URL extra makes that click
        // throw.
        final String url = getIntent().getStringExtra("URL");

        final FileStorage fileStorage = new FileStorage(this, "downloads");
        TextView titleTv = (TextView) findViewById(R.id.message_title);
        TextView msgTv = (TextView) findViewById(R.id.message_content);
        titleTv.setText(title);
        msgTv.setText(message);
        Button ok = (Button) findViewById(R.id.okButton);
        Button cancel = (Button) findViewById(R.id.cancelButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Okay", Toast.LENGTH_LONG).show();

                // The file name is the last path segment, e.g. ".../files/report final.pdf" gives
                // "report final.pdf"; with no slash the whole URL is used because lastIndexOf
                // returns -1.
                final String fileName = url.substring(url.lastIndexOf("/") + 1);
                final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // FileStorage is given both URL and name to locate the stored copy, so a
                        // file already present is opened without any network access.
                        File localStorage = fileStorage.getFile(url, fileName);
                        if (!localStorage.exists()) {
                            //file not exist
                            downloadFile(url, localStorage);
                        }
                        boolean success = false;
                        try {
                            success = FileStorage.openFile(DownloadDialog.this, localStorage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return success;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if(!result){
                            Toast.makeText(DownloadDialog.this,"No App support "+fileName, Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                asyncTask.execute();

                // finish() runs right after execute, so the task outlives the screen; its result
                // toast still uses this activity as context.
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private Uri downloadFile(String url, File f) {
        // Only spaces are escaped, e.g. "report final.pdf" becomes "report%20final.pdf"; other
        // characters are sent as given.
        url = url.replaceAll(" ", "%20");
        if (f.exists()) {
            return Uri.fromFile(f);
        } else {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading each give up after 30 seconds, and redirects are not
                // followed.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(false);

                InputStream inputStream = connection.getInputStream();

                OutputStream os = new FileOutputStream(f);
                try {
                    CommonUtils.CopyStream(inputStream, os);
                } finally {
                    os.close();
                    inputStream.close();
                    connection.disconnect();
                }

                // Returns the file's URI on success, or null once a failure has removed the
                // partial file.
                return Uri.fromFile(f);
            } catch (Throwable t) {
                t.printStackTrace();
                // a download cut off leaves no part of the file to be opened or reused
                f.delete();
            }
        }
        return null;
    }
}
