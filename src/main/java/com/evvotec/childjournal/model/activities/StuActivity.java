/*
 * Holds one activity record as strings, numbers, lists and the nested Share and OtherSymptoms
 * objects. It can be built three ways: empty, copied from another instance, or read from a raw Map
 * of database values. The Map constructor passes every value through the private toString(Object)
 * helper, so missing keys become null before numbers are parsed and nested maps are wrapped. The
 * @PropertyName annotations on date_updated, endtime and learningName keep the Firebase mapper's
 * keys in line with the keys the Map constructor reads. equals and hashCode look only at
 * activityId, while compareTo orders by addedDateInMillis, so de-duplication and sorting rely on
 * different fields.
 */
package com.evvotec.childjournal.model.activities;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.ArrayList;
import java.util.Map;

public class StuActivity implements Comparable<StuActivity> {
    private String studentId;
    private String teacherId;
    private String parentId_checkIn;
    private String emergencyPickPersonName_checkIn;
    private String emergencyPickPersonPhone_checkIn;
    private String activityType;
    /**
     * Starts as "" rather than null, and both constructors overwrite it only with non-null values,
     * so a record whose source lacks a learning name still returns "" from getLearningName.
     */
    private String learningName = "";
    private String dateAdded;
    private String dateUpdated;
    private String activityId;
    private String message;
    private String endMessage;
    private String startTime;
    private String endTime;
    private String temperature;
    private String dayCareCode;
    /**
     * Stays 0 when the map has no currentStatus key.
     */
    private int currentStatus;
    private String thumbnailUrl;
    private String peePottyType;
    private String moodType;
    private String checkInType;
    private String checkIn_signature;
    private String roomId;
    /**
     * Reached through getShare and getOtherSymptoms, so the Firebase mapper sees them as share and
     * otherSymptoms, the same keys the Map constructor reads.
     */
    private Share mShare;
    private OtherSymptoms mOtherSymptoms;
    private String mealType;
    private String mealQuantity;
    /**
     * Both lists start empty, so a record with no file data yields empty lists, not null; the Map
     * constructor swaps in the list object taken from the map when one is present.
     */
    private ArrayList<String> fileUrl = new ArrayList<>();
    private ArrayList<String> FileExtension = new ArrayList<>();
    private int fileType;
    private String whereFilter;
    private String whereFilterStudId;
    private String whereFilterTeacherId;
    private String whereStudentIdTeacherId;
    /**
     * Boxed, so it stays null when the map has no addedDateInMillis key; updatedDateInMillis below
     * is primitive and defaults to 0 instead.
     */
    private Long addedDateInMillis;
    private long updatedDateInMillis;

    public String getMilestones() {
        return milestones;
    }

    public void setMilestones(String milestones) {
        this.milestones = milestones;
    }

    private String milestones;

    public StuActivity() {

    }

