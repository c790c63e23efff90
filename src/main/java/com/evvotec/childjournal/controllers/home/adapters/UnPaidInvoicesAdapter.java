/*
 * Lists invoices in a RecyclerView as cards showing the title, the amount, the due date and the
 * service period. Each optional section is hidden when its data is missing. A row tap reports the
 * Invoice and its position to an OnItemClickListener and then redraws the whole list. Each
 * invoice's isSelected flag chooses its border style, so a selection made by the listener becomes
 * visible on that redraw.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.Invoice;

import java.util.ArrayList;

public class UnPaidInvoicesAdapter extends RecyclerView.Adapter<UnPaidInvoicesAdapter.ViewHolder> {
    /**
     * Optional; when it is null, taps only trigger the redraw.
     */
    private OnItemClickListener<Invoice> mOnItemClickListener;
    private Context mContext;
    private ArrayList<Invoice> mInvoiceList;

    public UnPaidInvoicesAdapter(Context mContext, ArrayList<Invoice> invoiceList) {
        this.mContext = mContext;
        this.mInvoiceList = invoiceList;
    }

    @Override
    public int getItemCount() {
        return mInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(mInvoiceList.get(position),position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.unpaid_invoices_item_view, parent, false);

        return new ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<Invoice> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView mInvoiceName;
        private TextView mInvoiceDueDates;
        private TextView mInvoieServiceDates;
        private TextView mInvoiceAmount;
        private LinearLayout llAmount;
        private LinearLayout llDueDate;
        private LinearLayout llServiceDates;
        private LinearLayout rlContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            mInvoiceName = itemView.findViewById(R.id.txt_invoice_name);
            mInvoiceAmount = itemView.findViewById(R.id.txt_invoice_amount);
            mInvoiceDueDates = itemView.findViewById(R.id.txt_invoice_due_date);
            mInvoieServiceDates = itemView.findViewById(R.id.txt_invoice_service_dates);
            llAmount= itemView.findViewById(R.id.ll_amount);
            llDueDate =itemView.findViewById(R.id.ll_due_date);
            llServiceDates = itemView.findViewById(R.id.ll_service_date);
            rlContainer = itemView.findViewById(R.id.rl_container);

            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Invoice invoice,int pos) {

            // The amount section shows only for a non-empty amount. With a currency symbol the
            // text is symbol, space, amount, so "$" and "120" give "$ 120"; otherwise the amount
            // appears alone.
            if (invoice.getAmount() != null && !invoice.getAmount().equalsIgnoreCase("")) {
                llAmount.setVisibility(View.VISIBLE);
                if (invoice.getCurrencySymbol() != null && !invoice.getCurrencySymbol().equals(""))
                    mInvoiceAmount.setText(invoice.getCurrencySymbol() + " " + invoice.getAmount());
                else
                    mInvoiceAmount.setText(invoice.getAmount());
            } else {
                llAmount.setVisibility(View.GONE);
            }


            // Presence is checked on the due date string, but the text shown comes from
            // getDueDateMillis formatted by Utils.convertMillisToLocalDate_UnpaidInvoices.
            if (invoice.getDueDate() != null && !invoice.getDueDate().equalsIgnoreCase("")) {
                llDueDate.setVisibility(View.VISIBLE);
                mInvoiceDueDates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(invoice.getDueDateMillis()));

            } else {
                llDueDate.setVisibility(View.GONE);
            }
            // Start and end must both be present and non-empty; the two formatted dates are joined
            // with " To ". Otherwise the whole service-date section is hidden.
            if (invoice.getDateStart() != null && invoice.getDateEnd() != null && !invoice.getDateStart().equalsIgnoreCase("") && !invoice.getDateEnd().equalsIgnoreCase("")) {
                llServiceDates.setVisibility(View.VISIBLE);
                mInvoieServiceDates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(invoice.getDateStartMillis()) + " To " + Utils.convertMillisToLocalDate_UnpaidInvoices(invoice.getDateEndMillis()));
            } else {
                llServiceDates.setVisibility(View.GONE);
            }

            mInvoiceName.setText(invoice.getTitle());

            // The background is set on every bind, so a recycled row always matches the current
            // invoice's selection state.
            if(invoice.isSelected())
                rlContainer.setBackgroundResource(R.drawable.blue_border_style);
            else
                rlContainer.setBackgroundResource(R.drawable.class_item_style);
        }


        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()), getLayoutPosition());
            }
            // Rebinds every row after the listener runs, so all rows re-read isSelected and only
            // the invoices selected now keep the blue border. This also happens when no listener
            // is set.
            notifyDataSetChanged();
        }

    }
}
