/*
 * Shows a dialog with two segments for picking either an entry from today's announcements or a
 * lesson grouped by subject, and hands the pick to a listener the caller sets. On open, and on
 * segment 0, getAnnouncements runs one Firestore query and turns announcements matching mRoomId
 * into LessonPlanningLocal rows in mDisplayStudentsList. Segment 1 starts a chain of Firestore
 * queries in which each completion callback starts the next: rooms, then subjects per room through
 * roomsIterable, then lessons per subject through subjectsIterable, which finally builds the
 * subject-to-lessons listing. Both segments share one RecyclerView and swap adapters on it. The
 * host activity must implement OnFragmentInteraction.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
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
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnChildItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnDeleteFoodItemsAddEditAnnouncement;
import com.evvotec.childjournal.app.interfaces.OnDoneClickCoursesListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickLessonLocalListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedLessonsPlainingActivityListingAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SubjectsViseLeasonsListAdapter;
import com.evvotec.childjournal.controllers.home.fragments.AddEditAnnouncamentFragment;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.Leason;
import com.evvotec.childjournal.model.LessonPlanningLocal;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.SubjectViseLeasonsListing;
import com.evvotec.childjournal.model.Subjects;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Built through newInstance with a Bundle that may carry the room id under bundle_key_room_id;
 * callers register listeners through the two setters before the user can tap a row.
 */
