/*
 * Builds, edits and sends invoices from a form of service dates, a due date, a student selection
 * and a list of fee items. The items and the selected students live in static collections, so the
 * student picker and the item editor opened through mOnFragmentInteraction work on the same data
 * this screen reads. The arguments pick the mode: editing an existing invoice, a sibling invoice,
 * a saved template, or a new regular invoice. Existing invoices and templates are read from
 * Firestore to prefill the form. The buttons check the form and then call a UserServices request;
 * its callback shows a dialog that empties the static collections and pops the back stack.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.DatePicker;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.AddedInvoiceItemsAdapter;
import com.evvotec.childjournal.model.AddInvoiceItemModel;
import com.evvotec.childjournal.model.AdminInvoice;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.SavedInvoice;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The layout fields are bound by ButterKnife in onViewCreated, so none of them may be read before
 * that call.
 */
public class CreateInvoiceFragment extends Fragment {
    @BindView(R.id.from_date)
    EditText from_date;
    @BindView(R.id.select_students)
    TextView select_students;
    @BindView(R.id.edt_dueDate)
    EditText mdueDate;
    @BindView(R.id.add_description)
    TextView add_description;
    @BindView(R.id.student_count)
    TextView student_count;
    @BindView(R.id.save_invoice)
    Button save_invoice;
    @BindView(R.id.send_invoice)
    Button send_invoice;
    @BindView(R.id.sendone_invoice)
    Button sendone_invoice;
    public static final String TAG = CreateInvoiceFragment.class.getSimpleName();
    @BindView(R.id.to_date)
    EditText to_date;
    /**
     * Not bound by ButterKnife; onViewCreated looks it up by id, before onResume first uses it.
     */
    RecyclerView rv_items_list;
    @BindView(R.id.txt_total_amount)
    TextView txt_total_amount;
    @BindView(R.id.sibling_txt_total_amount)
    TextView sibling_txt_total_amount;
    /**
     * Sum of all item amounts as the text of a float, written by initRecyclerView and sent as
     * total_amount. Items "12.5" and "7.5" give "20.0", and a single item "10" gives "10.0". It is
     * not updated when items change until the next resume or load.
     */
    String total_amount;
    /**
     * Action bar title, changed to the update or sibling title in onViewCreated before
     * initActionBar or initRemoveActionBar reads it.
     */
    String Titile = "Create Invoice";
    /**
     * Set only from the arguments in update mode, and sent by updateInvoice together with
     * student_id.
     */
    String invoice_id;
    String student_id;
    /**
     * A non-null value puts the screen in template mode: the save button updates the template, the
     * action bar gets a delete button, and the success dialogs ask whether to keep or delete it.
     */
    String templateid;
    @BindView(R.id.select_students_layout)
    LinearLayout select_students_layout;
    @BindView(R.id.add_item_layout)
    LinearLayout add_item_layout;

    @BindView(R.id.btn_layout)
    LinearLayout btn_layout;

    @BindView(R.id.totalPriceLayout)
    LinearLayout totalPriceLayout;
    @BindView(R.id.siblingTotalPriceLayout)
    LinearLayout siblingTotalPriceLayout;
    /**
     * Filled by getRooms with at most one room, because only the first query result is read.
     */
    List<Room> mRoomList = new ArrayList<>();
    /**
     * The room handed to the student picker. It stays null until the getRooms query completes, so
     * an early tap passes no room.
     */
    Room room;
    /**
     * Holds the arguments only while onViewCreated reads them, then is cleared.
     */
    Bundle bundle = null;
    /**
     * True when an invoice_id argument was given, meaning the send buttons update that invoice.
     */
    boolean flag = false;
    boolean sibling = false;

    private UserSession mUserSession;
    private AesCbc mAesCbc;
    private UserServices userServices;
    private LoadingUtils mLoadingUtils;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * These collections outlive any single fragment and are shared with the picker and editor
     * screens. Each exit path here clears mItemsList, students, studentsPos and
     * mSelectedStudentsMap so the next invoice starts empty.
     */
    public static ArrayList<AddInvoiceItemModel> mItemsList = new ArrayList<AddInvoiceItemModel>();
    /**
     * Keys are student ids and are the only part read here; viewTemplate stores null values.
     */
    public static HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    public static HashMap<String, Student> mSelectedSiblingStudentsMap = new HashMap<>();
    public static ArrayList<Student> students = new ArrayList<>();
    public static ArrayList<Integer> studentsPos = new ArrayList<>();
    public static AddedInvoiceItemsAdapter addedInvoiceItemsAdapter;
    /**
     * This listener is static and holds the activity from the most recent attach until that
     * fragment detaches.
     */
    public static OnFragmentInteraction mOnFragmentInteraction;

