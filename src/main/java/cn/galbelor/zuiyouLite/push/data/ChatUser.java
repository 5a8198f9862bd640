package cn.galbelor.zuiyouLite.push.data;

import cn.galbelor.zuiyouLite.data.member.KolInfo;

import java.io.Serializable;

/**
 * One side of a chat session: the member's id, avatar id, gender, name and badges.
 */
public class ChatUser implements Serializable {
    public long id;
    public long avatar;
    public int gender;
    public String name;
    public int official;
    public KolInfo kolInfo;
}
