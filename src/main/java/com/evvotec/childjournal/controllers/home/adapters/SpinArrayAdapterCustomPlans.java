/*
 * Supplies spinner rows for a list of plans, where each UpgradePlans item carries both a monthly
 * and a yearly plan and the label shows the name of whichever one mSelectedPlanType picks. getView
 * (closed spinner, spinner_view) and getDropDownView (open list, spinner_item_drop_down) run the
 * same steps: reuse or inflate the row, set the label to 16sp, resolve the text, then set it.
 * Items that are not UpgradePlans show their toString text. mSelectedPlanType is read on every row
 * call, so it can be changed through the setter or the public field between draws.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.MonthPlans;
import com.evvotec.childjournal.model.UpgradePlans;
import com.evvotec.childjournal.model.rest_models.Country;

import java.util.ArrayList;

public class SpinArrayAdapterCustomPlans<T> extends ArrayAdapter<T> {
    private Activity mActivity;
    private ArrayList<T> mItems;
    /**
     * Plan period: null or any letter case of "monthly" selects the monthly plan, and any letter
     * case of "yearly" selects the yearly plan.
     */
    public String mSelectedPlanType = null;

    public SpinArrayAdapterCustomPlans(Activity activity, ArrayList<T> items, String planType) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.mActivity = activity;
        this.mItems = items;
        mSelectedPlanType = planType;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater layoutInflator = mActivity.getLayoutInflater();
            convertView = layoutInflator.inflate(R.layout.spinner_item_drop_down, null);
        }


        TextView mLabelSpinner = convertView.findViewById(R.id.label_sp_drop_down_item);
        // The size is set on every call, before any early return, so recycled rows always end up
        // at 16sp.
        mLabelSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Stays null until a plan name or toString text is found; each path that leaves it unset
        // returns before setText.
        String strVal = null;

        if (mItems.get(position) instanceof UpgradePlans) {

            UpgradePlans upgradePlans = (UpgradePlans) mItems.get(position);

            if(upgradePlans == null){
                return convertView;
            }

            MonthPlans monthPlans = null;

            // Example: "MONTHLY" or null picks getMonthPlans(), "Yearly" or "yearly" falls to the
            // next branch, and "weekly" reaches the final else.
            if (mSelectedPlanType == null || mSelectedPlanType.equalsIgnoreCase("monthly")) {

                // When there is no plan for the chosen period, the row is returned without any
                // text being set.
                if (upgradePlans.getMonthPlans() == null) {
                    return convertView;
                } else {
                    monthPlans = upgradePlans.getMonthPlans();
                    strVal = monthPlans.getPlanName();

                }

            } else if (mSelectedPlanType.equalsIgnoreCase("Yearly")) {

                if (upgradePlans.getYearlyPlans() == null) {
                    return convertView;
                } else {
                    // Yearly plans use the same MonthPlans type, so the name is read the same way.
                    monthPlans = upgradePlans.getYearlyPlans();
                    strVal = monthPlans.getPlanName();
                }
            } else {
                // unknown plan type: leave the label untouched
                return convertView;
            }

        } else {
            strVal = mItems.get(position).toString();
        }


        mLabelSpinner.setText(strVal);

        return convertView;
    }

    @Nullable
    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater layoutInflator = mActivity.getLayoutInflater();
            convertView = layoutInflator.inflate(R.layout.spinner_view, null);
        }


        TextView mLabelSpinner = convertView.findViewById(R.id.label_sp_item);
        mLabelSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        String strVal = null;

        if (mItems.get(position) instanceof UpgradePlans) {

            UpgradePlans upgradePlans = (UpgradePlans) mItems.get(position);

            if(upgradePlans == null){
                return convertView;
            }

            MonthPlans monthPlans = null;

            // The period choice matches getDropDownView, so the closed spinner and its open list
            // name the same plan.
            if (mSelectedPlanType == null || mSelectedPlanType.equalsIgnoreCase("monthly")) {

                if (upgradePlans.getMonthPlans() == null) {
                    return convertView;
                } else {
                    monthPlans = upgradePlans.getMonthPlans();
                    strVal = monthPlans.getPlanName();

                }

            } else if (mSelectedPlanType.equalsIgnoreCase("Yearly")) {

                if (upgradePlans.getYearlyPlans() == null) {
                    return convertView;
                } else {
                    monthPlans = upgradePlans.getYearlyPlans();
                    strVal = monthPlans.getPlanName();
                }
            } else {
                // unknown plan type: leave the label untouched
                return convertView;
            }

        } else {
            strVal = mItems.get(position).toString();
        }


        mLabelSpinner.setText(strVal);

        return convertView;
    }

    public String getmSelectedPlanType() {
        return mSelectedPlanType;
    }

    /**
     * Only stores the value; each row picks it up the next time getView or getDropDownView runs
     * for it.
     */
    public void setmSelectedPlanType(String mSelectedPlanType) {
        this.mSelectedPlanType = mSelectedPlanType;
    }

    @Override
    public boolean isEnabled(int position) {

        // Row 0 is disabled only when the list's first item is a Country; otherwise the superclass
        // decides.
        if (position == 0 && mItems.get(0) instanceof Country) {
            return false;
        }
        return super.isEnabled(position);

    }
}
