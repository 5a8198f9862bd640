package cn.galbelor.zuiyouLite.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend data: everything the server knows, in memory, seeded from seed.json.
 * Callers lock on the store (the server handles one request at a time per store).
 */
public class Store {

    public static class Member {
        public long id;
        public String name;
        public String phone;
        public String password;
        public String token;
        public String deviceId;
        /** sign-in platform and its user id ("1:openid" QQ, "2:openid" WeChat), for social members */
        public String social;
        public boolean guest;
        public long avatarId;
        public int gender;
        public String sign = "";
        public long birth;
        public int profession;
        public int official;
        /** 1: the member reviews posts (the seed's "reviewer") */
        public int reviewer;
        public long createTime;
        public int nameEdits;
        /** moved to the version with points (/user/set_setting_point) */
        public boolean pointVersion;
        /** a password set by /account/set_password: the MD5 the app sent (the plain password is then unknown) */
        public String passwordMd5;
        /** points of the daily first-open reward, and the day (seconds / 86400) it was last given */
        public int rewardPoints;
        public long rewardDay;
    }

    public static class Topic {
        public long id;
        public String name;
        public String brief = "";
        public long coverId;
        public long creator;
        public long createTime;
        public final Set<Long> followers = new LinkedHashSet<>();
    }

    public static class Vote {
        public long id;
        public String desc;
        public final List<String> options = new ArrayList<>();
        /** member id -> option index (1-based, as the option ids) */
        public final Map<Long, Integer> votes = new LinkedHashMap<>();
    }

    public static class Audio {
        public String uri;
        public int dur;
        public String text = "";
    }

    public static class Post {
        public long id;
        public long mid;
        public long tid;
        public String content = "";
        public int cType = 1;
        public final List<Long> imgs = new ArrayList<>();
        /** image id -> video media id (a video post has one image, its cover) */
        public final Map<Long, Long> videos = new LinkedHashMap<>();
        public Vote vote;
        public Audio audio;
        public String webUrl;
        public long createTime;
        /** member id -> like type (1..4); -1 for a dislike */
        public final Map<Long, Integer> likes = new LinkedHashMap<>();
        public int shares;
        public int status = 1;
        public boolean deleted;
    }

    public static class Comment {
        public long id;
        public long pid;
        public long mid;
        /** root comment this one replies under (0 for a top-level comment) */
        public long parentId;
        /** the comment it answers (0 for a top-level comment) */
        public long sourceId;
        public String text = "";
        public final List<Long> imgs = new ArrayList<>();
        public final Map<Long, Long> videos = new LinkedHashMap<>();
        public Audio audio;
        public long createTime;
        /** member id -> 1 like, -1 dislike */
        public final Map<Long, Integer> likes = new LinkedHashMap<>();
        public boolean deleted;
        /** a god comment: lists show it under its post */
        public boolean god;
    }

    /** A stored file: an uploaded picture, video or voice, or a generated placeholder. */
    public static class Media {
        public long id;
        public String uri;
        public String contentType;
        public byte[] data;
        public int width;
        public int height;
        public int color;
        public String fmt = "jpeg";
        public int dur;
        public long owner;
        /** a video's cover picture (media id), 0 if none */
        public long thumb;
    }

    /** A notice for a member: someone liked their post ("post") or comment ("rev"), followed them ("attention") or answered them ("review"). */
    public static class Alert {
        public long id;
        public long owner;
        public long from;
        public String type;
        public JSONObject data;
        public long createTime;
        public boolean read;
    }

    /** A self-served ad booked for one ad slot, from the seed. */
    public static class Ad {
        public long id;
        public String slot;
        public String text;
        public String label;
        public String buttonText;
        public String landingUrl;
        public long imageId;
        public boolean fullscreen;
        /** the reasons offered under 不感兴趣: [{id, name}] */
        public JSONArray filterWords;
    }

    /** A chat message a member sent (/chat/send). */
    public static class ChatMessage {
        public long id;
        public long from;
        public long to;
        public int sessionType;
        public int type;
        public String content;
        public String clientId;
        /** seconds */
        public long time;
    }

