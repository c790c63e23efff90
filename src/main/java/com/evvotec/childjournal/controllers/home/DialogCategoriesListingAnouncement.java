/*
 * Shows a dialog listing event categories read from the Firestore "event_categories" collection,
 * with a synthetic "All" row (id "-1") at the top, and returns the checked categories to a
 * listener the caller supplies. onViewCreated reads the previously chosen categories from the
 * arguments, builds the adapter and then starts the fetch. The fetch callback fills the shared
 * display list, pre-checks matching rows and refreshes the adapter. Row clicks toggle the per-row
 * selected flags that the Done handler later collects. The host must implement
 * OnFragmentInteraction and be a HomeActivity, whose all-categories flag is read during loading
 * and written on Done.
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
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerCategoriesListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SelectedCategoriesListingForAnouncementAdapter;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogCategoriesListingAnouncement extends BaseDialogFragment {
    public static final String TAG = DialogCategoriesListingAnouncement.class.getSimpleName();

    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    UserSession userSession;
    Bundle bundle;
    /**
     * The single list shared by the adapter, the load callback and the Done handler; index 0 is
     * the "All" row whenever at least one category was loaded.
     */
    ArrayList<Categories> mDisplayStudentsList = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Keyed by category id; the loader and click handler keep it updated, but the Done result is
     * built from the rows' selected flags, not from this map.
     */
    private HashMap<String, Categories> mSelectedStudentsMap = new HashMap<>();
    private OnDoneClickListenerCategoriesListing<ArrayList<Categories>> onDoneClickListenerTeachersListing;
    /**
     * Categories chosen earlier, also handed to the adapter; replaced by the deserialized argument
     * list when arguments are present.
     */
    private ArrayList<Categories> teachersListBundle = new ArrayList<>();
    private SelectedCategoriesListingForAnouncementAdapter teachersListingForAddAnouncementAdapter;
    /**
     * Last clicked row, or the first incoming category until a click happens; Done uses it to
     * decide HomeActivity's all-categories flag.
     */
    private Categories selectedRoom;

    /**
     * The result arrives asynchronously, so rvCategoryList and the adapter must already exist;
     * onViewCreated ensures this by calling initRecyclerView first.
     */
    private void getCategories() {
        FirebaseFirestore.getInstance().collection("event_categories").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Clearing first makes a repeated call rebuild the list instead of
                            // appending duplicates.
                            mDisplayStudentsList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // The "All" row is added only when at least one document came back, so
                            // an empty collection leaves the list empty and shows the no-data
                            // text.
                            if (task.getResult().size() > 0) {
                                Categories allRooms = new Categories();
                                allRooms.setmCategoryName("All");
                                allRooms.setmCategoryId("-1");
                                mDisplayStudentsList.add(allRooms);
                            }
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                Categories category = new Categories(document.getData());
                                // Each loaded category is compared with every incoming one; an
                                // incoming "All" row that is selected replaces row 0, carrying its
                                // selected state over.
                                if (teachersListBundle.size() > 0) {
                                    for (int i = 0; i < teachersListBundle.size(); i++) {
                                        Categories incomingCategory = teachersListBundle.get(i);
                                        if (incomingCategory.getmCategoryId().equals("-1") && incomingCategory.isSelected()) {
                                            mSelectedStudentsMap.put(category.getmCategoryId(), category);
                                            mDisplayStudentsList.set(0, incomingCategory);
                                        }
                                        // When HomeActivity reports that all categories were
                                        // chosen, matches go into the map but stay unchecked, so
                                        // only the "All" row appears ticked; otherwise matches are
                                        // checked.
                                        if (getActivity() != null && ((HomeActivity) getActivity()).isAllCategoriesSelected()) {
                                            if (incomingCategory.getmCategoryId().equals(category.getmCategoryId())) {
                                                category.setSelected(false);
                                                mSelectedStudentsMap.put(category.getmCategoryId(), category);
                                            }

                                        } else if (incomingCategory.getmCategoryId().equals(category.getmCategoryId())) {
                                            category.setSelected(true);
                                            mSelectedStudentsMap.put(category.getmCategoryId(), category);
                                        }
                                    }
                                }
                                mDisplayStudentsList.add(category);
                            }
                            if (mDisplayStudentsList.size() > 0) {
                                // Move the "Other" category to the end of the list
                                for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                                    Categories categories = mDisplayStudentsList.get(i);
                                    // The name match ignores case. For example, [All, A, Other,
                                    // B]: at i=2 "Other" is removed and appended, giving [All, A,
                                    // B, Other]; at i=3 it is found again at the end and
                                    // re-appended, leaving the order unchanged.
                                    if (categories.getmCategoryName().equalsIgnoreCase("Other")) {
                                        mDisplayStudentsList.remove(i);
                                        mDisplayStudentsList.add(categories);
                                    }
                                }
                                textNoData.setVisibility(View.GONE);
                                // The adapter is notified only on this non-empty path.
                                teachersListingForAddAnouncementAdapter.notifyDataSetChanged();
                            } else {
                                textNoData.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // A failed fetch shows the no-data text, plus an alert if the fragment
                            // is still attached.
                            textNoData.setVisibility(View.VISIBLE);
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                        }
                    }
                });
    }

    /**
     * Must run before getCategories, so the adapter exists when the load callback notifies it.
     */
    private void initRecyclerView() {
        LinearLayoutManager roomStudentsLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(roomStudentsLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * The argument must be a Bundle or the cast throws; onViewCreated expects it to hold the
     * category list under "bundle_key_categories".
     */
    public static DialogCategoriesListingAnouncement newInstance(Object data) {
        DialogCategoriesListingAnouncement smsDialogFragment = new DialogCategoriesListingAnouncement();
        smsDialogFragment.setArguments((Bundle) data);
        return smsDialogFragment;
    }

    private void setAdapter() {
        // The adapter holds this same list object, so changes made here and in the load callback
        // appear after a notify call.
        teachersListingForAddAnouncementAdapter = new SelectedCategoriesListingForAnouncementAdapter(getActivity(), mDisplayStudentsList, teachersListBundle);
        rvCategoryList.setAdapter(teachersListingForAddAnouncementAdapter);
        teachersListingForAddAnouncementAdapter.setOnItemClickListener(new OnItemClickListener<Categories>() {
            @Override
            public void onItemClick(Categories item, int position) {
                selectedRoom = item;
                // The "All" row is recognised here by its name, but by id "-1" in the loader and
                // on Done.
                if (item.getmCategoryName().equals("All")) {
                    item.setSelected(!item.isSelected());
                    mDisplayStudentsList.set(position, item);
                    // Each click flips whether the "All" row is in the map.
                    if (mSelectedStudentsMap.containsKey(item.getmCategoryId()))
                        mSelectedStudentsMap.remove(item.getmCategoryId());
                    else mSelectedStudentsMap.put(item.getmCategoryId(), item);

                    if (mDisplayStudentsList.size() > 0) {
                        // Starting at 1 skips the "All" row; every other row is unchecked yet put
                        // into the map, so choosing "All" clears the individual picks on screen.
                        for (int i = 1; i < mDisplayStudentsList.size(); i++) {
                            Categories teachers = mDisplayStudentsList.get(i);
                            mSelectedStudentsMap.put(teachers.getmCategoryId(), teachers);
                            teachers.setSelected(false);
                            mDisplayStudentsList.set(i, teachers);
                        }
                    }
                    teachersListingForAddAnouncementAdapter.notifyDataSetChanged();

                } else {
                    // Picking a single category always unchecks row 0, taken to be the "All" row
                    // because the loader places it first.
                    Categories categories = mDisplayStudentsList.get(0);
                    categories.setSelected(false);
                    mDisplayStudentsList.set(0, categories);
                    teachersListingForAddAnouncementAdapter.notifyItemChanged(0, categories);


                    item.setSelected(!item.isSelected());
                    mDisplayStudentsList.set(position, item);
                    teachersListingForAddAnouncementAdapter.notifyItemChanged(position, item);

                    // The row's flag after the toggle above decides whether the row is added to
                    // or removed from the map.
                    if (!item.isSelected())
                        mSelectedStudentsMap.remove(item.getmCategoryId());
                    else {
                        item.setSelected(true);
                        mSelectedStudentsMap.put(item.getmCategoryId(), item);
                    }
                }

            }
        });
    }

    private void showAlert(String message) {
        if (getActivity() != null)
            new Alert(getActivity(), message).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity before the interface check, so the host must also be an
        // Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Fails at attach time when the host does not implement OnFragmentInteraction.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @OnClick(R.id.txt_done)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_done:
                // An empty list means nothing was loaded, so Done only shows an alert.
                if (mDisplayStudentsList.size() == 0) {
                    if (getActivity() != null)
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.no_category_added));
                    return;
                }
                ArrayList<Categories> selectedStudentsList = new ArrayList<>();
                Room room = new Room();
                room.setRoomId("-1");
                // A match depends on Categories.equals accepting a Room with id "-1". If it
                // matches and row 0 is checked, every row is returned, including the "All" row and
                // unchecked ones; otherwise only checked rows are returned.
                if (mDisplayStudentsList.contains(room)) {
                    if (mDisplayStudentsList.get(0).isSelected()) {
                        for (Categories selectedStudent : mDisplayStudentsList) {
                            selectedStudentsList.add(selectedStudent);
                        }
                    } else {
                        for (Categories selectedStudent : mDisplayStudentsList) {
                            if (selectedStudent.isSelected())
                                selectedStudentsList.add(selectedStudent);
                        }
                    }
                } else {
                    for (Categories selectedStudent : mDisplayStudentsList) {
                        if (selectedStudent.isSelected())
                            selectedStudentsList.add(selectedStudent);
                    }
                }

                if (selectedStudentsList.size() == 0) {
                    Utils.showAlert(getActivity(), "Select category.");
                    return;
                }
                // The host flag becomes true only when the last clicked row is the selected "All"
                // row, or, with no click, the first incoming category is. The host must be a
                // HomeActivity or the cast throws.
                if (selectedRoom != null && selectedRoom.getmCategoryId().equals("-1") && selectedRoom.isSelected())
                    ((HomeActivity) getActivity()).setAllCategoriesSelected(true);
                else
                    ((HomeActivity) getActivity()).setAllCategoriesSelected(false);

                // Without a listener, the selection is dropped and the dialog stays open.
                if (onDoneClickListenerTeachersListing != null) {
                    onDoneClickListenerTeachersListing.onDoneClick(selectedStudentsList);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_categories_listing_anouncement, container, false);
        // Removes the dialog's title bar; requestFeature has to run before the window's content is
        // set, so it is called while the view is created.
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
        // When arguments exist, the list must be non-empty, because get(0) throws on an empty
        // list; its first element becomes the initial selectedRoom.
        if (getArguments() != null) {
            teachersListBundle = (ArrayList<Categories>) getArguments().getSerializable("bundle_key_categories");
            selectedRoom = teachersListBundle.get(0);
        }
        // The adapter is created before the fetch whose callback notifies it.
        initRecyclerView();
        getCategories();
    }

    /**
     * Must be set before Done is pressed; it receives the list built in onClick.
     */
    public void setOnDoneClickListenerTeachersListing(OnDoneClickListenerCategoriesListing<ArrayList<Categories>> onDoneClickListenerTeachersListing) {
        this.onDoneClickListenerTeachersListing = onDoneClickListenerTeachersListing;
    }


}
