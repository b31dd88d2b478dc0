/*
 * Lists apps the user still has to install. A saved list of entries is read from private storage,
 * each entry's icon is fetched on a background task, and each finished entry joins a display list
 * shown in the list view. After each arrival and on start, resume and pause, entries whose package
 * is already installed are dropped, the remaining count is stored under "notinstalled" in shared
 * preferences, and a notification with that count is posted, or cancelled when nothing is left.
 * Tapping a row opens the entry's store link.
 */
package com.landeria.student.students;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landeria.student.App;
import com.landeria.student.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AppInstallActivity extends Activity {

    /**
     * Entries exactly as read from the saved file; used to start the icon downloads and for the
     * first stored count.
     */
    private ArrayList<InstallAppEntry> installList;
    /**
     * Entries shown to the user; filled only by finished icon downloads and shrunk whenever
     * installed packages are filtered out.
     */
    private ArrayList<InstallAppEntry> installListDisplay;
    private ListView installAppListView;
    private InstallAppAdapter adapter;
    private boolean loadFinished;
    private Typeface HelveticaNeue_Light;
    private Typeface HelveticaNeue_CondensedBold;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_install);
        HelveticaNeue_Light = Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf");
        HelveticaNeue_CondensedBold = Typeface.createFromAsset(getAssets(),"HelveticaNeue-CondensedBold.otf");
        // A missing file, an I/O failure or an unknown class all end with an empty list, so the
        // rest of onCreate can call installList.size() safely.
        if(getFileStreamPath("eschooltabinstallappList.s").exists()) {
            try (FileInputStream instream = openFileInput("eschooltabinstallappList.s");
                 ObjectInputStream s = new ObjectInputStream(instream)) {
                installList = (ArrayList) s.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(installList==null) {
                installList = new ArrayList<>();
            }
        }else {
            installList = new ArrayList<>();
        }
        installListDisplay = new ArrayList<>();
        adapter = new InstallAppAdapter(this,installListDisplay);

        if(installList!=null) {
            for (InstallAppEntry entry : installList) {
                // One background task per saved entry; each adds its downloaded copy to the
                // display list when it completes.
                new IconDownloader().execute(entry);
            }
        }
        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This first count is of the unfiltered saved list; onPostExecute and the lifecycle
        // callbacks overwrite it with the filtered display count.
        editor.putInt("notinstalled", installList.size());
        editor.commit();
        installAppListView = (ListView)findViewById(R.id.pending_install_list);
        installAppListView.setDivider(null);
        installAppListView.setDividerHeight(0);
        installAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("installapploader","clicked");
                // The item comes from the adapter field, which onPostExecute replaces with a fresh
                // adapter over the same display list.
                InstallAppEntry item = (InstallAppEntry) adapter.getItem(position);
                String link = item.getMarketLink();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // CLEAR_TASK together with NEW_TASK starts the store link in a new task, clearing
                // any activities already in that task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Posts the pending-install notification whose text embeds the current display count, e.g. a
     * count of 3 gives installmessage1 + " 3 " + installmessage2. Tapping it reopens this activity
     * in a new, cleared task; FLAG_UPDATE_CURRENT with request code 0 lets repeated calls reuse
     * one pending intent.
     */
    private void sendNotification(){
        Intent intent = new Intent(this,AppInstallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        App.sendNotificationCompact(getResources().getString(R.string.installtitle), getResources().getString(R.string.installmessage1)+" "+installListDisplay.size()+" "+getResources().getString(R.string.installmessage2), this, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), true, installListDisplay.size());
    }

    class IconDownloader extends AsyncTask<InstallAppEntry,Integer,InstallAppEntry> {

        @Override
        protected InstallAppEntry doInBackground(InstallAppEntry... entries) {
            Log.d("installapploader","Doing"+entries[0].getMarketLink());
            // A new entry is built around the downloaded bitmap; the icon is null when the
            // download failed or gave no image.
            return new InstallAppEntry(downloadIcon(entries[0].getIconLink()),entries[0].getMarketLink(),entries[0].getPackageName(),entries[0].getAppName());
        }

        @Override
        protected void onPostExecute(InstallAppEntry result) {
            Log.d("installapploader","Result"+result.getMarketLink());
            // Runs on the main thread, so adding to the display list here cannot race with the
            // lifecycle methods that filter the same list.
            installListDisplay.add(result);
            adapter.notifyDataSetChanged();

            final PackageManager packageManager = getPackageManager();
            // Matching is by package name against every installed app, disabled ones included;
            // matches are collected and removed after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);
            Log.d("installapploader",""+packages.size());
            ArrayList<InstallAppEntry> toremove = new ArrayList<>();
            for(InstallAppEntry e:installListDisplay) {
                for (ApplicationInfo packageInfo : packages) {
                    if (packageInfo.packageName.equals(e.getPackageName())) {
                        Log.d("installapploader", packageInfo.packageName);
                        toremove.add(e);
                    }
                }
            }

            Log.d("installapploader", "" + toremove.size());
            installListDisplay.removeAll(toremove);
            adapter = new InstallAppAdapter(AppInstallActivity.this, installListDisplay);
            installAppListView.setAdapter(adapter);
            loadFinished = true;
            // The stored count covers only entries downloaded so far, e.g. with 5 saved entries of
            // which 2 are installed it climbs as icons arrive and ends at 3.
            getSharedPreferences("ESCHOOLTAB",MODE_PRIVATE).edit().putInt("notinstalled", installListDisplay.size()).commit();

            sendNotification();
            // The notification is posted first and then cancelled when the list is empty, so no
            // zero-count notice stays visible.
            if(installListDisplay.size()<1){
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(App.INSTALL_NOTIFICATION_ID);
            }
        }

        public Bitmap downloadIcon(String link){
            try {
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inStream = connection.getInputStream();

                // Icons are scaled to 72×72 pixels whatever their source size; content that is no
                // image gives no icon.
                Bitmap icon = BitmapFactory.decodeStream(inStream);
                inStream.close();
                connection.disconnect();
                return icon != null ? Bitmap.createScaledBitmap(icon,72,72,true) : null;
            }catch (IOException e){
                e.printStackTrace();
            }
            return null;
        }
    }



    @Override
    protected void onStart() {
        // Repeats the installed-package filtering of onPostExecute, so apps installed while the
        // screen was away, such as through the store link, drop out when the user comes back.
        final PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);
        Log.d("installapploader",""+packages.size());
        ArrayList<InstallAppEntry> toremove = new ArrayList<>();
        for(InstallAppEntry e:installListDisplay) {
            for (ApplicationInfo packageInfo : packages) {
                Log.d("installapploader",packageInfo.packageName);
                if (packageInfo.packageName.equals(e.getPackageName())) {
                    Log.d("installapploader", packageInfo.packageName);
                    toremove.add(e);
                }
            }
        }
        installListDisplay.removeAll(toremove);

        InstallAppAdapter adapter = new InstallAppAdapter(AppInstallActivity.this, installListDisplay);
        installAppListView.setAdapter(adapter);

        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notinstalled", installListDisplay.size());
        editor.commit();

        // Every start re-posts the notification with the filtered count before the empty check may
        // cancel it.
        sendNotification();
        if(installListDisplay.size()<1){
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(App.INSTALL_NOTIFICATION_ID);
        }


        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Same filtering as onStart; it runs again after onStart on every return to the
        // foreground.
        final PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);
        Log.d("installapploader",""+packages.size());
        ArrayList<InstallAppEntry> toremove = new ArrayList<>();
        for(InstallAppEntry e:installListDisplay) {
            for (ApplicationInfo packageInfo : packages) {
                Log.d("installapploader",packageInfo.packageName);
                if (packageInfo.packageName.equals(e.getPackageName())) {
                    toremove.add(e);
                }
            }
        }
        installListDisplay.removeAll(toremove);

        InstallAppAdapter adapter = new InstallAppAdapter(AppInstallActivity.this, installListDisplay);
        installAppListView.setAdapter(adapter);

        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notinstalled", installListDisplay.size());
        editor.commit();

        sendNotification();
        if(installListDisplay.size()<1){
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(App.INSTALL_NOTIFICATION_ID);
        }



        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saving and notifying on pause keeps the notification count current while another app,
        // such as the store, is in front.
        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notinstalled", installListDisplay.size());
        editor.commit();

        sendNotification();
        if(installListDisplay.size()<1){
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(App.INSTALL_NOTIFICATION_ID);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {

        // onStop and onDestroy only persist the count; they post no notification.
        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notinstalled", installListDisplay.size());
        editor.commit();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notinstalled", installListDisplay.size());
        editor.commit();
        super.onDestroy();
    }


}
