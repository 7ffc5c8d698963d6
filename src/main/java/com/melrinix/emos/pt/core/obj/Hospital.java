/*
 * Plain record of a hospital. Active is a boxed Boolean and reads null until set.
 */
package com.melrinix.emos.pt.core.obj;

public class Hospital {
	public int ID;
	public String Name, Address;
	public Boolean Active;
}
