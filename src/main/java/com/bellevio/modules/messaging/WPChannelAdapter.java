/*
 * Turns the inbox's ChannelModel list into rows and starts WPChatActivity_ for a tapped row. Each
 * row reads the other participant from the channel's participants attribute, keyed by the member's
 * own chat identity from the application's chat client, and parses it with Gson into a User for
 * the name, speciality and picture. The same JSON string, the channel sid and a target member id
 * go into the intent, so the chat screen can show the person before its channel is open.
 */
package com.bellevio.modules.messaging;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.lang3.StringUtils;

/**
 * Rows of the chat inbox: who the conversation is with, their speciality and when it last
 * changed. Tapping a row opens the conversation.
 */
@EBean
public class WPChannelAdapter extends BaseAdapter {

    @RootContext
    Context mContext;

    /**
     * Set by WPInboxActivity to its own list, which it changes in place.
     */
    public List<ChannelModel> channels = new ArrayList<ChannelModel>();

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelModel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused view keeps its old text, tag and picture, so every field
        // below is set on each call, blanks included.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.view_channel_item, parent, false);
        final ChannelModel channel = getItem(position);
        final String myIdentity = WPApplication.get().getBasicClient().getIdentity();
        // Null when the channel has no participants attribute or no participant other than the
        // member; the row then falls back to the channel's own fields.
        final String targetUserJSONStr = channel.getTargetUserJSONStr(myIdentity);
        User targetUser = null;
        if (targetUserJSONStr != null) {
            targetUser = new Gson().fromJson(targetUserJSONStr, User.class);
        }

        TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        TextView tvSpeciality = (TextView) view.findViewById(R.id.tvSpeciality);
        TextView tvLastUpdated = (TextView) view.findViewById(R.id.tvLastUpdated);
        ImageView imgvUserPic = (ImageView) view.findViewById(R.id.imgvUserPic);

        // The other participant's name, else the channel's own name.
        String name = targetUser != null && StringUtils.isNotBlank(targetUser.name) ? targetUser.name
                : channel.getFriendlyName();
        // Name order is the target's name, then the channel's friendly name, then the sid as a
        // last resort.
        tvUserName.setText(StringUtils.isNotBlank(name) ? name : channel.getSid());

        String specialities = null;
        if (targetUser != null && targetUser.specialization != null && !targetUser.specialization.isEmpty()) {
            specialities = WPUtil.readSpecialities(mContext, targetUser.specialization);
        }
        tvSpeciality.setText(specialities);
        // Hidden when blank, so a row without a speciality shows no empty line for it.
        tvSpeciality.setVisibility(StringUtils.isNotBlank(specialities) ? View.VISIBLE : View.GONE);

        // getDateUpdatedAsDate gives the epoch (time 0) for an unknown date, so such a row shows
        // an empty time instead of a 1970 date.
        tvLastUpdated.setText(channel.getDateUpdatedAsDate().getTime() > 0
                ? DateUtils.getFormattedDateString(channel.getDateUpdatedAsDate(), "MMM dd, hh:mm a") : "");

        // The tag holds the ImageContainer of the request started for this view's previous row;
        // cancelling it keeps a late picture of another person from landing in the reused view.
        Object pendingImage = imgvUserPic.getTag(R.id.imgvUserPic);
        if (pendingImage instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) pendingImage).cancelRequest();
        }
        imgvUserPic.setTag(R.id.imgvUserPic, null);
        // Default picture first, so a row without image ids, or whose load fails, still shows one.
        imgvUserPic.setImageResource(R.drawable.default_user);
        if (targetUser != null && targetUser.imageIds != null && !targetUser.imageIds.isEmpty()) {
            VolleyHelper.init(mContext.getApplicationContext());
            ImageLoader mImageLoader = VolleyHelper.getImageLoader();
            String imageUrl = "https://backend.example//resources/images/" + String.valueOf(targetUser.imageIds.get(0));
            imgvUserPic.setTag(R.id.imgvUserPic,
                    mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user, R.drawable.default_user)));
        }

        // Without a parsed user the id comes from the participant key: key "42" gives 42, and no
        // other participant gives 0.
        final long targetMemberId = targetUser != null ? targetUser.id : toMemberId(channel.getTargetIdentity(myIdentity));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WPChatActivity_.class);
                intent.putExtra("channelSID", channel.getSid());
                intent.putExtra("targetUserJSONStr", targetUserJSONStr);
                // With 0 the chat screen can still open the channel by its sid; it needs the id
                // only to find or start a conversation without one.
                intent.putExtra("targetMemberId", targetMemberId);
                intent.putExtra("originActivity", "Inbox");
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The member id a chat identity stands for; 0 without an identity.
     */
    private static long toMemberId(String identity) {
        return identity != null ? Long.parseLong(identity) : 0L;
    }
}
