/*
 * Shows one family member as a list row and routes taps to other screens. bind stores the user and
 * renderUI fills the name, phone, email and relation, hiding any that are empty. Tapping the phone
 * opens the dialer; tapping the name or picture opens the progress screen. The popup menu, built
 * from member_options, opens case history or progress depending on the item id. Each launch is
 * wrapped in try/catch, so a failure is only printed.
 */
package com.bellevio.modules.careTeam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.caseHistory.WPCaseHistoryActivity_;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_list_item_type1)
public class WPFamilyItemView extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
    private User mUser;
    private Context mContext;
    private String patientId;
    @ViewById(R.id.tvText1)
    TextView nameTextView;
    @ViewById(R.id.tvText2)
    TextView phoneTextView;
    @ViewById(R.id.tvText3)
    TextView emailTextView;
    @ViewById(R.id.tvText4)
    TextView relationTextView;
    @ViewById(R.id.tvText6)
    TextView redundantTextView;
    @ViewById(R.id.imgBtnPopupMenu)
    ImageButton btnContextMenu;

    public WPFamilyItemView(Context context) {
        super(context);
        mContext = context;
    }

    public void bind(User user) {
        mUser = user;
        renderUI();
    }

    public void renderUI() {
        try {
            // The sixth text field of the shared layout is always hidden for family rows.
            redundantTextView.setVisibility(GONE);

            if (mUser != null) {

                // Fields are hidden with GONE and never made visible again here, which is fine
                // only because WPFamilyAdapter builds a fresh view for every row.
                if (mUser.name != null && !mUser.name.isEmpty()) {
                    nameTextView.setText(mUser.name);
                } else if (mUser.nickname != null && !mUser.nickname.isEmpty()) {
                    nameTextView.setText(mUser.nickname);
                } else {
                    nameTextView.setVisibility(GONE);
                }

                if (mUser.familyRelation != null && !mUser.familyRelation.isEmpty()) {
                    relationTextView.setText(mUser.familyRelation);
                    // A null typeface with NORMAL keeps the current font family and clears any
                    // bold or italic style the layout sets.
                    relationTextView.setTypeface(null, Typeface.NORMAL);
                } else {
                    relationTextView.setVisibility(GONE);
                }

                if (mUser.mobilePhone != null && !mUser.mobilePhone.isEmpty()) {
                    phoneTextView.setText(mUser.mobilePhone);
                } else {
                    phoneTextView.setVisibility(GONE);
                }

                if (mUser.email != null && !mUser.email.isEmpty()) {

                    emailTextView.setText(mUser.email);
                } else {
                    emailTextView.setVisibility(GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.tvText2)
    void clickPhoneView() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mUser.mobilePhone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens case history with referrer "CT", the member's name, today's date string from WPUtil
     * and the member id converted with Long.valueOf.
     */
    @Click(R.id.goToCarePlans)
    void goToCarePlans() {
        try {
            Intent intent = new Intent(mContext, WPCaseHistoryActivity_.class);
            intent.putExtra("referrer", "CT");
            intent.putExtra("name", mUser.name);
            intent.putExtra("date", WPUtil.getCurrentDateString());
            intent.putExtra("patientId", Long.valueOf(mUser.id));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Carries the same date, name and patientId as goToCarePlans but no referrer.
     */
    @Click(R.id.goToProgress)
    void goToProgress() {
        try {
            Intent intent = new Intent(mContext, WPProgressActivity_.class);
            intent.putExtra("date", WPUtil.getCurrentDateString());
            intent.putExtra("name", mUser.name);
            intent.putExtra("patientId", Long.valueOf(mUser.id));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Tapping the picture or the name does the same thing as the health status menu item.
     */
    @Click(R.id.imgvUserPic)
    void onClickImage() {
        goToProgress();
    }

    @Click(R.id.tvText1)
    void onClickName() {
        goToProgress();
    }

    @Click(R.id.imgBtnPopupMenu)
    public void optionMenuClicked() {
        showPopup();
    }

    /**
     * The menu items come from the member_options resource and are matched by id in
     * onMenuItemClick, not by title.
     */
    private void showPopup() {
        PopupMenu popup = new PopupMenu(mContext, btnContextMenu);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.member_options, popup.getMenu());
        popup.show();
    }

    /**
     * Any other item id is ignored but still reported as handled by returning true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.medicalHistory:
                goToCarePlans();
                break;
            case R.id.healthStatus:
                goToProgress();
                break;
        }
        return true;

    }
}
