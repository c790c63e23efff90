/*
 * Shows, as a list, the logged user's active family parents in the user's daycare, each with the
 * students linked to them. onViewCreated builds the adapter and the action bar. getStudentsCompare
 * then loads the daycare's students into mStudentsHashMapCompare and, once any arrive, calls
 * getFamilyParents. That method matches each parent's student ids against the map, sorts students
 * and parents, and refreshes the adapter. getFamilyParents is also called directly from
 * onViewCreated, so it can run before the map is filled. Row taps and the plus button go to
 * InviteParentFragment through the host's OnFragmentInteraction, and a resend-invite tap calls the
 * school service.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ParentsListingMangeSchoolAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The host activity must implement OnFragmentInteraction, contain the actionbar view, and run
 * alongside HomeActivity's static drawer fields, which onViewCreated and initActionBar use
 * directly.
 */
public class MyFamilyParentsListFragment extends Fragment {

  public static final String TAG = MyFamilyParentsListFragment.class.getSimpleName();

  /**
   * Filled by ButterKnife.bind in onViewCreated. txtNoData is shown when the query finds no
   * parents or fails.
   */
  @BindView(R.id.img_no_data) ImageView imgNoData;
  @BindView(R.id.txt_no_data) TextView txtNoData;

  AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

  private ManageSchoolServicesImpl manageSchoolServices;

  List<Room> mRoomList = new ArrayList<>();

  ParentsListingMangeSchoolAdapter classListAdapter;
  private ParentDashboardAdapter mParentDashboardAdapter;

  private OnFragmentInteraction mOnFragmentInteraction;

  private UserSession mUserSession;
  private String mUserId;
  private TextView txtTitle;
  private RelativeLayout relLeft, relRight;
  private LoadingUtils mLoadingUtils;

  private Bus mBus;
  private ImageView imgArrow;
  private ImageView imgCentre;

  private LinearLayout mLlMiddle;
  private ImageView mImgInternetConnection;

  private AesCbc mAesCbc;
  private AuthToken mAuthToken;

  boolean mIsAnnouncement = false;

  /**
   * Holds the parents from the last completed query, each carrying its matched students.
   * setAdapter hands it to the adapter, and getFamilyParents refills it in place before calling
   * notifyDataSetChanged.
   */
  private ArrayList<User> mTeachersList = new ArrayList<>();

  private ArrayList<String> mParentList = new ArrayList<>();

  HashMap<String, Boolean> mapRoomIds = new HashMap<>();

  /**
   * Maps student id to Student for the daycare's students. getStudentsCompare fills it and
   * getFamilyParents reads it. A repeated id keeps the last document read.
   */
  HashMap<String, Student> mStudentsHashMapCompare = new HashMap<>();

  RecyclerView rvCategoryList;

  IterableList<Object> iterableListStudentsForParent;

