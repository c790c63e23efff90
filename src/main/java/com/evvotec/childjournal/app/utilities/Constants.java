/*
 * Collects the fixed strings and numbers the app shares: preference file settings, role names,
 * record field and path keys, bundle keys for passing values between screens, screen and menu
 * titles, activity type codes, date patterns and page sizes. There are no methods; every field is
 * static and is read through the class name. Final String, int and long fields are compile-time
 * constants, which Java copies into each class that uses them when that class is compiled, so
 * callers must be rebuilt to see an edited value. Fields without final, and the two typed as
 * Object, are read at run time, and any code can reassign the non-final ones.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.Context;

/**
 * Holds static fields and no instance state, so nothing here depends on an object being created.
 */
public class Constants {
    //preferences
    public static final String PREFERENCE_NAME = "preference";
    /**
     * Context.MODE_PRIVATE limits the preference file to the app itself and apps that share its
     * user ID. Passing PREFERENCE_NAME with this mode to Context.getSharedPreferences opens the
     * same file from any screen, so a value written on one screen can be read on another.
     */
    public static final int PREFERENCE_MODE = Context.MODE_PRIVATE;
    public static final String KEYS_ADDED_STATUS = "keys_added_status";

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String LOGOUT_STATUS = "login_status";
    public static final String LOGIN_STATUS_KEY = "login_status";
    public static final String LOGIN_ID_KEY = "login_id";
    /**
     * USER_TYPE_ADMIN and USER_TYPE_ADMIN_ differ only in the case of the first letter.
     * String.equals treats them as different, so a role tested with equals against one does not
     * match text stored as the other. equalsIgnoreCase matches both.
     */
    public static final String USER_TYPE_ADMIN = "admin";
    public static final String USER_TYPE_ADMIN_ = "Admin";
    public static final String USER_TYPE_TEACHER = "teacher";
    /**
     * PARENT and USER_TYPE_PARENT hold the same text, so an equals comparison gives the same
     * answer whichever of the two is used.
     */
    public static final String PARENT = "parent";
    public static final String USER_TYPE_PARENT = "parent";
    public static final String USER_TYPE_SUBADMIN = "subadmin";

    //index
    public static final int CHECK_IN = 0;
    /**
     * The CHECK_IN/CHECK_OUT, NAP_START/NAP_STOP and ACTIVITY_START/ACTIVITY_STOP pairs all reuse
     * 0 and 1. A stored 0 therefore does not tell on its own which pair it belongs to; the record
     * it sits in decides the meaning.
     */
    public static final int CHECK_OUT = 1;
    public static final int NAP_START = 0;
    public static final int NAP_STOP = 1;
    public static final int ACTIVITY_START = 0;
    public static final int ACTIVITY_STOP = 1;


    /**
     * ACTIVE_ is lower case and ACTIVE is capitalized. INACTIVE has only the capitalized form, so
     * a lower-case "inactive" would match none of the three under equals.
     */
    public static final String ACTIVE_ = "active";
    public static final String ACTIVE = "Active";
    public static final String INACTIVE = "Inactive";
    public static final String CREATED_BY_ID = "created_by_id";
    public static final String ANNOUNCEMENT_ID = "announcement_id";
    public static final String ANNOUNCEMENT_TITLE = "Announcement";


    public static final String REGISTER = "Register";
    public static final String LOGIN = "Login";


    /**
     * ACTIVITY_ABSENT is 10, which falls in the gap between ACTIVITY_TYPE_LEARNING (9) and
     * ACTIVITY_TYPE_HEALTH (12). It does not collide with any ACTIVITY_TYPE_ code and can be
     * compared against the same variable.
     */
    public static final int ACTIVITY_ABSENT = 10;
    /**
     * The FILE_TYPE_ codes run 0 to 3 in the order video, image, pdf, xls. Each has a folder
     * constant of the matching name further down. The image folder is listed before the video
     * folder there, but the codes follow the order given here.
     */
    public static final int FILE_TYPE_VIDEO = 0;
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_PDF = 2;
    public static final int FILE_TYPE_XLS = 3;

    /**
     * Key values are matched exactly. FB_USERS_KEY is capitalized while FB_ADMIN_KEY and the
     * snake_case keys below are lower case, so a new key must keep the case it is stored under.
     */
    public static final String FB_USERS_KEY = "Users";
    public static final String FB_ADMIN_KEY = "admin";
    public static final String FB_ADMIN_META_KEY = "admin_meta";

    /**
     * FB_ANNOUNCEMENT_KEY and FB_ANNOUNCEMENTS_KEY differ by a single trailing letter and are
     * separate strings. Using the wrong one addresses a different key rather than failing.
     */
    public static final String FB_ANNOUNCEMENT_KEY = "announcement";
    public static final String FB_ANNOUNCEMENTS_KEY = "announcements";
    public static final String FB_TEACHER_KEY = "teacher";
    public static final String FB_ROOM_KEY = "room";
    public static final String FB_STUDENT_KEY = "student";
    /**
     * The category keys from FB_FOOD_KEY through FB_POST_PIC_VIDEO_KEY are capitalized words,
     * unlike the lower-case field keys elsewhere in the class. FB_WENT_OUT_KEY holds "Medicines",
     * so its value, not its name, decides which key it reaches.
     */
    public static final String FB_FOOD_KEY = "Food";
    public static final String FB_INCIDENT_KEY = "Incident";
    public static final String FB_MOOD_KEY = "Mood";
    public static final String FB_LEARNING_KEY = "Learning";
    public static final String FB_PEE_POTTY_KEY = "PeePotty";
    public static final String FB_HEALTH_KEY = "Health";
    public static final String FB_OBSERVATION_KEY = "Observation";
    public static final String FB_NAP_KEY = "Nap";
    public static final String FB_ABSENT_KEY = "Absent";
    public static final String FB_WENT_OUT_KEY = "Medicines";
    public static final String FB_CUSTOM_KEY = "Custom";
    public static final String FB_NOTES_KEY = "Notes";
    public static final String FB_POST_PIC_VIDEO_KEY = "PostPicVideo";

