/*
 * Reads outgoing-mail settings from the app's default shared preferences. A stored provider of
 * aol, gmail, hotmail or yahoo fixes the host and port and overrides the stored host and port. Any
 * other provider value uses the user-entered ones. The password is stored encrypted and decrypted
 * on each read. isConfigured combines host, authentication flag and credentials, and isReadyToSend
 * adds a user-visible alert on top of that check.
 */
package com.galtanix.mail;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtanix.commons.crypto.StringCipher;
import com.galtanix.commons.intent.DialogUtils;

public class SmtpSettings {
    /**
     * Each call with incomplete settings shows the alert again, so callers should call it once per
     * attempt.
     */
    public static boolean isReadyToSend(Context context) {
        if (!isConfigured(context)) {
            DialogUtils.showAlert(context, Resources.Strings.mail_smtp_unavailable);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Goes through getSmtpProvider, so an unrecognised stored provider falls to the custom host.
     * The result is null when no custom host was ever saved.
     */
    public static String getSmtpHost(Context context) {
        String provider = getSmtpProvider(context);
        if ("aol".equals(provider)) {
            return "smtp.aol.com";
        } else if ("gmail".equals(provider)) {
            return "smtp.gmail.com";
        } else if ("hotmail".equals(provider)) {
            return "smtp.live.com";
        } else if ("yahoo".equals(provider)) {
            return "smtp.mail.yahoo.com";
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mail_smtp_host", null);
        }
    }

    public static String getSmtpPassword(Context context) {
        String password = null;
        String encrypted = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("mail_smtp_password", null);
        // Both null and "" skip decryption and leave the result null.
        if (!TextUtils.isEmpty(encrypted)) {
            try {
                // Any decryption failure is swallowed and yields null, which isConfigured treats
                // as a missing password when authentication is on.
                password = StringCipher.getInstance(context).decrypt(encrypted);
            } catch (Exception ex) {
                // Do nothing
            }
        }
        return password;
    }

    /**
     * Returned as text. A custom setup with no saved port gives "25", while gmail always gives
     * "465" whatever is stored.
     */
    public static String getSmtpPort(Context context) {
        String provider = getSmtpProvider(context);
        if ("aol".equals(provider)) {
            return "587";
        } else if ("gmail".equals(provider)) {
            return "465";
        } else if ("hotmail".equals(provider)) {
            return "587";
        } else if ("yahoo".equals(provider)) {
            return "465";
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mail_smtp_port", "25");
        }
    }

    /**
     * Maps the stored value to one of the four provider names or to "", so callers can compare
     * with equals without null checks.
     */
    public static String getSmtpProvider(Context context) {
        String provider = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("mail_smtp_provider", "");
        if ("aol".equals(provider)) {
            return "aol";
        } else if ("gmail".equals(provider)) {
            return "gmail";
        } else if ("hotmail".equals(provider)) {
            return "hotmail";
        } else if ("yahoo".equals(provider)) {
            return "yahoo";
        } else {
            return "";
        }
    }

    /**
     * Read independently of the provider: choosing gmail fixes host and port but leaves ssl or tls
     * to this preference.
     */
    public static String getSmtpSecurity(Context context) {
        String security = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("mail_smtp_security", "");
        if ("ssl".equals(security)) {
            return "ssl";
        } else if ("tls".equals(security)) {
            return "tls";
        } else {
            return "";
        }
    }

    public static String getSmtpUsername(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString("mail_smtp_username", null);
    }

    public static boolean isSmtpAuthEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("mail_smtp_auth", false);
    }

    /**
     * Credentials matter only when authentication is on. For example, with a custom host saved,
     * auth on and a username set but a password that fails to decrypt, the result is false.
     */
    public static boolean isConfigured(Context context) {
        return !TextUtils.isEmpty(getSmtpHost(context)) &&
            (!isSmtpAuthEnabled(context) ||
             (!TextUtils.isEmpty(getSmtpUsername(context)) &&
              !TextUtils.isEmpty(getSmtpPassword(context))));
    }
}