  /**
   * The context is cast to Activity for LoadingUtils before the interface check. A host that does
   * not implement OnFragmentInteraction fails at once with a RuntimeException.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mLoadingUtils = new LoadingUtils((Activity) context);

    if (context instanceof OnFragmentInteraction) {
      mOnFragmentInteraction = (OnFragmentInteraction) context;
    } else {
      throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so the bus registration covers the fragment's
    // whole lifetime, not just its view's.
    mBus = MyApplication.getBus();
    mBus.register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_my_family_parents_list, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mBus.unregister(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run before anything reads imgNoData or txtNoData, setAdapter included.
    ButterKnife.bind(this, view);
    rvCategoryList = view.findViewById(R.id.rv_category_list);

    alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
    manageSchoolServices = new ManageSchoolServicesImpl();

    mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

    mAuthToken = new AuthToken(mUserSession);

    mAesCbc = new AesCbc();

    // keep the end drawer locked closed
    HomeActivity.mDrawerLayout.setDrawerLockMode(1, Gravity.END);

    // Without logged user data mUserId stays null, and the getFamilyParents call at the end is
    // skipped.
    if (mUserSession.getLoggedUserData() != null) {
      mUserId = mUserSession.getLoggedUserData().getUserId();
    }

    Bundle bundle = getArguments();

    if (bundle != null) {
      // A missing key reads as false, the same as when no arguments are given.
      mIsAnnouncement = bundle.getBoolean("bundle_key_is_announcement");
    }


    // Builds the adapter and starts the students fetch. Because the fetch completes
    // asynchronously, classListAdapter already exists when results are applied.
    initRecyclerView();

    initActionBar();


   // txtTitle is assigned in actionbarImplement, so it stays null if no activity was attached.
   if (txtTitle != null) {
      txtTitle.setText("My Family");
    }

    if (mUserSession.getLoggedUserData() != null) {
      // Runs alongside the students fetch started in initRecyclerView. If this query finishes
      // first, every parent gets an empty student list until the call from getStudentsCompare
      // rebuilds the list.
      getFamilyParents();
    }
  }

  /**
   * Sends the parent's id and the logged user's daycare code to the school service. When offline,
   * only the offline alert appears: no request is sent and the loader is not shown.
   */
  private void callResendInviteToParent(User parent) {
    Map<String, String> map = new HashMap<>();
    map.put("parent_id", parent.getUserId());
    map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
    if (!ConnectivityReceiver.isConnected(getActivity())) {
      new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
      return;
    }

    mLoadingUtils.show();
    AppLogger.Logger.error("map", ">> \n"+map.toString());
    // The callback hides the loader shown above. Success and failure both display the message the
    // service returns.
    manageSchoolServices.resendInviteToMember(new ResponseCallBackHandler() {
      @Override
      public void returnResponse(ResponseHandler handler) {
        mLoadingUtils.hide();
        String message = handler.getMessage();
        boolean isSuccess = handler.isExecuted();
        if (isSuccess) {
          Utils.showAlert(getActivity(), message);
        } else {
          Utils.showAlert(getActivity(), message);
        }
      }
    }, map);
  }

