package cn.melsania.push;

/**
 * One push connection (vendor SDK or none) plugged into PushCenter.
 */
public interface PushChannel {
    void registerAccount(String account);

    void cancelNotification(int notifyId);

    void onStart();

    void onStop();
}
