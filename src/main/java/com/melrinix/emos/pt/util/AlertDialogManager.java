package com.melrinix.emos.pt.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melrinix.emos.pt.R;

public class AlertDialogManager {
	/**
	 * Function to display simple Alert Dialog
	 * @param context - application context
	 * @param title - alert dialog title
	 * @param message - alert message
	 * @param status - success/failure (used to set icon)
	 * 				 - pass null if you don't want icon
	 * */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
		// Setting Dialog Title
		alertDialog.setTitle(title);
 
		// Setting Dialog Message
		alertDialog.setMessage(message);
		
		if (status != null)
			alertDialog.setIcon((status) ? R.drawable.glyphicons_193_circle_ok : R.drawable.glyphicons_192_circle_remove);
		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.lblOK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			} });
 
		// Showing Alert Message
		alertDialog.show();
	}
}
