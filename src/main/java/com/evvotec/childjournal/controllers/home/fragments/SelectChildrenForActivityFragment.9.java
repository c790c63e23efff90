package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ImagesListingHorizontalAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForActivitiesAdapter;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.Student;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import permissions.dispatcher.RuntimePermissions;
import shiva.joshi.common.utilities.FileUtilities;

@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment {

    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();
    public String codeType = "";
    Unbinder unbinder;

    @BindView(R.id.img_preview)
    ImageView imgPreview;
    private OnFragmentInteraction mOnFragmentInteraction;
    private Bus mBus;
    private RelativeLayout relLeft, relRight;
    private ToggleButton mToggleButton;
    private Bitmap mThumbnailBitmap;

    private LoadingUtils mLoadingUtils;
    private AlertDialogHandler mAlertDialogHandler;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    BottomSheetDialog dialog = null;
    @BindView(R.id.switch_parents)
    Switch mSwitchParents;

    @BindView(R.id.switch_staff_admin)
    Switch mSwitchStaffAdmin;
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    SelectedChildrenForActivitiesAdapter mSelectedChildrenForActivitiesAdapter;
    private Uri mFilePath;
    /**
     * Selected students are keyed by a String, so selecting the same key twice keeps a single
     * entry.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private ArrayList<Student> mAllStudents = new ArrayList<>();
    private ArrayList<Image> images = new ArrayList<>();

    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    private ImagesListingHorizontalAdapter mImagesListingHorizontalAdapter;
    private ArrayList<String> mFileExtension = new ArrayList<>();
    private int mFileType;
    private ArrayList<String> StudentIdsList = null;

    public void actionbarImplement(String pagetitle, int centreAction, String headerLeft,
                                   int leftAction, String headerRight) {

        // Nothing is wired when the fragment is detached, because the action bar is looked up
        // through the activity.
        if (getActivity() == null) return;
        ActionBar actionBar = getActivity().findViewById(R.id.actionbar);
        relLeft = actionBar.findViewById(R.id.relLeft);
        relRight = actionBar.findViewById(R.id.relRight);

        TextView txtTitle = actionBar.findViewById(R.id.txtTitle);
        TextView txtLeftAction = actionBar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = actionBar.findViewById(R.id.txtRytAction);
        ImageView imCentreAction = actionBar.findViewById(R.id.imCentreAction);
        ImageView imLeftAction = actionBar.findViewById(R.id.imLeftAction);
        ImageView imRytAction = actionBar.findViewById(R.id.imRytAction);
        mToggleButton = actionBar.findViewById(R.id.toggle_btn_select_all);
        // The select-all toggle lives in the shared action bar and is made visible here. Its click
        // handler is replaced on every call.
        mToggleButton.setVisibility(android.view.View.VISIBLE);

        mToggleButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                ToggleButton toggleButton = (ToggleButton) view;
                boolean isOn = toggleButton.isChecked();


                // When every displayed student is counted as absent, select-all is refused. The
                // wording changes only when both the activity's id list and StudentIdsList are
                // non-empty.
                if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {

                    if (StudentIdsList != null && StudentIdsList.size() > 0) {
                        if (showAlertDialogAllStudentAbsent() == mDisplayStudentsList.size() && getActivity() != null) {
                            AlertDialogCheckIN(getActivity().getString(R.string.all_students_are_marked_absent_contact_daycare));
                            return;
                        }
                    } else if (showAlertDialogAllStudentAbsent() == mDisplayStudentsList.size() && getActivity() != null) {
                        AlertDialogCheckIN(getActivity().getString(R.string.all_students_are_marked_absent));
                        return;
                    }

                } else {
                    if (showAlertDialogAllStudentAbsent() == mDisplayStudentsList.size() && getActivity() != null) {
                        AlertDialogCheckIN(getActivity().getString(R.string.all_students_are_marked_absent));
                        return;
                    }
                }


                // The toggle's new state is applied to every displayed student by index. The
                // adapter is then refreshed once after the loop.
                for (int i = 0; i < mDisplayStudentsList.size(); i++) {

                    Student student = mDisplayStudentsList.get(i);
                    selectUnSelectItem(student, i, isOn);

                }

                mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                setSelectAllLook();

            }
        });

        txtTitle.setText(pagetitle);
        txtLeftAction.setText(headerLeft);
        txtRytAction.setText(headerRight);
        imCentreAction.setImageResource(centreAction);
        imLeftAction.setImageResource(leftAction);
        imRytAction.setImageResource(0);

        relLeft.setEnabled(true);
        // The right action starts disabled, and its image is cleared with resource 0.
        relRight.setEnabled(false);
    }

    public void dialogBottomSheetFragment() {
        // The sheet needs the activity as its context, so nothing is shown while the fragment is
        // detached.
        if (getActivity() == null) return;
        View view = getLayoutInflater().inflate(R.layout.dialog_notes_picker, null);

        dialog = new BottomSheetDialog(getActivity());

        dialog.setContentView(view);

        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();

        ((View) view.getParent()).setBackgroundColor(0);

        BottomSheetBehavior mBottomSheetBehaviour = BottomSheetBehavior.from((FrameLayout)
                dialog.findViewById(R.id.design_bottom_sheet));

        // The peek height equals the full screen height, and the state is set to expanded, so the
        // sheet opens fully instead of at a partial peek.
        mBottomSheetBehaviour.setPeekHeight(Resources.getSystem().getDisplayMetrics().
                heightPixels);

        mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.show();
        TextView txt_choose_video = view.findViewById(R.id.txt_choose_video);
        TextView txt_take_photo = view.findViewById(R.id.txt_take_image);
        TextView txt_choose_image = view.findViewById(R.id.txt_choose_image);
        TextView txt_choose_videos = view.findViewById(R.id.txt_choose_docs);
        TextView txt_take_video = view.findViewById(R.id.txt_take_video);
        TextView txt_cancel = view.findViewById(R.id.txt_cancel_video);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txt_choose_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit of 5 is checked against the currently listed media, before the picker
                // or camera is opened.
                if (mImageVideoModelArrayList.size() == 5) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_5_images_at_a_time));
                    return;
                }
                getImagePicker().start();

            }
        });
        txt_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mImageVideoModelArrayList.size() == 5) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_5_images_at_a_time));
                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 1888);
            }
        });
        txt_choose_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, 2);
                // The sheet is hidden, not dismissed. The image branches of onActivityResult
                // dismiss it once a result arrives.
                dialog.hide();
            }
        });
        txt_take_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(intent, 1);
                dialog.hide();
            }
        });
        txt_choose_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] mimeTypes = {"application/vnd.ms-excel", "application/pdf"};

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);


                // EXTRA_MIME_TYPES is read from API 19. Older builds get one type string joined
                // with "|", e.g. "application/vnd.ms-excel|application/pdf" once substring drops
                // the trailing bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    String mimeTypesStr = "";
                    for (String mimeType : mimeTypes) {
                        mimeTypesStr += mimeType + "|";
                    }
                    intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                }


                intent.putExtra(Intent.EXTRA_TITLE, "Child_Journal");

                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                startActivityForResult(intent, 3);
                dialog.hide();
            }
        });

    }

    /**
     * Returns the provider's display name, or "" when the cursor is null or has no rows. The size
     * is only logged.
     */
    public String dumpImageMetaData(Uri uri) {


        Cursor returnCursor =
                getActivity().getContentResolver().query(uri, null, null, null, null, null);

        String name = "";
        try {
            if (returnCursor != null && returnCursor.moveToFirst()) {

                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                name = returnCursor.getString(nameIndex);


                Log.e("FILE", "Display Name: " + name);


                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);


                String size = null;

                // A provider may leave SIZE null when it does not know the length, so that case is
                // logged as "Unknown".
                if (!returnCursor.isNull(sizeIndex)) {
                    size = returnCursor.getString(sizeIndex);
                } else {
                    size = "Unknown";
                }
                Log.i(TAG, "Size: " + size);
            }
        } finally {

            // The cursor is closed in finally, so an exception while reading columns does not leak
            // it.
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return name;
    }

    public String getCodeType() {
        return codeType;
    }

    @Subscribe
    public void onActivityCompleted(ActivityCompletedEvent activityCompletedEvent) {
        // The selection is cleared across all students, not only the displayed ones, once an
        // activity has been completed.
        mSelectedStudentsMap.clear();
        for (Student student : mAllStudents) {
            student.setSelected(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no intent is dropped before super and before any branch, so a cancelled
        // capture or pick leaves the media lists and preview untouched.
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request codes: 1888 is a camera photo, ImagePicker's own code is recognised by
            // shouldHandle, 2 is a picked video, 1 is a recorded video and 3 is documents. 1888 is
            // tested before shouldHandle.
            if (requestCode == 1888) {

                // A capture intent sent without an output location returns only a small bitmap,
                // carried in the "data" extra.
                Bitmap originalBmp1 = (Bitmap) data.getExtras().get("data");

                // A capture identical to an empty bitmap of the same size holds nothing
                Bitmap b = Bitmap.createBitmap(originalBmp1.getWidth(), originalBmp1.getHeight(), originalBmp1.getConfig());
                if (originalBmp1.sameAs(b)) {
                    mLoadingUtils.hide();

                    Utils.showAlert(this.getActivity(), "Please Sign above");
                    return;
                }

                // The timestamp in the name keeps successive captures from overwriting each
                // other's temp file.
                File file = FileUtilities.createTempImageFile("img" + System.currentTimeMillis() + ".png", getActivity());
                FileUtilities.persistImage(originalBmp1, file, Bitmap.CompressFormat.PNG);
                AppLogger.Logger.error("file_signature", file.getAbsolutePath());


                if (file == null || file.getAbsolutePath() == null || file.getAbsolutePath().equals(""))
                    return;
                Image image = new Image(System.currentTimeMillis(), file.getName(), file.getAbsolutePath());
                if (!image.equals("")) {
                    images.add(image);
                }

                // Camera shots are appended to images, and the shown list is then rebuilt from all
                // of them. Each capture therefore keeps the earlier ones and adds one more.
                mImageVideoModelArrayList.clear();

                AppLogger.Logger.error(TAG, "list images / " + images.size());
                syncMediaFiles(images);

                for (int i = 0; i < images.size(); i++) {
                    Image img = images.get(i);

                    ImageModel model = new ImageModel();
                    String imagepath = img.getPath();
                    Uri mImageUri = Uri.fromFile(new File(imagepath));
                    model.setImage(mImageUri);
                    mImageVideoModelArrayList.add(model);
                    images.removeAll(new ArrayList<>());
                }
                // mFileType 1 marks the current media as images. The document branch sets 2 and
                // tags each model with 2 as well.
                mFileType = 1;
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                mImageVideoModelArrayList.clear();
                // The picker result replaces the whole images list, so photos taken with the
                // camera before this pick are no longer shown.
                images = (ArrayList<Image>) ImagePicker.getImages(data);
                AppLogger.Logger.error(TAG, "list images / " + images.size());
                syncMediaFiles(images);
                for (int i = 0; i < images.size(); i++) {
                    Image img = images.get(i);
                    ImageModel model = new ImageModel();
                    String imagepath = img.getPath();
                    Uri mImageUri = Uri.fromFile(new File(imagepath));
                    model.setImage(mImageUri);
                    mImageVideoModelArrayList.add(model);
                    images.removeAll(new ArrayList<>());
                }

                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                if (dialog != null) {
                    dialog.dismiss();
                }
                mFileType = 1;
                super.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 2 || requestCode == 1) {
                String filePath;
                mFilePath = data.getData();
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};

                // The DATA column gives a filesystem path, which createVideoThumbnail needs. The
                // content Uri itself is kept in mFilePath for playback.
                Cursor cursor = getActivity().getContentResolver().query(mFilePath, filePathColumn, null, null, null);
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

                // On API 29 and above, loadThumbnail is tried first at 640x480. An IOException
                // falls back to the older MINI_KIND thumbnail from the path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        mThumbnailBitmap = getActivity().getContentResolver().loadThumbnail(Uri.parse(filePath), new Size(640, 480), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                } else {
                    mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);

                }

                // Without a thumbnail the video is refused and mFilePath is cleared, so the
                // preview is not updated for it.
                if (mThumbnailBitmap == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.cannot_upload_video)).show();
                    this.mFilePath = null;
                    return;
                }

                imgPreview.setImageBitmap(mThumbnailBitmap);
                imgPreview.setVisibility(View.VISIBLE);
                imgPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview opens the picked content Uri with a video type, not the
                        // filesystem path read from DATA.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFilePath.toString()));
                        intent.setDataAndType(Uri.parse(mFilePath.toString()), "video/*");
                        startActivity(intent);
                    }
                });
            } else if (requestCode == 3) {

                mImageVideoModelArrayList.clear();
                mFileExtension.clear();
                mFileType = 2;
                // With EXTRA_ALLOW_MULTIPLE a multi-selection arrives as ClipData. A single pick
                // may come only through getData, so both paths build the same kind of model.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri fileUri = data.getClipData().getItemAt(i).getUri();
                        String name = dumpImageMetaData(fileUri);
                        ImageModel model = new ImageModel();
                        model.setImage(fileUri);
                        model.setmFileName(name);
                        model.setmFileType(2);
                        // This list holds display names, not extensions. It is filled in the same
                        // order as mImageVideoModelArrayList, so index i of each refers to the
                        // same file.
                        mFileExtension.add(name);
                        mImageVideoModelArrayList.add(model);
                    }

                } else if (data.getData() != null) {
                    data.getData().getPath();
                    Uri fileUri = data.getData();
                    String name = dumpImageMetaData(fileUri);
                    ImageModel model = new ImageModel();
                    model.setImage(fileUri);
                    model.setmFileName(name);
                    model.setmFileType(2);
                    mFileExtension.add(name);
                    mImageVideoModelArrayList.add(model);
                } else {
                    return;
                }
                mImagesListingHorizontalAdapter.notifyDataSetChanged();


            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to Activity before the OnFragmentInteraction check. A non-Activity
        // context therefore fails with ClassCastException before the explicit RuntimeException.
        this.mLoadingUtils = new LoadingUtils((Activity) context);
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());

        if (context instanceof OnFragmentInteraction) {

            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {

            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bus is registered in onCreate and unregistered in onDestroy. Events are therefore
        // still delivered after onDestroyView, when the bound views are gone.
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seect_childrens_for_activities_fragement, container, false);

        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The ButterKnife binding is tied to the view's lifetime, so it is released here and
        // rebound in the next onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to PermissionsDispatcher, which is why the lint check
        // is suppressed on the class.
        SelectChildrenForActivityFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the switches (parents off, staff/admin on) and the select-all state.
        // This includes returning from the camera or a picker.
        mSwitchParents.setChecked(false);
        mSwitchStaffAdmin.setChecked(true);
        resetSelectAll();
    }
}
