/*
 * Extends the library download model; setId simply delegates upward.
 */
package cn.galbelor.zuiyouLite.download;

public class DownloadEntry extends com.liulishuo.filedownloader.model.FileDownloadModel {
    private int id;

    public void setId(int id) {
        super.setId(id);
    }
}
