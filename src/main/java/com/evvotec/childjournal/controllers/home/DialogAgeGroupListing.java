/*
 * A dialog showing four fixed age groups (infants, toddlers, preschooler, schoolage) as a
 * single-choice list in a RecyclerView. initRecyclerView builds the rows and preselects the one
 * whose name matches the first entry of the "bundle_key_categories" argument list. setAdapter's
 * click handler toggles the clicked row and clears the previously selected one, tracked through
 * positionBundle and selectedRoom. Done collects the selected rows, passes them to the registered
 * listener and dismisses; Cancel only dismisses.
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

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerCategoriesListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedAgeGroupListingAdapter;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogAgeGroupListing extends BaseDialogFragment {

    public static final String TAG = DialogAgeGroupListing.class.getSimpleName();

    ArrayList<Categories> mDisplayStudentsList = new ArrayList<>();

    /**
     * Keyed by category id; the click handler keeps at most one entry in it.
     */
    private HashMap<String, Categories> mSelectedStudentsMap = new HashMap<>();

    private SelectedAgeGroupListingAdapter teachersListingForAddAnouncementAdapter;

    /**
     * Only the first element's name is used for preselection; the whole list is also handed to the
     * adapter.
     */
    private ArrayList<Categories> teachersListBundle = new ArrayList<>();

    /**
     * Row index of the last selected or preselected group; -1 until one exists.
     */
    private int positionBundle = -1;

    @BindView(R.id.txt_no_data)
    TextView textNoData;

    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;

    private LoadingUtils mLoadingUtils;

    private OnDoneClickListenerCategoriesListing<ArrayList<Categories>> onDoneClickListenerTeachersListing;

    Bundle bundle;

    private OnFragmentInteraction mOnFragmentInteraction;

    UserSession userSession;

    /**
     * The Categories object at positionBundle, unselected when another row is clicked.
     */
    private Categories selectedRoom;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        userSession = MyApplication.getMyApplicationInstance().getUserSession();


        bundle = getArguments();

        userSession = MyApplication.getMyApplicationInstance().getUserSession();

        if (getArguments() != null) {
            // Unchecked cast: the caller must store an ArrayList<Categories> under this key.
            teachersListBundle = (ArrayList<Categories>)getArguments().getSerializable("bundle_key_categories");
        }

        initRecyclerView();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mLoadingUtils = new LoadingUtils((Activity) context);

        if (!(context instanceof OnFragmentInteraction))
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");

        mOnFragmentInteraction = (OnFragmentInteraction) context;
    }


    @OnClick({R.id.btn_done, R.id.txt_cancel})
    void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_done:

                // An empty list shows an alert and keeps the dialog open.
                if (mDisplayStudentsList.size() == 0) {

                    if (getActivity() != null)
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.no_category_added));
                    return;
                }

                ArrayList<Categories> selectedRooms = new ArrayList<>();
                final Room allCategories = new Room();
                allCategories.setRoomId("-1");

                // contains relies on the elements' equals. When it matches this Room with id "-1"
                // and row 0 is selected, every row is returned; otherwise only the selected rows
                // are.
                if (mDisplayStudentsList.contains(allCategories)){
                    if (mDisplayStudentsList.get(0).isSelected()){
                        for (Categories room : mDisplayStudentsList){
                            selectedRooms.add(room);
                        }
                    } else {
                        for (Categories room : mDisplayStudentsList){
                            if (room.isSelected()){
                                selectedRooms.add(room);
                            }
                        }
                    }
                } else  {
                    for (Categories room : mDisplayStudentsList){
                        if (room.isSelected()){
                            selectedRooms.add(room);
                        }
                    }
                }



                // No selection shows an alert and the dialog stays open.
                if (selectedRooms.size() == 0) {
                    Utils.showAlert(getActivity(), "Select category");
                    return;
                }

                // Without a listener the method returns here, so the fall-through to dismiss does
                // not happen and the dialog stays open.
                if (onDoneClickListenerTeachersListing == null)
                    return;
                onDoneClickListenerTeachersListing.onDoneClick(selectedRooms);

                // falls through to dismiss the dialog after delivering the selection
            case R.id.txt_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_age_group_listing,
                container, false);

        // Must run before the dialog's content is set, which is why it sits in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }




    /**
     * Method is creating the dialog instance and sending the bundle object to dialog
     *
     * @param o instance of the object
     * @return new instance of DialogAgeGroupListing
     */

    public static DialogAgeGroupListing newInstance(Object o) {

        DialogAgeGroupListing f = new DialogAgeGroupListing();
        // A non-Bundle argument throws ClassCastException; null leaves the dialog without
        // arguments and nothing preselected.
        Bundle bundle = (Bundle) o;
        f.setArguments(bundle);
        return f;
    }


    /**
     * Method for initialising recyclerview
     */

    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

        Categories objectCategory = new Categories();
        objectCategory.setmCategoryName("infants");
        Categories toddlers = new Categories();
        toddlers.setmCategoryName("toddlers");
        Categories preschooler = new Categories();
        preschooler.setmCategoryName("preschooler");
        Categories schoolage = new Categories();
        schoolage.setmCategoryName("schoolage");

        // Insertion order fixes the row positions: infants 0, toddlers 1, preschooler 2, schoolage
        // 3.
        mDisplayStudentsList.add(objectCategory);
        mDisplayStudentsList.add(toddlers);
        mDisplayStudentsList.add(preschooler);
        mDisplayStudentsList.add(schoolage);

        // The name comparison picks the preselected row. For example, an argument list whose first
        // item is "toddlers" marks row 1 selected, sets positionBundle to 1 and sets selectedRoom
        // to that row.
        if (teachersListBundle != null && teachersListBundle.size() > 0){

            for (int i=0;i<mDisplayStudentsList.size();i++){
                Categories categories = mDisplayStudentsList.get(i);
                if (teachersListBundle.get(0).getmCategoryName().equals(categories.getmCategoryName())){
                    categories.setSelected(true);
                    mDisplayStudentsList.set(i,categories);
                    positionBundle = i;
                    selectedRoom = categories;
                }
            }

        }

        // Runs after the rows and preselection exist, so the adapter starts with the right
        // selected state.
        setAdapter();
    }


    /**
     * setting the adapter setter to adapter
     */
    private void setAdapter() {

        teachersListingForAddAnouncementAdapter = new SelectedAgeGroupListingAdapter(getActivity(), mDisplayStudentsList,teachersListBundle);
        rvCategoryList.setAdapter(teachersListingForAddAnouncementAdapter);

        teachersListingForAddAnouncementAdapter.setOnItemClickListener(new OnItemClickListener<Categories>() {
            @Override
            public void onItemClick(Categories categories, int position) {

                // Example: with toddlers (1) selected, a click on preschooler (2) unselects and
                // redraws row 1 first. Clicking row 2 again skips this block and just toggles row
                // 2 off.
                if (selectedRoom != null && positionBundle != -1 && positionBundle != position) {
                    selectedRoom.setSelected(false);
                    mDisplayStudentsList.set(positionBundle, selectedRoom);
                    teachersListingForAddAnouncementAdapter.notifyItemChanged(positionBundle, selectedRoom);
                }

                // Toggles the clicked row, so a second click on the same row clears the selection.
                categories.setSelected(!categories.isSelected());
                mDisplayStudentsList.set(position, categories);
                teachersListingForAddAnouncementAdapter.notifyItemChanged(position, categories);


                // The map holds at most one entry, keyed by category id. For a group that is now
                // selected, the map is cleared and the clicked group is stored.
                if (!categories.isSelected()) {
                    mSelectedStudentsMap.remove(categories.getmCategoryId());
                } else {
                    categories.setSelected(true);
                    mSelectedStudentsMap.clear();
                    mSelectedStudentsMap.put(categories.getmCategoryId(), categories);
                }

                // Recorded even when the row was just toggled off; clearing it again on a later
                // click has no visible effect.
                selectedRoom = categories;
                positionBundle = position;

            }
        });

    }




    /**
     * Method is used to show the message in an Alert dialog
     */
    private void showAlert(String msg) {

        // Does nothing while the fragment is detached.
        if (getActivity() != null)
            new Alert(getActivity(), msg).show();
    }

    /**
     * Must be set before Done is pressed, or Done neither delivers the selection nor closes the
     * dialog.
     */
    public void setOnDoneClickListenerTeachersListing(OnDoneClickListenerCategoriesListing<ArrayList<Categories>> onDoneClickListenerTeachersListing) {
        this.onDoneClickListenerTeachersListing = onDoneClickListenerTeachersListing;
    }

}
