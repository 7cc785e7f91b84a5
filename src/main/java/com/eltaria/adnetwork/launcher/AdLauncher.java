/*
 * Builds the ad request URL and opens ads. buildUrl appends device and location details as query
 * parameters to the base URL resource. openAd uses the ad type to choose between opening a
 * developer page, doing nothing, or leaving the app through a link or a package launch, and it
 * reports events to an optional listener.
 */
package com.eltaria.adnetwork.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.app.UiModeManager;

import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.model.AdItem;
import com.eltaria.apputils.AppUtils;

import java.util.Locale;

public class AdLauncher {
    private static String devName = "DemoStudio";
    private static String apiKey = "";


    public static String buildUrl(Context context) {
        String baseUrl = context.getString(R.string.adBaseUrl);
        // City, country, developer name and key are URL-encoded; language, store and device type
        // come from small fixed sets of plain values.
        String params = "city=" + Uri.encode(AppUtils.getCity(context)) + "&"
                + "country=" + Uri.encode(AppUtils.getCountry(context)) + "&"
                + "language=" + getLanguageCode() + "&"
                + "store=" + getStore(context) + "&"
                + "deviceType=" + getDeviceType(context) + "&"
                + "devName=" + Uri.encode(devName) + "&"
                + "key=" + Uri.encode(apiKey);

        return baseUrl + params;
    }

    public static String buildUrlForDeveloper(Context context,String developer) {
        String defaultName = devName;
        // Swaps the static name, builds the URL, then restores the name, so later buildUrl calls
        // use the default again.
        devName=developer;
        String url = buildUrl(context);
        devName = defaultName;
        return url;
    }
    private static String getLanguageCode() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        // Only de, fr, it and es pass through; any other language, such as pt, becomes en.
        if (!lang.equals("de") && !lang.equals("fr") && !lang.equals("it") && !lang.equals("es"))
            lang = "en";
        return lang;
    }

    private static String getDeviceType(Context context) {
        // Detect if the device is a TV
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        // TV is checked before Kindle, so a Fire TV reports tv and only other Amazon-made devices
        // report kindle.
        if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            return "tv";

        // Detect if the device is a Kindle device
        if (deviceManufacturer != null && deviceManufacturer.toLowerCase().equals("amazon"))
            return "kindle";

        // Default to "phone" if none of the above conditions are met
        return "phone";
    }

    public static String getStore(Context context) {
        if (AppUtils.isAmazonBuild()) return "amzn";
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // An Amazon build flag or an installer package starting with com.amazon gives amzn; a null
        // installer gives play.
        if (installer != null && installer.startsWith("com.amazon")) return "amzn";
        return "play";
    }

    private static void launchInstalledApp(AdItem app, Context context) {
        String pkg = app.getLink();
        // The link is used as a package name. When no launch intent exists for it, its store page
        // opens instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            AppUtils.openStorePage(context,app.getLink());
        }
    }
    public static void openAd(Context context, AdItem ad, AdListener listener) {
        if(listener!=null) listener.onAdClicked(ad.getType());
        try {
            // For developer ads, an empty link or developer name falls back to the static key or
            // name.
            if (ad.getType().equals("dev")) {
                AppUtils.openDeveloperPage(context, ad.getLink().isEmpty() ? apiKey : ad.getLink(), ad.getDeveloperName().isEmpty() ? devName : ad.getDeveloperName(), null);
            } else if (ad.getType().equals("iap")) {
                // in-app purchase ads open nothing here
            } else {
                // onAdLeftApplication is reported before the launch is attempted, so it is sent
                // even if starting the activity then fails.
                if (listener != null) listener.onAdLeftApplication();
                String link = ad.getLink();
                if (link.trim().startsWith("http") || link.trim().startsWith("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Chrome is tried first. If no activity resolves for that package, the same
                    // link opens with any handler.
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {
                    launchInstalledApp(ad, context);
                }
            }
        } catch(Exception e) {
            // Any failure, such as no activity for the link, is reported through onAdError with
            // this prefix instead of propagating.
            String message = "Failed to open ad: " + e.getMessage();
            if (listener != null) listener.onAdError(message);
        }
    }





}
