/*
 * Holds one notification as plain public fields, filled from a NotifyMessage.Builder and stored
 * and loaded by NotifyDao. The Builder collects values through chained setters, and build() hands
 * itself to the private constructor, which copies the values into a new message. Messages can only
 * be created this way, but their fields stay public and writable afterwards.
 */
package cn.galbelor.zuiyouLite.push.notify;

import com.alibaba.fastjson.JSONObject;

/**
 * Any field the Builder leaves unset keeps its Java default: 0, false or null.
 */
public class NotifyMessage {

    /**
     * Copies each Builder value, except that content takes the Builder's brief and brief takes its
     * content. So setContent("a").setBrief("b") yields content "b" and brief "a"; NotifyDao passes
     * columns to the opposite setters, which restores them.
     */
    private NotifyMessage(Builder b) {
        this.type = b.type;
        this.owner = b.owner;
        this.updateTime = b.updateTime;
        this.notifyId = b.notifyId;
        this.bid = b.bid;
        this.pid = b.pid;
        this.rid = b.rid;
        this.thumbnail = b.thumbnail;
        this.imageType = b.imageType;
        this.hasSound = b.hasSound;
        this.hasImage = b.hasImage;
        this.hasVideo = b.hasVideo;
        this.content = b.brief;
        this.brief = b.content;
        this.likes = b.likes;
        this.member = b.member;
        this.creatorName = b.creatorName;
        this.creatorAvatar = b.creatorAvatar;
        this.isRead = b.isRead;
        this.creatorId = b.creatorId;

        this.notify = b.notify;
    }

    public long notifyId;

    public int type;

    public long pid;

    public long rid;
    public long bid;
    public int imageType;

    public long thumbnail;
    public long owner;

    public long updateTime;
    public boolean isRead;

    public boolean hasImage;
    public boolean hasSound;
    public boolean hasVideo;

    public String content;
    public String brief;
    public int likes;
    public long creatorId;
    public String creatorName;
    public long creatorAvatar;
    public JSONObject member;
    public JSONObject notify;

    /**
     * Neither the Builder nor the constructor sets reserved, so it stays 0 until assigned
     * directly.
     */
    public long reserved;

    /**
     * Covers the scalar and text fields but leaves out bid, member, notify and reserved.
     */
    @Override
    public String toString() {
        return "Notify{" +
                "id=" + notifyId +
                ", type=" + type +
                ", pid=" + pid +
                ", rid=" + rid +
                ", thumbnail=" + thumbnail +
                ", owner=" + owner +
                ", time=" + updateTime +
                ", imageType=" + imageType +
                ", isRead=" + isRead +
                ", hasSound=" + hasSound +
                ", hasImage=" + hasImage +
                ", hasVideo=" + hasVideo +
                ", likes=" + likes +
                ", content='" + content + '\'' +
                ", brief='" + brief + '\'' +
                ", creatorName='" + creatorName +
                ", creatorId='" + creatorId +
                ", creatorAvatar='" + creatorAvatar +
                '}';
    }

    /**
     * Each setter stores one value and returns this for chaining. Nothing is validated, and
     * build() works with any subset of values set, leaving the rest at their defaults.
     */
    public static final class Builder {
        private long notifyId;

        private int type;
        private long creatorId;
        private long pid;
        private long rid;
        private long thumbnail;
        private long owner;
        private long updateTime;
        private int imageType;
        private boolean isRead;
        private boolean hasSound;
        private boolean hasImage;
        private boolean hasVideo;
        private String content;
        private String brief;
        private int likes;
        private long creatorAvatar;
        private long bid;
        private String creatorName;
        private JSONObject member;
        private JSONObject notify;

        public Builder setNotifyId(long notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setBid(long bid) {
            this.bid = bid;
            return this;
        }

        public Builder setPid(long pid) {
            this.pid = pid;
            return this;
        }

        public Builder setRid(long rid) {
            this.rid = rid;
            return this;
        }

        public Builder setThumbnail(long thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setOwner(long owner) {
            this.owner = owner;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public Builder setImageType(int imageType) {
            this.imageType = imageType;
            return this;
        }

        public Builder setRead(boolean read) {
            isRead = read;
            return this;
        }

        public Builder setHasSound(boolean hasSound) {
            this.hasSound = hasSound;
            return this;
        }

        public Builder setHasImage(boolean hasImage) {
            this.hasImage = hasImage;
            return this;
        }

        public Builder setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setBrief(String brief) {
            this.brief = brief;
            return this;
        }

        public Builder setLikes(int likes) {
            this.likes = likes;
            return this;
        }

        /**
         * Keeps the reference, not a copy, so later changes to this JSONObject show in every
         * message built from it.
         */
        public Builder setMember(JSONObject member) {
            this.member = member;
            return this;
        }


        public Builder setCreatorAvatar(long creatorAvatar) {
            this.creatorAvatar = creatorAvatar;
            return this;
        }

        public Builder setCreatorId(long creatorId) {
            this.creatorId = creatorId;
            return this;
        }

        public Builder setCreatorName(String creatorName) {
            this.creatorName = creatorName;
            return this;
        }

        public Builder setNotify(JSONObject notify) {
            this.notify = notify;
            return this;
        }

        /**
         * Each call makes a new message from the current values, so two builds share the same
         * member and notify objects.
         */
        public NotifyMessage build() {
            return new NotifyMessage(this);
        }
    }
}
