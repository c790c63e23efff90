/*
 * Represents one saved invoice read from a key-value map, with getters and setters bound to the
 * stored key names through @PropertyName. The map constructor copies text fields either through
 * toString(Object), which turns numbers into text, or by a direct String cast, which requires
 * text. It parses three amount fields into doubles and unboxes four timestamp fields as longs. No
 * step is guarded, so a value of the wrong type throws out of the constructor. Invoices are equal
 * when they share a student_id, and the selection flag and currency symbol are set only through
 * setters.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class SavedInvoice {

    /**
     * student_id and recurringInterval start as "" and keep that value when their key is absent;
     * every other reference field stays null.
     */
    private String student_id = "";
    private String recurringInterval = "";
    private boolean mSelected;

    private String amount, due_date, title, date_start, date_end, date_sent, fileUrl, status, templateid, comment, currencySymbol;
    private String invoiceId, daycareReceiveAmt;
    private long dateStartMillis, dateEndMillis, dateSentMillis;
    /**
     * These amounts are parsed from the map, and each stays 0.0 when its key is missing or empty.
     */
    private double applicationFees, totalAmount, fees;
    /**
     * daycareId keeps whatever type the map holds, while setDaycareId accepts only a String.
     */
    private Object daycareId;
    private long dueDateMillis;
    private HashMap<String, Object> mInvoice_due_data;
    private HashMap<String, Object> mStripe_transaction_response;


    /**
     * A null map leaves every field at its default.
     */
    public SavedInvoice(Map<String, Object> map) {
        if (map != null) {

            // Nested maps must be HashMap instances; any other Map type throws ClassCastException.
            if (map.get("invoice_due_data") != null) {
                mInvoice_due_data = (HashMap<String, Object>) map.get("invoice_due_data");
            }
            if (map.get("stripe_transaction_response") != null) {
                mStripe_transaction_response = (HashMap<String, Object>) map.get("stripe_transaction_response");
            }

            // The stored key is comments, not comment; toString(Object) keeps a non-string value
            // as its text.
            if (map.get("comments") != null) {

                comment = toString(map.get("comments"));
            }

            if (map.get("date_start") != null) {

                date_start = toString(map.get("date_start"));
            }

            if (map.get("date_end") != null) {

                date_end = toString(map.get("date_end"));
            }
            // These three are cast, so a non-string value at date_sent, invoice_file or
            // invoice_title throws ClassCastException.
            if (map.get("date_sent") != null) {

                date_sent = (String) map.get("date_sent");
            }
            if (map.get("invoice_file") != null) {

                fileUrl = (String) map.get("invoice_file");

            }
            if (map.get("invoice_title") != null) {

                title = (String) map.get("invoice_title");
            }
            if (map.get("status") != null) {

                status = toString(map.get("status"));
            }

            // amount and due_date are kept as text, so a stored number 50 becomes "50".
            if (map.get("amount") != null) {

                amount = toString(map.get("amount"));
            }
            if (map.get("due_date") != null) {

                due_date = toString(map.get("due_date"));
            }

            if (map.get("templateid") != null) {

                templateid = toString(map.get("templateid"));
            }
            // Amounts accept numbers or numeric strings with surrounding spaces, so " 12.5 " gives
            // 12.5. An empty string leaves total_amount, fees or application_fees at 0.
            if (map.get("total_amount") != null && !"".equals(map.get("total_amount"))) {

                // A non-numeric string throws NumberFormatException out of the constructor.
                totalAmount = Double.valueOf(map.get("total_amount").toString().trim());
            }
            // Cast rather than converted: a numeric student_id throws ClassCastException, and an
            // absent key keeps the "" default that equals relies on.
            if (map.get("student_id") != null) {

                student_id = (String) map.get("student_id");
            }

            if (map.get("fees") != null && !"".equals(map.get("fees"))) {

                fees = Double.valueOf(map.get("fees").toString().trim());
            }
            if (map.get("application_fees") != null && !"".equals(map.get("application_fees"))) {

                applicationFees = Double.valueOf(map.get("application_fees").toString().trim());
            }
            if (map.get("invoice_id") != null) {

                invoiceId = (String) map.get("invoice_id");
            }

            if (map.get("recurring_interval") != null) {

                recurringInterval = (String) map.get("recurring_interval");
            }
            // Stored without conversion, so a number stays a number here.
            if (map.get("daycare_id") != null) {

                daycareId = map.get("daycare_id");
            }

            if (map.get("daycare_receive_amt") != null) {

                // String.valueOf turns a number into text, so 1250 becomes "1250"; unlike the
                // amounts above, it is not parsed.
                daycareReceiveAmt = String.valueOf(map.get("daycare_receive_amt"));
            }
            // Each millis value must be a Long; an Integer or Double throws ClassCastException,
            // and no catch surrounds these steps.
            if (map.get("due_date_millis") != null) {

                dueDateMillis = (long) map.get("due_date_millis");
            }
            if (map.get("date_start_millis") != null) {

                dateStartMillis = (long) map.get("date_start_millis");
            }
            if (map.get("date_end_millis") != null) {

                dateEndMillis = (long) map.get("date_end_millis");
            }
            if (map.get("date_sent_millis") != null) {

                dateSentMillis = (long) map.get("date_sent_millis");
            }
            // SavedInvoice has no toString() override, so this logs the default
            // class-name-and-hash form at error level.
            AppLogger.Logger.error("to_string",">>"+ toString());

        }
    }

    private String toString(Object object) {
        if (object != null) {
            return object.toString();
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || otherObject.getClass() != SavedInvoice.class) {
            return false;
        }
        SavedInvoice invoice = (SavedInvoice) otherObject;
        // Equality uses only student_id, so two invoices with different invoice ids for the same
        // student are equal, and a HashSet would keep just one of them.
        return student_id.equals(invoice.getStudent_id());
    }

    @Override
    public int hashCode() {
        // Hashes the same student_id that equals compares; a null id hashes to 0.
        return student_id == null ? 0 : student_id.hashCode();
    }

    @PropertyName("amount")
    public String getAmount() {

        return amount;
    }

    @PropertyName("application_fees")
    public double getApplicationFees() {
        return applicationFees;
    }

    @PropertyName("comments")
    public String getComment() {
        return comment;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    @PropertyName("date_end")
    public String getDateEnd() {
        return date_end;
    }

    public long getDateEndMillis() {
        return dateEndMillis;
    }

    @PropertyName("date_sent")
    public String getDateSent() {
        return date_sent;
    }

    public long getDateSentMillis() {
        return dateSentMillis;
    }

    @PropertyName("date_start")
    public String getDateStart() {
        return date_start;
    }

    public long getDateStartMillis() {
        return dateStartMillis;
    }

    /**
     * Returns whatever type the map held, such as a number, while the setter stores a String.
     */
    @PropertyName("daycare_id")
    public Object getDaycareId() {
        return daycareId;
    }

    @PropertyName("daycare_receive_amt")
    public String getDaycareReceiveAmt() {
        return daycareReceiveAmt;
    }

    @PropertyName("due_date")
    public String getDueDate() {
        return due_date;
    }

    public long getDueDateMillis() {
        return dueDateMillis;
    }

    @PropertyName("fees")
    public double getFees() {
        return fees;
    }

    @PropertyName("invoice_file")
    public String getFileUrl() {
        return fileUrl;
    }

    @PropertyName("invoice_id")
    public String getInvoiceId() {
        return invoiceId;
    }

    @PropertyName("recurring_interval")
    public String getRecurringInterval() {
        return recurringInterval;
    }

    @PropertyName("status")
    public String getStatus() {
        return status;
    }


    @PropertyName("student_id")
    public String getStudent_id() {
        return student_id;
    }

    @PropertyName("templateid")
    public String getTemplateid() {
        return templateid;
    }

    @PropertyName("invoice_title")
    public String getTitle() {
        return title;
    }

    /**
     * total_amount is exposed as a double, while amount stays text.
     */
    @PropertyName("total_amount")
    public double getTotalAmount() {
        return totalAmount;
    }

    @PropertyName("invoice_due_data")
    public HashMap<String, Object> getmInvoice_due_data() {
        return mInvoice_due_data;
    }

    @PropertyName("stripe_transaction_response")
    public HashMap<String, Object> getmStripe_transaction_response() {
        return mStripe_transaction_response;
    }

    public boolean isSelected() {
        return mSelected;
    }

    @PropertyName("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @PropertyName("application_fees")
    public void setApplicationFees(double applicationFees) {
        this.applicationFees = applicationFees;
    }

    @PropertyName("comments")
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    @PropertyName("date_end")
    public void setDateEnd(String date_end) {
        this.date_end = date_end;
    }

    public void setDateEndMillis(long dateEndMillis) {
        this.dateEndMillis = dateEndMillis;
    }

    @PropertyName("date_sent")
    public void setDateSent(String date_sent) {
        this.date_sent = date_sent;
    }

    public void setDateSentMillis(long dateSentMillis) {
        this.dateSentMillis = dateSentMillis;
    }

    @PropertyName("date_start")
    public void setDateStart(String date_start) {
        this.date_start = date_start;
    }

    public void setDateStartMillis(long dateStartMillis) {
        this.dateStartMillis = dateStartMillis;
    }

    @PropertyName("daycare_id")
    public void setDaycareId(String daycareId) {
        this.daycareId = daycareId;
    }

    @PropertyName("daycare_receive_amt")
    public void setDaycareReceiveAmt(String daycareReceiveAmt) {
        this.daycareReceiveAmt = daycareReceiveAmt;
    }

    @PropertyName("due_date")
    public void setDueDate(String due_date) {
        this.due_date = due_date;
    }

    public void setDueDateMillis(long dueDateMillis) {
        this.dueDateMillis = dueDateMillis;
    }

    @PropertyName("fees")
    public void setFees(double fees) {
        this.fees = fees;
    }

    @PropertyName("invoice_file")
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @PropertyName("invoice_id")
    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    @PropertyName("recurring_interval")
    public void setRecurringInterval(String recurringInterval) {
        this.recurringInterval = recurringInterval;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    @PropertyName("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @PropertyName("student_id")
    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    @PropertyName("templateid")
    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    @PropertyName("invoice_title")
    public void setTitle(String title) {
        this.title = title;
    }

    @PropertyName("total_amount")
    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @PropertyName("invoice_due_data")
    public void setmInvoice_due_data(HashMap<String, Object> mInvoice_due_data) {
        this.mInvoice_due_data = mInvoice_due_data;
    }

    @PropertyName("stripe_transaction_response")
    public void setmStripe_transaction_response(HashMap<String, Object> mStripe_transaction_response) {
        this.mStripe_transaction_response = mStripe_transaction_response;
    }
}
