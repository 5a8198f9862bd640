/*
 * Member actions for user screens: follow and unfollow through FollowApi, reporting a member
 * through chained sheets, and adding or removing a member from the blacklist through
 * UserSettingApi. Every method is static and keeps no state of its own. Results go back through a
 * StatusCallback, or as EventBus and LiveEventBus posts that let other screens refresh. Follow and
 * unfollow first pass a phone-bind check, and unfollow and blacklisting wait for a confirm dialog.
 * The two menu methods route item ids 12, 19 and 20 to reporting, blacklisting or unblocking, and
 * blacklist results are mirrored into PushBlacklist, which showMemberMenu reads.
 */
package cn.galbelor.zuiyouLite.ui.user;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.api.follow.FollowApi;
import cn.galbelor.zuiyouLite.api.user.UserSettingApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.event.PostStatusEvent;
import cn.galbelor.zuiyouLite.event.SelectionChangeEvent;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.json.member.FollowStatusJson;
import cn.galbelor.zuiyouLite.push.blacklist.PushBlacklist;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.postlist.ActivityReportReason;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.galbelor.zuiyouLite.widget.popup.CheckSheet;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;
import cn.galbelor.zuiyouLite.widget.popup.ShareItem;
import cn.galbelor.zuiyouLite.widget.popup.ShareSheet;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MemberActions {

    /**
     * Receives the status computed by toFollowStatus after a follow or unfollow request succeeds;
     * it is not called on failure.
     */
    public interface StatusCallback {
        void onResult(int followStatus);
    }

    /**
     * Sends a follow request for memberId. On success the callback gets the new status, and then
     * the change is broadcast on both event buses. Failures only go to ErrorReporter, so the
     * callback never fires for them.
     */
    public static void follow(FragmentActivity activity, String entry, final long memberId, final String app, @Nonnull final StatusCallback callback) {
        // Returns before any network call when the phone-bind check fails, and the caller then
        // receives no callback.
        if (!CertifyChecker.checkPhoneBind(activity, entry, 10)) {
            return;
        }

        FollowApi api = new FollowApi();
        api.follow(memberId, app)
                .subscribe(new Action1<FollowStatusJson>() {
                    @Override
                    public void call(FollowStatusJson data) {
                        // The callback runs before the broadcasts, so the view that started the
                        // request updates first.
                        callback.onResult(toFollowStatus(data, true));
                        com.solvevio.liveeventbus.LiveEventBus.get().with("key_unfollow").post(new Object());
                        // The same status goes to EventBus and to the LiveEventBus
                        // member_follow_status_change channel, each time as a PostStatusEvent with
                        // the follow flag true.
                        EventBus.getDefault().post(new PostStatusEvent(memberId, toFollowStatus(data, true), true));
                        com.solvevio.liveeventbus.LiveEventBus.get().with("member_follow_status_change").post(new PostStatusEvent(memberId, toFollowStatus(data, true), true));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                    }
                });
    }

    /**
     * Unfollows only after the user confirms the dialog. Cancelling sends no request, and the
     * callback fires only when the cancel request succeeds.
     */
    public static void confirmUnfollow(FragmentActivity activity, String entry, final long memberId, final @Nonnull StatusCallback callback) {
        if (!CertifyChecker.checkPhoneBind(activity, entry, 10)) {
            return;
        }

        new ConfirmDialog.ConfirmDialogBuilder(activity, "提示", "确定取消关注吗？")
                .setCancelButton("取消", null)
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FollowApi().cancelFollow(memberId)
                                .subscribe(new Action1<FollowStatusJson>() {
                                    @Override
                                    public void call(FollowStatusJson data) {
                                        // Mirrors the follow path with follow set to false, so a
                                        // missing or unknown status falls back to 0.
                                        callback.onResult(toFollowStatus(data, false));
                                        com.solvevio.liveeventbus.LiveEventBus.get().with("key_unfollow").post(new Object());
                                        EventBus.getDefault().post(new PostStatusEvent(memberId, toFollowStatus(data, false), false));
                                        com.solvevio.liveeventbus.LiveEventBus.get().with("member_follow_status_change").post(new PostStatusEvent(memberId, toFollowStatus(data, false), false));
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ErrorReporter.report(throwable);
                                    }
                                }
                        );
                    }
                })
                .show();
    }

    // Falls back to the requested action's status when the server gives none or an unknown one.
    private static int toFollowStatus(FollowStatusJson data, boolean follow) {
        // A null response counts as success of the requested action: a follow gives 1 and an
        // unfollow gives 0.
        if (data == null) {
            return follow ? 1 : 0;
        }
        // Only 0, 1 and 2 pass through unchanged; for example, a status of 5 after an unfollow
        // returns 0.
        switch (data.followStatus) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return follow ? 1 : 0;
    }

    /**
     * Shows a sheet with a report item and one blacklist item. The blacklist item is chosen from
     * the caller's isBlocked flag rather than from PushBlacklist, and the report item leads to a
     * category picker first.
     */
    public static void showReportMenu(final Activity activity, final long memberId, final boolean isBlocked) {
        // A null activity or a zero member id shows nothing.
        if (activity == null || memberId == 0L) {
            return;
        }

        final ArrayList<ShareItem> moreMenuItemList = new ArrayList<>();
        moreMenuItemList.add(new ShareItem(R.mipmap.toast_report, "举报", 12));
        // Only one of the two blacklist items is offered: id 20 removes the member and id 19 adds
        // them.
        if (isBlocked) {
            moreMenuItemList.add(new ShareItem(R.mipmap.toast_block, "移出黑名单", 20));
        } else {
            moreMenuItemList.add(new ShareItem(R.mipmap.toast_block, "加入黑名单", 19));
        }

        ShareSheet shareSheet = new ShareSheet(activity);
        shareSheet.addFirstOptions(moreMenuItemList);
        shareSheet.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // Any id other than 12, 19 or 20 is ignored.
                switch (id){
                    case 12:
                        showReportReasons(activity, memberId);
                        break;
                    case 19:
                        confirmBlacklist(activity, memberId);
                        break;
                    case 20:
                        removeFromBlacklist(memberId);
                        break;
                }
            }
        });
        shareSheet.show(false);
    }

    /**
     * First step of a member report: picks a category whose typeId, 0 to 3, tells reportMember
     * which cached reason list to load.
     */
    private static void showReportReasons(final Activity activity, final long memberId) {
        CheckSheet checkSheet = new CheckSheet(activity, new CheckSheet.ItemClickListener() {
            @Override
            public void onItemClick(int typeId) {
                reportMember(activity, memberId, typeId);
            }
        });

        checkSheet.addItem("个人资料违规", 0, false);
        checkSheet.addItem("帖子违规", 1, false);
        checkSheet.addItem("评论违规", 2, false);
        // Only the last entry passes true as the third argument.
        checkSheet.addItem("聊天违规", 3, true);
        checkSheet.show();
    }

    /**
     * Second step of a member report: loads the cached reason map for the category and shows one
     * item per entry, with the map key parsed as an int as the item id. Choosing an item files the
     * report through PostOperator, or for the other reason opens ActivityReportReason.
     */
    private static void reportMember(final Activity activity, final long memberId, int type) {
        LinkedHashMap<String, String> reasons = new LinkedHashMap<>();
        // Single-element arrays let the anonymous listener read values that are assigned after it
        // is created. Every category sets reportType to member.
        final String[] reportType = new String[1];
        // A type outside 0 to 3 leaves reasons as the empty map, so the sheet shows no items.
        switch (type) {
            case 0:
                reasons = CacheConfig.getConfigManager().getReportUserReasons();
                reportType[0] = "member";
                break;
            case 1:
                reasons = CacheConfig.getConfigManager().getReportPostReasons();
                reportType[0] = "member";
                break;
            case 2:
                reasons = CacheConfig.getConfigManager().getReportReviewReasons();
                reportType[0] = "member";
                break;
            case 3:
                reasons = CacheConfig.getConfigManager().getReportChatReasons();
                reportType[0] = "member";
                break;
        }

        // The keys are copied in the map's iteration order, so the sheet lists reasons in the
        // order the cache returns them. Every key must parse as an int.
        List<String> list = new ArrayList<String>(reasons.keySet());
        // Holds the real code of the other reason, which the sheet replaces with -123. The loop
        // below fills it in before the sheet is shown, so any click reads the final value.
        final int[] otherCode = new int[1];

        CheckSheet checkSheet = new CheckSheet(activity, new CheckSheet.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // -123 marks the "other" reason, which opens a page for a written reason
                if (id == -123) {
                    ActivityReportReason.open(activity, reportType[0], memberId, 0, otherCode[0]);
                } else {
                    PostOperator.getInstance().reportContent(reportType[0], memberId, 0, id, null);
                }
            }
        });

        for (int i = 0; i < list.size(); i++) {
            String reason = reasons.get(list.get(i));
            // Matching uses the displayed text, so only a reason whose text is exactly 其他 takes
            // the -123 path.
            if (reason.equals("其他")){
                checkSheet.addItem(reason, -123, i == list.size() -1);
                otherCode[0] = Integer.parseInt(list.get(i));
            } else {
                checkSheet.addItem(reason, Integer.parseInt(list.get(i)), i == list.size() -1);
            }
        }
        checkSheet.show();
    }

    /**
     * Single-step report used by showMemberMenu: shows the cached chat reasons directly and files
     * them with type chat. It handles the other reason through -123 in the same way as
     * reportMember.
     */
    public static void reportChat(final Activity activity, final long memberId) {
        LinkedHashMap<String, String> reasons = CacheConfig.getConfigManager().getReportChatReasons();
        List<String> list = new ArrayList<String>(reasons.keySet());
        final int[] otherCode = new int[1];

        CheckSheet checkSheet = new CheckSheet(activity, new CheckSheet.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -123) {
                    ActivityReportReason.open(activity, "chat", memberId, 0, otherCode[0]);
                } else {
                    PostOperator.getInstance().reportContent("chat", memberId, 0, id, null);
                }
            }
        });

        for (int i = 0; i < list.size(); i++) {
            String reason = reasons.get(list.get(i));
            if (reason.equals("其他")){
                checkSheet.addItem(reason, -123, i == list.size() -1);
                otherCode[0] = Integer.parseInt(list.get(i));
            } else {
                checkSheet.addItem(reason, Integer.parseInt(list.get(i)), i == list.size() -1);
            }
        }
        checkSheet.show();
    }

    /**
     * Asks for confirmation before blocking; cancelling sends nothing.
     */
    private static void confirmBlacklist(Activity activity , final long memberId) {
        new ConfirmDialog.ConfirmDialogBuilder(activity, "确定加入黑名单？", "加入黑名单后，你将不再收到对方的私信，对方也不能对你的内容进行评论、顶踩等操作。")
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToBlacklist(memberId);
                    }
                })
                .setCancelButton("取消", null)
                .show();
    }

    /**
     * Runs the block request on the io scheduler and delivers the result on the main thread, so
     * the event, the PushBlacklist update and the toast all happen on the UI thread.
     */
    private static void addToBlacklist(final long memberId) {
        new UserSettingApi().blockUser(memberId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson emptyJson) {
                        // A SelectionChangeEvent with true marks the member as blocked for
                        // subscribers. Adding the id to PushBlacklist makes showMemberMenu offer
                        // removal the next time it opens.
                        EventBus.getDefault().post(new SelectionChangeEvent(memberId, true));
                        PushBlacklist.add(memberId);
                        ToastUtil.show("已加入黑名单");
                    }
                }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                ErrorReporter.report(throwable);
                            }
                        }
                );
    }

    /**
     * Reverse of addToBlacklist with the same threading: posts the event with false and drops the
     * id from PushBlacklist. This direction has no confirm dialog.
     */
    private static void removeFromBlacklist(final long memberId) {
        new UserSettingApi().unblockUser(memberId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        EventBus.getDefault().post(new SelectionChangeEvent(memberId, false));
                        PushBlacklist.remove(memberId);
                        ToastUtil.show("已移出黑名单");
                    }
                }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                ErrorReporter.report(throwable);
                            }
                        }
                );
    }

    /**
     * Variant of showReportMenu that takes the blacklist state from PushBlacklist, and whose
     * report item goes straight to the chat reasons.
     */
    public static void showMemberMenu(final Activity activity, final long memberId) {
        if (activity == null || memberId == 0L) {
            return;
        }

        final ArrayList<ShareItem> moreMenuItemList = new ArrayList<>();
        moreMenuItemList.add(new ShareItem(R.mipmap.toast_report, "举报", 12));
        if (PushBlacklist.contains(memberId)) {
            moreMenuItemList.add(new ShareItem(R.mipmap.toast_block, "移出黑名单", 20));
        } else {
            moreMenuItemList.add(new ShareItem(R.mipmap.toast_block, "加入黑名单", 19));
        }
        ShareSheet shareSheet = new ShareSheet(activity);
        shareSheet.addFirstOptions(moreMenuItemList);
        shareSheet.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                switch (id){
                    case 12:
                        reportChat(activity, memberId);
                        break;
                    case 19:
                        confirmBlacklist(activity, memberId);
                        break;
                    case 20:
                        removeFromBlacklist(memberId);
                        break;
                }
            }
        });
        shareSheet.show(false);
    }
}
