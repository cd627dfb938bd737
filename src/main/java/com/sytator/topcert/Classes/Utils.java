package com.sytator.topcert.Classes;

import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by several screens: where downloads are kept and when a certification
 * counts as expired.
 */
public class Utils {

    /**
     * The app's external files directory, or its internal files directory when external storage
     * is unavailable. Both are covered by the FileProvider's paths.
     */
    public static String getRootDirPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * True when the MM/dd/yyyy expiration date is before today (dates only). Null or unreadable
     * text counts as not expired.
     */
    public static boolean isExpired(String expiration) {
        if (expiration == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(expiration.trim());
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return date.before(today.getTime());
        } catch (ParseException e) {
            return false;
        }
    }
}
