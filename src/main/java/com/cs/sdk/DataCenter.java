package com.cs.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.Properties;

/**
 * Preferences and the "cha.chg" config. Until InitSp is called both are read through
 * GlobalHelper's current activity.
 */
public class DataCenter {
    private static final String SP_NAME = "cs_sdk";
    private static final String CONFIG_FILE = "cha.chg";
    private static Context mContext = null;
    private static Properties mConfig = null;

    public static void InitSp(Context context) {
        mContext = context.getApplicationContext();
    }

    private static Context getContext() {
        if (mContext != null) {
            return mContext;
        }
        return GlobalHelper.getmCurrentActivity();
    }

    private static SharedPreferences getSp() {
        return getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String GetStringFromSp(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void SetStringToSp(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    /**
     * Counts the launches of the game.
     */
    public static void addGameTimes() {
        SharedPreferences sp = getSp();
        sp.edit().putInt("gameTimes", sp.getInt("gameTimes", 0) + 1).apply();
    }

    /**
     * Whether Firebase messaging is switched on in the config ("isFcm").
     */
    public static boolean isFcm(Context context) {
        return "true".equals(getConfig(context).getProperty("isFcm", "false"));
    }

    /**
     * Reads a key=value line of the config file in the assets; defValue when the key or the file
     * is missing.
     */
    public static String GetStringFromConfig(String key, String defValue) {
        return getConfig(getContext()).getProperty(key, defValue);
    }

    private static Properties getConfig(Context context) {
        if (mConfig == null) {
            Properties config = new Properties();
            try {
                InputStream in = context.getAssets().open(CONFIG_FILE);
                config.load(in);
                in.close();
            } catch (Exception e) {
                Logger.e("read " + CONFIG_FILE + " error: " + e);
            }
            mConfig = config;
        }
        return mConfig;
    }
}
