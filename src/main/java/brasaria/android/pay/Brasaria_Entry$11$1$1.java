package brasaria.android.pay;

/**
 * Runs the pending purchase after a bind succeeds, using the captured purchase values and two null
 * arguments.
 */
class Brasaria_Entry$11$1$1 implements Runnable {
    final /* synthetic */ Brasaria_Entry$11$1 this$2;

    Brasaria_Entry$11$1$1(Brasaria_Entry$11$1 outer) {
        this.this$2 = outer;
    }

    public void run() {
        Brasaria_Entry.access$700(this.this$2.this$1.this$0, this.this$2.this$1.val$propId, this.this$2.this$1.val$chargeCash, this.this$2.this$1.val$currencyType, this.this$2.this$1.val$propName, this.this$2.this$1.val$propCount, this.this$2.this$1.val$propDes, this.this$2.this$1.val$Gameurl, null, null, this.this$2.this$1.val$ExtendParams, this.this$2.this$1.val$purchaseInfo, this.this$2.this$1.val$callBack);
    }
}
