/*
 * Fills a caller-supplied string map with statistics fields taken from three shared holders: app,
 * network and device info. Each put method builds its holder from AppHelper.context if it is still
 * null, so the holders do not depend on init having run. The put methods are synchronized on the
 * class, so their refreshes of the shared holders never interleave. Any exception inside a put
 * method is logged and swallowed, which leaves the map partly filled.
 */
package com.prirara.lib.data.utils.statistics;

import com.prirara.lib.data.info.AppInfo;
import com.prirara.lib.data.info.DeviceInfo;
import com.prirara.lib.data.info.NetInfo;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.util.AppEnvironment;
import com.prirara.lib.util.DebugLog;

import java.util.concurrent.ConcurrentHashMap;

public class StatisticsRequestParams {

    /**
     * Shared holders that init, refreshAll or the first put method needing them creates; nothing
     * here sets them back to null.
     */
    private static DeviceInfo deviceInfo;
    private static AppInfo appInfo;
    private static NetInfo netInfo;

    /**
     * Sets up the environment from the application context, then replaces all three holders with
     * fresh instances. Unlike the put methods, it is not synchronized.
     */
    public static void init() {
        AppEnvironment.init(AppHelper.context);
        deviceInfo = new DeviceInfo(AppHelper.context);
        appInfo = new AppInfo(AppHelper.context);
        netInfo = new NetInfo(AppHelper.context);
    }

    /**
     * 应用相关信息
     */
    public static synchronized void putAppInfo(ConcurrentHashMap<String, String> params) {
        // On null input the fields go into a map local to this call, so nothing reaches the
        // caller.
        if (params == null) {
            params = new ConcurrentHashMap<>();
        }
        try {
            if (appInfo == null) {
                appInfo = new AppInfo(AppHelper.context);
            }
            // 应用名称
            params.put("_app_name", appInfo.appName);
            // 应用包名
            params.put("_app_pkg", appInfo.packageName);
            // 应用密钥
            params.put("_appkey",   appInfo.appKey);
            // 应用版本
            params.put("_appv",     appInfo.appVersion);
            // SDK版本
            params.put("_sdkv",  appInfo.sdkVersion);
            // 版本
            params.put("_ver",  appInfo.version);
            // Fields above this refresh are read before it and fields below after it, so only
            // _pid, _uid and _pubid reflect the refreshed state.
            appInfo.refresh();
            // 所属进程pid
            params.put("_pid",      appInfo.pid);
            // 所属uid
            params.put("_uid",      appInfo.uid);
            // 渠道ID
            params.put("_pubid",    appInfo.pubId);
        } catch (Exception e) {
            DebugLog.warn("Statistics RequestParams getAppInfo error");
        }
    }

    /**
     * 网络相关信息
     */
    public static synchronized void putNetInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>();
        }
        try {
            if (netInfo == null) {
                netInfo = new NetInfo(AppHelper.context);
            }
            // 网络运营商
            params.put("_operator", netInfo.operator);
            params.put("_pcode",    netInfo.pcode);
            params.put("_mcode",    netInfo.mcode);
            // Operator, _pcode and _mcode are read before this refresh; the network type and the
            // three IP fields below are read after it.
            netInfo.refresh();
            // 网络类型
            params.put("_net_type", netInfo.netType);
            // 基站IP
            params.put("_cell_ip",  netInfo.cellIp);
            // 内网IP
            params.put("_dev_ip",   netInfo.devIp);
            // WIFI IP
            params.put("_wifi_ip",  netInfo.wifiIp);
        } catch (Exception e) {
            DebugLog.warn("Statistics RequestParams getNetInfo AppStart.mApp is null");
        }
    }

    public static synchronized void putDeviceInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>();
        }
        try {
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo(AppHelper.context);
            }
            // Unlike the other two put methods, this one refreshes the device holder before
            // reading any field, so every device field comes from the refreshed state.
            deviceInfo.refresh();
            params.put("_reg",  deviceInfo.reg);
            // 设备语言
            params.put("_lang", deviceInfo.lang);
            // 操作系统版本
            params.put("_osv",  deviceInfo.osVersion);
            // 设备所在时区
            params.put("_tzone",deviceInfo.timeZone);
            // 操作系统类型
            params.put("_os_type",   deviceInfo.osType);
            // 设备型号
            params.put("_model",deviceInfo.model);
            // 设备ID
            params.put("_tid",  deviceInfo.tid);
            // 设备user agent
            params.put("_user_agent",   deviceInfo.userAgent);
            // 设备分辨率
            params.put("_resolution",   deviceInfo.resolution);
            // GID
            params.put("_gid",  deviceInfo.gid);
        } catch (Exception e) {
            DebugLog.warn("Statistics RequestParams getDeviceInfo error");
        }
    }

    // 刷新全部信息
    public static void refreshAll() {
        // Refreshes the network, app and device holders in that order, creating any that is
        // missing. It is not synchronized and catches nothing, so an exception from one refresh
        // skips the ones after it.
        if (netInfo == null) {
            netInfo = new NetInfo(AppHelper.context);
        }
        netInfo.refresh();
        if (appInfo == null) {
            appInfo = new AppInfo(AppHelper.context);
        }
        appInfo.refresh();
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(AppHelper.context);
        }
        deviceInfo.refresh();
    }
}
