/*
 * Runs the screen for writing a new post: text goes in an EditText, either images or a single
 * video go in a SelectLocalMediaView, and a topic id must be non-zero before sending. Intent
 * extras set the starting topic, the media and needMove. When the intent brings no media, the
 * saved EditRecord draft restores the text, the media files that still exist and the topic. Topic
 * and media pickers report back through onActivityResult, which updates the views, topicId and the
 * draft record, and for some request codes calls publish again. publish hands the content, topicId
 * and converted media to DraftManager and finishes; onBackPressed either clears the draft or asks
 * whether to keep it.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import skin.core.ThemeManager;
import theme.core.widget.helper.SkinViewHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.aop.permission.PermissionCallback;
import cn.galbelor.aop.permission.PermissionItem;
import cn.galbelor.aop.permission.PermissionManager;
import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.topic.TopicDetailApi;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.draft.DraftManager;
import cn.galbelor.zuiyouLite.draft.UploadView;
import cn.galbelor.zuiyouLite.draft.entity.EditRecord;
import cn.galbelor.zuiyouLite.draft.store.EditRecordStore;
import cn.galbelor.zuiyouLite.event.FollowChangeEvent;
import cn.galbelor.zuiyouLite.report.reporter.BackReporter;
import cn.galbelor.zuiyouLite.report.reporter.PermissionReporter;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.MediaConverter;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.SimplePressListener;
import cn.galbelor.zuiyouLite.ui.postdetail.weight.TouchListenerLayout;
import cn.galbelor.zuiyouLite.ui.publish.selectimg.MediaSelector;
import cn.galbelor.zuiyouLite.ui.publish.selecttopic.ActivitySelectTopic;
import cn.galbelor.zuiyouLite.ui.publish.selectvideo.ActivitySelectCover;
import cn.galbelor.zuiyouLite.ui.publish.selectvideo.ActivityVideoPreview;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;
import cn.galbelor.zuiyouLite.widget.popup.ProgressHud;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;
import com.solvevio.liveeventbus.LiveEventBus;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.BasePreviewActivity;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;
import com.zhihu.matisse.thumbnail.ThumbnailManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import skin.base.res.core.SkinManager;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Views are bound by ButterKnife in onCreate and unbound in onDestroy, which is why several
 * callbacks check a view for null before using it.
 */
public class ActivityPublishNewPost extends BaseActivity {

    @BindView(R.id.publish_post_close)
    View close;
    @BindView(R.id.publish_post_send)
    ImageView send;
    @BindView(R.id.publish_post_icon_view)
    PublishIconView publishIconView;
    @BindView(R.id.publish_post_topic_name)
    TextView topicNameView;
    @BindView(R.id.publish_post_local_media)
    SelectLocalMediaView localMediaView;
    @BindView(R.id.publish_post_touch_view)
    TouchListenerLayout touchListenerLayout;
    @BindView(R.id.publish_post_edit)
    EditText editText;
    @BindView(R.id.view_divider)
    ImageView dividerView;
    @BindView(R.id.topic_hint)
    View topicHint;
    @BindView(R.id.topic_guide_layout)
    View topic_guide_layout;
    @BindView(R.id.topic_guide_text)
    TextView topic_guide_text;
    @BindView(R.id.topic_guide_close)
    View topic_guide_close;

    /**
     * Recomputed by updateSendState after every text change and every media deletion; the send
     * button ignores taps while it is false.
     */
    private boolean sendEnabled;

    /**
     * Read from the intent: openBlank passes true and openForTopic passes false. publish reads it
     * to post a FollowChangeEvent on "publish_new_post_pass".
     */
    private boolean needMove = false;   //发布成功后是否发送发帖事件

    private Unbinder unbinder;

    /**
     * Kept so onDestroy can unsubscribe a pending topic-creation request before the views are
     * unbound.
     */
    private Subscription createTopicSubscription;

    /**
     * Zero means no topic is chosen, and publish then opens the topic picker instead of sending.
     * Set from the intent, the draft, the picker results or the createTopic response.
     */
    private long topicId;//话题id
    public TopicInfoBean topicInfo;//跳转此页携带的话题信息


