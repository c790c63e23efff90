/*
 * Holds one child's profile: names, daycare times, medical and emergency details, pickup details,
 * parent links and room membership. The map constructor copies most text fields from snake_case
 * keys, and the two id-to-Boolean maps only when the stored value really is a HashMap. Annotated
 * accessors give Firebase the same key names, and unannotated ones such as getFirst_name map to
 * first_name by their bean names. The class also carries data the map constructor never reads:
 * payment fields, parent lists, selection and chat-list display state. These are set only through
 * setters. Equality and hashing use the student id alone.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Student implements Serializable {

  /**
   * Fixed status text; the constructor stores student_status exactly as read and never compares it
   * with this value.
   */
  public static final String STATUS_ACTIVE = "Active";

  private String currency;
  private String daycareSchedule;
  private boolean mSelected;
  /**
   * Neither parent list is filled by the map constructor; both stay null until a setter assigns
   * them.
   */
  private ArrayList<String> parentIdList;
  private ArrayList<String> parentNameList;
  private String parent_payable;
  /**
   * A primitive, so it reads 0.0 when never set; the constructor does not touch it or the other
   * payment fields.
   */
  private double pendingAmount;
  private String stripeFee;
  private String stripePercentage;
  /**
   * Both maps start empty, so their getters return a non-null map unless a caller passes null to a
   * setter or the constructor finds a HashMap to use instead.
   */
  private HashMap<String, Boolean> mRoomIdMap = new HashMap<>();
  private HashMap<String, Boolean> mParentsIdMap = new HashMap<>();
  /**
   * Display state with non-null defaults. Of these fields the constructor assigns only
   * lastMessage.
   */
  private boolean showA = false;
  private boolean showP = false;
  private String showS = "";

  private String lastMessage = "";
  private String timeOrDate = "";
  private int readLabelCount = 0;
  private long sendtMessageTime = 0L;

  public Student() {
  }

  /**
   * A null map leaves every field at its declared default. Keys that are read but missing become
   * null through toString(Object).
   */
  public Student(Map<String, Object> map) {
    if (map != null) {
      this.alergies = toString(map.get("alergies"));
      this.birthday = toString(map.get("birthday"));
      this.daycare_code = toString(map.get("daycare_code"));
      this.student_status = toString(map.get("student_status"));
      this.daycare_time_in = toString(map.get("daycare_time_in"));
      this.daycare_time_out = toString(map.get("daycare_time_out"));
      this.doc_name = toString(map.get("doc_name"));
      this.doc_number = toString(map.get("doc_number"));
      this.dose_date = toString(map.get("dose_date"));
      this.first_name = toString(map.get("first_name"));
      this.last_name = toString(map.get("last_name"));
      this.medications = toString(map.get("medications"));
      this.parent_name = toString(map.get("parent_name"));
      this.parent_id = toString(map.get("parent_id"));

      // Only the outer type is checked. The entries are assumed to be String to Boolean, and a
      // mismatch surfaces only when an entry is read. The caller's map object is kept as-is, not
      // copied.
      if (map.containsKey("room_number") && map.get("room_number") != null && map.get("room_number") instanceof HashMap) {
        this.mRoomIdMap = (HashMap<String, Boolean>) map.get("room_number");
      }

      if (map.containsKey("parents") && map.get("parents") != null && map.get("parents") instanceof HashMap) {
        this.mParentsIdMap = (HashMap<String, Boolean>) map.get("parents");
      }

      this.student_address = toString(map.get("student_address"));
      this.student_code = toString(map.get("student_code"));
      this.student_joining_date = toString(map.get("student_joining_date"));
      this.student_notes = toString(map.get("student_notes"));
      this.vaccine_type = toString(map.get("vaccine_type"));
      this.mStudentId = toString(map.get("student_id"));
      this.profileUrl = toString(map.get("profile_url"));
      this.mEmergencyName1 = toString(map.get("emergency_name_1"));
      this.mEmergencyPhone1 = toString(map.get("emergency_phone_1"));
      this.mEmergencyName2 = toString(map.get("emergency_name_2"));
      this.mEmergencyPhone2 = toString(map.get("emergency_phone_2"));

      this.mPickupPersonName = toString(map.get("pickup_person_name"));
      this.mPickupPersonPhone = toString(map.get("pickup_person_phone"));
      this.mPickupCheckInOutCode = toString(map.get("pickup_check_code"));
      this.parent_check_code = toString(map.get("parent_check_code"));
      this.activityType = toString(map.get("activityType"));
      // An absent lastMessage key turns the "" default into null, because toString(Object) returns
      // null for null.
      this.lastMessage = toString(map.get("lastMessage"));
      // The guard leaves the field at its default null when the key is absent, which is the same
      // result an unguarded assignment would give.
      if (map.get("daycare_schedule") != null) {
        this.daycare_schedule = toString(map.get("daycare_schedule"));
      }

    }
  }

  /**
   * Null passes through as null, so a missing key is never stored as the text "null".
   */
  private String toString(Object o) {
    if (o != null) {
      return o.toString();
    } else {
      return null;
    }
  }


  private String mEmergencyName1;
  private String mEmergencyPhone1;

  private String mEmergencyName2;
  private String mEmergencyPhone2;

  /**
   * Emergency contact fields are annotated because their m-prefixed field names differ from the
   * stored keys emergency_name_1 through emergency_phone_2.
   */
  @PropertyName("emergency_name_1")
  public String getEmergencyName1() {
    return mEmergencyName1;
  }

  @PropertyName("emergency_name_1")
  public void setEmergencyName1(String mEmergencyName1) {
    this.mEmergencyName1 = mEmergencyName1;
  }

  @PropertyName("emergency_phone_1")
  public String getEmergencyPhone1() {
    return mEmergencyPhone1;
  }

  @PropertyName("emergency_phone_1")
  public void setEmergencyPhone1(String mEmergencyPhone1) {
    this.mEmergencyPhone1 = mEmergencyPhone1;
  }

  @PropertyName("emergency_name_2")
  public String getEmergencyName2() {
    return mEmergencyName2;
  }

  @PropertyName("emergency_name_2")
  public void setEmergencyName2(String mEmergencyName2) {
    this.mEmergencyName2 = mEmergencyName2;
  }

  @PropertyName("emergency_phone_2")
  public String getEmergencyPhone2() {
    return mEmergencyPhone2;
  }

  @PropertyName("emergency_phone_2")
  public void setEmergencyPhone2(String mEmergencyPhone2) {
    this.mEmergencyPhone2 = mEmergencyPhone2;
  }

  private String mPickupPersonName;
  private String mPickupPersonPhone;
  private String mPickupCheckInOutCode;

  @PropertyName("pickup_person_name")
  public String getPickupPersonName() {
    return mPickupPersonName;
  }

  @PropertyName("pickup_person_name")
  public void setPickupPersonName(String mPickupPersonName) {
    this.mPickupPersonName = mPickupPersonName;
  }

  @PropertyName("pickup_person_phone")
  public String getPickupPersonPhone() {
    return mPickupPersonPhone;
  }

  @PropertyName("pickup_person_phone")
  public void setPickupPersonPhone(String mPickupPersonPhone) {
    this.mPickupPersonPhone = mPickupPersonPhone;
  }

  @PropertyName("pickup_check_code")
  public String getPickupCheckInOutCode() {
    return mPickupCheckInOutCode;
  }

  @PropertyName("pickup_check_code")
  public void setPickupCheckInOutCode(String mPickupCheckInOutCode) {
    this.mPickupCheckInOutCode = mPickupCheckInOutCode;
  }

  public String getLastMessage() {
    return lastMessage;
  }

  /**
   * Turns the counter into display text with zero shown as empty, for example 0 gives "" and 3
   * gives "3".
   */
  public String getReadLabelCount() {
    return readLabelCount == 0 ? "" : String.valueOf(readLabelCount);
  }

  public void setReadLabelCount(int readLabelCount) {
    this.readLabelCount = readLabelCount;
  }

  /**
   * Boxes the primitive field, so the result is never null and reads 0 when never set.
   */
  public Long getSendtMessageTime() {
    return sendtMessageTime;
  }

  public void setSendtMessageTime(long sendtMessageTime) {
    this.sendtMessageTime = sendtMessageTime;
  }

  public void setLastMessage(String lastMessage) {
    this.lastMessage = lastMessage;
  }

  public String getTimeOrDate() {
    return timeOrDate;
  }

  public void setTimeOrDate(String timeOrDate) {
    this.timeOrDate = timeOrDate;
  }

  public String getShowS() {
    return showS;
  }

  public void setShowS(String showS) {
    this.showS = showS;
  }

  public boolean isShowA() {
    return showA;
  }

  public void setShowA(boolean showA) {
    this.showA = showA;
  }

  public boolean isShowP() {
    return showP;
  }

  public void setShowP(boolean showP) {
    this.showP = showP;
  }

  private String student_status;
  private String profileUrl;

  @PropertyName("profile_url")
  public String getProfileUrl() {
    return profileUrl;
  }

  @PropertyName("profile_url")
  public void setProfileUrl(String profileUrl) {
    this.profileUrl = profileUrl;
  }

  public String getStudent_status() {
    return student_status;
  }

  public void setStudent_status(String student_status) {
    this.student_status = student_status;
  }

  private String first_name;
  private String last_name;
  private String activityType;
  private String parent_check_code;


  public String getParent_check_code() {
    return parent_check_code;
  }

  public void setParent_check_code(String parent_check_code) {
    this.parent_check_code = parent_check_code;
  }

  public ArrayList<String> getParentIdList() {
    return parentIdList;
  }

  public void setParentIdList(ArrayList<String> parentIdList) {
    this.parentIdList = parentIdList;
  }

  public ArrayList<String> getParentNameList() {
    return parentNameList;
  }

  public void setParentNameList(ArrayList<String> parentNameList) {
    this.parentNameList = parentNameList;
  }

  public String getFirst_name() {
    return first_name;
  }

  public void setFirst_name(String first_name) {
    this.first_name = first_name;
  }

  public String getLast_name() {
    return last_name;
  }

  public void setLast_name(String last_name) {
    this.last_name = last_name;
  }

  private String parent_name;
  private String parent_id;

  public String getParent_name() {
    return parent_name;
  }

  public void setParent_name(String parent_name) {
    this.parent_name = parent_name;
  }

  public String getParent_id() {
    return parent_id;
  }

  public void setParent_id(String parent_id) {
    this.parent_id = parent_id;
  }

  /**
   * Only mStudentId is compared; names, maps, selection and display state are ignored, so two
   * objects for the same id are equal even if their other data differs.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Student student = (Student) o;
    return mStudentId.equals(student.mStudentId);
  }

  /**
   * Matches equals by hashing the id alone, and gives 0 when the id is null.
   */
  @Override
  public int hashCode() {
    return mStudentId != null ? mStudentId.hashCode() : 0;
  }

  /**
   * Selection is UI state and takes no part in equals or hashCode, so toggling it does not change
   * a student's position in a HashSet.
   */
  public boolean isSelected() {
    return mSelected;
  }

  public void setSelected(boolean selected) {
    mSelected = selected;
  }

  private String mStudentId;

  private String birthday;
  private String daycare_code;
  private String daycare_time_in;
  private String daycare_time_out;
  private String doc_name;
  private String doc_number;
  private String dose_date;
  private String medications;
  private String student_address;
  private String student_code;
  private String student_joining_date;
  private String student_notes;
  private String vaccine_type;
  private String alergies;

  public String getAlergies() {
    return alergies;
  }

  public void setAlergies(String alergies) {
    this.alergies = alergies;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getParent_payable() {
    return parent_payable;
  }

  public void setParent_payable(String parent_payable) {
    this.parent_payable = parent_payable;
  }

  public double getPendingAmount() {
    return pendingAmount;
  }

  public void setPendingAmount(double pendingAmount) {
    this.pendingAmount = pendingAmount;
  }

  public String getStripeFee() {
    return stripeFee;
  }

  public void setStripeFee(String stripeFee) {
    this.stripeFee = stripeFee;
  }

  public String getStripePercentage() {
    return stripePercentage;
  }

  public void setStripePercentage(String stripePercentage) {
    this.stripePercentage = stripePercentage;
  }

  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getDaycare_code() {
    return daycare_code;
  }

  public void setDaycare_code(String daycare_code) {
    this.daycare_code = daycare_code;
  }

  public String getDaycare_time_in() {
    return daycare_time_in;
  }

  public void setDaycare_time_in(String daycare_time_in) {
    this.daycare_time_in = daycare_time_in;
  }

  public String getDaycare_time_out() {
    return daycare_time_out;
  }

  public void setDaycare_time_out(String daycare_time_out) {
    this.daycare_time_out = daycare_time_out;
  }

  public String getDoc_name() {
    return doc_name;
  }

  public void setDoc_name(String doc_name) {
    this.doc_name = doc_name;
  }

  public String getDoc_number() {
    return doc_number;
  }

  public void setDoc_number(String doc_number) {
    this.doc_number = doc_number;
  }

  public String getDose_date() {
    return dose_date;
  }

  public void setDose_date(String dose_date) {
    this.dose_date = dose_date;
  }

  public String getMedications() {
    return medications;
  }

  public void setMedications(String medications) {
    this.medications = medications;
  }

  public String getStudent_address() {
    return student_address;
  }

  public void setStudent_address(String student_address) {
    this.student_address = student_address;
  }

  public String getStudent_code() {
    return student_code;
  }

  public void setStudent_code(String student_code) {
    this.student_code = student_code;
  }

  public String getStudent_joining_date() {
    return student_joining_date;
  }

  public void setStudent_joining_date(String student_joining_date) {
    this.student_joining_date = student_joining_date;
  }

  public String getStudent_notes() {
    return student_notes;
  }

  public void setStudent_notes(String student_notes) {
    this.student_notes = student_notes;
  }

  public String getVaccine_type() {
    return vaccine_type;
  }

  public void setVaccine_type(String vaccine_type) {
    this.vaccine_type = vaccine_type;
  }


  /**
   * Stored under student_id, the same key the map constructor reads into mStudentId.
   */
  @PropertyName("student_id")
  public String getStudentId() {
    return mStudentId;
  }

  @PropertyName("student_id")
  public void setStudentId(String studentId) {
    mStudentId = studentId;
  }

  /**
   * Returns the held map itself, so changes made through it change this student's room membership.
   */
  @PropertyName("room_number")
  public HashMap<String, Boolean> getRoomIdMap() {
    return mRoomIdMap;
  }

  @PropertyName("room_number")
  public void setRoomIdMap(HashMap<String, Boolean> roomIdMap) {
    mRoomIdMap = roomIdMap;
  }

  /**
   * The accessor names keep the m prefix, but the annotation stores them under parents, the key
   * the constructor reads.
   */
  @PropertyName("parents")
  public HashMap<String, Boolean> getmParentsIdMap() {
    return mParentsIdMap;
  }

  @PropertyName("parents")
  public void setmParentsIdMap(HashMap<String, Boolean> mParentsIdMap) {
    this.mParentsIdMap = mParentsIdMap;
  }


  public String getActivityType() {
    return activityType;
  }

  public void setActivityType(String activityType) {
    this.activityType = activityType;
  }


  public String getDaycare_schedule() {
    return daycare_schedule;
  }

  public void setDaycare_schedule(String daycare_schedule) {
    this.daycare_schedule = daycare_schedule;
  }

  private String daycare_schedule;

}
