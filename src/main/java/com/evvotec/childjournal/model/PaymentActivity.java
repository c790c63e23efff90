/*
 * Holds one payment record built from a key-value map, with getters and setters for each field.
 * The map constructor copies the ids and payer fields as strings, parses both amounts into doubles
 * and reads the three timestamps as longs. A key that is missing or null leaves its field at null
 * or 0. Only the amount and timestamp steps sit in a try block, and a wrong timestamp type ends
 * that block early; currency is never read from the map, only set through setCurrency.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class PaymentActivity {
    /**
     * Timestamps start at 0, and 0 is what remains when a key is missing or empty, or when its
     * step is skipped after a failed cast in the constructor.
     */
    private long activity_date = 0,date_last_paid = 0, due_date_millis = 0;
    private String activity_id, daycare_code, invoice_id, paidby, payment_method, payment_type, studentid, currency;
    private double amount_last_paid, invoice_amount;
    private HashMap<String, Object> stripe_response;


    public PaymentActivity(Map<String, Object> map) {
        if (map != null) {
            // This cast sits outside the try block, so a stored value that is not a HashMap throws
            // ClassCastException out of the constructor.
            if (map.get("stripe_response") != null) {
                stripe_response = (HashMap<String, Object>) map.get("stripe_response");
            }
            // These three ids go through toString(Object), so a numeric value such as 1024 is kept
            // as the string "1024".
            if (map.get("activity_id") != null) {
                activity_id = toString(map.get("activity_id"));
            }
            if (map.get("daycare_code") != null) {
                daycare_code = toString(map.get("daycare_code"));
            }
            if (map.get("invoice_id") != null) {
                invoice_id = toString(map.get("invoice_id"));
            }
            // These four are cast directly and must already be strings; a number here throws
            // ClassCastException from outside the try block.
            if (map.get("paidby") != null) {
                paidby= (String) map.get("paidby");
            }
            if (map.get("payment_method") != null) {
                payment_method= (String) map.get("payment_method");
            }
            if (map.get("payment_type") != null) {
                payment_type= (String) map.get("payment_type");
            }
            if (map.get("studentid") != null) {
                studentid= (String) map.get("studentid");
            }

            // A ClassCastException in this block skips every step after it, so fields set earlier
            // keep their values and later ones stay 0; for example, a Double activity_date leaves
            // date_last_paid and due_date_millis at 0 while both amounts are already set.
            try {

                // Amounts accept a number or a numeric string: 12 becomes "12", then 12.0, and
                // "12.50" becomes 12.5. An empty string is skipped, and a non-numeric string
                // throws NumberFormatException, which the catch below does not handle.
                if (map.get("amount_last_paid") != null && !"".equals(map.get("amount_last_paid"))) {
                    amount_last_paid = Double.parseDouble(String.valueOf(map.get("amount_last_paid")));
                }
                if (map.get("invoice_amount") != null && !"".equals(map.get("invoice_amount"))) {
                    invoice_amount = Double.parseDouble(String.valueOf(map.get("invoice_amount")));
                }

                // Unboxing to long needs a Long value; an Integer or Double throws
                // ClassCastException, which is caught below.
                if (map.get("activity_date") != null && !"".equals(map.get("activity_date"))) {
                    activity_date = (long) map.get("activity_date");
                }
                if (map.get("date_last_paid") != null && !"".equals(map.get("date_last_paid"))) {
                    date_last_paid = (long) map.get("date_last_paid");
                }
                if (map.get("due_date_millis") != null && !"".equals(map.get("due_date_millis"))) {
                    due_date_millis = (long) map.get("due_date_millis");
                }
            } catch (ClassCastException ex) {

            }
            // PaymentActivity has no toString() override, so this logs the default
            // class-name-and-hash form at error level under the tag to_string.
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

    public long getActivity_date() {
        return activity_date;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public double getAmount_last_paid() {
        return amount_last_paid;
    }

    public String getCurrency() {
        return currency;
    }

    public long getDate_last_paid() {
        return date_last_paid;
    }

    public String getDaycare_code() {
        return daycare_code;
    }

    public long getDue_date_millis() {
        return due_date_millis;
    }

    public double getInvoice_amount() {
        return invoice_amount;
    }

    public String getInvoice_id() {
        return invoice_id;
    }

    public String getPaidby() {
        return paidby;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getPayment_type() {
        return payment_type;
    }

    @PropertyName("stripe_response")
    public HashMap<String, Object> getStripe_response() {
        return stripe_response;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setActivity_date(long activity_date) {
        this.activity_date = activity_date;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setAmount_last_paid(double amount_last_paid) {
        this.amount_last_paid = amount_last_paid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDate_last_paid(long date_last_paid) {
        this.date_last_paid = date_last_paid;
    }

    public void setDaycare_code(String daycare_code) {
        this.daycare_code = daycare_code;
    }

    public void setDue_date_millis(long due_date_millis) {
        this.due_date_millis = due_date_millis;
    }

    public void setInvoice_amount(double invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public void setPaidby(String paidby) {
        this.paidby = paidby;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    @PropertyName("stripe_response")
    public void setStripe_response(HashMap<String, Object>stripe_response) {
        this.stripe_response = stripe_response;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }
}
