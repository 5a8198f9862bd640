package cn.melsania.jsbridge.data;

/**
 * Arguments of a page's bridge call, parsed from its JSON.
 */
public class JSOpen {
    public String title;
    public String url;
    public boolean closeCurrent;
}
