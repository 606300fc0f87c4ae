/*
 * Carries a brand's code and name, which Gson fills from the JSON keys BrandCode and BrandName;
 * toString shows both values.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class StationListBrandItem
{
	@SerializedName("BrandCode")
	public String brandCode;
	@SerializedName("BrandName")
	public String brandName;

	@Override
	public String toString()
	{
		return "StationListBrandItem{" +
				"brandCode='" + brandCode + '\'' +
				", brandName='" + brandName + '\'' +
				'}';
	}
}
