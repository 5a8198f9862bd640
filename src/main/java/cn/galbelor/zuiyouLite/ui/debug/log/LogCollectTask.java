/*
 * A debug job that DebugLogCollector builds from a command and starts with execute.
 */
package cn.galbelor.zuiyouLite.ui.debug.log;

public interface LogCollectTask {
    void execute();
}
