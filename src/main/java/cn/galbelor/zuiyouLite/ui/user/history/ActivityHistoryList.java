/*
 * Shows a screen with a toolbar and a list view. onCreate inflates the layout, binds both views
 * and then calls initViews, and onDestroy releases the binding after the superclass teardown.
 */
package cn.galbelor.zuiyouLite.ui.user.history;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.CommonToolbar;

public class ActivityHistoryList extends BaseActivity {

    @BindView(R.id.history_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.history_toolbar)
    CommonToolbar toolbar;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; the returned Unbinder is kept so onDestroy can release it.
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    private void initViews() {

    }
}
