/*
 * Plain record of a doctor's ID, names and contact details. Unset strings read null.
 */
package com.melrinix.emos.pt.core.obj;

public class Doctor {
	public int ID;
	public String FirstName, LastName, Email, Phone;
}
