/*
 * Shows the post feed for one recommendation category. start packs the stream id, name and filter
 * into the intent, and onCreate reads them into a CategoryDetailModel and a
 * PartitionCategoryAdapter. It then loads the first page while a skeleton placeholder covers the
 * list. Pull-to-refresh reloads page one, while pulling up or scrolling near the end appends the
 * next page; both are Rx calls subscribed on the io scheduler and observed on the main thread. A
 * PlayTracker attached to the list loads, stops and pre-starts video media, and app-wide
 * LiveEventBus events edit the adapter's items in place.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import skin.core.ThemeManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayerManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.AutoPlayManager;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.event.CommentIdEvent;
import cn.galbelor.zuiyouLite.event.LikeEvent;
import cn.galbelor.zuiyouLite.event.MemberIdEvent;
import cn.galbelor.zuiyouLite.event.PlayerStopEvent;
import cn.galbelor.zuiyouLite.event.PostDeleteEvent;
import cn.galbelor.zuiyouLite.event.PostPositionEvent;
import cn.galbelor.zuiyouLite.event.SyncPostDataEvent;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.base.UiCacheCleaner;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostViewHolderOneVideo;
import cn.galbelor.zuiyouLite.ui.recommend.PlayTracker;
import cn.galbelor.zuiyouLite.widget.CustomEmptyView;
import cn.galbelor.zuiyouLite.widget.skeleton.SkeletonBuilder;
import cn.galbelor.zuiyouLite.widget.skeleton.SkeletonScreen;

import com.solvevio.components.log.Logger;
import com.solvevio.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ActivityCategoryDetail extends BaseActivity implements View.OnClickListener {
	@BindView(R.id.category_empty_recommend)
	EmptyRecommendView emptyRecommend;
	@BindView(R.id.category_refresh)
	SmartRefreshLayout refreshLayout;
	@BindView(R.id.category_recycler)
	RecyclerView recyclerView;
	@BindView(R.id.category_empty)
	CustomEmptyView emptyView;
	@BindView(R.id.category_title)
	TextView title;
	@BindView(R.id.category_back)
	View back;
	private Unbinder unbinder;

	private String filter;

	private PartitionCategoryAdapter adapter;
	private CategoryDetailModel viewModel;

	private LinearLayoutManager layoutManager;

	private PlayTracker impressionTracker;
	/**
	 * Re-read from AutoPlayManager on every onResume, so a setting changed on another screen
	 * applies when the user comes back; the scroll listener hands it to the tracker.
	 */
	private boolean videoAutoPlay = false;

	/**
	 * True between onResume and onPause; the like handler passes its negation to the adapter.
	 */
	private boolean resumed;

	/**
	 * The extra keys here must match the ones initFromIntent reads.
	 */
	public static void start(Context context, String feedFilter, String streamId, String title) {
		Intent intent = new Intent(context, ActivityCategoryDetail.class);
		intent.putExtra("key_feed_stream_id", streamId);
		intent.putExtra("key_category_name", title);
		intent.putExtra("key_filter", feedFilter);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		// Binding must come first, because the event handlers and setupViews both use the bound
		// views.
		unbinder = ButterKnife.bind(this);

		subscribeEvents();
		setupViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		videoAutoPlay = AutoPlayManager.getInstance().isAutoPlayEnabled();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops every video player when the screen leaves the foreground.
		JZVideoPlayerManager.completeAll();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the bound view fields, which is why the callbacks below check views for null.
		if (null != unbinder)
			unbinder.unbind();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.category_back) {
			finish();
		}
	}

	/**
	 * Each observer is registered with this activity as lifecycle owner, tying it to the
	 * activity's lifecycle. Every handler skips its work when the adapter or the event is null.
	 */
	private void subscribeEvents() {
		LiveEventBus.get()
				.with("event_block_topic", CommentIdEvent.class)
				.observe(this, new Observer<CommentIdEvent>() {
					@Override
					public void onChanged(CommentIdEvent value) {
						if (null != adapter && null != value)
							adapter.blockTopic(value.commentId);
					}
				});
		LiveEventBus.get()
				.with("event_block_post", PostDeleteEvent.class)
				.observe(this, new Observer<PostDeleteEvent>() {
					@Override
					public void onChanged(PostDeleteEvent value) {
						if (null != adapter && null != value)
							adapter.removePost(value.postId);
					}
				});
		// Removes a post using the event's memberId value, through the same adapter call that the
		// blocked-post event uses.
		LiveEventBus.get()
				.with("event_report_operation", MemberIdEvent.class)
				.observe(this, new Observer<MemberIdEvent>() {
					@Override
					public void onChanged(MemberIdEvent value) {
						if (null != adapter && null != value)
							adapter.removePost(value.memberId);
					}
				});

		LiveEventBus.get()
				.with("event_like_function", LikeEvent.class)
				.observe(this, new Observer<LikeEvent>() {
					@Override
					public void onChanged(LikeEvent value) {
						if (null != adapter && null != value)
							adapter.updateLike(value.postId, value.commentId, value.liked, value.likeCount, value.disliked, value.dislikeCount, !resumed);
					}
				});
		LiveEventBus.get()
				.with("event_share_post", PostPositionEvent.class)
				.observe(this, new Observer<PostPositionEvent>() {
					@Override
					public void onChanged(PostPositionEvent value) {
						if (null != adapter && null != value)
							adapter.updatePostPosition(value.postId, value.position);
					}
				});
		LiveEventBus.get()
				.with("event_sync_post_data", SyncPostDataEvent.class)
				.observe(this, new Observer<SyncPostDataEvent>() {
					@Override
					public void onChanged(SyncPostDataEvent value) {
						if (null != adapter && null != value)
							adapter.updatePostData(value.postId, value.likeCount, value.dislikeCount, value.likeState, value.reviewCount, value.shareCount, value.favorCount, value.playCount);
					}
				});

		// An event on this key triggers an automatic refresh, which reaches loadFirstPage through
		// the refresh listener.
		LiveEventBus.get()
				.with("event_un_block_topic", PlayerStopEvent.class)
				.observe(this, new Observer<PlayerStopEvent>() {
					@Override
					public void onChanged(PlayerStopEvent value) {
						if (null != refreshLayout)
							refreshLayout.autoRefresh();
					}
				});
	}

	/**
	 * initFromIntent must run first, because it creates the view model and adapter that the
	 * recycler setup, the skeleton and the first load all use.
	 */
	private void setupViews() {
		initFromIntent();
		setupRefresh();
		setupRecyclerView();

		showSkeleton();
		loadFirstPage();
	}

	private void initFromIntent() {
		String streamId = getIntent().getStringExtra("key_feed_stream_id");
		String streamName = getIntent().getStringExtra("key_category_name");

		filter = getIntent().getStringExtra("key_filter");

		// The model is scoped to this activity by ViewModelProviders, and configure passes it the
		// stream id and filter before any load is requested.
		viewModel = ViewModelProviders.of(this).get(CategoryDetailModel.class);
		viewModel.configure(streamId, filter);

		adapter = new PartitionCategoryAdapter(this, new NavigatorTag(filter, streamName, "recommend"));

		if (!TextUtils.isEmpty(streamName)) {
			title.setText(streamName);
		} else {
			title.setText("");
		}

		resumed = false;
	}

	private void setupRefresh() {
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadFirstPage();
			}
		});

		refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				loadNextPage();
			}
		});

		// A drag rate of 1 limits how far the header can be pulled to its own height.
		refreshLayout.setHeaderMaxDragRate(1f);
		emptyView.showMessage("\u6682\u65e0\u63a8\u8350", R.mipmap.image_no_fans);
		back.setOnClickListener(this);
	}

	/**
	 * Set by loadNextPage and cleared in both its success and error callbacks. Only the
	 * scroll-idle trigger below checks it; the pull-up listener does not.
	 */
	private boolean loadingMore = false;
	private void setupRecyclerView() {
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Item animations are off. With a view cache size of 0, off-screen holders go straight to
		// the recycled pool shared through UiCacheCleaner.
		recyclerView.setItemAnimator(null);
		recyclerView.setAnimation(null);
		recyclerView.setRecycledViewPool(UiCacheCleaner.getRecycledViewPool());
		recyclerView.setItemViewCacheSize(0);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When scrolling stops, the tracker re-evaluates playback. The next page then
				// loads if at most 4 items lie past the last visible one. With 20 items and last
				// visible position 16, 20 - 16 = 4 triggers a load; at position 15 the gap of 5
				// does not.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (null != impressionTracker)
						impressionTracker.updatePlayback(videoAutoPlay);

					if (null != layoutManager && null != adapter){
						if(!loadingMore){
							int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
							int totalItemCount = adapter.getItemCount();
							if (totalItemCount - lastVisibleItem <= 4) {
								loadNextPage();
							}
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// While the list is moving, the tracker is only asked to stop video; playback
				// updates wait for the idle state above.
				if (null != impressionTracker)
					impressionTracker.stopVideoIfOffscreen(videoAutoPlay);
			}
		});

		impressionTracker = new PlayTracker();
		impressionTracker.setFeedTag(filter);
		impressionTracker.attach(recyclerView, new PlayTracker.PlayCallback() {
			@Override
			public void onPlay(PostViewHolder holder) {
				// getAdapterPosition returns -1 for a holder that is not bound to a row, and the
				// range check drops it along with stale positions.
				if (null == holder || null == adapter)
					return;
				int position = holder.getAdapterPosition();
				if (position < 0 || position >= adapter.getItemCount())
					return;

				PostItem item = adapter.getItem(position);
				if (null != item && item instanceof PostDataBean)
					holder.loadMedia((PostDataBean) item, false);

				// After loading this post's media, the holder directly below is started early if
				// it is a single-video holder. Any exception from that is logged instead of
				// escaping the callback.
				if (null != recyclerView) {
					RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position + 1);
					if (null != vh){
						try {
							if (vh instanceof PostViewHolderOneVideo) ((PostViewHolderOneVideo) vh).startPlayback();
						} catch (Exception e) {
							Logger.e(e);
						}
					}
				}
			}

			@Override
			public void onStop(PostViewHolder holder) {
				// Clears the shared recycled-view pool on every stop callback, before the null
				// check, so it runs even when no holder is given.
				recyclerView.getRecycledViewPool().clear();
				if (null == holder)
					return;
				int position = holder.getAdapterPosition();
				if (position < 0 || position >= adapter.getItemCount())
					return;

				PostItem item = adapter.getItem(position);
				if (null != item && item instanceof PostDataBean)
					holder.stopMedia((PostDataBean) item);
			}

			@Override
			public void onPreload(PostViewHolder holder) {
				// A single-video holder is started directly. Otherwise the loop walks from this
				// holder's position toward the last visible one and skips items that are not
				// PostDataBean. For the rest it checks the holder at i + 1 and starts the first
				// single-video holder it finds. Example: at position 3 with last visible 6,
				// positions 4, 5 and 6 are checked in turn.
				if (holder instanceof PostViewHolderOneVideo) {
					((PostViewHolderOneVideo) holder).startPlayback();
					return;
				}

				if (null != holder) {
					int position = holder.getAdapterPosition();
					int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

					for (int i = position; i < lastVisibleItemPosition; i++) {
						PostItem item = adapter.getItem(i);
						if (null != item && item instanceof PostDataBean) {
						}else {
							continue;
						}

						if (null == recyclerView)
							return;
						RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i + 1);
						if (vh instanceof PostViewHolderOneVideo) {
							((PostViewHolderOneVideo) vh).startPlayback();
							break;
						}
					}
				}
			}
		});
	}

	private SkeletonScreen skeletonScreen;

	/**
	 * Does nothing once the adapter has items, so a refresh over a filled list shows no skeleton.
	 * The header height is 0 while the skeleton shows, and hideSkeleton restores it to 80.
	 */
	public void showSkeleton() {
		if (adapter.getItemCount() > 0)
			return;
		if (null != refreshLayout)
			refreshLayout.setHeaderHeight(0f);
		if (null == recyclerView || null == adapter)
			return;
		skeletonScreen = SkeletonBuilder.bind(recyclerView)
				.adapter(adapter)
				.duration(2000)
				.color(ThemeManager.getInstance().isDayMode() ? R.color.skeleton_change_color : R.color.skeleton_change_color_night)
				.layout(R.layout.layout_normal_item_skeleton)
				.show();

	}

	public void hideSkeleton() {
		// Can run more than once: the skeleton reference is cleared after hiding, and the header
		// height is simply set again.
		if (null != refreshLayout)
			refreshLayout.setHeaderHeight(80f);
		if (skeletonScreen != null) {
			skeletonScreen.hide();
			skeletonScreen = null;
		}
	}

	private void loadFirstPage() {
		if (null == viewModel)
			return;
		viewModel
				.loadRefresh()
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Action1<RecommendPostListJson>() {
					@Override
					public void call(RecommendPostListJson posts) {
						// A null response is treated as an empty feed.
						if (posts == null) {
							updateEmptyState(false);
							return;
						}

						// A blocked feed shows the empty-recommend view and only ends the refresh,
						// returning without going through updateEmptyState.
						if (posts.blocked) {
							if (null != emptyRecommend)
								emptyRecommend.setVisibility(View.VISIBLE);
							if (null != refreshLayout)
								refreshLayout.finishRefresh();
							return;
						}

						if (null != emptyRecommend)
							emptyRecommend.setVisibility(View.GONE);

						List list = posts.postVisitableList();
						if (null != adapter && null != list) {
							// All players are stopped before the list is replaced, so no video
							// keeps playing for a row that is gone.
							JZVideoPlayerManager.completeAll();
							adapter.setItems(new ArrayList(list), true);
						}
						updateEmptyState(null != list && !list.isEmpty());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ErrorReporter.report(throwable);
						updateEmptyState(false);
					}
				});
	}

	/**
	 * Load-more and over-scroll drag are enabled only when the first page has data, so an empty
	 * feed cannot reach loadNextPage by pulling up. The skeleton is removed in every case.
	 */
	private void updateEmptyState(boolean hasData) {
		if (null != refreshLayout) {
			refreshLayout.finishRefresh();
			refreshLayout.setEnableLoadMore(hasData);
			refreshLayout.setEnableOverScrollDrag(hasData);
		}

		if (null != emptyView) {
			if (hasData) {
				emptyView.hide();
			} else {
				emptyView.updateContent();
			}
		}

		hideSkeleton();
	}

	private void loadNextPage() {
		if (null == viewModel)
			return;

		loadingMore = true;

		viewModel
				.loadMore()
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<PostDataBean>>() {
					@Override
					public void call(List<PostDataBean> list) {
						// New items are appended to the end; a null list only ends the load-more
						// animation.
						if (null != adapter && null != list)
							adapter.appendItems(new ArrayList<>(list));
						if (null != refreshLayout)
							refreshLayout.finishLoadMore();
						loadingMore = false;
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// The error is reported and the flag is cleared, so a later idle scroll
						// can request the page again.
						ErrorReporter.report(throwable);
						if (null != refreshLayout)
							refreshLayout.finishLoadMore();
						loadingMore = false;
					}
				});
	}
}
