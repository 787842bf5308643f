/*
 * Builds a report of the given package type from two ints and two strings under int1, int2,
 * string1 and string2, then finishes it in the constructor.
 */
package com.ixderex.statistics;

public class GenericStatics extends StaticsXmlBuilder {
	
    public final String intKey1 = "int1";
    public final String intKey2 = "int2";
    public final String intKey3 = "int3";
    public final String stringKey1 = "string1";
    public final String stringKey2 = "string2";
	
	public GenericStatics(int pkgType, int int1, String str1,
			               int int2, String str2) {
		super(pkgType);
		
		addValue(intKey1,int1);
		addValue(intKey2,int2);
		addValue(stringKey1,str1);
		addValue(stringKey2, str2,true);
		
		EndBuildXml(true);
	}
}
