package cn.galbelor.zuiyouLite.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.zuiyouLite.data.ActivityConfigInfo;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored account: member id, token, member info and the account info from the server, kept
 * in the "account" preferences. A guest is an account whose mid is the one guest registration
 * gave (or no account yet).
 */
public class Account {

    private static final String PREFS = "account";

    private long mid;
    private String token;
    private String password;
    private int type;
    private long guestMid;
    private boolean login;
    private MemberInfoBean memberInfo;
    private JSONObject accountInfo;
    // what AccountManager's state listeners last heard: a member (true) or a guest
    private boolean notifiedMember;

    private final List<AccountEvents.TokenListener> tokenListeners = new ArrayList<>();

    public Account() {
        load();
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, 0);
    }

    private synchronized void load() {
        SharedPreferences sp = prefs();
        mid = sp.getLong("mid", 0);
        token = sp.getString("token", null);
        password = sp.getString("password", null);
        type = sp.getInt("type", 0);
        guestMid = sp.getLong("guest_mid", 0);
        login = sp.getBoolean("login", false);
        String member = sp.getString("member_info", null);
        memberInfo = TextUtils.isEmpty(member) ? null : JSON.parseObject(member, MemberInfoBean.class);
        String info = sp.getString("account_info", null);
        accountInfo = TextUtils.isEmpty(info) ? null : JSON.parseObject(info);
        notifiedMember = !isGuest();
    }

    /**
     * Reads the saved account again.
     */
    public void prepare() {
        load();
    }

    public synchronized void save() {
        prefs().edit()
                .putLong("mid", mid)
                .putString("token", token)
                .putString("password", password)
                .putInt("type", type)
                .putLong("guest_mid", guestMid)
                .putBoolean("login", login)
                .putString("member_info", memberInfo == null ? null : JSON.toJSONString(memberInfo))
                .putString("account_info", accountInfo == null ? null : accountInfo.toJSONString())
                .apply();
    }

    public long getUserId() {
        return mid;
    }

    public long getMemberId() {
        return mid;
    }

    public long getMid() {
        return mid;
    }

    public String getToken() {
        return token;
    }

    public String getAccountKey() {
        return String.valueOf(mid);
    }

    public MemberInfoBean getMemberInfo() {
        return memberInfo;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGuestMid(long guestMid) {
        this.guestMid = guestMid;
    }

    public void setMemberInfo(MemberInfoBean memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * reset drops the stored member data as well.
     */
    public void setLoginState(boolean isLogined, boolean reset) {
        this.login = isLogined;
        if (reset) {
            clearAccountData();
        }
    }

    public void updateLoginState(boolean isLogined, boolean reset) {
        setLoginState(isLogined, reset);
    }

    public boolean isGuest() {
        return mid == 0 || mid == guestMid;
    }

    /**
     * The code is right when the MD5 of phone + code is the hash the server sent with it.
     */
    public boolean checkVerifyCode(String hash, String phone, String code) {
        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(code)) {
            return false;
        }
        return hash.equalsIgnoreCase(StringHashUtils.hash(phone + code));
    }

    /**
     * Keeps the whole account-info reply; its member info replaces the stored one.
     */
    public void setAccountInfo(JSONObject info) {
        this.accountInfo = info;
        if (info != null && info.getJSONObject("member_info") != null) {
            memberInfo = info.getJSONObject("member_info").toJavaObject(MemberInfoBean.class);
        }
    }

    /**
     * Takes the profile-update reply ({mid, member_info, point_inc}).
     */
    public void updateMemberInfo(org.json.JSONObject update) {
        org.json.JSONObject member = update.optJSONObject("member_info");
        if (member != null) {
            memberInfo = JSON.parseObject(member.toString(), MemberInfoBean.class);
        }
    }

    private int infoInt(String key) {
        return accountInfo == null ? 0 : accountInfo.getIntValue(key);
    }

    private String infoString(String key) {
        return accountInfo == null ? null : accountInfo.getString(key);
    }

    public MemberPoint getMemberPoint() {
        if (accountInfo == null || accountInfo.getJSONObject("point") == null) {
            return null;
        }
        return accountInfo.getJSONObject("point").toJavaObject(MemberPoint.class);
    }

    public MemberPoint getPointValue() {
        return getMemberPoint();
    }

    public int getPoints() {
        MemberPoint point = getMemberPoint();
        return point == null ? 0 : point.point;
    }

    public int getProfileReward() {
        return infoInt("profile_reward");
    }

    public int getLevel() {
        return infoInt("level");
    }

    public int getLikeCount() {
        return infoInt("likes");
    }

    public List<ActivityConfigInfo> getBannerList() {
        JSONArray banners = accountInfo == null ? null : accountInfo.getJSONArray("banners");
        if (banners == null) {
            return new ArrayList<>();
        }
        return banners.toJavaList(ActivityConfigInfo.class);
    }

    public String getInviteTipText() {
        return infoString("invite_tip");
    }

    public String getInviteTipImageUrl() {
        return infoString("invite_img");
    }

    public String getShareCodeUrl() {
        return infoString("share_code_url");
    }

    public boolean isUnderReview() {
        return infoInt("under_review") == 1;
    }

    public boolean isInviteEnabled() {
        return infoInt("invite_enabled") == 1;
    }

    public boolean isAccountSettingEnabled() {
        return infoInt("account_setting") == 1;
    }

    public boolean isReviewer() {
        return infoInt("reviewer") == 1;
    }

    /**
     * True once the account moved to the version with points (/user/set_setting_point).
     */
    public boolean hasPointVersion() {
        return infoInt("point_version") == 1;
    }

    /**
     * Fetches the account info again for a member (guests have none).
     */
    public void refresh() {
        if (isGuest() || TextUtils.isEmpty(token)) {
            return;
        }
        AccountManager.getInstance().fetchAccountInfo(new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(Account account) {
                notifyChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * notify: tell the listeners now; fetch: load the account info from the server as well.
     */
    public void refresh(boolean notify, boolean fetch) {
        if (fetch) {
            refresh();
        }
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Drops the member data of the last member; the (guest) mid and token stay.
     */
    public void clearAccountData() {
        memberInfo = null;
        accountInfo = null;
        password = null;
        save();
    }

    public void addTokenListener(AccountEvents.TokenListener listener) {
        if (listener != null && !tokenListeners.contains(listener)) {
            tokenListeners.add(listener);
        }
    }

    /**
     * Tells the token listeners; a saved login (guest to member) also reaches AccountManager's state
     * listeners. A logout tells them itself (AccountManager.logout).
     */
    public void notifyChanged() {
        for (AccountEvents.TokenListener listener : new ArrayList<>(tokenListeners)) {
            listener.onTokenChanged();
        }
        boolean member = !isGuest();
        if (member != notifiedMember) {
            notifiedMember = member;
            if (member) {
                AccountManager.getInstance().notifyLogin();
            }
        }
    }

    public void notifyAccountChanged() {
        notifyChanged();
    }
}
