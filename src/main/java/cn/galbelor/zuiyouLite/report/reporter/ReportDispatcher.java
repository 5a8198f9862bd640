/*
 * Routes numeric player action codes to per-item video reporters. Callers register a
 * VideoPlayReporter for an item id with addTask. onAction queues each action onto a single worker
 * thread, where handleAction looks up the reporter by id and calls the reporter methods that match
 * the code. Actions for ids that were never registered are dropped.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import cn.jzvd.JZVideoAction;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportDispatcher implements JZVideoAction {

    private Map<Long, VideoPlayReporter> tasks;
    ExecutorService executor;

    private static volatile ReportDispatcher instance;

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static ReportDispatcher getInstance() {
        if (instance == null) {
            synchronized (VideoPlayReporter.class) {
                if (instance == null) {
                    instance = new ReportDispatcher();
                }
            }
        }
        return instance;
    }

    private ReportDispatcher() {
        tasks = new ConcurrentHashMap<>();
        // With one thread, actions are handled one at a time in the order onAction queued them.
        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void onAction(final int action, final long id, final Object... objects) {
        // 使用线程池，上报在另一个单独的线程执行
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleAction(action, id, objects);
            }
        });
    }

    private void handleAction(int action, long id, Object... objects) {
        VideoPlayReporter task = tasks.get(id);
        if (null == task) {
            return;
        }

        switch (action) {
            case 0:
                task.onPlayerReady();
                task.startPlay();
                break;
            case 1:
                task.onPlayerRelease();
                break;
            case 2:
                // The first extra argument, if any, is passed to setUrl as is.
                if (objects.length != 0) {
                    task.setUrl(objects[0]);
                }
                break;
            case 3:
                task.onSeek();
                break;
            case 4:
                task.onFirstFrame();
                break;
            case 5:
                task.completeRecord(1);
                task.onPlayStateChanged(1, true);
                task.stopPlay();
                task.onPlayStart();
                break;
            case 6:
                // A nonzero Long first argument gives completeRecord(1); 0L, a non-Long value or
                // no argument gives completeRecord(0).
                boolean isLoop = false;
                if (objects.length != 0 && objects[0] instanceof Long) {
                    long loop = (Long) objects[0];
                    if (loop != 0L) {
                        isLoop = true;
                    }
                }
                task.completeRecord(isLoop ? 1 : 0);
                task.onPlayStateChanged(1, false);
                task.stopPlay();
                task.onPlayStart();
                break;
            case 7:
                if (objects.length == 0) {
                    return;
                }
                task.switchRecord(objects[0]);
                break;
            case 8:
                task.onRebuffer();
                break;
            case 9:
                task.completeRecord(0);
                task.onPlayStateChanged(0, false);
                task.stopPlay();
                task.onPlayStart();
                AppLogReporter.report("video-error");
                break;
        }
    }

    public void addTask(long channelId, long tid, long id, String src, int otype, String owner) {
        if (tasks == null) {
            tasks = new ConcurrentHashMap<>();
        }
        // The first registration for an id wins; later calls with the same id are ignored, even
        // when their other values differ.
        if (!tasks.containsKey(id)) {
            VideoPlayReporter videoPlayReporter = new VideoPlayReporter(channelId, tid, id, src, otype, owner);
            tasks.putIfAbsent(id, videoPlayReporter);
        }
    }
}
