/*
 * Static helpers that the game calls for device and app facts, store navigation, vibration,
 * storage paths and install-attribution values. Many of them reach Android services through
 * AppActivity.getContext(), so that context must be available when they are called.
 * CurrentAppChannel, changed through setAppChannel, decides which store openMarket opens. Install
 * source, campaign and referrer are written and read as strings in one private preferences file.
 * The advertising id is fetched on a background thread and cached for later reads.
 */
package com.valtavik.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.cocos2dx.lua.AppActivity;

public class CommonFunction {
    /**
     * Each channel pairs the numeric code that setAppChannel looks up with a description that is
     * logged when the channel changes.
     */
    public enum EAppChannel {
        LUCKYO(1, "Luckyo Casino"), 
        AMAZON(2, "Amazon"),
        SAGA(3, "Casino Saga"),
        MOSHI(4, "Luckyo Casino For MoShi");

        EAppChannel(int _code, String _desc) {
            code = _code;
            desc = _desc;
        }

        private int code;
        public int getCode() {
            return code;
        }

        private String desc;
        public String getDescription() {
            return desc;
        }

        /**
         * Linear search over the constants. A code that matches none, such as 9, returns null.
         */
        public static EAppChannel getChannelByCode(int _code) {
            EAppChannel ret = null;
            for(EAppChannel value : EAppChannel.values()) {
                if(value.getCode() == _code) {
                    ret = value;
                    break;
                }
            }
            return ret;
        }
    }

    // 当前APK渠道
    public static EAppChannel CurrentAppChannel = EAppChannel.LUCKYO;

    /**
     * An unknown code is ignored and the previous channel stays in place; the channel starts as
     * LUCKYO.
     */
    public final static void setAppChannel(int channel) {
        EAppChannel appChannel = EAppChannel.getChannelByCode(channel);
        if (appChannel != null) {
            CurrentAppChannel = appChannel;
            Log.d("SetChannel", appChannel.getDescription());
        }
    }

    // Advertising Id
    private static volatile String GAdvertisingId = "";

    public static void requestAdvertisingIdFromDevice() {
        // getAdvertisingIdInfo blocks and must not run on the main thread, hence the separate
        // thread. Any failure leaves the cached value unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppActivity.getContext());
                    GAdvertisingId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the id cached by requestAdvertisingIdFromDevice. The field is volatile so the
     * background thread's write is seen here, and it stays empty until that thread succeeds.
     */
    public static String getAdvertisingId() {
        return GAdvertisingId;
    }

    /**
     * Name of the preferences file, plus the keys that the install setters and getters share.
     */
    static final String PreferenceKey = "com.norvolio.games.casino.PREFERENCE_FILE_KEY";
    static final String SourceKey = "InstallSourceKey";
    static final String CampainKey = "InstallCampainKey";
    static final String ReferrerKey = "InstallReferrerKey";
    static final String AmazonAppId = "YOUR_AMAZON_ASIN";

    public final static String getUDID() {
        return Settings.Secure.getString(AppActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final static String getAppVersion() {
        String appVersion = "";
        try {
            Context context = AppActivity.getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            packageManager.getApplicationLabel(appInfo).toString();
            appVersion = packageInfo.versionName;
            // A null or empty versionName becomes "", so callers get an empty string both here and
            // when the package lookup throws.
            if(!(appVersion != null && appVersion.length() > 0)) {
                appVersion = "";
            }
        }
        catch(Exception e) {
            Log.e("getAppVersion", "Exception", e);
        }
        return appVersion;
    }

    public final static String getAppName() {
        String appName = "";
        try {
            Context context = AppActivity.getContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            CharSequence appLabel = packageManager.getApplicationLabel(appInfo);
            appName = appLabel.toString();
            if(!(appName != null && appName.length() > 0)) {
                appName = "";
            }
        }
        catch(Exception e) {
            Log.e("getAppName", "Exception", e);
        }
        return appName;
    }

    public final static String getSdkVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public final static String getDeviceMode() {
        return android.os.Build.MODEL;
    }

    public final static String getDeviceVendor() {
        return android.os.Build.MANUFACTURER;
    }

    public final static void openMarket() {
        String pkg = AppActivity.getContext().getPackageName();
        String mAddress = "market://details?id=" + pkg;
        try {
            // For the AMAZON channel the amzn scheme with AmazonAppId is opened. If no app handles
            // it, the exception sends the user to the web store page instead.
            if(CurrentAppChannel == EAppChannel.AMAZON) {
                mAddress = "amzn://apps/android?asin=" + AmazonAppId;
                AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAddress)));
            } else {
                // 未安装Google Play时抛出异常，改为打开网页版商店
                AppActivity.getContext().getPackageManager().getPackageInfo("com.android.vending", 0);
                Intent mMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAddress));
                // Pinning the component opens the link in the store app's URL handler instead of
                // letting the system choose a handler.
                ComponentName mComponentName = new ComponentName("com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                mMarketIntent.setComponent(mComponentName);
                AppActivity.getContext().startActivity(mMarketIntent);
            }
        } catch (Exception ex) {
            // Any failure above, including startActivity finding no handler, falls back to the
            // browser store page for this package.
            AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public  final static String getDownloadDir(){
        // The path is built under external storage, and the folder is created on first use.
        String strDownloadDir = Environment.getExternalStorageDirectory() + "/CasinoLog";
        File downloadDir = new File(strDownloadDir);
        boolean ret = true;
        if (!downloadDir.exists()) {
            Log.d("CasinoDebug", "folder is not exists, create dir!");
            ret = downloadDir.mkdirs();
        }
        // If mkdirs fails, the caller gets an empty string instead of a path.
        if (!ret || strDownloadDir == null) {
            strDownloadDir = "";
        }
        return strDownloadDir;
    }

    public final static String getExpansionFileDir() {
        String ExpansionDir = Environment.getExternalStorageDirectory() + "/Android/data/" + AppActivity.getContext().getPackageName() + "/";
        Log.d("CasinoDebug", "ExpansionFile folder is:" + ExpansionDir);
        return ExpansionDir;
    }

    // 判断是否内存过小
    public final static boolean IsASmallRamMemoryDevice() {
        boolean ret = false;
        // The first line of /proc/meminfo has the form "MemTotal: 2048000 kB". Splitting it on
        // whitespace puts the kB count at index 1.
        String MemoryFile = "/proc/meminfo";
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(MemoryFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8 * 1024);
            String line = bufferedReader.readLine();
            String[] fields = line.split("\\s+");
            for (String num: fields)
                Log.i(line, num + '\t');
            // Converts kB to MB. 2048000 kB gives 2000 MB, which is above 1500, so the device is
            // not small; 1400000 kB gives 1367 MB, which is small.
            totalMemory = Integer.valueOf(fields[1]).intValue() / 1024;
            bufferedReader.close();
            if(totalMemory <=1500){
                ret = true;
            }else ret = false;
        } catch (IOException e) {
            // A read failure reports the device as having normal memory.
            return false;
        }
        Log.e("CasinoDebug", "\u93ae\u3127\u6b91\u93b5\u5b2b\u6e80\u9350\u546d\u74e8\u6d93\ufffd   " + totalMemory +"M");
        return ret;
    }

