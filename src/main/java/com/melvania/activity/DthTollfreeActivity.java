/*
 * Lists DTH toll-free numbers from a string array resource in a one-line list, under a toolbar
 * whose back arrow closes the activity.
 */
package com.melvania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvania.R;

import config.AppConfig;

public class DthTollfreeActivity extends AppCompatActivity {

    public static final String TAG = DthTollfreeActivity.class.getSimpleName();
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthtollfree);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.tollfreeLabel);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView listView = (ListView) findViewById(R.id.tollfree_list);
        // The resource fixes both the entries and their order. No item click listener is set, so
        // tapping a row does nothing.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.dth_tollfree_numbers)));
    }

    /**
     * Finishes directly, so both the system back button and the toolbar arrow close this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
