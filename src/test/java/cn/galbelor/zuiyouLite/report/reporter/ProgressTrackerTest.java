package cn.galbelor.zuiyouLite.report.reporter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rule under the video speed stats: min and max follow the samples, whichever way they start. */
public class ProgressTrackerTest {

    @Test
    public void fallingStartStillGivesTheMinimum() {
        ProgressTracker tracker = new ProgressTracker("k");
        tracker.addSample(new ProgressTracker.Sample(1, 10, 5));
        tracker.addSample(new ProgressTracker.Sample(1, 10, 2));
        tracker.addSample(new ProgressTracker.Sample(1, 10, 8));
        assertEquals(2.0, tracker.min, 0);
        assertEquals(8.0, tracker.max, 0);
    }
}
