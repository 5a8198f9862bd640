package cn.melsania.location.widget;

/**
 * One entry of the indexed list with its index letter, pinyin and place in the given data.
 */
public class EntityWrapper<T> {
    public String index;
    public String pinyin;
    public T data;
    public int originalPosition;
}
