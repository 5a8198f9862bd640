/*
 * Stands in as the push channel when no vendor channel is used: creating it stores any existing
 * registration id from PushCenter under the "zy" label, and every PushChannel callback is a no-op.
 */
package cn.melsania.push.channel;

import android.text.TextUtils;

import cn.melsania.push.PushCenter;
import cn.melsania.push.PushChannel;

public class DefaultPushChannel implements PushChannel{

    private DefaultPushChannel() {
        // The id is saved only when non-empty, so a missing registration id leaves the stored
        // client ids unchanged.
        if (!TextUtils.isEmpty(PushCenter.getRegId())) {
            PushCenter.getInstance().saveClientId("zy", PushCenter.getRegId());
        }
    }

    public static PushChannel create() {
        return new DefaultPushChannel();
    }


    @Override
    public void registerAccount(String account) {
        // do nothing
    }

    @Override
    public void cancelNotification(int tmpToken) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
