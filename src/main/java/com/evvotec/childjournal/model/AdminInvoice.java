/*
 * Invoice record built from a Realtime Database map. The constructor copies each present key into
 * a field, parsing fee keys to double and casting the millisecond keys to long, while the
 * annotated getters and setters tie most fields to the same snake_case keys for the database SDK.
 * Equality and hashing use only the student id, so invoices for the same student count as equal in
 * sets and maps. The currency symbol and the selection flag have no map key and change only
 * through their setters.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class AdminInvoice {

    /**
     * Starts as "" and the constructor replaces it only with a non-null value, so equals can call
     * student_id.equals without a null check unless setStudent_id is given null.
     */
    private String student_id = "";
    private String comment;
    private String dateStart;
    private String dateEnd;
    private String dateSent;
    private String fileUrl;
    private String title;
    private String status;
    private String amount;
    private String dueDate;
    /**
     * The three double amounts stay 0.0 when their keys are absent.
     */
    private double totalAmount;
    private String currencySymbol;
    private double fees;
    private double applicationFees;
    private String invoiceId;
    /**
     * Defaults to "" rather than null, so callers can compare it without a null check unless the
     * setter stores null.
     */
    private String recurringInterval = "";
    private boolean mSelected;
    /**
     * Each millisecond timestamp stays 0 when its key is absent.
     */
    private long dueDateMillis;
    private long dateStartMillis;
    private long dateEndMillis;
    private long dateSentMillis;
    /**
     * Kept as whatever object the map held, with no conversion; the setter accepts only a String.
     */
    private Object daycareId;
    private String daycareReceiveAmt;

    /**
     * Nested maps are stored as the map's own objects, not copies.
     */
    private HashMap<String, Object> mInvoice_due_data;
    private HashMap<String, Object> mStripe_transaction_response;

    /**
     * Every key is read only when its value is non-null, so absent keys leave the defaults above
     * (null, 0, 0.0 or "").
     */
    public AdminInvoice(Map<String, Object> obj) {
        if (obj != null) {
            // The cast needs the nested value to be a HashMap; any other Map type throws
            // ClassCastException.
            if (obj.get("invoice_due_data") != null)
                mInvoice_due_data = (HashMap<String, Object>) obj.get("invoice_due_data");
            if (obj.get("stripe_transaction_response") != null)
                mStripe_transaction_response = (HashMap<String, Object>) obj.get("stripe_transaction_response");
            if (obj.get("comments") != null)
                comment = this.toString(obj.get("comments"));
            if (obj.get("date_start") != null)
                dateStart = this.toString(obj.get("date_start"));
            if (obj.get("date_end") != null)
                dateEnd = this.toString(obj.get("date_end"));

            // date_sent, invoice_file, invoice_title, student_id, invoice_id and
            // recurring_interval are cast to String, so a non-String value throws
            // ClassCastException, while the keys read through toString accept any type.
            if (obj.get("date_sent") != null)
                dateSent = (String) obj.get("date_sent");
            if (obj.get("invoice_file") != null)
                fileUrl = (String) obj.get("invoice_file");
            if (obj.get("invoice_title") != null)
                title = (String) obj.get("invoice_title");
            if (obj.get("status") != null)
                status = this.toString(obj.get("status"));
            if (obj.get("amount") != null)
                amount = this.toString(obj.get("amount"));
            if (obj.get("due_date") != null)
                dueDate = this.toString(obj.get("due_date"));

            // An empty string is skipped so Double.valueOf never sees ""; other values are turned
            // to text, trimmed and parsed, e.g. " 12.50" gives 12.5 and a Long 12 gives 12.0,
            // while non-numeric text throws NumberFormatException.
            if (obj.get("total_amount") != null && !obj.get("total_amount").equals("")) {
                totalAmount = Double.valueOf(obj.get("total_amount").toString().trim());
            }
            if (obj.get("student_id") != null)
                student_id = (String) obj.get("student_id");

            // fees and application_fees have no empty-string check, so an empty value reaches
            // Double.valueOf and throws NumberFormatException.
            if (obj.get("fees") != null) {
                fees = Double.valueOf(obj.get("fees").toString().trim());
            }

            if (obj.get("application_fees") != null) {
                applicationFees = Double.valueOf(obj.get("application_fees").toString().trim());
            }

            if (obj.get("invoice_id") != null) {
                invoiceId = (String) obj.get("invoice_id");
            }
            if (obj.get("recurring_interval") != null) {
                recurringInterval = (String) obj.get("recurring_interval");
            }

            if (obj.get("daycare_id") != null) {
                daycareId = obj.get("daycare_id");
            }

            if (obj.get("daycare_receive_amt") != null) {
                // String.valueOf turns a numeric value into text, e.g. a Double 95.5 becomes
                // "95.5".
                daycareReceiveAmt = String.valueOf(obj.get("daycare_receive_amt"));
            }

            // The value must be a Long to pass the cast and unbox into the long field; a Double or
            // String here throws ClassCastException.
            if (obj.get("due_date_millis") != null) {
                dueDateMillis = (Long) obj.get("due_date_millis");
            }

            if (obj.get("date_start_millis") != null) {
                dateStartMillis = (Long) obj.get("date_start_millis");
            }

            if (obj.get("date_end_millis") != null) {
                dateEndMillis = (Long) obj.get("date_end_millis");
            }

            if (obj.get("date_sent_millis") != null) {
                dateSentMillis = (Long) obj.get("date_sent_millis");
            }
            // Logs the inherited Object.toString, since the private toString overload takes an
            // argument.
            AppLogger.Logger.error("to_string", ">>" + this.toString());
        }
    }

    private String toString(Object objectFromDb) {
        return objectFromDb != null ? objectFromDb.toString() : null;
    }

    /**
     * Equal when both are exactly AdminInvoice and their student ids match, whatever the invoice
     * id or amounts; e.g. two invoices with student_id "s1" are equal, so a HashSet keeps only
     * one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj != null && AdminInvoice.class == obj.getClass()) {
            AdminInvoice other = (AdminInvoice) obj;
            // Throws NullPointerException if this invoice's student_id was set to null.
            return this.student_id.equals(other.getStudent_id());
        } else {
            return false;
        }
    }

    /**
     * Hashes only student_id, matching equals, and returns 0 for a null id.
     */
    @Override
    public int hashCode() {
        return student_id != null ? student_id.hashCode() : 0;
    }

    @PropertyName("student_id")
    public String getStudent_id() {
        return student_id;
    }

    @PropertyName("student_id")
    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    @PropertyName("total_amount")
    public double getTotalAmount() {
        return totalAmount;
    }

    @PropertyName("total_amount")
    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @PropertyName("fees")
    public double getFees() {
        return fees;
    }

    @PropertyName("fees")
    public void setFees(double fees) {
        this.fees = fees;
    }

    @PropertyName("application_fees")
    public double getApplicationFees() {
        return applicationFees;
    }

    @PropertyName("application_fees")
    public void setApplicationFees(double applicationFees) {
        this.applicationFees = applicationFees;
    }

    @PropertyName("invoice_id")
    public String getInvoiceId() {
        return invoiceId;
    }

    @PropertyName("invoice_id")
    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    @PropertyName("recurring_interval")
    public String getRecurringInterval() {
        return recurringInterval;
    }

    @PropertyName("recurring_interval")
    public void setRecurringInterval(String recurringInterval) {
        this.recurringInterval = recurringInterval;
    }

    /**
     * Never read from the map; stays null until setCurrencySymbol is called.
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    @PropertyName("comments")
    public String getComment() {
        return comment;
    }

    @PropertyName("comments")
    public void setComment(String comment) {
        this.comment = comment;
    }

    @PropertyName("date_start")
    public String getDateStart() {
        return dateStart;
    }

    @PropertyName("date_start")
    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    @PropertyName("date_end")
    public String getDateEnd() {
        return dateEnd;
    }

    @PropertyName("date_end")
    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    /**
     * Has no map key; only setSelected changes it, starting from false.
     */
    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Returns whatever type the map held for daycare_id, which need not be a String.
     */
    @PropertyName("daycare_id")
    public Object getDaycareId() {
        return daycareId;
    }

    @PropertyName("daycare_id")
    public void setDaycareId(String daycareId) {
        this.daycareId = daycareId;
    }

    @PropertyName("daycare_receive_amt")
    public String getDaycareReceiveAmt() {
        return daycareReceiveAmt;
    }

    @PropertyName("daycare_receive_amt")
    public void setDaycareReceiveAmt(String daycareReceiveAmt) {
        this.daycareReceiveAmt = daycareReceiveAmt;
    }

    @PropertyName("date_sent")
    public String getDateSent() {
        return dateSent;
    }

    @PropertyName("date_sent")
    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    @PropertyName("invoice_file")
    public String getFileUrl() {
        return fileUrl;
    }

    @PropertyName("invoice_file")
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @PropertyName("due_date")
    public String getDueDate() {
        return dueDate;
    }

    @PropertyName("due_date")
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * The millisecond accessors carry no PropertyName, and each returns 0 when its key was absent.
     */
    public long getDueDateMillis() {
        return dueDateMillis;
    }

    public void setDueDateMillis(long dueDateMillis) {
        this.dueDateMillis = dueDateMillis;
    }

    public long getDateStartMillis() {
        return dateStartMillis;
    }

    public void setDateStartMillis(long dateStartMillis) {
        this.dateStartMillis = dateStartMillis;
    }

    public long getDateEndMillis() {
        return dateEndMillis;
    }

    public void setDateEndMillis(long dateEndMillis) {
        this.dateEndMillis = dateEndMillis;
    }

    public long getDateSentMillis() {
        return dateSentMillis;
    }

    public void setDateSentMillis(long dateSentMillis) {
        this.dateSentMillis = dateSentMillis;
    }

    @PropertyName("invoice_title")
    public String getTitle() {
        return title;
    }

    @PropertyName("invoice_title")
    public void setTitle(String title) {
        this.title = title;
    }

    @PropertyName("status")
    public String getStatus() {
        return status;
    }

    @PropertyName("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @PropertyName("amount")
    public String getAmount() {
        return amount;
    }

    @PropertyName("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored map itself, so changes made by a caller show up in this invoice.
     */
    @PropertyName("invoice_due_data")
    public HashMap<String, Object> getmInvoice_due_data() {
        return mInvoice_due_data;
    }

    @PropertyName("invoice_due_data")
    public void setmInvoice_due_data(HashMap<String, Object> mInvoice_due_data) {
        this.mInvoice_due_data = mInvoice_due_data;
    }

    @PropertyName("stripe_transaction_response")
    public HashMap<String, Object> getmStripe_transaction_response() {
        return mStripe_transaction_response;
    }

    @PropertyName("stripe_transaction_response")
    public void setmStripe_transaction_response(HashMap<String, Object> mStripe_transaction_response) {
        this.mStripe_transaction_response = mStripe_transaction_response;
    }
}
