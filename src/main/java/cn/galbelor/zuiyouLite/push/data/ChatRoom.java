package cn.galbelor.zuiyouLite.push.data;

import java.io.Serializable;

/**
 * The room of a session. One-to-one sessions carry an empty room.
 */
public class ChatRoom implements Serializable {
    public long id;
    public String name;
}
