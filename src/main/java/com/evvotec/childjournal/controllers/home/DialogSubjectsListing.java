/*
 * Shows a dialog where the user picks one lesson from a list of lessons grouped by subject, for
 * the logged-in user's daycare. onViewCreated reads the arguments, wires up search and shows
 * progress. It then either queries every subject of the daycare, or walks the room list and
 * queries subjects one room at a time. Next it walks the collected subjects and queries the
 * lessons of each one. Each query's completion callback starts the next query, so the requests run
 * one after another and share the iterator and list fields. When the subject walk ends, the
 * grouped list goes to the adapter, and tapping a lesson hands it to the done listener. A second
 * set of methods loads default and daycare-specific meal entries, minus removed ids, into a
 * selectable list.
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
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnChildItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickCoursesListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedCoursesListingAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SubjectsViseLeasonsListAdapter;
import com.evvotec.childjournal.model.Courses;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Leason;
import com.evvotec.childjournal.model.SubjectViseLeasonsListing;
import com.evvotec.childjournal.model.Subjects;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host context must implement OnFragmentInteraction, or onAttach throws. A done listener
 * should be set before the user taps a lesson, because without one the tap does nothing and the
 * dialog stays open.
 */
public class DialogSubjectsListing extends BaseDialogFragment {

