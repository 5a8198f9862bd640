/*
 * Drives a ConvenientBanner of PartitionCategoryData pages. setItems shows the pages, picks day or
 * night indicator dots, and auto-turns every 3000 ms when there is more than one page. As a
 * lifecycle observer it resumes turning and starts listening for theme changes on resume, and
 * stops both on pause. A theme change reruns setItems with the stored items so the indicator
 * drawables match the new mode, and clicks dispatch on the clicked entry's contentType.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;

import skin.core.ThemeManager;
import skin.theme.observe.ThemeObservable;
import skin.theme.observe.ThemeObserver;
import skin.base.res.core.SkinManager;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.partition.PartitionCategoryData;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;

import java.util.LinkedList;
import java.util.List;

public class BannerDelegate implements LifecycleObserver, ThemeObserver, com.bigkoo.convenientbanner.listener.OnItemClickListener {

	private ConvenientBanner<PartitionCategoryData> bannerView;
	private List<PartitionCategoryData> items;
	private String filter;

	/**
	 * Returns false and shows nothing when there is no banner view; null or empty data also hides
	 * the banner. A true result means the banner is now visible.
	 */
	public boolean setItems(List<PartitionCategoryData> data) {
		if (null == bannerView)
			return false;

		if (null == data || data.isEmpty()) {
			bannerView.setVisibility(View.GONE);
			return false;
		}

		// items holds the entries last passed in, and clicks index into it. The pages themselves come
		// from data.
		items = new LinkedList<>(data);

		// Both drawables are chosen from the current night-mode flag on each call, which is why
		// onThemeChanged calls this method again.
		int unselectDrawable = ThemeManager.getInstance().isNightMode() ? R.drawable.indicator_banner_unselect_night : R.drawable.indicator_banner_unselect;
		int selectDrawable = ThemeManager.getInstance().isNightMode() ? R.drawable.indicator_banner_selected_night : R.drawable.indicator_banner_selected;


		bannerView
				.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
					@Override
					public com.bigkoo.convenientbanner.holder.Holder createHolder(View itemView) {
						return new BannerHolder(itemView);
					}

					@Override
					public int getLayoutId() {
						return R.layout.partition_banner_item;
					}
				}, data)
				.setCurrentItem(0, true)
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
				.setOnItemClickListener(this);

		// A single page gets no indicator dots.
		if (data.size() > 1) {
			bannerView.setPageIndicator(new int[]{unselectDrawable, selectDrawable});
			bannerView.setPointViewVisible(true);
		} else {
			bannerView.setPointViewVisible(false);
		}

		bannerView.setVisibility(View.VISIBLE);

		// only auto-turn when there is more than one page
		if (items != null && items.size() > 1) {
			bannerView.startTurning(3000L);
		} else {
			bannerView.stopTurning();
		}
		return true;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void start() {
		ThemeManager.getInstance().addListener(this);
		if (null != bannerView) {
			// Only a banner that is not already turning is touched, so a running banner is left as
			// it is.
			if (!bannerView.isTurning()) {
				if (null != items && items.size() > 1) {
					bannerView.startTurning(3000L);
				} else {
					bannerView.stopTurning();
				}
			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void stop() {
		// With the listener removed, onThemeChanged is not called while paused.
		ThemeManager.getInstance().removeListener(this);
		if (null != bannerView) {
			if (bannerView.isTurning()) {
				bannerView.stopTurning();
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		if (position < 0 && position >= items.size())
			return;

		PartitionCategoryData data = items.get(position);
		if (null == data || null == bannerView || null == bannerView.getContext())
			return;

		// Type 1 opens another category detail screen with this delegate's filter, type 2 opens
		// the slide detail for the post, and type 3 opens the H5 URL in a web page. Any other
		// value does nothing.
		switch (data.contentType) {
			case 1:
				ActivityCategoryDetail.start(bannerView.getContext(), filter, data.feedStreamId, data.name);
				break;
			case 2:
				ActivitySlideDetail.open(bannerView.getContext(), null, data.postId, HolderCreator.PostFromType.FROM_RECOMMEND.fromValue);
				break;
			case 3:
				WebActivity.open(bannerView.getContext(), JsBridgeParams.create("", data.h5url));
				break;
		}
	}

	@Override
	public void onThemeChanged(ThemeObservable observable, Object data) {
		if (items != null && !items.isEmpty()) {
			// setItems makes a fresh copy of the list passed in, so the stored field is replaced
			// by an equal copy.
			setItems(items);
		}
	}

	public static class BannerHolder extends com.bigkoo.convenientbanner.holder.Holder<PartitionCategoryData> {

		WebImageView coverImage;

		BannerHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Finds the cover image in the page view and applies the skin's cover-layer tint once;
		 * updateUI then only sets the image URI.
		 */
		@Override
		protected void initView(View itemView) {
			if (itemView != null) {
				coverImage = itemView.findViewById(R.id.banner_image);
				coverImage.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
			}
		}

		@Override
		public void updateUI(PartitionCategoryData data) {
			if (null != coverImage && data != null) {
				coverImage.setImageURI(data.bannerUrl);
			}
		}
	}
}
