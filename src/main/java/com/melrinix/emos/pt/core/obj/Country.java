/*
 * ID and name pair. The instance initializer sets them to 0 and an empty string for every new
 * object.
 */
package com.melrinix.emos.pt.core.obj;

public class Country {
	public int ID;
	public String Name;

	{
		this.ID = 0;
		this.Name = "";
	}

}
