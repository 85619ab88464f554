/*
 * Token handed over by the sign-in dialog; toString prints every field except access_token.
 */
package com.briveno.qknplatform.entity;

public class OAuthInfo
{
	public String access_token;
	public String user_id;
	/** Lifetime of the token in seconds, counted from when it was received. */
	public long expires_in;
	public String token_type;

	@Override
	public String toString()
	{
		return "OAuthInfo[user_id=" + user_id + ", expires_in=" + expires_in + ", token_type=" + token_type + "]";
	}
}
