/*
 * Draws recorded audio as a scrolling row of vertical bars, one per amplitude sample, on a centre
 * baseline. Callers feed samples with addSample while recording, drive playback colouring with
 * setProgress, put cut marks with markCut and remove the last segment with undoLastSegment. All of
 * them share the samples list. visibleSamples is either that list itself or a subList window onto
 * it, and onDraw paints only the window. The number of bars that fit is fixed once, at the first
 * size change, so samples added before layout show an empty window.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;

import java.util.ArrayList;
import java.util.List;
import skin.base.res.core.SkinManager;

public class AudioWaveView extends View {
    private float barGap;
    private float barWidth;
    private int verticalPadding;

    private Paint baselinePaint;
    private Paint barPaint;

    /**
     * Because visibleSamples may be a subList view of this list, every structural change here must
     * be followed by reassigning visibleSamples. A stale ArrayList subList throws
     * ConcurrentModificationException when it is used.
     */
    private List<WaveSample> samples = new ArrayList<>();
    private List<WaveSample> visibleSamples = new ArrayList<>();

    /**
     * The highest sample index reached by setProgress since the last reset. Progress that moves
     * backwards is ignored until resetProgress sets it back to 0.
     */
    private int progressIndex;

    /**
     * The largest amplitude ever added. It is not lowered by undoLastSegment, so bar heights stay
     * scaled to it.
     */
    private int maxAmplitude;

    private int maxVisibleBars;

    private boolean showBaseline;
    private int playedColor;
    private int unplayedColor;
    private int highlightColor;

    public AudioWaveView(Context context) {
        super(context);
        init();
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        playedColor = SkinManager.getInstance().getColor(R.color.color_back);
        unplayedColor = SkinManager.getInstance().getColor(R.color.color_d6d7dc);
        highlightColor = SkinManager.getInstance().getColor(R.color.color_5becff);

        barWidth = DimenUtil.dpToPx(1.3f);
        barGap = DimenUtil.dpToPx(2.2f);
        verticalPadding = DimenUtil.dpToPx(7.0f);

        baselinePaint = new Paint();
        baselinePaint.setStrokeWidth(1);
        baselinePaint.setColor(getResources().getColor(R.color.CL));

        barPaint = new Paint();
        barPaint.setStrokeWidth(barWidth);
        barPaint.setAntiAlias(true);
        barPaint.setColor(playedColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (maxVisibleBars == 0) {
            // Computed only while still 0, so it keeps its first value. For example, with bar
            // width plus gap of 7 px, a 700 px wide view fits 100 bars.
            maxVisibleBars = (int) (getWidth() / (barGap + barWidth));
        }
    }

    public void addSample(int amplitude) {
        // The baseline is drawn from the first sample on.
        showBaseline = true;
        if (amplitude > maxAmplitude) {
            maxAmplitude = amplitude;
        }
        WaveSample sample = new WaveSample();
        sample.amplitude = amplitude;
        sample.state = WaveSample.STATE_PLAYED;
        samples.add(sample);
        // The window follows the newest samples. With 150 samples and 100 bars it shows samples 50
        // to 149.
        if (samples.size() > maxVisibleBars) {
            visibleSamples = samples.subList(samples.size() - maxVisibleBars, samples.size());
        } else {
            visibleSamples = samples;
        }
        invalidate();
    }

    public void resetProgress() {
        progressIndex = 0;
    }

    public void setProgress(float progress) {
        // Progress is capped at 1 only, and the index is its share of the sample count, so 0.5
        // over 300 samples gives index 150.
        float realProgress = progress >= 1 ? 1 : progress;
        int currentProgressIndex = (int) (realProgress * samples.size());
        if (currentProgressIndex == 0) {
            resetProgress();
            return;
        }
        if (currentProgressIndex < progressIndex) {
            return;
        }
        progressIndex = currentProgressIndex;
        // Cleared before it is rebuilt; onDraw treats null as having no samples.
        visibleSamples = null;
        if (samples.size() > maxVisibleBars) {
            // Early in playback the first full window stays put, with bars up to and including the
            // index coloured as played.
            if (currentProgressIndex < maxVisibleBars) {
                visibleSamples = samples.subList(0, maxVisibleBars);
                for (int i = 0; i < visibleSamples.size(); i++) {
                    if (i <= currentProgressIndex) {
                        visibleSamples.get(i).state = WaveSample.STATE_PLAYED;
                    } else {
                        visibleSamples.get(i).state = WaveSample.STATE_UNPLAYED;
                    }
                }
            } else {
                // Past the first window, the view shows the bars that end just before the index,
                // all of them played. With 300 samples, 100 bars and index 150, that is samples 50
                // to 149.
                visibleSamples = samples.subList(currentProgressIndex - maxVisibleBars, currentProgressIndex);
                for (int i = 0; i < visibleSamples.size(); i++) {
                    visibleSamples.get(i).state = WaveSample.STATE_PLAYED;
                }
            }
        } else {
            // When every sample fits, all bars are shown, and those up to and including the index
            // are marked played. State is written into the shared WaveSample objects, so samples
            // outside the window keep their earlier state.
            visibleSamples = samples;
            for (int i = 0; i < visibleSamples.size(); i++) {
                if (i <= currentProgressIndex) {
                    visibleSamples.get(i).state = WaveSample.STATE_PLAYED;
                } else {
                    visibleSamples.get(i).state = WaveSample.STATE_UNPLAYED;
                }
            }
        }
        invalidate();
    }

    public void markCut() {
        if (samples.size() > 0) {
            // The newest sample becomes a cut point, which onDraw paints as a full-height
            // highlighted line.
            samples.get(samples.size() - 1).marked = true;
        }
        invalidate();
    }

    public void undoLastSegment() {
        if (samples.size() > 1) {
            int lastMarkIndex = 0;
            // The search starts one before the last sample. That way a mark markCut just put on
            // the last sample is not taken as the boundary. For example, with marks at 4 and 9 in
            // ten samples, it finds 4 and removes samples 5 to 9, leaving 4 marked. Without an
            // earlier mark the index stays 0 and only sample 0 is kept.
            for (int i = samples.size() - 2; i >= 0; i--) {
                if (samples.get(i).marked) {
                    lastMarkIndex = i;
                    break;
                }
            }
            List<WaveSample> toRemove = new ArrayList<>();
            toRemove.addAll(samples.subList(lastMarkIndex + 1, samples.size()));
            // The tail is copied first because removing through a subList of the same list would
            // invalidate it. WaveSample keeps Object.equals, so removeAll matches the copied
            // objects by identity.
            samples.removeAll(toRemove);
            if (samples.size() < maxVisibleBars) {
                visibleSamples = samples;
            } else {
                visibleSamples = samples.subList(samples.size() - maxVisibleBars, samples.size());
            }
        } else {
            // With one sample or none, the visible list is cleared instead. When that list is
            // samples itself, this empties the recorded samples too.
            visibleSamples.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showBaseline) {
            canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, baselinePaint);
        }
        // 无样本
        if (visibleSamples == null || visibleSamples.isEmpty()) {
            return;
        }
        for (int i = 0; i < visibleSamples.size(); i++) {
            WaveSample sample = visibleSamples.get(i);
            // 当前样本所在竖线的位置
            float posX = (barWidth + barGap) * i + barWidth / 2;
            // 高亮的竖线
            if (sample.marked) {
                barPaint.setColor(highlightColor);
                canvas.drawLine(posX, 0, posX, getHeight(), barPaint);
            } else { // 普通竖线
                // 根据音量大小调整高度
                int amplitudeHeight = (int) (Math.sqrt((float) sample.amplitude / maxAmplitude)
                        * (getHeight() - verticalPadding * 2));
                float posY1 = (getHeight() - amplitudeHeight) / 2;
                float posY2 = posY1 + amplitudeHeight;
                // 根据当前播放位置设置画笔颜色
                if (sample.state == WaveSample.STATE_PLAYED) {
                    barPaint.setColor(playedColor);
                } else if (sample.state == WaveSample.STATE_UNPLAYED) {
                    barPaint.setColor(unplayedColor);
                }
                canvas.drawLine(posX, posY1, posX, posY2, barPaint);
            }
        }
    }
}
