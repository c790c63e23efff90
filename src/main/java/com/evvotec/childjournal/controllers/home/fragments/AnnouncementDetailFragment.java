/*
 * Shows one event announcement, taken either ready-made from the fragment arguments or fetched by
 * id from the Firestore collection "admin_announcements", and fills in its audience, rooms, title,
 * body and event dates. Once the announcement is known, its category is loaded from
 * "event_categories" so the add-to-calendar intent can carry the category colour. A staff user who
 * created the announcement gets an update button, which hands off to the host through
 * OnFragmentInteraction, and a delete icon in the shared action bar, which deletes the document
 * after a debounce and a confirmation. The announcement field stays null until loaded, so the
 * action bar and the update button are worked out again after a fetch.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerRoomsListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogRoomsListingAnnouncementDetail;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The host must implement OnFragmentInteraction and be an Activity, because onAttach casts the
 * context to both.
 */
public class AnnouncementDetailFragment extends Fragment {

    public static final String TAG = AnnouncementDetailFragment.class.getSimpleName();

    @BindView(R.id.txt_title)
    TextView mTvTitle;

    @BindView(R.id.txt_announcement)
    TextView mTvAnnouncement;

    @BindView(R.id.txt_announcement_date)
    TextView mTvDate;

    @BindView(R.id.btn_add_to_calendar)
    TextView mBtnAdd;
    /**
     * Shown only when the user is a subadmin, admin or teacher and is also the announcement's
     * creator; onViewCreated or the fetch callback decides this.
     */
    @BindView(R.id.btn_update_anouncement)
    Button mBtnUpdateAnouncement;

    /**
     * Set either from the serialized argument or by getAnnouncementNew; read by the update,
     * room-list, delete and action-bar code, which may run before a fetch has filled it.
     */
    private Announcement announcement;
    /**
     * The host activity, captured in onAttach; the update button routes navigation through it
     * rather than replacing fragments here.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Filled by getCategories and read only by openCalendar to find the event colour; it stays
     * empty if that query fails or returns nothing.
     */
    private ArrayList<Categories> mCategoruesList = new ArrayList<>();
    /**
     * Wraps the host activity's loading indicator; each Firestore call shows it and its callbacks
     * hide it.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Time of the last accepted delete tap, in SystemClock.elapsedRealtime() milliseconds; starts
     * at 0, so the first tap passes the one-second check.
     */
    private long mLastClickTime = 0;

    @BindView(R.id.txt_sent_to)
    TextView txtSentTo;
    @BindView(R.id.txt_sent_room)
    TextView txtSentRoom;

    @BindView(R.id.txt_event_start_date)
    TextView txtEventStartDate;
    @BindView(R.id.txt_event_end_date)
    TextView txtEventEndDate;
    @BindView(R.id.txt_event_start_time)
    TextView txtEventStartTime;
    @BindView(R.id.txt_event_end_time)
    TextView txtEventEndTime;
    /**
     * Tappable row around the room count; its listener opens the room list only for room-specific
     * announcements.
     */
    @BindView(R.id.ll_sent_room)
    LinearLayout llSentRoom;

    /**
     * Taken from the application in onViewCreated; its logged user decides the update button and
     * the delete icon.
     */
    private UserSession userSession;


    /**
     * Writes a millisecond timestamp into a date label and a time label; no time zone is set on
     * either formatter, so both use the device's default zone.
     */
    private void ConvertUTCDateTimeToLocal(long milisesionds,TextView txtEventDate,TextView txtEventTime){
        // Locale.ENGLISH keeps month names and the AM/PM marker in English whatever the device
        // language; "hh" is the 12-hour clock, so 15:30 shows as "03:30 PM".
        DateFormat timedf = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
        // DateFormat.format(Object) takes the boxed long as epoch milliseconds, so no Date object
        // is built here.
        String strTime = timedf.format(milisesionds);

        DateFormat dateDF = new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);
        String strDate = dateDF.format(milisesionds);

