package brasaria.android.pay;

class Brasaria_Entry$18 implements Brasaria_Init_Data.Init_callback {
    final /* synthetic */ Brasaria_Entry this$0;

    Brasaria_Entry$18(Brasaria_Entry outer) {
        this.this$0 = outer;
    }

    public void InitSuccess(int flag) {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Brasaria_Entry$18$1(this, flag));
    }

    public void InitFail(int code) {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Brasaria_Entry$18$2(this));
    }
}
