/*
 * Plain record of a bed and its section. Admission.setBed copies the section into its care fields.
 */
package com.melrinix.emos.pt.core.obj;

public class Bed {
	public int ID;
	public String Name;
	public int SectionID;
	public String SectionName;
	public int orderNo;
}
