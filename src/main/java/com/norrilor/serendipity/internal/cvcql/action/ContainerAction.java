/*
 * Wraps one received profile action into a record that can be stored and later turned into a
 * notification. Two constructors copy the action's metadata, re-serialise the whole action with
 * Gson into serialised and keep its payload. One of them records a failed action with an error
 * code, the other a scheduled one with its fire time and queued flag. A third builds a record from
 * an id alone, with no payload. Title, text, URI, buttons, image and type are all read through
 * cvcqlPayload, so those getters and getSerendipityNotification need a record that holds a
 * payload, while the state flags change afterwards through the setters.
 */
package com.norrilor.serendipity.internal.cvcql.action;

import android.graphics.Bitmap;

import com.norrilor.serendipity.api.notification.SerendipityNotification;
import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction$Type;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPayload;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import app.analytics.util.DateUtils;

/**
 * Persisted record of one received profile action, holding its metadata, its delivery state flags
 * and the action itself re-serialised to JSON. Fields are mapped to JSON by their SerializedName keys.
 */
public class ContainerAction implements Serializable
{
	/**
	 * Fixed so that records written by Java serialization can still be read after fields are added
	 * or removed.
	 */
	private static final long serialVersionUID = -4924945103523457952L;

	/**
	 * Holds whatever DateUtils.parseIsoDate returns for the action's expiry string, except in the
	 * id-only record, where it is the creation time in epoch milliseconds.
	 */
	@SerializedName("expires")
	public long expires;

	@SerializedName("action_version")
	public int actionVersion;

	@SerializedName("min_profile_version")
	private int minProfileVersion;

	@SerializedName("cvcql_version")
	private String cvcqlVersion;

	@SerializedName("action_id")
	private String actionId;

	@SerializedName("profile_name")
	private String profileName;

	/**
	 * Read as epoch milliseconds by getSerendipityNotification; only the scheduling constructor or
	 * setAbsoluteTimestamp sets it, so error and id-only records keep 0.
	 */
	@SerializedName("absolute_timestamp")
	private long absoluteTimestamp;

	/**
	 * Captured from DateUtils when the record is built, not when it is later shown.
	 */
	@SerializedName("offset")
	private long offset;

	@SerializedName("action_type")
	private CvcqlAction$Type actionType;

	/**
	 * Gson JSON of the whole CvcqlProfileAction taken at construction; empty in the id-only
	 * record.
	 */
	@SerializedName("serialised")
	private String serialised;

	/**
	 * Error code given to the error constructor; 0 in the other records unless setActionError
	 * changes it.
	 */
	@SerializedName("action_error")
	private int actionError;

	/**
	 * The five state flags start false unless a constructor sets them: the scheduling constructor
	 * sets queued from its argument, the id-only one sets queued, displayed and clicked.
	 */
	@SerializedName("action_queued")
	private boolean actionQueued;

	@SerializedName("action_displayed")
	private boolean actionDisplayed;

	@SerializedName("action_clicked")
	private boolean actionClicked;

	@SerializedName("action_dismissed")
	private boolean actionDismissed;

	@SerializedName("action_foreground")
	private boolean actionForeground;

	/**
	 * Set from the argument by the scheduling constructor and to the current time by the id-only
	 * one; stays 0 in error records.
	 */
	@SerializedName("action_timestamp")
	private long actionTimestamp;

	@SerializedName("error_timestamp")
	private long errorTimestamp;

	/**
	 * Marked transient, so Java serialization skips it and Gson with default settings skips it
	 * too; after a round trip it is null until setBitmap is called again.
	 */
	@SerializedName("bitmap")
	private transient Bitmap bitmap;

	/**
	 * Source of every display value; null in the id-only record.
	 */
	@SerializedName("cvcql_payload")
	private CvcqlPayload cvcqlPayload;

	/**
	 * Wall-clock time in epoch milliseconds at which the object was constructed.
	 */
	@SerializedName("received_timestamp")
	private long receivedTimestamp;

	/**
	 * Leaves every field at its default so that a deserialiser such as Gson can fill them.
	 */
	public ContainerAction() {}

