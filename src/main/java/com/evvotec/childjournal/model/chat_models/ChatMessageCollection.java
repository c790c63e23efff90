/*
 * Groups chat messages under one date string; both fields start null until their setters run, and
 * the list is kept as the same reference that was passed in.
 */
package com.evvotec.childjournal.model.chat_models;

import java.util.ArrayList;

public class ChatMessageCollection {
    private String mDate;
    private ArrayList<ChatMessage> mChatMessages;

    public ArrayList<ChatMessage> getChatMessages() {
        return mChatMessages;
    }

    public void setChatMessages(ArrayList<ChatMessage> chatRows) {
        this.mChatMessages = chatRows;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }
}
