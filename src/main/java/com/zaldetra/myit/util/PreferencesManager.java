/*
 * Stores the app's login, server, session and display settings in one private SharedPreferences
 * file, with a typed getter and setter for each. Every setter writes with apply(), so the value
 * can be read back at once while it is saved to disk in the background. The login passes through
 * Base64Utils, the password through KeyStoreManager, and the impersonated person and social
 * profile are stored as Gson JSON. The server URL is built from the stored server and port and
 * saved by setUrlHttp or setUrlHttps. setServer and setPort must therefore run before those, and
 * getRestUrl and getRestUrlWithPath read the saved result.
 */
package com.zaldetra.myit.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.zaldetra.myit.data.model.request.login.LoginType;
import com.zaldetra.myit.vo.CurrentMode;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.gson.Gson;

public class PreferencesManager {

    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_ANONYMIZED_ID = "anonymizedId";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_ENCRYPTED_USER_PASSWORD = "encrypted_user_password";
    private static final String KEY_SERVER = "server";
    /**
     * The stored key text is "post"; changing any of these key strings would leave values already
     * saved under the old text unreadable.
     */
    private static final String KEY_PORT = "post";
    private static final String KEY_SERVER_URL = "serverUrl";

    private static final String KEY_ALLOW_NON_SECURE_SSL = "allowNonSecureSSL";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String HAS_OBO_PRIVILEGES = "hasOboPrivileges";

    /**
     * Format pattern for per-context sync keys: contextName "catalog" becomes the key
     * "catalog_SYNC_TIME".
     */
    private static final String KEY_SYNC_TIME = "%s_SYNC_TIME";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_OVERRIDE_AUTO_LOGIN = "override_auto_login";
    private static final String KEY_ENTITLEMENT_QUAL = "ENTITLEMENT_QUAL";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_EXPIRATION_TIME = "onServerExpirationTimeMs";
    private static final String KEY_SKIP_SUPER_BOX_TUTORIAL = "skipSuperBoxTutorial";
    private static final String KEY_SITUATIONAL_ALERT_DISMISSED = "situationalAlertDismissed";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_SENDER_ID = "senderId@90210";
    private static final String KEY_CSRF_TOKEN = "CSRF_TOKEN";
    private static final String KEY_CURRENT_MODE = "currentMode";
    private static final String KEY_USER_SESSION_COOKIE_PERSISTENCE_ENABLED = "sessionCookiePersistenceEnabled";

    private static final String SHARED_IMPERSONATION_KEY = "SHARED_IMPERSONATION_KEY@90112";
    private static final String SHARED_CURRENT_USER_SOCIAL_PROFILE_KEY = "SHARED_CURRENT_USER_SOCIAL_PROFILE_KEY@90112";

    /**
     * Returned by getSyncTime when nothing is stored for a context or the context name is empty.
     */
    public static final long SYNC_TIME_DEFAULT_VALUE = -1L;

    private SharedPreferences mSharedPreferences;

    public PreferencesManager(Application application) {
        // Every instance opens the same "DigitalWorkplace" file, so all instances share the same
        // values.
        mSharedPreferences = application.getSharedPreferences("DigitalWorkplace", Context.MODE_PRIVATE);
    }

    /**
     * Resets only these seven entries. Server, port, server URL, locale, impersonation, sync times
     * and the KEY_USER_PASSWORD entry keep their values. putString with null removes a key, so the
     * string entries here are deleted rather than set to an empty value.
     */
    public void clear() {
        setUserLogin(null);
        setEncUserPassword(null);
        allowNonSecureSSL(false);
        senderId(null);
        setCSRFToken(null);
        setAnonymizedId(null);
        setUserSessionCookiePersistenceEnabled(false);
    }

    public String getUserLogin() {
        // Reverses the encoding that setUserLogin applies before storing.
        return Base64Utils.decode(mSharedPreferences.getString(KEY_USER_LOGIN, null));
    }

    public void setUserLogin(String userLogin) {
        mSharedPreferences.edit()
                .putString(KEY_USER_LOGIN, Base64Utils.encode(userLogin))
                .apply();
    }