    /**
     * Copies field by field through the getters. Strings are immutable, but fileUrl,
     * FileExtension, Share and OtherSymptoms are the same object references as in the source, so
     * adding a URL to one instance's list also shows up in the other. A null learningName or
     * temperature in the source leaves this copy's defaults in place.
     */
    public StuActivity(StuActivity stuActivity) {
        this.activityId = stuActivity.getActivityId();
        this.activityType = stuActivity.getActivityType();

        if (stuActivity.getLearningName() != null) {
            this.learningName = stuActivity.getLearningName();
        }

        if (stuActivity.getTemperature() != null) {
            this.temperature = stuActivity.getTemperature();
        }

        this.dayCareCode = stuActivity.getDayCareCode();
        this.dateAdded = stuActivity.getDateAdded();
        this.dateUpdated = stuActivity.getDateUpdated();
        this.message = stuActivity.getMessage();
        this.endMessage = stuActivity.getEndMessage();
        this.startTime = stuActivity.getStartTime();
        this.endTime = stuActivity.getEndTime();
        this.currentStatus = stuActivity.getCurrentStatus();
        this.mShare = stuActivity.getShare();
        this.mOtherSymptoms = stuActivity.getOtherSymptoms();
        this.roomId = stuActivity.getRoomId();
        this.studentId = stuActivity.getStudentId();
        this.teacherId = stuActivity.getTeacherId();
        this.mealType = stuActivity.getMealType();
        this.mealQuantity = stuActivity.getMealQuantity();
        this.peePottyType = stuActivity.getPeePottyType();
        this.moodType = stuActivity.getMoodType();
        this.fileUrl = stuActivity.getFileUrl();
        this.FileExtension = stuActivity.getFileExtension();
        this.thumbnailUrl = stuActivity.getThumbnailUrl();
        this.fileType = stuActivity.getFileType();
        this.whereFilter = stuActivity.getWhereFilter();
        this.whereFilterStudId = stuActivity.getWhereFilterStudId();
        this.whereFilterTeacherId = stuActivity.getWhereFilterTeacherId();
        this.whereStudentIdTeacherId = stuActivity.getWhereStudentIdTeacherId();
        this.addedDateInMillis = stuActivity.getAddedDateInMillis();
        this.updatedDateInMillis = stuActivity.getUpdatedDateInMillis();
        this.milestones = stuActivity.getMilestones();
    }

    /**
     * A null map leaves every field at its default. Note the keys date_updated and endtime, which
     * differ from the field names. Parse failures on currentStatus, fileType and the millis
     * values, and a non-map share or otherSymptoms, are not caught here and escape from the
     * constructor.
     */
    public StuActivity(Map<String, Object> map) {
        if (map != null) {
            // Read first so the catch blocks for the file lists can log which activity failed.
            this.activityId = toString(map.get("activityId"));

            if (map.get("learningName") != null) {
                this.learningName = toString(map.get("learningName"));
            }

            if (map.get("temperature") != null) {
                this.temperature = toString(map.get("temperature"));
            }

            this.activityType = toString(map.get("activityType"));
            this.dayCareCode = toString(map.get("dayCareCode"));
            this.dateAdded = toString(map.get("dateAdded"));
            this.dateUpdated = toString(map.get("date_updated"));
            this.message = toString(map.get("message"));
            this.endMessage = toString(map.get("endMessage"));
            this.startTime = toString(map.get("startTime"));
            this.endTime = toString(map.get("endtime"));

            // Parses the value's text, so a stored Long 3 becomes "3" and then 3. Text such as
            // "3.0" throws NumberFormatException.
            if (map.get("currentStatus") != null) {
                this.currentStatus = Integer.parseInt(toString(map.get("currentStatus")));
            }

            if (map.get("share") != null) {
                // Raw cast: the nested value must be a Map, otherwise a ClassCastException is
                // thrown.
                this.mShare = new Share((Map) map.get("share"));
            }

            if (map.get("otherSymptoms") != null) {
                this.mOtherSymptoms = new OtherSymptoms((Map) map.get("otherSymptoms"));
            }

            this.roomId = toString(map.get("roomId"));
            this.studentId = toString(map.get("studentId"));
            this.teacherId = toString(map.get("teacherId"));
            this.mealType = toString(map.get("mealType"));
            this.mealQuantity = toString(map.get("mealQuantity"));
            this.peePottyType = toString(map.get("peePottyType"));
            this.moodType = toString(map.get("moodType"));

            // A missing key or an empty string keeps the empty default list. The cast is checked
            // at run time only against ArrayList, not against the element type. A plain string
            // value such as "a.jpg" throws ClassCastException, which is logged with the activityId
            // and leaves the default list in place.
            try {
                if (map.get("fileUrl") != null && !map.get("fileUrl").equals("")) {
                    this.fileUrl = (ArrayList<String>) map.get("fileUrl");
                }
            } catch (Exception ex) {
                AppLogger.Logger.error("activityId", "" + activityId);
            }

            // Same handling as fileUrl: a wrong-typed value is logged and skipped, and the list
            // stays empty.
            try {
                if (map.get("fileExtension") != null && !map.get("fileExtension").equals("")) {
                    this.FileExtension = (ArrayList) map.get("fileExtension");
                }
            } catch (Exception ex) {
                AppLogger.Logger.error("activityId", "" + activityId);
            }

            this.thumbnailUrl = toString(map.get("thumbnailUrl"));

            // The helper returns null only for a missing value, so this is a presence check;
            // without the key, fileType stays 0.
            if (toString(map.get("fileType")) != null) {
                this.fileType = Integer.parseInt(toString(map.get("fileType")));
            }

            this.whereFilter = toString(map.get("whereFilter"));
            this.whereFilterStudId = toString(map.get("whereFilterStudId"));
            this.whereFilterTeacherId = toString(map.get("whereFilterTeacherId"));
            this.whereStudentIdTeacherId = toString(map.get("whereStudentIdTeacherId"));

            // Parses the text form: a stored 5000 becomes "5000" and then 5000L. A fractional or
            // non-numeric text throws NumberFormatException.
            if (toString(map.get("addedDateInMillis")) != null) {
                this.addedDateInMillis = Long.valueOf(toString(map.get("addedDateInMillis")));
            }

            if (toString(map.get("updatedDateInMillis")) != null) {
                // Long.valueOf yields a Long, which is unboxed into the primitive field.
                this.updatedDateInMillis = Long.valueOf(toString(map.get("updatedDateInMillis")));
            }

            if (map.get("milestones") != null) {
                this.milestones = toString(map.get("milestones"));
            }

            // Calls the inherited no-argument toString, not the private helper, and logs it at
            // error level on every map-based construction.
            AppLogger.Logger.error("to_string", ">>" + toString());
        }
    }

