package com.cs.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
    /**
     * Reads a boolean meta-data value of the application; defValue when it is missing or cannot
     * be read.
     */
    public static boolean getMetaDataBool(Context context, String name, boolean defValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return defValue;
            }
            return info.metaData.getBoolean(name, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
