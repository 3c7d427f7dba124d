/*
 * Asks a remote endpoint whether a newer build exists and, if it does, shows a dialog that can't
 * be dismissed and that points the user to a store listing. checkForUpdate posts the running
 * package name, and the response listener reads the version code, update flag and extra info from
 * the reply's data object as strings. checkVersion parses these values and compares the version
 * with the installed versionCode. showUpdateDialog then picks a message and the button behaviour
 * from the flag. The stored context is the dialog parent, the source of package info and the
 * launcher of store intents, and it is cast to Activity when Cancel must close the screen.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.j;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.teltezo.deleted.pro.recover.deleted.messages.e.ApiRequest;
import com.teltezo.deleted.pro.recover.deleted.messages.e.ApiResponse;
import com.teltezo.deleted.pro.recover.deleted.messages.e.ErrorListener;
import com.teltezo.deleted.pro.recover.deleted.messages.e.ResponseListener;

import org.json.JSONObject;

public class UpdateChecker {

    private Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * A flag of 1 marks the build as outdated, 2 marks the app as removed from the store, and any
     * other value means an optional update. The two booleans are final so that the click listener
     * can read them.
     */
    private void showUpdateDialog(int updateRequired, final String extraInfo) {
        String msg;
        final boolean outdated;
        final boolean removed;

        if (updateRequired == 1) {
            msg = "Outdated version please update to latest version!...";
            outdated = true;
            removed = false;
        } else if (updateRequired == 2) {
            msg = "App has been removed from play store, download from new Link";
            outdated = false;
            removed = true;
        } else {
            msg = "New Update is available!";
            outdated = false;
            removed = false;
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // For a removed app, extraInfo is used as the package name of the
                        // replacement listing; otherwise the app's own listing opens.
                        if (removed) {
                            openStoreListing(extraInfo);
                        } else {
                            openOwnStoreListing();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel finishes the activity only for flags 1 and 2; for an optional
                        // update it just dismisses the dialog.
                        if (outdated || removed) {
                            ((Activity) context).finish();
                        }
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside touches can't close the dialog, so only the two buttons decide
        // what happens.
        builder.setCancelable(false);
        builder.setTitle("Update");
        builder.setMessage(msg);
        builder.setPositiveButton("Update", dialogClickListener);
        builder.setNegativeButton("Cancel", dialogClickListener);
        builder.show();

    }

    private void openStoreListing(String pkgName){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
        context.startActivity(browserIntent);
    }

    /**
     * Parsing happens outside the try, so a blank or non-numeric field throws
     * NumberFormatException back to the response listener, which logs a parse error. Example: a
     * server value of 42 against an installed 40 shows the dialog, while 40 or lower shows
     * nothing.
     */
    private void checkVersion(String versionCode, String updateRequired, String extraInfo) {
        int vcode = Integer.parseInt(versionCode.trim());
        int updReq = Integer.parseInt(updateRequired.trim());
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appVersion = pInfo.versionCode;
            if (vcode > appVersion) {
                showUpdateDialog(updReq, extraInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openOwnStoreListing(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(browserIntent);
    }

    public void checkForUpdate(){
        ApiRequest request = new ApiRequest(context, AppUpdateKeys.apiUrl, ApiRequest.Method.POST, new ResponseListener() {
            @Override
            public ApiResponse onResponse(int responseCode, String responseString) {
                Log.e("RESPONSE", responseString);
                try {
                    JSONObject res = new JSONObject(responseString);
                    // Proceeds only when the error field reads as "false"; a missing field gives
                    // an empty string, so that reply is skipped.
                    if(res.optString("error").equals("false")){
                        // optJSONObject returns null when data is absent, and the
                        // NullPointerException that follows is caught below.
                        JSONObject data = res.optJSONObject("data");
                        data.optString(AppUpdateKeys.pkgNameKey);
                        String ver = data.optString(AppUpdateKeys.versionCodeKey);
                        String up_req = data.optString(AppUpdateKeys.updateRequiredKey);
                        String extra = data.optString(AppUpdateKeys.extraInfoKey);

                        checkVersion(ver, up_req, extra);
                    }
                } catch (Exception e){
                    Log.e("RESPONSE", "Error Parsing Data");
                }

                return null;
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(ApiResponse error) {
            }
        });
        request.addParam("pkg_name", context.getPackageName());
        request.execute();
    }

}
