/*
 * Builds three parallel lists from the launcher entries the package manager reports, hands them to
 * AppLockAdapter to fill the list view, and wires two controls. A switch passes one checked state
 * to the whole adapter, and a button moves on to MainWaliActivity. The activity keeps no fields;
 * everything lives in the adapter and the listeners.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.AppActivities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.teltezo.deleted.pro.recover.deleted.messages.MainActivity.MainWaliActivity;
import com.teltezo.deleted.pro.recover.deleted.messages.adapter.AppLockAdapter;

import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

/**
 * Lists the installed apps that have a launcher entry, so the user can choose whose notifications
 * are recorded, then goes on to the main screen.
 */
public class AppListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        // The three lists are parallel: index i of each describes the same launcher entry, so they
        // are always appended together and in the same order.
        ArrayList<String> appNames = new ArrayList<>();
        ArrayList<String> packageNames = new ArrayList<>();
        List<Drawable> icons = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches activities shown in the launcher. An app with
        // several such activities yields several entries, so one package name can appear more than
        // once in packageNames. The flags value 0 adds no filtering.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo app : packageManager.queryIntentActivities(launcherIntent, 0)) {
            // loadLabel and loadIcon read each app's resources on the main thread, so the time
            // onCreate takes grows with the number of installed apps.
            appNames.add(app.loadLabel(packageManager).toString());
            packageNames.add(app.activityInfo.packageName);
            icons.add(app.loadIcon(packageManager));
        }

        // Declared final so the switch listener below can reach it.
        final AppLockAdapter adapter = new AppLockAdapter(this, appNames, packageNames, icons);
        ListView appList = findViewById(R.id.lv_apps);
        appList.setAdapter(adapter);

        Switch lockAll = findViewById(R.id.switch_lock_all);
        lockAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle, on or off, goes straight to the adapter. The switch's own state is
                // not saved here, so it starts from its layout default each time the screen is
                // created.
                adapter.setAllLocked(isChecked);
            }
        });

        Button btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting the main screen removes this screen from the back
                // stack, so Back from the main screen does not return here.
                startActivity(new Intent(AppListActivity.this, MainWaliActivity.class));
                finish();
            }
        });
    }
}
