package cn.melsania.jsbridge.data;

/**
 * Arguments of a page's bridge call, parsed from its JSON.
 */
public class JSChat {
    public long mid;
    public long avatar;
    public int gender;
    public int official;
    public String name;
    public boolean closeCurrent;
}
