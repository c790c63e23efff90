/*
 * Shows a web page inside the fragment and, for document viewing, offers a download button in the
 * action bar. onViewCreated reads the arguments to choose the address. With a FileUrl argument the
 * file opens through an online document viewer; otherwise the logged-in user's id, daycare code
 * and email are joined, encrypted and sent to a login page. The Notes argument then decides
 * whether the action bar gets a download button or the usual back or drawer button. Downloading
 * checks storage permission and connectivity before passing the address and name to
 * FileDownloader.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class WebViewFragment extends Fragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Static, so every instance shares the most recently attached host, until that fragment
     * detaches.
     */
    public static OnFragmentInteraction mOnFragmentInteraction;
    private AesCbc mAesCbc;
    private String mUserId, mUserMail;
    /**
     * Used as the action-bar title and as the downloaded file's name, and the extension test in
     * downloadAndShowInvoice reads it.
     */
    private String mStudentFirstName = "Invoice";
    /**
     * notes holds the text "true" or "false" and is compared as a string in onViewCreated.
     */
    private String mFileUrl,notes;
    private UserSession mUserSession;
    private LoadingUtils mLoadingUtils;
    private String daycareCode = "";

    @BindView(R.id.webView)
    WebView webView;

    /**
     * Starting notes as "false" lets onViewCreated call equals on it even when no Notes argument
     * is given.
     */
    public WebViewFragment() {
        this.notes = "false";
    }

    /**
     * Picks the left button by back-stack depth: more than one entry gives a back button,
     * otherwise a drawer toggle titled "Billing". The right button stays disabled either way.
     * Utils.relLeft and Utils.relRight are read only after Utils.actionbarImplement has run.
     */
    private void initActionBar(){
        if (getActivity() != null) {
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1){
                Utils.actionbarImplement(getActivity(),mStudentFirstName, 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }else {
                Utils.actionbarImplement(getActivity(),"Billing", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Used when Notes is "true". The left button goes back, and the enabled right button shows a
     * download icon that starts the download when the device is online or shows an alert when it
     * is not.
     */
    private void initActionBarDownload() {
        Utils.actionbarImplement(getActivity(),mStudentFirstName, 0,
                "", R.drawable.back, "", R.drawable.ic_download);
        Utils.relRight.setEnabled(true);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        Utils.relRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectivityReceiver.isConnected(getActivity())) {
                    new Alert(getActivity(),getString(R.string.interent_not_available)).show();
                } else {
                    downloadAndShowInvoice();
                }
            }
        });
    }

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without storage permission this only requests it and returns, so the user must tap again
     * after granting. The request code matches the case in onRequestPermissionsResult.
     */
    protected void downloadAndShowInvoice() {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity)getContext(), PERMISSIONS_STORAGE, 49374);
        } else {
            if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
                new Alert(getActivity(),"Internet connection not available.").show();
            } else {
                // The type comes from a substring test on the name. "report.pdf" gives 2,
                // "fees.xlsx" contains ".xls" and gives 3, and any other name, such as the default
                // "Invoice", leaves 0.
                int type = 0;
                if (mStudentFirstName.contains(".pdf")) {
                    type = 2; //2 - PDF
                } else if (mStudentFirstName.contains(".xls")) { //3 - Spreadsheet
                    type = 3;
                }
                new FileDownloader(mStudentFirstName, mFileUrl, getActivity(), type, new FileDownloader.OnDoneListener() {
                    public void onSuccess(File file) {
                    }

                    // The failure callback can arrive after the fragment has left its activity, so
                    // the alert is shown only while one is attached.
                    public void onFailure(String message) {
                        if (getActivity() != null) {
                            new Alert(getActivity(),message).show();
                        }
                    }
                }).execute(new String[0]);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so a non-activity context throws ClassCastException
        // before the interface check.
        mLoadingUtils = new LoadingUtils((Activity) context);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        // The host must implement OnFragmentInteraction, and its reference goes into the shared
        // static field.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        // The shared field is cleared only when it still points at this fragment's host, so a
        // fragment attached to another host keeps its reference.
        if (mOnFragmentInteraction == getActivity()) {
            mOnFragmentInteraction = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the code used by downloadAndShowInvoice is handled, and only with a toast. An empty
        // result array counts as not granted, and granting does not start the download.
        switch (requestCode) {
            case 49374: {
                Toast.makeText(getActivity(),
                        (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ?
                                "Write Storage Permission Granted!" :
                                "Write Storage Permission Not Granted!",
                        Toast.LENGTH_SHORT).show();

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before any use of webView below.
        ButterKnife.bind(this, view);
        mAesCbc = new AesCbc();

        Bundle args= getArguments();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        String enParams = "";
        String url = null;
        // There are three cases. Arguments with FileUrl open that file in the viewer; arguments
        // without FileUrl, or no arguments at all, open the login page for the current user.
        if(args != null) {
            // Each argument is copied only when present, so a missing one keeps the default set in
            // the field or the constructor.
            if (args.getString("Notes") != null) {
                notes = args.getString("Notes");
            }
            if(args.getString("bundle_key_student_name") != null) {
                mStudentFirstName = args.getString("bundle_key_student_name");
            }
            if (args.getString("FileUrl") != null){
                mFileUrl = args.getString("FileUrl");

                try {
                    // Encoding keeps characters such as '&' and spaces in the file address from
                    // splitting the outer query. For example, "a b&c" becomes "a+b%26c".
                    // UTF-8 is a charset every Java runtime must support, so the catch is not
                    // expected to run.
                    url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + URLEncoder.encode(mFileUrl,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // JavaScript is enabled and a plain WebViewClient is set, so pages and their links
                // load inside this WebView instead of an external browser.
                webView.requestFocus();
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
            } else {
                mUserId = mUserSession.getLoggedUserData().getUserId();
                mUserMail = mUserSession.getLoggedUserData().getUser_email();
                daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
                String param = mUserId + "~" + daycareCode + "~" + mUserMail;
                String enc = mAesCbc.encrypt(param);
                enParams = enc;

                // For the login page this fixed title replaces any student-name argument.
                mStudentFirstName = "Child Journal";
                url = "https://login.kidlog.example/MobileLogin?userdata=" + enParams;

                webView.requestFocus();
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());

            }
        } else {
            // The same login-page setup as above, for a fragment created without arguments.
            mUserId = mUserSession.getLoggedUserData().getUserId();
            mUserMail = mUserSession.getLoggedUserData().getUser_email();
            daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
            String param = mUserId + "~" + daycareCode + "~" + mUserMail;
            String enc = mAesCbc.encrypt(param);
            enParams = enc;

            mStudentFirstName = "Child Journal";
            url = "https://login.kidlog.example/MobileLogin?userdata=" + enParams;

            webView.requestFocus();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());

        }

        webView.loadUrl(url);


        // The action bar is set up last, after mStudentFirstName has its final value, because both
        // builders read it.
        if(notes.equals("true")){
            initActionBarDownload();
        }else{
            initActionBar();
        }
    }
}
