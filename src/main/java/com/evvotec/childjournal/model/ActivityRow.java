/*
 * Turns one StuActivity record into a row for the child's activity feed and draws that row into a
 * recycled RecyclerView holder. The constructor copies and formats every field the row needs up
 * front, so binding reads only local state. onBindViewHolder first hides the optional views, then
 * fills the text for the activity type, then shows any attachment as a video thumbnail, an image
 * or a horizontal list of file names. Taps open a player, a fullscreen viewer or a web view
 * through the shared OnFragmentInteraction. Storage permission and file downloads are handled
 * separately through downloadAndShowInvoice and onRequestPermissionsResult.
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
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.FullscreenActivityNew;
import com.evvotec.childjournal.controllers.home.activities.VideoPlayActivity;
import com.evvotec.childjournal.controllers.home.adapters.HorizontalFilesListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.StudentActivitiesViewHolderFactory;
import com.evvotec.childjournal.controllers.home.fragments.WebViewFragment;
import com.evvotec.childjournal.model.activities.OtherSymptoms;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Every row reports the same item view type, so all activity kinds share one holder layout. The
 * per-kind differences come only from which views bind shows or hides.
 */
public class ActivityRow implements RowType, ActivityCompat.OnRequestPermissionsResultCallback {

    private String mMessage;
    private String mEndMessage;
    /**
     * Formatted local end time built from the update date and end time, or null when either part
     * is missing.
     */
    private String mEndTime;
    private ImageLoader mImageLoader;
    /**
     * mTime and mEndTime hold display-ready strings; mDateAdded and mDateUpdated come from the
     * millisecond timestamps and are filled only when those are non-null.
     */
    private String mTime, mDateAdded, mDateUpdated, mFirstName;
    /**
     * Attachment URLs; the file-list tap handler indexes this list and mFileNames by the same
     * position, so the two are expected to line up.
     */
    private ArrayList<String> mUrl;
    private ArrayList<String> mFileNames;
    private String mThumbnailPath;
    private Context mContext;
    private int mFileType;
    /**
     * Static, so it is shared by every row, and each new row replaces it with its own context;
     * taps on any row go to the most recently built row's context.
     */
    public static OnFragmentInteraction mOnFragmentInteraction;
    private String mActivityType;
    /**
     * Status 1 marks a finished check-in or nap, which adds the check-out or wake-up line during
     * binding.
     */
    private int mStatus;
    /**
     * Kept whole so getItemData can return the source record.
     */
    private StuActivity mStuActivity;
    private String mPeePottyType;
    private String mMealType;
    private String mMoodType;
    private String mMealQuantity;
    private String learningName;
    private String temprature;
    private String milestone;
    private OtherSymptoms otherSymptoms;
    /**
     * Recreated on each bind that falls into the file-list attachment branch.
     */
    private HorizontalFilesListAdapter horizontalFilesListAdapter;

