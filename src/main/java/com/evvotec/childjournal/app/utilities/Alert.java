/*
 * Builds confirmation dialogs titled "Child Journal" through AlertDialog.Builder; the constructor
 * chosen decides the buttons. The message-only form shows one "ok" button that just closes the
 * dialog, while the other two forward button presses to an OnAlertClick listener. Nothing appears
 * until show is called.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class Alert {
    private AlertDialog.Builder alertBuilder ;
    private Context mContext ;
    private OnAlertClick mOnAlertClick ;

    /**
     * No listener is stored, so only prepareAlertDialog may be used with this form.
     */
    public Alert(Context context, String message){
        mContext = context ;
        prepareAlertDialog(message);
    }

    /**
     * Only onOk can be triggered from this dialog; onCancel is never called.
     */
    public Alert(Context context, String message , String okText ,OnAlertClick listener){
        mContext = context ;
        mOnAlertClick = listener ;
        prepareAlertDialogWithOutCancel(message , okText );
    }

    public Alert(Context context, String message , String okText , String cancelText ,OnAlertClick listener){
        mContext = context ;
        mOnAlertClick = listener ;
        prepareAlertDialogWithCancel(message , okText , cancelText);
    }

    /**
     * The single button only dismisses; no callback is involved.
     */
    private void prepareAlertDialog(String message) {
        alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle("Child Journal");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
        });

    }


    private void prepareAlertDialogWithCancel(String message, String okText, String cancelText) {
        alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle("Child Journal");
        alertBuilder.setMessage(message);
        // AlertDialog closes itself after any button press, so the callback does not need to
        // dismiss it.
        alertBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnAlertClick.onOk();

            }
        });
        // The listener passed to the constructor must be non-null, or pressing either button
        // fails.
        alertBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnAlertClick.onCancel();
            }
        });

    }



    private void prepareAlertDialogWithOutCancel(String message, String okText) {
        alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle("Child Journal");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnAlertClick.onOk();

            }
        });

    }


    /**
     * Builder.show creates and shows a new dialog on each call, so calling it twice opens two
     * dialogs.
     */
    public void show(){
        alertBuilder.show();
    }

    public interface  OnAlertClick{
        void onOk();
        void onCancel();
    }
}
