/*
 * Binds Admission records to a simpler row layout that shows the bib, full name, check-in note,
 * status label and check-in/out times, with no database lookups or animations. getView reuses or
 * inflates a row and writes every field for the current admission. It clears the status label
 * before the switch, so recycled rows show current data.
 */
package com.melrinix.emos.pt.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.util.AppHelper;

import java.util.ArrayList;

public class ListAdapterBUS  extends BaseAdapter {
    /**
     * Static, so each new ListAdapterBUS replaces the list that every existing instance reads.
     */
    private static ArrayList<Admission> mList;
    private LayoutInflater mInflator;

    public ListAdapterBUS(Context context, ArrayList<Admission> results) {
        mList = results;
        mInflator = LayoutInflater.from(context);
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View v, ViewGroup parent) {

        // Position i must be within the list or get throws; getCount reports the list's size.
        Admission admission = mList.get(i);

        if (v == null) {
            v = mInflator.inflate(R.layout.listrow_bus, parent, false);
        }

        v.setId(i);

        TextView bib = (TextView) v.findViewById(R.id.edBIB);
        TextView name = (TextView) v.findViewById(R.id.edName);
        TextView status = (TextView) v.findViewById(R.id.edStatus);
        TextView notes = (TextView) v.findViewById(R.id.edNote);
        TextView date = (TextView) v.findViewById(R.id.edDate);
        TextView checkIN = (TextView) v.findViewById(R.id.edCheckIN);
        TextView checkOUT = (TextView) v.findViewById(R.id.edCheckOUT);
        ImageView checkInIcon = (ImageView) v.findViewById(R.id.iconIN);
        ImageView checkOutIcon = (ImageView) v.findViewById(R.id.iconOUT);

        bib.setText(admission.BIB);
        // The name is joined with one space, so first A and last B give "A B"; a null part appears
        // as the word null.
        name.setText(admission.FirstName + " " + admission.LastName);
        // The note comes straight from CheckInNote, unlike the main adapter, which picks its note
        // by status.
        notes.setText(admission.CheckInNote);

        // An unlisted number shows no label rather than the recycled view's, and a non-numeric
        // StatusID throws.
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
                break;
            case 4:
                status.setText("Refused Care");
                break;
            case 5:
                status.setText("Transferred");
                break;
            case 6:
                status.setText("Waiting for Transport");
                break;
            case 7:
                status.setText("Released");
                break;
            case 8:
                status.setText("Transporting");
                break;
            case 9:
                status.setText("Admitted");
                break;
            case 10:
                status.setText("EMS on Route");
                break;
        }

        // Check-in time feeds both the date field and a clock field, while check-out time gets
        // only a clock field.
        date.setText(AppHelper.formatDateString(admission.CheckInTime, "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy"));

        checkIN.setText(AppHelper.formatDateString(admission.CheckInTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        checkOUT.setText(AppHelper.formatDateString(admission.CheckOutTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

        // An empty time hides the matching icon as INVISIBLE, which keeps its space so the row
        // layout stays fixed.
        if ("".equals(admission.CheckInTime))
            checkInIcon.setVisibility(View.INVISIBLE);
        else
            checkInIcon.setVisibility(View.VISIBLE);

        if ("".equals(admission.CheckOutTime))
            checkOutIcon.setVisibility(View.INVISIBLE);
        else
            checkOutIcon.setVisibility(View.VISIBLE);

        return v;
    }
}
