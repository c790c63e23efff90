/*
 * Shows a dialog that lists domains with their milestones for one age group, read from Firestore
 * for the logged-in user's daycare code, and hands back the milestones the user marks as selected.
 * onViewCreated loads the preselected milestones from the arguments, builds the list and starts
 * with the "infants" age group. getDomains fetches the domains, then subjectsIterable and
 * getLeasons query milestones one domain at a time, each callback starting the next query, and the
 * finished rows reach the adapter in one addAll. Child clicks toggle entries in mMileStonesList,
 * and the done button passes those whose selected flag is set to the listener registered through
 * setOnDoneClickListener. A second group of methods loads meal entries from the default and
 * daycare-specific meal lists into a separate adapter, dropping meal ids the daycare has removed.
 */
package com.evvotec.childjournal.controllers.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnChildItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerCategoriesListing;
import com.evvotec.childjournal.app.interfaces.OnDoneClickMileStonesListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.DomainViseMileStonesListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SelectedCoursesListingAdapter;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.Courses;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.DomainViseMileStonessListing;
import com.evvotec.childjournal.model.Domains;
import com.evvotec.childjournal.model.MileStones;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Create through newInstance and register setOnDoneClickListener before done is pressed; without a
 * listener the done button leaves the dialog open.
 */
