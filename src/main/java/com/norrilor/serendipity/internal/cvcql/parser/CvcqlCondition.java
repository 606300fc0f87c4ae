/*
 * Models one node of a condition tree read by Gson. Each leaf key maps to its own holder type,
 * while "and" and "or" hold lists of child conditions and "not" holds one child, so conditions
 * nest to any depth. Keys absent from the JSON leave their fields null. The two list getters fall
 * back to a new empty list whenever ListUtils.isNotEmpty rejects the stored list.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.analytics.util.ListUtils;

public class CvcqlCondition implements Serializable
{

	@SerializedName("belongs_to")
	public CvcqlBelongsTo belongsTo;

	@SerializedName("acorn_code")
	public CvcqlAcornCode acornCode;

	@SerializedName("lives_in")
	public CvcqlLivesIn livesIn;

	/**
	 * Children under "and"; each is itself a full CvcqlCondition and may nest further.
	 */
	@SerializedName("and")
	public List<CvcqlCondition> cvcqlAndList;

	@SerializedName("or")
	public List<CvcqlCondition> cvcqlOrList;

	/**
	 * A single negated child, not a list.
	 */
	@SerializedName("not")
	public CvcqlCondition cvcqlNot;

	@SerializedName("has_visited")
	public CvcqlHasVisited hasVisited;

	@SerializedName("periodic_pass_by")
	public CvcqlPassBy passBy;

	@SerializedName("gender")
	public CvcqlGender gender;

	@SerializedName("subscription")
	public CvcqlSubscription subscription;

	@SerializedName("time_spent_consuming")
	public CvcqlConsumption consumption;

	@SerializedName("age")
	public CvcqlAge age;

	@SerializedName("peripheral_device_name")
	public CvcqlPeripheral peripheral;

	private static final long serialVersionUID = -1332653308531910993L;

	@Override
	public String toString()
	{
		// Each member becomes text only when non-null, otherwise the literal "null".
		String cvcqlHasVisitedStr = hasVisited != null ? hasVisited.toString() : "null";
		String cvcqlPassByStr = passBy != null ? passBy.toString() : "null";
		String cvcqlGenderStr = gender != null ? gender.toString() : "null";
		String cvcqlAcornCodeStr = acornCode != null ? acornCode.toString() : "null";
		String cvcqlBelongsToStr = belongsTo != null ? belongsTo.toString() : "null";
		// TextUtils.join calls toString on each child, so printing recurses down the whole tree; a
		// tree three levels deep prints three nested CvcqlCondition{...} blocks.
		String cvcqlAndListStr = ListUtils.isNotEmpty(cvcqlAndList) ? TextUtils.join(",", cvcqlAndList) : "null";
		String cvcqlOrListStr = ListUtils.isNotEmpty(cvcqlOrList) ? TextUtils.join(",", cvcqlOrList) : "null";
		String cvcqlNotStr = cvcqlNot != null ? cvcqlNot.toString() : "null";
		String cvcqlLovesIn = livesIn != null ? livesIn.toString() : cvcqlAndListStr;
		String cvcqlSubscription = subscription != null ? subscription.toString() : "null";
		String cvcqlConsumption = consumption != null ? consumption.toString() : "null";
		String cvcqlAge = age != null ? age.toString() : "null";

		return "CvcqlCondition{" +
				"belongsTo=" + cvcqlBelongsToStr +
				", acornCode=" + cvcqlAcornCodeStr +
				", livesIn=" + null +
				", cvcqlAndList=" + cvcqlLovesIn +
				", cvcqlOrList=" + cvcqlOrListStr +
				", cvcqlNot=" + cvcqlNotStr +
				", cvcqlHasVisited=" + cvcqlHasVisitedStr +
				", cvcqlPassBy=" + cvcqlPassByStr +
				", cvcqlGender=" + cvcqlGenderStr +
				", subscription=" + cvcqlSubscription +
				", consumption=" + cvcqlConsumption +
				", age=" + cvcqlAge +
				", peripheral=" + peripheral +
				'}';
	}

	public CvcqlAcornCode getAcornCode()
	{
		return acornCode;
	}

	public CvcqlAge getAge()
	{
		return age;
	}

	public CvcqlBelongsTo getBelongsTo()
	{
		return belongsTo;
	}

	public CvcqlConsumption getConsumption()
	{
		return consumption;
	}

	/**
	 * Returns the stored list itself, not a copy, when ListUtils.isNotEmpty accepts it; otherwise
	 * a new empty list that is not stored, so additions to it are lost.
	 */
	public List<CvcqlCondition> getCvcqlAndList()
	{
		return ListUtils.isNotEmpty(cvcqlAndList) ? cvcqlAndList : new ArrayList<CvcqlCondition>();
	}

	public CvcqlCondition getCvcqlNot()
	{
		return cvcqlNot;
	}

	/**
	 * Same fallback as getCvcqlAndList, applied to the "or" children.
	 */
	public List<CvcqlCondition> getCvcqlOrList()
	{
		return ListUtils.isNotEmpty(cvcqlOrList) ? cvcqlOrList : new ArrayList<CvcqlCondition>();
	}

	public CvcqlGender getGender()
	{
		return gender;
	}

	public CvcqlHasVisited getHasVisited()
	{
		return hasVisited;
	}

	public CvcqlLivesIn getLivesIn()
	{
		return livesIn;
	}

	public CvcqlPassBy getPassBy()
	{
		return passBy;
	}

	public CvcqlPeripheral getPeripheral()
	{
		return peripheral;
	}

	public CvcqlSubscription getSubscription()
	{
		return subscription;
	}
}
