package cn.galbelor.zuiyouLite.common.share;

import android.net.Uri;
import android.text.TextUtils;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.account.share.ShareLogo;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.memory.CommonEventRegistrar;
import cn.galbelor.zuiyouLite.widget.bigImage.BigImageLoader;
import cn.galbelor.zuiyouLite.widget.bigImage.DownloadCallbacks;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class IconLoader {

    public static void loadIcon(final String url, final ShareTask.IconCallback onIconReady) {
        // This answer runs synchronously on the caller's thread, before any scheduler is involved.
        if (TextUtils.isEmpty(url)) {
            if (onIconReady != null) {
                onIconReady.onIconReady(ShareLogo.getShareLogoPath());
            }
            return;
        }

        Observable.unsafeCreate(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emitFile((Subscriber) o);

            }

            public void emitFile(Subscriber<? super File> subscriber) {
                ImageRequest imageRequest = ImageRequest.fromUri(url);
                // Runs on an io thread because of subscribeOn, which keeps the cache lookup off
                // the caller's thread.
                File file = CommonEventRegistrar.getCachedFile(imageRequest);
                subscriber.onNext(file);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // If the cache lookup fails, the icon is downloaded instead.
                cacheAndCopy(url, onIconReady);
            }

            @Override
            public void onNext(Object o) {
                File file = (File) o;
                handleFile(file);
            }

            public void handleFile(File file) {
                // Only an empty path is handed straight to the callback; any other path triggers a
                // download and copy.
                String path = file.getAbsolutePath();
                if (TextUtils.isEmpty(path)) {
                    if (onIconReady != null) {
                        onIconReady.onIconReady(path);
                    }
                } else {
                    cacheAndCopy(url, onIconReady);
                }
            }
        });
    }

    private static void cacheAndCopy(final String url, final ShareTask.IconCallback onIconReady) {
        // The URL's hashCode serves as the download id, so the same URL always maps to the same
        // id.
        BigImageLoader.getInstance(AppController.getAppContext()).download(url.hashCode(), Uri.parse(url), new DownloadCallbacks.SimpleCallback() {
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                copyToDownloads(file);
            }

            private void copyToDownloads(File file) {
                try {
                    // The copy goes into the configured download directory under the downloaded
                    // file's name. The copy's path, not the original's, is what the callback
                    // receives.
                    File copy = new File(CacheConfig.getCacheSettings().getDownloadPath(), file.getName());
                    FileUtils.copy(file, copy);
                    if (onIconReady != null) {
                        onIconReady.onIconReady(copy.getAbsolutePath());
                    }
                } catch (Exception e) {
                    // A copy failure is reported as a null path, which ShareTask replaces with the
                    // default logo.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    if (onIconReady != null) {
                        onIconReady.onIconReady(null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A download failure also reports null rather than the default logo path.
                if (onIconReady != null) {
                    onIconReady.onIconReady(null);
                }
            }
        });
    }
}
