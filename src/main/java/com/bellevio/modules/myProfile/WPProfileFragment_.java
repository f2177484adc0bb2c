/*
 * Extends the profile fragment to bind its preferences, arguments, widgets and click handlers at
 * fixed points in the fragment lifecycle. onCreate installs a private notifier, registers this
 * fragment with it and reads the title and index arguments. onCreateView keeps the root view so
 * findViewById can search it. onViewCreated fires the notifier, which calls onViewChanged to look
 * up each widget, attach four click handlers and finally call renderPage. The nested builder
 * writes the same two argument keys that onCreate later reads back.
 */
package com.bellevio.modules.myProfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.shared.BelleVioPreferences_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WPProfileFragment_
    extends WPProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder, which writes them, and injectFragmentArguments_, which
     * reads them; renaming one side alone makes the value silently disappear.
     */
    public final static String FRAGMENT_TITLE_ARG = "fragmentTitle";
    public final static String INDEX_ARG = "index";
    private View contentView_;
    /**
     * Holds the listener registered during onCreate until onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ land on it
        // rather than on whichever notifier was current; the previous one is put back afterwards.
        // init_ runs before super.onCreate, so preference and the argument fields are already set
        // when the superclass onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view supplied by the superclass wins; only when it returns null is
        // fragment_profile inflated, with attachToRoot false because the container only provides
        // layout parameters.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so later findViewById calls return null instead of searching a destroyed
        // hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        preference = new BelleVioPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only after contentView_ is set and super.onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameEditText = ((EditText) hasViews.findViewById(R.id.nameEditText));
        languageEditText = ((EditText) hasViews.findViewById(R.id.languageEditText));
        zipEditText = ((EditText) hasViews.findViewById(R.id.zipEditText));
        profile_pic = ((ImageView) hasViews.findViewById(R.id.profile_pic));
        radioTobaccoNo = ((RadioButton) hasViews.findViewById(R.id.radioTobaccoNo));
        addressEditText = ((EditText) hasViews.findViewById(R.id.addressEditText));
        radioDisabledYes = ((RadioButton) hasViews.findViewById(R.id.radioDisabledYes));
        radioDisabledNo = ((RadioButton) hasViews.findViewById(R.id.radioDisabledNo));
        emailTextView = ((TextView) hasViews.findViewById(R.id.emailTextView));
        radioFemale = ((RadioButton) hasViews.findViewById(R.id.radioFemale));
        radioTobaccoYes = ((RadioButton) hasViews.findViewById(R.id.radioTobaccoYes));
        countryEditText = ((EditText) hasViews.findViewById(R.id.countryEditText));
        streetEditText = ((EditText) hasViews.findViewById(R.id.streetEditText));
        detailsWrapperScrollView = ((ScrollView) hasViews.findViewById(R.id.detailsWrapperScrollView));
        dobEditText = ((EditText) hasViews.findViewById(R.id.dobEditText));
        datePicker = ((DatePicker) hasViews.findViewById(R.id.datePicker));
        saveButton = ((Button) hasViews.findViewById(R.id.saveButton));
        scrollViewWrapper = ((ScrollView) hasViews.findViewById(R.id.scrollViewWrapper));
        pbLoadingImage = ((ProgressBar) hasViews.findViewById(R.id.pbLoadingImage));
        stateEditText = ((EditText) hasViews.findViewById(R.id.stateEditText));
        camera_icon = ((ImageView) hasViews.findViewById(R.id.camera_icon));
        cityEditText = ((EditText) hasViews.findViewById(R.id.cityEditText));
        mobileEditText = ((EditText) hasViews.findViewById(R.id.mobileEditText));
        radioMale = ((RadioButton) hasViews.findViewById(R.id.radioMale));
        lo_detailsWrapper = ((LinearLayout) hasViews.findViewById(R.id.lo_detailsWrapper));
        radioGroupGender = ((RadioGroup) hasViews.findViewById(R.id.radioGroupGender));
        maritialStatusSpinner = ((Spinner) hasViews.findViewById(R.id.maritialStatusSpinner));
        imgvUserPic = ((ImageView) profile_pic);
        rloPictureWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rloPictureWrapper));
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WPProfileFragment_.this.saveProfileDetails();

                }

            });
        }
        {
            // The block scope lets each handler-only lookup reuse the name view without keeping a
            // field.
            View view = hasViews.findViewById(R.id.changeDobButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        WPProfileFragment_.this.changeDate();

                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.calanderButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        WPProfileFragment_.this.displayCalander();

                    }

                });
            }
        }
        if (camera_icon!= null) {
            camera_icon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WPProfileFragment_.this.openContextMenu();

                }

            });
        }
        renderPage();
    }

    /**
     * Only keys present in the arguments overwrite fields, so a fragment built without index keeps
     * the field's existing value; with no arguments nothing changes.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(FRAGMENT_TITLE_ARG)) {
                fragmentTitle = args_.getString(FRAGMENT_TITLE_ARG);
            }
            if (args_.containsKey(INDEX_ARG)) {
                index = args_.getInt(INDEX_ARG);
            }
        }
    }

    /**
     * Example: builder().fragmentTitle("Profile").index(2).build() stores both values in args, and
     * when that fragment's onCreate runs, fragmentTitle becomes "Profile" and index becomes 2.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WPProfileFragment>
    {


        @Override
        public WPProfileFragment build() {
            // Builds this subclass so the binding above takes place, while the declared return
            // type stays the base class.
            WPProfileFragment_ fragment_ = new WPProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ fragmentTitle(String fragmentTitle) {
            args.putString(FRAGMENT_TITLE_ARG, fragmentTitle);
            return this;
        }

        public FragmentBuilder_ index(int index) {
            args.putInt(INDEX_ARG, index);
            return this;
        }

    }

}
