/*
 * Callbacks the caller supplies to init, which rejects a null implementation.
 */
package com.ixderex.music;

import androidx.annotation.Keep;

/**
 * sdk 对外的接口类
 *
 */
@Keep
public interface SDKInterface {

	void onAccountTokenInvalid();

	void onOrdinaryInvalid();
}
