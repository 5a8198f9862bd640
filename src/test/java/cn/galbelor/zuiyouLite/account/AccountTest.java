package cn.galbelor.zuiyouLite.account;

import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A saved login (guest to member, as the login screen saves it) reaches the account state listeners
 * once; later account refreshes of the same member do not repeat it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
        account.setGuestMid(500);
        account.setMid(500);
        account.notifyChanged();
        assertEquals(0, heard.size());

        account.setLogin(true);
        account.setMid(1001);
        account.setToken("member-token");
        account.save();
        account.notifyChanged();
        account.notifyAccountChanged();

        AccountManager.getInstance().removeListener(listener);
        assertEquals("[true]", heard.toString());
    }
}
