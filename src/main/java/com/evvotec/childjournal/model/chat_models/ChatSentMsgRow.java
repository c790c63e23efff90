/*
 * Presents a message the current user sent as a MESSAGE_SENT_ROW and drives multi-select for
 * deletion. Selection state lives in static fields of ChatFragment for userType Parent and
 * StaffChatFragment for Staff: an id set, an id-to-message map, a mode flag, a count label, a
 * delete bar and the input box. A long press starts selection mode, later taps toggle messages in
 * and out, and each bind redraws the highlight from the id set.
 */
package com.evvotec.childjournal.model.chat_models;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.ChatRows;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.ChatViewHolderCreateFactory;
import com.evvotec.childjournal.controllers.home.fragments.ChatFragment;
import com.evvotec.childjournal.controllers.home.fragments.StaffChatFragment;

public class ChatSentMsgRow implements ChatRows {
    BottomSheetDialog dialog;
    private ChatMessage mMessage;
    private final AesCbc mAesCbc;
    private Context mContext;

    public ChatSentMsgRow(ChatMessage con, FragmentActivity chatActivity) {
        mMessage = con;
        mAesCbc = new AesCbc();
        mContext = chatActivity;
    }

    @Override
    public Object getItemData() {
        return mMessage;
    }

    @Override
    public int getItemViewType() {
        return MESSAGE_SENT_ROW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder must be a MessageRowViewHolder; the message text is decrypted again on every
        // bind.
        ChatViewHolderCreateFactory.MessageRowViewHolder holder1 = (ChatViewHolderCreateFactory.MessageRowViewHolder) holder;
        holder1.mTvSentByName.setText(mMessage.getSentByName());
        holder1.mTvMessage.setText(mAesCbc.decrypt(mMessage.getMessage()));
        holder1.mTvTime.setText(Utils.convertMillisToTime(mMessage.getSentTime()));

        // Recycled holders may carry another message's highlight, so the background is set or
        // cleared on every bind from the selected id set. getUserType must be non-null, and a type
        // other than Staff or Parent leaves the background as the holder had it.
        if (mMessage.getUserType().equals("Staff")) {
            if (StaffChatFragment.staffselectedMsgIds.contains(mMessage.getMessageId())) {
                holder1.sendMsgLayout.setBackgroundResource(R.drawable.chat_message_bg);
            } else {
                holder1.sendMsgLayout.setBackground(null);
            }
        }
        if (mMessage.getUserType().equals("Parent")) {
            if (ChatFragment.selectedMsgIds.contains(mMessage.getMessageId())) {
                holder1.sendMsgLayout.setBackgroundResource(R.drawable.chat_message_bg);
            } else {
                holder1.sendMsgLayout.setBackground(null);
            }
        }

        // Long press enters selection mode for the matching fragment: the bubble is highlighted,
        // the delete bar replaces the input box and the id joins both the set and the map, so the
        // count label shows the set size, e.g. "1 Selected" after the first press.
        holder1.sendMsgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMessage.getUserType().equals("Parent")) {
                    holder1.sendMsgLayout.setBackgroundResource(R.drawable.chat_message_bg);

                    ChatFragment.clickEvent = true;
                    ChatFragment.delete_layout.setVisibility(View.VISIBLE);
                    ChatFragment.inner_input_box.setVisibility(View.GONE);
                    ChatFragment.selectedMsgIds.add(mMessage.getMessageId());
                    ChatFragment.selectedMsgs.put(mMessage.getMessageId(), mMessage);
                    ChatFragment.selectedMsgCount.setText(ChatFragment.selectedMsgIds.size() + " Selected");
                } else if (mMessage.getUserType().equals("Staff")) {
                    holder1.sendMsgLayout.setBackgroundResource(R.drawable.chat_message_bg);

                    StaffChatFragment.staffclickEvent = true;
                    StaffChatFragment.staff_delete_layout.setVisibility(View.VISIBLE);
                    StaffChatFragment.staff_inner_input_box.setVisibility(View.GONE);
                    StaffChatFragment.staffselectedMsgIds.add(mMessage.getMessageId());
                    StaffChatFragment.staffselectedMsgs.put(mMessage.getMessageId(), mMessage);
                    StaffChatFragment.staffSelectedMsgCount.setText(StaffChatFragment.staffselectedMsgIds.size() + " Selected");
                }
                // Returning true consumes the press so the click listener does not also fire for
                // it.
                return true;
            }
        });


        // Taps change selection only while the fragment's mode flag is set, toggling the id in and
        // out of the set and map along with the highlight. The count label and the empty-set check
        // run on every tap, even outside selection mode.
        holder1.sendMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMessage.getUserType().equals("Parent")) {
                    if (ChatFragment.clickEvent) {
                        if (ChatFragment.selectedMsgIds.contains(mMessage.getMessageId())) {
                            ChatFragment.selectedMsgIds.remove(mMessage.getMessageId());
                            ChatFragment.selectedMsgs.remove(mMessage.getMessageId());
                            holder1.sendMsgLayout.setBackground(null);
                        } else {
                            ChatFragment.selectedMsgIds.add(mMessage.getMessageId());
                            ChatFragment.selectedMsgs.put(mMessage.getMessageId(), mMessage);
                            holder1.sendMsgLayout.setBackgroundResource(R.drawable.chat_message_bg);
                        }
                    }
                    ChatFragment.selectedMsgCount.setText(ChatFragment.selectedMsgIds.size() + " Selected");
                    // Deselecting the last message, e.g. going from "1 Selected" to "0 Selected",
                    // leaves selection mode: the flag is cleared, the delete bar hidden and the
                    // input box shown again.
                    if (ChatFragment.selectedMsgIds.size() == 0) {
                        ChatFragment.clickEvent = false;
                        ChatFragment.delete_layout.setVisibility(View.GONE);
                        ChatFragment.inner_input_box.setVisibility(View.VISIBLE);
                    }
                } else if (mMessage.getUserType().equals("Staff")) {
                    // The Staff branch mirrors the Parent one against StaffChatFragment's fields,
                    // so a change to either must be made in both.
                    if (StaffChatFragment.staffclickEvent) {
                        if (StaffChatFragment.staffselectedMsgIds.contains(mMessage.getMessageId())) {
                            StaffChatFragment.staffselectedMsgIds.remove(mMessage.getMessageId());
                            StaffChatFragment.staffselectedMsgs.remove(mMessage.getMessageId());
                            holder1.sendMsgLayout.setBackground(null);
                        } else {
                            StaffChatFragment.staffselectedMsgIds.add(mMessage.getMessageId());
                            StaffChatFragment.staffselectedMsgs.put(mMessage.getMessageId(), mMessage);
                            holder1.sendMsgLayout.setBackgroundResource(R.drawable.chat_message_bg);
                        }
                    }
                    StaffChatFragment.staffSelectedMsgCount.setText(StaffChatFragment.staffselectedMsgIds.size() + " Selected");
                    if (StaffChatFragment.staffselectedMsgIds.size() == 0) {
                        StaffChatFragment.staffclickEvent = false;
                        StaffChatFragment.staff_delete_layout.setVisibility(View.GONE);
                        StaffChatFragment.staff_inner_input_box.setVisibility(View.VISIBLE);
                    }
                }


            }
        });
    }

}
