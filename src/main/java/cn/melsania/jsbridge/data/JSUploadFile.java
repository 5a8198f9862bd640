package cn.melsania.jsbridge.data;

/**
 * Arguments of a page's bridge call, parsed from its JSON.
 */
public class JSUploadFile {
    public String file_type;
    public boolean multiple;
    public int count;
}
