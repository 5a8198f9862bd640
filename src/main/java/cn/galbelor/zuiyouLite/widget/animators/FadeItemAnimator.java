/*
 * Animates RecyclerView item insertions and removals on top of the jp.wasabeef BaseItemAnimator.
 * Added items fade in from transparent over 200 ms, and removed items fade out while sliding down
 * over 100 ms. preAnimateAddImpl sets alpha to zero before animateAddImpl runs, so each fade-in
 * starts from invisible.
 */
package cn.galbelor.zuiyouLite.widget.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

public class FadeItemAnimator extends BaseItemAnimator {

    public FadeItemAnimator() {
        setAddDuration(200);
        setRemoveDuration(100);
    }

    @Override protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        // The item slides down by a quarter of its height while it fades. A 200-pixel item moves
        // 50 pixels. The default listener reports completion back to the base class.
        ViewCompat.animate(holder.itemView)
                .translationY(holder.itemView.getHeight() * 0.25f)
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new BaseItemAnimator.DefaultRemoveVpaListener(holder))
                .setStartDelay(getRemoveDelay(holder)).start();

    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).alpha(1)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(new BaseItemAnimator.DefaultAddVpaListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start();
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder,
            RecyclerView.ViewHolder newHolder,
            int fromLeft, int fromTop, int toLeft, int toTop) {
        return true;
    }
}
