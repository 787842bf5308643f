/*
 * Holds account state (login, sync result, token, last-account and VIP flags) and can be passed
 * through an Android Parcel. Each flag is stored as an int, and its getter is true only when the
 * int equals 1, while each setter writes 1 or 0. CREATOR rebuilds instances through the Parcel
 * constructor, which reads the fields in the order writeToParcel writes them.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    /**
     * These int flags are public, so they can be set to values other than 0 or 1. The boolean
     * getters then treat anything but 1 as false; for example, mIsVip = 2 makes isVip() false.
     */
    public int mIsLogined;
    public int mSyncSuccess;
    public String mAccountToken;
    public int mIsLastAccount;
    public int mIsVip;

    public boolean isLastAccount() {
        return mIsLastAccount == 1;
    }

    public boolean isLogined() {
        return mIsLogined == 1;
    }

    public boolean isVip() {
        return mIsVip == 1;
    }

    public void setIsLastAccount(boolean isLast) {
        mIsLastAccount = isLast ? 1 : 0;
    }

    public void setIsVip(boolean isVip) {
        mIsVip = isVip ? 1 : 0;
    }

    public void setLogined(boolean isLogined) {
        mIsLogined = isLogined ? 1 : 0;
    }

    public void setSyncSuccess(boolean success) {
        mSyncSuccess = success ? 1 : 0;
    }

    public void setToken(String token) {
        mAccountToken = token;
    }

    public boolean syncSuccess() {
        return mSyncSuccess == 1;
    }

    @Override
    public String toString() {
        return "mIsLogined[" + mIsLogined + "] mSyncSuccess[" + mSyncSuccess + "] mAccountToken[" + mAccountToken
                + "] mIsLastAccount[" + mIsLastAccount + "] mIsVip[" + mIsVip + "]";
    }

    public String token() {
        return mAccountToken;
    }

    public AccountInfo() {
        // The token starts as an empty string rather than null. The Parcel constructor instead
        // keeps whatever readString returns.
        this.mAccountToken = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // The write order must match the Parcel constructor: four ints, with the token string in
        // the third slot.
        out.writeInt(mIsLogined);
        out.writeInt(mSyncSuccess);
        out.writeString(mAccountToken);
        out.writeInt(mIsLastAccount);
        out.writeInt(mIsVip);
    }


    public AccountInfo(Parcel in) {
        mIsLogined = in.readInt();
        mSyncSuccess = in.readInt();
        mAccountToken = in.readString();
        mIsLastAccount = in.readInt();
        mIsVip = in.readInt();
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
