package com.evvotec.childjournal.model;

/**
 * Result of removing a saved bank account.
 */
public class DeleteBankModel {

    private boolean deleted;

    public DeleteBankModel() {
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
