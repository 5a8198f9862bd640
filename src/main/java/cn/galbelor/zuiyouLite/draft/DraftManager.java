/*
 * Queues posts and comments that carry media and sends them one at a time on a background worker,
 * while drafts without media are published at once with a toast for the result. submitDraft builds
 * a PostDraft or CommentDraft, and enqueueing it into the DraftQueue notifies this observer. Its
 * update starts at most one worker loop, which dequeues each draft into currentDraft, hands it to
 * PostDraftPublisher or DraftPublisher, and waits on a latch until the callback reports success or
 * failure. Failed drafts move into a static map keyed by draft id, from which they can be requeued
 * or dropped, and getAllDrafts lists current, queued and failed drafts together.
 */
package cn.galbelor.zuiyouLite.draft;

import android.util.Log;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.draft.entity.CommentDraft;
import cn.galbelor.zuiyouLite.draft.entity.Draft;
import cn.galbelor.zuiyouLite.draft.entity.PostDraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DraftManager implements Observer {

    /**
     * Holds drafts waiting to be sent; a draft leaves it when the worker dequeues it into
     * currentDraft.
     */
    private DraftQueue<Draft> sendPool;
    private static DraftManager instance;
    /**
     * Drafts whose send failed, keyed by draft id, so a second failure with the same id replaces
     * the earlier entry.
     */
    private static ConcurrentHashMap<Long, Draft> failedDrafts = new ConcurrentHashMap<>();

    /**
     * Draft the worker is sending; set in sendDraft, set back to null after its callback, and read
     * by updateProgress and getAllDrafts.
     */
    private Draft currentDraft;
    /**
     * True while a worker loop runs; read and written only inside syncLock.
     */
    private boolean syncing;
    private final Object syncLock = new Object();

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    private DraftManager() {
        this.sendPool = new DraftQueue<>();
        // Observing its own queue means each enqueue calls update synchronously, on the thread
        // that enqueued.
        sendPool.addObserver(this);
    }


    public boolean submitDraft(String comment, String text, long topicId, long postId, long commentId, List<LocalMedia> mediaList) {
        Draft draft;
        // A postId and commentId of -1 together mark a new post in topicId; any other pair makes a
        // comment draft.
        if (postId == -1 && commentId == -1) {
            draft = new PostDraft(text, topicId, mediaList, comment);
        } else {
            draft = new CommentDraft(text, postId, commentId, mediaList, comment);
        }

        // Without media the draft is published right away and skips the queue, the three-task
        // limit and the status changes; the result only shows a toast.
        if (mediaList == null || mediaList.isEmpty()) {
            SendCallback callback = new SendCallback() {
                @Override
                public void onSuccess(long draftId) {
                    ToastUtil.show("发送成功");
                }

                @Override
                public void onFailure(long draftId, String msg, @Nullable Throwable throwable) {
                    ToastUtil.show("发送失败");
                }
            };

            if (draft instanceof CommentDraft) {
                DraftPublisher.publishDraft((CommentDraft) draft, callback);
            } else if (draft instanceof PostDraft) {
                PostDraftPublisher.publishPost((PostDraft) draft, callback);
            }
            return true;
        }

        // Media drafts are counted against the limit before joining the queue; enqueue then
        // triggers update, which starts the worker if none is running.
        if (canSubmit()) {
            sendPool.enqueue(draft);
            return true;
        }
        return false;
    }

    /**
     * Maps one media item's upload percent onto the whole draft: the media share 90 points evenly,
     * offset by 5. Example with 2 media, index 1 and progress 50: the weight is 0.45 and the item
     * part is 0.225, so the sum is 0.675 and the total is 5 + 67.5, cast to 72.
     */
    public void updateProgress(int progress, int index) {
        if (currentDraft == null) {
            return;
        }

        Log.d("DraftManager", "syncProcess: " + progress + "index: " + index);

        if (currentDraft != null) {
            // A draft without media gets a fixed 90 whatever progress and index are.
            if (currentDraft.medias == null || currentDraft.medias.isEmpty()) {
                currentDraft.setUploadProcess(100 - 10);
            } else {
                float singleMediaWeight = 0.9f * (1.0f / currentDraft.medias.size());
                float singleMediaProgress = singleMediaWeight * progress / 100.0f;
                float mediasProgress = singleMediaWeight * index + singleMediaProgress;
                int totalProgress = (int) (5 + ((mediasProgress) * 100));
                currentDraft.setUploadProcess(totalProgress);
            }
        }
    }

    /**
     * Lists the draft being sent first, then the queued drafts, then the failed ones in the map's
     * iteration order. Queued entries with the current draft's id are skipped, so that draft
     * appears only once.
     */
    public List<Draft> getAllDrafts() {
        List<Draft> allDrafts = new ArrayList<>();
        if (currentDraft != null) {
            allDrafts.add(currentDraft);
        }

        // A copy, so this loop is not disturbed by the worker dequeuing in the meantime.
        List<Draft> sendPools = sendPool.snapshot();

        if (sendPools != null) {
            for (int i = 0; i < sendPools.size(); i++) {
                if (currentDraft == null || sendPools.get(i).id != currentDraft.id) {
                    allDrafts.add(sendPools.get(i));
                }
            }
        }

        if (!failedDrafts.isEmpty()) {
            for (long key : failedDrafts.keySet()) {
                allDrafts.add(failedDrafts.get(key));
            }
        }

        return allDrafts;

    }

    /**
     * Moves a failed draft back into the queue, which starts the worker if it is idle, and returns
     * false when no failed draft has that id. Requeueing does not go through canSubmit.
     */
    public boolean requeueFailedDraft(long draft_id) {
        if (failedDrafts.get(draft_id) != null) {
            Draft draft = failedDrafts.get(draft_id);
            // reset the status before putting it back into the queue
            draft.setStatus(0);
            failedDrafts.remove(draft_id);
            sendPool.enqueue(draft);
            return true;
        }
        return false;
    }

    public boolean removeFailedDraft(long draft_id) {
        if (failedDrafts.get(draft_id) != null) {
            failedDrafts.remove(draft_id);
            return true;
        }
        return false;
    }

    /**
     * Counts the current, queued and failed drafts together; at three or more it shows a toast and
     * refuses. Example: one draft sending and two failed already block a new media draft.
     */
    public boolean canSubmit() {
        if (getInstance().getAllDrafts().size() >= 3) {
            ToastUtil.show("仅可同时进行3个图片视频或语音发布任务");
            return false;
        }
        return true;
    }

    /**
     * Runs on every queue notification. startSyncing lets only one caller start a worker, and
     * later calls return at once while it runs. The running loop still sends their drafts, because
     * it keeps going while the queue is non-empty.
     */
    @Override
    public void update(Observable o, Object arg) {
        Log.d("DraftManager", "size发生变化，通知观察者");
        //发生变化后，通知观察者；如果有状态在启动线程监控状态，那么加锁，或不执行
        if (startSyncing()) {
            CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    while (sendPool.size() > 0) {
                        try {
                            // A fresh latch for each draft; the await below blocks the worker
                            // until either callback counts it down, so drafts are sent one after
                            // another in queue order.
                            CountDownLatch downLatch = new CountDownLatch(1);
                            sendDraft(new SendCallback() {
                                @Override
                                public void onSuccess(long draftId) {
                                    if (currentDraft != null) {
                                        // sent
                                        currentDraft.setStatus(16);
                                    }
                                    // Sets currentDraft back to null, so getAllDrafts stops
                                    // listing the sent draft.
                                    onSendSuccess();
                                    downLatch.countDown();
                                    Log.d("DraftManager", "发送锁事件完成" + Thread.currentThread().getName());
                                }

                                @Override
                                public void onFailure(long draftId, String msg, @Nullable Throwable throwable) {
                                    if (currentDraft != null) {
                                        // failed
                                        currentDraft.setStatus(17);
                                    }
                                    // Stores the draft in failedDrafts before currentDraft is
                                    // cleared, so it stays listed and can be requeued.
                                    onSendFail(throwable);
                                    downLatch.countDown();
                                    Log.d("DraftManager", "发送锁事件完成" + Thread.currentThread().getName());
                                }
                            });
                            Log.d("DraftManager", "发送锁事件开始" + Thread.currentThread().getName());
                            downLatch.await();
                            Log.d("DraftManager", "事件完成" + Thread.currentThread().getName());
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    Log.d("DraftManager", "run: 现有所有发布事件完成" + Thread.currentThread().getName());

                    // Cleared after the queue is seen empty, then the queue is checked again so a
                    // draft enqueued in between still starts a new loop.
                    synchronized (syncLock) {
                        syncing = false;
                    }
                    if (sendPool.size() > 0) {
                        // Calling update here goes through startSyncing again, so no second loop
                        // starts if an enqueue already started one.
                        update(sendPool, null);
                    }
                }
            });
        }
    }

    /**
     * Claims the worker role under the lock: returns true only when no loop was running, and marks
     * one as running.
     */
    private boolean startSyncing() {
        synchronized (syncLock) {
            if (syncing) {
                return false;
            }
            syncing = true;
            return true;
        }
    }

    /**
     * The shown callers pass the draft id to both methods; the failure path passes -1 when no
     * draft was dequeued.
     */
    interface SendCallback {
        //成功回调
        void onSuccess(long postId);

        void onFailure(long draftId, String reason, @Nullable Throwable throwable);
    }

    /**
     * Synchronized on the manager, so two threads cannot dequeue into currentDraft at once. Every
     * path ends in a callback, either at once on a failed check or later from the publisher.
     */
    private synchronized void sendDraft(SendCallback callback) {
        Log.d("DraftManager", "draftSync: 开始循环等待队列" + Thread.currentThread().getName());
        // An empty queue reports a failure with id -1 instead of sending.
        if (sendPool.size() <= 0) {
            Log.d("DraftManager", "draftSync: sendPool.size() <= 0" );
            callback.onFailure(-1, "sendPool.size() <= 0", new Throwable("sendPool.size() <= 0"));
            return;
        }
        currentDraft = sendPool.dequeue();
        // A draft owned by a different account than the logged-in one is not sent; the failure
        // callback then moves it into failedDrafts.
        if (currentDraft == null || currentDraft.owner != CacheConfig.getAccountHelper().getUserId()) {
            Log.d("DraftManager", "draftSync: draft == null || draft.owner != AppInstances.getAccount().getUserId()" );
            callback.onFailure(currentDraft == null ? -1 : currentDraft.id, "draft == null || draft.owner != AppInstances.getAccount().getUserId()",
                    new Throwable("draft == null || draft.owner != AppInstances.getAccount().getUserId()"));
            return;
        }
        Log.d("DraftManager", "draftSync: 改变Draft的状态至DraftStatus.SENDING：" + currentDraft.id);
        // The log calls status 1 sending; the worker's callbacks later set 16 or 17.
        currentDraft.setStatus(1);
        Log.d("DraftManager", "draftSync: setUploadStatus(DraftStatus.SENDING)");
        if (currentDraft instanceof PostDraft) {
            PostDraftPublisher.publishPost((PostDraft) currentDraft, callback);
        } else if (currentDraft instanceof CommentDraft) {
            DraftPublisher.publishDraft((CommentDraft) currentDraft, callback);
        }
    }

    private void onSendSuccess() {
        Log.d("DraftManager", "setSendFail: 发送成功，更改池子状态");
        clearCurrentDraft(null);
    }

    private void onSendFail(Throwable tr) {
        Log.d("DraftManager", "setSendFail: 发送失败，更改池子状态");
        if (currentDraft != null) {
            failedDrafts.put(currentDraft.id, currentDraft);
        }
        clearCurrentDraft(tr);
    }

    /**
     * Drops the reference, so the draft is no longer treated as current.
     */
    private void clearCurrentDraft(@Nullable Throwable throwable) {
        if (currentDraft != null) {
            currentDraft = null;
        }
    }

}
