package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the Timer that flushes stored events in the background.
 */
public class DNDataReprotManager {
    private static DNDataReprotManager instance;

    private Timer timer;

    private DNDataReprotManager() {
        if(timer == null) {
            timer = new Timer();
        }
    }

    public static DNDataReprotManager getInstance(){
        if (instance == null) {
            instance = new DNDataReprotManager();
        }
        return instance;
    }

    /**
     * First run after 60000 ms, then every 60000 ms on the Timer's own thread, not the caller's.
     * A timer that stopTimer cancelled is replaced by a new one.
     */
    public void startTimer(){
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               LogUtil.d("tj-dnstatistics", "timer start check.");
                               DNSQLManager.getInstance().queryAndSend();
                           }
                       }
                ,60000,60000);
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so the field is cleared after cancelling.
     */
    public void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
