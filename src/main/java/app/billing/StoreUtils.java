/*
 * Static helpers pick the store-specific product id from string resources and read the saved
 * ownership flag. Store detection uses the installer package name, falling back to the device
 * manufacturer when no installer is recorded, as with sideloaded installs.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alrero.eachword.en.R;

public class StoreUtils {
    public static String getSku(Context context) {
        return context.getString(isInstalledFromAmazon(context) ? R.string.iap_sku_amzn : R.string.iap_sku_google);
    }
    public static boolean isAmazon() {
        String deviceManufacturer = Build.MANUFACTURER;
        // Lowercasing makes the match ignore case; a null manufacturer gives false.
        return deviceManufacturer != null && deviceManufacturer.toLowerCase().equals("amazon");

    }

    public static boolean isPurchased(Context context, String sku) {
        SharedPreferences prefs = context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
        // Reads the flag the billing manager writes, and an unknown sku counts as not purchased.
        return prefs.getBoolean(sku, false);
    }

    public static boolean isInstalledFromAmazon(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installer == null) {
            return isAmazon();
        } else {
            return installer.startsWith("com.amazon");
        }
    }


}
