/*
 * Keeps a running minimum and maximum of sample values plus sums of sample weights and totals, fed
 * one sample at a time through addSample; null samples are ignored.
 */
package cn.galbelor.zuiyouLite.report.reporter;

public class ProgressTracker {

    public static class Sample {
        public double total;
        public long weight;
        public double value;

        public Sample(double total, long weight, double value) {
            this.total = total;
            this.weight = weight;
            this.value = value;
        }
    }

    public double max = -1;
    public double min = -1;
    public double sumWeighted = -1;
    public double sumTotal = -1;

    public String label;

    public ProgressTracker(String label) {
        this.label = label;
    }

    public void addSample(Sample sample) {
        if (sample == null) {
            return;
        }
        // -1 marks that no sample has arrived yet, so the first sample sets both bounds; values 3,
        // 7 and 5 leave max 7 and min 3, and weights 2 and 4 give sumWeighted 5.
        if (max < 0) {
            max = sample.value;
        }
        if (min < 0) {
            min = sample.value;
        }
        if (max < sample.value) {
            max = sample.value;
        }
        if (min > sample.value) {
            min = sample.value;
        }
        sumWeighted += sample.weight;
        sumTotal += sample.total;
    }

}