    /**
     * The context is cast to Activity for LoadingUtils before the interface check, so the host
     * must be an Activity that also implements OnFragmentInteraction, or attaching throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to " +
                    "OnFragmentInteraction");
        }
    }

    /**
     * All expected argument values are strings: "sibling" ("true"/"false"), "invoice_id",
     * "student_id" and "templateid".
     */
    public static CreateInvoiceFragment newInstance(Bundle mBundle) {
        CreateInvoiceFragment mCreateInvoiceFragment = new CreateInvoiceFragment();
        mCreateInvoiceFragment.setArguments(mBundle);
        return mCreateInvoiceFragment;
    }

    /**
     * The listener is cleared only if it still refers to this fragment's activity, so a listener
     * set by a later attach is kept.
     */
    @Override
    public void onDetach() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_invoice, container,
                false);
    }

    /**
     * The call order matters: views must be bound before anything touches them, and the session
     * must be loaded before getRooms reads the daycare code. The Firestore reads started here
     * finish later and overwrite the form fields when they arrive.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mAesCbc = new AesCbc();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        hideKeyboard();
        userServices = new UserServicesImpl();
        alertDialogPermissionDeniedFragment = new
                AlertDialogPermissionDeniedFragment(getActivity());
        getRooms();
        rv_items_list = view.findViewById(R.id.rv_items_list);
        bundle = getArguments();
        if (bundle != null) {
            // The sibling flag is sent as a string and parsed, so any value other than "true", in
            // any case, leaves it false.
            if (bundle.getString("sibling") != null) {
                sibling = Boolean.parseBoolean(bundle.getString("sibling"));
            }
            if (bundle.getString("invoice_id") != null) {
                flag = true;
                invoice_id = bundle.getString("invoice_id");
                student_id = bundle.getString("student_id");
                // Starts an asynchronous read; the form is filled when it returns, after the rest
                // of this method has run.
                viewInvoice(invoice_id);
                send_invoice.setText("Update Invoice");
            }
            if (bundle.getString("templateid") != null) {
                templateid = bundle.getString("templateid");
                viewTemplate(templateid);
            }
            // Clearing the arguments stops a later onViewCreated on this same instance, for
            // example after returning from the item editor, from fetching again and overwriting
            // edits. The mode fields keep their values because they live on the instance.
            bundle.clear();
        }
        // Update mode hides student selection and clears the map, because updateInvoice sends the
        // single student_id from the arguments rather than a list.
        if (flag) {
            Titile = "Update Invoice";
            send_invoice.setText("Update Invoice");
            sendone_invoice.setText("Update Invoice");
            mSelectedStudentsMap.clear();
            select_students_layout.setVisibility(View.GONE);
        }
        // Sibling mode replaces the regular buttons and total with the single send button and
        // sibling total. Student selection is cleared and hidden because each item carries its own
        // student id, which SiblingInvoiceSharing sends.
        if (sibling) {
            Titile = "Sibling Invoice";
            select_students.setEnabled(false);
            save_invoice.setVisibility(View.INVISIBLE);
            btn_layout.setVisibility(View.GONE);
            totalPriceLayout.setVisibility(View.GONE);
            sendone_invoice.setVisibility(View.VISIBLE);
            siblingTotalPriceLayout.setVisibility(View.VISIBLE);
            students.clear();
            studentsPos.clear();
            mSelectedStudentsMap.clear();
            select_students_layout.setVisibility(View.GONE);
        }
        // Template mode makes student selection visible again even if an earlier branch hid it,
        // and uses the action bar with a delete button.
        if (templateid != null) {
            save_invoice.setText("Update Invoice");
            select_students_layout.setVisibility(View.VISIBLE);
            initRemoveActionBar();
        } else {
            initActionBar();
        }
        if (mdueDate != null) {
            // Each date field opens a picker that writes back in "MMM dd, yyyy", the same pattern
            // the send buttons parse, so typed text in another format would fail to parse.
            mdueDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePicker mDatePicker = new DatePicker(getActivity(), mdueDate,
                            "MMM dd, yyyy", false);
                    mDatePicker.showMaxDates();
                }
            });
        }
        if (from_date != null) {
            from_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePicker mDatePicker = new DatePicker(getActivity(), from_date,
                            "MMM dd, yyyy", false);
                    mDatePicker.showMaxDates();
                }
            });
        }
        if (to_date != null) {
            to_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePicker mDatePicker = new DatePicker(getActivity(), to_date,
                            "MMM dd, yyyy", false);
                    mDatePicker.showMaxDates();
                }
            });
        }
        // Shows the count as it is now. viewTemplate sets it again when its read completes.
        if (student_count != null)
            student_count.setText("" + mSelectedStudentsMap.size());
        if (select_students_layout != null) {
            // Opens the student picker with the current room, which may still be null, and the
            // "multiple" selection flag. The picker's choices come back through the static map.
            select_students_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject mData = new JSONObject();
                    try {
                        mData.put("Room", room);
                        mData.put("SelectionFlag", "multiple");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mOnFragmentInteraction.onFragment(mData,
                            SelectStudentForCreateInvoiceFragment.TAG);
                }
            });
        }
        if (add_item_layout != null) {
            // The item editor gets the mode so it can build the right kind of item. templateid is
            // passed as null outside template mode.
            add_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> mDataMap = new HashMap<>();
                    mDataMap.put("sibling", String.valueOf(sibling));
                    mDataMap.put("templateid", templateid);
                    mOnFragmentInteraction.onFragment(mDataMap, AddInvoiceItemFragment.TAG);
                }
            });
        }
        if (save_invoice != null) {
            // In template mode saving rewrites the saved template; otherwise it saves a new
            // template through saveInvoice.
            save_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (templateid != null)
                        updateSavedInvoice();
                    else
                        saveInvoice();
                }
            });
        }
        if (sendone_invoice != null) {
            // Checks run in a fixed order and stop at the first failure: due date, from date, to
            // date, then the parsed range, students, and items. Equal from and to dates pass,
            // since only a from date later than the to date is rejected.
            sendone_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mdueDate.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), "Due date can not be blank.");
                    } else if (from_date.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), "Service dates cannot be blank.");
                    } else if (to_date.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), "Service dates cannot be blank.");
                    } else {
                        try {
                            long fromDate = Utils.convertStrDateToMillis(String.valueOf(from_date.
                                    getText().toString().trim()), "MMM dd, yyyy");
                            long toDate = Utils.convertStrDateToMillis(String.valueOf(to_date.
                                    getText().toString().trim()), "MMM dd, yyyy");
                            if (fromDate > toDate) {
                                Utils.showAlert(getActivity(), "Service todate should be greater " +
                                        "than service from date.");
                            } else {
                                // The student check is skipped in update and sibling modes, where
                                // students do not come from the map. A missing choice is marked on
                                // the label instead of shown in an alert.
                                if (!(flag || sibling) && mSelectedStudentsMap.size() < 1) {
                                    select_students.setText(" Add Students Here");
                                    select_students.setTextColor(Color.parseColor("#ff0000"));
                                } else if (mItemsList.size() < 1) {
                                    add_description.setText(" Add Item Here");
                                    add_description.setTextColor(Color.parseColor("#ff0000"));
                                } else {
                                    // Update mode is checked first, so it wins even when the
                                    // sibling flag is also set.
                                    if (flag) {
                                        updateInvoice();
                                    } else if (sibling) {
                                        SiblingInvoiceSharing();
                                    } else {
                                        invoiceSharing();
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        if (send_invoice != null) {
            // Same checks and dispatch as the single send button, so a change to one must be made
            // to both.
            send_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mdueDate.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), "Due date can not be blank.");
                    } else if (from_date.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), "Service dates cannot be blank.");
                    } else if (to_date.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), "Service dates cannot be blank.");
                    } else {
                        try {
                            long fromDate = Utils.convertStrDateToMillis(String.valueOf(from_date.
                                    getText().toString().trim()), "MMM dd, yyyy");
                            long toDate = Utils.convertStrDateToMillis(String.valueOf(to_date.
                                    getText().toString().trim()), "MMM dd, yyyy");
                            if (fromDate > toDate) {
                                Utils.showAlert(getActivity(), "Service todate should be greater " +
                                        "than service from date.");
                            } else {
                                if (!(flag || sibling) && mSelectedStudentsMap.size() < 1) {
                                    select_students.setText(" Add Students Here");
                                    select_students.setTextColor(Color.parseColor("#ff0000"));
                                } else if (mItemsList.size() < 1) {
                                    add_description.setText(" Add Item Here");
                                    add_description.setTextColor(Color.parseColor("#ff0000"));
                                } else {
                                    if (flag) {
                                        updateInvoice();
                                    } else if (sibling) {
                                        SiblingInvoiceSharing();
                                    } else {
                                        invoiceSharing();
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs each time the screen returns, for example from the item editor. It recomputes the total
     * and rebuilds the adapter from the static items list.
     */
    @Override
    public void onResume() {
        super.onResume();
        initRecyclerView();
    }

    /**
     * With more than one back-stack entry it shows a back arrow and a delete button. Back pops and
     * clears the shared collections, and delete asks for confirmation first. At the root it shows
     * the "Billing" title with a drawer toggle and disables the right button.
     */
    private void initRemoveActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), Titile,
                        0, "", R.drawable.back,
                        "", R.drawable.ic_delete_white);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pop is queued first, and the shared collections are emptied during
                        // this same click.
                        getActivity().getSupportFragmentManager().popBackStack();
                        mItemsList.clear();
                        students.clear();
                        studentsPos.clear();
                        mSelectedStudentsMap.clear();
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showConfirmationDialog();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0,
                        "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Same layout choice as initRemoveActionBar but without the delete button; the right action
     * stays disabled in both branches.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), Titile, 0, "",
                        R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        mItemsList.clear();
                        students.clear();
                        studentsPos.clear();
                        mSelectedStudentsMap.clear();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0,
                        "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * This method hides the keyboard
     */
    private void hideKeyboard() {
        // Needs an attached activity; it is called from onViewCreated, where one exists.
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            //fall back to a new view when nothing has focus
            view = new View(getActivity());
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input service means there is nothing to hide.
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Queries the "room" collection for documents whose daycare_code equals the logged-in user's
     * code. The callbacks run after onViewCreated has finished.
     */
    private void getRooms() {
        FirebaseFirestore sdb_fs = FirebaseFirestore.getInstance();
        CollectionReference sdb_colref = sdb_fs.collection("room");
        Query sdb_query = sdb_colref.whereEqualTo(
                "daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        sdb_query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Emptied on every completion so a repeated call does not append a second room.
                mRoomList.clear();
                if (task != null && task.isSuccessful()) {
                    if (task.isSuccessful()) {
                        if (task.getResult() == null) {
                            Utils.showAlert(getActivity(),
                                    "No data found.");
                        } else {
                            QuerySnapshot dbdata_snap = task.getResult();
                            Iterator<QueryDocumentSnapshot> iterator = dbdata_snap.iterator();
                            // only the first room of the result is read
                            if (iterator.hasNext()) {
                                QueryDocumentSnapshot document = iterator.next();
                                AppLogger.Logger.debug(TAG, document.getId() + " => " +
                                        document.getData());
                                // A document without a room_name field would throw here.
                                String room_name = document.get("room_name").toString();
                                room = new Room();
                                room.setRoomId(document.getId());
                                room.setRoomName(room_name);
                                mRoomList.add(room);
                            }
                            Collections.sort(mRoomList);
                        }
                    } else {
                        AppLogger.Logger.error("TeacherDash", "onCancelled: "
                                + task.getException());
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hides the loader and shows the Firestore error text.
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Sends the form to UserServices.saveInvoice as a new template. Amounts, types and notes go as
     * three lists in the same order as the items, so index i of each describes item i. Student ids
     * come from the map's key set in HashMap iteration order.
     */
    private void saveInvoice() {
        mLoadingUtils.show();
        ArrayList<String> mStudentsID = new ArrayList<>();
        if (mSelectedStudentsMap.size() > 0) {
            Set<String> keys = mSelectedStudentsMap.keySet();
            mStudentsID = new ArrayList<>(keys);
        }
        ArrayList<String> mFeeAmount = new ArrayList<>();
        ArrayList<String> mFeeType = new ArrayList<>();
        ArrayList<String> mFeeNotes = new ArrayList<>();
        for (int i = 0; i < mItemsList.size(); i++) {
            AddInvoiceItemModel mtempmodel = mItemsList.get(i);
            mFeeAmount.add(mtempmodel.getFeeAmount());
            mFeeType.add(mtempmodel.getFeeType());
            mFeeNotes.add(mtempmodel.getFeeNotes());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        // The text dates, already checked by the send paths, are converted by Utils before
        // sending. The save button runs no such check.
        map.put("service_from_date", Utils.convertStringToLocalDateForInvoice(from_date.
                getText().toString().trim()));
        map.put("service_to_date", Utils.convertStringToLocalDateForInvoice(to_date.
                getText().toString().trim()));
        map.put("due_date", Utils.convertStringToLocalDateForInvoice((mdueDate.
                getText().toString().trim())));
        // Uses the total from the last initRecyclerView, not a new sum.
        map.put("total_amount", total_amount);
        map.put("room_number", "All Rooms");
        map.put("status", false);
        map.put("invoice_type", "regular");
        Log.e("DATA", "MAP " + map.toString());
        HashMap<String, String> extraHeaders = new HashMap<>();
        // The Authorization header value comes from a string resource.
        extraHeaders.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        userServices.saveInvoice(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                // The success dialog is shown whatever isExecuted says. A failed request is only
                // logged in addition.
                mLoadingUtils.hide();
                String message = response.getMessage();
                dialogSuccess(message);
                boolean isExecuted = response.isExecuted();
                Log.e("RESPONSE", message);
                if (!isExecuted) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: "
                            + message);
                }
            }
        }, extraHeaders, map, mStudentsID, mFeeAmount, mFeeType, mFeeNotes);
    }

    /**
     * Sends a sibling invoice in which each item names its own student: student_id[i] is paid for
     * by amount[i], with type[i] and notes[i]. A student with two items appears twice in the list.
     * Unlike the regular request, no room_number is sent.
     */
    private void SiblingInvoiceSharing() {
        mLoadingUtils.show();
        ArrayList<String> student_id = new ArrayList<>();
        ArrayList<String> mFeeAmount = new ArrayList<>();
        ArrayList<String> mFeeType = new ArrayList<>();
        ArrayList<String> mFeeNotes = new ArrayList<>();
        for (int i = 0; i < mItemsList.size(); i++) {
            AddInvoiceItemModel mtempmodel = mItemsList.get(i);
            mFeeAmount.add(mtempmodel.getFeeAmount());
            mFeeType.add(mtempmodel.getFeeType());
            mFeeNotes.add(mtempmodel.getFeeNotes());
            student_id.add(mtempmodel.getStudentID());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("service_from_date", Utils.convertStringToLocalDateForInvoice(from_date.
                getText().toString().trim()));
        map.put("service_to_date", Utils.convertStringToLocalDateForInvoice(to_date.
                getText().toString().trim()));
        map.put("due_date", Utils.convertStringToLocalDateForInvoice((mdueDate.
                getText().toString().trim())));
        map.put("total_amount", total_amount);
        map.put("status", false);
        map.put("invoice_type", "sibling");
        Log.e("DATA", "Sibling MAP " + map.toString() + "\n Students " + student_id
                + "\n amount " + mFeeAmount + "\n item_type " + mFeeType + "\n notes " + mFeeNotes);
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        userServices.SiblingInvoiceSharing(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                mLoadingUtils.hide();
                String message = response.getMessage();
                dialogSuccess(message);
                // The counter refresh starts as soon as the response arrives, in parallel with the
                // dialog.
                getCounterUpdates();
                boolean isExecuted = response.isExecuted();
                Log.e("RESPONSE", message);
                if (!isExecuted) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: "
                            + message);
                }
            }
        }, extraHeaders, map, student_id, mFeeAmount, mFeeType, mFeeNotes);
    }

    /**
     * Posts the daycare code and id. The reply is only logged, and nothing on screen changes.
     */
    private void getCounterUpdates() {
        Map<String, String> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("daycare_id", mUserSession.getLoggedUserData().getDaycare_id());

        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", getString(R.string.authorization));
        userServices.counterUpdates(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                String message = response.getMessage();
                boolean isExecuted = response.isExecuted();
                Log.e("RESPONSE", message);
                if (isExecuted) {
                    Log.e("RESPONSE", message);
                }
            }
        }, extraHeaders, map);
    }

    /**
     * Every branch runs only while an activity is attached; if the response comes after detach, no
     * dialog is shown and the shared collections are left as they were.
     */
    void dialogSuccess(String message) {
        // In template mode the choice is about the saved template. Yes returns and keeps it, No
        // deletes it. Both choices empty the static lists first.
        if (templateid != null) {
            if (getActivity() != null) {
                new Alert(getActivity(), message,
                        getActivity().getString(R.string.yes),
                        getActivity().getString(R.string.no), new Alert.OnAlertClick() {
                    @Override
                    public void onOk() {
                        mItemsList.clear();
                        students.clear();
                        studentsPos.clear();
                        mSelectedStudentsMap.clear();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void onCancel() {
                        mItemsList.clear();
                        students.clear();
                        studentsPos.clear();
                        mSelectedStudentsMap.clear();
                        removeInvoiceTemplate();
                    }
                }).show();
            }
        } else {
            if (getActivity() != null) {
                // The dialog cannot be cancelled, so OK is the only way out. OK clears the shared
                // collections and pops back.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mItemsList.clear();
                                students.clear();
                                studentsPos.clear();
                                mSelectedStudentsMap.clear();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * A new adapter over the shared items list is made on every call and stored in the static
     * field. Tapping a row sends that item's values and its list index as "Position" to the item
     * editor, with the sibling flag and, in template mode, the template id.
     */
    private void setAdapter() {
        addedInvoiceItemsAdapter = new AddedInvoiceItemsAdapter(mItemsList, InvoiceFragment.currencyString);
        rv_items_list.setAdapter(addedInvoiceItemsAdapter);
        addedInvoiceItemsAdapter.setOnItemClickListener(new OnItemClickListener<AddInvoiceItemModel>() {
            @Override
            public void onItemClick(AddInvoiceItemModel item, int position) {
                Map<String, String> mDataMap = new HashMap<>();
                mDataMap.put("FeeType", mItemsList.get(position).getFeeType());
                mDataMap.put("FeeNotes", mItemsList.get(position).getFeeNotes());
                mDataMap.put("FeeAmount", mItemsList.get(position).getFeeAmount());
                mDataMap.put("Position", String.valueOf(position));
                mDataMap.put("sibling", String.valueOf(sibling));
                mDataMap.put("StudentID", mItemsList.get(position).getStudentID());
                if (templateid != null)
                    mDataMap.put("templateid", templateid);
                AddInvoiceItemModel mAddInvoiceItemModel = new AddInvoiceItemModel(mDataMap);
                mOnFragmentInteraction.onFragment(mDataMap, AddInvoiceItemFragment.TAG);
            }
        });
    }

    /**
     * Null entries are skipped, but an amount that is not a number throws NumberFormatException.
     * Both total labels get the same value whichever one is visible, so switching modes needs no
     * extra update.
     */
    private void initRecyclerView() {
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rv_items_list.setLayoutManager(mLayoutManager);
        rv_items_list.setItemAnimator(new DefaultItemAnimator());
        float amount = 0.0f;
        for (int i = 0; i < mItemsList.size(); i++) {
            AddInvoiceItemModel tempmodel = mItemsList.get(i);
            if (tempmodel != null) {
                amount = amount + Float.parseFloat(tempmodel.getFeeAmount());
            }
        }
        total_amount = String.valueOf(amount);
        txt_total_amount.setText(InvoiceFragment.currencyString + " " + amount);
        sibling_txt_total_amount.setText(InvoiceFragment.currencyString + " " + amount);
        setAdapter();
    }

    /**
     * Yes deletes the template; No only closes the dialog.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            new Alert(getActivity(), "Do you want to delete the saved invoice?",
                    getActivity().getString(R.string.yes),
                    getActivity().getString(R.string.no), new Alert.OnAlertClick() {
                @Override
                public void onOk() {
                    removeInvoiceTemplate();
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    /**
     * Needs an attached activity and a connection; otherwise it shows an alert and returns without
     * deleting. On success, OK pops the back stack. This method does not touch the shared
     * collections; the dialogSuccess path clears them before calling it.
     */
    private void removeInvoiceTemplate() {
        if (getActivity() == null) return;
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(),
                    getString(R.string.interent_not_available)).show();
            return;
        }
        mLoadingUtils.show();
        final FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        // Deletes the saved_invoice_templates document whose id is templateid, so this must run
        // only in template mode.
        fstore.collection("saved_invoice_templates").document(templateid)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        // The result may arrive after detach; then the loader is left showing and
                        // no dialog appears.
                        if (getActivity() == null) return;
                        mLoadingUtils.hide();
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                        mBuilder.setTitle("Child Journal");
                        mBuilder.setMessage("Invoice deleted Successfully");
                        mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        AlertDialog mAlertDialog = mBuilder.create();
                        mAlertDialog.show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }

    /**
     * Sends the regular invoice to the selected students, with the same fields and parallel fee
     * lists as saveInvoice. In template mode the question is added to the reply text so that the
     * Yes and No buttons in dialogSuccess mean keep and delete the template.
     */
    private void invoiceSharing() {
        mLoadingUtils.show();
        ArrayList<String> mStudentsID = new ArrayList<>();
        if (mSelectedStudentsMap.size() > 0) {
            Set<String> keys = mSelectedStudentsMap.keySet();
            mStudentsID = new ArrayList<>(keys);
        }
        ArrayList<String> mFeeAmount = new ArrayList<>();
        ArrayList<String> mFeeType = new ArrayList<>();
        ArrayList<String> mFeeNotes = new ArrayList<>();
        for (int i = 0; i < mItemsList.size(); i++) {
            AddInvoiceItemModel mtempmodel = mItemsList.get(i);
            mFeeAmount.add(mtempmodel.getFeeAmount());
            mFeeType.add(mtempmodel.getFeeType());
            mFeeNotes.add(mtempmodel.getFeeNotes());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("service_from_date", Utils.convertStringToLocalDateForInvoice(from_date.
                getText().toString().trim()));
        map.put("service_to_date", Utils.convertStringToLocalDateForInvoice(to_date.
                getText().toString().trim()));
        map.put("due_date", Utils.convertStringToLocalDateForInvoice((mdueDate.
                getText().toString().trim())));
        map.put("total_amount", total_amount);
        map.put("room_number", "All Rooms");
        map.put("status", false);
        map.put("invoice_type", "regular");
        Log.e("DATA", "MAP " + map.toString());
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        userServices.invoiceSharing(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                mLoadingUtils.hide();
                String message = response.getMessage();
                if (templateid == null)
                    dialogSuccess(message);
                else {
                    dialogSuccess(message + "\nDo you want to keep the saved invoice?");
                }
                getCounterUpdates();
                boolean isExecuted = response.isExecuted();
                Log.e("RESPONSE", message);
                if (!isExecuted) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: "
                            + message);
                }
            }
        }, extraHeaders, map, mStudentsID, mFeeAmount, mFeeType, mFeeNotes);
    }

    /**
     * Updates the invoice named by invoice_id for the student_id from the arguments. It sends the
     * date fields, the total and the fee lists but no student list. The "1" action code is passed
     * as given.
     */
    private void updateInvoice() {
        mLoadingUtils.show();
        ArrayList<String> mStudentsID = new ArrayList<>();
        if (mSelectedStudentsMap.size() > 0) {
            Set<String> keys = mSelectedStudentsMap.keySet();
            mStudentsID = new ArrayList<>(keys);
        }
        ArrayList<String> mFeeAmount = new ArrayList<>();
        ArrayList<String> mFeeType = new ArrayList<>();
        ArrayList<String> mFeeNotes = new ArrayList<>();
        for (int i = 0; i < mItemsList.size(); i++) {
            AddInvoiceItemModel mtempmodel = mItemsList.get(i);
            mFeeAmount.add(mtempmodel.getFeeAmount());
            mFeeType.add(mtempmodel.getFeeType());
            mFeeNotes.add(mtempmodel.getFeeNotes());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("service_from_date", Utils.convertStringToLocalDateForInvoice(from_date.
                getText().toString().trim()));
        map.put("service_to_date", Utils.convertStringToLocalDateForInvoice(to_date.
                getText().toString().trim()));
        map.put("due_date", Utils.convertStringToLocalDateForInvoice((mdueDate.
                getText().toString().trim())));
        map.put("invoice_id", invoice_id);
        map.put("total_amount", total_amount);
        map.put("student_id", student_id);
        map.put("invoice_action", "1");
        Log.e("DATA", "UPDATE MAP " + map.toString() + mFeeAmount + mFeeType + mFeeNotes);
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        userServices.updateInvoice(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                mLoadingUtils.hide();
                String message = response.getMessage();
                dialogSuccess(message);
                boolean isExecuted = response.isExecuted();
                Log.e("RESPONSE", message);
                if (!isExecuted) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: "
                            + message);
                }
            }
        }, extraHeaders, map, mFeeAmount, mFeeType, mFeeNotes);
    }

    /**
     * Rewrites the template named by templateid with the current form and selected student ids. It
     * shows its own OK dialog instead of dialogSuccess, so it asks no keep-or-delete question.
     */
    private void updateSavedInvoice() {
        mLoadingUtils.show();
        ArrayList<String> mStudentsID = new ArrayList<>();
        if (mSelectedStudentsMap.size() > 0) {
            Set<String> keys = mSelectedStudentsMap.keySet();
            mStudentsID = new ArrayList<>(keys);
        }
        ArrayList<String> mFeeAmount = new ArrayList<>();
        ArrayList<String> mFeeType = new ArrayList<>();
        ArrayList<String> mFeeNotes = new ArrayList<>();
        for (int i = 0; i < mItemsList.size(); i++) {
            AddInvoiceItemModel mtempmodel = mItemsList.get(i);
            mFeeAmount.add(mtempmodel.getFeeAmount());
            mFeeType.add(mtempmodel.getFeeType());
            mFeeNotes.add(mtempmodel.getFeeNotes());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("template_id", templateid);
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("service_from_date", Utils.convertStringToLocalDateForInvoice(from_date.
                getText().toString().trim()));
        map.put("service_to_date", Utils.convertStringToLocalDateForInvoice(to_date.
                getText().toString().trim()));
        map.put("due_date", Utils.convertStringToLocalDateForInvoice((mdueDate.
                getText().toString().trim())));
        map.put("total_amount", total_amount);
        map.put("room_number", "All Rooms");
        map.put("status", false);
        map.put("invoice_type", "regular");
        Log.e("DATA", "MAP " + map.toString());
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        userServices.editSavedTemplate(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                mLoadingUtils.hide();
                String message = response.getMessage();
                // The dialog is shown only if an activity is attached; the isExecuted check below
                // runs either way.
                if (getActivity() != null)
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mItemsList.clear();
                                students.clear();
                                studentsPos.clear();
                                mSelectedStudentsMap.clear();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .show();
                boolean isExecuted = response.isExecuted();
                Log.e("RESPONSE", message);
                if (!isExecuted) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: "
                            + message);
                }
            }
        }, extraHeaders, map, mStudentsID, mFeeAmount, mFeeType, mFeeNotes);
    }

    /**
     * Reads the "invoice" document and fills the form from it. The dates are formatted in UTC with
     * the same pattern the send buttons parse. The stored total is shown, but total_amount is
     * recomputed only when the document has items.
     */
    private void viewInvoice(String invoice_id) {
        select_students.setEnabled(false);
        select_students_layout.setVisibility(View.GONE);
        final FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        fstore.collection("invoice").document(invoice_id).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // A document that does not exist has null data, so this shows "Invoice
                            // Not Found." instead of filling the form.
                            if (document.getData() == null) {
                                Utils.showAlert(getActivity(), "Invoice Not Found.");
                            } else {
                                AdminInvoice mAdminInvoice = new AdminInvoice(document.getData());
                                mdueDate.setText(Utils.getUTCDate(mAdminInvoice.getDueDateMillis(), "MMM dd, yyyy"));
                                from_date.setText(Utils.getUTCDate(mAdminInvoice.getDateStartMillis(), "MMM dd, yyyy"));
                                to_date.setText(Utils.getUTCDate(mAdminInvoice.getDateEndMillis(), "MMM dd, yyyy"));
                                txt_total_amount.setText(InvoiceFragment.currencyString + " " +
                                        mAdminInvoice.getTotalAmount());
                                sibling_txt_total_amount.setText(InvoiceFragment.currencyString + " " +
                                        mAdminInvoice.getTotalAmount());
                                HashMap<String, Object> mInvoice_due_data = mAdminInvoice.getmInvoice_due_data();
                                ArrayList<String> selected_student = new ArrayList<>();
                                if (mInvoice_due_data.containsKey("selected_student")) {
                                    selected_student = (ArrayList<String>) mInvoice_due_data.get("selected_student");
                                    if (student_count != null)
                                        student_count.setText(String.valueOf(mSelectedStudentsMap.size()));
                                }
                                // Items are stored as three parallel lists sized by amount.
                                // item_type and notes must be at least as long, or this throws.
                                // Rebuilt items carry no student id.
                                if (mInvoice_due_data.containsKey("amount")) {
                                    // Emptied first so a repeated load replaces the items instead
                                    // of adding to them.
                                    mItemsList.clear();
                                    ArrayList<String> amount = new ArrayList<>();
                                    ArrayList<String> item_type = new ArrayList<>();
                                    ArrayList<String> notes = new ArrayList<>();
                                    amount = (ArrayList<String>) mInvoice_due_data.get("amount");
                                    item_type = (ArrayList<String>) mInvoice_due_data.get("item_type");
                                    notes = (ArrayList<String>) mInvoice_due_data.get("notes");
                                    for (int i = 0; i < amount.size(); i++) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("FeeType", item_type.get(i));
                                        map.put("FeeNotes", notes.get(i));
                                        map.put("FeeAmount", amount.get(i));
                                        AddInvoiceItemModel mitemmodel = new AddInvoiceItemModel(map);
                                        mItemsList.add(mitemmodel);
                                    }
                                    // Recomputes total_amount from the loaded items and shows them
                                    // in the list.
                                    initRecyclerView();
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Reads the saved_invoice_templates document named by the argument and fills the form like
     * viewInvoice. It also restores the selected students so that the template can be sent or
     * updated without picking them again.
     */
    private void viewTemplate(String invoice_id) {
        final FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        fstore.collection("saved_invoice_templates").document(invoice_id).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.getData() == null) {
                                Utils.showAlert(getActivity(), "Invoice Not Found.");
                            } else {
                                SavedInvoice mAdminInvoice = new SavedInvoice(document.getData());
                                mdueDate.setText(Utils.getUTCDate(mAdminInvoice.getDueDateMillis(), "MMM dd, yyyy"));
                                from_date.setText(Utils.getUTCDate(mAdminInvoice.getDateStartMillis(), "MMM dd, yyyy"));
                                to_date.setText(Utils.getUTCDate(mAdminInvoice.getDateEndMillis(), "MMM dd, yyyy"));
                                txt_total_amount.setText(InvoiceFragment.currencyString + " " +
                                        mAdminInvoice.getTotalAmount());
                                sibling_txt_total_amount.setText(InvoiceFragment.currencyString + " " +
                                        mAdminInvoice.getTotalAmount());
                                HashMap<String, Object> mInvoice_due_data = mAdminInvoice.getmInvoice_due_data();
                                ArrayList<String> selected_student = new ArrayList<>();
                                // The due-data map is null-checked here, so a template without it
                                // leaves students and items unchanged.
                                if (mInvoice_due_data != null && mInvoice_due_data.containsKey("selected_student")) {
                                    selected_student = (ArrayList<String>) mInvoice_due_data.get("selected_student");
                                    if (student_count != null)
                                        student_count.setText(String.valueOf(selected_student.size()));
                                    students.clear();
                                    studentsPos.clear();
                                    mSelectedStudentsMap.clear();
                                    // Only the keys matter to the send paths, so each id is stored
                                    // with a null Student. A list ["a","b"] gives keys a and b and
                                    // a count of 2.
                                    for (int i = 0; i < selected_student.size(); i++) {
                                        mSelectedStudentsMap.put(selected_student.get(i), null);
                                    }
                                }
                                // Same parallel-list rebuild as in viewInvoice: each item takes
                                // index i of amount, item_type and notes.
                                if (mInvoice_due_data != null && mInvoice_due_data.containsKey("amount")) {
                                    mItemsList.clear();
                                    ArrayList<String> amount = new ArrayList<>();
                                    ArrayList<String> item_type = new ArrayList<>();
                                    ArrayList<String> notes = new ArrayList<>();
                                    amount = (ArrayList<String>) mInvoice_due_data.get("amount");
                                    item_type = (ArrayList<String>) mInvoice_due_data.get("item_type");
                                    notes = (ArrayList<String>) mInvoice_due_data.get("notes");
                                    for (int i = 0; i < amount.size(); i++) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("FeeType", item_type.get(i));
                                        map.put("FeeNotes", notes.get(i));
                                        map.put("FeeAmount", amount.get(i));
                                        AddInvoiceItemModel mitemmodel = new AddInvoiceItemModel(map);
                                        mItemsList.add(mitemmodel);
                                    }
                                    initRecyclerView();
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }
}
