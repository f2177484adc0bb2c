/*
 * Declares the keys of the app's shared preferences; each method name becomes a key in the typed
 * accessor, and UNIQUE scope names the file after the interface instead of per activity.
 */
package com.bellevio.shared;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface BelleVioPreferences {

	long lastWrittenSystemTime();

	String nickname();

	String name();

	String userImageId();

	String familyId();

	String mobile();

	String walletId();

	String email();

	String authToken();

	String member();

	String userId();

	String loginId();

	String deviceId();

	String organizationId();

}
