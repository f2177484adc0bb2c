/*
 * Wraps the private "BelleVioPreferences" SharedPreferences file in typed fields. Each reader
 * returns a field bound to one key, with 0L as the default for the time value and an empty string
 * for each text value. edit() returns an editor whose fields write the same keys. Readers and
 * editor share one SharedPreferences object, so values applied through the editor show up in later
 * reads, such as the auth token taken by the header interceptor. Key strings are literals repeated
 * in both halves, so renaming a key means changing it in both places.
 */
package com.bellevio.shared;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Typed access to the private "BelleVioPreferences" file. Each key string must match the
 * interface method name.
 */
public final class BelleVioPreferences_
    extends SharedPreferencesHelper
{

    /**
     * Creating a new helper per Context is cheap because getSharedPreferences returns the
     * platform's cached object for a file name, so separate helpers see the same data.
     */
    public BelleVioPreferences_(Context context) {
        super(context.getSharedPreferences("BelleVioPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call opens a fresh editor; values set through it take effect only once its apply() is
     * called.
     */
    public BelleVioPreferencesEditor_ edit() {
        return new BelleVioPreferencesEditor_(getSharedPreferences());
    }

    public LongPrefField lastWrittenSystemTime() {
        // Reading before any write returns 0L, so an unset time cannot be told apart from a stored
        // zero.
        return longField("lastWrittenSystemTime", 0L);
    }

    public StringPrefField member() {
        return stringField("member", "");
    }

    public StringPrefField userId() {
        return stringField("userId", "");
    }

    public StringPrefField name() {
        return stringField("name", "");
    }

    public StringPrefField nickname() {
        return stringField("nickname", "");
    }

    public StringPrefField loginId() {
        return stringField("loginId", "");
    }

    public StringPrefField userImageId() {
        return stringField("userImageId", "");
    }

    public StringPrefField email() {
        return stringField("email", "");
    }

    public StringPrefField authToken() {
        // An unset token reads as "", which is exactly what the header interceptor then sends.
        return stringField("authToken", "");
    }

    public StringPrefField familyId() {
        return stringField("familyId", "");
    }

    public StringPrefField walletId() {
        return stringField("walletId", "");
    }

    public StringPrefField mobile() {
        return stringField("mobile", "");
    }

    public StringPrefField deviceId() {
        return stringField("deviceId", "");
    }

    public StringPrefField organizationId() {
        return stringField("organizationId", "");
    }

    /**
     * Chained editor: each field setter returns this editor, so several keys can be set before a
     * single apply().
     */
    public static final class BelleVioPreferencesEditor_
        extends EditorHelper<BelleVioPreferencesEditor_>
    {

        /**
         * Package-private, so editors come from edit(), which passes the same preferences object
         * the readers use.
         */
        BelleVioPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<BelleVioPreferencesEditor_> lastWrittenSystemTime() {
            return longField("lastWrittenSystemTime");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> member() {
            return stringField("member");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> userId() {
            return stringField("userId");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> name() {
            return stringField("name");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> nickname() {
            return stringField("nickname");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> loginId() {
            return stringField("loginId");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> userImageId() {
            return stringField("userImageId");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> email() {
            return stringField("email");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> authToken() {
            return stringField("authToken");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> familyId() {
            return stringField("familyId");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> walletId() {
            return stringField("walletId");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> mobile() {
            return stringField("mobile");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> deviceId() {
            return stringField("deviceId");
        }

        public StringPrefEditorField<BelleVioPreferencesEditor_> organizationId() {
            return stringField("organizationId");
        }

    }

}
