/*
 * Puts text holding an invite code in 「」 on the system clipboard and logs in a member, then brings
 * up the main screen. The test checks that the dialog shown holds only the digits between the
 * brackets and that the clipboard was emptied. Pressing the dialog's confirm button must make the
 * server record who invited the member.
 */
package cn.galbelor.zuiyouLite.ui.base;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job "invite code from the clipboard": a code in 「」 copied elsewhere is offered when the app comes up. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void inviteCodeFromTheClipboardIsOfferedAndSubmitted() throws Exception {
        SocialTests.login("13800000004", "help123");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "快来一起玩，邀请码「1002」"));

        Robolectric.buildActivity(MainActivity.class).setup();
        SocialTests.settle(1000);
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.invite_edit);
        assertEquals("1002", code.getText().toString());
        // After the code is read, the clipboard's first item must hold an empty string.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.invite_affirm).performClick();
        SocialTests.settle(1000);
        // invitedBy maps the invitee's id to the inviter's, so 1004 is the logged-in member and
        // 1002 the code taken from the clipboard.
        assertEquals(Long.valueOf(1002), server.store().invitedBy.get(1004L));
    }
}
