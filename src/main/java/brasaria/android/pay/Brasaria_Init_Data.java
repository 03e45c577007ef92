/*
 * Fetches init data from the configured URL on a background thread, saves the answer in private
 * preferences and parses it into the model. It also runs the single 5-second timer the login waits
 * on. Both callbacks arrive off the UI thread, so their callers post to it.
 */
package brasaria.android.pay;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import brasaria.tools.android.logs.Logs;

/**
 * The init request to the SDK's server, the init data stored from its last answer, and the
 * 5-second wait of the login.
 */
public class Brasaria_Init_Data {
    private static Brasaria_Init_Data instance;
    /**
     * Holds at most one pending timer, and is null when none is scheduled.
     */
    private Timer timer5S;

    public interface Init_callback {
        void InitSuccess(int flag);

        void InitFail(int code);
    }

    public interface Timer5S_callback {
        void finishedTime5S();
    }

    public static synchronized Brasaria_Init_Data getInstance() {
        if (instance == null) {
            instance = new Brasaria_Init_Data();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return Brasaria_Entry_Model.mActivity.getSharedPreferences("brasaria_init", Context.MODE_PRIVATE);
    }

    /**
     * Runs on a background thread. Success stores the data and parses it into the model; its flag
     * is 1 when this install had no stored init data before, else 0.
     */
    public void initRequest(final Init_callback callback) {
        // Read on the caller's thread, which needs the model's activity. An empty value makes new
        // URL throw, which ends in InitFail(-1).
        final String initUrl = Brasaria_Statics.get_cfg_value("initUrl");
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(initUrl).openConnection();
                // Connect and read each give up after 5000 ms, and the timeout also ends in
                // InitFail(-1).
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    Logs.e("info", "init request answered " + code);
                    // The HTTP status goes out as the code, so a 404 answer gives InitFail(404).
                    callback.InitFail(code);
                    return;
                }
                String data;
                try (InputStream in = conn.getInputStream()) {
                    data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Taken before the store below, so the first successful answer on an install gives
                // 1 and later answers give 0.
                int flag = Brasaria_Statics.IsNull(GetInitDataInfo()) ? 1 : 0;
                // commit writes synchronously, so GetInitDataInfo already sees the new data when
                // the callback runs.
                prefs().edit().putString("initData", data).commit();
                Brasaria_Entry_Model.getInstance().parseNetInitData(data);
                callback.InitSuccess(flag);
            } catch (Exception e) {
                Logs.e("info", "init request failed " + e);
                callback.InitFail(-1);
            }
        }, "Brasaria_Init").start();
    }

    public String GetInitDataInfo() {
        return prefs().getString("initData", "");
    }

    public synchronized void startTimer5S(final Timer5S_callback callback) {
        // Cancelling first keeps a single pending wait, and a second login restarts the 5 seconds.
        cancelTimer5S();
        timer5S = new Timer();
        timer5S.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.finishedTime5S();
            }
        }, 5000);
    }

    public synchronized void cancelTimer5S() {
        if (timer5S != null) {
            timer5S.cancel();
            // Clearing the field makes repeat calls no-ops.
            timer5S = null;
        }
    }
}
