/*
 * Screen where the member types a free-text report reason. open() packs the report target and the
 * chosen reason id into the Intent. onSubmit reads them back and passes them, with the trimmed
 * text, to PostOperator.reportContent, then closes the screen.
 */
package cn.galbelor.zuiyouLite.ui.postlist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.ui.base.BaseEditTextActivity;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;

/**
 * The "其他" report reason: the member writes the reason, which is sent with the report of the
 * post, comment ("review"), member or chat.
 */
public class ActivityReportReason extends BaseEditTextActivity {

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_ID = "key_id";
    private static final String KEY_PARENT_ID = "key_parent_id";
    private static final String KEY_REASON = "key_reason";

    /**
     * id and parentId are read back as longs and reasonId as an int; any missing extra becomes 0.
     */
    public static void open(Activity activity, String type, long id, long parentId, int reasonId) {
        Intent intent = new Intent(activity, ActivityReportReason.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_PARENT_ID, parentId);
        intent.putExtra(KEY_REASON, reasonId);
        activity.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        // All three are assigned before super.bindViews() runs.
        title = "举报";
        hint = "请填写举报理由";
        buttonText = "提交";
        super.bindViews();
    }

    @Override
    protected void setupContent() {
    }

    @Override
    protected void onSubmit(String text) {
        // Whitespace-only text is refused with a toast, and the screen stays open.
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtil.show("请填写举报理由");
            return;
        }
        Intent intent = getIntent();
        PostOperator.getInstance().reportContent(intent.getStringExtra(KEY_TYPE), intent.getLongExtra(KEY_ID, 0L),
                intent.getLongExtra(KEY_PARENT_ID, 0L), intent.getIntExtra(KEY_REASON, 0), text.trim());
        // Closes right after the call; the screen does not wait for a reply.
        finish();
    }
}
