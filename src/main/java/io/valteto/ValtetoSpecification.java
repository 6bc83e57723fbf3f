/*
 * Gathers device and app details once, at init, into string fields that the getters return
 * unchanged. The constructor fills them in a fixed order. The device id comes from the stored
 * preferences. Screen size, operator name and Wi-Fi SSID come from system services and stay null
 * if a service is missing.
 */
package io.valteto;

import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public class ValtetoSpecification {

    //region Singleton
    private static ValtetoSpecification ourInstance;

    public static ValtetoSpecification getInstance() {
        if (ourInstance == null) {
            throw new NullPointerException();
        } else {
            return ourInstance;
        }
    }

    public static void init(Context context) {
        if (ourInstance == null) {
            ourInstance = new ValtetoSpecification(context);
        }
    }

    /**
     * initDeviceId needs ValtetoSharedPreferences to be initialised already.
     */
    private ValtetoSpecification(Context context) {
        initOs();
        initDeviceId();
        initDeviceModel();
        initAppVersion();
        initScreenRes(context);
        initOperator(context);
        initNetwork(context);
    }
    //endregion

    //region Getters
    public String getOs() {
        return os;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public String getDeviceModel() {
        return deviceModel;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public String getScreenRes() {
        return screenRes;
    }
    public String getOperator() {
        return operator;
    }
    public String getNetwork() { return network; }
    //endregion

    private String os;
    /**
     * None of these fields is refreshed after construction, so a later change of network or
     * operator does not show in them.
     */
    private String deviceId;
    private String deviceModel;
    private String appVersion;
    private String screenRes;
    private String operator;
    private String network;

    private void initOs() {
        // For example, "Android 9" on a device whose release string is 9.
        os = "Android " + Build.VERSION.RELEASE;
    }
    private void initDeviceId() {
        // With nothing stored, the no-default get returns an empty string, which is what sends a
        // first run into the branch below.
        deviceId = (String)ValtetoSharedPreferences.getInstance().get(ValtetoSharedPreferences.Preference.deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // Saving the new UUID keeps the id the same across launches. If the preferences are
            // cleared, a new id is made at the next init.
            ValtetoSharedPreferences.getInstance().put(ValtetoSharedPreferences.Preference.deviceId, deviceId);
        }
    }
    private void initDeviceModel() {
        // Joins maker and model with one space; for example, maker X and model Y give "X Y".
        deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }
    private void initAppVersion() {
        appVersion = "1.0";
    }
    private void initScreenRes(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Gives width then height in pixels, for example 1080x1920.
            screenRes = size.x + "x" + size.y;
        }
    }
    private void initOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            operator = telephonyManager.getNetworkOperatorName();
        }
    }
    private void initNetwork(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            network = wifiManager.getConnectionInfo().getSSID();
        }
    }
}
