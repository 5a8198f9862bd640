/*
 * Previews an audio post passed in through the launching intent, lets the user pick a cover image,
 * plays the audio and submits it as a draft. onCreate binds the views with ButterKnife before
 * init, because readIntent writes the post text into a bound view. Every click arrives at onEvent,
 * which either finishes the screen, opens the image picker, toggles playback or publishes. The
 * picker's answer comes back through onActivityResult, which stores the chosen path and redraws
 * the cover. The unbinder kept from onCreate is released in onDestroy.
 */
package cn.galbelor.zuiyouLite.ui.browse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.draft.DraftManager;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.AudioPlayer;
import cn.galbelor.zuiyouLite.ui.postdetail.voice.PlayerCallback;
import cn.galbelor.zuiyouLite.ui.publish.selectimg.MediaSelector;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.List;
import cn.galbelor.base.BaseApplication;

public class ActivityPublishPreview extends BaseActivity implements PlayerCallback {
    /**
     * onActivityResult checks for this request code to recognise the result of the image picker.
     */
    private static final int REQUEST_CODE_IMAGE_SELECT = 100;
    private Unbinder unbinder;

    /**
     * Set the first time play is tapped, after the audio has been handed to the shared player.
     * Nothing resets it, so later taps only toggle.
     */
    private boolean playing;

    private AudioBean audio;
    private String content;
    /**
     * Stays null until the user picks a cover, so showCover during init draws nothing.
     */
    private String localPath;
    @BindView(R.id.preview_cover)
    WebImageView audioCover;

    @BindView(R.id.preview_content)
    TextView audioContent;

    /**
     * Read from the theme in readIntent and handed to the image engine when the cover thumbnail
     * loads.
     */
    private Drawable placeholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_preview);
        // Binding has to come before init, because readIntent sets text on audioContent.
        unbinder = ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != unbinder) {
            unbinder.unbind();
        }
    }

    @OnClick({R.id.preview_reload, R.id.preview_media, R.id.preview_play, R.id.preview_send})
    public void onEvent(View view) {
        switch (view.getId()) {
            case R.id.preview_reload:
                finish();
                break;

            case R.id.preview_media:
                // The picker's result comes back to onActivityResult under
                // REQUEST_CODE_IMAGE_SELECT.
                MediaSelector.selectImages(this, null, 1, REQUEST_CODE_IMAGE_SELECT);
                break;

            case R.id.preview_play:
                // The first tap registers the audio and this callback with the singleton player.
                // Every tap, the first included, then calls togglePlay.
                if (!playing) {
                    AudioPlayer.getInstance().play(audio, this);
                    playing = true;
                }
                AudioPlayer.getInstance().togglePlay();
                break;
            case R.id.preview_send:
                publishDraft();
                break;
        }
    }

    private void init() {
        readIntent();
        showCover();
    }

    private void readIntent() {
        // The attribute is resolved against the application theme, not the activity theme. recycle
        // must follow, since the Android API requires a TypedArray to be released after use.
        TypedArray a = BaseApplication.__getApplication().getTheme().obtainStyledAttributes(new int[]{
                R.attr.item_placeholder
        });
        placeholder = a.getDrawable(0);
        a.recycle();

        // audio is null when the extra is absent; publishDraft checks for that before using it.
        audio = (AudioBean) getIntent().getSerializableExtra("key_post_audio");
        content = getIntent().getStringExtra("key_post_content");
        audioContent.setText(content);
    }

    private void showCover() {
        if (!TextUtils.isEmpty(localPath)) {
            SelectionSpec.getInstance().imageEngine.loadThumbnail(this, 240, placeholder, audioCover, Uri.parse("file://" + localPath));
        }
    }

    /**
     * The player callbacks are left empty, so this screen does not react to playback start or
     * progress.
     */
    @Override
    public void onPlayStart() {

    }

    @Override
    public void onProgress(int progress, float totalLengthMs) {

    }

    private void publishDraft() {
        // Publishing does nothing without audio or an audio path. Otherwise it wraps the path and
        // duration in a single LocalMedia attachment.
        if (audio != null && !TextUtils.isEmpty(audio.path)) {
            List<LocalMedia> attachs = new ArrayList<>();
            LocalMedia m = new LocalMedia();
            m.path = audio.path;
            m.duration = audio.dur;
            m.type = 3;
            attachs.add(m);
            boolean submitSuccess = DraftManager.getInstance().submitDraft("main", content, 0L, -1L, -1L, attachs);
            // If submitDraft returns false, the screen stays open and no result is set.
            if (submitSuccess) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result returns here before the request code is checked.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_IMAGE_SELECT) {
            ArrayList<ResultItem> selectedCover = data.getParcelableArrayListExtra("extra_result_selection");
            if (selectedCover == null || selectedCover.isEmpty()) {
                return;
            }
            // Only the first selected item is used as the cover.
            localPath = selectedCover.get(0).path;
            showCover();

        }
    }
}
