/*
 * Lists invoices as rows showing a title and the date sent, and passes a tapped invoice with its
 * position to an optional listener. Dates come from the invoice's millisecond timestamp through a
 * Utils formatter. After each tap the whole list is redrawn, although binding depends only on the
 * invoice itself.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.Invoice;

import java.util.ArrayList;

public class InvoicesAdapter extends RecyclerView.Adapter<InvoicesAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Invoice> mInvoiceList;
    private OnItemClickListener<Invoice> mOnItemClickListener;

    public InvoicesAdapter(Context mContext, ArrayList<Invoice> mInvoiceList) {
        this.mContext = mContext;
        this.mInvoiceList = mInvoiceList;
    }

    @Override
    public int getItemCount() {
        return mInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InvoicesAdapter.ViewHolder holder, int position) {
        // The position is passed along, but the holder's bind does not read it.
        holder.onBindViewHolder(mInvoiceList.get(position), position);

    }

    @Override
    @NonNull
    public InvoicesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The row is inflated with the context given to the constructor, so that context's theme
        // is the one applied to each row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.invoices_item_view, parent, false);
        return new InvoicesAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView mInvoiceName, mDate;

        public ViewHolder(View itemView) {
            super(itemView);
            mInvoiceName = (TextView) itemView.findViewById(R.id.txt_invoice_name);
            mDate = (TextView) itemView.findViewById(R.id.txt_date);

            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Invoice invoice, int position) {
            mInvoiceName.setText(invoice.getTitle());

            // convert epoch milliseconds into readable time
            String date = Utils.convertMillisToLocalDate_UnpaidInvoices(invoice.getDateSentMillis());
            // The text is set on every bind, so a recycled row never keeps an earlier invoice's
            // date.
            mDate.setText(date);
        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener != null) {
                // The invoice is read from the list at the layout position current at tap time.
                mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()), getLayoutPosition());
            }
            // The refresh runs whether or not a listener is set.
            notifyDataSetChanged();
        }
    }

    // Setup item click listener
    public void setOnItemClickListener(OnItemClickListener<Invoice> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
