/*
 * Checks and opens an encrypted server answer. The steps run in sequence: checkSign over the
 * Base64 text, then dataJson with the request's CipherParams, then isSafe on the decrypted text.
 * None of the three throws; each returns false or null instead. No state is kept besides the two
 * fields.
 */
package com.transsion.xuanniao.account.model.data;

import android.util.Base64;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.account.crypto.CipherParams;

/**
 * Answer of a -crypt path: data is the Base64 of the JSON encrypted with the request's session,
 * sign the lowercase hex SHA-256 of data.
 */
public class EncryptRes {
    public String data;
    public String sign;

    public boolean checkSign() {
        if (data == null || sign == null) {
            return false;
        }
        try {
            // Hashes the Base64 text itself, as UTF-8, not the decrypted bytes, so the check can
            // run before any decryption.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff turns negative bytes into 0 to 255, so every byte becomes exactly two
                // lowercase digits; for example, byte -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            // The comparison is case-sensitive, so a sign written in uppercase hex does not match.
            return hex.toString().equals(sign);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decrypts data with the session's key and IV; null when it cannot be decrypted.
     */
    public String dataJson(CipherParams session) {
        try {
            Cipher cipher = Cipher.getInstance(session.transform);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.key, "AES"),
                    new IvParameterSpec(session.iv));
            // Decoding uses NO_WRAP. A wrong key, bad padding, bad Base64 or a null session all
            // end in the catch and give null.
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts only a JSON object that was decrypted with a CBC transform.
     */
    public boolean isSafe(String json, String transform) {
        // The transform only has to contain "/CBC/" as a substring: "AES/CBC/PKCS5Padding" passes,
        // while "AES/GCM/NoPadding" is rejected before any parsing.
        if (json == null || transform == null || !transform.contains("/CBC/")) {
            return false;
        }
        try {
            return JsonParser.parseString(json).isJsonObject();
        } catch (Exception e) {
            return false;
        }
    }
}
