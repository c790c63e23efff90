/*
 * Shows the logged-in daycare's meals in a searchable, multi-select list inside a dialog and
 * deletes the chosen ones through Firestore. Loading starts in onViewCreated and runs as a chain:
 * getDayCareInfo, then getDefaultMealList, then getDefaultMealList_LogedInDayCare. Each step fills
 * the mDisplayStudentsList that the adapter shares, and drops ids listed in the daycare's
 * remove_meal array. Tapping a row toggles it in mSelectedStudentsMap. The delete button then
 * removes the daycare's own meal documents one at a time and writes every other selected id into
 * remove_meal. Afterwards an alert hands the deleted foods to the done listener.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerAddFood;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedDeleteFoodListingAdapter;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Food;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class DialogDeleteFoodListing extends BaseDialogFragment {
    public static final String TAG = DialogDeleteFoodListing.class.getSimpleName();
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.img_cross)
    ImageView imgCross;
    private LoadingUtils mLoadingUtils;
    UserSession userSession;
    Bundle bundle;
    DayCare dayCare = null;
    private OnDoneClickListenerAddFood<ArrayList<Food>> onDoneClickListenerAddFoodItem;
    private OnFragmentInteraction mOnFragmentInteraction;
    private SelectedDeleteFoodListingAdapter selectedDeleteFoodListingAdapter;
    /**
     * The adapter is given this same list object in setAdapter, so rows refresh only when this
     * list is changed in place and the adapter is notified; assigning a new list here would leave
     * the adapter showing the old one.
     */
    ArrayList<Food> mDisplayStudentsList = new ArrayList<>();
    /**
     * Holds the selected foods keyed by meal id, so each meal appears at most once however often
     * it is tapped; the delete button reads selection only from here.
     */
    private HashMap<String, Food> mSelectedStudentsMap = new HashMap<>();
    private ArrayList<Food> studentsListBundle = new ArrayList<>();
    /**
     * Mirrors the daycare document's remove_meal array, is replaced by it in getDayCareInfo, and
     * is written back whole by DeleteFoodItem, so it must hold the full list and not just the new
     * ids.
     */
    private ArrayList<String> removeFoodItemsList = new ArrayList<>();
    /**
     * A cursor over the owned meal ids, shared across the asynchronous delete chain; it is
     * replaced on each delete click that finds owned meals.
     */
    IterableList<String> iterableListMealIds;

    @OnClick({R.id.btn_delete_food_item, R.id.txt_cancel})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_food_item:

                ArrayList<Food> mSelectedFoodsCheckedList = new ArrayList<>();
                ArrayList<String> mSelectedFoodsStringArrayToDelete = new ArrayList<>();
                // Only entries whose food is still flagged selected count. The two lists below
                // grow together, one holding foods and one holding their meal ids.
                for (Map.Entry<String, Food> entry : mSelectedStudentsMap.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String key = entry.getKey();
                    Food value = entry.getValue();
                    if (value.isSelected()) {
                        mSelectedFoodsCheckedList.add(value);
                        mSelectedFoodsStringArrayToDelete.add(value.getMealId());
                    }
                }
                if (mSelectedFoodsCheckedList.size() > 0 || mSelectedFoodsStringArrayToDelete.size() > 0) {
                    // Meals owned by the logged-in daycare are deleted outright; the rest are only hidden via "remove_meal".
                    ArrayList<String> mSelectedFoodsStringArrayToDeleteLogedInUser = new ArrayList<>();
                    ArrayList<Food> mSelectedFoodsCheckedListCopy = new ArrayList<>();
                    mSelectedFoodsCheckedListCopy.clear();
                    mSelectedFoodsCheckedListCopy.addAll(mSelectedFoodsCheckedList);
                    if (mSelectedFoodsCheckedList.size() > 0) {
                        if (mSelectedFoodsCheckedListCopy.size() > 0) {
                            // Example: A has the logged-in daycare's code and B has another code.
                            // The delete list starts as [A, B] and becomes [B], while the owned
                            // list becomes [A]. A's document is then deleted and B is added to
                            // remove_meal.
                            for (int i = 0; i < mSelectedFoodsCheckedListCopy.size(); i++) {
                                if (mSelectedFoodsCheckedListCopy.get(i).getDaycareCode().equals(userSession.getLoggedUserData().getDaycareCode())) {
                                    mSelectedFoodsStringArrayToDelete.remove(mSelectedFoodsCheckedListCopy.get(i).getMealId());
                                    mSelectedFoodsStringArrayToDeleteLogedInUser.add(mSelectedFoodsCheckedListCopy.get(i).getMealId());
                                }
                            }
                        }
                    }
                    // With owned meals, their documents are deleted first and the remove_meal
                    // update runs when that chain ends. Without them, the update runs at once.
                    if (mSelectedFoodsStringArrayToDeleteLogedInUser.size() > 0) {
                        iterableListMealIds = new IterableList<>(mSelectedFoodsStringArrayToDeleteLogedInUser);
                        deleteMealIterable(mSelectedFoodsStringArrayToDelete, mSelectedFoodsCheckedList);
                    } else {
                        DeleteFoodItem(mSelectedFoodsStringArrayToDelete, mSelectedFoodsCheckedList);
                    }


                } else {
                    Utils.showAlert(getActivity(), "Select food");
                }
                break;
            case R.id.txt_cancel:
                dismiss();
                break;


        }
    }

    /**
     * Appends the non-owned ids to the loaded remove_meal list and overwrites that field on the
     * daycare document. On success an alert reports the deleted foods. If the daycare document has
     * not loaded yet, the call returns silently.
     */
    private void DeleteFoodItem(ArrayList<String> mSelectedFoodsStringArrayToDelete, ArrayList<Food> mSelectedFoodsCheckedList) {
        if (dayCare == null) {
            return;
        }
        if (dayCare.getDaycareId() == null) {
            Utils.showAlert(getActivity(), "Daycare ID not found");
            return;
        }
        // The list is changed before the write is confirmed, so the failure listener below must
        // take these ids back out to keep it equal to what Firestore stores.
        removeFoodItemsList.addAll(mSelectedFoodsStringArrayToDelete);
        FirebaseFirestore.getInstance().collection("dayCare")
                .document(dayCare.getDaycareId()).update("remove_meal", removeFoodItemsList)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (getActivity() == null) {
                            return;
                        }
                        alert(getString(R.string.item_deleted), mSelectedFoodsCheckedList);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                removeFoodItemsList.removeAll(mSelectedFoodsStringArrayToDelete);
                if (getActivity() == null) {
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Deletes one owned meal document by id and then calls deleteMealIterable again, on success
     * and on failure alike. A failed delete therefore does not stop the remaining ids or the
     * remove_meal update.
     */
    private void deleteDefaultMealItem(String s, ArrayList<String> mSelectedFoodsStringArrayToDelete, ArrayList<Food> mSelectedFoodsCheckedList) {
        if (dayCare == null) {
            return;
        }
        if (dayCare.getDaycareId() == null) {
            Utils.showAlert(getActivity(), "Daycare ID not found");
            return;
        }
        FirebaseFirestore.getInstance().collection("default_meal_list")
                .document(s).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // If the fragment has been detached, the chain stops here: later owned meals are
                // not deleted and remove_meal is not updated.
                if (getActivity() == null) {
                    return;
                }
                deleteMealIterable(mSelectedFoodsStringArrayToDelete, mSelectedFoodsCheckedList);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                deleteMealIterable(mSelectedFoodsStringArrayToDelete, mSelectedFoodsCheckedList);
            }
        });
    }

    /**
     * Advances the shared cursor one id per call. This loop runs through callbacks, so the deletes
     * happen strictly one after another. An empty remainder hands off to DeleteFoodItem, which
     * ends the chain.
     */
    private void deleteMealIterable(ArrayList<String> mSelectedFoodsStringArrayToDelete, ArrayList<Food> mSelectedFoodsCheckedList) {
        if (iterableListMealIds.hasNext()) {
            String s = iterableListMealIds.next();
            deleteDefaultMealItem(s, mSelectedFoodsStringArrayToDelete, mSelectedFoodsCheckedList);
        } else {

            DeleteFoodItem(mSelectedFoodsStringArrayToDelete, mSelectedFoodsCheckedList);
        }
    }

    /**
     * Finds the daycare document whose daycare_code matches the logged-in user's. It stores it in
     * dayCare, then starts meal loading. A missing or empty result leaves dayCare null, which
     * makes both delete methods return early.
     */
    private void getDayCareInfo() {
        FirebaseFirestore.getInstance().collection("dayCare").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }
                    if (task.getResult().isEmpty()) {
                        return;
                    }
                    if (task.getResult().getDocuments() == null) {
                        return;
                    }
                    if (task.getResult().getDocuments().isEmpty()) {
                        return;
                    }
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        dayCare = new DayCare(document.getData());
                        if (dayCare != null) {
                            removeFoodItemsList.clear();
                            // The remove_meal array must be in place before loading starts,
                            // because both meal queries filter against it.
                            removeFoodItemsList = dayCare.getRemoveMeal();
                            getDefaultMealList();
                        }
                    }
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.something_went_wrong));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (getActivity() == null) {
                    return;
                }

                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Loads meals stored under the fixed "1234" code, then chains to the logged-in daycare's own
     * meals. A successful query with no documents goes straight to that chain.
     */
    private void getDefaultMealList() {
        FirebaseFirestore.getInstance().collection("default_meal_list").whereEqualTo("daycare_code", "" + "1234").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }
                    if (task.getResult().isEmpty()) {
                        getDefaultMealList_LogedInDayCare();
                        return;
                    }
                    if (task.getResult().getDocuments() == null) {
                        return;
                    }
                    if (task.getResult().getDocuments().isEmpty()) {
                        return;
                    }
                    // Only this first query clears the list; the second query appends to what is
                    // built here.
                    mDisplayStudentsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Food food = new Food(document.getData());
                        if (!mDisplayStudentsList.contains(food)) {
                            mDisplayStudentsList.add(food);
                        }
                    }
                    // The loops walk a snapshot so that removing from the live list does not shift
                    // the indexes being read. Example: with remove_meal [m2] and meals [m1, m2,
                    // m3], only m2 matches and the live list becomes [m1, m3].
                    ArrayList<Food> mDisplayStudentsListCopy = new ArrayList<>();
                    mDisplayStudentsListCopy.clear();
                    mDisplayStudentsListCopy.addAll(mDisplayStudentsList);
                    if (removeFoodItemsList.size() > 0) {
                        if (mDisplayStudentsListCopy.size() > 0) {
                            for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                for (int j = 0; j < mDisplayStudentsListCopy.size(); j++) {
                                    if (mDisplayStudentsListCopy.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                        mDisplayStudentsList.remove(mDisplayStudentsListCopy.get(j));
                                    }
                                }
                            }
                        }
                    }
                    // Names are compared after capitalizeFully, so case is ignored in effect.
                    // Example: "banana" and "Apple" compare as "Banana" and "Apple", so Apple
                    // sorts first.
                    if (mDisplayStudentsList.size() > 0) {
                        Collections.sort(mDisplayStudentsList, new Comparator<Food>() {
                            public int compare(Food obj1, Food obj2) {
                                String name1 = WordUtils.capitalizeFully(obj1.getMealName());
                                String name2 = WordUtils.capitalizeFully(obj2.getMealName());
                                return name1.compareTo(name2);
                            }
                        });
                        textNoData.setVisibility(View.GONE);
                        selectedDeleteFoodListingAdapter.notifyDataSetChanged();

                    } else {
                        if (textNoData != null) {
                            textNoData.setVisibility(View.VISIBLE);
                        }
                    }


                } else {
                    if (textNoData != null) {
                        textNoData.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after every completed query except the early returns above, so the
                // daycare's own meals load even when this query fails.
                getDefaultMealList_LogedInDayCare();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (textNoData != null) {
                    textNoData.setVisibility(View.VISIBLE);
                }
                if (getActivity() == null) {
                    return;
                }

                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                getDefaultMealList_LogedInDayCare();
            }
        });
    }

    /**
     * Adds the logged-in daycare's own meals to the list, skipping any that contains() already
     * finds through Food.equals. It then removes remove_meal ids again and re-sorts the merged
     * list by name.
     */
    private void getDefaultMealList_LogedInDayCare() {
        FirebaseFirestore.getInstance().collection("default_meal_list").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }
                    if (task.getResult().isEmpty()) {
                        return;
                    }
                    if (task.getResult().getDocuments() == null) {
                        return;
                    }
                    if (task.getResult().getDocuments().isEmpty()) {
                        return;
                    }
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Food food = new Food(document.getData());
                        if (!mDisplayStudentsList.contains(food)) {
                            mDisplayStudentsList.add(food);
                        }
                    }
                    ArrayList<Food> mDisplayStudentsListCopy = new ArrayList<>();
                    mDisplayStudentsListCopy.clear();
                    mDisplayStudentsListCopy.addAll(mDisplayStudentsList);
                    if (removeFoodItemsList.size() > 0) {
                        if (mDisplayStudentsListCopy.size() > 0) {
                            for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                for (int j = 0; j < mDisplayStudentsListCopy.size(); j++) {
                                    if (mDisplayStudentsListCopy.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                        mDisplayStudentsList.remove(mDisplayStudentsListCopy.get(j));
                                    }
                                }
                            }
                        }
                    }
                    if (mDisplayStudentsList.size() > 0) {
                        Collections.sort(mDisplayStudentsList, new Comparator<Food>() {
                            public int compare(Food obj1, Food obj2) {
                                String name1 = WordUtils.capitalizeFully(obj1.getMealName());
                                String name2 = WordUtils.capitalizeFully(obj2.getMealName());
                                return name1.compareTo(name2);
                            }
                        });
                        if (textNoData != null) {
                            textNoData.setVisibility(View.GONE);
                        }
                        selectedDeleteFoodListingAdapter.notifyDataSetChanged();
                    } else {
                        if (textNoData != null) {
                            textNoData.setVisibility(View.VISIBLE);
                        }
                    }


                } else {
                    if (textNoData != null) {
                        textNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (textNoData != null) {
                    textNoData.setVisibility(View.VISIBLE);
                }
                if (getActivity() == null) {
                    return;
                }

                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    public static DialogDeleteFoodListing newInstance(Object data) {
        DialogDeleteFoodListing fragment = new DialogDeleteFoodListing();
        fragment.setArguments((Bundle) data);
        return fragment;
    }

    /**
     * The adapter receives the shared display list plus studentsListBundle, which nothing in this
     * class fills.
     */
    private void setAdapter() {
        selectedDeleteFoodListingAdapter = new SelectedDeleteFoodListingAdapter(getActivity(), mDisplayStudentsList, studentsListBundle);
        rvCategoryList.setAdapter(selectedDeleteFoodListingAdapter);
        selectedDeleteFoodListingAdapter.setOnItemClickListener(new OnItemClickListener<Food>() {
            @Override
            public void onItemClick(Food obj, int position) {
                // The flag is flipped on the tapped object itself, and the redraw is requested
                // before the map is updated.
                obj.setSelected(!obj.isSelected());
                if (mDisplayStudentsList.contains(obj)) {
                    int indexOf = mDisplayStudentsList.indexOf(obj);
                    mDisplayStudentsList.set(indexOf, obj);
                }
                selectedDeleteFoodListingAdapter.notifyItemChanged(position, obj);
                // Map membership decides the result. First tap: the flag goes false to true and
                // the meal is added. Second tap: the flag goes true to false and the meal is
                // removed. An object that is flagged but missing from the map is forced back to
                // selected and added.
                if (mSelectedStudentsMap.containsKey(obj.getMealId())) {
                    mSelectedStudentsMap.remove(obj.getMealId());
                } else {
                    obj.setSelected(true);
                    mSelectedStudentsMap.put(obj.getMealId(), obj);
                }
            }
        });
    }


    private void showAlert(String message) {
        if (getActivity() == null) {
            return;
        }
        Alert alert = new Alert(getActivity(), message);
        alert.show();
    }

    /**
     * Shows a non-cancelable message, so only Ok closes it. Ok passes the deleted foods to the
     * done listener and closes this dialog. With no listener set, the fragment stays open.
     */
    public void alert(String message, final ArrayList<Food> mDeletedFoodsList) {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDoneClickListenerAddFoodItem != null) {
                            onDoneClickListenerAddFoodItem.onDoneClick(mDeletedFoodsList);
                            dismiss();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so attaching to a context that is not an Activity
        // throws ClassCastException.
        mLoadingUtils = new LoadingUtils((Activity) context);
        // The host must implement OnFragmentInteraction; otherwise attaching fails with a
        // RuntimeException.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_food_listing, container, false);
        // Removes the dialog's title bar; Android accepts window feature requests only before the
        // content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because every step below uses the bound views.
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        Bundle bundle = getArguments();
        // Calling setText("") also fires the watcher below with empty text, which hides this icon
        // and resets the adapter filter.
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                selectedDeleteFoodListingAdapter.notifyDataSetChanged();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (imgCross != null) {
                    imgCross.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                }
                // Each keystroke filters through the adapter's own Filter; the shared display list
                // is not changed here.
                selectedDeleteFoodListingAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The adapter must exist before getDayCareInfo, because the query callbacks call
        // notifyDataSetChanged on it.
        initRecyclerView();
        getDayCareInfo();


    }

    /**
     * Must be set for Ok in the success alert to report the deleted foods and close the dialog.
     */
    public void setOnDoneClickListenerAddFoodItem(OnDoneClickListenerAddFood<ArrayList<Food>> onDoneClickListenerAddFoodItem) {
        this.onDoneClickListenerAddFoodItem = onDoneClickListenerAddFoodItem;
    }
}
