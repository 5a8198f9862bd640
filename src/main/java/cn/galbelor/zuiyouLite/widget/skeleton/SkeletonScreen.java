/*
 * Swaps a RecyclerView between a placeholder adapter and the caller's real one. The placeholder
 * adapter inflates the given row layout into a ShimmerLayout at each of count positions and binds
 * nothing, since every row looks the same. Each ShimmerLayout runs its own endless animator while
 * it is attached and paints a moving gradient band over its children after they draw.
 */
package cn.galbelor.zuiyouLite.widget.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Placeholder rows shown in a list until its data comes; hide() puts the list's adapter back.
 */
public class SkeletonScreen {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter actualAdapter;
    private final SkeletonAdapter skeletonAdapter;

    SkeletonScreen(RecyclerView recyclerView, RecyclerView.Adapter actualAdapter, int layoutRes, int count,
                   int color, int duration) {
        this.recyclerView = recyclerView;
        this.actualAdapter = actualAdapter;
        this.skeletonAdapter = new SkeletonAdapter(layoutRes, count, color, duration);
    }

    void show() {
        // Replaces whatever adapter the list had; the builder calls this before handing the screen
        // out.
        recyclerView.setAdapter(skeletonAdapter);
    }

    public void hide() {
        // Restores the adapter given to the builder; if none was given, this is null and the list
        // is left with no adapter.
        recyclerView.setAdapter(actualAdapter);
    }

    private static class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int layoutRes;
        private final int count;
        private final int color;
        private final int duration;

        SkeletonAdapter(int layoutRes, int count, int color, int duration) {
            this.layoutRes = layoutRes;
            this.count = count;
            this.color = color;
            this.duration = duration;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShimmerLayout shimmer = new ShimmerLayout(parent.getContext(), color, duration);
            // attachToRoot true adds the inflated row as the shimmer's child, so the band drawn in
            // dispatchDraw covers it.
            LayoutInflater.from(parent.getContext()).inflate(layoutRes, shimmer, true);
            shimmer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(shimmer) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Draws a band of the shimmer colour moving across its row.
     */
    private static class ShimmerLayout extends FrameLayout {

        private final Paint paint = new Paint();
        private final int color;
        private final ValueAnimator animator;
        private float progress;

        ShimmerLayout(Context context, int color, int duration) {
            super(context);
            this.color = color;
            setWillNotDraw(false);
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            // Repeats 0..1 forever; each frame stores progress and invalidates, which redraws the
            // band at its new place.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The animator runs only while the row is attached; onDetachedFromWindow cancels it,
            // so rows that are scrolled off or removed stop redrawing.
            animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            animator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, so the band lies over them.
            super.dispatchDraw(canvas);
            int width = getWidth();
            // Before layout the width is 0 and there is nothing to cover.
            if (width == 0) {
                return;
            }
            float band = width / 3f;
            // The band is a third of the width and slides from fully off the left to fully off the
            // right: for width 300 the band is 100, and start runs from -100 at progress 0 to 300
            // at progress 1.
            float start = -band + (width + band) * progress;
            // A new gradient is built each frame, transparent at both ends with the colour in the
            // middle, and fitted to the band's current place.
            paint.setShader(new LinearGradient(start, 0, start + band, 0,
                    new int[]{Color.TRANSPARENT, color, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(start, 0, start + band, getHeight(), paint);
        }
    }
}
