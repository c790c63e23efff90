/*
 * Serializable holder for one invoice line item: fee type, notes and amount plus the student's id,
 * first and last name, all kept as strings. It is filled from a string map, field by field through
 * the setters, or all at once through the six-argument void method. No value is parsed or checked,
 * so an amount stays exactly the text it was given.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;
import java.util.Map;

public class AddInvoiceItemModel implements Serializable {

    private String FeeType;
    private String FeeNotes;
    private String FeeAmount;
    private String StudentID;
    private String StudentFirstName;
    private String StudentLastName;


    /**
     * A null map leaves all six fields null, and each absent key also yields null because toString
     * passes null through.
     */
    public AddInvoiceItemModel(Map<String, String> obj) {
        if (obj != null) {

            FeeType = this.toString(obj.get("FeeType"));
            FeeNotes = this.toString(obj.get("FeeNotes"));
            FeeAmount = this.toString(obj.get("FeeAmount"));
            StudentID = this.toString(obj.get("StudentID"));
            // The name fields come from the keys "FirstName" and "LastName", not from keys
            // matching the field names.
            StudentFirstName = this.toString(obj.get("FirstName"));
            StudentLastName = this.toString(obj.get("LastName"));

        }
    }

    /**
     * Converts one map value to its string form, keeping null as null.
     */
    private String toString(Object objectFromDb) {
        return objectFromDb != null ? objectFromDb.toString() : null;
    }

    /**
     * This has a void return type, so it is an ordinary instance method rather than a constructor;
     * it runs only when called on an existing object and overwrites all six fields.
     */
    public  void AddInvoiceItemModel(String FeeType,String FeeNotes,String FeeAmount,String StudentID,String StudentFirstName,String StudentLastName){
    this.FeeType = FeeType;
    this.FeeNotes = FeeNotes;
    this.FeeAmount = FeeAmount;
    this.StudentID = StudentID;
    this.StudentFirstName = StudentFirstName;
    this.StudentLastName = StudentLastName;
    }

    public String getFeeAmount() {
        return FeeAmount;
    }

    public String getFeeNotes() {
        return FeeNotes;
    }

    public String getFeeType() {
        return FeeType;
    }

    public String getStudentFirstName() {
        return StudentFirstName;
    }
    public String getStudentID() {
        return StudentID;
    }

    public String getStudentLastName() {
        return StudentLastName;
    }

    public void setFeeAmount(String feeAmount) {
        FeeAmount = feeAmount;
    }

    public void setFeeNotes(String feeNotes) {
        FeeNotes = feeNotes;
    }

    public void setFeeType(String feeType) {
        FeeType = feeType;
    }

    public void setStudentFirstName(String studentFirstName) {
        StudentFirstName = studentFirstName;
    }

    public void setStudentID(String studentID) {
        StudentID = studentID;
    }

    public void setStudentLastName(String studentLastName) {
        StudentLastName = studentLastName;
    }
}
