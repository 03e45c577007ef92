package brasaria.android.pay;

import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.tools.android.logs.Logs;

class Brasaria_Entry$18$1 implements Runnable {
    final /* synthetic */ Brasaria_Entry$18 this$1;
    final /* synthetic */ int val$flag;

    Brasaria_Entry$18$1(Brasaria_Entry$18 outer, int flag) {
        this.this$1 = outer;
        this.val$flag = flag;
    }

    public void run() {
        // With no init data or an empty protocol URL, the prompt is skipped. Channels initialise,
        // consent is set, and both spreads report "1".
        if (Brasaria_Entry_Model.getInstance().netInitData == null || Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl())) {
            Brasaria_Entry.access$1100(this.this$1.this$0);
            this.this$1.this$0.initThirdChannel();
            Brasaria_Entry.access$1000(this.this$1.this$0, this.val$flag);
            Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
            if (Brasaria_Statics.mSpreadsCallBack != null) {
                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "1");
                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "1");
                return;
            }
            return;
        }
        String protocolUrl = Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl();
        Logs.i("info", "init success url = " + protocolUrl);
        // Mode "0" goes with the URL from successful init; the init-failure path passes "1" with
        // the configured URL.
        Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol(protocolUrl, "0", new Brasaria_Entry$18$1$1(this));
    }
}
