package cn.melsania.jsbridge.data;

/**
 * Arguments of a page's bridge call, parsed from its JSON.
 */
public class JSProfile {
    public long mid;
    public boolean closeCurrent;
}
