/*
 * Holds a login reply's user, event and client details, an access token and a return code. Getters
 * and setters store and return these values without any check. Until set, the int fields read 0
 * and every string reads null.
 */
package com.melrinix.emos.pt.core.obj.response;

public class ResponseLogin {
    private int ID;
    private String FirstName;
    private String LastName;
    private String Phone;
    private int RoleID;
    private int EventID;
    private String EventName;
    private String ClientCode;
    private String ClientName;
    private String ClientWebSite;
    private String ClientLogoUrl;
    private String AccessToken;
    private String returnCode;

    public int getID() {
        return ID;
    }

    /**
     * The parameter has the same name as the field, so this is required; without it the assignment
     * would only change the parameter.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getFirstName() {
        return FirstName;
    }

    /**
     * The parameter differs from the field only in case, so the bare name FirstName already refers
     * to the field; the other capitalised setters work the same way.
     */
    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getRoleID() {
        return RoleID;
    }

    public void setRoleID(int roleID) {
        RoleID = roleID;
    }

    public int getEventID() {
        return EventID;
    }

    public void setEventID(int eventID) {
        EventID = eventID;
    }

    public String getEventName() {
        return EventName;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public String getClientCode() {
        return ClientCode;
    }

    public void setClientCode(String clientCode) {
        ClientCode = clientCode;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getClientWebSite() {
        return ClientWebSite;
    }

    public void setClientWebSite(String clientWebSite) {
        ClientWebSite = clientWebSite;
    }

    public String getClientLogoUrl() {
        return ClientLogoUrl;
    }

    public void setClientLogoUrl(String clientLogoUrl) {
        ClientLogoUrl = clientLogoUrl;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    /**
     * The token is kept as a plain String and handed back unchanged by getAccessToken.
     */
    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }
}
