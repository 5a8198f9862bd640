package cn.melsania.jsbridge.data;

/**
 * Arguments of a page's bridge call, parsed from its JSON.
 */
public class JSSaveImage {
    public String imgUrl;
}
