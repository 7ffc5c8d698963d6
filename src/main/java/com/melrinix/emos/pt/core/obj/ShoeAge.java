/*
 * ID, age text and active flag, initialized to 0, an empty string and true.
 */
package com.melrinix.emos.pt.core.obj;

public class ShoeAge {
	public int ID;
	public String Age;
	public Boolean Active;

	{
		this.ID = 0;
		this.Age = "";
		this.Active = true;
	}

}