    /**
     * These titles are display words. FB_NOTIFICATION_TITLE_HEALTH_KEY has the same text as
     * FB_HEALTH_KEY. The medicine title is the singular "Medicine", so it does not equal the
     * plural "Medicines" key above.
     */
    public static final String FB_NOTIFICATION_TITLE_MEDICINES_KEY = "Medicine";
    public static final String FB_NOTIFICATION_TITLE_CUSTOM_KEY = "Photo/Video";
    public static final String FB_NOTIFICATION_TITLE_HEALTH_KEY = "Health";

    public static final String FB_TEACHER_ANNOUNCEMENTS_KEY = "teacher_announcements";
    public static final String FB_ADMIN_ANNOUNCEMENTS_KEY = "admin_announcements";
    public static final String FB_ALL_KEY = "all";
    public static final String FB_ACTIVITY_KEY = "activity";
    public static final String FB_SUBSCRIPTION_KEY = "subscription";
    public static final String FB_MESSAGES_KEY = "messages";
    /**
     * FB_ROOM_ID_ is the camelCase "roomId" while FB_ROOM_ID further down is "room_id". They name
     * different fields, so a lookup with one does not find a value stored under the other.
     */
    public static final String FB_ROOM_ID_ = "roomId";

    public static final String FB_ADDRESS_KEY = "address";
    public static final String FB_DAY_CARE_LOCATION_KEY = "daycare_location";
    public static final String FB_CHID_JOURNAL_SALE_KEY = "childjournal_sale";
    public static final String FB_BIRTHDAY_KEY = "birthday";
    public static final String FB_DAY_CARE_CAPACITY_KEY = "daycare_capacity";
    public static final String FB_DEVICE_TOKEN_KEY = "device_token";
    public static final String FB_EMAIL_VERIFIED_KEY = "email_verified";
    public static final String FB_DOMAIN_ID = "domain_id";
    public static final String FB_DOCTOR_PHONE_KEY = "doc_number";
    public static final String FB_PHONE_NUMBER2_KEY = "phone_number2";
    public static final String FB_SIGNATURE_ENABLE_KEY = "signature_enable";
    public static final String FB_QRCODE_ENABLE_KEY = "qr_mode";
    public static final String FB_KIOSK_ENABLE_KEY = "kiosk_mode";
    public static final String FB_CHECKINLOCK_ENABLE_KEY = "checkin_lock";
    public static final String FB_CHECKINFORM_ENABLE_KEY = "checkin_form";
    public static final String FB_EVENT_DATE_TIME_KEY = "event_date_time";
    public static final String FB_DOSE_DATE_KEY = "dose_date";
    /**
     * napStatus and checkInOutStatus are camelCase, like the studentId, teacherId and activityId
     * keys nearby, whereas profile and settings keys use snake_case. A key must be copied with its
     * exact spelling to match.
     */
    public static final String FB_NAP_STATUS_KEY = "napStatus";
    public static final String FB_CHECK_IN_OUT_STATUS_KEY = "checkInOutStatus";
    public static final String FB_ACTIVITIES_KEY = "activities";
    public static final String FB_DAY_CARE_PIC_KEY = "daycare_pic";
    /**
     * FB_ROOM_ID here shares its text with BUNDLE_KEY_NOTIFICATION_ROOM_ID, and FB_ROOM_NAME below
     * shares "room_name" with FB_ROOM_NAME_KEY. Each of these pairs can be swapped without
     * changing behaviour.
     */
    public static final String FB_ROOM_ID = "room_id";
    public static final String FB_ROOM_NAME = "room_name";
    public static final String FB_SUBJECT_ID = "subject_id";
    public static final String FB_SUBJECTS = "subjects";
    public static final String FB_AGE_GROUP = "age_group";
    public static final String FB_VIDEOS_KEY = "videos";


    public static final String FB_DAY_CARE_NAME_KEY = "daycare_name";
    public static final String FB_TITLE_KEY = "title";
    public static final String FB_UPDATED_DATE_MILLIS_KEY = "updatedDateInMillis";
    public static final String FB_VACCINE_TYPE_KEY = "vaccine_type";
    public static final String FB_STUDENT_ID_KEY = "studentId";
    public static final String FB_TEACHER_ID_KEY = "teacherId";
    public static final String FB_USER_ID_KEY = "user_id";
    public static final String FB_END_TIME_KEY = "endtime";
    public static final String FB_PHONE_KEY = "phone";
    /**
     * FB_PARENT_STUDENTID_KEY has the same text as FB_STUDENT_KEY, so both address the same
     * "student" key.
     */
    public static final String FB_PARENT_STUDENTID_KEY = "student";
    public static final String FB_DAY_CARE_KEY = "dayCare";
    public static final String FB_DAY_CARE_CODE_KEY = "daycare_code";
    /**
     * FB_DAY_CARE_CODE_KEY_ is camelCase and FB_DAY_CARE_CODE_KEY is snake_case. The two are
     * distinct strings and reach different fields.
     */
    public static final String FB_DAY_CARE_CODE_KEY_ = "dayCareCode";
    /**
     * FB_MESSAGES_WHERE_KEY and FB_ACTIVITY_WHERE_KEY hold identical text, so a value filed under
     * one is found through the other.
     */
    public static final String FB_MESSAGES_WHERE_KEY = "whereFilter";
    public static final String FB_ACTIVITY_WHERE_KEY = "whereFilter";
    public static final String FB_ACTIVITY_WHERE_STUD_ID_TEACH_ID_KEY = "whereStudentIdTeacherId";
    public static final String FB_ACTIVITY_ID_KEY = "activityId";
    /**
     * FB_END_MESSAGE_KEY and FB_END_MESSAGES_KEY hold the same text despite the plural name, so
     * either reaches the same key.
     */
    public static final String FB_END_MESSAGE_KEY = "endMessage";
    public static final String FB_END_MESSAGES_KEY = "endMessage";

    public static final String FB_ROOM_RATIO = "room_ratio";
    public static final String FB_LESSONS = "lessons";

