package cn.galbelor.zuiyouLite.ui.message.notify;

import cn.galbelor.zuiyouLite.push.notify.NotifyDao;
import cn.galbelor.zuiyouLite.push.notify.NotifyMessage;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Loads the stored notices of a member from the local database, split into read and unread.
 */
public class XNotifyModel {

    public static class NotifyGroup {
        public List<NotifyMessage> readMessages = new LinkedList<>();
        public List<NotifyMessage> unreadMessages = new LinkedList<>();
    }

    public Observable<NotifyGroup> load(final long owner) {
        return Observable.create(new Observable.OnSubscribe<NotifyGroup>() {
            @Override
            public void call(Subscriber<? super NotifyGroup> subscriber) {
                NotifyGroup group = new NotifyGroup();
                List<NotifyMessage> notifies = NotifyDao.queryNotifies(owner);
                if (notifies != null) {
                    // NotifyAdapter shows readMessages first and unreadMessages under its
                    // 以下为已读消息 row (markRead moves a notice from the first to the second), so
                    // the notices not yet read go to readMessages.
                    for (NotifyMessage notify : notifies) {
                        if (notify.isRead) {
                            group.unreadMessages.add(notify);
                        } else {
                            group.readMessages.add(notify);
                        }
                    }
                }
                subscriber.onNext(group);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
}
