/*
 * Keeps its own student and staff lists, which setStudents and setStaff can refill at any time,
 * and pushes them into two RecyclerViews through showData once the views are bound. Calls that
 * arrive before that only fill the lists, and onViewCreated shows them. The room id and room come
 * from the arguments in onViewCreated and decide the empty text, the title and whether activities
 * may be added. onResume rebuilds the shared action bar each time the screen returns, and onPause
 * undoes the room-title click and arrow. Every navigation goes through the host's
 * OnFragmentInteraction.onFragment with a target TAG.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.StudentsListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.UsersAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Teacher's home: the students of the current room and the centre's staff, both fed by
 * HomeActivity (setStudents/setStaff, before or after the view exists). A student opens that
 * student's timeline, the add button the activity grid, the room title the room list and the
 * kiosk icon the kiosk check-in list.
 */
public class StudentListFragment extends Fragment {

    public static final String TAG = StudentListFragment.class.getSimpleName();
    /**
     * Used both as the empty-state text and as the add-button alert, so the two always read the
     * same.
     */
    private static final String NO_ROOM = "No room found.";
    private static final String NO_STUDENTS = "No students found in this room.";

    /**
     * Bound by ButterKnife in onViewCreated; showData treats imgNoData being null as the sign that
     * the views are not bound yet.
     */
    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    @BindView(R.id.txt_no_data)
    TextView txtNoData;
    @BindView(R.id.btn_add_activity)
    Button btnAddActivity;

    /**
     * Looked up by id rather than bound; the students list scrolls vertically and the staff list
     * horizontally.
     */
    private RecyclerView mRvStudents;
    private RecyclerView mRvStaff;
    private StudentsListAdapter mStudentsListAdapter;
    private UsersAdapter mUsersAdapter;
    /**
     * Own copies, so HomeActivity clearing or refilling its lists never races the adapters.
     */
    private final ArrayList<Student> mStudents = new ArrayList<>();
    private final ArrayList<User> mStaff = new ArrayList<>();
    /**
     * Set in onAttach; the host must implement OnFragmentInteraction or attaching throws.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    private UserSession mUserSession;
    /**
     * Both are read from the arguments in onViewCreated. A null mRoom selects the "No room found."
     * text and the "Student List" title, and blocks adding activities. mRoomId is only passed on
     * to the student timeline and may be null.
     */
    private Room mRoom;
    private String mRoomId;

