package com.eltaria.apputils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the developer's app utilities: TV detection, store pages, and where the device is
 */
public class AppUtils {

    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void openStorePage(Context context, String packageName) {
        openStore(context, "details?id=" + packageName);
    }

    public static void openDeveloperPage(Context context, String developerId, String developerName, String campaign) {
        openStore(context, developerId.isEmpty() ? "search?q=pub:" + Uri.encode(developerName) : "dev?id=" + developerId);
    }

    // the store app where one is installed, else the store's web page
    private static void openStore(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + path));
        }
        context.startActivity(intent);
    }

    // the city of the device's time zone: "Berlin" for Europe/Berlin
    public static String getCity(Context context) {
        String zone = TimeZone.getDefault().getID();
        return zone.substring(zone.lastIndexOf('/') + 1);
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    // this build is the Google Play one
    public static boolean isAmazonBuild() {
        return false;
    }
}
