/*
 * Holds one daycare's settings, filled either by the Map constructor from a key-value record or by
 * Firebase's bean mapping through the annotated getters and setters. The constructor copies each
 * snake_case key only when its value is non-null. It turns text values into strings and casts the
 * flags, the email-flag map, the meal list and the trial end time to their types. The
 * @PropertyName names on the accessors match the keys the constructor reads, so an object Firebase
 * writes carries the same keys the constructor later reads back, except through accessors that
 * have no annotation. Fields absent from the record keep their declared defaults.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DayCare {

    private String aliseOf;
    /**
     * Starts as an empty string, like bluePaySecretKey, paymentMethod, timeDiffFromUTC and
     * timezone, so these getters return "" rather than null when the record lacks the key. Other
     * string fields stay null.
     */
    private String bluePayAccountId = "";
    private String bluePaySecretKey = "";
    private boolean checkinformEnable;
    private String code;
    private String contactName;
    private String contactNumber;
    private String currencyId;
    private String daycareId;
    private String daycarePic;
    private String daycareStatus;
    private String daycareStripeId;

    /**
     * Starts as an empty map, and is replaced, not merged, when the record has an email_flags
     * value.
     */
    private HashMap<String, Integer> mEmailFlags = new HashMap<>();

    private boolean invoiceAutoReminder;
    private boolean kioskEnable;
    private boolean lockEnable;
    /**
     * The constructor never sets this flag; it starts false and changes only through setmSelected.
     */
    private boolean mSelected;
    private String capacity;
    private String location;
    private String name;
    private String paymentMethod = "";
    private String parent_payable;
    private String picUrl;
    private String qr_url;
    private boolean qrcodeEnable;
    private ArrayList<String> removeMeal = new ArrayList<>();
    private boolean signatureEnable;
    private String stripe_fees;
    private String stripe_percentage;
    private String timeDiffFromUTC = "";
    private String timezone = "";
    /**
     * Stays 0 unless the record holds this value as a Long.
     */
    private long trialPeriodEndDateMillis = 0;

    public DayCare() {
    }

    /**
     * Copies each known key only when its value is non-null, and otherwise leaves the field's
     * declared default; a null map leaves every field at its default. Text values go through
     * toString, so a numeric daycare_capacity of 40 is stored as "40".
     */
    public DayCare(Map<String, Object> map) {

        if (map != null) {

            if (map.get("daycare_capacity") != null) {
                this.capacity = toString(map.get("daycare_capacity"));
            }
            if (map.get("daycare_code") != null) {
                this.code = toString(map.get("daycare_code"));
            }
            if (map.get("daycare_contact_name") != null) {
                this.contactName = toString(map.get("daycare_contact_name"));
            }
            if (map.get("daycare_contact_number") != null) {
                this.contactNumber = toString(map.get("daycare_contact_number"));
            }
            if (map.get("daycare_location") != null) {
                this.location = toString(map.get("daycare_location"));
            }
            if (map.get("daycare_name") != null) {
                this.name = toString(map.get("daycare_name"));
            }
            if (map.get("daycare_pic") != null) {
                this.picUrl = toString(map.get("daycare_pic"));
            }
            if (map.get("daycare_stripe_id") != null) {
                this.daycareStripeId = toString(map.get("daycare_stripe_id"));
            }
            if (map.get("stripe_fees") != null) {
                this.stripe_fees = toString(map.get("stripe_fees"));
            }
            if (map.get("stripe_percentage") != null) {
                this.stripe_percentage = toString(map.get("stripe_percentage"));
            }
            if (map.get("payment_method") != null) {

                this.paymentMethod = toString(map.get("payment_method"));
            }
            if (map.get("bluePay_secretKey") != null) {
                this.bluePaySecretKey = toString(map.get("bluePay_secretKey"));
            }
            if (map.get("bluePay_accountID") != null) {
                this.bluePayAccountId = toString(map.get("bluePay_accountID"));
            }
            if (map.get("alias_of") != null) {
                this.aliseOf = toString(map.get("alias_of"));
            }
            if (map.get("time_diff_from_UTC") != null) {
                this.timeDiffFromUTC = toString(map.get("time_diff_from_UTC"));
            }
            if (map.get("timezone") != null) {
                this.timezone = toString(map.get("timezone"));
            }
            // Reads daycare_pic a second time, so daycarePic and picUrl end up holding the same
            // text.
            if (map.get("daycare_pic") != null) {
                this.daycarePic = toString(map.get("daycare_pic"));
            }

            if (map.get("qr_url") != null) {
                this.qr_url = toString(map.get("qr_url"));
            }

            if (map.get("parent_payable") != null) {
                this.parent_payable = toString(map.get("parent_payable"));
            }

            // Boolean keys are unboxed with a cast, so a value stored as anything other than a
            // Boolean, such as the string "true", throws ClassCastException and stops
            // construction.
            if (map.get("signature_enable") != null) {
                this.signatureEnable = (boolean) map.get("signature_enable");
            }

            if (map.get("invoice_auto_reminder") != null) {
                this.invoiceAutoReminder = (boolean) map.get("invoice_auto_reminder");
            }

            if (map.get("kiosk_mode") != null) {
                this.kioskEnable = (boolean) map.get("kiosk_mode");
            }

            if (map.get("qr_mode") != null) {
                this.qrcodeEnable = (boolean) map.get("qr_mode");
            }
            if (map.get("checkin_form") != null) {
                this.checkinformEnable = (boolean) map.get("checkin_form");
            }

            if (map.get("checkin_lock") != null) {
                this.lockEnable = (boolean) map.get("checkin_lock");
            }
            if (map.get("daycare_id") != null) {
                this.daycareId = toString(map.get("daycare_id"));
            }

            // The cast is unchecked: a non-HashMap value throws ClassCastException, but the key
            // and value types inside the map are not checked here.
            if (map.get("email_flags") != null) {
                this.mEmailFlags = (HashMap<String, Integer>) map.get("email_flags");
            }

            if (map.get("daycare_status") != null) {
                this.daycareStatus = toString(map.get("daycare_status"));
            }

            // Assigns the record's list reference itself, with the same unchecked cast as
            // email_flags; an absent key keeps the initial empty list.
            if (map.get("remove_meal") != null) {
                this.removeMeal = (ArrayList<String>) map.get("remove_meal");
            }

            // String.valueOf gives the same text as toString here, because the value is already
            // known to be non-null.
            if (map.get("currency_id") != null) {

                this.currencyId = String.valueOf(map.get("currency_id"));
            }

            // The class-name check admits only a boxed Long. A value of 5000L is taken, while an
            // Integer or Double of any size leaves the field at 0 instead of failing the cast.
            if (map.get("trial_period_end_date_millis") != null &&
                    map.get("trial_period_end_date_millis").getClass().getSimpleName().equals("Long")) {

                this.trialPeriodEndDateMillis = ((long) map.get("trial_period_end_date_millis"));
            }
        }
    }

    /**
     * Returns obj.toString(), or null for null input; every call site in the constructor has
     * already checked for null.
     */
    private String toString(Object obj) {

        if (obj != null)
            return obj.toString();

        return null;
    }

    @PropertyName("alias_of")
    public String getAliseOf() {
        return aliseOf;
    }

    @PropertyName("bluePay_accountID")
    public String getBluePayAccountId() {
        return bluePayAccountId;
    }

    @PropertyName("bluePay_secretKey")
    public String getBluePaySecretKey() {
        return bluePaySecretKey;
    }

    @PropertyName("daycare_capacity")
    public String getCapacity() {
        return capacity;
    }

    @PropertyName("checkin_form")
    public boolean getCheckinformEnable() {
        return checkinformEnable;
    }

    @PropertyName("daycare_code")
    public String getCode() {
        return code;
    }

    @PropertyName("daycare_contact_name")
    public String getContactName() {
        return contactName;
    }

    @PropertyName("daycare_contact_number")
    public String getContactNumber() {
        return contactNumber;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    @PropertyName("daycare_id")
    public String getDaycareId() {
        return daycareId;
    }

    @PropertyName("daycare_pic")
    public String getDaycarePic() {
        return daycarePic;
    }

    public String getDaycareStatus() {
        return daycareStatus;
    }

    @PropertyName("daycare_stripe_id")
    public String getDaycareStripeId() {
        return daycareStripeId;
    }

    @PropertyName("invoice_auto_reminder")
    public boolean getInvoice_auto_reminder() {
        return invoiceAutoReminder;
    }

    @PropertyName("kiosk_mode")
    public boolean getKioskEnable() {
        return kioskEnable;
    }

    @PropertyName("daycare_location")
    public String getLocation() {
        return location;
    }

    @PropertyName("checkin_lock")
    public boolean getLockEnable() {
        return lockEnable;
    }

    @PropertyName("daycare_name")
    public String getName() {
        return name;
    }

    @PropertyName("parent_payable")
    public String getParent_payable() {
        return parent_payable;
    }

    @PropertyName("payment_method")
    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Exclude
    public String getPicUrl() {
        return picUrl;
    }

    @PropertyName("qr_url")
    public String getQr_url() {
        return qr_url;
    }

    @PropertyName("qr_mode")
    public boolean getQrcodeEnable() {
        return qrcodeEnable;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<String> getRemoveMeal() {
        return removeMeal;
    }

    @PropertyName("signature_enable")
    public boolean getSignatureEnable() {
        return signatureEnable;
    }

    @PropertyName("stripe_fees")
    public String getStripe_fees() {
        return stripe_fees;
    }

    @PropertyName("stripe_percentage")
    public String getStripe_percentage() {
        return stripe_percentage;
    }

    @PropertyName("time_diff_from_UTC")
    public String getTimeDiffFromUTC() {
        return timeDiffFromUTC;
    }

    @PropertyName("timezone")
    public String getTimezone() {
        return timezone;
    }

    public long getTrialPeriodEndDateMillis() {
        return trialPeriodEndDateMillis;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this object.
     */
    @PropertyName("email_flags")
    public HashMap<String, Integer> getmEmailFlags() {
        return mEmailFlags;
    }

    public boolean ismSelected() {
        return mSelected;
    }

    @PropertyName("alias_of")
    public void setAliseOf(String aliseOf) {
        this.aliseOf = aliseOf;
    }

    @PropertyName("bluePay_accountID")
    public void setBluePayAccountId(String bluePayAccountId) {
        this.bluePayAccountId = bluePayAccountId;
    }

    @PropertyName("bluePay_secretKey")
    public void setBluePaySecretKey(String bluePaySecretKey) {
        this.bluePaySecretKey = bluePaySecretKey;
    }

    @PropertyName("daycare_capacity")
    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    @PropertyName("checkin_form")
    public void setCheckinformEnable(boolean checkinformEnable) {
        this.checkinformEnable = checkinformEnable;
    }

    @PropertyName("daycare_code")
    public void setCode(String code) {
        this.code = code;
    }

    @PropertyName("daycare_contact_name")
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @PropertyName("daycare_contact_number")
    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    @PropertyName("daycare_id")
    public void setDaycareId(String daycareId) {
        this.daycareId = daycareId;
    }

    @PropertyName("daycare_pic")
    public void setDaycarePic(String daycarePic) {
        this.daycarePic = daycarePic;
    }

    public void setDaycareStatus(String daycareStatus) {
        this.daycareStatus = daycareStatus;
    }

    @PropertyName("daycare_stripe_id")
    public void setDaycareStripeId(String daycareStripeId) {
        this.daycareStripeId = daycareStripeId;
    }

    @PropertyName("invoice_auto_reminder")
    public void setInvoice_auto_reminder(boolean invoice_auto_reminder) {
        this.invoiceAutoReminder = invoice_auto_reminder;
    }

    @PropertyName("kiosk_mode")
    public void setKioskEnable(boolean kioskEnable) {
        this.kioskEnable = kioskEnable;
    }

    @PropertyName("daycare_location")
    public void setLocation(String location) {
        this.location = location;
    }

    @PropertyName("checkin_lock")
    public void setLockEnable(boolean lockEnable) {
        this.lockEnable = lockEnable;
    }

    @PropertyName("daycare_name")
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName("parent_payable")
    public void setParent_payable(String parent_payable) {
        this.parent_payable = parent_payable;
    }

    @PropertyName("payment_method")
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Exclude
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @PropertyName("qr_url")
    public void setQr_url(String qr_url) {
        this.qr_url = qr_url;
    }

    @PropertyName("qr_mode")
    public void setQrcodeEnable(boolean qrcodeEnable) {
        this.qrcodeEnable = qrcodeEnable;
    }

    /**
     * Passing null makes getRemoveMeal return null, unlike the empty list a fresh object starts
     * with.
     */
    public void setRemoveMeal(ArrayList<String> removeMeal) {
        this.removeMeal = removeMeal;
    }

    @PropertyName("signature_enable")
    public void setSignatureEnable(boolean signatureEnable) {
        this.signatureEnable = signatureEnable;
    }

    @PropertyName("stripe_fees")
    public void setStripe_fees(String stripe_fees) {
        this.stripe_fees = stripe_fees;
    }

    @PropertyName("stripe_percentage")
    public void setStripe_percentage(String stripe_percentage) {
        this.stripe_percentage = stripe_percentage;
    }

    @PropertyName("time_diff_from_UTC")
    public void setTimeDiffFromUTC(String timeDiffFromUTC) {
        this.timeDiffFromUTC = timeDiffFromUTC;
    }

    @PropertyName("timezone")
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Accepts any long, including 0 or negative values; nothing here compares it with the current
     * time.
     */
    public void setTrialPeriodEndDateMillis(long trialPeriodEndDateMillis) {
        this.trialPeriodEndDateMillis = trialPeriodEndDateMillis;
    }

    /**
     * Replaces the map reference outright; passing null makes getmEmailFlags return null.
     */
    @PropertyName("email_flags")
    public void setmEmailFlags(HashMap<String, Integer> mEmailFlags) {
        this.mEmailFlags = mEmailFlags;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }
}