    /**
     * FB_CHECK_IN_OUT_KEY is capitalized like the activity category keys. FB_CURRENT_STATUS_KEY
     * shares "currentStatus" with FB_CHECK_IN_OUT_CURRENT_STATUS_KEY further down.
     */
    public static final String FB_CHECK_IN_OUT_KEY = "CheckInOut";
    public static final String FB_CURRENT_STATUS_KEY = "currentStatus";
    public static final String FB_NOTIFICATION_KEY = "notification";

    public static final String FB_RECENT_MESSAGES_KEY = "recentMessages";

    public static final String FB_ALLERGIES_KEY = "alergies";
    public static final String FB_USER_EMAIL_KEY = "user_email";
    public static final String FB_MEDICATIONS_KEY = "medications";
    public static final String FB_DOCTOR_NAME_KEY = "doc_name";

    public static final String FB_PARENTS_CODE_KEY = "parents_code";
    public static final String FB_STUDENT_STATUS = "student_status";
    public static final String FB_USER_ROLE_KEY = "user_role";
    public static final String FB_PARENTS_KEY = "parents";
    public static final String FB_PHONE_NUMBER1_KEY = "phone_number1";
    public static final String FB_STUDENT_NOTES_KEY = "student_notes";
    public static final String FB_PARENT_CHECK_CODE_KEY = "parent_check_code";
    public static final String FB_PARENT_PASS_KEY = "parent_pass";
    public static final String FB_TEACHER_CHECK_CODE_KEY = "teacher_check_code";
    public static final String FB_TEACHER_PASS_KEY = "teacher_pass";
    public static final String FB_TEACHER_CODE_KEY = "teacher_code";
    public static final String FB_STAFF_ATTENDANCE_DATE_KEY = "date";
    public static final String FB_STAFF_ATTENDANCE_KEY = "staff_attendance";

    /**
     * The emergency pickup keys and the FB_PICKUP_ keys further down are different strings, such
     * as emergency_pick_person_name against pickup_person_name. They address separate fields.
     */
    public static final String FB_EMERGENCY_PICKUP_PERSON_NAME_KEY = "emergency_pick_person_name";
    public static final String FB_EMERGENCY_PICKUP_PERSON_PHONE_KEY = "emergency_pick_person_phone";
    public static final String FB_EMERGENCY_PICKUP_PERSON_CODE_KEY = "emergency_pick_person_code";
    public static final String FB_LOGIN_HISTORY_KEY = "login_history";
    public static final String FB_EMAIL_FLAGS = "email_flags";
    public static final String FB_SAVED_INVOICE_KEY = "saved_invoice_templates";
    public static final String FB_STUDENT_COUNTERS = "student_counters";
    public static final String FB_TIME_DIFF_FROM_UTC_KEY = "time_diff_from_UTC";
    public static final String FB_ACTIVITY_UPDATED_REF = "activity_updated";
    public static final String FB_DELETED_ACTIVITY = "activity_deleted";
    public static final String FB_INVOICE_KEY = "invoice";
    public static final String FB_TIME_ZONE_KEY = "timezone";
    public static final String FB_CHECK_OUT_TIME_KEY = "checkOutTime";
    public static final String FB_CHECK_IN_OUT_CURRENT_STATUS_KEY = "currentStatus";
    public static final String FB_SHARE_END_TIME_KEY = "shareEndTime";
    public static final String FB_SHARE_CHECK_OUT_TIME_KEY = "shareCheckOutTime";
    public static final String FB_CHECK_OUT_DATE_UPDATED_KEY = "dateUpdated";
    public static final String FB_PROFILE_PIC_KEY = "profile_pic";
    public static final String FB_PROFILE_URL_KEY = "profile_url";
    public static final String FB_FAQ_KEY = "faq";
    public static final String FB_IS_READ = "isRead";
    public static final String FB_PRIVACY_KEY = "privacy_policy";
    public static final String FB_ALIAS_OF_KEY = "alias_of";
    public static final String FB_FIRST_NAME_KEY = "first_name";
    public static final String FB_LAST_NAME_KEY = "last_name";
    public static final String FB_TERMS_CONDITIONS = "terms_of_services";
    public static final String FB_APP_VERSION_KEY = "app_version";
    public static final String FB_CREATED_DATE = "created_date";
    public static final String FB_CURRENCY_KEY = "currency";
    public static final String FB_CURRENCY_ID_KEY = "currency_id";
    public static final String FB_DAY_CARE_CONTACT_NUMBER_KEY = "daycare_contact_number";
    public static final String FB_DAY_CARE_CONTACT_NAME_KEY = "daycare_contact_name";
    public static final String FB_EMAIL_KEY = "email";
    public static final String FB_ACTIVITY_ATTACH_REF = "activityAttachRef";
    public static final String FB_INVOICE_AUTO_REMINDER_KEY = "invoice_auto_reminder";
    /**
     * FB_PAYMENT_ACTIVITY lacks final, unlike its neighbours. It is not a compile-time constant,
     * so it cannot serve as a switch case label, and any assignment to it changes the value every
     * later reader sees.
     */
    public static String FB_PAYMENT_ACTIVITY = "payment_activity";
    public static final String FB_CENTER_COUNTERS = "center_counters";
    public static final String FB_EMERGENCY_NAME1 = "emergency_name_1";
    public static final String FB_EMERGENCY_NAME2 = "emergency_name_2";
    public static final String FB_EMERGENCY_PHONE1 = "emergency_phone_1";
    public static final String FB_EMERGENCY_PHONE2 = "emergency_phone_2";
    public static final String FB_ADMIN_OWNER_ACCESS_KEY = "admin_owner_access";
    public static final String FB_ADMIN_ACCESS_KEY = "admin_access";
    public static final String FB_DATE_CREATED_KEY = "date_created";
    public static final String FB_PICKUP_NAME = "pickup_person_name";
    public static final String FB_PICKUP_PHONE = "pickup_person_phone";
    public static final String FB_PICKUP_CODE = "pickup_check_code";
    public static final String FB_DEFAULT_MEAL_LIST = "default_meal_list";
    public static final String FB_STUDENT_ADDRESS = "student_address";
    /**
     * Same text as FB_ROOM_NAME above, so either constant resolves to the same key.
     */
    public static final String FB_ROOM_NAME_KEY = "room_name";
    public static final String FB_DAYCARE_STATUS_KEY = "daycare_status";
    public static final String FB_STUD_ACTIVITY_REF = "studActivityRef";
    public static final String FB_STUD_TEACH_ACTIVITY_REF = "studTeachActivityRef";
    public static final String FB_DAY_CARE_SCHEDULE = "daycare_schedule";
    public static final String FB_MILESTONES = "milestones";
    public static final String FB_PAGES = "pages";
    public static final String FB_PHONE_NUMBER_KEY = "phone_number";
    public static final String FB_ROOM_NUMBER_KEY = "room_number";
    public static final String FB_PHONE_1_KEY = "phone1";
    public static final String FB_USER_ID_TOKEN = "user_idToken";
    public static final String FB_DATE_UPDATED_KEY = "date_updated";
    public static final String FB_DATE_SENT_KEY = "date_sent";
    public static final String FB_DOMAINS = "domains";
    /**
     * FOOD holds the same text as FB_FOOD_KEY but is not final. Reassigning FOOD at run time
     * leaves FB_FOOD_KEY unchanged.
     */
    public static String FOOD = "Food";

