/*
 * Shows a patient's biomarker data in one of two modes, picked by the "viewType" intent extra. In
 * list mode, the default, it fetches the latest marker values with Volley. It then reads marker
 * metadata and category definitions from internal storage with Gson, groups the latest values into
 * categories and subcategories, and hands the tree to a category adapter. In detail mode it reads
 * the metadata, builds Description/Suggestions tabs, fetches the marker history and fills a name
 * spinner and a frequency spinner, whose selections drive renderGraph to draw a line chart and an
 * entry list. The network callbacks, spinner listeners and renderers share state through fields
 * such as biomarkerMetaCollection, map, biomarkerName, selectedBiomarker and
 * selectedFrequencyIndex.
 */
package com.bellevio.modules.progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.WPConfig;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.WPHealthCategoryAdapter;
import com.bellevio.modules.tasks.data.Biomarkers;
import com.bellevio.modules.tasks.data.Chart;
import com.bellevio.modules.tasks.data.HealthProgress;
import com.bellevio.shared.Biomarker;
import com.bellevio.shared.BiomarkerCategory;
import com.bellevio.shared.SubCategory;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.DateUtils;
import com.bellevio.util.FileManager;
import com.bellevio.util.WPChartUtils;
import com.bellevio.util.WPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity displays progress api responses in charts and in a tabular manner.
 * In list view the latest marker values are grouped into the categories read from internal storage,
 * in detail view the history of the selected marker is plotted.
 */

@EActivity(R.layout.activity_progress)
@SuppressLint("SimpleDateFormat")
public class WPProgressActivity extends WPBaseActivity implements TabHost.OnTabChangeListener, OnChartGestureListener {

    /**
     * Sent as the "auth-token" header on both requests; read from preferences in renderDetails
     * before any request is queued.
     */
    String authToken;
    /**
     * Taken from the "patientId" extra, or else parsed from the stored user id; appended as a
     * query parameter to both request URLs.
     */
    long patientId;
    String date, patientIdStr;
    LineChart chart = null;
    /**
     * Marker names from the history response; filled only while empty, sorted in place by
     * plotSpinner, and used as the name spinner's data so that spinner positions index straight
     * into it.
     */
    List<String> biomarkerName = new ArrayList<String>();
    List<String> timeValue = new ArrayList<String>();
    /**
     * Marker name to its history Chart, filled from the same response as biomarkerName;
     * renderGraph looks the selected name up here by exact string.
     */
    HashMap<String, Chart> map = new HashMap<String, Chart>();
    boolean isDefaultSelected = false;


    @ViewById
    LinearLayout frequencyActivityLinearLayout, tabViewLinaerLayout;

    @ViewById
    LinearLayout detailsLinearLayout,loDescriptionWrapper,loProgressChartWrapper;

    @ViewById
    RelativeLayout dataRelativeLayout, rloPictureWrapper;

    @ViewById
    TextView currentLabelTextView, noResultTextView, startingLabelTextView, startingValueTextView, currentValueTextView, selectedBiomarkerName,
            entriesTextView, headingsTextView, tvDescription, tvSuggestion;

    @ViewById
    LinearListView entriesListView;

    @ViewById
    Spinner nameSpinner, frequencySpinner;

    @ViewById
    ProgressBar progressBar;
    /**
     * Label of the chosen period; the index kept in selectedFrequencyIndex is what filtering
     * actually uses.
     */
    String selectedFrequency;
    /**
     * Name of the marker currently shown; written by both spinners, plotSpinner and displayChange,
     * and read by the frequency listener and renderHeathChart.
     */
    String selectedBiomarker;
    int iCurrentSelection;
    WPHealthCategoryAdapter wpHealthCategoryAdapter;
    /**
     * Frequency spinner labels; a label's position is the code getMinDate switches on, and
     * position 5 ("All") means no date filtering at all.
     */
    String[] frequencyValue = {"1 week", "1 month", "2 months", "3 months", "6 months", "All"};
    Integer[] frequencyIndex = {0, 1, 2, 3, 4, 5};

    String htmlContent;
    /**
     * Position 0 to 5 in frequencyValue; reset to 5 whenever the adapters are built or a new name
     * is picked.
     */
    int selectedFrequencyIndex;


    private String pageTitle;
    private String pageKey;

    /**
     * Marker name preselected from the "selectedBiomarkerName" extra; while it is set, the name
     * spinner listener ignores events, and the frequency listener clears it after its first
     * render.
     */
    private String name, sentBiomarkerFromDay;

    private String biomarkerArrayString;

