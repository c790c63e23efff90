/*
 * Turns one student activity record into a row of a teacher-side activity list. The constructor
 * copies the record's fields and converts its date and time values to local display text. Later,
 * onBindViewHolder fills a reused AnnouncementViewHolder from those fields. It maps the activity
 * type text to a constant, then a switch sets the title, icon and status lines for that type.
 * After the switch it shows attachments according to the file type. The delete and edit buttons
 * first check connectivity, then open a confirmation alert or an edit dialog. Both report back
 * through listeners that the owner sets with the two setter methods. One static fragment callback
 * is shared by every row.
 */
package com.evvotec.childjournal.model;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnActivityDelete;
import com.evvotec.childjournal.app.interfaces.OnActivityEdit;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.DialogEditActivity;
import com.evvotec.childjournal.controllers.home.activities.FullscreenActivityNew;
import com.evvotec.childjournal.controllers.home.activities.VideoPlayActivity;
import com.evvotec.childjournal.controllers.home.adapters.HorizontalFilesListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.StudentActivitiesTeacherViewHolderFactory;
import com.evvotec.childjournal.controllers.home.fragments.WebViewFragment;
import com.evvotec.childjournal.model.activities.OtherSymptoms;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Implements RowType so a list adapter can ask each row for its view type, its data and its
 * binding. It also takes the permission result callback for the storage permission request made in
 * downloadAndShowInvoice.
 */
public class ActivityRowTeacherEnd implements ActivityCompat.OnRequestPermissionsResultCallback, RowType {

    /**
     * This field is static, so it is shared by all rows, and each constructor call overwrites it
     * with its own context. The file-list click therefore reports to the context of the most
     * recently built row. The cast in the constructor throws ClassCastException if the context
     * does not implement OnFragmentInteraction.
     */
    public static OnFragmentInteraction mOnFragmentInteraction;
    /**
     * The full record is kept because several things read it at bind time: the free-text message,
     * the check-out message, getItemData, and the objects handed to the delete and edit listeners.
     */
    private StuActivity mStuActivity;
    /**
     * Stays null until setActivityDeleteListener is called; the confirmation alert's onOk calls it
     * directly.
     */
    private OnActivityDelete mOnActivityDelete;
    /**
     * Stays null until setActivityEditListener is called; the edit dialog's callback forwards to
     * it directly.
     */
    private OnActivityEdit activityEdit;
    /**
     * mTime and mEndTime hold formatted local times. Each one stays null when its date part or its
     * time part is missing from the record. mDateAdded and mDateUpdated are only set when the
     * matching millisecond value is present.
     */
    private String mActivityType, mTime, mEndTime, mFirstName, mThumbnailPath, mDateAdded, mDateUpdated;
    private String mActivityId;
    /**
     * A value of 1 makes the nap and check-in rows show their end message and end time.
     */
    private int mStatus;
    private ImageLoader mImageLoader;
    /**
     * The two lists are read by the same position in the file-list click: mUrl.get(position) is
     * paired with mFileNames.get(position).
     */
    private ArrayList<String> mUrl, mFileNames;
    /**
     * Compared against Constants.FILE_TYPE_VIDEO and FILE_TYPE_IMAGE to choose between a
     * thumbnail, a single image preview or a list of file names.
     */
    private int mFileType;
    private Context mContext;
    /**
     * A new adapter is built on every bind that reaches the file-name branch, replacing any
     * earlier one.
     */
    private HorizontalFilesListAdapter horizontalFilesListAdapter;

    //PeePotty
    private String mPeePottyType;

    //Meal
    private String mMealType, mMealQuantity;

    //Mood
    private String mMoodType;

    //Learning
    private String milestone;

    /**
     * Shown as the status text of a learning row.
     */
    private String learningName;
    /**
     * Assigned only when the record has one; the health case reads its symptom flags only when it
     * is non-null.
     */
    private OtherSymptoms otherSymptoms;
    /**
     * Kept as text and parsed to a double at bind time; the raw text is what appears on screen.
     */
    private String temprature;