    /**
     * The context must implement OnFragmentInteraction, or the cast below throws
     * ClassCastException. The file-download path further needs it to be an AppCompatActivity.
     */
    public ActivityRow(Context mContext, String firstName, StuActivity stuActivity) {

        // Assigned before anything else, so the static listener points at this context even if a
        // later step throws.
        mOnFragmentInteraction = (OnFragmentInteraction) mContext;

        // The date and time are joined with a space to match the "MM/dd/yyyy HH:mm:ss" input
        // pattern; if either part is null, mTime stays null and the time view gets null text.
        if (stuActivity.getDateAdded() != null && stuActivity.getStartTime() != null) {
            mTime = Utils.convertDateTimeToLocal(stuActivity.getDateAdded() + " " + stuActivity.getStartTime(),
                    "MM/dd/yyyy HH:mm:ss", "MMM dd, yyy hh:mm a");
        }
        mMessage = stuActivity.getMessage();
        mActivityType = stuActivity.getActivityType();

        mEndMessage = stuActivity.getEndMessage();

        if (stuActivity.getDateUpdated() != null && stuActivity.getEndTime() != null) {
            mEndTime = Utils.convertDateTimeToLocal(stuActivity.getDateUpdated() + " " + stuActivity.getEndTime(),
                    "MM/dd/yyyy HH:mm:ss", "MMM dd, yyy hh:mm a");
        }
        mStatus = stuActivity.getCurrentStatus();
        mUrl = stuActivity.getFileUrl();
        mFileNames = stuActivity.getFileExtension();
        mFileType = stuActivity.getFileType();
        mThumbnailPath = stuActivity.getThumbnailUrl();
        this.mContext = mContext;
        // The timestamp fields are boxed and may be null, in which case the matching date string
        // stays null.
        if (stuActivity.getAddedDateInMillis() != null) {
            mDateAdded = Utils.convertMillisToLocalDate(stuActivity.getAddedDateInMillis());
        }
        if (stuActivity.getUpdatedDateInMillis() != null) {
            mDateUpdated = Utils.convertMillisToLocalDate(stuActivity.getUpdatedDateInMillis());
        }
        mFirstName = firstName;
        mPeePottyType = stuActivity.getPeePottyType();
        mMealType = stuActivity.getMealType();
        mMoodType = stuActivity.getMoodType();
        mMealQuantity = stuActivity.getMealQuantity();
        learningName = stuActivity.getLearningName();
        if (stuActivity.getTemperature() != null)
            temprature = stuActivity.getTemperature();
        if (stuActivity.getMilestones() != null)
            milestone = stuActivity.getMilestones();
        if (stuActivity.getOtherSymptoms() != null)
            otherSymptoms = stuActivity.getOtherSymptoms();
        mStuActivity = stuActivity;
        // The image loader comes from the application singleton, so every row shares one loader
        // and its cache.
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
    }

    // Maps the activity type name to the view type used when binding
    private int getActivityType(Context mContext, String activityType) {
        // Checks run in order and ignore case. Nap, food, notes and incident compare against
        // string resources, so they follow the app's strings; the rest compare against fixed
        // literals. activityType must be non-null, since equalsIgnoreCase is called on it.
        if (activityType.equalsIgnoreCase(mContext.getString(R.string.activity_title_nap))) {
            return Constants.ACTIVITY_TYPE_NAP;
        } else if (activityType.equalsIgnoreCase(mContext.getString(R.string.activity_title_food))) {
            return Constants.ACTIVITY_TYPE_FOOD;
        } else if (activityType.equalsIgnoreCase("PeePotty")) {
            return Constants.ACTIVITY_TYPE_PEE_POTTY;
        } else if (activityType.equalsIgnoreCase(mContext.getString(R.string.activity_title_notes))) {
            return Constants.ACTIVITY_TYPE_NOTES;
        } else if (activityType.equalsIgnoreCase("CheckInOut")) {
            return Constants.ACTIVITY_TYPE_CHECK_IN_OUT;
        } else if (activityType.equalsIgnoreCase(mContext.getString(R.string.activity_title_incident))) {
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
            // "Absent" maps to the bare value 10, which onBindViewHolder matches with its own case
            // 10.
            return 10;
        } else if (activityType.equalsIgnoreCase("Learning")) {
            return Constants.ACTIVITY_TYPE_LEARNING;
        } else if (activityType.equalsIgnoreCase("Observation")) {
            return Constants.ACTIVITY_TYPE_OBSERVATION;
        }
        // Unmatched types give -1, which hits the default branch in onBindViewHolder and ends
        // binding early.
        return -1;
    }

