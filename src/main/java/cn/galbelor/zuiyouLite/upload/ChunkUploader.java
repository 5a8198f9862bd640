/*
 * Uploads a local file through ConvertApi in 512 KB pieces, one blocking request per piece, all
 * sharing a random upload id. Each request carries the piece and a JSON object with the upload id,
 * index, count and type. Progress is reported after every piece. The uri comes from the last
 * response only. On success, the media, type, file hash and uri are passed to
 * UploadRecordStore.describe.
 */
package cn.galbelor.zuiyouLite.upload;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.upload.ConvertApi;
import cn.galbelor.zuiyouLite.data.LocalMedia;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Upload in pieces, the fallback when the direct upload fails. The answer to the last piece
 * carries the uri of the whole file. Calls block.
 */
public class ChunkUploader {

    private static final int CHUNK_SIZE = 512 * 1024;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final ConvertApi convertApi = new ConvertApi();

    public void uploadVideo(LocalMedia media, ProgressListener listener) throws Exception {
        upload(media, "video", listener);
    }

    public void uploadImage(LocalMedia media, ProgressListener listener) throws Exception {
        upload(media, "img", listener);
    }

    private void upload(LocalMedia media, String resType, ProgressListener listener) throws Exception {
        File file = new File(media.path);
        if (!file.exists()) {
            UploadException e = new UploadException("文件不存在");
            // A missing file is flagged as not worth retrying.
            e.isNeedRetry = false;
            throw e;
        }
        long total = file.length();
        // Ceiling division with a floor of 1: 1,300,000 bytes gives 3 pieces of 524,288, 524,288
        // and 251,424 bytes, and an empty file still sends one empty piece.
        int count = (int) Math.max(1, (total + CHUNK_SIZE - 1) / CHUNK_SIZE);
        String uploadId = UUID.randomUUID().toString();
        String uri = null;
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            long sent = 0;
            for (int index = 0; index < count; index++) {
                int size = (int) Math.min(CHUNK_SIZE, total - sent);
                byte[] chunk = new byte[size];
                // If the file shrank after length() was read, readFully throws EOFException; the
                // finally block still closes the file.
                in.readFully(chunk);
                JSONObject info = new JSONObject();
                info.put("upload_id", uploadId);
                info.put("index", index);
                info.put("count", count);
                info.put("type", resType);
                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(OCTET_STREAM, chunk));
                // Waits for this piece's response; a request error is thrown out of upload and
                // stops the remaining pieces.
                JSONObject result = convertApi.uploadChunk(part, info).toBlocking().first();
                sent += size;
                if (listener != null) {
                    listener.onProgress(total, sent, index);
                }
                if (index == count - 1) {
                    // Earlier responses are ignored; only the last piece's response is read for
                    // the whole file's uri.
                    uri = result == null ? null : result.getString("uri");
                }
            }
        } finally {
            in.close();
        }
        // An empty or missing uri fails the upload; unlike the missing-file case, isNeedRetry is
        // left at its default here.
        if (TextUtils.isEmpty(uri)) {
            throw new UploadException("上传失败");
        }
        UploadRecordStore.describe(media, resType, UploadRecordStore.fileMd5(file), uri);
    }
}