    /**
     * The context must implement OnFragmentInteraction because of the cast below.
     * downloadAndShowInvoice also casts it to AppCompatActivity. All display strings are prepared
     * here once, so binding only reads fields.
     */
    public ActivityRowTeacherEnd(Context context, String firstName, StuActivity stuActivity) {
        this.mOnFragmentInteraction = (OnFragmentInteraction) context;
        if (stuActivity.getDateAdded() != null && stuActivity.getStartTime() != null) {
            // The date and time are joined with one space so the text matches the input pattern
            // "MM/dd/yyyy HH:mm:ss". The result is formatted with the display pattern given as the
            // third argument.
            this.mTime = Utils.convertDateTimeToLocal(stuActivity.getDateAdded() + " " + stuActivity.getStartTime(), "MM/dd/yyyy HH:mm:ss", "MMM dd, yyy hh:mm a");
        }
        this.mActivityType = stuActivity.getActivityType();
        if (stuActivity.getDateUpdated() != null && stuActivity.getEndTime() != null) {
            // The end time pairs the update date with the end time, not with the start date.
            this.mEndTime = Utils.convertDateTimeToLocal(stuActivity.getDateUpdated() + " " + stuActivity.getEndTime(), "MM/dd/yyyy HH:mm:ss", "MMM dd, yyy hh:mm a");
        }
        this.mStatus = stuActivity.getCurrentStatus();

        this.mUrl = stuActivity.getFileUrl();
        this.mFileNames = stuActivity.getFileExtension();
        this.mFileType = stuActivity.getFileType();
        this.mThumbnailPath = stuActivity.getThumbnailUrl();
        this.mContext = context;
        // The millisecond values are objects that can be null, so each one is checked before it is
        // converted.
        if (stuActivity.getAddedDateInMillis() != null) {
            this.mDateAdded = Utils.convertMillisToLocalDate(stuActivity.getAddedDateInMillis());
        }
        if (stuActivity.getUpdatedDateInMillis() != null) {
            this.mDateUpdated = Utils.convertMillisToLocalDate(stuActivity.getUpdatedDateInMillis());
        }
        this.mFirstName = firstName;
        this.mPeePottyType = stuActivity.getPeePottyType();
        this.mMealType = stuActivity.getMealType();
        this.mMoodType = stuActivity.getMoodType();
        this.mActivityId = stuActivity.getActivityId();
        this.mMealQuantity = stuActivity.getMealQuantity();
        this.learningName = stuActivity.getLearningName();
        // These guards leave the fields null when the record lacks the value, and the bind code
        // checks for null before using them.
        if (stuActivity.getTemperature() != null) {
            this.temprature = stuActivity.getTemperature();
        }
        if (stuActivity.getMilestones() != null) {
            this.milestone= stuActivity.getMilestones();
        }
        if (stuActivity.getOtherSymptoms() != null){
            this.otherSymptoms = stuActivity.getOtherSymptoms();
        }

        this.mStuActivity = stuActivity;

        // The image loader comes from the application object. It is used at bind time to load
        // thumbnails and image previews into the row.
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
    }

    /**
     * Every instance reports the same ITEM_ROW_TYPE constant, so the adapter treats all activity
     * rows as one view type.
     */
    @Override
    public int getItemViewType() {
        return ITEM_ROW_TYPE;
    }

    /**
     * Matches the type text without regard to case, and the first match wins. Nap, food, notes and
     * incident are compared with localized string resources; the other types are compared with
     * fixed English words. "Absent" maps to 10, the same value the bind switch handles in its case
     * 10. Any other text returns -1, which falls to the switch default.
     */
    private int getActivityType(Context context, String activityType) {


        if (activityType.equalsIgnoreCase(context.getString(R.string.activity_title_nap))) {

            return Constants.ACTIVITY_TYPE_NAP;

        } else if (activityType.equalsIgnoreCase(context.getString(R.string.activity_title_food))) {

            return Constants.ACTIVITY_TYPE_FOOD;
        } else if (activityType.equalsIgnoreCase("PeePotty")) {
            return Constants.ACTIVITY_TYPE_PEE_POTTY;
        } else if (activityType.equalsIgnoreCase(context.getString(R.string.activity_title_notes))) {
            return Constants.ACTIVITY_TYPE_NOTES;
        } else if (activityType.equalsIgnoreCase("CheckInOut")) {
            return Constants.ACTIVITY_TYPE_CHECK_IN_OUT;
        } else if (activityType.equalsIgnoreCase(context.getString(R.string.activity_title_incident))) {
            return Constants.ACTIVITY_TYPE_INCIDENT;
        } else if (activityType.equalsIgnoreCase("Medicines")) {
            return Constants.ACTIVITY_TYPE_MEDICINE;
        } else if (activityType.equalsIgnoreCase("Health")) {
            return Constants.ACTIVITY_TYPE_HEALTH;
        } else if (activityType.equalsIgnoreCase("Mood")) {
            return Constants.ACTIVITY_TYPE_MOOD;
        } else if (activityType.equalsIgnoreCase("Custom")) {
            return Constants.ACTIVITY_TYPE_CUSTOM;
        } else if (activityType.equalsIgnoreCase("Absent")) {
            return 10;
        } else if (activityType.equalsIgnoreCase("Learning")) {
            return Constants.ACTIVITY_TYPE_LEARNING;
        } else if (activityType.equalsIgnoreCase("Observation")){
            return Constants.ACTIVITY_TYPE_OBSERVATION;
        }  else {
            return -1;
        }
    }

