/*
 * Loads the family's members from the backend and shows them in a horizontal Gallery. Members are
 * ordered as logged-in user first, spouse next, then children under 18. The user picks one, and
 * the pick is passed to the hosting activity. bind only starts the asynchronous request, and
 * renderFamilyMemberPicker runs from its success callback. Taps restyle the chosen item, dim the
 * visible others, and forward the User through updateSelection to callerActivity. callerActivity
 * should be assigned before the response arrives, or no selection is reported.
 */
package com.bellevio.modules.findCare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity;
import com.bellevio.modules.careTeam.WPAddFamilyMemberActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EViewGroup(R.layout.view_family_member_picker)
public class WPFamilyMemberPickerView extends RelativeLayout {


    /**
     * Position of the highlighted item, reset to 0 whenever the picker is rendered.
     */
    int currentIndex = 0;
    @ViewById
    Gallery galleryAlternates;
    @ViewById
    LinearLayout loPickerWrapper, loPictureWrapper;
    @ViewById
    TextView tvPickerLabel;

    Context mContext;
    @Pref
    BelleVioPreferences_ preferences;

    /**
     * Must be a WPTalkToDoctorActivity_ or a WPRequestAppointmentActivity. Any other type reaches
     * the second cast in updateSelection and throws ClassCastException.
     */
    public Activity callerActivity;

    /**
     * After rendering, this holds the ordered list, so adapter positions match indices here.
     */
    public List<User> members;
    private FamilyMemberGalleryViewAdapter familyPickerAdapter;
    private User selectedMember;


    public WPFamilyMemberPickerView(Context context) {
        super(context);
        mContext = context;
    }


    public void bind() {
        getFamilyMembers();
    }

    /**
     * Fetches the family members from the backend
     */
    private void getFamilyMembers() {
        String URL = "https://api.example//resources/user/family/members?familyId=" + WPApplication.get().memberFamilyId;

        JsonArrayRequest req = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        members = new ArrayList<>();
                        JSONArray jsonArray = response;
                        Gson gson = new Gson();

                        // The TypeToken keeps the generic List<User> type, so Gson builds User
                        // objects rather than maps.
                        members = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>() {
                        }
                                .getType());

