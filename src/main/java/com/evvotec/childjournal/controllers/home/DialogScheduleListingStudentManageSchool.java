/*
 * Shows a closable dialog where the user toggles entries in a fixed list of schedule names. The
 * whole list is reported after every toggle, since there is no done button. onViewCreated reads
 * earlier choices from the arguments. setAdapter then builds one Schedule per name in the
 * R.array.schedule_listing string array, marks rows whose name matches a selected passed-in
 * schedule, and binds the adapter. Each click flips that row, refreshes it, and hands the full
 * list to the listener set through setOnItemClickListener. The host must implement
 * OnFragmentInteraction.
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
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedScheduleListingForManageSchoolAdapter;
import com.evvotec.childjournal.model.Schedule;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DialogScheduleListingStudentManageSchool extends BaseDialogFragment {

   public static final String TAG = DialogScheduleListingStudentManageSchool.class.getSimpleName();
   UserSession userSession;
   Bundle bundle;
   private OnFragmentInteraction mOnFragmentInteraction;
   private OnItemClickListener<ArrayList<Schedule>> onItemClickListener;
   private LoadingUtils mLoadingUtils;

   private SelectedScheduleListingForManageSchoolAdapter selectedChildrenForMultipleMessagesAdapter;
   private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
   /**
    * Schedules chosen earlier, from the "bundle_key_student" argument. Only their name and
    * selection flag are read when rows are built.
    */
   private ArrayList<Schedule> scheduleListBundle = new ArrayList<>();
   /**
    * Rows shown by the adapter. The same list is passed to the listener on each click, so the
    * listener sees the live objects.
    */
   private ArrayList<Schedule> mDisplayStudentsList = new ArrayList<>();

   @BindView(R.id.txt_no_data)
   TextView textNoData;
   @BindView(R.id.rv_category_list)
   RecyclerView rvCategoryList;

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_schedule_listing_manage_school, container, false);
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      // Replaces the default dialog window background with a transparent color, so only the
      // inflated layout draws a background.
      getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      return rootView;
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ButterKnife.bind(this, view);
      userSession = MyApplication.getMyApplicationInstance().getUserSession();
      bundle = getArguments();
      userSession = MyApplication.getMyApplicationInstance().getUserSession();
      if (getArguments() != null) {
         // The list is cleared and then replaced by the argument's list. If there are no
         // arguments, the empty list means no row starts selected.
         scheduleListBundle.clear();
         scheduleListBundle = (ArrayList<Schedule>) getArguments().getSerializable("bundle_key_student");
      }
      // Rows come from resources rather than a query, so the whole list is built synchronously
      // here.
      initRecyclerView();
   }

   private void initRecyclerView() {
      LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
      rvCategoryList.setLayoutManager(layoutManager);
      rvCategoryList.setItemAnimator(new DefaultItemAnimator());
      setAdapter();
   }

   /**
    * Takes a Bundle, or null, as Object and casts it. Earlier choices go under
    * "bundle_key_student".
    */
   public static DialogScheduleListingStudentManageSchool newInstance(Object o) {
      DialogScheduleListingStudentManageSchool fragment = new DialogScheduleListingStudentManageSchool();
      fragment.setArguments((Bundle) o);
      return fragment;
   }

   private void setAdapter() {

      String[] itemList = getResources().getStringArray(R.array.schedule_listing);
      ArrayList<String> itemListConvert = new ArrayList<>(Arrays.asList(itemList));
      // Clearing keeps rows from doubling if setAdapter runs again.
      mDisplayStudentsList.clear();
      for (int h = 0; h < itemListConvert.size(); h++) {
         String dayName = itemListConvert.get(h);
         Schedule schedule = new Schedule();
         schedule.setScheduleName(dayName);
         // A row is selected when any selected passed-in schedule has exactly the same name
         // (case-sensitive equals). Example: names "A" and "B" with a selected "B" and an
         // unselected "A" passed in give row A unselected and row B selected.
         for (int i = 0; i < scheduleListBundle.size(); i++) {
            Schedule studentGet = scheduleListBundle.get(i);
            if (studentGet.ismSelected()) {
               if (dayName.equals(studentGet.getScheduleName())) {
                  schedule.setmSelected(true);
               }
            }
         }
         mDisplayStudentsList.add(schedule);
      }

      selectedChildrenForMultipleMessagesAdapter = new SelectedScheduleListingForManageSchoolAdapter(getActivity(), mDisplayStudentsList);
      rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);

      selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<Schedule>() {
         @Override
         public void onItemClick(Schedule studentGet, int position) {
            // Flips the clicked row, refreshes only that row, and then passes the whole list so
            // the receiver can read every flag. The listener is called without a null check, so it
            // must be set before the first click.
            studentGet.setmSelected(!studentGet.ismSelected());
            mDisplayStudentsList.set(position, studentGet);
            selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, studentGet);
            onItemClickListener.onItemClick(mDisplayStudentsList, position);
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
      if (context instanceof OnFragmentInteraction) {
         mOnFragmentInteraction = (OnFragmentInteraction) context;
      } else {
         throw new RuntimeException(context.toString()
                 + " must implement OnFragmentInteraction");
      }
   }

   @OnClick({R.id.img_close})
   void onClick(View view) {
      switch (view.getId()) {
         case R.id.img_close:
           // Closing is the only exit. Choices were already reported click by click, so nothing is
           // sent here.
           dismiss();
            break;
      }
   }

   /**
    * The listener is called on each toggle with the full row list and the clicked position.
    */
   public void setOnItemClickListener(OnItemClickListener<ArrayList<Schedule>> onItemClickListener) {
      this.onItemClickListener = onItemClickListener;
   }

}