    /**
     * Shows the record's message only when it is non-null and non-empty; otherwise the view is set
     * to GONE. This matters because a recycled holder could still carry the text of an earlier
     * row.
     */
    private void showMessage(final StudentActivitiesTeacherViewHolderFactory.AnnouncementViewHolder holder) {

        if (mStuActivity.getMessage() != null && !mStuActivity.getMessage().isEmpty()) {

            holder.mTvMessage.setVisibility(View.VISIBLE);
            holder.mTvMessage.setText(mStuActivity.getMessage());
        } else {
            holder.mTvMessage.setVisibility(View.GONE);
        }

    }

    /**
     * Works in three exclusive steps. If storage permission is missing, it only requests it and
     * returns, so the caller has to invoke this method again after the permission is granted. If
     * the device is offline, it shows an alert. Otherwise it picks a file kind from the name and
     * starts a FileDownloader. Success needs no handling here; a failure message is shown in an
     * Alert.
     */
    protected void downloadAndShowInvoice(final String filePath, final String fileName) {


        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request code passed here must match the one checked in
            // onRequestPermissionsResult. The cast needs mContext to be an AppCompatActivity.
            ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 49374);
            return;
        } else if (mContext != null && !ConnectivityReceiver.isConnected(mContext)) {

            final Alert alert = new Alert(mContext, "Internet connection not available.");
            alert.show();
            return;
        } else {

            // 2 = pdf, 3 = excel, 0 = anything else
            int pdfType = 0;
            // The checks are plain substring tests in this order. "report.pdf" gives 2,
            // "sheet.xlsx" contains ".xls" and gives 3, and "notes.docx" stays 0. A name
            // containing both ".pdf" and ".xls" gives 2 because ".pdf" is tested first.
            if (fileName.contains(".pdf")) {
                pdfType = 2;
            } else if (fileName.contains(".xls")) {
                pdfType = 3;
            }

            new FileDownloader(fileName, filePath, mContext, pdfType, new FileDownloader.OnDoneListener() {

                @Override
                public void onSuccess(File file) {
                }

                @Override
                public void onFailure(String message) {
                    if (mContext != null) {
                        final Alert alert = new Alert(mContext, message);
                        alert.show();
                    }
                }
            }).execute();

        }
    }

    /**
     * Choosing yes passes the whole StuActivity to the delete listener, and choosing no does
     * nothing. Nothing is shown when mContext is null.
     */
    private void showConfirmationDialog() {
        if (mContext != null) {
            final Alert alert = new Alert(mContext, mContext.getString(R.string.activity_deletion_confirm_message),
                    mContext.getString(R.string.yes), mContext.getString(R.string.no), new Alert.OnAlertClick() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onOk() {

                    mOnActivityDelete.onDelete(mStuActivity);
                }
            });
            alert.show();
        }
    }

    /**
     * The dialog receives the current record to edit. The listener is attached after show(), and
     * any edited StuActivity it reports is passed straight on to the owner's edit listener.
     */
    private void showUpdateMessageDialog() {
        DialogEditActivity dialogEditActivity = new DialogEditActivity(mContext, mStuActivity);
        dialogEditActivity.show();
        dialogEditActivity.setActivityEditListener(new OnActivityEdit() {
            @Override
            public void onEdit(StuActivity stuActivity) {
                activityEdit.onEdit(stuActivity);
            }
        });
    }


    /**
     * Reacts only to the request code used in downloadAndShowInvoice, and reads the first entry of
     * grantResults. It shows a toast only and does not start the download that was waiting for the
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 49374) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "Write Storage Permission Granted!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Write Storage Permission Not Granted!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the same StuActivity that was given to the constructor.
     */
    @Override
    public Object getItemData() {
        return mStuActivity;
    }

    /**
     * The holder must be an AnnouncementViewHolder, or the cast below throws. Because holders are
     * reused, every branch sets or hides each view it owns rather than relying on the layout's
     * defaults.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {


        final StudentActivitiesTeacherViewHolderFactory.AnnouncementViewHolder viewHolder = (StudentActivitiesTeacherViewHolderFactory.AnnouncementViewHolder) holder;
        // Deleting is refused offline with an alert; when online it goes through the confirmation
        // dialog before the listener is called.
        viewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectivityReceiver.isConnected(mContext)) {
                    if (mContext != null) {
                        Alert alert = new Alert(mContext, mContext.getString(R.string.txt_not_work_offline_mode));
                        alert.show();
                    }
                } else {
                    showConfirmationDialog();
                }
            }
        });
        viewHolder.mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int activityType = getActivityType(mContext, mActivityType);
                // Editing is refused offline in the same way as deleting. When online it opens the
                // edit dialog.
                if (!ConnectivityReceiver.isConnected(mContext)) {
                    if (mContext != null) {
                        Alert alert = new Alert(mContext, mContext.getString(R.string.txt_not_work_offline_mode));
                        alert.show();
                    }
                } else {
                    AppLogger.Logger.error("mBtnEdit", "mBtnEdit");
                    showUpdateMessageDialog();
                }
            }
        });

        // All attachment views start hidden, so a recycled holder does not show a previous row's
        // media. The section after the switch shows again only the views this row needs.
        viewHolder.mImagePlayIcon.setVisibility(View.GONE);
        viewHolder.mImageView.setVisibility(View.GONE);
        viewHolder.mImageContainer.setVisibility(View.GONE);
        viewHolder.fileNamesView.setVisibility(View.GONE);

        int activityType = getActivityType(mContext, mActivityType);
        // Each case sets the title, icon, status text and start time. Each case also decides the
        // visibility of the quantity, message and end views.
        switch (activityType) {
            case Constants.ACTIVITY_TYPE_NAP:

                // Nap is the only type whose edit button is hidden; delete stays available.
                viewHolder.mBtnEdit.setVisibility(View.GONE);
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));

                viewHolder.mIvChild.setImageResource(R.drawable.ic_nap);
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                viewHolder.mTvTime.setVisibility(View.VISIBLE);

                viewHolder.mTvStatus.setText(mContext.getString(R.string.nap_start_message, mFirstName));
                viewHolder.mTvTime.setText(mTime);

                // The end views are hidden first, and then shown again only when mStatus is 1, so
                // an unfinished nap shows just its start.
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);

                if (mStatus == 1) {
                    viewHolder.mTvEndMessage.setVisibility(View.VISIBLE);
                    viewHolder.mTvEndMessage.setText(mContext.getString(R.string.nap_stop_message, mFirstName));
                    showEndTime(viewHolder);
                }
                showMessage(viewHolder);

                break;

            case Constants.ACTIVITY_TYPE_FOOD:

                showEndTime(viewHolder);

                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                viewHolder.mIvChild.setImageResource(R.drawable.ic_food);

                // The status is the type_ label followed by a space and the meal type.
                viewHolder.mTvStatus.setText(mContext.getString(R.string.type_) + " " + mMealType);
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);

                viewHolder.mTvQuantity.setVisibility(View.GONE);
                // The quantity line is shown only when a non-empty quantity exists; otherwise it
                // stays hidden from the line above.
                if (mMealQuantity != null && !mMealQuantity.isEmpty()) {
                    viewHolder.mTvQuantity.setText(mContext.getString(R.string.quantity_) + " " + mMealQuantity);
                    viewHolder.mTvQuantity.setVisibility(View.VISIBLE);
                }

                viewHolder.mTvTime.setText(mTime);

                // Food does not use showMessage because its message is prefixed with the items_
                // label.
                if (mStuActivity.getMessage() != null && !mStuActivity.getMessage().isEmpty()) {

                    viewHolder.mTvMessage.setVisibility(View.VISIBLE);
                   if(mContext != null){
                       viewHolder.mTvMessage.setText(mContext.getString(R.string.items_)+" "+mStuActivity.getMessage());
                   }
                } else {
                    viewHolder.mTvMessage.setVisibility(View.GONE);
                }
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                break;

            case Constants.ACTIVITY_TYPE_PEE_POTTY:

                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                // The title uses the pee_potty_text resource instead of the raw type text, which
                // is the fixed word "PeePotty".
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mContext.getString(R.string.pee_potty_text)));
                viewHolder.mIvChild.setImageResource(R.drawable.ic_pee_potty);
                viewHolder.mTvStatus.setText(mPeePottyType);
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                viewHolder.mTvTime.setText(mTime);
                showMessage(viewHolder);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);

                break;

            case Constants.ACTIVITY_TYPE_MOOD:

                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mIvChild.setImageResource(R.drawable.child_mood);
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                // For example, a first name of "Sam" and a mood type of "Happy" give "Sam In Happy
                // Mood.".
                viewHolder.mTvStatus.setText(mFirstName + " In " + mMoodType + " Mood.");
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(viewHolder);
                viewHolder.mTvTime.setText(mTime);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                break;

            case Constants.ACTIVITY_TYPE_INCIDENT:
                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mIvChild.setImageResource(R.drawable.ic_incident_80dp);
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_incident, mFirstName));
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(viewHolder);
                viewHolder.mTvTime.setText(mTime);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);

                break;

            case Constants.ACTIVITY_TYPE_CHECK_IN_OUT:

                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                viewHolder.mIvChild.setImageResource(R.drawable.ic_checkin_out);
                viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_check_in, mFirstName));
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                viewHolder.mTvTime.setText(mTime);
                // The message is hidden first, and showMessage then shows it again if the record
                // has a message.
                viewHolder.mTvMessage.setVisibility(View.GONE);
                showMessage(viewHolder);

                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);

                // A status of 1 adds the check-out line and the end time. It also shows the
                // check-out message the user typed, when one exists.
                if (mStatus == 1) {
                    viewHolder.mTvEndMessage.setVisibility(View.VISIBLE);
                    viewHolder.mTvEndMessage.setText(mContext.getString(R.string.static_message_check_out, mFirstName));
                    showEndTime(viewHolder);

                    String checkOutMessage = mStuActivity.getEndMessage();
                    if (checkOutMessage != null && !checkOutMessage.isEmpty()) {
                        viewHolder.mTvEndMessageByUser.setText(checkOutMessage);
                        viewHolder.mTvEndMessageByUser.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case Constants.ACTIVITY_TYPE_MEDICINE:
                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mTvStudName.setText(R.string.medicine_activity_type);
                viewHolder.mIvChild.setImageResource(R.drawable.ic_went_out);

                // Temperatures below 50 get the celcious_symbl suffix and all others get
                // firnheight_symbl. For example, "37.5" is shown with celcious_symbl and "99.1"
                // with firnheight_symbl. Without a temperature, the static medicine message with
                // the first name is used instead.
                if (temprature != null && !temprature.equals("")) {
                    double v = Double.parseDouble(temprature);
                    if (Double.compare(v, 50) < 0) {
                        viewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.celcious_symbl));
                    } else {
                        viewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.firnheight_symbl));
                    }
                } else {
                    viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_medicne, mFirstName));
                }

                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                showMessage(viewHolder);
                showEndTime(viewHolder);

                viewHolder.mTvTime.setText(mTime);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                break;
            case Constants.ACTIVITY_TYPE_NOTES:
                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                viewHolder.mIvChild.setImageResource(R.drawable.ic_notes);
                viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_notes, mFirstName));
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                viewHolder.mTvTime.setText(mTime);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                showMessage(viewHolder);
                break;
            case Constants.ACTIVITY_TYPE_CUSTOM:
                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                // Video rows get the custom title and a video message. All other file types use
                // the photo title and a message based on how many URLs there are.
                if (mFileType == Constants.FILE_TYPE_VIDEO) {
                    viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mContext.getString(R.string.activity_title_custom)));
                    viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_custom_video, mFirstName));
                } else {
                    if (mUrl != null && !mUrl.isEmpty()) {
                        if (mUrl.size() == 1) {
                            // Exactly one URL uses the singular photo message without any count.
                            viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_custom_photo, mFirstName));
                        } else {
                            // The count is prefixed to the plural text, so three URLs give "3 "
                            // followed by the static_message_custom_photos text. An empty or null
                            // mUrl clears the status text in this branch.
                            String photosLabel = mUrl.size() + " " + mContext.getString(R.string.static_message_custom_photos, mFirstName);
                            viewHolder.mTvStatus.setText(photosLabel);
                        }
                    } else {
                        viewHolder.mTvStatus.setText("");
                    }
                    // The title is set after the status, so it applies to the single-photo,
                    // multi-photo and no-URL branches alike.
                    viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mContext.getString(R.string.activity_title_custom_photo)));
                }
                viewHolder.mIvChild.setImageResource(R.drawable.ic_custom);
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(viewHolder);
                viewHolder.mTvTime.setText(mTime);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                break;
            // The value 10 here is the same literal that getActivityType returns for "Absent".
            case 10: // absent
                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                viewHolder.mIvChild.setImageResource(R.drawable.ic_mark_absent_new);
                viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_absent, mFirstName));
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                viewHolder.mTvTime.setText(mTime);
                // The message is made visible first, and then showMessage hides it again if the
                // record has no message.
                viewHolder.mTvMessage.setVisibility(View.VISIBLE);
                showMessage(viewHolder);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                break;
            case Constants.ACTIVITY_TYPE_LEARNING:
                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mTvStudName.setText(R.string.learning_activity_type);
                viewHolder.mIvChild.setImageResource(R.drawable.ic_learning);
                // The status shows the record's learning name and can be null when the record has
                // none.
                viewHolder.mTvStatus.setText(learningName);
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(viewHolder);
                showEndTime(viewHolder);
                viewHolder.mTvTime.setText(mTime);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                break;
            case Constants.ACTIVITY_TYPE_OBSERVATION:
                viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                viewHolder.mTvStudName.setText(R.string.observation_activity_type);
                viewHolder.mIvChild.setImageResource(R.drawable.ic_observation);
                // The status shows the milestones text copied from the record, which stays null
                // when the record has none.
                viewHolder.mTvStatus.setText(milestone);
                viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                viewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(viewHolder);
                showEndTime(viewHolder);
                viewHolder.mTvTime.setText(mTime);
                viewHolder.mTvEndTime.setVisibility(View.GONE);
                viewHolder.mTvEndMessage.setVisibility(View.GONE);
                viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                break;

                case Constants.ACTIVITY_TYPE_HEALTH:
                    viewHolder.mBtnEdit.setVisibility(View.VISIBLE);
                    viewHolder.mTvStudName.setText(R.string.health_activity_type);
                    viewHolder.mIvChild.setImageResource(R.drawable.ic_health);
                    // For example, with only Cough and Headache set, the list is "Cough, Headache,
                    // ", which later becomes "Cough, Headache.". The status then reads "<first
                    // name> has Cough, Headache.".
                    String prepareMessage ="";

                    // Builds a comma-separated list from the symptom flags, in the fixed order
                    // below. otherSymptoms is only assigned when the activity carries one, and
                    // this branch reads it only when present.
                    if (otherSymptoms != null) {
                    if(otherSymptoms.isChills() == true){
                        prepareMessage  = prepareMessage + "Chills, ";
                    }
                    if(otherSymptoms.isCough() == true){
                        prepareMessage  = prepareMessage + "Cough, ";
                    }
                    if(otherSymptoms.isSore_Throat() == true){
                        prepareMessage  = prepareMessage + "Sore Throat, ";
                    }
                    if(otherSymptoms.isTiredness() == true){
                        prepareMessage  = prepareMessage + "Tiredness, ";
                    }
                    if(otherSymptoms.isShortness_Of_Breath() == true){
                        prepareMessage  = prepareMessage + "Shortness Of Breath, ";
                    }
                    if(otherSymptoms.isHeadache() == true){
                        prepareMessage  = prepareMessage + "Headache, ";
                    }
                    if(otherSymptoms.isCongestions_Or_Runny_Nose() == true){
                        prepareMessage  = prepareMessage + "Congestions Or Runny Nose, ";
                    }
                    if(otherSymptoms.isNausea_Or_Vomiting() == true){
                        prepareMessage  = prepareMessage + "Nausea Or Vomiting, ";
                    }
                    if(otherSymptoms.isDiarrhea() == true){
                        prepareMessage  = prepareMessage + "Diarrhea, ";
                    }
                    }

                    // replace the trailing ", " with a full stop
                    if(prepareMessage != null && prepareMessage != "" && prepareMessage.length() > 3){
                        // The shortest symptom entry, "Cough, ", has seven characters, so any
                        // non-empty list passes the length check. Dropping two characters removes
                        // the final ", ".
                        prepareMessage = prepareMessage.substring(0, prepareMessage.length()-2)+ ".";
                    }else{
                        prepareMessage = "";
                    }

                    if (temprature != null && !temprature.equals("")) {
                        // Double.parseDouble returns NaN for the text "NaN". In that case the
                        // symptom list is passed into the health template.
                        if (!Double.isNaN(Double.parseDouble(temprature))) {
                            double v = Double.parseDouble(temprature);
                            // The threshold here is 50, as in the medicine case. A reading
                            // of 38 gets the celcious_symbl suffix and 101 gets the
                            // firnheight_symbl suffix. The raw temprature text is shown unchanged
                            // before the symbol.
                            if (Double.compare(v, 50) < 0) {
                                viewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.celcious_symbl) + " \n" + mFirstName + " has "+ prepareMessage);
                            } else {
                                viewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.firnheight_symbl) + " \n" + mFirstName + " has " +prepareMessage);
                            }
                        } else {
                            viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_health, mFirstName + " has " +prepareMessage));
                        }
                    } else {
                        // Without a temperature, the symptom sentence fills the static health
                        // template on its own. With no symptoms at all, it reads "<first name> has
                        // " followed by nothing.
                        viewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_health, mFirstName + " has " +prepareMessage));
                    }

                    viewHolder.mTvStatus.setVisibility(View.VISIBLE);
                    showMessage(viewHolder);
                    showEndTime(viewHolder);

                    viewHolder.mTvTime.setText(mTime);
                    viewHolder.mTvQuantity.setVisibility(View.GONE);
                    viewHolder.mTvEndTime.setVisibility(View.GONE);
                    viewHolder.mTvEndMessage.setVisibility(View.GONE);
                    viewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                    break;

            // An unrecognised type returns before the attachment section. Only the reset views and
            // the two button listeners are updated for such a row.
            default:
                return;
        }

        // Attachments are considered only when at least one URL exists. Without one, the else
        // branch at the end hides every media view.
        if (mUrl != null && !mUrl.isEmpty() && mUrl.size() > 0) {
            viewHolder.mImageContainer.setVisibility(View.VISIBLE);
            viewHolder.fileNamesView.setVisibility(View.GONE);
            switch (mFileType) {
                case Constants.FILE_TYPE_VIDEO:
                    // A video is shown only when a thumbnail path exists. Without one, the code
                    // below hides every media view even though URLs exist.
                    if (mThumbnailPath != null && !mThumbnailPath.isEmpty()) {

                        viewHolder.mImageContainer.setVisibility(View.VISIBLE);
                        viewHolder.fileNamesView.setVisibility(View.GONE);
                        viewHolder.mImagePlayIcon.setVisibility(View.VISIBLE);
                        viewHolder.mImageView.setVisibility(View.VISIBLE);

                        mImageLoader.displayImage(mThumbnailPath, viewHolder.mImageView);
                        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Playback is refused offline with an alert. Online, only the
                                // first URL is passed to the player under the key
                                // "bundle_key_video_url".
                                if (!ConnectivityReceiver.isConnected(mContext) && mContext != null) {

                                    final Alert alert = new Alert(mContext, mContext.getString(R.string.interent_not_available));
                                    alert.show();
                                    return;
                                }

                                Intent intent = new Intent(mContext, VideoPlayActivity.class);
                                intent.putExtra("bundle_key_video_url", mUrl.get(0));
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    }
                    viewHolder.mImagePlayIcon.setVisibility(View.GONE);
                    viewHolder.mImageView.setVisibility(View.GONE);
                    viewHolder.mImageContainer.setVisibility(View.GONE);
                    viewHolder.fileNamesView.setVisibility(View.GONE);
                    break;
                case Constants.FILE_TYPE_IMAGE:
                    viewHolder.mImageContainer.setVisibility(View.VISIBLE);
                    viewHolder.fileNamesView.setVisibility(View.GONE);
                    viewHolder.mImagePlayIcon.setVisibility(View.GONE);
                    viewHolder.mImageView.setVisibility(View.VISIBLE);

                    // Only the first URL is loaded as the preview, but tapping it passes the whole
                    // URL list to the fullscreen screen.
                    mImageLoader.displayImage(mUrl.get(0), viewHolder.mImageView);
                    viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!ConnectivityReceiver.isConnected(mContext) && mContext != null) {
                                Alert alert = new Alert(mContext, mContext.getString(R.string.interent_not_available));
                                alert.show();
                                return;
                            }
                            Intent intent = new Intent(mContext, FullscreenActivityNew.class);
                            intent.putStringArrayListExtra("bundle_key_img_url", mUrl);
                            mContext.startActivity(intent);

                        }
                    });

                    break;
                default: // other files are listed by name
                    viewHolder.mImagePlayIcon.setVisibility(View.GONE);
                    viewHolder.mImageView.setVisibility(View.GONE);
                    viewHolder.mImageContainer.setVisibility(View.GONE);
                    viewHolder.fileNamesView.setVisibility(View.VISIBLE);
                    // A new horizontal layout manager is set on every bind, because the recycled
                    // RecyclerView may still hold another row's setup.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    viewHolder.fileNamesView.setLayoutManager(mLayoutManager);


                    viewHolder.fileNamesView.setItemAnimator(new DefaultItemAnimator());

                    // The adapter lists mFileNames, but a tap also reads mUrl at the same
                    // position, so mUrl must have at least as many entries as mFileNames.
                    horizontalFilesListAdapter = new HorizontalFilesListAdapter(mFileNames);
                    viewHolder.fileNamesView.setAdapter(horizontalFilesListAdapter);

                    horizontalFilesListAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
                        @Override
                        public void onItemClick(String item, int position) {
                            // The bundle carries the file name, the file URL and a "Notes" flag.
                            // The static callback then opens WebViewFragment with that bundle.
                            Bundle bundle = new Bundle();
                            bundle.putString("bundle_key_student_name", mFileNames.get(position));
                            bundle.putString("FileUrl", mUrl.get(position));
                            bundle.putString("Notes", "true");
                            mOnFragmentInteraction.onFragment(bundle, WebViewFragment.TAG);
                        }
                    });
                    break;
            }
        } else {
            viewHolder.mImagePlayIcon.setVisibility(View.GONE);
            viewHolder.mImageView.setVisibility(View.GONE);
            viewHolder.mImageContainer.setVisibility(View.GONE);
            viewHolder.fileNamesView.setVisibility(View.GONE);
        }

    }

    /**
     * Must be called before the user can confirm a deletion, because onOk calls this listener
     * without a null check.
     */
    public void setActivityDeleteListener(OnActivityDelete onActivityDelete) {
        this.mOnActivityDelete = onActivityDelete;
    }


    /**
     * Must be called before an edit is saved, because the dialog callback forwards to this
     * listener without a null check.
     */
    public void setActivityEditListener(OnActivityEdit onActivityEdit) {
        this.activityEdit = onActivityEdit;
    }

    /**
     * Shows the formatted end time when it is non-empty and hides the view otherwise. A record
     * missing its update date or end time therefore shows no end time.
     */
    private void showEndTime(final StudentActivitiesTeacherViewHolderFactory.AnnouncementViewHolder holder) {

        if (mEndTime != null && !mEndTime.isEmpty()) {
            holder.mTvEndTime.setVisibility(View.VISIBLE);
            holder.mTvEndTime.setText(mEndTime);
        } else {
            holder.mTvEndTime.setVisibility(View.GONE);
        }
    }
}
