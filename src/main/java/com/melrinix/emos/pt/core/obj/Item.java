/*
 * ID, name and active flag. The instance initializer sets them to 0, an empty string and true.
 */
package com.melrinix.emos.pt.core.obj;

public class Item {
	public int ID;
	public String Name;
	public Boolean Active;

	{
		this.ID = 0;
		this.Name = "";
		this.Active = true;
	}

}
