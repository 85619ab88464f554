/*
 * Static settings written by GameSDK.init and read by every later request and download; each stays
 * null until init succeeds.
 */
package com.briveno.qknplatform;

/** Settings of the platform SDK, filled in by GameSDK.init from its arguments and the manifest. */
public class Config
{
	/** The platform server's address, the QKN_SERVER meta-data. */
	public static String SERVER;
	/** The sign-in page; the client id follows. */
	public static String OAUTH_URL;
	public static String client_id;
	/** The QKN_CHANNEL_ID meta-data. */
	public static String ChannelID;
}
