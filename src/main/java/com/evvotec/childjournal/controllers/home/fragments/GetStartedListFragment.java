/*
 * Runs a "get started" checklist screen for the signed-in daycare user. When the view is created
 * it queries Firestore for the rooms and students that share the user's daycare code, and turns a
 * step's icon into a check mark once any such record exists. Tapping a step first checks its
 * prerequisites against those cached lists: rooms must exist before teachers or students, and
 * students before parents. For teachers and students it then counts active records, reads the
 * daycare's trial end date and, after the trial, its subscription, and finally either asks the
 * host activity to open the add screen or shows the upgrade sheet. The host activity must
 * implement OnFragmentInteraction and own the shared action bar and drawer. Every query shows or
 * hides the one loading overlay created in onAttach.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Holds no state across recreation: each list below is refilled by its query every time the view
 * is created or a step is tapped.
 */
public class GetStartedListFragment extends Fragment {
    /**
     * Used here as a log tag; other fragments expose TAG values of the same kind, and this class
     * passes them to onFragment to name the screen to open.
     */
    public static final String TAG = GetStartedListFragment.class.getSimpleName();
    /**
     * Set by getRooms to the check icon when the daycare has at least one room, otherwise to the
     * numbered step image.
     */
    @BindView(R.id.img_add_rooms)
    ImageView imgAddRooms;

    /**
     * Views from the activity's shared action bar, looked up and stored by actionbarImplement;
     * they stay null if it returned early for lack of an activity, so callers null-check txtTitle.
     */
    private TextView txtTitle;
    private RelativeLayout relLeft;
    private RelativeLayout relRight;
    private LinearLayout mLlMiddle;
    private ImageView imgCentre, imgArrow, mImgInternetConnection;

    /**
     * Set in onAttach from the host activity; the only route this fragment uses to open other
     * screens.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    private UserSession mUserSession;
    /**
     * Built in onAttach, then shown and hidden across the asynchronous query chain, so a show in
     * one method may be matched by a hide in a later callback.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Built in onViewCreated with the current activity; shown by each failure listener when the
     * Firestore error code value is 7.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Set by getStudents to the check icon when any student exists, otherwise to its numbered step
     * image.
     */
    @BindView(R.id.img_add_your_students)
    ImageView imgAddYourStudents;

    @BindView(R.id.img_account_created)
    ImageView imgAccountCreated;
    /**
     * Carries the clickable web link set up in setSpanDoneText.
     */
    @BindView(R.id.txt_done)
    TextView txtDone;
    @BindView(R.id.img_invite_your_teachers)
    ImageView imgInviteYourTeachers;
    @BindView(R.id.img_invite_your_parents)
    ImageView imgInviteYourParents;
    @BindView(R.id.img_record_activities)
    ImageView imgRecordActivities;
    @BindView(R.id.txt_welcome)
    TextView txtWelcome;

    /**
     * Filled by getRooms; onClick reads its size to gate the teacher and student steps. It is
     * empty until that query returns, so an early tap shows the add-a-room prompt.
     */
    private ArrayList<Room> mRoomsList = new ArrayList<>();
    private ArrayList<User> mParentsList = new ArrayList<>();
    /**
     * Active teacher records from getActiveStaffCountForAdmin; subscriptonHit compares its size
     * with the subscription's count and with the free limit of 2.
     */
    private ArrayList<User> mTeachersList = new ArrayList<>();
    private ArrayList<StuActivity> stuActivitiesList = new ArrayList<>();
    /**
     * Every student of the daycare, from getStudents; onClick uses its size to gate the parents
     * step.
     */
    private ArrayList<Student> mStudentsList = new ArrayList<>();
    /**
     * Holds Student records for active students from getActiveStudentsCountForAdmin;
     * subscriptonHit compares its size with the subscription's student count and with the free
     * limit of 10.
     */
    private ArrayList<Student> mActiveTeachersList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds it, and view
        // binding waits for onViewCreated.
        return inflater.inflate(R.layout.fragment_get_started_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before setSpanDoneText and the queries below, since they write to
        // the bound views.
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Keeps the end-side drawer of the host's static drawer layout closed while this checklist
        // shows.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // Must run before the title is set, because it is what looks up txtTitle from the
        // activity's action bar.
        initActionBar();
        setSpanDoneText();
        if (txtTitle != null) {
            txtTitle.setText("Get Started");
        }

        // Example: first name "aNNa" gives "Welcome, aNNa", which capitalizeFully turns into
        // "Welcome, Anna"; with no name the text stays "Welcome, ".
        String strWelcome = "Welcome, ";
        if (mUserSession.getLoggedUserData() != null && mUserSession.getLoggedUserData().getFirstName() != null && !mUserSession.getLoggedUserData().getFirstName().equals("")) {
            strWelcome = "Welcome, " + mUserSession.getLoggedUserData().getFirstName();
        }
        if (txtWelcome != null) {
            txtWelcome.setText(WordUtils.capitalizeFully(strWelcome));
        }

        // Both queries need the daycare code from the logged user data. Without it the lists stay
        // empty, so the teacher, student and parent steps only show their prerequisite prompts.
        if (mUserSession.getLoggedUserData() != null) {
            getRooms();
            getStudents();
        }
    }

