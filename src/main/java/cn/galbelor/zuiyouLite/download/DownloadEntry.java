package cn.galbelor.zuiyouLite.download;

public class DownloadEntry extends com.liulishuo.filedownloader.d.c {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
