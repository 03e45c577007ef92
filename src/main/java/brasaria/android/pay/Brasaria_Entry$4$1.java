package brasaria.android.pay;

import brasaria.tools.android.logs.Logs;

class Brasaria_Entry$4$1 implements Runnable {
    final /* synthetic */ Brasaria_Entry$4 this$1;

    Brasaria_Entry$4$1(Brasaria_Entry$4 outer) {
        this.this$1 = outer;
    }

    public void run() {
        // netInitData must be non-null here. Both branches cancel the 5-second timer, and only an
        // empty user URL falls back to stored init data.
        if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
            Brasaria_Init_Data.getInstance().cancelTimer5S();
        } else {
            Brasaria_Init_Data.getInstance().cancelTimer5S();
            String str = Brasaria_Init_Data.getInstance().GetInitDataInfo();
            Logs.i("info", "Brasaria_Login initDataInfo =" + str);
            // Empty stored data calls access$200. Otherwise the data is parsed only if the user
            // URL is still empty.
            if (Brasaria_Statics.IsNull(str)) {
                Brasaria_Entry.access$200(this.this$1.this$0);
            } else if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
                Brasaria_Entry_Model.getInstance().parseNetInitData(str);
            }
        }
        Logs.i("info", "Brasaria_Login finishedTime5S");
        this.this$1.this$0.setSensitivePhoneInfo();
    }
}
