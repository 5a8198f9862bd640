/*
 * Holds the fields shared by post and comment drafts, each mapped to a JSON key through fastjson
 * annotations. Upload progress and status go through setters that store the new value and then
 * notify registered java.util.Observer instances, passing a string tag built from that value.
 */
package cn.galbelor.zuiyouLite.draft.entity;

import cn.galbelor.zuiyouLite.data.LocalMedia;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Observable;

public abstract class Draft extends Observable {

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "page")
    public String page;

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "medias")
    public List<LocalMedia> medias;

    @JSONField(name = "uploadProcess")
    public int uploadProcess;

    @JSONField(name = "cType")
    public int cType = 1;

    @JSONField(name = "owner")
    public long owner;

    @JSONField(name = "status")
    public int status = 0;

    @JSONField(name = "error")
    public int error = 0;

    @JSONField(name = "createTime")
    public long createTime = -1;

    public void setUploadProcess(int process) {
        this.uploadProcess = process;
        // For a process value of 50, observers receive the string "setUploadProcess50".
        notifyDraftChanged("setUploadProcess" + uploadProcess);
    }

    public void setStatus(int newDraftStatus) {
        this.status = newDraftStatus;
        notifyDraftChanged("status" + status);
    }

    // Observer
    public void notifyDraftChanged(String data) {
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set, and it clears the flag after notifying.
        setChanged();
        notifyObservers(data);
    }
}