    /**
     * Shows the end time only when the formatted value is non-empty; otherwise the view is hidden,
     * so a recycled holder never keeps an old time.
     */
    private void showEndTime(final StudentActivitiesViewHolderFactory.AnnouncementViewHolder mViewHolder) {
        if (mEndTime != null && !mEndTime.isEmpty()) {
            mViewHolder.mTvEndTime.setVisibility(View.VISIBLE);
            mViewHolder.mTvEndTime.setText(mEndTime);
        } else {
            mViewHolder.mTvEndTime.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the free-text message the same way. Cases that call this after setting
     * mTvMessage themselves end with this method's choice.
     */
    private void showMessage(final StudentActivitiesViewHolderFactory.AnnouncementViewHolder mViewHolder) {
        if (mMessage != null && !mMessage.isEmpty()) {
            mViewHolder.mTvMessage.setVisibility(View.VISIBLE);
            mViewHolder.mTvMessage.setText(mMessage);
        } else {
            mViewHolder.mTvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Both the permission request and the offline check return without downloading. Once
     * permission is granted, the download is not resumed and has to be started again.
     */
    protected void downloadAndShowInvoice(String fileName, String url) {

        // The request code passed here is the one onRequestPermissionsResult matches to show its
        // toast.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity) mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    49374);
            return;
        }

        // mContext is used just above without a null check, so in practice this guard only decides
        // connectivity.
        if (mContext != null && !ConnectivityReceiver.isConnected(mContext)) {
            new Alert(mContext, "Internet connection not available.").show();
            return;
        }

        // The file type is taken from the URL text, with 0 for anything else. "a/report.pdf" gives
        // 2; "a/sheet.xlsx" also contains ".xls" and gives 3.
        int fileType = 0;

        if (url.contains(".pdf")) {
            fileType = 2;
        } else if (url.contains(".xls")) {
            fileType = 3;
        }

        // FileDownloader runs the download asynchronously through execute. Here only the failure
        // callback acts, by showing its message in an alert.
        new FileDownloader(url, fileName, mContext, fileType, new FileDownloader.OnDoneListener() {
            @Override
            public void onSuccess(File file) {

            }

            @Override
            public void onFailure(String msg) {
                // The null check matters because the callback can arrive after the row's context
                // is gone.
                if (mContext != null) new Alert(mContext, msg).show();
            }
        }).execute();
    }

    @Override
    public int getItemViewType() {
        // The constant comes from RowType and is the same for every activity.
        return ITEM_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder is always cast to AnnouncementViewHolder, so the adapter must build that
        // holder for ITEM_ROW_TYPE.
        StudentActivitiesViewHolderFactory.AnnouncementViewHolder mViewHolder = (StudentActivitiesViewHolderFactory.AnnouncementViewHolder) holder;
        // Holders are recycled, so every optional view is hidden first; each case then turns on
        // only what its activity uses.
        mViewHolder.mImagePlayIcon.setVisibility(View.GONE);
        mViewHolder.mImageView.setVisibility(View.GONE);
        mViewHolder.mImageContainer.setVisibility(View.GONE);
        mViewHolder.mTvEndTime.setVisibility(View.GONE);
        mViewHolder.mTvEndMessage.setVisibility(View.GONE);
        mViewHolder.mTvEndMessageByUser.setVisibility(View.GONE);

        // Each case sets the title, icon, status line, time and message for one activity kind. The
        // default case returns before the attachment block.
        switch (getActivityType(mContext, mActivityType)) {
            case Constants.ACTIVITY_TYPE_INCIDENT:
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_incident_80dp);
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_incident, mFirstName));
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(mViewHolder);
                mViewHolder.mTvTime.setText(mTime);
                break;
            case Constants.ACTIVITY_TYPE_CHECK_IN_OUT:
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_checkin_out);
                mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_check_in, mFirstName));
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                mViewHolder.mTvTime.setText(mTime);
                mViewHolder.mTvMessage.setVisibility(View.GONE);
                showMessage(mViewHolder);

                mViewHolder.mTvEndMessage.setVisibility(View.GONE);
                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                mViewHolder.mTvEndMessageByUser.setVisibility(View.GONE);

                // Only a completed check-in (status 1) adds the check-out line, its time and the
                // optional closing note from the user.
                if (mStatus == 1) {
                    mViewHolder.mTvEndMessage.setVisibility(View.VISIBLE);
                    mViewHolder.mTvEndMessage.setText(mContext.getString(R.string.static_message_check_out, mFirstName));
                    showEndTime(mViewHolder);

                    if (mEndMessage != null && !mEndMessage.isEmpty()) {
                        mViewHolder.mTvEndMessageByUser.setText(mEndMessage);
                        mViewHolder.mTvEndMessageByUser.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case Constants.ACTIVITY_TYPE_FOOD:
                // The end time set here is hidden again at the end of this case, so food rows
                // never show an end time.
                showEndTime(mViewHolder);
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_food);

                // The status line is the "type" label, a space and the meal type; a null meal type
                // shows as the text "null".
                mViewHolder.mTvStatus.setText(mContext.getString(R.string.type_) + " " + this.mMealType);
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);

                // The quantity line appears only for a non-empty quantity and stays hidden from
                // the line above otherwise.
                if (this.mMealQuantity != null && !this.mMealQuantity.isEmpty()) {
                    mViewHolder.mTvQuantity.setText(mContext.getString(R.string.quantity_) + " " + mMealQuantity);
                    mViewHolder.mTvQuantity.setVisibility(View.VISIBLE);
                }
                mViewHolder.mTvTime.setText(mTime);
                // Food prefixes the message with the "items" label instead of calling showMessage,
                // so a message "rice" shows as the label, a space and "rice".
                if (mMessage != null && !mMessage.isEmpty()) {
                    mViewHolder.mTvMessage.setVisibility(View.VISIBLE);
                    if (mContext != null)
                        mViewHolder.mTvMessage.setText(mContext.getString(R.string.items_) + " " + mMessage);
                } else {
                    mViewHolder.mTvMessage.setVisibility(View.GONE);
                }
                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                break;
            case Constants.ACTIVITY_TYPE_MEDICINE:
                mViewHolder.mTvStudName.setText(R.string.medicine_activity_type);
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_went_out);
                if (temprature != null && !temprature.equals("")) {
                    // Readings below 50 get the Celsius symbol and the rest get Fahrenheit, so
                    // 38.5 shows as Celsius and 101 as Fahrenheit. temprature must parse as a
                    // double, or parseDouble throws NumberFormatException.
                    int n = Double.compare(Double.parseDouble(temprature), 50.00);
                    if (n < 0) {
                        mViewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.celcious_symbl));
                    } else {
                        mViewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.firnheight_symbl));
                    }
                } else {
                    mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_medicne, mFirstName));
                }
                // As in the food case, showEndTime is followed by an explicit GONE, so medicine
                // rows never show the end time.
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                showMessage(mViewHolder);
                showEndTime(mViewHolder);
                mViewHolder.mTvTime.setText(mTime);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                break;
            case Constants.ACTIVITY_TYPE_NAP:
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_nap);
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);

                mViewHolder.mTvTime.setVisibility(View.VISIBLE);

                mViewHolder.mTvStatus.setText(mContext.getString(R.string.nap_start_message, mFirstName));
                mViewHolder.mTvTime.setText(mTime);

                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                mViewHolder.mTvEndMessage.setVisibility(View.GONE);
                mViewHolder.mTvEndMessageByUser.setVisibility(View.GONE);

                // A finished nap (status 1) adds the stop line and its end time under the start
                // line.
                if (mStatus == 1) {
                    mViewHolder.mTvEndMessage.setVisibility(View.VISIBLE);
                    mViewHolder.mTvEndMessage.setText(mContext.getString(R.string.nap_stop_message, mFirstName));
                    showEndTime(mViewHolder);
                }
                showMessage(mViewHolder);
                break;
            case Constants.ACTIVITY_TYPE_PEE_POTTY:
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mContext.getString(R.string.pee_potty_text)));
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_pee_potty);
                // The stored pee/potty type is shown as the status line as it is, with no
                // template.
                mViewHolder.mTvStatus.setText(this.mPeePottyType);
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                mViewHolder.mTvTime.setText(mTime);
                showMessage(mViewHolder);

                break;
            case Constants.ACTIVITY_TYPE_NOTES:
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_notes);
                mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_notes, mFirstName));
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                mViewHolder.mTvTime.setText(mTime);

                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                mViewHolder.mTvEndMessage.setVisibility(View.GONE);
                mViewHolder.mTvEndMessageByUser.setVisibility(View.GONE);
                showMessage(mViewHolder);
                break;

            case Constants.ACTIVITY_TYPE_CUSTOM:
                // Video rows use the custom-video title and message. All other file types count
                // the URLs to pick the singular or plural photo wording.
                if (this.mFileType == Constants.FILE_TYPE_VIDEO) {
                    mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mContext.getString(R.string.activity_title_custom)));
                    mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_custom_video, mFirstName));
                } else {
                    if (this.mUrl != null && !mUrl.isEmpty()) {
                        if (this.mUrl.size() == 1) {
                            mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_custom_photo, mFirstName));
                        } else {
                            // With three URLs, the status is "3", a space and the plural photo
                            // message filled with the child's first name.
                            mViewHolder.mTvStatus.setText(this.mUrl.size() + " " + mContext.getString(R.string.static_message_custom_photos, mFirstName));
                        }
                    } else {
                        // Clears the status so a recycled holder never shows another row's photo
                        // text.
                        mViewHolder.mTvStatus.setText("");
                    }
                    mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mContext.getString(R.string.activity_title_custom_photo)));
                }

                mViewHolder.mIvChild.setImageResource(R.drawable.ic_custom);
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(mViewHolder);
                mViewHolder.mTvTime.setText(mTime);
                break;
            case Constants.ACTIVITY_TYPE_MOOD:
                mViewHolder.mIvChild.setImageResource(R.drawable.child_mood);
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));

                // Built by plain concatenation rather than a string resource, so mood type "Happy"
                // gives the first name followed by " In Happy Mood.".
                mViewHolder.mTvStatus.setText(mFirstName + " In " + mMoodType + " Mood.");
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(mViewHolder);
                mViewHolder.mTvTime.setText(mTime);

                break;
            case 10: // marked absent
                mViewHolder.mTvStudName.setText(mContext.getString(R.string.activity_type, mActivityType));
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_mark_absent_new);
                mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_absent, mFirstName));
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                mViewHolder.mTvTime.setText(mTime);
                // Set visible first, but showMessage right after hides it again when there is no
                // message.
                mViewHolder.mTvMessage.setVisibility(View.VISIBLE);

                showMessage(mViewHolder);

                mViewHolder.mTvEndMessage.setVisibility(View.GONE);
                mViewHolder.mTvEndTime.setVisibility(View.GONE);

                break;
            case Constants.ACTIVITY_TYPE_LEARNING:
                mViewHolder.mTvStudName.setText(R.string.learning_activity_type);
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_learning);
                // Learning and observation show their stored name or milestone as the status and,
                // like medicine, hide the end time after showEndTime.
                mViewHolder.mTvStatus.setText(learningName);
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(mViewHolder);
                showEndTime(mViewHolder);
                mViewHolder.mTvTime.setText(mTime);
                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                break;
            case Constants.ACTIVITY_TYPE_OBSERVATION:
                mViewHolder.mTvStudName.setText(R.string.observation_activity_type);
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_observation);
                mViewHolder.mTvStatus.setText(milestone);
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                showMessage(mViewHolder);
                showEndTime(mViewHolder);
                mViewHolder.mTvTime.setText(mTime);
                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                break;
            case Constants.ACTIVITY_TYPE_HEALTH:
                mViewHolder.mTvStudName.setText(R.string.health_activity_type);
                mViewHolder.mIvChild.setImageResource(R.drawable.ic_health);
                // Each true symptom flag adds its label and ", ". A null otherSymptoms leaves str
                // empty, and the sentence then ends after "has ".
                String str = "";
                if (otherSymptoms != null && otherSymptoms.isChills()) {
                    str += "Chills, ";
                }
                if (otherSymptoms != null && otherSymptoms.isCough()) {
                    str += "Cough, ";
                }
                if (otherSymptoms != null && otherSymptoms.isSore_Throat()) {
                    str += "Sore Throat, ";
                }
                if (otherSymptoms != null && otherSymptoms.isTiredness()) {
                    str += "Tiredness, ";
                }
                if (otherSymptoms != null && otherSymptoms.isShortness_Of_Breath()) {
                    str += "Shortness Of Breath, ";
                }
                if (otherSymptoms != null && otherSymptoms.isHeadache()) {
                    str += "Headache, ";
                }
                if (otherSymptoms != null && otherSymptoms.isCongestions_Or_Runny_Nose()) {
                    str += "Congestions Or Runny Nose, ";
                }
                if (otherSymptoms != null && otherSymptoms.isNausea_Or_Vomiting()) {
                    str += "Nausea Or Vomiting, ";
                }
                if (otherSymptoms != null && otherSymptoms.isDiarrhea()) {
                    str += "Diarrhea, ";
                }
                String mStr = "";
                // Drops the trailing ", " and adds a period; "Chills, Cough, " becomes "Chills,
                // Cough.". A single symptom such as "Cough, " (7 chars) passes the length test and
                // becomes "Cough.".
                if (str != null && str != "" && str.length() > 3) {
                    str = str.substring(0, str.length() - 2);
                    mStr = str + ".";
                }
                if (temprature != null && !temprature.equals("")) {
                    // A stored "NaN" parses to NaN, and in that case the symptom sentence is
                    // passed into the health template.
                    if (!Double.isNaN(Double.parseDouble(temprature))) {
                        // Readings below 50 get the Celsius symbol and the rest get Fahrenheit, so
                        // 37.8 shows as Celsius and 100.4 as Fahrenheit, as in the medicine case.
                        int n = Double.compare(Double.parseDouble(temprature), 50.00);
                        if (n < 0) {
                            mViewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.celcious_symbl) + " \n" + mFirstName + " has " + mStr);
                        } else {
                            mViewHolder.mTvStatus.setText(mFirstName + " " + mContext.getString(R.string.Temperature_) + " " + temprature + mContext.getString(R.string.firnheight_symbl) + " \n" + mFirstName + " has " + mStr);
                        }
                    } else {
                        mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_health, mFirstName + " has " + mStr));
                    }
                } else {
                    // With no temperature, the symptom sentence is passed into the health template
                    // alone.
                    mViewHolder.mTvStatus.setText(mContext.getString(R.string.static_message_health, mFirstName + " has " + mStr));
                }
                mViewHolder.mTvStatus.setVisibility(View.VISIBLE);
                showMessage(mViewHolder);
                showEndTime(mViewHolder);
                mViewHolder.mTvTime.setText(mTime);
                mViewHolder.mTvQuantity.setVisibility(View.GONE);
                mViewHolder.mTvEndTime.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        // Runs for every matched activity type. Any URL makes the media area visible first, and
        // the file type then decides which media view is shown.
        if (mUrl != null && !mUrl.isEmpty() && mUrl.size() > 0) {
            mViewHolder.mImageContainer.setVisibility(View.VISIBLE);
            switch (mFileType) {
                case Constants.FILE_TYPE_VIDEO:
                    // A video is previewed only when it has a thumbnail; without one, the code
                    // falls through to the lines that hide the whole media area.
                    if (mThumbnailPath != null && !mThumbnailPath.isEmpty()) {
                        mViewHolder.mImageContainer.setVisibility(View.VISIBLE);
                        mViewHolder.fileNamesView.setVisibility(View.GONE);
                        mViewHolder.mImagePlayIcon.setVisibility(View.VISIBLE);
                        mViewHolder.mImageView.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(mThumbnailPath, mViewHolder.mImageView);
                        mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ConnectivityReceiver.isConnected(mContext)) {
                                    new Alert(mContext, mContext.getString(R.string.interent_not_available)).show();
                                    return;
                                }
                                Intent mIntent = new Intent(mContext, VideoPlayActivity.class);
                                // Only the first URL is played, even if the record holds several.
                                mIntent.putExtra("bundle_key_video_url", mUrl.get(0));
                                mContext.startActivity(mIntent);
                            }
                        });
                        break;
                    }
                    // Reached only for a video with no thumbnail, so nothing is drawn for it.
                    mViewHolder.mImagePlayIcon.setVisibility(View.GONE);
                    mViewHolder.mImageView.setVisibility(View.GONE);
                    mViewHolder.mImageContainer.setVisibility(View.GONE);
                    mViewHolder.fileNamesView.setVisibility(View.GONE);
                    break;
                case Constants.FILE_TYPE_IMAGE:
                    mViewHolder.mImageContainer.setVisibility(View.VISIBLE);
                    mViewHolder.fileNamesView.setVisibility(View.GONE);
                    mViewHolder.mImagePlayIcon.setVisibility(View.GONE);
                    mViewHolder.mImageView.setVisibility(View.VISIBLE);
                    // The first URL is the preview, and the full list goes to the fullscreen
                    // viewer on tap.
                    mImageLoader.displayImage(mUrl.get(0), mViewHolder.mImageView);
                    mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ConnectivityReceiver.isConnected(mContext)) {
                                new Alert(mContext, mContext.getString(R.string.interent_not_available)).show();
                                return;
                            }
                            Intent mIntent = new Intent(mContext, FullscreenActivityNew.class);
                            // The viewer gets the whole URL list, so it can show every image, not
                            // just the preview.
                            mIntent.putStringArrayListExtra("bundle_key_img_url", mUrl);
                            mContext.startActivity(mIntent);
                        }
                    });
                    break;
                default:
                    mViewHolder.mImagePlayIcon.setVisibility(View.GONE);
                    mViewHolder.mImageView.setVisibility(View.GONE);
                    mViewHolder.mImageContainer.setVisibility(View.GONE);
                    mViewHolder.fileNamesView.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    mViewHolder.fileNamesView.setLayoutManager(layoutManager);
                    mViewHolder.fileNamesView.setItemAnimator(new DefaultItemAnimator());

                    // Any other file type lists the file names in a horizontal RecyclerView; a new
                    // layout manager, animator and adapter are attached on each bind.
                    horizontalFilesListAdapter = new HorizontalFilesListAdapter(mFileNames);
                    mViewHolder.fileNamesView.setAdapter(horizontalFilesListAdapter);
                    horizontalFilesListAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
                        @Override
                        public void onItemClick(String item, int position) {
                            Bundle args = new Bundle();
                            // The tapped position reads both mFileNames and mUrl, so a URL list
                            // shorter than the name list throws IndexOutOfBoundsException. The web
                            // view is opened through the shared static listener.
                            args.putString("bundle_key_student_name", mFileNames.get(position));
                            args.putString("FileUrl", mUrl.get(position));
                            args.putString("Notes", "true");
                            mOnFragmentInteraction.onFragment(args, WebViewFragment.TAG);
                        }
                    });
                    break;
            }
        } else {
            mViewHolder.mImagePlayIcon.setVisibility(View.GONE);
            mViewHolder.mImageView.setVisibility(View.GONE);
            mViewHolder.mImageContainer.setVisibility(View.GONE);
            mViewHolder.fileNamesView.setVisibility(View.GONE);
        }

    }

    @Override
    public Object getItemData() {
        // Returns the original StuActivity rather than a copy of the formatted fields.
        return mStuActivity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled; any other code is ignored.
        switch (requestCode) {
            case 49374:
                // Only shows a toast with the result; a download that was blocked for permission
                // is not retried here.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, "Write Storage Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Write Storage Permission Not Granted!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
