package com.melrinix.emos.pt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.obj.AppVer;
import com.melrinix.emos.pt.core.obj.Country;
import com.melrinix.emos.pt.core.obj.Doctor;
import com.melrinix.emos.pt.core.obj.Hospital;
import com.melrinix.emos.pt.core.obj.Item;
import com.melrinix.emos.pt.core.obj.Tent;
import com.melrinix.emos.pt.core.obj.TentType;
import com.melrinix.emos.pt.core.obj.response.ResponseEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AppHelper {

    /**
     * File server URLs on the service's base: 0, 2 and 6 give the event's folder (data.xml,
     * fsversion.xml, p.db; WSService appends CheckP + "789/" to 6), 10 the folder of version.xml and
     * 1 the app's APK.
     */
    public static String createPath(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        String files = RestHelper.getServiceURL(context) + "files/";
        switch (type) {
            case 0:
            case 2:
            case 6:
                return files + prefs.getString("EventUrlCode", "") + "/";
            case 1:
                return files + "patienttracking.apk";
            case 10:
                return files;
            default:
                return "";
        }
    }

    // ---- dates ----

    /**
     * Now as "MM/dd/yyyy HH:mm:ss" for ("/", 1, 1, false): the separator goes between the date
     * parts, the ints show the date and the time, true gives UTC. DateTimeUtils.getDTFormat reads
     * this form back, so checkElapsed works on the stored times.
     */
    public static String getDateTimeString(String separator, int showDate, int showTime, boolean toUTC) {
        String format = "";
        if (showDate == 1) format = "MM" + separator + "dd" + separator + "yyyy";
        if (showTime == 1) format = (format + " HH:mm:ss").trim();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        if (toUTC) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getDateTimeStringUSnoMS(boolean toUTC) {
        return DateTimeUtils.getDateTimeStringUTC(toUTC);
    }

    /**
     * A time never stored ("") counts as elapsed, so blanked check times (logout) fire the check.
     */
    public static boolean checkElapsed(String time, int minutes) {
        return checkIfEmptyString(time) || DateTimeUtils.checkElapsed(time, minutes);
    }

    public static Calendar getDateFromString(String dateString) {
        return DateTimeUtils.getDateFromString(dateString);
    }

    /**
     * Re-formats a date read with inFormat; input in another known form is still read, and null or
     * "" gives "".
     */
    public static String formatDateString(String dateString, String inFormat, String outFormat) {
        if (checkIfEmptyString(dateString)) return "";
        try {
            Date d = new SimpleDateFormat(inFormat, Locale.US).parse(dateString);
            return new SimpleDateFormat(outFormat, Locale.US).format(d);
        } catch (Exception e) {
            return DateTimeUtils.formatDTString(dateString, outFormat);
        }
    }

    public static int calcAge(String dateString, String interval, boolean asInt) {
        return parseInt(DateTimeUtils.calcAge(dateString, interval, asInt));
    }

    // ---- strings and arrays ----

    public static boolean checkIfEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean parseBoolean(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    public static String[] addFakeAtStartArray(String firstEl, String[] sourceArray) {
        return ArrayUtils.addAtStartArray(firstEl, sourceArray);
    }

    public static Integer[] addFakeImgAtStartArray(int firstImg, Integer[] sourceArray) {
        Integer[] result = new Integer[sourceArray.length + 1];
        result[0] = firstImg;
        System.arraycopy(sourceArray, 0, result, 1, sourceArray.length);
        return result;
    }

    public static String[] removeFromArray(String[] source, String item) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : source) {
            if (!s.equals(item)) list.add(s);
        }
        return list.toArray(new String[0]);
    }

    public static boolean checkArrayForMember(String[] source, String item) {
        return getStringPosition(source, item) >= 0;
    }

    /**
     * Index of the item, or -1 when it is missing (callers add 1 for the spinner placeholder).
     */
    public static int getStringPosition(String[] source, String item) {
        for (int i = 0; i < source.length; i++) {
            if (source[i].equals(item)) return i;
        }
        return -1;
    }

    public static int getIntPosition(int[] source, int item) {
        for (int i = 0; i < source.length; i++) {
            if (source[i] == item) return i;
        }
        return -1;
    }

    public static String[] genNumberArray(int from, int to, int step) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = from; i <= to; i += step) {
            list.add(String.valueOf(i));
        }
        return list.toArray(new String[0]);
    }

    // Joins with ", "; getArrayFromString splits it again.
    public static String getStringFromArray(ArrayList<String> list) {
        String result = "";
        if (list == null) return result;
        for (String s : list) {
            result += (result.length() > 0 ? ", " : "") + s;
        }
        return result;
    }

    public static ArrayList<String> getArrayFromString(String source) {
        ArrayList<String> list = new ArrayList<>();
        if (source == null) return list;
        for (String s : source.split(",")) {
            if (s.trim().length() > 0) list.add(s.trim());
        }
        return list;
    }

    /**
     * A stored "label: detail" entry belongs to the box named label.
     */
    public static boolean checkSubstring(String stored, String label) {
        return stored != null && label != null && stored.startsWith(label + ":");
    }

    // Shows an "Other: detail" entry as its detail.
    public static String removeOther(String s) {
        if (s == null) return "";
        if (s.startsWith("Other:")) return s.substring(6).trim();
        return s;
    }

    // ---- wristbands ----

    // Left-pads a wristband with '0' to len characters; "" stays "".
    public static String formatWB2(int len, String wb) {
        if (wb == null) return "";
        String result = wb;
        while (result.length() > 0 && result.length() < len) result = "0" + result;
        return result;
    }

    // len random digits, for a generated wristband.
    public static String getUUID(int len) {
        Random r = new Random();
        String result = "";
        for (int i = 0; i < len; i++) result += r.nextInt(10);
        return result;
    }

    /**
     * True when w1 sorts before w2: by number when both are numbers, else as text.
     */
    public static boolean checkWBNumbers2(String w1, String w2) {
        try {
            return Long.parseLong(w1.trim()) < Long.parseLong(w2.trim());
        } catch (NumberFormatException e) {
            return w1.compareTo(w2) < 0;
        }
    }

    // ---- objects ----

    private static int getObjectID(Object o) {
        if (o instanceof TentType) return ((TentType) o).id;
        if (o instanceof Tent) return ((Tent) o).ID;
        if (o instanceof Hospital) return ((Hospital) o).ID;
        if (o instanceof Doctor) return ((Doctor) o).ID;
        if (o instanceof Item) return ((Item) o).ID;
        return 0;
    }

    private static String getObjectName(Object o) {
        if (o instanceof TentType) return ((TentType) o).Name;
        if (o instanceof Tent) return ((Tent) o).Name;
        if (o instanceof Item) return ((Item) o).Name;
        return null;
    }

    /**
     * ID of the first Tent, TentType or Item named name; 0 when none is.
     */
    public static int getIDFromObjectArray(String name, ArrayList<?> list) {
        for (Object o : list) {
            if (name.equals(getObjectName(o))) return getObjectID(o);
        }
        return 0;
    }

    /**
     * Index of the Tent, TentType, Hospital, Doctor or Item with that id; 0 when none has it, as
     * ViewScreen.getDocIDpos does.
     */
    public static int getIDposFromObjectArray(ArrayList<?> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (getObjectID(list.get(i)) == id) return i;
        }
        return 0;
    }

    // Index of the country with that name; 0 when none, as getCountryPosition does.
    public static int getStringPosFromObjectArray(ArrayList<Country> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).Name)) return i;
        }
        return 0;
    }

    public static String[] getEventNamesFromArray(ArrayList<ResponseEvent> events) {
        if (events == null) return new String[0];
        String[] names = new String[events.size()];
        for (int i = 0; i < events.size(); i++) names[i] = events.get(i).Name;
        return names;
    }

    /**
     * Names of the tents of the given types, without the one whose ID is excludeTentId; with
     * transferList only those shown in transfer lists.
     */
    public static String[] genArrayFromTentList(ArrayList<Tent> tents, int excludeTentId, int[] typeIds, boolean transferList) {
        ArrayList<String> names = new ArrayList<>();
        for (Tent t : tents) {
            if (getIntPosition(typeIds, t.TypeID) >= 0 && t.ID != excludeTentId
                    && (!transferList || t.ShowInTransferList))
                names.add(t.Name);
        }
        return names.toArray(new String[0]);
    }

    // Names of the tents whose ID is in ids (the user's accessible units).
    public static String[] filterTentList(ArrayList<Tent> tents, ArrayList<String> ids) {
        ArrayList<String> names = new ArrayList<>();
        for (Tent t : tents) {
            if (ids.contains(String.valueOf(t.ID))) names.add(t.Name);
        }
        return names.toArray(new String[0]);
    }

    /**
     * Whether the action may start: check in (1) only when the patient has no active visit (1, 6,
     * 9, 10), admit (9) only a checked in patient.
     */
    public static boolean checkPatientStatus(int currentStatus, int action) {
        if (action == 9) return currentStatus == 1;
        return currentStatus != 1 && currentStatus != 6 && currentStatus != 9 && currentStatus != 10;
    }

    // ---- device and preferences ----

    public static boolean checkFolder(String path) {
        return new File(path).isDirectory();
    }

    public static AppVer getVersionNumber(Context context) {
        AppVer ver = new AppVer();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver.setmVerNo(pi.versionCode);
            ver.setmVerName(pi.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            ver.setmVerNo(0);
            ver.setmVerName("");
        }
        return ver;
    }

    public static void savePatientList(Context context, String data) {
        SharedPreferences prefs = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("PatientList", data)
                .putString("PatientListCheckTime", getDateTimeString("/", 1, 1, false)).apply();
    }

    /**
     * Same as LoginActivity's client code change: the code is the client and event URL code, the
     * setup is loaded afresh and the old event's logo is dropped.
     */
    public static void setEventCode(Context context, String code) {
        SharedPreferences prefs = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("ClientCode", code).putString("EventUrlCode", code)
                .putInt("SetupVersionNumber", 1).putString("EventLogo", "").apply();
    }

    // ---- language ----

    /**
     * Stores the code of the chosen LIST_LNG item as PrefLanguage and applies it.
     */
    public static void actionSelectLanguage(Context context, String item) {
        String code = Constants.LOCALIZATION.LIST_LNG_CODES[getStringPosition(Constants.LOCALIZATION.LIST_LNG, item)];
        context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).edit().putString("PrefLanguage", code).apply();
        setLocale(context, code);
    }

    // The language code in use, the form setLocale takes and PrefLanguage holds.
    public static String getLocale(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static void setLocale(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
