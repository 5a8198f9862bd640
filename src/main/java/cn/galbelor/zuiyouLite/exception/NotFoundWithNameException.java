/*
 * Resources.NotFoundException subclass with a factory that adds the resource name for an id to
 * another exception's message when it can.
 */
package cn.galbelor.zuiyouLite.exception;

import android.content.res.Resources;

public class NotFoundWithNameException extends Resources.NotFoundException {
    public NotFoundWithNameException() {
    }

    public NotFoundWithNameException(String name) {
        super(name);
    }

    public static NotFoundWithNameException createException(Exception e,Resources res,int id) {
        if (e == null)
            return new NotFoundWithNameException("Exception e");

        if (res == null)
            return new NotFoundWithNameException(e.getMessage());
        String msg;
        // An unknown id makes getResourceName throw, so the catch falls back to the bare message.
        try {
            msg = e.getMessage() + " resourceName:" + res.getResourceName(id);
        } catch (Resources.NotFoundException ignored) {
            msg = e.getMessage();
        }
        return new NotFoundWithNameException(msg);
    }


}
