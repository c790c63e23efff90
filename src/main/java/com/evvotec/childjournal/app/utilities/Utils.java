package com.evvotec.childjournal.app.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: alerts, the activity's action bar, fragment switching,
 * date/time text, random codes and keyboard handling.
 *
 * Dates: values written to the database are UTC text ("MM/dd/yyyy HH:mm:ss", the date part
 * alone for where-filter keys); values shown on screen are local.
 */
public final class Utils {

    /**
     * The parts of the action bar last set up by one of the actionbar*Implement methods. Screens
     * attach their own click listeners and enabled state, so each call replaces the previous
     * screen's bar state.
     */
    public static RelativeLayout relLeft;
    public static RelativeLayout relRight;
    public static ImageView imgRight;
    public static ImageView imgRight2;

    private static final String STORED_DATE_TIME = "MM/dd/yyyy HH:mm:ss";
    private static final String NUMERIC_CHARS = "0123456789";
    private static final String ALPHABET_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String ALPHA_NUMERIC_CHARS = ALPHABET_CHARS + NUMERIC_CHARS + "abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    // ---------------------------------------------------------------- sign-up

    /**
     * Auth of a second, named app. Creating an account through it signs the new account in there,
     * so the user who creates it stays signed in to the app's own auth.
     */
    public static FirebaseAuth getSignupAuth(Context context) {
        FirebaseApp signupApp;
        try {
            signupApp = FirebaseApp.getInstance("signup");
        } catch (IllegalStateException e) {
            signupApp = FirebaseApp.initializeApp(context, FirebaseApp.getInstance().getOptions(), "signup");
        }
        return FirebaseAuth.getInstance(signupApp);
    }

    // ---------------------------------------------------------------- alerts

