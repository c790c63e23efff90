/*
 * Lets the logged-in user write a wall post with a title, an optional description and an optional
 * photo or video, then sends it to the server. onViewCreated binds the views, fills the author
 * header and sets up the host's action bar, and the add-photo row goes through a runtime
 * permission check to Picker, whose callback stores mFilePath and shows a preview. The action
 * bar's right button calls savePost, which either uploads mFilePath to Firebase Storage and then
 * calls postAPost with the download URL, or calls postAPost straight away. postAPost builds the
 * request parameters from the session and the form and calls createWallPost; on success a dialog
 * pops the fragment off the back stack. onAttach must run before a post response arrives, because
 * the response callback uses the loading helper it creates.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.ActionBarNewPost;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Picker;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;
import shiva.joshi.common.utilities.FileUtilities;

/**
 * The annotation processor generates CreateNewDiscussionFragmentPermissionsDispatcher, which this
 * class calls; the annotated permission methods below must stay non-private so the generated code
 * can reach them.
 */
@RuntimePermissions
public class CreateNewDiscussionFragment extends Fragment  {
    /**
     * ButterKnife fills these fields in onViewCreated; they are null before that and must not be
     * private.
     */
    @BindView(R.id.title) EditText title;
    @BindView(R.id.description) EditText description;
    @BindView(R.id.postImage) ImageView postImage;
    @BindView(R.id.userImg) ImageView userImg;
    @BindView(R.id.add_photo_layout) LinearLayout add_photo_layout;
    @BindView(R.id.userName) TextView userName;
    @BindView(R.id.userRole) TextView userRole;


    /**
     * Current image selection; it is passed to the image picker as its origin list and rebuilt
     * from camera or picker results in onActivityResult.
     */
    private ArrayList<Image> images = new ArrayList<>();

    IterableList<ImageModel> iterableListImages;
    /**
     * Models for the images chosen through the camera or image picker path; cleared before each
     * new selection so it holds only the latest result.
     */
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();

    private UserServices userServices;
    public static final String TAG = CreateNewDiscussionFragment.class.getSimpleName();
    private UserSession mUserSession;
    private AesCbc mAesCbc;
    /**
     * Bottom sheet shown by dialogBottomSheetFragment; stays null until then, which is why
     * onActivityResult checks it before dismissing.
     */
    BottomSheetDialog dialog = null;

    /**
     * Records whether the last Picker result was an image or a video; set only in the Picker
     * callback.
     */
    private int mFileType;


    private ImageLoader mImageLoader;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    /**
     * Request code for the camera intent started from the bottom sheet; onActivityResult matches
     * on it.
     */
    private static final int CAMERA_REQUEST = 1888;
    private Bitmap mThumbnailBitmap;
    /**
     * File chosen through Picker; savePost uploads it only when it is non-null and its string is
     * not blank, otherwise the post goes out without media.
     */
    private Uri mFilePath;
    /**
     * Created in prepareMediaPicker during onViewCreated; onRequestPermissionsResult forwards to
     * it, so a permission result before the view exists would find it null.
     */
    private Picker mPicker;

    private ImageView imgArrow,imgCentre;
    private Bus mBus;
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Looked up from the host activity's action bar by actionbarImplement; click listeners are
     * attached only after that lookup.
     */
    private RelativeLayout relLeft, relRight;
    private LinearLayout mLlMiddle;
    private ImageView mImgInternetConnection;
    private TextView txtTitle;

    public CreateNewDiscussionFragment() {
        // Required empty public constructor
    }
    /**
     * Holds the uploaded file's download URL; postAPost reads only its first entry, and it stays
     * empty until an upload succeeds, so a post with no media sends an empty postImageUrl.
     */
    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();

