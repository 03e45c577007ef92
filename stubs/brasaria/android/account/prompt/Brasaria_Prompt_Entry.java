package brasaria.android.account.prompt;

import brasaria.tools.android.logs.Logs;

/**
 * Stand-in for the Brasaria SDK's privacy page: no page shows; it logs the URL and mode and
 * answers OpenSuccess(acceptFlag), 0 (accepted), unless a test's own call sets refuse.
 */
public class Brasaria_Prompt_Entry {
    public static int acceptFlag = 0;
    public static boolean refuse = false;

    private static final Brasaria_Prompt_Entry instance = new Brasaria_Prompt_Entry();

    public interface Prompt_Open_callback {
        void OpenSuccess(int flag);

        void OpenFail(int flag);
    }

    public static Brasaria_Prompt_Entry getInstance() {
        return instance;
    }

    public void openPrivacyProtocol(String url, String mode, Prompt_Open_callback callback) {
        Logs.i("Prompt", "openPrivacyProtocol url=" + url + " mode=" + mode);
        if (refuse) {
            callback.OpenFail(1);
        } else {
            callback.OpenSuccess(acceptFlag);
        }
    }
}
