/*
 * Shows recommended voice posts as a vertical list of cards. onCreate builds the RecyclerView,
 * subscribes to card-report events and starts one fetch. loadCards appends the fetched posts to
 * the list the adapter already holds, so a notify redraws them. A report event opens
 * PostOperator's report menu for that post. Leaving the screen releases the voice player.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.event.EventCardReport;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;
import cn.galbelor.zuiyouLite.ui.browse.adapter.PostCardAdapter;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.jzvd.JZVideoPlayerManager;
import com.solvevio.liveeventbus.LiveEventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Voice posts as a list of cards (the "voice" recommend tab): each card plays its clip, opens its
 * post, and its report button opens the report menu.
 */
public class ActivityCardBrowser extends AppCompatActivity {

    /**
     * Owned here but handed to the adapter by reference, so adding to it and then notifying is how
     * new cards appear.
     */
    private final List<PostItem> posts = new ArrayList<>();
    private PostCardAdapter adapter;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivityCardBrowser.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostCardAdapter(this, posts);
        list.setAdapter(adapter);
        setContentView(list);

        // Observing with this activity as lifecycle owner delivers events only while the screen is
        // active and drops the observer on destroy. Null events are ignored.
        LiveEventBus.get().with(EventCardReport.EVENT, EventCardReport.class).observe(this, new Observer<EventCardReport>() {
            @Override
            public void onChanged(@Nullable EventCardReport event) {
                if (event != null) {
                    PostOperator.getInstance().showReportMenu(ActivityCardBrowser.this, event.postDataBean,
                            HolderCreator.PostFromType.FROM_VOICE_BROWSE);
                }
            }
        });
        // Runs one request per creation. Nothing here loads further pages or refreshes.
        loadCards();
    }

    private void loadCards() {
        // The request runs on an io thread and the result is handled on the main thread, because
        // the adapter and toasts must be touched there.
        new PostListApi().fetchRecommend("voice", 0, "voice", "down")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendPostListJson>() {
                    @Override
                    public void call(RecommendPostListJson json) {
                        // A null response and an empty post list both end with the same toast and
                        // leave the list unchanged.
                        if (json == null || json.postVisitableList().isEmpty()) {
                            ToastUtil.show("暂无语音");
                            return;
                        }
                        posts.addAll(json.postVisitableList());
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    // Failures are passed to ErrorReporter and their message is shown as a toast.
                    // Nothing retries.
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        ToastUtil.show(throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any clip still playing once the screen is no longer in the foreground.
        JZVideoPlayerManager.releaseVoicePlayer();
    }
}
