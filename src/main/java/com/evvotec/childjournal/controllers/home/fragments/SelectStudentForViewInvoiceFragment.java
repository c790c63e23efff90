/*
 * Shows the active students of one room, or of the whole daycare, and opens the invoice view for
 * the student the user taps. onAttach takes the loading helper and the host callback from the
 * activity. onViewCreated then reads the session, starts a room query, reads the arguments, sets
 * up the list and action bar, and queries Firestore for students. Query results refill
 * mStudentList in place, are sorted by decrypted first name, and the adapter is notified. Taps on
 * a student or on the action bar title go back to the host through OnFragmentInteraction, which
 * picks the next screen by tag.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.StudentsListAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The host activity must implement OnFragmentInteraction, which onAttach enforces. Create the
 * fragment through newInstance so the arguments can carry the room id and the room.
 */
@SuppressWarnings("all")
public class SelectStudentForViewInvoiceFragment extends Fragment {

	// Static constant for logging
	public final static String TAG = SelectStudentForViewInvoiceFragment.class.getSimpleName();

	private RecyclerView rvCategoryList;
	private LoadingUtils mLoadingUtils;
	private RelativeLayout relLeft, relRight;
	private ImageView imgCentre;
	private LinearLayout mLlMiddle;
	private TextView txtTitle;
	private ImageView imgArrow;
	private ImageView mImgInternetConnection;
	private UserSession mUserSession;
	/**
	 * Handed to the adapter in setAdapter and only cleared and refilled after that, never
	 * reassigned, so notifyDataSetChanged is what refreshes the list on screen.
	 */
	private ArrayList<Student> mStudentList = new ArrayList<>();
	/**
	 * "0" or an empty string means no room filter; getStudents then queries by the user's daycare
	 * code instead.
	 */
	private String mRoomId = "0";
	/**
	 * Used only for the action bar title; when it is null the title reads "Student List".
	 */
	private Room mRoom = null;
	private StudentsListAdapter mStudentsListAdapter;
	/**
	 * Bound by ButterKnife in onViewCreated; it is made visible only when the fragment has no
	 * arguments.
	 */
	@BindView(R.id.txt_no_data)
	TextView txt_no_data;
	AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
	Bundle bundle;
	private OnFragmentInteraction mOnFragmentInteraction;
	/**
	 * Created in onViewCreated; getFirstNameDecrypt depends on it, so names can be decrypted only
	 * after the view exists.
	 */
	private AesCbc mAesCbc;

	/**
	 * A null input gives an empty string without calling decrypt; any other value is returned as
	 * mAesCbc.decrypt produces it. The comparators and the click handler rely on this.
	 */
	private String getFirstNameDecrypt(String firstNameEncrypt) {
		String firstName = "";

		if (firstNameEncrypt == null) {
			firstName = "";
		} else {
			firstName = mAesCbc.decrypt(firstNameEncrypt);
		}

		return firstName;
	}

	/**
	 * Filled by getRooms and sorted by Room's own ordering; nothing else in this class reads it.
	 */
	List<Room> mRoomList = new ArrayList<>();

