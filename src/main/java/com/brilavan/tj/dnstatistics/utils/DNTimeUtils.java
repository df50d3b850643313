package com.brilavan.tj.dnstatistics.utils;

import android.os.SystemClock;

import java.util.Date;

/**
 * The statistics clock: the device clock until an NTP answer calibrates it, then the NTP time
 * carried forward by the elapsed-realtime clock.
 */
public class DNTimeUtils {
    private static DNTimeUtils instance;
    /**
     * The NTP server, changed by the system property dn.ntp_host.
     */
    private static final String NTP_HOST = "pool.ntp.org";

    public volatile boolean isCalibrated = false;
    private volatile long ntpTime;
    private volatile long ntpTimeReference;

    private DNTimeUtils() {
    }

    public static synchronized DNTimeUtils getInstance() {
        if (instance == null) {
            instance = new DNTimeUtils();
        }
        return instance;
    }

    /**
     * Asks the NTP server on the background pool; nothing changes when it does not answer.
     */
    public void checkTime() {
        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DNNtpClient client = new DNNtpClient();
                if (client.requestTime(System.getProperty("dn.ntp_host", NTP_HOST), 5000)) {
                    ntpTime = client.getNtpTime();
                    ntpTimeReference = client.getNtpTimeReference();
                    isCalibrated = true;
                }
            }
        });
    }

    public Date getDate() {
        if (isCalibrated) {
            return new Date(ntpTime + SystemClock.elapsedRealtime() - ntpTimeReference);
        }
        return new Date();
    }

    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
