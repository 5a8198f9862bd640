/*
 * Wraps an android.widget.Toast built on the application context, so a toast made from an activity
 * does not keep that activity referenced.
 */
package cn.galbelor.base;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast for messages, made and shown like android.widget.Toast.
 */
public class MessageToast {
    private final Toast toast;

    private MessageToast(Toast toast) {
        this.toast = toast;
    }

    public static MessageToast makeText(Context context, CharSequence text, int duration) {
        return new MessageToast(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public void show() {
        toast.show();
    }
}
