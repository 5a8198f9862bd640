/*
 * Builds the long-press menu for a web page from the fragment arguments. An image hit offers
 * saving and copying; any other hit offers only copying the hit data. Saving fetches the image
 * through the Fresco pipeline and copies the downloaded file into the public DCIM folder under a
 * random name. It then asks the media scanner to index the new file.
 */
package cn.galbelor.zuiyouLite.ui.webview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.ClipboardUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.widget.bigImage.FileCacheDataSource;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.UUID;

/**
 * The menu for a long press in a web page: an image can be saved to the gallery, any link or
 * image address copied. The arguments carry "HitTestResult" (the WebView hit type) and "Data".
 */
public class WebViewTipsFragment extends DialogFragment {

    public static void show(FragmentManager fm, Bundle bundle) {
        WebViewTipsFragment fragment = new WebViewTipsFragment();
        fragment.setArguments(bundle);
        fragment.show(fm, "WebViewTipsFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle: hit type 0, which matches neither image type,
        // and null data.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final int type = args.getInt("HitTestResult");
        final String data = args.getString("Data");
        // Only these two hit types count as images; a plain link falls through to the copy-only
        // menu.
        final boolean isImage = type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        String[] items = isImage ? new String[]{"保存图片", "复制链接"} : new String[]{"复制链接"};
        return new AlertDialog.Builder(getActivity())
                .setItems(items, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Index 0 means save only in the image menu; for example, an image with
                        // which 1, or a link with which 0, both copy.
                        if (isImage && which == 0) {
                            saveImage(data);
                        } else {
                            ClipboardUtil.copy(data);
                            ToastUtil.show("已复制");
                        }
                    }
                })
                .create();
    }

    private static void saveImage(String url) {
        // A long press without data gives nothing to fetch.
        if (url == null) {
            return;
        }
        // Callbacks run on the shared thread pool's executor, so the file copy happens off the
        // main thread.
        Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), true).subscribe(new FileCacheDataSource(Uri.parse(url)) {
            @Override
            protected void onDownloaded(File file) {
                try {
                    // A random UUID name keeps repeated saves of the same image from overwriting
                    // each other; the file always gets the .jpg suffix.
                    File dstFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), UUID.randomUUID().toString() + ".jpg");
                    FileUtils.copyFile(file, dstFile);
                    // The scan broadcast makes the copied file appear in the gallery; it uses the
                    // application context, so it does not rely on the fragment.
                    BaseApplication.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dstFile)));
                    ToastUtil.show("已保存到相册");
                } catch (Exception e) {
                    ToastUtil.show("保存失败");
                }
            }

            @Override
            protected void onProgress(int progress) {
            }

            @Override
            protected void onFailed(Throwable cause) {
                ToastUtil.show("保存失败");
            }
        }, CacheConfig.getThreadPool().getExecutor());
    }
}
