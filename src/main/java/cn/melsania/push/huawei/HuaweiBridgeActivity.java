/*
 * Opens briefly from a Huawei notification to turn its intent extras into a JSON object, parse it
 * into a PushMessage and dispatch it to PushCenter under the "hw" label. It finishes at once, so
 * it shows no screen of its own.
 */
package cn.melsania.push.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.melsania.push.PushCenter;
import cn.melsania.push.PushMessage;

import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;

public class HuaweiBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Logger.warn("Huawei", intent);
        try {
            int type = intent.getIntExtra("type", -1);
            // A missing "type" defaults to -1, and a type of zero or less dispatches nothing.
            if (type > 0) {
                long id = intent.getLongExtra("id", -1);
                long rid = intent.getLongExtra("rid", -1);
                long cid = intent.getLongExtra("cid", -1);
                long prid = intent.getLongExtra("prid", -1);
                JSONObject jsonObject = new JSONObject();
                // "id" is always put, even when the extra is absent and defaults to -1.
                jsonObject.put("id", id);
                // The optional ids are added only when positive, so absent extras (default -1)
                // leave their keys out of the JSON.
                if (rid > 0) {
                    jsonObject.put("rid", rid);
                }

                if (cid > 0) {
                    jsonObject.put("cid", cid);
                }

                if (prid > 0) {
                    jsonObject.put("prid", prid);
                }

                jsonObject.put("type", type);

                PushMessage message = PushMessage.parse(jsonObject, "hw");
                PushCenter.getInstance().dispatchMessage(3, "hw", message);
            } else {
                Logger.e("Huawei", "type:" + type + "  but no ids");
            }
        } catch (Exception e) {
            Logger.e("Huawei", e);
        }
        // Runs on every path, which keeps the bridge from staying on screen.
        finish();
    }
}
