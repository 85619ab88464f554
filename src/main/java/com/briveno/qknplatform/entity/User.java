/*
 * One player, as GameSDK.readUser fills it from the server's JSON.
 */
package com.briveno.qknplatform.entity;

public class User
{
	public String userid;
	public String nickname;
	public int maxscore;
}