public class DialogLessonPlanningListingActvity extends BaseDialogFragment {
    public static final String TAG = DialogLessonPlanningListingActvity.class.getSimpleName();
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.img_cross)
    ImageView imgCross;
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.lessons_search_layout)
    LinearLayout lessons_search_layout;
    /**
     * Looked up with findViewById in onViewCreated; its click listener switches the list between
     * the announcement rows and the subject listing.
     */
    SegmentedButtonGroup segmentedLessonsButtonGroup;
    /**
     * Created in onAttach from the host activity; shown while rooms load and hidden when that
     * query completes or fails.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Rows for the announcement segment; handed to the adapter in setAdapter, filled and sorted by
     * getAnnouncements, and updated in place when a row is tapped. It is not cleared between
     * reloads, so a reload only appends rows that contains reports as new.
     */
    ArrayList<LessonPlanningLocal> mDisplayStudentsList = new ArrayList<>();
    /**
     * Tapped rows keyed by lesson planning id; a second tap on the same id removes the entry, so
     * the map holds the rows tapped an odd number of times.
     */
    private HashMap<String, LessonPlanningLocal> mSelectedStudentsMap = new HashMap<>();
    private ArrayList<LessonPlanningLocal> studentsListBundle = new ArrayList<>();
    /**
     * Lesson planning ids listed here are removed from mDisplayStudentsList after each
     * announcement load, before sorting.
     */
    private ArrayList<String> removeFoodItemsList = new ArrayList<>();
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Room filter: it stays empty when there are no arguments and becomes null when the arguments
     * lack the room key, because Bundle.getString returns null then. A null value makes segment 1
     * fetch every room of the daycare first.
     */
    private String mRoomId = "";
    /**
     * Receives the lesson tapped in segment 1; when it is null, taps there neither report a lesson
     * nor dismiss the dialog.
     */
    private OnDoneClickCoursesListener<Leason> onDoneClickListener;
    /**
     * Cursor over mRoomsList for the room walk; rebuilt each time the walk starts.
     */
    IterableList<String> iterableListForrRooms;
    /**
     * Cursor over subjectsArrayList for the lesson walk; created only after the subjects list is
     * complete and non-empty.
     */
    IterableList<Subjects> iterableListForSubjects;
    private SelectedLessonsPlainingActivityListingAdapter selectedChildrenForMultipleMessagesAdapter;
    private SubjectsViseLeasonsListAdapter subjectsViseLeasonsListAdapter;
    Bundle bundle;
    UserSession userSession;
    /**
     * Receives the row tapped in segment 0; when it is set, the first tap reports that row and
     * dismisses the dialog.
     */
    private OnDoneClickLessonLocalListener<LessonPlanningLocal> planningLocalOnDoneClickLessonLocalListener;
    private OnDeleteFoodItemsAddEditAnnouncement<ArrayList<LessonPlanningLocal>> onDeleteFoodItemsAddEditAnnouncement;

    public DialogLessonPlanningListingActvity() {
    }

    /**
     * Final subject listing shown by the lessons adapter. The child click handler indexes it by
     * group and child position, so its order has to match what the adapter displays.
     */
    private ArrayList<SubjectViseLeasonsListing> teacherListStudentVises = new ArrayList<>();
    /**
     * Collects one listing per subject whose lesson query returned documents, in the order the
     * subjects were walked.
     */
    private ArrayList<SubjectViseLeasonsListing> teacherListStudentVisesLeasons = new ArrayList<>();
    /**
     * Subjects gathered from every queried room, without duplicates as judged by contains; their
     * order here sets the order of the lesson queries.
     */
    ArrayList<Subjects> subjectsArrayList = new ArrayList<>();
    public ArrayList<Room> mRooms_List = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so attaching to a non-activity context throws
        // ClassCastException before the interface check below runs.
        mLoadingUtils = new LoadingUtils((Activity) context);
        // The host must implement OnFragmentInteraction; setSpanNoStudents uses it to open the
        // announcement editor.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @OnClick({R.id.txt_cancel, R.id.txt_done})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_done:
                // Done copies only the entries whose isSelected flag is true into a new map keyed
                // by lesson planning id; the dialog stays open.
                HashMap<String, LessonPlanningLocal> selectedLessons = new HashMap<String, LessonPlanningLocal>();
                Iterator<Map.Entry<String, LessonPlanningLocal>> currentIt = mSelectedStudentsMap.entrySet().iterator();
                while (currentIt.hasNext()) {
                    Map.Entry<String, LessonPlanningLocal> entry = currentIt.next();
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String studentId = entry.getKey();
                    LessonPlanningLocal selectedChild = entry.getValue();
                    if (selectedChild.isSelected()) {
                        selectedLessons.put(studentId, selectedChild);
                    }
                }
                break;
            case R.id.txt_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lesson_plaining_listing_activity, container, false);

        // Removes the dialog title bar; Window.requestFeature only takes effect before content is
        // added to the window, so it runs here while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come first because the listeners below and the initial load use the bound
        // views.
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();


        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (getArguments() != null) {
            // Yields null when the key is missing, which later selects the all-rooms fetch in
            // segment 1.
            mRoomId = getArguments().getString("bundle_key_room_id");
        }
        segmentedLessonsButtonGroup = view.findViewById(R.id.segmentedLessonsButtonGroup);
        segmentedLessonsButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {

                // Segment 0 rebuilds the announcement adapter and queries again; rows already held
                // are kept because mDisplayStudentsList is not cleared.
                if (position == 0) {
                    lessons_search_layout.setVisibility(View.GONE);
                    initRecyclerView();
                    getAnnouncements();
                }

                if (position == 1) {

                    // Posting to the main looper queues the progress display to run after this
                    // click callback returns.
                    Handler handler = new Handler(getActivity().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressBar();
                        }
                    });
                    lessons_search_layout.setVisibility(View.VISIBLE);
                    setSpanNoStudents();
                    // Clearing all three lists first stops results from an earlier visit to this
                    // segment from being listed twice.
                    teacherListStudentVises.clear();
                    teacherListStudentVisesLeasons.clear();
                    subjectsArrayList.clear();
                    // The lessons adapter has to exist before the walk ends, because
                    // subjectsIterable adds the finished listing to it.
                    initLessonsRecyclerView();
                    // With no room id, all daycare rooms are fetched first. Otherwise the walk
                    // covers only the given room: id r1 gives mRoomsList [r1] and a single subject
                    // query.
                    if (mRoomId == null) {
                        getRoomsItems();
                    } else {
                        mRoomsList.clear();
                        mRoomsList.add(mRoomId);
                        iterableListForrRooms = new IterableList<String>(mRoomsList);
                        roomsIterable();
                    }
                }

            }
        });

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged below, which hides this icon again and
                // clears the lessons filter.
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
                    imgCross.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                }
                // The search field shows only in the lessons segment, so the filter goes to the
                // lessons adapter built in setAdapterCategoryVise.
                subjectsViseLeasonsListAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The dialog opens on segment 0, so today's announcements load right away.
        initRecyclerView();
        getAnnouncements();
    }

    /**
     * arguments must be a Bundle or null; any other type fails the cast with ClassCastException.
     */
    public static DialogLessonPlanningListingActvity newInstance(Object arguments) {
        DialogLessonPlanningListingActvity fragment = new DialogLessonPlanningListingActvity();
        fragment.setArguments((Bundle) arguments);
        return fragment;
    }

    /**
     * Loads the announcements of category Constants.CAT_1 for the user's daycare, keeps those
     * whose room list contains mRoomId, and turns the titled ones into rows of
     * mDisplayStudentsList.
     */
    private void getAnnouncements() {
        // Both bounds stay 0 if parsing fails, which narrows the query to event_start_millis equal
        // to 0.
        long mTomorrowMillis = 0L;
        long endMillis = 0L;
        String todayDate = getUTCTodayDate();
        try {
            // The pattern must match the one getUTCTodayDate formats with, or parsing throws
            // ParseException. The window then spans (1440 - 1) * 60 * 1000 = 86,340,000 ms from
            // this start.
            mTomorrowMillis = Utils.convertStrDateToMillis(todayDate, "MM/dd/yyyy HH:mm:ss");
            // up to 23:59 of the same day
            endMillis = ((24 * 60) - 1) * 60 * 1000 + mTomorrowMillis;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        CollectionReference announcementRef = FirebaseFirestore.getInstance().collection("admin_announcements");
        // The two range filters on event_start_millis select events that start inside that window;
        // the equality filters narrow the results to the category and to the logged-in user's
        // daycare.
        announcementRef.whereEqualTo("category_slug", Constants.CAT_1)
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .whereGreaterThanOrEqualTo("event_start_millis", mTomorrowMillis)
                .whereLessThanOrEqualTo("event_start_millis", endMillis)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ArrayList<Announcement> announcements = new ArrayList<Announcement>();
                        // A failed query still reaches this completion listener and takes the
                        // final else branch, so the no-data text shows while the failure listener
                        // below also raises an alert.
                        if (task.isSuccessful() && task.getResult() != null && task.getResult().isEmpty() == false) {
                            if (task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty() && task.getResult().getDocuments().size() > 0) {
                                if (task.getResult() != null && task.getResult().isEmpty() == false) {
                                    announcements.clear();
                                    AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                        Announcement announcement = new Announcement(snapshot.getData());
                                        // An announcement is kept only when its room id list
                                        // contains mRoomId; rooms [r1, r2] match mRoomId r2 but
                                        // not r3.
                                        if (announcement.getSelectRoomsId().contains(mRoomId)) {
                                            announcements.add(announcement);
                                        }
                                    }
                                    if (announcements.size() > 0) {

                                        for (int i = 0; i < announcements.size(); i++) {
                                            Announcement announcement = announcements.get(i);
                                            LessonPlanningLocal lessonPlanningLocal = new LessonPlanningLocal();
                                            if (announcement.getAnnouncement() != null && !announcement.getAnnouncement().isEmpty()) {
                                                lessonPlanningLocal.setLessonPlanningDescription(announcement.getAnnouncement());
                                            }
                                            // Announcements with a null or empty title produce no
                                            // row, while the description above is optional.
                                            if (announcement.getTitle() != null && !announcement.getTitle().isEmpty()) {
                                                String title = announcement.getTitle();
                                                // Row ids are the announcement's position in the
                                                // filtered list, as text, so the third kept
                                                // announcement gets id 2. These ids key
                                                // mSelectedStudentsMap and are matched against
                                                // removeFoodItemsList.
                                                lessonPlanningLocal.setLessonPlanningId(String.valueOf(i));
                                                lessonPlanningLocal.setLessonPlanningName(title);
                                                if (mDisplayStudentsList.contains(lessonPlanningLocal) == false) {
                                                    mDisplayStudentsList.add(lessonPlanningLocal);
                                                }
                                            }
                                        }
                                    }
                                    // Scanning a copy lets rows be removed from
                                    // mDisplayStudentsList without shifting the indexes being
                                    // walked.
                                    ArrayList where = new ArrayList();
                                    where.clear();
                                    where.addAll(mDisplayStudentsList);
                                    if (removeFoodItemsList.size() > 0) {
                                        if (where.size() > 0) {
                                            for (int i = 0; i < removeFoodItemsList.size(); i++) {
                                                for (int j = 0; j < where.size(); j++) {
                                                    if (((LessonPlanningLocal) where.get(j)).getLessonPlanningId().equals(removeFoodItemsList.get(i))) {
                                                        mDisplayStudentsList.remove(where.get(j));
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    if (mDisplayStudentsList.size() > 0) {
                                        // Names are compared after capitalizeFully, so letter case
                                        // does not decide the order: art class and Apple Day
                                        // compare as Art Class and Apple Day, which puts Apple Day
                                        // first.
                                        Collections.sort(mDisplayStudentsList, new Comparator<LessonPlanningLocal>() {
                                            @Override
                                            public int compare(LessonPlanningLocal first, LessonPlanningLocal second) {
                                                return WordUtils.capitalizeFully(first.getLessonPlanningName())
                                                        .compareTo(WordUtils.capitalizeFully(second.getLessonPlanningName()));
                                            }
                                        });

                                        textNoData.setVisibility(View.GONE);
                                        selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                                    } else {
                                        // These guards skip the view update when the bound
                                        // TextView field is null.
                                        if (textNoData == null) {
                                            return;
                                        }
                                        textNoData.setVisibility(View.VISIBLE);
                                        setSpanNoStudents();
                                    }
                                } else {
                                    if (textNoData == null) {
                                        return;
                                    }
                                    textNoData.setVisibility(View.VISIBLE);
                                    setSpanNoStudents();
                                }
                            } else {
                                if (textNoData == null) {
                                    return;
                                }
                                textNoData.setVisibility(View.VISIBLE);
                                setSpanNoStudents();
                            }
                        } else {
                            if (textNoData == null) {
                                return;
                            }
                            textNoData.setVisibility(View.VISIBLE);
                            setSpanNoStudents();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (textNoData != null) {
                            textNoData.setVisibility(View.VISIBLE);
                        }
                        // The exception message is shown only while the fragment is still attached
                        // to an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }

    public ArrayList<String> mRoomsList = new ArrayList<>();

    /**
     * Fetches every room of the user's daycare, appends their ids to mRoomsList and starts the
     * subject walk over them.
     */
    private void getRoomsItems() {
        mLoadingUtils.show();
        CollectionReference rommsRef = FirebaseFirestore.getInstance().collection("room");
        rommsRef.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                // A failed task reaches both this listener and the failure listener, so on failure
                // this else branch hides progress and alerts, and onFailure hides the loader
                // again.
                if (task.isSuccessful()) {
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                        Room room = new Room(snapshot.getData());
                        mRoomsList.add(room.getRoomId());
                    }
                    // The room id All Rooms switches to a single subjects query for the whole
                    // daycare instead of one query per room.
                    if ("All Rooms".equals(mRoomId)) {
                        getSubjectsForAllRooms();
                    } else {
                        iterableListForrRooms = new IterableList<String>(mRoomsList);
                        roomsIterable();
                    }
                } else {
                    hideProgressBar();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
            }
        });
    }

    /**
     * Advances the room walk by one step, and each getSubjectsForSingleRooms callback calls back
     * here, so rooms are queried one after another. With rooms [A, B] the calls go to A, then B,
     * then, with no room left, to the lesson walk if any subject was found, or else to the no-data
     * text.
     */
    private void roomsIterable() {
        if (iterableListForrRooms.hasNext()) {
            getSubjectsForSingleRooms(iterableListForrRooms.next());
        } else {
            if (subjectsArrayList.size() > 0) {
                iterableListForSubjects = new IterableList<Subjects>(subjectsArrayList);
                subjectsIterable();
            } else {
                hideProgressBar();
                if (textNoData != null) {
                    textNoData.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Queries all subjects of the daycare in one request and starts the lesson walk when any are
     * found; an unsuccessful or empty result ends the completion listener without any further
     * step.
     */
    private void getSubjectsForAllRooms() {
        CollectionReference rommsRef = FirebaseFirestore.getInstance().collection("subjects");
        rommsRef.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null && !task.getResult().isEmpty()) {
                                if (task.getResult().getDocuments() != null && !task.getResult().getDocuments().equals("")) {
                                    teacherListStudentVises.clear();
                                    teacherListStudentVisesLeasons.clear();
                                    subjectsArrayList.clear();
                                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                        Subjects subjects = new Subjects(snapshot.getData());
                                        if (subjectsArrayList.contains(subjects) == false) {
                                            subjectsArrayList.add(subjects);
                                        }
                                    }
                                    if (subjectsArrayList.size() > 0) {
                                        iterableListForSubjects = new IterableList<Subjects>(subjectsArrayList);
                                        subjectsIterable();
                                    } else {
                                        hideProgressBar();
                                    }
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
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
     * Appends the subjects of one room to subjectsArrayList, skipping any subject that contains
     * already finds there.
     */
    private void getSubjectsForSingleRooms(String roomId) {
        CollectionReference rommsRef = FirebaseFirestore.getInstance().collection("subjects");
        rommsRef.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).whereEqualTo("room_id", roomId)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null && task.getResult().isEmpty() == false) {
                            if (task.getResult().getDocuments() != null && !task.getResult().getDocuments().equals("")) {
                                if (task.getResult() == null) {
                                    return;
                                }
                                AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                    Subjects subjects = new Subjects(snapshot.getData());
                                    if (subjectsArrayList.contains(subjects) == false) {
                                        subjectsArrayList.add(subjects);
                                    }
                                }
                            }
                        }
                        // Called whatever the result, a failed task included, so an empty or
                        // failing room still lets the walk move on to the next room.
                        roomsIterable();
                    }
                }).addOnFailureListener(new OnFailureListener() {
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
     * Advances the lesson walk by one step, and each getLeasons callback calls back here. Once
     * every subject is done, it assembles teacherListStudentVises and passes it to the lessons
     * adapter.
     */
    private void subjectsIterable() {
        if (iterableListForSubjects.hasNext()) {
            getLeasons(iterableListForSubjects.next());
        } else {
            hideProgressBar();
            if (subjectsArrayList.size() >= 0) {
                if (textNoData != null) {
                    textNoData.setVisibility(View.GONE);
                }
                // Subjects with lessons come first, in walk order, followed by subjects without
                // any: subjects [Math, Art, Music] with lessons for Math and Music give [Math,
                // Music, Art].
                teacherListStudentVises.addAll(teacherListStudentVisesLeasons);
                ArrayList<Subjects> subjectsWithLessons = new ArrayList<>();
                for (int i = 0; i < teacherListStudentVisesLeasons.size(); i++) {
                    // The same Subjects instances travel from subjectsArrayList through getLeasons
                    // into the listings, so the contains check below finds them even under
                    // identity equality.
                    subjectsWithLessons.add(teacherListStudentVisesLeasons.get(i).getSubjects());
                }
                // subjects without any lessons still get listed, with an empty lesson list
                ArrayList<Subjects> subjectsWithoutLessons = new ArrayList<>();
                for (int g = 0; g < subjectsArrayList.size(); g++) {
                    if (subjectsWithLessons.contains(subjectsArrayList.get(g)) == false) {
                        subjectsWithoutLessons.add(subjectsArrayList.get(g));
                    }
                }
                if (subjectsWithoutLessons.size() > 0) {
                    // A single empty list is shared by every listing that has no lessons.
                    ArrayList<Leason> leasons = new ArrayList<>();
                    ArrayList<SubjectViseLeasonsListing> emptySubjectListings = new ArrayList<>();
                    for (Subjects subject : subjectsWithoutLessons) {
                        emptySubjectListings.add(new SubjectViseLeasonsListing(subject, leasons));
                    }
                    teacherListStudentVises.addAll(emptySubjectListings);
                }
            } else {
                if (textNoData != null) {
                    textNoData.setVisibility(View.VISIBLE);
                }
            }
            subjectsViseLeasonsListAdapter.addAll(teacherListStudentVises);
        }
    }

    /**
     * Queries the lessons of one subject in the user's daycare and, when any come back, records a
     * listing pairing the subject with them.
     */
    private void getLeasons(Subjects subjects) {
        // With a null or empty subject id no request is sent and the walk goes on with the next
        // subject.
        if (subjects != null && subjects.getSubjectId() != null && !subjects.getSubjectId().equals("")) {
            CollectionReference rommsRef = FirebaseFirestore.getInstance().collection("lessons");
            rommsRef.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                    .whereEqualTo("subject_id", subjects.getSubjectId())
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // Only a successful, non-empty result adds a listing; otherwise the
                            // subject joins the empty group that subjectsIterable assembles.
                            if (task.isSuccessful() && task.getResult() != null && task.getResult().isEmpty() == false) {
                                if (task.getResult().getDocuments() != null && !task.getResult().getDocuments().equals("")) {
                                    if (task.getResult() == null) {
                                        return;
                                    }
                                    ArrayList<Leason> leasonArrayList = new ArrayList<>();
                                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                        Leason leason = new Leason(snapshot.getData());
                                        // Each lesson is added once, as judged by Leason equality.
                                        if (leasonArrayList.contains(leason) == false) {
                                            leasonArrayList.add(leason);
                                        }
                                    }
                                    ArrayList<SubjectViseLeasonsListing> subjectViseLeasonsListings = new ArrayList<>();
                                    subjectViseLeasonsListings.add(new SubjectViseLeasonsListing(subjects, leasonArrayList));
                                    teacherListStudentVisesLeasons.addAll(subjectViseLeasonsListings);
                                }
                            }
                            // Reached for every outcome, failures included, so one subject's
                            // failing query does not stop the walk.
                            subjectsIterable();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // This failure listener only updates the view; moving on to the next
                            // subject is left to the completion listener.
                            hideProgressBar();
                            if (textNoData != null) {
                                textNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            subjectsIterable();
        }
    }

    /**
     * Both segments share rvCategoryList; this puts the announcement adapter on it with a fresh
     * layout manager.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(mLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    private void initLessonsRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(mLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapterCategoryVise();
    }

    /**
     * Builds the lessons adapter around teacherListStudentVises. The child click reads the lesson
     * at groupPosition and childPosition from that list, reports it and dismisses the dialog.
     */
    private void setAdapterCategoryVise() {
        subjectsViseLeasonsListAdapter = new SubjectsViseLeasonsListAdapter(getActivity(), teacherListStudentVises, 0);
        rvCategoryList.setAdapter(subjectsViseLeasonsListAdapter);
        subjectsViseLeasonsListAdapter.setOnChildItemClickListener(new OnChildItemClickListener() {
            @Override
            public void OnChildItemClick(View v, Object data, int groupPosition, int childPosition) {
                AppLogger.Logger.info(TAG, data.toString());
                Leason leason = teacherListStudentVises.get(groupPosition).getLeasonsArrayList().get(childPosition);
                if (onDoneClickListener != null) {
                    onDoneClickListener.onDoneClick(leason);
                    DialogLessonPlanningListingActvity.this.dismiss();
                }
            }
        });
        subjectsViseLeasonsListAdapter.setOnItemClickListener(new OnItemClickListenerView() {
            @Override
            public void OnItemClick(View v, Object data, int groupPosition) {

            }
        });
    }

    /**
     * A row tap flips the selection flag and adds or removes the row id in mSelectedStudentsMap.
     * Tracing an unselected row with id 2: the first tap marks it selected and stores it, and a
     * second tap unselects it and removes it.
     */
    private void setAdapter() {
        selectedChildrenForMultipleMessagesAdapter = new SelectedLessonsPlainingActivityListingAdapter(getActivity(), mDisplayStudentsList, studentsListBundle);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);
        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<LessonPlanningLocal>() {
            @Override
            public void onItemClick(LessonPlanningLocal view, int position) {
                LessonPlanningLocal dialogModel = view;
                dialogModel.setSelected(!view.isSelected());
                // set replaces the element that equals reports as matching with the tapped
                // instance.
                if (mDisplayStudentsList.contains(dialogModel)) {
                    int indx = mDisplayStudentsList.indexOf(dialogModel);
                    mDisplayStudentsList.set(indx, dialogModel);
                }
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, dialogModel);
                if (mSelectedStudentsMap.containsKey(dialogModel.getLessonPlanningId())) {
                    mSelectedStudentsMap.remove(dialogModel.getLessonPlanningId());
                } else {
                    // Forces the flag to true for a newly stored row, so every entry enters the
                    // map selected.
                    dialogModel.setSelected(true);
                    mSelectedStudentsMap.put(dialogModel.getLessonPlanningId(), dialogModel);
                }
                // With a planning listener registered, the first tap reports the row and closes
                // the dialog.
                if (planningLocalOnDoneClickLessonLocalListener != null) {
                    planningLocalOnDoneClickLessonLocalListener.onDoneClick(dialogModel);
                    DialogLessonPlanningListingActvity.this.dismiss();
                }
            }
        });
    }

    /**
     * Returns the current UTC time formatted as MM/dd/yyyy HH:mm:ss, the pattern getAnnouncements
     * parses with.
     */
    private String getUTCTodayDate() {
        String dateTime = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
        return dateTime;
    }

    /**
     * Has to be registered before the user taps a lesson; with a null listener, lesson taps
     * produce no report and no dismissal.
     */
    public void setOnDoneClickListener(OnDoneClickCoursesListener<Leason> onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }

    public void setPlanningLocalOnDoneClickLessonLocalListener(OnDoneClickLessonLocalListener<LessonPlanningLocal> planningLocalOnDoneClickLessonLocalListener) {
        this.planningLocalOnDoneClickLessonLocalListener = planningLocalOnDoneClickLessonLocalListener;
    }

    /**
     * Shows nothing once the fragment is no longer attached to an activity.
     */
    private void showAlert(String message) {
        if (getActivity() != null) {
            new Alert(getActivity(), message).show();
        }
    }

    /**
     * Only the admin and subadmin roles get the no-schedule text with a tappable range; for other
     * roles the TextView keeps whatever text it already shows.
     */
    private void setSpanNoStudents() {
        if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            // The clickable range covers characters 45 to 53 of this string, so the resource text
            // must be at least 54 characters long or setSpan throws IndexOutOfBoundsException.
            SpannableString noScheduleText = new SpannableString(getString(R.string.no_schedule_for_today));
            noScheduleText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Tapping the range closes this dialog and asks the host, through onFragment
                    // with no data, to show the fragment registered under
                    // AddEditAnnouncamentFragment.TAG.
                    dismiss();
                    mOnFragmentInteraction
                            .onFragment(null, AddEditAnnouncamentFragment.TAG);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the default link colors from the superclass drawing but drops the
                    // underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 45, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textNoData.setText(noScheduleText);
            // LinkMovementMethod delivers taps to the ClickableSpan, and the transparent highlight
            // hides the press color.
            textNoData.setMovementMethod(LinkMovementMethod.getInstance());
            textNoData.setHighlightColor(Color.TRANSPARENT);
        }
    }

}
