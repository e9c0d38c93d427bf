/*
 * Lets a preference screen edit a text value that is stored encrypted with StringCipher under the
 * preference key in the default shared preferences. Writes encrypt before saving, reads decrypt,
 * and an empty value removes the key.
 */
package com.galtanix.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galtanix.commons.crypto.StringCipher;

public class ObfuscateEditTextPreference extends EditTextPreference {

  private Context context;

  public ObfuscateEditTextPreference(Context context) {
    this(context, null);
  }

  public ObfuscateEditTextPreference(final Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public ObfuscateEditTextPreference(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  @Override
  protected String getPersistedString(final String defaultReturnValue) {
    if (!shouldPersist()) {
      return defaultReturnValue;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // When the key is missing, the default value itself is passed to decrypt; a null or empty
    // default skips decryption.
    String encString = prefs.getString(getKey(), defaultReturnValue);
    if (!TextUtils.isEmpty(encString)) {
      try {
        return StringCipher.getInstance(context).decrypt(encString);
      } catch (Exception e) {
        // keep the default value if the stored value cannot be decrypted
      }
    }
    return defaultReturnValue;
  }

  @Override
  protected boolean persistString(final String value) {
    if (!shouldPersist()) {
      return false;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor ed = prefs.edit();
    // Removing the key rather than storing an encrypted "" makes getPersistedString return the
    // default for a cleared field.
    if (TextUtils.isEmpty(value)) {
      ed.remove(getKey());
    } else {
      String encString = StringCipher.getInstance(context).encrypt(value);
      ed.putString(getKey(), encString);
    }
    ed.commit();
    return true;
  }
}
