/*
 * Encrypts and decrypts strings with keys held in the Android key store and exchanges ciphertext
 * as Base64 text. On API 23 and later the public encrypt and decrypt use an AES-GCM key created
 * under the given alias, and each ciphertext starts with a fresh 12-byte IV. Below that they use
 * an RSA key pair, which the first encryption creates with a one-year self-signed certificate. The
 * static key store is loaded lazily by initKeyStore, which both public methods call before any
 * private helper reads it. Caught security and I/O exceptions are logged and give a null result
 * instead of propagating.
 */
package com.zaldetra.myit.util;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;

import com.zaldetra.myit.MyitApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreManager {
    private static final String TAG = "KeyStoreManager";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String RSA_ALGORITHM = "RSA";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String AES_GCM_MODE = "AES/GCM/NoPadding";
    /**
     * The bytes of this string serve as the IV in decryptPostMarshmallow's fallback, for input
     * that carries no IV prefix.
     */
    private static final String FIXED_IV = "KSInitVector";
    /**
     * Byte limit checked by both RSA paths; decryptPreMarshmallow also treats an input of exactly
     * this length specially when it decrypts to nothing.
     */
    private static final int BOUNDED_LENGTH = 256;
    /**
     * With a 128-bit tag and a 12-byte IV, a 5-byte plaintext encrypts to 12 + 5 + 16 = 33 bytes.
     */
    private static final int AUTH_TAG_BIT_LENGTH = 128;
    private static final int GCM_IV_LENGTH = 12;
    /**
     * Shared by all calls; it stays null until initKeyStore first runs.
     */
    private static KeyStore mKeyStore;

    private KeyStoreManager() {

    }

    /**
     * Runs the setup only once; a Java KeyStore must be loaded before containsAlias or getEntry
     * may be called, and load(null) opens this provider's store.
     */
    private static void initKeyStore() {
        if (mKeyStore == null) {
            try {
                mKeyStore = KeyStore.getInstance(KEYSTORE);
            } catch (KeyStoreException e) {
                LogUtils.e(TAG, "KeyStore instantiation error, message = " + e.getMessage());
            }
            try {
                mKeyStore.load(null);
            } catch (Exception e) {
                LogUtils.e(TAG, "KeyStore loading error, message = " + e.getMessage());
            }
        }
    }

    /**
     * Returns the stored AES key for the alias, or generates one on first use; the provider keeps
     * the generated key, so later calls take the getKey branch. Randomized encryption is turned
     * off because callers supply the IV themselves: a random one when encrypting, the constant one
     * in the decrypt fallback.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static SecretKey getSecretKey(String alias) throws Exception {
        if (!mKeyStore.containsAlias(alias)) {
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
            keyGen.init(
                    new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(false)
                            .build());
            return keyGen.generateKey();
        } else {
            return (SecretKey) mKeyStore.getKey(alias, null);
        }
    }

    /**
     * Creates the RSA pair only when the alias is absent. The certificate runs from now to one
     * year later with the alias as its common name. Nothing is returned: encryptPreMarshmallow
     * reads the pair back from the key store afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static void generateKeyPair(String alias) throws GeneralSecurityException {
        if (!mKeyStore.containsAlias(alias)) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            KeyPairGeneratorSpec spec =
                    new KeyPairGeneratorSpec.Builder(MyitApplication.getInstance().getApplicationContext())
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=" + alias))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

            KeyPairGenerator generator =
                    KeyPairGenerator.getInstance(RSA_ALGORITHM, KEYSTORE);
            generator.initialize(spec);
            generator.generateKeyPair();
        } else {
            LogUtils.i(TAG, "KeyPair already exists for alias = " + alias);
        }
    }

    /**
     * Null input returns null without touching the key store; otherwise the API level picks the
     * helper, and only non-null bytes are Base64-encoded.
     */
    public static String encrypt(final String alias, final String input) {
        LogUtils.d(TAG, "encrypt input received");
        if (input != null) {
            initKeyStore();
            byte[] result = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                result = encryptPostMarshmallow(alias, input);
            } else {
                result = encryptPreMarshmallow(alias, input);
            }
            if (result != null) {
                String base64Result = Base64.encodeToString(result, Base64.DEFAULT);
                LogUtils.d(TAG, "encrypted base64 result(" + base64Result.length() + "): " + base64Result);
                return base64Result;
            }
        }
        return null;
    }

    /**
     * Reverses encrypt: the input is Base64-decoded, decrypted by the helper for the API level,
     * and the resulting bytes are read as UTF-8 text.
     */
    public static String decrypt(final String alias, final String input) {
        LogUtils.d(TAG, "decrypt input: " + input);
        if (input != null) {
            initKeyStore();
            byte[] inputBytes = Base64.decode(input, Base64.DEFAULT);
            byte[] result = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                result = decryptPostMarshmallow(alias, inputBytes);
            } else {
                result = decryptPreMarshmallow(alias, inputBytes);
            }
            if (result != null) {
                LogUtils.d(TAG, "decrypted raw result: " + result);
                String base64Result = new String(result, StandardCharsets.UTF_8);
                LogUtils.d(TAG, "decrypted base64 result length: " + base64Result.length());
                return base64Result;
            }
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static byte[] encryptPostMarshmallow(String alias, String input) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(AES_GCM_MODE);
            byte[] iv = new byte[GCM_IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(alias),
                    new GCMParameterSpec(AUTH_TAG_BIT_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext and tag, which
            // decryptPostMarshmallow splits at GCM_IV_LENGTH.
            result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            LogUtils.d(TAG, "encrypt doFinal result: " + result);
        } catch (GeneralSecurityException e) {
            LogUtils.e(TAG, "GeneralSecurityException: during encryption, message = " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: during encryption, message = " + e.getMessage());
        }
        return result;
    }

    /**
     * Encrypts with the public key from the alias's certificate, creating the pair first if
     * needed; a failure to create or read the key gives null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static byte[] encryptPreMarshmallow(String alias, String input) {
        byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
        int inputBytesLength = inputBytes.length;
        LogUtils.d(TAG, "encrypt byte input length: " + inputBytesLength);
        // RSA cannot encrypt more than the key size, longer input is returned as is
        if (inputBytesLength > BOUNDED_LENGTH) {
            return inputBytes;
        }
        Cipher cipher = null;
        try {
            generateKeyPair(alias);
        } catch (GeneralSecurityException e) {
            LogUtils.e(TAG, "GeneralSecurityException during encryption, message = " + e.getMessage());
            return null;
        }
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(alias, null);
            cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
        } catch (GeneralSecurityException e) {
            LogUtils.e(TAG, "GeneralSecurityException during encryption, message = " + e.getMessage());
            return null;
        }
        // Closing the CipherOutputStream runs the cipher's final step, so the byte array is
        // complete only after close.
        ByteArrayOutputStream byteArrayLayer = new ByteArrayOutputStream();
        CipherOutputStream outFilter = new CipherOutputStream(byteArrayLayer, cipher);
        byte[] outputBytes = null;
        try {
            outFilter.write(inputBytes);
            outFilter.close();
            outputBytes = byteArrayLayer.toByteArray();
            LogUtils.d(TAG, "encrypt byte result[" + outputBytes.length + "]: " + Arrays.toString(outputBytes));
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException during encryption, message = " + e.getMessage());
        }
        return outputBytes;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static byte[] decryptPostMarshmallow(String alias, byte[] inputBytes) {
        try {
            SecretKey key = getSecretKey(alias);
            Cipher cipher = Cipher.getInstance(AES_GCM_MODE);
            // Input longer than the IV is first read as an IV prefix plus ciphertext. If
            // authentication fails, or the input is 12 bytes or shorter, the whole input is
            // decrypted with the constant IV, so data without a prefix still decodes.
            if (inputBytes.length > GCM_IV_LENGTH) {
                try {
                    cipher.init(Cipher.DECRYPT_MODE, key,
                            new GCMParameterSpec(AUTH_TAG_BIT_LENGTH, inputBytes, 0, GCM_IV_LENGTH));
                    return cipher.doFinal(inputBytes, GCM_IV_LENGTH, inputBytes.length - GCM_IV_LENGTH);
                } catch (GeneralSecurityException e) {
                    LogUtils.d(TAG, "decrypt with stored IV failed, trying fixed IV");
                }
            }
            // Exceptions from this second attempt reach the outer catch and give null.
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new GCMParameterSpec(AUTH_TAG_BIT_LENGTH, FIXED_IV.getBytes()));
            return cipher.doFinal(inputBytes);
        } catch (GeneralSecurityException e) {
            LogUtils.e(TAG, "GeneralSecurityException during decryption, message = " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception during decryption, message = " + e.getMessage());
        }
        return null;
    }

    /**
     * Decrypts with the private key. As in encryptPreMarshmallow, input over BOUNDED_LENGTH is
     * returned unchanged, and empty input gives null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static byte[] decryptPreMarshmallow(String alias, byte[] inputBytes) {
        int inputBytesLength = inputBytes.length;
        LogUtils.d(TAG, "decrypt byte input[" + inputBytesLength + "]: " + Arrays.toString(inputBytes));
        if (inputBytesLength > BOUNDED_LENGTH) {
            return inputBytes;
        }
        byte[] outputBytes = null;
        if (inputBytesLength > 0) {
            Cipher cipher = null;
            try {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(alias, null);
                cipher = Cipher.getInstance(RSA_MODE);
                cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            } catch (GeneralSecurityException e) {
                LogUtils.e(TAG, "GeneralSecurityException during decryption, message = " + e.getMessage());
                return null;
            }
            CipherInputStream inFilter = new CipherInputStream(new ByteArrayInputStream(inputBytes), cipher);
            String output = null;
            try {
                output = IOUtils.streamToString(inFilter);
                LogUtils.d(TAG, "decrypt output length: " + (output != null ? output.length() : 0));
                // Non-empty text is returned as bytes. An empty string gives an empty array only
                // when the input was exactly BOUNDED_LENGTH bytes; otherwise the result stays
                // null.
                if (!TextUtils.isEmpty(output)) {
                    outputBytes = output.getBytes();
                } else if (TextUtils.isEmpty(output) && inputBytesLength == BOUNDED_LENGTH) {
                    outputBytes = output.getBytes();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "IOException during decryption, message = " + e.getMessage());
            }
        }
        return outputBytes;
    }
}
