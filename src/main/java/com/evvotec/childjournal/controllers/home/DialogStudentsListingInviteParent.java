/*
 * Shows a dialog listing the students of the logged-in user's daycare that have that user among
 * their parents, and lets the user pick some of them. onAttach requires a host that implements
 * OnFragmentInteraction; onViewCreated binds the views, reads the passed students and parent type,
 * attaches the adapter and only then starts the Firestore query. The query fills
 * mDisplayStudentsList, the same list the adapter holds, and marks passed students as selected.
 * Taps toggle students in mSelectedStudentsMap, and Done sends the still-flagged entries to the
 * registered listener.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedStudentListingForInviteParentAdapter;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogStudentsListingInviteParent extends BaseDialogFragment {

    public static final String TAG = DialogStudentsListingInviteParent.class.getSimpleName();

    @BindView(R.id.txt_no_data)
    TextView textNoData;

    @BindView(R.id.rv_stu_category_list)
    RecyclerView rvCategoryList;

    /**
     * Shared with the adapter by reference, so the query must refill this instance, never replace
     * it.
     */
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();

    private LoadingUtils mLoadingUtils;

    private OnFragmentInteraction mOnFragmentInteraction;
    private SelectedStudentListingForInviteParentAdapter selectedStudentListingForInviteParentAdapter;
    
    UserSession userSession;
    
    /**
     * Keyed by student id; holds preselected and tapped students, and decides whether a tap adds
     * or removes.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();

    Bundle bundle;

    /**
     * Students passed in through the arguments; they drive preselection and exempt a student from
     * the two-parent limit.
     */
    private ArrayList<Student> studentsListBundle = new ArrayList<>();
    private String SelectedParentType;

    /**
     * Without a listener, Done neither reports nor dismisses.
     */
    private OnDoneClickListener<HashMap<String, Student>> onDoneClickListener;

    /**
     * Loads all students with the user's daycare code, then keeps those whose parent map holds the
     * user's id.
     */
    private void getStudents() {
        FirebaseFirestore firebaseFireStore = FirebaseFirestore.getInstance();
        firebaseFireStore.collection("student")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Cleared first so a repeated query does not duplicate rows.
                mDisplayStudentsList.clear();
                AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                for (DocumentSnapshot documentTemp: task.getResult().getDocuments()) {
                    Student student = new Student(documentTemp.getData());
                    // Preselect students that were passed in through the arguments
                    if(studentsListBundle.size() > 0){
                        for (int iCount = 0 ; iCount < studentsListBundle.size() ; iCount ++) {
                            // Matched by student id, since argument students and Firestore
                            // students are separate objects.
                            if(studentsListBundle.get(iCount).getStudentId().equals(student.getStudentId())){
                                student.setSelected(true);
                                mSelectedStudentsMap.put(student.getStudentId(),student);
                            }
                        }
                    }
                    if(student.getmParentsIdMap().containsKey(userSession.getLoggedUserData().getUserId()))
                    mDisplayStudentsList.add(student);
                }
                // With no matching student, the adapter is not notified and the no-data text keeps
                // its layout visibility.
                if (mDisplayStudentsList.size() > 0) {
                    textNoData.setVisibility(View.INVISIBLE);
                    selectedStudentListingForInviteParentAdapter.notifyDataSetChanged();
                }
            } else {
                textNoData.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                }
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public DialogStudentsListingInviteParent() {
    }
    /**
     * The argument must be a Bundle, or the cast throws ClassCastException.
     */
    public static DialogStudentsListingInviteParent newInstance(Object parcelableBundle) {
        DialogStudentsListingInviteParent fragmentDialogCategoryListing = new DialogStudentsListingInviteParent();
        fragmentDialogCategoryListing.setArguments((Bundle)parcelableBundle);
        return fragmentDialogCategoryListing;
    }

    private void setAdapter() {
        selectedStudentListingForInviteParentAdapter = new SelectedStudentListingForInviteParentAdapter(getActivity(), mDisplayStudentsList);
        rvCategoryList.setAdapter(selectedStudentListingForInviteParentAdapter);
        selectedStudentListingForInviteParentAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student Student, int pos) {
                // For the "Parent" type, a student outside the passed list who already has two or
                // more parent ids cannot be toggled. For example, a student with two parents shows
                // the alert and nothing changes.
                if("Parent".equals(SelectedParentType) && !studentsListBundle.contains(Student) && Student.getmParentsIdMap().size() >= 2){
                    showAlert(getActivity().getString(R.string.a_student_can_only_be_associated_to_a_total_of_two_parents_grandparents));
                    return;
                }
                
                // The flag is flipped for the row redraw; the map then decides. A preselected
                // student is in the map, so a tap clears the flag and removes it.
                Student.setSelected(!Student.isSelected());
                mDisplayStudentsList.set(pos,Student);
                selectedStudentListingForInviteParentAdapter.notifyItemChanged(pos,Student);

                if(mSelectedStudentsMap.containsKey(Student.getStudentId())){
                    mSelectedStudentsMap.remove(Student.getStudentId());
                }else{
                    // A student not yet in the map is forced to selected, whatever the toggle
                    // left.
                    Student.setSelected(true);
                    mSelectedStudentsMap.put(Student.getStudentId(),Student);
                }

            }
        });
    }

    private void showAlert(String message) {
        if (getActivity() != null) {
            new Alert(getActivity(), message).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not an Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_students_listing_invite_parent, container, false);
        // A window feature must be requested before the dialog's content is set, so it is done
        // while the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (getArguments() != null) {
            studentsListBundle = (ArrayList<Student>) getArguments().getSerializable("bundle_key_student");
            SelectedParentType = getArguments().getString("ParentType");

        }
        // The adapter is attached before the query so the callback only has to notify it.
        initRecyclerView();
        getStudents();
    }

    /**
     * Passes on only entries whose flag is still true; the map itself stays unchanged.
     */
    @OnClick({R.id.txt_done})
    void onClick(View view) {
        if (view.getId() == R.id.txt_done) {
            HashMap<String, Student> selectedStudentsHashmap = new HashMap<>();

            for (Map.Entry<String, Student> entry : mSelectedStudentsMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                String key = entry.getKey();
                Student value = entry.getValue();
                if(value.isSelected()){
                    selectedStudentsHashmap.put(key,value);
                }

            }
            if (onDoneClickListener != null) {
                onDoneClickListener.onDoneClick(selectedStudentsHashmap);
                dismiss();
            }
        }
    }

    /**
     * Must be called before Done is tapped for the selection to reach the caller.
     */
    public void setOnDoneClickListener(OnDoneClickListener<HashMap<String, Student>> onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }
}
