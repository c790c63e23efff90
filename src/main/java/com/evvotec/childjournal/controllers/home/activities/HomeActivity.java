/*
 * Runs the signed-in home screen: a navigation drawer whose menu depends on the user's type and
 * role, and one fragment container that each screen is swapped into. Fragments and drawer clicks
 * call back through onFragment and switchFragment, which turn a tag or label into a fragment, fill
 * its Bundle and replace the container, often after emptying the back stack. On launch, and on
 * each new intent, handleNotification opens either the home screen (the room student list for
 * teachers, the dashboard for others) or, for a notification payload, the matching detail or chat
 * screen. Firestore reads load rooms, students, staff, a parent's children and the daycare's
 * subscription into fields that later screens receive. The session from MyApplication supplies the
 * user, role and device token, and the Otto bus delivers profile updates to the drawer header.
 */
package com.evvotec.childjournal.controllers.home.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.CheckAuthToken;
import com.evvotec.childjournal.app.interfaces.OnAuthTokenUpdate;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AppUpdate;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.Globals;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.DialogEnterParentCode;
import com.evvotec.childjournal.controllers.DialogEnterTeacherPIn;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDenied;
import com.evvotec.childjournal.controllers.home.DialogAddCardFragment;
import com.evvotec.childjournal.controllers.home.DialogMultipleDayCars;
import com.evvotec.childjournal.controllers.home.DialogStudentsListingInviteParent;
import com.evvotec.childjournal.controllers.home.DialogStudentsListingParentManageSchool;
import com.evvotec.childjournal.controllers.home.adapters.MenuAdapter;
import com.evvotec.childjournal.controllers.home.fragments.AboutFragment;
import com.evvotec.childjournal.controllers.home.fragments.ActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddEditAnnouncamentFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddEditItemAnnouncamentFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddEditParentManageFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddEditRoomSccheduleItemAnnouncamentFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddEditTeacherManageFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddInvoiceItemFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddObservationFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddStudentsManageFragment;
import com.evvotec.childjournal.controllers.home.fragments.AllRoomsFragment;
import com.evvotec.childjournal.controllers.home.fragments.AllRoomsInvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementCreationFragment;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementDetailFragment;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementsParentFragment;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementsTeacherFragment;
import com.evvotec.childjournal.controllers.home.fragments.AttendaceFragment;
import com.evvotec.childjournal.controllers.home.fragments.AttendanceClassesFragment;
import com.evvotec.childjournal.controllers.home.fragments.BanksListingFragment;
import com.evvotec.childjournal.controllers.home.fragments.BillingFragment;
import com.evvotec.childjournal.controllers.home.fragments.BluePayFragment;
import com.evvotec.childjournal.controllers.home.fragments.ChatChildrenListingFragment;
import com.evvotec.childjournal.controllers.home.fragments.ChatFragment;
import com.evvotec.childjournal.controllers.home.fragments.ChildHealthFragment;
import com.evvotec.childjournal.controllers.home.fragments.CreateInvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.CreateNewDiscussionFragment;
import com.evvotec.childjournal.controllers.home.fragments.DashBoardFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditInvoiceAmountFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditProfileFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditRoomsFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditSchoolProfileFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditStudentManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.ExpandQAFragment;
import com.evvotec.childjournal.controllers.home.fragments.ExportReportFragment;
import com.evvotec.childjournal.controllers.home.fragments.FaqCategoriesFragment;
import com.evvotec.childjournal.controllers.home.fragments.FoodFragment;
import com.evvotec.childjournal.controllers.home.fragments.GetStartedListFragment;
import com.evvotec.childjournal.controllers.home.fragments.HelpFragment;
import com.evvotec.childjournal.controllers.home.fragments.InformationFragment;
import com.evvotec.childjournal.controllers.home.fragments.InviteParentFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoicePaidMarkFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoiceSettingsFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoicesFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskModeForParentsFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskModeFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskSelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.ManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.MessageToFragment;
import com.evvotec.childjournal.controllers.home.fragments.MoodFragment;
import com.evvotec.childjournal.controllers.home.fragments.MultipleImagesBottomSheetFragment;
import com.evvotec.childjournal.controllers.home.fragments.MyFamilyParentsListFragment;
import com.evvotec.childjournal.controllers.home.fragments.OfflinePaymentStudentsFragment;
import com.evvotec.childjournal.controllers.home.fragments.ParentsListingManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.PaymentFragment;
import com.evvotec.childjournal.controllers.home.fragments.PaymentRefundFragment;
import com.evvotec.childjournal.controllers.home.fragments.PaymentUpgradeFragment;
import com.evvotec.childjournal.controllers.home.fragments.PeePottyFragment;
import com.evvotec.childjournal.controllers.home.fragments.ReferFragment;
import com.evvotec.childjournal.controllers.home.fragments.ReportIssueFragment;
import com.evvotec.childjournal.controllers.home.fragments.RoomRatioListFragment;
import com.evvotec.childjournal.controllers.home.fragments.RoomsForAnnouncementListingFragment;
import com.evvotec.childjournal.controllers.home.fragments.RoomsListingManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.SavedInvoicesFragment;
import com.evvotec.childjournal.controllers.home.fragments.SchoolSettingsFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectStartEndFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectStudentForCreateInvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectStudentForViewInvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.SettingsFragment;
import com.evvotec.childjournal.controllers.home.fragments.ShareFragment;
import com.evvotec.childjournal.controllers.home.fragments.StaffChatFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentActivitiesTeacherFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentListFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentProfileFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentsAndTeachersListingRoomRatioFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentsListingManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.TeachersListFragment;
import com.evvotec.childjournal.controllers.home.fragments.TeachersListStudentFragment;
import com.evvotec.childjournal.controllers.home.fragments.TeachersListingManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.TransactionCalculatorFragment;
import com.evvotec.childjournal.controllers.home.fragments.UnPaidInvoicesFragment;
import com.evvotec.childjournal.controllers.home.fragments.UpgradeOptionBottomSheetFragment;
import com.evvotec.childjournal.controllers.home.fragments.UploadImageMessageFragment;
import com.evvotec.childjournal.controllers.home.fragments.UploadImageMessageMultipleImagesFragment;
import com.evvotec.childjournal.controllers.home.fragments.VideoListFragment;
import com.evvotec.childjournal.controllers.home.fragments.ViewInvoicesFragment;
import com.evvotec.childjournal.controllers.home.fragments.ViewWallPostFragment;
import com.evvotec.childjournal.controllers.home.fragments.WebViewFragment;
import com.evvotec.childjournal.controllers.login.activities.LoginActivity;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.ChildJournalSale;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Events.UserProfilePicUpdatedEvent;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Implements OnFragmentInteraction, so hosted fragments ask for navigation by calling onFragment
 * with a tag and a payload instead of running fragment transactions themselves.
 */
public class HomeActivity extends AppCompatActivity implements OnFragmentInteraction {
    public static final String PROPERTIES_TAG = "Post Treatment";
    /**
     * These static views are set in initViews and navigationFooter. Each new instance overwrites
     * them, so they always point at the latest activity; onDestroy drops its own.
     */
    public static DrawerLayout mDrawerLayout;
    public static RelativeLayout mDrawerListLayout;
    public static int segmentPos;
    public static RelativeLayout upgradePremiumLayout;
    /**
     * Window in milliseconds in which a second back press on the root screen finishes the
     * activity; onBackPressed compares it against mBackPressed.
     */
    private static final int TIME_INTERVAL = 2000;
    @BindView(R.id.actionbar)
    public ActionBar actionBar;
    /**
     * One shared dialog that the Firestore failure listeners in this class show when the error
     * code value is 7.
     */
    AlertDialogPermissionDenied alertDialogPermissionDenied;
    Button btnPostTreatment;
    /**
     * itemName is set to the label of the tapped drawer row in the item click listener that
     * initViews installs.
     */
    public String itemName, fromButton = "";
    TextView textView;
    public ListView mDrawerList;
    private TextView mTvName;
    private TextView mTvtViewProfile;
    private ImageView mImgViewProfile;
    private ImageView mIvLeftDrawerProfilePic;
    private TextView mTvRole;
    private MenuAdapter mMenuAdapter;
    /**
     * Created by navigationFooter. A non-null value is what makes later navigationFooter calls
     * return early, so the footer is added to the list only once.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Activity type taken from the SelectStartEndFragment branch of onFragment. It is reused when
     * the SelectChildrenForActivityFragment branch later builds its arguments.
     */
    private int mActivityType;
    private UserSession mUserSession;
    private ImageLoader mImageLoader;
    /**
     * Active students of the current room. getStudents fills and sorts it, resetStudentSelection
     * clears the selected flags, and the same list object is handed to the student list and
     * children selection fragments.
     */
    private ArrayList<Student> mStudentList = new ArrayList<>();
    /**
     * Active staff of the logged user's daycare. getStaff refills it and passes it to the student
     * list fragment.
     */
    private ArrayList<User> mStaffList = new ArrayList<>();
    /**
     * Rooms the user may see, filled by getRooms. onBackPressed uses its first entry to go back to
     * a student list from the kiosk children screen.
     */
    private ArrayList<Room> mRoomList = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    private Bus mBus;
    /**
     * User type read once in onCreate. The code branches on the values teacher and parent; the
     * empty default matches neither, so those branches are skipped.
     */
    private String mUserType = "";
    /**
     * Kept so results from asynchronous reads (students, staff) can be pushed into the list screen
     * that was opened before the read finished.
     */
    private StudentListFragment mStudentListFragment;
    /**
     * Held so getParentKidsAndNotifyAdapter can give the parent's children to the dashboard after
     * openDashboard has shown it.
     */
    private DashBoardFragment mDashBoardFragment;
    /**
     * Auth Token work related code
     */
    private AuthToken mAuthToken;
    private ImageView mImgInternetConnection;
    /**
     * Registration of the live profile listener on the user's document; onDestroy removes it.
     */
    private ListenerRegistration mUserInfoListener;
    private String TAG = HomeActivity.class.getName();
    /**
     * Time in milliseconds of the last back press at the root screen, used for the double-press
     * exit.
     */
    private long mBackPressed;
    /**
     * Room last opened through the student list, attendance or announcement creation branches.
     * Later branches read its id, so it is saved and restored with the instance state.
     */
    public Room mRoom;
    /**
     * Selection state read and written by hosted fragments through the getters and setters below;
     * this class only resets allCategoriesSelected in onCreate.
     */
    public boolean allRoomSelected = false;
    public boolean allCategoriesSelected = false;
    public Categories selectedCategory = null;
    public boolean commingFromAddItemFragment = false;
    /**
     * subsriptionCheck gates the Staff Timecard entry in switchFragment. Both flags are set by
     * subscriptonHit and then passed to the menu adapter.
     */
    boolean subsriptionCheck = false;
    boolean isPremium = false;
    /**
     * Expanded state of the See More section in showHomeUpgradeOptionBottomSheetFragment; each tap
     * flips it.
     */
    boolean flag = false;
    private String mPicUrl;
    /**
     * Last active sale read from the childjournal_sale collection. The upgrade buttons pass it to
     * PaymentUpgradeFragment when it is not null.
     */
    private ChildJournalSale childJournalSale = null;
    /**
     * State for other screens and dialogs. Inside this class it is only reached through the
     * accessors below.
     */
    public Parent parentOutSideSignInSignOut = new Parent();
    /**
     * Set and read through getCodeType and setCodeType; no other code in this class touches it.
     */
    public String codeType = "";
    /**
     * Set and read through isPinDialog and setPinDialog only.
     */
    public boolean pinDialog = false;

    /**
     * Student ids gathered by other screens. clearStudentsIdList empties it and setmStudentIdsList
     * replaces the list object.
     */
    public ArrayList<String> mStudentIdsList = new ArrayList<>();
    /**
     * Children of a logged parent. getParentKidsAndNotifyAdapter fills it, and the dashboard,
     * parent announcements, message and teacher info screens receive it.
     */
    private ArrayList<Student> mParentKidsList = new ArrayList<>();
    /**
     * Daycare status copied by getDayCareInfoForSubscription when it is not blank.
     */
    private String subscription_status;


