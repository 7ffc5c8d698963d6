/*
 * Carries the outcome of a web service call: an ok flag, a message and the response text. The only
 * constructor sets all three, and setters change them afterwards.
 */
package com.melrinix.emos.pt.core.obj;

public class WSResponse {

    /**
     * Boxed, so it holds null if null was passed in. Unboxing a null here into a boolean throws
     * NullPointerException.
     */
    private Boolean mWSRok;	//	True / False
    private String mWSRmsg;		//	OK or Error Message

    private String mWSResponse;

    public WSResponse(Boolean pOk, String pMsg, String pVal) {
        this.mWSResponse = pVal;
        this.mWSRmsg = pMsg;
        this.mWSRok = pOk;
    }

    public void setWSRok(Boolean value) {
        this.mWSRok = value;
    }

    public void setWSRmsg(String value) {
        this.mWSRmsg = value;
    }

    public void setWSResponse(String value) {
        this.mWSResponse = value;
    }

    public Boolean getWSRok() {
        return this.mWSRok;
    }

    public String getWSRmsg() {
        return this.mWSRmsg;
    }

    public String getWSResponse() {
        return this.mWSResponse;
    }

}