        txtEventTime.setText(strTime);
        txtEventDate.setText(strDate);
    }

    public AnnouncementDetailFragment() {}

    /**
     * Callers pass either a serialized Announcement under "bundle_key_announcement" or just its id
     * under "announcement_id"; onViewCreated handles both.
     */
    public static AnnouncementDetailFragment newInstance(Bundle bundle) {
        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to Activity here, before the interface check below runs.
        mLoadingUtils = new LoadingUtils((Activity) context);

        // Failing fast on attach keeps the update button's onFragment call from meeting a host
        // that cannot handle it.
        if (!(context instanceof OnFragmentInteraction)) {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }

        mOnFragmentInteraction = (OnFragmentInteraction) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_announcement_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first: every @BindView field is null until this call, and everything
        // below touches them.
        ButterKnife.bind(this, view);

        userSession = MyApplication.getMyApplicationInstance().getUserSession();

        // Built here so the Firestore failure listeners below can show it when the error code is
        // 7.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        final Bundle bundle = getArguments();
        // With no arguments at all, nothing is shown or fetched and only the action bar is set up.
        if (bundle != null) {
            announcement = (Announcement) bundle.getSerializable("bundle_key_announcement");
            if (announcement!=null) {
                displayAnnouncement(announcement);
                // Categories are fetched only after the announcement is known, because the query
                // filters on its category id.
                getCategories();
            }else {
                String announcementId = bundle.getString("announcement_id");
                // Asynchronous; the announcement field stays null until the Firestore callback
                // fills it.
                getAnnouncementNew(announcementId);
            }
        }

        // On the fetch path the announcement is still null here, so no delete icon appears yet;
        // getAnnouncementNew calls this again once the data arrives.
        initActionBar();

        // For staff roles the button is shown only to the creator; any other role always hides it.
        if (userSession.getLoggedUserData()!=null){
            if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                    || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")
                    || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher") ){
                // Visibility is left unchanged while the announcement is still loading
                if (announcement!=null) {
                    if (announcement.getCreatedById()!=null
                            && announcement.getCreatedById().equals(userSession.getLoggedUserData().getUserId())){
                        mBtnUpdateAnouncement.setVisibility(View.VISIBLE);
                    }
                    else {
                        mBtnUpdateAnouncement.setVisibility(View.GONE);
                    }
                }
            }
            else {
                mBtnUpdateAnouncement.setVisibility(View.GONE);
            }
        }

        // Hands the current announcement to the host, which opens AddEditAnnouncamentFragment.
        mBtnUpdateAnouncement.setOnClickListener(view1 -> {
            Bundle bundle1 = new Bundle();
            // The receiving screen must read this exact key and the "normal" flow value, spelled
            // as written here.
            bundle1.putSerializable("bundle_key_anouncement", announcement);
            bundle1.putString("bundle_key_anouncementflow", "normal");
            mOnFragmentInteraction.onFragment(bundle1, AddEditAnnouncamentFragment.TAG);
        });

        // Announcements sent to "All Rooms" have no room list to show, so the tap does nothing for
        // them or while the announcement is still loading.
        llSentRoom.setOnClickListener(view1 -> {
            if (announcement != null && !announcement.getSendToRoom().equals("All Rooms")) {
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("bundle_key_rooms", announcement.getSelectRoomsId());
                OpenRoomsListingDialogFragment(bundle1);
            }
        });
    }

    /**
     * Shows the rooms dialog for the ids passed under "bundle_key_rooms", using the activity's
     * support fragment manager with an empty tag.
     */
    private void OpenRoomsListingDialogFragment(Bundle bundle) {
        DialogRoomsListingAnnouncementDetail newFragment = DialogRoomsListingAnnouncementDetail.newInstance(bundle);
        newFragment.show(getActivity().getSupportFragmentManager(), "");

        newFragment.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerRoomsListing<ArrayList<Room>>() {
            @Override
            public void onDoneClick(ArrayList<Room> roomIdsList) {

            }
        });
    }

    /**
     * Fills every label from the given announcement and wires the calendar button; it runs either
     * straight from the arguments or from the fetch callback.
     */
    private void displayAnnouncement(Announcement announcement) {
        if (announcement.getSendToRoom().equals("All Rooms")) {
            txtSentRoom.setText("All Rooms");
        } else {
            txtSentRoom.setTextColor(Color.parseColor("#007bdf"));
            // The label pluralises on the count, so 1 id gives "1 Room" and 3 ids give "3 Rooms";
            // an empty list gives "0 Rooms".
            if (announcement.getSelectRoomsId().size() == 1) {
                txtSentRoom.setText(String.valueOf(announcement.getSelectRoomsId().size()) + " Room");
            } else {
                txtSentRoom.setText(String.valueOf(announcement.getSelectRoomsId().size()) + " Rooms");
            }
            // The OR keeps any existing paint flags and adds the underline, marking the count as
            // tappable like the row's listener.
            txtSentRoom.setPaintFlags(txtSentRoom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        }

        // Only "both" and "teacher" are remapped, ignoring case; any other value, such as a
        // parent-only audience, is shown as stored.
        if (announcement.getSendTo().equalsIgnoreCase("both")) {
            txtSentTo.setText("Parents and Staff");
        } else if (announcement.getSendTo().equalsIgnoreCase("teacher")){
            txtSentTo.setText("Staff");
        }else {
            txtSentTo.setText(announcement.getSendTo());
        }


        mTvTitle.setText(announcement.getTitle());


        mTvAnnouncement.setText(announcement.getAnnouncement());

        // The string field only decides whether an event time exists; the label itself is
        // formatted from the millisecond getter.
        if (announcement.getEventStartDateTime() != null && !announcement.getEventStartDateTime().equals("")) {
            ConvertUTCDateTimeToLocal(announcement.getEventStartMillis(), txtEventStartDate, txtEventStartTime);
        }
        if (announcement.getEventEndDateTime() != null && !announcement.getEventEndDateTime().equals("")) {
            ConvertUTCDateTimeToLocal(announcement.getEventEndMillis(), txtEventEndDate, txtEventEndTime);
        }
        // An added date of 0 counts as unset, so the date label keeps its layout text.
        if (announcement.getAddedDateInMillis() != 0) {
            DateFormat timeDf = new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);
            mTvDate.setText(timeDf.format(announcement.getAddedDateInMillis()));
        }

        // Wired here rather than in onViewCreated, so the calendar button only acts once an
        // announcement has been displayed.
        mBtnAdd.setOnClickListener(view -> {
            openCalendar(announcement);
        });

    }

    /**
     * Sets up the shared action bar: its title, its left icon and click, and a delete icon on the
     * right only for the creator.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            int stackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            // Stays 0 unless the user is a subadmin, admin or teacher and also created the
            // announcement; a null announcement leaves it 0.
            int deleteIcon = 0;

            if (userSession.getLoggedUserData()!=null){
                if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                        || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")
                        || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher")  )
                {
                    if (announcement!=null && announcement.getCreatedById()!=null && announcement.getCreatedById().equals(userSession.getLoggedUserData().getUserId())){
                        deleteIcon = R.drawable.ic_delete_white;
                    }
                }
            }

            // Both branches wire the delete click listener on relRight.
            if (stackCount > 1) {
                // More than one back-stack entry means this screen can be popped, so the left
                // button is a back arrow.
                Utils.actionbarImplement(getActivity(), "Event", 0, "",R.drawable.back,  "",
                        deleteIcon);
                Utils.relRight.setEnabled(true);
                // Utils.relLeft and relRight are static action-bar views shared by every screen,
                // so each screen must set its own listeners again.
                Utils.relLeft.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());
                Utils.relRight.setOnClickListener(clickListener);
            } else {
                // As the bottom screen of the stack, the left button opens the navigation drawer
                // instead of going back.
                Utils.actionbarImplement(getActivity(), "Event", 0, "", R.drawable.toggle,  "",
                        deleteIcon);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(v -> HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout));
                Utils.relRight.setOnClickListener(clickListener);
            }
        }
    }
    /**
     * Created in onViewCreated; shown by every failure listener below when the Firestore error
     * code is 7.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Reads the announcement document by id, then displays it and sets up everything that depends
     * on it.
     */
    private void getAnnouncementNew(final String announcementId) {
        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("admin_announcements").document(announcementId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // When the task fails, nothing runs here; the failure listener below hides
                        // the loader and reports the error.
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                mLoadingUtils.hide();
                                // Built from the document's field map rather than by Firestore's
                                // object mapping.
                                announcement = new Announcement(task.getResult().getData());
                                if (announcement == null) {
                                    AppLogger.Logger.error(TAG, "getAnnouncement - Error: dataSnapshot is NULL");

                                    if (getActivity() != null)
                                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                                } else {
                                    displayAnnouncement(announcement);
                                    // Runs again now that the creator id is known, so the delete
                                    // icon can appear.
                                    initActionBar();
                                    if (userSession.getLoggedUserData() != null) {
                                        String role = userSession.getLoggedUserData().getUserRole();
                                        // The same rule as in onViewCreated, but here visibility
                                        // is always set, so a non-creator or non-staff user gets
                                        // GONE.
                                        boolean canUpdate = (role.equalsIgnoreCase("subadmin")
                                                || role.equalsIgnoreCase("admin")
                                                || role.equalsIgnoreCase("teacher"))
                                                && announcement.getCreatedById() != null
                                                && announcement.getCreatedById().equals(userSession.getLoggedUserData().getUserId());
                                        mBtnUpdateAnouncement.setVisibility(canUpdate ? View.VISIBLE : View.GONE);
                                    }
                                    // Needs the announcement's category id, so it can only run
                                    // after the field is set above.
                                    getCategories();
                                }
                            } else {
                                // The document does not exist: the loader is hidden and an error
                                // alert is shown.
                                mLoadingUtils.hide();
                                AppLogger.Logger.error(TAG, "showChildImage - databaseError: " + task.getException());
                                if (getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();

                        // The cast assumes every failure from this Firestore call is a
                        // FirebaseFirestoreException.
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException)e;
                        // Code 7 routes to the permission-denied dialog; any other error shows its
                        // message in a plain alert.
                        if (firestoreException.getCode().value() == 7)
                        {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }else {
                            Utils.showAlert(getActivity(),""+e.getMessage());
                        }
                    }
                });
    }

    private void getAnnouncement(String announcementId) {
        mLoadingUtils.show();

        FirebaseDatabase.getInstance().getReference("admin_announcements").child(announcementId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        mLoadingUtils.hide();

                        Announcement announcement = dataSnapshot.getValue(Announcement.class);
                        if (announcement != null) {
                            displayAnnouncement(announcement);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mLoadingUtils.hide();

                        AppLogger.logStackTrace(databaseError.toException(), TAG, "getAnnouncement");
                        if (getActivity() != null) {
                            new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                        }
                    }
                });
    }

    /**
     * Loads every category whose category_id equals the announcement's, replacing the list that
     * openCalendar reads.
     */
    private void getCategories() {
        if (announcement==null){
            return;
        }
        FirebaseFirestore.getInstance().collection("event_categories")
                .whereEqualTo("category_id", announcement.getCategoryId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            // Clearing first means a second call replaces the list instead of
                            // adding duplicate categories.
                            mCategoruesList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // No matching category leaves the list empty, so the calendar entry is
                            // later created without a colour.
                            if (task.getResult().size() > 0) {
                                for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                    Categories categories = new Categories(documentSnapshot.getData());
                                    mCategoruesList.add(categories);

                                }

                            } else {
                                if (getActivity() != null)
                                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        } else {

                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();

                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException)e;
                if (firestoreException.getCode().value() == 7)
                {
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    Utils.showAlert(getActivity(),""+e.getMessage());
                }
            }
        });
    }

    /**
     * Delete tap handler for the action bar; taps closer together than one second are dropped so
     * the confirmation opens only once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If a tap at 5000 ms was accepted, a tap at 5600 ms is ignored (600 < 1000) and one
            // at 6200 ms opens the dialog again.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            showConfirmationDialog();
        }
    };

    /**
     * Asks for confirmation; only "yes" goes on to the delete, and "no" just closes the dialog.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_remove_this_anouncement),
                    getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {
                @Override
                public void onOk() {
                    // The announcement can still be null if the fetch has not finished, and the
                    // delete needs its id.
                    if (announcement == null) {
                        return;
                    }

                    deleteAnouncement();
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
    }

    /**
     * Deletes the announcement document and, once the user dismisses the success dialog, leaves
     * the screen.
     */
    private void deleteAnouncement() {

        // Checks for a network connection only while attached; offline, it stops before showing
        // the loader.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return;
        }

        mLoadingUtils.show();
        // The document is addressed by the announcement's own id, which must match the one used
        // when reading from "admin_announcements".
        FirebaseFirestore.getInstance().collection("admin_announcements").document(announcement.getAnnouncementId())
                .delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Returns early if the fragment has been detached, because the dialog below needs
                // an activity.
                if (getActivity()==null)
                    return;

                mLoadingUtils.hide();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setTitle("Child Journal");
                builder1.setMessage(getActivity().getString(R.string.anouncement_deleted_deleted));
                builder1.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Pops the back stack so the user is not left on a screen for an
                                // announcement that no longer exists.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();

                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException)e;
                if (firestoreException.getCode().value() == 7)
                {
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    Utils.showAlert(getActivity(),""+e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the device calendar's event editor filled with this announcement's times, title,
     * description and, if found, its category colour.
     */
    private void openCalendar(Announcement announcement) {
        try {
            // ACTION_EDIT with the single-event MIME type asks an installed calendar app to open a
            // new-event form.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            long startTime = announcement.getEventStartMillis();
            DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.ENGLISH);
            // Each time is formatted to text and parsed back through Utils.convertStrDateToMillis
            // with the same pattern; the pattern has no milliseconds field.
            String startTimeText = simpleDateFormat.format(startTime);


            long endTime = announcement.getEventEndMillis();
            DateFormat simpleDateFormat1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.ENGLISH);
            String endTimeText = simpleDateFormat1.format(endTime);

            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.convertStrDateToMillis(startTimeText, "MM/dd/yyyy HH:mm:ss"));
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Utils.convertStrDateToMillis(endTimeText, "MM/dd/yyyy HH:mm:ss"));
            Categories categories1 = null;
            // If several categories match, the last one in the list wins; with none, no colour
            // extra is added.
            for (int i = 0; i < mCategoruesList.size(); i++) {
                if (mCategoruesList.get(i).getmCategoryId().equals(announcement.getCategoryId())) {
                    categories1 = mCategoruesList.get(i);
                }
            }
            if (categories1 != null) {
                // Color.parseColor throws on a malformed colour code, which the general catch
                // below turns into an error alert.
                intent.putExtra(CalendarContract.Events.EVENT_COLOR, Color.parseColor(categories1.getmCategoryColorCode()));
            }
            // The event is always sent as all-day, whatever its start and end times.
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            intent.putExtra(CalendarContract.Events.TITLE, announcement.getTitle());
            intent.putExtra(CalendarContract.Events.DESCRIPTION, announcement.getAnnouncement());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This catch must stay before the general Exception catch; Java rejects a subclass
            // catch placed after its superclass.
            AppLogger.logStackTrace(e, TAG, "openCalendar");
            if (getActivity() == null) {
                return;
            }
            Alert alert = new Alert(getActivity(), getString(R.string.no_calendar_app_found));
            alert.show();
        } catch (Exception e) {
            AppLogger.logStackTrace(e, TAG, "openCalendar");
            if (getActivity() == null) {
                return;
            }
            Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
            alert.show();
        }
    }
}
