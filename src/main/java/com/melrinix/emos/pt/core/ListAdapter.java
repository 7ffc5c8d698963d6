/*
 * Fills a ListView with one row per Admission, turning each record's fields into text, icons and a
 * colored border. getView reads the admission at a position and reuses or inflates a row. It then
 * resets every status-dependent widget before the status switch sets it again, because a recycled
 * row still holds the previous admission's values. Transport type and language names come from the
 * local database through DBHelper, which is opened and closed around each lookup.
 */
package com.melrinix.emos.pt.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.DBHelper;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    /**
     * Static, so constructing a second adapter replaces the list the first one reads; getCount,
     * getItem and getView all index into it.
     */
    private static ArrayList<Admission> mList;
    private LayoutInflater mInflator;
    private Context mContext;

    public ListAdapter(Context context, ArrayList<Admission> results) {
        mList = results;
        mInflator = LayoutInflater.from(context);
        mContext = context;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int i) {
        return mList.get(i);
    }

    /**
     * The row position doubles as the item ID, and getView also sets it as the row view's ID.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Wrist text is shown only when it has at most seven characters, the length of the zero string
     * it is compared with. A longer value leaves the field blank, so a recycled row never keeps an
     * old wrist number.
     */
    public View getView(int i, View v, ViewGroup parent) {

        Admission admission = mList.get(i);

        // Inflates only when the ListView supplies no recycled row; otherwise every widget below
        // is overwritten or cleared.
        if (v == null) {
            v = mInflator.inflate(R.layout.listrow, parent, false);
        }

        v.setId(i);

        TextView bib = (TextView) v.findViewById(R.id.edBIB);
        TextView wrist = (TextView) v.findViewById(R.id.edWrist);
        TextView name = (TextView) v.findViewById(R.id.edName);
        TextView bed = (TextView) v.findViewById(R.id.edBed);
        TextView status = (TextView) v.findViewById(R.id.edStatus);
        TextView diagnosis = (TextView) v.findViewById(R.id.edDiag);
        TextView notes = (TextView) v.findViewById(R.id.edNote);
        TextView tvNotes = (TextView) v.findViewById(R.id.tvNote);
        TextView languageView = (TextView) v.findViewById(R.id.edLanguage);
        TextView date = (TextView) v.findViewById(R.id.edDate);
        TextView checkIN = (TextView) v.findViewById(R.id.edCheckIN);
        TextView checkOUT = (TextView) v.findViewById(R.id.edCheckOUT);
        ImageView checkInIcon = (ImageView) v.findViewById(R.id.iconIN);
        ImageView checkOutIcon = (ImageView) v.findViewById(R.id.iconOUT);
        ImageView iconNotify = (ImageView) v.findViewById(R.id.iconNotify);
        ImageView iconWait = (ImageView) v.findViewById(R.id.iconWait);
        ImageView iconStatus = (ImageView) v.findViewById(R.id.iconStatus);
        RelativeLayout rlContent = (RelativeLayout) v.findViewById(R.id.RowContent);

        // Loaded on each call and started on whichever of the status, notify and wait icons this
        // admission calls for.
        Animation animBlink = AnimationUtils.loadAnimation(mContext,
                R.anim.blinking);

        // Default label used when TransportMeans is zero or below. A positive value is looked up
        // in the database and becomes the note in status 6 and the note label in status 8, so a
        // looked-up name X shows as "X:".
        String transportTypeName = "Transport";
        if(admission.TransportMeans > 0) {
            DBHelper dbHelper = new DBHelper(mContext);
            dbHelper.openDataBase();
            transportTypeName = dbHelper.getTentTypeName(admission.TransportMeans);
            dbHelper.close();
        }

        // set READABLE values
        if("0000000".length() >= admission.Wrist.length())
            wrist.setText(admission.Wrist);
        else
            wrist.setText("");
        bib.setText(admission.BIB);
        name.setText(admission.CareName);
        bed.setText(admission.BedName);

        // Notes and their label go back to the defaults because only statuses 3, 5, 6 and 8 change
        // them.
        notes.setText("");
        tvNotes.setText("Hospital/Tent/EMS:");

        // The status icon is cleared and the border set to grey first; only status 10 sets an
        // icon, and only 6 and 10 change the border.
        iconStatus.clearAnimation();
        iconStatus.setImageDrawable(null);

        rlContent.setBackgroundResource(R.drawable.round_all_grey_border);
        // StatusID is a string, so a non-numeric value throws here; an unlisted number shows no
        // status text.
        status.setText("");
        switch (Integer.parseInt(admission.StatusID)) {
            case 1:
                status.setText("Checked In");
                break;
            case 2:
                status.setText("Discharged");
                break;
            case 3:
                status.setText("Transported");
                tvNotes.setText("Hospital:");
                notes.setText(admission.HospitalName);
                break;
            case 4:
                status.setText("Refused Care");
                break;
            case 5:
                status.setText("Transferred");
                tvNotes.setText("Tent:");
                notes.setText(admission.TransTentName);
                break;
            case 6:
                status.setText("Waiting for Transport");
                notes.setText(transportTypeName);
                // The orange border lasts only until this view is bound again, when the grey
                // default above is restored.
                rlContent.setBackgroundResource(R.drawable.round_all_orange_border);
                break;
            case 7:
                status.setText("Released");
                break;
            case 8:
                status.setText("Transporting");
                tvNotes.setText(transportTypeName + ":");
                notes.setText(admission.VehicleName);
                break;
            case 9:
                status.setText("Admitted");
                break;
            case 10:
                status.setText("EMS on Route");

                // The animation is cleared near the top of getView, so a recycled row that leaves
                // status 10 stops blinking.
                iconStatus.setImageResource(R.drawable.ambulance_512);
                iconStatus.startAnimation(animBlink);
                rlContent.setBackgroundResource(R.drawable.round_all_yellow_border);
                break;
        }

        diagnosis.setText(admission.Diagnosis);

        // A second DBHelper is opened for the language name on every row bind, whatever the
        // status.
        DBHelper db = new DBHelper(mContext);
        db.openDataBase();
        String language = db.getLanguage(admission.LanguageID);
        db.close();

        languageView.setText(language);

        // Both date fields read CheckInTime with the same input pattern; in pattern terms, a time
        // part of 14:05:00 shows as 02:05 PM under hh:mm a.
        date.setText(AppHelper.formatDateString(admission.CheckInTime, "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy"));

        checkIN.setText(AppHelper.formatDateString(admission.CheckInTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        checkOUT.setText(AppHelper.formatDateString(admission.CheckOutTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

        // An empty time hides the icon as INVISIBLE rather than GONE, so it keeps its space and
        // the row layout does not shift.
        if ("".equals(admission.CheckInTime))
            checkInIcon.setVisibility(View.INVISIBLE);
        else
            checkInIcon.setVisibility(View.VISIBLE);

        if ("".equals(admission.CheckOutTime))
            checkOutIcon.setVisibility(View.INVISIBLE);
        else
            checkOutIcon.setVisibility(View.VISIBLE);

        // Each flag branch either starts the blink or clears both the animation and the image, so
        // a recycled row never keeps another admission's alert.
        if (admission.CEMInform) {
            iconNotify.setImageResource(R.drawable.glyphicons_196_circle_exclamation_mark);
            iconNotify.startAnimation(animBlink);
        } else {
            iconNotify.clearAnimation();
            iconNotify.setImageDrawable(null);
        }

        if (admission.FamilyMemberWaiting) {
            iconWait.setImageResource(R.drawable.glyphicons_024_parents);
            iconWait.startAnimation(animBlink);
        } else {
            iconWait.clearAnimation();
            iconWait.setImageDrawable(null);
        }

        return v;
    }
}
