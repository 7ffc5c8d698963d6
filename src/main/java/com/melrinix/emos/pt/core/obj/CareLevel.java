/*
 * Plain public record tying a care level to a tent through TentID. Unset ints read 0.
 */
package com.melrinix.emos.pt.core.obj;

public class CareLevel {
	public int ID;
	public String Name;
	public int TentID;
	public int orderNo;
}
