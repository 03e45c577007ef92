/*
 * Holds the SDK's shared state: the current activity, which other classes use for assets,
 * preferences and the UI thread, plus the player's user info and the server's init data. Init data
 * arrives as JSON through parseNetInitData, and the login checks its URLs.
 */
package brasaria.android.pay;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * The SDK's state: the activity, the player's user info and the init data from the server.
 */
public class Brasaria_Entry_Model {
    /**
     * Replaced on every Brasaria_Entry.getInstance call, and must be set before any config,
     * preferences or UI-thread work.
     */
    public static Activity mActivity;
    private static Brasaria_Entry_Model instance;

    public UserInfo userInfo = new UserInfo();
    /**
     * Starts as an empty object, so URL checks made before any init see "" rather than null.
     */
    public NetInitData netInitData = new NetInitData();

    public static synchronized Brasaria_Entry_Model getInstance() {
        if (instance == null) {
            instance = new Brasaria_Entry_Model();
        }
        return instance;
    }

    /**
     * Data that cannot be parsed leaves netInitData as it was.
     */
    public void parseNetInitData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            NetInitData data = new NetInitData();
            // Missing keys become "" through optString, so {"user_url":"a"} yields user_url "a"
            // and protocolUrl "".
            data.user_url = obj.optString("user_url");
            data.protocolUrl = obj.optString("protocolUrl");
            netInitData = data;
        } catch (Exception e) {
            Logs.e("info", "parseNetInitData " + e);
        }
    }

    public static class UserInfo {
        private String token = "";
        private String android_id = "";

        public String getUserToken() {
            return token;
        }

        public void setUserToken(String token) {
            this.token = token;
        }

        public void setAndroidId(String androidId) {
            this.android_id = androidId;
        }

        @Override
        public String toString() {
            // Gson writes both fields by name, e.g. {"token":"t","android_id":""}, and android_id
            // stays "" until setAndroidId is called.
            return new Gson().toJson(this);
        }
    }

    public static class NetInitData {
        private String user_url = "";
        private String protocolUrl = "";

        public String getUser_url() {
            return user_url;
        }

        public String getProtocolUrl() {
            return protocolUrl;
        }
    }
}
