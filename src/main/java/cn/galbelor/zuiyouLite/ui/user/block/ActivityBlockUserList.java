/*
 * Shows the members the user has blocked as a paged list and unblocks them on request. Unlike the
 * topic list, the rows live in BlockUserAdapter. load hands each page to setData, and the adapter
 * reports a member id through OnItemRemoveListener to unblock, which on success asks the adapter
 * to drop that member. Paging, the toolbar and the empty view come from BlockListActivity.
 */
package cn.galbelor.zuiyouLite.ui.user.block;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.block.BlockListApi;
import cn.galbelor.zuiyouLite.api.user.UserSettingApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.json.member.MemberListJson;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The members the user blocked (settings). A row opens the member; its remove button unblocks
 * the member and drops the row.
 */
public class ActivityBlockUserList extends BlockListActivity {

    private BlockUserAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityBlockUserList.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created and wired before setUpList, since setUpList immediately calls
        // load(true), which fills this adapter.
        adapter = new BlockUserAdapter(this);
        adapter.setOnItemRemoveListener(new BlockUserAdapter.OnItemRemoveListener() {
            @Override
            public void onRemove(long memberId) {
                unblock(memberId);
            }
        });
        setUpList("屏蔽的用户", "还没有屏蔽任何人", R.mipmap.image_no_fans, adapter);
    }

    @Override
    protected void load(final boolean refresh) {
        // A refresh starts at offset 0; later pages continue from the offset the last response
        // returned.
        new BlockListApi().fetchBlockedUsers(refresh ? 0 : offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson json) {
                        if (isFinishing()) {
                            return;
                        }
                        offset = json.offset;
                        // The page and the refresh flag go to the adapter, which holds the rows;
                        // the activity keeps no list of its own.
                        adapter.setData(json.memberList, refresh);
                        refreshLayout.finishLoadMore();
                        // Load-more is enabled only while the server reports more == 1.
                        refreshLayout.setEnableLoadMore(json.more == 1);
                        showEmptyIfNone(adapter.getItemCount());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        if (!isFinishing()) {
                            refreshLayout.finishLoadMore();
                            // A failed page leaves the loaded rows in place and only settles the
                            // spinner and the empty state.
                            showEmptyIfNone(adapter.getItemCount());
                        }
                    }
                });
    }

    private void unblock(final long memberId) {
        new UserSettingApi().unblockUser(memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.show("已移除");
                        // The int result of removeItem serves as the item count for the empty
                        // check.
                        showEmptyIfNone(adapter.removeItem(memberId));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        // On failure the adapter is not touched, so the row remains.
                        ToastUtil.show("移除失败，请重试");
                    }
                });
    }
}
