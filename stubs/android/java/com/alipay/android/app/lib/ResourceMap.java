// Stand-in for the Alipay SDK's resource map (outside code): it only holds the context the fee screen hands it.
package com.alipay.android.app.lib;

import android.content.Context;

public class ResourceMap {
	public static Context paramContext;
}
