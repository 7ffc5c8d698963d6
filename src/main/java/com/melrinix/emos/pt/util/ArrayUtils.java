/*
 * Static helpers that turn lists of visits, patients, beds, sections, tents and lookup records
 * into the filtered lists, names and ID lists the screens show. Admission lists are grouped by
 * CareName for expandable lists: getGroupListFromItemList yields the group headers,
 * createMapOfObjects maps each header to its admissions, and getPositionForGroupItem turns a
 * group/child position back into an index in the flat list. Other methods filter visits and beds
 * by section, bed or search text, pick active or history visits by status code, and convert
 * between ID lists and name lists against lookup tables. Several methods catch exceptions and
 * return a fallback (an empty list, null, 0 or the input) instead of throwing.
 */
package com.melrinix.emos.pt.util;

import com.melrinix.emos.pt.core.obj.AccessTent;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.ChiefComplaints;
import com.melrinix.emos.pt.core.obj.Diagnosis;
import com.melrinix.emos.pt.core.obj.Item;
import com.melrinix.emos.pt.core.obj.Tent;
import com.melrinix.emos.pt.core.obj.Treatments;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArrayUtils {

    /**
     * Returns a new array one longer than sourceArray, with firstEl at index 0; for example "All"
     * plus {"A","B"} gives {"All","A","B"}. A null sourceArray throws NullPointerException.
     */
    public static String[] addAtStartArray(String firstEl, String[] sourceArray) {
        ArrayList<String> list = new ArrayList<String>();

        list.add(firstEl);
        for (int i=0;i<sourceArray.length;i++){
            list.add(sourceArray[i]);
        }

        String[] resultType = new String[list.size()];
        return list.toArray(resultType);
    }

    // Collects the care names in order, starting a new group whenever the name changes
    public static List<String> getGroupListFromItemList(List<Admission> lstAdmissions) {
        List<String> lstResult = new ArrayList<String>();

        try {
            // Starting from "" means an admission at the head of the list whose CareName is ""
            // never becomes a group. Only adjacent runs are merged, so the input must be sorted by
            // CareName: A,A,B,A yields A,B,A.
            String sCurrLabel ="";
            for (Admission adm : lstAdmissions){
                if (sCurrLabel.equals(adm.CareName))
                    continue;
                else {
                    sCurrLabel =adm.CareName;
                    lstResult.add(sCurrLabel);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            lstResult = new ArrayList<String>();
        }
        return lstResult;
    }

    /**
     * Each header maps to every admission with that CareName anywhere in the list. A name that
     * appears in two separate runs is put twice, with the same list both times. Returns null if
     * anything fails.
     */
    public static HashMap<String, List<Admission>> createMapOfObjects(List<Admission> lstAdmissions){
        HashMap<String, List<Admission>> lstResult = new HashMap<String, List<Admission>>();

        try {
            List<String> lstCareNames = getGroupListFromItemList(lstAdmissions);
            for (String strGroup : lstCareNames) {
                List<Admission> lstTempAdmissions = new ArrayList<Admission>();
                for (Admission admission : lstAdmissions) {
                    if (strGroup.equals(admission.CareName)) {
                        lstTempAdmissions.add(admission);
                    }
                }
                lstResult.put(strGroup, lstTempAdmissions);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            lstResult = null;
        }

        return lstResult;
    }

    public static int getPositionForGroupItem(List<Admission> lstAdmissions, int groupPosition, int childPosition) {
        int itemPosition = 0;

        try {
            // Rebuilds the grouping on every call and returns the flat index of the child. For
            // example, with the flat list a0,a1,b0 the groups are A=[a0,a1] and B=[b0], so group
            // 1, child 0 gives 2. Positions out of range fall back to 0.
            HashMap<String, List<Admission>> mapAdmissions = createMapOfObjects(lstAdmissions);
            List<String> lstCareNames = getGroupListFromItemList(lstAdmissions);
            List<Admission> lstChildItems = mapAdmissions.get(lstCareNames.get(groupPosition));
            itemPosition = lstAdmissions.indexOf(lstChildItems.get(childPosition));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            itemPosition = 0;
        }

        return itemPosition;
    }

    public static ArrayList<String> getSubArrayTents(ArrayList<AccessTent> source, int targetType){
        ArrayList<String> result = new ArrayList<String>();
        // Collects, as strings, the unit IDs of tents whose type ID equals targetType; a null
        // source yields an empty list.
        try {
            for (AccessTent tent : source) {
                if (tent.getTypeId() == targetType)
                    result.add(String.valueOf(tent.getUnitId()));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            result = new ArrayList<String>();
        }
        return result;
    }

    public static ArrayList<ResponseVisit> filterVisitList(ArrayList<ResponseVisit> visits, CareLevel careLevel){
        ArrayList<ResponseVisit> result = new ArrayList<>();

        // Keeps visits whose sectionID equals the care level's ID, in their original order.
        for (ResponseVisit r : visits){

            if(r.sectionID == careLevel.ID)
                result.add(r);
        }

        return result;
    }

    public static ArrayList<ResponseVisit> filterVisitListString(ArrayList<ResponseVisit> visits, ArrayList<Bed> beds, String filter){
        ArrayList<ResponseVisit> result = new ArrayList<>();

        // A visit matches when filter is a case-sensitive substring of its patient's BIB or
        // WristBand. Each visit needs its patient set, as getActiveVisits and getHistoryVisits do;
        // otherwise the exception path returns the whole input list.
        try {
            for (int x = 0; x < visits.size(); x++) {
                ResponseVisit r = visits.get(x);

                String bedname = getBedName(beds, r.bedID);
                if ((r.patient.BIB != null && r.patient.BIB.contains(filter)) || (r.patient.WristBand != null && r.patient.WristBand.contains(filter))) {
                    result.add(r);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // on failure the unfiltered list is returned
            result = visits;
        }

        return result;
    }

    public static ArrayList<Bed> filterBedListVisits(ArrayList<Bed> beds, ArrayList<ResponseVisit> visits ){
        ArrayList<Bed> result = new ArrayList<>();

        // Keeps beds that at least one visit points to through bedID, in bed-list order; the break
        // adds a bed once even when several visits share it.
        for (int x = 0; x < beds.size(); x++){
            Bed b = beds.get(x);
            for (int y = 0; y < visits.size(); y++){
                ResponseVisit visit = visits.get(y);
                if (b.ID ==visit.bedID ) {
                    result.add(b);
                    break;
                }
            }
        }
        return result;
    }

    public static ArrayList<Bed> filterBedList(ArrayList<Bed> beds, CareLevel careLevel){
        ArrayList<Bed> result = new ArrayList<>();

        for (Bed b : beds){

            if(b.SectionID == careLevel.ID)
                result.add(b);
        }

        return result;
    }

    public static ResponseVisit findActiveVisit(WSPatient patient){
        // Returns the first visit in list order whose status is 1, 6, 9 or 10, or null if there is
        // none.
        for (int i = 0; i < patient.visits.size(); i++){
            int status = patient.visits.get(i).getStatus();
            if (status ==  1 || status == 9 || status ==  6 || status ==  10){
                return patient.visits.get(i);
            }
        }

        return null;
    }

    public static ResponseVisit findVisitWithID(WSPatient patient, int id){
        // Linear search by visitID; the first match wins and null means absent.
        for (int i = 0; i < patient.visits.size(); i++){
            int visitID = patient.visits.get(i).visitID;
            if (visitID ==  id){
                return patient.visits.get(i);
            }
        }

        return null;
    }

    public static ArrayList<ResponseVisit> getActiveVisits(ArrayList<WSPatient> patients){
        ArrayList<ResponseVisit> result = new ArrayList<>();

        for (int i = 0; i < patients.size(); i++){
            WSPatient p = patients.get(i);
            int status = p.CurrentStaus;
            // A patient counts only if CurrentStaus is 1, 6, 9 or 10. Then the first visit whose
            // status equals that same value is taken, so each patient contributes at most one
            // visit. That visit's patient field is set as a back-reference, which mutates the
            // caller's objects.
            if (status == 1 || status == 9 || status == 6 || status == 10){
                for (int x = 0; x < p.visits.size(); x++){
                    ResponseVisit visit = p.visits.get(x);
                    if (status == visit.status){
                        visit.patient = p;
                        result.add(visit);
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static ArrayList<ResponseVisit> getHistoryVisits(ArrayList<WSPatient> patients, int tentID){
        ArrayList<ResponseVisit> result = new ArrayList<>();

        for (int i = 0; i < patients.size(); i++){
            WSPatient p = patients.get(i);

            for (int x = 0; x < p.visits.size(); x++){
                ResponseVisit visit = p.visits.get(x);
                int status = visit.status;
                // History visits have status 2, 3, 4, 5, 7 or 8 and must belong to tentID. Unlike
                // getActiveVisits, every matching visit of a patient is kept, and each gets its
                // patient back-reference set.
                if (status == 7 || status == 2 || status == 4 || status == 5 || status == 3 || status == 8){
                    if (visit.tentID == tentID) {
                        visit.patient = p;
                        result.add(visit);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each matched name is prefixed with a space and followed by a comma, so IDs [3,5] naming A
     * and B give " A, B,". Names follow the order of the ID list, and unknown IDs are skipped.
     */
    public static String getStringComplaints(ArrayList<ChiefComplaints> dbComplaints, ArrayList<Integer> array){
        String result = "";
        for (int x = 0; x < array.size(); x++){
            int id = array.get(x);
            for (int y = 0; y < dbComplaints.size(); y++){
                ChiefComplaints item = dbComplaints.get(y);
                if (id == item.ID){
                    result +=" " +item.Name +",";
                }
            }
        }

        return result;
    }

    /**
     * Same format as getStringComplaints, matching on DiagnoseID.
     */
    public static String getStringDiagnoses(ArrayList<Diagnosis> dbDiagnoses, ArrayList<Integer> array){
        String result = "";
        for (int x = 0; x < array.size(); x++){
            int id = array.get(x);
            for (int y = 0; y < dbDiagnoses.size(); y++){
                Diagnosis item = dbDiagnoses.get(y);
                if (id == item.DiagnoseID){
                    result +=" " +item.Name +",";
                }
            }
        }

        return result;
    }

    /**
     * Same format as getStringComplaints, matching on Item.ID.
     */
    public static String getStringItem(ArrayList<Item> dbItem, ArrayList<Integer> array){
        String result = "";
        for (int x = 0; x < array.size(); x++){
            int id = array.get(x);
            for (int y = 0; y < dbItem.size(); y++){
                Item item = dbItem.get(y);
                if (id == item.ID){
                    result +=" " +item.Name +",";
                }
            }
        }

        return result;
    }

    /**
     * Same lookup as getStringComplaints but returns a list. There is no break, so a lookup table
     * with repeated IDs yields a name more than once.
     */
    public static ArrayList<String> getStringListComplaints(ArrayList<ChiefComplaints> dbComplaints, ArrayList<Integer> array){
        ArrayList<String> result = new ArrayList<>();
        for (int x = 0; x < array.size(); x++){
            int id = array.get(x);
            for (int y = 0; y < dbComplaints.size(); y++){
                ChiefComplaints item = dbComplaints.get(y);
                if (id == item.ID){
                    result.add(item.Name);
                }
            }
        }

        return result;
    }

    public static ArrayList<String> getStringListDiagnoses(ArrayList<Diagnosis> dbDiagnostics, ArrayList<Integer> array){
        ArrayList<String> result = new ArrayList<>();
        for (int x = 0; x < array.size(); x++){
            int id = array.get(x);
            for (int y = 0; y < dbDiagnostics.size(); y++){
                Diagnosis item = dbDiagnostics.get(y);
                if (id == item.DiagnoseID){
                    result.add(item.Name);
                }
            }
        }

        return result;
    }

    /**
     * Reverses getStringListDiagnoses: each name maps to the first diagnosis with exactly that
     * name, names with no match are dropped, and a null name throws.
     */
    public static ArrayList<Integer> getListDiagnoseIDsFromStrings(ArrayList<Diagnosis> dbDiagnostics, ArrayList<String> array){
        ArrayList<Integer> result = new ArrayList<>();
        for (int x = 0; x < array.size(); x++){
            String name = array.get(x);
            for (int y = 0; y < dbDiagnostics.size(); y++){
                Diagnosis item = dbDiagnostics.get(y);
                if (name.equals(item.Name)){
                    result.add(item.DiagnoseID);
                    break;
                }
            }
        }

        return result;
    }

    public static ArrayList<String> getStringListTreatments(ArrayList<Treatments> dbTreatments, ArrayList<Integer> array){
        ArrayList<String> result = new ArrayList<>();
        for (int x = 0; x < array.size(); x++){
            int id = array.get(x);
            for (int y = 0; y < dbTreatments.size(); y++){
                Treatments item = dbTreatments.get(y);
                if (id == item.TreatmentID){
                    result.add(item.Name);
                }
            }
        }

        return result;
    }

    /**
     * Reverses getStringListTreatments with the same first-match, drop-unmatched rules as
     * getListDiagnoseIDsFromStrings.
     */
    public static ArrayList<Integer> getListTreatmentsIDsFromStrings(ArrayList<Treatments> dbTreatment, ArrayList<String> array){
        ArrayList<Integer> result = new ArrayList<>();
        for (int x = 0; x < array.size(); x++){
            String name = array.get(x);
            for (int y = 0; y < dbTreatment.size(); y++){
                Treatments item = dbTreatment.get(y);
                if (name.equals(item.Name)){
                    result.add(item.TreatmentID);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Reverses getStringListComplaints with the same first-match, drop-unmatched rules as
     * getListDiagnoseIDsFromStrings.
     */
    public static ArrayList<Integer> getListComplaintsIDsFromStrings(ArrayList<ChiefComplaints> dbComplaints, ArrayList<String> array){
        ArrayList<Integer> result = new ArrayList<>();
        for (int x = 0; x < array.size(); x++){
            String name = array.get(x);
            for (int y = 0; y < dbComplaints.size(); y++){
                ChiefComplaints item = dbComplaints.get(y);
                if (name.equals(item.Name)){
                    result.add(item.ID);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns "" rather than null when no bed has the ID.
     */
    public static String getBedName(ArrayList<Bed> array, int id){
        String result = "";
        for (int i = 0; i < array.size(); i++){
            Bed bed = array.get(i);
            if(bed.ID == id) {
                result = bed.Name;
                break;
            }
        }

        return result;
    }

    /**
     * Returns "" rather than null when no care level has the ID.
     */
    public static String getSectionName(ArrayList<CareLevel> array, int id){
        String result = "";
        for (int i = 0; i < array.size(); i++){
            CareLevel level = array.get(i);
            if(level.ID == id) {
                result = level.Name;
                break;
            }
        }

        return result;
    }

    public static String getTentName(ArrayList<Tent> array, int id){
        // getTent supplies a new Tent when the ID is absent, so this reads a default Tent's Name
        // instead of failing on null.
        return getTent(array, id).Name;
    }

    public static Tent getTent(ArrayList<Tent> array, int id){
        Tent result = new Tent();
        for (int i = 0; i < array.size(); i++){
            Tent tent = array.get(i);
            if(tent.ID == id) {
                result = tent;
                break;
            }
        }

        return result;
    }

    /**
     * Removes entries with repeated IDs, keeping the first occurrence and the original order; each
     * entry is checked against all kept entries so far.
     */
    public static ArrayList<ChiefComplaints> filterChiefComplaints(ArrayList<ChiefComplaints> complaints){
        ArrayList<ChiefComplaints> result = new ArrayList<>();

        for (int i = 0; i < complaints.size(); i++){
            boolean contains = false;
            for (int x= 0; x < result.size(); x++){
                if (complaints.get(i).ID == result.get(x).ID){
                    contains = true;
                    break;
                }
            }

            if (!contains)
                result.add(complaints.get(i));

        }

        return result;
    }

    /**
     * Appends the delimiter after every element, including the last: [1,2] with "," gives "1,2,".
     * An empty list gives "".
     */
    public static String getStringFromArrayInt(ArrayList<Integer> array, String delimiter){
        String result = "";
        try {
            for (Integer i : array) {
                result += i + delimiter;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * split treats delimiter as a regular expression, so "|" or "." must be escaped. split drops
     * trailing empty strings, so "1,2," parses back to [1,2]. Any item that is not a number,
     * including an empty source, makes the whole result empty.
     */
    public static ArrayList<Integer> getArrayIntFromString(String source, String delimiter){
        ArrayList<Integer> result = new ArrayList<>();
        try {
            String[] items = source.split(delimiter);
            for (int i = 0; i < items.length; i++) {
                result.add(Integer.parseInt(items[i]));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            result = new ArrayList<Integer>();
        }
        return result;
    }

    /**
     * Compares by value after unboxing; a null element throws, and the method returns false.
     */
    public static Boolean checkArrayItemInt(ArrayList<Integer> array, int number){
        try {
            for (Integer i : array) {
                if (number == i)
                    return true;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return false;
    }
}
