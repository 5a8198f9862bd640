package cn.galbelor.zuiyouLite.ui.debug.log;

/**
 * A log-collection command from the server: its operation id and the task type (1 network
 * packets, 2 runtime log, 3 client environment).
 */
public class LogCommand {
    public String opid;
    public int type;
}
