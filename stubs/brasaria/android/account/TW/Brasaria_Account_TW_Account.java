package brasaria.android.account.TW;

import brasaria.tools.android.logs.Logs;

/**
 * Stand-in for the sign-in service's user center: opening it is logged.
 */
public class Brasaria_Account_TW_Account {
    public static void UserCenter() {
        Logs.i("Account", "UserCenter opened");
    }
}