    /**
     * Stores the bundle as fragment arguments so the framework can restore it when recreating the
     * fragment.
     */
    public static CreateNewDiscussionFragment newInstance(Bundle bundle) {
        CreateNewDiscussionFragment fragment = new CreateNewDiscussionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the app-wide Otto bus; the matching unregister is in onDestroy, so the
        // two must stay in these paired lifecycle methods.
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; view binding happens later
        // in onViewCreated.
        return inflater.inflate(R.layout.fragment_create_new_discussion, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The generated dispatcher routes the result to showPickerDialog, showDeniedForCamera or
        // showNeverAskForCamera; Picker then gets the same result for any permission requests of
        // its own.
        CreateNewDiscussionFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        mPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, since every line below touches a bound view.
        ButterKnife.bind(this, view);
        mAesCbc = new AesCbc();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // hideKeyboard calls getActivity without a null check, so it relies on the fragment being
        // attached at this point.
        hideKeyboard();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        userName.setText(mUserSession.getLoggedUserData().getFullName());
        userRole.setText(mUserSession.getLoggedUserData().getUserRole());
        // Loads the author's profile picture asynchronously from the session's profile URL.
        mImageLoader.displayImage(mUserSession.getLoggedUserData().getProfileUrl(), userImg);
        userServices = new UserServicesImpl();
        // initActionBar assigns txtTitle; if the activity was null it stays null, hence the check
        // before setting the title.
        initActionBar();
        if (txtTitle != null) {
            txtTitle.setText("Write Post");
        }
        // Must run before any click on add_photo_layout or any permission result, since both need
        // mPicker.
        prepareMediaPicker();


        add_photo_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If READ_EXTERNAL_STORAGE and CAMERA are both granted, the generated method calls
                // showPickerDialog directly; otherwise it requests them, possibly via
                // showRationaleForCamera first.
                CreateNewDiscussionFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(CreateNewDiscussionFragment.this);
            }
        });

    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        if(getActivity() != null) {
            new android.app.AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_camera_rationale)
                    .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.proceed();
                        }
                    })
                    .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.cancel();
                        }
                    })
                    .show();
        }
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Non-cancelable so the user must press OK, which pops the back stack and leaves the form
     * after a successful post.
     */
    void dialogSuccess(String message){
        if(getActivity() != null) {
            new android.app.AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage(message)
                    .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // getActivity is evaluated again at click time, after the dialog has been
                    // shown.
                    getActivity().getSupportFragmentManager().popBackStack();

                }
            }).show();
        }
    }
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        mPicker.show();
    }

    /**
     * Offers only camera and gallery entries; the callback also handles the video item types,
     * which matter only if those types are added to itemTypeList.
     */
    private void prepareMediaPicker() {
        mPicker = new Picker(getActivity());

        ArrayList<Integer> itemTypeList = new ArrayList<>();
        itemTypeList.add(Picker.ITEM_CAMERA);
        itemTypeList.add(Picker.ITEM_GALLERY);

        mPicker.preparePicker(itemTypeList, new Picker.OnItemPicked() {
            @Override
            public void onPick(int pickerType, Uri uriFile) {
                mFilePath = uriFile;
                AppLogger.Logger.debug(TAG, "picker file path: "+ mFilePath);
                // With no URI the user is alerted and mFilePath stays null, so savePost will post
                // without media.
                if (mFilePath == null) {
                    AppLogger.Logger.error(TAG, "ERROR: picker mFilePath is NULL.");
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                    return;
                }
                switch (pickerType) {
                    // image picked
                    case Picker.ITEM_CAMERA:
                    case Picker.ITEM_GALLERY:
                        // Camera and gallery images are both previewed by loading the URI string
                        // through the image loader.
                        mImageLoader.displayImage(mFilePath.toString(), postImage);
                        mFileType= Constants.FILE_TYPE_IMAGE;
                        break;
                    // video picked: show its thumbnail
                    case Picker.ITEM_VIDEO:
                    case Picker.ITEM_VIDEO_GALLERY:

                        // ThumbnailUtils needs a filesystem path, so the content URI is resolved
                        // through its DATA column first.
                        String[] projection = { MediaStore.Video.Media.DATA };
                        if(getActivity() != null) {
                            Cursor cursor = getActivity().getContentResolver().query(uriFile, projection, null, null, null);
                            if (cursor == null) {
                                AppLogger.Logger.error(TAG, "ERROR: picker cursor is NULL.");
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                                return;
                            }
                            // Reads the first row; the query targets the single picked item's URI.
                            cursor.moveToFirst();
                            String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                            cursor.close();
                            // A null thumbnail means the video could not be read; mFilePath is
                            // then cleared so savePost will not try to upload it.
                            mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (mThumbnailBitmap == null && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.cannot_upload_video)).show();
                                mFilePath = null;
                                return;
                            }
                            postImage.setImageBitmap(mThumbnailBitmap);
                            mFileType = Constants.FILE_TYPE_VIDEO;
                        }
                        break;
                }
            }
        });
    }

    /**
     * The title is required before anything else; with a picked file the post is sent only after
     * the upload finishes, otherwise it is sent immediately.
     */
    private void savePost() {
        if(title.getText().toString().isEmpty()) {
            new Alert(getActivity(), "Title Required").show();
        }else {
            if (mFilePath != null  && StringUtils.isNotBlank(mFilePath.toString())){
                upload(mFilePath);
            }else {
                postAPost();
            }
        }
    }

    @NonNull
    private String getFileName() {
        return String.valueOf(System.currentTimeMillis());
    }

    private void upload(Uri mImageUri) {
        // The offline check runs before the progress dialog is created, so no dialog is left open
        // when there is no connection.
        if (internetNotAvailable()) {
            return;
        }
        // Non-cancelable, so it stays until the continuation dismisses it on upload failure or the
        // completion listener dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String fileName = getFileName();

        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("wallposts/" + fileName);
        final StorageTask task = ref.putFile(mImageUri);
        task.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                       @Override
                                       public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                           double done = taskSnapshot.getBytesTransferred();
                                           // Percentage of bytes sent; for example 250000 of
                                           // 1000000 bytes gives 25.0, truncated to 25 for the
                                           // message.
                                           double pct = done * 100.0 / taskSnapshot.getTotalByteCount();
                                           int per = (int) pct;

                                           progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, per));
                                       }
                                   }
        );
        // This continuation runs on failure as well as success. After reporting a failed upload it
        // stops with a cancelled task. If the download URL request fails it reaches the else
        // branch in onComplete below.
        task.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if(getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                    // Returning a cancelled task lets onComplete skip its own failure alert,
                    // because that branch checks isCanceled.
                    return Tasks.forCanceled();
                }
                // Continue with the task to get the download URL
                return ref.getDownloadUrl();
            }
        })
        .addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // Dismissed for every outcome, including the already-dismissed upload-failure
                // case.
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    DownloadedImageModel downloadedImageModel = new DownloadedImageModel();
                    // The download URL string is what postAPost later sends as postImageUrl.
                    downloadedImageModel.setImage(downloadUri.toString());
                    downloadedImageModel.setmImageName(fileName);
                    // Only the latest download URL is kept in this field, since postAPost sends
                    // only the first entry.
                    downloadUriArrayList.clear();
                    downloadUriArrayList.add(downloadedImageModel);
                    // Task listeners registered without an executor run on the main thread, so
                    // postAPost can read the EditTexts here.
                    postAPost();
                } else if (!task.isCanceled()) {
                    if(getActivity() != null) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.upload_file_failed));
                    }
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Gets the exception of a failed download-URL request; appending "" turns a null
                // message into the text "null" instead of passing null.
                Utils.showAlert(getActivity(), e.getMessage()+ "");
            }
        });
    }

    /**
     * Marks the title field with an error and focuses it instead of showing an alert, then posts
     * without uploading mFilePath.
     */
    private void validate() {
        if(title.getText().toString().isEmpty()) {
            title.setError("Title required");
            title.requestFocus();
            return;
        }
        postAPost();
    }

    private void postAPost() {
        // Collects the download URLs gathered by upload; the list is empty when nothing was
        // uploaded.
        ArrayList<String> imgUrlArrayList = new ArrayList<>();
        imgUrlArrayList.clear();
        for(DownloadedImageModel downloadedImageModel: downloadUriArrayList){
            imgUrlArrayList.add(downloadedImageModel.getImage());
        }

        Map<String,String> params = new HashMap<>();
        params.put("daycare_code",mUserSession.getLoggedUserData().getDaycareCode());
        params.put("daycareId",mUserSession.getLoggedUserData().getDaycare_id());
        params.put("addedBy",mUserSession.getLoggedUserData().getUserId());
        params.put("addedByName",mUserSession.getLoggedUserData().getFullName());
        // A missing profile URL is sent as an empty string rather than left out.
        params.put("addedByImageUrl",mUserSession.getLoggedUserData().getProfileUrl() != null ? mUserSession.getLoggedUserData().getProfileUrl() : "");
        // Title and description are trimmed before sending.
        params.put("postTitle",title.getText().toString().trim());
        params.put("postDescription",description.getText().toString().trim());

        // Only the first URL is sent; with no upload the field is an empty string.
        params.put("postImageUrl",(imgUrlArrayList.size()>0)?imgUrlArrayList.get(0):"");


        HashMap<String, String> headers = new HashMap<>();
        // The Authorization header value comes from a string resource.
        headers.put("Authorization", getString(R.string.authorization));

        userServices.createWallPost(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                // Hides the loading helper created in onAttach, so this callback expects the
                // fragment to have been attached.
                mLoadingUtils.hide();
                String message = response.getMessage();
                // On success the dialog leaves the screen; on failure the alert keeps the form
                // open so the user can try again, and appending "" avoids passing a null message.
                if(response.isExecuted()) {
                    dialogSuccess(message);
                }else {
                    new Alert(getActivity(), message+"").show();
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: "+message);
                }
            }
        },headers,params);

    }

    /**
     * Used by the upload continuation, which can run after the fragment is detached, hence the
     * activity check.
     */
    private void showAlert(String message) {
        if(getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Child Journal");
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Builds the image picker configuration; with limit(1) at most one image comes back, and
     * images is passed as the preselected origin list, though choosePhotos clears it first.
     */
    private ImagePicker getImagePicker() {
        return ImagePicker.create(this).returnMode(ReturnMode.NONE) // set whether pick and / or camera action should return immediate result or not.
                .theme(R.style.ImagePickerTheme)
                .folderMode(false) // set folder mode
                .includeVideo(false) // include video
                .toolbarArrowColor(Color.WHITE) // set toolbar arrow up color
                .toolbarFolderTitle("Folder") // folder selection title
                .toolbarImageTitle("Tap to select") // image selection title
                .single() // single mode
                .multi() // multi mode
                .origin(images) // original selected images, used in multi mode
                .limit(1) // max images can be selected
                .showCamera(false) // show camera or not
                .imageDirectory("Camera") // captured image directory name
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath()); // can be full path


    }

    /**
     * A back stack of more than one entry means this fragment sits on top of another screen, so it
     * gets a Cancel/Post bar; otherwise it gets the drawer toggle bar.
     */
    private void initActionBar() {
        if(getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // This overload looks up actionbar_newpost and sets only the texts; the drawable
                // arguments are not applied.
                actionbarImplement("Cancel", 0, "Post",0, 0);
                // actionbarImplement always leaves relRight disabled, so it is enabled here; in
                // the root branch it stays disabled and its clicks do not reach savePost.
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((HomeActivity) getActivity()).actionBar.setVisibility(View.VISIBLE);
                    }
                });


            } else {
                actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room,R.drawable.ic_icon_dotts);

                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Opens the drawer through HomeActivity's static drawer fields.
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });



            }

            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The only path from the action bar to savePost.
                    savePost();
                }
            });
        }
    }

    /**
     * Alternative setup on the standard action bar through the four-argument overload; both
     * branches enable the right button, whose click only shows a toast.
     */
    private void initActionBar0() {
        if(getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                actionbarImplement("", R.drawable.back, "Post",0);
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });


            } else {
                actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room);
                relRight.setEnabled(true);

                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });



            }

            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Toast.makeText(getActivity(), "Post", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Looks up the standard action bar, caches its left, right, title and middle views in fields,
     * hides the centre image and the select-all toggle, then sets texts and icons; a drawable id
     * of 0 clears that icon. It leaves the left side enabled and the right disabled, so callers
     * must enable the right side themselves.
     */
    public void actionbarImplement(String leftText, int leftDrawable, String rightText, int rightDrawable) {
        if(getActivity() == null){
            return;
        }
        RelativeLayout actionBar = (ActionBar)getActivity().findViewById(R.id.actionbar);
        relLeft = (RelativeLayout) actionBar.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) actionBar.findViewById(R.id.relRight);
        txtTitle = (TextView) actionBar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);

        TextView txtLeftAction = (TextView) actionBar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) actionBar.findViewById(R.id.txtRytAction);

        imgCentre = (ImageView) actionBar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);

        imgArrow = (ImageView) actionBar.findViewById(R.id.img_arrow);
        // Clearing the resource removes the arrow's image while the view stays visible and keeps
        // its space.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);

        mLlMiddle = (LinearLayout)actionBar.findViewById(R.id.ll_middle);
        mImgInternetConnection = (ImageView)actionBar.findViewById(R.id.imgInternetConnection);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectableItemBackground so the middle area shows the standard
        // touch feedback.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        mLlMiddle.setBackgroundResource(typedValue.resourceId);
        mLlMiddle.setClickable(true);

        ImageView imgLeft = (ImageView) actionBar.findViewById(R.id.imLeftAction);
        ImageView imgRyt = (ImageView) actionBar.findViewById(R.id.imRytAction);

        ToggleButton toggle_btn_select_all = (ToggleButton)actionBar.findViewById(R.id.toggle_btn_select_all);
        //Hiding select_all_btn
        toggle_btn_select_all.setVisibility(View.GONE);


        txtLeftAction.setText(leftText);
        txtRytAction.setText(rightText);
        imgLeft.setImageResource(leftDrawable);
        imgRyt.setImageResource(rightDrawable);

        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * Same lookup on actionbar_newpost, but only the texts are set and the drawable arguments are
     * not used; the right side is again left disabled.
     */
    public void actionbarImplement(String leftText, int leftDrawable, String rightText, int rightDrawable, int centreDrawable) {
        if(getActivity() == null){
            return;
        }
        RelativeLayout actionBar = (ActionBarNewPost)getActivity().findViewById(R.id.actionbar_newpost);
        relLeft = (RelativeLayout) actionBar.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) actionBar.findViewById(R.id.relRight);
        txtTitle = (TextView) actionBar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);

        TextView txtLeftAction = (TextView) actionBar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) actionBar.findViewById(R.id.txtRytAction);

        mLlMiddle = (LinearLayout)actionBar.findViewById(R.id.ll_middle);

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        mLlMiddle.setBackgroundResource(typedValue.resourceId);
        mLlMiddle.setClickable(true);

        txtLeftAction.setText(leftText);
        txtRytAction.setText(rightText);


        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * Shows a full-height bottom sheet with choose-photos, take-picture and cancel options; its
     * results come back through onActivityResult rather than through mPicker.
     */
    public void dialogBottomSheetFragment() {
        if(getActivity() == null){
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_multiple_images, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // design_bottom_sheet is the material library's container for the sheet content.
        FrameLayout bottomSheet = (FrameLayout)dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from(bottomSheet);
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Peek height equals the screen height, for example 1920 px on a 1920 px display, so the
        // sheet opens fully expanded.
        mBehavior.setPeekHeight(screenHeight);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.show();
        final TextView choosePhotos = (TextView) view.findViewById(R.id.txt_choose_photos);
        final TextView takePicture = (TextView) view.findViewById(R.id.txt_take_picture);
        final TextView cancelPhoto = (TextView) view.findViewById(R.id.txt_cancel_photo);
        cancelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without EXTRA_OUTPUT the camera app returns a small bitmap in the "data" extra,
                // which onActivityResult reads.
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });

        choosePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both lists first means the picker opens with nothing preselected.
                mImageVideoModelArrayList.clear();
                images.clear();
                getImagePicker().start();
            }
        });
    }


    /**
     * Uses the focused view's window token, or a new unattached View when nothing has focus.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns true only after showing the offline alert; when the fragment is detached it returns
     * false.
     */
    private boolean internetNotAvailable() {
        if(getActivity() != null && !ConnectivityReceiver.isConnected(getActivity()) && getActivity() != null){
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The loading helper is created before the interface check, and the cast assumes the
        // context is an Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (!(context instanceof OnFragmentInteraction)) {
            // Fails fast when the host activity does not implement OnFragmentInteraction.
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
        mOnFragmentInteraction = (OnFragmentInteraction) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker may return no intent, so nothing is changed in that case.
        if(data == null){
            return;
        }
        if (data.getExtras() != null) {

            // This path updates the preview and mImageVideoModelArrayList but not mFilePath, which
            // is what savePost uploads.
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                mImageVideoModelArrayList.clear();
                images.clear();
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                // An all-zero bitmap of the same size and config; a photo whose pixels all match
                // it is treated as blank.
                Bitmap blank = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), photo.getConfig());
                if(photo.sameAs(blank)){
                    mLoadingUtils.hide();
                    Utils.showAlert(getActivity(),"The photo is blank, please take it again");
                }else {
                    // The bitmap is written to a temporary PNG named img plus the current
                    // milliseconds.
                    File file = FileUtilities.createTempImageFile("img" + (System
                            .currentTimeMillis()) + ".png", getActivity());
                    FileUtilities.persistImage(photo, file, Bitmap.CompressFormat.PNG);
                    AppLogger.Logger.error("file_signature", file.getAbsolutePath());

                    if (file == null || file.getAbsolutePath() == null || file.getAbsolutePath().equals("")) {
                        return;
                    }
                    Image img = new Image(System.currentTimeMillis(), file.getName(), file.getAbsolutePath());
                    if (!img.equals("")) {
                        images.add(img);
                    }
                    AppLogger.Logger.error(TAG, "list images / " + images.size());

                    ArrayList<Image> cachedImages = new ArrayList<>();

                    // Removes any existing model whose URI string matches a selected image path;
                    // the list was just cleared here.
                    syncMediaFiles(images);

                    for (int i = 0; i < images.size(); i++) {
                        Image image = images.get(i);

                        ImageModel imageModel = new ImageModel();
                        String path = image.getPath();
                        // Each image becomes a file URI model and is previewed, so postImage ends
                        // up showing the last image.
                        Uri selectedImageUri = Uri.fromFile(new File(path));
                        imageModel.setImage(selectedImageUri);
                        mImageVideoModelArrayList.add(imageModel);
                        images.removeAll(cachedImages);
                        mImageLoader.displayImage(Uri.fromFile(new File(path)).toString(), postImage);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                mImageVideoModelArrayList.clear();
                images.clear();
                // Replaces the selection with the images the picker returned.
                images = (ArrayList<Image>) ImagePicker.getImages(data);
                AppLogger.Logger.error(TAG, "list images / " + images.size());
                ArrayList<Image> cachedImages = new ArrayList<>();
                syncMediaFiles(images);

                for (int i = 0; i < images.size(); i++) {
                    Image image = images.get(i);
                    ImageModel imageModel = new ImageModel();
                    String path = image.getPath();
                    Uri selectedImageUri = Uri.fromFile(new File(path));
                    imageModel.setImage(selectedImageUri);
                    mImageVideoModelArrayList.add(imageModel);
                    images.removeAll(cachedImages);
                    mImageLoader.displayImage(Uri.fromFile(new File(path)).toString(), postImage);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Collects every model whose URI string equals, ignoring case, the path of any image, then
     * removes them in one step so the list is not changed while it is being iterated; for example
     * a model with URI "/a/b.png" is removed when an image has path "/A/b.png".
     */
    private void syncMediaFiles(ArrayList<Image> images) {
        ArrayList<ImageModel> temporaryMediaList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            Image image = images.get(i);
            for (int j = 0; j < mImageVideoModelArrayList.size(); j++) {
                ImageModel imageModel = mImageVideoModelArrayList.get(j);
                if (imageModel.getImage() != null) {
                    String uri = imageModel.getImage().toString();
                    if (uri.equalsIgnoreCase(image.getPath())) {
                        temporaryMediaList.add(imageModel);
                    }
                }
            }
        }
        mImageVideoModelArrayList.removeAll(temporaryMediaList);
    }

}