	/**
	 * Builds a record for an action that failed: keeps the error code and its time, leaves
	 * absoluteTimestamp at 0 and all flags false. Both the action and its notification must be
	 * non-null, since the payload is read through getCvcqlNotification().
	 */
	public ContainerAction(CvcqlProfileAction action, CvcqlAction$Type actionType, int actionError, long errorTimestamp)
	{
		// A null profile name is stored as an empty string.
		this.profileName = action.getProfileName() == null ? "" : action.getProfileName();
		this.cvcqlVersion = action.getCvcqlVersion();
		this.minProfileVersion = action.getMinProfileVersion();
		this.actionVersion = action.getActionVersion();
		this.actionId = action.getActionId();
		// The expiry string goes through DateUtils.parseIsoDate once here, so later reads of
		// expires do no parsing.
		this.expires = DateUtils.parseIsoDate(action.getExpires());
		this.actionError = actionError;
		this.errorTimestamp = errorTimestamp;
		this.offset = DateUtils.getTimeZoneOffset();
		this.actionType = actionType;
		// A new Gson instance serialises the action against the declared CvcqlProfileAction type.
		this.serialised = new Gson().toJson(action, CvcqlProfileAction.class);
		this.cvcqlPayload = action.getCvcqlNotification().getPayload();
		this.receivedTimestamp = System.currentTimeMillis();
	}

	/**
	 * Builds a record for a scheduled action with its fire time, queued flag and action time;
	 * error code and error time stay 0. Same non-null needs as the error constructor.
	 */
	public ContainerAction(CvcqlProfileAction action, CvcqlAction$Type actionType, long absoluteTimestamp, boolean actionQueued, long actionTimestamp)
	{
		this.profileName = action.getProfileName() == null ? "" : action.getProfileName();
		this.cvcqlVersion = action.getCvcqlVersion();
		this.minProfileVersion = action.getMinProfileVersion();
		this.actionVersion = action.getActionVersion();
		this.actionId = action.getActionId();
		this.expires = DateUtils.parseIsoDate(action.getExpires());
		this.absoluteTimestamp = absoluteTimestamp;
		this.offset = DateUtils.getTimeZoneOffset();
		this.actionType = actionType;
		this.serialised = new Gson().toJson(action, CvcqlProfileAction.class);
		this.cvcqlPayload = action.getCvcqlNotification().getPayload();
		this.actionQueued = actionQueued;
		this.actionTimestamp = actionTimestamp;
		this.receivedTimestamp = System.currentTimeMillis();
	}

	/**
	 * Builds a record from an id alone: no payload, empty JSON, type UNKNOWN, versions 1, expiring
	 * at creation, and already queued, displayed and clicked.
	 */
	public ContainerAction(String actionId)
	{
		this.profileName = "";
		this.cvcqlVersion = "cvcql_version";
		this.minProfileVersion = 1;
		this.actionVersion = 1;
		this.actionId = actionId;
		// Setting expires to now makes the record count as expired as soon as it is built, for any
		// check against the current time.
		this.expires = System.currentTimeMillis();
		this.absoluteTimestamp = 0;
		this.offset = DateUtils.getTimeZoneOffset();
		this.actionType = CvcqlAction$Type.UNKNOWN;
		this.serialised = "";
		this.cvcqlPayload = null;
		this.actionTimestamp = System.currentTimeMillis();
		this.receivedTimestamp = System.currentTimeMillis();
		this.actionQueued = true;
		this.actionDisplayed = true;
		this.actionClicked = true;
	}

	/**
	 * Assembles the public notification from the payload and absoluteTimestamp; an error record,
	 * with absoluteTimestamp 0, gets new Date(0), the epoch. Needs a non-null payload.
	 */
	public SerendipityNotification getSerendipityNotification()
	{
		return new SerendipityNotification(getNotificationType(), new Date(getAbsoluteTimestamp()), getTitle(), getText(), getUri(), getButtons(), getImageUri());
	}

	public long getAbsoluteTimestamp()
	{
		return absoluteTimestamp;
	}

	public int getActionError()
	{
		return actionError;
	}

	public String getActionId()
	{
		return actionId;
	}

	public long getActionTimestamp()
	{
		return actionTimestamp;
	}

	public CvcqlAction$Type getActionType()
	{
		return actionType;
	}

	public int getActionVersion()
	{
		return actionVersion;
	}

	/**
	 * Null after any deserialisation, because the field is transient.
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * Delegates to the payload, as getImageUri, getNotificationType, getText, getTitle and getUri
	 * do; each needs cvcqlPayload to be set.
	 */
	public List<SerendipityNotificationButton> getButtons()
	{
		return cvcqlPayload.getSerendipityNotificationButtons();
	}

	public CvcqlPayload getCvcqlPayload()
	{
		return cvcqlPayload;
	}

	public String getCvcqlVersion()
	{
		return cvcqlVersion;
	}

	public long getErrorTimestamp()
	{
		return errorTimestamp;
	}

	public long getExpires()
	{
		return expires;
	}

	public String getImageUri()
	{
		return cvcqlPayload.getImageUri();
	}

