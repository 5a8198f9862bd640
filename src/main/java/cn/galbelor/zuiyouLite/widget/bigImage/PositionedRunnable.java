/*
 * A runnable tagged with a position, where -1 means free; claim reports whether it was free before
 * taking the new position.
 */
package cn.galbelor.zuiyouLite.widget.bigImage;

abstract class PositionedRunnable implements Runnable {

    protected int position = -1;

    public boolean claim(int position) {
        boolean claimed = this.position == -1;
        this.position = position;
        return claimed;
    }

    public void reset() {
        this.position = -1;
    }

}
