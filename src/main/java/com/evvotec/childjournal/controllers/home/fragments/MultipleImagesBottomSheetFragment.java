/*
 * A bottom sheet that, on attach, deselects all rooms in the host HomeActivity, creates a loading
 * helper and keeps the host as its interaction callback. When its view is created, it builds and
 * shows three single-item picker dialogs, for taking a picture, taking a video and choosing a
 * video, each with a close listener that does nothing. The host relays permission results to
 * onPermissionsResult, which passes them to all three dialogs. That relies on onViewCreated having
 * already created the dialogs.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.robertlevonyan.components.picker.ItemModel;
import com.robertlevonyan.components.picker.OnPickerCloseListener;
import com.robertlevonyan.components.picker.PickerDialog;

import java.util.ArrayList;

public class MultipleImagesBottomSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = MultipleImagesBottomSheetFragment.class.getSimpleName();

    public static final int ITEM_CAMERA = 1001,
            ITEM_GALLERY = 1002,
            ITEM_VIDEO = 1003,
            ITEM_VIDEO_GALLERY = 1004,
            ITEM_GALLERY_MULTIPLEIMAGES = 100899876;

    private OnFragmentInteraction mOnFragmentInteraction;
    public LoadingUtils mLoadingUtils;
    /**
     * All three dialogs are created together in onViewCreated and replaced each time the view is
     * created again.
     */
    private PickerDialog mPickerDialogTakeCamera, mPickerVideoCamera, mPickerVideoGallary;

    private Unbinder unbinder;

    /**
     * The bundle becomes the fragment's arguments, so the framework keeps it when it recreates the
     * fragment.
     */
    public static MultipleImagesBottomSheetFragment newInstance(Bundle bundle) {
        MultipleImagesBottomSheetFragment fragment = new MultipleImagesBottomSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a picker with one item, id 10 labelled Take Picture, on the hosting activity, which
     * must be an AppCompatActivity or the cast throws. The dialog is shown right away.
     */
    private void parepareClickFromCamera() {
        ArrayList<ItemModel> itemModelList1 = new ArrayList<>();
        itemModelList1.add(new ItemModel(10, "Take Picture", 0, true, 2, R.color.colorAccent));
        mPickerDialogTakeCamera = new PickerDialog.Builder((AppCompatActivity) getActivity())
                .setTitle("")
                .setListType(0, 0)
                .setItems(itemModelList1)
                .setDialogStyle(20)
                .create();
        mPickerDialogTakeCamera.setOnPickerCloseListener(new OnPickerCloseListener() {
            @Override
            public void onPickerClosed(int position, Uri resultUri) {
            }
        });
        mPickerDialogTakeCamera.show();
    }

    /**
     * Follows the same pattern as the picture picker, with the single item id 12 labelled Take
     * Video.
     */
    private void parepareClickFromVideoCamera() {
        ArrayList<ItemModel> itemModelList1 = new ArrayList<>();
        itemModelList1.add(new ItemModel(12, "Take Video", 0, true, 2, R.color.colorAccent));
        mPickerVideoCamera = new PickerDialog.Builder((AppCompatActivity) getActivity())
                .setTitle("")
                .setListType(0, 0)
                .setItems(itemModelList1)
                .setDialogStyle(20)
                .create();
        mPickerVideoCamera.setOnPickerCloseListener(new OnPickerCloseListener() {
            @Override
            public void onPickerClosed(int position, Uri resultUri) {
            }
        });
        mPickerVideoCamera.show();
    }

    /**
     * Follows the same pattern again, with the single item id 13 labelled Choose Video.
     */
    private void parepareClickFromVideoGallary() {
        ArrayList<ItemModel> itemModelList1 = new ArrayList<>();
        itemModelList1.add(new ItemModel(13, "Choose Video", 0, true, 2, R.color.colorAccent));
        mPickerVideoGallary = new PickerDialog.Builder((AppCompatActivity) getActivity())
                .setTitle("")
                .setListType(0, 0)
                .setItems(itemModelList1)
                .setDialogStyle(20)
                .create();
        mPickerVideoGallary.setOnPickerCloseListener(new OnPickerCloseListener() {
            @Override
            public void onPickerClosed(int position, Uri resultUri) {
            }
        });
        mPickerVideoGallary.show();
    }

    @Override
    public void onAttach(Context context) {
        // The context is cast to HomeActivity before the OnFragmentInteraction check, so any other
        // host fails with ClassCastException before it reaches the explicit RuntimeException
        // below.
        super.onAttach(context);

        ((HomeActivity) context).setAllRoomSelected(false);
        mLoadingUtils = new LoadingUtils((Activity) context);
        // A host that is a HomeActivity but does not implement OnFragmentInteraction is rejected
        // here with a RuntimeException.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates upgrade_option_fragment and binds its annotated views; the returned Unbinder is
        // kept so onDestroyView can release them.
        View view = inflater.inflate(R.layout.upgrade_option_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; a second unbind of the same binding would
        // throw.
        unbinder.unbind();
    }

    /**
     * Passes every result to all three dialogs; it must run after onViewCreated, because the
     * dialog fields stay null until then.
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mPickerDialogTakeCamera.onPermissionsResult(requestCode, permissions, grantResults);
        mPickerVideoCamera.onPermissionsResult(requestCode, permissions, grantResults);
        mPickerVideoGallary.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        getArguments();
        // Creates and shows the picture, video-capture and video-gallery pickers in this order,
        // filling the fields that onPermissionsResult reads.
        parepareClickFromCamera();
        parepareClickFromVideoCamera();
        parepareClickFromVideoGallary();
    }
}
