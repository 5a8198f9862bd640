package cn.melsania.jsbridge.data;

/**
 * Arguments of a page's bridge call, parsed from its JSON.
 */
public class JSShareLink {
    public String title;
    public String desc;
    public String imgUrl;
    public String link;
    public String platform;
}
