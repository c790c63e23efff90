/*
 * Collects the card holder name, card number, expiry and CVC, and sends the card details encrypted
 * to the card service with an authorization header. The expiry field rewrites itself as the user
 * types so that it moves toward the MM/yy form. Submit checks every field in turn, then calls
 * createCard, which shows the loader; the service response hides it and either shows an error or a
 * success dialog. Confirming that dialog starts a single Firestore read of the parent document,
 * which stores the customer id in the session, and then pops the back stack. The host must
 * implement OnFragmentInteraction.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.PaymentFragment;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Card entry screen. On submit it sends the card details encrypted to the card service, shows the
 * server message and, when the card was added, returns to the previous screen.
 */
public class DialogAddCardFragment extends Fragment {

    public static final String TAG = DialogAddCardFragment.class.getSimpleName();
    Bundle bundle;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    @BindView(R.id.img_cross)
    ImageView imgCross;
    @BindView(R.id.edt_card_holder_name)
    EditText edt_card_holder_name;
    @BindView(R.id.edt_card_number)
    EditText edt_card_number;
    @BindView(R.id.edt_month_year)
    EditText edt_month_year;
    @BindView(R.id.edt_cvc)
    EditText edt_cvc;
    UserSession mUserSession;
    private AesCbc mAesCbc;
    private UserServices userServices;
    /**
     * Kept so the snapshot listener can remove itself after its first event.
     */
    private ListenerRegistration mParentListener;