	public int getMinProfileVersion()
	{
		return minProfileVersion;
	}

	public SerendipityNotification.Type getNotificationType()
	{
		return cvcqlPayload.getNotificationType();
	}

	public long getOffset()
	{
		return offset;
	}

	public String getProfileName()
	{
		return profileName;
	}

	public long getReceivedTimestamp()
	{
		return receivedTimestamp;
	}

	public String getSerialised()
	{
		return serialised;
	}

	public String getText()
	{
		return cvcqlPayload.getMessage();
	}

	public String getTitle()
	{
		return cvcqlPayload.getTitle();
	}

	public String getUri()
	{
		return cvcqlPayload.getUri();
	}

	public boolean isActionClicked()
	{
		return actionClicked;
	}

	public boolean isActionDismissed()
	{
		return actionDismissed;
	}

	public boolean isActionDisplayed()
	{
		return actionDisplayed;
	}

	public boolean isActionForeground()
	{
		return actionForeground;
	}

	public boolean isActionQueued()
	{
		return actionQueued;
	}

	public void setAbsoluteTimestamp(long absoluteTimestamp)
	{
		this.absoluteTimestamp = absoluteTimestamp;
	}

	public void setActionClicked(boolean clicked)
	{
		this.actionClicked = clicked;
	}

	public void setActionDismissed(boolean actionDismissed)
	{
		this.actionDismissed = actionDismissed;
	}

	public void setActionDisplayed(boolean displayed)
	{
		this.actionDisplayed = displayed;
	}

	public void setActionError(int actionError)
	{
		this.actionError = actionError;
	}

	public void setActionForeground(boolean actionForeground)
	{
		this.actionForeground = actionForeground;
	}

	public void setActionId(String actionId)
	{
		this.actionId = actionId;
	}

	public void setActionQueued(boolean actionQueued)
	{
		this.actionQueued = actionQueued;
	}

	public void setActionTimestamp(long actionTimestamp)
	{
		this.actionTimestamp = actionTimestamp;
	}

	public void setActionType(CvcqlAction$Type actionType)
	{
		this.actionType = actionType;
	}

	public void setActionVersion(int actionVersion)
	{
		this.actionVersion = actionVersion;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public void setCvcqlPayload(CvcqlPayload cvcqlPayload)
	{
		this.cvcqlPayload = cvcqlPayload;
	}

	public void setCvcqlVersion(String cvcqlVersion)
	{
		this.cvcqlVersion = cvcqlVersion;
	}

	public void setErrorTimestamp(long errorTimestamp)
	{
		this.errorTimestamp = errorTimestamp;
	}

	public void setExpires(long expires)
	{
		this.expires = expires;
	}

	public void setMinProfileVersion(int minProfileVersion)
	{
		this.minProfileVersion = minProfileVersion;
	}

	public void setOffset(long offset)
	{
		this.offset = offset;
	}

	public void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}

	public void setReceivedTimestamp(long receivedTimestamp)
	{
		this.receivedTimestamp = receivedTimestamp;
	}

	public void setSerialised(String serialised)
	{
		this.serialised = serialised;
	}

	@Override
	public String toString()
	{
		// Only whether a bitmap is held is printed, never its pixels.
		boolean hasBitmap = bitmap != null;
		// Expiry, action, error and received times go through DateUtils.formatIsoDate, while
		// absoluteTimestamp and offset print as raw numbers.
		return "ContainerAction{" +
				"expires=" + DateUtils.formatIsoDate(expires) +
				", actionVersion=" + actionVersion +
				", minProfileVersion=" + minProfileVersion +
				", cvcqlVersion='" + cvcqlVersion + '\'' +
				", actionId='" + actionId + '\'' +
				", profileName='" + profileName + '\'' +
				", absoluteTimestamp=" + absoluteTimestamp +
				", offset=" + offset +
				", actionType=" + actionType +
				", serialised='" + serialised + '\'' +
				", actionError=" + actionError +
				", actionQueued=" + actionQueued +
				", actionDisplayed=" + actionDisplayed +
				", actionClicked=" + actionClicked +
				", actionDismissed=" + actionDismissed +
				", actionForeground=" + actionForeground +
				", actionTimestamp=" + DateUtils.formatIsoDate(actionTimestamp) +
				", errorTimestamp=" + DateUtils.formatIsoDate(errorTimestamp) +
				", bitmap=" + hasBitmap +
				", cvcqlPayload=" + cvcqlPayload +
				", receivedTimestamp=" + DateUtils.formatIsoDate(receivedTimestamp) +
				'}';
	}
}