    // 判断当前wifi还是3g
    public final static boolean isWifi() {
        ConnectivityManager conManager = (ConnectivityManager)AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // When no network is active, the result is false.
        return (networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public final static String getNetworkInfo() {
        ConnectivityManager conManager = (ConnectivityManager)AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

        // The result is the type and subtype names joined by a space, or "no network" when nothing
        // is active.
        return (networkInfo != null) ? networkInfo.getTypeName() + " " + networkInfo.getSubtypeName()
        : "no network";
    }

    // 震动设备
    public final static void vibrate(long time) {
        Vibrator v = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // time is the vibration length in milliseconds.
        v.vibrate(time);
    }

    public final static void vibrateWithPattern(long[] pattern, int repeat) {
        Vibrator v = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // repeat is the index in pattern to loop from, or -1 to play the pattern once.
        v.vibrate(pattern, repeat);
    }

    public final static void cancelVibrate() {
        Vibrator v = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();
    }
    
    // 获取国家信息
    public final static String getCountry() {
    	// The country comes from the default locale, not from the network or SIM, and it can be
    	// empty.
    	return Locale.getDefault().getCountry();
    }
    

    // 获取第一次安装来源
    public final static String getInstallSource(){
    	// The getters read through getAppActivity's application context, while the setters take a
    	// context from the caller. Both use the same PreferenceKey file.
    	return getFromSharedPreferences(AppActivity.getAppActivity().getApplicationContext(),SourceKey);
    }

    // 获取第一次安装渠道
    public final static String getInstallCampain(){
    	return getFromSharedPreferences(AppActivity.getAppActivity().getApplicationContext(),CampainKey);
    }

    // 获取第一次安装引荐地址
    public final static String getInstallReferrer(){
    	return getFromSharedPreferences(AppActivity.getAppActivity().getApplicationContext(),ReferrerKey);
    }

    // 保存安装信息
    public final static void setInstallSource(Context context, String strSource) {
        saveToSharedPreferences(context, SourceKey, strSource);
    }

    public final static void setInstallCampain(Context context, String strCampain) {
        saveToSharedPreferences(context, CampainKey, strCampain);
    }

    public final static void setInstallReferrer(Context context, String strReferrer) {
        saveToSharedPreferences(context, ReferrerKey, strReferrer);
    }

    public final static void saveToSharedPreferences(Context context, String key, String value){
        SharedPreferences sharedPref = context.getSharedPreferences(PreferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only after the value is persisted.
        editor.commit();
    }

    public final static String getFromSharedPreferences(Context context, final String key) {
        // Returns "" both when the key was never saved and when reading throws.
        String strRet = "";
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PreferenceKey, Context.MODE_PRIVATE);
            strRet = sharedPref.getString(key, "");
        }
        catch(Exception e) {

        }
        return strRet;
    }
}
