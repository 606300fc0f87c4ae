/*
 * Outer Gson wrapper whose "profile_action" key holds the CvcqlProfileAction; toString prints that
 * action through its own toString.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlActionParent implements Serializable {

	/**
	 * Null when the JSON has no profile_action key.
	 */
	@SerializedName("profile_action")
    public CvcqlProfileAction profileAction;

	private static final long serialVersionUID = -9001381276397060073L;

	public CvcqlProfileAction getProfileAction() {
        return profileAction;
    }

    public void setProfileAction(CvcqlProfileAction profileAction) {
        this.profileAction = profileAction;
    }

    @Override
    public String toString() {
        return "CvcqlAction{" +
                "profileAction=" + profileAction +
                '}';
    }
}
