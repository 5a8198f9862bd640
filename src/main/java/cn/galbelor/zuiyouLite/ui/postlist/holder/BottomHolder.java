/*
 * Footer row holder for the post list: it looks up a root view once when built and lets callers
 * tint that root's background.
 */
package cn.galbelor.zuiyouLite.ui.postlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zuiyouLite.R;

public class BottomHolder extends RecyclerView.ViewHolder {
    private View bottomHolderRoot;

    public BottomHolder(View itemView) {
        super(itemView);
        bottomHolderRoot = itemView.findViewById(R.id.bottom_holder_root);
    }

    public void setRootColor(int color) {
        // The null check covers layouts without bottom_holder_root, where findViewById returns
        // null and tinting is skipped.
        if (bottomHolderRoot != null) bottomHolderRoot.setBackgroundColor(color);
    }

    public void reset() {

    }
}
