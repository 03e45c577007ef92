package net.aihelp.ui.listener;

/** Stand-in for the customer-support service's init callback. */
public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccess, String msg);
}
