package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Brasaria SDK's ad-id service: one random id per install, kept in the app's
 * preferences. The other stand-ins take their per-install ids from installId too.
 */
public class Brasaria_AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(installId(context, "advertising_id"));
    }

    public static String installId(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("brasaria_stand_in_ids", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(name, id).apply();
        }
        return id;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
