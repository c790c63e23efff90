/*
 * Lists saved bank accounts, each with a name, a masked account number, a checkbox and a delete
 * icon, and tracks one selected row. Taps on the checkbox, the row layout, the delete icon or the
 * item view all reach the same onClick. That method hands the listener the tapped view so it can
 * tell them apart. selectedPosition and imgD record the last tap and decide how every row is drawn
 * on the full rebind that follows.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerBankListing;
import com.evvotec.childjournal.model.BankModel;

import java.util.ArrayList;

public class BanksListAdapter extends RecyclerView.Adapter<BanksListAdapter.ViewHolder> {

   private Context mContext;
   private ArrayList<BankModel> mInvoiceList;
   private OnItemClickListenerBankListing<BankModel> mOnItemClickListener;
   /**
    * selectedPosition is the last tapped row, and imgD holds that same row only when the tap came
    * from its delete icon; both start at -1, meaning none.
    */
   private int selectedPosition = -1, imgD = -1;

   public BanksListAdapter(Context context, ArrayList<BankModel> invoiceList) {
      mContext = context;
      mInvoiceList = invoiceList;
   }

   @Override
   public int getItemCount() {
      return mInvoiceList.size();
   }

   /**
    * Stays -1 until a tap happens while a listener is set.
    */
   public int getSelectedPosition() {
      return selectedPosition;
   }

   @Override
   public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
      holder.onBindViewHolder(mInvoiceList.get(position), position);

   }

   @NonNull
   @Override
   public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View myView = LayoutInflater.from(mContext).inflate(R.layout.bank_list_item_view, parent, false);
      ViewHolder myViewHolder = new ViewHolder(myView);
      return myViewHolder;
   }

   public void setOnItemClickListener(OnItemClickListenerBankListing<BankModel> onItemClickListener) {
      mOnItemClickListener = onItemClickListener;
   }

   public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      private TextView mBankName;
      private TextView mAccountNumber;
      private CheckBox mChkBox;
      private LinearLayout mainLay;
      private ImageView mImgDelete;

      public ViewHolder(View itemView) {
         super(itemView);
         mBankName = itemView.findViewById(R.id.txt_bank_name);
         mAccountNumber = itemView.findViewById(R.id.txt_account_number);
         mChkBox = itemView.findViewById(R.id.chk_box);
         mainLay = itemView.findViewById(R.id.main_lay);
         mImgDelete = itemView.findViewById(R.id.img_delete);
         mChkBox.setOnClickListener(this);
         mainLay.setOnClickListener(this);
         mImgDelete.setOnClickListener(this);
         itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
         if (mOnItemClickListener != null) {
            // Selection state changes only when a listener is set; without one, the tap just
            // redraws.
            mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()), getLayoutPosition(), v);
            selectedPosition = getLayoutPosition();
            // For example, tapping row 2's body sets selectedPosition to 2 and imgD to -1, while
            // tapping row 4's trash icon sets both to 4.
            imgD = (v.getId() == R.id.img_delete) ? getLayoutPosition() : -1;
         }

         notifyDataSetChanged();
      }

      public void onBindViewHolder(BankModel mInvoiceModel, int position) {
         // The checkbox follows selectedPosition alone, so after a delete tap on row 4 its box is
         // checked while the row keeps the plain style and the dark trash icon.
         mChkBox.setChecked(selectedPosition == position);
         // The selected style is only shown when the row was not picked through its delete icon
         if (selectedPosition == position && imgD == -1) {
            mainLay.setBackgroundResource(R.drawable.student_item_selected_style);
            mBankName.setTextColor(mContext.getResources().getColor(R.color.white));
            mAccountNumber.setTextColor(mContext.getResources().getColor(R.color.white));
            mImgDelete.setImageResource(R.drawable.ic_delete_white);
         } else {
            mainLay.setBackgroundResource(R.drawable.class_item_style);
            mBankName.setTextColor(mContext.getResources().getColor(R.color.black));
            mAccountNumber.setTextColor(mContext.getResources().getColor(R.color.black));
            mImgDelete.setImageResource(R.drawable.ic_trash_24dp);
         }
         mBankName.setText(mInvoiceModel.getBankName());
         // Shows only the last four digits behind a fixed mask; for example, last4 "1234" gives
         // "XXXX1234".
         mAccountNumber.setText("XXXX" + mInvoiceModel.getLast4());
      }
   }
}
