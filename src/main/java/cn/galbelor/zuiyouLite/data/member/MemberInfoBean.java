/*
 * Maps a member's JSON keys to fields through fastjson @JSONField names and is Serializable so the
 * whole object can be stored or passed on. hasPhoneBind is its only logic; it derives phone
 * binding from the phone field.
 */
package cn.galbelor.zuiyouLite.data.member;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A member as the server sends it under "member" / "member_info".
 */
public class MemberInfoBean implements Serializable {

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "name")
    public String nickName;

    @JSONField(name = "avatar")
    public long avatarId;

    @JSONField(name = "gender")
    public int gender;

    @JSONField(name = "atted")
    public int followStatus;

    @JSONField(name = "official")
    public int official;

    @JSONField(name = "kol")
    public KolInfo kolInfo;

    @JSONField(name = "sign")
    public String userSign;

    // seconds
    @JSONField(name = "birth")
    public long birthTimestamp;

    @JSONField(name = "profession")
    public Profession profession;

    @JSONField(name = "fans")
    public int fansCount;

    @JSONField(name = "atts")
    public int followCount;

    @JSONField(name = "gods")
    public int gods;

    @JSONField(name = "hots")
    public int hots;

    @JSONField(name = "pp_days")
    public int ppDays;

    @JSONField(name = "pyid")
    public long pyID;

    @JSONField(name = "topic_role")
    public int topicRole;

    @JSONField(name = "epaulet")
    public Epaulet epaulet;

    @JSONField(name = "epaulets")
    public List<EpauletPP> epauletPPList;

    @JSONField(name = "phone")
    public String phone;

    public MemberInfoBean() {
    }

    /**
     * Null and empty both count as unbound, so "" returns false and any non-empty string returns
     * true. Only the length is checked, so a whitespace-only value counts as bound.
     */
    public boolean hasPhoneBind() {
        return phone != null && phone.length() > 0;
    }
}
