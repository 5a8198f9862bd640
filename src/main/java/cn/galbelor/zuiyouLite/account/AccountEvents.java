/*
 * Groups account event callbacks; TokenListener carries one no-argument change notice.
 */
package cn.galbelor.zuiyouLite.account;

/**
 * Account Related events
 */

public interface AccountEvents {


    interface TokenListener {
        void onTokenChanged();
    }
}
