package brasaria.android.pay;

import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.tools.android.logs.Logs;

class Brasaria_Entry$18$2 implements Runnable {
    final /* synthetic */ Brasaria_Entry$18 this$1;

    Brasaria_Entry$18$2(Brasaria_Entry$18 outer) {
        this.this$1 = outer;
    }

    public void run() {
        // Init failed, so the URL comes from local config instead of netInitData.
        String urlStr = Brasaria_Statics.get_cfg_value("protocolUrl");
        Logs.i("info", "init fail url = " + urlStr);
        Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol(urlStr, "1", new Brasaria_Entry$18$2$1(this));
    }
}
