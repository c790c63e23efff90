/*
 * Shows a dialog listing the active teachers of the logged-in user's daycare, read once from the
 * Firestore "teacher" collection, and lets the user pick some to hand back to a caller. The host
 * activity must implement OnFragmentInteraction, or onAttach throws. onViewCreated reads any
 * preselected teachers from the arguments, builds the list adapter, then starts the query; its
 * callback fills mDisplayStudentsList and marks preselected teachers. Taps toggle entries in
 * mSelectedStudentsMap. Done passes the teachers still flagged selected to the registered listener
 * and closes the dialog.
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerTeachersListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedTeachersListingForAddAnouncementAdapter;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DialogTeachersListingAddAnouncement extends BaseDialogFragment {
    Bundle bundle;
    UserSession userSession;
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;


    private SelectedTeachersListingForAddAnouncementAdapter teachersListingForAddAnouncementAdapter;
    ArrayList<User> mDisplayStudentsList = new ArrayList<User>();
    /**
     * Selected teachers keyed by user id, so a teacher is held at most once and a repeated put
     * replaces the earlier entry.
     */
    private HashMap<String, User> mSelectedStudentsMap = new HashMap<String, User>();
    public static final String TAG = DialogTeachersListingAddAnouncement.class.getSimpleName();
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;

    /**
     * Teachers passed in under "bundle_key_student" to start out selected; compared with query
     * results by user id only.
     */
    private ArrayList<User> teachersListBundle = new ArrayList<User>();

    /**
     * Set by the caller through setOnDoneClickListenerTeachersListing; if never set, Done with a
     * non-empty selection does nothing and the dialog stays open.
     */
    private OnDoneClickListenerTeachersListing<HashMap<String, User>> onDoneClickListenerTeachersListing;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_teacher_listing_add_anouncement, container, false);
        // Drops the dialog's title bar; a window feature has to be requested before the dialog's
        // content is added, which is why this happens while the view is being created.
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
        // Without arguments or the key, teachersListBundle stays the empty list, so no teacher is
        // preselected.
        if (getArguments() != null && getArguments().getSerializable("bundle_key_student") != null) {
            teachersListBundle = (ArrayList<User>) getArguments().getSerializable("bundle_key_student");
        }
        // The adapter is built before the query starts, so it already exists when the asynchronous
        // callback calls notifyDataSetChanged.
        initRecyclerView();
        getStudents();
    }

    private void getStudents() {
        // Matches only teacher documents whose login_status is "Active" and whose daycare_code
        // equals the logged-in user's; get() reads once and does not listen for later changes.
        Query query = FirebaseFirestore.getInstance().collection("teacher").whereEqualTo("login_status","Active").whereEqualTo("daycare_code",userSession.getLoggedUserData().getDaycareCode());
        if (query == null) return;
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Clearing first keeps a repeated load from appending duplicates to
                            // the list the adapter shows.
                            mDisplayStudentsList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                User classAttendance = new User(documentSnapshot.getData());
                                // Marks preselected teachers by id; e.g. with A and C passed in
                                // and results A, B, C, then A and C are flagged selected and put
                                // in the map, and B is not.
                                if (teachersListBundle.size() > 0) {
                                    for (int i = 0; i < teachersListBundle.size(); i++) {
                                        //set selected
                                        if(teachersListBundle.get(i).getUserId().equals(classAttendance.getUserId())){
                                            classAttendance.setSelected(true);
                                            mSelectedStudentsMap.put(classAttendance.getUserId(), classAttendance);
                                        }
                                    }
                                }
                                mDisplayStudentsList.add(classAttendance);
                            }
                            // On an empty result the no-data text keeps its visibility from the
                            // layout and the adapter is not notified.
                            if (mDisplayStudentsList.size() > 0) {
                                textNoData.setVisibility(View.INVISIBLE);
                                ;
                                teachersListingForAddAnouncementAdapter.notifyDataSetChanged();
                            }
                        } else {
                            textNoData.setVisibility(View.VISIBLE);
                            // getActivity is null once the dialog is detached, so the alert is
                            // only shown while attached.
                            if (getActivity()!=null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }
                        }
                    }
                });
    }

    private void initRecyclerView() {

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(manager);

        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

        setAdapter();
    }

    /**
     * data must be a Bundle or the cast throws ClassCastException; null leaves the fragment
     * without arguments, so nothing is preselected.
     */
    public static DialogTeachersListingAddAnouncement newInstance(Object data) {
        DialogTeachersListingAddAnouncement fragment = new DialogTeachersListingAddAnouncement();
        fragment.setArguments((Bundle) data);
        return fragment;
    }

    private void setAdapter() {
        // The adapter gets the display list, which is refilled in place later, and the preselected
        // list.
        teachersListingForAddAnouncementAdapter = new SelectedTeachersListingForAddAnouncementAdapter(getActivity(), mDisplayStudentsList,
                teachersListBundle);
        rvCategoryList.setAdapter(teachersListingForAddAnouncementAdapter);

        teachersListingForAddAnouncementAdapter.setOnItemClickListener(new OnItemClickListener<User>() {
            @Override
            public void onItemClick(User user, int position) {
                // Flips the tapped teacher's flag and redraws that row, then toggles map
                // membership by id; e.g. tapping a selected teacher clears the flag and removes
                // it, and tapping an unselected one sets it and adds it.
                user.setSelected(!user.isSelected());
                mDisplayStudentsList.set(position, user);
                teachersListingForAddAnouncementAdapter.notifyItemChanged(position, user);

                if (mSelectedStudentsMap.containsKey(user.getUserId())) {
                    mSelectedStudentsMap.remove(user.getUserId());
                } else {
                    user.setSelected(true);
                    mSelectedStudentsMap.put(user.getUserId(), user);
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
        // Casts the context to Activity, so attaching to a non-Activity context throws
        // ClassCastException.
        mLoadingUtils = new LoadingUtils((Activity) context);

        /**
         * Check and ensure that the context passed to this method is actually an
         * implementation of OnFragmentInteraction interface or not
         * This is done in order to avoid runtime errors in case of the fragment is
         * used without being implemented in the hosting activity
         */
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }
    @OnClick(R.id.txt_done)
    void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_done:
                // Copies only entries whose flag is still set into a new map, so the listener
                // never receives the dialog's internal map.
                HashMap<String, User> selectedStudentsMap = new HashMap<String, User>();

                Iterator it = mSelectedStudentsMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                    Map.Entry<String, User> entry = (Map.Entry<String, User>) pair;
                    String  userid = entry.getKey();
                    User object = entry.getValue();
                    if (object.isSelected()) {
                        selectedStudentsMap.put(userid, object);
                    }
                }

                // With nothing selected an alert is shown and the dialog stays open.
                if(selectedStudentsMap.size()==0){
                    Utils.showAlert(getActivity(), "Select student");
                }else {
                    if (onDoneClickListenerTeachersListing != null) {
                        onDoneClickListenerTeachersListing.onDoneClick(selectedStudentsMap);
                        dismiss();
                    }
                }
                break;

        }
    }
    public void setOnDoneClickListenerTeachersListing(OnDoneClickListenerTeachersListing<HashMap<String,User>> onDoneClickListenerTeachersListing) {
        this.onDoneClickListenerTeachersListing = onDoneClickListenerTeachersListing;
    }
}
