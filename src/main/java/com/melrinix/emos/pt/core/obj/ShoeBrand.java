/*
 * ID, name and active flag, initialized to 0, an empty string and true.
 */
package com.melrinix.emos.pt.core.obj;

public class ShoeBrand {
	public int ID;
	public String Name;
	public Boolean Active;

	{
		this.ID = 0;
		this.Name = "";
		this.Active = true;
	}

}
