// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.GlobalInfo): the host application and this install's game-centre client id (made here, kept in preferences).
package com.netease.cg.center.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GlobalInfo {
    private static Application app;

    private GlobalInfo() {
    }

    public static void setApp(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }

    public static synchronized String getClientId() {
        if (app == null) {
            return "";
        }
        SharedPreferences prefs = app.getSharedPreferences("ncg_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
