/*
 * Holds a single public session token string with no validation.
 */
package com.xd.intl.account.entity;

public class TapSessionToken {
	public String sessionToken;
}
