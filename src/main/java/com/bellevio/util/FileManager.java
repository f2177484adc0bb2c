package com.bellevio.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.model.Speciality;
import com.bellevio.modules.messaging.WPApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads the app's JSON config files (specialities, biomarkers, biomarker categories) and opens
 * downloaded files. A config file is read from the app's internal storage (files dir) when a copy
 * was saved there, else from the asset of the same name bundled with the app.
 */
public final class FileManager {

    /**
     * File names, the same as the last part of WPConfig's *_CONFIG urls.
     */
    public static final String SPECIALITIES_FILE = "specialities.json";
    public static final String BIOMARKERS_FILE = "biomarkers.json";
    public static final String BIOMARKER_CATEGORIES_FILE = "biomarkersCategories.json";

    private FileManager() {

    }

    /**
     * Opens the file with an app that views its type (by extension), or any app that takes it
     * when the type is unknown. Shows a toast when no app can open it.
     *
     * @throws FileNotFoundException when the file does not exist
     */
    public static void openFile(Context context, File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(file != null ? file.getPath() : "null");
        }
        Uri uri = Uri.fromFile(file);
        String mimeType = getMimeType(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found to open " + file.getName(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the specialities (objects with "name" and "value") and keeps them on the application:
     * allSpecialites as the raw array, specialityCollection as Speciality objects. Returns the
     * array, empty when none is found.
     */
    public static JSONArray getSpecialitiesFromInternalStorage(Context context) {
        String json = readConfigFile(context, SPECIALITIES_FILE);
        JSONArray specialities = toJSONArray(json);
        if (specialities.length() > 0) {
            List<Speciality> specialityCollection = new Gson().fromJson(json, new TypeToken<List<Speciality>>() {
            }.getType());
            WPApplication.get().allSpecialites = specialities;
            // filled in place: callers such as WPUtil.getSpecialityObject already hold the list
            WPApplication.get().specialityCollection.clear();
            WPApplication.get().specialityCollection.addAll(specialityCollection);
        }
        return specialities;
    }

    /**
     * Reads the biomarker meta data (risk bands, summary, suggestion; see shared.Biomarker).
     * Returns an empty array when none is found.
     */
    public static JSONArray getBiomarkersFromInternalStorage(Context context) {
        return toJSONArray(readConfigFile(context, BIOMARKERS_FILE));
    }

    /**
     * Reads the biomarker categories (see shared.BiomarkerCategory). Returns an empty array when
     * none is found.
     */
    public static JSONArray getBiomakerCategoriesFromInternalStorage(Context context) {
        return toJSONArray(readConfigFile(context, BIOMARKER_CATEGORIES_FILE));
    }

    /**
     * Type by extension, e.g. "report.pdf" gives "application/pdf"; an unknown type gives the
     * wildcard type, so any viewer may take it.
     */
    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0 && dot < name.length() - 1) {
            String extension = name.substring(dot + 1).toLowerCase();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * The text of the file saved in internal storage, else of the asset; null when neither can be
     * read.
     */
    private static String readConfigFile(Context context, String fileName) {
        InputStream in = null;
        try {
            File stored = context.getFileStreamPath(fileName);
            in = (stored != null && stored.isFile()) ? new FileInputStream(stored) : context.getAssets().open(fileName);
            return readFully(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * The text as a JSON array; empty for null, blank or malformed text.
     */
    private static JSONArray toJSONArray(String json) {
        if (json != null && !json.trim().isEmpty()) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }
}
