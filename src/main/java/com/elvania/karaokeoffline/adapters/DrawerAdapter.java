/*
 * Fills each drawer row with the icon, name and sub-name of its DrawerItem and gives it a click
 * handler chosen by position. Row 0 opens RecordingActivity, row 1 opens InAppActivity, row 2
 * opens this app's store page, row 3 shares a text that ends in the store link, and row 4 opens a
 * publisher search in the store. Each of the five handlers first closes the left drawer if it is
 * open. A divider view is shown only on rows 1 and 3.
 */
package com.elvania.karaokeoffline.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.karaokeoffline.InAppActivity;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.activity.HomeActivity;
import com.elvania.karaokeoffline.activity.RecordingActivity;
import com.elvania.karaokeoffline.models.DrawerItem;

import java.util.ArrayList;

/**
 * Navigation drawer menu whose action is fixed by row position 0 to 4. mContext must be a
 * HomeActivity, because every click casts it to reach the drawer; any other context throws
 * ClassCastException.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.MyViewHolder> {
    Context mContext;
    ArrayList<DrawerItem> drawerItemsList;

    /**
     * Keeps a reference to the caller's list, not a copy, so getItemCount and binding read its
     * current contents.
     */
    public DrawerAdapter(Context mContext, ArrayList<DrawerItem> drawerItemsList) {
        this.mContext = mContext;
        this.drawerItemsList = drawerItemsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_drawer_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The icon is set as the view's background, not as its image content.
        holder.icon.setBackgroundResource(drawerItemsList.get(position).getImgResID());
        holder.textViewItem.setText(drawerItemsList.get(position).getItemName());
        holder.textViewSubItem.setText(drawerItemsList.get(position).getSubItemName());
        // A new listener is made on each bind and holds the position from that bind, so it can act
        // on a stale row if items move without being rebound.
        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    if (((HomeActivity) mContext).drawer.isDrawerOpen(Gravity.LEFT))
                        ((HomeActivity) mContext).drawer.closeDrawer(Gravity.LEFT);
                    Intent intent = new Intent(mContext, RecordingActivity.class);
                    mContext.startActivity(intent);
                } else if (position == 1) {
                    if (((HomeActivity) mContext).drawer.isDrawerOpen(Gravity.LEFT))
                        ((HomeActivity) mContext).drawer.closeDrawer(Gravity.LEFT);
                    Intent intent = new Intent(mContext, InAppActivity.class);
                    mContext.startActivity(intent);
                } else if (position == 2) {
                    if (((HomeActivity) mContext).drawer.isDrawerOpen(Gravity.LEFT))
                        ((HomeActivity) mContext).drawer.closeDrawer(Gravity.LEFT);
                    // The market: URI throws ActivityNotFoundException when no app handles it, and
                    // the catch then opens the same page as a web URL. That second call is not
                    // guarded.
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvania.karaokeoffline")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.elvania.karaokeoffline")));
                    }
                } else if (position == 3) {
                    if (((HomeActivity) mContext).drawer.isDrawerOpen(Gravity.LEFT))
                        ((HomeActivity) mContext).drawer.closeDrawer(Gravity.LEFT);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The store URL is joined to the string resource with no separator, so any
                    // space between them must come from the resource text.
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.share_intent_text) + "https://play.google.com/store/apps/details?id=com.elvania.karaokeoffline");
                    mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share_chooser_title)));
                } else if (position == 4) {
                    if (((HomeActivity) mContext).drawer.isDrawerOpen(Gravity.LEFT))
                        ((HomeActivity) mContext).drawer.closeDrawer(Gravity.LEFT);
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDeveloper")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleDeveloper")));
                    }
                }


            }
        });
        // Each branch sets visibility explicitly because holders are recycled: a holder reused
        // from row 1 for row 2 would otherwise keep its divider visible.
        if (position == 1) {
            holder.view.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            holder.view.setVisibility(View.VISIBLE);
        } else {
            holder.view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return drawerItemsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView textViewItem, textViewSubItem;
        LinearLayout linearLayoutItem;
        View view;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.drawer_icon);
            textViewItem = view.findViewById(R.id.drawer_itemName);
            textViewSubItem = view.findViewById(R.id.drawer_itemsubName);
            linearLayoutItem = view.findViewById(R.id.itemLayout);
            // The field refers to the child with id view, which differs from the constructor's
            // view parameter (the whole row).
            this.view = view.findViewById(R.id.view);

        }
    }
}
