/*
 * Shows a static about screen: the about text filled with the website read from the session, and
 * the app version built from the configured prefix and version number.
 */
package com.melvania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;

import app.session.SessionStore;
import config.AppConfig;

public class AboutUsActivity extends AppCompatActivity {

    public static final String TAG = AboutUsActivity.class.getSimpleName();
    public Toolbar toolbar;
    public SessionStore userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // Created only so the website can be read for the about text.
        userSession = new SessionStore(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.aboutUsTitle);
        setSupportActionBar(toolbar);
        // The back arrow goes through onBackPressed, which closes this screen.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_us_text, userSession.getWebsite()));
        ((TextView) findViewById(R.id.app_version)).setText(AppConfig.versionPrefix + AppConfig.appVersion);
    }

    /**
     * Overridden to finish directly, so both the system back button and the toolbar arrow close
     * the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
