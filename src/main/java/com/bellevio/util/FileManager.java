package com.bellevio.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.model.Speciality;
import com.bellevio.modules.messaging.WPApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Reads the app's JSON config assets (specialities, biomarkers, biomarker categories) and opens
 * downloaded files.
 */
public final class FileManager {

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
        Uri uri = getShareableUri(context, file);
        String mimeType = getMimeType(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found to open " + file.getName(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The content:// URI through which another app may read the file, served by the FileProvider
     * that the manifest declares; a file:// URI is refused from Android 7.
     */
    static Uri getShareableUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Reads the specialities (objects with "name" and "value") and keeps them on the application:
     * allSpecialites as the raw array, specialityCollection as Speciality objects. Returns the
     * array, empty when none is found.
     */
    public static JSONArray getSpecialitiesFromInternalStorage(Context context) {
        String json = readConfigFile(context, "specialities.json");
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
        return toJSONArray(readConfigFile(context, "biomarkers.json"));
    }

    /**
     * Reads the biomarker categories (see shared.BiomarkerCategory). Returns an empty array when
     * none is found.
     */
    public static JSONArray getBiomakerCategoriesFromInternalStorage(Context context) {
        return toJSONArray(readConfigFile(context, "biomarkersCategories.json"));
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
     * The text of the asset; null when it cannot be read.
     */
    private static String readConfigFile(Context context, String fileName) {
        try {
            return WPUtil.getAssetJSONFileData(fileName, context);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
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