public class DialogDomainListing extends BaseDialogFragment {
    public static final String TAG = DialogDomainListing.class.getSimpleName();
    private OnFragmentInteraction mOnFragmentInteraction;
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    Bundle bundle;
    UserSession userSession;
    private SelectedCoursesListingAdapter selectedChildrenForMultipleMessagesAdapter;
    /**
     * Meal entries shown by the meal adapter; filled by the two meal-list loads and trimmed of
     * removed meal ids after each one.
     */
    ArrayList<Courses> mDisplayStudentsList = new ArrayList<>();
    /**
     * Selected meals keyed by meal id, so one meal holds at most one entry; filled on load from
     * studentsListBundle matches and toggled by item clicks.
     */
    private HashMap<String, Courses> mSelectedStudentsMap = new HashMap<>();
    /**
     * Meals treated as preselected: any loaded meal whose id matches one here starts selected.
     */
    private ArrayList<Courses> studentsListBundle = new ArrayList<>();
    /**
     * Milestones passed in under bundle_key_milesone; a loaded milestone with a matching milestone
     * id starts selected.
     */
    private ArrayList<MileStones> mileSoneListBundle = new ArrayList<>();
    private OnDoneClickMileStonesListener<ArrayList<MileStones>> onDoneClickListener;
    /**
     * Meal ids the daycare has removed; replaced by the DayCare document's list in getDayCareInfo
     * and used to drop matching entries after each meal load.
     */
    private ArrayList<String> removeFoodItemsList = new ArrayList<>();
    public ArrayList<String> mRoomsList = new ArrayList<>();
    String sendToRoom = "Selected Rooms";
    private DomainViseMileStonesListAdapter subjectsViseLeasonsListAdapter;
    /**
     * Rows the domain adapter receives: domains with milestones first, then domains with none.
     */
    private ArrayList<DomainViseMileStonessListing> teacherListStudentVises = new ArrayList<>();
    /**
     * Rows collected during the per-domain milestone queries, copied into teacherListStudentVises
     * only after every domain has been handled.
     */
    private ArrayList<DomainViseMileStonessListing> teacherListStudentVisesLeasons = new ArrayList<>();
    /**
     * Cursor over subjectsArrayList; each subjectsIterable call advances it by one domain, so
     * getDomains must rebuild it before a new chain starts.
     */
    IterableList<Domains> iterableListForSubjects;
    IterableList<String> iterableListForrRooms;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    /**
     * Domains loaded for the daycare, with equal entries skipped.
     */
    ArrayList<Domains> subjectsArrayList = new ArrayList<>();
    @BindView(R.id.img_cross)
    ImageView imgCross;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.btn_done)
    Button btnDone;
    @BindView(R.id.img_filter)
    ImageView imgFilter;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    /**
     * Age groups currently chosen; the first one's name is the dialog title and each name is used
     * as the milestones age_group filter.
     */
    public ArrayList<Categories> categoriesArrayList = new ArrayList<>();
    /**
     * Milestones toggled by the user plus those passed in; the done button returns only those
     * whose selected flag is set.
     */
    ArrayList<MileStones> mMileStonesList = new ArrayList<>();

    /**
     * Reads the daycare documents matching the user's daycare code, takes each one's removed-meal
     * ids and starts a meal-list load for it. With several matching documents the removed list is
     * replaced and the meals reloaded once per document; with none, no meal load starts. The clear
     * acts on the previous list object before the reference is replaced by the daycare's own list.
     */
    private void getDayCareInfo() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                DayCare mDayCareData = new DayCare(document.getData());
                                removeFoodItemsList.clear();
                                removeFoodItemsList = mDayCareData.getRemoveMeal();
                                getDefaultMealList();
                            }
                        }
                    }
                });


    }

    /**
     * Loads every default meal entry, rebuilds mDisplayStudentsList from them and then chains to
     * the daycare-specific load, which appends to the same list. A null or empty result returns
     * early, before that chain call, so the daycare-specific entries are then not loaded from
     * here.
     */
    private void getDefaultMealList() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("default_meal_list")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) return;
                            if (task.getResult().isEmpty()) return;
                            if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals(""))
                                return;
                            // The list is cleared only in this load, so the daycare-specific load
                            // that follows adds to the default entries instead of replacing them.
                            mDisplayStudentsList.clear();

                            AppLogger.Logger.debug(TAG, "getRooms() " + "- DataSnapshot: " + task.toString());
                            for (DocumentSnapshot child : task.getResult().getDocuments()) {
                                Courses roomsModel = new Courses(child.getData());
                                // A meal whose id matches a preselected meal is flagged and
                                // recorded in the selection map under its meal id.
                                if (studentsListBundle.size() > 0) {
                                    for (int i = 0; i < studentsListBundle.size(); i++) {
                                        if (studentsListBundle.get(i).getMealId().equals(roomsModel.getMealId())) {
                                            roomsModel.setSelected(true);
                                            mSelectedStudentsMap.put(roomsModel.getMealId(), roomsModel);
                                        }
                                    }
                                }
                                if (!mDisplayStudentsList.contains(roomsModel)) {
                                    mDisplayStudentsList.add(roomsModel);
                                }
                            }
                            // Removal walks a copy so that removing from mDisplayStudentsList does
                            // not shift the indexes being scanned. For example, with displayed ids
                            // A, B, C and removed ids [B], the copy is scanned, B leaves the live
                            // list and A and C stay shown.
                            ArrayList<Courses> roomsModels = new ArrayList<>();
                            roomsModels.clear();
                            roomsModels.addAll(mDisplayStudentsList);
                            if (removeFoodItemsList.size() > 0 && roomsModels.size() > 0) {
                                for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                    for (int j = 0; j < roomsModels.size(); j++) {
                                        if (roomsModels.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                            mDisplayStudentsList.remove(roomsModels.get(j));
                                        }

                                    }
                                }
                            }
                            if (mDisplayStudentsList.size() > 0) {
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
                        // A complete listener fires for failed tasks as well as successful ones,
                        // so this call runs on both; only the early returns above skip it.
                        getDefaultMealList_LogedInDayCare();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (textNoData != null) {
                            textNoData.setVisibility(View.VISIBLE);
                        }
                        // Without an attached activity no alert is shown and the daycare-specific
                        // load is not started from this listener.
                        if (getActivity() == null) {
                            return;
                        }
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                        getDefaultMealList_LogedInDayCare();
                    }
                });

    }

    /**
     * Loads meal entries tagged with the user's daycare code and merges them into the list built
     * by getDefaultMealList without clearing it; entries already contained are skipped,
     * preselected ones are flagged, and removed meal ids are dropped again across the merged list.
     */
    private void getDefaultMealList_LogedInDayCare() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("default_meal_list")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) return;
                            if (task.getResult().isEmpty()) return;
                            if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals(""))
                                return;

                            AppLogger.Logger.debug(TAG, "getRooms() " + "- DataSnapshot: " + task.toString());
                            for (DocumentSnapshot child : task.getResult().getDocuments()) {
                                Courses roomsModel = new Courses(child.getData());
                                if (studentsListBundle.size() > 0) {
                                    for (int i = 0; i < studentsListBundle.size(); i++) {
                                        if (studentsListBundle.get(i).getMealId().equals(roomsModel.getMealId())) {
                                            roomsModel.setSelected(true);
                                            mSelectedStudentsMap.put(roomsModel.getMealId(), roomsModel);
                                        }
                                    }
                                }
                                if (!mDisplayStudentsList.contains(roomsModel)) {
                                    mDisplayStudentsList.add(roomsModel);
                                }
                            }
                            ArrayList<Courses> roomsModels = new ArrayList<>();
                            roomsModels.clear();
                            roomsModels.addAll(mDisplayStudentsList);
                            if (removeFoodItemsList.size() > 0 && roomsModels.size() > 0) {
                                for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                    for (int j = 0; j < roomsModels.size(); j++) {
                                        if (roomsModels.get(j).getMealId().equals(removeFoodItemsList.get(i))) {
                                            mDisplayStudentsList.remove(roomsModels.get(j));
                                        }

                                    }
                                }
                            }
                            if (mDisplayStudentsList.size() > 0) {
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
                        Utils.showAlert(getActivity(), e.getMessage());

                    }
                });
    }

    /**
     * Starts the domain and milestone load for one age group: shows the progress bar, reads the
     * daycare's domains and hands them to subjectsIterable. Each path here that ends without
     * starting the chain hides the progress bar itself; otherwise subjectsIterable hides it when
     * the chain finishes.
     */
    private void getDomains(String ageGroup) {
        // Without an attached activity there is no looper for the progress post, so nothing is
        // loaded.
        if (getActivity() == null) {
            return;
        }
        // Posted to the main looper so the progress bar is shown from the UI thread.
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
            }
        });
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("domains")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // The lists are cleared before the result is checked, so a failed or empty
                        // reload also empties the rows collected for the previous age group.
                        teacherListStudentVises.clear();
                        teacherListStudentVisesLeasons.clear();
                        subjectsArrayList.clear();
                        if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()
                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            if (task.getResult() == null) return;

                            AppLogger.Logger.debug(TAG, "getRooms() " + "- DataSnapshot: " + task.toString());
                            for (DocumentSnapshot child : task.getResult().getDocuments()) {
                                Domains roomsModel = new Domains(child.getData());
                                if (!subjectsArrayList.contains(roomsModel)) {
                                    subjectsArrayList.add(roomsModel);
                                }
                            }
                            if (subjectsArrayList.size() > 0) {
                                // A fresh cursor restarts the chain at the first domain.
                                iterableListForSubjects = new IterableList<>(subjectsArrayList);
                                subjectsIterable(ageGroup);
                            } else {
                                hideProgressBar();
                            }
                        } else {
                            hideProgressBar();
                            if (textNoData != null) {
                                textNoData.setVisibility(View.VISIBLE);
                            }
                            if (subjectsViseLeasonsListAdapter != null) {
                                subjectsViseLeasonsListAdapter.notifyDataSetChanged();
                            }
                        }
                    }


                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressBar();
                        if (textNoData != null) {
                            textNoData.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Queries the milestones of one domain for the given age group and daycare code, adds one row
     * pairing the domain with them, then calls subjectsIterable to move on. A domain with a null
     * or empty id is skipped without a query. An empty result adds no row, so that domain later
     * ends up among the empty rows built at the end of the chain.
     */
    private void getLeasons(Domains subjects, String ageGroup) {
        if (subjects == null) {
            return;
        }
        if (subjects.getDomainId() != null && !subjects.getDomainId().equals("")) {
            FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
            mFirestore.collection("milestones")
                    .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                    .whereEqualTo("domain_id", subjects.getDomainId())
                    .whereEqualTo("age_group", ageGroup)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()
                                    && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                                if (task.getResult() == null) return;
                                ArrayList<MileStones> mileStonessArrayList = new ArrayList<>();

                                AppLogger.Logger.debug(TAG, "getRooms() " + "- DataSnapshot: " + task.toString());
                                for (DocumentSnapshot child : task.getResult().getDocuments()) {
                                    MileStones roomsModel = new MileStones(child.getData());
                                    // A milestone whose id matches a passed-in milestone is
                                    // flagged selected and added here; the contains check below
                                    // then finds this same object, so it is not added twice.
                                    if (mileSoneListBundle.size() > 0) {
                                        for (int i = 0; i < mileSoneListBundle.size(); i++) {
                                            if (mileSoneListBundle.get(i).getMilestoneId().equals(roomsModel.getMilestoneId())) {
                                                roomsModel.setmSelected(true);
                                                mileStonessArrayList.add(roomsModel);
                                            }
                                        }
                                    }
                                    if (!mileStonessArrayList.contains(roomsModel)) {
                                        mileStonessArrayList.add(roomsModel);
                                    }


                                }
                                ArrayList<DomainViseMileStonessListing> mDomainWiseStudentsArrayList = new ArrayList<>();
                                // Each successful query adds one row, so rows follow the order in
                                // which domains were queried.
                                mDomainWiseStudentsArrayList.add(new DomainViseMileStonessListing(subjects, mileStonessArrayList));
                                teacherListStudentVisesLeasons.addAll(mDomainWiseStudentsArrayList);

                            } else {
                                // The no-data label shown here is hidden again when the chain
                                // finishes in subjectsIterable.
                                if (textNoData != null) {
                                    textNoData.setVisibility(View.VISIBLE);
                                }
                            }
                            // A complete listener runs whether or not the query succeeded, so one
                            // failing domain does not stop the queries for the remaining ones.
                            subjectsIterable(ageGroup);
                        }


                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideProgressBar();
                            // Firestore permission errors get their own dialog, and all others
                            // show the exception message.
                            FirebaseFirestoreException firebaseFirestoreException = e instanceof FirebaseFirestoreException ? (FirebaseFirestoreException) e : null;
                            if (firebaseFirestoreException != null && firebaseFirestoreException.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                                alertDialogPermissionDeniedFragment.showAlert();
                            } else {
                                Utils.showAlert(getActivity(), "" + e.getMessage());
                            }
                        }
                    });
        } else {
            // Skipping a domain without an id still advances the chain, so the final step is
            // reached.
            subjectsIterable(ageGroup);
        }
    }

    /**
     * The domain adapter created here is used by subjectsIterable and by the search and cross
     * handlers, so this must run before the domain load completes.
     */
    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapterCategoryVise();
    }


    /**
     * The argument must be a Bundle or null; any other object fails the cast with a
     * ClassCastException. A Bundle passed here needs the bundle_key_milesone list that
     * onViewCreated reads and sizes.
     */
    public static DialogDomainListing newInstance(Object bundle) {
        DialogDomainListing messageSendDialog = new DialogDomainListing();
        messageSendDialog.setArguments((Bundle) bundle);
        return messageSendDialog;
    }

    /**
     * Opens the age-group picker with the current choice or null and, when it reports done,
     * replaces categoriesArrayList with the returned groups, sets the title and starts getDomains
     * once per group, using each group's name as the age_group value.
     */
    private void openAgeGroupListingDialogFragment(Bundle bundle) {
        DialogAgeGroupListing dialogListStudent = DialogAgeGroupListing.newInstance(bundle);
        dialogListStudent.show(getActivity().getSupportFragmentManager(), "");
        dialogListStudent.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerCategoriesListing<ArrayList<Categories>>() {
            @Override
            public void onDoneClick(ArrayList<Categories> arrayList) {
                ArrayList<Categories> mList = new ArrayList<>();
                mList.addAll(arrayList);
                categoriesArrayList.clear();
                for (Categories mStudentModel : mList) {
                    System.out.println("" + mStudentModel);
                    mStudentModel.getmCategoryId();
                    categoriesArrayList.add(mStudentModel);
                    // The title is rewritten on every pass but from element 0, so it shows the
                    // first chosen group.
                    txtTitle.setText(WordUtils.capitalizeFully(categoriesArrayList.get(0).getmCategoryName()));
                    getDomains(mStudentModel.getmCategoryName());

                }
            }
        });
    }

    /**
     * Shows the meal entries with a meal adapter that also receives the preselected list; a click
     * flips the item's selected flag, redraws that row with the item as payload and toggles the
     * item's entry in the selection map.
     */
    private void setAdapter() {
        selectedChildrenForMultipleMessagesAdapter = new SelectedCoursesListingAdapter(getActivity(), mDisplayStudentsList, studentsListBundle);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);
        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<Courses>() {
            @Override
            public void onItemClick(Courses item, int position) {
                item.setSelected(!item.isSelected());
                if (mDisplayStudentsList.contains(item)) {
                    int index = mDisplayStudentsList.indexOf(item);
                    mDisplayStudentsList.set(index, item);
                }
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, item);
                // Map membership, not the flag, decides the toggle. Example: an unselected meal
                // absent from the map is flipped to selected and put in; a second click flips it
                // back and removes it.
                if (mSelectedStudentsMap.containsKey(item.getMealId())) {
                    mSelectedStudentsMap.remove(item.getMealId());
                } else {
                    item.setSelected(true);
                    mSelectedStudentsMap.put(item.getMealId(), item);
                }
            }
        });
    }

    /**
     * Builds the domain adapter over teacherListStudentVises. A child click takes the milestone at
     * the clicked group and child positions in that list and toggles its membership in
     * mMileStonesList, found by equality; group clicks do nothing.
     */
    private void setAdapterCategoryVise() {
        subjectsViseLeasonsListAdapter = new DomainViseMileStonesListAdapter(getActivity(), teacherListStudentVises, 0);
        rvCategoryList.setAdapter(subjectsViseLeasonsListAdapter);
        subjectsViseLeasonsListAdapter.setOnChildItemClickListener(new OnChildItemClickListener() {
            @Override
            public void OnChildItemClick(View view, Object object, int groupPosition, int childPosition) {
                AppLogger.Logger.info(TAG, object.toString());
                MileStones mStudentModel = teacherListStudentVises.get(groupPosition).getMileStonesArrayList().get(childPosition);
                if (mMileStonesList.contains(mStudentModel)) {
                    mMileStonesList.remove(mStudentModel);
                } else {
                    mMileStonesList.add(mStudentModel);
                }
            }
        });
        subjectsViseLeasonsListAdapter.setOnItemClickListener(new OnItemClickListenerView() {
            @Override
            public void OnItemClick(View view, Object object, int position) {
            }
        });
    }

    /**
     * Makes characters 9 to 33 of the no-milestones text a clickable span with no underline and an
     * empty action; the string must be at least 33 characters long or setSpan throws.
     * LinkMovementMethod lets the span receive touches, and the transparent highlight hides the
     * press color.
     */
    private void setSpanNoStudents() {
        String labelNostudent = getString(R.string.no_mile_stones);
        SpannableString spanNoStudent = new SpannableString(labelNostudent);

        spanNoStudent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 9, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textNoData.setText(spanNoStudent);
        textNoData.setMovementMethod(LinkMovementMethod.getInstance());
        textNoData.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Shows the message only while the fragment is attached to an activity.
     */
    private void showAlert(String message) {
        if (getActivity() != null) {
            new Alert(getActivity(), message).show();
        }
    }

    /**
     * Drives the milestone chain: while a domain is left it queries that domain, and getLeasons
     * calls back here when done, so queries run one at a time in list order. Once the cursor is
     * exhausted it builds the rows and hands them to the adapter. Example: domains D1 with
     * milestones m1 and m2, D2 with none and D3 with an empty id give rows D1 with [m1, m2], then
     * D2 and D3 each with an empty list.
     */
    private void subjectsIterable(String ageGroup) {
        // iterableListForSubjects is set by getDomains before the first call, and getLeasons only
        // runs inside a chain that getDomains started.
        if (iterableListForSubjects.hasNext()) {
            getLeasons(iterableListForSubjects.next(), ageGroup);
        } else {
            hideProgressBar();
            if (subjectsArrayList.size() >= 0) {
                if (textNoData != null) {
                    textNoData.setVisibility(View.GONE);
                }
                // Rows with milestones come first, in query order.
                teacherListStudentVises.addAll(teacherListStudentVisesLeasons);
                ArrayList<Domains> domainsWithMileStones = new ArrayList<>();
                for (int i = 0; i < teacherListStudentVisesLeasons.size(); i++) {
                    domainsWithMileStones.add(teacherListStudentVisesLeasons.get(i).getDomains());
                }
                ArrayList<Domains> domainsWithoutMileStones = new ArrayList<>();
                for (int i = 0; i < subjectsArrayList.size(); i++) {
                    // Membership is checked by Domains equality against the domains that received
                    // a row.
                    if (!domainsWithMileStones.contains(subjectsArrayList.get(i))) {
                        domainsWithoutMileStones.add(subjectsArrayList.get(i));
                    }
                }
                // domains without milestones are still listed, with an empty milestone list
                if (domainsWithoutMileStones.size() > 0) {
                    // One empty list instance is shared by every empty row, so a change to one
                    // such row's milestone list would show in all of them.
                    ArrayList<MileStones> emptyMileStonesList = new ArrayList<>();
                    ArrayList<DomainViseMileStonessListing> emptyDomainsArrayList = new ArrayList<>();
                    for (Domains domains : domainsWithoutMileStones) {
                        emptyDomainsArrayList.add(new DomainViseMileStonessListing(domains, emptyMileStonesList));
                    }
                    teacherListStudentVises.addAll(emptyDomainsArrayList);
                }
            } else {
                if (textNoData != null) {
                    textNoData.setVisibility(View.VISIBLE);
                }
            }
            // The adapter receives the whole built list in one call at the end of the chain.
            subjectsViseLeasonsListAdapter.addAll(teacherListStudentVises);
        }
    }

    /**
     * The host context must implement OnFragmentInteraction; otherwise attaching throws a
     * RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }


    /**
     * Bound by ButterKnife to the cancel text; closes the dialog without calling the done
     * listener.
     */
    @OnClick({R.id.txt_cancel})
    void onClick(View view) {
        if (view.getId() == R.id.txt_cancel) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The no-title feature is requested here, before the dialog's content is set, because a window
     * feature cannot be requested after content is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_domain_listing, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Binds the views, reads the session and the passed-in milestones, wires the search, cross,
     * done, filter and title handlers, creates the adapter and starts loading the infants age
     * group. Binding comes first because every handler and the load use the bound views.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        if (getArguments() != null) {
            // When arguments exist they must hold a milestone list under bundle_key_milesone; a
            // missing key gives null and the size call below throws.
            mileSoneListBundle = (ArrayList<MileStones>) getArguments().getSerializable("bundle_key_milesone");
            if (mileSoneListBundle.size() > 0) {
                for (int i = 0; i < mileSoneListBundle.size(); i++) {
                    MileStones mileSoneList = mileSoneListBundle.get(i);
                    // Passed-in milestones go into mMileStonesList so the done button can return
                    // them without further clicks, provided their selected flag is set.
                    mMileStonesList.add(mileSoneList);
                }
            }
        }
        setSpanNoStudents();
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides the
                // cross and resets the adapter filter.
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                subjectsViseLeasonsListAdapter.notifyDataSetChanged();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only milestones with the selected flag set are returned. Example: with three
                // entries of which two are flagged, the listener gets those two; with none flagged
                // an alert asks for a selection and the dialog stays open.
                ArrayList<MileStones> milesStonesArrayList = new ArrayList<>();
                for (int i = 0; i < mMileStonesList.size(); i++) {
                    MileStones roomsModel = mMileStonesList.get(i);
                    if (roomsModel.ismSelected()) {
                        milesStonesArrayList.add(roomsModel);
                    }
                }
                if (milesStonesArrayList.size() <= 0) {
                    if (getActivity() == null) {
                        return;
                    }
                    Utils.showAlert(getActivity(), "Select Milestone");
                } else {
                    // The dialog closes only after a listener has been called; without one the
                    // click does nothing.
                    if (onDoneClickListener != null) {
                        onDoneClickListener.onDoneClick(milesStonesArrayList);
                        dismiss();

                    }
                }
            }
        });


        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current age groups are passed to the picker in a bundle; with none the
                // picker gets null.
                if (categoriesArrayList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_categories", categoriesArrayList);
                    openAgeGroupListingDialogFragment(bundle);
                } else {
                    openAgeGroupListingDialogFragment(null);
                }

            }
        });

        // Tapping the title opens the same age-group picker as the filter icon.
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoriesArrayList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_categories", categoriesArrayList);
                    openAgeGroupListingDialogFragment(bundle);
                } else {
                    openAgeGroupListingDialogFragment(null);
                }

            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (imgCross != null) {
                    // The cross appears only while the search text is non-empty.
                    imgCross.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                }
                // Each keystroke runs the adapter's filter with the full current text.
                subjectsViseLeasonsListAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The adapter must exist before getDomains, whose chain ends by calling addAll on it.
        initRecyclerView();
        categoriesArrayList.clear();
        Categories mStudentModel = new Categories();
        // The dialog starts on the infants age group; the name doubles as the age_group value
        // matched in milestones.
        mStudentModel.setmCategoryName("infants");
        categoriesArrayList.add(mStudentModel);
        txtTitle.setText(WordUtils.capitalizeFully(categoriesArrayList.get(0).getmCategoryName()));
        getDomains("infants");
    }

    /**
     * Register before the user presses done; the listener receives the selected milestones and the
     * dialog then dismisses itself.
     */
    public void setOnDoneClickListener(OnDoneClickMileStonesListener<ArrayList<MileStones>> onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }

}
