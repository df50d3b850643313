/*
 * Keeps tracked events in a local SQLite table and uploads them in batches. save appends one JSON
 * string per event. Once the network is up and the NTP clock is calibrated, queryAndSend reads the
 * oldest rows on a pool thread and runs each through checkData to fill in event_time and drop
 * internal fields, then gzips the payload and posts it. The data_states flag keeps a second batch
 * from starting while one is in flight. initDB must run first, or save, delete and queryAndSend
 * return early.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.business.DNFieldManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.constants.DNConstant;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNOKHttpUtils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNSQLManager {

    /**
     * Created on the first getInstance call and kept for the process; the database helper and
     * data_states live on this single object.
     */
    private static DNSQLManager instance;
    private DatabaseHelper databaseHelper;

    /**
     * 0 when idle and 1 while a batch is read and posted; set to 1 under the lock in queryAndSend,
     * and reset to 0 by the worker on an empty table, after the post, and in its catch block.
     */
    public int data_states = 0;

    private DNSQLManager() {

    }

    public static DNSQLManager getInstance() {
        if (instance == null) {
            instance = new DNSQLManager();
        }
        return instance;
    }

    /**
     * 本地数据库初始化
     *
     * @param context
     */
    public void initDB(Context context) {
        // Only the first context is kept and later calls are ignored; version 1 means
        // DatabaseHelper.onCreate builds the table on first open.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context, "dn_statistics.db", null, 1);
        }
    }

    /**
     * 取出数据并发送到服务器
     */
    public synchronized void queryAndSend() {
        // 1.判断本地数据是否有已经开始发送数据。
        //  1.data_states==0 没有再处理
        //  2.data_states==1 已经再发送了-》return
        if (data_states == 1) {
            LogUtil.i(DNConstant.TAG, " data_states = 1,->return");
            return;
        }
        // 2.判断网络是否可用，有网进行下一步，没网return
        if (!DNDataUtils.getInstance().isNetworkAvailable(DNLogicManager.getInstance().mContext)) {
            LogUtil.i(DNConstant.TAG, " network is error,->return ");
            return;
        }
        // 3.判断ntp时间是否有同步到时间，没有同步到从新申请，同步到了进行下一步
        if (!DNTimeUtils.getInstance().isCalibrated) {
            // Triggers a new calibration attempt and skips this round; a later call uploads once
            // isCalibrated is true, so event times are corrected against calibrated time.
            DNTimeUtils.getInstance().checkTime();
            LogUtil.i(DNConstant.TAG, " ntp time is false,->return ");
            return;
        }
        // 4.最后都满足条件后到数据库取出一定条的数据
        if (databaseHelper == null) {
            LogUtil.i(DNConstant.TAG, " databaseHelper is null,->return ");
            return;
        }
        // Set before the task is queued, so a call arriving while the worker runs returns at the
        // first check.
        data_states = 1;
        // 5.组装符合数据发送给后台。
        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer Ids = new StringBuffer();
                // Takes at most max_num (30) rows, oldest first by id, so events go out in
                // insertion order; the query runs on the pool thread, outside the lock.
                Cursor cursor = databaseHelper.getWritableDatabase().rawQuery("SELECT id,event_key,event_values FROM dn_statistics ORDER BY id ASC LIMIT " + DNConstant.max_num, null);
                int count = cursor.getCount();
                if (count == 0) {
                    cursor.close();
                    data_states = 0;
                    LogUtil.i(DNConstant.TAG, " current not data,data_states set 0.");
                    return;
                }
                try {
                    // 组装数据
                    JSONObject jsonObject = DNFieldManager.getInstance().getSDKField();
                    jsonObject.put(DNConstant.TIMESTAMP, DNTimeUtils.getInstance().getDate().getTime());
                    jsonObject.put(DNConstant.EVENTSIZE, count);
                    // getJSONArray throws if the SDK field object has no events array, sending
                    // control to the catch block with the rows untouched.
                    JSONArray array = jsonObject.getJSONArray(DNConstant.EVENTS);
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(DNConstant.ID));
                        String values = cursor.getString(cursor.getColumnIndex(DNConstant.EVENT_VALUES));
                        array.put(checkData(values));
                        // Builds a list such as "3,4,5," whose trailing comma is removed below,
                        // giving the IN list that delete expects.
                        Ids.append(id + ",");
                    }
                    // Rows are deleted only after the post returns, so they stay queued while it
                    // runs. On failure they return through sendFailedInsertHistoricalData, as new
                    // rows with new ids at the end of the queue.
                    cursor.close();
                    // Ids需要删除最后的，
                    if (Ids.length() > 0)
                        Ids.deleteCharAt(Ids.length() - 1);
                    String jsonString = jsonObject.toString();
                    LogUtil.i(DNConstant.TAG, "send data: " + jsonString + " to server.");

                    byte[] encodejsonObject = DNDataUtils.getInstance().encodeData(jsonString);
                    // 6.发送数据到服务器。返回200这视为成功
                    String errCode = DNOKHttpUtils.getInstance().post(DNDataUtils.getInstance().getUrl(), encodejsonObject);
                    // 删除已经发送数据发送数据
                    delete(Ids.toString());
                    // Success means the errCode field of the server's JSON body equals "200"; post
                    // returns an empty string on non-2xx responses or exceptions, which lands in
                    // the failure branch.
                    if (DNOKHttpUtils.HTTP_STATUS_OK.equals(errCode)) {
                        data_states = 0;
                        LogUtil.i(DNConstant.TAG, " send data succes,data_states set 0");
                    } else {
                        LogUtil.i(DNConstant.TAG, " send data fail,data_states set 0");
                        data_states = 0;
                        // 针对发送失败的数据进行重组，再发重试发送
                        sendFailedInsertHistoricalData(array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when the events array is missing or compressing or posting
                    // throws. In that case the rows are still in the table because delete runs
                    // only after the post.
                    data_states = 0;
                    if (cursor != null)
                        cursor.close();
                    LogUtil.e(DNConstant.TAG, e.getMessage());
                }

            }
        });
    }


    // 针对发送失败的数据进行重组，再发重试发送
    public void sendFailedInsertHistoricalData(JSONArray array) {
        // Each element is saved as its own row, so a failed batch of n events adds n rows at the
        // tail with new ids; an element that is not a JSON object throws and stops the loop, so
        // later elements are not saved.
        LogUtil.i(DNConstant.TAG, " Insert the previously failed data into the database again.");
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Reinserted events no longer carry data_status or elapsed_real_time, so on their
                // next pass checkData reads 0 for both and leaves event_time unchanged.
                save("send_fail", object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(DNConstant.TAG, " sendFailedInsertHistoricalData is Exception: " + e.getMessage());
        }
    }


    /**
     * 在保存的数据返回对象
     *
     * @param values
     * @return
     */
    public JSONObject checkData(String values) {
        // Stays null when values is not valid JSON, because the constructor throws before the
        // assignment and the exception is caught.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(values);
            int data_status = jsonObject.optInt(DNConstant.DATA_STATUS);
            // Only events with data_status 0, or with the field missing, get event_time rebuilt;
            // any other value keeps the stored time.
            if (data_status == 0) {
                long elapsed_real_time = jsonObject.optLong(DNConstant.ELAPSED_REAL_TIME);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Example: stored 100000, boot clock now 160000 and calibrated now T give
                // event_time T - 60000. A stored value of 0 (missing), or one at or above the
                // current boot clock as after a reboot, leaves event_time as stored.
                if (elapsed_real_time > 0 && elapsed_real_time < elapsedRealtime) {
                    // 仍然无效事件补上，相同的时间
                    long event_time = DNTimeUtils.getInstance().getDate().getTime() - (elapsedRealtime - elapsed_real_time);
                    jsonObject.put(DNConstant.EVENT_TIME, event_time);
                }
            }
            // Dropped so these internal fields never reach the server, which is why reinserted
            // failures lack them.
            jsonObject.remove(DNConstant.DATA_STATUS);
            jsonObject.remove(DNConstant.ELAPSED_REAL_TIME);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, "check data is error: " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 保存数据
     *
     * @param key
     * @param values
     */
    public void save(String key, String values) {
        LogUtil.d(DNConstant.TAG, "save: " + key);
        if (databaseHelper == null) {
            LogUtil.i(DNConstant.TAG, "save event data to DB error or databaseHelper is null");
            return;
        }
        try {
            SQLiteDatabase dbi = databaseHelper.getWritableDatabase();
            // Values are bound as arguments rather than concatenated, and the autoincrement id
            // places the row after every existing one; a failure is only logged and the event is
            // not stored.
            dbi.execSQL("INSERT INTO dn_statistics(event_key,event_values) VALUES(?,?)", new String[]{key, values});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, e.getMessage());
        }
    }

    /**
     * 删除已经发送的数据Ids
     *
     * @param Ids
     */
    public void delete(String Ids) {
        if (databaseHelper == null) {
            LogUtil.i(DNConstant.TAG, "delete event data to DB error or databaseHelper is null.");
            return;
        }
        try {
            SQLiteDatabase dbi = databaseHelper.getWritableDatabase();
            // Ids is concatenated into the SQL, so it must be a comma-separated list of integers,
            // as built by queryAndSend.
            String sql = "DELETE FROM dn_statistics WHERE id IN(" + Ids + ")";
            dbi.execSQL(sql);
            LogUtil.i(DNConstant.TAG, " delete the data ID in this transmission: " + Ids + " to DB.");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(DNConstant.TAG, e.getMessage());
        }
    }

    public synchronized int getEventCount() {
        // Returns -1 when the count cannot be read, including before initDB, where the null helper
        // throws inside the try and is caught.
        int result = -1;
        Cursor c = null;
        try {
            SQLiteDatabase sdb = databaseHelper.getWritableDatabase();
            c = sdb.rawQuery("SELECT COUNT(*) FROM dn_statistics", null);
            c.moveToFirst();
            result = c.getInt(0);
        } catch (Exception e) {
            LogUtil.e(DNConstant.TAG, "getEventCount error:" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

}
