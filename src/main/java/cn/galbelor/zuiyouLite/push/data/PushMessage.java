package cn.galbelor.zuiyouLite.push.data;

import java.io.Serializable;

/**
 * One chat message: its id (pushID on the server, mmessageID on this device), the sender (muid,
 * mavatar, mname), its type (1 text, 2 image, 5 link, 6-9 post cards), its content (text or JSON),
 * its time in seconds and its send state (0 sent, 1 sending, 2 failed).
 */
public class PushMessage implements Serializable {
    public long pushID;
    public long mmessageID;
    public long muid;
    public String mavatar;
    public String mname;
    public int type;
    public String mcontent;
    public long time;
    public int msent_status;
}