    public String getUserPassword() {
        String encryptedPass = mSharedPreferences.getString(KEY_USER_PASSWORD, null);
        // The preference key also serves as the KeyStoreManager alias. A missing entry returns
        // null without calling decrypt.
        return encryptedPass != null ? KeyStoreManager.decrypt(KEY_USER_PASSWORD, encryptedPass) : null;
    }

    public void setUserPassword(String userPassword) {
        mSharedPreferences.edit()
                .putString(KEY_USER_PASSWORD, KeyStoreManager.encrypt(KEY_USER_PASSWORD, userPassword))
                .apply();
    }

    /**
     * Returns exactly what setEncUserPassword stored, with no decryption here; this entry is
     * separate from the one getUserPassword reads.
     */
    public String getEncUserPassword() {
        return mSharedPreferences.getString(KEY_ENCRYPTED_USER_PASSWORD, null);
    }

    public void setEncUserPassword(String userPassword) {
        mSharedPreferences.edit()
                .putString(KEY_ENCRYPTED_USER_PASSWORD, userPassword)
                .apply();
    }

    public String getAnonymizedId() {
        return mSharedPreferences.getString(KEY_ANONYMIZED_ID, null);
    }

    public void setAnonymizedId(String anonymizedId) {
        mSharedPreferences.edit()
                .putString(KEY_ANONYMIZED_ID, anonymizedId)
                .apply();
    }

    public String getServer() {
        return mSharedPreferences.getString(KEY_SERVER, null);
    }

    public void setServer(String server) {
        mSharedPreferences.edit()
                .putString(KEY_SERVER, server)
                .apply();
    }

    public String getPort() {
        return mSharedPreferences.getString(KEY_PORT, null);
    }

    public void setPort(String port) {
        mSharedPreferences.edit()
                .putString(KEY_PORT, port)
                .apply();
    }

    public boolean isAutoLogin() {
        // Defaults to true when auto login has never been set.
        return mSharedPreferences.getBoolean(KEY_AUTO_LOGIN, true);
    }

    public void setAutoLogin(boolean autoLogin) {
        mSharedPreferences.edit()
                .putBoolean(KEY_AUTO_LOGIN, autoLogin)
                .apply();
    }

    public boolean isOverrideAutoLogin() {
        return mSharedPreferences.getBoolean(KEY_OVERRIDE_AUTO_LOGIN, false);
    }

    public void setOverrideAutoLogin(boolean overrideAutoLogin) {
        mSharedPreferences.edit()
                .putBoolean(KEY_OVERRIDE_AUTO_LOGIN, overrideAutoLogin)
                .apply();
    }

    public String getLocale() {
        return mSharedPreferences.getString(KEY_LOCALE, null);
    }

    public void setLocale(String locale) {
        mSharedPreferences.edit()
                .putString(KEY_LOCALE, locale)
                .apply();
    }

    public boolean isAllowNonSecureSsl() {
        return mSharedPreferences.getBoolean(KEY_ALLOW_NON_SECURE_SSL, false);
    }

    public void allowNonSecureSSL(boolean isAllow) {
        mSharedPreferences.edit()
                .putBoolean(KEY_ALLOW_NON_SECURE_SSL, isAllow)
                .apply();
    }

    public boolean hasOboPrivileges() {
        return mSharedPreferences.getBoolean(HAS_OBO_PRIVILEGES, false);
    }

    public void setOboPrivileges(boolean hasObo) {
        mSharedPreferences.edit()
                .putBoolean(HAS_OBO_PRIVILEGES, hasObo)
                .apply();
    }

    public String getServerUrl() {
        return mSharedPreferences.getString(KEY_SERVER_URL, null);
    }

    /**
     * Private, so the URL is only written through setUrlHttp or setUrlHttps.
     */
    private void setServerUrl(String url) {
        mSharedPreferences.edit()
                .putString(KEY_SERVER_URL, url)
                .apply();
    }

    public boolean hasServerUrl() {
        return getServerUrl() != null;
    }

