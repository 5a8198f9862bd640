package cn.melsania.location.model;

import cn.melsania.location.widget.IndexableEntity;

/**
 * A region entry, "name +code"; pinyin is filled in when the list is indexed.
 */
public class RegionEntity implements IndexableEntity {
    public String name;
    public String pinyin = "";

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
