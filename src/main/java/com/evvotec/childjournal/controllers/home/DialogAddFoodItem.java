/*
 * A dialog where the user types a meal name and saves it as a new document in the Firestore
 * "default_meal_list" collection. After the write succeeds, a confirmation message appears. Its Ok
 * button adds the new Food to the list passed in the arguments and hands the whole list to the
 * listener. The caller builds the dialog with newInstance from a Bundle and must register the
 * listener with setOnDoneClickListenerAddFoodItem before the user submits. Without a listener, Ok
 * only closes the message and the dialog stays open. The host must be an Activity that implements
 * OnFragmentInteraction, which onAttach checks.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerAddFood;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.Food;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogAddFoodItem extends BaseDialogFragment {

    public static final String TAG = DialogAddFoodItem.class.getSimpleName();


    @BindView(R.id.edt_meal_name)
    EditText edtMealName;



    private LoadingUtils mLoadingUtils;

    /**
     * Receives the accumulated food list when Ok is pressed in the confirmation; while null,
     * nothing is delivered and the dialog is not dismissed.
     */
    private OnDoneClickListenerAddFood<ArrayList<Food>> onDoneClickListenerAddFoodItem;

    Bundle bundle;


    private OnFragmentInteraction mOnFragmentInteraction;

    UserSession userSession;

    /**
     * Starts empty so alert can append to it even without arguments; onViewCreated replaces it
     * with the list from the arguments.
     */
    private ArrayList<Food> foodsListBundle = new ArrayList<>();


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Asks for the keyboard to be visible when the dialog opens, so the meal name can be typed
        // straight away; onDestroyView hides it again.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        userSession = MyApplication.getMyApplicationInstance().getUserSession();


        bundle = getArguments();

        userSession = MyApplication.getMyApplicationInstance().getUserSession();

        if (getArguments() != null) {
            // Unchecked cast: the caller must store an ArrayList<Food> under exactly this key,
            // spelling included, or a ClassCastException is thrown here.
            foodsListBundle = (ArrayList<Food>)getArguments().getSerializable("bundle_key_foood_list");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to Activity, so attaching to a non-Activity context throws
        // ClassCastException; the loader must exist before addMealItem runs.
        mLoadingUtils = new LoadingUtils((Activity) context);

        if (!(context instanceof OnFragmentInteraction))
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");

        mOnFragmentInteraction = (OnFragmentInteraction) context;
    }


    @OnClick({R.id.btn_submit, R.id.txt_cancel})
    void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_submit:
                // The name is trimmed first, so input such as "   " counts as empty, shows the
                // field error and triggers no write.
                if (edtMealName.getText().toString().trim().isEmpty()) {
                    edtMealName.setError("Enter Meal Name");
                } else {
                    addMealItem();
                }

                break;
            case R.id.txt_cancel:
                if (getActivity() == null)
                    return;
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_food_iteam,
                container, false);

        // The window feature has to be requested before the dialog's content is set, so this must
        // happen in onCreateView rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }


    @Override
    public void onDestroyView() {
        if (getActivity() == null)
            return;
        hideKeyboard();
        super.onDestroyView();
    }

    private void hideKeyboard() {

        // With no focused view, a throwaway View stands in so there is still a window token to ask
        // the input service about.
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }

        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Method is creating the dialog instance and sending the bundle object to dialog
     *
     * @param o instance of the object
     * @return new instance of DialogAddFoodItem
     */

    public static DialogAddFoodItem newInstance(Object o) {

        DialogAddFoodItem f = new DialogAddFoodItem();
        // A non-Bundle argument throws ClassCastException; a null one leaves the dialog without
        // arguments, so foodsListBundle stays empty.
        Bundle bundle = (Bundle) o;
        f.setArguments(bundle);
        return f;
    }

    /**
     * Shows the message; on "Ok" the added food is appended to the list and handed to the listener
     */
    public void alert(String message, Food food) {

        // Non-cancelable so Ok is the only way out. While the dialog stays open (no listener),
        // each further successful submit appends another Food to the same list.
        if (getActivity() == null)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                dialog.dismiss();
                foodsListBundle.add(food);
                if (onDoneClickListenerAddFoodItem != null){
                    onDoneClickListenerAddFoodItem.onDoneClick(foodsListBundle);
                    dismiss();
                }
            }
        }).show();

    }


    private void addMealItem() {

        if (getActivity() == null)
            return;

        // Stops before any write or loader when no connection is reported.
        if (InternetUtils.internetNotAvailable(getActivity()))
            return;

        // document() with no path creates a reference with a new client-side id before anything is
        // sent, so meal_id can equal the document id.
        final DocumentReference documentReference = FirebaseFirestore.getInstance()
                .collection("default_meal_list")
                .document();

        String id = documentReference.getId();

        if (id == null) {

            Utils.showAlert(getActivity(), getActivity().getString(R.string.something_went_wrong));
            return;
        }

        final Food food = new Food();
        food.setMealId(id);
        food.setMealName(edtMealName.getText().toString().trim());

        // The loader is hidden again in both the success and the failure callbacks.
        mLoadingUtils.show();

        Map<String, Object> map = new HashMap<>();

        // The stored document holds the id, the trimmed name, the logged user's daycare code and
        // the platform tag; getLoggedUserData must be non-null here.
        map.put("meal_id",                         id);
        map.put("meal_name",                       edtMealName.getText().toString().trim());
        map.put("daycare_code",                    userSession.getLoggedUserData().getDaycareCode());
        map.put("added_from",                      "Android");


        // The success listener is not tied to the activity, so it checks getActivity before
        // building the alert; the failure listener is passed the activity and is removed when that
        // activity stops.
        documentReference.set(map).addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {

                mLoadingUtils.hide();
                if (getActivity() == null)
                    return;


                alert(getActivity().getString(R.string.item_added), food);

            }

        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                mLoadingUtils.hide();

                // Concatenation with "" turns a null exception message into the text "null"
                // instead of passing null.
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }

        });


    }

    public void setOnDoneClickListenerAddFoodItem(OnDoneClickListenerAddFood<ArrayList<Food>> onDoneClickListenerAddFoodItem) {
        this.onDoneClickListenerAddFoodItem = onDoneClickListenerAddFoodItem;
    }

}
