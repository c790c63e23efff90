/*
 * Lists saved payment cards as radio buttons in a RecyclerView. On each bind, a button's checked
 * state is copied from the card's isChecked flag. Every entry except the last is labelled with its
 * masked last four digits, its brand and its expiry; the last entry is labelled with its brand
 * only. Tapping a radio button reports that card and its position to the listener and then rebinds
 * the whole list. A new selection therefore only appears if the listener updates the cards'
 * isChecked flags.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.CardsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PaymentCardsAdapter extends RecyclerView.Adapter<PaymentCardsAdapter.ViewHolder> {

    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    private RadioButton card_radio;
    private OnItemClickListener<CardsModel> mOnItemClickListener;
    private List<CardsModel> cardsList;

    public PaymentCardsAdapter(ArrayList<CardsModel> classRooms) {
        this.cardsList = classRooms;
        this.mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        this.mAesCbc = new AesCbc();
    }

    @Override
    public int getItemCount() {
        return this.cardsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both branches are needed because holders are recycled, and a button left checked from an
        // earlier card would otherwise stay checked.
        if (cardsList.get(position).isChecked()) {
            holder.card_radio.setChecked(true);
        } else {
            holder.card_radio.setChecked(false);
        }

        // The last entry only shows its brand text
        if (position == cardsList.size() - 1) {
            holder.card_radio.setText(cardsList.get(position).getBrand());
        } else {
            try {
                // The month and year strings are parsed as doubles and then cast to int to drop
                // any fraction, so a month of "12.0" prints as 12.
                double eYear = Double.parseDouble(cardsList.get(position).getExp_month());
                double eMonth = Double.parseDouble(cardsList.get(position).getExp_year());
                holder.card_radio.setText("**** " + cardsList.get(position).getLast4() + " " + cardsList.get(position).getBrand() + " / Expires " + (int) eYear + "/" + (int) eMonth);
            } catch (NumberFormatException | NullPointerException e) {
                holder.card_radio.setText("**** " + cardsList.get(position).getLast4() + " " + cardsList.get(position).getBrand() + " / Expires " + cardsList.get(position).getExp_month() + "/" + cardsList.get(position).getExp_year());
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_row, parent, false);
        card_radio = view.findViewById(R.id.card_radio);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener<CardsModel> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RadioButton card_radio;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife binds any annotated fields. The button is still looked up directly on
            // the next line, so the holder does not depend on that binding.
            ButterKnife.bind(this, itemView);
            card_radio = itemView.findViewById(R.id.card_radio);
            card_radio.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (PaymentCardsAdapter.this.mOnItemClickListener != null) {
                PaymentCardsAdapter.this.mOnItemClickListener.onItemClick(PaymentCardsAdapter.this.cardsList.get(getLayoutPosition()), getLayoutPosition());
            }
            // Rebinds every row so each button's checked state follows the cards' flags after the
            // listener has run.
            PaymentCardsAdapter.this.notifyDataSetChanged();
        }
    }
}