                        //Hide picture wrapper
                        loPictureWrapper.setVisibility(View.GONE);
                        // Rendering happens only on success; on error the failure is logged and
                        // the picker is left unchanged.
                        renderFamilyMemberPicker();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The auth token is sent as a header, and Volley calls this for each attempt.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", WPApplication.get().authToken);
                return headers;
            }

        };

        // The initial timeout is 10000 ms with 2 retries and backoff multiplier 2. Volley grows
        // the timeout by timeout times multiplier, so three attempts get 10 s, 30 s and 90 s.
        req.setRetryPolicy(new DefaultRetryPolicy(10000 *
                1, 2, 2));

        // The shared queue is initialised with this context before use.
        VolleyHelper.init(mContext);
        VolleyHelper.getRequestQueue().add(req);


    }

    public void renderFamilyMemberPicker() {
        loPickerWrapper.setVisibility(View.VISIBLE);

        // Replaces the raw response with the filtered, ordered list before the adapter is built
        // from it.
        members = this.organizeMembers(members);

        galleryAlternates.setSpacing(1);

        currentIndex = 0;
        familyPickerAdapter = new FamilyMemberGalleryViewAdapter(mContext, members);
        galleryAlternates.setAdapter(familyPickerAdapter);

        //Lets set the "I" as default selected.
        if (!members.isEmpty())
            updateSelection(members.get(0));


        // Click handling is attached after the adapter so taps map onto the ordered members.
        bindGalleryItem();
    }

    /**
     * Members who are neither the patient nor a "spouse" (ignoring case) are kept only if their
     * dateOfBirth parses to an age under 18. A null or unparseable date drops them. The patient
     * goes to index 0, and the spouse to index 1, or 0 without the patient; with several spouses
     * the last one wins. For example, patient, spouse, child aged 10 and child aged 20 give
     * [patient, spouse, child aged 10].
     */
    private List<User> organizeMembers(List<User> members) {

        List<User> orderedMembers = new ArrayList<>();
        User loggedInUser = null;
        User spouseUser = null;


        for (User u : members) {
            // Because of short-circuiting, the patient's own familyRelation is never read here.
            if (u.id != WPApplication.get().patientId.longValue() && !u.familyRelation.equalsIgnoreCase("spouse")) {

                //Checking for Child
                if (u.dateOfBirth != null) {
                    try {
                        String strDate = u.dateOfBirth;
                        Date dob = DateUtils.getDate(strDate);
                        Integer currentAge = WPUtil.calculateAge(dob);
                        if (currentAge < 18) {
                            orderedMembers.add(u);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            } else if (WPApplication.get().patientId.equals(u.id))
                loggedInUser = u;
            else
                spouseUser = u;

        }

        if (loggedInUser != null)
            orderedMembers.add(0, loggedInUser);

        if (spouseUser != null)
            orderedMembers.add(loggedInUser != null ? 1 : 0, spouseUser);


        return orderedMembers;

    }

    /**
     * Re-applies the Gallery's current selection and reports the tap as handled.
     */
    public boolean onSingleTapUp() {
        galleryAlternates.setSelection(galleryAlternates.getSelectedItemPosition());
        return true;
    }


    void bindGalleryItem() {

        // Selection changes from scrolling are ignored; only item clicks change the chosen member.
        galleryAlternates.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        galleryAlternates.setOnItemClickListener(new Gallery.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The adapter index is updated on every click, including repeat clicks on the same
                // item.
                familyPickerAdapter.currentSelectedIndex = position;

                // Only a change of position restyles the item and reports the new member.
                if (currentIndex != position) {
                    currentIndex = position;

                    //Highlight the selected item
                    TextView tvName = (TextView) v.findViewById(R.id.tvName);
                    WPUtil.setTextAppearance(tvName, R.style.wpBody1);
                    tvName.setTextColor(getResources().getColor(R.color.accentPrimary));

                    ImageView imgvUserPic = (ImageView) v.findViewById(R.id.imgvUserPic);
                    imgvUserPic.setAlpha(1.0f);


                    updateSelection(members.get(position));

                }

                deselectGallaryItem(parent, position);

            }
        });
    }

    /**
     * Adapter positions are turned into child indexes by subtracting the first visible position;
     * for example, position 4 with first visible 2 is child 2. Positions off screen have no child
     * view and are skipped.
     */
    private void deselectGallaryItem(AdapterView<?> parent, int positionToSkip) {
        for (int i = 0; i < members.size(); i++) {
            if (positionToSkip != i) {
                View viewChild = parent.getChildAt(i - parent.getFirstVisiblePosition());

                if (viewChild != null) {
                    TextView tvName = (TextView) viewChild.findViewById(R.id.tvName);
                    WPUtil.setTextAppearance(tvName, R.style.wpBody3);

                    ImageView imgvUserPic = (ImageView) viewChild.findViewById(R.id.imgvUserPic);
                    imgvUserPic.setAlpha(0.8f);
                }
            }
        }
    }


    private void addFamilyMember() {
        Intent targetIntent = new Intent(mContext, WPAddFamilyMemberActivity_.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        targetIntent.putExtra("originActivity", this.getClass().getName());
        mContext.startActivity(targetIntent);
    }


    /**
     * Nothing happens without both a member and callerActivity. The activity is chosen by its
     * class's simple name, compared ignoring case.
     */
    private void updateSelection(User member) {
        if (member != null && callerActivity != null) {

            if (callerActivity != null && callerActivity.getClass().getSimpleName().equalsIgnoreCase("WPTalkToDoctorActivity_")) {
                ((WPTalkToDoctorActivity) callerActivity).updateMemberSelection(member);
            } else {
                ((WPRequestAppointmentActivity) callerActivity).updateMemberSelection(member);
            }

        }
    }

    public void hidePickerLabel() {
        tvPickerLabel.setVisibility(GONE);
    }

}
