/*
 * Lists installed apps with a switch per row that marks an app locked, persisting the locked set
 * in the lockedApps preferences as one pkgName string of bracketed package names such as
 * [pkg.one][pkg.two]. The constructor pins a few messaging packages to the top of the caller's
 * lists, lockStates mirrors each row's state in memory, and getView reconciles that mirror with
 * the stored string every time a row is drawn. setAllLocked and the row switches edit the string
 * the same way, so any change must keep the [name] format in both.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class AppLockAdapter extends BaseAdapter {
    private ArrayList<String> appNames;
    private ArrayList<String> packageNames;
    private List<Drawable> icons;
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Static, so building a new adapter replaces the array seen by every instance; indexed by row
     * position.
     */
    private static boolean[] lockStates;
    public SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Per-row view references, created fresh in each getView call.
     */
    public class AppRowHolder {
        Switch lockSwitch;
        TextView appName;
        TextView packageName;
        TextView statusText;
        ImageView icon;

    }


    public AppLockAdapter(Context context, ArrayList<String> appNames,
                          ArrayList<String> packageNames, List<Drawable> icons) {

        this.packageNames = packageNames;
        // Sized from icons, so appNames, packageNames and icons must all have the same length.
        lockStates = new boolean[icons.size()];
        for (int i = 0; i < icons.size(); i++) {
            lockStates[i] = false;
        }

        // Each block moves a known package to a fixed slot and moves the app name and icon by the
        // same index, keeping the three caller-owned lists aligned; they are reordered in place.
        // Slots are fixed, so if this first package is absent the next one still goes to index 1.
        if (packageNames.contains("com.whatsapp")) {
            int index = packageNames.indexOf("com.whatsapp");
            packageNames.add(0, packageNames.remove(index));
            appNames.add(0, appNames.remove(index));
            icons.add(0, icons.remove(index));
        }

        if (packageNames.contains("com.whatsapp.w4b")) {
            int index = packageNames.indexOf("com.whatsapp.w4b");
            packageNames.add(1, packageNames.remove(index));
            appNames.add(1, appNames.remove(index));
            icons.add(1, icons.remove(index));
        }

        if (packageNames.contains("org.telegram.messenger")) {
            int index = packageNames.indexOf("org.telegram.messenger");
            packageNames.add(2, packageNames.remove(index));
            appNames.add(2, appNames.remove(index));
            icons.add(2, icons.remove(index));
        }
        if (packageNames.contains("com.facebook.katana")) {
            int index = packageNames.indexOf("com.facebook.katana");
            packageNames.add(3, packageNames.remove(index));
            appNames.add(3, appNames.remove(index));
            icons.add(3, icons.remove(index));
        }
        if (packageNames.contains("com.facebook.orca")) {
            int index = packageNames.indexOf("com.facebook.orca");
            packageNames.add(4, packageNames.remove(index));
            appNames.add(4, appNames.remove(index));
            icons.add(4, icons.remove(index));
        }
        if (packageNames.contains("com.instagram.android")) {
            int index = packageNames.indexOf("com.instagram.android");
            packageNames.add(5, packageNames.remove(index));
            appNames.add(5, appNames.remove(index));
            icons.add(5, icons.remove(index));
        }
        this.appNames = appNames;
        this.context = context;
        this.icons = icons;
        preferences = context.getSharedPreferences(
                "lockedApps", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Rewrites firstTime with its current value, defaulting to true, so the key exists before
        // getView reads it.
        editor.putBoolean("firstTime", preferences.getBoolean("firstTime", true));
        editor.apply();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Locking appends each package name as "[name]", so running this twice stores duplicates.
     * Unlocking removes every occurrence with replace; the brackets keep one name from matching
     * inside another.
     */
    public void setAllLocked(boolean lock) {
        // Loops over appNames but indexes packageNames and lockStates, relying on the equal
        // lengths set up in the constructor.
        for (int i = 0; i < appNames.size(); i++) {
            if (lock) {
                editor.putString("pkgName",
                        preferences.getString("pkgName", "")
                                + "[" + packageNames.get(i) + "]");
            } else {
                if (preferences.getString("pkgName", "").contains(
                        "[" + packageNames.get(i) + "]")) {
                    editor.putString(
                            "pkgName",
                            preferences.getString("pkgName", "").replace(
                                    "[" + packageNames.get(i) + "]", ""));
                }
            }

            lockStates[i] = lock;
            notifyDataSetChanged();
            // apply updates the in-memory preferences at once, so the next iteration's getString
            // already sees this append or removal.
            editor.apply();

        }
    }

    @Override
    public int getCount() {

        return appNames.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the app's data.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed.
        final AppRowHolder holder = new AppRowHolder();

        View rowView;

        rowView = inflater.inflate(R.layout.custom_row_for_apps_list, null);
        holder.appName = rowView.findViewById(R.id.textView1);
        holder.packageName = rowView.findViewById(R.id.textView2);
        holder.icon = rowView.findViewById(R.id.imageView1);
        holder.lockSwitch = rowView.findViewById(R.id.switch1);
        holder.statusText = rowView.findViewById(R.id.finaltext);

        holder.lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lockStates, not the switch's own checked state, decides the toggle; the stored
                // string is edited the same way setAllLocked does.
                if (!lockStates[position]) {
                    holder.lockSwitch.setChecked(true);
                    editor.putString(
                            "pkgName",
                            preferences.getString("pkgName", "")
                                    + "[" + packageNames.get(position) + "]");
                    lockStates[position] = true;
                } else {
                    holder.lockSwitch.setChecked(false);
                    if (preferences.getString("pkgName", "").contains(
                            "[" + packageNames.get(position) + "]")) {
                        editor.putString(
                                "pkgName",
                                preferences.getString("pkgName", "").replace(
                                        "[" + packageNames.get(position) + "]", ""));
                    }
                    lockStates[position] = false;
                }

                // Redrawing reruns getView, which updates the SECURED or UN-SECURE label to match
                // the new state.
                notifyDataSetChanged();

                editor.apply();

                // Logs the full stored string after every toggle.
                Log.d("Locked Apps", preferences.getString("pkgName", ""));
            }
        });

        // The stored string decides locked state, and lockStates is brought up to date from it.
        if (lockStates[position]
                || preferences.getString("pkgName", "").contains(
                "[" + packageNames.get(position) + "]")) {
            holder.lockSwitch.setChecked(true);
            holder.statusText.setText("SECURED");
            holder.statusText.setTextColor(Color.parseColor("#009559"));
            lockStates[position] = true;
        } else {
            holder.lockSwitch.setChecked(false);
            holder.statusText.setText("UN-SECURE");
            holder.statusText.setTextColor(Color.parseColor("#CD0C07"));
        }

        // One-time auto-lock: the first row drawn whose package name contains the first pinned
        // package's string, which also matches the second pinned package, is locked and firstTime
        // is cleared so later rows and adapters skip this. Its name is appended without a contains
        // check.
        if (preferences.getBoolean("firstTime", true) && packageNames.get(position).contains("com.whatsapp")) {
            editor.putBoolean("firstTime", false);
            editor.putString(
                    "pkgName",
                    preferences.getString("pkgName", "")
                            + "[" + packageNames.get(position) + "]");
            editor.apply();
            holder.lockSwitch.setChecked(true);
            holder.statusText.setText("SECURED");
            holder.statusText.setTextColor(Color.parseColor("#009559"));
            lockStates[position] = true;
        }
        holder.appName.setText(appNames.get(position));
        holder.packageName.setText(packageNames.get(position));
        holder.icon.setImageDrawable(icons.get(position));
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rowView;
    }

}
