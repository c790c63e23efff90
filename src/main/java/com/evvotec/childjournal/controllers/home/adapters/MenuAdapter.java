/*
 * Feeds the navigation drawer's list with menu titles, each drawn as an icon-and-text row, or as a
 * header row for positions in sectionHeader. Titles are appended with addItem. notifyDtaSetChanges
 * reads the logged-in user's role from the application session, toggles the premium banner on
 * HomeActivity, sets the crown flag and adds a Settings entry for admin roles. getView picks an
 * icon by exact title when the adapter was created from the home screen, and highlights the row at
 * mSelectedItem. The most recently built or fetched holder is kept in the shared holder field.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.TreeSet;

public class MenuAdapter extends BaseAdapter {
    /**
     * The two type constants must stay 0 and 1, below getViewTypeCount, because list widgets index
     * their recycle pools by these values.
     */
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_ITEM = 0;
    private LayoutInflater mInflater;
    /**
     * Only a row whose position equals mSelectedItem gets the highlight; until setSelectedItem is
     * called, that is position 40.
     */
    int mSelectedItem = 40;
    MenuAdapter.ViewHolder holder = null;
    private ArrayList<String> mData = new ArrayList();
    private TreeSet<Integer> sectionHeader = new TreeSet();
    private Context mContext;
    private UserSession mUserSession;
    boolean showCrownImg = false;

    String from;

    public MenuAdapter(final Context context, String from) {
        // The literal is the value of Context.LAYOUT_INFLATER_SERVICE.
        mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        mContext = context;
        this.from = from;
        setShowCrownImg(false);
    }

    private void changeImages(int pos) {
        final String text = mData.get(pos);
    }

    private String getMenuItemTitle(int pos) {
        // Out-of-range positions, including negative ones, return a fixed message instead of
        // throwing; with 3 titles, pos 3 gives that message.
        if (pos >= 0 && pos < mData.size()) {
            return mData.get(pos);
        }
        return "Invalid section requested";
    }

    public void addItem(final String item) {
        // Each call appends one title and redraws. Duplicate titles are allowed here.
        mData.add(item);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData.size();
    }

    public String getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        // sectionHeader is a sorted set of positions. A position in it gets the header layout, and
        // any other position gets the item layout.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    public int getViewTypeCount() {
        // Two layouts are used, matching the two type constants.
        return 2;
    }

    public boolean isShowCrownImg() {
        return showCrownImg;
    }

    public void notifyDtaSetChanges(boolean isPremium, boolean showPremium) {

        // The session is read on every call, so the role reflects the current login;
        // getLoggedUserData must return non-null here.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        // Only the roles subadmin and admin, compared ignoring case, change the banner, the crown
        // flag or the menu. For any other role the method only redraws.
        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            if (isPremium) {
                if (showPremium) {
                    // upgradePremiumLayout is a static view on HomeActivity, so that activity must
                    // have set it before this runs.
                    HomeActivity.upgradePremiumLayout.setVisibility(View.VISIBLE);
                    setShowCrownImg(showPremium);
                } else {
                    setShowCrownImg(showPremium);
                    HomeActivity.upgradePremiumLayout.setVisibility(View.GONE);
                }

                // The contains check keeps Settings from being added twice when this method runs
                // repeatedly; it is appended at the end of the list.
                if (!mData.contains("Settings"))
                    mData.add("Settings");
            } else {
                setShowCrownImg(showPremium);

                if (showPremium)
                    HomeActivity.upgradePremiumLayout.setVisibility(View.VISIBLE);
                else
                    HomeActivity.upgradePremiumLayout.setVisibility(View.GONE);
                if (!mData.contains("Settings"))
                    mData.add("Settings");
            }
        }
        // The redraw runs for every role, so a changed crown flag shows up on screen.
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is worked out before inflation so that a recycled convertView of the same type
        // can be reused.
        final int type = getItemViewType(position);
        if (convertView == null) {
            holder = new MenuAdapter.ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    // Item rows fill all five view fields; header rows fill only textView and
                    // leave the rest null.
                    convertView = mInflater.inflate(R.layout.navigation_slide_item, null);
                    holder.textView = convertView.findViewById(R.id.menu_text_view);
                    holder.layMenuItem = (RelativeLayout) convertView.findViewById(R.id.lay_menu_item);
                    holder.text_notif = (TextView) convertView.findViewById(R.id.text_notif);
                    holder.imageView = convertView.findViewById(R.id.image);
                    holder.imageCrown = convertView.findViewById(R.id.image_crown);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.header_item_layout, null);
                    holder.textView = convertView.findViewById(R.id.textView_title);
                    break;
            }
            // The holder is stored as the row's tag so that recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (MenuAdapter.ViewHolder) convertView.getTag();
        }
        holder.textView.setText(mData.get(position));
        if (mData.get(position).equalsIgnoreCase("Notifications")) {
            holder.text_notif.setVisibility(View.INVISIBLE);
        } else if (mData.get(position).equalsIgnoreCase("Notifications")) {
            holder.text_notif.setVisibility(View.INVISIBLE);
        } else {
            holder.text_notif.setVisibility(View.INVISIBLE);
        }

        // Icons appear only when from equals homeActivity, ignoring case; any other caller gets
        // rows without icons.
        if (from.equalsIgnoreCase("homeActivity")) {

            // Both views are made visible first, so a recycled row that the empty-title case hid
            // is shown again.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            // The switch on the title is exact and case-sensitive. A title not listed keeps
            // whatever icon the recycled row had.
            switch (mData.get(position)) {
                case "Home":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_home));
                    break;
                case "Get Started":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_get_started));
                    break;
                case "Settings":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_settings));
                    break;
                case "Sign Out":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_logout));
                    break;
                case "Invite family":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_parents));
                    break;
                // Help ? sets an icon but then hides the image view, so only its text is shown.
                case "Help ?":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_settings));
                    holder.imageView.setVisibility(View.GONE);
                    break;
                case "Payment & Invoices":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_payment_invoice));
                    break;
                case "Announcements":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_announcements));
                    break;
                case "Message Parents":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_message));
                    break;
                case "Manage School":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_manage_school));
                    break;
                case "Profile":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_profile));
                    break;
                case "Staff Timecard":
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_staff_timecard));
                    // The crown shows for Staff Timecard only when showCrownImg is true, which
                    // notifyDtaSetChanges sets from showPremium.
                    if (isShowCrownImg()) {
                        holder.imageCrown.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageCrown.setVisibility(View.GONE);
                    }

                    break;

                // An empty title hides both the icon and the text, leaving a blank row.
                case "":
                    holder.imageView.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);
                    break;
            }

        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        if (position == mSelectedItem) {
            // #1AFFFFFF is white at alpha 0x1A (26 of 255), a faint highlight; #00FFFFFF is fully
            // transparent.
            holder.layMenuItem.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
        } else {
            holder.layMenuItem.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }

        return convertView;
    }

    /**
     * Only stores the index; the caller must trigger a redraw for the highlight to move.
     */
    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }

    public void setShowCrownImg(boolean showCrownImg) {
        this.showCrownImg = showCrownImg;
    }

    /**
     * Each field is filled only for the layout that contains it, and getView never fills
     * discount_text_view.
     */
    public static class ViewHolder {
        public RelativeLayout layMenuItem;
        public ImageView imageView;
        public ImageView imageCrown;
        public TextView discount_text_view;
        public TextView text_notif;
        public TextView textView;
    }
}
