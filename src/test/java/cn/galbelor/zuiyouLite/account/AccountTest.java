package cn.galbelor.zuiyouLite.account;

import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A saved login (guest to member, as the login screen saves it) reaches the account state listeners
 * once; later account refreshes of the same member do not repeat it. A token the server rejects gives
 * way to a new guest with its member info.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Test
    public void loginIsToldToStateListenersOnce() {
        final List<Boolean> heard = new ArrayList<>();
        AccountManager.AccountStateListener listener = new AccountManager.AccountStateListener() {
            @Override
            public void onStateChanged(boolean state) {
                heard.add(state);
            }
        };
        AccountManager.getInstance().addListener(listener);
        Account account = CacheConfig.getAccountHelper();
        // Guest and member ids are equal and login is unset, so this notification describes a
        // guest and must reach no listener.
        account.setGuestMid(500);
        account.setMid(500);
        account.notifyChanged();
        assertEquals(0, heard.size());

        account.setLogin(true);
        account.setMid(1001);
        account.setToken("member-token");
        account.save();
        account.notifyChanged();
        // Both notifications follow the same login; a single recorded true shows the second one is
        // not passed on again.
        account.notifyAccountChanged();

        // Removed before asserting, so the listener is taken off the shared AccountManager even
        // when the assertion fails.
        AccountManager.getInstance().removeListener(listener);
        assertEquals("[true]", heard.toString());
    }

    @Test
    public void rejectedTokenLeavesAUsableGuest() throws Exception {
        // a guest as the app's start registers one
        final boolean[] registered = new boolean[1];
        AccountManager.getInstance().registerGuest(new AccountManager.RegisterCallback() {
            @Override
            public void onResult(boolean success, Throwable throwable) {
                registered[0] = success;
            }
        });
        // Waits for the register callback by settling up to 100 times, stopping as soon as it
        // reports success.
        for (int i = 0; i < 100 && !registered[0]; i++) {
            SocialTests.settle(50);
        }
        Account account = CacheConfig.getAccountHelper();
        assertNotNull(account.getMemberInfo());
        account.setToken("rejected-token");
        account.save();

        AccountManager.getInstance().handleAuthFailure();
        // Stops polling once the stored token differs from the planted one; the member info must
        // still be present after the switch to a new guest.
        for (int i = 0; i < 100 && "rejected-token".equals(account.getToken()); i++) {
            SocialTests.settle(50);
        }

        assertNotEquals("rejected-token", account.getToken());
        assertNotNull(account.getMemberInfo());
    }
}
