// Stand-in for the payment SDK's web payment screen; no payment service here, so nothing starts it.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
