/*
 * Process-wide holder of the current account that tells registered listeners when the account
 * changes. A change means null on either side, a different login state or a different token.
 * updateAccount always stores the new account, whether or not listeners were called.
 */
package com.mitara.music.service;

import android.text.TextUtils;
import android.util.SparseArray;

import app.music.util.Logger;

import com.mitara.music.entity.AccountInfo;

public class ServiceAccount {

    public static volatile ServiceAccount instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ServiceAccount getInstance() {
        if (instance == null) {
            synchronized (ServiceAccount.class) {
                if (instance == null) {
                    instance = new ServiceAccount();
                }
            }
        }
        return instance;
    }

    public AccountInfo account;
    public SparseArray<AccountChangedListener> listeners = new SparseArray<AccountChangedListener>();

    public interface AccountChangedListener {
        void onAccountChanged(AccountInfo oldAccount, AccountInfo newAccount);
    }

    public boolean isSyncing() {
        return false;
    }

    public void updateAccount(final SmartisanMusicService service, AccountInfo newAccount) {
        if (isAccountChanged(account, newAccount)) {
            for (int i = 0, N = listeners.size(); i < N; i++) {
                listeners.valueAt(i).onAccountChanged(account, newAccount);
            }
        }
        this.account = newAccount;
        Logger.info("ServiceAccount", "sync service account:  " + account);
    }

    /**
     * Two nulls still count as a change, so updating to null with no stored account calls every
     * listener with null for both accounts.
     */
    public final boolean isAccountChanged(AccountInfo oldAccount, AccountInfo newAccount) {
        return oldAccount == null
                || newAccount == null
                || oldAccount.isLogined() != newAccount.isLogined()
                || !TextUtils.equals(oldAccount.token(), newAccount.token());
    }
}