    /** One request body that a stat / log / report endpoint received. */
    public static class Record {
        public String path;
        public long mid;
        public Object body;
        public long time;

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    public final Map<Long, Member> members = new LinkedHashMap<>();
    public final Map<Long, Topic> topics = new LinkedHashMap<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<Long, Media> media = new HashMap<>();
    public final Map<String, Media> mediaByUri = new HashMap<>();
    /** follower -> followed member ids, in the order followed */
    public final Map<Long, Set<Long>> follows = new HashMap<>();
    /** member -> favourite post ids, in the order added */
    public final Map<Long, Set<Long>> favourites = new HashMap<>();
    public final Map<Long, Set<Long>> blockedUsers = new HashMap<>();
    public final Map<Long, Set<Long>> blockedTopics = new HashMap<>();
    /** member -> posts marked "not interested" */
    public final Map<Long, Set<Long>> disgusted = new HashMap<>();
    public final List<Alert> alerts = new ArrayList<>();
    /** member -> the member whose invite code they entered */
    public final Map<Long, Long> invitedBy = new HashMap<>();
    /** phone -> last verification code issued (and logged) */
    public final Map<String, String> codes = new HashMap<>();
    /** game centre sign-in code -> the member it was made for */
    public final Map<String, Long> oauthCodes = new HashMap<>();
    /** phones whose login must first pass the captcha page (error -75); solving it removes the phone */
    public final Set<String> captchaPhones = new LinkedHashSet<>();
    /** member -> push client ids bound */
    public final Map<Long, Set<String>> pushClients = new HashMap<>();
    /** member -> push setting key -> value */
    public final Map<Long, Map<String, Integer>> pushSettings = new HashMap<>();
    public final List<Record> records = new ArrayList<>();
    public final List<ChatMessage> chats = new ArrayList<>();
    public final List<Ad> ads = new ArrayList<>();
    /** viewer + feed -> post ids already sent by /index/recommend since the last refresh */
    public final Map<String, Set<Long>> recommendSent = new HashMap<>();

    /** The seed's "config": app config, gray, abtest, template, splash list, app versions. */
    public JSONObject config = new JSONObject();
    public long configVersion;

    private long nextId = 100000;
    private long nextSecond;

    public synchronized long newId() {
        return ++nextId;
    }

    /** Current time in seconds. */
    public synchronized long time() {
        return Math.max(nextSecond, System.currentTimeMillis() / 1000L);
    }

    /** A time stamp for a new item, in seconds; strictly growing so that new items order after older ones. */
    public synchronized long now() {
        long s = System.currentTimeMillis() / 1000L;
        nextSecond = Math.max(nextSecond + 1, s);
        return nextSecond;
    }

    // ---- seed ----

