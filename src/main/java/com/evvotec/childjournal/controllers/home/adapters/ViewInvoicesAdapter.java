/*
 * Lists AdminInvoice items, showing the name, an optional amount, due date and service period, a
 * coloured status badge and a border that marks selection. Each optional field has its own
 * container, which is hidden when the invoice has no value for it, so recycled rows never keep an
 * old value. Only the options icon in a row responds to taps. A tap reports the invoice and its
 * position to the listener and then redraws every row.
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
import com.evvotec.childjournal.model.AdminInvoice;

import java.util.ArrayList;

public class ViewInvoicesAdapter extends RecyclerView.Adapter<ViewInvoicesAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<AdminInvoice> mInvoiceList;
    private OnItemClickListener<AdminInvoice> mOnItemClickListener;


    /**
     * The list is held by reference, and its size and order drive every binding and every click
     * lookup.
     */
    public ViewInvoicesAdapter(Context context, ArrayList<AdminInvoice> mInvoiceList) {
        this.mContext = context;
        this.mInvoiceList = mInvoiceList;
    }

    @Override
    public int getItemCount() {
        return mInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(mInvoiceList.get(position), position);
    }


    @Override
    @NonNull
    public ViewInvoicesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_invoice_item, parent, false);
        return new ViewInvoicesAdapter.ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<AdminInvoice> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The options icon is the only view given a click listener.
         */
        private ImageView view_options;
        private TextView mInvoiceName, mInvoiceAmount, mInvoiceDueDates, mInvoieServiceDates;
        private TextView txt_invoice_status;
        private LinearLayout rlContainer, llAmount, llDueDate, llServiceDates;

        public ViewHolder(View itemView) {
            super(itemView);
            mInvoiceName = itemView.findViewById(R.id.txt_invoice_name);
            mInvoiceAmount = itemView.findViewById(R.id.txt_invoice_amount);
            mInvoiceDueDates = itemView.findViewById(R.id.txt_invoice_due_date);
            mInvoieServiceDates = itemView.findViewById(R.id.txt_invoice_service_dates);
            txt_invoice_status = itemView.findViewById(R.id.txt_invoice_status);
            llAmount = itemView.findViewById(R.id.ll_amount);
            llDueDate = itemView.findViewById(R.id.ll_due_date);
            llServiceDates = itemView.findViewById(R.id.ll_service_date);
            rlContainer = itemView.findViewById(R.id.rl_container);
            view_options = itemView.findViewById(R.id.view_options);
            view_options.setOnClickListener(this);
        }

        /**
         * Binds one invoice. Each optional block is shown or hidden on every bind, so its state
         * always matches the current invoice.
         */
        public void onBindViewHolder(AdminInvoice invoice, int position) {
            if (invoice.getAmount() != null && !invoice.getAmount().equalsIgnoreCase("")) {
                llAmount.setVisibility(View.VISIBLE);
                // With a symbol "$" and an amount "120.00" the text is "$ 120.00"; with no symbol,
                // only the amount is shown.
                if (invoice.getCurrencySymbol() != null && !invoice.getCurrencySymbol().equals("")) {
                    mInvoiceAmount.setText(invoice.getCurrencySymbol() + " " + invoice.getAmount());
                } else {
                    mInvoiceAmount.setText(invoice.getAmount());
                }
            } else {
                llAmount.setVisibility(View.GONE);
            }
            // Whether the due date is present is judged from its string, but the text is formatted
            // from its millisecond value.
            if (invoice.getDueDate() != null && !invoice.getDueDate().equalsIgnoreCase("")) {
                llDueDate.setVisibility(View.VISIBLE);
                mInvoiceDueDates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(invoice.getDueDateMillis()));
            } else {
                llDueDate.setVisibility(View.GONE);
            }

            // The service period shows only when both start and end are non-empty, as "start To
            // end", with each end formatted the same way as the due date.
            if (invoice.getDateStart() != null && invoice.getDateEnd() != null &&
                    !invoice.getDateStart().equalsIgnoreCase("") && !invoice.getDateEnd().equalsIgnoreCase("")) {
                llServiceDates.setVisibility(View.VISIBLE);
                mInvoieServiceDates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(invoice.getDateStartMillis()) + " To "
                        + Utils.convertMillisToLocalDate_UnpaidInvoices(invoice.getDateEndMillis()));
            } else {
                llServiceDates.setVisibility(View.GONE);
            }

            txt_invoice_status.setText(invoice.getStatus());
            // Status must be non-null here. Each of the four known values picks its badge
            // drawable, and any other value sets none.
            if (invoice.getStatus().equals("Paid"))
                txt_invoice_status.setBackgroundResource(R.drawable.paid_invoice);
            else if (invoice.getStatus().equals("Pending"))
                txt_invoice_status.setBackgroundResource(R.drawable.pending_invoice);
            else if (invoice.getStatus().equals("Canceled"))
                txt_invoice_status.setBackgroundResource(R.drawable.canceled_invoice);
            else if (invoice.getStatus().equals("Refunded"))
                txt_invoice_status.setBackgroundResource(R.drawable.refund_invoice);

            mInvoiceName.setText(invoice.getTitle());
            // Selected invoices get a blue border; all others get the plain item style.
            if (invoice.isSelected()) {
                rlContainer.setBackgroundResource(R.drawable.blue_border_style);
            } else {
                rlContainer.setBackgroundResource(R.drawable.class_item_style);
            }

        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()), getLayoutPosition());
            }

            // Redraws every row after the tap, so each border, which binding reads from
            // isSelected, reflects any selection change the listener made.
            notifyDataSetChanged();
        }
    }

}
