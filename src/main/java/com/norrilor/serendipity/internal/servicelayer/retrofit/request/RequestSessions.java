package com.norrilor.serendipity.internal.servicelayer.retrofit.request;

import com.google.gson.annotations.SerializedName;
import com.norrilor.serendipity.internal.application.model.ContainerSession;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the app session upload.
 */
public class RequestSessions implements Serializable {

    private static final long serialVersionUID = -6422904380917003871L;

    @SerializedName("client_id")
    public final String clientId;
    @SerializedName("framework_id")
    public final String frameworkId;
    @SerializedName("sessions")
    public final List<ContainerSession> sessions;

    public RequestSessions(String clientId, String frameworkId, List<ContainerSession> sessions) {
        this.clientId = clientId;
        this.frameworkId = frameworkId;
        this.sessions = sessions;
    }
}
