/*
 * Lists students in a RecyclerView using the invoices_item_view row layout, showing each student's
 * first name as stored with no decryption or formatting. The list passed to the constructor is
 * held by reference, so changes to it appear only after the adapter is notified. Clicks report the
 * student at the tapped position to the listener set by setOnItemClickListener and then rebind all
 * rows.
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
import com.evvotec.childjournal.model.Student;

import java.util.ArrayList;

public class ChatLisingAdapter extends RecyclerView.Adapter<ChatLisingAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Student> mInvoiceList;
    private OnItemClickListener<Student> mOnItemClickListener;

    public ChatLisingAdapter(Context context, ArrayList<Student> productsList) {
        this.mContext = context;
        this.mInvoiceList = productsList;
    }

    @Override
    public int getItemCount() {
        return mInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(mInvoiceList.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.invoices_item_view, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mInvoiceName;

        public ViewHolder(View itemView) {
            super(itemView);
           mInvoiceName = itemView.findViewById(R.id.txt_invoice_name);
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Student iinvoice, int position) {
            // Sets the raw getFirst_name() value, unlike ChatChildreanListingAdapter, which
            // decrypts and capitalises names.
            mInvoiceName.setText(iinvoice.getFirst_name());
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()), getLayoutPosition());
            }

            // Runs after the listener even when none is set, and rebinds every row.
            notifyDataSetChanged();

        }
    }

    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