    /**
     * loadIntentData reads these extras back under the same keys. A null results list makes it
     * fall through to the saved draft.
     */
    public static void open(Context context, TopicInfoBean topic, ArrayList<ResultItem> results, boolean needMove) {
        Intent intent = new Intent(context, ActivityPublishNewPost.class);
        intent.putExtra("key_topic_info_bean", topic);
        intent.putExtra("key_need_move", needMove);
        intent.putParcelableArrayListExtra("key_result_item_list", results);
        context.startActivity(intent);
    }

    /**
     * Presets the topic with no media and needMove false.
     */
    public static void openForTopic(Context context, TopicInfoBean topic) {
        open(context, topic, null, false);
    }

    /**
     * No topic and no media, with needMove true, so a successful publish posts the
     * FollowChangeEvent.
     */
    public static void openBlank(Context context) {
        open(context, null, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SkinViewHelper.setCursorDrawable(R.drawable.text_cursor_drawable_red);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_new_post);
        // Binding has to come before bindListeners and loadIntentData, because both dereference
        // the bound views.
        unbinder = ButterKnife.bind(this);
        bindListeners();
        loadIntentData();
        applyDividerTheme();
    }

    private void applyDividerTheme() {
        // Only night mode replaces the divider drawable; otherwise the layout's own drawable
        // stays.
        if (ThemeManager.getInstance().isNightMode()) {
            final int color_cb1 = SkinManager.getInstance().getColor(R.color.CB_1);
            dividerView.setImageDrawable(new ColorDrawable(color_cb1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus and the soft keyboard are requested on the main thread 100 ms after resume. The
        // null check covers views that were unbound before the task runs.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (editText != null) {//编辑框聚焦
                    editText.setFocusable(true);
                    editText.requestFocus();
                    KeyboardUtils.showSoftInput(editText, ActivityPublishNewPost.this);
                }
            }
        }, 100L, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the icon view's hot popup whenever the screen is paused.
        if (publishIconView != null)
            publishIconView.hideHotPopup();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending createTopic call so its callback cannot run against views after the
        // unbind on the next line.
        if (createTopicSubscription != null)
            createTopicSubscription.unsubscribe();
        unbinder.unbind();
        super.onDestroy();
    }

