/*
 * Singleton that hands out short promotional texts in a shuffled, non-repeating order and decides
 * whether a like hint may be shown. Two index permutations, built and shuffled in resetOrders, are
 * walked by nextHint and nextLikeText; when one runs out, it is reshuffled and read again from the
 * start. shouldShowLikeHint keeps one persisted long that acts first as a counter and then as a
 * timestamp. enableUiImprovements only sets flags on other classes.
 */
package cn.galbelor.zuiyouLite.common.cache;

import cn.jzvd.JZVideoPlayer;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.UiConfig;

import java.util.Calendar;
import java.util.Random;

public class LikeHintManager {

    private static final String[] hintTexts = {
            "风里雨里，皮小妹等你",
            "自古皮皮出人才～",
            "一入皮皮深似海！",
            "有趣的灵魂万里挑一！",
            "啤酒小龙虾，我们是一家",
    };

    private static final String[] likeTexts = {
            "好内容需要你的赞",
            "火不火就靠你的赞",
            "这个赞！惊天动地",
            "喜欢它，就要赞它",
            "看看你是第几个赞",
            "皮小妹为你鼓掌！",
            "赞是一种态度～",
            "这个赞真是响当当",
            "点赞才能维持生活",
            "优秀的作品需要赞",
            "点赞不花钱，喜欢就点赞",
            "感谢你对作者的鼓励"
    };

    /**
     * Permutation of indexes into hintTexts; hintIndex is the next position in it to read.
     */
    private int[] hintOrder;

    private int[] likeOrder;

    private int hintIndex;
    private int likeIndex;

    /**
     * Read from preferences once, when the singleton is built. Values 0 to 5 are a count; any
     * larger value is a millisecond timestamp.
     */
    private long likeHintRecord = CacheConfig.getCommonPrefs().getLong("key_record_like_hint_value", 0);

    public static LikeHintManager getInstance() {
        return InstanceHolder.instance;
    }

    private LikeHintManager() {
        resetOrders();
    }

    private static class InstanceHolder {
        private static final LikeHintManager instance = new LikeHintManager();
    }

    private void resetOrders() {
        hintOrder = new int[hintTexts.length];
        for (int i = 0; i < hintTexts.length; i++) {
            hintOrder[i] = i;
        }
        likeOrder = new int[likeTexts.length];
        for (int i = 0; i < likeTexts.length; i++) {
            likeOrder[i] = i;
        }

        // The whole range 0..length-1 is shuffled, so every text appears exactly once per pass.
        shuffleOrder(hintOrder, 0, hintOrder.length - 1);
        shuffleOrder(likeOrder, 0, likeOrder.length - 1);

        hintIndex = 0;
        likeIndex = 0;
    }

    /**
     * Shuffles order[minIndex..maxIndex] in place; elements are swapped by addition
     * and subtraction instead of a temporary variable.
     */
    private void shuffleOrder(int[] order, int minIndex, int maxIndex) {
        if (order == null || order.length == 0) {
            return;
        }
        if (maxIndex <= minIndex) {
            return;
        }

        Random random = new Random();
        int swapIndex;
        for (int i = maxIndex; i > minIndex; i--) {
            // swapIndex falls in minIndex..i-1; for example, with i=3 and minIndex=0, nextInt(3)
            // yields 0, 1 or 2.
            swapIndex = random.nextInt(i - minIndex) + minIndex;
            if (swapIndex == i) {
                return;
            }
            // Worked swap with order[swapIndex]=2 and order[i]=5: the first becomes 7, order[i]
            // becomes 7-5=2, then the first becomes 7-2=5.
            order[swapIndex] += order[i];
            order[i] = order[swapIndex] - order[i];
            order[swapIndex] -= order[i];
        }
    }

    public void enableUiImprovements() {
        JZVideoPlayer.needImproveUI = true;
        DimenUtil.needImproveUI = true;
        UiConfig.needImproveUI = true;
    }

    /**
     * Returns true while fewer than five hints were counted; after that the record holds
     * a timestamp and the counting starts again on the next day.
     */
    public boolean shouldShowLikeHint() {
        // Trace from 0: five calls return true and leave the record at 5. The sixth call replaces
        // it with the current time and returns false.
        if (likeHintRecord < 5) {
            likeHintRecord++;
            CacheConfig.getCommonPrefs().edit().putLong("key_record_like_hint_value", likeHintRecord).apply();
            return true;
        }

        if (likeHintRecord == 5) {
            likeHintRecord = System.currentTimeMillis();
            CacheConfig.getCommonPrefs().edit().putLong("key_record_like_hint_value", likeHintRecord).apply();
            return false;
        }

        // Midnight of the current day in local time, used to tell whether the stored timestamp is
        // from an earlier day.
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        long todayStamp = todayCalendar.getTimeInMillis();

        // On a later day the record goes back to 0 and this call returns true, so the counter
        // branch then allows five more true results.
        if (likeHintRecord <= todayStamp) {
            likeHintRecord = 0;
            CacheConfig.getCommonPrefs().edit().putLong("key_record_like_hint_value", likeHintRecord).apply();
            return true;
        } else {
            return false;
        }
    }

    public String nextHint() {
        if (hintOrder == null) {
            resetOrders();
        } else if (hintIndex >= hintOrder.length) {
            shuffleOrder(hintOrder, 0, hintOrder.length - 1);
            hintIndex = 0;
        }
        // The post-increment moves to the next position, which the check above catches after the
        // last text.
        return hintTexts[hintOrder[hintIndex++]];
    }

    public String nextLikeText() {
        if (likeOrder == null) {
            resetOrders();
        } else if (likeIndex >= likeOrder.length) {
            shuffleOrder(likeOrder, 0, likeOrder.length - 1);
            likeIndex = 0;
        }
        return likeTexts[likeOrder[likeIndex++]];
    }

}
