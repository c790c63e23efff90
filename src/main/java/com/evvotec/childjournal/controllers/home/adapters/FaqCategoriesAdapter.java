/*
 * Lists FAQ categories as rows that show their heading in title case. A tap on a row is passed to
 * an optional listener, along with the tapped category and its position.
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
import com.evvotec.childjournal.model.FaqModel;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class FaqCategoriesAdapter extends RecyclerView.Adapter<FaqCategoriesAdapter.ViewHolder> {
    private ArrayList<FaqModel> mFaqModels;
    private OnItemClickListener<FaqModel> mOnItemClickListener;
    private Context mContext;


    public FaqCategoriesAdapter(Context context, ArrayList<FaqModel> mFaqModels) {
        this.mContext = context;
        this.mFaqModels = mFaqModels;
    }

    @Override
    public int getItemCount() {
        return mFaqModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Binding is handed to the holder, which only sets the heading text.
        viewHolder.onBindViewHolder(mFaqModels.get(i));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.faq_category_item_row, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.txt_heading);
            itemView.setOnClickListener(this);
        }


        /**
         * Title-cases the heading, e.g. "billing AND payments" shows as "Billing And Payments".
         */
        public void onBindViewHolder(FaqModel student) {
            mTextView.setText(WordUtils.capitalizeFully(student.getHeading()));
        }


        @Override
        public void onClick(View view) {
            // Taps are ignored until setOnItemClickListener is called; getLayoutPosition picks the
            // item as currently laid out.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mFaqModels.get(getLayoutPosition()), getLayoutPosition());
        }
    }

    /**
     * Can be set or replaced at any time, since each click reads the field when it happens.
     */
    public void setOnItemClickListener(OnItemClickListener<FaqModel> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
