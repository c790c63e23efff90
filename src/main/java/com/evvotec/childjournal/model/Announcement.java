/*
 * Announcement or event record read from a database map, with string fields for text, dates,
 * audience, category and event timing, plus a few fields set only through setters. The constructor
 * copies keys into fields, keeping the event and added-date millisecond values as strings, and the
 * millisecond getters parse those strings back to numbers, returning 0 when unset. Equality and
 * hashing use only the announcement id.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Announcement implements Serializable {

    public static final String SEND_TO_STUDENT = "student";
    public static final String SEND_TO_TEACHER = "teacher";
    public static final String SEND_TO_BOTH = "both";
    /**
     * Holds the same text as the "selected_teacher" key that the constructor reads into
     * mSelectedTeacherId.
     */
    public static final String SELECTED_TEACHER = "selected_teacher";


    private String mTitle;
    private String mAnnouncement;
    private String mAnnouncementId;
    private String mAnnouncementDate;
    private String mDateSent;
    private String mDayCareCode;
    private String mSendTo;
    private String mSendToRoom;

    /**
     * Filled from the key literally named "mDateSentLocal", not a snake_case key.
     */
    private String mDateSentLocal;
    /**
     * Stored as text; getAddedDateInMillis parses it and setAddedDateInMillis formats it, so the
     * map may hold either a number or a numeric string.
     */
    private String addedDateInMillis;
    private String itemTypeLocal;

    /**
     * Returns "" when the food_items_list_local key is absent, because the field starts as "" and
     * the constructor replaces it only with a non-null value.
     */
    public String getLocallySavedFoodItems() {
        return locallySavedFoodItems;
    }

    public void setLocallySavedFoodItems(String locallySavedFoodItems) {
        this.locallySavedFoodItems = locallySavedFoodItems;
    }

    /**
     * Has no map key; stays 0 until setDateInMillisSelectedAddItem is called.
     */
    private long dateInMillisSelectedAddItem;
    private String locallySavedFoodItems = "";



    /**
     * Starts as "" and is replaced only when local_saved_id is present.
     */
    private String idLocalSaved = "";

    public String getIdLocalSaved() {
        return idLocalSaved;
    }

    public void setIdLocalSaved(String idLocalSaved) {
        this.idLocalSaved = idLocalSaved;
    }


    private String mCreatedById;
    private String mSelectedTeacherId;
    private String eventStartDateTime;
    private String eventEndDateTime;
    /**
     * Null means unset, and the millisecond getters turn null into 0.
     */
    private String eventStartMillis=null;
    private String eventEndMillis=null;
    private String eventType;
    private String sendToRoom;
    /**
     * Starts as an empty list and is replaced by the map's own list when select_rooms_id is
     * present.
     */
    private ArrayList<String> selectRoomsId = new ArrayList<>();
    private String categoryId;
    private String categoryName;
    private String keys_added_status;
    private String created_by;
    private String category_slug;

    /**
     * The first eleven keys are copied unconditionally, so a missing key sets its field to null;
     * the later keys are copied only when present, so their fields keep their defaults.
     */
    public Announcement(Map<String, Object> obj) {
        if (obj != null) {
            mTitle = this.toString(obj.get("title"));
            mAnnouncement = this.toString(obj.get("announcement"));
            mAnnouncementId = this.toString(obj.get("announcement_id"));
            mAnnouncementDate = this.toString(obj.get("announcement_date"));
            mDateSent = this.toString(obj.get("date_sent"));
            mDateSentLocal = this.toString(obj.get("mDateSentLocal"));
            mDayCareCode = this.toString(obj.get("daycare_code"));
            mSendTo = this.toString(obj.get("send_to"));
            mSendToRoom = this.toString(obj.get("send_to_room"));
            mCreatedById = this.toString(obj.get("created_by_id"));
            mSelectedTeacherId = this.toString(obj.get("selected_teacher"));
            if (obj.get("event_start_date_time") != null)
                eventStartDateTime = this.toString(obj.get("event_start_date_time"));
            if (obj.get("event_end_date_time") != null)
                eventEndDateTime = this.toString(obj.get("event_end_date_time"));
            // The nested check skips an empty string, so the getter only ever parses real values;
            // a Long 90000 is stored as the text "90000".
            if (obj.get("event_start_millis") != null)
                if(!obj.get("event_start_millis").equals("")){
                    eventStartMillis=String.valueOf(obj.get("event_start_millis"));
                }
            if (obj.get("event_end_millis") != null)
                if(!obj.get("event_end_millis").equals("")){
                    eventEndMillis=String.valueOf(obj.get("event_end_millis"));
                }
            if (obj.get("event_type") != null)
                eventType = this.toString(obj.get("event_type"));

            // Reads the same send_to_room key as mSendToRoom, so both fields start with the same
            // text.
            if (obj.get("send_to_room") != null)
                sendToRoom = this.toString(obj.get("send_to_room"));

            // String.valueOf accepts a Long or a String here, and both become the decimal text the
            // getter parses.
            if (obj.get("addedDateInMillis") != null)
                addedDateInMillis = String.valueOf(obj.get("addedDateInMillis"));

            // The list's element type is not checked by this cast; the value must be an ArrayList
            // or the cast throws ClassCastException.
            if (obj.get("select_rooms_id") != null)
                selectRoomsId = (ArrayList<String>) obj.get("select_rooms_id");

            if (obj.get("category_id") != null)
                categoryId = this.toString(obj.get("category_id"));
            if (obj.get("category_name") != null)
                categoryName = this.toString(obj.get("category_name"));
            if (obj.get("category_slug") != null)
                category_slug = this.toString(obj.get("category_slug"));
            if (obj.get("keys_added_status") != null)
                keys_added_status = this.toString(obj.get("keys_added_status"));
            if (obj.get("created_by") != null)
                created_by = this.toString(obj.get("created_by"));
            if (obj.get("local_saved_id") != null)
                idLocalSaved = this.toString(obj.get("local_saved_id"));
            if (obj.get("food_items_list_local") != null)
                locallySavedFoodItems = this.toString(obj.get("food_items_list_local"));

        }
    }

    private String toString(Object objectFromDb) {
        return objectFromDb != null ? objectFromDb.toString() : null;
    }

    /**
     * Leaves the string fields null except the two that start as "", and leaves selectRoomsId as
     * an empty list.
     */
    public Announcement() {

    }

    /**
     * Equality uses only the announcement id. If this instance's id is null (no-arg constructor or
     * missing key), or the other side's id is null, the result is false unless both are the same
     * object. hashCode follows the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj != null && Announcement.class == obj.getClass()) {
            Announcement other = (Announcement) obj;
            return this.mAnnouncementId != null && this.mAnnouncementId.equals(other.mAnnouncementId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return mAnnouncementId != null ? mAnnouncementId.hashCode() : 0;
    }

    @PropertyName("announcement")
    public String getAnnouncement() {
        return mAnnouncement;
    }

    @PropertyName("announcement")
    public void setAnnouncement(String mAnnouncement) {
        this.mAnnouncement = mAnnouncement;
    }

    public String getAnnouncementId() {
        return mAnnouncementId;
    }

    public void setAnnouncementId(String mAnnouncementId) {
        this.mAnnouncementId = mAnnouncementId;
    }

    @PropertyName("announcement_date")
    public String getAnnouncementDate() {
        return mAnnouncementDate;
    }

    @PropertyName("announcement_date")
    public void setAnnouncementDate(String mAnnouncementDate) {
        this.mAnnouncementDate = mAnnouncementDate;
    }

    @PropertyName("date_sent")
    public String getDateSent() {
        return mDateSent;
    }

    @PropertyName("date_sent")
    public void setDateSent(String mDateSent) {
        this.mDateSent = mDateSent;
    }

    public String getDateSentLocal() {
        return mDateSentLocal;
    }

    public void setDateSentLocal(String mDateSentLocal) {
        this.mDateSentLocal = mDateSentLocal;
    }

    @PropertyName("daycare_code")
    public String getDayCareCode() {
        return mDayCareCode;
    }

    @PropertyName("daycare_code")
    public void setDayCareCode(String mDayCareCode) {
        this.mDayCareCode = mDayCareCode;
    }

    @PropertyName("send_to")
    public String getSendTo() {
        return mSendTo;
    }

    @PropertyName("send_to")
    public void setSendTo(String mSendTo) {
        this.mSendTo = mSendTo;
    }

    @PropertyName("send_to_room")
    public String getSendToRoom() {
        return mSendToRoom;
    }

    @PropertyName("send_to_room")
    public void setSendToRoom(String mSendToRoom) {
        this.mSendToRoom = mSendToRoom;
    }


    @PropertyName("created_by_id")
    public String getCreatedById() {
        return mCreatedById;
    }

    @PropertyName("created_by_id")
    public void setCreatedById(String mCreatedById) {
        this.mCreatedById = mCreatedById;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    @PropertyName("selected_teacher")
    public String getSelectedTeacherId() {
        return mSelectedTeacherId;
    }

    @PropertyName("selected_teacher")
    public void setSelectedTeacherId(String mSelectedTeacherId) {
        this.mSelectedTeacherId = mSelectedTeacherId;
    }

    public String getEventStartDateTime() {
        return eventStartDateTime;
    }

    public void setEventStartDateTime(String eventStartDateTime) {
        this.eventStartDateTime = eventStartDateTime;
    }
    /**
     * Null gives 0; otherwise the text is parsed, so a Double map value stored as "1500.0" makes
     * Long.parseLong throw NumberFormatException.
     */
    public long getAddedDateInMillis() {
        if(this.addedDateInMillis==null)
            return 0;
        return Long.parseLong(this.addedDateInMillis);
    }

    public void setAddedDateInMillis(long addedDateInMillis) {
        this.addedDateInMillis = Long.toString(addedDateInMillis);
    }

    /**
     * Returns a boxed Long, unlike the other millisecond getters, with 0L when unset.
     */
    public Long getEventStartMillis() {
        if(this.eventStartMillis==null)
            return 0L;
        return Long.parseLong(this.eventStartMillis);
    }

    /**
     * Stores the decimal text, so setEventStartMillis(90000) followed by getEventStartMillis()
     * yields 90000.
     */
    public void setEventStartMillis(long eventStartMillis) {
        this.eventStartMillis = Long.toString(eventStartMillis);
    }

    public void setEventEndMillis(long eventMillis) {
        this.eventEndMillis = Long.toString(eventMillis);
    }

    /**
     * Null gives 0; non-integer text throws NumberFormatException, as in getAddedDateInMillis.
     */
    public long getEventEndMillis() {
        if(this.eventEndMillis==null)
            return 0;
        return Long.parseLong(this.eventEndMillis);

    }

    public String getEventEndDateTime() {
        return eventEndDateTime;
    }

    public void setEventEndDateTime(String eventEndDateTime) {
        this.eventEndDateTime = eventEndDateTime;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getKeys_added_status() {
        return keys_added_status;
    }

    public void setKeys_added_status(String keys_added_status) {
        this.keys_added_status = keys_added_status;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    /**
     * Returns the stored list itself, so callers that add or remove rooms change this
     * announcement.
     */
    public ArrayList<String> getSelectRoomsId() {
        return selectRoomsId;
    }

    public void setSelectRoomsId(ArrayList<String> selectRoomsId) {
        this.selectRoomsId = selectRoomsId;
    }

    public String getCategory_slug() {
        return category_slug;
    }

    public void setCategory_slug(String category_slug) {
        this.category_slug = category_slug;
    }

    public long getDateInMillisSelectedAddItem() {
        return dateInMillisSelectedAddItem;
    }

    public void setDateInMillisSelectedAddItem(long dateInMillisSelectedAddItem) {
        this.dateInMillisSelectedAddItem = dateInMillisSelectedAddItem;
    }

    /**
     * Has no map key; stays null until setItemTypeLocal is called.
     */
    public String getItemTypeLocal() {
        return itemTypeLocal;
    }

    public void setItemTypeLocal(String itemTypeLocal) {
        this.itemTypeLocal = itemTypeLocal;
    }

}
