package com.bratebex.listen.model;

import hh.JsonName;

public class StationListBrandItem
{
	/**
	 * Keys in the JSON are capitalised; these annotations map them to the fields.
	 */
	@JsonName("BrandCode")
	public String brandCode;
	@JsonName("BrandName")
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
