/*
 * Shows notifications in a RecyclerView built from two lists: readItems take the first positions,
 * then, when unreadItems is not empty, one divider row of view type 1 sits at position
 * readItems.size(), followed by unreadItems. setData loads both lists from a NotifyGroup after
 * dropping types 111 and 1110, and mergeReadItems folds readItems into unreadItems ordered by
 * updateTime. Each NotifyViewHolder binds one NotifyMessage, opens a screen chosen by its type on
 * tap and offers deletion on long press. Deleting and marking read call NotifyDao on an IO thread
 * and change the lists and notify the adapter on the main thread, so getItemCount, getItemViewType
 * and onBindViewHolder must keep the same position layout.
 */
package cn.galbelor.zuiyouLite.ui.message.notify;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.notify.NotifyDao;
import cn.galbelor.zuiyouLite.push.notify.NotifyMessage;
import cn.galbelor.zuiyouLite.ui.message.like.ActivityLike;
import cn.galbelor.zuiyouLite.ui.postdetail.comment.CommentDetailActivity;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostContentView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.popup.SheetDialog;

import skin.base.res.core.SkinManager;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotifyAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows and to launch every screen opened from a row.
     */
    private Activity activity;
    /**
     * Fills positions 0 to readItems.size() - 1.
     */
    private List<NotifyMessage> readItems = new LinkedList<>();
    /**
     * Placed after the divider row; while it is empty there is no divider and only readItems are
     * counted.
     */
    private List<NotifyMessage> unreadItems = new LinkedList<>();
    /**
     * Told the total entry count after a deletion; may be null.
     */
    private CountListener listener;
    /**
     * Read only by getItemCount: when false the count covers readItems plus the divider alone, so
     * no unread row is reached.
     */
    private boolean showCheckRow;

    NotifyAdapter(Activity activity) {
        this.activity = activity;
        showCheckRow = true;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the divider row from getItemViewType.
        if (viewType == 1) {
            return new CheckViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_notify_check, parent, false));
        }

        return new NotifyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_notify_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ((CheckViewHolder) holder).bind();
        } else {
            NotifyViewHolder notifyHolder = (NotifyViewHolder) holder;
            // The divider takes one slot before unread entries, so with 2 read entries position 3
            // binds unreadItems.get(0).
            if (position < readItems.size()) {
                notifyHolder.bind(readItems.get(position));
            } else {
                // Guards the unread lookup below against an empty list.
                if (unreadItems == null || unreadItems.isEmpty()) {
                    return;
                }
                notifyHolder.bind(unreadItems.get(position - 1 - readItems.size()));
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Without unread entries no divider exists, so every row is a normal notification.
        if (unreadItems.isEmpty()) {
            return 0;
        }
        return position == readItems.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Matches getItemViewType: no divider is counted when unreadItems is empty.
        if (unreadItems.isEmpty()) {
            return readItems.size();
        }

        if (showCheckRow) {
            return readItems.size() + unreadItems.size() + 1;
        }

        // unreadItems is non-empty here, so this is readItems.size() + 1.
        return readItems.size() + (unreadItems.size() == 0 ? 0 : 1);
    }

    /**
     * Does nothing if the group or either of its lists is null, leaving the previous rows in
     * place.
     */
    void setData(XNotifyModel.NotifyGroup group) {
        if (group == null || group.unreadMessages == null || group.readMessages == null) {
            return;
        }

        List<NotifyMessage> ret = new LinkedList<>();
        for (NotifyMessage item : group.readMessages) {
            if (item.type == 1110 || item.type == 111) {
                ret.add(item);
            }
        }

        // removeAll changes the group's own lists, so the caller's NotifyGroup also loses these
        // entries.
        group.readMessages.removeAll(ret);
        ret.clear();
        for (NotifyMessage item : group.unreadMessages) {
            if (item.type == 1110 || item.type == 111) {
                ret.add(item);
            }
        }
        group.unreadMessages.removeAll(ret);

        // Clearing first makes each call replace the rows rather than add to them.
        readItems.clear();
        unreadItems.clear();

        readItems.addAll(group.readMessages);
        unreadItems.addAll(group.unreadMessages);

        notifyDataSetChanged();
    }

    /**
     * Returns false and changes nothing when readItems is empty. For example, unread updateTimes
     * [50, 30, 10] and a read entry of 40 give [50, 40, 30, 10]; an equal time goes after its
     * match because the test is strict.
     */
    boolean mergeReadItems() {
        if (readItems != null && !readItems.isEmpty()) {
            int index = 0;
            for (NotifyMessage item : readItems) {
                // The item goes before the first entry with an older updateTime, or at the end
                // when nothing is older.
                index = unreadItems.size();
                for (int i = 0; i < unreadItems.size(); i++) { // 根据updateTime找到插入位置
                    if (item.updateTime > unreadItems.get(i).updateTime) {
                        index = i;
                        break;
                    }
                }
                unreadItems.add(index, item);
                item.isRead = true;
            }

            // After this the divider sits at position 0 above the merged list.
            readItems.clear();
            notifyDataSetChanged();
        } else {
            return false;
        }

        return true;
    }

    void setListener(CountListener listener) {
        this.listener = listener;
    }

    /**
     * Called only from deleteItem, with readItems.size() + unreadItems.size().
     */
    interface CountListener {
        void onCountChanged(int count);
    }

    /**
     * Holders are reused, so bind rebuilds the three listener fields for each new item.
     */
    private class NotifyViewHolder extends RecyclerView.ViewHolder {

        private AvatarView avatarView;
        private WebImageView thumbView;
        private TextView contentView;
        private TextView briefView;
        private TextView timeView;
        private PostContentView postContentView;
        private View rootView;

        private View.OnClickListener avatarClickListener;
        private View.OnClickListener clickListener;
        private View.OnLongClickListener longClickListener;

        NotifyViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.notify_avatar);
            thumbView = itemView.findViewById(R.id.notify_thumb);
            contentView = itemView.findViewById(R.id.notify_content);
            briefView = itemView.findViewById(R.id.notify_brief);
            postContentView = itemView.findViewById(R.id.notify_title);
            timeView = itemView.findViewById(R.id.notify_time);
            rootView = itemView.findViewById(R.id.notify_root_view);
        }

        void bind(NotifyMessage item) {
            if (item == null) {
                return;
            }

            // Must run before bindHeader, which passes avatarClickListener to the name segment and
            // forwards text taps to clickListener and longClickListener.
            setupListeners(item);

            bindHeader(item);

            if (item.type == 111 || item.type == 1110) {
                // INVISIBLE keeps the content line's space so like rows keep the same height.
                contentView.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                briefView.setVisibility(View.GONE);
                thumbView.setImageResource(SkinManager.getInstance().getSkinResId(R.mipmap.icon_notify_like_big));
            } else {
                bindBody(item);
            }

            // Set on every bind because a reused row keeps the alpha of its previous item.
            if (item.isRead) {
                rootView.setAlpha(0.4f);
            } else {
                rootView.setAlpha(1.0f);
            }
        }

        private void setupListeners(final NotifyMessage item) {
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(item);
                    return true;
                }
            };

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types other than 111, 1110, 101 and 1010 open nothing but are still marked
                    // read.
                    if (item.type == 111 || item.type == 1110) {
                        ActivityLike.open(activity);
                    } else if (item.type == 101) {
                        ActivitySlideDetail.openFromNotify(activity, null, item.pid, null, item.rid);
                    } else if (item.type == 1010) {
                        openTarget(item);
                    }

                    // Already-read entries skip the NotifyDao call.
                    if (item.isRead) {
                        return;
                    }

                    markRead(item);
                }
            };

            avatarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberActivity.launch(activity, null, item.creatorId);
                }
            };
            // avatarClickListener is not set on the row; bindHeader attaches it to the avatar and
            // the name segment.
            itemView.setOnLongClickListener(longClickListener);
            itemView.setOnClickListener(clickListener);
        }

        private void openTarget(NotifyMessage item) {
            // Both reserved and bid zero opens the post; both non-zero opens the comment detail
            // with them; exactly one zero falls to the last branch, which passes only rid and pid.
            if (item.reserved == 0L && item.bid == 0L) {
                ActivitySlideDetail.openFromNotify(itemView.getContext(), null, item.pid, null, item.rid);
            } else if (item.reserved != 0 && item.bid != 0L) {
                CommentDetailActivity.startFromNotify(itemView.getContext(), null, item.rid, item.reserved, item.bid, item.pid, HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
            } else {
                CommentDetailActivity.start(itemView.getContext(), null, item.rid, null, item.pid, "", HolderCreator.PostFromType.FROM_NOTIFY.fromValue);
            }

        }

        private void showDeleteDialog(final NotifyMessage item) {
            SheetDialog dlg = new SheetDialog(activity, "提醒");
            // The only entry has id 1, and the listener ignores the id, so any selection deletes.
            dlg.addItem("删除", 1, true);
            dlg.setOnItemSelectListener(new SheetDialog.OnSheetItemSelectListener() {
                @Override
                public void onItemSelect(int id) {
                    deleteItem(item);
                }
            });
            dlg.show();
        }

        private void deleteItem(final NotifyMessage item) {
            // The DAO call runs on Schedulers.io() and the list edits run on the main thread,
            // where the adapter is changed.
            Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(NotifyDao.deleteNotify(item.owner, item.notifyId));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean result) {
                    // The returned flag is not read here; the item is removed from whichever list
                    // holds it.
                    int index = readItems.indexOf(item);
                    int index1 = unreadItems.indexOf(item);
                    if (index != -1) {
                        readItems.remove(index);
                        // A read entry's position equals its index in readItems.
                        notifyItemRemoved(index);
                    }

                    if (index1 != -1) {
                        unreadItems.remove(index1);
                        // Once the last unread entry goes, the divider at readItems.size() is
                        // removed with it, so two rows starting there are reported.
                        if (unreadItems.isEmpty()) {
                            // the check row goes with the last entry under it
                            notifyItemRangeRemoved(readItems.size(), 2);
                        } else {
                            // Both arms give index1 + 1 + readItems.size(); with 2 read entries
                            // and index1 0 the removed position is 3.
                            notifyItemRemoved(index1 + (readItems.isEmpty() ? 1 : 1 + readItems.size()));
                        }
                    }

                    if (listener != null) {
                        // Reports the total after removal, divider not counted.
                        listener.onCountChanged(readItems.size() + unreadItems.size());
                    }

                }
            }, new Action1<Throwable>() {
                // Errors are dropped, so a failed delete leaves the rows unchanged.
                @Override
                public void call(Throwable throwable) {

                }
            });

        }

        /**
         * Runs NotifyDao.markRead off the main thread and moves the item into unreadItems by
         * updateTime on success.
         */
        private void markRead(final NotifyMessage item) {
            Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(NotifyDao.markRead(item.owner, item.notifyId));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean result) {
                    // A false result leaves both lists as they were.
                    if (!result) {
                        return;
                    }
                    readItems.remove(item);
                    int index = 0;
                    // The first entry with an older updateTime gives the insert index; with [50,
                    // 30] and 40 the item goes to index 1.
                    for (int i = 0; i < unreadItems.size(); i++) { // 根据updateTime找到插入位置
                        if (item.updateTime > unreadItems.get(i).updateTime) {
                            index = i;
                            break;
                        }
                    }

                    unreadItems.add(index, item);
                    item.isRead = true;
                    // A full refresh is used because the item may change lists and shift positions
                    // on both sides of the divider.
                    notifyDataSetChanged();

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }

        private void bindHeader(final NotifyMessage item) {
            // The avatar URL is built from the creator id and avatar value.
            avatarView.setAvatarUrls(ImageUrlBuilder.buildAvatar(item.creatorId, item.creatorAvatar), "", "", false);
            avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(Rect anchorRect) {
                    avatarClickListener.onClick(avatarView);
                }
            });
            // updateTime is multiplied by 1000 before formatting, so 1000 becomes 1000000; zero
            // hides the time view and clears its text.
            timeView.setText(item.updateTime == 0L ? "" : DateFormatter.format(item.updateTime * 1000L));
            timeView.setVisibility(item.updateTime == 0L ? View.INVISIBLE : View.VISIBLE);
            PostContentView.TextSegment head = new PostContentView.TextSegment(0, item.creatorName,
                    0xff149eff, avatarClickListener);

            // Other types keep an empty tail, so only the name is shown.
            String tail = "";
            if (item.type == 1110 || item.type == 111) {
                // For likes = 3 the tail is " 等3人赞了你"; for one like it is " 赞了你".
                tail = item.likes > 1 ? " 等" + item.likes + "人" : " ";
                tail += "赞了你";
            } else if (item.type == 1010) {
                tail = " 回复了你的评论";
            } else if (item.type == 101) {
                tail = " 评论了你的帖子";
            }

            // Taps and long presses on the text are forwarded to the row listeners so the text
            // area acts like the row.
            postContentView.setContent(tail, false, 0, new PostContentView.ClickCallback() {
                @Override
                public void onLongPress() {
                    longClickListener.onLongClick(postContentView);
                }

                @Override
                public void onTap() {
                    clickListener.onClick(postContentView);
                }
            }, head);
        }

        private void bindBody(NotifyMessage item) {
            // A non-zero thumbnail id shows an image; otherwise the brief text takes its place.
            if (item.thumbnail != 0L) {
                thumbView.setVisibility(View.VISIBLE);
                briefView.setVisibility(View.GONE);
                thumbView.setWebImage(ImageUrlBuilder.buildImage(item.thumbnail, false));
            } else {
                thumbView.setVisibility(View.GONE);
                briefView.setVisibility(View.VISIBLE);
                briefView.setText(item.brief);
            }

            // The content line is hidden only when there is neither text nor an image.
            if (TextUtils.isEmpty(item.content) && !item.hasImage) {
                contentView.setVisibility(View.INVISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                // With hasImage true and null content this yields "[图片]"; without an image the
                // text gets a leading space.
                String content = item.hasImage ? "[图片]" : " ";
                content += item.content == null ? "" : item.content;
                contentView.setText(content);
            }
        }
    }

    /**
     * The divider row only shows its inflated layout; bind sets nothing.
     */
    private class CheckViewHolder extends RecyclerView.ViewHolder {

        CheckViewHolder(View itemView) {
            super(itemView);
        }

        void bind() {

        }
    }
}
