/*
 * Shows the signed-in member's card — avatar, optional badge icon, nickname, ID and a share-code
 * image — in a full-screen scroll view, and lets the user leave, share the card or save it to the
 * photo album. onCreate sets the layout, binds the views with ButterKnife, fills them from the
 * cached account info and wires the three buttons. Sharing and saving both snapshot rootView into
 * a bitmap inside a posted Runnable and write it to a file. The picture then goes either to
 * ShareManager for the picked platform or to the media scanner so it appears in the gallery. The
 * unbinder obtained in onCreate is released in onDestroy.
 */
package cn.galbelor.zuiyouLite.ui.me.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import skin.core.ThemeManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.base.util.BitmapUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.share.ShareManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.widget.popup.ShareItem;
import cn.galbelor.zuiyouLite.widget.popup.ShareSheet;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.io.File;

public class ActivitySharePersonal extends BaseActivity {
    private Unbinder binder;
    @BindView(R.id.share_personal_avatar)
    WebImageView avatarView;
    @BindView(R.id.share_personal_code)
    WebImageView code;
    @BindView(R.id.share_personal_kol)
    WebImageView kolView;
    /**
     * The whole scroll view is captured as the share image, so everything inside it ends up in the
     * picture.
     */
    @BindView(R.id.share_personal_root)
    ScrollView rootView;
    @BindView(R.id.share_personal_name)
    TextView name;
    @BindView(R.id.share_personal_id)
    TextView id;
    @BindView(R.id.share_personal_id_info)
    TextView info;


    /**
     * No extras are needed, because the screen reads everything from the account cache.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitySharePersonal.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_personal);
        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come after setContentView, since binding looks the views up in the layout just set.
        binder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binder.unbind();
    }

    private void initView() {
        bindData();
        bindClickListeners();
    }

    private void bindData() {
        // Always reads the current account's cached info; bean must be non-null here, as its
        // fields are read directly.
        MemberInfoBean bean = CacheConfig.getAccountHelper().getMemberInfo();
        avatarView.setWebImage(ImageUrlBuilder.buildAvatar(bean, true));
        // The badge is shown only when kol info exists with a non-empty iconUrl; in night mode the
        // night icon url is loaded instead.
        if (bean.kolInfo == null || TextUtils.isEmpty(bean.kolInfo.iconUrl)) {
            kolView.setVisibility(View.GONE);
        } else {
            kolView.setImageURI(ThemeManager.getInstance().isNightMode() ? bean.kolInfo.iconUrlNight : bean.kolInfo.iconUrl);
            kolView.setVisibility(View.VISIBLE);
        }
        name.setText(bean.nickName);
        String idPre = "";
        // The ID line and the info line show the same pyID text.
        id.setText(idPre + String.valueOf(bean.pyID));
        info.setText(idPre + String.valueOf(bean.pyID));
        // When no share-code url is cached, the code image keeps whatever the layout gives it.
        String codePath = CacheConfig.getAccountHelper().getShareCodeUrl();
        if (!TextUtils.isEmpty(codePath)) {
            code.setImageURI(codePath);
        }
    }

    private void bindClickListeners() {

        findViewById(R.id.share_personal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share_personal_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        findViewById(R.id.share_personal_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToAlbum();
            }
        });

    }


    /**
     * The sheet's position is passed straight on as the share type, so the order of
     * getBasicShareItems defines that mapping.
     */
    private void showShareDialog() {
        ShareSheet dialog = new ShareSheet(this);
        dialog.addFirstOptions(ShareItem.getBasicShareItems());
        dialog.setOnItemClickListener(new ShareSheet.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                shareToPlatform(position);
            }
        });
        dialog.show(false);
    }


    private void shareToPlatform(final int shareType) {
        // A fixed path, so each share overwrites the image from the previous one.
        String path = CacheConfig.getCacheSettings().getCacheDir() + "_share.jpg";

        // Posting runs the capture on the UI thread after the work already queued there, such as a
        // pending layout pass.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Unbinding in onDestroy nulls rootView; if the activity was destroyed before this
                // ran, the capture is skipped.
                if (rootView == null) {
                    return;
                }

                Bitmap bitmap = BitmapUtils.captureView(rootView);

                if (bitmap == null) {
                    return;
                }

                // The share goes ahead whatever the save result, with both the in-memory bitmap
                // and the path.
                boolean saved = BitmapUtils.saveBitmap(bitmap, path);

                if (!saved) {
                    ToastUtil.show("");
                }

                ShareManager.getInstance().shareImage(shareType, ActivitySharePersonal.this, bitmap, path);

                // Recycling frees the pixels as soon as shareImage returns; the bitmap cannot be
                // drawn after this.
                bitmap.recycle();
            }
        });
    }


    /**
     * Saves the card under a fixed name in the public DCIM folder, so each save replaces the
     * previous file.
     */
    private void saveToAlbum() {
        final File picFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "img_share_personal.jpg");
        // The earlier copy is deleted first, so the new snapshot is written fresh under the same
        // name.
        if (picFile.exists()) {
            picFile.delete();
        }
        final String filePath = picFile.getAbsolutePath();

        rootView.post(new Runnable() {
            @Override
            public void run() {

                // Unlike shareToPlatform, this Runnable has no null check on rootView before
                // capturing.
                Bitmap bitmap = BitmapUtils.captureView(rootView);
                if (bitmap == null) {
                    return;
                }

                boolean saved = BitmapUtils.saveBitmap(bitmap, filePath);
                // On a failed write the bitmap is still recycled and no scan broadcast is sent.
                if (!saved) {
                    ToastUtil.show("");
                    bitmap.recycle();
                    return;
                }

                bitmap.recycle();

                // Let the media scanner pick up the saved picture so it shows in the gallery
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picFile)));

                // Shown only after the file was written and the scan was requested.
                ToastUtil.show("\u56fe\u7247\u5df2\u4fdd\u5b58\u5230\u672c\u5730\u76f8\u518c");
            }
        });

    }


}
