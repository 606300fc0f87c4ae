/*
 * Plain data holder for a language's code, name and strings, kept as public mutable fields with no
 * checks.
 */
package com.bratebex.listen.model;

public class Language {

	public String code;
	public String name;
	public LanguageStrings strings;

}
