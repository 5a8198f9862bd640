package cn.galbelor.zuiyouLite.widget.record;

/**
 * 录制动作回调
 */
public interface RecordCallback {

    /**
     * 开始录制
     */
    void onRecordStart();

    /**
     * 录制结束
     * @param filePath 录制文件路径
     */
    void onRecordFinish(String filePath);

    /**
     * 取消录制
     */
    void onRecordCancel();
}