    private void createCard(String card_holder_name, String card_number, String month, String year, String cvc) {
        mLoadingUtils.show();

        // Joins the card fields with "~", e.g. "4111111111111111", "08", "27", "123" becomes
        // "4111111111111111~08~27~123". Only this joined string is encrypted; the daycare code and
        // user id go as plain values.
        String card_encription_data = card_number + "~" + month + "~" + year + "~" + cvc;

        Map<String, String> mData = new HashMap<>();
        mData.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        mData.put("user_id", mUserSession.getLoggedUserData().getUserId());
        mData.put("card_source", mAesCbc.encrypt(card_encription_data));
        mData.put("bank_card_update", "add_new_card");

        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Authorization", getString(R.string.authorization));

        userServices.createOrUpdateSourceCard(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                // Hides the loader before the branch, so it is hidden on both outcomes.
                mLoadingUtils.hide();
                String message = responseHandler.getMessage();
                // A failure message is shown only while the fragment is still attached to an
                // activity.
                if (responseHandler.isExecuted()) {
                    dialogCreateCardSuccess(message);
                } else if (getActivity() != null) {
                    Utils.showAlert(getActivity(), message);
                }
                mLoadingUtils.hide();
            }


        }, mHeaders, mData);
    }

    /**
     * Reads the parents document whose id is the logged-in user's id.
     */
    private void getParent() {
        DocumentReference docRef = FirebaseFirestore.getInstance()
                .collection("parents")
                .document(mUserSession.getLoggedUserData().getUserId());
        // The listener is removed after its first event, which updates the session and hides
        // the loader.
        mParentListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                       @Override
                                       public void onEvent(@Nullable DocumentSnapshot snapshot,
                                                           @Nullable FirebaseFirestoreException e) {
                                           // On an error the snapshot can be null; that case and a
                                           // missing document both show the generic alert.
                                           if (snapshot != null && snapshot.exists()) {
                                               User userModel = new User(snapshot.getData());

                                               /*store the stripe customer id when the document has one*/

                                               if (snapshot.get("stripe_customer_id") != null) {
                                                   // Cast to String, so a value stored under another
                                                   // type would throw here. The session is updated only
                                                   // when the field is present.
                                                   String stripeCustomerId = (String) snapshot.get("stripe_customer_id");
                                                   mUserSession.setCustomerStripeId(stripeCustomerId);
                                               }


                                           } else {
                                               if (getActivity() != null)
                                                   Utils.showAlert(getActivity(), "Something went wrong");
                                           }
                                           mLoadingUtils.hide();
                                           if (mParentListener != null) {
                                               mParentListener.remove();
                                               mParentListener = null;
                                           }
                                       }
                                   }
        );
    }

    /**
     * With more than one back-stack entry, the left action-bar button goes back. Otherwise it
     * shows the toggle icon and opens HomeActivity's drawer. The right button is disabled in both
     * cases.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Add New Card", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), getString(R.string.add_card_detail), 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Same cast as elsewhere: a non-Bundle argument throws ClassCastException, and null leaves the
     * fragment without arguments.
     */
    public static DialogAddCardFragment newInstance(Object data) {
        DialogAddCardFragment fragment = new DialogAddCardFragment();
        Bundle args = (Bundle) data;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog cannot be cancelled, so the user has to press OK to leave the screen. OK starts
     * the parent refresh and then pops this screen, so the Firestore result can arrive after the
     * fragment is gone.
     */
    void dialogCreateCardSuccess(String message) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getParent();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity before the interface check, so a non-Activity context
        // fails with ClassCastException.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_add_card, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the listeners below use the views.
        ButterKnife.bind(this, view);

        // These are created here rather than in the constructor, so a submit can only happen after
        // the view exists and they are set.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAesCbc = new AesCbc();
        bundle = getArguments();
        userServices = new UserServicesImpl();
        initActionBar();

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon asks the host to show the screen named by PaymentFragment.TAG,
                // passing this fragment's arguments along.
                mOnFragmentInteraction.onFragment(bundle, PaymentFragment.TAG);
            }
        });


        // A one-element array lets the anonymous watcher update this value. It holds the field
        // text as it was after the last reformat.
        final String[] mLastInput = {""};
        edt_month_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String enteredString = s.toString();
                // The rewriting below runs only when the text does not parse as MM/yy, so it
                // leaves a complete entry alone.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                Calendar cl = Calendar.getInstance();
                try {
                    cl.setTime(sdf.parse(enteredString));
                } catch (ParseException pe) {
                    // Typing forward: two digits, no slash, and the text before this change did
                    // not end with "/". A month of 12 or less gets a slash appended, e.g. "1" then
                    // "1" becomes "11/".
                    if (s.length() == 2 && !mLastInput[0].endsWith("/") && !enteredString.contains("/")) {
                        int month = Integer.parseInt(enteredString);
                        if (month <= 12) {
                            edt_month_year.setText(edt_month_year.getText().toString() + "/");
                            edt_month_year.setSelection(edt_month_year.getText().toString().length());
                        }
                    } else if (s.length() == 2 && mLastInput[0].endsWith("/") && !enteredString.contains("/")) {
                        int month = Integer.parseInt(enteredString);
                        if (month <= 12) {
                            edt_month_year.setText(edt_month_year.getText().toString().substring(0, 1));
                            edt_month_year.setSelection(edt_month_year.getText().toString().length());
                        } else {
                            edt_month_year.setText("");
                            edt_month_year.setSelection(edt_month_year.getText().toString().length());
                            Utils.showAlert(getActivity(), "Enter a valid month");
                        }
                    } else if (s.length() == 1 && !enteredString.contains("/")) {
                        int month = Integer.parseInt(enteredString);
                        if (month > 1) {
                            edt_month_year.setText("0" + edt_month_year.getText().toString() + "/");
                            edt_month_year.setSelection(edt_month_year.getText().toString().length());
                        }
                    }
                    // Stored after any rewrite, so the next change can tell whether a slash was
                    // just removed.
                    mLastInput[0] = edt_month_year.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fields are checked in form order, and the first empty one gets the error and stops the
        // submit.
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String holder_name = edt_card_holder_name.getText().toString().trim();
                if (holder_name.isEmpty()) {
                    edt_card_holder_name.setError(getString(R.string.required_error_message));
                    return;
                }

                String card_number = edt_card_number.getText().toString().trim();
                if (card_number.isEmpty()) {
                    edt_card_number.setError(getString(R.string.required_error_message));
                    return;
                }

                String month_year = edt_month_year.getText().toString().trim();
                if (month_year.isEmpty()) {
                    edt_month_year.setError(getString(R.string.required_error_message));
                    return;
                }

                String cvc = edt_cvc.getText().toString().trim();
                if (cvc.isEmpty()) {
                    edt_cvc.setError(getString(R.string.required_error_message));
                    return;
                }


                // With a limit of 2, "08/27" gives ["08","27"]. "0827" gives a single element and
                // "08/" leaves an empty year, and both are rejected. Month and year are passed on
                // as typed, without a range check.
                String[] list = month_year.split("/", 2);
                // month and year must both be present
                if (list.length < 2 || list[1].isEmpty()) {
                    edt_month_year.setError(getString(R.string.required_error_message));
                    return;
                }
                createCard(holder_name, card_number, list[0], list[1], cvc);
            }
        });
    }
}
