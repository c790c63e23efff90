/*
 * Shows a dialog where the user picks meals on two tabs. The first tab lists today's meals, taken
 * from food announcements for one room. The second tab lists food items loaded from Firestore. The
 * segmented control swaps a single RecyclerView between two adapters and reloads that tab's data,
 * and tapping a row toggles an entry in a selection map keyed by meal id. The food-item tab loads
 * through a chain of three asynchronous queries: the daycare record supplies meal ids to hide,
 * then a shared default list and the logged-in daycare's own list are merged into one display
 * list. When a listener is registered, the done buttons pass the active tab's selected entries to
 * it and close the dialog; the add and delete buttons open child dialogs whose results change the
 * preselected foods and trigger a reload.
 */
package com.evvotec.childjournal.controllers.home.fragments;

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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDeleteFoodItemsAddEditAnnouncement;
import com.evvotec.childjournal.app.interfaces.OnDoneClickFoodListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickFoodLocalListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerAddFood;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogAddFoodItem;
import com.evvotec.childjournal.controllers.home.DialogDeleteFoodListing;
import com.evvotec.childjournal.controllers.home.adapters.SelectedFoodActivityListingAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SelectedFoodListingAdapter;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Food;
import com.evvotec.childjournal.model.FoodLocal;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

/**
 * A BaseDialogFragment whose host activity must implement OnFragmentInteraction. All selection and
 * list state is kept in the instance fields below and is shared by the click handlers and the
 * Firestore callbacks.
 */
public class DialogFoodListingActvity extends BaseDialogFragment {

