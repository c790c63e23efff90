/*
 * Lists invoice line items, each showing its fee type, a note line and the amount with a currency
 * label. Binding is delegated to ViewHolder.onBindViewHolder, which reads colours through the
 * context cached by onCreateViewHolder. RecyclerView always creates a holder before binding it, so
 * that field is set in time. A tap passes the item at the holder's layout position to each
 * listener that is set, the click listener before the remove listener.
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
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.AddInvoiceItemModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class AddedInvoiceItemsAdapter extends RecyclerView.Adapter<AddedInvoiceItemsAdapter.ViewHolder> {

   private Context mContext;
   private ArrayList<AddInvoiceItemModel> items;
   private final ImageLoader mImageLoader;
   private final AesCbc mAesCbc;
   /**
    * Prepended to every amount with one space; for example, a currency of "EUR" and an amount that
    * prints as 12.50 give "EUR 12.50".
    */
   String Currency;
   private OnItemClickListener<AddInvoiceItemModel> mOnItemClickListener,mOnItemRemoveClickListener;

   public AddedInvoiceItemsAdapter(ArrayList<AddInvoiceItemModel> items, String currency) {
      this.items = items;
      this.Currency=currency;
      mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
      mAesCbc = new AesCbc();
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   @Override
   public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
      holder.onBindViewHolder(items.get(position), position);
   }

   @NonNull
   @Override
   public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_invoice_item_view, parent, false);
      // Cached from the parent so that binding can resolve colours; it is reassigned on every
      // holder creation.
      mContext = parent.getContext();
      return new ViewHolder(myView);
   }

   public void setOnItemClickListener(OnItemClickListener<AddInvoiceItemModel> onItemClickListener) {
      mOnItemClickListener = onItemClickListener;
   }

   public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      private TextView txtFeeType;
      private TextView txtFeeNotes;
      private TextView txtFeeAmount;
      private LinearLayout itemRow;

      public ViewHolder(View itemView) {
         super(itemView);
         txtFeeType = itemView.findViewById(R.id.txt_fee_type);
         txtFeeNotes = itemView.findViewById(R.id.txt_fee_notes);
         txtFeeAmount = itemView.findViewById(R.id.txt_fee_amount);
         itemRow = itemView.findViewById(R.id.item_view);
         itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
         if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(items.get(getLayoutPosition()), getLayoutPosition());
         }
         if (mOnItemRemoveClickListener != null){
            mOnItemRemoveClickListener.onItemClick(items.get(getLayoutPosition()), getLayoutPosition());
         }
      }

      public void onBindViewHolder(AddInvoiceItemModel mInvoiceModel, int position) {
         // capitalizeFully lowercases each word and then capitalizes its first letter, so "TUITION
         // fee" becomes "Tuition Fee".
         txtFeeType.setText(WordUtils.capitalizeFully(mInvoiceModel.getFeeType()));
         // The student name is decrypted and shown only when both parts are present; if either is
         // null, the fee notes are shown instead.
         if (mInvoiceModel.getStudentFirstName()!=null&&mInvoiceModel.getStudentLastName()!=null){
            String firstName = mAesCbc.decrypt(mInvoiceModel.getStudentFirstName());
            String lastName = mAesCbc.decrypt(mInvoiceModel.getStudentLastName());
            txtFeeNotes.setText(firstName+" "+lastName);
         }else {
            txtFeeNotes.setText(mInvoiceModel.getFeeNotes());
         }
         txtFeeAmount.setText(Currency+" "+ mInvoiceModel.getFeeAmount());

         // These values are the same for every row, so a recycled holder needs no per-item reset
         // of them.
         itemRow.setBackgroundResource(R.drawable.white_bg);
         txtFeeType.setTextColor(mContext.getResources().getColor(R.color.black));

      }
   }
}
