/*
 * Screen for adding or editing one invoice line item with a fee type, optional notes, an amount
 * and, in sibling mode, a student. onViewCreated reads the arguments bundle, fills the form and
 * wires the spinner, the fee-type grid, the student picker and the save button. Both the spinner
 * and the grid write SelectedFeeType, and saving reads it. A non-null Type means an existing item
 * is being edited, so saving replaces the entry at position in CreateInvoiceFragment.mItemsList;
 * otherwise the new item is appended. Student selections and the item list live in static fields
 * of CreateInvoiceFragment that this screen reads and clears.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.MealAdapter;
import com.evvotec.childjournal.controllers.home.adapters.StudentListingHorizontalInvoiceSiblingAdapter;
import com.evvotec.childjournal.model.AddInvoiceItemModel;
import com.evvotec.childjournal.model.MealModel;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInvoiceItemFragment extends Fragment {
    public static final String TAG = AddInvoiceItemFragment.class.getName();
    private LoadingUtils mLoadingUtils;
    /**
     * Host activity, cast in onAttach; the student image click uses it to ask the host to open the
     * student picker.
     */
    private OnFragmentInteraction mOnFragmentInteraction;

    @BindView(R.id.img_student)
    ImageView imgStudent;
    @BindView(R.id.rv_students_list)
    RecyclerView rvCategoryList;
    @BindView(R.id.select_siblings_layout)
    LinearLayout select_siblings_layout;
    @BindView(R.id.select_fee_type)
    Spinner select_fee_type;
    ArrayAdapter<String> dataAdapter;
    @BindView(R.id.edt_notes)
    EditText edt_notes;
    @BindView(R.id.edt_amount)
    EditText edt_amount;
    @BindView(R.id.currencyTextView)
    TextView currencyTextView;
    @BindView(R.id.save_item)
    Button save_item;
    private StudentListingHorizontalInvoiceSiblingAdapter studentListingHorizontalInvoiceSiblingAdapter;
    private UserSession mUserSession;
    ArrayList<Student> mStudents = new ArrayList<>();
    MealAdapter mealAdapter = null;
    /**
     * Index 0 is the hint entry that the spinner keeps disabled; the other five names match the
     * grid list, so dataAdapter.getPosition("Late Fee") returns 2.
     */
    final String[] feeTypes = new String[]{"Select Fee Type", "Tuition Fee", "Late Fee", "Meals Fee", "Admin Fee", "Other Fee"};
    /**
     * Fee type written into the saved item; set by the spinner listener, by a grid click or from
     * the FeeType argument, and null until one of these runs.
     */
    String SelectedFeeType = null;
    /**
     * Index in CreateInvoiceFragment.mItemsList of the item being edited; save replaces it and the
     * delete action removes it; 0 when no Position argument is given.
     */
    int position;
    String templateid;
    /**
     * Parsed from the "sibling" argument; when true the student row is shown, saving requires a
     * student, and the first student's id and names go into the item.
     */
    boolean siblingFlag = false;
    /**
     * FeeType argument; non-null marks edit mode, which replaces the item on save and shows the
     * delete icon in the action bar.
     */
    String Type;
    /**
     * Grid index currently marked selected, or -1 when none is.
     */
    int mealposition = -1;
    String Note;
    String Amount;
    String StudentID;
    @BindView(R.id.fee_type)
    GridView fee_type;
    int studentIdMapCount = 0;
    Student StudentData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host context to be an Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);

        // Failing here at attach time means mOnFragmentInteraction is never used while null later.
        if (!(context instanceof OnFragmentInteraction)) {
            throw new RuntimeException("unable to convert calling activity to " +
                    "OnFragmentInteraction");
        }

        mOnFragmentInteraction = ((OnFragmentInteraction) context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_invoice_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills every @BindView field through AddInvoiceItemFragment_ViewBinding; this must run
        // before any of those views is touched below.
        ButterKnife.bind(this, view);

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Example with (8, 2): the pattern allows up to 8 digits before the point and at most 2
        // after it.
        edt_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
        // Currency label comes from a static field of InvoiceFragment.
        currencyTextView.setText(InvoiceFragment.currencyString);
        // Hidden by default; made visible at the end of this method only when siblingFlag is true.
        select_siblings_layout.setVisibility(View.GONE);
        // Grid entries are the spinner names without the hint, so grid index i matches spinner
        // index i + 1.
        ArrayList<String> fee_types = new ArrayList<>();
        fee_types.add("Tuition Fee");
        fee_types.add("Late Fee");
        fee_types.add("Meals Fee");
        fee_types.add("Admin Fee");
        fee_types.add("Other Fee");
        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, feeTypes) {
            @Override
            public boolean isEnabled(int position) {
                // Returning false stops the hint at position 0 from being picked in the dropdown,
                // but the spinner can still show it as its current selection.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // simple_spinner_dropdown_item inflates a TextView subclass, so the cast below
                // holds.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setEnabled(false);
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        select_fee_type.setAdapter(dataAdapter);
        select_fee_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Also runs for position 0, storing the hint text, which the save check rejects.
                SelectedFeeType = select_fee_type.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Sibling arguments fill each field only when present; the other branch reads them all
        // unconditionally.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString("sibling") != null) {
                // parseBoolean yields true only for "true" in any letter case; any other text
                // gives false.
                siblingFlag = Boolean.parseBoolean(bundle.getString("sibling"));
                if (bundle.getString("FeeType") != null) {
                    Type = bundle.getString("FeeType");
                    SelectedFeeType = bundle.getString("FeeType");
                }
                if (bundle.getString("templateid") != null) {
                    templateid = bundle.getString("templateid");
                }
                if (bundle.getString("FeeNotes") != null) {
                    Note = bundle.getString("FeeNotes");
                }
                if (bundle.getString("FeeAmount") != null) {
                    Amount = bundle.getString("FeeAmount");
                }
                if (bundle.getString("Position") != null) {
                    position = Integer.parseInt(bundle.getString("Position"));
                    // Maps the fee name to its spinner index, for example "Meals Fee" gives 3.
                    int spinnerPosition = dataAdapter.getPosition(Type);
                    select_fee_type.setSelection(spinnerPosition);
                }

                // A missing note or amount leaves null here, and TextView treats a null text as
                // empty.
                edt_notes.setText(Note);
                edt_amount.setText(Amount);
                if (Type != null && bundle.getString("StudentID") != null) {
                    StudentID = bundle.getString("StudentID");
                    // Copies the edited item's sibling student into the selected map and list so
                    // setAdapter shows it. Clearing StudentID in the arguments bundle stops the
                    // copy from happening again if the view is rebuilt with the same arguments.
                    if (CreateInvoiceFragment.mSelectedSiblingStudentsMap.containsKey(StudentID)) {
                        CreateInvoiceFragment.mSelectedStudentsMap.put(StudentID,CreateInvoiceFragment.mSelectedSiblingStudentsMap.get(StudentID));
                        CreateInvoiceFragment.students.add(CreateInvoiceFragment.mSelectedSiblingStudentsMap.get(StudentID));
                        bundle.putString("StudentID",null);
                    }
                }
            } else {
                if (bundle.getString("templateid") != null) {
                    templateid = bundle.getString("templateid");
                }
                Type = bundle.getString("FeeType");
                Note = bundle.getString("FeeNotes");
                Amount = bundle.getString("FeeAmount");
                // Non-sibling arguments must carry a numeric Position; Integer.parseInt throws
                // NumberFormatException on null or non-numeric text.
                position = Integer.parseInt(bundle.getString("Position"));
                int spinnerPosition = dataAdapter.getPosition(Type);
                select_fee_type.setSelection(spinnerPosition);
                edt_notes.setText(Note);
                edt_amount.setText(Amount);
            }
        }

        // Builds one grid model per fee name and marks the one equal to Type, for example Type
        // "Admin Fee" marks index 3 and sets mealposition to 3.
        final ArrayList<MealModel> mealModelArrayList = new ArrayList<MealModel>();
        for (int i = 0; i < fee_types.size(); i++) {
            MealModel roomModel;
            if (Type != null && Type.equals(fee_types.get(i))) {
                mealposition = i;
                roomModel = new MealModel(fee_types.get(i), true);
            } else {
                roomModel = new MealModel(fee_types.get(i), false);
            }
            mealModelArrayList.add(roomModel);
        }

        mealAdapter = new MealAdapter(getActivity(), R.layout.selection_view, mealModelArrayList);
        fee_type.setAdapter(mealAdapter);

        fee_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the cell that is already marked changes nothing.
                if (mealposition != position) {
                    MealModel color = mealModelArrayList.get(position);
                    // add selection mark for selected item
                    color.setSelected(true);

                    mealModelArrayList.set(position, color);
                    SelectedFeeType = color.getItemName();
                    // clear last selection mark
                    if (mealposition > -1) {
                        MealModel last = mealModelArrayList.get(mealposition);
                        last.setSelected(false);
                        mealModelArrayList.set(mealposition, last);
                    }

                    mealposition = position;

                    // Hands the changed list back to the adapter so both marks are redrawn.
                    mealAdapter.updateRecords(mealModelArrayList);
                }
            }
        });

        // Runs after the sibling copy above because setAdapter reads
        // CreateInvoiceFragment.mSelectedStudentsMap.
        initRecyclerView();

        initActionBar();

        if (imgStudent != null) {
            imgStudent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selection data for student listings.
                    Room room = new Room();
                    // Room id "0" named "All Rooms" with "single" selection asks the host for a
                    // one-student picker that spans all rooms.
                    room.setRoomId("0");
                    room.setRoomName("All Rooms");
                    JSONObject selectionObject = new JSONObject();
                    try {
                        selectionObject.put("Room", room);
                        selectionObject.put("SelectionFlag", "single");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mOnFragmentInteraction.onFragment(selectionObject, SelectStudentForCreateInvoiceFragment.TAG);
                }
            });
        }
        if (siblingFlag) {
            select_siblings_layout.setVisibility(View.VISIBLE);
        }
        if (save_item != null) {
            save_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order (fee type, then amount, then a student in sibling mode),
                    // and the first failure shows its message and stops the save.
                    if (SelectedFeeType == null || SelectedFeeType == "Select Fee Type" || SelectedFeeType.isEmpty()) {
                        new Alert(getActivity(), "Select Fee Type.").show();
                    } else if (edt_amount.getText().toString().isEmpty()) {
                        edt_amount.setError("Amount cannot be blank.");
                        edt_amount.requestFocus();
                    } else if (siblingFlag && mStudents.size() < 1) {
                        Utils.showAlert(getActivity(), "Select Student");
                    } else {
                        hideKeyboard();
                        addItem();
                    }
                }
            });
        }
    }

    /**
     * Both branches build the same map and differ only in replacing the item at position versus
     * appending. In sibling mode get(0) on CreateInvoiceFragment.students stays in range because
     * save requires mStudents to be non-empty, and setAdapter and the remove handler keep
     * mStudents and students in step.
     */
    private void addItem() {
        if (Type != null) {
            Map<String, String> mItemsMap = new HashMap<>();
            mItemsMap.put("FeeType", SelectedFeeType);
            // Notes are trimmed, and whitespace-only input is stored as "".
            mItemsMap.put("FeeNotes", (!edt_notes.getText().toString().isEmpty() && edt_notes.getText().toString().trim().length() >= 1) ? edt_notes.getText().toString().trim() : "");
            mItemsMap.put("FeeAmount", edt_amount.getText().toString().trim());
            if (siblingFlag) {
                mItemsMap.put("StudentID", CreateInvoiceFragment.students.get(0).getStudentId());
                mItemsMap.put("FirstName", CreateInvoiceFragment.students.get(0).getFirst_name());
                mItemsMap.put("LastName", CreateInvoiceFragment.students.get(0).getLast_name());

            }
            AddInvoiceItemModel addItemObject = new AddInvoiceItemModel(mItemsMap);
            // set requires position to be below the list size, or it throws
            // IndexOutOfBoundsException.
            CreateInvoiceFragment.mItemsList.set(position, addItemObject);


            // popBackStack only enqueues the pop, so the clear below takes effect before the
            // previous screen is rebuilt and leaves the next visit with no preselected students.
            getActivity().getSupportFragmentManager().popBackStack();
            if (siblingFlag && CreateInvoiceFragment.mSelectedStudentsMap.size() > 0) {
                CreateInvoiceFragment.mSelectedStudentsMap.clear();
            }

        } else {
            Map<String, String> mItemsMap = new HashMap<>();
            mItemsMap.put("FeeType", SelectedFeeType);
            mItemsMap.put("FeeNotes", (!edt_notes.getText().toString().isEmpty() && edt_notes.getText().toString().trim().length() >= 1) ? edt_notes.getText().toString().trim() : "");
            mItemsMap.put("FeeAmount", edt_amount.getText().toString().trim());
            if (siblingFlag) {
                mItemsMap.put("StudentID", CreateInvoiceFragment.students.get(0).getStudentId());
                mItemsMap.put("FirstName", CreateInvoiceFragment.students.get(0).getFirst_name());
                mItemsMap.put("LastName", CreateInvoiceFragment.students.get(0).getLast_name());

            }
            AddInvoiceItemModel addItemObject = new AddInvoiceItemModel(mItemsMap);
            // New items go to the end of the shared list.
            CreateInvoiceFragment.mItemsList.add(addItemObject);

            getActivity().getSupportFragmentManager().popBackStack();
            if (siblingFlag && CreateInvoiceFragment.mSelectedStudentsMap.size() > 0) {
                CreateInvoiceFragment.mSelectedStudentsMap.clear();
            }
        }
    }

    /**
     * Uses the focused view's window token to hide the soft keyboard, and creates a plain View
     * when nothing has focus so there is still a view to ask.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initActionBar() {
        if (getActivity() != null) {
            // More than one back-stack entry means this screen sits on top of another one, so it
            // gets a back arrow. The delete icon is enabled only in edit mode.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (Type != null) {
                    Utils.actionbarImplement(getActivity(), "Add Item", 0, "", R.drawable.back, "", R.drawable.ic_delete_white);
                    Utils.relRight.setEnabled(true);
                } else {
                    Utils.actionbarImplement(getActivity(), "Add Item", 0, "", R.drawable.back, "", 0);
                    Utils.relRight.setEnabled(false);

                }

                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving without saving also clears sibling selections, so they do not
                        // carry over to the next visit.
                        if (siblingFlag && CreateInvoiceFragment.mSelectedStudentsMap.size() > 0) {
                            CreateInvoiceFragment.mSelectedStudentsMap.clear();
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (siblingFlag && CreateInvoiceFragment.mSelectedStudentsMap.size() > 0) {
                            CreateInvoiceFragment.mSelectedStudentsMap.clear();
                        }
                        // The size check skips removal on an empty list; otherwise position must
                        // be a valid index.
                        if (CreateInvoiceFragment.mItemsList.size() > 0) {
                            CreateInvoiceFragment.mItemsList.remove(position);
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                // As the bottom screen it shows the "Billing" title, and the left button opens the
                // navigation drawer.
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }

        }
    }

    private void initRecyclerView() {
        // Horizontal row showing the selected students.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Arguments set here are what onViewCreated reads through getArguments.
     */
    public static AddInvoiceItemFragment newInstance(Bundle bundle) {
        AddInvoiceItemFragment addInvoiceItemFragment = new AddInvoiceItemFragment();
        addInvoiceItemFragment.setArguments(bundle);
        return addInvoiceItemFragment;
    }

    /**
     * When the shared map has entries, its values are copied into both mStudents and
     * CreateInvoiceFragment.students. Otherwise mStudents keeps its current list, which is empty
     * on a new fragment, and students is left unchanged.
     */
    private void setAdapter() {
        if (CreateInvoiceFragment.mSelectedStudentsMap.size() > 0) {
            Collection<Student> values = CreateInvoiceFragment.mSelectedStudentsMap.values();
            mStudents = new ArrayList<>(values);
            CreateInvoiceFragment.students = new ArrayList<>(values);
        }
        Log.e("DATA", "COUNT " + mStudents.size());
        studentListingHorizontalInvoiceSiblingAdapter = new StudentListingHorizontalInvoiceSiblingAdapter(mStudents);
        rvCategoryList.setAdapter(studentListingHorizontalInvoiceSiblingAdapter);
        studentListingHorizontalInvoiceSiblingAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student item, int position) {
                // Removes the tapped student from the map, the local list (by adapter position)
                // and the shared list, but only while it is still in the map; the row is then
                // refreshed.
                if (CreateInvoiceFragment.mSelectedStudentsMap.containsKey(item.getStudentId())) {
                    CreateInvoiceFragment.mSelectedStudentsMap.remove(item.getStudentId());
                    mStudents.remove(position);
                    CreateInvoiceFragment.students.remove(item);
                }
                studentListingHorizontalInvoiceSiblingAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError("error");
            selectedTextView.setTextColor(Color.RED);//just to highlight that this is an error
            selectedTextView.setText(error);

        }
    }

    // Rejects input unless the resulting text fits the allowed digits before and after the decimal point
    class DecimalDigitsInputFilter implements InputFilter {
        private Pattern mPattern;

        /**
         * With (8, 2) the pattern accepts "12345.67" and ".", and rejects "1.234" (three decimals)
         * and "123456789" (the possessive {0,8}+ stops at eight digits and the ninth matches
         * nothing).
         */
        DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," +
                    digitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // Builds the text as it would read after the edit: dest before dstart, then the
            // inserted slice, then dest after dend. For dest "12.3" with "4" appended the result
            // is "12.34", which is accepted; a further "5" gives "12.345", which is rejected.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(result);
            // Returning "" drops the typed input, and returning null keeps it unchanged.
            if (!matcher.matches())
                return "";
            return null;
        }
    }
}