    /**
     * Room ids walked one at a time by roomsIterable when sendToRoom is not "All Rooms".
     * onViewCreated replaces this list with the "bundle_key_rooms" argument.
     */
    public ArrayList<String> mRoomsList = new ArrayList<>();
    public static final String TAG = DialogSubjectsListing.class.getSimpleName();
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.img_cross)
    ImageView imgCross;
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    UserSession userSession;
    Bundle bundle;
    /**
     * Meal entries shown by the courses adapter. Both meal loads fill it, and the contains check
     * means an entry equal to one already listed is added only once.
     */
    ArrayList<Courses> mDisplayStudentsList = new ArrayList<>();
    private SelectedCoursesListingAdapter selectedChildrenForMultipleMessagesAdapter;
    /**
     * Keyed by meal id, so a second entry with the same id overwrites the first. It holds
     * preselected entries and entries the user toggled on.
     */
    private HashMap<String, Courses> mSelectedStudentsMap = new HashMap<>();
    private OnFragmentInteraction mOnFragmentInteraction;
    private SubjectsViseLeasonsListAdapter subjectsViseLeasonsListAdapter;
    private OnDoneClickCoursesListener<Leason> onDoneClickListener;
    /**
     * Preselected courses read from the "bundle_key_foood_list" argument. A loaded meal whose id
     * matches any entry here starts out selected.
     */
    private ArrayList<Courses> studentsListBundle = new ArrayList<>();


    /**
     * Meal ids that are removed from the displayed meal list after each load. They come from the
     * daycare document in getDayCareInfo.
     */
    private ArrayList<String> removeFoodItemsList = new ArrayList<>();

    /**
     * "All Rooms" selects the single daycare-wide subject query. Any other value walks mRoomsList
     * room by room.
     */
    String sendToRoom = "Selected Rooms";

    /**
     * The groups actually published to the adapter. They are filled only when the subject walk
     * ends, and the child click reads the tapped lesson from here by group and child position.
     */
    private ArrayList<SubjectViseLeasonsListing> teacherListStudentVises = new ArrayList<>();
    /**
     * Staging list that gets one group for each subject whose lesson query returned documents.
     * Groups are appended in the order the queries complete and copied into the published list at
     * the end of the walk.
     */
    private ArrayList<SubjectViseLeasonsListing> teacherListStudentVisesLeasons = new ArrayList<>();
    /**
     * Subjects collected for the lesson walk, deduplicated through contains. In the per-room path
     * this list is shared across all rooms, so it accumulates over the whole walk.
     */
    ArrayList<Subjects> subjectsArrayList = new ArrayList<>();

    /**
     * Cursor over subjectsArrayList. getLeasons and subjectsIterable advance it so that only one
     * lesson query is in flight at a time.
     */
    IterableList<Subjects> iterableListForSubjects;
    /**
     * Cursor over mRoomsList. It is advanced by roomsIterable, which the per-room subject callback
     * calls again, and it must be set before the first roomsIterable call.
     */
    IterableList<String> iterableListForrRooms;

    /**
     * Queries the daycare documents that match the user's daycare code. For each match it takes
     * that daycare's removed-meal ids and starts a fresh meal load.
     */
    private void getDayCareInfo() {

        FirebaseFirestore.getInstance()
                .collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        if (task.isSuccessful()) {

                            List<DocumentSnapshot> documentSnapshots = task.getResult().getDocuments();

                            for (DocumentSnapshot documentSnapshot : documentSnapshots) {

                                DayCare dayCare = new DayCare(documentSnapshot.getData());

                                // The list reference is then replaced rather than merged, so with
                                // several matching documents the ids of the last one win.
                                removeFoodItemsList.clear();
                                removeFoodItemsList = dayCare.getRemoveMeal();
                                getDefaultMealList();
                            }
                        }

                    }
                });
    }

    /**
     * The first of two chained meal loads: it reads the whole default_meal_list collection, then
     * starts the daycare-specific load.
     */
    private void getDefaultMealList() {

        FirebaseFirestore.getInstance()
                .collection("default_meal_list")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            // Returning early here, or at either check below, skips the
                            // daycare-specific load at the end of this callback.
                            if (task.getResult() == null) {
                                return;
                            }

                            if (task.getResult().isEmpty()) {
                                return;
                            }

                            if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals("")) {
                                return;
                            }

                            // Only this first load clears the list, so the second load appends its
                            // entries to these.
                            mDisplayStudentsList.clear();


                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> snapshots = task.getResult().getDocuments();

                            for (DocumentSnapshot documentSnapshot : snapshots) {
                                Courses mealModel = new Courses(documentSnapshot.getData());

                                // A meal counts as preselected when any bundled course has the
                                // same meal id. The meal is then marked selected and recorded in
                                // the map under that id.
                                if (studentsListBundle.size() > 0) {

                                    for (int i = 0; i < studentsListBundle.size(); i++) {

                                        if (studentsListBundle.get(i).getMealId().equals(mealModel.getMealId())) {

                                            mealModel.setSelected(true);
                                            mSelectedStudentsMap.put(mealModel.getMealId(), mealModel);

                                        }
                                    }
                                }


                                // Equality here is decided by Courses, so an entry already present
                                // is not added a second time.
                                if (!mDisplayStudentsList.contains(mealModel)) {
                                    mDisplayStudentsList.add(mealModel);
                                }
                            }

                            // Removal scans a copy, so taking items out of mDisplayStudentsList
                            // does not shift what is being scanned. For example, with display
                            // [A,B,C] and removed ids [B], j=1 matches B and the display becomes
                            // [A,C], while the copy keeps all three entries.
                            ArrayList<Courses> dummyList = new ArrayList<>();

                            dummyList.clear();


                            dummyList.addAll(mDisplayStudentsList);

                            if(removeFoodItemsList.size()>0){

                                if(dummyList.size()>0){
                                    for(int i=0; i<removeFoodItemsList.size(); i++) {
                                        for (int j = 0; j < dummyList.size(); j++) {

                                            if (dummyList.get(j).getMealId().equals(removeFoodItemsList.get(i))) {

                                                mDisplayStudentsList.remove(dummyList.get(j));

                                            }

                                        }
                                    }
                                }
                            }



                            // Refreshing relies on setAdapter having created the courses adapter.
                            // With nothing left after filtering, only the no-data text is shown.
                            if (mDisplayStudentsList.size() > 0) {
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

                        // Runs after both successful and unsuccessful completions, so the
                        // daycare-specific entries load either way.
                        getDefaultMealList_LogedInDayCare();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Shows the error text in an alert, then still starts the daycare-specific
                    // load. It stops early if the fragment is no longer attached to an activity.
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        if (textNoData != null)
                            textNoData.setVisibility(View.VISIBLE);
                        if (getActivity() == null) return;

                        Utils.showAlert(getActivity(), "" + e.getMessage());

                        getDefaultMealList_LogedInDayCare();
                    }
                });

    }


    /**
     * The second meal load: it reads only the default_meal_list entries tagged with the user's
     * daycare code. It appends them without clearing, so the final list is the default entries
     * plus the daycare entries, minus removed ids.
     */
    private void getDefaultMealList_LogedInDayCare() {

        FirebaseFirestore.getInstance()
                .collection("default_meal_list")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            if (task.getResult() == null) {
                                return;
                            }

                            if (task.getResult().isEmpty()) {
                                return;
                            }

                            if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals("")) {
                                return;
                            }


                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> snapshots = task.getResult().getDocuments();

                            for (DocumentSnapshot documentSnapshot : snapshots) {
                                Courses mealModel = new Courses(documentSnapshot.getData());

                                // Uses the same preselection rule as the first load, so daycare
                                // entries can also start out selected.
                                if (studentsListBundle.size() > 0) {

                                    for (int i = 0; i < studentsListBundle.size(); i++) {

                                        if (studentsListBundle.get(i).getMealId().equals(mealModel.getMealId())) {

                                            mealModel.setSelected(true);
                                            mSelectedStudentsMap.put(mealModel.getMealId(), mealModel);

                                        }
                                    }
                                }


                                if (!mDisplayStudentsList.contains(mealModel)) {
                                    mDisplayStudentsList.add(mealModel);
                                }
                            }

                            // This copy serves the same purpose as in the first load: removal
                            // walks a stable snapshot while entries are taken out of the live
                            // list.
                            ArrayList<Courses> dummyList = new ArrayList<>();

                            dummyList.clear();

                            dummyList.addAll(mDisplayStudentsList);

                            if(removeFoodItemsList.size()>0){

                                if(dummyList.size()>0){
                                    for(int i=0; i<removeFoodItemsList.size(); i++) {
                                        for (int j = 0; j < dummyList.size(); j++) {

                                            if (dummyList.get(j).getMealId().equals(removeFoodItemsList.get(i))) {

                                                mDisplayStudentsList.remove(dummyList.get(j));

                                            }

                                        }
                                    }
                                }
                            }


                            // The combined list is refreshed here. The no-data text appears only
                            // when both loads together leave nothing after the removed ids are
                            // filtered out.
                            if (mDisplayStudentsList.size() > 0) {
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
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        if (textNoData != null)
                            textNoData.setVisibility(View.VISIBLE);
                        if (getActivity() == null) return;

                        Utils.showAlert(getActivity(), "" + e.getMessage());

                    }
                });

    }


    /**
     * A null or blank subject id sends no request; the chain goes on with the next subject.
     */
    private void getLeasons(final Subjects subjects) {
        if (subjects == null || subjects.getSubjectId() == null || subjects.getSubjectId().equals("")) {
            subjectsIterable();
            return;
        }
        // Both filters must match: a lesson belongs to the user's daycare and to this exact
        // subject id.
        FirebaseFirestore.getInstance()
                .collection("lessons")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .whereEqualTo("subject_id", subjects.getSubjectId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // An unsuccessful or empty result adds no group. The subject is still
                        // listed later, with an empty lesson list, when the walk ends.
                        if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()
                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().equals("")) {

                            if (task.getResult() == null) {
                                return;
                            }

                            ArrayList<Leason> leasonsArrayList = new ArrayList<>();

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> snapshots = task.getResult().getDocuments();


                            for (DocumentSnapshot documentSnapshot : snapshots) {
                                Leason leason = new Leason(documentSnapshot.getData());

                                // Lessons that compare equal are kept only once within the
                                // subject's group.
                                if (!leasonsArrayList.contains(leason)) {
                                    leasonsArrayList.add(leason);
                                }
                            }

                            ArrayList<SubjectViseLeasonsListing> teacherLeasonsListings = new ArrayList<>();


                            // One group per subject wraps all of that subject's lessons.
                            teacherLeasonsListings.add(new SubjectViseLeasonsListing(subjects, leasonsArrayList));


                            // The group is staged and not shown yet. subjectsIterable publishes
                            // all staged groups together once no subjects remain.
                            teacherListStudentVisesLeasons.addAll(teacherLeasonsListings);
                        }


                        // continue with the next subject
                        subjectsIterable();


                    }

                }).addOnFailureListener(new OnFailureListener() {
            // The complete listener above still calls subjectsIterable on failure, so the chain
            // goes on; the no-data text is shown only while no groups have been published.
            @Override
            public void onFailure(@NonNull Exception e) {

                hideProgressBar();
                if (textNoData != null && teacherListStudentVises.isEmpty())
                    textNoData.setVisibility(View.VISIBLE);


            }
        });
    }


    /**
     * Runs one daycare-wide subject query and then starts the lesson walk over its results.
     */
    private void getSubjectsForAllRooms() {
        FirebaseFirestore.getInstance()
                .collection("subjects")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each empty-result case hides progress, shows the no-data text and
                            // returns without starting the lesson walk, so the adapter stays
                            // empty.
                            if (task.getResult() == null) {
                                hideProgressBar();
                                if (textNoData != null)
                                    textNoData.setVisibility(View.VISIBLE);
                                return;
                            }
                            if (task.getResult().isEmpty()) {
                                hideProgressBar();
                                if (textNoData != null)
                                    textNoData.setVisibility(View.VISIBLE);
                                return;
                            }
                            if (task.getResult().getDocuments() == null || task.getResult().getDocuments().equals("")) {
                                hideProgressBar();
                                if (textNoData != null)
                                    textNoData.setVisibility(View.VISIBLE);
                                return;
                            }
                            // All three lists are reset before refilling, so a repeated call does
                            // not stack results on top of earlier ones.
                            teacherListStudentVises.clear();
                            teacherListStudentVisesLeasons.clear();
                            subjectsArrayList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> snapshots = task.getResult().getDocuments();

                            for (DocumentSnapshot documentSnapshot : snapshots) {
                                Subjects subjects = new Subjects(documentSnapshot.getData());
                                if (!subjectsArrayList.contains(subjects)) {
                                    subjectsArrayList.add(subjects);
                                }
                            }
                            if (subjectsArrayList.size() > 0) {
                                // A fresh cursor is created for each walk. subjectsIterable reads
                                // it, so it must be set before that call.
                                iterableListForSubjects = new IterableList<>(subjectsArrayList);
                                subjectsIterable();
                            } else {
                                hideProgressBar();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressBar();
                        if (textNoData != null)
                            textNoData.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Queries the subjects of one room and adds them to the shared subjectsArrayList. A subject
     * that equals one from an earlier room is kept once.
     */
    private void getSubjectsForSingleRooms(String roomId) {
        FirebaseFirestore.getInstance()
                .collection("subjects")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .whereEqualTo("room_id", roomId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // An unsuccessful or empty room adds nothing, but the walk still moves on
                        // to the next room.
                        if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()
                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().equals("")) {
                            if (task.getResult() == null) {
                                return;
                            }
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> snapshots = task.getResult().getDocuments();

                            for (DocumentSnapshot documentSnapshot : snapshots) {
                                Subjects subjects = new Subjects(documentSnapshot.getData());
                                if (!subjectsArrayList.contains(subjects)) {
                                    subjectsArrayList.add(subjects);
                                }
                            }


                        }
                        // continue with the next room
                        roomsIterable();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // The complete listener above also runs for a failed task, so the room walk
                    // still continues after this handler shows the no-data text.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressBar();
                        if (textNoData != null)
                            textNoData.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Attaches a vertical layout and the lesson-group adapter, and binds the adapter's click
     * handlers.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(mLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapterCategoryVise();
    }

    /**
     * The argument is cast to Bundle, so passing anything else throws ClassCastException. The keys
     * read in onViewCreated come from this bundle.
     */
    public static DialogSubjectsListing newInstance(Object object) {
        DialogSubjectsListing dialogSubjectsListing = new DialogSubjectsListing();
        Bundle args = (Bundle) object;
        dialogSubjectsListing.setArguments(args);
        return dialogSubjectsListing;
    }

    /**
     * Starts one room query per call, and that query's callback calls this method again. For rooms
     * [r1,r2] the order is r1 query, r2 query, then the lesson walk over the subjects merged from
     * both rooms.
     */
    private void roomsIterable() {
        if (iterableListForrRooms.hasNext()) {
            getSubjectsForSingleRooms(iterableListForrRooms.next());
        } else {
            // If no room produced any subject, progress is hidden and the no-data text is shown
            // instead of starting the lesson walk.
            if (subjectsArrayList.size() > 0) {
                iterableListForSubjects = new IterableList<>(subjectsArrayList);
                subjectsIterable();
            } else {
                hideProgressBar();
                if (textNoData != null)
                    textNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the meal-selection adapter, which shares mDisplayStudentsList and the bundled
     * preselection with this dialog.
     */
    private void setAdapter() {

        selectedChildrenForMultipleMessagesAdapter = new SelectedCoursesListingAdapter(getActivity(), mDisplayStudentsList, studentsListBundle);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);

        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<Courses>() {
            @Override
            public void onItemClick(Courses object, int position) {
                // Flips the tapped entry's selection before it is written back and redrawn.
                object.setSelected(!object.isSelected());


                // Writes the entry back at the index of the equal element, so the list holds the
                // toggled instance.
                if (mDisplayStudentsList.contains(object)) {
                    int index = mDisplayStudentsList.indexOf(object);
                    mDisplayStudentsList.set(index, object);
                }

                // The entry is passed as the payload, so the adapter can update that one row.
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, object);

                // The map is toggled by meal id. For a preselected entry that is in the map, a tap
                // sets selected to false and removes it. For an unselected entry, the tap sets it
                // true and the entry is added.
                if (mSelectedStudentsMap.containsKey(object.getMealId())) {
                    mSelectedStudentsMap.remove(object.getMealId());
                } else {
                    object.setSelected(true);
                    mSelectedStudentsMap.put(object.getMealId(), object);
                }

            }
        });
    }

    /**
     * Binds the grouped lesson adapter over teacherListStudentVises, which stays empty until the
     * subject walk publishes groups.
     */
    private void setAdapterCategoryVise() {
        subjectsViseLeasonsListAdapter = new SubjectsViseLeasonsListAdapter(getActivity(), teacherListStudentVises, 0);
        rvCategoryList.setAdapter(subjectsViseLeasonsListAdapter);

        subjectsViseLeasonsListAdapter.setOnChildItemClickListener(new OnChildItemClickListener() {
            @Override
            public void OnChildItemClick(View view, Object object, int groupPosition, int childPosition) {

                AppLogger.Logger.info(TAG, object.toString());

                // The lesson is read from teacherListStudentVises by group and child position
                // rather than taken from the object passed in.
                Leason leason = teacherListStudentVises.get(groupPosition).getLeasonsArrayList().get(childPosition);


                // The dialog closes only after a listener has received the lesson.
                if (onDoneClickListener != null) {
                    onDoneClickListener.onDoneClick(leason);
                    dismiss();
                }


            }
        });
        subjectsViseLeasonsListAdapter.setOnItemClickListener(new OnItemClickListenerView() {
            @Override
            public void OnItemClick(View view, Object object, int groupPosition) {

            }
        });
    }

    /**
     * Shows the no-lesson message with a clickable span that has no action. Removing the underline
     * and using a transparent highlight keeps the span looking like plain text.
     */
    private void setSpanNoStudents() {

        SpannableString string = new SpannableString(getString(R.string.no_lesson_found));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // setSpan throws IndexOutOfBoundsException if this range runs past the length of the
        // resource string.
        string.setSpan(clickableSpan, 26, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textNoData.setText(string);
        textNoData.setMovementMethod(LinkMovementMethod.getInstance());
        textNoData.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Does nothing when the fragment is detached, because Alert needs an activity.
     */
    private void showAlert(String msg) {
        if (getActivity() == null) return;
        new Alert(getActivity(), msg).show();
    }

    /**
     * Starts the lesson query for the next subject, or finishes the walk when none remain. At the
     * end, subjects with lessons come first, in completion order, followed by subjects without
     * lessons. For example, with subjects [Math, Art, Music] and lessons found for Math and Music,
     * the result is [Math, Music, Art(empty)].
     */
    private void subjectsIterable() {
        if (iterableListForSubjects.hasNext()) {
            getLeasons(iterableListForSubjects.next());
        } else {
            hideProgressBar();
            if (subjectsArrayList.size() >= 0) {
                if (textNoData != null)
                    textNoData.setVisibility(View.GONE);
                // Staged groups are appended to the published list only here, after every subject
                // has been queried.
                teacherListStudentVises.addAll(teacherListStudentVisesLeasons);
                ArrayList<Subjects> subjects = new ArrayList<>();
                for (int i = 0; i < teacherListStudentVisesLeasons.size(); i++) {
                    subjects.add(teacherListStudentVisesLeasons.get(i).getSubjects());
                }

                // subjects without any lessons are listed with an empty lesson list
                ArrayList<Subjects> subjectsWithoutLessons = new ArrayList<>();
                for (int i = 0; i < subjectsArrayList.size(); i++) {
                    // Membership is decided by Subjects equality against the subjects that already
                    // have groups.
                    if (!subjects.contains(subjectsArrayList.get(i))) {
                        subjectsWithoutLessons.add(subjectsArrayList.get(i));
                    }
                }
                if (subjectsWithoutLessons.size() > 0) {
                    ArrayList<SubjectViseLeasonsListing> teacherLeasonsListings = new ArrayList<>();
                    // All lesson-less groups share this one empty lesson list instance.
                    ArrayList<Leason> leasonsArrayList = new ArrayList<>();
                    for (Subjects sb : subjectsWithoutLessons) {
                        teacherLeasonsListings.add(new SubjectViseLeasonsListing(sb, leasonsArrayList));
                    }
                    teacherListStudentVises.addAll(teacherLeasonsListings);
                }
            } else {
                if (textNoData != null)
                    textNoData.setVisibility(View.VISIBLE);
            }
            // Hands the finished groups to the adapter, which is also the list the search filter
            // works on.
            subjectsViseLeasonsListAdapter.addAll(teacherListStudentVises);
        }
    }

    /**
     * Fails at attach time with a RuntimeException when the host does not implement the
     * interaction interface.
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
     * Cancel closes the dialog without calling the done listener.
     */
    @OnClick(R.id.txt_cancel)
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
     * Inflates the dialog layout and drops the title bar. Android requires requestFeature to be
     * called before window content is set, which holds here because the view has not been attached
     * yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_courses_listing_add_announcement, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }


    /**
     * The order of steps matters: views are bound first, then the arguments are read, then
     * listeners and the adapter are set up, and only then are the queries started.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();

        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (getArguments() != null) {
            // These casts are unchecked. getSerializable and getString return null when a key is
            // missing.
            studentsListBundle = (ArrayList<Courses>) getArguments().getSerializable("bundle_key_foood_list");
            mRoomsList = (ArrayList<String>) getArguments().getSerializable("bundle_key_rooms");
            sendToRoom = getArguments().getString("bundle_key_send_to_room");
        }
        // textNoData must already be bound here, because it is used directly without a null check.
        setSpanNoStudents();

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty string, which clears the
                // filter.
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                subjectsViseLeasonsListAdapter.notifyDataSetChanged();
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
                // Filters the adapter on each keystroke using the current text.
                subjectsViseLeasonsListAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initRecyclerView();

        // Nothing is fetched once the fragment has lost its activity.
        if (getActivity() == null) return;

        // Showing progress is posted to the main looper. Task listeners also run on the main
        // thread, so this show is queued ahead of any hide from a query callback.
        Handler handler = new Handler(getActivity().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                showProgressBar();

            }
        });

        // Chooses between the single daycare-wide subject query and the room-by-room walk.
        if (sendToRoom.equals("All Rooms")) {
            getSubjectsForAllRooms();
        } else {
            // Results from any earlier run are cleared before the room walk starts.
            teacherListStudentVises.clear();
            teacherListStudentVisesLeasons.clear();
            subjectsArrayList.clear();
            iterableListForrRooms = new IterableList<>(mRoomsList);
            roomsIterable();
        }

    }

    /**
     * Registers the receiver for the tapped lesson. Without it, tapping a lesson has no effect.
     */
    public void setOnDoneClickListener(OnDoneClickCoursesListener<Leason> onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }
}
