// Stand-in for the NetEase game-centre UI library (com.netease.gamecenter.ui.GameWebOpener): opens a page of the centre in its activity.
package com.netease.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class GameWebOpener {
    private GameWebOpener() {
    }

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, GameCenterActivity.class);
        intent.putExtra(GameCenterActivity.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
