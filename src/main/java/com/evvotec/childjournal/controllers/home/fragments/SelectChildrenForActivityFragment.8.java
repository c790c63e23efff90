package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.text.WordUtils;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment {
    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();
    private UserSession mUserSession;

    @BindView(R.id.ll_time)
    LinearLayout lltime;

    @BindView(R.id.txt_time_data)
    TextView mTxtTimeData;

    @BindView(R.id.edt_custom_message)
    EditText mEdtCustomMessage;
    IterableList<ImageModel> iterableListImages;

    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();

    private ToggleButton mToggleButton;
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    Calendar calendar = Calendar.getInstance();
    int mHour;
    int mMinute;

    private Uri mFilePath;

    private String selectedTime = "";
    private String selectedDate = "";

    private int mActivityType;
    private int mActivityAction;

    private AlertDialogHandler mAlertDialogHandler;

    private void setSelectAllLook() {
        // A checked toggle gets the filled select-all background with white text; an unchecked one
        // gets the white background with black text.
        if (mToggleButton.isChecked()) {
            mToggleButton.setBackgroundResource(R.drawable.round_button_select_all);
            mToggleButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mToggleButton.setBackgroundResource(R.drawable.round_button_white);
            mToggleButton.setTextColor(Color.parseColor("#000000"));
        }
    }

    private void setSeletTime(boolean flowValue) {
        if (flowValue) {
            lltime.setVisibility(View.VISIBLE);
            // Reads the calendar field, which was captured when the fragment was created, so the
            // default time is that moment and not the moment this method is called.
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            updateHoursMinutes(mHour, mMinute);
            mTxtTimeData.setOnClickListener(view -> {
                timePickerFrom(mHour, mMinute);
            });
        } else {
            lltime.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing when the fragment is detached, because the builder needs an activity context.
     */
    private void showAlert(String message) {
        if (getActivity() != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(message);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
    /**
     * Despite the name, this only returns a count and shows no dialog. Students count only when
     * the activity type is 5 and the action is 10 or 0; for any other combination, and for an
     * empty list, it returns 0.
     */
    private int showAlertDialogAllStudentAbsent() {
        int studentAbsentCounter = 0;

        for (int k = 0; k < mDisplayStudentsList.size(); k++) {
            Student stu = mDisplayStudentsList.get(k);
            if (mActivityType == 5) {
                if (mActivityAction == 10 || mActivityAction == 0) {
                    if (stu.isShowA()) {
                        studentAbsentCounter++;
                    }
                }
            }
        }
        return studentAbsentCounter;
    }

    /**
     * Hides the loader and clears the form before deciding which dialog to show.
     */
    private void showSuccessDialogCheckIn() {
        mLoadingUtils.hide();
        cleanUpReloadRv();
        mEdtCustomMessage.setText("");

        // Casts the host to HomeActivity, so this fragment must be hosted there. A non-empty
        // student id list gets the check-in dialog; otherwise only the generic posted alert is
        // shown.
        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {

            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Child Journal");
                builder.setMessage("Student Checked In.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A logged-in user with no parent code is sent to the kiosk screen behind
                        // the teacher PIN dialog; a user with a parent code just leaves this
                        // screen.
                        if (mUserSession.getLoggedUserData().getParentCode() == null) {
                            mAlertDialogHandler.showAlertOpenSpecificFragmentWithTeacherPinDialog(getActivity(), getString(R.string.activity_posted), KioskModeFragment.TAG);
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        } else {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }

    private void showSuccessDialogCheckOut() {
        mLoadingUtils.hide();
        cleanUpReloadRv();
        mEdtCustomMessage.setText("");

        // Same flow as check-in; only the dialog message differs.
        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {

            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Child Journal");
                builder.setMessage("Student Checked Out.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (mUserSession.getLoggedUserData().getParentCode() == null) {
                            mAlertDialogHandler.showAlertOpenSpecificFragmentWithTeacherPinDialog(getActivity(), getString(R.string.activity_posted), KioskModeFragment.TAG);
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        } else {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }
    private void show_Alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Child Journal");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pops two back-stack entries, so the user returns past the screen that opened
                // this one.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Not cancelable, so the double pop only happens through the Ok button.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    /**
     * Names are run through capitalizeFully before comparing, so "aNNA" and "Anna" both become
     * "Anna" and sort the same way.
     */
    private void sortListAlphabetically(ArrayList<Student> list) {
        Collections.sort(list, new Comparator<Student>() {
            @Override
            public int compare(Student s1, Student s2) {
                return WordUtils.capitalizeFully(getFirstNameDecrypt(s1.getFirst_name())).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(s2.getFirst_name())));
            }
        });
    }
    private void syncMediaFiles(ArrayList<Image> mImage) {
        ArrayList<ImageModel> mImageList = new ArrayList<>();
        // Removes every model whose image URI string matches one of the given paths, ignoring
        // case. Matches are collected first and removed afterwards, so the list is not changed
        // while it is being looped over.
        for (int i = 0; i < mImage.size(); i++) {
            Image image = mImage.get(i);
            for (int j = 0; j < mImageVideoModelArrayList.size(); j++) {
                ImageModel imageModel = mImageVideoModelArrayList.get(j);

                if (imageModel.getImage() != null && imageModel.getImage().toString().equalsIgnoreCase(image.getPath())) {
                    mImageList.add(imageModel);
                }
            }
        }
        mImageVideoModelArrayList.removeAll(mImageList);
    }

    private void timePickerFrom(int hour, int minute) {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                updateHoursMinutes(hourOfDay, minute);
            }
        }, hour, minute, false).show();
    }

    private void updateHoursMinutes(int hourOfDay, int minute) {
        // Zero-pads both fields before the AM/PM conversion, e.g. hour 9 and minute 5 become
        // "09:05".
        String dateString = String.format("%02d:%02d", hourOfDay, minute);

        String time = Utils.converttimeToAmPm(dateString);

        mTxtTimeData.setText(time);

        /* ------------for local date time initialize----------------- */
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.getTimeInMillis();

        // The pattern has exactly one space, so the split gives the MM/dd/yyyy part at index 0 and
        // the HH:mm:ss part at index 1.
        String localDateTime = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", mCalendar.getTimeInMillis());
        String localTime = localDateTime.split(" ")[1];
        String localDate = localDateTime.split(" ")[0];

        selectedTime = localTime;
        selectedDate = localDate;

        // Stored so that the next time the picker opens, it starts at the last chosen time.
        mHour = hourOfDay;
        mMinute = minute;
    }

    /**
     * Drives the image uploads one at a time: each finished upload(Uri) calls back here, so images
     * go up in iterator order and never in parallel. Notes are saved only once the iterator is
     * exhausted, and only if at least one download URL was collected; if every upload failed,
     * nothing is saved.
     */
    private void updateRoomToAddTeacherIterable() {
        if (iterableListImages.hasNext()) {
            ImageModel imageModel = iterableListImages.next();
            Uri uri = imageModel.getImage();
            upload(uri);
        } else {
            if (downloadUriArrayList.size() > 0)
                saveNotesData();
        }
    }

    /**
     * Uploads a parent's signature image under a sign-in or sign-out folder grouped by the current
     * month, then records the check-in or check-out with the signature's download URL.
     */
    private void upload(long calendarTime, Parent parent, DocumentReference mStuRefColl, Task<Void> voidTask, Uri signatureUri, StuActivity mStuActivity) {
        // The connectivity check runs only while the fragment is attached to an activity.
        if (getActivity() != null) {
            if (!ConnectivityReceiver.isConnected(getActivity())) {
                new Alert(getActivity(), getString(R.string.interent_not_available)).show();
                return;
            }
        }
        String photoPath = "";

        AppLogger.Logger.error("current Date.... ", Utils.convertStringToMonth(getCurrentMonth()));
        String currentRoom = Utils.convertStringToMonth(getCurrentMonth());
        // Only action 1 (sign-out) and action 0 (sign-in) produce a storage path. Any other action
        // leaves photoPath empty and is handled below.
        if (mActivityAction == 1) {
            // The object name ends in epoch seconds, e.g. 1234567 ms gives 1234, so two signatures
            // from the same parent within one second map to the same name.
            photoPath = "daycare_signatures/" + mUserSession.getLoggedUserData().getDaycareCode() + "/signout/" + currentRoom + "/" + parent.getUser_id() + "_" + System.currentTimeMillis() / 1000;
        }
        if (mActivityAction == 0) {
            photoPath = "daycare_signatures/" + mUserSession.getLoggedUserData().getDaycareCode() + "/signin/" + currentRoom + "/" + parent.getUser_id() + "_" + System.currentTimeMillis() / 1000;
        }


        if (photoPath.isEmpty()) {
            AppLogger.Logger.error(TAG, "photoPath is EMPTY because of unknown user type.");
            if (getActivity() != null) {
                new Alert(getActivity(), "Something went wrong. User type is undefined. Can not upload image.").show();
                return;
            }
        }


        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(photoPath);
        //noinspection VisibleForTests
        StorageTask mUploadTask = ref.putFile(signatureUri);
        mUploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                taskSnapshot.getBytesTransferred();
                taskSnapshot.getTotalByteCount();
            }
        });

        mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    // The download URL is written into the activity record, so the record is only
                    // created after the signature upload has finished.
                    if (mActivityAction == 1) {
                        Task<Void> queryCheckout = makeQueryCheckout(calendarTime, parent, mStuRefColl, voidTask, downloadUri.toString());
                        addChekoutActivity(queryCheckout);
                    }
                    if (mActivityAction == 0) {
                        addChckInActivity(mStuRefColl, mStuActivity, downloadUri.toString());
                    }


                } else {
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // 7 is the permission-denied code
                if (e instanceof FirebaseFirestoreException && ((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Uploads one queued image with a non-cancelable progress dialog, then hands control back to
     * updateRoomToAddTeacherIterable.
     */
    private void upload(Uri mImage) {

        if (internetNotAvailable()) return;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String fileName = getFileName();
        // Every image and file upload goes under the files/ folder, named by getFileName.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("files/" + fileName);
        //noinspection VisibleForTests
        StorageTask mUploadTask = ref.putFile(mImage);
        mUploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double bytes = taskSnapshot.getBytesTransferred();
                double total = taskSnapshot.getTotalByteCount();
                // Shown as a whole percentage, e.g. 512 of 2048 bytes gives 25.
                progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) (100 * bytes / total)));
            }
        });

        // The continuation always asks for the download URL, even after a failed upload, so the
        // completion listener below always runs and the upload chain keeps moving.
        mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    progressDialog.hide();
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.hide();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    // The generated file name is kept next to the URL so each uploaded image can
                    // be matched to its stored object.
                    DownloadedImageModel downloadedImageModel = new DownloadedImageModel();
                    downloadedImageModel.setImage(downloadUri.toString());
                    downloadedImageModel.setmImageName(fileName);
                    downloadUriArrayList.add(downloadedImageModel);
                } else {
                    if (getActivity() != null) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.upload_file_failed));
                    }
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }

                // Runs on both success and failure, so one failed image does not stop the rest of
                // the queue from uploading.
                updateRoomToAddTeacherIterable();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    private void uploadFile() {

        if (internetNotAvailable()) return;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String fileName = getFileName();
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("files/" + fileName);
        //noinspection VisibleForTests
        StorageTask mUploadTask = ref.putFile(mFilePath);
        mUploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double bytes = taskSnapshot.getBytesTransferred();
                double total = taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) (100 * bytes / total)));
            }
        });

        mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    progressDialog.hide();
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.hide();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    ArrayList<String> fileUrlArrayList = new ArrayList<>();
                    fileUrlArrayList.add(downloadUri.toString());
                } else {
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }
}
