package brasaria.android.account.TW;

import android.app.Activity;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

/**
 * Stand-in for the sign-in service's account binding dialog: no dialog shows; show() answers the
 * flag that {@link #flag} holds, 1 (cancelled) unless a test's own call sets 3 (bound) or another.
 * On 3 the model's user first gets a token, one per install.
 */
public class Brasaria_Account_TW_BingDialog {
    public static int flag = 1;

    private final Activity activity;
    private final Binding_callback callback;

    public interface Binding_callback {
        void callback(int flag);
    }

    public Brasaria_Account_TW_BingDialog(Activity activity, Binding_callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        Logs.i("Account", "bind dialog answers " + flag);
        if (flag == 3) {
            Brasaria_Entry_Model.getInstance().userInfo.setUserToken(Brasaria_AdvertisingIdClient.installId(activity, "user_token"));
        }
        callback.callback(flag);
    }
}
