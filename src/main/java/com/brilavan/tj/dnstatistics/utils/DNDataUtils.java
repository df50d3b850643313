/*
 * Helpers for the statistics uploader. They cover a background lookup that fills the shared city
 * and ip fields from an IP lookup response, gzip compression of the upload payload, the Wi-Fi IP
 * as a dotted string, a cached Umeng ZID, the upload URL and a connectivity check. Each of these
 * methods catches its own exceptions and falls back to an empty string, null or true instead of
 * throwing.
 */
package com.brilavan.tj.dnstatistics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.constants.DNConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class DNDataUtils {

    private static DNDataUtils instance;

    /**
     * Empty until a request made by locationInit succeeds and parses; written from a pool thread.
     */
    public String city = "";
    public String ip = "";

    private DNDataUtils() {

    }

    public static DNDataUtils getInstance() {
        if (instance == null) {
            instance = new DNDataUtils();
        }
        return instance;
    }


    public void locationInit() {
        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The lookup URL can be overridden with the system property dn.ip_url; get returns
                // an empty string on non-2xx responses or exceptions, which takes the else branch.
                String body = DNOKHttpUtils.getInstance().get(System.getProperty("dn.ip_url", "http://api.myip.la/cn?json"));
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // getJSONObject throws when location is missing, and since ip is assigned
                        // after it, both fields then keep their previous values.
                        JSONObject location = jsonObject.getJSONObject("location");
                        city = location.optString("city");
                        ip = jsonObject.optString("ip");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(DNConstant.TAG, "locationInit is error: " + e.getMessage());
                    }
                } else {
                    LogUtil.i(DNConstant.TAG, "locationInit body is null. ");
                }
            }
        });
    }

    /**
     * data数据进行gzip压缩
     *
     * @param dataJson
     * @return
     */
    public byte[] encodeData(String dataJson) {

        // Compresses the bytes in the platform default charset; the buffer size is only an initial
        // capacity, and null is returned if the stream throws.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(dataJson.getBytes().length);
        byte[] res = null;
        try {
            GZIPOutputStream gzos = new GZIPOutputStream(bos);
            gzos.write(dataJson.getBytes());
            gzos.close();
            res = bos.toByteArray();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 获取wifi IP
     *
     * @param context
     * @return
     */
    public String getLocalIpAddress(Context context) {
        String localIpAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            //  小端转大端
            localIpAddress = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, "getLocalIpAddress is error: " + e.getMessage());
        }
        return localIpAddress;
    }


    /**
     * 获取umid
     *
     * @param context
     * @return
     */
    public String getUMid(Context context) {
        String zid = MMKVUtils.getString(DNConstant._DN_STATISTICS_UMZID, "");
        try {
            if (TextUtils.isEmpty(zid)) {
                // Fetched only when the cache is empty; an empty result is cached too, so the
                // fetch repeats on the next call.
                zid = UMConfigure.getUmengZID(context);
                MMKVUtils.putString(DNConstant._DN_STATISTICS_UMZID, zid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, " getUMid is Exception: " + e.getMessage());
        }
        return zid;
    }

    public String getUrl() {
        // The system property dn.report_url, when set, replaces the default endpoint.
        return System.getProperty("dn.report_url", DNConstant.EVENT_REPORT_URL);
    }


    /**
     * 判断当前网络环境是否可以网络
     *
     * @param context
     * @return true:当前网络可用
     */
    public boolean isNetworkAvailable(Context context) {
        // Starts true, so an exception while querying connectivity reports the network as
        // available; only a missing manager or an absent or unavailable active network gives
        // false.
        boolean networkState = true;

        try {
            ConnectivityManager manger = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manger == null) {
                return false;
            }

            NetworkInfo networkInfo = manger.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isAvailable()) {
                networkState = true;
            } else {
                networkState = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, e.getMessage());
        }
        return networkState;

    }


}
