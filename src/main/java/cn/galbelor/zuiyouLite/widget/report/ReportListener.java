package cn.galbelor.zuiyouLite.widget.report;

/**
 * 举报类型点击监听器
 */
public interface ReportListener {

    /**
     * 当举报类型被选中
     * @param type 选中的举报类型
     */
    void onReasonSelected(String type);
}
