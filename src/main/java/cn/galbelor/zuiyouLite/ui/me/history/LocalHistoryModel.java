/*
 * A ViewModel that builds the history list on an io thread and delivers it on the main thread. The
 * saved history entries are parsed into posts and grouped by how many days before the next
 * midnight each one was viewed, with a header inserted ahead of each group. A non-empty result
 * goes to onLoaded. An empty result or any error, including an empty store, goes to onEmpty.
 */
package cn.galbelor.zuiyouLite.ui.me.history;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.database.PostHistory;

import com.solvevio.components.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LocalHistoryModel extends ViewModel {

    /**
     * The start of tomorrow in milliseconds, the reference point for counting days ago.
     */
    private long nextMidnightMillis;

    private Subscription subscription;

    private void resetNextMidnight() {
        Calendar calendar = Calendar.getInstance();
        // Hour 24 rolls over to the midnight ending today, the start of tomorrow. It is computed
        // on every load.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        nextMidnightMillis = calendar.getTimeInMillis();
    }

    void load(final LoadCallback callback) {
        resetNextMidnight();
        // Only the most recent load's subscription is kept, so onCleared can cancel it.
        subscription = Observable.unsafeCreate(new Observable.OnSubscribe<List<PostItem>>() {
            @Override
            public void call(Subscriber<? super List<PostItem>> subscriber) {
                List<PostHistory.HistoryHolder> sourceList = PostHistory.getHistoryHolderList();
                if (sourceList == null || sourceList.isEmpty()) {
                    // An empty store is reported as an error, which the error action turns into
                    // onEmpty.
                    subscriber.onError(new Throwable());
                    return;
                }

                List<PostItem> beans = new ArrayList<>();

                // lastSection starts at 0, so a first entry from today starts no new group. A
                // first entry from an older day flushes nothing, because postCount is still 0.
                long lastSection = 0L;
                int postCount = 0;

                // group posts by days ago, inserting a header before each day's posts
                for (PostHistory.HistoryHolder holder : sourceList) {
                    // Example: a view at 20:00 today is 4 hours before the next midnight, giving 0
                    // (today). A view at 23:00 yesterday is 25 hours before it, giving 1. Integer
                    // division truncates toward zero, so only times at least a full day past the
                    // next midnight go negative and are skipped.
                    long section = (nextMidnightMillis - holder.updateTime) / (1000L * 3600L * 24L);
                    if (section < 0) {
                        continue;
                    }
                    // Only consecutive entries are grouped, so the day groups follow the order
                    // returned by getHistoryHolderList.
                    if (section != lastSection) {
                        addDaySection(beans, lastSection, postCount);
                        lastSection = section;
                        postCount = 0;
                    }
                    try {
                        // An entry that fails to parse is logged and not counted, so a day whose
                        // entries all fail gets no header.
                        PostDataBean post = PostDataBean.getPostDataBeanFromJson(holder.postJson);
                        beans.add(post);
                        postCount++;
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                }
                // Flushes the last day's group, which the loop never reaches by a section change.
                addDaySection(beans, lastSection, postCount);
                subscriber.onNext(beans);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PostItem>>() {
                    @Override
                    public void call(List<PostItem> posts) {
                        if (posts != null && !posts.isEmpty()) {
                            callback.onLoaded(posts);
                        } else {
                            callback.onEmpty();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onEmpty();
                    }
                });

    }

    @Override
    protected void onCleared() {
        // Unsubscribing when the owner is destroyed keeps the callback from running after that
        // point.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onCleared();
    }

    private void addDaySection(List<PostItem> beans, long section, int postCount) {
        if (postCount <= 0) {
            return;
        }
        // The title begins with a day label, using fixed words for 0 and 1 and otherwise the
        // number of days followed by a suffix, and ends with the post count.
        HistoryHeader header = new HistoryHeader();
        if (section == 0) {
            header.title = "今天";
        } else if (section == 1) {
            header.title = "昨天";
        } else {
            header.title = section + "天前";
        }
        header.title += "观看了" + postCount + "条内容";
        // The header goes in front of this group's posts, which are the last postCount items. For
        // example, with 5 items of which the last 3 belong to this day, it is inserted at index 2.
        beans.add(beans.size() - postCount, header);
    }

    public interface LoadCallback {
        void onLoaded(List<PostItem> sections);

        void onEmpty();
    }
}
