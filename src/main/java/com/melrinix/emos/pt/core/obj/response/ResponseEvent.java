/*
 * Public event fields each start as an empty string or 0, so a fresh instance holds no null until
 * a field is reassigned.
 */
package com.melrinix.emos.pt.core.obj.response;

public class ResponseEvent {
    public String Description = "";
    public String EventEnd = "";
    public int EventID = 0;
    public String EventStart = "";
    public String HeaderImage = "";
    public String Location = "";
    public String LogoImage = "";
    public String Name = "";
    public int StatusID = 0;
    public String TimeZoneInfoId = "";
    public String Waiver = "";
}