    /**
     * Shows a one-button alert with the app name as title. Nothing is shown without a context or
     * when the activity is already finishing.
     */
    public static void showAlert(Context context, String message) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same alert as {@link #showAlert(Context, String)}, with the arguments the other way round.
     */
    public static void Alert(String message, Activity activity) {
        showAlert(activity, message);
    }

    // ---------------------------------------------------------------- action bar

    /**
     * Sets up the activity's {@link ActionBar}: title, centre image, left and right text and
     * image. The left button starts enabled and the right one disabled.
     */
    public static void actionbarImplement(Activity activity, String title, int centreImage, String leftText,
                                          int leftImage, String rightText, int rightImage) {
        View bar = findOrInstallBar(activity, ActionBar.class, R.layout.action_bar);
        fillBar(activity, bar, title, centreImage, leftText, leftImage, rightText, rightImage);
    }

    /**
     * As {@link #actionbarImplement}, with a second right image shown in imgRight2.
     */
    public static void actionbarImplement_More_img_riht(Activity activity, String title, int centreImage,
                                                        String leftText, int leftImage, String rightText,
                                                        int rightImage, int rightImage2) {
        View bar = findOrInstallBar(activity, ActionBar.class, R.layout.action_bar);
        fillBar(activity, bar, title, centreImage, leftText, leftImage, rightText, rightImage);
        if (imgRight2 != null) {
            imgRight2.setImageResource(rightImage2);
            imgRight2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The sign-in screens' bar ({@link ActionBarLogin}).
     */
    public static void actionbarLoginImplement(Activity activity, String title, int centreImage, String leftText,
                                               int leftImage, String rightText, int rightImage) {
        View bar = findOrInstallBar(activity, ActionBarLogin.class, R.layout.action_bar_login);
        fillBar(activity, bar, title, centreImage, leftText, leftImage, rightText, rightImage);
    }

    /**
     * The coloured bar of the centre registration screen ({@link ActionBarWithColor}).
     */
    public static void actionbarWithColorImplement(Activity activity, String title, int centreImage, String leftText,
                                                   int leftImage, String rightText, int rightImage) {
        View bar = findOrInstallBar(activity, ActionBarWithColor.class, R.layout.action_bar_with_color);
        fillBar(activity, bar, title, centreImage, leftText, leftImage, rightText, rightImage);
    }

    /**
     * The white bar of the sign-up category screen ({@link WhiteActionBar}).
     */
    public static void whiteactionbarLoginImplement(Activity activity, String title, int centreImage, String leftText,
                                                    int leftImage, String rightText, int rightImage) {
        View bar = findOrInstallBar(activity, WhiteActionBar.class, R.layout.white_action_bar);
        fillBar(activity, bar, title, centreImage, leftText, leftImage, rightText, rightImage);
    }

    /**
     * The bar view of the given class in the activity's layout (HomeActivity holds its ActionBar as
     * R.id.actionbar). Without one, the bar is built from its layout and set as the custom view of
     * the AppCompat action bar, if the activity has one; otherwise it stays detached, so the
     * published views still exist.
     */
    private static View findOrInstallBar(Activity activity, Class<? extends View> barClass, int layoutRes) {
        if (activity == null) {
            return null;
        }
        View bar = null;
        if (barClass == ActionBar.class) {
            bar = activity.findViewById(R.id.actionbar);
        }
        if (bar == null) {
            bar = findViewOfClass(activity.getWindow().getDecorView(), barClass);
        }
        if (bar == null) {
            bar = activity.getLayoutInflater().inflate(layoutRes, null);
            if (activity instanceof AppCompatActivity) {
                androidx.appcompat.app.ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setDisplayShowTitleEnabled(false);
                    supportActionBar.setDisplayShowCustomEnabled(true);
                    supportActionBar.setCustomView(bar);
                }
            }
        }
        return bar;
    }

    private static View findViewOfClass(View root, Class<? extends View> viewClass) {
        if (root == null) {
            return null;
        }
        if (root.getClass() == viewClass) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewOfClass(group.getChildAt(i), viewClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void fillBar(Activity activity, View bar, String title, int centreImage, String leftText,
                                int leftImage, String rightText, int rightImage) {
        if (bar == null) {
            return;
        }
        // A screen that sets up the bar shows it; Home hides it for screens with their own bar.
        bar.setVisibility(View.VISIBLE);
        relLeft = bar.findViewById(R.id.relLeft);
        relRight = bar.findViewById(R.id.relRight);
        imgRight = bar.findViewById(R.id.imRytAction);
        imgRight2 = bar.findViewById(R.id.imRytAction2);

        TextView txtTitle = bar.findViewById(R.id.txtTitle);
        TextView txtLeftAction = bar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = bar.findViewById(R.id.txtRytAction);
        ImageView imCentreAction = bar.findViewById(R.id.imCentreAction);
        ImageView imLeftAction = bar.findViewById(R.id.imLeftAction);
        View toggleSelectAll = bar.findViewById(R.id.toggle_btn_select_all);
        ImageView imgArrow = bar.findViewById(R.id.img_arrow);
        View llMiddle = bar.findViewById(R.id.ll_middle);

        if (txtTitle != null) {
            txtTitle.setText(title);
            txtTitle.setClickable(false);
            txtTitle.setFocusable(false);
        }
        if (txtLeftAction != null) {
            txtLeftAction.setText(leftText);
        }
        if (txtRytAction != null) {
            txtRytAction.setText(rightText);
        }
        if (imCentreAction != null) {
            imCentreAction.setImageResource(centreImage);
            imCentreAction.setVisibility(centreImage == 0 ? View.GONE : View.VISIBLE);
        }
        if (imLeftAction != null) {
            imLeftAction.setImageResource(leftImage);
        }
        if (imgRight != null) {
            imgRight.setImageResource(rightImage);
        }
        // The second right image, the select-all toggle and the arrow belong to single screens,
        // which show them again after this call.
        if (imgRight2 != null) {
            imgRight2.setImageResource(0);
            imgRight2.setVisibility(View.GONE);
        }
        if (toggleSelectAll != null) {
            toggleSelectAll.setVisibility(View.GONE);
        }
        if (imgArrow != null) {
            imgArrow.setImageResource(0);
        }
        if (llMiddle != null) {
            // A screen's room picker on the title is dropped; screens that want it set it again.
            llMiddle.setOnClickListener(null);
            llMiddle.setClickable(false);
        }
        if (relLeft != null) {
            relLeft.setEnabled(true);
            relLeft.setOnClickListener(null);
        }
        if (relRight != null) {
            relRight.setEnabled(false);
            relRight.setOnClickListener(null);
        }
        if (imgRight != null) {
            imgRight.setOnClickListener(null);
        }
        if (imgRight2 != null) {
            imgRight2.setOnClickListener(null);
        }
    }

    // ---------------------------------------------------------------- fragments

    /**
     * Replaces the screen in the home container, keeping the previous one on the back stack
     * ("cj"), as HomeActivity.switchFragments does.
     */
    public static void SwitchFragements(Activity activity, Fragment fragment) {
        if (!(activity instanceof FragmentActivity) || fragment == null) {
            return;
        }
        int containerId = Globals.frag_ID != 0 ? Globals.frag_ID : R.id.frag_container;
        ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack("cj")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * As {@link #SwitchFragements(Activity, Fragment)}, handing the bundle to the fragment as its
     * arguments.
     */
    public static void SwitchFragements(Activity activity, Fragment fragment, android.os.Bundle bundle) {
        if (fragment == null) {
            return;
        }
        fragment.setArguments(bundle);
        SwitchFragements(activity, fragment);
    }

    // ---------------------------------------------------------------- activity types

    /**
     * The action-bar title of an activity type (Constants.ACTIVITY_TYPE_*); "" for an unknown type.
     */
    public static String getActivityTitle(Activity activity, int activityType) {
        if (activity == null) {
            return "";
        }
        switch (activityType) {
            case Constants.ACTIVITY_TYPE_FOOD:
                return activity.getString(R.string.activity_title_food);
            case Constants.ACTIVITY_TYPE_PEE_POTTY:
                return activity.getString(R.string.activity_title_pee_potty);
            case Constants.ACTIVITY_TYPE_INCIDENT:
                return activity.getString(R.string.activity_title_incident);
            case Constants.ACTIVITY_TYPE_NAP:
                return activity.getString(R.string.activity_nap);
            case Constants.ACTIVITY_TYPE_CUSTOM:
                return activity.getString(R.string.activity_title_custom);
            case Constants.ACTIVITY_TYPE_CHECK_IN_OUT:
            case Constants.ACTIVITY_TYPE_CHECK_IN_OUT_outside:
                return "Check In/Out";
            case Constants.ACTIVITY_TYPE_MEDICINE:
                return activity.getString(R.string.activity_title_medicine);
            case Constants.ACTIVITY_TYPE_NOTES:
                return activity.getString(R.string.activity_title_notes);
            case Constants.ACTIVITY_TYPE_LEARNING:
                return activity.getString(R.string.activity_title_learning);
            case Constants.ACTIVITY_TYPE_HEALTH:
                return "Health";
            case Constants.ACTIVITY_TYPE_MOOD:
                return activity.getString(R.string.activity_title_mood);
            case Constants.ACTIVITY_TYPE_CUSTOM_PHOTO:
                return activity.getString(R.string.activity_title_custom_photo);
            case Constants.ACTIVITY_TYPE_OBSERVATION:
                return activity.getString(R.string.activity_title_Observation);
            default:
                return "";
        }
    }

    /**
     * The activity type of an activity-grid tile title, the inverse of
     * {@link #getActivityTitle(Activity, int)}; -1 for an unknown title.
     */
    public static int getActivityType(Activity activity, String title) {
        if (activity == null || title == null) {
            return -1;
        }
        int[] types = {Constants.ACTIVITY_TYPE_FOOD, Constants.ACTIVITY_TYPE_PEE_POTTY, Constants.ACTIVITY_TYPE_INCIDENT,
                Constants.ACTIVITY_TYPE_NAP, Constants.ACTIVITY_TYPE_CUSTOM, Constants.ACTIVITY_TYPE_CHECK_IN_OUT,
                Constants.ACTIVITY_TYPE_MEDICINE, Constants.ACTIVITY_TYPE_NOTES, Constants.ACTIVITY_TYPE_LEARNING,
                Constants.ACTIVITY_TYPE_HEALTH, Constants.ACTIVITY_TYPE_MOOD, Constants.ACTIVITY_TYPE_CUSTOM_PHOTO,
                Constants.ACTIVITY_TYPE_OBSERVATION};
        for (int type : types) {
            if (title.equalsIgnoreCase(getActivityTitle(activity, type))) {
                return type;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- dates and times

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static SimpleDateFormat localFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /**
     * The date part of a date-time pattern: "MM/dd/yyyy HH:mm:ss" gives "MM/dd/yyyy".
     */
    private static String datePartOf(String pattern) {
        int cut = pattern.length();
        for (char c : new char[]{'H', 'h', 'k', 'K', 'm', 's', 'S', 'a'}) {
            int index = pattern.indexOf(c);
            if (index >= 0 && index < cut) {
                cut = index;
            }
        }
        return pattern.substring(0, cut).replaceAll("[\\s,:]+$", "");
    }

    /**
     * Now, in epoch millis (epoch millis are the same in every zone).
     */
    public static long getUTCMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The given instant as UTC text in the given pattern.
     */
    public static String getStringCurrentUTCDate(String pattern, long millis) {
        return utcFormat(pattern).format(new Date(millis));
    }

    /**
     * Today's UTC date alone, written with the date part of the pattern: "MM/dd/yyyy HH:mm:ss"
     * gives e.g. "03/05/2024". This is the day key of the activity where-filters
     * (roomId_type_MM/dd/yyyy); {@link #convertStrDateToMillis} turns it into the start of that
     * UTC day.
     */
    public static String getStringCurrentUTCDate(String pattern) {
        return utcFormat(datePartOf(pattern)).format(new Date(getUTCMillis()));
    }

    /**
     * Now, as full UTC text in the given pattern.
     */
    public static String getStringCurrentUTCDate_(String pattern) {
        return utcFormat(pattern).format(new Date(getUTCMillis()));
    }

    /**
     * The given instant as local text, for messages shown to the user.
     */
    public static String getStringCurrentUTCDateNew(String pattern, long millis) {
        return localFormat(pattern).format(new Date(millis));
    }

    /**
     * The time of the given instant as UTC text (e.g. "HH:mm:ss").
     */
    public static String getStringCurrentUTCTime(String pattern, long millis) {
        return utcFormat(pattern).format(new Date(millis));
    }

    /**
     * The instant of a UTC text in the given pattern. A text holding only the pattern's date part
     * (as {@link #getStringCurrentUTCDate(String)} writes) gives the start of that UTC day.
     */
    public static long convertStrDateToMillis(String date, String pattern) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        try {
            return utcFormat(pattern).parse(date.trim()).getTime();
        } catch (ParseException e) {
            String datePattern = datePartOf(pattern);
            if (datePattern.isEmpty() || datePattern.equals(pattern)) {
                throw e;
            }
            try {
                return utcFormat(datePattern).parse(date.trim()).getTime();
            } catch (ParseException ignored) {
                throw e;
            }
        }
    }

    /**
     * The given instant as UTC text in the given pattern (stored event date-times).
     */
    public static String convertMillisToDate(long millis, String pattern) {
        return utcFormat(pattern).format(new Date(millis));
    }

    /**
     * The given instant as UTC text; invoice millis are UTC days, so the picker text reads back
     * the same day.
     */
    public static String getUTCDate(long millis, String pattern) {
        return utcFormat(pattern).format(new Date(millis));
    }

    /**
     * A stored UTC "MM/dd/yyyy HH:mm:ss" text as local text of the same pattern; "" for null, the
     * text itself when it does not parse.
     */
    public static String getLocalDateTimeFromString(String utcDateTime) {
        if (utcDateTime == null) {
            return "";
        }
        try {
            Date date = utcFormat(STORED_DATE_TIME).parse(utcDateTime.trim());
            return localFormat(STORED_DATE_TIME).format(date);
        } catch (ParseException e) {
            return utcDateTime;
        }
    }

    /**
     * A UTC text in inPattern as local text in outPattern; "" when it does not parse.
     */
    public static String convertDateTimeToLocal(String utcDateTime, String inPattern, String outPattern) {
        if (utcDateTime == null) {
            return "";
        }
        try {
            Date date = utcFormat(inPattern).parse(utcDateTime.trim());
            return localFormat(outPattern).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The local day of an instant ("MMMM dd, yyyy"), used as the date header of feeds and chats.
     * Millis of 0 or less (no date) give "0".
     */
    public static String convertMillisToLocalDate(long millis) {
        if (millis <= 0) {
            return "0";
        }
        return localFormat("MMMM dd, yyyy").format(new Date(millis));
    }

    /**
     * The local day key of a chat message; the same text as {@link #convertMillisToLocalDate(long)}
     * so that message days match their date rows.
     */
    public static String convertChatMillisToLocalDate(long millis) {
        return localFormat("MMMM dd, yyyy").format(new Date(millis));
    }

    /**
     * An invoice date (UTC day millis) as "MMM dd, yyyy".
     */
    public static String convertMillisToLocalDate_UnpaidInvoices(long millis) {
        return utcFormat("MMM dd, yyyy").format(new Date(millis));
    }

    /**
     * A local day as "MMMM dd, yyyy" (trial end shown in Settings).
     */
    public static String convertMillisToLocalDateSecond(long millis) {
        return localFormat("MMMM dd, yyyy").format(new Date(millis));
    }

    /**
     * The local day of month of an instant, as digits ("05").
     */
    public static String convertMillisToLocalDateToGetDay(long millis) {
        return localFormat("dd").format(new Date(millis));
    }

    /**
     * The local time of an instant, "hh:mm a" (chat bubbles).
     */
    public static String convertMillisToTime(long millis) {
        return localFormat("hh:mm a").format(new Date(millis));
    }

    /**
     * What the chat lists show for the last message: its time when sent today, "Yesterday", or its
     * date; "" when there is no sent time.
     */
    public static String compareDates(long now, long sentTime) {
        if (sentTime <= 0) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(sentTime);
        if (sameDay(today, sent)) {
            return localFormat("hh:mm a").format(sent.getTime());
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(today, sent)) {
            return "Yesterday";
        }
        return localFormat("MM/dd/yyyy").format(sent.getTime());
    }

    private static boolean sameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the start day is not after the end day (both "MMMM dd, yyyy"); false when either
     * does not parse.
     */
    public static boolean compareTwoDates(String startDate, String endDate) {
        try {
            Date start = localFormat("MMMM dd, yyyy").parse(startDate);
            Date end = localFormat("MMMM dd, yyyy").parse(endDate);
            return !start.after(end);
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Today's local date, in the pattern {@link #convertStringTodate(String)} reads.
     */
    public static String StringgetCurrentDate() {
        return localFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * A date text as a Date: "yyyy-MM-dd" (optionally with " HH:mm:ss"), "MM/dd/yyyy" or
     * "yyyy/MM/dd" forms; null when empty or unreadable.
     */
    public static Date convertStringTodate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy",
                "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = localFormat(pattern);
                format.setLenient(false);
                return format.parse(date.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * A date text in the given pattern as a Date; null when empty or unreadable.
     */
    public static Date getStringToDate(String date, String pattern) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        try {
            return localFormat(pattern).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A picked date as "MM/dd/yyyy" (the immunisation dose dates).
     */
    public static String convertDateToString(Date date) {
        if (date == null) {
            return "";
        }
        return localFormat("MM/dd/yyyy").format(date);
    }

    /**
     * An invoice picker date ("MMM dd, yyyy") as the "yyyy-MM-dd" day the invoice service reads;
     * the text itself when it does not parse.
     */
    public static String convertStringToLocalDateForInvoice(String date) {
        if (date == null) {
            return "";
        }
        try {
            Date parsed = utcFormat("MMM dd, yyyy").parse(date.trim());
            return utcFormat("yyyy-MM-dd").format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * A 24-hour "HH:mm" text as "hh:mm a"; the text itself when it does not parse.
     */
    public static String converttimeToAmPm(String time) {
        if (time == null) {
            return "";
        }
        try {
            return localFormat("hh:mm a").format(localFormat("HH:mm").parse(time.trim()));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * The time part of a local "MM/dd/yyyy HH:mm:ss" text, as "hh:mm a".
     */
    public static String getStrTimeFromString(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        try {
            return localFormat("hh:mm a").format(localFormat(STORED_DATE_TIME).parse(dateTime.trim()));
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /**
     * The month folder of a Date.toString() text: "Tue Mar 05 10:00:00 UTC 2024" gives
     * "March-2024". The text itself when it does not parse.
     */
    public static String convertStringToMonth(String dateString) {
        if (dateString == null) {
            return "";
        }
        try {
            Date date = localFormat("EEE MMM dd HH:mm:ss zzz yyyy").parse(dateString.trim());
            return localFormat("MMMM-yyyy").format(date);
        } catch (ParseException e) {
            return dateString;
        }
    }

    /**
     * Now, as UTC "MM/dd/yyyy HH:mm:ss" (announcement sent date; its first token is the day).
     */
    public static String getCreatedDate() {
        return getStringCurrentUTCDate_(STORED_DATE_TIME);
    }

    /**
     * Now, as UTC "MM/dd/yyyy HH:mm:ss" (date_created of rooms and users).
     */
    public static String getRoomCreatedDateTime() {
        return getStringCurrentUTCDate_(STORED_DATE_TIME);
    }

    /**
     * Now, as UTC "MM/dd/yyyy HH:mm:ss" (login_history entries).
     */
    public static String getLogInLogoutDateTime() {
        return getStringCurrentUTCDate_(STORED_DATE_TIME);
    }

    // ---------------------------------------------------------------- strings and codes

    /**
     * A random number of the given number of digits, never starting with 0 (e.g. a 4-digit
     * check-in code 1000..9999).
     */
    public static int generateRandomDigits(int digits) {
        if (digits <= 0) {
            return 0;
        }
        int length = Math.min(digits, 9);
        int low = (int) Math.pow(10, length - 1);
        int high = (int) Math.pow(10, length) - 1;
        if (length == 1) {
            low = 0;
        }
        return low + RANDOM.nextInt(high - low + 1);
    }

    /**
     * A random text of letters and digits of the given length (codes, first passwords).
     */
    public static String getAlphaNumericString(int length) {
        return randomString(ALPHA_NUMERIC_CHARS, length);
    }

    /**
     * A random upper-case text of the given length (daycare codes).
     */
    public static String generateRandomAlphabet(int length) {
        return randomString(ALPHABET_CHARS, length);
    }

    private static String randomString(String chars, int length) {
        StringBuilder builder = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /**
     * A phone number as shown in the profile fields: its digits as "(555) 123-4567", the same
     * grouping the phone fields' formatter uses while typing. "" for null.
     */
    public static String showNumberFormate(String number) {
        if (number == null) {
            return "";
        }
        String phone = number.replaceAll("[^\\d]", "");
        if (phone.length() >= 6) {
            return "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6);
        } else if (phone.length() >= 3) {
            return "(" + phone.substring(0, 3) + ") " + phone.substring(3);
        }
        return phone;
    }

    /**
     * A formatted phone number as stored: brackets, spaces, dashes and dots removed
     * ("(555) 123-4567" gives "5551234567"). "" for null.
     */
    public static String escapeSpecialChar(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[()\\-\\s.]", "");
    }

    /**
     * The text with its first letter in upper case; null and "" are returned as they are.
     */
    public static String upperCaseFirst(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    // ---------------------------------------------------------------- views, files, network

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard of the fragment's screen.
     */
    public static void hideKeypad(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment.getActivity() != null) {
            hideKeyboard(fragment.getActivity());
        } else if (fragment.getView() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getView().getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Makes the list re-measure and redraw its rows now (after rows changed while it was laid
     * out), keeping the scroll position.
     */
    public static void forceScroll(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.requestLayout();
        recyclerView.scrollBy(0, 1);
        recyclerView.scrollBy(0, -1);
    }

    /**
     * Opens a downloaded PDF in a viewer app; an alert when no app can show it.
     */
    public static void showPdf(Activity activity, File file) {
        if (activity == null || file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file),
                "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (ActivityNotFoundException e) {
            showAlert(activity, "No application found to open PDF files.");
        }
    }

    /**
     * The device's first non-loopback IPv4 address, "" when it has none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.Logger.error("Utils", "getLocalIpAddress: " + e.getMessage());
        }
        return "";
    }
}
