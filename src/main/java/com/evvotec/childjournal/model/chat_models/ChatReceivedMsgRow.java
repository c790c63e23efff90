/*
 * Presents an incoming chat message as a MESSAGE_RECEIVED_ROW list row: on bind it decrypts the
 * stored message text with its own AesCbc instance and formats the send time through
 * Utils.convertMillisToTime into the holder's text views.
 */
package com.evvotec.childjournal.model.chat_models;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.ChatRows;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.ChatViewHolderCreateFactory;

public class ChatReceivedMsgRow implements ChatRows {
    private ChatMessage mMessage;
    private final AesCbc mAesCbc;

    public ChatReceivedMsgRow(ChatMessage con) {
        mMessage = con;
        mAesCbc = new AesCbc();
    }

    @Override
    public Object getItemData() {
        return mMessage;
    }

    @Override
    public int getItemViewType() {
        return MESSAGE_RECEIVED_ROW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // The adapter must supply a MessageRowViewHolder for this view type; unlike the sent row,
        // no sender name is shown.
        ChatViewHolderCreateFactory.MessageRowViewHolder holder1 = (ChatViewHolderCreateFactory.MessageRowViewHolder) holder;
        holder1.mTvMessage.setText(mAesCbc.decrypt(mMessage.getMessage()));
        holder1.mTvTime.setText(Utils.convertMillisToTime(mMessage.getSentTime()));
    }
}