    /**
     * ON and OFF are non-final lower-case words. They can be reassigned, and because they are not
     * constants they cannot be used as switch case labels.
     */
    public static String ON = "on";
    public static String OFF = "off";

    /**
     * yes and no are lower case, while YES and NO further down are upper case. equals does not
     * match one set against the other; equalsIgnoreCase does.
     */
    public static String yes = "yes";
    public static String no = "no";


    /**
     * STATUS has the same text as FB_PARENT_STATUS_KEY, but STATUS is non-final and can be
     * reassigned without affecting the final one.
     */
    public static String STATUS = "status";


    /**
     * GET_STARTED is the snake_case form and GET_STSRTED the spaced, capitalized display form of
     * the same words. They are not equal strings.
     */
    public static String GET_STARTED = "get_started";
    public static final String GET_STSRTED = "Get Started";
    /**
     * USER_TYPE_FB matches BUNDLE_KEY_USER_TYPE, and USER_ID_FB matches FB_USER_ID_KEY. In each
     * pair the non-final copy here can be reassigned while the final one stays fixed.
     */
    public static String USER_TYPE_FB = "user_type";
    public static String USER_TYPE = "consumer";
    public static String CONSUMER_PROFILE = "Consumer Profile";
    public static String USER_ID_FB = "user_id";
    public static String LAST_UPDATED_ROLE_FB = "last_updated_role";
    public static String SELF = "self";
    public static String BOTH = "both";
    /**
     * SIGNATURE_ENABLED has the same text as FB_SIGNATURE_ENABLE_KEY, but it is not final, so it
     * is read at run time rather than copied into callers.
     */
    public static String SIGNATURE_ENABLED = "signature_enable";
    public static String payment_mode = "payment_mode";

    public static final String MESSAGE_TO_TEACHER = "Message to teacher";
    public static String Business = "business";
    public static String CATEGORY = "category";
    public static final String PAYMENT_INVOICES = "Payment & Invoices";
    public static final String UN_PAID_INVOICES = "Unpaid Invoices";
    public static final String CREATE_INVOICE_TAG = "Create Invoice";

    /**
     * DAY_CARE, DAY_CARE_PIC_KEY and FB_DAY_CARE_PIC_KEY all hold "daycare_pic". Only the FB_ one
     * is final, so the others can drift from it if reassigned.
     */
    public static String DAY_CARE = "daycare_pic";
    public static final String OLD_USED = "old_used";
    public static final String SELECTED_ROOMS = "Selected Rooms";


    /**
     * EDIT_PROFILE is the one non-final title in this group. The other titles here are final
     * constants copied into the code that uses them.
     */
    public static String EDIT_PROFILE = "Edit Profile";
    public static final String UPDATE_PROFILE = "Update Profile";
    public static final String CHANGE_PASSWORD = "Change Password";
    public static final String CHANGE_CENTER = "Change Center";
    public static final String MANAGE_SCHOOL = "Manage School";
    public static final String MANAGE_PARENT = "Manage Parent";
    public static final String MANAGE_STAF = "Manage Staff";
    public static final String MANAGE_ROOM = "Manage Room";
    public static final String MANAGE_STUDENTS = "Manage Students";
    public static final String SCHOOL_PROFILE = "School Profile";
    public static final String SCHOOL_SETTINGS_TAG = "School Settings";
    public static final String EXPORT_TODAY_RECORD = "Export record";
    public static final String EXPORT_RECORD_TITLE = "Report Generate";
    public static final String KIOSK_MODE = "KIOSK Mode";
    public static final String UPGRADE_PREMIUM = "Upgrade to Premium";

    /**
     * PROFILE and PROFILE_TAG hold the same text, and PROFILE__ is the all-caps form.
     * Case-sensitive comparison treats PROFILE__ as different from the other two.
     */
    public static final String PROFILE = "Profile";
    public static final String STUDENTS = "Student List";
    public static final String STAFF_IDS ="staff_ids";

    public static final String TEACHERS_LIST="Teachers List";
    public static final String TIME_CARD = "Staff Timecard";
    public static final String PARENTS_LIST = "Parents List";
    public static final String ANNOUNCEMENTS = "Announcements";
    public static final String HELP_TAG = "Help ?";

    public static final String MESSAGE_PARENTS = "Message Parents";
    public static final String STUDENTS_AND_STAFF = "Students and Staff";


    public static final String STRIP_FB = "stripe";