    /**
     * Sets up the shared action bar: a back arrow that pops the stack when this screen sits above
     * another entry, otherwise a menu icon that opens the navigation drawer.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        // More than one back-stack entry means there is a screen to return to; with one or none,
        // the drawer is the only way out.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionbarImplement("", R.drawable.back, "", 0);
            // actionbarImplement leaves the right button disabled, so it has to be re-enabled
            // after each call.
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            actionbarImplement("", R.drawable.toggle, "", 0);
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }

        // The right button opens the teacher add screen directly, without the room and
        // subscription checks that the checklist step runs.
        relRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnFragmentInteraction.onFragment(null, AddEditTeacherManageFragment.TAG);
            }
        });
    }

    /**
     * Stores the given bundle as the fragment's arguments so it survives recreation by the
     * framework.
     */
    public static GetStartedListFragment newInstance(Bundle bundle) {
        GetStartedListFragment getStartedListFragment = new GetStartedListFragment();
        getStartedListFragment.setArguments(bundle);
        return getStartedListFragment;
    }

    /**
     * Makes part of the done text a tappable link that opens the web site in a viewer chosen by
     * the system through ACTION_VIEW.
     */
    private void setSpanDoneText() {
        final String txtDoneString = getString(R.string.visit_www_mychildjournal_com_and_click_on_features);
        Spannable spannableDone = new SpannableString(txtDoneString);

        // link over the web address in the text
        ClickableSpan clickableSpanLink = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example"));
                startActivity(i);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the base span but drops the underline.
                ds.setUnderlineText(false);
            }
        };

        // The offsets cover characters 6 up to, but not including, 28 of the string resource; if
        // that text changes, these offsets must change with it. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the link.
        spannableDone.setSpan(clickableSpanLink, 6, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtDone.setText(spannableDone);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the pressed-state background.
        txtDone.setMovementMethod(LinkMovementMethod.getInstance());
        txtDone.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * First stage of the teacher step: loads the daycare's active teachers into mTeachersList,
     * then hands off to getDayCareInfoForSubscription with "Staff". On success the overlay stays
     * shown for the later stages to hide.
     */
    private void getActiveStaffCountForAdmin() {
        mLoadingUtils.show();
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // Teachers match only when login_status is "Active" and daycare_code equals the user's
        // code.
        Query rootQuery = firebaseFirestore.collection("teacher").whereEqualTo("login_status", "Active").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        if (rootQuery == null) {
            return;
        }
        rootQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        Utils.showAlert(getActivity(), "No Data found.");
                        return;
                    }
                    // Cleared before refilling so repeated taps do not add the same teachers
                    // twice.
                    mTeachersList.clear();
                    mUserSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        User user = new User(documentSnapshot.getData());
                        mTeachersList.add(user);
                    }
                    // The "Staff" choice decides which add screen opens and which limits
                    // subscriptonHit applies.
                    getDayCareInfoForSubscription("Staff");
                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // The exception is cast to FirebaseFirestoreException to read its code; a value of
                // 7 shows the permission dialog, and any other value shows the exception message.
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }
            }
        });
    }

    /**
     * First stage of the student step: loads active students for the daycare into
     * mActiveTeachersList, then continues with "Student".
     */
    private void getActiveStudentsCountForAdmin() {
        mLoadingUtils.show();
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            return;
        }
        FirebaseFirestore.getInstance().collection("student")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).whereEqualTo("student_status", "Active").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }
                            // Cleared first so the count reflects only this query's result.
                            mActiveTeachersList.clear();
                            mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Student student = new Student(documentSnapshot.getData());
                                mActiveTeachersList.add(student);
                            }
                            getDayCareInfoForSubscription("Student");
                        } else {
                            AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;

                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }
            }

        });

    }

     /*
    Function to get the list of Rooms
     */

    private void getRooms() {

        // The overlay shown here is hidden both on completion and on failure, so nothing later in
        // the chain depends on it.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Hidden before any early return, so a null or empty result still removes
                        // the overlay.
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        }

                        if (task.isSuccessful()) {
                            // Cleared as soon as the query succeeds, so a null result leaves the
                            // list empty and the room-gated steps blocked.
                            mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                Room roomList = new Room(dataSnapshot.getData());
                                mRoomsList.add(roomList);
                            }

                            // At least one room turns the step into a check mark; zero rooms
                            // restores the numbered image. The null check covers a callback that
                            // arrives after the bound views are gone.
                            if (mRoomsList.size() > 0) {
                                if (imgAddRooms == null) {
                                    return;
                                }
                                imgAddRooms.setImageResource(R.drawable.check_icon);

                            } else {
                                if (imgAddRooms == null) {
                                    return;
                                }
                                imgAddRooms.setImageResource(R.drawable.img_two);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;

                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }
            }

        });
    }

    /**
     * Runs alongside getRooms without showing the overlay itself; only its failure listener hides
     * it.
     */
    private void getStudents() {

        FirebaseFirestore.getInstance().collection("student")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null) {
                            return;
                        }

                        if (task.isSuccessful()) {
                            // Emptied before refilling so the parents step reflects only the
                            // latest query.
                            mStudentsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                Student roomList = new Student(dataSnapshot.getData());
                                mStudentsList.add(roomList);
                            }

                            if (mStudentsList.size() > 0) {
                                if (imgAddYourStudents == null) {
                                    return;
                                }
                                imgAddYourStudents.setImageResource(R.drawable.check_icon);
                            } else {
                                if (imgAddYourStudents == null) {
                                    return;
                                }
                                imgAddYourStudents.setImageResource(R.drawable.img_three);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;

                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }
            }

        });
    }

    /**
     * Variant of the parents step that queries fresh: opens the parent add screen when any student
     * exists, otherwise shows the add-students prompt.
     */
    private void getStudentsForAddParent() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("student")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        }

                        if (task.isSuccessful()) {
                            // This local list shadows the field, so the mStudentsList that onClick
                            // reads is left unchanged.
                            ArrayList<Student> mStudentsList = new ArrayList<>();
                            mStudentsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                Student roomList = new Student(dataSnapshot.getData());
                                mStudentsList.add(roomList);
                            }

                            // With zero students the user is told to add students first, and no
                            // screen opens.
                            if (mStudentsList.size() == 0) {
                                if (getActivity() == null) {
                                    return;
                                }

                                showConfirmationDialog(getActivity().getString(R.string.add_students_to_your_center_before_you_add_parents));
                            } else {
                                mOnFragmentInteraction.onFragment(null, AddEditParentManageFragment.TAG);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;

                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }
            }

        });
    }

    /**
     * Shows an informational alert with a single OK button; neither callback does more than its
     * guards, so dismissing it leaves the screen as it was.
     */
    private void showConfirmationDialog(String msg) {
        if (getActivity() == null) {
            return;
        }
        new Alert(getActivity(), msg, getActivity().getString(R.string.ok), new Alert.OnAlertClick() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                if (getContext() == null) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }
            }
        }).show();
    }

    /**
     * Used to change actionbar components
     *
     * @param strLeft   Left text
     * @param imgLeft   Left icon
     * @param imgRight  Right icon
     * @param strRright Right text
     */
    public void actionbarImplement(String strLeft, int imgLeft, String strRright, int imgRight) {
        RelativeLayout actionbar;
        TextView txtLeftAction, txtRytAction;
        if (getActivity() == null) {
            return;
        }
        // The view is cast to the app's ActionBar type and stored as a RelativeLayout, which the
        // assignment requires ActionBar to extend.
        actionbar = (ActionBar) getActivity().findViewById(R.id.actionbar);
        relLeft = (RelativeLayout) actionbar.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) actionbar.findViewById(R.id.relRight);
        txtTitle = (TextView) actionbar.findViewById(R.id.txtTitle);

        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);

        txtLeftAction = (TextView) actionbar.findViewById(R.id.txtLeftAction);

        txtRytAction = (TextView) actionbar.findViewById(R.id.txtRytAction);

        imgCentre = (ImageView) actionbar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);

        imgArrow = (ImageView) actionbar.findViewById(R.id.img_arrow);
        // Resource id 0 clears any image left by the previous screen while keeping the view
        // visible.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);

        mLlMiddle = (LinearLayout) actionbar.findViewById(R.id.ll_middle);

        mImgInternetConnection = (ImageView) actionbar.findViewById(R.id.imgInternetConnection);
        TypedValue typedValue = new TypedValue();
        // Resolving with resolveRefs true yields the theme's selectable-background drawable id,
        // which gives the middle area its press feedback.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        mLlMiddle.setBackgroundResource(typedValue.resourceId);
        mLlMiddle.setClickable(true);

        ImageView imLeftAction = (ImageView) actionbar.findViewById(R.id.imLeftAction);
        ImageView imRytAction = (ImageView) actionbar.findViewById(R.id.imRytAction);
        ToggleButton toggleButton = (ToggleButton) actionbar.findViewById(R.id.toggle_btn_select_all);
        toggleButton.setVisibility(View.GONE);

        txtLeftAction.setText(strLeft);
        txtRytAction.setText(strRright);
        imLeftAction.setImageResource(imgLeft);
        imRytAction.setImageResource(imgRight);

        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * Second stage: reads the daycare document for the user's code and compares the current time
     * with its trial end. Inside the trial it opens the add screen for strChoice ("Student" or
     * "Staff") straight away; after the trial it defers to subscriptonHit. For example, a trial
     * end of 1,000,000 ms and a current time of 999,999 ms opens the screen.
     */
    public void getDayCareInfoForSubscription(String strChoice) {
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // Continues only with a successful, non-empty result. If several daycare
                        // documents match, each one runs the trial check in turn.
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {

                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(dataSnapshot.getData());

                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                Calendar calendar = Calendar.getInstance();
                                long timeInMills = calendar.getTimeInMillis();

                                if (timeInMills < dayCare.getTrialPeriodEndDateMillis()) {
                                    mLoadingUtils.hide();
                                    if (strChoice.equals("Student")) {
                                        mOnFragmentInteraction.onFragment(null, AddStudentsManageFragment.TAG);
                                    } else if (strChoice.equals("Staff")) {
                                        mOnFragmentInteraction.onFragment(null, AddEditTeacherManageFragment.TAG);
                                    }
                                } else {
                                    subscriptonHit(dayCare, strChoice);
                                }
                            }
                        } else {
                            // The alert appears only for a successful but empty result; a failed
                            // task is reported by the failure listener instead.
                            mLoadingUtils.hide();
                            if (getActivity() != null && task.isSuccessful()) {
                                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                                alert.show();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }
            }

        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity for the overlay, so the fragment expects to be attached
        // to an activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Attaching to a host that does not implement OnFragmentInteraction fails immediately,
            // rather than failing later on the first navigation call.
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.ll_add_rooms, R.id.ll_add_your_students, R.id.ll_invite_your_teachers, R.id.ll_invite_your_parents})
    void onClick(View v) {
        // The rooms step always opens the rooms list. The teacher and student steps need at least
        // one cached room before they start the subscription chain, and the parents step needs at
        // least one cached student.
        switch (v.getId()) {
            case R.id.ll_add_rooms:
                mOnFragmentInteraction.onFragment(null, RoomsListingManageSchoolFragment.TAG);
                break;
            case R.id.ll_invite_your_teachers:
                if (mRoomsList.size() == 0) {
                    if (getActivity() == null) {
                        return;
                    }
                    showConfirmationDialog(getActivity().getString(R.string.add_a_room_to_your_center_before_you_add_teacher));
                } else {
                    getActiveStaffCountForAdmin();
                }
                break;
            case R.id.ll_add_your_students:
                if (mRoomsList.size() == 0) {
                    if (getActivity() == null) {
                        return;
                    }
                    showConfirmationDialog(getActivity().getString(R.string.add_a_room_to_your_center_before_you_add_students));
                } else {
                    getActiveStudentsCountForAdmin();
                }
                break;
            case R.id.ll_invite_your_parents:
                if (mStudentsList.size() == 0) {
                    if (getActivity() == null) {
                        return;
                    }
                    showConfirmationDialog(getActivity().getString(R.string.add_students_to_your_center_before_you_add_parents));
                } else {
                    mOnFragmentInteraction.onFragment(null, AddEditParentManageFragment.TAG);
                }
                break;
        }
    }

    /**
     * Last stage after the trial: reads the subscription keyed by the daycare's getAliseOf value.
     * A paid slot needs status "active", no cancel flag, a next payment date after today, and a
     * current count below getStudentCount. Students may also always add while fewer than 10 are
     * active, and staff while fewer than 2 exist. Example: with a count of "25", 12 active
     * students and a valid subscription, the student screen opens; with the subscription
     * cancelled, 12 is not below 10, so the upgrade sheet shows.
     */
    public void subscriptonHit(DayCare dayCare, String strChoice) {
        // Only logs and shows an alert; execution continues to the query below.
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null)
                Utils.showAlert(getActivity(), "Daycare data is NULL.");
        }

        FirebaseFirestore.getInstance().collection("subscription")
                .whereEqualTo("daycare_code", dayCare.getAliseOf()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                Subscription subscription = new Subscription(dataSnapshot.getData());

                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                String currentDate = Utils.StringgetCurrentDate();
                                // A null or empty current date stops processing without
                                // navigating.
                                if (currentDate == null || currentDate.equals("")) {
                                    return;
                                }
                                // trialPeriodEnd is parsed from today's date, so
                                // dateNextPayment.after(trialPeriodEnd) asks whether the next
                                // payment falls after today.
                                Date trialPeriodEnd = Utils.convertStringTodate(currentDate);
                                Date dateNextPayment = Utils.convertStringTodate(subscription.getDateNextPayment());

                                if (strChoice.equals("Student")) {
                                    // The count string is parsed only when all the earlier checks
                                    // pass, since && short-circuits; it must hold a decimal
                                    // integer or parseInt throws. The trailing "|| size < 10" lets
                                    // students through on the free limit whatever the subscription
                                    // says.
                                    if ((subscription.getStatus() != null && !subscription.getStatus().equals("") && subscription.getStatus().equals("active") && !subscription.isCancelStatus() && dateNextPayment != null && trialPeriodEnd != null && dateNextPayment.after(trialPeriodEnd) && mActiveTeachersList.size() < Integer.parseInt(subscription.getStudentCount())) || (mActiveTeachersList.size() < 10)) {
                                        mLoadingUtils.hide();
                                        mOnFragmentInteraction.onFragment(null, AddStudentsManageFragment.TAG);
                                    } else {
                                        mLoadingUtils.hide();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                    }
                                } else if (strChoice.equals("Staff")) {
                                    // Staff use the same subscription tests and compare the
                                    // teacher count with the same getStudentCount value; a failed
                                    // test falls back to the free limit of 2 teachers.
                                    if (subscription.getStatus() != null && !subscription.getStatus().equals("") && subscription.getStatus().equals("active") && !subscription.isCancelStatus() && dateNextPayment != null && trialPeriodEnd != null && dateNextPayment.after(trialPeriodEnd) && mTeachersList.size() < Integer.parseInt(subscription.getStudentCount())) {
                                        mLoadingUtils.hide();
                                        mOnFragmentInteraction.onFragment(null, AddEditTeacherManageFragment.TAG);
                                    } else {
                                        if (mTeachersList.size() < 2) {
                                            mOnFragmentInteraction.onFragment(null, AddEditTeacherManageFragment.TAG);
                                        } else {
                                            mLoadingUtils.hide();
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                            mLoadingUtils.hide();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reached when no subscription document matches: the free limits
                            // apply, so a third teacher or an eleventh active student leads to the
                            // upgrade sheet.
                            if (strChoice.equals("Staff")) {
                                if (mTeachersList.size() < 2) {
                                    mOnFragmentInteraction.onFragment(null, AddEditTeacherManageFragment.TAG);
                                } else {
                                    mLoadingUtils.hide();
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                    mLoadingUtils.hide();
                                }
                            } else {
                                if (mActiveTeachersList.size() < 10) {
                                    mLoadingUtils.hide();
                                    mOnFragmentInteraction.onFragment(null, AddStudentsManageFragment.TAG);
                                } else {
                                    mLoadingUtils.hide();
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;

                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }
            }

        });
    }
}
