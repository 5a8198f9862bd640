package cn.melsania.location.widget;

/**
 * An entry of the indexed list: the text it is indexed by, and where its pinyin goes.
 */
public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldPinyin(String pinyin);
}
