/*
 * Holds one invoice record: title, dates as text and as millisecond values, amounts and fees,
 * status, comment, file link, daycare and student ids, plus a currency symbol and a selection flag
 * that only setters change. The map constructor reads snake_case keys and logs the result. The
 * @PropertyName annotations tie the same snake_case names to the getters and setters for
 * Firebase's object mapper, while unannotated properties, such as the millis values and
 * currencySymbol, map under their bean names. Equality uses student_id and invoiceId together.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;
import com.evvotec.childjournal.app.utilities.AppLogger;

import java.util.Map;

public class Invoice {

	/**
	 * Starts as "" so that equals can call student_id.equals even when the map has no student_id.
	 * equals needs this field non-null on the receiver, so setStudent_id(null) makes equals throw
	 * NullPointerException.
	 */
	private String student_id = "";
	private String title;
	private String dateSent;
	private String dateStart;
	private String dateEnd;
	private String amount;
	private String status;
	private String comment;
	/**
	 * Stays "" when the map has no recurring_interval key.
	 */
	private String recurringInterval = "";
	/**
	 * The four millis fields stay 0 unless the map supplies the matching *_millis key.
	 */
	private long dueDateMillis;
	private long dateStartMillis;
	private long dateEndMillis;
	private long dateSentMillis;
	private String dueDate;
	private String fileUrl;
	private double totalAmount;
	private double fees;
	private double applicationFees;
	/**
	 * Typed Object because the map value is stored as it comes, whatever its type, while
	 * setDaycareId only accepts a String.
	 */
	private Object daycareId;
	/**
	 * Never read from the map, so it is null on a freshly built invoice until setCurrencySymbol
	 * assigns it.
	 */
	private String currencySymbol;
	private String daycareReceiveAmt;
	private String invoiceId;
	private boolean mSelected;

	/**
	 * A null map skips every step: text fields stay null except student_id and recurringInterval,
	 * which stay "", numbers stay 0, and nothing is logged. Otherwise each key is copied only when
	 * it is present and non-null.
	 */
	public Invoice(Map<String, Object> map) {
		if (map!=null) {
			if (map.get("comments") != null) {
				this.comment = toString(map.get("comments"));
			}
			if (map.get("date_start") != null) {
				this.dateStart = toString(map.get("date_start"));
			}
			if (map.get("date_end") != null) {
				this.dateEnd = toString(map.get("date_end"));
			}
			if (map.get("date_sent") != null) {
				// Keys read with a (String) cast, which are date_sent, invoice_file,
				// invoice_title, student_id, invoice_id and recurring_interval, must hold a String
				// or throw ClassCastException. Keys read through toString accept any type.
				this.dateSent = (String) map.get("date_sent");
			}
			if (map.get("invoice_file") != null) {
				this.fileUrl = (String) map.get("invoice_file");
			}
			if (map.get("invoice_title") != null) {
				this.title = (String) map.get("invoice_title");
			}
			if (map.get("status") != null) {
				this.status = toString(map.get("status"));
			}
			if (map.get("amount") != null) {
				this.amount = toString(map.get("amount"));
			}
			if (map.get("due_date") != null) {
				this.dueDate = toString(map.get("due_date"));
			}
			if (map.get("total_amount") != null) {
				// The value is turned into text, trimmed and parsed, so " 120.50 " and the Double
				// 120.5 both give 120.5. Text that is not a number throws NumberFormatException,
				// and fees and application_fees follow the same rule.
				this.totalAmount = Double.valueOf(map.get("total_amount").toString().trim());
			}
			if (map.get("student_id") != null) {
				this.student_id = (String) map.get("student_id");
			}

			if (map.get("fees") != null) {
				this.fees = Double.valueOf(map.get("fees").toString().trim());
			}
			if (map.get("application_fees") != null) {
				this.applicationFees = Double.valueOf(map.get("application_fees").toString().trim());
			}
			if (map.get("invoice_id") != null) {
				this.invoiceId = (String) map.get("invoice_id");
			}
			if (map.get("recurring_interval") != null) {
				this.recurringInterval = (String) map.get("recurring_interval");
			}
			if (map.get("daycare_id") != null) {
				this.daycareId = map.get("daycare_id");
			}
			if (map.get("daycare_receive_amt") != null) {
				// String.valueOf accepts any type, so an integer 40 is stored as "40".
				this.daycareReceiveAmt = String.valueOf(map.get("daycare_receive_amt"));
			}
			if (map.get("due_date_millis") != null) {
				// The cast to long unboxes a Long, so an Integer or Double under any of the four
				// *_millis keys throws ClassCastException instead of converting.
				this.dueDateMillis = (long) map.get("due_date_millis");
			}
			if (map.get("date_start_millis") != null) {
				this.dateStartMillis = (long) map.get("date_start_millis");
			}
			if (map.get("date_end_millis") != null) {
				this.dateEndMillis = (long) map.get("date_end_millis");
			}
			if (map.get("date_sent_millis") != null) {
				this.dateSentMillis = (long) map.get("date_sent_millis");
			}
			// Logs the inherited Object toString(), the class name and hash, because Invoice does
			// not override it.
			AppLogger.Logger.error("to_string", ">>" + toString());
		}

	}

	/**
	 * Returns null for null and otherwise the value's own text; each caller has already excluded
	 * null before calling.
	 */
	private String toString(Object object) {
		if (object != null) {
			return object.toString();
		}

		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || (getClass() != obj.getClass())) {
			return false;
		}

		// Example: two invoices with student_id "s1" and invoiceId "a" are equal; "s1"/"a" against
		// "s2"/"a" are not; two null invoiceIds under the same student count as equal.
		Invoice toCompare = (Invoice) obj;
		// Equality depends on student_id and invoiceId, so two different invoices for the same
		// student compare unequal.
		return student_id.equals(toCompare.getStudent_id())
				&& (invoiceId == null ? toCompare.getInvoiceId() == null : invoiceId.equals(toCompare.getInvoiceId()));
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
		return dateEnd;
	}

	public long getDateEndMillis() {
		return dateEndMillis;
	}

	@PropertyName("date_sent")
	public String getDateSent() {
		return dateSent;
	}

	public long getDateSentMillis() {
		return dateSentMillis;
	}

	@PropertyName("date_start")
	public String getDateStart() {
		return dateStart;
	}

	public long getDateStartMillis() {
		return dateStartMillis;
	}

	/**
	 * Returns whatever type the map held, so callers check the type before casting.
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
		return dueDate;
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

	@PropertyName("invoice_title")
	public String getTitle() {
		return title;
	}

	@PropertyName("total_amount")
	public double getTotalAmount() {
		return totalAmount;
	}

	/**
	 * mSelected is never read from the map and is not part of equals, so toggling it leaves
	 * identity unchanged.
	 */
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
	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public void setDateEndMillis(long dateEndMillis) {
		this.dateEndMillis = dateEndMillis;
	}

	@PropertyName("date_sent")
	public void setDateSent(String dateSent) {
		this.dateSent = dateSent;
	}

	public void setDateSentMillis(long dateSentMillis) {
		this.dateSentMillis = dateSentMillis;
	}

	@PropertyName("date_start")
	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public void setDateStartMillis(long dateStartMillis) {
		this.dateStartMillis = dateStartMillis;
	}

	/**
	 * Takes a String, although the field and the getter are typed Object.
	 */
	@PropertyName("daycare_id")
	public void setDaycareId(String daycareId) {
		this.daycareId = daycareId;
	}

	@PropertyName("daycare_receive_amt")
	public void setDaycareReceiveAmt(String daycareReceiveAmt) {
		this.daycareReceiveAmt = daycareReceiveAmt;
	}

	@PropertyName("due_date")
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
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

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	@PropertyName("status")
	public void setStatus(String status) {
		this.status = status;
	}

	@PropertyName("student_id")
	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	@PropertyName("invoice_title")
	public void setTitle(String title) {
		this.title = title;
	}

	@PropertyName("total_amount")
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
}
