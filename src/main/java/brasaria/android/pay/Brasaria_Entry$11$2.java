package brasaria.android.pay;

class Brasaria_Entry$11$2 implements Runnable {
    final /* synthetic */ Brasaria_Entry$11 this$1;

    Brasaria_Entry$11$2(Brasaria_Entry$11 outer) {
        this.this$1 = outer;
    }

    /**
     * Makes the same call as the post-bind runnable, with the same two null arguments, but no bind
     * dialog comes first.
     */
    public void run() {
        Brasaria_Entry.access$700(this.this$1.this$0, this.this$1.val$propId, this.this$1.val$chargeCash, this.this$1.val$currencyType, this.this$1.val$propName, this.this$1.val$propCount, this.this$1.val$propDes, this.this$1.val$Gameurl, null, null, this.this$1.val$ExtendParams, this.this$1.val$purchaseInfo, this.this$1.val$callBack);
    }
}
