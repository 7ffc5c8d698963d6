/*
 * Holds an application version number and name behind getters and setters. An unset number reads 0
 * and an unset name reads null.
 */
package com.melrinix.emos.pt.core.obj;

@SuppressWarnings("unused")
public class AppVer {
    private int mVerNo;
    private String mVerName;

    public void setmVerNo(int value) {
        this.mVerNo = value;
    }

    public int getmVerNo() {
        return this.mVerNo;
    }

	public void setmVerName(String value) {
		this.mVerName = value;
	}

    public String getmVerName() {
		return this.mVerName;
	}
}
