/*
 * Shows a list of payment activity entries as RecyclerView rows. Each row shows the amount, with a
 * currency prefix when one is set, the payment type as a label whose background follows the type's
 * status text, the activity date, and the due date. The adapter holds the list and an optional
 * click listener. Its inner ViewHolder looks up the row's views once and fills them on every bind.
 * Tapping a row's options icon sends that entry and its position to the listener and then redraws
 * the whole list.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.PaymentActivity;

import java.util.ArrayList;

public class PaymentActivityAdapter extends RecyclerView.Adapter<PaymentActivityAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Optional; when it is null, taps on the options icon only redraw the list.
     */
    private OnItemClickListener<PaymentActivity> mOnItemClickListener;
    /**
     * The list is used as passed in, not copied, so changes the caller makes show up after the
     * next notify call.
     */
    private ArrayList<PaymentActivity> mInvoiceList;

    public PaymentActivityAdapter(Context context, ArrayList<PaymentActivity> classRooms) {
        this.mContext = context;
        this.mInvoiceList = classRooms;
    }

    @Override
    public int getItemCount() {
        return this.mInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Delegates to the holder, which reads every field it shows from the entry at this
        // position.
        holder.onBindViewHolder(this.mInvoiceList.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with this adapter's context rather than the parent's, so the context given to
        // the constructor must be able to inflate layouts.
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.payment_activity_row, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener<PaymentActivity> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Views are looked up once in the constructor and reused each time the holder is recycled for
     * another entry.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mInvoiceAmount;
        private TextView mInvoiceDueDates;
        private TextView mInvoieServiceDates;
        private TextView due_invoice_service_dates;
        private TextView txt_refund;
        private ImageView view_options;
        private LinearLayout llAmount;
        private LinearLayout llDueDate;
        private LinearLayout due_service_date;
        private LinearLayout llServiceDates;
        private LinearLayout rlContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mInvoiceAmount = (TextView) itemView.findViewById(R.id.txt_invoice_amount);
            this.mInvoiceDueDates = (TextView) itemView.findViewById(R.id.txt_invoice_due_date);
            this.mInvoieServiceDates = (TextView) itemView.findViewById(R.id.txt_invoice_service_dates);
            this.due_invoice_service_dates = (TextView) itemView.findViewById(R.id.due_invoice_service_dates);
            this.llAmount = (LinearLayout) itemView.findViewById(R.id.ll_amount);
            this.llDueDate = (LinearLayout) itemView.findViewById(R.id.ll_due_date);
            this.due_service_date = (LinearLayout) itemView.findViewById(R.id.due_service_date);
            this.llServiceDates = (LinearLayout) itemView.findViewById(R.id.ll_service_date);
            this.rlContainer = (LinearLayout) itemView.findViewById(R.id.rl_container);
            this.txt_refund = (TextView) itemView.findViewById(R.id.txt_refund);
            this.view_options = (ImageView) itemView.findViewById(R.id.view_options);
            // Only the options icon is wired for clicks, so tapping elsewhere in the row does
            // nothing here.
            this.view_options.setOnClickListener(this);
        }

        public void onBindViewHolder(PaymentActivity invoiceListModel, int pos) {
            // The amount row is always shown, even if it was hidden before the holder was
            // recycled.
            this.llAmount.setVisibility(View.VISIBLE);

            // A non-empty currency is joined to the amount with a space, so currency "USD" and
            // amount 25 give "USD 25"; otherwise the amount is shown alone.
            if (invoiceListModel.getCurrency() != null && !invoiceListModel.getCurrency().equals("")) {
                StringBuilder sb = new StringBuilder();
                sb.append(invoiceListModel.getCurrency());
                sb.append(" ");
                sb.append(invoiceListModel.getInvoice_amount());
                this.mInvoiceAmount.setText(sb.toString());
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(invoiceListModel.getInvoice_amount());
                sb2.append("");
                this.mInvoiceAmount.setText(sb2.toString());
            }

            // The due-date row is shown and given the payment type only when the type is a
            // non-empty string.
            if (invoiceListModel.getPayment_type() != null && !invoiceListModel.getPayment_type().equalsIgnoreCase("")) {
                this.llDueDate.setVisibility(View.VISIBLE);
                this.mInvoiceDueDates.setText(invoiceListModel.getPayment_type());
            }

            // An activity date of 0 means no date, so the service date row is hidden.
            if (invoiceListModel.getActivity_date() != 0) {
                this.llServiceDates.setVisibility(View.VISIBLE);
                this.mInvoieServiceDates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(invoiceListModel.getActivity_date()));
            } else {
                this.llServiceDates.setVisibility(View.GONE);
            }

            // The due date text is set for non-zero millis and cleared otherwise. The status branch
            // below decides whether its row is visible.
            if (invoiceListModel.getDue_date_millis() != 0) {
                // The millis are formatted by Utils into the text shown in the due service date
                // row.
                this.due_invoice_service_dates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(invoiceListModel.getDue_date_millis()));
            } else {
                this.due_invoice_service_dates.setText("");
            }

            // Sets the label from the payment type again, whatever its value, before the status
            // branch styles it.
            this.mInvoiceDueDates.setText(invoiceListModel.getPayment_type());

            // Matching is exact and case-sensitive. A paid entry gets the paid background and an
            // undo icon instead of the dots menu icon.
            if ("Invoice Paid".equals(invoiceListModel.getPayment_type())) {
                this.due_service_date.setVisibility(View.VISIBLE);
                this.mInvoiceDueDates.setBackgroundResource(R.drawable.paid_invoice);
                this.view_options.setImageResource(R.drawable.undo);
            } else if ("Invoice Sent".equals(invoiceListModel.getPayment_type())) {
                this.due_service_date.setVisibility(View.VISIBLE);
                this.mInvoiceDueDates.setBackgroundResource(R.drawable.pending_invoice);
                this.view_options.setImageResource(R.drawable.ic_icon_dotts);
            } else if ("Invoice Updated".equals(invoiceListModel.getPayment_type())) {
                this.due_service_date.setVisibility(View.VISIBLE);
                this.mInvoiceDueDates.setBackgroundResource(R.drawable.updated_invoice);
                this.view_options.setImageResource(R.drawable.ic_icon_dotts);
            } else if ("Invoice Cancelled".equals(invoiceListModel.getPayment_type())) {
                this.due_service_date.setVisibility(View.VISIBLE);
                this.mInvoiceDueDates.setBackgroundResource(R.drawable.canceled_invoice);
                this.view_options.setImageResource(R.drawable.ic_icon_dotts);
            } else if ("Invoice Refunded".equals(invoiceListModel.getPayment_type())) {
                this.due_service_date.setVisibility(View.GONE);
                this.mInvoiceDueDates.setBackgroundResource(R.drawable.refund_invoice);
                this.view_options.setImageResource(R.drawable.ic_icon_dotts);
            }
        }

        @Override
        public void onClick(View v) {
            if (PaymentActivityAdapter.this.mOnItemClickListener != null) {
                // getLayoutPosition gives the row's position as currently drawn, which picks the
                // entry the user tapped.
                PaymentActivityAdapter.this.mOnItemClickListener.onItemClick(PaymentActivityAdapter.this.mInvoiceList.get(getLayoutPosition()), getLayoutPosition());
            }
            // Redraws every row after the listener runs, so changes it made to the list or to
            // entries become visible.
            PaymentActivityAdapter.this.notifyDataSetChanged();
        }
    }
}
