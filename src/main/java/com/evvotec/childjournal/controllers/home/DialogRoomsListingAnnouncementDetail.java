/*
 * Shows a dialog that lists the rooms whose ids arrive in the arguments under "bundle_key_rooms",
 * and lets the user tick them. onViewCreated wraps the ids in an IterableList and calls
 * updateTeacherForAllRoomsIterable, which hands one id to getRooms. Each Firestore completion
 * appends the matching room to mDisplayStudentsList and calls back in, so the queries run strictly
 * one after another. When the ids run out, the list is sorted and the adapter, which was given
 * that same list, is refreshed. Taps then change the tick state in the list and in the id-keyed
 * selection map, with an "All Rooms" entry standing for every room. onAttach must run first, since
 * it creates the loading overlay used later.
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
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
import com.evvotec.childjournal.controllers.home.adapters.SelectedRoomsListingForAnouncementDetailAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;

public class DialogRoomsListingAnnouncementDetail extends BaseDialogFragment {
    public static final String TAG = DialogRoomsListingAnnouncementDetail.class.getSimpleName();
    Bundle bundle;



    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    private SelectedRoomsListingForAnouncementDetailAdapter teachersListingForAddAnouncementAdapter;
    /**
     * Backing list for the adapter: getRooms fills it, it is sorted once loading ends, and taps
     * edit it in place.
     */
    ArrayList<Room> mDisplayStudentsList = new ArrayList<>();
    /**
     * Ticked rooms keyed by room id, so a room is never held twice and toggling it again removes
     * it.
     */
    private HashMap<String,Room> mSelectedStudentsMap = new HashMap<>();
    private LoadingUtils mLoadingUtils;
    private ArrayList<String> teachersListBundle=new ArrayList<>();
    @BindView(R.id.txt_no_data)
    TextView textNoData;

    private OnFragmentInteraction mOnFragmentInteraction;
    private Room selectedRoom;

    /**
     * Cursor over the requested room ids; each hasNext/next pair moves the one-at-a-time fetch
     * chain forward.
     */
    IterableList<String> iterableListUpdateTeacherForAllRooms;

    /**
     * Queries the "room" collection for documents whose room_id equals the given id and keeps only
     * the first match. Every successful path, including no match or a room that fails to build,
     * calls updateTeacherForAllRoomsIterable so the chain moves to the next id. An unsuccessful
     * task instead shows the no-data text and an alert, and requests no further ids.
     */
    private void getRooms(String roomId){
        FirebaseFirestore database = FirebaseFirestore.getInstance();
        CollectionReference dbRooms = database.collection("room");
        dbRooms.whereEqualTo("room_id", roomId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    if(task.getResult()==null){
                        updateTeacherForAllRoomsIterable();
                        return;
                    }
                    if(task.getResult().getDocuments()==null || task.getResult().getDocuments().isEmpty()){
                        updateTeacherForAllRoomsIterable();
                        return;
                    }
                    try {
                        DocumentSnapshot roomData = task.getResult().getDocuments().get(0);
                        Room room = new Room(roomData.getData());
                        mDisplayStudentsList.add(room);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                    updateTeacherForAllRoomsIterable();
                } else {
                    textNoData.setVisibility(View.VISIBLE);
                    if(getActivity()!=null){
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A thrown failure only hides the loading overlay; no next id is requested.
                mLoadingUtils.hide();
            }
        });
    }
    private void initRecyclerView() {
        LinearLayoutManager recentChatListLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(recentChatListLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The loading overlay needs an Activity, so the host context is cast; a context that is
        // not an Activity throws ClassCastException here.
        mLoadingUtils = new LoadingUtils((Activity)context);

        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Attaching to a host that does not implement OnFragmentInteraction fails at once
            // instead of at a later callback.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @OnClick(R.id.img_cross)
    void onClick(View view){
        switch (view.getId()){
            case R.id.img_cross:dismiss();break;
        }
    }
    public static DialogRoomsListingAnnouncementDetail newInstance(Object bundle) {
        DialogRoomsListingAnnouncementDetail fragment = new DialogRoomsListingAnnouncementDetail();
        // The argument is cast, so callers must pass a Bundle or null; any other object throws
        // ClassCastException.
        fragment.setArguments((Bundle) bundle);
        return fragment;
    }

    private void setAdapter() {
        // The adapter is given mDisplayStudentsList itself, so the later add, set and sort calls
        // on that list are what notifyDataSetChanged and notifyItemChanged display.
        teachersListingForAddAnouncementAdapter = new SelectedRoomsListingForAnouncementDetailAdapter(getActivity(), mDisplayStudentsList);
        rvCategoryList.setAdapter(teachersListingForAddAnouncementAdapter);

        teachersListingForAddAnouncementAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room model, int position) {
                selectedRoom = model;
                // Tapping the "All Rooms" entry flips its tick and puts it in or takes it out of
                // the map; the loop below then adds or removes every other room to match.
                if(model.getRoomName().equals("All Rooms")){
                    model.setSelected(!model.isSelected());
                    mDisplayStudentsList.set(position,model);

                    if(mSelectedStudentsMap.containsKey(model.getRoomId())){
                        mSelectedStudentsMap.remove(model.getRoomId());
                    }else{
                        mSelectedStudentsMap.put(model.getRoomId(), model);
                    }
                    if(mDisplayStudentsList.size()>0){
                        // The loop starts at 1 because index 0 is treated as the "All Rooms"
                        // entry. While it is ticked, every other room goes into the selection map
                        // but is shown unticked, so one tick stands for all of them.
                        for(int i=1;i<mDisplayStudentsList.size();i++){
                            Room id = mDisplayStudentsList.get(i);

                            if(model.isSelected()){
                                mSelectedStudentsMap.put(id.getRoomId(), id);
                            }else{
                                mSelectedStudentsMap.remove(id.getRoomId());
                            }
                            id.setSelected(false);
                            mDisplayStudentsList.set(i,id);
                        }
                    }
                    teachersListingForAddAnouncementAdapter.notifyDataSetChanged();
                }else{
                    // Tapping any other room clears the tick shown on index 0, taken as the "All
                    // Rooms" entry, then flips this room's tick and adds or removes its id in the
                    // map. Example: with All Rooms ticked, tapping "Infants" leaves only Infants
                    // shown ticked.
                    Room id = mDisplayStudentsList.get(0);
                    id.setSelected(false);
                    mDisplayStudentsList.set(0,id);
                    teachersListingForAddAnouncementAdapter.notifyItemChanged(0,id);
                    model.setSelected(!model.isSelected());
                    mDisplayStudentsList.set(position,model);
                    teachersListingForAddAnouncementAdapter.notifyItemChanged(position,model);
                    if(!model.isSelected()){
                        mSelectedStudentsMap.remove(model.getRoomId());
                    }else{
                        model.setSelected(true);
                        mSelectedStudentsMap.put(model.getRoomId(), model);
                    }
                }
            }
        });
    }

    private void showAlert(String message) {
        if(getActivity()!=null){
            Alert alert = new Alert(getActivity(),message);
            alert.show();
        }
    }

    // Loads the rooms one after another; once all are loaded, sorts and shows them
    private void updateTeacherForAllRoomsIterable(){
        // With ids [a, b], the first call fetches a, a's completion calls back and fetches b, and
        // b's completion finds none left and runs the sort. With no ids, the sort branch runs at
        // once and shows the no-data text.
        if(iterableListUpdateTeacherForAllRooms.hasNext()){
            getRooms(iterableListUpdateTeacherForAllRooms.next());
        }else {
            mLoadingUtils.hide();
            if(mDisplayStudentsList.size()>0){
                // The "All Rooms" entry sorts ahead of every other room, which keeps it at index 0
                // where the tap handler expects it. The rest compare by fully capitalized name, so
                // "infants" and "Infants" tie and "Infants" comes before "Toddlers".
                Collections.sort(mDisplayStudentsList, new Comparator<Room>() {
                    @Override
                    public int compare(Room lhs, Room rhs) {
                        boolean lhsAll = "All Rooms".equals(lhs.getRoomName());
                        boolean rhsAll = "All Rooms".equals(rhs.getRoomName());
                        if(lhsAll != rhsAll){
                            return lhsAll ? -1 : 1;
                        }
                        return WordUtils.capitalizeFully(lhs.getRoomName()).compareTo(WordUtils.capitalizeFully(rhs.getRoomName()));
                    }
                });
                textNoData.setVisibility(View.GONE);
                teachersListingForAddAnouncementAdapter.notifyDataSetChanged();
            }else{
                textNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    UserSession userSession;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_rooms_listing_anouncement_detail, container, false);
        // The title feature is requested before the dialog shows its content, which Android
        // requires; the transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before anything below touches rvCategoryList or textNoData.
        ButterKnife.bind(this, view);

        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();


        // Get the ids of the rooms to display
        if(getArguments()!=null){
            teachersListBundle=(ArrayList<String>) getArguments().getSerializable("bundle_key_rooms");
        }


        // init RecyclerView
        initRecyclerView();
        // The overlay is shown only when there is something to fetch; with zero ids it stays off
        // and the call below goes straight to the no-data text.
        if(teachersListBundle.size()>0){
            mLoadingUtils.show();
        }
        // Clearing drops rooms left from an earlier view of this fragment so they are not listed
        // twice.
        mDisplayStudentsList.clear();
        iterableListUpdateTeacherForAllRooms=new IterableList<>(teachersListBundle);
        updateTeacherForAllRoomsIterable();
    }



    public void setOnDoneClickListenerTeachersListing(OnDoneClickListenerRoomsListing<ArrayList<Room>> onDoneClickListenerTeachersListing) {
        this.onDoneClickListenerTeachersListing = onDoneClickListenerTeachersListing;
    }

    private OnDoneClickListenerRoomsListing<ArrayList<Room>> onDoneClickListenerTeachersListing;
}
