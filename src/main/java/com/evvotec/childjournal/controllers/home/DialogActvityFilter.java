/*
 * Shows a fixed list of activity categories as a single-choice list in a dialog and hands the
 * chosen category name to a callback when Done is tapped. The host must implement
 * OnFragmentInteraction, or attaching fails. Views are bound in onViewCreated, which then builds
 * the rows and wires both click handlers. The row handler and the Done handler share mealposition
 * and mMealType. Done only acts once a listener has been set through setOnDoneClickListener, and
 * it passes null if no row was ever tapped.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneFilter;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.controllers.home.adapters.ActivityFilterAdapter;
import com.evvotec.childjournal.model.MealModel;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;

import shiva.joshi.common.listeners.OnItemClickListener;

public class DialogActvityFilter extends BaseDialogFragment {

    public static final String TAG = DialogActvityFilter.class.getSimpleName();
    Bundle bundle;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.rv_category_list)
    ListView rvCategoryList;
    @BindView(R.id.txt_done)
    TextView txt_done;
    ActivityFilterAdapter activityFilterAdapter = null;
    /**
     * Index of the currently selected row; -1 means no row has been selected yet.
     */
    int mealposition = -1;
    /**
     * Name of the selected row. It stays null until the first tap and is what Done reports.
     */
    String mMealType = null;

    private OnDoneFilter<String> onDoneClickListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Casts the argument straight to Bundle, so any other type throws ClassCastException, while
     * null simply leaves the fragment without arguments.
     */
    public static DialogActvityFilter newInstance(Object data) {
        DialogActvityFilter fragment = new DialogActvityFilter();
        Bundle args = (Bundle) data;
        fragment.setArguments(args);
        return fragment;
    }
    UserSession userSession;

    private void initRecyclerView() {
    }

    private void setAdapter() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity before the interface check, so a context that is not an
        // Activity fails here with ClassCastException.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_actvity_filter, container, false);
        // Hides the dialog's title bar. A window feature has to be requested before the window
        // gets its content, which is why this runs while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first, because rvCategoryList and txt_done are used below.
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The order of these labels fixes the row positions; for example position 0 is "All" and
        // position 5 is "Nap".
        ArrayList<String> strings = new ArrayList<>();
        strings.add("All");
        strings.add("Attendance");
        strings.add("Absent");
        strings.add("Food");
        strings.add("PeePotty");
        strings.add("Nap");
        strings.add("Photos and Videos");
        strings.add("Learning");
        strings.add("Incident");
        strings.add("Observation");
        strings.add("Health");
        strings.add("Medicines");
        strings.add("Notes");
        strings.add("Mood");

        // Every label starts unselected, so no row is highlighted when the dialog opens.
        ArrayList<MealModel> meal = new ArrayList<>();
        for (int i = 0; i < strings.size(); i++) {
            MealModel meal1 = new MealModel(strings.get(i), false);
            meal.add(meal1);
        }

        activityFilterAdapter = new ActivityFilterAdapter(getActivity(), R.layout.selected_room_for_add_anouncement_item_view, meal);
        rvCategoryList.setAdapter(activityFilterAdapter);

        rvCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing, so a choice can be
                // switched but never cleared. Example: with Food (3) selected, tapping Nap (5)
                // marks row 5, sets mMealType to "Nap", clears row 3 and stores 5.
                if (mealposition != position) {
                    MealModel meal1 = meal.get(position);
                    meal1.setSelected(true);
                    meal.set(position, meal1);
                    mMealType = meal1.getItemName();

                // Skipped on the first tap, when -1 means there is no earlier row to clear.
                if (mealposition > -1) {
                    MealModel meal2 = meal.get(mealposition);
                    meal2.setSelected(false);
                    meal.set(mealposition, meal2);
                }

                    mealposition = position;

                    // Hands the updated list to the adapter so the rows show the new selection.
                    activityFilterAdapter.updateRecords(meal);
                }
            }
        });

        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback to send button click on in main activity
                if (onDoneClickListener != null) {
                    // The dialog closes only after a listener has received the value; with no
                    // listener set, Done neither reports nor closes.
                    onDoneClickListener.onDoneClick(mMealType);
                    // dismiss dialog
                    dismiss();
                }
            }
        });

    }

    /*  done click listener*/
    public void setOnDoneClickListener(OnDoneFilter<String> onDoneClickListener) {
        // Read only when Done is tapped, so this can be set before or after the view exists.
        this.onDoneClickListener = onDoneClickListener;
    }
}