    private void bindListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackReporter.reportBack("cancel_post");
                onBackPressed();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until updateSendState enables sending; the click is reported
                // only after publish has been called.
                if (sendEnabled) {
                    publish();
                    BackReporter.reportBack("click_send");
                }
            }
        });
        //底部按钮
        publishIconView.setIconType(PublishIconView.IconType.VIDEO, PublishIconView.IconType.PICTURE);
        // Both icons first request storage permission; only after it is granted does the icon type
        // choose the picker.
        publishIconView.setIconViewClickListener(new PublishIconView.IconClickListener() {
            @Override
            public void onIconClick(final PublishIconView.IconType iconType) {
                // A failure while reporting is only logged, so it never blocks the permission
                // request below.
                try {
                    BackReporter.reportBack(iconType == PublishIconView.IconType.PICTURE ? "select_photo" : "select_video");
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                PermissionItem permissionItem = new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .settingText("去设置").deniedMessage("开启存储权限才能选图和视频").runIgnorePermission(false)
                        .needGotoSetting(true);
                PermissionManager.with(ActivityPublishNewPost.this).request(permissionItem, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        try {
                            // A null list from the media view becomes an empty list, so the size
                            // checks and loops below work either way.
                            List<ResultItem> selection = localMediaView.getResultItemList() == null ?
                                    new ArrayList<ResultItem>() : localMediaView.getResultItemList();

                            // Images and video cannot be mixed. For example, a selection of
                            // [video/mp4] shows a toast and returns, so neither the picker nor the
                            // permit_media report runs.
                            if (iconType == PublishIconView.IconType.PICTURE) {
                                if (selection.size() > 0) {
                                    for (ResultItem item : selection) {
                                        if (item.mimeType.startsWith("video")) {
                                            ToastUtil.show("不能同时插入图片和视频");
                                            return;
                                        }
                                    }
                                }
                                // The picker starts from the current selection, and its result
                                // comes back to onActivityResult under request code 100.
                                MediaSelector.selectImages(ActivityPublishNewPost.this, selection, 9, 100);

                            } else if (iconType == PublishIconView.IconType.VIDEO) {
                                if (selection.size() > 0) {
                                    for (ResultItem item : selection) {
                                        // Both the "image" and the "img" prefix count as pictures
                                        // here.
                                        if (item.mimeType.startsWith("image") || item.mimeType.startsWith("img")) {
                                            ToastUtil.show("无法同时插入视频和图片");
                                            return;
                                        }
                                    }
                                }

                                // Only the first selected item, or null when nothing is selected,
                                // goes to the video picker; its result comes back under request
                                // code 101.
                                MediaSelector.selectVideo(ActivityPublishNewPost.this, (selection.isEmpty() ? null : selection.get(0)), 101);
                            }

                            PermissionReporter.getInstance().updatePermission("permit_media", true);
                        } catch (Exception e) {
                            ToastUtil.show("请开启存储权限");
                        }
                    }

                    @Override
                    public void permissionDenied() {
                        ToastUtil.show("拒绝权限无法选择照片或视频");
                        PermissionReporter.getInstance().updatePermission("permit_media", false);
                    }
                });
            }
        });
        //话题名称点击
        topicNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 only changes the topic; onActivityResult stores it without
                // publishing.
                openTopicSelect(1);
                try {
                    BackReporter.reportBack("select_topic");
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });

        //选中的图片或视频
        localMediaView.setOnSelectMediaClickListener(new SelectLocalMediaView.SelectMediaClickListener() {
            @Override
            public void onMediaClick(ResultItem item, int clickPosition) {
                // A clickPosition of 0 opens the multi-item preview of the whole selection; any
                // other value opens ActivityVideoPreview for the tapped item.
                if (clickPosition == 0) {
                    List<ResultItem> selection = localMediaView.getResultItemList() == null
                            ? new ArrayList<ResultItem>() : localMediaView.getResultItemList();
                    ArrayList<Item> itemList = new ArrayList<>();

                    // The tapped item is converted once and reused, so the list entry with the
                    // matching id and the extra_item extra are the same Item. The other entries
                    // get fresh Items built with the same zero arguments.
                    Item clickItem = new Item(item.id, item.mimeType, item.path, 0, item.width, item.height, 0, 0);
                    for (ResultItem tmp : selection) {
                        if (tmp.id == item.id) {
                            itemList.add(clickItem);
                        } else {
                            itemList.add(new Item(tmp.id, tmp.mimeType, tmp.path, 0, tmp.width, tmp.height, 0, 0));
                        }
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("state_selection", itemList);

                    Intent intent = new Intent(ActivityPublishNewPost.this, SelectedPreviewActivity.class);
                    intent.putExtra("extra_default_bundle", bundle);
                    intent.putExtra("extra_item", clickItem);

                    // Request code 5 returns the selection as changed in the preview;
                    // onActivityResult uses it to replace the media list when it is non-empty.
                    startActivityForResult(intent, 5);
                } else {//视频预览
                    // An empty path is refused here, before the preview opens.
                    if (TextUtils.isEmpty(item.path)) {
                        ToastUtil.show("视频文件路径不正确，请重新选择");
                        return;
                    }

                    ActivityVideoPreview.open(ActivityPublishNewPost.this, item);
                }
            }

            @Override
            public void onEditClick(ResultItem item) {
                // Null items are ignored; only the item's path is passed to the cover screen.
                if (item == null)
                    return;

                ActivitySelectCover.open(ActivityPublishNewPost.this, item.path);
            }

            @Override
            public void onDeleted() {
                // Deleting the last media item can disable sending if the text is empty or only
                // spaces.
                updateSendState();
            }

            @Override
            public void onPictureAddClick() {//添加图片
                // The add tile goes through openCamera. It refuses when a video is selected and
                // otherwise opens the image picker.
                openCamera();
            }
        });

        //点击事件透传
        touchListenerLayout.setOnPressListener(new SimplePressListener() {
            @Override
            public void onPressDown() {
                super.onPressDown();
                // Touching the layout hides the keyboard only while no media is selected.
                if (localMediaView != null && localMediaView.isEmptySelection()) {
                    KeyboardUtils.hideSoftInput(ActivityPublishNewPost.this);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates the send state, including deletions that leave only
                // spaces.
                updateSendState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The EditText colours are read from the current skin once, when the listeners are bound.
        editText.setBackgroundColor(SkinManager.getInstance().getColor(R.color.CB));
        editText.setTextColor(SkinManager.getInstance().getColor(R.color.CT_1));
        editText.setHintTextColor(SkinManager.getInstance().getColor(R.color.CT_6));

        topic_guide_close.setOnClickListener(new View.OnClickListener() {//关闭提示
            @Override
            public void onClick(View v) {
                // Only hides the guide. Its text stays in topic_guide_text and is still saved with
                // the draft in onBackPressed.
                topic_guide_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * An empty or null guide also clears the text, so onBackPressed then saves an empty guide
     * rather than an old one.
     */
    private void showTopicGuide(String topicGuide) {
        if (TextUtils.isEmpty(topicGuide)) {
            topic_guide_text.setText("");
            topic_guide_layout.setVisibility(View.GONE);
        } else {
            topic_guide_text.setText(topicGuide);
            topic_guide_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draft being edited, shared by loadIntentData, onActivityResult, createTopic and
     * onBackPressed; each creates it when it is null. It stays null after loadIntentData when the
     * intent supplied media, because the method returns before the draft step.
     */
    EditRecord editRecord;

    private void loadIntentData() {
        // Defaults to false when the extra is absent.
        needMove = getIntent().getBooleanExtra("key_need_move", false);

        topicInfo = (TopicInfoBean) getIntent().getSerializableExtra("key_topic_info_bean");
        // The intent topic is applied first; the draft below may replace both the shown name and
        // the id.
        if (topicInfo != null) {
            topicNameView.setText(topicInfo.topicName);//设置话题文字
            topicId = topicInfo.topicID;

            topicHint.setVisibility(View.GONE);//隐藏话题提示
            //提示
            showTopicGuide(topicInfo.guide);
        } else {
            topicId = 0;
            topicHint.setVisibility(View.VISIBLE);
        }

        // getInstance is called for its effect with this context; the return value is not used.
        ThumbnailManager.getInstance(this);
        //跳转本页的时候带的选中的媒体
        ArrayList<ResultItem> selectedResultItems = getIntent().getParcelableArrayListExtra("key_result_item_list");
        // Intent media take priority over the draft. The method returns here, so the draft's text,
        // media and topic are never loaded.
        if (selectedResultItems != null && !selectedResultItems.isEmpty() && localMediaView != null) {
            ResultItem item = selectedResultItems.get(0);
            if (item == null)
                return;

            // The Item is built only to call isVideo on the first result. setMediaList then gets 1
            // for video and 0 otherwise, the same modes the picker results use.
            Item mItem = new Item(item.id, item.mimeType, item.path, 0, item.width, item.height, 0, 0);
            localMediaView.setMediaList(selectedResultItems, mItem.isVideo() ? 1 : 0);
            return;
        }
        //草稿箱
        try {
            // Errors while restoring the draft are logged, and the screen keeps whatever was
            // applied before the failure.
            editRecord = EditRecordStore.getInstance().getEditRecord();
            if (editRecord != null) {
                //输入内容
                if (!TextUtils.isEmpty(editRecord.getContent())) {
                    editText.setText(editRecord.getContent());
                    // Puts the cursor at the end of the restored text.
                    editText.setSelection(editRecord.getContent().length());
                }
                //上次选中的媒体，去掉文件已不存在的
                List<ResultItem> selection = editRecord.getResultItemList();
                if (selection != null) {
                    // Items whose file no longer exists are removed from the draft's list in
                    // place. For example, three saved images with one deleted from disk restore as
                    // two.
                    Iterator<ResultItem> iterator = selection.iterator();
                    while (iterator.hasNext()) {
                        File file = new File(iterator.next().path);
                        if (!file.exists()) {
                            iterator.remove();
                        }
                    }
                }

                // The display mode comes from the first remaining item's mime type; a null mime
                // type skips restoring the media.
                if (selection != null && !selection.isEmpty() && selection.get(0).mimeType != null)
                    localMediaView.setMediaList(selection, selection.get(0).mimeType.startsWith("video") ? 1 : 0);
                //话题
                String topic = editRecord.getTopicStr();
                if (!TextUtils.isEmpty(topic)) {
                    topicNameView.setText(topic);
                    String topicGuide = editRecord.getTopicGuide();
                    showTopicGuide(topicGuide);
                }
                // The draft's topic id replaces the intent's. Only when it is 0 does the intent
                // topic apply: draft id 0 with intent topic 25 gives 25, plus the intent's name
                // and guide.
                topicId = editRecord.getTopicId();
                if (topicId == 0 && topicInfo != null) {//草稿箱没有，就使用intent带来的
                    if (!TextUtils.isEmpty(topicInfo.topicName)) {
                        topicNameView.setText(topicInfo.topicName);//设置话题文字
                        showTopicGuide(topicInfo.guide);
                    }
                    topicId = topicInfo.topicID;
                }
                if (topicId == 0) //没有话题
                    topicHint.setVisibility(View.VISIBLE);
                else//选择了话题
                    topicHint.setVisibility(View.GONE);
            } else {
                // No saved draft exists, so an empty one is started for later results to fill.
                editRecord = new EditRecord();//重新建个草稿
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Sending is enabled when the text has any character other than a plain space, or when any
     * media is selected. For example, "   " with no media disables it and "  a" enables it; the
     * icon is swapped to match.
     */
    private void updateSendState() {
        String text = editText.getText().toString();
        List<ResultItem> selection = localMediaView == null ? null : localMediaView.getResultItemList();
        sendEnabled = (text.length() > 0 && !isBlank(text)) || (selection != null && !selection.isEmpty());
        send.setImageResource(sendEnabled ? R.mipmap.icon_publish_send_t : R.mipmap.icon_publish_send_f);
    }

    /**
     * Only the space character counts as blank, so tabs and newlines make a string non-blank. An
     * empty string returns true.
     */
    private boolean isBlank(String s) {
        boolean result = true;
        char[] chars = s.toCharArray();
        for (char c : chars) {
            if (c != ' ') {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Checks in order: a topic is chosen, then the phone binding via CertifyChecker, then either
     * topic creation or the upload submission.
     */
    private void publish() {
        String content = editText.getText().toString();//内容
        List<ResultItem> selection = localMediaView == null ? null : localMediaView.getResultItemList();//媒体
        // A missing topic sends the user to the picker with request code 4, and that result
        // handler calls publish again.
        if (topicId == 0) {
            openTopicSelect(4);//未选择话题，不给送
        } else {
            // When checkPhoneBind returns false, nothing is sent from this call.
            if (CertifyChecker.checkPhoneBind(this, "home_tab", 1)) {
                // createTopic's success handler sets topicId to the server's id and calls publish
                // again. That call submits unless the returned id is also 10011.
                if (topicId == 10011) {//新话题，则创建
                    createTopic();
                } else {//开始上传流程
                    //移除草稿
                    EditRecordStore.getInstance().clearEditRecord();

                    // The stored draft was cleared on the line before. If submitDraft returns
                    // false, the screen stays open and no event is posted.
                    if (DraftManager.getInstance().submitDraft(
                            "main", content, topicId, -1L, -1L, MediaConverter.toLocalMediaList(selection))) {
                        if (needMove)
                            LiveEventBus.get().with("publish_new_post_pass").post(new FollowChangeEvent());
                        // Resets the shared UploadView.folded flag before the screen finishes.
                        UploadView.folded = false;
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Creates a topic named after the current topic text. The request runs on the io scheduler
     * with callbacks on the main thread; an empty name returns without any request.
     */
    private void createTopic() {
        if (topicNameView == null || topicNameView.getText() == null || TextUtils.isEmpty(topicNameView.getText().toString())) {
            return;
        }

        createTopicSubscription = new TopicDetailApi().createTopic(topicNameView.getText().toString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Request errors only show the exception message. topicId keeps its value, so the
                // next send tries to create the topic again.
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onNext(Object response) {
                // Every emitted value is cast to a fastjson JSONObject.
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject jsonObject) {
                // Success needs a non-null "topic" object. It is parsed into TopicInfoBean, and
                // its id, name and guide are saved to the draft before publish runs again.
                if (jsonObject != null && jsonObject.getJSONObject("topic") != null && !TextUtils.isEmpty(jsonObject.getJSONObject("topic").toJSONString())) {
                    TopicInfoBean topicInfoBean = JSONObject.parseObject(jsonObject.getJSONObject("topic").toJSONString(), TopicInfoBean.class);
                    if (topicInfoBean != null) {
                        topicId = topicInfoBean.topicID;
                        if (editRecord == null) {
                            editRecord = new EditRecord();
                        }
                        editRecord.setTopicId(topicInfoBean.topicID);
                        editRecord.setTopicStr(topicInfoBean.topicName, topicInfoBean.guide);
                        EditRecordStore.getInstance().saveEditRecord(editRecord);
                        publish();
                    }
                } else {
                    ToastUtil.show("新话题创建失败");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Media counts when the list is non-empty. Content counts for any text, spaces included,
        // which is looser than updateSendState.
        boolean hasMedia = localMediaView != null && localMediaView.getResultItemList() != null && !localMediaView.getResultItemList().isEmpty();
        boolean hasContent = editText != null && !TextUtils.isEmpty(editText.getText());
        // With nothing to keep, the stored draft is cleared without asking.
        if (!hasMedia && !hasContent) {
            EditRecordStore.getInstance().clearEditRecord();
            finish();
        } else {
            new ConfirmDialog.ConfirmDialogBuilder(this, "提示", "将此次编辑保留？")
                    .setConfirmButton("保留", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "Keep" saves the text, the current media list, the shown topic name
                            // and guide and topicId, then finishes.
                            if (editRecord == null) {
                                editRecord = new EditRecord();
                            }

                            editRecord.setContent(editText.getText().toString());

                            List<ResultItem> selection = localMediaView == null ? null : localMediaView.getResultItemList();
                            editRecord.setResultItemList(selection);

                            if (topicNameView != null && topic_guide_text != null) {
                                String topic = topicNameView.getText().toString();
                                String guide = topic_guide_text.getText().toString();
                                // The topic string is written only when a name is shown, so an
                                // empty name leaves the draft's earlier topic string in place.
                                if (!TextUtils.isEmpty(topic)) {
                                    editRecord.setTopicStr(topic, guide);
                                }
                            }
                            editRecord.setTopicId(topicId);

                            EditRecordStore.getInstance().saveEditRecord(editRecord);
                            finish();
                        }
                    }).setCancelButton("不保留", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Discard" clears the stored draft and finishes; the editRecord field itself
                    // is left as it is.
                    EditRecordStore.getInstance().clearEditRecord();
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and null data are ignored for every request code.
        if (resultCode != RESULT_OK || data == null)
            return;

        // Codes 1 and 4 both put the returned topic name, guide and id into the views and the
        // saved draft; only code 4 then calls publish.
        if (requestCode == 1) {//非建立新话题的跳转
            String topic = data.getStringExtra("key_topic_name");
            String guide = data.getStringExtra("key_topic_guide");

            if (editRecord == null) {
                editRecord = new EditRecord();
            }
            // Name, guide and draft topic string are set only while publishIconView is bound.
            // topicId and the draft id are updated either way.
            if (publishIconView != null) {
                topicNameView.setText(topic);
                showTopicGuide(guide);

                topicHint.setVisibility(View.GONE);
                editRecord.setTopicStr(topic, guide);
            }
            // A missing key_topic_id gives 0, which leaves the post without a topic.
            topicId = data.getLongExtra("key_topic_id", 0);
            editRecord.setTopicId(topicId);
            EditRecordStore.getInstance().saveEditRecord(editRecord);

            BackReporter.reportBackFromTopic(topicId, topic);
        } else if (requestCode == 4) {//发布时未选话题，选择后继续发布
            String topic = data.getStringExtra("key_topic_name");
            String guide = data.getStringExtra("key_topic_guide");

            if (editRecord == null) {
                editRecord = new EditRecord();
            }
            if (publishIconView != null) {
                topicNameView.setText(topic);
                showTopicGuide(guide);

                topicHint.setVisibility(View.GONE);
                editRecord.setTopicStr(topic, guide);
            }
            topicId = data.getLongExtra("key_topic_id", 0);
            editRecord.setTopicId(topicId);
            EditRecordStore.getInstance().saveEditRecord(editRecord);

            // Publishing continues right after the topic is saved. If the returned id is 0,
            // publish opens the picker again with code 4.
            publish();
            BackReporter.reportBackFromTopic(topicId, topic);
        } else if (requestCode == 100) {//选择图片的跳转
            // The picked images replace the whole media list in image mode (0) and are saved to
            // the draft store at once.
            List<ResultItem> results = MediaSelector.obtainResult(data);
            if (localMediaView != null) {
                localMediaView.setMediaList(results, 0);
            }
            if (editRecord == null) {
                editRecord = new EditRecord();
            }
            editRecord.setResultItemList(results);
            EditRecordStore.getInstance().saveEditRecord(editRecord);

            // Reports the picked count with type "image".
            BackReporter.reportBackFromMedia(results.size(), "image");

        } else if (requestCode == 101) {//选择视频的跳转
            List<ResultItem> results = MediaSelector.obtainResult(data);
            // Each returned item whose mime type is empty or lacks "video" is relabelled
            // video/mp4, so the media view and the draft treat the whole list as video.
            if (results != null && results.size() > 0) {
                //非视频的mime type统一设为video/mp4
                for (ResultItem item : results) {
                    if (item != null && TextUtils.isEmpty(item.mimeType) || !item.mimeType.contains("video")) {
                        item.mimeType = "video/mp4";
                    }
                }
            }

            if (localMediaView != null) {
                // Mode 1 shows the list as a video.
                localMediaView.setMediaList(results, 1);
            }

            if (editRecord == null) {
                editRecord = new EditRecord();
            }
            editRecord.setResultItemList(results);
            EditRecordStore.getInstance().saveEditRecord(editRecord);
            BackReporter.reportBackFromMedia(results.size(), "video");

        } else if (requestCode == 10) {//视频封面选择的跳转
            // The cover path is set on the first item of the draft's list, or of the view's list
            // when the draft has none, and that item is then pushed to the view. Nothing happens
            // when neither has a list.
            String coverPath = data.getStringExtra("key_cover_path");

            ResultItem selectedItem;
            List<ResultItem> items = (editRecord == null || editRecord.getResultItemList() == null)
                    ? (localMediaView == null ? null : localMediaView.getResultItemList())
                    : editRecord.getResultItemList();
            if (items == null)
                return;
            if (items.size() > 0) {
                selectedItem = items.get(0);

                selectedItem.thumbnailPath = coverPath;
                // Only the media view gets the updated item; the draft store is not saved here.
                localMediaView.setSelectedItem(selectedItem);
            }
        } else if (requestCode == 5) {//点击已选图片预览后的返回
            if (localMediaView == null)
                return;

            // The preview result is converted back to ResultItems; an empty or missing list keeps
            // the current selection.
            List<ResultItem> results = BasePreviewActivity.dispatchDataToItemList(data);
            if (results == null || results.isEmpty()) return;
            localMediaView.setMediaList(results, 0);

        } else if (requestCode == 11101) {
            // Shows a progress overlay for 400 ms, then dismisses it and runs publish again, which
            // re-checks the topic and the phone binding.
            ProgressHud.show(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressHud.dismiss(ActivityPublishNewPost.this);
                    publish();
                }
            }, 400L);

        }
    }

    /**
     * Code 1 only picks a topic and code 4 picks and then publishes, as handled in
     * onActivityResult.
     */
    private void openTopicSelect(int code) {
        ActivitySelectTopic.start(this, code);
    }

    /**
     * With nothing selected, the image picker opens directly without a permission request. With a
     * selection, any video blocks it; otherwise camera, audio and storage permissions are
     * requested first.
     */
    private void openCamera() {
        List<ResultItem> selection = localMediaView == null ? null : localMediaView.getResultItemList();
        if (selection != null && !selection.isEmpty()) {//有选中
            for (ResultItem item : selection) {
                // A video anywhere in the selection stops here with a toast, so images and a video
                // never share the list.
                if (item.mimeType.startsWith("video")) {
                    ToastUtil.show("最多只能选择一个视频");
                    return;
                }
            }

            PermissionItem permissionItem = new PermissionItem(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .settingText("去设置").deniedMessage("开启以下权限才能正常拍摄").runIgnorePermission(false)
                    .needGotoSetting(true);
            PermissionManager.with(this).request(permissionItem, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    try {
                        // Results come back under request code 100, like the picture icon,
                        // starting from the current selection.
                        MediaSelector.selectImages(ActivityPublishNewPost.this, selection, 9, 100);
                        PermissionReporter.getInstance().updatePermission("permit_media", true);
                    } catch (Exception e) {
                        ToastUtil.show("请开存储权限");
                    }
                }

                @Override
                public void permissionDenied() {
                    ToastUtil.show("拒绝权限无法选择照片或视频");
                    PermissionReporter.getInstance().updatePermission("permit_media", false);
                }
            });

        } else {//未选中
            MediaSelector.selectImages(ActivityPublishNewPost.this, null, 9, 100);
        }
    }
}
