/*
 * Keeps at most one EditRecord in a lazily created single instance, mirrored into the common
 * shared preferences as a JSON string under one key. Saving or clearing writes through to
 * preferences at once; reading returns the in-memory copy and only loads from preferences when
 * that copy is null.
 */
package cn.galbelor.zuiyouLite.draft.store;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.draft.entity.EditRecord;

import com.alibaba.fastjson.JSONObject;

public class EditRecordStore {

    private EditRecord editRecord;
    private static EditRecordStore instance;

    public static EditRecordStore getInstance() {
        if (instance == null) {
            instance = new EditRecordStore();
        }
        return instance;
    }

    public void saveEditRecord(EditRecord editRecord) {
        this.editRecord = editRecord;
        saveToPreferences();
    }

    public void clearEditRecord() {
        this.editRecord = null;
        saveToPreferences();
    }

    public EditRecord getEditRecord() {
        // After clearEditRecord the field is null, so the next read goes to preferences, finds the
        // empty string the clear wrote and returns null again.
        if (editRecord == null) {
            editRecord = loadFromPreferences();
        }
        return editRecord;
    }

    // 保存到sp
    private void saveToPreferences() {
        // An empty string, not a removed key, marks "no record", and loadFromPreferences maps it
        // back to null.
        String jsonText = "";
        if (editRecord != null) {
            jsonText = JSONObject.toJSONString(editRecord);
        }
        SharedPreferences stats = CacheConfig.getCommonPrefs();
        SharedPreferences.Editor edt = stats.edit();
        edt.putString("key_editrecord_last", jsonText);
        // apply updates the in-memory preferences right away and writes to disk in the background.
        edt.apply();
    }

    private EditRecord loadFromPreferences() {
        SharedPreferences stats = CacheConfig.getCommonPrefs();
        String jsonText = stats.getString("key_editrecord_last", "");
        if (TextUtils.isEmpty(jsonText)){
            return null;
        }
        EditRecord editRecord = null;
        try {
            editRecord = JSONObject.parseObject(jsonText,EditRecord.class);
        } catch (Exception e) {
            // an unreadable record is treated as no record
        }
        return editRecord;
    }

}
