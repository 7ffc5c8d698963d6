/*
 * Public profile fields start as empty strings, 0 or an empty size list, so none reads null until
 * reassigned.
 */
package com.melrinix.emos.pt.core.obj.response;

import java.util.ArrayList;

public class ResponseUser {

    public int UserId = 0;
    public int RoleID = 0;
    public String FirstName = "";
    public String LastName = "";
    public String Email = "";
    public String CellPhone = "";
    public String ContactFirstName = "";
    public String ContactLastName = "";
    public String ContactPhone = "";

    public String City = "";
    public String State = "";
    public String Address = "";

    public String Gender = "";
    public String CreatedOn = "";
    public String BirthDate = "";

    public String PhotoBLOB = "";
    public String PhotoURL = "";
    public String QRCodeURL = "";
    public String BarCodeURL = "";

    public String AccessToken = "";

    public ArrayList<SizeType> userSizes = new ArrayList<>();

    /**
     * Non-static inner class, so each instance needs an enclosing ResponseUser, as in user.new
     * Size(); its package-private constructor limits creation to this package.
     */
    public class Size {
        public int ID = 0;
        public String Name = ""; //value

        Size() {}
    }

    public class SizeType {
        public int ID = 0;
        public String Name = "";
        /**
         * Each SizeType starts with its own empty list of Size entries.
         */
        public ArrayList<Size> sizes = new ArrayList<>();

        SizeType() {}
    }
}