	/**
	 * Runs one of two room queries depending on role, and stores each match as a Room holding the
	 * document id and room_name. The loader shows while the query is pending and is hidden in the
	 * success and failure callbacks.
	 */
	private void getRooms() {
		if (mUserSession.getLoggedUserData() == null) {
			AppLogger.Logger.error(TAG, "Logged user data is NULL.");

			Utils.showAlert(getActivity(), "Logged user data is NULL.");

			return;
		}

		mLoadingUtils.show();

		// Cleared before the query so a repeated call does not append duplicate rooms.
		mRoomList.clear();

		Query mQuery = FirebaseFirestore.getInstance().collection("room");

		// The role check ignores case, so "Admin" and "SUBADMIN" both take the daycare-wide query.
		if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
				|| mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
			mQuery.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
					.get()
					.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
						@Override
						public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
							if (queryDocumentSnapshots == null) {
								return;
							}

							// An empty result skips the loop and only hides the loader, which
							// leaves mRoomList empty.
							if (!queryDocumentSnapshots.isEmpty()) {
								if (queryDocumentSnapshots.getDocuments() == null || queryDocumentSnapshots.getDocuments().isEmpty()) {
									Utils.showAlert(getActivity(), "No Data found.");
									mLoadingUtils.hide();
									return;
								}

								for (DocumentSnapshot mDocumentSnapshot : queryDocumentSnapshots.getDocuments()) {
									AppLogger.Logger.debug(TAG, mDocumentSnapshot.getId() + " => " + mDocumentSnapshot.getData());
									String mRoomName = mDocumentSnapshot.get("room_name").toString();

									Room mRoom = new Room();
									mRoom.setRoomId(mDocumentSnapshot.getId());
									mRoom.setRoomName(mRoomName);
									mRoomList.add(mRoom);
								}

								// Sorts by Room's compareTo, so the order is whatever Room
								// defines.
								Collections.sort(mRoomList);
							}

							mLoadingUtils.hide();
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception exception) {
							mLoadingUtils.hide();

							// Assumes the failure is a Firestore exception. Error code value 7
							// opens the permission-denied dialog; any other code shows the
							// exception message in an alert.
							FirebaseFirestoreException mFirebaseFirestoreException = (FirebaseFirestoreException) exception;

							if (mFirebaseFirestoreException.getCode().value() == 7) {
								alertDialogPermissionDeniedFragment.showAlert();
							} else {
								Utils.showAlert(getActivity(), "" + exception.getMessage());
							}
						}
					});
		} else {
			// The field path "teacher.<userId>" matches rooms whose teacher map has this user's id
			// set to true. For user "u1" the filter is teacher.u1 == true.
			mQuery.whereEqualTo("teacher." + mUserSession.getLoggedUserData().getUserId(), true)
					.get()
					.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
						@Override
						public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
							if (queryDocumentSnapshots == null) {
								return;
							}

							if (!queryDocumentSnapshots.isEmpty()) {
								if (queryDocumentSnapshots.getDocuments() == null || queryDocumentSnapshots.getDocuments().isEmpty()) {
									Utils.showAlert(getActivity(), "No Data found.");
									mLoadingUtils.hide();
									return;
								}

								for (DocumentSnapshot mDocumentSnapshot : queryDocumentSnapshots.getDocuments()) {
									AppLogger.Logger.debug(TAG, mDocumentSnapshot.getId() + " => " + mDocumentSnapshot.getData());
									String mRoomName = mDocumentSnapshot.get("room_name").toString();

									Room mRoom = new Room();
									mRoom.setRoomId(mDocumentSnapshot.getId());
									mRoom.setRoomName(mRoomName);
									mRoomList.add(mRoom);
								}

								Collections.sort(mRoomList);
							}

							mLoadingUtils.hide();
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception exception) {
							mLoadingUtils.hide();

							FirebaseFirestoreException mFirebaseFirestoreException = (FirebaseFirestoreException) exception;

							if (mFirebaseFirestoreException.getCode().value() == 7) {
								alertDialogPermissionDeniedFragment.showAlert();
							} else {
								Utils.showAlert(getActivity(), "" + exception.getMessage());
							}
						}
					});
		}
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Casts the context to Activity for LoadingUtils, so the host has to be an Activity.
		mLoadingUtils = new LoadingUtils((Activity) context);

		if (context instanceof OnFragmentInteraction) {
			mOnFragmentInteraction = (OnFragmentInteraction) context;
		} else {
			// Throwing here means that once attach succeeds, mOnFragmentInteraction is non-null
			// for every later call.
			throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_select_student_for_invoice, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before txt_no_data is used below, because the binding fills that field.
		ButterKnife.bind(this, view);

		mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

		getRooms();
		alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
		mAesCbc = new AesCbc();

		bundle = getArguments();

		// Without arguments only the empty-data text and the action bar are set up. The recycler
		// view and adapter are not created, and no student query runs.
		if (bundle == null) {
			txt_no_data.setVisibility(View.VISIBLE);
			initActionBar();
			return;
		}


		// This room id decides the Firestore filter that getStudents uses, and it is passed on to
		// the invoice screen when a student is tapped.
		mRoomId = bundle.getString("bundle_key_room_id");

		// The room object is optional; when it is absent, mRoom stays null and the title falls
		// back to "Student List".
		if ((Room) bundle.getSerializable("bundle_key_room") != null) {

			mRoom = (Room) bundle.getSerializable("bundle_key_room");
		}
		// The adapter has to exist before getStudents runs, because its success callback calls
		// notifyDataSetChanged on it.
		rvCategoryList = view.findViewById(R.id.rv_students_list);
		initRecyclerView();

		initActionBar();
		getStudents(mRoomId);
	}

	/**
	 * Chooses the left action bar button by back stack depth: more than one entry gives a back
	 * arrow, otherwise a drawer toggle. In both cases the middle area opens the all-rooms invoice
	 * view.
	 */
	private void initActionBar() {
		if (getActivity() != null) {
			Log.e("DATAAAAA", "+++++++++++++");
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
				// actionbarImplement fills relLeft, relRight, txtTitle, imgArrow and mLlMiddle, so
				// it has to run before the lines that use them.
				actionbarImplement("", R.drawable.back, "", 0);
				// actionbarImplement disables the right button, so it is enabled again here; its
				// click listener does nothing.
				relRight.setEnabled(true);

				relLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// popBackStack(1, 0) pops every entry above the back stack entry whose id
						// is 1, and leaves that entry itself in place.
						getActivity().getSupportFragmentManager().popBackStack(1, 0);
					}
				});

				relRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {


					}
				});

				if (txtTitle != null) {
					txtTitle.setText(mRoom != null ? mRoom.getRoomName() : "Student List");
					imgArrow.setVisibility(View.VISIBLE);
				}

			} else {

				// With zero or one back stack entries, the left button opens HomeActivity's static
				// drawer.
				actionbarImplement("", R.drawable.toggle, "", 0);
				relRight.setEnabled(true);
				relLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
					}
				});
			}

			mLlMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends {"Flag":"View"} to the host with AllRoomsInvoiceFragment's tag, so the
					// host can show the all-rooms invoice list in view mode.
					JSONObject mJSONObject = new JSONObject();

					try {
						mJSONObject.put("Flag", "View");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mOnFragmentInteraction.onFragment(mJSONObject, AllRoomsInvoiceFragment.TAG);

				}
			});

		}
	}


	private void initRecyclerView() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		rvCategoryList.setLayoutManager(linearLayoutManager);
		rvCategoryList.setItemAnimator(new DefaultItemAnimator());
		setAdapter();
	}


	/**
	 * The expected argument keys are bundle_key_room_id, a String, and bundle_key_room, a
	 * Serializable Room. Both are read in onViewCreated.
	 */
	public static SelectStudentForViewInvoiceFragment newInstance(Bundle bundle) {
		SelectStudentForViewInvoiceFragment fragment = new SelectStudentForViewInvoiceFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setAdapter() {
		mStudentsListAdapter = new StudentsListAdapter(mStudentList);

		rvCategoryList.setAdapter(mStudentsListAdapter);


		// Builds the arguments for ViewInvoicesFragment: the student id, the Serializable student,
		// the current room id, and the decrypted first name. The name is added only when the
		// encrypted name is non-null and non-empty.
		mStudentsListAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
			@Override
			public void onItemClick(Student student, int position) {

				Bundle bundle = new Bundle();
				bundle.putString("bundle_key_student_id", student.getStudentId());
				bundle.putSerializable("bundle_key_student", student);
				if (student.getFirst_name() != null && !student.getFirst_name().equals("")) {
					bundle.putString("bundle_key_student_name", getFirstNameDecrypt(student.getFirst_name()));
				}
				bundle.putString("bundle_key_room_id", mRoomId);
				mOnFragmentInteraction.onFragment(bundle, ViewInvoicesFragment.TAG);


			}
		});
	}


	/**
	 * Looks up the activity's shared action bar views and caches them in fields for initActionBar.
	 * It hides the centre image and the select-all toggle, sets the text and icons, and leaves the
	 * right button disabled for the caller to enable. It does nothing when the fragment is
	 * detached.
	 */
	public void actionbarImplement(String left_text, int left_resouce, String right_text, int right_resouce) {
		if (getActivity() == null) {
			return;
		}

		ActionBar mActionBar = getActivity().findViewById(R.id.actionbar);

		relLeft = mActionBar.findViewById(R.id.relLeft);
		relRight = mActionBar.findViewById(R.id.relRight);
		txtTitle = mActionBar.findViewById(R.id.txtTitle);
		txtTitle.setClickable(false);
		txtTitle.setFocusable(false);
		TextView txtLeftAction = mActionBar.findViewById(R.id.txtLeftAction);
		TextView txtRightAction = mActionBar.findViewById(R.id.txtRytAction);
		imgCentre = mActionBar.findViewById(R.id.imCentreAction);
		imgCentre.setVisibility(View.GONE);
		imgArrow = mActionBar.findViewById(R.id.img_arrow);
		imgArrow.setImageResource(R.drawable.ic_action_arrow_down);
		imgArrow.setVisibility(View.VISIBLE);
		mLlMiddle = mActionBar.findViewById(R.id.ll_middle);
		mImgInternetConnection = mActionBar.findViewById(R.id.imgInternetConnection);

		TypedValue outValue = new TypedValue();
		// Resolves the theme's selectableItemBackground so the clickable title area shows the
		// standard touch feedback.
		getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		mLlMiddle.setBackgroundResource(outValue.resourceId);
		mLlMiddle.setClickable(true);

		final ImageView imgLeftAction = mActionBar.findViewById(R.id.imLeftAction);
		final ImageView imgRightAction = mActionBar.findViewById(R.id.imRytAction);

		ToggleButton mToggleButtonAll = mActionBar.findViewById(R.id.toggle_btn_select_all);
		mToggleButtonAll.setVisibility(View.GONE);

		txtLeftAction.setText(left_text);
		txtRightAction.setText(right_text);

		imgLeftAction.setImageResource(left_resouce);
		imgRightAction.setImageResource(right_resouce);

		relLeft.setEnabled(true);
		relRight.setEnabled(false);

	}


	/**
	 * Queries active students, filtered by the given room or by the user's daycare code. Results
	 * are sorted by decrypted first name, ignoring case.
	 */
	public void getStudents(String roomId) {
		mLoadingUtils.show();

		Query mQuery = FirebaseFirestore.getInstance().collection("student");


		// For roomId "r7" the filter is room_number.r7 == true; for "0" or "" it is the daycare
		// code instead.
		if (!roomId.equals("0") && !roomId.equals("")) {
			mQuery = mQuery.whereEqualTo("room_number." + roomId, true);
		} else {
			// Without logged-in user data there is no daycare code to filter on, so the loader is
			// hidden and no query runs.
			if (mUserSession.getLoggedUserData() == null) {
				mLoadingUtils.hide();
				return;
			}
			mQuery = mQuery.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
		}


		mQuery = mQuery.whereEqualTo("student_status", "Active");

		// Cleared before the request and again when results arrive, so the list shows nothing
		// while loading and a retry does not append twice.
		mStudentList.clear();

		mQuery.get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
					@Override
					public void onComplete(@NonNull Task<QuerySnapshot> task) {
						if (task.isSuccessful()) {
							if (task.getResult() == null) {
								Utils.showAlert(getActivity(), "No Data found.");
								return;
							}

							mStudentList.clear();

							// Each document is checked for Active status again on the client. The
							// document id becomes the student id, and the room_number field is
							// cast to a HashMap.
							for (QueryDocumentSnapshot document : task.getResult()) {
								Student mStudent = new Student(document.getData());
								mStudent.setRoomIdMap((HashMap<String, Boolean>) document.get("room_number"));
								if (mStudent.getStudent_status() != null) {
									if (mStudent.getStudent_status().equals("Active")) {
										mStudent.setStudentId(document.getId());
										mStudentList.add(mStudent);
									}
								}
							}

							// Sorts on the decrypted first name, ignoring case. A missing name
							// sorts as an empty string.
							Collections.sort(mStudentList, new Comparator<Student>() {
								@Override
								public int compare(Student student1, Student student2) {
									return getFirstNameDecrypt(student1.getFirst_name()).compareToIgnoreCase(getFirstNameDecrypt(student2.getFirst_name()));
								}
							});


							mStudentsListAdapter.notifyDataSetChanged();
							mLoadingUtils.hide();
							AppLogger.Logger.debug("Fire!!", "Student list counr:" + mStudentList.size());

						} else {
							mLoadingUtils.hide();
							AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
							AppLogger.Logger.debug("Fire", "Error: " + task.getException());

						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception exception) {
						mLoadingUtils.hide();

						FirebaseFirestoreException mFirebaseFirestoreException = (FirebaseFirestoreException) exception;
						if (mFirebaseFirestoreException.getCode().value() == 7) {
							alertDialogPermissionDeniedFragment.showAlert();
						} else {
							Utils.showAlert(getActivity(), "" + exception.getMessage());
						}
					}
				});
	}

	/**
	 * Replaces the list with the given students and sorts it on the client. Each decrypted first
	 * name goes through capitalizeFully and is then compared case-sensitively, so "anna" and "BOB"
	 * compare as "Anna" and "Bob". It needs the adapter, which exists only after onViewCreated has
	 * run with arguments.
	 */
	public void setStudents(ArrayList<Student> studentCurrentRoomList) {

		mStudentList.clear();
		mStudentList.addAll(studentCurrentRoomList);

		Collections.sort(mStudentList, new Comparator<Student>() {
			@Override
			public int compare(Student student1, Student student2) {
				String firstName1 = WordUtils.capitalizeFully(getFirstNameDecrypt(student1.getFirst_name()));
				String firstName2 = WordUtils.capitalizeFully(getFirstNameDecrypt(student2.getFirst_name()));
				return firstName1.compareTo(firstName2);
			}
		});

		mStudentsListAdapter.notifyDataSetChanged();
		AppLogger.Logger.debug("setStudents", "object: ");

		// Calls onREsumeShwDialog only while attached, and the cast requires the host to be a
		// HomeActivity.
		if (getActivity() != null) {
			((HomeActivity) getActivity()).onREsumeShwDialog();
		}


	}
}
