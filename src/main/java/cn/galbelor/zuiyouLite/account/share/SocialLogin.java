package cn.galbelor.zuiyouLite.account.share;

/**
 * Callbacks of a sign-in with a social account (1 QQ, 2 WeChat).
 */
public class SocialLogin {

    public interface LoginCallback {
        void onLoginBegin();

        void onLoginFinished(int loginWay, boolean success, int mid, String errCode);
    }

    public interface LoginListener {
        void onLoginSucceeded(int type);
    }
}