  /**
   * Asynchronous. On success, mTeachersList is rebuilt from scratch, so repeated calls never
   * accumulate duplicate rows.
   */
  private void getFamilyParents() {
    /**
     * Fetching the active parents added by the logged user from firebase db
     */
    CollectionReference ref = FirebaseFirestore.getInstance().collection("parents");

    // A document must match all three filters: active login status, the logged user's daycare
    // code, and added_by equal to the logged user's id.
    Query query = ref.whereEqualTo("login_status", "Active");

    query = query.whereEqualTo("daycare_code",
        mUserSession.getLoggedUserData().getDaycareCode());

    query = query.whereEqualTo("added_by",
        mUserSession.getLoggedUserData().getUserId());
    Log.e("ID", ""+mUserSession.getLoggedUserData().getUserId());

    query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
      @Override
      public void onComplete(@androidx.annotation.NonNull Task<QuerySnapshot> task) {
        if (task == null) {
          return;
        }
        if (task.isSuccessful()) {
          // A null result shows an alert and leaves the current rows untouched.
          if (task.getResult() == null) {
            Utils.showAlert(getActivity(), "No Data found.");
            return;
          }
          // Cleared only after a usable result arrives, so after a failed query the previous rows
          // remain in mTeachersList.
          mTeachersList.clear();
          Map<String, Boolean> mapDynamic = mUserSession.getLoggedUserData().getStudentIdMap();

          AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

          for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
            User teacher = new User(snapshot.getData());

            // A fresh list for each parent keeps one parent's students out of the next parent's
            // row.
            ArrayList<Student> studentArrayList = new ArrayList<>();
            studentArrayList.clear();

            // Only ids found in mStudentsHashMapCompare become Student objects. Unknown ids are
            // skipped and the Boolean values are ignored. With an empty map, every parent ends up
            // with no students.
            for (Map.Entry<String, Boolean> entry : teacher.getStudentIdMap().entrySet()) {
              String key = entry.getKey();
              Boolean value = entry.getValue();

              if (mStudentsHashMapCompare.containsKey(key)) {
                Student obj = mStudentsHashMapCompare.get(key);
                studentArrayList.add(obj);
              }
            }

            // Compares decrypted first names after capitalizeFully, which lowercases each word and
            // then capitalizes its first letter. For example, "bob" and "aNNa" become "Bob" and
            // "Anna", and Anna sorts first, so letter case alone never changes the order.
            Collections.sort(studentArrayList, new Comparator<Student>() {
              @Override
              public int compare(Student obj1, Student obj2) {
                return WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name())).
                    compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));
              }
            });
            teacher.setmStudentData(studentArrayList);
            mTeachersList.add(teacher);
          }
          /**
           * Show the list or the no data view depending on whether parents were found
           */
          if (mTeachersList.size() > 0) {
            if (rvCategoryList != null) {
              rvCategoryList.setVisibility(View.VISIBLE);
            }
            if (txtNoData != null) {
              txtNoData.setVisibility(View.GONE);
            }
          } else {
            if (rvCategoryList != null) {
              rvCategoryList.setVisibility(View.GONE);
            }
            if (txtNoData != null) {
              txtNoData.setVisibility(View.VISIBLE);
            }
          }

          // Sorting happens before notifyDataSetChanged so that the redraw shows the ordered list.
          Collections.sort(mTeachersList);//Sorting list according to abc order

          classListAdapter.notifyDataSetChanged(); // notify adapter about data change
          // Hides the loader that getStudentsCompare showed.
          mLoadingUtils.hide();
        } else {
          // A failed task hides the list and shows the no-data text, but leaves mTeachersList
          // unchanged.
          if (rvCategoryList != null) {
            rvCategoryList.setVisibility(View.GONE);
          }
          if (txtNoData != null) {
            txtNoData.setVisibility(View.VISIBLE);
          }
          mLoadingUtils.hide();
          AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
        }
      }


    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@androidx.annotation.NonNull Exception e) {
        mLoadingUtils.hide();

        // A Firestore status value of 7 opens the permission-denied dialog. Any other failure
        // shows the exception's message.
        FirebaseFirestoreException code = (FirebaseFirestoreException) e;
        if (code.getCode().value() == 7) {
          alertDialogPermissionDeniedFragment.showAlert();
        } else {
          Utils.showAlert(getActivity(), "" + e.getMessage());
        }
      }
    });
  }

  /**
   * Uses the AesCbc instance created in onViewCreated, so it cannot run before that point.
   */
  private String getFirstNameDecrypt(String first_name) {
    return mAesCbc.decrypt(first_name);

  }


  /**
   * Shows the loader, loads the daycare's students into mStudentsHashMapCompare, and then chains
   * to getFamilyParents, which hides the loader on success.
   */
  private void getStudentsCompare() {

    mLoadingUtils.show();
    /**
     * Fetching the students of the daycare from firebase db
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    db.collection("student")
        .whereEqualTo("daycare_code",
            mUserSession.getLoggedUserData().getDaycareCode())
        .get()
        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
          @Override
          public void onComplete(@androidx.annotation.NonNull Task<QuerySnapshot> task) {
            if (task == null) {
              return;
            }

            // A failure, a null result, or zero documents ends here with the loader hidden and the
            // map unchanged, and getFamilyParents is not called again.
            if (!task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty()
                || task.getResult().getDocuments() == null || task.getResult().getDocuments()
                .isEmpty()) {
              mLoadingUtils.hide();
              return;
            }


            // Reached only with at least one document, so the map is rebuilt rather than extended.
            mStudentsHashMapCompare.clear();

            if (task.getResult() == null) {
              return;
            }

            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
              Student student = new Student(snapshot.getData());
              mStudentsHashMapCompare.put(student.getStudentId(), student);
            }

            // True whenever a document was read, because the guard above rejects empty results.
            if (mStudentsHashMapCompare.size() > 0) {
              getFamilyParents();
            }
          }
        }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@androidx.annotation.NonNull Exception e) {
        mLoadingUtils.hide();

        FirebaseFirestoreException code = (FirebaseFirestoreException) e;
        if (code.getCode().value() == 7) {
          alertDialogPermissionDeniedFragment.showAlert();
        } else {
          Utils.showAlert(getActivity(), "" + e.getMessage());
        }
      }
    });
  }

  /**
   * With more than one back stack entry, the left button pops the stack; otherwise it opens
   * HomeActivity's drawer. The right button is re-enabled here because actionbarImplement ends by
   * disabling it.
   */
  private void initActionBar() {
    if (getActivity() != null) {
      if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
        actionbarImplement("", R.drawable.back, "", R.drawable.ic_icons_plus_room);
        relRight.setEnabled(true);
        relLeft.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            getActivity().getSupportFragmentManager().popBackStack();
          }
        });
      } else {
        actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room);
        relRight.setEnabled(true);
        relLeft.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
          }
        });
      }

      // The plus button opens InviteParentFragment with a null bundle, whereas a row tap in
      // setAdapter passes the chosen parent.
      relRight.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mOnFragmentInteraction.onFragment(null, InviteParentFragment.TAG);
        }
      });
    }
  }

  /**
   * Configures the list, starts the students fetch only when logged user data exists, and attaches
   * the adapter last.
   */
  private void initRecyclerView() {

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    rvCategoryList.setLayoutManager(linearLayoutManager);
    rvCategoryList.setItemAnimator(new DefaultItemAnimator());

    mRoomList.clear();
    if (mUserSession.getLoggedUserData() == null) {
      AppLogger.Logger.error(TAG, "Logged user data is NULL.");
      Utils.showAlert(getActivity(), "Logged user data is NULL.");
    } else {
      getStudentsCompare();
    }

    setAdapter();
  }

  /**
   * The arguments may carry the boolean "bundle_key_is_announcement", which onViewCreated reads.
   */
  public static MyFamilyParentsListFragment newInstance(Bundle args) {
    MyFamilyParentsListFragment fragment = new MyFamilyParentsListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void setAdapter() {

    // txtNoData must already be bound at this point, which the ButterKnife.bind call in
    // onViewCreated guarantees.
    classListAdapter = new ParentsListingMangeSchoolAdapter(mTeachersList, txtNoData);
    rvCategoryList.setAdapter(classListAdapter);
    classListAdapter.setOnItemClickListener(new OnItemClickListenerView<User>() {
      @Override
      public void OnItemClick(View v, Object item, int pos) {

        User user = (User) item;
        // Tapping the resend-invite text resends the invite. Any other view opens
        // InviteParentFragment with the parent stored under "bundle_key_parent".
        switch (v.getId()) {
          case R.id.txt_resend_invite:
            callResendInviteToParent(user);
            break;
          default:
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_key_parent", user);
            mOnFragmentInteraction.onFragment(bundle, InviteParentFragment.TAG);
        }
      }
    });

  }


  /**
   * Finds the shared action bar views in the host activity and sets the left and right icons and
   * texts. It also hides the centre image and the select-all toggle. It returns with relLeft
   * enabled and relRight disabled, so callers must enable the right button themselves.
   */
  public void actionbarImplement(String leftTxt, int leftImg, String RytTxt, int RytImg) {

    if (getActivity() == null) {
      return;
    }


    ActionBar actionbar = getActivity().findViewById(R.id.actionbar);

    relLeft = actionbar.findViewById(R.id.relLeft);
    relRight = actionbar.findViewById(R.id.relRight);

    txtTitle = actionbar.findViewById(R.id.txtTitle);
    txtTitle.setClickable(false);
    txtTitle.setFocusable(false);
    TextView txtLeftAction = actionbar.findViewById(R.id.txtLeftAction);
    TextView txtRightAction = actionbar.findViewById(R.id.txtRytAction);

    imgCentre = actionbar.findViewById(R.id.imCentreAction);
    imgCentre.setVisibility(View.GONE);

    imgArrow = actionbar.findViewById(R.id.img_arrow);
    // Resource id 0 clears the arrow image while the view stays visible.
    imgArrow.setImageResource(0);
    imgArrow.setVisibility(View.VISIBLE);

    mLlMiddle = actionbar.findViewById(R.id.ll_middle);
    mImgInternetConnection = actionbar.findViewById(R.id.imgInternetConnection);

    TypedValue outValue = new TypedValue();
    // Resolves the theme attribute to a drawable resource id so the middle area shows the standard
    // touch feedback.
    getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
    mLlMiddle.setBackgroundResource(outValue.resourceId);
    mLlMiddle.setClickable(true);

    ImageView ivleftAction = actionbar.findViewById(R.id.imLeftAction);
    ImageView ivRytAction = actionbar.findViewById(R.id.imRytAction);

    ToggleButton toggle_btnSlectall = actionbar.findViewById(R.id.toggle_btn_select_all);
    toggle_btnSlectall.setVisibility(View.GONE);

    txtLeftAction.setText(leftTxt);
    txtRightAction.setText(RytTxt);
    ivleftAction.setImageResource(leftImg);
    ivRytAction.setImageResource(RytImg);

    relLeft.setEnabled(true);
    relRight.setEnabled(false);
  }
}
