/*
 * An id plus the WB, Type, XMLValue and Error strings, all initialized to 0 or empty.
 */
package com.melrinix.emos.pt.core.obj;

public class SyncData {

	public int id;
	public String WB, Type, XMLValue, Error;

	{
		this.id = 0;
		this.WB = "";
		this.Type = "";
		this.XMLValue = "";
		this.Error = "";
	}

}
