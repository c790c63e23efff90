/*
 * Shows a dialog listing the students whose daycare_code matches the logged-in user's code and
 * lets the user pick some of them. After the views are bound, onViewCreated reads the preselected
 * students and a user-id-to-User map from the arguments, builds the adapter around
 * mDisplayStudentsList, then calls getStudents. The Firestore callback in getStudents refills that
 * same list, marks preselected students, and drops ids the Parents map marks as family members.
 * Item clicks toggle students in mSelectedStudentsMap, refusing new students that already have two
 * or more parent ids. Tapping done hands the picks to the listener set through
 * setOnDoneClickListener and closes the dialog.
 */
package com.evvotec.childjournal.controllers.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.evvotec.childjournal.app.interfaces.OnDoneClickListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedStudentListingForManageSchoolAdapter;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogStudentsListingParentManageSchool extends BaseDialogFragment {

    public static final String TAG = DialogStudentsListingParentManageSchool.class.getSimpleName();
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    Bundle bundle;
    UserSession userSession;
    /**
     * The same list object is handed to the adapter in setAdapter, so getStudents must clear and
     * refill it in place rather than replace it, or the adapter would keep showing the old list.
     */
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    private SelectedStudentListingForManageSchoolAdapter selectedChildrenForMultipleMessagesAdapter;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Student id to Student for the current picks. getStudents seeds it from preselected students
     * without clearing it first, and item clicks add and remove entries.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private OnDoneClickListener<HashMap<String, Student>> onDoneClickListener;
    /**
     * Students passed in under bundle_key_student. They start selected and are exempt from the
     * two-parent limit in onItemClick; the list stays empty when the argument is missing.
     */
    private ArrayList<Student> studentsListBundle = new ArrayList<>();
    /**
     * User id to User from the Parents argument, used in getStudents to spot family_member ids to
     * strip; empty when the argument is absent.
     */
    private HashMap<String, User> mParentsList = new HashMap<>();

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; callers
     * build instances through newInstance.
     */
    public DialogStudentsListingParentManageSchool() {

    }

    /**
     * The completion callback runs after onViewCreated has returned and rebuilds the display list
     * from the query result; userSession must already hold a logged-in user when this is called.
     */
    private void getStudents() {
        FirebaseFirestore.getInstance().collection("student").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Clearing first lets a repeat call rebuild the list instead of appending to
                    // the previous result.
                    mDisplayStudentsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Student student = new Student(document.getData());
                        // Preselected students are matched by id, shown already checked and seeded
                        // into mSelectedStudentsMap, so done returns them unless the user unchecks
                        // them.
                        if (studentsListBundle.size() > 0) {
                            for (int i = 0; i < studentsListBundle.size(); i++) {
                                if (studentsListBundle.get(i).getStudentId().equals(student.getStudentId())) {
                                    student.setSelected(true);
                                    mSelectedStudentsMap.put(student.getStudentId(), student);
                                }
                            }
                        }
                        // The keys are copied into a separate list because the loop below removes
                        // entries from the map, which it would otherwise be iterating while
                        // changing it.
                        List parentIds = new ArrayList<>(student.getmParentsIdMap().keySet());

                        // Family members are not counted as the student's parents
                        for (int i = 0; i < parentIds.size(); i++) {

                            try {
                                // The strip runs only for ids found in mParentsList. With an empty
                                // or missing "Parents" argument, no id is ever removed.
                                if (mParentsList.get(parentIds.get(i)) != null) {
                                    User user = mParentsList.get(parentIds.get(i));
                                    // Example: parent ids A and B, where Parents maps B to a user
                                    // of type family_member, leave only A, so onItemClick counts
                                    // one parent and allows the pick. A null user_type keeps the
                                    // id.
                                    if (user.getUser_type() != null && user.getUser_type().equals("family_member")) {
                                        student.getmParentsIdMap().remove(parentIds.get(i));
                                    }
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }

                        }


                        // Adds the student only when no equal entry is already in the list.
                        if (mDisplayStudentsList.contains(student)) {
                        } else {
                            mDisplayStudentsList.add(student);
                        }
                    }
                    // An empty successful result leaves the no-data label and the adapter as they
                    // were.
                    if (mDisplayStudentsList.size() > 0) {
                        textNoData.setVisibility(View.INVISIBLE);
                        selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the no-data label is shown, and the alert appears only while the
                    // fragment is still attached to an activity.
                    textNoData.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                }
            }
        });
    }

    private void getStudents1() {
        FirebaseFirestore.getInstance().collection("student").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mDisplayStudentsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Student student = new Student(document.getData());
                        if (studentsListBundle.size() > 0) {
                            for (int i = 0; i < studentsListBundle.size(); i++) {
                                if (studentsListBundle.get(i).getStudentId().equals(student.getStudentId())) {
                                    student.setSelected(true);
                                    mSelectedStudentsMap.put(student.getStudentId(), student);
                                }
                            }
                        }


                        mDisplayStudentsList.add(student);
                    }
                    if (mDisplayStudentsList.size() > 0) {
                        textNoData.setVisibility(View.INVISIBLE);
                        selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();

                    }
                } else {
                    textNoData.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        });
    }


    private void getStudentsNew() {
        FirebaseFirestore.getInstance().collection("student").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mDisplayStudentsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Student student = new Student(document.getData());
                        if (studentsListBundle.size() > 0) {
                            for (int i = 0; i < studentsListBundle.size(); i++) {
                                if (studentsListBundle.get(i).getStudentId().equals(student.getStudentId())) {
                                    student.setSelected(true);
                                    mSelectedStudentsMap.put(student.getStudentId(), student);
                                }
                            }
                        }
                        List parentIds = new ArrayList<>(student.getmParentsIdMap().keySet());
                        for (int i = 0; i < parentIds.size(); i++) {
                            int finalI = i;
                            FirebaseFirestore.getInstance().collection("parents").whereEqualTo("user_id", parentIds.get(i)).whereEqualTo("user_type", "family_member")
                                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        Log.e("DATA", "0000000000");
                                        if (task.getResult().getDocuments().size() > 0) {
                                            Log.e("DATA", "1111111111111");
                                            student.getmParentsIdMap().remove(parentIds.get(finalI));
                                            if (mDisplayStudentsList.contains(student)) {
                                                Log.e("DATA", "22222222222");

                                            } else {
                                                Log.e("DATA", "333333333333");
                                                mDisplayStudentsList.add(student);
                                            }
                                        } else {
                                            Log.e("DATA", "44444444444444444");
                                            if (mDisplayStudentsList.contains(student)) {

                                            } else {
                                                Log.e("DATA", "55555555555");
                                                mDisplayStudentsList.add(student);
                                            }
                                        }
                                    }
                                    if (mDisplayStudentsList.size() > 0) {
                                        Log.e("DATA", "6666666666");
                                        textNoData.setVisibility(View.INVISIBLE);
                                        selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();

                                    }

                                }
                            })

                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.e("DATA", "7777777777777");
                                            Utils.showAlert(getActivity(), "" + e.getMessage());
                                        }
                                    });
                        }
                    }
                } else {
                    textNoData.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        });
    }

    /**
     * Needs rvCategoryList already bound by ButterKnife; onViewCreated calls it after reading the
     * arguments.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * The argument is cast to Bundle, so any other type throws ClassCastException, while null just
     * leaves the fragment without arguments.
     */
    public static DialogStudentsListingParentManageSchool newInstance(Object object) {
        DialogStudentsListingParentManageSchool fragment = new DialogStudentsListingParentManageSchool();
        Bundle bundle = (Bundle) object;
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setAdapter() {
        // The shared display list and the preselected list are passed by reference, so both fields
        // must already hold their final objects; onViewCreated reads the arguments before this
        // runs.
        selectedChildrenForMultipleMessagesAdapter = new SelectedStudentListingForManageSchoolAdapter(getActivity(), mDisplayStudentsList, studentsListBundle);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);

        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student student, int position) {

                // A newly added student may have at most two parents/grandparents
                if (studentsListBundle.contains(student)) {

                } else {
                    // Only students outside the preselected list are checked. If two or more
                    // parent ids remain after stripping, the click is rejected with an alert and
                    // nothing changes.
                    if (student.getmParentsIdMap().size() >= 2) {
                        showAlert(getActivity().getString(R.string.a_student_can_only_be_associated_to_a_total_of_two_parents_grandparents));
                        return;
                    }
                }

                // Flips the flag and redraws only this row through a payload update.
                student.setSelected(!student.isSelected());
                mDisplayStudentsList.set(position, student);
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, student);

                // The map follows the flag: a student already in the map is removed, otherwise it
                // is marked selected and added. Example: a first click on an unselected student
                // sets true and adds it, and a second click sets false and removes it.
                if (mSelectedStudentsMap.containsKey(student.getStudentId())) {
                    mSelectedStudentsMap.remove(student.getStudentId());
                } else {
                    student.setSelected(true);
                    mSelectedStudentsMap.put(student.getStudentId(), student);
                }
            }
        });
    }

    /**
     * Skipped when the fragment is detached, since getActivity then returns null.
     */
    private void showAlert(String msg) {
        if (getActivity() != null) {
            new Alert(getActivity(), msg).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity for LoadingUtils, so the dialog must be attached to an
        // activity. The host must also implement OnFragmentInteraction, or attaching fails with a
        // RuntimeException.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.txt_done)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_done:
                // Builds a separate map holding only entries still flagged selected, so the
                // listener does not receive mSelectedStudentsMap itself.
                HashMap<String, Student> selectedStudentsMap = new HashMap<>();
                for (Map.Entry<String, Student> entry : mSelectedStudentsMap.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String studentId = entry.getKey();
                    Student student = entry.getValue();
                    if (student.isSelected()) {
                        selectedStudentsMap.put(studentId, student);
                    }
                }
                // Without a listener set, nothing is reported and the dialog stays open.
                if (onDoneClickListener != null) {
                    onDoneClickListener.onDoneClick(selectedStudentsMap);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_student_listing_manage_school, container, false);
        // Drops the dialog's title bar; the window feature is requested while the view is being
        // built, before the dialog shows its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first so that textNoData and rvCategoryList are set before
        // initRecyclerView and the getStudents callback use them.
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();

        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (getArguments() != null) {

            // bundle_key_student holds an ArrayList of Student, and Parents holds a HashMap of
            // user id to User; either key may be absent.
            if (getArguments().getSerializable("bundle_key_student") != null) {
                studentsListBundle = (ArrayList<Student>) getArguments().getSerializable("bundle_key_student");
            }

            if (bundle.getSerializable("Parents") != null) {
                mParentsList = (HashMap<String, User>) bundle.getSerializable("Parents");

            }
        }
        // Order matters here: the adapter must exist before getStudents runs, because its callback
        // notifies that adapter.
        initRecyclerView();
        getStudents();

    }

    /**
     * Must be set before the user taps done, or the selection is not delivered.
     */
    public void setOnDoneClickListener(OnDoneClickListener<HashMap<String, Student>> onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }


}
