/*
 * Wraps one Announcement as a list row and fills an AnnouncementViewHolder from it: the sent time,
 * the event start month and day, the body, the title and an event start-to-end time range. The
 * date parts are formatted with Locale.ENGLISH, so month names and AM/PM markers stay in English
 * whatever the device language. When the announcement has no start date-time, the month, day and
 * time-range fields are set to empty text.
 */
package com.evvotec.childjournal.model;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.AnnouncementsViewHolderFactory;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class AnnouncementRow implements RowType
{
    private Announcement mAnnouncement;
    private String mLoggedInUserId;

    public AnnouncementRow(Announcement announcement)
    {
        this.mAnnouncement = announcement;
    }

    public AnnouncementRow(Announcement announcement, String mLoggedInUserId)
    {
        this.mAnnouncement = announcement;
        this.mLoggedInUserId = mLoggedInUserId;
    }

    @Override
    public int getItemViewType()
    {
        return ITEM_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder)
    {
        // The holder must be an AnnouncementViewHolder, or this cast throws ClassCastException.
        AnnouncementsViewHolderFactory.AnnouncementViewHolder announcementViewHolder = (AnnouncementsViewHolderFactory.AnnouncementViewHolder) holder;

        // Set time
        String localDateSentTime = mAnnouncement.getDateSentLocal();
        if (localDateSentTime != null && !localDateSentTime.isEmpty())
            announcementViewHolder.mTvTime.setText(Utils.getStrTimeFromString(localDateSentTime));


        // The event month and day are written only when a start date-time is present; otherwise
        // they are cleared.
        if (mAnnouncement.getEventStartDateTime() != null && !mAnnouncement.getEventStartDateTime().equals("")) {

            SimpleDateFormat dfDate = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
            // Formatting as "MMM dd" and splitting at the first space gives two parts; for a start
            // on 5 March the text is "Mar 05", so the month is "Mar" and the day is "05".
            String[] dates = dfDate.format(mAnnouncement.getEventStartMillis()).split(" ", 2);
            String txtMonth = dates[0];
            String txtDay = dates[1];
            announcementViewHolder.txtEventStartMonth.setText(txtMonth);
            announcementViewHolder.txtEventStartDay.setText(txtDay);
        } else {
            announcementViewHolder.txtEventStartMonth.setText("");
            announcementViewHolder.txtEventStartDay.setText("");
        }

        // Set body
        announcementViewHolder.mTvAnnouncement.setText(Utils.upperCaseFirst(mAnnouncement.getAnnouncement()));
        // capitalizeFully lowercases each word and then capitalizes its first letter, so "SPRING
        // FAIR" shows as "Spring Fair".
        announcementViewHolder.mTvTitle.setText(WordUtils.capitalizeFully(mAnnouncement.getTitle()));

        if (mAnnouncement.getEventStartDateTime() != null && !mAnnouncement.getEventStartDateTime().equals("")) {

            SimpleDateFormat dfTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            // Both ends use the same 12-hour formatter, giving text such as "09:30 AM - 11:00 AM".
            String eventTime = dfTime.format(mAnnouncement.getEventStartMillis()) + " - " +
                    dfTime.format(mAnnouncement.getEventEndMillis());

            announcementViewHolder.mTvDateTime.setText(eventTime);
        } else {
            announcementViewHolder.mTvDateTime.setText("");
        }
    }

    @Override
    public Object getItemData()
    {
        return this.mAnnouncement;
    }
}
