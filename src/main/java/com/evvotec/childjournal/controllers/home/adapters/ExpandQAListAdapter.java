/*
 * Feeds an ExpandableListView: each question is a group with exactly one child row holding its
 * answer. Group and child rows are inflated from their own layouts when no recycled view is passed
 * in. Both read from the same QuestionAnswer list by group index.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.QuestionAnswer;

import java.util.ArrayList;

public class ExpandQAListAdapter extends BaseExpandableListAdapter {
    private ArrayList<QuestionAnswer> mQuestionAnswers;
    private Context mContext;

    public ExpandQAListAdapter(Context mContext, ArrayList<QuestionAnswer> mQuestionAnswers) {
        this.mContext = mContext;
        this.mQuestionAnswers = mQuestionAnswers;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mQuestionAnswers.get(groupPosition).getAnswer();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If the inflater service is unavailable, convertView stays null and null is returned
            // as the row.
            if (infalInflater != null)
                convertView = infalInflater.inflate(R.layout.expand_qa_child_item_view, null);
        }
        if (convertView != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tv_qa_child_item);
            tv.setText(getChild(groupPosition, childPosition));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mQuestionAnswers.get(groupPosition).getQuestion();
    }

    @Override
    public int getGroupCount() {
        return mQuestionAnswers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null)
                convertView = infalInflater.inflate(R.layout.expand_qa_group_item_view, null);
        }
        // Recycled or new, the row's text is reset each time, so a reused view never shows another
        // question.
        if (convertView != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tv_qa_group_item);
            tv.setText(getGroup(groupPosition));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
