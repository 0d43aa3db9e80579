/*
 * Pairs an access token with a flag saying whether it was updated; toString prints both values.
 */
package com.xd.intl.account.entity;

import com.xd.intl.common.bean.XDAccessToken;

public class RefreshToken {

	/**
	 * False until setUpdated is called.
	 */
	private boolean isUpdated;
	private XDAccessToken token;

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean updated) {
		isUpdated = updated;
	}

	public XDAccessToken getToken() {
		return token;
	}

	public void setToken(XDAccessToken token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "RefreshToken{" +
				"isUpdated=" + isUpdated +
				", token=" + token +
				'}';
	}
}
