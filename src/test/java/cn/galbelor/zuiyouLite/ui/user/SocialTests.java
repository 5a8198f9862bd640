package cn.galbelor.zuiyouLite.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.account.Account;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.account.UserAccountBasicJson;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.postlist.PostListAdapter;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the Me / member / topic tests share: the stand-in server, a member's login, waiting, the texts shown. */
public final class SocialTests {

    private SocialTests() {
    }

    /**
     * Starts the server on the loopback port the app already points at when there is one: the
     * app's singletons (AccountManager's api) keep the client they were built with, and the test
     * classes of one run share them.
     */
    public static StandInServer startServer() throws Exception {
        StandInServer server = null;
        String current = ApiUrls.getBaseUrl();
        String loopback = "http://127.0.0.1:";
        if (current.startsWith(loopback)) {
            try {
                server = StandInServer.start(Integer.parseInt(current.substring(loopback.length())));
            } catch (IOException e) {
                server = null;
            }
        }
        if (server == null) {
            server = StandInServer.start(0);
        }
        ApiUrls.setBaseUrl(server.baseUrl());
        return server;
    }

    /** Logs in through the app's password login and keeps the answer as the login screen saves it. */
    public static void login(String phone, String password) throws Exception {
        // the app's own start-up requests (guest registration, config) finish first
        settle(500);
        final boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithPassword(phone, "86", password, new AccountManager.AuthCallback() {
            @Override
            public void onSuccess(UserAccountBasicJson authInfo) {
                Account account = CacheConfig.getAccountHelper();
                account.setLogin(true);
                account.setMid(authInfo.mid);
                account.setMemberInfo(authInfo.memberInfo);
                account.setToken(authInfo.token);
                account.save();
                account.notifyChanged();
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            settle(50);
        }
        if (!done[0]) {
            throw new AssertionError("login did not finish");
        }
    }

    /** Lets the io threads answer and the main looper run what they posted. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end);
    }

    /** True when one of the texts holds s (post texts carry their topic tag after the content). */
    public static boolean shows(List<String> texts, String s) {
        for (String text : texts) {
            if (text.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Taps the shown text under root (or the clickable row holding it), as a finger would. */
    public static void clickText(View root, String text) {
        for (TextView view : viewsOf(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not shown in " + texts(root));
    }

    /** FileDownloader's download service, bound in this process (the host runs no other process). */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service)
                .create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    /** Storage as on a device: mounted, DCIM under the external storage root (Robolectric keeps them apart). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        CacheConfig.resetDownloadPath();
    }

    /**
     * The rows a list would count from what the adapter reports (a full change, inserts and removals), and in [1]
     * where the last insert began.
     */
    public static int[] countRows(final RecyclerView.Adapter<?> adapter) {
        final int[] rows = {adapter.getItemCount(), -1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
                rows[1] = start;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        return rows;
    }

    /** The row of the list that shows the text, scrolled on screen. */
    public static View row(RecyclerView list, String text) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(200);
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The post's position in a post list, -1 when it is not there. */
    public static int position(RecyclerView list, long postId) {
        PostListAdapter adapter = (PostListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getId() == postId) {
                return i;
            }
        }
        return -1;
    }

    /** The post's row in a post list, scrolled on screen. */
    public static View row(RecyclerView list, long postId) throws Exception {
        int i = position(list, postId);
        if (i < 0) {
            throw new AssertionError("post " + postId + " not in the list");
        }
        list.scrollToPosition(i);
        settle(300);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** The views of a type under the activity's window, in layout order. */
    public static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return viewsOf(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        find(root, type, out);
        return out;
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), type, out);
            }
        }
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
