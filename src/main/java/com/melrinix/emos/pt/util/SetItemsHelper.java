/*
 * Turns local database rows and string resources into parallel row and name lists. Each set*
 * loader opens a DBHelper, runs one query, closes it, and returns a holder whose mObj rows and
 * mItems names share indexes, so mItems[i] names mObj.get(i); the one exception is setBedRange
 * with level 0. setTentTypeItems adds an images array kept at the same indexes. The action helpers
 * instead read a tent type's TentTypeActions and turn each StatusID into resource text by its
 * position in Constants.dStatusIDs. They catch any Exception and return an empty array or false.
 */
package com.melrinix.emos.pt.util;

import android.content.Context;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.ChiefComplaints;
import com.melrinix.emos.pt.core.obj.Country;
import com.melrinix.emos.pt.core.obj.Diagnosis;
import com.melrinix.emos.pt.core.obj.Doctor;
import com.melrinix.emos.pt.core.obj.Hospital;
import com.melrinix.emos.pt.core.obj.Item;
import com.melrinix.emos.pt.core.obj.TentType;
import com.melrinix.emos.pt.core.obj.TentTypeActions;
import com.melrinix.emos.pt.core.obj.Treatments;
import com.melrinix.emos.pt.core.obj.objBed;
import com.melrinix.emos.pt.core.obj.objCareL;
import com.melrinix.emos.pt.core.obj.objComplaints;
import com.melrinix.emos.pt.core.obj.objDiagnose;
import com.melrinix.emos.pt.core.obj.objDoctor;
import com.melrinix.emos.pt.core.obj.objHospital;
import com.melrinix.emos.pt.core.obj.objItem;
import com.melrinix.emos.pt.core.obj.objLanguage;
import com.melrinix.emos.pt.core.obj.objTentType;
import com.melrinix.emos.pt.core.obj.objTreatments;

import java.util.ArrayList;

public class SetItemsHelper {

    /**
     * A care level id other than 0 loads that level's beds and lists their names. For 0 the
     * database is skipped: mItems gets the dBedEmpty resource strings and mObj stays an empty
     * list, so for 0 an index into mItems has no matching Bed.
     */
    public static objBed setBedRange(Context context, int CareLevelId) {
        String careId = String.valueOf(CareLevelId);

        objBed mo = new objBed();
        ArrayList<Bed> mList = new ArrayList<>();

        String items[] = null;

        if (CareLevelId == 0) {
            items = context.getResources().getStringArray(R.array.dBedEmpty);
        } else {
            // The database is opened and closed around a single query, and the returned list is
            // used after closing. Every loader below repeats this open, query, close order.
            DBHelper db = new DBHelper(context);
            db.openDataBase();
            mList = db.getBedDataCareLevel(careId);
            db.close();

            ArrayList<String> bList = new ArrayList<>();
            // Names are copied in list order, which keeps mItems[i] describing mObj.get(i).
            for (int i = 0; i < mList.size(); i++) {
                bList.add(mList.get(i).Name);
            }

            items = bList.toArray(new String[bList.size()]);
        }

        mo.mObj = mList;
        mo.mItems = items;

        return mo;
    }

    /**
     * Care levels of one tent; the tent id is passed to the query as text.
     */
    public static objCareL setCareItems(Context mContext, int tentId) {
        objCareL mo = new objCareL();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<CareLevel> mList = new ArrayList<CareLevel>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getCareDataTent(String.valueOf(tentId));
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }

    /**
     * Hospitals, languages and chief complaints take no filter and list whatever rows their query
     * returns.
     */
    public static objHospital setHospital(Context mContext) {
        objHospital mo = new objHospital();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Hospital> mList = new ArrayList<Hospital>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getHospitalData();
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }

    public static objLanguage setLangItems(Context mContext) {
        objLanguage mo = new objLanguage();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Country> mList = new ArrayList<Country>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getLanguageData();
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }

    /**
     * Diagnoses and treatments are both filtered by tent id. An id with no rows gives an empty
     * mObj and a zero-length mItems, not null.
     */
    public static objDiagnose setDiagItems(Context mContext, int tentId) {
        objDiagnose mo = new objDiagnose();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Diagnosis> mList = new ArrayList<Diagnosis>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getDiagnosisData(String.valueOf(tentId));
        db.close();

        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }

        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;