    /**
     * Sets up the session, bus and views, then routes the launch intent. The order matters:
     * mUserType must be read before initViews, whose profile listener branches on it; initViews
     * must run before refreshMenuItems and handleNotification, which use the drawer list and
     * drawer layout it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // ButterKnife binds the actionBar field here, so nothing above this line may touch it.
        ButterKnife.bind(this);
        // The action bar starts hidden. handleNotification shows it for the dashboard and for
        // notification screens; the teacher's room list path leaves it hidden.
        actionBar.setVisibility(View.GONE);
        Log.e("HomeActivity", "dnfdf");
   allCategoriesSelected = false;
        alertDialogPermissionDenied =new AlertDialogPermissionDenied(this);
        // After the process is recreated, the selected room comes back before any screen needs its
        // id.
        if (savedInstanceState != null) {
          Log.e("HomeActivity", "savedInstanceState");

            mRoom = (Room) savedInstanceState.getSerializable("room_bundle_key");
        }
        mBus = MyApplication.getBus();
        // Registered for the whole life of the activity, so setProfile also receives events while
        // the activity is in the background; onDestroy unregisters.
        mBus.register(this);

        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mLoadingUtils = new LoadingUtils(this);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Without a session or logged user the type stays empty, and the teacher and parent
        // branches below never run.
        if (mUserSession != null && mUserSession.getLoggedUserData() != null) {
            mUserType = mUserSession.getLoggedUserData().getUserType();
        }
        // The connection indicator lives inside the custom action bar; internetImageGone hides it
        // on most navigation.
        mImgInternetConnection = actionBar.findViewById(R.id.imgInternetConnection);

        /**
         * Auth Token work related code
         */
        mAuthToken = new AuthToken(mUserSession);
        // The device token keys the notification settings, the push token node and sign-out.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                mUserSession.setDeviceToken(instanceIdResult.getToken());
            }
        });


        // Stores the container id in Globals before the first screen is opened, so code reading
        // Globals.frag_ID sees this activity's container.
        Globals.frag_ID = R.id.frag_container;
        // Finds the drawer views and adds the list header; refreshMenuItems then sets the adapter
        // on that list.
        initViews();

        refreshMenuItems();

        // The launch intent goes through the same routing that onNewIntent uses for later intents.
        handleNotification(getIntent());
    }

    /**
     * Releases the bus registration and the live Firestore listener, both of which hold a
     * reference to this activity until removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
        if (mUserInfoListener != null) {
            mUserInfoListener.remove();
        }
        // Identity comparison with this instance's own drawer, so destroying an older instance
        // does not clear views a newer instance has stored in the static fields.
        if (mDrawerLayout == findViewById(R.id.drawer_layout)) {
            mDrawerLayout = null;
            mDrawerListLayout = null;
            upgradePremiumLayout = null;
        }
    }

    /**
     * Central navigation entry for fragments. The payload type depends on the tag: a Bundle for
     * most screens, but a Room, an Integer, a Student, a User, a String, a Map or a JSONObject for
     * others, and a caller must send the type its branch casts to. Each branch is a separate if
     * rather than an else-if, so every branch whose tag matches runs.
     */
    @Override
    public void onFragment(Object data, String tag) {
        // Set before branching so the toolbar title follows the tag; some branches then replace
        // it, such as Message Parents, which sets Invoices.
        Constants.TOOL_BAR_TAG = tag;

        if (tag.equalsIgnoreCase(DashBoardFragment.TAG)) {
            Fragment mDashBoardFragment = DashBoardFragment.newInstance((Bundle) data);
            switchFragments(mDashBoardFragment);
        }
        if (tag.equalsIgnoreCase(EditSchoolProfileFragment.TAG)) {
            Fragment mEditSchoolProfileFragment = EditSchoolProfileFragment.newInstance(null);
            switchFragments(mEditSchoolProfileFragment);
        }
        if (tag.equalsIgnoreCase(SchoolSettingsFragment.TAG)) {
            Fragment mSchoolSettingsFragment = SchoolSettingsFragment.newInstance(null);
            switchFragments(mSchoolSettingsFragment);
        }
        if (tag.equalsIgnoreCase(KioskModeForParentsFragment.TAG)) {
            Fragment mKioskModeForParentsFragment = KioskModeForParentsFragment.newInstance(null);
            switchFragments(mKioskModeForParentsFragment);
        }
        if (tag.equalsIgnoreCase(RoomRatioListFragment.TAG)) {
            Fragment roomRatioListFragment = RoomRatioListFragment.newInstance(null);
            switchFragments(roomRatioListFragment);
        }
        if (tag.equalsIgnoreCase(StudentsAndTeachersListingRoomRatioFragment.TAG)) {
            Fragment mStudentsAndTeachersListingRoomRatioFragment = StudentsAndTeachersListingRoomRatioFragment.newInstance((Bundle) data);
            switchFragments(mStudentsAndTeachersListingRoomRatioFragment);
        }
        // Goes through Utils.SwitchFragements instead of switchFragments, like several drawer
        // entries in switchFragment.
        if (tag.equalsIgnoreCase("Message Parents")) {
            Constants.TOOL_BAR_TAG = "Invoices";
            internetImageGone();
            Utils.SwitchFragements(HomeActivity.this, new ChatChildrenListingFragment());

        }
        // Teachers with no payload get the announcement list in one of two ways by role; a payload
        // Bundle is passed through unchanged. Parents get the parent list together with
        // mParentKidsList, which openDashboard fills.
        if (tag.equalsIgnoreCase("Announcements")) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Announcements";
            FragmentManager fm = getSupportFragmentManager();

            if (mUserType.equals("teacher")) {
                if (data == null) {

                    // Admins and subadmins open the list with a synthetic room: id -1, name All
                    // Rooms.
                    if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")||mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {



                    Bundle bundle = new Bundle();
                    Room room = new Room();
                    room.setRoomName("All Rooms");
                    room.setRoomId("-1");
                    bundle.putSerializable("bundle_key_room", room);
                    Fragment userTypeFragment = AnnouncementsTeacherFragment.newInstance(bundle);
                    Utils.SwitchFragements(HomeActivity.this, userTypeFragment);

                }

                    // Teacher-role users, whose role matches neither admin check above, open the
                    // list without arguments.
                    if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher")) {


                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_key_room", mRoom);
                        Fragment announcementsTeacherFragment = AnnouncementsTeacherFragment.newInstance(null);
                        Utils.SwitchFragements(HomeActivity.this, announcementsTeacherFragment);

                    }
                } else {
                    // A non-null payload must be a Bundle; it reaches AnnouncementsTeacherFragment
                    // as is.
                    Fragment announcementsTeacherFragment = AnnouncementsTeacherFragment.newInstance((Bundle) data);
                    Utils.SwitchFragements(HomeActivity.this, announcementsTeacherFragment);
                }
            } else if (mUserType.equals("parent")) {
                // The fragment gets mParentKidsList as it stands now; the list is filled by the
                // dashboard load in openDashboard.
                Fragment announcementsParentFragment = new AnnouncementsParentFragment();
                AnnouncementsParentFragment parentFragment = (AnnouncementsParentFragment) announcementsParentFragment;
                parentFragment.setStudents(mParentKidsList);
                Utils.SwitchFragements(HomeActivity.this, announcementsParentFragment);

            }
        }


        // Resets navigation to the student list: empties the back stack, starts the staff read,
        // then opens the list either with no room or with the given Room, which is remembered and
        // whose students are loaded.
        if (tag.equalsIgnoreCase(StudentListFragment.TAG)) {
            internetImageGone();
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count != 0) {
                // Pops one time more than the entry count. popBackStackImmediate returns false
                // once nothing is left, so the loop ends with an empty stack; the same loop
                // appears in many branches below.
                for (int i = 0; i <= count; i++) {
                    fm.popBackStackImmediate();
                }
            }

            // getStaff's callback calls setStaff on mStudentListFragment. It runs after this
            // method returns, by which time the fragment below has been assigned.
            getStaff();

            if (data == null) {
                mStudentListFragment = StudentListFragment.newInstance(null);
                switchFragments(mStudentListFragment);
            } else {
                // data is the Room to show; it becomes mRoom for later branches that need a room
                // id.
                mRoom = (Room) data;

                Bundle args = new Bundle();
                args.putString("bundle_key_room_id", mRoom.getRoomId());
                args.putSerializable("bundle_key_room", mRoom);

                mStudentListFragment = StudentListFragment.newInstance(args);
                // Started after the fragment exists, so the result callback finds
                // mStudentListFragment set and calls setStudents on it.
                getStudents(mRoom.getRoomId());
                switchFragments(mStudentListFragment);
            }
        }

        if (tag.equalsIgnoreCase(AttendaceFragment.TAG)) {
            internetImageGone();
            // data must be a Room; it also replaces mRoom.
            mRoom = (Room) data;

            Bundle args = new Bundle();
            args.putString("bundle_key_room_id", mRoom.getRoomId());

            Fragment mAttendaceFragment = AttendaceFragment.newInstance(args);
            switchFragments(mAttendaceFragment);
        }
        if (tag.equalsIgnoreCase(ActivitiesFragment.TAG)) {
            internetImageGone();
            Fragment activitiesFragment = ActivitiesFragment.newInstance();
            switchFragments(activitiesFragment);
        }
        if (tag.equalsIgnoreCase(SelectStartEndFragment.TAG)) {
            internetImageGone();
            // data is an Integer activity type, unboxed here and kept in mActivityType.
            mActivityType = (int) data;

            Fragment fragment = null;
            // Nap and the two check-in/out types go to start and end selection with no room. Every
            // other type needs mRoom, set by an earlier student list or attendance call, to choose
            // children.
            if (mActivityType == Constants.ACTIVITY_TYPE_NAP || mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT || mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT_outside) {
                Bundle args = new Bundle();
                args.putInt("bundle_key_activity_type", mActivityType);
                fragment = SelectStartEndFragment.newInstance(args);
            } else {
                Bundle args = new Bundle();
                args.putInt("bundle_key_activity_type", mActivityType);
                args.putString("bundle_key_room_id", mRoom.getRoomId());

                fragment = SelectChildrenForActivityFragment.newInstance(args);
                // Clears selected flags left from an earlier selection before the same list is
                // handed to the new fragment.
                resetStudentSelection();

                SelectChildrenForActivityFragment frag = (SelectChildrenForActivityFragment) fragment;
                frag.setStudents(mStudentList);
            }
            switchFragments(fragment);
        }
        // data is an Integer for the next activity action. The type sent is 5 when the session's
        // teacher PIN check is on or the logged user has a parent code, and mActivityType
        // otherwise.
        if (tag.equalsIgnoreCase(SelectChildrenForActivityFragment.TAG)) {
            internetImageGone();
            int nextActivityAction = (int) data;

            Bundle args = new Bundle();
            args.putInt("bundle_key_activity_action", nextActivityAction);


            if (mUserSession.isTeacherPinCheck()) {

                args.putInt("bundle_key_activity_type", 5);

            } else {

                args.putInt("bundle_key_activity_type", mActivityType);
            }

            // A parent code takes precedence: it forces type 5 and leaves out the room id, so
            // mRoom is not read on this path.
            if (mUserSession.getLoggedUserData().getParentCode() != null) {

                args.putInt("bundle_key_activity_type", 5);

            } else {

                args.putString("bundle_key_room_id", mRoom.getRoomId());
                if (!mUserSession.isTeacherPinCheck()) {
                    args.putInt("bundle_key_activity_type", mActivityType);
                }

            }

            Fragment fragment = SelectChildrenForActivityFragment.newInstance(args);
            resetStudentSelection();

            SelectChildrenForActivityFragment frag = (SelectChildrenForActivityFragment) fragment;
            frag.setStudents(mStudentList);
            switchFragments(fragment);
        }
        // data is a Room. newKoskFlow sends one with id 0 for users with several rooms, or with
        // the single room's id.
        if (tag.equalsIgnoreCase(KioskSelectChildrenForActivityFragment.TAG)) {
            internetImageGone();
            Room room = (Room) data;

            Bundle args = new Bundle();
            args.putString("bundle_key_room_id", room.getRoomId());
            args.putSerializable("bundle_key_room", room);
            Fragment fragment = KioskSelectChildrenForActivityFragment.newInstance(args);

            resetStudentSelection();
            switchFragments(fragment);

        }
        if (tag.equalsIgnoreCase(FoodFragment.TAG)) {
            internetImageGone();
            Fragment foodFragment = FoodFragment.newInstance((Bundle) data);
            switchFragments(foodFragment);
        }
        if (tag.equalsIgnoreCase(MoodFragment.TAG)) {
            internetImageGone();
            Fragment foodFragment = MoodFragment.newInstance((Bundle) data);
            switchFragments(foodFragment);
        }
        if (tag.equalsIgnoreCase(PeePottyFragment.TAG)) {
            internetImageGone();
            Fragment peePottyFragment = PeePottyFragment.newInstance((Bundle) data);
            switchFragments(peePottyFragment);
        }
        if (tag.equalsIgnoreCase(UploadImageMessageFragment.TAG)) {
            internetImageGone();
            Fragment uploadImageMessageFragment = UploadImageMessageFragment.newInstance((Bundle) data);
            switchFragments(uploadImageMessageFragment);
        }
        if (tag.equalsIgnoreCase(AddObservationFragment.TAG)) {
            internetImageGone();
            Fragment uploadImageMessageFragment = AddObservationFragment.newInstance((Bundle) data);
            switchFragments(uploadImageMessageFragment);
        }
        if (tag.equalsIgnoreCase(UploadImageMessageMultipleImagesFragment.TAG)) {
            internetImageGone();
            Fragment uploadImageMessageMultipleImagesFragment = UploadImageMessageMultipleImagesFragment.newInstance((Bundle) data);
            switchFragments(uploadImageMessageMultipleImagesFragment);
        }
        // data is a Student. Its id, names and the parent id and name lists are copied into the
        // Bundle for StudentActivitiesFragment.
        if (tag.equalsIgnoreCase(StudentActivitiesFragment.TAG)) {
            internetImageGone();
            Student student = (Student) data;

            Bundle args = new Bundle();
            args.putString("bundle_key_student_id", student.getStudentId());
            args.putString("bundle_key_student_name", StringsOperations.getFirstAndLastName(student.getFirst_name(), student.getLast_name()));
            args.putString("bundle_key_first_name", student.getFirst_name());
            args.putSerializable("bundle_key_parent_id_list", student.getParentIdList());
            args.putSerializable("bundle_key_parent_name_list", student.getParentNameList());

            Fragment studentActivitiesFragment = StudentActivitiesFragment.newInstance(args);
            switchFragments(studentActivitiesFragment);
        }
        if (tag.equalsIgnoreCase(StudentProfileFragment.TAG)) {
            internetImageGone();
            Fragment studentProfileFragment = StudentProfileFragment.newInstance((Bundle) data);
            switchFragments(studentProfileFragment);
        }
        // Only parents and teachers pass on the caller's Bundle; any other user type opens the
        // screen with an empty one. The fragment also gets the parent's children list.
        if (tag.equalsIgnoreCase("Message to teacher")) {
            internetImageGone();

            Bundle args = new Bundle();

            if (mUserType.equals("parent") || mUserType.equals("teacher")) {
                args = (Bundle) data;
            }

            MessageToFragment messageToFragment = MessageToFragment.newInstance(args);
            messageToFragment.setStudents(mParentKidsList);
            switchFragments(messageToFragment);
        }
        if (tag.equalsIgnoreCase(ChatFragment.TAG)) {
            internetImageGone();
            Fragment chatFragment = ChatFragment.newInstance((Bundle) data);
            switchFragments(chatFragment);
        }
        if (tag.equalsIgnoreCase(StaffChatFragment.TAG)) {
            internetImageGone();
            Fragment chatFragment = StaffChatFragment.newInstance((Bundle) data);
            switchFragments(chatFragment);
        }
        if (tag.equalsIgnoreCase("Child's Immunization")) {
            internetImageGone();
            // String.valueOf turns a null payload into the text null instead of throwing; the
            // Teacher Info and Export record branches build their ids the same way.
            String studentId = String.valueOf(data);

            Bundle args = new Bundle();
            args.putString("bundle_key_student_id", studentId);

            Fragment childHealthFragment = ChildHealthFragment.newInstance(args);
            switchFragments(childHealthFragment);
        }
        if (tag.equalsIgnoreCase(AnnouncementCreationFragment.TAG)) {
            internetImageGone();
            mRoom = (Room) data;
            Bundle args = new Bundle();
            args.putString("bundle_key_room_id", mRoom.getRoomId());
            Fragment announcementCreationFragment = AnnouncementCreationFragment.newInstance(args);
            switchFragments(announcementCreationFragment);
        }
        if (tag.equalsIgnoreCase(AnnouncementDetailFragment.TAG)) {
            internetImageGone();
            Fragment announcementDetailFragment = AnnouncementDetailFragment.newInstance((Bundle) data);
            switchFragments(announcementDetailFragment);
        }
        if (tag.equalsIgnoreCase(ChildHealthFragment.TAG)) {
            internetImageGone();
            // Same screen as the Child's Immunization branch, but data must already be a String; a
            // null payload puts a null id into the Bundle.
            String studentId = (String) data;

            Bundle b = new Bundle();
            b.putString("bundle_key_student_id", studentId);

            ChildHealthFragment immunizationFragment = ChildHealthFragment.newInstance(b);
            switchFragments(immunizationFragment);
        }
        if (tag.equalsIgnoreCase("Teacher Info")) {
            internetImageGone();
            Bundle args = new Bundle();

            args.putString("bundle_key_student_id", (String.valueOf(data)));

            TeachersListFragment teachersListFragment = TeachersListFragment.newInstance(args);
            teachersListFragment.setStudents(mParentKidsList);
            switchFragments(teachersListFragment);
        }


        // data is the teacher User. Unlike switchFragment's Profile entry, which passes an empty
        // Bundle, this sets the Teacher Info flag and the teacher's id.
        if (tag.equalsIgnoreCase(EditProfileFragment.TAG)) {
            internetImageGone();
            User teacher = (User) data;
            Bundle b = new Bundle();
            b.putBoolean("Teacher Info", true);
            b.putString("bundle_key_teacher_id", teacher.getUserId());

            EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(b);
            switchFragments(editProfileFragment);

        }
        if (tag.equalsIgnoreCase("Export record")) {
            internetImageGone();
            Bundle args = new Bundle();

            args.putString("bundle_key_student_id", (String.valueOf(data)));

            ExportReportFragment exportReportFragment = ExportReportFragment.newInstance(args);
            switchFragments(exportReportFragment);
        }
        if (tag.equalsIgnoreCase(ExpandQAFragment.TAG)) {
            internetImageGone();
            ExpandQAFragment expandQAFragment = ExpandQAFragment.newInstance((Bundle) data);
            switchFragments(expandQAFragment);

        }

        if (tag.equalsIgnoreCase(StudentActivitiesTeacherFragment.TAG)) {
            internetImageGone();

            StudentActivitiesTeacherFragment addMoodFragment = StudentActivitiesTeacherFragment.newInstance((Bundle) data);
            switchFragments(addMoodFragment);
        }

        if (tag.equalsIgnoreCase(PaymentFragment.TAG)) {
            internetImageGone();
            Fragment paymentFragment = PaymentFragment.newInstance((Bundle) data);
            switchFragments(paymentFragment);
        }

        if (tag.equalsIgnoreCase(DialogAddCardFragment.TAG)) {
            internetImageGone();
            Fragment paymentFragment = DialogAddCardFragment.newInstance((Bundle) data);
            switchFragments(paymentFragment);
        }
        if (tag.equalsIgnoreCase(FaqCategoriesFragment.TAG)) {
            internetImageGone();
            Fragment faqCategoriesFragment = FaqCategoriesFragment.newInstance((Bundle) data);
            switchFragments(faqCategoriesFragment);
        }

        if (tag.equalsIgnoreCase(AboutFragment.TAG)) {
            internetImageGone();
            Fragment aboutFragment = AboutFragment.newInstance((Bundle) data);
            switchFragments(aboutFragment);
        }

        if (tag.equalsIgnoreCase(ReportIssueFragment.TAG)) {
            internetImageGone();
            Fragment reportIssueFragment = ReportIssueFragment.newInstance((Bundle) data);
            switchFragments(reportIssueFragment);
        }

        if (tag.equalsIgnoreCase(ReferFragment.TAG)) {
            internetImageGone();
            Fragment referFragment = ReferFragment.newInstance((Bundle) data);
            switchFragments(referFragment);
        }

        if (tag.equalsIgnoreCase(InformationFragment.TAG)) {
            internetImageGone();
            Fragment informationFragment = InformationFragment.newInstance((Bundle) data);
            switchFragments(informationFragment);
        }

        if (tag.equalsIgnoreCase(VideoListFragment.TAG)) {
            internetImageGone();
            Fragment videoListFragment = VideoListFragment.newInstance((Bundle) data);
            switchFragments(videoListFragment);
        }

        if (tag.equalsIgnoreCase(EditInvoiceAmountFragment.TAG)) {
            internetImageGone();
            Fragment invoiceListFragment = EditInvoiceAmountFragment.newInstance((Bundle) data);
            switchFragments(invoiceListFragment);
        }

        // Empties the whole back stack before opening the list, so back from it reaches the root
        // handling in onBackPressed.
        if (tag.equalsIgnoreCase(UnPaidInvoicesFragment.TAG)) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Invoices";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }
            Fragment invoiceListFragment = UnPaidInvoicesFragment.newInstance((Bundle) data);
            switchFragments(invoiceListFragment);
        }

        if (tag.equalsIgnoreCase(InvoicesFragment.TAG)) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Invoices";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }
            Fragment invoiceListFragment = new InvoicesFragment();
            switchFragments(invoiceListFragment);
        }

        if (tag.equalsIgnoreCase(TeachersListStudentFragment.TAG)) {
            internetImageGone();
            Fragment teachersListStudentFragment = TeachersListStudentFragment.newInstance((Bundle) data);
            switchFragments(teachersListStudentFragment);
        }
        // The manage-school listing branches like this one create the fragment with null arguments
        // whatever the payload.
        if (tag.equalsIgnoreCase(RoomsListingManageSchoolFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment roomsListingManageSchoolFragment = RoomsListingManageSchoolFragment.newInstance(null);
            switchFragments(roomsListingManageSchoolFragment);
        }
        if (tag.equalsIgnoreCase(TeachersListingManageSchoolFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment teachersListingManageSchoolFragment = TeachersListingManageSchoolFragment.newInstance(null);
            switchFragments(teachersListingManageSchoolFragment);
        }
        if (tag.equalsIgnoreCase(ViewWallPostFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment viewWallPostFragment = ViewWallPostFragment.newInstance(null);
            switchFragments(viewWallPostFragment);
        }
        if (tag.equalsIgnoreCase(CreateNewDiscussionFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment createNewDiscussionFragment = CreateNewDiscussionFragment.newInstance(null);
            switchFragments(createNewDiscussionFragment);
            // The action bar is hidden for the discussion screen; onBackPressed shows it again
            // when leaving it.
            actionBar.setVisibility(View.GONE);
        }
        if (tag.equalsIgnoreCase(EditRoomsFragment.TAG)) {
            internetImageGone();
            Fragment editRoomsFragment = EditRoomsFragment.newInstance((Bundle) data);
            switchFragments(editRoomsFragment);
        }
        if (tag.equalsIgnoreCase(AddEditTeacherManageFragment.TAG)) {
            internetImageGone();
            Fragment addEditTeacherManageFragment = AddEditTeacherManageFragment.newInstance((Bundle) data);
            switchFragments(addEditTeacherManageFragment);
        }
        if (tag.equalsIgnoreCase(AddEditParentManageFragment.TAG)) {
            internetImageGone();
            Fragment addEditTeacherManageFragment = AddEditParentManageFragment.newInstance((Bundle) data);
            switchFragments(addEditTeacherManageFragment);
        }


        if (tag.equalsIgnoreCase(ParentsListingManageSchoolFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment parentsListingManageSchoolFragment = ParentsListingManageSchoolFragment.newInstance(null);
            switchFragments(parentsListingManageSchoolFragment);
        }

        if (tag.equalsIgnoreCase(InviteParentFragment.TAG)) {
            internetImageGone();
            Fragment inviteParentFragment = InviteParentFragment.newInstance((Bundle) data);
            switchFragments(inviteParentFragment);
        }

        if (tag.equalsIgnoreCase(BillingFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment billingFragment = BillingFragment.newInstance(null);
            switchFragments(billingFragment);
        }

        if (tag.equalsIgnoreCase(SavedInvoicesFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment savedInvoicesFragment = SavedInvoicesFragment.newInstance(null);
            switchFragments(savedInvoicesFragment);
        }
        if (tag.equalsIgnoreCase(InvoiceFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment invoiceFragment = InvoiceFragment.newInstance(null);
            switchFragments(invoiceFragment);
        }
        if (tag.equalsIgnoreCase(InvoiceSettingsFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment invoiceSettingsFragment = InvoiceSettingsFragment.newInstance(null);
            switchFragments(invoiceSettingsFragment);
        }
        if (tag.equalsIgnoreCase(TransactionCalculatorFragment.TAG)) {
            internetImageGone();
            Fragment transactionCalculatorFragment = TransactionCalculatorFragment.newInstance((Bundle) data);
            switchFragments(transactionCalculatorFragment);
        }
        if (tag.equalsIgnoreCase(InvoicePaidMarkFragment.TAG)) {
            internetImageGone();
            Fragment invoicePaidMarkFragment = InvoicePaidMarkFragment.newInstance((Bundle) data);
            switchFragments(invoicePaidMarkFragment);
        }

        // add items to invoices
        if (tag.equalsIgnoreCase(AddInvoiceItemFragment.TAG)) {
            internetImageGone();
            // data is a Map of strings or null; null opens an empty item form.
            Map<String, String> invoiceItem = (Map<String, String>) data;
            Bundle args = new Bundle();

            Fragment addInvoiceItemFragment;
            if (invoiceItem != null) {
                // With a sibling key, only fields that are present are copied, plus StudentID.
                // Without it the four fee fields are always copied, even when absent: for example
                // {FeeType: Tuition, FeeAmount: 100} gives FeeNotes and Position as null entries.
                if (invoiceItem.get(("sibling")) != null) {
                    args.putString("sibling", invoiceItem.get(("sibling")));
                    if (invoiceItem.get(("FeeType")) != null) {
                        args.putString("FeeType", invoiceItem.get(("FeeType")));
                    }
                    if (invoiceItem.get(("FeeNotes")) != null) {
                        args.putString("FeeNotes", invoiceItem.get(("FeeNotes")));
                    }
                    if (invoiceItem.get(("FeeAmount")) != null) {
                        args.putString("FeeAmount", invoiceItem.get(("FeeAmount")));
                    }
                    if (invoiceItem.get(("Position")) != null) {
                        args.putString("Position", invoiceItem.get(("Position")));
                    }
                    if (invoiceItem.get(("StudentID")) != null) {
                        args.putString("StudentID", invoiceItem.get(("StudentID")));
                    }

                    addInvoiceItemFragment = AddInvoiceItemFragment.newInstance(args);
                } else {
                    args.putString("FeeType", invoiceItem.get(("FeeType")));
                    args.putString("FeeNotes", invoiceItem.get(("FeeNotes")));
                    args.putString("FeeAmount", invoiceItem.get(("FeeAmount")));
                    args.putString("Position", invoiceItem.get(("Position")));
                    addInvoiceItemFragment = AddInvoiceItemFragment.newInstance(args);
                }
            } else {
                addInvoiceItemFragment = AddInvoiceItemFragment.newInstance(null);
            }
            switchFragments(addInvoiceItemFragment);
        }

        if (tag.equalsIgnoreCase(CreateInvoiceFragment.TAG)) {
            internetImageGone();

            Fragment createInvoiceFragment = CreateInvoiceFragment.newInstance((Bundle) data);
            switchFragments(createInvoiceFragment);
        }
        if (tag.equalsIgnoreCase(ViewInvoicesFragment.TAG)) {
            internetImageGone();

            Fragment viewInvoicesFragment = ViewInvoicesFragment.newInstance((Bundle) data);
            switchFragments(viewInvoicesFragment);
        }
        if (tag.equalsIgnoreCase(WebViewFragment.TAG)) {
            internetImageGone();

            Fragment webViewFragment = WebViewFragment.newInstance((Bundle) data);
            switchFragments(webViewFragment);
        }
        if (tag.equalsIgnoreCase(SelectStudentForViewInvoiceFragment.TAG)) {
            internetImageGone();
            // data is a JSONObject whose Room entry holds a Room object, read with get and a cast.
            JSONObject jsonObject = (JSONObject) data;
            Room room = null;
            try {
                // A missing Room key throws JSONException, which is logged; room stays null and
                // the screen opens without arguments.
                room = (Room) jsonObject.get("Room");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Fragment selectStudentForViewInvoiceFragment;
            if (room == null) {
                selectStudentForViewInvoiceFragment = SelectStudentForViewInvoiceFragment.newInstance(null);
            } else {
                Bundle args = new Bundle();
                args.putString("bundle_key_room_id", room.getRoomId());
                args.putSerializable("bundle_key_room", room);
                selectStudentForViewInvoiceFragment = SelectStudentForViewInvoiceFragment.newInstance(args);
            }
            switchFragments(selectStudentForViewInvoiceFragment);
        }

        if (tag.equalsIgnoreCase(SelectStudentForCreateInvoiceFragment.TAG)) {
            internetImageGone();
            JSONObject jsonObject = (JSONObject) data;
            Room room = null;
            String flag = null;
            // If Room is missing, the exception also skips reading SelectionFlag, and the no-room
            // path is taken.
            try {
                room = (Room) jsonObject.get("Room");
                flag = jsonObject.getString("SelectionFlag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Fragment selectStudentForViewInvoiceFragment;
            if (room == null) {


                selectStudentForViewInvoiceFragment = SelectStudentForCreateInvoiceFragment.newInstance(null);


            } else {
                Bundle args = new Bundle();
                args.putString("bundle_key_room_id", room.getRoomId());
                args.putSerializable("bundle_key_room", room);

                // Only the value single is forwarded; any other flag value is dropped.
                if ("single".equals(flag)) {
                    args.putString("SelectionFlag", "single");
                }

                selectStudentForViewInvoiceFragment = SelectStudentForCreateInvoiceFragment.newInstance(args);
            }
            switchFragments(selectStudentForViewInvoiceFragment);

        }

        // These two tags open dialog fragments over the current screen instead of replacing the
        // container.
        if (tag.equalsIgnoreCase(DialogStudentsListingParentManageSchool.TAG)) {
            internetImageGone();

            Bundle args = (Bundle) data;

            showStudentsListingDialog(args);

        }

        if (tag.equalsIgnoreCase(DialogStudentsListingInviteParent.TAG)) {
            internetImageGone();

            Bundle args = (Bundle) data;

            showStudentsListingDialogInviteParent(args);

        }

        // Hides the action bar for the student listing, as the discussion branch does.
        if (tag.equalsIgnoreCase(StudentsListingManageSchoolFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment studentsListingManageSchoolFragment = StudentsListingManageSchoolFragment.newInstance(null);
            switchFragments(studentsListingManageSchoolFragment);
            actionBar.setVisibility(View.GONE);
        }
        if (tag.equalsIgnoreCase(OfflinePaymentStudentsFragment.TAG)) {
            internetImageGone();

            Bundle args = (Bundle) data;

            OfflinePaymentStudentsFragment offlinePayObject = OfflinePaymentStudentsFragment.newInstance(args);
            switchFragments(offlinePayObject);

        }
        if (tag.equalsIgnoreCase(PaymentRefundFragment.TAG)) {
            internetImageGone();

            Bundle args = (Bundle) data;

            PaymentRefundFragment paymentRefundFragmentObject = PaymentRefundFragment.newInstance(args);
            switchFragments(paymentRefundFragmentObject);

        }

        if (tag.equalsIgnoreCase(AddStudentsManageFragment.TAG)) {
            internetImageGone();
            Bundle bundle = (Bundle) data;
            Fragment addStudentsManageFragment = AddStudentsManageFragment.newInstance(null);
            switchFragments(addStudentsManageFragment);
        }


        if (tag.equalsIgnoreCase(EditStudentManageSchoolFragment.TAG)) {
            internetImageGone();

            Bundle args = (Bundle) data;
            Fragment studentObject = EditStudentManageSchoolFragment.newInstance(args);
            switchFragments(studentObject);
        }

        if (tag.equalsIgnoreCase(GetStartedListFragment.TAG)) {
            internetImageGone();

            Fragment getStartedListFragment = GetStartedListFragment.newInstance(null);
            switchFragments(getStartedListFragment);
        }

        if (tag.equalsIgnoreCase(MyFamilyParentsListFragment.TAG)) {
            internetImageGone();

            Fragment myFamilyParentsListFragment = MyFamilyParentsListFragment.newInstance(null);
            switchFragments(myFamilyParentsListFragment);
        }

        if (tag.equalsIgnoreCase(AllRoomsFragment.TAG)) {
            internetImageGone();
            Fragment allRoomsFragment = AllRoomsFragment.newInstance(null);
            switchFragments(allRoomsFragment);
        }
        if (tag.equalsIgnoreCase(AllRoomsInvoiceFragment.TAG)) {
            internetImageGone();
            JSONObject jsonObject = (JSONObject) data;
            Bundle args = new Bundle();
            try {
                // If Flag is missing, the exception skips SelectionFlag too and the fragment gets
                // an empty Bundle.
                args.putString("Flag", jsonObject.getString("Flag"));
                args.putString("SelectionFlag", jsonObject.getString("SelectionFlag"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Fragment allRoomsFragment = AllRoomsInvoiceFragment.newInstance(args);
            switchFragments(allRoomsFragment);
        }
        if (tag.equalsIgnoreCase(KioskModeFragment.TAG)) {
            internetImageGone();

            Fragment kioskModeFragment = KioskModeFragment.newInstance(null);
            switchFragments(kioskModeFragment);
        }
        if (tag.equalsIgnoreCase(AddEditAnnouncamentFragment.TAG)) {
            internetImageGone();

            Fragment addEditAnnouncamentFragment = AddEditAnnouncamentFragment.newInstance((Bundle) data);
            switchFragments(addEditAnnouncamentFragment);
        }
        if (tag.equalsIgnoreCase(ShareFragment.TAG)) {
            internetImageGone();

            Fragment shareFragment = ShareFragment.newInstance((Bundle) data);
            switchFragments(shareFragment);
        }
        if (tag.equalsIgnoreCase(AddEditItemAnnouncamentFragment.TAG)) {
            internetImageGone();

            Fragment addEditItemAnnouncamentFragment = AddEditItemAnnouncamentFragment.newInstance((Bundle) data);
            switchFragments(addEditItemAnnouncamentFragment);
        }
        if (tag.equalsIgnoreCase(AddEditRoomSccheduleItemAnnouncamentFragment.TAG)) {
            internetImageGone();

            Fragment addEditItemAnnouncamentFragment = AddEditRoomSccheduleItemAnnouncamentFragment.newInstance((Bundle) data);
            switchFragments(addEditItemAnnouncamentFragment);
        }
        if (tag.equalsIgnoreCase(UpgradeOptionBottomSheetFragment.TAG)) {
            internetImageGone();

            Fragment upgradeOptionBottomSheetFragment = UpgradeOptionBottomSheetFragment.newInstance((Bundle) data);
            switchFragments(upgradeOptionBottomSheetFragment);
        }
        if (tag.equalsIgnoreCase(MultipleImagesBottomSheetFragment.TAG)) {
            internetImageGone();

            Fragment multipleImagesBottomSheetFragment = MultipleImagesBottomSheetFragment.newInstance((Bundle) data);
            switchFragments(multipleImagesBottomSheetFragment);
        }
        if (tag.equalsIgnoreCase(RoomsForAnnouncementListingFragment.TAG)) {
            internetImageGone();

            Fragment roomsForAnnouncementListingFragment = RoomsForAnnouncementListingFragment.newInstance((Bundle) data);
            switchFragments(roomsForAnnouncementListingFragment);
        }
        // Reached from the upgrade buttons; data is a Bundle holding child_journal_sale, or null
        // when no sale was loaded.
        if (tag.equalsIgnoreCase(PaymentUpgradeFragment.TAG)) {
            internetImageGone();

            Fragment paymentUpgradeFragment = PaymentUpgradeFragment.newInstance((Bundle) data);
            switchFragments(paymentUpgradeFragment);
        }


    }

    /**
     * Hides the connection indicator in the action bar; many navigation branches call it first.
     */
    private void internetImageGone() {
        mImgInternetConnection.setVisibility(View.GONE);

    }

    /**
     * Takes a position already shifted past the header, looks up that menu label and routes it
     * through switchFragment, then checks the row and closes the drawer.
     */
    private void selectItem(int position) {
        Log.d("-0-=", mMenuAdapter.getItem(position));
        switchFragment(mMenuAdapter.getItem(position));
        Log.d("-=child_journal-=-", mMenuAdapter.getItem(position));
        mDrawerList.setItemChecked(position, true);

        mDrawerLayout.closeDrawer(mDrawerListLayout);
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public boolean isPinDialog() {
        return pinDialog;
    }

    public void setPinDialog(boolean pinDialog) {
        this.pinDialog = pinDialog;
    }

    public Parent getParentOutSideSignInSignOut() {
        return parentOutSideSignInSignOut;
    }

    public void setParentOutSideSignInSignOut(Parent parentOutSideSignInSignOut) {
        this.parentOutSideSignInSignOut = parentOutSideSignInSignOut;
    }

    /**
     * Replaces the container and records the step on the back stack under the name cj, so back
     * returns to the previous screen. commitAllowingStateLoss lets it run from Firestore callbacks
     * that can arrive after onSaveInstanceState, where commit would throw IllegalStateException.
     */
    private void switchFragments(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack("cj")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.frag_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Clears the selected flag on every student in mStudentList.
     */
    private void resetStudentSelection() {
        for (Student student : mStudentList) {
            student.setSelected(false);
        }
    }

    /**
     * Loads the active students of one room into mStudentList, sorts them and hands them to the
     * student list fragment. The loader is hidden on every path of the callback.
     */
    public void getStudents(String roomId) {

        mLoadingUtils.show();

        // The field path room_number.<roomId> matches an entry of the student's room map, so a
        // student mapped to several rooms appears in each of their lists.
        FirebaseFirestore.getInstance().collection("student").whereEqualTo("room_number." + roomId, Boolean.TRUE).whereEqualTo("student_status", "Active").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        mLoadingUtils.hide();
                        showAlert("No data found");
                        return;
                    }
                    // Cleared only after a successful read, so a failed read keeps the previous
                    // room's students.
                    mStudentList.clear();

                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {

                        // The document id is not part of getData, so it is set separately below.
                        Student student = new Student(documentSnapshot.getData());
                        student.setRoomIdMap((HashMap<String, Boolean>) documentSnapshot.get("room_number"));
                        // Status is checked again on the parsed model; a student whose model
                        // status is null or not Active is left out.
                        if (student.getStudent_status() != null){
                            if (student.getStudent_status().equals("Active")){
                                student.setStudentId(documentSnapshot.getId());
                                mStudentList.add(student);
                            }
                        }
                    }
                    // Sorted by first name ignoring case. A missing first name sorts as an
                    // empty string.
                    Collections.sort(mStudentList, new Comparator<Student>() {
                        @Override
                        public int compare(Student o1, Student o2) {
                            // Example: anna sorts before Ben because case is ignored, and a
                            // student with no first name sorts first.
                            return ((o1.getFirst_name() == null ? "" : o1.getFirst_name()).compareToIgnoreCase(o2.getFirst_name() == null ? "" : o2.getFirst_name()));
                        }
                    });

                    // With no list fragment yet, the sorted list stays in mStudentList for a later
                    // setStudents.
                    if (mStudentListFragment != null) {


                        mStudentListFragment.setStudents(mStudentList);

                    } else {
                        AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");


                    }


                    mLoadingUtils.hide();
                    AppLogger.Logger.debug("Fire!!", "Student list counr:" + mStudentList.size());

                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                    AppLogger.Logger.debug("Fire", "Error: " + task.getException());

                }

            }
        });

    }

    /**
     * Loads active staff for the logged user's daycare code and hands them to the student list
     * fragment. Results replace mStaffList.
     */
    public void getStaff() {

        mLoadingUtils.show();
        // Filters on the logged user's daycare code and an Active login status.
        FirebaseFirestore.getInstance()
                .collection("teacher")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).whereEqualTo("login_status", "Active")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed task skips this block and falls through to the final hide
                        // below.
                        if (task != null) {

                            if (task.isSuccessful()) {

                                String logMessage = "Error";
                                if (task.isSuccessful()) {
                                    mLoadingUtils.hide();
                                    if (task.getResult() == null) {
                                        showAlert("No data found");
                                        return;
                                    }
                                    mStaffList.clear();
                                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {

                                        User teacher = new User(documentSnapshot.getData());
                                        teacher.setUserId(documentSnapshot.getId());
                                        mStaffList.add(teacher);
                                    }

                                    // Depends on onFragment having assigned mStudentListFragment
                                    // before this callback runs.
                                    mStudentListFragment.setStaff(mStaffList);

                                    logMessage = "Student list counr:" + mStudentList.size();
                                    AppLogger.Logger.debug("Fire!!", logMessage);
                                } else {
                                    mLoadingUtils.hide();

                                    AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                                    logMessage = "Error: " + task.getException();
                                    AppLogger.Logger.debug("Fire", logMessage);

                                }
                                return;

                            }
                        }
                        mLoadingUtils.hide();
                    }
                });

    }

    /**
     * Finds the rooms the user may see and opens the student list on the first one after sorting,
     * or with no room when there are none. Admins and subadmins get every room of their daycare;
     * other users get only rooms whose teacher map has their id set to true.
     */
    private void getRooms() {

        // Without a logged user the method stops with an alert and nothing is opened.
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            showAlert("Logged user data is NULL.");
            return;
        }
        mLoadingUtils.show();
        // Cleared before the read, so results never mix with an earlier load.
        mRoomList.clear();

        Query query = FirebaseFirestore.getInstance().collection("room");

        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            query.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snapshot) {
                            if (snapshot != null) {
                                // No rooms: the student list opens with a null payload, so it has
                                // no room.
                                if (snapshot.isEmpty()) {
                                    mLoadingUtils.hide();
                                    onFragment(null, StudentListFragment.TAG);

                                    return;
                                }
                                if (snapshot.getDocuments() != null && !snapshot.getDocuments().isEmpty()) {

                                    for (DocumentSnapshot documentSnapshot : snapshot.getDocuments()) {

                                        AppLogger.Logger.debug(TAG, documentSnapshot.getId() + " => " + documentSnapshot.getData());
                                        // Each room document is expected to carry a room_name
                                        // field.
                                        String room_name = documentSnapshot.get("room_name").toString();
                                        Room room = new Room();
                                        room.setRoomId(documentSnapshot.getId());
                                        room.setRoomName(room_name);

                                        mRoomList.add(room);
                                    }
                                    // Collections.sort uses Room's own ordering; the first room
                                    // after sorting is the one opened.
                                    Collections.sort(mRoomList);

                                    mLoadingUtils.hide();

                                    if (mRoomList.size() > 0) {
                                        onFragment(mRoomList.get(0), StudentListFragment.TAG);
                                    } else {
                                        onFragment(null, StudentListFragment.TAG);
                                    }
                                    return;
                                } else {

                                    showAlert("No data found.");
                                }

                            }
                            mLoadingUtils.hide();

                        }

                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mLoadingUtils.hide();
                            // The failure is read as a FirebaseFirestoreException; a code value of
                            // 7 shows the shared permission dialog, and any other code shows the
                            // error message.
                            if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                                alertDialogPermissionDenied.showAlert();
                            } else {
                                new Alert(HomeActivity.this, e.getMessage()).show();
                            }
                        }
                    });
        }else {

            // Non-admin users query on their own id inside the room's teacher map.
            query.whereEqualTo("teacher." + mUserSession.getLoggedUserData().getUserId(), Boolean.TRUE).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snapshot) {
                            if (snapshot != null) {
                                if (snapshot.isEmpty()) {
                                    mLoadingUtils.hide();
                                    onFragment(null, StudentListFragment.TAG);

                                    return;
                                }
                                if (snapshot.getDocuments() != null && !snapshot.getDocuments().isEmpty()) {

                                    for (DocumentSnapshot documentSnapshot : snapshot.getDocuments()) {

                                        AppLogger.Logger.debug(TAG, documentSnapshot.getId() + " => " + documentSnapshot.getData());
                                        String room_name = documentSnapshot.get("room_name").toString();
                                        Room room = new Room();
                                        room.setRoomId(documentSnapshot.getId());
                                        room.setRoomName(room_name);

                                        mRoomList.add(room);
                                    }
                                    Collections.sort(mRoomList);

                                    mLoadingUtils.hide();

                                    if (mRoomList.size() > 0) {
                                        onFragment(mRoomList.get(0), StudentListFragment.TAG);
                                    } else {
                                        onFragment(null, StudentListFragment.TAG);
                                    }
                                    return;
                                } else {

                                    showAlert("NO data found.");
                                }

                            }
                            mLoadingUtils.hide();

                        }

                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDenied.showAlert();
                    } else {
                        new Alert(HomeActivity.this, e.getMessage()).show();
                    }
                }
            });
        }
    }

    /**
     * Finds the drawer views, wires the drawer's help link and the header, starts the live profile
     * listener and sets the row click handler.
     */
    private void initViews() {
      Log.e("HomeActivity", "initViews");

        // Overwrites the static drawer fields with this instance's views.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerListLayout = findViewById(R.id.ll_left_drawer);
        // This help link sits in the drawer layout itself; navigationFooter wires a second one in
        // the list footer in the same way.
        TextView txtHelp = (TextView) mDrawerListLayout.findViewById(R.id.txt_help);
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                for (int i = 0; i <= count; i++) {
                    fm.popBackStackImmediate();
                }

                Fragment helpFragment = HelpFragment.newInstance(null);
                switchFragments(helpFragment);
                mDrawerLayout.closeDrawer(mDrawerListLayout);
            }
        });

        View header = getLayoutInflater().inflate(R.layout.menu_header, null);
        // Added as not selectable, so it takes list position 0 but cannot be picked as a row.
        mDrawerList.addHeaderView(header, mDrawerList, false);

        mTvName = (TextView) header.findViewById(R.id.name);
        mTvtViewProfile = (TextView) header.findViewById(R.id.tv_view_profile);
        mImgViewProfile = (ImageView) header.findViewById(R.id.img_view_profile);
        mTvRole = (TextView) header.findViewById(R.id.role);
        mIvLeftDrawerProfilePic = (ImageView) header.findViewById(R.id.profile_pic_slide_menu);
        // The name link and the image both close the drawer if it is open and open the logged
        // user's profile.
        mTvtViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mDrawerListLayout)) {
                    mDrawerLayout.closeDrawer(mDrawerListLayout);
                }
                switchFragment("Profile");
            }
        });

        mImgViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mDrawerListLayout)) {
                    mDrawerLayout.closeDrawer(mDrawerListLayout);
                }
                switchFragment("Profile");
            }
        });

        // Needs mUserType, which onCreate reads before calling initViews.
        getLoggedInUserInfo(mUserSession.getLoggedUserData().getUserId());

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("item", "item " + mDrawerList.getItemAtPosition(position));

                // getItemAtPosition counts the header, so this is the label of the tapped row.
                itemName = (String) mDrawerList.getItemAtPosition(position);

                textView = (TextView) view.findViewById(R.id.menu_text_view);

                // the header view takes the first list position
                mMenuAdapter.setSelectedItem(position - 1);
                // Example: the first menu row is list position 1 and adapter index 0.
                selectItem(position - 1);

            }
        });
        buildRightDrawer();

    }

    private void buildRightDrawer() {


    }

    /**
     * Attaches a live listener to the user's document in parents or teacher, chosen by user type,
     * and refreshes the drawer photo, name and role on each change. Other user types get no
     * listener.
     */
    private void getLoggedInUserInfo(String UserId) {
        Log.e("HomeActivity", "getLoggedInUserInfo");

        DocumentReference docRef = null;
        if (mUserType.equals("parent")) {
            docRef = FirebaseFirestore.getInstance().collection("parents").document(UserId);
        } else if (mUserType.equals("teacher")) {
            docRef = FirebaseFirestore
                    .getInstance()
                    .collection("teacher")
                    .document(UserId);
        }
        // Only parent and teacher users have a document to watch.
        if (docRef == null) {
            return;
        }

        mUserInfoListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable final DocumentSnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                // On a listener error the header keeps what it last showed.
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                if (dataSnapshot != null && dataSnapshot.exists()) {
                    User profile = new User(dataSnapshot.getData());

                    String url = profile.getProfileUrl();
                    // An empty or missing URL shows the no_image placeholder.
                    if (url != null && !url.isEmpty()) {
                        mImageLoader.displayImage(url, mIvLeftDrawerProfilePic);
                    } else {
                        mIvLeftDrawerProfilePic.setImageResource(R.drawable.no_image);
                    }

                    String firstName = profile.getFirstName();
                    String lastName = profile.getLastName();
                    String role = setRoleData(profile);

                    setUserNameInDrawer(firstName, lastName, role);

                } else {
                    Log.d(TAG, "Current data: null");
                }
            }
        });
    }

    /**
     * Teachers start as Constants.Staff, become Admin when admin access is yes (ignoring case),
     * and Owner when owner access is yes, which wins over Admin. Example: admin yes with owner no
     * gives Admin; owner yes gives Owner whatever admin says. Other user types get
     * Constants.Staff, which setUserNameInDrawer does not show.
     */
    private String setRoleData(User profileData) {
        String role = Constants.Staff;
        if (mUserType.equals("teacher")) {
            if (profileData.getAdminAccess() != null && !profileData.getAdminAccess().equals("")) {
                if (profileData.getAdminAccess().equalsIgnoreCase(Constants.yes)) {
                    role = "Admin";
                }
                if (profileData.getAdminOwnerAccess() != null && !profileData.getAdminOwnerAccess().equals("")) {
                    if (profileData.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes)) {
                        role = "Owner";
                    }
                }
            }
            // Checked again outside the admin block, so an owner without admin access is still
            // Owner.
            if (profileData.getAdminOwnerAccess() != null && !profileData.getAdminOwnerAccess().equals("")) {
                if (profileData.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes)) {
                    role = "Owner";
                }
            }
        }
        return role;
    }

    /**
     * capitalizeFully lowers every word, then capitalizes it: a joined name of mary SMITH shows as
     * Mary Smith.
     */
    private void setUserNameInDrawer(String firstName, String lastName, String role) {
        String userData = StringsOperations.getFirstAndLastName(firstName, lastName);
        if (mTvName != null) {
            mTvName.setText(WordUtils.capitalizeFully(userData));
        }
        if (mTvRole != null) {
            // The role line is written only for teachers.
            if (mUserType.equals("teacher")) {
                mTvRole.setText(role);
            }
        }
    }

    /**
     * Shows a dialog titled Child Journal with the message and one Ok button that only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Child Journal");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        builder.create();
        builder.show();
    }

    /**
     * True only when the container currently holds a StudentListFragment.
     */
    public boolean checkCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.frag_container);
        if (currentFragment instanceof StudentListFragment) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Runs the app version check each time the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.Logger.error("onResume", "HOME");
        AppUpdate.checkNewVersion(this, getApplicationContext());
    }

    /**
     * Updates the notification document whose id is this device's token: device_token is blanked
     * and user_id is written, as two separate updates. It must run while the session still holds
     * the token, so signOut calls it before clearing the token.
     */
    private void updateDeviceToken(){
        String uid = mUserSession.getLoggedUserData().getUserId();
        DocumentReference deletedtoken = FirebaseFirestore.getInstance()
                .collection("notification")
                .document(mUserSession.getDeviceToken());

        deletedtoken.update("device_token","");
        deletedtoken.update("user_id",uid);
    }


    /**
     * An intent that reaches the running instance is routed like the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    /**
     * Chooses what to show for an intent. With no extras, or with profile or user among the
     * extras, it sets up the footer and drawer toggle and opens the home screen only when the back
     * stack is empty. Other extras are read as a notification whose type picks announcement
     * detail, a student's activities or a chat screen.
     */
    private void handleNotification(Intent intent) {
        Log.e("HomeActivity", "handleNotification ");


        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            Log.e("HomeActivity", "handleNotification bundle == null");

            FragmentManager fm = getSupportFragmentManager();


            // navigationFooter creates mDrawerToggle, which the next line registers; on later
            // intents it returns early.
            navigationFooter();
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // Existing back stack entries mean screens are already in place, for example after the
            // activity is recreated, so they are left as they are.
            if (fm.getBackStackEntryCount() == 0) {

                if (mUserType.equals("teacher")) {
                    getRooms();

                } else {
                    actionBar.setVisibility(View.VISIBLE);
                    openDashboard();
                }

            }

            return;

        } else {
            String result = "Bundle{";
            for (String key : bundle.keySet()) {
                result += " " + key + " => " + bundle.get(key) + ";";
            }
            result += " }Bundle";
            Log.e("HomeActivity", "handleNotification bundle :-" + result);

        }


        // These extras take the same home path as having no extras.
        if (bundle.containsKey("profile") || bundle.containsKey("user")) {
            Log.e("HomeActivity", " else handleNotification bundle == null");

            FragmentManager fm = getSupportFragmentManager();


            navigationFooter();

            mDrawerLayout.setDrawerListener(mDrawerToggle);
            if (fm.getBackStackEntryCount() == 0) {

                if (mUserType.equals("teacher")) {
                    getRooms();

                } else {
                    actionBar.setVisibility(View.VISIBLE);
                    openDashboard();
                }

            }
            return;
        }
        // Notification screens always show the action bar, even when the type is missing or
        // unknown and nothing else changes.
        actionBar.setVisibility(View.VISIBLE);

        //announcement|activity|message_to_parent|message_to_teacher|message_to_staff

        String type = bundle.getString("type");
        if (type != null) {
            switch (type) {
                case "announcement":
                    // The notification Bundle itself is passed to AnnouncementDetailFragment.
                    onFragment(bundle, AnnouncementDetailFragment.TAG);
                    break;
                case "activity":

                    // Opens the student's activities directly with switchFragments, so the toolbar
                    // tag and connection icon are not touched, unlike the onFragment path.
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("bundle_key_student_id", bundle.getString("student_id"));

                    StudentActivitiesFragment studentActivitiesFragment = StudentActivitiesFragment.newInstance(bundle2);
                    switchFragments(studentActivitiesFragment);

                    break;
                case "message_to_parent": {

                    Bundle mBundle = new Bundle();

                    // For a message to a parent, the chat's user id comes from teacher_id.
                    mBundle.putString("bundle_key_user_id", bundle.getString("teacher_id"));
                    mBundle.putString("bundle_key_student_id", bundle.getString("student_id"));
                    mBundle.putString("bundle_key_room_id", bundle.getString("room_id"));

                    ArrayList<String> parentIdList;
                    ArrayList<String> parentNameList;
                    String parentId = bundle.getString("parent_id");
                    String parentName = bundle.getString("parent_name");

                    // Parent ids and names arrive as comma-separated strings; a missing or empty
                    // value becomes an empty list.
                    if (parentId == null || parentId.equalsIgnoreCase("")) {
                        parentIdList = new ArrayList<>();
                    } else {
                        parentIdList = convertStringToArrayList(parentId);
                    }

                    if (parentName == null || parentName.equalsIgnoreCase("")) {
                        parentNameList = new ArrayList<>();
                    } else {
                        parentNameList = convertStringToArrayList(parentName);
                    }

                    mBundle.putSerializable("bundle_key_parent_id_list", parentIdList);
                    mBundle.putSerializable("bundle_key_parent_name_list", parentNameList);
                    onFragment(mBundle, ChatFragment.TAG);
                    break;
                }
                case "message_to_staff": {
                    Bundle mBundle = new Bundle();

                    mBundle.putString("bundle_key_user_id", bundle.getString("teacher_id"));
                    mBundle.putString("bundle_key_student_id", bundle.getString("student_id"));

                    Log.e("BUNDLE", bundle.toString());
                    // For staff chats, the parent_name value is sent as the first name shown in
                    // the chat.
                    mBundle.putString("bundle_key_first_name", bundle.getString("parent_name"));

                    mBundle.putString("message_to_staff", "message_to_staff");

                    onFragment(mBundle, StaffChatFragment.TAG);
                    break;
                }
                case "message_to_teacher": {
                    Bundle mBundle = new Bundle();

                    // Here the user id is parent_id, while message_to_parent uses teacher_id.
                    mBundle.putString("bundle_key_user_id", bundle.getString("parent_id"));
                    mBundle.putString("bundle_key_student_id", bundle.getString("student_id"));
                    mBundle.putString("bundle_key_room_id", bundle.getString("room_id"));
                    mBundle.putString("message_to_teacher", "message_to_teacher");

                    ArrayList<String> parentIdList;
                    ArrayList<String> parentNameList;
                    String parentId = bundle.getString("parent_id");
                    String parentName = bundle.getString("parent_name");

                    if (parentId == null || parentId.equalsIgnoreCase("")) {
                        parentIdList = new ArrayList<>();
                    } else {
                        parentIdList = convertStringToArrayList(parentId);
                    }

                    if (parentName == null || parentName.equalsIgnoreCase("")) {
                        parentNameList = new ArrayList<>();
                    } else {
                        parentNameList = convertStringToArrayList(parentName);
                    }

                    mBundle.putSerializable("bundle_key_parent_id_list", parentIdList);
                    mBundle.putSerializable("bundle_key_parent_name_list", parentNameList);


                    onFragment(mBundle, ChatFragment.TAG);

                    break;
                }

            }
        }

    }


    /**
     * Splits on commas without trimming. Example: a,b gives a and b; a, b gives a and a value with
     * a leading space; a,b, gives a and b because split drops trailing empty strings.
     */
    private ArrayList<String> convertStringToArrayList(String listString) {

        // An empty string would otherwise split into one empty element.
        if (listString.equalsIgnoreCase("")) {
            return new ArrayList<>();
        }

        // split the string by ',' and store the
        // string values in an array of string
        List<String> items = Arrays.asList(listString.split(","));

        // add array to arraylist
        ArrayList<String> alist = new ArrayList<String>(items);

        // print arraylist to console
        System.out.println("list from comma separated String : " + alist);
        // Prints the list and its size to standard output.
        System.out.println("size of ArrayList : " + alist.size());

        return alist;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the room that onSaveInstanceState stored; onCreate also reads it from the same
        // Bundle.
        mRoom = (Room) savedInstanceState.getSerializable("room_bundle_key");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Room is written as a Serializable under room_bundle_key.
        outState.putSerializable("room_bundle_key", mRoom);
    }

    /**
     * Runs its body only once per instance: it adds the footer with help and upgrade links to the
     * drawer list and creates the drawer toggle, whose presence stops later calls.
     */
    private void navigationFooter() {
        if (mDrawerToggle != null) {
            return;
        }
        View footer = getLayoutInflater().inflate(R.layout.menu_footer, null);
        mDrawerList.addFooterView(footer, mDrawerList, false);
        // Overwrites the static upgradePremiumLayout with this instance's footer view.
        upgradePremiumLayout = footer.findViewById(R.id.upgradePremiumLayout);

        TextView txtHelp = (TextView) footer.findViewById(R.id.txt_help);
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetImageGone();
                FragmentManager fm = getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                for (int i = 0; i <= count; i++) {
                    fm.popBackStackImmediate();
                }

                Fragment helpFragment = HelpFragment.newInstance(null);
                switchFragments(helpFragment);
                mDrawerLayout.closeDrawer(mDrawerListLayout);
            }
        });

        upgradePremiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetImageGone();
                // Reads the active sale documents. The loop keeps the last one returned, and only
                // owners go on to the payment screen with it.
                FirebaseFirestore.getInstance().collection("childjournal_sale").whereEqualTo(Constants.STATUS, "active").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        // The drawer closes whatever the read returned.
                        mDrawerLayout.closeDrawer(mDrawerListLayout);

                        if (task == null || !task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                            mLoadingUtils.hide();

                            new Alert(HomeActivity.this, getString(R.string.something_went_wrong));
                            return;
                        }
                        for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                            childJournalSale = new ChildJournalSale(dataSnapshot.getData());
                            if (childJournalSale != null) {

                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                            }
                        }

                        if (mUserSession != null) {
                            // Only users whose owner access equals the yes string may open the
                            // payment screen; everyone else gets the owner-only alert.
                            if (mUserSession.getLoggedUserData().getAdminOwnerAccess() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
                                Bundle bundle = new Bundle();
                                if (childJournalSale != null) {
                                    Constants.TOOL_BAR_TAG = "Upgrade to Premium";

                                    FragmentManager fm = getSupportFragmentManager();
                                    int count = fm.getBackStackEntryCount();
                                    // The back stack is emptied, so the payment screen becomes the
                                    // only entry.
                                    for (int i = 0; i <= count; i++) {
                                        fm.popBackStackImmediate();
                                    }
                                    bundle.putSerializable("child_journal_sale", childJournalSale);
                                    onFragment(bundle, PaymentUpgradeFragment.TAG);
                                } else {
                                    onFragment(null, PaymentUpgradeFragment.TAG);
                                }
                            } else {
                                showUpgradeAlert();
                            }
                        } else {
                            showUpgradeAlert();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        new Alert(HomeActivity.this, e.getMessage()).show();


                    }
                });
            }
        });


        // Redraws the options menu on both open and close.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_closed) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                // Opening the drawer refreshes the subscription state for teachers, so the menu
                // adapter and the Staff Timecard gate follow the daycare's current plan.
                if (mUserType.equals("teacher")) {
                    getDayCareInfoForSubscription();
                }

            }

        };

    }

    /**
     * With the teacher PIN check on, a KioskModeFragment on screen asks for the teacher PIN.
     * Otherwise the kiosk flow opens children selection for the user's rooms. Any flow name other
     * than kiosk, ignoring case, does nothing on that path.
     */
    public void newKoskFlow(String flow) {

        if (mUserSession.isTeacherPinCheck()) {

            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.frag_container);


            if (currentFragment instanceof KioskModeFragment) {
                showDialogEnterTeacherPinReturnInstance();
            }

             if (currentFragment instanceof SelectChildrenForActivityFragment){
            }

        } else {

            if (flow.equalsIgnoreCase("kiosk")) {

                // The map's keys are room ids; the boolean values are not checked here.
                Map<String, Boolean> roomIdMap = mUserSession.getLoggedUserData().getRoomIdMap();
                // Several rooms give a room with id 0 named All Rooms; no rooms does nothing.
                if (roomIdMap.size() > 1) {
                    Room room = new Room();
                    room.setRoomId("0");
                    room.setRoomName("All Rooms");

                    onFragment(room, KioskSelectChildrenForActivityFragment.TAG);

                } else if (roomIdMap.size() == 1) {
                    // A single room sends its own id, still named All Rooms.
                    Map.Entry<String, Boolean> entry = roomIdMap.entrySet().iterator().next();
                    Room room = new Room();
                    room.setRoomId(entry.getKey());
                    room.setRoomName("All Rooms");

                    onFragment(room, KioskSelectChildrenForActivityFragment.TAG);
                }
            }


        }
    }

    public void onREsumeShwDialog() {

        // The home kiosk check wins: when it is set nothing happens; otherwise the teacher PIN
        // check opens KioskModeFragment.
        if (mUserSession.isHomeKioskCheck()) {

        } else if (mUserSession.isTeacherPinCheck()) {

            onFragment(null, KioskModeFragment.TAG);

        }
    }

    /**
     * onBackPressed calls this with an empty flow, so only the PIN branch of newKoskFlow can act.
     */
    public void newKoskFlowBackpress(String flow) {

        newKoskFlow(flow);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for request codes other than a scan, so other results
        // skip this block.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String message = "Center not found.";
            String contents = result.getContents();
            // Cancelling the scan leaves contents null and shows the not-found alert.
            if (contents == null) {
                message = "Center not found.";

            } else {
                AesCbc aesCbc = new AesCbc();
                // The scanned text is decrypted before it is compared.
                contents = aesCbc.decrypt(contents);

                // A match with the session's daycare code opens the parent kiosk screen with
                // ShowSegment set to No; any other value shows the not-found alert.
                if (contents.equals(mUserSession.getDayCareCode())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ShowSegment", "No");
                    onFragment(bundle, KioskModeForParentsFragment.TAG);
                    return;
                } else {
                    message = "Center " + "Not Found.";
                }

            }
            showAlert(message);
        }
    }

    /**
     * Told to the user when the ID token can no longer be refreshed.
     */
    private void showNeedLoginAlert() {
        Alert alert = new Alert(this, getString(R.string.login_again));
        alert.show();
    }

    /**
     * Shown when a non-owner tries to subscribe.
     */
    private void showUpgradeAlert() {
        Alert alert = new Alert(this, getString(R.string.only_the_user_with_owner_access_can_subscribe_to_the_premium_plan));
        alert.show();
    }

    /**
     * Sends an activity notification through UserServices. Failures are only logged; nothing is
     * shown to the user.
     */
    private void callActivityNotificationApi(final UserServices userServices, final ActivityNotification activityNotification) {

        // Copies the session's current ID token onto the request, so after a refresh in
        // sendActivityNotification the new token is sent.
        activityNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());

        userServices.sendActivityNotification(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                if (!responseHandler.isExecuted()) {
                    String tag = "sendActivityNotification";
                    String message = "callActivityNotificationApi Error: " + responseHandler.getMessage();
                    AppLogger.Logger.error(tag, message);
                    return;
                }

                String tag = "sendActivityNotification";
                AppLogger.Logger.debug(tag, "Activity posted successfully.");
            }
        }, activityNotification);

    }

    public void openDashboard() {


        // For parents, the children read starts before the dashboard exists; its callback later
        // pushes them into mDashBoardFragment.
        if (mUserType.equals("parent")) {
            getParentKids();
        }
        Bundle args = new Bundle();
        // The dashboard always opens with bundle_key_is_announcement set to false.
        args.putBoolean("bundle_key_is_announcement", false);
        mDashBoardFragment = DashBoardFragment.newInstance(args);
        Utils.SwitchFragements(HomeActivity.this, mDashBoardFragment);

    }

    private void getParentKids() {
        HashMap<String, Boolean> studentMap;

        studentMap = new HashMap<>();

        // The map was just created empty, so this always reads the parent document through
        // getParentDashboardData.
        if (studentMap.isEmpty()) {
            getParentDashboardData(mUserSession.getLoggedUserData().getUserId());
        } else {
            getParentKidsAndNotifyAdapter(studentMap);
        }


    }

    /**
     * Reads the parent's document and passes on its student map. A missing or empty document stops
     * after hiding the loader; a failure shows either the permission dialog or the error.
     */
    private void getParentDashboardData(String userId) {
        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("parents").document(userId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot dataSnapshot) {

                if (dataSnapshot == null) {
                    mLoadingUtils.hide();
                    return;
                }
                if (!dataSnapshot.exists() || dataSnapshot.getData() == null || dataSnapshot.getData().isEmpty()) {
                    mLoadingUtils.hide();
                    return;
                }

                mLoadingUtils.hide();
                AppLogger.Logger.debug("Fire", "dataSnapshot:" + dataSnapshot);
                new User(dataSnapshot.getData());

                HashMap<String, Boolean> studentMap = new HashMap<>();
                // Without a student field an empty map goes on, which clears mParentKidsList and
                // reads nothing.
                if (dataSnapshot.contains("student")) {
                    studentMap = (HashMap<String, Boolean>) dataSnapshot.get("student");
                }
                getParentKidsAndNotifyAdapter(studentMap);
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDenied.showAlert();
                } else {
                    showAlert("Cancelled " + e);
                }

            }
        });
    }

    /**
     * Keeps the ids mapped to true, for example {s1: true, s2: false} gives [s1], then reads each
     * student document. Students are added in the order their reads finish, and the list goes to
     * the dashboard only once its size equals the number of ids.
     */
    private void getParentKidsAndNotifyAdapter(HashMap<String, Boolean> studentMap) {

        List<String> studentIds = new ArrayList<>();
        for (Map.Entry<String, Boolean> pair : studentMap.entrySet()) {
            String key = pair.getKey();
            Boolean value = pair.getValue();
            if (value) {
                studentIds.add(key);
            }
        }

        // Cleared once before the reads, so repeated dashboard loads do not duplicate children.
        mParentKidsList.clear();
        for (String id : studentIds) {

            // The loader is shown once per requested student.
            mLoadingUtils.show();


            FirebaseFirestore.getInstance().collection("student").document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot dataSnapshot) {

                    if (dataSnapshot == null) {

                        return;

                    }
                    if (!dataSnapshot.exists() || dataSnapshot.getData() == null || dataSnapshot.getData().isEmpty()) {
                        mLoadingUtils.hide();
                        return;
                    }

                    Map<String, Object> childData = dataSnapshot.getData();
                    Student student = new Student(childData);
                    // The id comes from the requested key, not from the document data.
                    student.setStudentId(id);
                    mParentKidsList.add(student);

                    // Example: with two ids, the first finished read gives size 1 and waits; the
                    // second gives 2 and hands the list over.
                    if (studentIds.size() == mParentKidsList.size()) {
                        mLoadingUtils.hide();
                        if (mDashBoardFragment != null) {
                            mDashBoardFragment.setParentKids(mParentKidsList);

                        }
                    }

                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDenied.showAlert();
                    } else {
                        showAlert("Cancelled " + e);
                    }

                }
            });

        }

    }


    /**
     * Builds the drawer menu for the logged user. The labels must match the strings switchFragment
     * compares against, ignoring case. Get Started is for admins and subadmins. Announcements is
     * for teachers and parents. Payment & Invoices is for parents, except family members without
     * invoice access. Message Parents and Staff Timecard are for teachers. Manage School is for
     * admin, subadmin and teacher roles. Invite family is for parents who are not family members.
     * Settings is for parents and the teacher role.
     */
    public void refreshMenuItems() {
        // Labels are added in display order, so for admins Get Started sits above Home.
        mMenuAdapter = new MenuAdapter(this, "homeActivity");

        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            mMenuAdapter.addItem("Get Started");
        }
        // Home is added for every user.
        mMenuAdapter.addItem("Home");
        if (mUserType.equals("teacher") || mUserType.equals("parent")) {
            mMenuAdapter.addItem("Announcements");
        }

        if (mUserType.equals("parent")) {
            if (mUserSession.getLoggedUserData().getUser_type() == null || !mUserSession.getLoggedUserData().getUser_type().equals("family_member") || mUserSession.getLoggedUserData().getInvoice_access()) {
                mMenuAdapter.addItem("Payment & Invoices");
            }

        }
        if (mUserType.equals("teacher")) {
            mMenuAdapter.addItem("Message Parents");
            mMenuAdapter.addItem("Staff Timecard");

        }

        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher")) {
            mMenuAdapter.addItem("Manage School");
        }

        if (mUserType.equals("parent")) {
            if (mUserSession.getLoggedUserData().getUser_type()  == null || !mUserSession.getLoggedUserData().getUser_type().equals("family_member")) {

                mMenuAdapter.addItem("Invite family");
            }
        }

        if (mUserType.equals("parent") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher")) {
            mMenuAdapter.addItem("Settings");
        }

        ImageView imageUser = (ImageView) mDrawerList.findViewById(R.id.profile_pic_slide_menu);
        TextView textViewUserName = (TextView) mDrawerList.findViewById(R.id.name);


        // initViews has already added the header, which ListView on older platform versions
        // requires before an adapter is set.
        mDrawerList.setAdapter(mMenuAdapter);


    }

    /**
     * Handles drawer labels and a few other names, comparing each while ignoring case, and tests
     * every label rather than stopping at the first match. Most entries empty the back stack and
     * open a root screen.
     */
    public void switchFragment(String text) {

        if (text.equalsIgnoreCase("Home")) {
            Constants.TOOL_BAR_TAG = "Home";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            // Teachers return to their room's student list through getRooms; everyone else gets
            // the dashboard.
            if (mUserType.equals("teacher") ) {
                    getRooms();
            } else {
                openDashboard();
            }
        }
        if (text.equalsIgnoreCase("Profile")) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Profile";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }
            // Opens the profile with an empty Bundle, without the Teacher Info flag that
            // onFragment sets for another teacher.
            Fragment editProfileFragment = EditProfileFragment.newInstance(new Bundle());
            switchFragments(editProfileFragment);
        }
        if (text.equalsIgnoreCase("Announcements")) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Announcements";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            // Teachers get AnnouncementsTeacherFragment with no arguments here, unlike onFragment,
            // which may pass a room.
            if (mUserType.equals("teacher")) {
                Fragment nextFragment = new AnnouncementsTeacherFragment();
                Utils.SwitchFragements(HomeActivity.this, nextFragment);
            } else if (mUserType.equals("parent")) {
                Fragment announcementsParentFragment = new AnnouncementsParentFragment();
                AnnouncementsParentFragment parentFragment = (AnnouncementsParentFragment) announcementsParentFragment;
                parentFragment.setStudents(mParentKidsList);
                Utils.SwitchFragements(HomeActivity.this, announcementsParentFragment);

            }


        }


        if (text.equalsIgnoreCase("Message Parents")) {
            internetImageGone();
            // The toolbar tag is Invoices for this chat list, as in onFragment's Message Parents
            // branch.
            Constants.TOOL_BAR_TAG = "Invoices";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            Utils.SwitchFragements(HomeActivity.this, new ChatChildrenListingFragment());
        }

        if (text.equalsIgnoreCase("Payment & Invoices")) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Invoices";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            Utils.SwitchFragements(HomeActivity.this, new UnPaidInvoicesFragment());
        }
        if (text.equalsIgnoreCase("Settings")) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Settings";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            Utils.SwitchFragements(HomeActivity.this, new SettingsFragment());

        }

        // Help ? and Change Center are also matched when a caller passes them, even though
        // refreshMenuItems adds neither label.
        if (text.equalsIgnoreCase("Help ?")) {
            internetImageGone();
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            Fragment helpFragment = HelpFragment.newInstance(null);
            switchFragments(helpFragment);
            mDrawerLayout.closeDrawer(mDrawerListLayout);
        }

        if (text.equalsIgnoreCase("Change Center")) {
            // Opens the center picker with no snapshot, an empty role, name and user id, and its
            // UI shown.
            showMultipleDayCaresDialog(null, "", "", "", true);
        }

        if (text.equalsIgnoreCase("Manage School")) {
            internetImageGone();

            Constants.TOOL_BAR_TAG = "Manage School";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            Utils.SwitchFragements(HomeActivity.this, ManageSchoolFragment.newInstance(null));


        }
        if (text.equalsIgnoreCase("Staff Timecard")) {

            // subsriptionCheck comes from the last completed subscriptonHit, which starts when a
            // teacher opens the drawer; until one completes it is false and the upgrade sheet
            // appears.
            if (isSubsriptionCheck()) {
                openTimeCardFragemnt();
            } else {
                showUpgradeOptionBottomSheetFragment();
            }

        }


        if (text.equalsIgnoreCase("Upgrade to Premium")) {
            internetImageGone();
            // The same sale read and owner check as the footer's upgrade link, including emptying
            // the back stack before the payment screen.
            FirebaseFirestore.getInstance().collection("childjournal_sale").whereEqualTo(Constants.STATUS, "active").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {

                    mLoadingUtils.hide();

                    if (task == null || !task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                        mLoadingUtils.hide();

                        new Alert(HomeActivity.this, getString(R.string.something_went_wrong));
                        return;
                    }
                    for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                        childJournalSale = new ChildJournalSale(dataSnapshot.getData());
                        if (childJournalSale != null) {

                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                        }
                    }

                    if (mUserSession != null) {
                        if (mUserSession.getLoggedUserData().getAdminOwnerAccess() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
                            Bundle bundle = new Bundle();
                            if (childJournalSale != null) {
                                Constants.TOOL_BAR_TAG = "Upgrade to Premium";
                                FragmentManager fm = getSupportFragmentManager();
                                int count = fm.getBackStackEntryCount();
                                for (int i = 0; i <= count; i++) {
                                    fm.popBackStackImmediate();
                                }

                                bundle.putSerializable("child_journal_sale", childJournalSale);
                                onFragment(bundle, PaymentUpgradeFragment.TAG);
                            } else {
                                onFragment(null, PaymentUpgradeFragment.TAG);
                            }
                        } else {
                            showUpgradeAlert();
                        }
                    } else {
                        showUpgradeAlert();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();


                }
            });

        }

        if (text.equalsIgnoreCase("Get Started")) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Get Started";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            Utils.SwitchFragements(HomeActivity.this, GetStartedListFragment.newInstance(null));
        }


        if (text.equalsIgnoreCase("Invite family")) {
            internetImageGone();
            Constants.TOOL_BAR_TAG = "Invite family";
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i <= count; i++) {
                fm.popBackStackImmediate();
            }

            Utils.SwitchFragements(HomeActivity.this, MyFamilyParentsListFragment.newInstance(null));
        }


        // KioskModeFragment.TAG also lands here, without emptying the back stack.
        if (text.equalsIgnoreCase(KioskModeFragment.TAG)) {
            Fragment kioskModeFragment = KioskModeFragment.newInstance(null);
            switchFragments(kioskModeFragment);
        }
    }

    /**
     * Opens AttendanceClassesFragment as the only back stack entry, with
     * bundle_key_is_announcement set to false.
     */
    private void openTimeCardFragemnt() {
        internetImageGone();
        Constants.TOOL_BAR_TAG = "Staff Timecard";
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        for (int i = 0; i <= count; i++) {
            fm.popBackStackImmediate();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_key_is_announcement", false);
        Utils.SwitchFragements(HomeActivity.this, AttendanceClassesFragment.newInstance(bundle));
    }

    /**
     * Asks AuthToken whether the stored ID token needs refreshing. A valid token sends at once; an
     * expired one is refreshed first and the send follows only on success; when a new login is
     * needed the user is asked to log in again and nothing is sent.
     */
    public void sendActivityNotification(final UserServices userServices, final ActivityNotification activityNotification) {
        mAuthToken.updateRequiredOrNot(new CheckAuthToken() {
            @Override
            public void onCallApi() {
                callActivityNotificationApi(userServices, activityNotification);
            }

            @Override
            public void onLoginRequired() {
                showNeedLoginAlert();
            }

            @Override
            public void updateToken(String token) {
                // A failed refresh is only logged and the notification is not sent.
                mAuthToken.updateUserIdToken(token, new OnAuthTokenUpdate() {
                    @Override
                    public void onAuthTokenUpdated() {
                        callActivityNotificationApi(userServices, activityNotification);

                    }

                    @Override
                    public void onFailure(Exception e) {

                        AppLogger.Logger.error("sendActivityNotification", e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Needs a connection; offline it shows an alert and keeps the session. Otherwise it clears the
     * server token record, then the session token, logs out and moves to LoginActivity.
     */
    public void signOut() {
        if (!ConnectivityReceiver.isConnected(HomeActivity.this)) {
            Alert alert = new Alert(HomeActivity.this, getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return;
        }
        // Must run before the next line, because the device token is the id of the document it
        // updates.
        updateDeviceToken();
        mUserSession.setDeviceToken("");
        mUserSession.logout();
        ChangeActivityHelper.changeActivity(HomeActivity.this, LoginActivity.class, true);
    }

    public boolean isAllRoomSelected() {
        return allRoomSelected;
    }

    public void setAllRoomSelected(boolean allRoomSelected) {
        this.allRoomSelected = allRoomSelected;
    }

    public boolean isAllCategoriesSelected() {
        return allCategoriesSelected;
    }

    public void setAllCategoriesSelected(boolean allCategoriesSelected) {
        this.allCategoriesSelected = allCategoriesSelected;
    }

    public Categories getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(Categories selectedCategory) {
        this.selectedCategory = selectedCategory;
    }


    public boolean isCommingFromAddItemFragment() {
        return commingFromAddItemFragment;
    }

    public void setCommingFromAddItemFragment(boolean commingFromAddItemFragment) {
        this.commingFromAddItemFragment = commingFromAddItemFragment;
    }

    public void stripPayfragmentTransaction(Bundle bundle, int viewType, UnPaidInvoicesFragment fragment) {
        Fragment paymentFragment = PaymentFragment.newInstance(bundle);
        // UnPaidInvoicesFragment becomes the target and viewType the request code, so the payment
        // screen can report back to that invoice list. The BluePay and bank listing methods below
        // wire their screens the same way.
        paymentFragment.setTargetFragment(fragment, viewType);
        switchFragments(paymentFragment);
    }


    public void bluePayfragmentTransaction(Bundle args, int position, UnPaidInvoicesFragment fragment) {
        Fragment bluePayFragment = BluePayFragment.newInstance(args);
        bluePayFragment.setTargetFragment(fragment, position);
        switchFragments(bluePayFragment);
    }


    public void stripBanksListingFragmentTransaction(Bundle bundle, int viewType, UnPaidInvoicesFragment fragment) {
        Fragment banksListingFragment = BanksListingFragment.newInstance(bundle, viewType, fragment);
        banksListingFragment.setTargetFragment(fragment, viewType);
        switchFragments(banksListingFragment);
    }

    /**
     * Kiosk mode blocks back with a hint. With more than one back stack entry, the current screen
     * decides what back does. At the root, a second press within TIME_INTERVAL finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.frag_container);
        if (myFragment instanceof KioskModeFragment) {
            Toast.makeText(getApplicationContext(), "Click exit to go back.", Toast.LENGTH_SHORT).show();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            String scn = getSupportFragmentManager().getBackStackEntryAt
                    (getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

            // Back from kiosk children selection goes to the student list of the first room; with
            // no rooms loaded it does nothing.
            if (myFragment instanceof KioskSelectChildrenForActivityFragment) {

                if (mRoomList.size() > 0) {
                    onFragment(mRoomList.get(0), StudentListFragment.TAG);
                }

            } else if (myFragment instanceof AddStudentsManageFragment || myFragment instanceof EditStudentManageSchoolFragment) {

                // Leaving the student add or edit screen pops it and keeps the action bar hidden.
                getSupportFragmentManager().popBackStack();
                actionBar.setVisibility(View.GONE);
            } else if (myFragment instanceof CreateNewDiscussionFragment) {

                // Leaving the discussion screen pops it and shows the action bar again, since its
                // branch in onFragment hid it.
                getSupportFragmentManager().popBackStack();
                actionBar.setVisibility(View.VISIBLE);
            } else {
                getSupportFragmentManager().popBackStack();
                // After an ordinary pop, the kiosk check runs again with an empty flow.
                newKoskFlowBackpress("");
            }

        } else {
            // Example: a press at 10000 ms stores 10000; another at 11500 ms passes because 12000
            // > 11500, and the activity finishes, while one at 12500 ms only shows the toast and
            // becomes the new start.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                Constants.SELECTION_tAG = "Added_By_Me";
                finish();
            } else if (mDrawerLayout.isDrawerOpen(mDrawerListLayout)) {
                // An open drawer is closed first, and the return skips storing the press time, so
                // that press does not count toward the exit.
                mDrawerLayout.closeDrawer(mDrawerListLayout);
                return;
            } else {
                Toast.makeText(HomeActivity.this, "Tap back button again in order to exit", Toast.LENGTH_SHORT).show();
            }
            mBackPressed = System.currentTimeMillis();
        }


    }

    /**
     * Reads the daycare document for the user's code, keeps its status when not blank, and passes
     * each document to subscriptonHit, which sets the subscription flags and refreshes the menu.
     */
    public void getDayCareInfoForSubscription() {

        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("dayCare").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();


                if (task == null || !task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                    mLoadingUtils.hide();
                    // A failed task is reported by the failure listener below.
                    if (task != null && task.isSuccessful()) {
                        new Alert(HomeActivity.this, getString(R.string.something_went_wrong)).show();
                    }

                    return;
                }
                for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                    DayCare dayCare = new DayCare(dataSnapshot.getData());


                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                    Calendar cldr = Calendar.getInstance();

                    if (StringUtils.isNotBlank(dayCare.getDaycareStatus())) {
                        setSubscription_status(dayCare.getDaycareStatus());
                    }


                    // Each daycare document starts its own subscription read; with several, the
                    // last to finish sets the flags.
                    subscriptonHit(dayCare);


                }


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();

                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDenied.showAlert();
                } else {
                    new Alert(HomeActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Looks up subscriptions by the daycare's alias code and sets subsriptionCheck and isPremium
     * from them, then passes both to the menu adapter. With several subscription documents, the
     * last one read decides.
     */
    public void subscriptonHit(DayCare dayCare123) {

        if (dayCare123 == null) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            showAlert("DayCare data is NULL.");
        }

        if (dayCare123.getAliseOf() == null || dayCare123.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            showAlert("DayCare data is NULL.");
        }

        FirebaseFirestore.getInstance().collection("subscription").whereEqualTo("daycare_code", dayCare123.getAliseOf()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();

                        Calendar cldr = Calendar.getInstance();
                        // No subscription: premium is set true, and the check passes only inside
                        // the trial; for example a trial end of 5000 ms with a current time of
                        // 4000 ms gives true.
                        if (task == null || !task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {

                            setPremium(true);
                            if (cldr.getTimeInMillis() < dayCare123.getTrialPeriodEndDateMillis()) {
                                setSubsriptionCheck(true);
                            } else {
                                setSubsriptionCheck(false);
                            }
                        } else {
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                                Subscription subscription = new Subscription(dataSnapshot.getData());

                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());


                                // Without today's date string, the callback returns before the
                                // menu refresh.
                                String currentdate = Utils.StringgetCurrentDate();
                                if (currentdate == null || currentdate.equals("")) {
                                    return;
                                }
                                Date lastDate = Utils.convertStringTodate(currentdate);

                                // Today and the next payment date both go through
                                // Utils.convertStringTodate; after is strict, so a next payment
                                // date equal to today does not count.
                                Date DateOne = Utils.convertStringTodate(subscription.getDateNextPayment());
                                // A subscription counts only when its status is active, it is not
                                // cancelled and both dates parsed with the payment date later than
                                // today; anything else falls back to the trial rule.
                                if (subscription.getStatus() == null || subscription.getStatus().equals("") || !subscription.getStatus().equals("active")
                                        || subscription.isCancelStatus() || DateOne == null || lastDate == null || !DateOne.after(lastDate)) {
                                    setPremium(true);
                                    long currentTimeMillis = cldr.getTimeInMillis();
                                    if (currentTimeMillis < dayCare123.getTrialPeriodEndDateMillis()) {
                                        setSubsriptionCheck(true);
                                    } else {
                                        setSubsriptionCheck(false);
                                    }

                                } else {
                                    // A counting subscription sets the check true and premium
                                    // false.
                                    setSubsriptionCheck(true);
                                    setPremium(false);
                                }


                            }


                        }

                        // The adapter receives the opposite of the check plus the premium flag: an
                        // active paid plan sends false and false, and an expired trial without a
                        // subscription sends true and true.
                        if (mMenuAdapter != null) {
                            if (isSubsriptionCheck()) {
                                mMenuAdapter.notifyDtaSetChanges(false, isPremium());
                            } else {
                                mMenuAdapter.notifyDtaSetChanges(true, isPremium());

                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();

                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDenied.showAlert();
                } else {
                    new Alert(HomeActivity.this, e.getMessage()).show();
                }
            }
        });

    }

    public boolean isSubsriptionCheck() {
        return subsriptionCheck;
    }

    public void setSubsriptionCheck(boolean subsriptionCheck) {
        this.subsriptionCheck = subsriptionCheck;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    /**
     * Clears the cached sale, reads the active sale documents and keeps the last one. When the
     * kept sale has a badge image, the given view shows it; otherwise the view is hidden. A null
     * view only skips the display.
     */
    public void getChildJournalSale(ImageView imageView) {
        mLoadingUtils.show();
        childJournalSale = null;

        FirebaseFirestore.getInstance().collection("childjournal_sale").whereEqualTo(Constants.STATUS, "active").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();

                if (task == null || !task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                    new Alert(HomeActivity.this, getString(R.string.something_went_wrong));
                    return;
                }
                for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                    childJournalSale = new ChildJournalSale(dataSnapshot.getData());
                    if (childJournalSale != null) {

                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                        if (childJournalSale != null && childJournalSale.getSaleBadgeImage() != null && !childJournalSale.getSaleBadgeImage().equals("")) {
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                                mImageLoader.displayImage(childJournalSale.getSaleBadgeImage(), imageView);
                            }

                        } else {
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }
                        }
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


    public void showDialogEnterParentCode(Dialog dialog) {
        DialogEnterParentCode filterClosed = new DialogEnterParentCode(HomeActivity.this, dialog);
        filterClosed.show();
    }


    public void showDialogEnterTeacherPin() {
        DialogEnterTeacherPIn filterClosed = new DialogEnterTeacherPIn(HomeActivity.this);
        filterClosed.show();
    }

    /**
     * Same as showDialogEnterTeacherPin, but returns the dialog it showed.
     */
    public DialogEnterTeacherPIn showDialogEnterTeacherPinReturnInstance() {
        DialogEnterTeacherPIn filterClosed = new DialogEnterTeacherPIn(HomeActivity.this);
        filterClosed.show();

        return filterClosed;
    }

    /**
     * Shows the home upgrade sheet fully expanded, loads the sale badge into the offer image and
     * toggles the See More section. Its submit button sends owners to the payment screen, with the
     * sale if it has loaded.
     */
    public void showHomeUpgradeOptionBottomSheetFragment() {
        View view = getLayoutInflater().inflate(R.layout.home_upgrade_option_fragment, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        dialog.setContentView(view);
        // view.getParent is the sheet container that setContentView created; its background is
        // made transparent below.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // A peek height equal to the whole screen height, together with the expanded state, opens
        // the sheet at full size.
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();

        ImageView imgCross = view.findViewById(R.id.img_cross);
        ImageView imgOff = view.findViewById(R.id.img_off);
        Button btnSubmit = view.findViewById(R.id.btn_submit);

        LinearLayout view_more = view.findViewById(R.id.view_more);
        view_more.setVisibility(View.GONE);
        TextView view_more_text = view.findViewById(R.id.view_more_text);
        view_more_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each tap flips the flag field, switching between showing the section with See
                // Less and hiding it with See More.
                if (!flag) {
                    flag = true;
                    view_more_text.setText("See Less");
                    view_more.setVisibility(View.VISIBLE);
                } else {
                    if (flag) {
                        flag = false;
                        view_more_text.setText("See More");
                        view_more.setVisibility(View.GONE);
                    }
                }

            }
        });
        // The sale read finishes later; until it does, childJournalSale is null and submit opens
        // the payment screen without a sale.
        getChildJournalSale(imgOff);
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Owners go to the payment screen; everyone else, and a missing session, gets the
        // owner-only alert.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mUserSession != null) {
                    if (mUserSession.getLoggedUserData().getAdminOwnerAccess() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
                        Bundle bundle = new Bundle();
                        if (childJournalSale != null) {
                            bundle.putSerializable("child_journal_sale", childJournalSale);
                            onFragment(bundle, PaymentUpgradeFragment.TAG);
                        } else {
                            onFragment(null, PaymentUpgradeFragment.TAG);
                        }
                    } else {
                        showUpgradeAlert();
                    }
                } else {
                    showUpgradeAlert();
                }
            }
        });


    }

    /**
     * The same upgrade sheet without the See More section, built from upgrade_option_fragment;
     * switchFragment shows it when Staff Timecard is blocked.
     */
    public void showUpgradeOptionBottomSheetFragment() {
        View view = getLayoutInflater().inflate(R.layout.upgrade_option_fragment, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        dialog.setContentView(view);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();

        ImageView imgCross = view.findViewById(R.id.img_cross);
        ImageView imgOff = view.findViewById(R.id.img_off);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        getChildJournalSale(imgOff);
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mUserSession != null) {
                    if (mUserSession.getLoggedUserData().getAdminOwnerAccess() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
                        Bundle bundle = new Bundle();
                        if (childJournalSale != null) {
                            bundle.putSerializable("child_journal_sale", childJournalSale);
                            onFragment(bundle, PaymentUpgradeFragment.TAG);
                        } else {
                            onFragment(null, PaymentUpgradeFragment.TAG);
                        }
                    } else {
                        showUpgradeAlert();
                    }
                } else {
                    showUpgradeAlert();
                }
            }
        });


    }

    /**
     * A sheet that back and outside taps cannot close. Its cross button closes it and returns to
     * the home screen after emptying the back stack.
     */
    public void setCancelUpgradeOptionBottomSheetFragment(boolean show) {
        View view = getLayoutInflater().inflate(R.layout.upgrade_option_fragment, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        dialog.setContentView(view);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();

        dialog.setCancelable(false);

        ImageView imgCross = view.findViewById(R.id.img_cross);
        ImageView imgOff = view.findViewById(R.id.img_off);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        getChildJournalSale(imgOff);
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Constants.TOOL_BAR_TAG = "Home";
                FragmentManager fm = getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                for (int i = 0; i <= count; i++) {
                    fm.popBackStackImmediate();
                }

                // Teachers reload their rooms; other users get the dashboard, as with the Home
                // drawer entry.
                if (mUserType.equals("teacher")) {
                    getRooms();
                } else {
                    openDashboard();
                }

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mUserSession != null) {
                    if (mUserSession.getLoggedUserData().getAdminOwnerAccess() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
                        Bundle bundle = new Bundle();
                        if (childJournalSale != null) {
                            bundle.putSerializable("child_journal_sale", childJournalSale);
                            onFragment(bundle, PaymentUpgradeFragment.TAG);
                        } else {
                            onFragment(null, PaymentUpgradeFragment.TAG);
                        }
                    } else {
                        showUpgradeAlert();
                    }
                } else {
                    showUpgradeAlert();
                }
            }
        });
    }


    /**
     * Shows DialogMultipleDayCars with the given snapshot, role, user name and document user id.
     */
    public void showMultipleDayCaresDialog(DocumentSnapshot dataSnapshot, String role, String userName, String docUserId, boolean showUI) {
        DialogMultipleDayCars filterClosed = new DialogMultipleDayCars(HomeActivity.this, dataSnapshot, role, userName, docUserId, showUI);


        filterClosed.show();
    }

    /**
     * Shown through the fragment manager under the tag fragment_edit_name, over the current
     * screen.
     */
    public void showStudentsListingDialog(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        DialogStudentsListingParentManageSchool.newInstance(bundle).show(fm, "fragment_edit_name");
    }

    /**
     * Same as showStudentsListingDialog, for the invite parent listing.
     */
    public void showStudentsListingDialogInviteParent(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        DialogStudentsListingInviteParent.newInstance(bundle).show(fm, "fragment_edit_name");
    }


    /**
     * Empties the shared student id list in place, keeping the same list object.
     */
    public void clearStudentsIdList() {
        if (mStudentIdsList != null) {
            mStudentIdsList.clear();
        }
    }

    /**
     * Otto calls this for each UserProfilePicUpdatedEvent while this activity is registered, from
     * onCreate to onDestroy. The drawer photo, name and role are updated like the live profile
     * listener does; a missing role becomes an empty string.
     */
    @Subscribe
    public void setProfile(UserProfilePicUpdatedEvent profilePicUpdatedEvent) {
        String url = profilePicUpdatedEvent.getUrl();

        // An empty or missing URL falls back to the no_image placeholder.
        if (url != null && !url.isEmpty() && mIvLeftDrawerProfilePic != null) {
            mImageLoader.displayImage(url, mIvLeftDrawerProfilePic);
        } else {
            mIvLeftDrawerProfilePic.setImageResource(R.drawable.no_image);
        }
        String role = (profilePicUpdatedEvent.getmRole() != null) ? profilePicUpdatedEvent.getmRole() : "";

        setUserNameInDrawer(profilePicUpdatedEvent.getFirstName(), profilePicUpdatedEvent.getLastName(), role);
    }


    public ArrayList<String> getmStudentIdsList() {
        return mStudentIdsList;
    }

    public void setmStudentIdsList(ArrayList<String> mStudentIdsList) {
        this.mStudentIdsList = mStudentIdsList;
    }

    public String getSubscription_status() {
        return subscription_status;
    }

    public void setSubscription_status(String subscription_status) {
        this.subscription_status = subscription_status;
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens.
     */
    public void hideKeyboardFrom() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }


    /**
     * Static helper for any Context: returns true after showing the offline alert when there is no
     * connection, and false when connected or when the context is null.
     */
    public static boolean noInternetOfflineMode(Context mContext) {


        boolean status = false;
        if (mContext == null) {
            return false;
        }

        if (!ConnectivityReceiver.isConnected(mContext)) {
            Alert alert = new Alert(mContext, mContext.getString(R.string.txt_not_work_offline_mode));
            alert.show();
            status = true;
        }
        return status;


    }

}