    public static final String BANK_ID = "bank_id";
    public static final String CC = "CC";
    public static final String ACH = "ACH";
    public static final String HOME_TAG = "Home";
    public static final String PROFILE_TAG = "Profile";
    /**
     * SETTING_TAG and SETTINGS hold identical text, so either matches the same title.
     */
    public static final String SETTING_TAG = "Settings";
    public static final String INVITE_FAMILY_TAG = "Invite family";
    public static final String MY_FAMILY_TAG = "My Family";
    public static String TOOL_BAR_TAG = "toolbar";
    public static final String BILLING_TAG = "Billing";
    public static final String HOME_ACTIVITY = "homeActivity";
    public static final String LOGOUT_TAG = "Sign Out";
    /**
     * PENDING_STRING equals PENDING_ further down. The lower-case PENDING differs in case and does
     * not match them under equals.
     */
    public static final String PENDING_STRING = "Pending";
    public static final String OFFERS_TAG = "Offers";
    public static String SPECIAL_OFFER = "Special Offers";
    public static String ACCEPT_OFFER = "Accepted Offers";
    public static String REQUEST_SPECIAL_OFFER = "Request Special Offer";
    public static String WHAT_R_U_SEEKING = "What Are You Seeking?";

    public static final String SETTINGS = "Settings";
    /**
     * DAY_CARE_NAME_KEY and the DAYCARE_CONTACT_ and DAYCARE_STATUS fields below repeat the text
     * of final FB_ keys, but they are non-final. Reassigning one of these does not change its FB_
     * counterpart.
     */
    public static String DAY_CARE_PIC_KEY = "daycare_pic";
    public static final String DAY_CARE_ID_KEY = "daycare_id";
    public static String DAY_CARE_NAME_KEY = "daycare_name";

    public static String DAYCARE_CONTACT_NUMBER_KEY = "daycare_contact_number";
    public static String DAYCARE_CONTACT_NAME_KEY = "daycare_contact_name";
    public static String DAYCARE_STATUS = "daycare_status";

    public static final String PAID_STRING = "Paid";

    public static final String ADDED_FROM_KEY = "added_from";
    public static final String DATE_ADDED_KEY = "date_added";
    /**
     * STUDENT_ID_KEY shares "student_id" with BUNDLE_KEY_NOTIFICATION_STUDENT_ID, so both read the
     * same entry.
     */
    public static final String STUDENT_ID_KEY = "student_id";
    public static final String STUDENT_CODE = "student_code";
    public static final String SIGNUP_FROM = "signup_from";
    public static final String PARENTS_SENT_TO = "parents_sent_to";
    public static final String LOGOUT_TIME = "logout_time";
    public static final String TEACHERS_SENT_TO = "teachers_sent_to";
    public static final String  BUNDLE_KEY_USER_TYPE= "user_type";
    public static final String FB_STAFF_MESSAGES_KEY = "StaffMessages";

    /**
     * The notification type values are lower-case snake_case. NOTIFICATION_TYPE_ACTIVITY equals
     * FB_ACTIVITY_KEY and ACTIVITY, and NOTIFICATION_TYPE_ANNOUNCEMENT equals FB_ANNOUNCEMENT_KEY,
     * so a type string also matches those keys.
     */
    public static final String NOTIFICATION_TYPE_MESSAGE_TO_TEACHER = "message_to_teacher";
    public static final String NOTIFICATION_TYPE_MESSAGE_TO_PARENT = "message_to_parent";
    public static final String NOTIFICATION_TYPE_STAFF_MESSAGE_TO_TEACHER = "message_to_staff";
    public static final String NOTIFICATION_TYPE_ACTIVITY = "activity";
    public static final String NOTIFICATION_TYPE_ANNOUNCEMENT = "announcement";


    public static final String NOTIFICATION_TYPE_KEY = "message_to_teacher";
    public static final String MESSAGES = "Messages";
    public static final String TEACHER_LISTING = "Messages";

    public static final String VIDEO_ = "Video";
    public static final String IMAGE_ = "Image";
    public static final String ACTIVITY = "activity";
    /**
     * Activity type codes are 0 to 9, then 12, 13, 15, 44 and 45, with 10 used by ACTIVITY_ABSENT.
     * Because they are not contiguous, a test such as type <= 9 leaves out HEALTH (12), MOOD (13),
     * the outside check-in/out (15), CUSTOM_PHOTO (44) and OBSERVATION (45). All fifteen values
     * are distinct, so a switch over them has no duplicate labels.
     */
    public static final int ACTIVITY_TYPE_FOOD = 0;
    public static final int ACTIVITY_TYPE_PEE_POTTY = 1;
    public static final int ACTIVITY_TYPE_INCIDENT = 2;
    public static final int ACTIVITY_TYPE_NAP = 3;
    public static final int ACTIVITY_TYPE_CUSTOM = 4;
    /**
     * This code is 15, not next to ACTIVITY_TYPE_CHECK_IN_OUT (5), so a check for 5 alone does not
     * include it.
     */
    public static final int ACTIVITY_TYPE_CHECK_IN_OUT_outside = 15;
    public static final int ACTIVITY_TYPE_CHECK_IN_OUT = 5;
    public static final int ACTIVITY_TYPE_MEDICINE = 6;
    public static final int ACTIVITY_TYPE_POST_PICTURE = 7;
    public static final int ACTIVITY_TYPE_NOTES = 8;
    public static final int ACTIVITY_TYPE_LEARNING = 9;
    public static final int ACTIVITY_TYPE_HEALTH = 12;
    public static final int ACTIVITY_TYPE_MOOD = 13;
    public static final int ACTIVITY_TYPE_CUSTOM_PHOTO = 44;
    public static final int ACTIVITY_TYPE_OBSERVATION = 45;

    public static final String ABSENT_TAG = "absent";
    /**
     * The four storage paths are relative, share the parent folder text with its space, and use
     * "/" between folder and subfolder. They carry no leading or trailing slash, so joining them
     * to a base needs a separator added.
     */
    public static final String IMAGE_STORAGE_PATH = "Child Journal/images";
    public static final String VIDEO_STORAGE_PATH = "Child Journal/videos";
    public static final String PDF_STORAGE_PATH = "Child Journal/pdf";
    public static final String XLS_STORAGE_PATH = "Child Journal/xls";
    /**
     * DEFAULT_IMG_URL and ACCESS_RULES_URL are non-final and can be replaced at run time.
     * SIREN_JSON_URL is final and is copied into callers when they compile.
     */
    public static String DEFAULT_IMG_URL = "https://studio.example/app/assets/images/no-image.jpg";
    public static String ACCESS_RULES_URL = "https://app.example/help/post/access_rules";
    public static final String SIREN_JSON_URL = "https://login.app.example/assets/build/json/version.json";
    public static final String HOME_SCREEN_TITLE = "Home";
    public static final String OTHER = "Other";
    public static String STUDENT = "student";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_SLUG = "category_slug";
    public static final String CASE = "case";
    public static String SELECTION_tAG = "Added_By_Me";
    /**
     * Both are java.text.SimpleDateFormat patterns. MMMM gives the full month name and MMM the
     * short name, each in the formatter's locale, followed by a two-digit day and a four-digit
     * year.
     */
    public static final String DATE_PATTERN = "MMMM dd, yyyy";
    public static final String INVOICE_DATE_PATTERN = "MMM dd, yyyy";
    public static String TEACHER_PASS_KEY = "teacher_pass";

