package com.melrinix.emos.pt.core;

public class Constants {

    /**
     * Visit statuses as the server numbers them, 1 to 10. Index i is the same status in dStatus,
     * dStatusIDs, R.array.dStatus, R.array.dListOptions and MainActivity.actionMenu's case i.
     */
    public static final String[] dStatus = {"Checked In", "Discharged", "Transported", "Refused Care",
            "Transferred", "Waiting for Transport", "Released", "Transporting", "Admitted", "EMS on Route"};
    public static final int[] dStatusIDs = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    // Every status a past visit can have, in the order of R.array.dStatusComplete.
    public static final int[] dStatusCompleteIDs = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    // Setup tables in the order of JSONHelper.getSetup, steps 1 to 19.
    public static final String[] SET_FILES = {"Tent", "Section", "Bed", "Hospital", "Diagnosis", "Language",
            "Chief Complaint", "Doctor", "Status", "Fast Track Complaint", "Fast Track Item",
            "Fast Track Disposition", "Unit Type", "Doctor Medical Tent", "Shoe Model", "Shoe Brand", "Shoe Age",
            "Country", "Treatment"};

    // Service path by visit status, as CheckInService sends it: 1 check in, 2-8 check out, 9 admit.
    public static final String[] wsMETHODS = {"", "mpts/checkin", "mpts/checkout", "mpts/checkout",
            "mpts/checkout", "mpts/checkout", "mpts/checkout", "mpts/checkout", "mpts/checkout", "mpts/admitoffline"};

    public static class LOCALIZATION {
        // Names shown in the language dialog; LIST_LNG_CODES holds the locale code of each.
        public static final String[] LIST_LNG = {"English", "Español"};
        public static final String[] LIST_LNG_CODES = {"en", "es"};
    }

    public static class Event {
        // Event codes accepted by the change event dialog.
        public static final String[] EVENTS_CODES = {"demo"};
    }
}