        return mo;
    }

    public static objTreatments setTreatmentsItems(Context mContext, int tentId) {
        objTreatments mo = new objTreatments();

        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Treatments> mList = new ArrayList<>();
        String items[];

        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getTreatmentsData(String.valueOf(tentId));
        db.close();

        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }

        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;

        return mo;
    }

    public static objComplaints setComplItems(Context mContext) {
        objComplaints mo = new objComplaints();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<ChiefComplaints> mList = new ArrayList<ChiefComplaints>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getChiefComplaintsData();
        db.close();

        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }

        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;

        return mo;
    }

    /**
     * The only loader whose display text joins two fields: a FirstName of X and a LastName of Y
     * give "X Y". Its query takes the tent id as an int rather than as text.
     */
    public static objDoctor setDocItems(Context mContext, int tentId) {
        objDoctor mo = new objDoctor();

        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Doctor> mList = new ArrayList<Doctor>();
        String items[];

        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getDoctorsDataByTentId(tentId);
        db.close();

        for (int i = 0; i < mList.size(); i++) {
            Doctor d = mList.get(i);
            bList.add(d.FirstName + " " + d.LastName);
        }

        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;

        return mo;
    }


    /**
     * Returns the display names of the statuses a tent type allows, in query order. Each StatusID
     * is located in Constants.dStatusIDs, and that position indexes R.array.dStatus, so the two
     * arrays must stay aligned entry for entry.
     */
    public static String[] getStatusActions(Context mContext, int TentTypeId) {
        ArrayList<TentTypeActions> mList = new ArrayList<>();

        try {
            DBHelper db = new DBHelper(mContext);
            db.openDataBase();
            mList = db.getTentTypeActions(String.valueOf(TentTypeId));
            db.close();


            ArrayList<String> bList1 = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {
                TentTypeActions t = mList.get(i);
                if (t.StatusID != 9) // status 9 is not listed
                {
                    // If the position falls outside R.array.dStatus, the array access throws and
                    // the whole call returns an empty array, not the partial list built so far.
                    int pos = AppHelper.getIntPosition(Constants.dStatusIDs, t.StatusID);
                    String name = mContext.getResources().getStringArray(R.array.dStatus)[pos];
                    bList1.add(name);
                }
            }

            return bList1.toArray(new String[bList1.size()]);

        } catch (Exception e) {
            e.printStackTrace();

            ArrayList<String> bList1 = new ArrayList<String>();
            return bList1.toArray(new String[bList1.size()]);
        }

    }

    /**
     * typeId 0 means every tent type; otherwise only the entries whose TypeID equals typeId are
     * kept. The lists mObj, mItems and images are filled in the same pass, so they stay the same
     * length and in the same order.
     */
    public static objTentType setTentTypeItems(Context mContext, int typeId) {
        objTentType mo = new objTentType();

        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Integer> bImage = new ArrayList<Integer>();

        ArrayList<TentType> mList = new ArrayList<TentType>();
        ArrayList<TentType> bTent = new ArrayList<TentType>();
        String items[];

        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getTentTypeData();
        db.close();

        for (int i = 0; i < mList.size(); i++) {
            TentType tentType = mList.get(i);

            if (tentType.TypeID == typeId || typeId == 0) {

                bList.add(tentType.Name);
                bTent.add(tentType);

                int imageId;

                // The icon is chosen by the row's id, not by the TypeID used for filtering. Ids 1
                // to 5 each have their own drawable, and any other id gets R.drawable.empty.
                switch (tentType.id) {
                    case 1:
                        imageId = R.drawable.glyphicons_020_home;
                        break;
                    case 2:
                        imageId = R.drawable.bus_512;
                        break;
                    case 3:
                        imageId = R.drawable.glyphicons_054_clock;
                        break;
                    case 4:
                        imageId = R.drawable.ambulance_512;
                        break;
                    case 5:
                        imageId = R.drawable.glyphicons_298_hospital;
                        break;
                    default:
                        imageId = R.drawable.empty;
                        break;
                }
                bImage.add(imageId);
            }
        }

        items = bList.toArray(new String[bList.size()]);
        Integer[] images = bImage.toArray(new Integer[bImage.size()]);

        // mObj is given the filtered rows in bTent, not the full mList, so its indexes match
        // mItems and images.
        mo.mObj = bTent;
        mo.mItems = items;
        mo.images = images;

        return mo;
    }


    /**
     * This and the five loaders that follow all return objItem holders of Item rows, and differ
     * only in which DBHelper query fills them.
     */
    public static objItem setFTItems(Context mContext) {
        objItem mo = new objItem();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Item> mList = new ArrayList<Item>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getFTItemsData();
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }


    public static objItem setFTComplains(Context mContext) {
        objItem mo = new objItem();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Item> mList = new ArrayList<Item>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getFTComplaintsData();
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }

    public static objItem setFTDispositions(Context mContext) {
        objItem mo = new objItem();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Item> mList = new ArrayList<Item>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getFTDispositionsData();
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }

    public static objItem setShoesAge(Context mContext) {
        objItem mo = new objItem();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Item> mList = new ArrayList<Item>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getShoesAgeData();
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }


    public static objItem setShoesBrand(Context mContext) {
        objItem mo = new objItem();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Item> mList = new ArrayList<Item>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getShoesBrandData();
        db.close();

        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }

        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }

    /**
     * As in every loader here, only Name goes into mItems, so rows with the same name appear twice
     * and are told apart only by position.
     */
    public static objItem setShoesModel(Context mContext) {
        objItem mo = new objItem();
        ArrayList<String> bList = new ArrayList<String>();
        ArrayList<Item> mList = new ArrayList<Item>();
        String items[];
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        mList = db.getShoesModelData();
        db.close();
        for (int i = 0; i < mList.size(); i++) {
            bList.add(mList.get(i).Name);
        }
        items = bList.toArray(new String[bList.size()]);
        mo.mObj = mList;
        mo.mItems = items;
        return mo;
    }


    /**
     * With addView false, statuses 1 and 9 are skipped and nothing is appended. With addView true,
     * every action is listed and fixed entries follow: CancelWaiting only for tent types 5 and 1,
     * then View, Edit, Home and Back in that order. Names come from R.array.dListOptions at the
     * dStatusIDs position, so that array must align with dStatusIDs just as dStatus does.
     */
    public static String[] getOptionActions(Context mContext, int TentTypeId, Boolean addView) {
        ArrayList<TentTypeActions> mList = new ArrayList<TentTypeActions>();
        try {
            DBHelper db = new DBHelper(mContext);
            db.openDataBase();
            mList = db.getTentTypeActions(String.valueOf(TentTypeId));
            db.close();


            ArrayList<String> bList = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {
                TentTypeActions t = mList.get(i);

                // addView is a Boolean object, so a null value throws on unboxing and the method
                // returns an empty array.
                if (addView) {
                    int pos = AppHelper.getIntPosition(Constants.dStatusIDs, t.StatusID);
                    String name = mContext.getResources().getStringArray(R.array.dListOptions)[pos];
                    bList.add(name);
                } else {
                    if (t.StatusID != 1 && t.StatusID != 9) // statuses 1 and 9 are not listed
                    {
                        int pos = AppHelper.getIntPosition(Constants.dStatusIDs, t.StatusID);
                        String name = mContext.getResources().getStringArray(R.array.dListOptions)[pos];
                        bList.add(name);
                    }
                }
            }

            // Example: tent type 1 with two actions gives 2 + 1 + 4 = 7 entries, with the fixed
            // entries always last.
            if (addView) {
                if (TentTypeId == 5 || TentTypeId == 1) {
                    bList.add(mContext.getString(R.string.oAS_CancelWaiting));
                }

                bList.add(mContext.getString(R.string.oAS_View));
                bList.add(mContext.getString(R.string.oAS_Edit));
                bList.add(mContext.getString(R.string.oAS_Home));
                bList.add(mContext.getString(R.string.oAS_Back));
            }

            return bList.toArray(new String[bList.size()]);

        } catch (Exception e) {
            e.printStackTrace();

            ArrayList<String> bList = new ArrayList<String>();

            return bList.toArray(new String[bList.size()]);
        }
    }


    /**
     * Returns true when value equals the dStatus display name of any action the tent type allows.
     * value must therefore be the localized text, such as an entry from getStatusActions, not a
     * status id. Unlike getStatusActions, status 9 is not skipped; any exception yields false.
     */
    public static Boolean checkStatusActions(Context mContext, int TentTypeId, String value) {
        ArrayList<TentTypeActions> mList = new ArrayList<TentTypeActions>();
        try {
            DBHelper db = new DBHelper(mContext);
            db.openDataBase();
            mList = db.getTentTypeActions(String.valueOf(TentTypeId));
            db.close();

            for (int i = 0; i < mList.size(); i++) {
                TentTypeActions t = mList.get(i);

                int pos = AppHelper.getIntPosition(Constants.dStatusIDs, t.StatusID);
                String name = mContext.getResources().getStringArray(R.array.dStatus)[pos];
                // The first match ends the scan; a null value never matches, because equals
                // returns false for null.
                if (name.equals(value)) {
                    return true;
                }
            }

            return false;

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
}
