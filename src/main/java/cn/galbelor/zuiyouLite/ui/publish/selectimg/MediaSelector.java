package cn.galbelor.zuiyouLite.ui.publish.selectimg;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;

import cn.galbelor.base.BaseApplication;

/**
 * Opens the media picker for up to `max` images or for one video and reads the pick back. The
 * picked items are added to the ones already chosen (which the caller passes in), up to the
 * maximum, as the picker of the app keeps its selection.
 */
public class MediaSelector {

    private static final String MIME_IMAGE = "image/*";
    private static final String MIME_VIDEO = "video/*";

    // what was chosen before the picker opened, and how many items it may hold in all
    private static List<ResultItem> preselected = new ArrayList<>();
    private static int maxCount = 9;

    public static void selectImages(Activity activity, List<ResultItem> selected, int max, int requestCode) {
        activity.startActivityForResult(pickIntent(MIME_IMAGE, selected, max), requestCode);
    }

    public static void selectImages(Fragment fragment, List<ResultItem> selected, int max, int requestCode) {
        fragment.startActivityForResult(pickIntent(MIME_IMAGE, selected, max), requestCode);
    }

    public static void selectImages(android.app.Fragment fragment, List<ResultItem> selected, int max, int requestCode) {
        fragment.startActivityForResult(pickIntent(MIME_IMAGE, selected, max), requestCode);
    }

    public static void selectVideo(Activity activity, ResultItem selected, int requestCode) {
        activity.startActivityForResult(pickIntent(MIME_VIDEO, null, 1), requestCode);
    }

    public static void selectVideo(Fragment fragment, ResultItem selected, int requestCode) {
        fragment.startActivityForResult(pickIntent(MIME_VIDEO, null, 1), requestCode);
    }

    public static void selectVideo(android.app.Fragment fragment, ResultItem selected, int requestCode) {
        fragment.startActivityForResult(pickIntent(MIME_VIDEO, null, 1), requestCode);
    }

    /** Images or videos, up to count items. */
    public static void selectMedia(Activity activity, int requestCode, int count) {
        Intent intent = pickIntent("*/*", null, count);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{MIME_IMAGE, MIME_VIDEO});
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent pickIntent(String mime, List<ResultItem> selected, int max) {
        preselected = selected == null ? new ArrayList<ResultItem>() : new ArrayList<>(selected);
        maxCount = max;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mime);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        return intent;
    }

    /**
     * The chosen items: those chosen before plus the new pick, without repeats, at most the
     * maximum asked for.
     */
    public static ArrayList<ResultItem> obtainResult(Intent data) {
        ArrayList<ResultItem> result = new ArrayList<>(preselected);
        List<ResultItem> picked = Matisse.obtainResult(data);
        if (picked.isEmpty() && data != null) {
            picked = fromUris(data);
        }
        for (ResultItem item : picked) {
            if (result.size() >= maxCount) {
                break;
            }
            if (!contains(result, item)) {
                result.add(item);
            }
        }
        preselected = new ArrayList<>();
        return result;
    }

    private static boolean contains(List<ResultItem> list, ResultItem item) {
        for (ResultItem r : list) {
            if (r.path != null && r.path.equals(item.path)) {
                return true;
            }
        }
        return false;
    }

    private static List<ResultItem> fromUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<ResultItem> items = new ArrayList<>();
        ContentResolver resolver = BaseApplication.getAppContext().getContentResolver();
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            ResultItem item = new ResultItem();
            item.mimeType = resolver.getType(uri);
            item.path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    item.id = readLong(cursor, MediaStore.MediaColumns._ID);
                    String path = readString(cursor, MediaStore.MediaColumns.DATA);
                    if (!TextUtils.isEmpty(path)) {
                        item.path = path;
                    }
                    if (item.mimeType == null) {
                        item.mimeType = readString(cursor, MediaStore.MediaColumns.MIME_TYPE);
                    }
                    item.width = (int) readLong(cursor, MediaStore.MediaColumns.WIDTH);
                    item.height = (int) readLong(cursor, MediaStore.MediaColumns.HEIGHT);
                    item.size = readLong(cursor, MediaStore.MediaColumns.SIZE);
                    item.duration = readLong(cursor, MediaStore.Video.VideoColumns.DURATION);
                }
            } catch (Exception e) {
                // a provider without these columns leaves the uri as the path
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (item.mimeType == null) {
                item.mimeType = "image/jpeg";
            }
            item.thumbnailPath = item.path;
            items.add(item);
        }
        return items;
    }

    private static long readLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
