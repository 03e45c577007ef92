package brasaria.android.pay;

class Brasaria_Entry$4 implements Brasaria_Init_Data.Timer5S_callback {
    final /* synthetic */ Brasaria_Entry this$0;

    Brasaria_Entry$4(Brasaria_Entry outer) {
        this.this$0 = outer;
    }

    public void finishedTime5S() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Brasaria_Entry$4$1(this));
    }
}