    /**
     * OTP_VERIFY_URL, OTP_REGENERATE_URL and OTP_REGENERATE_ACTIVE_URL are non-final, so they hold
     * whatever was last assigned at run time. The two final OTP paths are fixed when callers
     * compile.
     */
    public static final String OTP_VERIFY_NOT_ACTIVE_URL = "/Consumer_Controller/verifyConsumer";
    public static  String OTP_VERIFY_URL = "";
    public static  String OTP_REGENERATE_URL = "";
    public static final String OTP_VERIFY_ACTIVE_URL = "Consumer_Controller/verifyActiveConsumer";
    public static  String OTP_REGENERATE_ACTIVE_URL = "";
    /**
     * PAYMENT_PAYABLE and PAYMENT_PAYABLE_AMONUT are non-final, and the second's text extends the
     * first's with "_amount", so a prefix match on the first would also catch the second.
     */
    public static String PAYMENT_PAYABLE =  "parent_payable";
    public static String PAYMENT_PAYABLE_AMONUT =  "parent_payable_amount";




    public static final String MOBILE = "mobile";
    public static final String DEVICE = "device";

    public static final String SEND_TO = "send_to";
    public static final String SENT_FROM = "sent_from ";

    public static final String SENT_STATUS = "sent_status";
    public static final String SEND_TO_ROOM = "send_to_room";
    /**
     * SELECT_ROOM and Select_Room differ only in the case of "room". equals treats them as
     * different strings.
     */
    public static final String SELECT_ROOM = "Select Room";
    public static final String Select_Room = "Select room";
    public static final String ROOMS = "Rooms";
    public static final String ROOM_RATIO = "Room Ratio";
    public static final String SELECT_TIME_ZONE = "Select timezone";
    public static final String SELECT_SCHOOL_TIME_ZONE = "Select school timezone";
    /**
     * STATUS_NOT_APPLIED is -1, outside the 0 and 1 values used by the index pairs and the lowest
     * activity codes, so it cannot be mistaken for one of them.
     */
    public static final int STATUS_NOT_APPLIED = -1;
    public static final String OWNER_LABLE = "Owner";
    public static final String ADMIN_LABLE = "Admin";
    public static final String STUDENT_FLAG = "student_flag";
    /**
     * Bundle keys here carry the "bundle_key_" prefix. BUNDLE_KEY_ANOUNCEMENT and
     * BUNDLE_KEY_ANNOUNCEMENT differ in spelling and are separate keys, so a value put under one
     * is not returned when reading the other.
     */
    public static final String BUNDLE_KEY_ROOM_ID = "bundle_key_room_id";
    public static final String BUNDLE_KEY_STUDENT_ID = "bundle_key_student_id";
    public static final String BUNDLE_SELECTED_STUDENTS_MAP = "bundle_key_selected_students_map";
    public static final String BUNDLE_KEY_ANOUNCEMENT = "bundle_key_anouncement";
    public static final String BUNDLE_KEY_ANNOUNCEMENT_ID = "bundle_key_announcement_id";
    public static final String BUNDLE_KEY_ANOUNCEMENT_FLOW = "bundle_key_anouncementflow";
    public static final String BUNDLE_KEY_EMAIL="bundle_key_email";
    public static final String BUNDLE_KEY_FIRST_NAME="bundle_key_first_name";
    public static final String BUNDLE_KEY_LAST_NAME="bundle_key_last_name";
    public static final String BUNDLE_KEY_ANNOUNCEMENT = "bundle_key_announcement";
    // notification bundle key
    public static final String BUNDLE_KEY_NOTIFICATION_DATA_JSON= "bundle_key_notification_data_json";

