package brasaria.android.pay;

import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;

class Brasaria_Entry$18$1$1 implements Brasaria_Prompt_Entry.Prompt_Open_callback {
    final /* synthetic */ Brasaria_Entry$18$1 this$2;

    Brasaria_Entry$18$1$1(Brasaria_Entry$18$1 outer) {
        this.this$2 = outer;
    }

    /**
     * The outer val$flag goes to access$1000. The callback's own flag only picks the spread code:
     * 0 reports "0", anything else reports "3".
     */
    public void OpenSuccess(int flag) {
        Brasaria_Entry.access$1100(this.this$2.this$1.this$0);
        this.this$2.this$1.this$0.initThirdChannel();
        Brasaria_Entry.access$1000(this.this$2.this$1.this$0, this.this$2.val$flag);
        // Consent "1" is sent only after the protocol is accepted.
        Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");
        if (flag == 0) {
            if (Brasaria_Statics.mSpreadsCallBack != null) {
                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
                Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "0");
            }
        } else if (Brasaria_Statics.mSpreadsCallBack != null) {
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "3");
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "3");
        }
    }

    /**
     * On failure, channels are not initialised and no consent is sent. Only access$1000 runs, and
     * both spreads report "2".
     */
    public void OpenFail(int flag) {
        Brasaria_Entry.access$1000(this.this$2.this$1.this$0, this.this$2.val$flag);
        if (Brasaria_Statics.mSpreadsCallBack != null) {
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "2");
            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ShowPrivacyProtocol", "2");
        }
    }
}
