/*
 * Shows the app's version on the about screen; the version name comes from StatsUtil.
 */
package com.quarero.carnet.m.main.avn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quarero.carnet.m.main.avn.stat.StatsUtil;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.tvVersion);
        // StatsUtil returns "" when the package can't be read, so the version slot is left blank.
        version.setText(getString(R.string.version, StatsUtil.getAppVersionName(this)));
    }
}
