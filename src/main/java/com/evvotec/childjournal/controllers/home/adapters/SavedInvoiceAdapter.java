/*
 * Fills invoice cards from SavedInvoice entries with a title, an amount, a due date and a service
 * date range, and reports taps on the card container to a registered listener. The presence of
 * each field is tested on its string getter, while the shown dates come from the millisecond
 * getters formatted by Utils.convertMillisToLocalDate_UnpaidInvoices. Rows are inflated with the
 * context given to the constructor. After each tap the adapter calls notifyDataSetChanged, so
 * every visible card is bound again.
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
import com.evvotec.childjournal.model.SavedInvoice;

import java.util.ArrayList;

public class SavedInvoiceAdapter extends RecyclerView.Adapter<SavedInvoiceAdapter.ViewHolder> {

  private ArrayList<SavedInvoice> mInvoiceList;

  private OnItemClickListener<SavedInvoice> mOnItemClickListener;
  private Context mContext;

  public SavedInvoiceAdapter(Context context, ArrayList<SavedInvoice> invoiceList) {

    // This context inflates every row in onCreateViewHolder.
    mContext=context;
    mInvoiceList = invoiceList;
  }

  @Override public int getItemCount() {
    return mInvoiceList.size();
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    holder.onBindViewHolder(mInvoiceList.get(position), position);
  }

  @NonNull @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.view_invoice_item,
        viewGroup, false);

    return new ViewHolder(view);
  }


  public class ViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener
  {

    private TextView mInvoiceName,mInvoiceAmount,mInvoiceDueDates,txt_invoice_status,mInvoieServiceDates;
    private LinearLayout llAmount,llDueDate,llServiceDates;
    private ImageView view_options;
    private LinearLayout rlContainer;

    public ViewHolder(View itemView) {
      super(itemView);
      mInvoiceName = itemView.findViewById(R.id.txt_invoice_name);
      mInvoiceAmount =  itemView.findViewById(R.id.txt_invoice_amount);
      mInvoiceDueDates =  itemView.findViewById(R.id.txt_invoice_due_date);
      mInvoieServiceDates =  itemView.findViewById(R.id.txt_invoice_service_dates);
      txt_invoice_status =  itemView.findViewById(R.id.txt_invoice_status);
      llAmount=itemView.findViewById(R.id.ll_amount);
      llDueDate=itemView.findViewById(R.id.ll_due_date);
      llServiceDates=itemView.findViewById(R.id.ll_service_date);
      rlContainer = itemView.findViewById(R.id.rl_container);

      view_options=itemView.findViewById(R.id.view_options);
      // The options icon is hidden once, when the holder is created, and no bind shows it again.
      view_options.setVisibility(View.GONE);
      rlContainer.setOnClickListener(this);
    }


    public void onBindViewHolder(SavedInvoice mModel, int position) {

      // Presence is tested on getAmount, but the text shown is getTotalAmount; for example, symbol
      // "$" with total 120 becomes "$ 120".
      if (mModel.getAmount() != null && !mModel.getAmount().equalsIgnoreCase("")) {
        // The else branches below clear the text but leave the section's visibility as it was.
        llAmount.setVisibility(View.VISIBLE);
        if (mModel.getCurrencySymbol()!=null && !mModel.getCurrencySymbol().equals("")){
          if (mModel.getAmount() == null || mModel.getAmount() == "") {
            mInvoiceAmount.setText("");
          } else {
            mInvoiceAmount.setText(mModel.getCurrencySymbol()+" "+mModel.getTotalAmount());
          }
        }else{
          if (mModel.getAmount() == null || mModel.getAmount() == "") {
            mInvoiceAmount.setText("");
          } else {
            // When there is no currency symbol, the total is shown alone through String.valueOf,
            // for example "120".
            mInvoiceAmount.setText(String.valueOf(mModel.getTotalAmount()));
          }
        }

      } else {
        mInvoiceAmount.setText("");
      }
      if (mModel.getDueDate() != null && !mModel.getDueDate().equalsIgnoreCase("")) {
        llDueDate.setVisibility(View.VISIBLE);
        // The date is formatted from getDueDateMillis, while the check above uses the getDueDate
        // string.
        mInvoiceDueDates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(mModel.getDueDateMillis()));
      } else {
        mInvoiceDueDates.setText("");
      }
      // Both the start and the end must be non-null and non-empty, or the range text is cleared;
      // when both are present, the text reads "<start> To <end>", with each side formatted from
      // its millis value.
      if (mModel.getDateStart() != null && mModel.getDateEnd() != null&& !mModel.getDateStart().equalsIgnoreCase("") && !mModel.getDateEnd().equalsIgnoreCase("")) {
        llServiceDates.setVisibility(View.VISIBLE);
        mInvoieServiceDates.setText(Utils.convertMillisToLocalDate_UnpaidInvoices(mModel.getDateStartMillis())+" To "+Utils.convertMillisToLocalDate_UnpaidInvoices(mModel.getDateEndMillis()));
      } else {
        mInvoieServiceDates.setText("");
      }

      // A null title shows as empty text, and an empty title is shown as it is.
      if (null != mModel.getTitle()) {
        mInvoiceName.setText(mModel.getTitle());
      } else {
        mInvoiceName.setText("");
      }
    }

    @Override
    public void onClick(View view) {
      if (mOnItemClickListener != null) {
        // The invoice at the card's layout position and that position go to the listener.
        mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()),
            getLayoutPosition());
      }

      // This runs whether or not a listener is set, and rebinds every row after each tap.
      notifyDataSetChanged();
    }
  }

  public void setOnItemClickListener(OnItemClickListener<SavedInvoice> onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }
}