    public static final String TAG = DialogFoodListingActvity.class.getSimpleName();
    /**
     * Clear button for the search box; onTextChanged keeps it visible only while the search text
     * is non-empty.
     */
    @BindView(R.id.img_cross)
    ImageView imgCross;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * One empty-state label for both tabs; each tab sets its text, and each load sets its
     * visibility from whether the resulting list has entries.
     */
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    /**
     * One list view for both tabs; every tab switch installs a new layout manager and a new
     * adapter on it.
     */
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    /**
     * Food-item tab controls; shown only after segment 1 is pressed.
     */
    @BindView(R.id.items_layout)
    LinearLayout items_layout;
    /**
     * Today-tab controls; shown for segment 0 and hidden for segment 1.
     */
    @BindView(R.id.todays_layout)
    LinearLayout todays_layout;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.item_search_layout)
    LinearLayout item_search_layout;
    UserSession userSession;
    Bundle bundle;
    /**
     * Rows for the today tab, built from announcement text. The today adapter reads this list, so
     * it is changed in place and then followed by a notify call.
     */
    ArrayList<FoodLocal> mDisplayStudentsList = new ArrayList<>();
    /**
     * Food items picked on the food-item tab, keyed by meal id. Filled by taps and by preselection
     * during loads, and rebuilt after a deletion.
     */
    private HashMap<String, Food> mSelectedFoodMap = new HashMap<>();
    /**
     * Today-tab picks keyed by meal id; an entry is present only while its row is toggled on.
     */
    private HashMap<String, FoodLocal> mSelectedStudentsMap = new HashMap<>();
    private SelectedFoodActivityListingAdapter selectedChildrenForMultipleMessagesAdapter;
    /**
     * Receives the today-tab selection; while it is null, the today done button neither reports
     * nor dismisses.
     */
    private OnDoneClickFoodLocalListener<HashMap<String, FoodLocal>> onDoneClickListener;
    /**
     * Receives the food-item selection from the done button and also after a deletion; while it is
     * null, the done button does nothing.
     */
    private OnDoneClickFoodListener<HashMap<String, Food>> onDoneItemsClickListener;
    /**
     * Passed to the today adapter as its second list; cleared whenever the add-food dialog returns
     * a result.
     */
    private ArrayList<FoodLocal> studentsListBundle = new ArrayList<>();
    private ArrayList<Food> itemsListBundle = new ArrayList<>();
    private OnDeleteFoodItemsAddEditAnnouncement<ArrayList<Food>> onDeleteFoodItemsAddEditAnnouncement;
    /**
     * Meal ids the daycare record marks as hidden; replaced by each daycare document and filtered
     * out of both tabs' lists.
     */
    private ArrayList<String> removeFoodItemsList = new ArrayList<>();
    /**
     * Room whose announcements feed the today tab; when it stays empty or null, getAnnouncements
     * skips its query.
     */
    private String mRoomId = "";
    /**
     * Food-item adapter; the search box filters through it, and the loads refresh it.
     */
    private SelectedFoodListingAdapter selectedFoodListingAdapter;

    /**
     * Food-item rows merged from the default and daycare meal queries; cleared at the start of the
     * default-list load and appended to by the daycare-list load.
     */
    ArrayList<Food> mDisplayItemsList = new ArrayList<>();
    /**
     * Foods returned by the add dialog; any loaded food-item row with a matching meal id is marked
     * selected and stored in mSelectedFoodMap.
     */
    private ArrayList<Food> mItemsListBundle = new ArrayList<>();
    SegmentedButtonGroup segmentedFoodButtonGroup;

    public DialogFoodListingActvity() {
        // Required empty public constructor
    }


    /**
     * @return A new instance of fragment DialogFoodListingActvity.
     */
    public static DialogFoodListingActvity newInstance(Object bundle) {
        // The argument is cast to Bundle, so any other non-null type throws ClassCastException;
        // null leaves the fragment without arguments, and mRoomId then stays empty.
        DialogFoodListingActvity fragment = new DialogFoodListingActvity();
        fragment.setArguments((Bundle) bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_food_listing_activityt, container, false);
        // Removing the title must happen before the dialog's content is set, so it is requested
        // here while the view is only being inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first because every listener and load below reads the injected views.
        ButterKnife.bind(this, view);
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        // A missing key makes getString return null; getAnnouncements checks for both null and
        // empty before it queries.
        if (getArguments() != null)
            mRoomId = getArguments().getString("bundle_key_room_id");

        // The segmented group is looked up by hand rather than injected; position 0 is the today
        // tab and position 1 the food-item tab.
        segmentedFoodButtonGroup = (SegmentedButtonGroup) view.findViewById(R.id.segmentedFoodButtonGroup);
        segmentedFoodButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // Each press creates a new today adapter and reruns the announcement query, which
                // appends to mDisplayStudentsList and skips rows that contains already finds.
                if (position == 0) {
                    items_layout.setVisibility(View.GONE);
                    item_search_layout.setVisibility(View.GONE);
                    todays_layout.setVisibility(View.VISIBLE);

                    textNoData.setText(getString(R.string.you_do_not_have_any_meals_planned_for_today));
                    initRecyclerView();
                    getAnnouncements();
                }
                // Each press creates a new food-item adapter over the existing mDisplayItemsList
                // and restarts the daycare query chain.
                if (position == 1) {
                    items_layout.setVisibility(View.VISIBLE);
                    item_search_layout.setVisibility(View.VISIBLE);
                    todays_layout.setVisibility(View.GONE);
                    textNoData.setText(getString(R.string.no_food_items_available));
                    initItemsRecyclerView();
                    getDayCareInfo();
                }
            }
        });

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged, which hides the cross again and
                // filters with an empty string.
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                selectedFoodListingAdapter.notifyDataSetChanged();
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
                // Filtering goes through the food-item adapter's Filter, so typing affects only
                // the food-item list.
                selectedFoodListingAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first load fills the today tab; the food-item data loads only after segment 1 is
        // pressed.
        initRecyclerView();
        getAnnouncements();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity for the loading helper, so a context that is not an
        // Activity throws ClassCastException before the interface check runs.
        mLoadingUtils = new LoadingUtils(((Activity) context));
        // Hosts that lack OnFragmentInteraction fail at attach time with a RuntimeException, not
        // later at first use.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = ((OnFragmentInteraction) context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    /**
     * Four buttons share one handler. Each branch reads a selection map and keeps only the entries
     * whose selected flag is still set, since a flag can be cleared while its map entry remains.
     */
    @OnClick({R.id.todays_txt_done, R.id.img_delete, R.id.img_add_food_item, R.id.txt_done})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_delete:
                // Gathers the selected foods for the delete dialog; when none are selected, a null
                // bundle is passed instead of an empty list.
                ArrayList<Food> arrayList_Food = new ArrayList<>();
                Iterator it = mSelectedFoodMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                    String key_mealId = (String) pair.getKey();
                    Food foodLocal = (Food) pair.getValue();
                    if (foodLocal.isSelected()) {
                        arrayList_Food.add(foodLocal);
                    }
                }
                Bundle bundle = null;
                if (arrayList_Food.size() > 0) {
                    bundle = new Bundle();
                    bundle.putSerializable("bundle_key_foood_list", arrayList_Food);

                }
                OpenDeleteFoodItemDialogFragment(bundle);
                break;
            case R.id.img_add_food_item:

                // The add dialog receives the same selected foods, or a null bundle when none are
                // selected.
                ArrayList<Food> arrayList_Food_new = new ArrayList<>();
                Iterator it_new = mSelectedFoodMap.entrySet().iterator();
                while (it_new.hasNext()) {
                    Map.Entry pair = (Map.Entry) it_new.next();
                    System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                    String key_mealId = (String) pair.getKey();
                    Food foodLocal = (Food) pair.getValue();
                    if (foodLocal.isSelected()) {
                        arrayList_Food_new.add(foodLocal);
                    }
                }
                Bundle bundle_new = null;
                if (arrayList_Food_new.size() > 0) {
                    bundle_new = new Bundle();
                    bundle_new.putSerializable("bundle_key_foood_list", arrayList_Food_new);

                }
                OpenAddFoodItemDialogFragment(bundle_new);
                break;
            case R.id.todays_txt_done:
                // The today-tab result goes into a new map, so later taps that change
                // mSelectedStudentsMap do not change the map the listener received.
                HashMap<String, FoodLocal> foodLocals_done = new HashMap<>();
                Iterator it_done = mSelectedStudentsMap.entrySet().iterator();
                while (it_done.hasNext()) {
                    Map.Entry pair = (Map.Entry) it_done.next();
                    System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                    String key_mealId = (String) pair.getKey();
                    FoodLocal foodLocal = (FoodLocal) pair.getValue();
                    if (foodLocal.isSelected()) {
                        foodLocals_done.put(key_mealId, foodLocal);
                    }
                }
                // With no listener registered, the dialog stays open and nothing is reported.
                if (onDoneClickListener != null) {
                    onDoneClickListener.onDoneClick(foodLocals_done);
                    dismiss();
                }

                break;
            case R.id.txt_done:
                // Builds a new map of the selected food items in the same way as the today branch,
                // so the listener gets a copy of the keys rather than the live field.
                HashMap<String, Food> foodLocals_items = new HashMap<>();
                Iterator it_items = mSelectedFoodMap.entrySet().iterator();
                while (it_items.hasNext()) {
                    Map.Entry pair = (Map.Entry) it_items.next();
                    System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                    String key_mealId = (String) pair.getKey();
                    Food foodLocal = (Food) pair.getValue();
                    if (foodLocal.isSelected()) {
                        foodLocals_items.put(key_mealId, foodLocal);
                    }
                }
                if (onDoneItemsClickListener != null) {
                    onDoneItemsClickListener.onDoneClick(foodLocals_items);
                    dismiss();
                }

                break;
        }
    }

    /**
     * Installs a new layout manager and then the today adapter; called on creation and on every
     * press of segment 0.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Same setup as initRecyclerView, but with the food-item adapter; called on every press of
     * segment 1.
     */
    private void initItemsRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setItemsAdapter();
    }

    /**
     * The today adapter reads mDisplayStudentsList and studentsListBundle, so later changes to
     * those lists appear after a notify call.
     */
    private void setAdapter() {
        selectedChildrenForMultipleMessagesAdapter = new SelectedFoodActivityListingAdapter(getActivity(), mDisplayStudentsList, studentsListBundle);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);
        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<FoodLocal>() {
            @Override
            public void onItemClick(FoodLocal item, int position) {
                // Each tap toggles state in two places, the row flag and the map. First tap on a
                // cleared row: the flag becomes true, the id is absent, so the flag is forced true
                // and the row is added. Second tap: the flag becomes false and the id is removed.
                item.setSelected(!item.isSelected());
                if (mDisplayStudentsList.contains(item)) {
                    int index = mDisplayStudentsList.indexOf(item);
                    mDisplayStudentsList.set(index, item);
                }
                // The item is passed as the change payload so only this row is rebound.
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, item);

                if (mSelectedStudentsMap.containsKey(item.getMealId())) {
                    mSelectedStudentsMap.remove(item.getMealId());
                } else {
                    item.setSelected(true);
                    mSelectedStudentsMap.put(item.getMealId(), item);
                }
            }
        });
    }

    private void setItemsAdapter() {
        // The food-item adapter gets mItemsListBundle as its second list, so it can see the foods
        // returned by the add dialog.
        selectedFoodListingAdapter = new SelectedFoodListingAdapter(getActivity(), mDisplayItemsList, mItemsListBundle);
        rvCategoryList.setAdapter(selectedFoodListingAdapter);
        selectedFoodListingAdapter.setOnItemClickListener(new OnItemClickListener<Food>() {
            @Override
            public void onItemClick(Food item, int position) {
                // Rows that a load has already preselected are in mSelectedFoodMap with the flag
                // set, so their first tap clears the flag and removes the entry, the same as a
                // second tap on a row picked by hand.
                item.setSelected(!item.isSelected());
                if (mDisplayItemsList.contains(item)) {
                    int index = mDisplayItemsList.indexOf(item);
                    mDisplayItemsList.set(index, item);
                }
                selectedFoodListingAdapter.notifyItemChanged(position, item);

                if (mSelectedFoodMap.containsKey(item.getMealId())) {
                    mSelectedFoodMap.remove(item.getMealId());
                } else {
                    item.setSelected(true);
                    mSelectedFoodMap.put(item.getMealId(), item);
                }
            }
        });
    }

    /**
     * Set by the host before the user presses the today done button; only one listener is kept,
     * and a later call replaces it.
     */
    public void setOnDoneClickListener(OnDoneClickFoodLocalListener<HashMap<String, FoodLocal>> onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }

    /**
     * Also called after a deletion, with the live selection map rather than a copy.
     */
    public void setOnDoneItemClickListener(OnDoneClickFoodListener<HashMap<String, Food>> onDoneItemsClickListener) {
        this.onDoneItemsClickListener = onDoneItemsClickListener;
    }

    /**
     * Opens the add-food dialog on the activity's fragment manager; getActivity must be non-null
     * when this runs.
     */
    private void OpenAddFoodItemDialogFragment(Bundle bundle_new) {
        DialogAddFoodItem dialogAddFoodItem = DialogAddFoodItem.newInstance(bundle_new);
        dialogAddFoodItem.show(getActivity().getSupportFragmentManager(), "");
        dialogAddFoodItem.setOnDoneClickListenerAddFoodItem(new OnDoneClickListenerAddFood<ArrayList<Food>>() {
            @Override
            public void onDoneClick(ArrayList<Food> selectedChildList) {
                // The returned foods are appended to mItemsListBundle without removing earlier
                // entries, then the whole food-item chain reruns so matching rows come back
                // selected.
                studentsListBundle.clear();
                ArrayList<Food> studentsList = new ArrayList<>();
                studentsList.addAll(selectedChildList);
                mItemsListBundle.addAll(studentsList);
                getDayCareInfo();
            }
        });

    }

    /**
     * Opens the delete dialog and, on its result, shrinks the preselected foods and reloads.
     * Example: preselected A, B, C and a result of B leave A and C in mItemsListBundle and in the
     * rebuilt map.
     */
    private void OpenDeleteFoodItemDialogFragment(Bundle bundle_new) {
        DialogDeleteFoodListing dialogDeleteFoodListing = DialogDeleteFoodListing.newInstance(bundle_new);
        dialogDeleteFoodListing.show(getActivity().getSupportFragmentManager(), "");
        dialogDeleteFoodListing.setOnDoneClickListenerAddFoodItem(new OnDoneClickListenerAddFood<ArrayList<Food>>() {
            @Override
            public void onDoneClick(ArrayList<Food> selectedChildList) {

                ArrayList<Food> studentsList = new ArrayList<>();
                studentsList.addAll(selectedChildList);

                // Matching uses List.contains and remove, so it depends on Food equality rather
                // than on comparing meal ids.
                if (mItemsListBundle.size() > 0 && studentsList.size() > 0) {
                    for (int i = 0; i < studentsList.size(); i++) {
                        Food foodLocal = studentsList.get(i);
                        if (mItemsListBundle.contains(foodLocal)) {
                            mItemsListBundle.remove(foodLocal);
                        }
                    }
                }

                // The map is rebuilt only from the remaining preselected foods whose flag is set,
                // which drops picks made by tapping food-item rows until the reload marks matches
                // again.
                mSelectedFoodMap.clear();
                if (mItemsListBundle.size() > 0) {
                    for (Food local : mItemsListBundle) {
                        if (local.isSelected()) {
                            mSelectedFoodMap.put(local.getMealId(), local);
                        }
                    }
                }

                getDayCareInfo();
                // Unlike the done button, this reports without dismissing, and it passes the live
                // map, which the reload started just above can still add to.
                if (onDoneItemsClickListener != null) {
                    onDoneItemsClickListener.onDoneClick(mSelectedFoodMap);
                }
            }
        });

    }

    /**
     * Does nothing once the fragment is detached, because there is no activity to host the alert.
     */
    private void showAlert(String message) {
        if (getActivity() != null)
            new Alert(getActivity(), message).show();
    }

    /**
     * First step of the food-item chain: finds the daycare record by the logged-in user's daycare
     * code, takes its hidden meal ids and starts the default-list query once for each matching
     * document.
     */
    private void getDayCareInfo() {


        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // A null result, an empty result or a missing document list ends the
                            // chain here, leaving the list and the empty label as they were.
                            if (task.getResult() == null) {
                                return;
                            }
                            if (task.getResult().isEmpty()) {
                                return;
                            }
                            if (task.getResult().getDocuments() == null) {
                                return;
                            }
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                DayCare daycare = new DayCare(doc.getData());
                                // Each document replaces the hidden-id list. With several matches,
                                // every chain started here reads the list assigned last, because
                                // their callbacks run after this loop ends.
                                removeFoodItemsList.clear();
                                removeFoodItemsList = daycare.getRemoveMeal();
                                getDefaultMealList();
                            }
                        } else {
                            if ((getActivity() == null)) {
                                return;
                            }
                            Utils.showAlert(getActivity(), getActivity().getString(R.string.something_went_wrong));

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Code 7 is Firestore's permission-denied status and opens the dedicated
                        // dialog; any other failure shows the exception message.
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Second step: loads the shared meal list stored under a fixed daycare code and rebuilds
     * mDisplayItemsList from it. It then continues to the daycare-specific query, except when the
     * result or its document list is null.
     */
    private void getDefaultMealList() {

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("default_meal_list")
                .whereEqualTo("daycare_code", "1234")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }
                            // An empty result clears the list and still chains the load of the
                            // logged-in daycare's list before returning.
                            if (task.getResult().isEmpty()) {
                                mDisplayItemsList.clear();
                                selectedFoodListingAdapter.notifyDataSetChanged();
                                getDefaultMealList_LogedInDayCare();
                                return;
                            }
                            if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals("")) {
                                return;
                            }
                            // The list is cleared only here, so the later daycare query appends to
                            // a list that starts with these default meals.
                            mDisplayItemsList.clear();

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                Food local = new Food(doc.getData());
                                // Preselection: every loaded row whose meal id matches a food from
                                // the add dialog is flagged and stored in mSelectedFoodMap,
                                // replacing any earlier object under that id.
                                if (mItemsListBundle.size() > 0) {
                                    for (int j = 0; j < mItemsListBundle.size(); j++) {
                                        Food foodSelect = mItemsListBundle.get(j);
                                        if (foodSelect.getMealId().equals(local.getMealId())) {
                                            local.setSelected(true);
                                            mSelectedFoodMap.put(local.getMealId(), local);
                                        }
                                    }
                                }

                                // A row already present, judged by Food equality, is not added
                                // twice.
                                if (!mDisplayItemsList.contains(local)) {
                                    mDisplayItemsList.add(local);
                                }
                            }


                            // Removal scans a copy, so deleting from mDisplayItemsList does not
                            // shift the indices being scanned. Example: rows a, b, c with hidden
                            // ids [b] leave a and c.
                            ArrayList<Food> mCopiedList = new ArrayList<>();
                            mCopiedList.clear();
                            mCopiedList.addAll(mDisplayItemsList);

                            if (removeFoodItemsList.size() > 0 && mCopiedList.size() > 0) {
                                for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                    for (int j = 0; j < mCopiedList.size(); j++) {
                                        if (mCopiedList.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                            mDisplayItemsList.remove(mCopiedList.get(j));
                                        }
                                    }
                                }
                            }

                            // Only a non-empty list hides the label and redraws the adapter; an
                            // empty list just shows the label.
                            if (mDisplayItemsList.size() > 0) {
                                textNoData.setVisibility(View.GONE);
                                selectedFoodListingAdapter.notifyDataSetChanged();
                            } else {
                                if (textNoData != null)
                                    textNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (textNoData != null)
                                textNoData.setVisibility(View.VISIBLE);
                        }
                        // Reached after both a successful and an unsuccessful task, so the daycare
                        // list is still queried when the default query fails without an exception.
                        getDefaultMealList_LogedInDayCare();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // After an exception, the chain continues only when the user taps Ok; a
                        // detached fragment ends it without an alert.
                        if (textNoData != null)
                            textNoData.setVisibility(View.VISIBLE);
                        if ((getActivity() == null)) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Child Journal");
                        builder.setMessage("" + e.getMessage());
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDefaultMealList_LogedInDayCare();
                            }
                        });
                        builder.create();
                        builder.show();

                    }
                });

    }

    /**
     * Last step: appends the logged-in daycare's own meals to the default ones, with the same
     * preselection and hidden-id filtering, and does not clear the list first.
     */
    private void getDefaultMealList_LogedInDayCare() {

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("default_meal_list")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }
                            // An empty result returns before any notify, so the rows from the
                            // default query stay as already shown.
                            if (task.getResult().isEmpty()) {
                                return;
                            }
                            if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals("")) {
                                return;
                            }

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                Food local = new Food(doc.getData());
                                if (mItemsListBundle.size() > 0) {
                                    for (int j = 0; j < mItemsListBundle.size(); j++) {
                                        Food foodSelect = mItemsListBundle.get(j);
                                        if (foodSelect.getMealId().equals(local.getMealId())) {
                                            local.setSelected(true);
                                            mSelectedFoodMap.put(local.getMealId(), local);
                                        }
                                    }
                                }

                                if (!mDisplayItemsList.contains(local)) {
                                    mDisplayItemsList.add(local);
                                }
                            }


                            ArrayList<Food> mCopiedList = new ArrayList<>();
                            mCopiedList.clear();
                            mCopiedList.addAll(mDisplayItemsList);

                            // Hidden ids are applied again over the merged list, so a hidden meal
                            // is removed whichever of the two queries supplied it.
                            if (removeFoodItemsList.size() > 0 && mCopiedList.size() > 0) {
                                for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                    for (int j = 0; j < mCopiedList.size(); j++) {
                                        if (mCopiedList.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                            mDisplayItemsList.remove(mCopiedList.get(j));
                                        }
                                    }
                                }
                            }

                            if (mDisplayItemsList.size() > 0) {
                                textNoData.setVisibility(View.GONE);
                                selectedFoodListingAdapter.notifyDataSetChanged();
                            } else {
                                if (textNoData != null)
                                    textNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (textNoData != null)
                                textNoData.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        if (textNoData != null)
                            textNoData.setVisibility(View.VISIBLE);
                        if ((getActivity() == null)) {
                            return;
                        }
                        // Same permission-denied handling as the daycare query; other errors show
                        // their message, and the chain ends here.
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }

                    }
                });

    }


    /**
     * Builds today's meal rows from food-category announcements for this daycare whose start time
     * lies in today's window and whose rooms include mRoomId; it runs only when a room id is set.
     */
    private void getAnnouncements() {
        if (mRoomId != null && !mRoomId.equals("")) {
            String todayDate = getUTCTodayDate();
            long date_start = 0;
            long date_end = 0;

            try {
                // Example window: a start of 1,000,000 ms gives an end of 87,340,000 ms. If
                // parsing fails, both bounds stay 0, so only announcements stamped exactly 0 can
                // match.
                date_start = Utils.convertStrDateToMillis(todayDate, "MM/dd/yyyy HH:mm:ss");
                date_end = date_start + 86340000;// 23 hours 59 minutes

            } catch (ParseException e) {
                e.printStackTrace();
            }

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection("admin_announcements")
                    .whereEqualTo("category_slug", Constants.CAT_3)
                    .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                    .whereGreaterThanOrEqualTo("event_start_millis", date_start)
                    .whereLessThanOrEqualTo("event_start_millis", date_end)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // An unsuccessful, null or empty result takes the else branch, which
                            // only shows the empty label and leaves existing rows in place.
                            if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().equals("") && task.getResult().getDocuments().size() > 0) {

                                if (task.getResult() == null) {
                                    return;
                                }
                                if (task.getResult().isEmpty()) {
                                    return;
                                }
                                ArrayList<Announcement> list = new ArrayList<>();
                                list.clear();
                                AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));

                                for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                    Announcement announcement = new Announcement(doc.getData());
                                    // Only announcements whose selected rooms contain mRoomId
                                    // contribute meals.
                                    if (announcement.getSelectRoomsId().contains(mRoomId)) {
                                        list.add(announcement);
                                    }
                                }
                                // Each announcement holds a comma-separated list of meal names
                                if (list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        Announcement announcement = list.get(i);

                                        if (announcement.getAnnouncement() != null && !announcement.getAnnouncement().equals("")) {
                                            String foodItems = announcement.getAnnouncement();

                                            // Each comma-separated piece becomes a row whose id is
                                            // the announcement index followed by the piece index;
                                            // for example, the third piece of the second kept
                                            // announcement gets id "12". Pieces are not trimmed,
                                            // so "Rice, Beans" gives "Rice" and " Beans".
                                            List<String> foodItemsList = Arrays.asList(foodItems.split(","));
                                            ArrayList<String> arrayList = new ArrayList<>(foodItemsList);
                                            for (int j = 0; j < arrayList.size(); j++) {
                                                FoodLocal foodLocal = new FoodLocal();
                                                foodLocal.setMealId(String.valueOf(i) + String.valueOf(j));
                                                foodLocal.setMealName(arrayList.get(j));
                                                if (!mDisplayStudentsList.contains(foodLocal)) {
                                                    mDisplayStudentsList.add(foodLocal);
                                                }
                                            }

                                        }
                                    }
                                }


                                ArrayList<FoodLocal> mCopiedList = new ArrayList<>();
                                mCopiedList.clear();
                                mCopiedList.addAll(mDisplayStudentsList);

                                // Hidden daycare ids are compared with these generated index ids.
                                // The hidden list starts empty and is filled only by a food-item
                                // load, so the first today load removes nothing.
                                if (removeFoodItemsList.size() > 0 && mCopiedList.size() > 0) {
                                    for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                        for (int j = 0; j < mCopiedList.size(); j++) {
                                            if (mCopiedList.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                                mDisplayStudentsList.remove(mCopiedList.get(j));
                                            }
                                        }
                                    }
                                }

                                if (mDisplayStudentsList.size() > 0) {
                                    // Names are compared after capitalizeFully, which lowercases
                                    // each word and then capitalizes its first letter, so "APPLE
                                    // pie" and "apple Pie" both compare as "Apple Pie" and letter
                                    // case does not affect the order.
                                    Collections.sort(mDisplayStudentsList, new Comparator<FoodLocal>() {
                                        @Override
                                        public int compare(FoodLocal obj1, FoodLocal obj2) {
                                            return WordUtils.capitalizeFully(obj1.getMealName()).compareTo(WordUtils.capitalizeFully(obj2.getMealName()));
                                        }
                                    });
                                    textNoData.setVisibility(View.GONE);
                                    selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                                } else {
                                    if (textNoData != null)
                                        textNoData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (textNoData != null)
                                    textNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Shows the empty label first, then, if still attached, either the permission
                    // dialog for code 7 or the exception message.
                    mLoadingUtils.hide();
                    if (textNoData != null)
                        textNoData.setVisibility(View.VISIBLE);
                    if ((getActivity() == null)) {
                        return;
                    }
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Formats with the same pattern that getAnnouncements parses, so changing one pattern means
     * changing the other; the query window starts at whatever time this string holds.
     */
    private String getUTCTodayDate() {
        return Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
    }

}
