/*
 * Gives dialog fragments a loading indicator that is created once and then shown or hidden on
 * request.
 */
package com.evvotec.childjournal.app.utilities;

import androidx.fragment.app.DialogFragment;

/**
 * This class handle Progress Bar in any Dialog
 * */

public class BaseDialogFragment extends DialogFragment {
    /**
     * Created on the first show and reused after that.
     */
    private LoadingUtils mProgressDialog  ;

    public void showProgressBar(){

        if (mProgressDialog == null) {
            // Needs the fragment to be attached, since the indicator is built from getActivity().
            mProgressDialog = new LoadingUtils(getActivity());
        }
        mProgressDialog.show();
    }
    /**
     * Does nothing if show was never called.
     */
    public void hideProgressBar(){
        if (mProgressDialog != null){
            mProgressDialog.hide();
        }
    }
}
