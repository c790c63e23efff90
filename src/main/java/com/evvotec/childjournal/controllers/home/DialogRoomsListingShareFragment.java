/*
 * Shows a dialog listing rooms from the Firestore "room" collection so the user can pick which to
 * share with, then hands the picked rooms to a done listener. onViewCreated reads earlier picks
 * from the arguments, builds the RecyclerView and adapter over mDisplayStudentsList, and then
 * starts the async query. The query callback fills that same list in place and notifies the
 * adapter. Admin and subadmin users also get an "All Rooms" row with id "-1", which the sort keeps
 * first and which clicks and Done treat as a select-all switch. The host must implement
 * OnFragmentInteraction and, for the callback and Done paths, be a HomeActivity whose all-room
 * flag is read and written here.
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
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerRoomsListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SelectedRoomsListingForAddAnouncementAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;

public class DialogRoomsListingShareFragment extends BaseDialogFragment {

   public static final String TAG = DialogRoomsListingShareFragment.class.getSimpleName();
   UserSession userSession;
   Bundle bundle;
   /**
    * Backing list shared with the adapter. Every update mutates this instance in place, so the
    * adapter, built with this same reference, sees the changes after a notify call.
    */
   ArrayList<Room> mDisplayStudentsList = new ArrayList<>();
   private OnFragmentInteraction mOnFragmentInteraction;
   /**
    * Receives the picked rooms on Done. If it is null, Done builds the list but neither reports it
    * nor dismisses.
    */
   private OnDoneClickListenerRoomsListing<ArrayList<Room>> onDoneClickListenerTeachersListing;
   private LoadingUtils mLoadingUtils;
   private SelectedRoomsListingForAddAnouncementAdapter teachersListingForAddAnouncementAdapter;
   /**
    * Room id to Room map filled by the query callback and by clicks. It is keyed by id, so a
    * duplicate id overwrites the earlier entry.
    */
   private HashMap<String, Room> mSelectedStudentsMap = new HashMap<>();
   /**
    * Rooms picked earlier, read from the "bundle_key_rooms" argument. They are matched by room id
    * against query results to restore selection, and are also passed to the adapter.
    */
   private ArrayList<Room> teachersListBundle = new ArrayList<>();
   /**
    * Last room clicked in this dialog. Done checks whether it is the "-1" entry to decide how to
    * update HomeActivity's all-room flag.
    */
   private Room selectedRoom;

   @BindView(R.id.txt_no_data)
   TextView textNoData;
   @BindView(R.id.rv_category_list)
   RecyclerView rvCategoryList;

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_rooms_listing_share_fragment, container, false);
      // The title feature has to be requested before the dialog content is set, which is why this
      // runs in onCreateView; it removes the dialog's title bar.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      return rootView;
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ButterKnife.bind(this, view);
      userSession = MyApplication.getMyApplicationInstance().getUserSession();
      bundle = getArguments();
      userSession = MyApplication.getMyApplicationInstance().getUserSession();
      // Without arguments the list stays empty, so no room starts selected.
      if (getArguments() != null) {
         teachersListBundle = (ArrayList<Room>) getArguments().getSerializable("bundle_key_rooms");
      }
      // The adapter must exist before getRooms runs, because the query callback calls
      // notifyDataSetChanged on it.
      initRecyclerView();
      getRooms();
   }

   private void getRooms() {

      // Admins and subadmins see every room of their daycare code. Any other role sees only rooms
      // whose teacher map has the user id set to true.
      Query query=FirebaseFirestore.getInstance().collection("room");
      if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") ||userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
         query = query.whereEqualTo("daycare_code",userSession.getLoggedUserData().getDaycareCode());
      }else{
         query=query.whereEqualTo("teacher."+userSession.getLoggedUserData().getUserId(),true);
      }

      if (query==null){
         return;
      }
      query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
         @Override
         public void onComplete(@NonNull Task<QuerySnapshot> task) {
            // The result can arrive after the dialog has been detached. With no activity, the
            // views and the HomeActivity cast below cannot be used, so the result is dropped.
            if (getActivity() == null) {
               return;
            }
            if (task.isSuccessful()){
               // Clearing first keeps a repeated query from duplicating rows.
               mDisplayStudentsList.clear();
               AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
               // Admins get an extra "All Rooms" entry with id "-1"
               if (task.getResult().size() > 0 && userSession.getLoggedUserData() != null
                       && (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                       || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin"))) {

                  Room room = new Room();
                  room.setRoomName("All Rooms");
                  room.setRoomId("-1");
                  mDisplayStudentsList.add(room);
               }
               // For each document, the inner loop walks every earlier pick, so the work grows
               // with documents times picks.
               for (DocumentSnapshot postSnapshot : task.getResult().getDocuments()){

                  Room student = new Room(postSnapshot.getData());
                  if (teachersListBundle.size() > 0) {
                     for (int i = 0; i < teachersListBundle.size(); i++) {
                        Room studentGet = teachersListBundle.get(i);
                        // If the passed list held a selected "-1" entry, that object (marked
                        // checked in) replaces row 0, and the current fetched room goes into the
                        // map. This runs once per document and relies on row 0 already holding the
                        // All Rooms row.
                        if (studentGet.getRoomId().equals("-1") && studentGet.isSelected()) {
                           studentGet.setCheckIn(true);
                           mSelectedStudentsMap.put(student.getRoomId(), student);
                           mDisplayStudentsList.set(0, studentGet);
                        }

                        // When HomeActivity records that All Rooms was chosen, a room matching an
                        // earlier pick is shown unselected, because All Rooms already covers it.
                        // Otherwise an earlier pick comes back selected. In both cases the match
                        // goes into the map.
                        if (((HomeActivity) getActivity()).isAllRoomSelected()) {
                           if (studentGet.getRoomId().equals(student.getRoomId())) {
                              student.setSelected(false);
                              mSelectedStudentsMap.put(student.getRoomId(), student);
                           }
                        } else {
                           if (studentGet.getRoomId().equals(student.getRoomId())) {
                              student.setSelected(true);
                              mSelectedStudentsMap.put(student.getRoomId(), student);
                           }
                        }
                     }
                  }
                  // Every fetched room is added, matched or not.
                  mDisplayStudentsList.add(student);
               }

               if (mDisplayStudentsList.size() > 0) {
                  // All Rooms always sorts ahead of any other room. Other names compare
                  // after capitalizeFully, so "ROOM a" and "room A" both become "Room A" and
                  // compare equal.
                  Collections.sort(mDisplayStudentsList, new Comparator<Room>() {
                     @Override
                     public int compare(Room o1, Room o2) {
                        // Example: All Rooms against "Kitchen" gives all1 true and all2 false, so
                        // Boolean.compare(false, true) is -1 and All Rooms sorts first. Two All
                        // Rooms rows compare as 0.
                        boolean all1 = o1.getRoomName().equalsIgnoreCase("All Rooms");
                        boolean all2 = o2.getRoomName().equalsIgnoreCase("All Rooms");
                        if (all1 || all2) {
                           return Boolean.compare(all2, all1);
                        }
                        return WordUtils.capitalizeFully(o1.getRoomName()).compareTo(WordUtils.capitalizeFully(o2.getRoomName()));

                     }
                  });
                  textNoData.setVisibility(View.GONE);
                  teachersListingForAddAnouncementAdapter.notifyDataSetChanged();

               } else {
                  // A query with no documents adds no All Rooms row either, so the list is empty
                  // and only the no-data text shows.
                  textNoData.setVisibility(View.VISIBLE);

               }
            }
            else {
               // A failed query shows the no-data text and, only while still attached to an
               // activity, an alert.
               textNoData.setVisibility(View.VISIBLE);
               if (getActivity() != null) {
                  new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
               }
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
    * The argument must be a Bundle or null, otherwise the cast throws ClassCastException. Earlier
    * picks go under "bundle_key_rooms".
    */
   public static DialogRoomsListingShareFragment newInstance(Object o) {
      DialogRoomsListingShareFragment fragment = new DialogRoomsListingShareFragment();
      fragment.setArguments((Bundle) o);
      return fragment;
   }

   private void setAdapter() {
      // At this point teachersListBundle is the list read from the arguments, and the adapter
      // receives that reference as well.
      teachersListingForAddAnouncementAdapter = new SelectedRoomsListingForAddAnouncementAdapter(getActivity(), mDisplayStudentsList, teachersListBundle);
      rvCategoryList.setAdapter(teachersListingForAddAnouncementAdapter);

      teachersListingForAddAnouncementAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
         @Override
         public void onItemClick(Room studentGet, int position) {
            selectedRoom = studentGet;
            // Clicking All Rooms flips its own flag and toggles its id in the map, then deselects
            // every other row and puts each into the map. The loop starts at 1 because the sort
            // keeps All Rooms at index 0.
            if (studentGet.getRoomName().equals("All Rooms")) {
               studentGet.setSelected(!studentGet.isSelected());
               mDisplayStudentsList.set(position, studentGet);
               if (mSelectedStudentsMap.containsKey(studentGet.getRoomId()))
                  mSelectedStudentsMap.remove(studentGet.getRoomId());
               else mSelectedStudentsMap.put(studentGet.getRoomId(), studentGet);

               if (mDisplayStudentsList.size() > 0) {
                  for (int i = 1; i < mDisplayStudentsList.size(); i++) {
                     Room student = mDisplayStudentsList.get(i);
                     mSelectedStudentsMap.put(student.getRoomId(), student);
                     student.setSelected(false);
                     mDisplayStudentsList.set(i, student);
                  }
               }
               teachersListingForAddAnouncementAdapter.notifyDataSetChanged();

            } else {
               // Picking a single room first clears All Rooms when row 0 is that entry, so a
               // select-all and a single pick never show as selected together. Row 0 exists
               // because a row was just clicked.
               Room firstRoom = mDisplayStudentsList.get(0);
               if ("-1".equals(firstRoom.getRoomId())) {
                  firstRoom.setSelected(false);
                  mDisplayStudentsList.set(0, firstRoom);
                  teachersListingForAddAnouncementAdapter.notifyItemChanged(0, firstRoom);
               }

               // notifyItemChanged refreshes only the clicked row instead of the whole list.
               studentGet.setSelected(!studentGet.isSelected());
               mDisplayStudentsList.set(position, studentGet);
               teachersListingForAddAnouncementAdapter.notifyItemChanged(position, studentGet);

               // The map follows the flag: a deselected room is removed, a selected room is
               // added.
               if (!studentGet.isSelected()) {
                  mSelectedStudentsMap.remove(studentGet.getRoomId());

               } else {
                  studentGet.setSelected(true);
                  mSelectedStudentsMap.put(studentGet.getRoomId(), studentGet);

               }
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
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }


   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The context is cast to Activity for LoadingUtils, so a non-Activity context throws before
      // the interface check is reached.
      mLoadingUtils = new LoadingUtils((Activity) context);
      // A host that does not implement OnFragmentInteraction fails at attach time with a
      // RuntimeException.
      if (context instanceof OnFragmentInteraction) {
         mOnFragmentInteraction = (OnFragmentInteraction) context;
      } else {
         throw new RuntimeException(context.toString()
                 + " must implement OnFragmentInteraction");
      }
   }


   @OnClick({R.id.txt_done})
   void onClick(View view) {
      switch (view.getId()) {
         case R.id.txt_done:
            // A probe Room with id "-1" is looked up with contains, which goes through
            // Room.equals.
            ArrayList<Room> studentsList = new ArrayList<>();
            Room student = new Room();
            student.setRoomId("-1");
            if (mDisplayStudentsList.contains(student)) {
               // If All Rooms is present and selected, every row is returned, All Rooms included;
               // otherwise only selected rows are returned. Example: rows All Rooms (selected), A,
               // B give [All Rooms, A, B]. With All Rooms unselected and only B selected, they
               // give [B].
               if (mDisplayStudentsList.get(0).isSelected()) {
                  for (Room studentGet : mDisplayStudentsList) {
                     studentsList.add(studentGet);
                  }
               } else {
                  for (Room studentGet : mDisplayStudentsList) {
                     if (studentGet.isSelected())
                        studentsList.add(studentGet);
                  }
               }

            } else {
               for (Room studentGet : mDisplayStudentsList) {
                  if (studentGet.isSelected())
                     studentsList.add(studentGet);
               }
            }
           // If the last click here was All Rooms, HomeActivity's flag is flipped; any other last
           // click, or none, sets it to false. The host must be a HomeActivity or the cast throws
           // ClassCastException.
           if (selectedRoom!=null && selectedRoom.getRoomId().equals("-1")) ((HomeActivity) getActivity()).setAllRoomSelected(!((HomeActivity) getActivity()).isAllRoomSelected());
           else ((HomeActivity)getActivity()).setAllRoomSelected(false);
            // Without a listener the result is not delivered and the dialog stays open.
            if (onDoneClickListenerTeachersListing != null) {
               onDoneClickListenerTeachersListing.onDoneClick(studentsList);
               dismiss();
            }
            break;
      }
   }


   /**
    * Must be set before Done is pressed, or the choice is never returned.
    */
   public void setOnDoneClickListenerTeachersListing(OnDoneClickListenerRoomsListing<ArrayList<Room>> onDoneClickListener) {
      this.onDoneClickListenerTeachersListing = onDoneClickListener;
   }

}
