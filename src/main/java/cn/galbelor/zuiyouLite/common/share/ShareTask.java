package cn.galbelor.zuiyouLite.common.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.account.share.ShareLogo;
import cn.galbelor.zuiyouLite.account.share.ShareManager;
import cn.galbelor.zuiyouLite.api.share.ShareService;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.json.post.ShareConfigJson;
import cn.galbelor.zuiyouLite.json.post.ShareIdsJson;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.auth.ShareSettings;
import com.solvevio.components.log.Logger;

import rx.Observer;

public class ShareTask {

    public interface ShareExtra {
    }

    private Activity activity;

    /**
     * Target code: 1 qq, 2 wechat, 3 weibo, 4 wechatCircle, 5 qqzone, 18 copy link. Any other
     * value fails in share().
     */
    private int socialType;

    /**
     * Content code sent to the server as its type: 1 post, 2 topic, 3 review, 4 ugcvideo. Other
     * values fail in requestShareContent.
     */
    private int shareType;

    /**
     * Supplies the link for clipboard shares, and pid, tid, rid and ugcid for server requests. It
     * must be non-null for codes 1-5, because requestShareContent reads its fields directly.
     */
    private ShareIdsJson shareIds;

    /**
     * Must be true for any share to proceed. It defaults to false, so a Builder without
     * setFilterAvailable(true) produces a task whose share() always fails.
     */
    private boolean filterAvailable;

    private ShareListener listener;

    private ShareExtra extra;

    /**
     * Unset fields keep Java defaults: codes 0, flags false, references null. A socialType of 0
     * falls to the failure branch in share().
     */
    public static class Builder {

        private Activity activity;

        private int socialType;

        private int shareType;

        private ShareIdsJson shareIds;

        private boolean filterAvailable;

        private ShareListener listener;

        private ShareExtra extra;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setSocialType(int socialType) {
            this.socialType = socialType;
            return this;
        }

        public Builder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setShareIds(ShareIdsJson shareIds) {
            this.shareIds = shareIds;
            return this;
        }

        public Builder setFilterAvailable(boolean filterAvailable) {
            this.filterAvailable = filterAvailable;
            return this;
        }

        public Builder setListener(ShareListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setExtra(ShareExtra extra) {
            this.extra = extra;
            return this;
        }

        public ShareTask build() {
            return new ShareTask(this.activity, this.socialType, this.shareType, this.shareIds, this.filterAvailable, this.listener, this.extra);
        }
    }

    /**
     * For a network share, success calls onShared and then onFinished. Rejected input or an empty
     * target URL calls only onFailed. A server error calls onFailed, or shows a toast for client
     * errors, and is followed by onFinished.
     */
    public interface ShareListener {
        void onFinished();

        void onShared(int result);

        void onFailed();
    }

    private void logShare(String msg) {
        // Logged under the RecognizeAndShare tag with the current codes; shareIds is rendered
        // through its own toString.
        String message = msg + ":socialType = [" + socialType + "], shareType = [" + shareType + "], shareIdsJson = [" + shareIds + "], filterAvailable = [" + filterAvailable + "]";
        Logger.info("RecognizeAndShare", message);
    }

    public ShareTask(Activity activity, int socialType, int shareType, ShareIdsJson shareIds, boolean filterAvailable, ShareListener listener, ShareExtra extra) {
        this.activity = activity;
        this.socialType = socialType;
        this.shareType = shareType;
        this.shareIds = shareIds;
        this.filterAvailable = filterAvailable;
        this.listener = listener;
        this.extra = extra;
    }

