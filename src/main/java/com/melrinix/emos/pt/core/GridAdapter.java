/*
 * Binds a list of visits to grid cells, one cell per visit, showing a bed name, a BIB or wristband
 * identifier, a status label with a border colour chosen by status, and the check-in time. Bed
 * names come from a separate bed list, matched by each visit's bed ID. Cells are recycled through
 * a ViewHolder kept in the view tag, so getView resets every icon and animation before applying
 * the current visit.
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
import android.widget.TextView;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.ArrayUtils;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Visits in display order; its size is the cell count and a position indexes it directly.
	 */
	private ArrayList<ResponseVisit> mList;
	private Context mContext;
	/**
	 * Used only to turn a visit's bed ID into a name; when it is empty, every cell shows a blank
	 * bed name.
	 */
	private ArrayList<Bed> bedList;
	
	public GridAdapter(Context context, ArrayList<ResponseVisit> list, ArrayList<Bed> bedList) {
		mContext = context;
		mList = list;
		this.bedList = bedList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ResponseVisit entry = mList.get(i);
		// Stays empty when there are no beds or when the lookup throws, in which case the
		// exception is only logged.
		String bedName = "";
		if (bedList.size() > 0) {
			try {
				// For status 100 the add-bed label replaces the lookup; every other status
				// resolves the name from bedID.
				if (entry.status != 100) {
					bedName = ArrayUtils.getBedName(bedList, entry.bedID);
				} else {
					bedName = mContext.getString(R.string.lblAddBed);
				}
			} catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		ViewHolder holder;
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.blinking);
		// A null view means there is no cell to recycle, so a new one is inflated and its holder
		// cached in the tag; otherwise the cached holder is reused.
		if (view == null) {
			view = mInflater.inflate(R.layout.grid_form, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		holder.edBed.setText(bedName);
		
		// BIB wins over wristband: a visit with both shows the BIB label and value, and with
		// neither, both fields are cleared so a recycled cell shows no stale identifier.
		if (entry.patient.BIB != null && entry.patient.BIB.length() > 0) {
			holder.tvBIB.setText(mContext.getString(R.string.lblBIB));
			holder.edBIB.setText(entry.patient.BIB);
		} else if (entry.patient.WristBand != null && entry.patient.WristBand.length() > 0) {
			holder.tvBIB.setText(mContext.getString(R.string.lblWB));
			holder.edBIB.setText(entry.patient.WristBand);
		} else {
			holder.tvBIB.setText("");
			holder.edBIB.setText("");
		}

		// All icons start hidden and the blink is cleared, because a recycled cell may still show
		// the ambulance from an earlier status-10 visit.
		holder.iconIN.setVisibility(View.INVISIBLE);
		holder.iconStatus.setVisibility(View.INVISIBLE);
		holder.iconNotify.setVisibility(View.INVISIBLE);
		holder.iconWait.setVisibility(View.INVISIBLE);
		
		holder.iconStatus.clearAnimation();
		
		// Each code from 1 to 10 sets its own label and border colour, 100 gets a cyan border with
		// no label, and any other code gets a green border with no label.
		switch (entry.status) {
		case 1:
			holder.edStatus.setText(mContext.getString(R.string.tAS_CheckedIn));
        	view.setBackgroundResource(R.drawable.round_all_yellow_border);
        	break;
		case 2:
			holder.edStatus.setText(mContext.getString(R.string.tAS_Discharged));
        	view.setBackgroundResource(R.drawable.round_all_grey_border);
        	break;
		case 3:
			holder.edStatus.setText(mContext.getString(R.string.tAS_Transported));
        	view.setBackgroundResource(R.drawable.round_all_grey_border);
        	break;
		case 4:
			holder.edStatus.setText(mContext.getString(R.string.tAS_RefusedCare));
        	view.setBackgroundResource(R.drawable.round_all_grey_border);
        	break;
		case 5:
			holder.edStatus.setText(mContext.getString(R.string.tAS_Transferred));
        	view.setBackgroundResource(R.drawable.round_all_grey_border);
        	break;
		case 6:
			holder.edStatus.setText(mContext.getString(R.string.tAS_WaitingForTransport));
        	view.setBackgroundResource(R.drawable.round_all_orange_border);
        	break;
		case 7:
			holder.edStatus.setText(mContext.getString(R.string.tAS_CheckOut));
        	view.setBackgroundResource(R.drawable.round_all_grey_border);
        	break;
		case 8:
			holder.edStatus.setText(mContext.getString(R.string.tAS_Transporting));
        	view.setBackgroundResource(R.drawable.round_all_grey_border);
        	break;
		case 9:
			holder.edStatus.setText(mContext.getString(R.string.tAS_Admitted));
        	view.setBackgroundResource(R.drawable.round_all_yellow_border);
        	break;
		case 10:
			holder.edStatus.setText(mContext.getString(R.string.tAS_OnRoute));
			// Only status 10 shows the ambulance icon, blinking with the animation loaded above.
			holder.iconStatus.setVisibility(View.VISIBLE);
        	holder.iconStatus.setImageResource(R.drawable.ambulance_512);
            holder.iconStatus.startAnimation(anim);
        	view.setBackgroundResource(R.drawable.round_all_yellow_border);
        	break;
		case 100:
			holder.edStatus.setText("");
			view.setBackgroundResource(R.drawable.round_all_cyan_border);
        	break;
		default:
			holder.edStatus.setText("");
			view.setBackgroundResource(R.drawable.round_all_green_border);
        	break;
        }
		
		// The stored check-in time is reformatted to a 12-hour clock, so a time part of 14:30:00
		// shows as 02:30 PM; an empty value leaves the icon hidden and clears the text.
		if (!AppHelper.checkIfEmptyString(entry.checkInTime)) {
        	holder.iconIN.setVisibility(View.VISIBLE);
        	holder.edCheckIN.setText(AppHelper.formatDateString(entry.checkInTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        	} else
        	holder.edCheckIN.setText("");

		return view;
	}
	
	/**
	 * Caches the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	class ViewHolder {
		TextView edBed, edBIB, edStatus, edCheckIN;
		TextView tvBIB;
		ImageView iconNotify, iconIN, iconStatus, iconWait;
		
		public ViewHolder(View view) {
			edBed = (TextView) view.findViewById(R.id.edBed);
			tvBIB = (TextView) view.findViewById(R.id.tvBIB);
			edBIB = (TextView) view.findViewById(R.id.edBIB);
			
			edStatus = (TextView) view.findViewById(R.id.edStatus);
			edCheckIN = (TextView) view.findViewById(R.id.edCheckIN);
			
			iconIN = (ImageView) view.findViewById(R.id.iconIN);
			iconStatus = (ImageView) view.findViewById(R.id.iconStatus);
			iconNotify = (ImageView) view.findViewById(R.id.iconNotify);
			iconWait = (ImageView) view.findViewById(R.id.iconWait);
		}
	}
}
