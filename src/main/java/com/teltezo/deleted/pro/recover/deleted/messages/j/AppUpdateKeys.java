/*
 * Holds the update endpoint and the JSON field names that the update check reads from the data
 * object of the server's reply.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.j;

public class AppUpdateKeys {
    public static String apiUrl = "https://example.com/web_api/live_apps/getfromserver.php";
    public static String pkgNameKey = "pkg_name";
    public static String versionCodeKey = "version_code";
    public static String updateRequiredKey = "update_required";
    public static String extraInfoKey = "extra_info";
}
