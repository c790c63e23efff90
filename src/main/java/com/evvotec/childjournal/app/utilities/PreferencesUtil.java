package com.evvotec.childjournal.app.utilities;

import android.content.SharedPreferences;

/**
 * This class is responsible for preferences provided all type like int, boolean, string
 */
public class PreferencesUtil {

    /**
     * Fixed keys for the dedicated getters and setters; the generic methods take any key. Each
     * setter also calls commit, which writes on the calling thread and blocks it until the write
     * ends.
     */
    private static final String PREF_STRIPE_TOKEN = "pref_stripe_token";
    private static final String PREF_OPEN_FRAGMENT_TAG = "pref_open_fragment_tag";
    private static final String PREF_USER_TYPE = "pref_user_type";

    /**
     * Also the default for getPreferencesLong, widened to 0L.
     */
    private int DEFAULT_INT = 0;
    private SharedPreferences mSharedPreferences;

    public PreferencesUtil(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Removes only this key and leaves all the others.
     */
    public void clearPreferences(String key) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    public String getOpenFragmentTag() {
        // Gives an empty string when unset, whereas getPreferences gives null.
        return mSharedPreferences.getString(PREF_OPEN_FRAGMENT_TAG, "");
    }

    public String getPrefUserType() {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        return mSharedPreferences.getString(PREF_USER_TYPE, "");
    }

    public String getPreferences(String key) {
        // Null when the key is absent. A value stored under this key with another type makes
        // getString throw ClassCastException.
        return mSharedPreferences.getString(key, null);
    }

    public boolean getPreferencesBoolean(String key) {
        // Absent and a stored false both read as false. Use isContain to tell them apart.
        return mSharedPreferences.getBoolean(key, false);
    }

    public int getPreferencesInt(String key) {
        // Absent and a stored 0 both read as 0.
        return mSharedPreferences.getInt(key, DEFAULT_INT);
    }

    /**
     * Method to return long value saved in preferences with provided key
     *
     * @param key Key to be used to get value
     * @return Value in form of long
     */
    public long getPreferencesLong(String key) {
        return mSharedPreferences.getLong(key, DEFAULT_INT);
    }

    /**
     * Method to return stripe token from preferences
     *
     * @return stripe token
     */
    public String getStripeToken() {
        return mSharedPreferences.getString(PREF_STRIPE_TOKEN, "");
    }

    /**
     * Method to check if the provided key is already available in preferences
     *
     * @param key Key to be searched
     * @return true if key is already available false otherwise
     */
    public boolean isContain(String key) {
        if (mSharedPreferences.contains(key)) {
            return true;
        }
        return false;
    }

    public void saveOpenFragmentTag(String tag) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString(PREF_OPEN_FRAGMENT_TAG, tag);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    public void savePrefUserType(String tag) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString(PREF_USER_TYPE, tag);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    /**
     * Method to save string value in preferences with provided key
     *
     * @param key   Key to be used for saving value in preferences
     * @param value String value to be saved
     */
    public void savePreferences(String key, String value) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    /**
     * Method to save boolean value in preferences with provided key
     *
     * @param key   Key to be used for saving value in preferences
     * @param value Boolean value to be saved
     */
    public void savePreferencesBoolean(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    /**
     * Method to save integer value in preferences with provided key
     *
     * @param key   Key to be used for saving value in preferences
     * @param value Integer value to be saved
     */
    public void savePreferencesInt(String key, int value) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    /**
     * Method to save long value in preferences with provided key
     *
     * @param key   Key to be used for saving value in preferences
     * @param value Long value to be saved
     */
    public void savePreferencesLong(String key, long value) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    /**
     * Method to save stripe token in preferences
     *
     * @param stripeToken Stripe token to be saved in preferences
     */
    public void saveStripeToken(String stripeToken) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString(PREF_STRIPE_TOKEN, stripeToken);
        prefsEditor.apply();
        prefsEditor.commit();
    }
}