    /** Loads the seed data file (see seed.json for the shape). */
    public void seed(String json) {
        JSONObject root = JSON.parseObject(json);
        long base = System.currentTimeMillis() / 1000L;
        nextSecond = base;
        if (root.getJSONObject("config") != null) {
            config = root.getJSONObject("config");
            configVersion = config.getLongValue("version");
        }
        JSONArray arr = root.getJSONArray("members");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Member m = new Member();
            m.id = o.getLongValue("id");
            m.name = o.getString("name");
            m.phone = o.getString("phone");
            m.password = o.getString("password");
            m.gender = o.getIntValue("gender");
            m.sign = o.getString("sign") == null ? "" : o.getString("sign");
            m.official = o.getIntValue("official");
            m.reviewer = o.getIntValue("reviewer");
            m.createTime = base - 86400L * 30;
            m.avatarId = placeholder(o.getIntValue("color"), 120, 120);
            m.token = "seed-token-" + m.id;
            members.put(m.id, m);
        }
        arr = root.getJSONArray("ads");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Ad ad = new Ad();
            ad.id = o.getLongValue("id");
            ad.slot = o.getString("adslot");
            ad.text = o.getString("text");
            ad.label = o.getString("label");
            ad.buttonText = o.getString("button_text");
            ad.landingUrl = o.getString("lp_open_url");
            ad.fullscreen = o.getIntValue("fullscreen") == 1;
            ad.filterWords = o.getJSONArray("filter_words");
            ad.imageId = placeholder(o.getIntValue("color"), o.getIntValue("w"), o.getIntValue("h"));
            ads.add(ad);
        }
        arr = root.getJSONArray("topics");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Topic t = new Topic();
            t.id = o.getLongValue("id");
            t.name = o.getString("name");
            t.brief = o.getString("brief") == null ? "" : o.getString("brief");
            t.creator = o.getLongValue("creator");
            t.createTime = base - 86400L * 20;
            t.coverId = placeholder(o.getIntValue("color"), 160, 160);
            JSONArray f = o.getJSONArray("followers");
            for (int j = 0; f != null && j < f.size(); j++) {
                t.followers.add(f.getLong(j));
            }
            topics.put(t.id, t);
        }
        arr = root.getJSONArray("posts");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Post p = new Post();
            p.id = o.getLongValue("id");
            p.mid = o.getLongValue("mid");
            p.tid = o.getLongValue("tid");
            p.content = o.getString("content");
            p.cType = o.containsKey("c_type") ? o.getIntValue("c_type") : 1;
            p.createTime = base - o.getLongValue("age");
            p.shares = o.getIntValue("shares");
            JSONArray imgs = o.getJSONArray("imgs");
            for (int j = 0; imgs != null && j < imgs.size(); j++) {
                JSONObject img = imgs.getJSONObject(j);
                p.imgs.add(placeholder(img.getIntValue("color"), img.getIntValue("w"), img.getIntValue("h")));
            }
            JSONObject video = o.getJSONObject("video");
            if (video != null && !p.imgs.isEmpty()) {
                Media v = new Media();
                v.id = newId();
                v.contentType = "video/mp4";
                v.dur = video.getIntValue("dur");
                v.data = emptyMp4(v.dur);
                v.uri = "video/" + v.id;
                putMedia(v);
                p.videos.put(p.imgs.get(0), v.id);
            }
            JSONObject audio = o.getJSONObject("audio");
            if (audio != null) {
                Media a = new Media();
                a.id = newId();
                a.contentType = "audio/wav";
                a.fmt = "wav";
                a.dur = audio.getIntValue("dur");
                a.data = silentWav(a.dur);
                a.uri = "wav/" + a.id + ".wav";
                putMedia(a);
                p.audio = new Audio();
                p.audio.uri = a.uri;
                p.audio.dur = a.dur;
                p.audio.text = audio.getString("text") == null ? "" : audio.getString("text");
            }
            JSONObject vote = o.getJSONObject("vote");
            if (vote != null) {
                p.vote = new Vote();
                p.vote.id = newId();
                p.vote.desc = vote.getString("desc");
                p.vote.options.addAll(vote.getJSONArray("options").toJavaList(String.class));
            }
            JSONObject likes = o.getJSONObject("likes");
            if (likes != null) {
                for (String k : likes.keySet()) {
                    p.likes.put(Long.parseLong(k), likes.getInteger(k));
                }
            }
            posts.put(p.id, p);
        }
        arr = root.getJSONArray("comments");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Comment c = new Comment();
            c.id = o.getLongValue("id");
            c.pid = o.getLongValue("pid");
            c.mid = o.getLongValue("mid");
            c.text = o.getString("text");
            c.sourceId = o.getLongValue("reply_to");
            c.parentId = c.sourceId == 0 ? 0 : root(comments.get(c.sourceId)).id;
            c.createTime = base - o.getLongValue("age");
            JSONArray likers = o.getJSONArray("likers");
            for (int j = 0; likers != null && j < likers.size(); j++) {
                c.likes.put(likers.getLong(j), 1);
            }
            comments.put(c.id, c);
        }
        arr = root.getJSONArray("follows");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONArray pair = arr.getJSONArray(i);
            set(follows, pair.getLong(0)).add(pair.getLong(1));
        }
        for (long id : new ArrayList<>(members.keySet())) {
            nextId = Math.max(nextId, id);
        }
        for (long id : new ArrayList<>(posts.keySet())) {
            nextId = Math.max(nextId, id);
        }
        for (long id : new ArrayList<>(comments.keySet())) {
            nextId = Math.max(nextId, id);
        }
        for (long id : new ArrayList<>(topics.keySet())) {
            nextId = Math.max(nextId, id);
        }
    }

    /** A generated plain picture of one colour, stored as media and served like an upload. */
    public long placeholder(int color, int w, int h) {
        Media m = new Media();
        m.id = newId();
        m.width = w <= 0 ? 100 : w;
        m.height = h <= 0 ? 100 : h;
        m.color = color == 0 ? 0x8899aa : color;
        m.contentType = "image/png";
        m.fmt = "png";
        m.uri = "img/" + m.id;
        putMedia(m);
        return m.id;
    }

    /** A placeholder voice: the given seconds of silence, 8 kHz 8-bit mono WAV. */
    static byte[] silentWav(int seconds) {
        int n = 8000 * Math.max(1, seconds);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + n);
        b.put("WAVEfmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    /** A placeholder video: an MP4 of the given seconds with no frames (ftyp, moov with its mvhd, empty mdat). */
    static byte[] emptyMp4(int seconds) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 116 + 8);
        b.putInt(24).put("ftypisom".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(0x200);
        b.put("isommp41".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0);
        b.putInt(1000).putInt(1000 * Math.max(1, seconds)).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        // unity matrix, then pre-defined zeros and the next track id
        b.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        b.put(new byte[24]).putInt(1);
        b.putInt(8).put("mdat".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        return b.array();
    }

    public void putMedia(Media m) {
        media.put(m.id, m);
        mediaByUri.put(m.uri, m);
    }

    // ---- queries used by the handlers and by tests ----

    public static <K, V> Set<V> set(Map<K, Set<V>> map, K key) {
        Set<V> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<>();
            map.put(key, s);
        }
        return s;
    }

    public Member memberByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Member m : members.values()) {
            if (token.equals(m.token)) {
                return m;
            }
        }
        return null;
    }

    public Member memberByPhone(String phone) {
        for (Member m : members.values()) {
            if (!m.guest && phone != null && phone.equals(m.phone)) {
                return m;
            }
        }
        return null;
    }

    public Comment root(Comment c) {
        while (c != null && c.parentId != 0 && comments.get(c.parentId) != null) {
            c = comments.get(c.parentId);
        }
        return c;
    }

    public Post findPost(String contentPart) {
        for (Post p : posts.values()) {
            if (!p.deleted && p.content != null && p.content.contains(contentPart)) {
                return p;
            }
        }
        return null;
    }

    public Member findMember(String name) {
        for (Member m : members.values()) {
            if (name.equals(m.name)) {
                return m;
            }
        }
        return null;
    }

    public int upCount(Post p) {
        int n = 0;
        for (int v : p.likes.values()) {
            if (v > 0) n++;
        }
        return n;
    }

    public int downCount(Post p) {
        int n = 0;
        for (int v : p.likes.values()) {
            if (v < 0) n++;
        }
        return n;
    }

    public int upCount(Comment c) {
        return Collections.frequency(c.likes.values(), 1);
    }

    public int downCount(Comment c) {
        return Collections.frequency(c.likes.values(), -1);
    }

    /** Live (not deleted) comments of a post: top-level ones when parentId is 0, else the replies under it. */
    public List<Comment> commentsOf(long pid, long parentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.pid == pid && c.parentId == parentId && !c.deleted) {
                list.add(c);
            }
        }
        return list;
    }

    public int commentCount(long pid) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.pid == pid && !c.deleted) n++;
        }
        return n;
    }

    public List<Post> postsBy(long mid) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.mid == mid && !p.deleted) list.add(p);
        }
        Collections.sort(list, (a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    public List<Record> records(String path) {
        List<Record> list = new ArrayList<>();
        for (Record r : records) {
            if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    public int fansCount(long mid) {
        int n = 0;
        for (Set<Long> s : follows.values()) {
            if (s.contains(mid)) n++;
        }
        return n;
    }

    public boolean isFollowing(long follower, long mid) {
        Set<Long> s = follows.get(follower);
        return s != null && s.contains(mid);
    }
}
