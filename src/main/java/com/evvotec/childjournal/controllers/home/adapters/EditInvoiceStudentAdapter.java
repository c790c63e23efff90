/*
 * Shows one editable row per student for changing invoice amounts and keeps the totals shown by
 * EditInvoiceAmountFragment in step with what is typed. onCreateViewHolder gives each row its own
 * MyCustomEditTextListener. onBindViewHolder fills the row and points that listener at the row's
 * adapter position. When an amount changes, afterTextChanged stores it as that Student's pending
 * amount and sums the pending amounts of every student. It then writes the subtotal, a
 * percentage-plus-fixed service fee and the grand total into EditInvoiceAmountFragment's static
 * fields and views, so those views must exist whenever an edit happens.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.evvotec.childjournal.controllers.home.fragments.EditInvoiceAmountFragment;
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class EditInvoiceStudentAdapter extends RecyclerView.Adapter<EditInvoiceStudentAdapter.ViewHolder> {

    /**
     * Row views kept at adapter level; onCreateViewHolder and onBindViewHolder both overwrite
     * them, and onBindViewHolder uses them right after looking them up in the row being bound.
     */
    private ImageView mImageView;
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    private TextView txtStudentName;
    private OnItemClickListener<Student> mOnItemClickListener;
    /**
     * Set by onTextChanged and cleared by afterTextChanged, so a recalculation runs only after a
     * text change has been reported; one flag is shared by every row's listener.
     */
    boolean isOnTextChanged = false;
    private LinearLayout pilayout;
    private TextView currencyTextView;
    /**
     * Sum of all pending amounts, rebuilt from zero on each edit and then copied into
     * EditInvoiceAmountFragment.total.
     */
    double ExpenseFinalTotal = 0;
    int beforeCount = 0;

    private List<Student> mChildren;

    /**
     * Keeps the caller's list itself, so the setPendingAmount calls made while editing change the
     * Student objects the caller holds.
     */
    public EditInvoiceStudentAdapter(ArrayList<Student> children) {
        this.mChildren = children;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }

    @Override
    public int getItemCount() {
        return mChildren.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        String first_name = mAesCbc.decrypt(mChildren.get(position).getFirst_name());
        String last_name = mAesCbc.decrypt(mChildren.get(position).getLast_name());
        txtStudentName = (TextView) viewHolder.itemView.findViewById(R.id.txt_student_name);
        mImageView = (ImageView) viewHolder.itemView.findViewById(R.id.img);
        pilayout = viewHolder.itemView.findViewById(R.id.pilayout);
        currencyTextView = viewHolder.itemView.findViewById(R.id.currencyTextView);
        // The listener must point at this row before setText on the next line, because setText
        // fires the watcher and its recalculation then updates the right Student.
        viewHolder.myCustomEditTextListener.updatePosition(viewHolder.getAdapterPosition());
        // Concatenating with an empty string turns the amount into text, e.g. 25.0 becomes "25.0".
        viewHolder.mEditText.setText("" + mChildren.get(position).getPendingAmount());
        String currency = mChildren.get(position).getCurrency();
        Double pay = mChildren.get(position).getPendingAmount();
        String name = StringsOperations.getFirstAndLastName(first_name, last_name);
        // Title-cases the joined name, e.g. "jANE doe" becomes "Jane Doe".
        name = WordUtils.capitalizeFully(name);
        if (txtStudentName != null) {
            if (name != null && !name.isEmpty())
                txtStudentName.setText(name);
            else
                txtStudentName.setText("");
        }
        String imageUrl = mChildren.get(position).getProfileUrl();
        // A null or empty URL shows the bundled no_image drawable instead of asking the image
        // loader.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            mImageLoader.displayImage(imageUrl, mImageView);
        } else {
            mImageView.setImageResource(R.drawable.no_image);
        }
        // Selected students get the blue border background; others get the plain item style.
        if (mChildren.get(position).isSelected()) {
            pilayout.setBackgroundResource(R.drawable.blue_border_style);
        } else {
            pilayout.setBackgroundResource(R.drawable.class_item_style);
        }
        // A null currency is shown as a dollar sign, the same fallback afterTextChanged uses for
        // the totals.
        if (mChildren.get(position).getCurrency() == null) {
            currencyTextView.setText("$");
        } else {
            currencyTextView.setText(mChildren.get(position).getCurrency());
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edit_parent_invoice_row, viewGroup, false);

        txtStudentName = (TextView) view.findViewById(R.id.txt_student_name);
        mImageView = (ImageView) view.findViewById(R.id.img);
        pilayout = view.findViewById(R.id.pilayout);
        currencyTextView = view.findViewById(R.id.currencyTextView);

        // Each holder gets its own listener instance, so every row can track its own position.
        return new ViewHolder(view, new MyCustomEditTextListener());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public EditText mEditText;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolder(View view, MyCustomEditTextListener myCustomEditTextListener) {
            super(view);
            ButterKnife.bind(this, view);
            // The watcher is attached once, when the holder is built, so a recycled row keeps a
            // single watcher and only its position changes on bind.
            mEditText = (EditText) view.findViewById(R.id.edttxt_pending_amt);
            this.myCustomEditTextListener = myCustomEditTextListener;
            mEditText.addTextChangedListener(myCustomEditTextListener);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Watches one row's amount field. The position set by updatePosition during bind decides which
     * Student the typed value belongs to.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            isOnTextChanged = true;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            ExpenseFinalTotal = 0;
            // Work happens only when onTextChanged has run since the last pass.
            if (isOnTextChanged) {
                isOnTextChanged = false;
                String parent_payable;
                // Missing settings mean no fee for the parent: "off", 0 percent and a fixed fee of
                // 0.
                if (mChildren.get(position).getParent_payable() != null) {
                    parent_payable = mChildren.get(position).getParent_payable();
                } else {
                    parent_payable = "off";
                }
                double stripePercentage;
                if (mChildren.get(position).getStripePercentage() != null) {
                    stripePercentage = Double.parseDouble(mChildren.get(position).getStripePercentage());
                } else {
                    stripePercentage = 0;
                }
                double stripeFee;
                if (mChildren.get(position).getStripeFee() != null) {
                    stripeFee = Double.parseDouble(mChildren.get(position).getStripeFee());
                } else {
                    stripeFee = 0;
                }
                try {
                    ExpenseFinalTotal = 0;
                    // Empty or non-numeric input throws NumberFormatException and goes to the
                    // catch, which stores 0.0 for this student instead.
                    mChildren.get(position).setPendingAmount(Double.parseDouble(editable.toString()));
                    // The total is rebuilt from every student rather than adjusted by the change,
                    // so it matches the stored amounts after each edit.
                    for (int i = 0; i < mChildren.size(); i++) {
                        Student itemDailyDiary = mChildren.get(i);
                        ExpenseFinalTotal = ExpenseFinalTotal + itemDailyDiary.getPendingAmount();
                    }
                    Log.e("DATA", ExpenseFinalTotal + " ++++++ ");
                    EditInvoiceAmountFragment.total = ExpenseFinalTotal;
                    if (mChildren.get(position).getCurrency() == null) {
                        EditInvoiceAmountFragment.subTotal.setText("$ " + ExpenseFinalTotal);
                        // The service fee is a percentage of the whole total plus a fixed fee: a
                        // total of 200, a percentage of 2.9 and a fee of 0.30 give 200 / 100 * 2.9
                        // + 0.30 = 6.10.
                        double DAYScharges = EditInvoiceAmountFragment.total / 100 * stripePercentage + stripeFee;
                        // Only when the parent pays ("on", in any letter case) is the fee shown
                        // and added; otherwise the grand total equals the subtotal and serviceFee
                        // is left as it was.
                        if (parent_payable.equalsIgnoreCase("on")) {
                            EditInvoiceAmountFragment.serviceFee.setText(String.format("$ %.2f", DAYScharges));
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total + DAYScharges;
                        } else {
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total;
                        }
                        EditInvoiceAmountFragment.totalAmount.setText(String.format("$ %.2f", EditInvoiceAmountFragment.total_Fee));
                    } else {
                        // Same steps as the dollar branch, but the prefix is the currency of the
                        // student being edited.
                        EditInvoiceAmountFragment.subTotal.setText(mChildren.get(position).getCurrency() + " " + ExpenseFinalTotal);
                        double DAYScharges = EditInvoiceAmountFragment.total / 100 * stripePercentage + stripeFee;
                        if (parent_payable.equalsIgnoreCase("on")) {
                            EditInvoiceAmountFragment.serviceFee.setText(String.format(mChildren.get(position).getCurrency() + " %.2f", DAYScharges));
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total + DAYScharges;
                        } else {
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total;
                        }
                        EditInvoiceAmountFragment.totalAmount.setText(String.format(mChildren.get(position).getCurrency() + " %.2f", EditInvoiceAmountFragment.total_Fee));
                    }
                } catch (NumberFormatException nfe) {
                    // Same recalculation as in the try block, with this student reset to 0.0; e.g.
                    // clearing a field that held 50 in a list of 50 and 30 drops the subtotal to
                    // 30.0.
                    ExpenseFinalTotal = 0;
                    mChildren.get(position).setPendingAmount(0.0);
                    for (int i = 0; i < mChildren.size(); i++) {
                        Student itemDailyDiary = mChildren.get(i);
                        ExpenseFinalTotal = ExpenseFinalTotal + itemDailyDiary.getPendingAmount();
                    }
                    Log.e("DATA", ExpenseFinalTotal + " ****** ");
                    EditInvoiceAmountFragment.total = ExpenseFinalTotal;
                    if (mChildren.get(position).getCurrency() == null) {
                        EditInvoiceAmountFragment.subTotal.setText("$ " + ExpenseFinalTotal);
                        double DAYScharges = EditInvoiceAmountFragment.total / 100 * stripePercentage + stripeFee;
                        if (parent_payable.equalsIgnoreCase("on")) {
                            EditInvoiceAmountFragment.serviceFee.setText(String.format("$ %.2f", DAYScharges));
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total + DAYScharges;
                        } else {
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total;
                        }
                        EditInvoiceAmountFragment.totalAmount.setText(String.format("$ %.2f", EditInvoiceAmountFragment.total_Fee));
                    } else {
                        EditInvoiceAmountFragment.subTotal.setText(mChildren.get(position).getCurrency() + " " + ExpenseFinalTotal);
                        double DAYScharges = EditInvoiceAmountFragment.total / 100 * stripePercentage + stripeFee;
                        if (parent_payable.equalsIgnoreCase("on")) {
                            EditInvoiceAmountFragment.serviceFee.setText(String.format(mChildren.get(position).getCurrency() + " %.2f", DAYScharges));
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total + DAYScharges;
                        } else {
                            EditInvoiceAmountFragment.total_Fee = EditInvoiceAmountFragment.total;
                        }
                        EditInvoiceAmountFragment.totalAmount.setText(String.format(mChildren.get(position).getCurrency() + " %.2f", EditInvoiceAmountFragment.total_Fee));
                    }
                }

            }

        }

        /**
         * Called from onBindViewHolder with the holder's adapter position before the field's text
         * is set.
         */
        public void updatePosition(int position) {
            this.position = position;
        }
    }
}
