/*
 * Uploads a media file in a single multipart request through ConvertApi and keeps a
 * SharedPreferences map from the file's MD5 to the returned uri. Callers check isImageUploaded or
 * isVideoUploaded first and on a hit skip the upload, since describe fills the LocalMedia from the
 * stored uri just as a fresh upload would. prepare must run before those checks, because
 * isUploaded reads the map without opening it; record opens it itself.
 */
package cn.galbelor.zuiyouLite.upload;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.support.v4.util.Pair;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.upload.ConvertApi;
import cn.galbelor.zuiyouLite.data.LocalMedia;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.MultipartBody;

/**
 * Direct (one request) upload of a file, and a record of the files already uploaded, by MD5, so
 * the same file is not sent twice. Calls block; they run on the uploader's worker thread.
 */
public class UploadRecordStore {

    private static final String PREFS = "upload_record";

    private SharedPreferences records;
    private final ConvertApi convertApi = new ConvertApi();

    public void prepare() {
        if (records == null) {
            records = BaseApplication.getAppContext().getSharedPreferences(PREFS, 0);
        }
    }

    public boolean isVideoUploaded(LocalMedia media) throws IOException {
        return isUploaded(media, "video");
    }

    public boolean isImageUploaded(LocalMedia media) throws IOException {
        return isUploaded(media, "img");
    }

    public void uploadVideo(LocalMedia media, ProgressListener listener) throws Exception {
        upload(media, "video", listener);
        // the picked cover (a picker's thumbnail may be the video itself) goes up with the video
        if (!TextUtils.isEmpty(media.thumbPath) && !media.thumbPath.equals(media.path)) {
            File cover = new File(media.thumbPath);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", cover.getName(), new FileRequestBody(cover, null));
            // The cover is sent with no listener, so progress covers only the video; its uri lands
            // in videoThumbUrl, not in media.uri.
            JSONObject result = convertApi.upload(part, "img").toBlocking().first();
            media.videoThumbUrl = result == null ? null : result.getString("uri");
        }
    }

    public void uploadImage(LocalMedia media, ProgressListener listener) throws Exception {
        upload(media, "img", listener);
    }

    private boolean isUploaded(LocalMedia media, String resType) throws IOException {
        // The whole file is read to hash it, so a lookup costs as much I/O as the file's size; a
        // missing file makes FileInputStream throw.
        String md5 = fileMd5(new File(media.path));
        String uri = records.getString(md5, null);
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        describe(media, resType, md5, uri);
        return true;
    }

    private void upload(LocalMedia media, String resType, ProgressListener listener) throws Exception {
        File file = new File(media.path);
        if (!file.exists()) {
            UploadException e = new UploadException("文件不存在");
            // Marked not to retry: a missing file cannot succeed by any upload route.
            e.isNeedRetry = false;
            throw e;
        }
        // The hash is taken before the upload so the record can be written as soon as a uri comes
        // back.
        String md5 = fileMd5(file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), new FileRequestBody(file, listener));
        JSONObject result = convertApi.upload(part, resType).toBlocking().first();
        String uri = result == null ? null : result.getString("uri");
        // A null response or an empty uri is a failure; isNeedRetry stays true so another route
        // may try.
        if (TextUtils.isEmpty(uri)) {
            throw new UploadException("上传失败");
        }
        record(md5, uri);
        describe(media, resType, md5, uri);
    }

    void record(String md5, String uri) {
        prepare();
        records.edit().putString(md5, uri).apply();
    }

    /**
     * Fills what the convert step sends for an uploaded file.
     */
    static void describe(LocalMedia media, String resType, String md5, String uri) {
        media.uri = uri;
        media.resId = uri;
        media.md5 = md5;
        media.resType = resType;
        media.fmt = MediaUtils.getFileExtension(media);
        // Images only: existing positive dimensions are kept, and the size is read from the file
        // just when one of them is zero or negative; if MediaUtils returns null they stay as they
        // were.
        if ("img".equals(resType) && (media.width <= 0 || media.height <= 0)) {
            Pair<Integer, Integer> size = MediaUtils.getImageSize(media.path);
            if (size != null) {
                media.width = size.first;
                media.height = size.second;
            }
        }
    }

    static String fileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so callers handle a single checked exception type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        // Each byte is masked to 0..255 and printed as two lowercase hex digits, so the key is
        // always 32 characters; e.g. byte -1 becomes "ff".
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
