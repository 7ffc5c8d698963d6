/*
 * Public fields hold a success flag, a status, a page total, two messages and a list of Access
 * entries.
 */
package com.melrinix.emos.pt.core.obj.response;

import com.melrinix.emos.pt.core.obj.Access;

import java.util.ArrayList;

public class ResponseAccess {

    public Boolean success;
    public int statusID;
    public int pageTotal;
    public String message;
    public String messageAdmin;
    public ArrayList<Access> list;
}