    TabHost tabHost;
    List<Chart> chartDetails;
    /**
     * Eight background colours, all white, passed to the category adapter.
     */
    String[] colorBackgrounds = {"#ffffff", "#ffffff", "#ffffff", "#ffffff", "#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    boolean isSuggestionExpanded = true;
    /**
     * Guards getTabs so the two tabs are added to the TabHost only once.
     */
    boolean tabsDisplayed = false;
    private List<Biomarker> biomarkerMetaCollection = new ArrayList<Biomarker>(); //marker meta data
    private List<BiomarkerCategory> biomarkerCategoryCollection = new ArrayList<BiomarkerCategory>();
    /**
     * Latest marker values from the biomarkers endpoint; organizeFilteredCategoryList looks each
     * category marker name up here.
     */
    List<Biomarker> biomarkerLatestList = new ArrayList<Biomarker>();
    /**
     * Output of organizeFilteredCategoryList: only the categories and subcategories that hold at
     * least one latest value.
     */
    List<BiomarkerCategory> relevantPrimaryCategories = new ArrayList<BiomarkerCategory>();

    @ViewById
    LinearListView llvPrimaryCategories;

    /**
     * Compared case-insensitively with "DetailView" to choose detail mode; any other value, or
     * null, gives list mode.
     */
    private String viewType = "LIST";

    /**
     * Reads files from the internal storage to get the static meta of markers, such as
     * risk, upperHighRisk, lowerHighRisk, upperModerateRisk, lowerModerateRisk, summary and suggestion.
     * These java mapping objects are defined in com.bellevio.shared.Biomarker;
     * It attempts to parse the JSON value to java objects ( array of )
     */
    void readMetaBiomarkers() {
        // Any failure while reading or parsing is printed and swallowed, leaving
        // biomarkerMetaCollection as it was (an empty list at first), so later lookups just find
        // no metadata.
        try {
            biomarkerArrayString = FileManager.getBiomarkersFromInternalStorage(this).toString();
            if (biomarkerArrayString != null) {
                // The anonymous TypeToken subclass carries the generic List<Biomarker> type for
                // Gson, which cannot see it from a plain class literal.
                biomarkerMetaCollection = new Gson().fromJson(biomarkerArrayString, new TypeToken<List<Biomarker>>() {
                }.getType());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads static files from the internal storage to get static meta pf markers and categories
     * It attempts  to parse JSON value to java object ( array of )
     */
    void readBiomarkerDataAndCategories() {
        // Unlike readMetaBiomarkers there is no try here; exceptions reach the caller, the
        // list-mode response listener, whose catch prints them.
        biomarkerArrayString = FileManager.getBiomarkersFromInternalStorage(this).toString();
        String biomarkersCategoriesString = FileManager.getBiomakerCategoriesFromInternalStorage(this).toString();

        //Map to object
        if (biomarkerArrayString != null) {
            biomarkerMetaCollection = new Gson().fromJson(biomarkerArrayString, new TypeToken<List<Biomarker>>() {
            }.getType());
        }
        if (biomarkersCategoriesString != null) {
            biomarkerCategoryCollection = new Gson().fromJson(biomarkersCategoriesString, new TypeToken<List<BiomarkerCategory>>() {
            }.getType());
        }
        // Grouping needs biomarkerLatestList, biomarkerMetaCollection and the categories to be set
        // first, and rendering needs the grouped result, so this order is required.
        organizeFilteredCategoryList();
        renderCategories();
    }

    /**
     * "relevantPrimaryCategories"   is latest filtered collection useful for rendering . Check function "organizeFilteredCategoryList"  for details
     */
    private void renderCategories() {
        // An empty grouping, for example when no stored marker name matches a latest value, shows
        // noResultTextView without setting its text here.
        if (relevantPrimaryCategories != null && relevantPrimaryCategories.size() > 0) {
            wpHealthCategoryAdapter = new WPHealthCategoryAdapter(getApplicationContext(), relevantPrimaryCategories, colorBackgrounds);
            llvPrimaryCategories.setAdapter(wpHealthCategoryAdapter);
        } else {
            noResultTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "relevantPrimaryCategories"   is latest filtered collection useful for rendering
     * This API takes 2 collections - "biomarkerCategoryCollection" and "biomarkerLatestList"
     * - organize data where   each cateory will have sub categories and markers in them
     * - Marker objects are extended with values in "biomarkerMetaCollection"
     */
    private void organizeFilteredCategoryList() {
        // Walks each stored category, then each subcategory, then each marker name, and builds a
        // fresh tree holding only markers that have a latest value. Example: category "Heart" with
        // subcategory "Lipids" listing "LDL" and "HDL", and only LDL in biomarkerLatestList, gives
        // one category Heart with one subcategory Lipids holding LDL. Categories with no matching
        // marker never enter the result.
        List<BiomarkerCategory> primaryCategories = new ArrayList<BiomarkerCategory>();
        BiomarkerCategory bioCategory;
        SubCategory subCategory;
        for (BiomarkerCategory bioCategory1 : biomarkerCategoryCollection) {
            bioCategory = bioCategory1;
            for (SubCategory subCategory1 : bioCategory1.subCategories) {
                subCategory = subCategory1;
                for (String markerName : subCategory1.markers) {//Cycle through each marker item
                    // Names are trimmed here and matched case-insensitively, so " ldl" in a
                    // category file still matches "LDL" in the latest values.
                    Biomarker matchingBiomarker = existsInCollection(markerName.trim(), biomarkerLatestList);
                    if (matchingBiomarker != null) { //Latest value found for the marker
                        // The lookup is in the output list, not the definitions, so each category
                        // is created once, on its first matching marker, and later matches take
                        // the else branch.
                        BiomarkerCategory matchingCategory = existsInCategoryCollection(bioCategory.name.trim(), primaryCategories);
                        if (matchingCategory == null) {
                            //Create category and add to sub Categories
                            BiomarkerCategory bioCat = new BiomarkerCategory();
                            // Only name, description and code are copied; the new category starts
                            // with just the one subcategory built below, not the definition's full
                            // list.
                            bioCat.name = bioCategory.name; // set properties
                            bioCat.description = bioCategory.description;
                            bioCat.code = bioCategory.code;

                            SubCategory subCat = new SubCategory();
                            subCat.name = subCategory.name;
                            subCat.description = subCategory.description;
                            if (subCat.markerObjectCollection == null) {
                                subCat.markerObjectCollection = new ArrayList<Biomarker>();
                            }
                            // The Biomarker object from biomarkerLatestList is extended in place
                            // and added as is; a marker listed under two subcategories ends up as
                            // the same instance in both.
                            matchingBiomarker = extendMarkerObject(matchingBiomarker);  //Combine static values were found
                            subCat.markerObjectCollection.add(matchingBiomarker); //Add to marker object Collection
                            if (bioCat.subCategories == null) {
                                bioCat.subCategories = new ArrayList<SubCategory>(); // initialize main collection
                            }
                            bioCat.subCategories.add(subCat); //Add to sub Categories
                            primaryCategories.add(bioCat);
                        } else {  //Cycle through rest of the  Main - sub categories and markers
                            // Subcategories are matched by trimmed name within the category, so
                            // two definition subcategories with the same name merge into one.
                            SubCategory matchingSubCategory = existsInSubCategoryCollection(subCategory.name.trim(), matchingCategory.subCategories);
                            if (matchingSubCategory == null) {
                                SubCategory subCat = new SubCategory();
                                subCat.name = subCategory.name;
                                subCat.description = subCategory.description;
                                if (subCat.markerObjectCollection == null) {
                                    subCat.markerObjectCollection = new ArrayList<Biomarker>();
                                }
                                matchingBiomarker = extendMarkerObject(matchingBiomarker);
                                subCat.markerObjectCollection.add(matchingBiomarker);
                                if (matchingCategory.subCategories == null) {
                                    matchingCategory.subCategories = new ArrayList<SubCategory>();
                                }
                                matchingCategory.subCategories.add(subCat); // Add to available main category
                            } else {  //Collection has an existing sub category add marker
                                matchingBiomarker = extendMarkerObject(matchingBiomarker);
                                // The subcategory was built by this method, so its
                                // markerObjectCollection was already created when it was added.
                                matchingSubCategory.markerObjectCollection.add(matchingBiomarker);
                            }
                        }
                    }

                }
            }


        }
        // The field is replaced wholesale, so each call rebuilds the grouping from scratch rather
        // than adding to an earlier one.
        relevantPrimaryCategories = primaryCategories;
    }

    /**
     * Helper function to extend markers object with instance of biomarkerMetaCollection
     */
    private Biomarker extendMarkerObject(Biomarker candidateBiomarker) {
        // The first metadata entry whose trimmed name equals the candidate's name
        // (case-insensitive, candidate not trimmed) supplies the five risk fields; summary and
        // suggestion are not copied. With no match the candidate is returned unchanged, and in
        // every case it is the same instance.
        for (Biomarker biomarker1 : biomarkerMetaCollection) {
            if (biomarker1.name.trim().equalsIgnoreCase(candidateBiomarker.name)) {
                //Extend candidate with latest values
                candidateBiomarker.risk = biomarker1.risk;
                candidateBiomarker.upperHighRisk = biomarker1.upperHighRisk;
                candidateBiomarker.lowerHighRisk = biomarker1.lowerHighRisk;
                candidateBiomarker.upperModerateRisk = biomarker1.upperModerateRisk;
                candidateBiomarker.lowerModerateRisk = biomarker1.lowerModerateRisk;
                break;
            }
        }
        return candidateBiomarker;
    }

    /**
     * retrive A given meta data related to the biomarker, matched by code first and then by name
     */
    private Biomarker getMarkerMetaData(String targetId, String name) {
        // A code match wins over a name match: the first entry with the same trimmed code returns
        // at once; otherwise the first entry with the same trimmed name, or null. Example: if
        // entry X matches the code and entry Y the name, X is returned.
        Biomarker biomarker = null;
        for (Biomarker biomarker1 : biomarkerMetaCollection) {
            if (biomarker1.code.trim().equalsIgnoreCase(targetId.trim())) {
                return biomarker1;
            }
        }
        if (name != null) {
            for (Biomarker biomarker1 : biomarkerMetaCollection) {
                if (biomarker1.name.trim().equalsIgnoreCase(name.trim())) {
                    biomarker = biomarker1;
                    break;
                }
            }
        }
        return biomarker;
    }

    /**
     * Helper function to check whether a category item exists.
     */
    @SuppressLint("DefaultLocale")
    private BiomarkerCategory existsInCategoryCollection(String name, List<BiomarkerCategory> primaryCategories) {
        // Returns the first category whose trimmed name equals the given name ignoring case, or
        // null; with duplicates the earliest wins.
        BiomarkerCategory cat = null;
        for (BiomarkerCategory cat1 : primaryCategories) {
            if (cat1.name.trim().equalsIgnoreCase(name)) {
                cat = cat1;
                break;
            }
        }
        return cat;
    }

    /**
     * Helper function to checked existing sub categories
     */
    @SuppressLint("DefaultLocale")
    private SubCategory existsInSubCategoryCollection(String name, List<SubCategory> subCategories) {
        // Same first-match rule as existsInCategoryCollection, applied to subcategories.
        SubCategory cat = null;
        for (SubCategory cat1 : subCategories) {
            if (cat1.name.trim().equalsIgnoreCase(name)) {
                cat = cat1;
                break;
            }
        }
        return cat;
    }

    /**
     * Helper function to check whether a marker value exists
     */
    @SuppressLint("DefaultLocale")
    Biomarker existsInCollection(String target, List<Biomarker> biomarkers) {
        Biomarker marker = null;
        for (Biomarker biomarker : biomarkers) {
            // Entries with a null name are skipped; the target is not trimmed here, so callers
            // pass it already trimmed.
            if (biomarker.name != null && biomarker.name.trim().equalsIgnoreCase(target)) {
                marker = biomarker;
                break;
            }
        }
        return marker;
    }

    /**
     * Handles the api calls to the BIOMARKERS service
     */
    void fetchLatestBiomarkers() {
        // GET for the patient's latest marker values as a JSON array; Volley delivers both
        // listeners on the main thread, so they can touch views directly.
        String URL = "https://api.example//resources/biomarkers?patientId=" + patientId;
        final JsonArrayRequest request = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Hidden before parsing so the spinner stops even when parsing or
                        // rendering fails.
                        progressBar.setVisibility(View.GONE);
                        try {
                            biomarkerLatestList = new Gson().fromJson(response.toString(), new TypeToken<List<Biomarker>>() {
                            }.getType());
                            // An empty array gives an empty list, not null, and still goes on to
                            // grouping, where renderCategories shows the no-result view.
                            if (biomarkerLatestList == null) {
                                noResultTextView.setVisibility(View.VISIBLE);
                                noResultTextView.setText("Currently No data  is available");
                            } else {
                                readBiomarkerDataAndCategories();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("ERROR");
                        System.out.println(error.getMessage());
                        progressBar.setVisibility(View.GONE);
                        noResultTextView.setVisibility(View.VISIBLE);
                        noResultTextView.setText("Currently No data  is available");

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", authToken);
                return headers;
            }
        };
        // Initialises the shared queue helper with the application context before its queue is
        // used.
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * sets description  values , renders values in the progress tab
     */
    private void setDescriptionFields(String markerName) {
        // Looks up by exact trimmed name against metadata. The description/suggestion area is
        // shown only when the summary or suggestion is non-blank; otherwise the area is hidden and
        // the previous texts are cleared.
        Biomarker thisBiomarker = existsInCollection(markerName, biomarkerMetaCollection);
        if (thisBiomarker != null) {
            boolean chartFound = false;
            if (thisBiomarker.summary != null && !thisBiomarker.summary.trim().isEmpty()) {
                tvDescription.setText(thisBiomarker.summary);
                // Only the description view is made visible here; tvSuggestion's visibility
                // follows the tab selection in onTabChanged.
                tvDescription.setVisibility(View.VISIBLE);
                chartFound = true;
            } else {
                tvDescription.setText("");
            }
            if (thisBiomarker.suggestion != null && !thisBiomarker.suggestion.trim().isEmpty()) {
                tvSuggestion.setText(thisBiomarker.suggestion);
                chartFound = true;
            } else {
                tvSuggestion.setText("");
            }
            if (chartFound) {
                tabViewLinaerLayout.setVisibility(View.VISIBLE);
                loDescriptionWrapper.setVisibility(View.VISIBLE);

            } else {
                tabViewLinaerLayout.setVisibility(View.GONE);
                loDescriptionWrapper.setVisibility(View.GONE);

            }
        } else {
            tabViewLinaerLayout.setVisibility(View.GONE);
            loDescriptionWrapper.setVisibility(View.GONE);

        }
    }

    /**
     * Check for whether the view is list view or detail view.
     * Depending upon the value fetch API will be called
     */
    @AfterViews
    void renderDetails() {
        // Runs once AndroidAnnotations has bound the @ViewById fields. Reads the extras "date",
        // "patientId" (long), "name", "viewType" and, in detail mode, "selectedBiomarkerName".
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("date")) {
            date = bundle.getString("date");
        }
        if (bundle.containsKey("patientId")) {
            patientId = bundle.getLong("patientId");
        } else {
            // Long.valueOf throws NumberFormatException if the stored user id is not a number.
            patientId = Long.valueOf(protocolPreferences.userId().get());
        }

        if (bundle.containsKey("name")) {
            name = bundle.getString("name");
        }
        if (bundle.containsKey("viewType"))
            viewType = bundle.getString("viewType");
        if (viewType == null) {
            viewType = "LIST";
        }
        authToken = protocolPreferences.authToken().get();

        // In detail mode, metadata is read before the history request so setDescriptionFields
        // finds summaries when the response arrives. Volley posts that response to the main thread
        // later, so bindSpinner's listeners are in place before plotSpinner sets adapters and
        // selections.
        if (!viewType.equalsIgnoreCase("DetailView")) {
            fetchLatestBiomarkers();
            headingsTextView.setText("My Health");
            pageTitle = "My Health";
            pageKey = "myhealth";
        } else {
            loProgressChartWrapper.setVisibility(View.VISIBLE);
            readMetaBiomarkers();
            getTabs();
            if (name != null && !name.isEmpty()) {
                headingsTextView.setText(name + "\'s Progress");
                pageTitle = name + "'s Progress";
                pageKey = "progress";
            } else {
                headingsTextView.setText("Progress");
                pageTitle = "Progress";
                pageKey = "progress";
            }
            if (bundle.containsKey("selectedBiomarkerName")) {
                sentBiomarkerFromDay = bundle.getString("selectedBiomarkerName");
            }
            loadBioMarkerHistory();
            bindSpinner();
        }

        // When a name is given, this title replaces the one chosen above, in both modes.
        if (name != null && !name.isEmpty()) {
            pageTitle = "Health Status for " + name;
        }

        configureActionBarComponent(pageTitle, pageKey);

        selectedDate = date;
    }

    /**
     * API call to fetch data to render in the first line chart
     */
    private void loadBioMarkerHistory() {
        // GET for the patient's full marker history; the object's healthParams list holds one
        // Chart per marker.
        String URL = "https://api.example//resources/biomarkerData/patient?patientId=" + patientId;

        // A null request body makes this a GET.
        final JsonObjectRequest request = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            HealthProgress healthProgress = new Gson().fromJson(response.toString(), new TypeToken<HealthProgress>() {
                            }.getType());
                            if (healthProgress == null) {
                                noResultTextView.setVisibility(View.VISIBLE);
                                noResultTextView.setText("Currently No data  is available");
                            } else {
                                chartDetails = new ArrayList<Chart>();
                                chartDetails.addAll(healthProgress.healthParams);
                                // Names and map entries are added only on the first non-empty
                                // result, so a repeated response does not duplicate spinner items.
                                if (biomarkerName.isEmpty()) {
                                    for (Chart chart : chartDetails) {
                                        // A chart with a null name is left out of the spinner but
                                        // is still stored in map under the null key.
                                        if (chart.name != null) {
                                            biomarkerName.add(chart.name);
                                        }
                                        map.put(chart.name, chart);
                                    }
                                }
                                plotSpinner();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("ERROR");
                        progressBar.setVisibility(View.GONE);
                        noResultTextView.setVisibility(View.VISIBLE);
                        noResultTextView.setText("Currently No data  is available");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", authToken);
                return headers;
            }
        };
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * Wires both spinners; their adapters are set later, by plotSpinner, when the history arrives.
     */
    private void bindSpinner() {
        frequencyActivityLinearLayout.setVisibility(View.VISIBLE);

        nameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While a preselected marker is pending, events are ignored, so the adapter's
                // initial selection of position 0 cannot overwrite it.
                if (sentBiomarkerFromDay == null || sentBiomarkerFromDay.isEmpty()) {
                    position = parent.getSelectedItemPosition();
                    selectedBiomarker = biomarkerName.get(position);
                    selectedBiomarkerName.setText(biomarkerName.get(position));
                    // Picking a marker resets the period to "All"; the graph itself is not drawn
                    // in this listener.
                    frequencySpinner.setSelection(5);
                    selectedFrequencyIndex = 5;
                    setDescriptionFields(selectedBiomarker.trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The graph is redrawn for the current marker with the new period;
                // sentBiomarkerFromDay is cleared afterwards so that later name selections are
                // handled normally.
                position = parent.getSelectedItemPosition();
                selectedFrequency = frequencyValue[position];
                selectedFrequencyIndex = position;
                renderGraph(selectedBiomarker);
                sentBiomarkerFromDay = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    /**
     * Returns the last position whose item equals the name, or 0 when none does.
     */
    private int getIndex(Spinner nameSpinner, String sentBiomarkerFromDay) {
        int position = 0;
        for (int i = 0; i < nameSpinner.getCount(); i++) {
            if (nameSpinner.getItemAtPosition(i).equals(sentBiomarkerFromDay)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Called by AndroidAnnotations when the name_text view's text changes; takes the text of
     * selectedBiomarkerName as the selection and redraws.
     */
    @TextChange(R.id.name_text)
    void displayChange() {
        selectedBiomarker = selectedBiomarkerName.getText().toString();
        renderGraph(selectedBiomarkerName.getText().toString());
    }

    /**
     * Capture the quick selection data values
     */
    private void plotSpinner() {
        // subList over the full range is a view of the same list, so the sort reorders
        // biomarkerName itself, in case-sensitive natural String order.
        List<String> values = biomarkerName.subList(0, biomarkerName.size());
        Collections.sort(values);
        biomarkerName = values;
        ArrayAdapter<String> nameDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, biomarkerName);                                         ///   spinner layout
        nameDataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        nameSpinner.setAdapter(nameDataAdapter);
        nameSpinner.setVisibility(View.VISIBLE);
        ArrayList<String> frequecyValues = new ArrayList<String>();
        frequecyValues.addAll(Arrays.asList(frequencyValue));
        ArrayAdapter<String> frequencyDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, frequecyValues);
        frequencyDataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(frequencyDataAdapter);
        // The default period is position 5, "All", so the first render shows the whole history.
        frequencySpinner.setSelection(5);
        selectedFrequencyIndex = 5;
        frequencySpinner.setVisibility(View.VISIBLE);

        if (sentBiomarkerFromDay == null || sentBiomarkerFromDay.isEmpty()) {
            // Without a preselection, the first name in sorted order becomes the shown marker.
            selectedBiomarker = nameSpinner.getSelectedItem().toString();
            setDescriptionFields(selectedBiomarker.trim());
        } else {
            // The preselected name must match a spinner item exactly, including case; otherwise
            // nothing is selected here and only a console message is printed.
            if (!biomarkerName.isEmpty() && biomarkerName.contains(sentBiomarkerFromDay)) {
                selectedBiomarker = sentBiomarkerFromDay;
                nameSpinner.setSelection(getIndex(nameSpinner, sentBiomarkerFromDay));
                setDescriptionFields(sentBiomarkerFromDay.trim());
            } else {
                System.out.println("Biomarker not present");
            }
        }
    }

    @Click(R.id.back_layout)
    void backButton() {
        finish();
    }

    /**
     * Renders list values to list base UI
     */
    private void renderListValues(List<Biomarkers> biomarkersEntries, String unit) {
        // A new adapter is built on each call with the current filtered entries and the chart's
        // unit.
        WPProgressListAdapter adapter = new WPProgressListAdapter(getApplicationContext(), biomarkersEntries, unit);
        detailsLinearLayout.setVisibility(View.VISIBLE);
        entriesListView.setVisibility(View.VISIBLE);
        entriesTextView.setVisibility(View.VISIBLE);
        entriesListView.setAdapter(adapter);
    }

    /**
     * Renders graph from data
     */
    private void renderGraph(String selectedBiomarker) {
        // Sorts the marker's readings by date, shows the first and last value, filters by the
        // chosen period, converts readings to chart points and draws the chart and list. Any
        // exception in the try block, including a name missing from map, is printed and leaves the
        // views as they were.
        Biomarkers biomarkers;
        List<String> graphData = new ArrayList<String>();
        if (selectedBiomarker != null && !selectedBiomarker.isEmpty()) {
            try {
                Chart chart = map.get(selectedBiomarker);
                final List<Biomarkers> biomarkersList = chart.plotValues;
                // Sorts the Chart's own plotValues in place, parsing MM/dd/yyyy; a date that fails
                // to parse compares as equal to the other.
                Collections.sort(biomarkersList, new Comparator<Biomarkers>() {

                    @Override
                    public int compare(Biomarkers first, Biomarkers second) {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        int res = 0;
                        try {
                            res = sdf.parse(first.readingDate).compareTo(sdf.parse(second.readingDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return res;
                    }
                });
                // Starting and current values come from the full sorted list, before period
                // filtering. Example: readings on 01/05, 03/10 and 06/20 with "1 month" chosen
                // still show the 01/05 value as starting.
                int sizeList = biomarkersList.size();

                if (chart.unit != null) {
                    startingValueTextView.setText(biomarkersList.get(0).value + " " + chart.unit);
                    currentValueTextView.setText(biomarkersList.get(sizeList - 1).value + " " + chart.unit);
                } else {
                    startingValueTextView.setText(biomarkersList.get(0).value);
                    currentValueTextView.setText(biomarkersList.get(sizeList - 1).value);
                }
                startingValueTextView.setVisibility(View.VISIBLE);
                startingLabelTextView.setVisibility(View.VISIBLE);
                currentLabelTextView.setVisibility(View.VISIBLE);
                currentValueTextView.setVisibility(View.VISIBLE);
                dataRelativeLayout.setVisibility(View.VISIBLE);
                noResultTextView.setVisibility(View.GONE);
                List<Biomarkers> freqBioListValues;
                // Position 5 ("All") skips filtering; getMinDate has no date for it.
                if (selectedFrequencyIndex != 5) {
                    freqBioListValues = getFilteredList(selectedFrequencyIndex, biomarkersList);
                } else {
                    freqBioListValues = biomarkersList;
                }
                int size = freqBioListValues.size();
                List<String> time = new ArrayList<String>();
                List<Float> value = new ArrayList<Float>();
                // A reading whose date or value cannot be parsed is left out of the chart but
                // stays in freqBioListValues, so it still shows in the entry list; for example, a
                // value of "n/a" fails Float.parseFloat.
                for (int i = 0; i < size; i++) {
                    biomarkers = freqBioListValues.get(i);
                    try {
                        long entryDate = WPChartUtils.getTimestamp(biomarkers.readingDate);
                        String label = WPChartUtils.getFormattedDateLabel(entryDate);
                        float f = Float.parseFloat(biomarkers.value);
                        time.add(label);
                        value.add(f);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // When no reading survives filtering and parsing, the value labels and list are
                // hidden and the no-data text is shown instead of an empty chart.
                if (time == null || time.size() == 0) {
                    startingValueTextView.setVisibility(View.GONE);
                    currentValueTextView.setVisibility(View.GONE);
                    startingLabelTextView.setVisibility(View.GONE);
                    currentLabelTextView.setVisibility(View.GONE);
                    entriesListView.setVisibility(View.GONE);
                    entriesTextView.setVisibility(View.GONE);
                    noResultTextView.setVisibility(View.VISIBLE);
                    noResultTextView.setText("Currently No data  is available");
                } else {
                    renderHeathChart(time, value, chart);
                    renderListValues(freqBioListValues, chart.unit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // A null or empty selection hides both spinners, so the user cannot pick again from
            // this screen.
            nameSpinner.setVisibility(View.GONE);
            frequencySpinner.setVisibility(View.GONE);
            noResultTextView.setVisibility(View.VISIBLE);
            noResultTextView.setText("Currently No data  is available");
        }

    }

    /**
     * Initialize health chart
     */
    private void renderHeathChart(List<String> time, List<Float> value, Chart biomarker) {
        // The chart view is looked up again on each render, hidden, and passed to WPChartUtils
        // with the labels, values and selected name; the instance it returns is configured from
        // then on.
        chart = null;
        chart = (LineChart) findViewById(R.id.chart);
        chart.setVisibility(View.GONE);
        chart = WPChartUtils.getConfiguredChartInstance(this, chart, time, value, selectedBiomarker);
        Description desc = new Description();
        Biomarker thisBiomarker;

        // Metadata is matched by the chart's code first and then by its name.
        thisBiomarker = getMarkerMetaData(biomarker.code,biomarker.name);
        if (thisBiomarker != null && thisBiomarker.risk != null && !thisBiomarker.risk.isEmpty()) {
            // The risk text is converted from HTML and appended to the description, and
            // WPChartUtils derives the limit lines from the same string.
            desc.setText("Risk interval: " + Html.fromHtml(thisBiomarker.risk));
            chart.setDescription(desc);
            WPChartUtils.setUpperLowerLimit(chart, thisBiomarker.risk);
        } else {
            // Without risk data, the description and any limit lines left from the previously
            // shown marker are removed.
            chart.setDescription(null);
            chart.getAxisLeft().removeAllLimitLines();
        }
        // Scrolls the view to the last (newest) point.
        chart.moveViewToX(time.size() - 1);
        chart.setOnChartGestureListener(this);
    }


    /**
     * Returns the filtered list of objects
     */
    private List<Biomarkers> getFilteredList(int selectedFrequency, List<Biomarkers> biomarkersLists) {
        // Keeps readings dated strictly after the period start and strictly before now, parsed in
        // the member time zone. Example: with "1 week", a reading dated exactly seven days ago
        // parses to midnight, which is earlier than the start (now minus seven days), so it is
        // dropped; today's reading is midnight today, before now, so it is kept. Unparseable dates
        // are skipped.
        List<Biomarkers> filteredBiomarkersList = null;
        try {
            filteredBiomarkersList = new ArrayList<Biomarkers>();
            Date minDate = getMinDate(selectedFrequency);
            Date maxDate = DateUtils.getCurrentDate();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
            for (Biomarkers biomarkers : biomarkersLists) {
                String readingDateStr = biomarkers.readingDate;
                Date readingdate;
                try {
                    readingdate = dateFormat.parse(readingDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                if (readingdate.after(minDate) && (readingdate.before(maxDate))) {
                    filteredBiomarkersList.add(biomarkers);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return filteredBiomarkersList;
    }

    /**
     * returns the min date as selected by the user
     */
    private Date getMinDate(int selectedFrequency) {
        // Returns the current moment in the member time zone minus the chosen period, or null for
        // any other code; renderGraph never passes 5. Calendar clamps month arithmetic, so on 31
        // March minus one month gives the last day of February.
        Calendar calender;
        Date minDate = null;
        calender = Calendar.getInstance(WPConfig.MEMBER_TIMEZONE);
        switch (selectedFrequency) {
            case 0:
                calender.add(Calendar.DAY_OF_MONTH, -7);
                minDate = calender.getTime();
                break;

            case 1:
                calender.add(Calendar.MONTH, -1);
                minDate = calender.getTime();
                break;

            case 2:
                calender.add(Calendar.MONTH, -2);
                minDate = calender.getTime();
                break;

            case 3:
                calender.add(Calendar.MONTH, -3);
                minDate = calender.getTime();
                break;

            case 4:
                calender.add(Calendar.MONTH, -6);
                minDate = calender.getTime();
                break;
            default:

                break;
        }

        return minDate;
    }

    /**
     * Handles the tab creation view . This loads tabselection of descrectipion and suggestions
     */
    void getTabs() {
        // The tags "tabDescription" and "tabSuggestion" must match the strings onTabChanged
        // compares against.
        if (!tabsDisplayed) {
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setup();
            setNewTab(this, tabHost, "tabDescription", "Description", R.id.tab1);
            setNewTab(this, tabHost, "tabSuggestion", "Suggestions", R.id.tab2);
            tabHost.setOnTabChangedListener(this);
            tabHost.setCurrentTab(0);
            tabsDisplayed = true;
            // Called after both tabs exist, so the TabWidget child at the current index can be
            // styled.
            setTabColor(tabHost);
            tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
            tabHost.getTabWidget().setDividerDrawable(R.drawable.border);
        }
    }

    private void setNewTab(Context context, TabHost tabHost, String tag, String title, int contentID) {
        // Each tab uses a custom indicator view and shows the layout child with the given id as
        // its content.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, contentID));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, String title, int index) {
        // Inflated without a parent; the indicator must contain a tvTab TextView, which
        // setTabColor looks up by id.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_health, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTab);
        tv.setText(title);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Restyles the tabs and shows only the text view for the selected tab; any other tab id
        // changes only the styling.
        setTabColor(tabHost);

        if (tabId.equalsIgnoreCase("tabSuggestion")) {
            tvDescription.setVisibility(View.GONE);
            tvSuggestion.setVisibility(View.VISIBLE);
        } else if (tabId.equalsIgnoreCase("tabDescription")) {
            tvSuggestion.setVisibility(View.GONE);
            tvDescription.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Highlights the current tab and resets the background and typeface of the others
     */
    @SuppressLint("ResourceAsColor")
    public void setTabColor(TabHost tabhost) {
        // Resets every tab to the plain background and normal text, then marks the current tab
        // with the highlight background and bold text.
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.border_bottom);
            TextView tabTextView = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(R.id.tvTab);
            tabTextView.setTypeface(null, Typeface.NORMAL);

        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.wp_edittext);
        TextView tabTextView = (TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(R.id.tvTab);
        tabTextView.setTypeface(null, Typeface.BOLD);

    }

    /**
     * Of the chart gesture callbacks only onChartDoubleTapped acts; the others are empty and exist
     * because OnChartGestureListener requires them.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        // A double tap on the chart calls WPUtil.changeOrientation with this activity.
        WPUtil.changeOrientation(this);
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }


}
