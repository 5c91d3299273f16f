// Stand-in for the WeChat SDK's IWXAPI: the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Passes WeChat's request or answer carried by the intent to the handler; false if none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
