/*
 * Formats the current time, works out which of a fixed list of patterns a date string uses, and
 * does calendar arithmetic on such strings. getDTFormat is the hub: the parsing methods ask it for
 * a pattern and then parse with that pattern, and getDecriptiveDate builds on calcAge. Every
 * formatter and display name uses Locale.US. Most methods catch their own exceptions, print the
 * trace and return a fallback such as "", null, false or the unchanged input.
 */
package com.melrinix.emos.pt.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    public static String getDateORTimeString(Boolean showDate,Boolean showTime){
        String dateTime="";
        try{
            Date d = new Date();
            String DTFormat="yyyy-MM-dd";
            // Both flags give date and time, showDate alone gives the date, and showDate false
            // gives only the time whatever showTime is. A null flag fails unboxing inside the try,
            // so "" is returned.
            if (showDate&&showTime)DTFormat=DTFormat+" HH:mm:ss";
            else if(!showDate)DTFormat="HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(DTFormat,Locale.US);
            dateTime = sdf.format(d);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dateTime;
    }

    public static String getDateTimeStringUTC(Boolean toUTC){
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        if (toUTC) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(d);
    }

    public static String getDateTimeStringZone(String timeZone){
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt zone
        // formats GMT time rather than failing.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(d);
    }

    public static String getDateTimeString(){
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        return sdf.format(d);
    }

    /**
     * Strings shorter than four characters are read as a count of years back from now: "30" gives
     * now minus 30 years and "" gives now. Anything that fails to parse, such as "ab", returns
     * null.
     */
    public static Calendar getDateFromString(String dateString){
        Calendar c = Calendar.getInstance();
        try {
            String dtf=getDTFormat(dateString);
            SimpleDateFormat sdf=new SimpleDateFormat(dtf,Locale.US);
            if(dateString.length()<4){
                if(dateString.length()>0){
                    c.setTime(new Date());
                    c.add(Calendar.YEAR,Integer.parseInt(dateString)*-1);
                }else  c.setTime(new Date());
            }else c.setTime(sdf.parse(dateString));
        }catch (Exception e){
            e.printStackTrace();
            c=null;
        }
        return c;
    }

    /**
     * Rewrites a string in outformat using the pattern getDTFormat detects, e.g. "03/15/2024"
     * becomes "2024-03-15" for "yyyy-MM-dd". No matching pattern yields "". A later failure
     * returns the input unchanged, because dateString is reassigned only after formatting
     * succeeds.
     */
    public static String formatDTString(String dateString,String outformat){
        try {
            String dtf=getDTFormat(dateString);
            if("".equals(dtf))dateString="";
            else {
                Date d=null;
                SimpleDateFormat sdf=new SimpleDateFormat(dtf,Locale.US);
                d=sdf.parse(dateString);
                sdf=new SimpleDateFormat(outformat,Locale.US);
                dateString=sdf.format(d);
            }
        }catch (Exception e){e.printStackTrace();}
        return dateString;
    }

    /**
     * SimpleDateFormat.parse(String) needs only a leading part of the text to match, so the order
     * matters. Longer patterns come first, and "yyyy-MM-dd", which would also accept "2024-03-15
     * 10:30:00", is tried last. For "2024-03-15 10:30" the patterns with seconds or "a" run out of
     * text, and "yyyy-MM-dd HH:mm" is returned. "" means no pattern matched.
     */
    public static String getDTFormat(String dateString)throws Exception{
        String[] DTFormats={
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd hh:mm:ss a",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd hh:mm a",
                "yyyy-MM-dd HH:mm",
                "MM/dd/yyyy hh:mm:ss a",
                "MM/dd/yyyy HH:mm",
                "MM/dd/yyyy",
                "yyyy-MM-dd"

        };
        for(String s:DTFormats)
            if(checkDTFormat(dateString, s))return s;
        return "";
    }

    /**
     * Any exception, including one for a null string, counts as no match.
     */
    public static Boolean checkDTFormat(String dateString,String DTFormat){
        Boolean isDate=false;
        try{
            SimpleDateFormat sdf=new SimpleDateFormat(DTFormat,Locale.US);
            sdf.parse(dateString);
            isDate=true;
        }catch (Exception e){e.printStackTrace();}
        return isDate;
    }

    /**
     * Formats the shifted date with the same detected pattern, so the input's layout is kept:
     * "03/01/2024" with -1 gives "02/29/2024". On failure the input comes back unchanged.
     */
    public static String changeDateDays(String dateString,int days){
        Calendar c = Calendar.getInstance();
        try {
            String dtf=getDTFormat(dateString);
            SimpleDateFormat sdf=new SimpleDateFormat(dtf,Locale.US);
            c.setTime(sdf.parse(dateString));
            c.add(Calendar.DATE, days);
            dateString=sdf.format(c.getTime());
        }catch (Exception e){e.printStackTrace();}
        return dateString;
    }

    /**
     * True only when date1 is strictly earlier. Equal times give false, as does a string that does
     * not start with "yyyy-MM-dd HH:mm:ss".
     */
    public static Boolean checkDatesTimes(String date1,String date2){
        String DTFormat="yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf=new SimpleDateFormat(DTFormat,Locale.US);
        Calendar c1= Calendar.getInstance();
        Calendar c2=Calendar.getInstance();
        try {
            Date d1=sdf.parse(date1);
            Date d2=sdf.parse(date2);
            c1.setTime(d1);
            c2.setTime(d2);
            if(c1.before(c2))return true;
            else return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True once the parsed time plus minutes is behind the current moment: "2024-01-01 10:00:00"
     * with 30 is true at 10:45 and false at 10:15. Unparseable input gives false.
     */
    public static Boolean checkElapsed(String dateString,int minutes){
        Calendar c = Calendar.getInstance();
        Date d1=new Date();
        Calendar c2=Calendar.getInstance();
        c2.setTime(d1);
        try {
            String dtf=getDTFormat(dateString);
            SimpleDateFormat sdf=new SimpleDateFormat(dtf,Locale.US);
            c.setTime(sdf.parse(dateString));
            c.add(Calendar.MINUTE, minutes);
            if(c.before(c2))return true;
            else return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static int getCurrentYear(){
        int year=1;
        try{
            Calendar c = Calendar.getInstance();
            year=c.get(Calendar.YEAR);
        }catch (Exception e){e.printStackTrace();}
        return year;
    }

    /**
     * The month is zero-based, as the month arguments of the methods below expect: January is 0.
     */
    public static int getCurrentMonth(){
        int month=0;
        try{
            Calendar c = Calendar.getInstance();
            month=c.get(Calendar.MONTH);
        }catch (Exception e){e.printStackTrace();}
        return month;
    }

    public static int getDayCount(int year,int month){
        int dayCount=0;
        try{
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            // The month is zero-based. Day-of-month is set to 1 first, so today's day (e.g. 31)
            // cannot roll into the next month before the maximum is read.
            c.set(Calendar.DAY_OF_MONTH,1);
            c.set(Calendar.MONTH, month);
            dayCount=c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }catch (Exception e){e.printStackTrace();}
        return dayCount;
    }

    /**
     * Numbers the weekday of the month's first day Monday 1 to Sunday 7, instead of Calendar's
     * Sunday 1 to Saturday 7. For example, 1 January 2024 is MONDAY (2) and gives 1.
     */
    public static int getStartDay(int year,int month){
        int day=0;
        try{
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH,1);
            day=c.get(Calendar.DAY_OF_WEEK);
            if(day==Calendar.SUNDAY)day=7;else day=day-1;
        }catch (Exception e){e.printStackTrace();}
        return day;
    }

    /**
     * Day-of-month is set to 1 so today's date cannot push the month forward. A month of 2 gives
     * "March".
     */
    public static String getMonthName(int month){
        String monthName="";
        try{
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH,1);
            c.set(Calendar.MONTH, month);
            monthName= c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
        }catch (Exception e){e.printStackTrace();}
        return monthName;
    }

    /**
     * Calendar is lenient by default, so day 32 rolls into the next month instead of failing.
     * (2024, 0, 1) gives "Monday".
     */
    public static String getDayName(int year,int month,int day){
        String dayName="";
        try{
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH,day);
            dayName= c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        }catch (Exception e){e.printStackTrace();}
        return dayName;
    }

    /**
     * Counts steps of the interval ("y", "m" or "d", either case) until the parsed date reaches or
     * passes now, then subtracts one. Born 2000-03-15 with now 2024-03-10, "y" takes 24 steps to
     * reach 2024-03-15, which gives "23". A date that is not before now gives "-1", and a parse
     * failure gives "".
     */
    public static String calcAge(String dateString,String interval,Boolean asInt){
        Calendar cDOB=Calendar.getInstance();
        Calendar cNow=Calendar.getInstance();
        String ageString="";
        int age=0;
        try {
            Date d1 = new Date();
            cNow.setTime(d1);
            String dtf=getDTFormat(dateString);
            SimpleDateFormat sdf=new SimpleDateFormat(dtf,Locale.US);
            Date d2 = sdf.parse(dateString);
            cDOB.setTime(d2);

            // Pinning both dates to the same day compares only calendar years or months. Because
            // now keeps its time of day, a date without a time takes one extra step. So 2000-03-15
            // against any day in 2024 gives "24".
            if(asInt){
                if("Y".equals(interval) || "y".equals(interval)){
                    cDOB.set(Calendar.DAY_OF_MONTH,1);
                    cDOB.set(Calendar.MONTH,Calendar.FEBRUARY);
                    cNow.set(Calendar.DAY_OF_MONTH,1);
                    cNow.set(Calendar.MONTH,Calendar.FEBRUARY);
                }
                if("M".equals(interval) || "m".equals(interval)){
                    cDOB.set(Calendar.DAY_OF_MONTH,1);
                    cNow.set(Calendar.DAY_OF_MONTH,1);
                }
            }

            while (cDOB.before(cNow)) {
                if("Y".equals(interval) || "y".equals(interval))cDOB.add(Calendar.YEAR, 1);
                if("M".equals(interval) || "m".equals(interval))cDOB.add(Calendar.MONTH, 1);
                if("D".equals(interval) || "d".equals(interval))cDOB.add(Calendar.DAY_OF_MONTH, 1);
                age++;
            }
            ageString=String.valueOf((age -1));
        }catch (Exception e){
            e.printStackTrace();
        }
        return ageString;
    }

    /**
     * Picks the largest unit with a full interval elapsed, testing with asInt false but showing
     * the number with asInt true. For example, 2023-11-20 seen on 2024-03-10 has 3 full months and
     * shows "4 month(s) ago". A calcAge failure makes parseInt throw, so "" is returned.
     */
    public static String getDecriptiveDate(String dateString){
        String descriptiveString="";
        try{
            int age=Integer.parseInt(calcAge(dateString,"y",false));
            if(age>0){
                age=Integer.parseInt(calcAge(dateString,"y",true));
                descriptiveString=String.format(Locale.US,"%d year(s) ago",age);
            }else{
                age=Integer.parseInt(calcAge(dateString,"m",false));
                if(age>=1) {
                    age=Integer.parseInt(calcAge(dateString,"m",true));
                    descriptiveString=String.format(Locale.US,"%d month(s) ago",age);
                }else{
                    age=Integer.parseInt(calcAge(dateString,"d",false));
                    if(age>7) {
                        // age is an int, so the division truncates: 20 days gives 2 weeks, while
                        // exactly 7 days stays "7 day(s) ago".
                        age=(int)Math.floor(age/7);
                        descriptiveString=String.format(Locale.US,"%d week(s) ago",age);
                    }else descriptiveString=String.format(Locale.US,"%d day(s) ago",age);
                }
            }

        }catch (Exception e){e.printStackTrace();}
        return descriptiveString;
    }

    /**
     * Seconds since 1970, cast to int; calls within the same second return the same value.
     */
    public static int generateIDFromDate(){
        Calendar c = Calendar.getInstance();
        long now=c.getTimeInMillis();
        return (int)(now/1000);
    }
}
