/*
 * Gates use of the app behind the device screen lock, but only when app authentication is enabled
 * in ConfigOptions and the API level is below 24. It keeps an AndroidKeyStore AES key that is
 * usable only within a configured number of seconds after the user last authenticated.
 * authenticateUser() tests the key by encrypting a fixed block: success means the user
 * authenticated recently, and a not-authenticated error launches the system credential screen
 * under request code 101. The activity must pass that result to checkResult(), which clears the
 * pending flag and, on cancel, offers a dialog that retries. The flags dialogShown and
 * credentialsPending keep dialogs and prompts from stacking.
 */
package com.artifex.sonui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import com.artifex.solib.ConfigOptions;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class AppAuthManager {

    /**
     * One shared instance. Only the first activity passed to getInstance is used to build it.
     */
    private static AppAuthManager instance = null;
    private KeyguardManager keyguardManager;
    private ConfigOptions config;
    /**
     * Timeout in seconds that the current key was generated with, or -1 before any key exists.
     * authenticateUser compares it with the configured timeout to decide whether to regenerate the
     * key.
     */
    private int lastTimeout;
    /**
     * True while one of this class's alert dialogs is on screen. authenticateUser returns false
     * without testing the key while it is set.
     */
    private boolean dialogShown;
    /**
     * Set when the credential screen is launched and cleared by checkResult for request 101, so
     * only one prompt is outstanding at a time.
     */
    private boolean credentialsPending;

    /**
     * Fixed plaintext that is encrypted only to probe whether the key can be used. The ciphertext
     * is discarded.
     */
    private static final byte[] cipherInput = new byte[]{1,2,3,4,5,6};


    private AppAuthManager(Activity activity) {
        keyguardManager = (KeyguardManager) activity.getSystemService(activity.KEYGUARD_SERVICE);
        config = ConfigOptions.getInstance();
        // Replaces any key left from before, so the instance starts with a key bound to the
        // current configured timeout.
        createAuthKey();
        dialogShown = false;
        credentialsPending = false;
        lastTimeout = -1;
    }

    /**
     * Deletes any existing entry and generates an AES key for CBC with PKCS7 padding that requires
     * user authentication within config.getAppAuthTimeout() seconds. If one of the caught
     * exceptions occurs, it returns quietly, possibly without a key entry.
     */
    private void createAuthKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (keyStore.isKeyEntry("authorisation_key"))
                keyStore.deleteEntry("authorisation_key");

            KeyGenerator keyGenerator = KeyGenerator.
                    getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            KeyGenParameterSpec keyGenParameterSpec =
                    new KeyGenParameterSpec.Builder("authorisation_key",
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setUserAuthenticationValidityDurationSeconds(
                                    config.getAppAuthTimeout())
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build();

            keyGenerator.init(keyGenParameterSpec);

            lastTimeout = config.getAppAuthTimeout();

            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | KeyStoreException | IOException ex) {
        }
    }

    /**
     * Launches the system confirm-credential screen with request code 101. The result arrives in
     * the activity's onActivityResult and is expected to reach checkResult.
     */
    private void requestDeviceCredentials(Activity activity) {
        if(!credentialsPending) {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null,
                    null);

            // A null intent means the device has no secure screen lock to confirm.
            if (intent == null) {
                throw new RuntimeException("No Screen Lock");
            }

            credentialsPending = true;
            activity.startActivityForResult(intent, getCredentialsId());
        }
    }

    /**
     * Returns the shared instance, creating it on the first call. Later activity arguments are
     * ignored.
     */
    public static AppAuthManager getInstance(Activity activity) {
        if(instance == null) {
            synchronized(AppAuthManager.class) {
                instance = new AppAuthManager(activity);
            }
        }

        return instance;
    }

    /**
     * Returns true when authentication is disabled, when the API level is 24 or higher, or when
     * the probe encryption succeeds. Returns false when a dialog is already showing, when the
     * credential prompt is launched, or when the screen-lock dialog is shown. The loop repeats
     * only after KeyPermanentlyInvalidatedException.
     */
    public boolean authenticateUser(Activity activity) {
        boolean result = true;
        boolean retry = false;

        if (config.isAppAuthEnabled()) {
            if (Build.VERSION.SDK_INT < 24) {
                if(!dialogShown) {
                    do {
                        try {
                            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                            keyStore.load(null);

                            // Forces regeneration on a retry or when the configured timeout has
                            // changed. For example, if restrictions change the timeout from 30 to
                            // 60, the next call deletes the 30-second key and creates a 60-second
                            // one.
                            if(retry || config.getAppAuthTimeout() != lastTimeout)
                                keyStore.deleteEntry("authorisation_key");

                            if (!keyStore.isKeyEntry("authorisation_key"))
                                createAuthKey();

                            SecretKey key = (SecretKey) keyStore.getKey("authorisation_key", null);
                            Cipher cipher = Cipher.getInstance(
                                    KeyProperties.KEY_ALGORITHM_AES + "/"
                                            + KeyProperties.BLOCK_MODE_CBC + "/"
                                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                            cipher.init(Cipher.ENCRYPT_MODE, key);

                            // The keystore rejects the key in init or doFinal unless the user
                            // authenticated within the key's validity window.
                            cipher.doFinal(cipherInput);

                            return result;
                        } catch (UserNotAuthenticatedException ex) {
                            requestDeviceCredentials(activity);
                            result = false;
                            return result;
                        } catch (KeyPermanentlyInvalidatedException ex) {
                            retry = true;
                        } catch (InvalidKeyException ex) {
                            if(dialogShown) {
                                result = false;
                                return result;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            builder.setTitle(activity.getResources().getString(R.string.auth_require_screen_lock_title));
                            builder.setMessage(activity.getResources().getString(R.string.auth_require_screen_lock_desc));
                            // Add the buttons.
                            builder.setCancelable(false);
                            builder.setPositiveButton(activity.getResources().getString(R.string.auth_screen_lock_set), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                    activity.startActivity(intent);
                                    // Clearing the flag lets the next authenticateUser call test
                                    // the key again after the user returns from settings.
                                    dialogShown = false;
                                }
                            });

                            AlertDialog dialog = builder.create();

                            dialogShown = true;

                            dialog.show();

                            result = false;
                            return result;
                        } catch (BadPaddingException | IllegalBlockSizeException | KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchPaddingException | NoSuchAlgorithmException ex) {
                            // Remaining keystore and cipher failures are rethrown unchecked.
                            throw new RuntimeException(ex);
                        }
                    } while (retry);
                }
                else
                    result = false;
            }
        }

        return result;
    }

    /**
     * Meant to be called from onActivityResult. Any other request code returns false. Request 101
     * returns true unless the user cancelled while authentication applies; in that case a dialog
     * offers to authenticate again.
     */
    public boolean checkResult(int requestCode, int resultCode, Intent data, Activity activity) {
        boolean unlocked = true;

        if(requestCode == 101) {
            // Cleared whatever the result, so a later authenticateUser call can launch a new
            // prompt.
            credentialsPending = false;
            if (config.isAppAuthEnabled() && Build.VERSION.SDK_INT < 24) {
                if(resultCode != Activity.RESULT_OK) {
                    unlocked = false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    builder.setTitle(activity.getResources().getString(R.string.auth_cancelled_title));
                    builder.setMessage(activity.getResources().getString(R.string.auth_cancelled_desc));
                    // Add the buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(activity.getResources().getString(R.string.auth_authenticate), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogShown = false;
                            // Runs the key test again, which re-prompts if the user is still
                            // unauthenticated.
                            authenticateUser(activity);
                        }
                    });

                    AlertDialog dialog = builder.create();

                    dialogShown = true;

                    dialog.show();
                }
            }
        }
        else
            unlocked = false;

        return unlocked;
    }

    /**
     * Request code for the credential screen. checkResult compares against the same literal 101,
     * so both must change together.
     */
    public int getCredentialsId() {
        return 101;
    }
}
