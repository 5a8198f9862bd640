// Stand-in for recyclerview-animators 2.x (jp.wasabeef.recyclerview.animators.BaseItemAnimator; the code's obfuscated
// a.a.a.a.a_2): an item animator whose subclasses give the remove and add animations (animateRemoveImpl,
// preAnimateAddImpl, animateAddImpl); moves slide back into place and changes cross-fade. Pending removes run first,
// then moves and changes, then adds once the removes are done.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAnimator extends SimpleItemAnimator {

    protected Interpolator mInterpolator = new DecelerateInterpolator();

    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<MoveInfo> pendingMoves = new ArrayList<>();
    private final List<ChangeInfo> pendingChanges = new ArrayList<>();

    protected final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> waitingAdditions = new ArrayList<>();

    private static final class MoveInfo {
        final RecyclerView.ViewHolder holder;

        MoveInfo(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }
    }

    private static final class ChangeInfo {
        RecyclerView.ViewHolder oldHolder;
        RecyclerView.ViewHolder newHolder;

        ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }
    }

    public BaseItemAnimator() {
        setSupportsChangeAnimations(false);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    // ------------------------------------------------------------ what subclasses give

    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /** Delay before a holder's remove animation starts; none here. */
    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        // Always 0 in this stub. In recyclerview-animators the remove delay grows with the
        // holder's old position, a quarter of the remove duration per position, which staggers the
        // removes.
        return 0;
    }

    /** Delay before a holder's add animation starts; none here. */
    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        // Always 0 in this stub. In recyclerview-animators the add delay grows with the holder's
        // adapter position, a quarter of the add duration per position, which staggers the adds.
        return 0;
    }

    // ------------------------------------------------------------ SimpleItemAnimator

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateRemoveImpl(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(new MoveInfo(holder));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        float alpha = oldHolder.itemView.getAlpha();
        endAnimation(oldHolder);
        oldHolder.itemView.setAlpha(alpha);
        if (newHolder != null) {
            endAnimation(newHolder);
            newHolder.itemView.setTranslationX(-(toLeft - fromLeft));
            newHolder.itemView.setTranslationY(-(toTop - fromTop));
            newHolder.itemView.setAlpha(0);
        }
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder));
        return true;
    }

    @Override
    public void runPendingAnimations() {
        boolean removals = !pendingRemovals.isEmpty();
        if (!removals && pendingMoves.isEmpty() && pendingChanges.isEmpty() && pendingAdditions.isEmpty()) {
            return;
        }
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            mRemoveAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        // Moves and changes start at once in this stub. In recyclerview-animators, when removes
        // are pending, the moves and changes are posted to start after the remove duration.
        for (MoveInfo move : pendingMoves) {
            animateMoveImpl(move.holder);
        }
        pendingMoves.clear();
        for (ChangeInfo change : pendingChanges) {
            animateChangeImpl(change);
        }
        pendingChanges.clear();
        if (pendingAdditions.isEmpty()) {
            return;
        }
        final List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
        pendingAdditions.clear();
        waitingAdditions.addAll(additions);
        Runnable adder = new Runnable() {
            @Override
            public void run() {
                for (RecyclerView.ViewHolder holder : additions) {
                    if (waitingAdditions.remove(holder)) {
                        mAddAnimations.add(holder);
                        animateAddImpl(holder);
                    }
                }
            }
        };
        // Adds here wait only for the remove duration, and only when removes are pending.
        // recyclerview-animators waits for the remove duration plus the longer of the move and
        // change durations whenever any removes, moves or changes are pending.
        if (removals) {
            ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, getRemoveDuration());
        } else {
            adder.run();
        }
    }

    private void animateMoveImpl(final RecyclerView.ViewHolder holder) {
        moveAnimations.add(holder);
        ViewCompat.animate(holder.itemView).translationX(0).translationY(0).setDuration(getMoveDuration())
                .setListener(new VpaListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchMoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        ViewCompat.animate(view).setListener(null);
                        dispatchMoveFinished(holder);
                        moveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    private void animateChangeImpl(ChangeInfo change) {
        final RecyclerView.ViewHolder oldHolder = change.oldHolder;
        final RecyclerView.ViewHolder newHolder = change.newHolder;
        if (oldHolder != null) {
            changeAnimations.add(oldHolder);
            ViewCompat.animate(oldHolder.itemView).alpha(0).setDuration(getChangeDuration())
                    .setListener(new VpaListenerAdapter() {
                        @Override
                        public void onAnimationStart(View view) {
                            dispatchChangeStarting(oldHolder, true);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            ViewCompat.animate(view).setListener(null);
                            view.setAlpha(1);
                            view.setTranslationX(0);
                            view.setTranslationY(0);
                            dispatchChangeFinished(oldHolder, true);
                            changeAnimations.remove(oldHolder);
                            dispatchFinishedWhenDone();
                        }
                    }).start();
        }
        if (newHolder != null) {
            changeAnimations.add(newHolder);
            ViewCompat.animate(newHolder.itemView).translationX(0).translationY(0).alpha(1)
                    .setDuration(getChangeDuration())
                    .setListener(new VpaListenerAdapter() {
                        @Override
                        public void onAnimationStart(View view) {
                            dispatchChangeStarting(newHolder, false);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            ViewCompat.animate(view).setListener(null);
                            view.setAlpha(1);
                            view.setTranslationX(0);
                            view.setTranslationY(0);
                            dispatchChangeFinished(newHolder, false);
                            changeAnimations.remove(newHolder);
                            dispatchFinishedWhenDone();
                        }
                    }).start();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewCompat.animate(view).cancel();
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).holder == holder) {
                view.setTranslationX(0);
                view.setTranslationY(0);
                dispatchMoveFinished(holder);
                pendingMoves.remove(i);
            }
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo change = pendingChanges.get(i);
            if (change.oldHolder == holder) {
                resetView(view);
                dispatchChangeFinished(holder, true);
                change.oldHolder = null;
            }
            if (change.newHolder == holder) {
                resetView(view);
                dispatchChangeFinished(holder, false);
                change.newHolder = null;
            }
            if (change.oldHolder == null && change.newHolder == null) {
                pendingChanges.remove(i);
            }
        }
        if (pendingRemovals.remove(holder)) {
            resetView(view);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder) || waitingAdditions.remove(holder)) {
            resetView(view);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoves.isEmpty()
                || !pendingChanges.isEmpty() || !waitingAdditions.isEmpty() || !mAddAnimations.isEmpty()
                || !mRemoveAnimations.isEmpty() || !moveAnimations.isEmpty() || !changeAnimations.isEmpty();
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(waitingAdditions)) {
            endAnimation(holder);
        }
        for (MoveInfo move : new ArrayList<>(pendingMoves)) {
            endAnimation(move.holder);
        }
        for (ChangeInfo change : new ArrayList<>(pendingChanges)) {
            if (change.oldHolder != null) {
                endAnimation(change.oldHolder);
            }
            if (change.newHolder != null) {
                endAnimation(change.newHolder);
            }
        }
        List<RecyclerView.ViewHolder> running = new ArrayList<>();
        running.addAll(mRemoveAnimations);
        running.addAll(mAddAnimations);
        running.addAll(moveAnimations);
        running.addAll(changeAnimations);
        for (RecyclerView.ViewHolder holder : running) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchAnimationsFinished();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void resetView(View view) {
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotation(0);
    }

    private static class VpaListenerAdapter implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /** Finishes a remove: the view is reset for reuse and the RecyclerView is told. */
    protected class DefaultRemoveVpaListener extends VpaListenerAdapter {
        private final RecyclerView.ViewHolder holder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            resetView(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            resetView(view);
            ViewCompat.animate(view).setListener(null);
            dispatchRemoveFinished(holder);
            mRemoveAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }

    /** Finishes an add: the view is reset and the RecyclerView is told. */
    protected class DefaultAddVpaListener extends VpaListenerAdapter {
        private final RecyclerView.ViewHolder holder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            resetView(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            resetView(view);
            ViewCompat.animate(view).setListener(null);
            dispatchAddFinished(holder);
            mAddAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }
}
