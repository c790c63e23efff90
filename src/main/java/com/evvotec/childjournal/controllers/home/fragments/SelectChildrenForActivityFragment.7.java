package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ImagesListingHorizontalAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForActivitiesAdapter;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import java.util.ArrayList;
import java.util.HashMap;
import permissions.dispatcher.RuntimePermissions;

@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment {
    @BindView(R.id.rv_images_list)
    RecyclerView rv_images_list;
    @BindView(R.id.edt_custom_message)
    EditText mEdtCustomMessage;
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    SelectedChildrenForActivitiesAdapter mSelectedChildrenForActivitiesAdapter;
    DatabaseReference mStudActivityRef;
    DatabaseReference mStudTeachRef;
    /**
     * The selected children, keyed by student id. Every save loops over this map, one activity per
     * entry.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    /**
     * mFileType 2 keeps mFileExtension parallel to the thumbnails. Other types keep images
     * parallel instead.
     */
    private int mFileType, mActivityType, mActivityAction;
    private String mTeacherId = "";
    private LoadingUtils mLoadingUtils;
    /**
     * Holds the chosen pee/potty item. The select_pee_potty placeholder means nothing is chosen.
     */
    private String mSelectedItemPeePotty = "";
    private AlertDialogHandler mAlertDialogHandler;
    private ArrayList<Image> images = new ArrayList<>();
    private ImagesListingHorizontalAdapter mImagesListingHorizontalAdapter;
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private AesCbc mAesCbc;
    private RecyclerView rvCategoryList;
    private ArrayList<String> mFileExtension = new ArrayList<>();
    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();
    private ArrayList<String> StudentIdsList=null;
    boolean notesFlag = false;

    private void saveNotes() {
        if (internetNotAvailable()) {
            return;
        }
        Alert alertDialog;
        if (mEdtCustomMessage.getText().toString().isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.empty_notes_text));
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
        } else {
            StuActivity stuActivity = makeActivityModel("Notes", mEdtCustomMessage.getText().toString().trim(), "");
            Share share = stuActivity.getShare();
            // When the fragment is detached, the share check is skipped and the save goes ahead,
            // since no alert could be shown.
            if (share.withParents || share.withStaffAdmin || getActivity() == null) {
                mLoadingUtils.show();

                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("activity");
                // One StuActivity instance is reused for every selected child. The student id,
                // filters and activity id are overwritten on each pass before it is written.
                for (String key : mSelectedStudentsMap.keySet()) {
                    stuActivity.setStudentId(key);
                    // This reads getWhereFilter(), not the per-student value. Each child's filter
                    // is therefore the base filter plus "_" plus that child's key.
                    stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                    // For example, key "s1" and teacher "t9" give "s1_t9".
                    stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                    // push() makes a unique key locally, so an id is available before anything
                    // reaches the server.
                    DatabaseReference postID = myRef.push();
                    String id = postID.getKey();
                    if (id == null && getActivity() != null) {
                        alertDialog = new Alert(getActivity(), getString(R.string.something_went_wrong));
                        alertDialog.show();
                        return;
                    }
                    // Index flags go under the student id and under "studentId_teacherId". These
                    // are separate writes from the activity itself, so they can succeed or fail
                    // independently.
                    mStudActivityRef.child(key).child(id).setValue(true);
                    mStudTeachRef.child(key + "_" + mTeacherId).child(id).setValue(true);
                    stuActivity.setActivityId(id);
                    postID.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    });
                    // The notification goes out whether or not the write above succeeds.
                    callActivityNotificationApi(stuActivity.getMessage(), key, id, "Notes");
                }

                // The writes and notifications above are only queued, not awaited. The loader
                // hides and the form resets before any result arrives.
                mLoadingUtils.hide();
                cleanUpReloadRv();
                mEdtCustomMessage.setText("");
                getStudentsNotes();
                if (getActivity() != null) {
                    Alert alertDialog2 = new Alert(getActivity(), getString(R.string.notes_saved));
                    alertDialog2.show();
                }
                return;
            }
            alertDialog = new Alert(getActivity(), getString(R.string.share_with_validation_message));
        }
        alertDialog.show();
    }

    private void saveNotesFile(final ArrayList<String> selectedImages, final ArrayList<DownloadedImageModel> downloadedImageModelArrayList, final String isUploadAsAttachment) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
        } else {
            // The loader is hidden after the loop, not when the writes complete.
            mLoadingUtils.show();
            StuActivity stuActivity = makeActivityModel("Notes", mEdtCustomMessage.getText().toString().trim(), "");
            AesCbc mAesCbc = new AesCbc();

            for (String key : mSelectedStudentsMap.keySet()) {

                DocumentReference myRef = FirebaseFirestore.getInstance().collection("activity").document();
                stuActivity.setStudentId(key);
                stuActivity.setFileType(mFileType);
                ArrayList<String> fileUrl = new ArrayList<>();
                fileUrl.clear();
                // File URLs come from the downloadUriArrayList field. Every child gets the same
                // list.
                for (DownloadedImageModel imageModel : downloadUriArrayList) {
                    fileUrl.add(imageModel.getImage());
                }
                stuActivity.setFileUrl(fileUrl);
                // file type 2: the selected extensions are stored with the activity
                if (mFileType == 2) {
                    // selectedImages is stored as the extension list.
                    stuActivity.setFileExtension(selectedImages);
                }

                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);

                String databaseRef = myRef.getId();

                if (databaseRef == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    return;
                }

                // This local AesCbc shadows the field of the same name.
                String studName = mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name());
                studName += " " + mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name());
                // The notification text has the form "<first> <last> is reported in an Incident".
                studName += " is reported in an Incident";

                mStudActivityRef.child(key).child(databaseRef).setValue(true);
                mStudTeachRef.child(key + "_" + mTeacherId).child(databaseRef).setValue(true);
                stuActivity.setActivityId(databaseRef);

                myRef.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // This runs once for each document written, so several selected children
                        // trigger several calls.
                        getDayCareInfo();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });

                callActivityNotificationApi(studName, key, databaseRef, "Notes");
            }

            mLoadingUtils.hide();
            // The alert is shown only while the fragment is still attached.
            if (getActivity() != null && isAdded() && !isDetached()) {
                show_Alert("Activity posted");
            }
            mEdtCustomMessage.setText("");
            // The selection is cleared so that the next post starts empty.
            mSelectedStudentsMap.clear();
            postActivityCompleted();
        }
    }

    private void saveNotesData() {
        if (internetNotAvailable()) {
            return;
        }

        save(mFileExtension, downloadUriArrayList,"filename", true);
    }

    private void saveNotesNew() {
        Alert alertDialog;
        if (mEdtCustomMessage.getText().toString().isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.empty_notes_text));
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
        } else {
            StuActivity stuActivity = makeActivityModel("Notes", mEdtCustomMessage.getText().toString().trim(), "");
            Share share = stuActivity.getShare();
            if (share.withParents || share.withStaffAdmin || getActivity() == null) {
                mLoadingUtils.show();

                CollectionReference myRef = FirebaseFirestore.getInstance().collection("activity");
                FirebaseDatabase databaseRef=FirebaseDatabase.getInstance();
                DatabaseReference DRef=databaseRef.getReference("activity");
                for (String key : mSelectedStudentsMap.keySet()) {
                    stuActivity.setStudentId(key);
                    stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                    stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                    // document() makes a new id locally, one per child.
                    DocumentReference postID = myRef.document();
                    String id = postID.getId();
                    if (id == null && getActivity() != null) {
                        alertDialog = new Alert(getActivity(), getString(R.string.something_went_wrong));
                        alertDialog.show();
                        return;
                    }
                    // Unlike saveNotes, this Firestore path writes no index entries under
                    // mStudActivityRef or mStudTeachRef.
                    stuActivity.setActivityId(id);

                    postID.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            notesFlag = true;
                            getDayCareInfo();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            FirebaseFirestoreException errorCode =(FirebaseFirestoreException) e;
                            // code 7: permission denied
                            if (errorCode.getCode().value()==7) {
                                alertDialogPermissionDeniedFragment.showAlert();
                            }
                            else
                                Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });
                    callActivityNotificationApi(stuActivity.getMessage(), key, id, "Notes");
                }

                mLoadingUtils.hide();
                cleanUpReloadRv();
                mEdtCustomMessage.setText("");
                getStudentsNotes();
                if (getActivity() != null) {
                    mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
                }
                return;
            }
            alertDialog = new Alert(getActivity(), getString(R.string.share_with_validation_message));
        }
        alertDialog.show();
    }

    private void savePeePotty() {
        if (internetNotAvailable()) {
            return;
        }
        // The placeholder item means no pee/potty choice has been made yet. It is compared without
        // regard to case.
        if (mSelectedItemPeePotty.equalsIgnoreCase(getString(R.string.select_pee_potty)) && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_pee_potty_validation_message)).show();
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
        } else {
            StuActivity stuActivity = makeActivityModel("PeePotty", mEdtCustomMessage.getText().toString().trim(), mSelectedItemPeePotty);
            Share share = stuActivity.getShare();
            // This is the same rule as in saveNotes, written inverted. A detached fragment passes
            // it and still posts.
            if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
            mLoadingUtils.show();

            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("activity");
            for (String key : mSelectedStudentsMap.keySet()) {
                stuActivity.setStudentId(key);
                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                DatabaseReference postID = myRef.push();
                String id = postID.getKey();
                if (id == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    return;
                }
                mStudActivityRef.child(key).child(id).setValue(true);
                mStudTeachRef.child(key + "_" + mTeacherId).child(id).setValue(true);
                stuActivity.setActivityId(id);
                postID.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });

                // The message has the form "<first> <last> : <type>", built from the decrypted
                // names.
                String message = mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) +
                        " " + mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " : " + stuActivity.getPeePottyType();

                callActivityNotificationApi(message, key, id, "PeePotty");
            }
            mLoadingUtils.hide();
            cleanUpReloadRv();
            mEdtCustomMessage.setText("");
            getPeePottyStudents();
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.activity_posted)).show();
            }
            AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
        }
    }

    private void savePeePottyNew() {
        if (internetNotAvailable()) {
            return;
        }
        if (mSelectedItemPeePotty.equalsIgnoreCase(getString(R.string.select_pee_potty)) && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_pee_potty_validation_message)).show();
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
        } else {
            StuActivity stuActivity = makeActivityModel("PeePotty", mEdtCustomMessage.getText().toString().trim(), mSelectedItemPeePotty);
            Share share = stuActivity.getShare();
            if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
            mLoadingUtils.show();

            CollectionReference myRef = FirebaseFirestore.getInstance().collection("activity");
            for (String key : mSelectedStudentsMap.keySet()) {
                stuActivity.setStudentId(key);
                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                // each child gets its own activity document
                DocumentReference postID = myRef.document();
                String id = postID.getId();
                if (id == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    return;
                }
                stuActivity.setActivityId(id);
                postID.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });

                String message = mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) +
                        " " + mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " : " + stuActivity.getPeePottyType();

                callActivityNotificationApi(message, key, id, "PeePotty");
            }
            mLoadingUtils.hide();
            cleanUpReloadRv();
            mEdtCustomMessage.setText("");
            getPeePottyStudents();
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.activity_posted)).show();
            }
            AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
        }
    }

    private void selectUnSelectItem(Student student, int pos, boolean val) {

        if (val) {
            // staff activities (type 5) with action 10 or 0 do not select children shown as absent
            if (mActivityType == 5) {
                if (mActivityAction != 10 && mActivityAction != 0) {
                    student.setSelected(true);
                } else {
                    if (student.isShowA()) {
                        student.setSelected(false);

                    } else {
                        student.setSelected(true);
                    }
                }
            } else {
                student.setSelected(true);
            }
        } else {
            student.setSelected(false);
        }

        // pos must be a valid index into mDisplayStudentsList.
        mDisplayStudentsList.set(pos, student);

        if (student.isSelected()) {
            // The map is keyed by student id. An existing entry is kept, so a repeat selection
            // adds nothing.
            if (!mSelectedStudentsMap.containsKey(student.getStudentId())) {
                mSelectedStudentsMap.put(student.getStudentId(), student);
            }
        } else {
            mSelectedStudentsMap.remove(student.getStudentId());
        }
    }

    private void setAdapter() {
        mSelectedChildrenForActivitiesAdapter = new SelectedChildrenForActivitiesAdapter(getActivity(), mDisplayStudentsList, mActivityAction, mActivityType);
        rvCategoryList.setAdapter(mSelectedChildrenForActivitiesAdapter);

        mSelectedChildrenForActivitiesAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student obj, int pos) {
                // The flag is flipped before the type 5 checks. The early returns below leave
                // mDisplayStudentsList and mSelectedStudentsMap unchanged.
                obj.setSelected(!obj.isSelected());
                if (mActivityType == 5) {
                    // Absent children in action 10 are handled by
                    // getSelectedActivityAbsentStudents, which receives the already flipped state.
                    if (mActivityAction == 10 && obj.isShowA()) {
                        getSelectedActivityAbsentStudents(obj, pos);
                        return;
                    }
                    if (mActivityAction == 0 && obj.isShowA()) {
                        // This cast requires the host activity to be a HomeActivity.
                        if (((HomeActivity) getActivity()).getmStudentIdsList()!=null && ((HomeActivity) getActivity()).getmStudentIdsList().size()>0) {
                            // When both id lists have entries, the child is reported as absent.
                            // Otherwise the child is reported as already present.
                            if (StudentIdsList!=null && StudentIdsList.size() > 0) {
                                if (getActivity()!=null) {
                                    AlertDialogCheckIN(getActivity().getString(R.string.student_marked_absent_contactdaycare));
                                    return;
                                }
                            } else if (getActivity()!=null) {
                                AlertDialogCheckIN(getActivity().getString(R.string.student_already_marked_present));
                                return;
                            }
                        } else if (getActivity()!=null) {
                            AlertDialogCheckIN(getActivity().getString(R.string.student_already_marked_present));
                            return;
                        }
                    }
                }

                mDisplayStudentsList.set(pos, obj);
                mSelectedChildrenForActivitiesAdapter.notifyItemChanged(pos, obj);
                // The map is toggled by whether the key is present, not by obj.isSelected(). The
                // two agree only while the map and the selected flags start in step.
                if (mSelectedStudentsMap.containsKey(obj.getStudentId())) {
                    mSelectedStudentsMap.remove(obj.getStudentId());
                } else {
                    mSelectedStudentsMap.put(obj.getStudentId(), obj);
                }
                resetSelectAll();
            }
        });
    }

    /**
     * ArrayList.toString() is never empty (an empty list gives "[]"), so this check passes for any
     * non-null list. An empty list is then stored as null, while the file type is still set.
     */
    private void setFilePath(ArrayList<String> fileUrl, StuActivity stuActivity) {
        if (fileUrl != null && !TextUtils.isEmpty(fileUrl.toString())) {
            ArrayList<String> fileList = new ArrayList<>();
            if (fileUrl == null || fileUrl.size() == 0) {
                fileList = null;
            } else {
                fileList = fileUrl;
            }
            stuActivity.setFileUrl(fileList);
            stuActivity.setFileType(mFileType);
        }
    }

    private void setFoodAdapter() {
        mImagesListingHorizontalAdapter = new ImagesListingHorizontalAdapter(mImageVideoModelArrayList);
        rv_images_list.setAdapter(mImagesListingHorizontalAdapter);

        mImagesListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<ImageModel>() {
            @Override
            public void onItemClick(ImageModel obj, int pos) {
                // mImageVideoModelArrayList is index-aligned with images, or with mFileExtension
                // for file type 2. The same position must be removed from both to keep them
                // aligned.
                mImageVideoModelArrayList.remove(pos);
                if (mFileType != 2) {
                    images.remove(pos);
                } else {
                    mFileExtension.remove(pos);
                }
                // The whole list is refreshed because positions after pos shift down by one.
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }
}
