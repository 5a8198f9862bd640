/*
 * Describes one share target by icon resource, label and an integer type code, and builds the two
 * fixed target lists.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import cn.galbelor.zuiyouLite.R;

import java.util.LinkedList;
import java.util.List;

public class ShareItem {
    public int icon;
    public String label;
    /**
     * Integer code carried with the item. The lists here use 1, 2, 4, 5 and 18.
     */
    public int type;
    public ShareItem(int icon, String label, int type) {
        this.label = label;
        this.icon = icon;
        this.type = type;
    }


    /**
     * Returns a new list on each call, so callers may change it freely. It holds the four basic
     * targets in the same order, plus the copy-link entry with type 18.
     */
    public static List<ShareItem> getFullShareItems() {
        List<ShareItem> items = new LinkedList<>();
        ShareItem qq = new ShareItem(R.mipmap.share_qq_n, "QQ", 1);
        ShareItem wx = new ShareItem(R.mipmap.share_wechat_n, "微信好友", 2);
        ShareItem moment = new ShareItem(R.mipmap.share_quan_n, "朋友圈", 4);
        ShareItem qzone = new ShareItem(R.mipmap.share_qzone_n, "QQ空间", 5);
        ShareItem copyLink = new ShareItem(R.mipmap.copy_link_n, "复制链接", 18);
        items.add(qq);
        items.add(wx);
        items.add(moment);
        items.add(qzone);
        items.add(copyLink);
        return items;
    }

    public static List<ShareItem> getBasicShareItems() {
        List<ShareItem> items = new LinkedList<>();
        ShareItem qq = new ShareItem(R.mipmap.share_qq_n, "QQ", 1);
        ShareItem wx = new ShareItem(R.mipmap.share_wechat_n, "微信好友", 2);
        ShareItem moment = new ShareItem(R.mipmap.share_quan_n, "朋友圈", 4);
        ShareItem qzone = new ShareItem(R.mipmap.share_qzone_n, "QQ空间", 5);
        items.add(qq);
        items.add(wx);
        items.add(moment);
        items.add(qzone);
        return items;
    }

}