    public static final String BUNDLE_KEY_PARENT_ID = "bundle_key_parent_id";
    public static final String FORGOT_PASSWORD = "Forgot Password";
    public static final String BLUE_PAY_FB = "blue_pay";
    public static final String BUNDLE_KEY_SEND_TO_NAME = "bundle_key_send_to_name";
    public static final String BUNDLE_KEY_CATEGORIES = "bundle_key_categories";
    public static final String BUNDLE_KEY_INVOICE = "bundle_key_invoice";
    public static final String BUNDLE_KEY_INVOICE_ID = "bundle_key_invoice_id";
    public static final String BUNDLE_KEY_INVOICE_ID_STUDENT_ID = "bundle_key_invoice_id_student_id";
    public static final String BUNDLE_KEY_UN_INVOICE_LIST_SIZE = "bundle_key_unpaid_invoice_list_size";
    public static final String BUNDLE_KEY_UN_INVOICE_DAT_CARE_ID = "bundle_key_unpaid_invoice_day_care_id";
    public static final String BUNDLE_KEY_TOTAL_AMOUNT = "bundle_key_total_amount";
    public static final String BUNDLE_KEY_DAY_CARE_RECEIVE_AMT = "bundle_key_daycare_receive_amt";
    public static final String BUNDLE_KEY_INVOICE_POSITION = "bundle_key_invoice_position";
    public static final String BUNDLE_KEY_STUDENT_NAME = "bundle_key_student_name";
    public static final String BUNDLE_KEY_OPEN_FRAGMENT = "bundle_key_open_fragment";
    public static final String BUNDLE_KEY_APPLICATION_FEE = "bundle_key_application_fee";
    public static final String BUNDLE_KEY_FAQ_MODEL = "bundle_key_faq_model";
    public static final String BUNDLE_KEY_FOOD_LIST = "bundle_key_foood_list";
    public static final String BUNDLE_KEY_OFLINE = "bundle_key_ofline";
    public static final String BUNDLE_KEY_PARENT_EMAIL = "bundle_key_parent_email";
    /**
     * BUNDLE_KEY_PARENT_IDS holds "bundle_parent_ids", without the "key_" part the other keys use.
     * It is also a different key from BUNDLE_KEY_PARENT_IDS_LIST.
     */
    public static final String BUNDLE_KEY_PARENT_IDS = "bundle_parent_ids";
    public static final String BUNDLE_KEY_ROOMS = "bundle_key_rooms";
    public static final String BUNDLE_KEY_STUDENTS_IDS = "bundle_key_students_ids";
    public static final String BUNDLE_KEY_TEACHER = "bundle_key_teacher";
    public static final String BUNDLE_KEY_USER_ID = "bundle_key_user_id";
    public static final String BUNDLE_KEY_ABOUT_OPTION = "bundle_key_about_option";
    public static final String BUNDLE_ACTIVITY_ACTION = "bundle_key_activity_action";
    public static final String BUNDLE_IS_UPDATE_TEACHER_PROFILE = "bundle_key_is_update_teacher_profile";
    /**
     * YES, NO, COMPLETE, PENDING and PENDING_ are non-final and can be reassigned at run time.
     * PENDING and PENDING_ differ only in case.
     */
    public static String YES = "YES";
    public static String NO = "NO";
    public static String COMPLETE = "complete";
    public static String PENDING = "pending";
    public static String PENDING_ = "Pending";

    //stripe blue pay keys
    public static final String BK_BLUE_PAY_APPLICATION_ID = "bundle_blue_pay_application_id";
    public static final String BK_BLUE_PAY_SECRETE_KEY = "bundle_blue_pay_secrettte_key";
    public static final String BK_BLUE_PAY_RECURING_INVEVAL = "bundle_blue_pay_recuring_interval";



    public static final String STUDENT_ACTIVITIES = "studentActivities";

    public static final String CREATED_BY = "created_by";

    /**
     * TEACHER and Staff are non-final. TEACHER holds the same text as FB_TEACHER_KEY and
     * USER_TYPE_TEACHER, which stay fixed if it is reassigned.
     */
    public static  String TEACHER = "teacher";
    public static final String ADD_TEACHER = "Add Teacher";
    public static final String UPDATE_TEACHER = "Update Teacher";

    public static  String Staff = "Staff";
    public static final String ADD_STAF = "Add Staff";
    public static final String UPDATE_STAFF = "Update Staff";


    public static final String UPDATE_PARENT = "Update Parent";
    public static final String ADD_PARENT = "Add Parent";
    public static final String ADD_FAMILY = "Add Family Member";
    public static final String UPDATE_FAMILY = "Update Family Member";


    public static final String ADD_ROOM = "Add Room";
    public static final String UPDATE_ROOM = "Update Room";

    public static final String ADD_STUDENT = "Add Student";
    public static final String UPDATE_STUDENT = "Update Student";
    public static final String REMOVE_MEAL = "remove_meal";
    public static final String ADD_NEW = "add_new";

    public static final String EMERGENCY = "emergency";
    public static final String NORMAL = "normal";
    public static final String NOTIFICATIONS_TAG = "Notifications";
    public static final String PROFILE__ = "PROFILE";
    public static final String SELECT_CATEGORY = "Select Category";

    public static String FORGOT_PASS = "forgotpass";
    public static final String ATTENDANCE = "Attendance";

    // activity options
    public static final String BUNDLE_KEY_PARENT = "bundle_key_parent";
    public static final String BUNDLE_KEY_STUDENT = "bundle_key_student";
    public static final String BUNDLE_KEY_ACTIVITY_TYPE = "bundle_key_activity_type";
    public static final String BUNDLE_KEY_TEACHER_ID = "bundle_key_teacher_id";
    public static final String BUNDLE_KEY_ROOM = "bundle_key_room";
    public static final String BUNDLE_SHARE_WITH_PARENTS = "bundle_key_share_with_parents";
    public static final String BUNDLE_SHARE_WITH_STAFF = "bundle_key_share_with_staff";
    public static final String BUNDLE_KEY_PARENT_IDS_LIST = "bundle_key_parent_id_list";
    public static final String BUNDLE_KEY_PARENT_NAMES_LIST = "bundle_key_parent_name_list";
    /**
     * BUNDLE_KEY_CHILD_JOURNAL_SALE has an underscore between the words while
     * FB_CHID_JOURNAL_SALE_KEY does not. The two strings are not equal.
     */
    public static final String BUNDLE_KEY_CHILD_JOURNAL_SALE = "child_journal_sale";

    public static final String CENTER_REGISTRATION = "Center Registration";
    public static final String BUNDLE_KEY_SEND_TO_ID = "bundle_key_send_to_id";
    public static final String BUNDLE_KEY_SEND_TO_ROOM = "bundle_key_send_to_room";
    public static final String LESSON_PLANNING = "Lesson Planning";
    public static final String MEAL_PLANNER = "Meal Planner";
    public static final String MEAL_ID = "meal_id";
    public static final String MEAL_NAME = "meal_name";
    /**
     * The meal type and quantity values are capitalized display words. MEAL_QUANTITY_NOTHING
     * contains spaces, so it cannot be split on whitespace without breaking it apart.
     */
    public static final String MEAL_TYPE_BREAKFAST = "Breakfast";
    public static final String MEAL_TYPE_LUNCH = "Lunch";
    public static final String MEAL_TYPE_SNACK = "Snack";
    public static final String MEAL_QUANTITY_GOOD = "Good";
    public static final String MEAL_QUANTITY_LITTLE = "Little";
    public static final String MEAL_QUANTITY_NOTHING = "Not at all";