    /**
     * Keeps null as null instead of turning it into text, which is what lets the constructor's !=
     * null checks on its result detect missing keys.
     */
    private String toString(Object obj) {

        if (obj != null) {
            return obj.toString();
        } else {
            return null;
        }

    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Maps this property to the key date_updated for both reading and writing, the same key the
     * Map constructor reads.
     */
    @PropertyName("date_updated")
    public String getDateUpdated() {
        return dateUpdated;
    }

    @PropertyName("date_updated")
    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Stored under endtime in lowercase, matching the key read in the Map constructor.
     */
    @PropertyName("endtime")
    public String getEndTime() {
        return endTime;
    }

    @PropertyName("endtime")
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @PropertyName("learningName")
    public String getLearningName() {
        return learningName;
    }

    @PropertyName("learningName")
    public void setLearningName(String learningName) {
        this.learningName = learningName;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDayCareCode() {
        return dayCareCode;
    }

    public void setDayCareCode(String dayCareCode) {
        this.dayCareCode = dayCareCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEndMessage() {
        return endMessage;
    }

    public void setEndMessage(String endMessage) {
        this.endMessage = endMessage;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }


    public Share getShare() {
        return mShare;
    }

    public void setShare(Share share) {
        mShare = share;
    }

    public OtherSymptoms getOtherSymptoms() {
        return mOtherSymptoms;
    }

    public void setOtherSymptoms(OtherSymptoms otherSymptoms) {
        mOtherSymptoms = otherSymptoms;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getParentId_checkIn() {
        return parentId_checkIn;
    }

    public void setParentId_checkIn(String parentId_checkIn) {
        this.parentId_checkIn = parentId_checkIn;
    }

    public String getEmergencyPickPersonName_checkIn() {
        return emergencyPickPersonName_checkIn;
    }

    public void setEmergencyPickPersonName_checkIn(String emergencyPickPersonName_checkIn) {
        this.emergencyPickPersonName_checkIn = emergencyPickPersonName_checkIn;
    }

    public String getEmergencyPickPersonPhone_checkIn() {
        return emergencyPickPersonPhone_checkIn;
    }

    public void setEmergencyPickPersonPhone_checkIn(String emergencyPickPersonPhone_checkIn) {
        this.emergencyPickPersonPhone_checkIn = emergencyPickPersonPhone_checkIn;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getMealQuantity() {
        return mealQuantity;
    }

    public void setMealQuantity(String mealQuantity) {
        this.mealQuantity = mealQuantity;
    }

    public String getPeePottyType() {
        return peePottyType;
    }

    public void setPeePottyType(String peePottyType) {
        this.peePottyType = peePottyType;
    }

    public String getMoodType() {
        return moodType;
    }

    public void setMoodType(String moodType) {
        this.moodType = moodType;
    }

    public String getCheckInType() {
        return checkInType;
    }

    public void setCheckInType(String checkInType) {
        this.checkInType = checkInType;
    }

    public String getCheckIn_signature() {
        return checkIn_signature;
    }

    public void setCheckIn_signature(String checkIn_signature) {
        this.checkIn_signature = checkIn_signature;
    }

    public ArrayList<String> getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(ArrayList<String> fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Needs the exact same class, so an instance of any subclass is never equal to a StuActivity.
     * Only activityId is compared: two records with the same id but different messages count as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (StuActivity.class == o.getClass()) {
            return this.activityId.equals(((StuActivity) o).activityId);
        } else {
            return false;
        }
    }

    /**
     * Hashes only activityId, in step with equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return activityId != null ? activityId.hashCode() : 0;
    }


    public Long getAddedDateInMillis() {
        return addedDateInMillis;
    }

    public void setAddedDateInMillis(Long addedDateInMillis) {
        this.addedDateInMillis = addedDateInMillis;
    }

    /**
     * Boxes the primitive field, so unlike getAddedDateInMillis this never returns null.
     */
    public Long getUpdatedDateInMillis() {
        return updatedDateInMillis;
    }

    public void setUpdatedDateInMillis(long updatedDateInMillis) {
        this.updatedDateInMillis = updatedDateInMillis;
    }

    /**
     * Sorts in ascending order of addedDateInMillis: 1000 against 2000 gives -1, equal values give
     * 0, and 2000 against 1000 gives 1. Both branches unbox the value, so both activities need
     * addedDateInMillis set before sorting.
     */
    @Override
    public int compareTo(@NonNull StuActivity o) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            long myDate = getAddedDateInMillis();
            long otherDate = o.getAddedDateInMillis();

            return myDate < otherDate ? -1 : myDate == otherDate ? 0 : 1;
        } else {
            // The same ordering without local variables: < unboxes both values, and equals
            // compares the Long values.
            return getAddedDateInMillis() < o.getAddedDateInMillis() ? -1 : getAddedDateInMillis().equals(o.getAddedDateInMillis()) ? 0 : 1;
        }

    }

    public String getWhereFilter() {
        return whereFilter;
    }

    public void setWhereFilter(String whereFilter) {
        this.whereFilter = whereFilter;
    }

    public String getWhereFilterStudId() {
        return whereFilterStudId;
    }

    public void setWhereFilterStudId(String whereFilterStudId) {
        this.whereFilterStudId = whereFilterStudId;
    }

    public String getWhereFilterTeacherId() {
        return whereFilterTeacherId;
    }

    public void setWhereFilterTeacherId(String whereFilterTeacherId) {
        this.whereFilterTeacherId = whereFilterTeacherId;
    }

    public String getWhereStudentIdTeacherId() {
        return whereStudentIdTeacherId;
    }

    public void setWhereStudentIdTeacherId(String whereStudentIdTeacherId) {
        this.whereStudentIdTeacherId = whereStudentIdTeacherId;
    }

    /**
     * The getter name makes the bean property fileExtension, matching the key the Map constructor
     * reads, even though the field is capitalised.
     */
    public ArrayList<String> getFileExtension() {
        return FileExtension;
    }

    public void setFileExtension(ArrayList<String> fileExtension) {
        FileExtension = fileExtension;
    }
}
