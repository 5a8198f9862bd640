package cn.melsania.jsbridge.data;

/**
 * Arguments of a page's bridge call, parsed from its JSON.
 */
public class JSShareImage {
    public String imgUrl;
    public String platform;
}