    public static final String BUNDLE_KEY_AMOUNT = "bundle_key_amount";
    public static final String BUNDLE_KEY_FEE = "bundle_key_fee";
    public static final String BUNDLE_KEY_CURRENCY = "bundle_key_currency";
    public static final String ACTIVITIES = "Activities";

    public static final String BUNDLE_KEY_HIDE_DELETE_BUTTON = "bundle_key_hide_delete_button";


    public static final String BUNDLE_KEY_MILESTONE = "bundle_key_milesone";

    /**
     * FB_PARENT_STATUS_KEY has the same text as STATUS, but this one is final and keeps its value
     * if STATUS is reassigned.
     */
    public static final String FB_PARENT_STATUS_KEY = "status";
    public static final String  ANDROID = "Android";
    public static final String ACTIVITIYTYPE ="activityType";
    public static final String BUNDLE_KEY_IS_ANNOUNCEMENT = "bundle_key_is_announcement";

    /**
     * The event keys come in three forms for start and end: separate date and time keys, combined
     * date_time keys, and the millis keys further down. All are distinct strings, so each names
     * its own field.
     */
    public static final String ANNOUNCEMENT_DATE = "announcement_date";
    public static final String EVENT_START_DATE = "event_start_date";
    public static final String EVENT_END_DATE = "event_end_date";
    public static final String EVENT_START_TIME = "event_start_time";
    public static final String EVENT_END_TIME = "event_end_time";


    public static final String EVENT_TYPE = "event_type";
    public static final String EVENT_TITLE = "event_title";
    public static final String ANNOUNCEMENT_SENT_DATE_TIME = "announcement_sent_date_time";
    public static final String EVENT_START_DATE_TIME = "event_start_date_time";
    public static final String EVENT_END_DATE_TIME = "event_end_date_time";
    public static final String EVENT_DESCRIPTION = "event_description";
    public static String NEW_BUSINESS = "New Businesses";



    public static final String TEACHER_INFO = "Teacher Info";
    public static final String TRANSACTION_CALCULATOR = "Transaction Calculator";
    public static final String INVOICES = "Invoices";
    public static final String CHILD_ACTIVITIES = "Child Activities";

    /**
     * These notification keys have no "bundle_key_" prefix. room_id, announcement_id and
     * student_id equal FB_ROOM_ID, ANNOUNCEMENT_ID and STUDENT_ID_KEY, so those constants read the
     * same entries.
     */
    public static final String BUNDLE_KEY_NOTIFICATION_TYPE = "type";
    public static final String BUNDLE_KEY_NOTIFICATION_PARENT_NAME = "parent_name";
    public static final String BUNDLE_KEY_NOTIFICATION_PARENT_ID = "parent_id";
    public static final String BUNDLE_KEY_NOTIFICATION_ROOM_ID = "room_id";
    public static final String BUNDLE_KEY_NOTIFICATION_ANNOUNCEMENT_ID = "announcement_id";
    public static final String BUNDLE_KEY_NOTIFICATION_TEACHER_ID = "teacher_id";
    public static final String BUNDLE_KEY_NOTIFICATION_STUDENT_ID = "student_id";



    /**
     * ALL is capitalized while FB_ALL_KEY is lower case. ALL_ROOMS is a separate display string.
     */
    public static final String ALL = "All";
    public static final String ALL_ROOMS = "All Rooms";


    /**
     * The two immunization titles differ in wording ("Child's" against "Child"), so they do not
     * compare equal.
     */
    public static final String CHILD_IMMUNIZATION = "Child's Immunization";
    public static final String KID_IMMUNIZATION = "Child Immunization";

    /**
     * CAT_3 and CAT_1 are typed as Object. They are not compile-time constants, so they cannot be
     * switch labels, and passing one where a String is expected needs a cast. equals still
     * compares the underlying text.
     */
    public static final Object CAT_3 = "cat_3";
    public static final Object CAT_1 = "cat_1";

    public static final String FAQ_TITLE = "FAQ's";

    public static final String ADD_ANNOUNCEMENT = "Add an Announcement";
    public static final String ADD_ANNOUNCEMENT_ = "Add Event";
    public static final String EDIT_ANNOUNCEMENT_ = "Edit Event";

    public static final String EVENT_TITLE_ = "Event";

    /**
     * EVENT_START_IN_MILLIE and EVENT_END_IN_MILLIES hold "event_start_millis" and
     * "event_end_millis". These differ from the EVENT_START_DATE_TIME and EVENT_END_DATE_TIME keys
     * above.
     */
    public static final String EVENT_START_IN_MILLIE = "event_start_millis";
    public static final String EVENT_END_IN_MILLIES = "event_end_millis";
    public static final String CLASSES = "Classes";
    public static final String FB_CATEGORIES_KEY = "event_categories";
    // one minute short of a full day
    public static final long TWENTY_FOUR_HOURS_IN_MILLIES = 86340000L;
    public static final String BK_INVOICE_DATA_PENDING = "bundle_invoice_data_pending";
    public static final String BK_STUDENT_LIST_PENDING = "bundle_student_list_pending";
    /**
     * These keys end in "_in_millis" and "InMillis", one snake_case and one camelCase. They must
     * be matched with their exact spelling.
     */
    public static final String ANNOUNCEMENT_SENT_DATE_TIME_IN_MILLIES = "announcement_sent_date_time_in_millis";

    public static final String ADDED_DATE_IN_MILLIES = "addedDateInMillis";
    public static final String BK_VIDEO_SELECTED = "bundle_key_video_selected";

    /**
     * The OPTION_ codes run 0 to 2 with no gaps, so they can also serve as list positions for
     * three choices.
     */
    public static final int OPTION_TERMS_CONDITIONS = 0;
    public static final int OPTION_PRIVACY = 1;
    public static final int OPTION_APP_VERSION = 2;

    /**
     * PAGE_SIZE and PAGE_SIZE_CHAT are both 50 but are separate constants, so one can be changed
     * without changing the other.
     */
    public static final int PAGE_SIZE = 50;
    public static final int PAGE_SIZE_CHAT = 50;

    public static final String SHARE = "Share";
    public static final String THRUSDAY = "Thrusday";
    public static final String THURSDAY = "Thursday";


}
