/*
 * Inflates the category item layout into this frame and tints the cover image once at construction
 * with the skin's cover-layer color. Callers then fill in the title and cover through bind.
 */
package cn.galbelor.zuiyouLite.ui.recommend.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class CategoryItemView extends FrameLayout {
	private WebImageView coverView;
	private TextView titleView;

	public CategoryItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_partition_category, this);
		coverView = findViewById(R.id.category_cover);
		titleView = findViewById(R.id.category_title);

		coverView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
	}

	/**
	 * An empty or null title or URL leaves the previous text or image in place, so a reused view
	 * keeps its old content for that part.
	 */
	public void bind(String title, String coverUrl) {
		if (null != this.titleView && !TextUtils.isEmpty(title)) {
			this.titleView.setText(title);
		}
		if (null != this.coverView && !TextUtils.isEmpty(coverUrl)) {
			this.coverView.setImageURI(coverUrl);
		}
	}

}