    private String serverAndPort(String server, String port) {
        // Port "8080" gives "host:8080". Port "443" gives just "host", whatever the scheme. A
        // null, empty or whitespace-only port also gives "host", since isGraphic is false when
        // there is no printable character.
        boolean onPort = !TextUtils.isEmpty(port) && TextUtils.isGraphic(port);
        return server + ("443".equals(port) ? "" : onPort ? ":" + port : "");
    }

    public String urlNoProtocol() {
        return serverAndPort(this.getServer(), this.getPort());
    }

    public String httpUrl() {
        return Uri.parse("http://" + urlNoProtocol()).toString();
    }

    public String httpsUrl() {
        return Uri.parse("https://" + urlNoProtocol()).toString();
    }

    public void setUrlHttp() {
        setServerUrl(httpUrl());
    }

    public void setUrlHttps() {
        setServerUrl(httpsUrl());
    }

    public void clearImpersonationPerson() {
        // Removing the key is what makes isImpersonationOn return false.
        mSharedPreferences.edit().remove(SHARED_IMPERSONATION_KEY).apply();
    }

    public OBOPerson getImpersonationPerson() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(SHARED_IMPERSONATION_KEY, null);
        if (json != null) {
            return gson.fromJson(json, OBOPerson.class);
        }
        return null;
    }

    /**
     * Gson turns a null person into the text "null". isImpersonationOn then reports true while
     * getImpersonationPerson returns null; only clearImpersonationPerson removes the entry.
     */
    public void setImpersonationPerson(OBOPerson person) {
        Gson gson = new Gson();
        String json = gson.toJson(person);
        mSharedPreferences.edit()
                .putString(SHARED_IMPERSONATION_KEY, json)
                .apply();
    }

    public boolean isImpersonationOn() {
        // "On" means only that the key exists, not that its JSON can be parsed.
        String json = mSharedPreferences.getString(SHARED_IMPERSONATION_KEY, null);
        return json != null;
    }

    public SocialProfileVO getCurrentUserSocialProfile() {
        String json = mSharedPreferences.getString(SHARED_CURRENT_USER_SOCIAL_PROFILE_KEY, null);
        if (json != null) {
            return new Gson().fromJson(json, SocialProfileVO.class);
        } else {
            return null;
        }
    }

    public void setCurrentUserSocialProfile(SocialProfileVO socialProfile) {
        String json = new Gson().toJson(socialProfile);
        mSharedPreferences.edit().putString(SHARED_CURRENT_USER_SOCIAL_PROFILE_KEY, json).apply();
    }

    public void setSyncTime(String contextName, long syncTimeMs) {
        // A null or empty context name is ignored, because the key "_SYNC_TIME" would not belong
        // to any context.
        if (TextUtils.isEmpty(contextName)) return;
        String keyName = String.format(KEY_SYNC_TIME, contextName);
        mSharedPreferences.edit()
                .putLong(keyName, syncTimeMs)
                .apply();
    }

    public long getSyncTime(String contextName) {
        if (TextUtils.isEmpty(contextName)) return SYNC_TIME_DEFAULT_VALUE;
        String keyName = String.format(KEY_SYNC_TIME, contextName);
        return mSharedPreferences.getLong(keyName, SYNC_TIME_DEFAULT_VALUE);
    }

    public String getEntitlementQual() {
        return mSharedPreferences.getString(KEY_ENTITLEMENT_QUAL, null);
    }

    public void setEntitlementQual(String entitlementQual) {
        // A null or empty value is ignored, so the previous value stays and this setter cannot
        // clear it.
        if (TextUtils.isEmpty(entitlementQual)) return;
        mSharedPreferences.edit()
                .putString(KEY_ENTITLEMENT_QUAL, entitlementQual)
                .apply();
    }

    public String getRegistrationId() {
        return mSharedPreferences.getString(KEY_REGISTRATION_ID, null);
    }

    public void setRegistrationId(String registrationId) {
        mSharedPreferences.edit()
                .putString(KEY_REGISTRATION_ID, registrationId)
                .apply();
    }

    public void setAppVersion(int appVersion) {
        mSharedPreferences.edit()
                .putInt(KEY_APP_VERSION, appVersion)
                .apply();
    }

    public int appVersion() {
        // Integer.MIN_VALUE means no version has ever been stored.
        return mSharedPreferences.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
    }

    public long expirationTime() {
        // -1 means no expiration time has ever been stored.
        return mSharedPreferences.getLong(KEY_EXPIRATION_TIME, -1);
    }

    public void setExpirationTime(long expirationTime) {
        mSharedPreferences.edit()
                .putLong(KEY_EXPIRATION_TIME, expirationTime)
                .apply();
    }

    public void skipSuperBoxTutorial(boolean skipSuperBoxTutorial) {
        mSharedPreferences.edit()
                .putBoolean(KEY_SKIP_SUPER_BOX_TUTORIAL, skipSuperBoxTutorial)
                .apply();
    }

    public boolean skipSuperBoxTutorial() {
        return mSharedPreferences.getBoolean(KEY_SKIP_SUPER_BOX_TUTORIAL, false);
    }

    public void situationalAlertDismissed(boolean situationalAlertDismissed, String clientId) {
        mSharedPreferences.edit()
                .putBoolean(KEY_SITUATIONAL_ALERT_DISMISSED + getUserLogin() + clientId, situationalAlertDismissed)
                .apply();
    }

    public boolean situationalAlertDismissed(String clientId) {
        return mSharedPreferences.getBoolean(KEY_SITUATIONAL_ALERT_DISMISSED + getUserLogin() + clientId, false);
    }

    public String getRestUrl() {
        return getServerUrl() + "/dwp";
    }

    public String getRestUrlWithPath() {
        return getServerUrl() + "/dwp/rest";
    }

    public LoginType loginType() {
        // Defaults to LOCAL when nothing is stored. valueOf throws IllegalArgumentException if the
        // stored text doesn't name a LoginType constant.
        return LoginType.valueOf(mSharedPreferences.getString(KEY_LOGIN_TYPE, LoginType.LOCAL.toString()));
    }

    public void loginType(LoginType loginType) {

            // The constant's name() is stored so that valueOf in loginType() can read it back.
            mSharedPreferences.edit()
                    .putString(KEY_LOGIN_TYPE, loginType.name())
                    .apply();
    }

    public String senderId() {
        return mSharedPreferences.getString(KEY_SENDER_ID, null);
    }

    public void senderId(String senderId) {
        mSharedPreferences.edit()
                .putString(KEY_SENDER_ID, senderId)
                .apply();
    }

    public void setCSRFToken(String csrfToken) {
        mSharedPreferences.edit()
                .putString(KEY_CSRF_TOKEN, csrfToken)
                .apply();
    }

    public String getCSRFToken() {
        return mSharedPreferences.getString(KEY_CSRF_TOKEN, null);
    }

    /**
     * Any text is accepted here, but getCurrentMode throws IllegalArgumentException if the stored
     * text isn't a CurrentMode constant name.
     */
    public void setCurrentMode(String currentMode) {
        mSharedPreferences.edit()
                .putString(KEY_CURRENT_MODE, currentMode)
                .apply();
    }

    public void setCurrentMode(CurrentMode currentMode) {
        setCurrentMode(currentMode.name());
    }

    public CurrentMode getCurrentMode() {
        // Defaults to BASE when no mode has been stored.
        return CurrentMode.valueOf(mSharedPreferences.getString(KEY_CURRENT_MODE,
                CurrentMode.BASE.toString()));
    }

    public boolean isUserSessionCookiePersistenceEnabled() {
        return mSharedPreferences.getBoolean(KEY_USER_SESSION_COOKIE_PERSISTENCE_ENABLED, false);
    }

    public void setUserSessionCookiePersistenceEnabled(boolean isEnable) {
        mSharedPreferences.edit()
                .putBoolean(KEY_USER_SESSION_COOKIE_PERSISTENCE_ENABLED, isEnable)
                .apply();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }
}
