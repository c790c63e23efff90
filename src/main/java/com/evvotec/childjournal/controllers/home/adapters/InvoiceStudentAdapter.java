/*
 * Shows students for invoicing, each with a decrypted full name, the pending amount with its
 * currency, a profile image and a border that marks selected students. Binding looks up the row's
 * views again from holder.itemView and stores them in adapter-level fields that all rows share, so
 * each bind overwrites them before use. A tap reports the student to the listener and then
 * refreshes every row, so a selection flag the listener changes on the Student shows on the next
 * bind.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class InvoiceStudentAdapter extends RecyclerView.Adapter<InvoiceStudentAdapter.ViewHolder> {

    private List<Student> mChildren;
    private OnItemClickListener<Student> mOnItemClickListener;
    /**
     * These view fields belong to the adapter, not to a holder. Both onCreateViewHolder and
     * onBindViewHolder assign them, so they point at whichever row was handled last.
     */
    private TextView txtStudentName;
    private TextView txt_pending_amt;
    private ImageView mImageView;
    private LinearLayout pilayout;
    private TextView currencyTextView;
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    private boolean editFlag = false;
    public InvoiceStudentAdapter(ArrayList<Student> mChildren, boolean editFlag) {
        this.mChildren = mChildren;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
        this.editFlag = editFlag;
    }

    @Override
    public int getItemCount() {
        return mChildren.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceStudentAdapter.ViewHolder holder, int position) {
        // The views are looked up from this holder's own itemView on every bind, so the shared
        // fields point at the row being bound rather than the last row created.
        txtStudentName = (TextView) holder.itemView.findViewById(R.id.txt_student_name);
        txt_pending_amt = (TextView) holder.itemView.findViewById(R.id.txt_pending_amt);
        mImageView = (ImageView) holder.itemView.findViewById(R.id.img);
        pilayout = (LinearLayout) holder.itemView.findViewById(R.id.pilayout);
        currencyTextView = holder.itemView.findViewById((R.id.currencyTextView));
        // Names are stored encrypted on Student and are decrypted here only for display.
        String first_name = mAesCbc.decrypt(mChildren.get(position).getFirst_name());
        String last_name = mAesCbc.decrypt(mChildren.get(position).getLast_name());
        String currency = mChildren.get(position).getCurrency();
        double pendingAmount = mChildren.get(position).getPendingAmount();

        // The name parts are joined first, and then capitalizeFully uppercases the first letter of
        // each word and lowercases the rest, so "aNNA SMITH" becomes "Anna Smith".
        String studentName = StringsOperations.getFirstAndLastName(first_name, last_name);
        studentName = WordUtils.capitalizeFully(studentName);
        if (txtStudentName != null) {
            // A null or empty name clears the text, so a recycled row does not keep the previous
            // student's name.
            if(studentName != null && !studentName.isEmpty()) {
                txtStudentName.setText(studentName);
            }
            else{
                txtStudentName.setText("");
            }
        }

        if (txt_pending_amt != null) {
            // A null currency falls back to "$". The amount is shown as the plain string form of
            // the double, so 12.5 shows as "12.5" and 20 shows as "20.0".
            if (mChildren.get(position).getCurrency() == null) {
                currencyTextView.setText("$");
                txt_pending_amt.setText(pendingAmount + "");
            }
            else {
                currencyTextView.setText(mChildren.get(position).getCurrency());
                txt_pending_amt.setText(pendingAmount + "");
            }
        }

        String imageUrl = mChildren.get(position).getProfileUrl();
        // Without a URL the placeholder image is set, which also replaces any image left on a
        // recycled row.
        if(imageUrl != null && !imageUrl.isEmpty()) {
            mImageLoader.displayImage(imageUrl, mImageView);
        }
        else {
            mImageView.setImageResource(R.drawable.no_image);
        }

        // Selection is stored on the Student object rather than in the adapter, so it survives
        // rebinding and scrolling.
        if(mChildren.get(position).isSelected()) {
            pilayout.setBackgroundResource(R.drawable.blue_border_style);
        }
        else {
            pilayout.setBackgroundResource(R.drawable.class_item_style);
        }
    }

    @Override
    @NonNull
    public InvoiceStudentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_invoice_students, parent, false);

        txtStudentName = (TextView) root.findViewById(R.id.txt_student_name);
        txt_pending_amt = (TextView) root.findViewById(R.id.txt_pending_amt);
        mImageView = (ImageView) root.findViewById(R.id.img);
        pilayout = (LinearLayout) root.findViewById(R.id.pilayout);
        currencyTextView = root.findViewById((R.id.currencyTextView));
        // The amount view is made visible once when the row is inflated, and every later bind of
        // that row keeps it visible.
        txt_pending_amt.setVisibility(View.VISIBLE);

        return new InvoiceStudentAdapter.ViewHolder(root);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(final View root) {
            super(root);

            ButterKnife.bind(this, root);

            root.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // The student comes from the layout position, while the index passed is the
                // adapter position. The two differ only while layout updates are still pending.
                mOnItemClickListener.onItemClick(mChildren.get(getLayoutPosition()), getAdapterPosition());
            }

            // The full refresh runs after the callback so that any selection change made by the
            // listener is redrawn on all rows.
            notifyDataSetChanged();
        }

    }

    public void setOnItemClickListener(OnItemClickListener<Student> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
