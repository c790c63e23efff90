/*
 * Displays one information page chosen by an integer option in the fragment arguments: terms and
 * conditions, privacy policy, or the installed app version. For the two text pages, onViewCreated
 * picks a Firestore document id, and fetchAndShowData reads that document from the pages
 * collection behind a loading indicator. showInformation then copies its title and content into
 * the two bound TextViews. The app version is read locally from the package manager and shown at
 * once. The action bar title follows the same option.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.AboutInformation;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link InformationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InformationFragment extends Fragment {

    public static final String TAG = InformationFragment.class.getSimpleName();

    @BindView(R.id.txt_title)
    TextView mTxtTitle;
    @BindView(R.id.txt_content)
    TextView mTxtContent;

    Unbinder unbinder;

    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Built in onViewCreated around the current activity. It is shown only when a Firestore read
     * fails with PERMISSION_DENIED.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Created in onAttach from the host, which therefore has to be an Activity. It is shown when a
     * fetch starts and hidden when the read completes.
     */
    private LoadingUtils mLoadingUtils;
    public InformationFragment() {
        // Required empty public constructor
    }


    /**
     * Uses the same back-or-drawer rule with a caller-supplied title. With more than one back
     * stack entry the left control pops one entry; otherwise it opens HomeActivity's drawer.
     */
    private void initActionBar(String title){

        if(getActivity()==null)
            return;

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {

            Utils.actionbarImplement(getActivity(), title,0,"", R.drawable.back,"",0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
        else
        {
            Utils.actionbarImplement(getActivity(), title,0, "",R.drawable.toggle,"",0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bundle An about screen information.
     */
    public static InformationFragment newInstance(Bundle bundle) {
        // The bundle should carry an int under bundle_key_about_option naming the page;
        // onViewCreated reads it back.
        InformationFragment fragment = new InformationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast runs before the interface check, so a context that is not an Activity throws
        // ClassCastException here.
        mLoadingUtils = new LoadingUtils((Activity)context);

        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_information, container, false);

        unbinder = ButterKnife.bind(this,view);


        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears both TextView fields. Later code that touches them must check for null.
        unbinder.unbind();



    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnFragmentInteraction = null;

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Recreated on every view creation so that it wraps the activity the fragment is attached
        // to now.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // Default title, kept when the option matches none of the cases.
        String pageTitle = getString(R.string.title_about);

        // With no arguments nothing is loaded and the action bar is not set up.
        Bundle bundle = getArguments();

        if (bundle != null) {

            // getInt yields 0 when the key is absent, so the result then depends on whether any
            // case constant equals 0.
            int option = bundle.getInt("bundle_key_about_option");

            String documentId="";


            switch (option) {

                case Constants.OPTION_TERMS_CONDITIONS: {
                    pageTitle = getString(R.string.terms_conditions);
                    documentId = "terms_of_services";
                    // The read is asynchronous. The switch and the action bar setup finish before
                    // the page text arrives.
                    fetchAndShowData(documentId);
                }
                    break;

                case Constants.OPTION_PRIVACY: {

                    pageTitle = getString(R.string.privacy);
                    documentId = "privacy_policy";
                    fetchAndShowData(documentId);
                }
                break;

                case Constants.OPTION_APP_VERSION: {

                    String version = null;
                    pageTitle = getString(R.string.app_version);

                    try {
                        // versionName of this app's own package, taken from the package manager
                        // without any network call. Flags 0 requests no extra package details.
                        version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

                        if (mTxtTitle != null) {
                            mTxtTitle.setText(pageTitle);
                        }
                        if (mTxtContent != null) {
                            mTxtContent.setText(version);
                        }

                    } catch (PackageManager.NameNotFoundException e1) {
                        // Raised only if the package lookup fails. In that case the text views
                        // keep what the layout gave them.
                        e1.printStackTrace();
                    }
                }
                break;

            }

            // Runs after the switch so the title reflects the chosen page, or the default about
            // title for an unmatched option.
            initActionBar(pageTitle);
        }
    }

    /**
     * Reads pages/{documentId} from Firestore once. On success it hides the loader and passes the
     * document's field map to AboutInformation for display. An unsuccessful task only hides the
     * loader, while the failure listener reports the error.
     */
    private void fetchAndShowData(String documentId) {

        mLoadingUtils.show();

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        firestore.collection("pages")
                .document(documentId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // On a failed read both listeners fire: this one hides the loader, and the
                        // failure listener shows the dialog or alert.
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            AppLogger.Logger.debug(TAG,"getChildInfo - dataSnapshot: " + task.toString());
                            DocumentSnapshot documentSnapshot = task.getResult();
                            // For a document that does not exist, getData returns null, and that
                            // null is what AboutInformation receives.
                            Map<String, Object> data = documentSnapshot.getData();

                            AboutInformation aboutInformation =
                                    new AboutInformation(data);
                            showInformation(aboutInformation);

                        }  else {
                            mLoadingUtils.hide();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        FirebaseFirestoreException exception = ((FirebaseFirestoreException) e);
                        // Compares the numeric code values. PERMISSION_DENIED opens the dedicated
                        // dialog; every other code shows the exception message.
                        if (exception.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()){
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else {
                            // Concatenating with an empty string turns a null message into the
                            // text "null" instead of passing null.
                            Utils.showAlert(getActivity(),""+e.getMessage());
                        }
                    }
                });
    }

    /**
     * Each null check skips a view that has been unbound, for example when the read completes
     * after onDestroyView.
     */
    private void showInformation(AboutInformation aboutInformation) {

        if (mTxtTitle!=null){
            mTxtTitle.setText(aboutInformation.getTitle());
        }

        if (mTxtContent!=null){
            mTxtContent.setText(aboutInformation.getContent());
        }

    }
}
