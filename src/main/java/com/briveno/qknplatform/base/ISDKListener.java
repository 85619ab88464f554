/*
 * Callback through which GameSDK answers: a value on success or an error code string.
 */
package com.briveno.qknplatform.base;

public interface ISDKListener<T>
{
	void onSuccess(T t);

	void onError(String error_code);
}
