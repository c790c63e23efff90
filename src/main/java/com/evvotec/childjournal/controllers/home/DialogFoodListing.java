/*
 * Shows a searchable, name-sorted list of meals for the logged-in user's daycare, lets the user
 * tick meals, and hands the ticked ones to a listener when Done is pressed. Loading is a chain of
 * Firestore reads. getDayCareInfo fetches the daycare's hidden meal ids, getDefaultMealList
 * rebuilds the display list from a fixed code, and getDefaultMealList_LogedInDayCare appends the
 * daycare's own meals. Meals passed in through the arguments, or returned by the add and delete
 * dialogs, sit in studentsListBundle and mark matching meals selected on each load.
 * mSelectedFoodMap, keyed by meal id, records the current selection; item clicks toggle it and the
 * three buttons read it.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickFoodListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerAddFood;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedFoodListingAdapter;
import com.evvotec.childjournal.controllers.home.fragments.AddEditItemAnnouncamentFragment;
import com.evvotec.childjournal.controllers.home.fragments.FoodFragment;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Food;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class DialogFoodListing extends BaseDialogFragment {
    public static final String TAG = DialogFoodListing.class.getSimpleName();
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.img_cross)
    ImageView imgCross;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    /**
     * Meals currently shown. getDefaultMealList clears and rebuilds it, and
     * getDefaultMealList_LogedInDayCare appends to it. After each load, hidden ids are removed and
     * the list is sorted.
     */
    ArrayList<Food> mDisplayStudentsList = new ArrayList<>();
    /**
     * Selection keyed by meal id, so a meal that arrives from both loads takes one entry. Loads
     * fill it from studentsListBundle and item clicks toggle it; the buttons use only entries
     * whose Food is still flagged selected.
     */
    private HashMap<String, Food> mSelectedFoodMap = new HashMap<>();
    Bundle bundle;
    /**
     * Meals to preselect: a loaded meal whose id matches one here is marked selected. Replaced by
     * the argument list in onViewCreated, refilled in place after the add dialog, and trimmed
     * after the delete dialog.
     */
    private ArrayList<Food> studentsListBundle = new ArrayList<>();
    /**
     * Meal ids the daycare hides; any displayed meal with one of these ids is removed after each
     * load.
     */
    private ArrayList<String> removeFoodItemsList = new ArrayList<>();

    private SelectedFoodListingAdapter selectedChildrenForMultipleMessagesAdapter;
    /**
     * Receives the selection on Done and after a delete; Done dismisses the dialog only when this
     * is set.
     */
    private OnDoneClickFoodListener<HashMap<String, Food>> onDoneClickListener;

    private void OpenAddFoodItemDialogFragment(Bundle bundle) {
         DialogAddFoodItem addFoodItemDialogFragment = DialogAddFoodItem.newInstance(bundle);
         addFoodItemDialogFragment.show(getActivity().getSupportFragmentManager(), "");
        // Registered right after show(). On done, the returned list replaces studentsListBundle's
        // contents in place, so the object passed to the adapter in setAdapter stays the same, and
        // the whole load chain reruns to re-mark matching meals. mSelectedFoodMap is not cleared
        // here, so earlier entries stay and the reload only adds.
        addFoodItemDialogFragment.setOnDoneClickListenerAddFoodItem(new OnDoneClickListenerAddFood<ArrayList<Food>>() {
            @Override
            public void onDoneClick(ArrayList<Food> data) {
                DialogFoodListing.this.studentsListBundle.clear();
                ArrayList<Food> foodArrayList = new ArrayList<>();
                foodArrayList.addAll(data);
                DialogFoodListing.this.studentsListBundle.addAll(foodArrayList);
                getDayCareInfo();
            }
        });
    }

    private void OpenDeleteFoodItemDialogFragment(Bundle bundle) {
        DialogDeleteFoodListing deleteFoodListingDialogFragment = DialogDeleteFoodListing.newInstance(bundle);
        deleteFoodListingDialogFragment.show(getActivity().getSupportFragmentManager(), "");
        deleteFoodListingDialogFragment.setOnDoneClickListenerAddFoodItem(new OnDoneClickListenerAddFood<ArrayList<Food>>() {
            @Override
            public void onDoneClick(ArrayList<Food> data) {
                ArrayList<Food> foodArrayList = new ArrayList<>();
                foodArrayList.addAll(data);

                // Removes each returned food from studentsListBundle, matching by Food's equals;
                // skipped when either list is empty. Unlike the add flow, the list is trimmed
                // rather than replaced.
                if (studentsListBundle.size() > 0 && foodArrayList.size() > 0) {
                    for (int i = 0; i < foodArrayList.size(); i++) {
                        Food food = foodArrayList.get(i);
                        if (studentsListBundle.contains(food)) {
                            studentsListBundle.remove(food);
                        }
                    }
                }

                // Rebuilds the selection from what remains. Example: bundle [A selected, B
                // selected, C] with deleted [B] leaves bundle [A, C] and map {A}.
                mSelectedFoodMap.clear();
                if (studentsListBundle.size() > 0) {
                    for (Food mealList : studentsListBundle) {
                        if (mealList.isSelected()) {
                            mSelectedFoodMap.put(mealList.getMealId(), mealList);
                        }

                    }
                }

                // The reload is asynchronous, so the listener below gets the map rebuilt above
                // before any meals come back from Firestore.
                getDayCareInfo();

                if (onDoneClickListener != null) {
                    onDoneClickListener.onDoneClick(mSelectedFoodMap);
                }
            }


        });

    }

    private void chcekParentFragmnet() {
        if (getActivity() == null) {
            return;
        }
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.frag_container);
        boolean isAddItemFragment = fragment instanceof AddEditItemAnnouncamentFragment;
        boolean isFoodFragment = fragment instanceof FoodFragment;
    }

    /**
     * The argument must be a Bundle or null; anything else throws ClassCastException. With null,
     * getArguments stays null and studentsListBundle keeps its empty list.
     */
    public static DialogFoodListing newInstance(Object data) {
        DialogFoodListing frag = new DialogFoodListing();
        frag.setArguments((Bundle) data);
        return frag;
    }

    UserSession userSession;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so attaching through a non-Activity context throws
        // ClassCastException. A host that does not implement OnFragmentInteraction throws
        // RuntimeException.
        mLoadingUtils = new LoadingUtils(((Activity) context));
        if (context instanceof OnFragmentInteraction)
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
    }

    /**
     * All three buttons read the selection from mSelectedFoodMap, not from the adapter.
     */
    @OnClick({R.id.txt_done, R.id.img_delete, R.id.img_add_food_item})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_done:
                // Passes only entries whose Food is still flagged selected; if no listener is set,
                // the dialog stays open.
                HashMap<String, Food> selectedMeallist = new HashMap<>();
                for (Map.Entry<String, Food> entry : mSelectedFoodMap.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String mealkey = entry.getKey();
                    Food mealdata = entry.getValue();

                    if (mealdata.isSelected()) {
                        selectedMeallist.put(mealkey, mealdata);
                    }
                }

                if (onDoneClickListener != null) {
                    onDoneClickListener.onDoneClick(selectedMeallist);
                    dismiss();
                }

                break;

            case R.id.img_add_food_item:
                // Collects the selected meals and opens the add dialog with them under
                // bundle_key_foood_list. With nothing selected, the dialog gets a null bundle.
                ArrayList<Food> selectedfoodlist = new ArrayList<>();
                for (Map.Entry<String, Food> entry : mSelectedFoodMap.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String mealkey = entry.getKey();
                    Food mealdata = entry.getValue();

                    if (mealdata.isSelected()) {
                        selectedfoodlist.add(mealdata);
                    }
                }
                if (selectedfoodlist.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_foood_list", selectedfoodlist);
                    OpenAddFoodItemDialogFragment(bundle);
                } else {
                    OpenAddFoodItemDialogFragment(null);

                }
                break;

            case R.id.img_delete:
                // Same as the add case, but opens the delete dialog, which reports back the foods
                // to drop.
                ArrayList<Food> selectedletedfoodlist = new ArrayList<>();
                for (Map.Entry<String, Food> entry : mSelectedFoodMap.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String mealkey = entry.getKey();
                    Food mealdata = entry.getValue();

                    if (mealdata.isSelected()) {
                        selectedletedfoodlist.add(mealdata);
                    }
                }
                if (selectedletedfoodlist.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_foood_list", selectedletedfoodlist);
                    OpenDeleteFoodItemDialogFragment(bundle);
                } else {
                    OpenDeleteFoodItemDialogFragment(null);

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_food_listing_add_announcement, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before any view field is used below.
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (getArguments() != null) {
            // The argument list replaces the default empty one. This must happen before
            // initRecyclerView, because setAdapter passes studentsListBundle to the adapter.
            studentsListBundle = (ArrayList<Food>) getArguments().getSerializable("bundle_key_foood_list");
        }

        // Clearing the text fires onTextChanged with an empty string, which hides the cross and
        // runs the adapter's filter with ""; the hide and refresh here repeat that.
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (imgCross != null) {
                    imgCross.setVisibility((s.toString()).isEmpty() ? View.GONE : View.VISIBLE);

                }
                // Each change runs the adapter's filter with the whole current text.
                selectedChildrenForMultipleMessagesAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The adapter must exist before getDayCareInfo starts, because the load callbacks call
        // notifyDataSetChanged on it.
        initRecyclerView();
        getDayCareInfo();

    }

    /**
     * Finds the daycare documents whose daycare_code equals the logged-in user's code. For each
     * one it takes the hidden meal ids and starts getDefaultMealList, so two matching documents
     * start two loads. A null or empty result returns without loading meals and leaves the list as
     * it was. A failed task shows an alert from the else branch, and the failure listener also
     * shows the error message; both need an attached activity.
     */
    private void getDayCareInfo() {

        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            } else if (task.getResult().isEmpty()) {

                                return;
                            } else if (task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {

                                return;
                            }

                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {

                                DayCare dayCare = new DayCare(documentSnapshot.getData());

                                // Empties the old list object, then points the field at the
                                // daycare's list.
                                removeFoodItemsList.clear();
                                removeFoodItemsList = dayCare.getRemoveMeal();
                                getDefaultMealList();
                            }

                        } else {
                            if (getActivity() == null) {
                                return;
                            } else {
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.something_went_wrong));

                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (getActivity() == null) {
                    return;
                }
                Utils.showAlert(getActivity(), e.getMessage() + "");
            }
        });
    }

    /**
     * Loads the meal list stored under the fixed code, then chains
     * getDefaultMealList_LogedInDayCare to add the logged-in daycare's own meals. The chained load
     * runs after success, after an empty result, after a failed task and after onFailure. It does
     * not run after the early returns for a null result.
     */
    private void getDefaultMealList() {

        FirebaseFirestore.getInstance().collection("default_meal_list")
                .whereEqualTo("daycare_code", "1234")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            } else if (task.getResult().isEmpty()) {
                                // An empty default list clears the display and chains the
                                // daycare's own meals. Returning here skips the chained call at
                                // the end, so that load runs once.
                                mDisplayStudentsList.clear();
                                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                                getDefaultMealList_LogedInDayCare();
                                return;
                            } else if (task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {

                                // Documents null or empty despite a non-empty result: returns
                                // without chaining.
                                return;
                            }
                            // Clearing here drops meals from any earlier load before rebuilding.
                            mDisplayStudentsList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Food mealList = new Food(documentSnapshot.getData());
                                // Marks the meal selected and records it in the map when its id
                                // matches any preselected meal.
                                if (studentsListBundle.size() > 0) {
                                    for (int i = 0; i < studentsListBundle.size(); i++) {
                                        if (studentsListBundle.get(i).getMealId().equals(mealList.getMealId())) {
                                            mealList.setSelected(true);
                                            mSelectedFoodMap.put(mealList.getMealId(), mealList);

                                        }

                                    }


                                }

                                // contains relies on Food's equals, so a meal equal to one already
                                // listed is not added twice.
                                if (!mDisplayStudentsList.contains(mealList)) {
                                    mDisplayStudentsList.add(mealList);

                                }


                            }
                            // The walk runs over a copy, so removing from mDisplayStudentsList
                            // does not shift the indexes being walked. Example: shown [A id1, B
                            // id2, C id3] with hidden [id2] removes B and leaves [A, C].
                            ArrayList<Food> removelist = new ArrayList<>();
                            removelist.clear();
                            removelist.addAll(mDisplayStudentsList);
                            if (removeFoodItemsList.size() > 0 && removelist.size() > 0) {
                                for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                    for (int j = 0; j < removelist.size(); j++) {
                                        if (removelist.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                            mDisplayStudentsList.remove(removelist.get(j));

                                        }
                                    }
                                }

                            }
                            if (mDisplayStudentsList.size() > 0) {
                                // Names are compared after capitalizeFully, so letter case does
                                // not split the order. Plain compareTo puts "Banana" before
                                // "apple" because 'B' sorts before 'a'; after capitalizing,
                                // "Apple" comes before "Banana".
                                Collections.sort(mDisplayStudentsList, new Comparator<Food>() {
                                    @Override
                                    public int compare(Food first, Food second) {
                                        return (WordUtils.capitalizeFully((first.getMealName())).compareTo(WordUtils.capitalizeFully(second.getMealName())));
                                    }
                                });
                                textNoData.setVisibility(View.GONE);
                                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();

                            } else {
                                // With nothing left to show, only the empty-state text is switched
                                // on; the adapter is not notified here.
                                if (textNoData != null) {
                                    textNoData.setVisibility(View.VISIBLE);
                                }
                            }


                        } else {

                            if (textNoData != null) {
                                textNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        getDefaultMealList_LogedInDayCare();
                    }

                })

                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (textNoData != null) {
                            textNoData.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        getDefaultMealList_LogedInDayCare();
                    }
                });


    }

    /**
     * Loads the meals stored under the logged-in daycare's code and appends them to the list the
     * default load built, without clearing it, so both sets are shown together. Matching against
     * studentsListBundle, dropping hidden ids and sorting then run again over the combined list.
     * An empty result returns and leaves the default meals on screen. A failure shows the
     * empty-state text and, when attached, an alert with the error message.
     */
    private void getDefaultMealList_LogedInDayCare() {

        FirebaseFirestore.getInstance().collection("default_meal_list")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            } else if (task.getResult().isEmpty()) {

                                return;
                            } else if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals("")) {
                                return;
                            }
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Food mealList = new Food(documentSnapshot.getData());
                                if (studentsListBundle.size() > 0) {
                                    for (int i = 0; i < studentsListBundle.size(); i++) {
                                        if (studentsListBundle.get(i).getMealId().equals(mealList.getMealId())) {
                                            mealList.setSelected(true);
                                            mSelectedFoodMap.put(mealList.getMealId(), mealList);

                                        }

                                    }


                                }

                                // Skips meals equal to ones the default load already added.
                                if (!mDisplayStudentsList.contains(mealList)) {
                                    mDisplayStudentsList.add(mealList);

                                }
                            }
                            ArrayList<Food> removelist = new ArrayList<>();
                            removelist.clear();
                            removelist.addAll(mDisplayStudentsList);
                            if (removeFoodItemsList.size() > 0 && removelist.size() > 0) {
                                for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                    for (int j = 0; j < removelist.size(); j++) {
                                        if (removelist.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                            mDisplayStudentsList.remove(removelist.get(j));

                                        }
                                    }
                                }

                            }
                            // The sort covers the combined list, so default and daycare meals
                            // interleave by name.
                            if (mDisplayStudentsList.size() > 0) {
                                Collections.sort(mDisplayStudentsList, new Comparator<Food>() {
                                    @Override
                                    public int compare(Food first, Food second) {
                                        return (WordUtils.capitalizeFully((first.getMealName())).compareTo(WordUtils.capitalizeFully(second.getMealName())));
                                    }
                                });
                                textNoData.setVisibility(View.GONE);
                                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();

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
                })


                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (textNoData != null) {
                            textNoData.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                });

    }

    /**
     * A vertical list with default item animations; the adapter is created last.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    private void setAdapter() {
        // Created once; later loads change mDisplayStudentsList in place and call
        // notifyDataSetChanged instead of building a new adapter.
        selectedChildrenForMultipleMessagesAdapter = new SelectedFoodListingAdapter(getActivity(), mDisplayStudentsList, studentsListBundle);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);
        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<Food>() {
            @Override
            public void onItemClick(Food data, int position) {
                // The flag flips first, but map membership decides the end state. A meal in the
                // map is removed, and a meal absent from the map is forced to selected and added.
                // Example: selected=false and absent becomes true and added; selected=true and
                // present becomes false and removed.
                data.setSelected(!data.isSelected());
                if (mDisplayStudentsList.contains(data)) {
                    int index = mDisplayStudentsList.indexOf(data);
                    mDisplayStudentsList.set(index, data);
                }
                // Redraws only the clicked row, passing the meal as payload.
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, data);
                if (mSelectedFoodMap.containsKey(data.getMealId())) {
                    mSelectedFoodMap.remove(data.getMealId());
                } else {
                    data.setSelected(true);
                    mSelectedFoodMap.put(data.getMealId(), data);
                }
            }
        });
    }

    private void showAlert(String message) {
        if (getActivity() != null) {
            new Alert(getActivity(), message).show();
        }
    }

    /**
     * Must be set for Done to dismiss the dialog and for the delete flow to report its selection.
     */
    public void setOnDoneClickListener(
            OnDoneClickFoodListener<HashMap<String, Food>> onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }
}