    public void share(long cornor) {
        // A missing activity or an unavailable filter fails immediately with onFailed and no
        // onFinished.
        if (this.activity == null) {
            logShare("activity == null");
            if (this.listener != null) {
                this.listener.onFailed();
            }
        } else {
            if (!this.filterAvailable) {
                logShare("filter is not available");
                if (this.listener != null) {
                    this.listener.onFailed();
                }
                return;
            }
            switch (this.socialType) {
                case 18: {
                    // copy the share link to the clipboard
                    if (this.shareIds != null && !TextUtils.isEmpty(this.shareIds.link)) {
                        // Code 18 needs only the link. On success a toast confirms the copy and no
                        // listener callback fires.
                        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getAppContext().getSystemService("clipboard");

                        ClipData clip = ClipData.newPlainText("link", shareIds.link);

                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            ToastUtil.show("已复制到剪贴板");
                            break;
                        }
                        return;
                    } else {
                        logShare("shareData cant recognize shareIdsJson==null");
                        if (this.listener != null) {
                            this.listener.onFailed();
                        }
                        return;
                    }
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Codes 1-5 fetch the share configuration. requestShareContent itself calls
                    // onFailed for an unmapped shareType; otherwise the observer below reports the
                    // result.
                    requestShareContent(shareType, socialType, shareIds, new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e);
                            // A client error shows the server's message as a toast instead of
                            // calling onFailed. Every error still ends with onFinished.
                            if (e instanceof ClientErrorException) {
                                logShare("getShareContent ClientErrorException");
                                Toast.makeText(activity, ((ClientErrorException) e).errMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                logShare("getShareContent onerror" + e.getMessage());
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            ShareConfigJson config = (ShareConfigJson) o;
                            handleShareConfig(config);
                        }

                        public void handleShareConfig(final ShareConfigJson config) {
                            if (config != null && !TextUtils.isEmpty(config.sharePath)) {
                                // A non-empty sharePath overwrites the global ShareSettings value,
                                // which outlives this task. An empty one leaves the previous value
                                // in place.
                                ShareSettings.sharePath = config.sharePath;
                            }
                            // An empty target URL stops the share with onFailed and no onFinished.
                            if (TextUtils.isEmpty(config.targetUrl)) {
                                logShare("shareData cant recognize share_url==null");
                                if (listener != null) {
                                    listener.onFailed();
                                }
                                Logger.e("RecognizeAndShare", "target url is empty");
                                return;
                            }

                            logShare("getShareContent success" + config);
                            if (listener != null) {
                                // onShared fires before the icon is resolved, so it does not mean
                                // ShareManager has run yet.
                                listener.onShared(socialType);
                            }

                            if (socialType == 4 || socialType == 2) {
                                switch (config.shareType) {
                                    case "video":
                                        break;
                                    case "pic":
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // An empty iconUrl is answered synchronously with the default logo. A
                            // null or empty path from a failed download is also replaced by that
                            // logo before sharing.
                            IconLoader.loadIcon(config.iconUrl, new IconCallback() {
                                @Override
                                public void onIconReady(String iconPath) {
                                    config.iconUrl = TextUtils.isEmpty(iconPath) ?
                                            ShareLogo.getShareLogoPath() : iconPath;
                                    // Runs on whichever thread delivered the icon path. When
                                    // IconLoader's cache lookup answers directly, that is an io
                                    // thread rather than the main thread.
                                    ShareManager.getInstance().shareByConfig(socialType, activity, config);
                                    if (listener != null) {
                                        listener.onFinished();
                                    }
                                }
                            });
                        }
                    });
                    break;
                default:
                    // Unknown codes, including the default 0, fail with onFailed and no
                    // onFinished.
                    logShare("shareData cant recognize");
                    if (this.listener != null) {
                        this.listener.onFailed();
                        break;
                    }
                    break;
            }
        }
    }

    public interface IconCallback {
        void onIconReady(String iconPath);
    }

    /**
     * Maps the numeric codes to server names. The two tables number things differently: code 2 is
     * topic as a shareType but wechat as a socialType.
     */
    public void requestShareContent(int shareType, int socialType, ShareIdsJson shareIds, Observer<ShareConfigJson> o) {
        String shareTypeName = "";
        switch (shareType) {
            case 1:
                shareTypeName = "post";
                break;
            case 2:
                shareTypeName = "topic";
                break;
            case 3:
                shareTypeName = "review";
                break;
            case 4:
                shareTypeName = "ugcvideo";
                break;
        }
        String socialTypeName = "";
        switch (socialType) {
            case 2:
                socialTypeName = "wechat";
                break;
            case 1:
                socialTypeName = "qq";
                break;
            case 3:
                socialTypeName = "weibo";
                break;
            case 4:
                socialTypeName = "wechatCircle";
                break;
            case 5:
                socialTypeName = "qqzone";
                break;
        }
        // Either unmapped code calls onFailed and returns before any request is made. The observer
        // then never fires, so no onFinished follows.
        if (TextUtils.isEmpty(shareTypeName)) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        } if (TextUtils.isEmpty(socialTypeName)) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        // For example, shareType 1 with socialType 2 sends type post and stype wechat, along with
        // all four ids from shareIds.
        JSONObject json = new JSONObject();
        json.put("type", shareTypeName);
        json.put("stype", socialTypeName);
        json.put("pid", shareIds.pid);
        json.put("tid", shareIds.tid);
        json.put("rid", shareIds.rid);
        json.put("ugcid", shareIds.ugcid);
        // Results are delivered on the Android main thread, so the observer can show toasts and
        // touch the activity.
        RetrofitClient.createServiceProxy(ShareService.class).shareContent(json)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o);
    }

}