    public StudentListFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle may carry "bundle_key_room_id" and "bundle_key_room"; null opens the screen
     * without a room.
     */
    public static StudentListFragment newInstance(Bundle bundle) {
        StudentListFragment fragment = new StudentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, so every later onFragment call can use the field without a null check.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_student_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Read here, before onResume runs initActionBar, which needs the session to decide on the
        // kiosk icon.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        Bundle bundle = getArguments();
        // Without arguments both room fields stay null, which showData and initActionBar treat as
        // no room.
        if (bundle != null) {
            mRoomId = bundle.getString("bundle_key_room_id");
            mRoom = (Room) bundle.getSerializable("bundle_key_room");
        }

        mRvStudents = view.findViewById(R.id.rv_students_list);
        mRvStudents.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvStudents.setItemAnimator(new DefaultItemAnimator());
        // Passes the fragment's own list; setStudents refills that same list in place and then
        // notifies the adapter.
        mStudentsListAdapter = new StudentsListAdapter(mStudents);
        mRvStudents.setAdapter(mStudentsListAdapter);
        mStudentsListAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student student, int pos) {
                openStudentActivities(student);
            }
        });

        mRvStaff = view.findViewById(R.id.rv_teachers_list);
        mRvStaff.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mUsersAdapter = new UsersAdapter(getActivity(), mStaff);
        mRvStaff.setAdapter(mUsersAdapter);

        // Shows whatever setStudents or setStaff stored before the view existed.
        showData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because the action bar views are shared with other screens and
        // onPause strips part of this setup.
        initActionBar();
    }

    /**
     * Replaces the shown students; may be called before the view exists.
     */
    public void setStudents(ArrayList<Student> students) {
        // Clears first, so a null argument empties the screen instead of keeping the old students.
        mStudents.clear();
        if (students != null) {
            mStudents.addAll(students);
        }
        showData();
    }

    /**
     * Replaces the shown staff; may be called before the view exists.
     */
    public void setStaff(ArrayList<User> staff) {
        mStaff.clear();
        if (staff != null) {
            mStaff.addAll(staff);
        }
        showData();
    }

    /**
     * Refreshes both lists and the empty state. It returns early until ButterKnife has bound the
     * views, because the adapters are created in the same onViewCreated.
     */
    private void showData() {
        if (imgNoData == null) {
            return;
        }
        mStudentsListAdapter.notifyDataSetChanged();
        mUsersAdapter.notifyDataSetChanged();
        // The empty state follows students only: with two staff and no students, the placeholder
        // shows and the staff row stays visible.
        int empty = mStudents.isEmpty() ? View.VISIBLE : View.GONE;
        imgNoData.setVisibility(empty);
        txtNoData.setVisibility(empty);
        mRvStudents.setVisibility(mStudents.isEmpty() ? View.GONE : View.VISIBLE);
        mRvStaff.setVisibility(mStaff.isEmpty() ? View.GONE : View.VISIBLE);
        // The placeholder names the cause: no room in the arguments, otherwise an empty room.
        if (mRoom == null) {
            txtNoData.setText(NO_ROOM);
        } else {
            txtNoData.setText(NO_STUDENTS);
        }
    }

    /**
     * The activity grid works on HomeActivity's current room and its students, so it needs both.
     */
    @OnClick(R.id.btn_add_activity)
    public void addActivity() {
        // The room is checked before the students, so with neither the alert says there is no
        // room.
        if (mRoom == null) {
            Utils.showAlert(getActivity(), NO_ROOM);
            return;
        }
        if (mStudents.isEmpty()) {
            Utils.showAlert(getActivity(), NO_STUDENTS);
            return;
        }
        mOnFragmentInteraction.onFragment(null, ActivitiesFragment.TAG);
    }

    /**
     * Builds the timeline's arguments: the student both as an id and as the whole object, a
     * display name, and this screen's room id, which may be null.
     */
    private void openStudentActivities(Student student) {
        AesCbc aesCbc = new AesCbc();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_student_id", student.getStudentId());
        bundle.putSerializable("bundle_key_student", student);
        // The first name passes through AesCbc.decrypt before WordUtils.capitalizeFully, so a name
        // that decrypts to "mARY anne" shows as "Mary Anne".
        bundle.putString("bundle_key_student_name", WordUtils.capitalizeFully(aesCbc.decrypt(student.getFirst_name())));
        bundle.putString("bundle_key_room_id", mRoomId);
        mOnFragmentInteraction.onFragment(bundle, StudentActivitiesTeacherFragment.TAG);
    }

    /**
     * Left opens the drawer; the room title opens the room list; the kiosk icon opens the kiosk
     * check-in list for the user's rooms.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        // Without a room the title is fixed; otherwise it is the room name with each word
        // capitalised, so "blue ROOM" becomes "Blue Room".
        String title = mRoom == null ? "Student List" : WordUtils.capitalizeFully(mRoom.getRoomName());
        // relLeft and relRight are static views in Utils, so the listeners set below replace
        // whatever the previous screen registered.
        Utils.actionbarImplement(getActivity(), title, 0, "", R.drawable.toggle, "", R.drawable.ic_icon_kiosk);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
            }
        });

        // A missing logged user counts as having no rooms.
        Map<String, Boolean> roomIdMap = mUserSession.getLoggedUserData() == null ? null : mUserSession.getLoggedUserData().getRoomIdMap();
        boolean hasRooms = roomIdMap != null && !roomIdMap.isEmpty();
        // The kiosk icon appears only for a user with at least one room; an empty or null room map
        // leaves it invisible and disabled so taps do nothing.
        Utils.relRight.setEnabled(hasRooms);
        Utils.relRight.setVisibility(hasRooms ? View.VISIBLE : View.INVISIBLE);
        // Casts the host to HomeActivity, so this click works only inside that activity.
        Utils.relRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).newKoskFlow("kiosk");
            }
        });

        // The room-title area and arrow are looked up inside the activity's action bar view; each
        // step tolerates a missing view, so a layout without them skips this part.
        View actionBar = getActivity().findViewById(R.id.actionbar);
        LinearLayout llMiddle = actionBar == null ? null : (LinearLayout) actionBar.findViewById(R.id.ll_middle);
        ImageView imgArrow = actionBar == null ? null : (ImageView) actionBar.findViewById(R.id.img_arrow);
        if (llMiddle != null) {
            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectableItemBackground to give the title the standard touch
            // feedback of a clickable item.
            getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            llMiddle.setBackgroundResource(outValue.resourceId);
            llMiddle.setClickable(true);
            llMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Opens DashBoardFragment with the announcement flag false.
                    bundle.putBoolean("bundle_key_is_announcement", false);
                    mOnFragmentInteraction.onFragment(bundle, DashBoardFragment.TAG);
                }
            });
        }
        if (imgArrow != null) {
            imgArrow.setImageResource(R.drawable.ic_action_arrow_down);
            imgArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The action bar is shared; the next screen must not inherit the room-switch click.
        if (getActivity() != null) {
            View actionBar = getActivity().findViewById(R.id.actionbar);
            if (actionBar != null) {
                View llMiddle = actionBar.findViewById(R.id.ll_middle);
                View imgArrow = actionBar.findViewById(R.id.img_arrow);
                if (llMiddle != null) {
                    llMiddle.setOnClickListener(null);
                    llMiddle.setClickable(false);
                }
                if (imgArrow != null) {
                    imgArrow.setVisibility(View.GONE);
                }
            }
        }
        // initActionBar may have hidden relRight for a user without rooms. Only its visibility is
        // reset here; its listener and enabled state stay as last set.
        if (Utils.relRight != null) {
            Utils.relRight.setVisibility(View.VISIBLE);
        }
    }
}
