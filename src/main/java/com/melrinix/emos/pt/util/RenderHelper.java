/*
 * Static helpers for the app's Android screens: disabling and toggling widgets, filling lists and
 * spinners, copying a WSPatient into form fields, and showing dialogs, toasts, broadcasts,
 * notifications and toolbar logos and titles. setLogo, setActionBarLogo and generateNotification
 * share one piece of stored state, the Base64 "EventLogo" string in the "CEMUserPrefs"
 * preferences, with the "icon_e1" drawable as fallback. setActionBarLogo applies a stored logo
 * only while a support action bar exists, which setToolbar installs, so setToolbar is called
 * first. The patient methods rely on callers passing view lists in a fixed index order.
 */
package com.melrinix.emos.pt.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.ImageSpinnerAdapter;
import com.melrinix.emos.pt.core.obj.Country;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.ui.MainActivity;

import java.util.ArrayList;

public class RenderHelper {

    /**
     * CheckBox, RadioButton and other compound buttons extend Button, so they are disabled too.
     * EditTexts and other touchables stay enabled.
     */
    public static void disableButtons(View v){
        try {
            ArrayList<View> touchables = v.getTouchables();
            for (View tv : touchables) {
                if (tv instanceof Button) {
                    tv.setEnabled(false);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * From API 11 the background is replaced by round_all_red. Older versions keep their
     * background and multiply it by red, which tints it instead of replacing it.
     */
    public static void setButtonRed(Button btnP){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            btnP.setBackgroundResource(R.drawable.round_all_red);
        }else btnP.getBackground().setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Clearing first makes each call replace the rows rather than append to them; an empty list
     * leaves the parent empty.
     */
    public static void addListItems(Context context,LinearLayout llParent,ArrayList<String> items){
        llParent.removeAllViews();
        if(items.size()>0) {
            for (int i = 0; i < items.size() ; i++) {
                TextView tv = new TextView(context);
                tv.setTextColor(context.getResources().getColor(R.color.AppBlack));
                tv.setText(AppHelper.removeOther(items.get(i)));
                llParent.addView(tv);
            }

        }
    }

    /**
     * setInputType replaces the whole input type, so flags set earlier on the field, such as
     * password or multi-line, are dropped on each switch.
     */
    public static void switchKeys(Context context,EditText editText,Button b,Boolean num){
        if(num){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            b.setText(context.getString(R.string.lblSwitchAlpha));
        }else{
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            b.setText(context.getString(R.string.lblSwitchNum));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so nearby views do not shift when the
     * list empties.
     */
    public static void showRemove(ArrayList<String> items,Button btnR){
        try{
            if(items.size()>0)btnR.setVisibility(View.VISIBLE);
            else btnR.setVisibility(View.INVISIBLE);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * With no focused view, getCurrentFocus returns null and the resulting exception is caught, so
     * the keyboard stays up.
     */
    public static void hideSoftKey(Activity act){
        try {
            InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Returns the dialog without showing it. The caller calls show() and later hands it to
     * dismissCurrentProgressDialog, which ignores null.
     */
    public static ProgressDialog SetProgressDialogSpinner(Context context,String title,String message)  {
        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setTitle(title);
        pDialog.setMessage(message);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setIndeterminate(true);
        return pDialog;
    }

    public static void dismissCurrentProgressDialog(ProgressDialog pDialog) {
        if (pDialog != null) {
            pDialog.hide();
            pDialog.dismiss();
        }
    }

    public static void displayMessage(Context context, String message) {
        if (message != null && context!=null){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only receivers registered for this action get the text, under the "message" extra; nothing
     * is shown otherwise.
     */
    public static void displayBMessage(Context context, String message) {
        Intent intent = new Intent("com.melrinix.emos.pt.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /**
     * LinearLayout defaults to horizontal, so the bold label and the plain value sit side by side
     * in one row.
     */
    public static LinearLayout getSummLine(Context c,String desc,String value,int labelWeight,int valueWeight){
        LinearLayout ll=new LinearLayout(c);
        TextView tv1=new TextView(c);
        LinearLayout.LayoutParams lparams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weights split the row between the label and the value. With MATCH_PARENT widths the split
        // runs against the weights: 2 and 1, as the check-out summary passes, give the label a third.
        lparams.weight=labelWeight;
        tv1.setGravity(Gravity.LEFT);
        tv1.setTextColor(Color.BLACK);
        tv1.setTypeface(null, Typeface.BOLD);
        tv1.setText(desc);
        TextView tv2=new TextView(c);
        LinearLayout.LayoutParams lparams2= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams2.weight=valueWeight;
        tv2.setGravity(Gravity.LEFT);
        tv2.setTextColor(Color.BLACK);
        tv2.setText(value);
        ll.addView(tv1,lparams);
        ll.addView(tv2,lparams2);
        return ll;
    }


    /**
     * Widgets are passed by position. For tvs: 0 BIB, 1 WristBand, 2 StartAssigned, 3 Charity, 4
     * RaceName, 5 and 6 first and last name, 7 Birthdate, 8 to 10 contact name, relation and
     * phone. For sps: 0 age, 1 gender, 2 country. Each spinner keeps a leading entry at position
     * 0, so real choices start at 1.
     */
    public static void setPatientData(ArrayList<TextView> tvs,ArrayList<Spinner> sps,WSPatient p,ArrayList<Country> cList,ArrayList<CheckBox> chkCont){
        String dummyWB="0000000";
        int wbLen=dummyWB.length();
        // A BIB of "" or "0" clears the field instead of showing 0.
        if(p.BIB.length()>0 && !"0".equals(p.BIB)) tvs.get(0).setText(p.BIB);
        else tvs.get(0).setText("");
        // The width given to AppHelper.formatWB2 is 7, the length of dummyWB.
        tvs.get(1).setText(AppHelper.formatWB2(wbLen,p.WristBand));
        tvs.get(2).setText(p.StartAssigned);
        tvs.get(3).setText(p.Charity);
        tvs.get(4).setText(p.RaceName);
        tvs.get(5).setText(p.FirstName);
        tvs.get(6).setText(p.LastName);
        // A null or empty Birthdate leaves the field's previous text in place.
        if(p.Birthdate!=null && p.Birthdate.length()>0)tvs.get(7).setText(AppHelper.formatDateString(p.Birthdate,"yyyy-MM-dd'T'HH:mm:ss","MM/dd/yyyy"));
        int age=p.Age;
        // Ages 5 to 100 map to positions 1 to 96, so 30 selects 26; any other age leaves the
        // selection unchanged.
        if(age>=5 && age<=100)sps.get(0).setSelection((age-5)+1);
        // M selects 1, F selects 2, and anything else, null included, selects 0.
        if("m".equals(p.Gender) || "M".equals(p.Gender))sps.get(1).setSelection(1);
        else if("f".equals(p.Gender) || "F".equals(p.Gender))sps.get(1).setSelection(2);
        else sps.get(1).setSelection(0);
        tvs.get(8).setText(p.ContactName);
        tvs.get(9).setText(p.ContactRelation);
        tvs.get(10).setText(p.ContactPhone);
        if(p.Country!=null && p.Country.length()>0){
            int countryPos=AppHelper.getStringPosFromObjectArray(cList,p.Country);
            sps.get(2).setSelection(countryPos+1);
        }else sps.get(2).setSelection(0);
    }

    /**
     * Uses the tvs indices of setPatientData for 0 to 10, plus 11 for age, 12 for gender and 13
     * for country name. It first copies the text of tvs 1 into p.WristBand, so p takes whatever
     * that view currently holds.
     */
    public static void setPatientDataRead(ArrayList<TextView> tvs,WSPatient p,ArrayList<Country> cList){
        p.WristBand=tvs.get(1).getText().toString();
        // Unlike setPatientData, an empty or "0" BIB keeps the field's existing text.
        if(p.BIB.length()>0 && !"0".equals(p.BIB)) tvs.get(0).setText(p.BIB);
        tvs.get(2).setText(p.StartAssigned);
        tvs.get(3).setText(p.Charity);
        tvs.get(4).setText(p.RaceName);
        tvs.get(5).setText(p.FirstName);
        tvs.get(6).setText(p.LastName);
        if(p.Birthdate!=null && p.Birthdate.length()>0)tvs.get(7).setText(AppHelper.formatDateString(p.Birthdate,"yyyy-MM-dd'T'HH:mm:ss","MM/dd/yyyy"));
        tvs.get(11).setText(String.valueOf(p.Age));
        // Any gender other than m or M, empty or unknown included, is shown as "Female".
        if("m".equals(p.Gender) || "M".equals(p.Gender))tvs.get(12).setText("Male");
        else tvs.get(12).setText("Female");
        tvs.get(8).setText(p.ContactName);
        tvs.get(9).setText(p.ContactRelation);
        tvs.get(10).setText(p.ContactPhone);
        if(p.Country!=null && p.Country.length()>0){
            int countryPos=AppHelper.getStringPosFromObjectArray(cList,p.Country);
            tvs.get(13).setText(cList.get(countryPos).Name);
        }else tvs.get(13).setText("");
    }

    /**
     * Uses the same 5-to-100 mapping as setPatientData: a birth date giving 40 selects 36, and
     * other ages leave the spinner as it was.
     */
    public static void setAge(EditText etDR,Spinner spin){
        String sDOB=etDR.getText().toString();
        int age=AppHelper.calcAge(sDOB,"y",false);
        if(age>=5 && age <=100)spin.setSelection((age-5)+1);
    }

    public static void populateSpinnerWithArray(Context context,Spinner spin,String[]items){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
    }

    public static void populateImageSpinnerWithArray(Context context,Spinner spin,String[]items,Integer[] images){
        spin.setAdapter(new ImageSpinnerAdapter(context, R.layout.listrow_spinner, items,images));
    }

    public static void setCareInitPos(String[] careInit,Spinner spin){
        if (careInit.length == 1)spin.setSelection(1);
        else spin.setSelection(0);
    }

    public static void formWB(EditText etWB, int length){
        String wbS=etWB.getText().toString();
        if(wbS.length()>0)etWB.setText(AppHelper.formatWB2(length,wbS));
    }


    /**
     * Any failure, such as a stored string that is not valid Base64, is caught and leaves the
     * ImageView unchanged.
     */
    public static void setLogo(Context context,ImageView imgvw){
        try{
            SharedPreferences prefs = context.getSharedPreferences("CEMUserPrefs",Context.MODE_PRIVATE);
            // The stored logo is a Base64-encoded image, as in setActionBarLogo; with none stored
            // the built-in "icon_e1" drawable is shown.
            byte[] imageAsBytes = Base64.decode(prefs.getString("EventLogo",""), Base64.DEFAULT);
            // getIdentifier looks the drawable up by name at run time and returns 0 when no such
            // resource exists.
            int resID = context.getResources().getIdentifier("icon_e1", "drawable", context.getPackageName());
            if(imageAsBytes.length>0)imgvw.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            else imgvw.setImageResource(resID);
        }catch (Exception e){e.printStackTrace();}
    }

    public static void setToolbar(AppCompatActivity activity){
        try {
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Shows icon_e1 in the toolbarLogo view whether or not a logo is stored; setActionBarLogo
     * falls back to it on any exception.
     */
    public static void setActionBarLogoDefault(AppCompatActivity activity){
        try {
            ActionBar actionBar=activity.getSupportActionBar();
            ImageView imgv=(ImageView) activity.findViewById(R.id.toolbarLogo);
            int resID = activity.getResources().getIdentifier( "icon_e1", "drawable",activity.getPackageName());
            imgv.setImageResource(resID);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * A decoded logo is set only while getSupportActionBar is non-null; otherwise the view keeps
     * its old image. Invalid Base64 falls back to setActionBarLogoDefault.
     */
    public static void setActionBarLogo(AppCompatActivity activity){
        try{
            ActionBar actionBar=activity.getSupportActionBar();
            SharedPreferences prefs = activity.getSharedPreferences("CEMUserPrefs",Context.MODE_PRIVATE);
            String strImg= prefs.getString("EventLogo","");
            ImageView imgv=(ImageView) activity.findViewById(R.id.toolbarLogo);
            if(strImg.length()>0){ // stored logo is a Base64-encoded image
                byte[] imageAsBytes = Base64.decode(strImg, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                Drawable bmpDW= new BitmapDrawable(activity.getResources(), bmp);
                if (actionBar != null)imgv.setImageDrawable(bmpDW);
            }else {
                int resID = activity.getResources().getIdentifier( "icon_e1", "drawable",activity.getPackageName());
                imgv.setImageResource(resID);
            }

        }catch (Exception e){
            e.printStackTrace();
            setActionBarLogoDefault(activity);
        }
    }

    /**
     * With overWrite true both views take the arguments, so "" clears them. Otherwise empty
     * arguments keep the current text, which lets a caller change just one line.
     */
    public static void setActionBarTitle(AppCompatActivity activity,String title,String subTitle,Boolean overWrite){
        try {
            TextView tvt=(TextView)activity.findViewById(R.id.toolbarTitle);
            TextView tvst=(TextView)activity.findViewById(R.id.toolbarSubtitle);
            if(overWrite){
                tvt.setText(title);
                tvst.setText(subTitle);
            }else {
                if(title.length()>0)tvt.setText(title);
                if(subTitle.length()>0)tvst.setText(subTitle);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Posts a notification titled with the app name that opens MainActivity when tapped. The
     * message is used as both the collapsed and the expanded text.
     */
    public static void generateNotification(Context context, String message) {
        SharedPreferences prefs = context.getSharedPreferences("CEMUserPrefs",Context.MODE_PRIVATE);
        // EventLogo holds the Base64 image setActionBarLogo shows; the small icon is the built-in
        // "icon_e1" drawable, which is also the large icon while no logo is stored.
        byte[] logoBytes = Base64.decode(prefs.getString("EventLogo",""), Base64.DEFAULT);
        int icon = context.getResources().getIdentifier( "icon_e1", "drawable",context.getPackageName());
        Bitmap bmp = logoBytes.length>0 ? BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length) : BitmapFactory.decodeResource(context.getResources(), icon);
        // The large icon, whether the stored logo or the fallback, is resized for screen density.
        bmp = scaleImage(context, bmp);
        String title = context.getString(R.string.app_name);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // With request code 0 and no flags, an equal PendingIntent that still exists is reused
        // rather than created anew.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setLargeIcon(bmp)
                .setContentText(message);

        b.setContentIntent(pendingIntent);
        Notification notification = b.build();
        // Sound and vibration defaults are OR-ed in after build, adding to what the builder set.
        // FLAG_AUTO_CANCEL clears the notification once it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 60 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(60, notification);
    }

    /**
     * A density of 3.0 gives a factor of 1, leaving images at full size; 2.0 shrinks them to two
     * thirds.
     */
    public static float getImageFactor(Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        return metrics.density / 3f;
    }

    /**
     * Both sides are multiplied and truncated, with no filtering: 300x150 at density 2.0 becomes
     * 200x100. A null bitmap throws and is caught, so null is returned. The same happens when a
     * side truncates to 0, such as 2 px at density 1.0.
     */
    public static Bitmap scaleImage(Context context, Bitmap bmp) {
        Bitmap output=null;
        try {
            float multiplier = getImageFactor(context.getResources());
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            int widthFinal = (int) (width * multiplier);
            int heightFinal = (int) (height * multiplier);
            output = Bitmap.createScaledBitmap(bmp, widthFinal, heightFinal, false);
        }catch (Exception e){e.printStackTrace();}
        return output;
    }


    /**
     * Leaves exactly one layout visible. A check-in layout that is INVISIBLE or GONE counts as
     * hidden and is shown.
     */
    public static void hideShowRLayouts(RelativeLayout rlCheckIn,RelativeLayout rlMS){
        if(rlCheckIn.getVisibility()==View.VISIBLE){
            rlCheckIn.setVisibility(View.GONE);
            rlMS.setVisibility(View.VISIBLE);
        }else {
            rlCheckIn.setVisibility(View.VISIBLE);
            rlMS.setVisibility(View.GONE);
        }
    }
}
