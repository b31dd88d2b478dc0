package com.landeria.student.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** The hidden screen (ten taps on the device name) that shows this app's log. */
public class LogReader extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView log = new TextView(this);
        log.setTextIsSelectable(true);
        log.setText(ErrorLogService.readLog());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(log);
        setContentView(scroll);
    }
}
