/*
 * Empty model type with a no-argument constructor and no state.
 */
package com.bratebex.listen.model;

public class EnableAlexaSkillItem {

	public EnableAlexaSkillItem() {
		
	}
	
}
