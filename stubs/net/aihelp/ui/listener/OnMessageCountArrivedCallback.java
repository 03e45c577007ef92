package net.aihelp.ui.listener;

/** Stand-in for the customer-support service's unread-count callback. */
public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int msgCount);
}
