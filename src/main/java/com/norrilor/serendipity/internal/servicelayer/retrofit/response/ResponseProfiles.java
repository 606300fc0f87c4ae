/*
 * Holds the profile-definitions reply, with parent profiles under profiles and assignments under
 * profile_assignments. Gson parses both lists, and setters can replace them. The two getters
 * differ in how they treat a missing list, and toString prints each list comma-joined.
 */
package com.norrilor.serendipity.internal.servicelayer.retrofit.response;

import android.text.TextUtils;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileParent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.analytics.util.ListUtils;

public class ResponseProfiles implements Serializable {

    private static final long serialVersionUID = 2320356148874110149L;

    @SerializedName("profiles")
    public List<CvcqlProfileParent> cvcqlProfileParentList;
    @SerializedName("profile_assignments")
    public List<CvcqlAssignment> cvcqlAssignmentList;

    public List<CvcqlAssignment> getCvcqlAssignmentsList() {
        // A missing profile_assignments key yields a new empty ArrayList that is not stored back,
        // so adding to it leaves the field null.
        return cvcqlAssignmentList == null ? new ArrayList<>() : cvcqlAssignmentList;
    }

    public List<CvcqlProfileParent> getCvcqlProfileParentList() {
        // Unlike the assignments getter, this returns null when profiles was absent from the
        // reply.
        return cvcqlProfileParentList;
    }

    public void setCvcqlAssignmentsList(List<CvcqlAssignment> cvcqlAssignmentList) {
        this.cvcqlAssignmentList = cvcqlAssignmentList;
    }

    public void setCvcqlProfileParentList(List<CvcqlProfileParent> cvcqlProfileParentList) {
        this.cvcqlProfileParentList = cvcqlProfileParentList;
    }

    @Override
    public String toString() {
        return "CvcqlProfiles{cvcqlProfileParentList=".concat(ListUtils.isNotEmpty(cvcqlProfileParentList) ? TextUtils.join(",", cvcqlProfileParentList) : "null")
                .concat(", cvcqlAssignmentsList=").concat(ListUtils.isNotEmpty(cvcqlAssignmentList) ? TextUtils.join(",", cvcqlAssignmentList) : "null")
                .concat("}");
    }
}
