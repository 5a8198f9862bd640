package cn.galbelor.zuiyouLite.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.ui.message.like.ActivityLike;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.melsania.jsbridge.JsBridgeParams;

/**
 * Opens the screen a pipi: link (from a push payload, a notification or a web page) points at.
 */
public class OpenActivityUtils {

    private static final String SCHEME = "pipi";

    /**
     * Opens the pipi: link an intent carries as its data. False when there is none.
     */
    public static boolean openFromIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !SCHEME.equals(uri.getScheme())) {
            return false;
        }
        intent.setData(null);
        return open(BaseApplication.getAppContext(), uri, null);
    }

    public static void openUri(Activity activity, Uri uri) {
        openUri(activity, uri, null);
    }

    public static void openUri(Activity activity, Uri uri, String json) {
        if (activity == null || uri == null) {
            return;
        }
        open(activity, uri, json);
    }

    /** The reviewers' post check page. */
    public static void openCheckPost(Activity activity) {
        WebActivity.open(activity, JsBridgeParams.create(null, "https://" + ApiUrls.getHost() + "/check/post"));
    }

    /** The guardian (伙伴守护) page. */
    public static void openGuardPage(Context context) {
        WebActivity.open(context, JsBridgeParams.create(null, "https://" + ApiUrls.getHost() + "/guard"));
    }

    private static boolean open(Context context, Uri uri, String json) {
        if (!SCHEME.equals(uri.getScheme())) {
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                WebActivity.open(context, JsBridgeParams.create(null, uri.toString()));
                return true;
            }
            return false;
        }
        String host = uri.getHost();
        if ("postdetail".equals(host)) {
            long postId = parseLong(uri.getQueryParameter("id"));
            if (postId <= 0) {
                return false;
            }
            ActivitySlideDetail.open(context, null, postId, "push");
            return true;
        }
        if ("webview".equals(host)) {
            String url = uri.getQueryParameter("url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            WebActivity.open(context, JsBridgeParams.create(uri.getQueryParameter("title"), url));
            return true;
        }
        if ("like_detail".equals(host)) {
            context.startActivity(new Intent(context, ActivityLike.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        return false;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Where a screen opened from another app's link goes back to: that app's link.
     */
    public static class BackUriInfo implements Parcelable {
        public String backUri;

        public BackUriInfo(String backUri) {
            this.backUri = backUri;
        }

        protected BackUriInfo(Parcel in) {
            backUri = in.readString();
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(backUri);
        }

        /** Opens the back link; false when nothing can open it. */
        public boolean openBackIntent(Activity activity) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backUri));
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    return false;
                }
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(backUri);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BackUriInfo> CREATOR = new Creator<BackUriInfo>() {
            @Override
            public BackUriInfo createFromParcel(Parcel in) {
                return new BackUriInfo(in);
            }

            @Override
            public BackUriInfo[] newArray(int size) {
                return new BackUriInfo[size];
            }
        };
    }
}
