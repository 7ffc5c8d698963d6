/*
 * Domain and path strings with an https flag. They default to empty strings and true.
 */
package com.melrinix.emos.pt.core.obj;

public class WSUrl {
	public String Domain, Path;
	public Boolean https;

	{
		this.Domain = "";
		this.Path = "";

		this.https = true;
	}

}
