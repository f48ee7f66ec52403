/*
 * Loads encrypted, compressed JSON assets bundled with the app. readJson checks the name, maps it
 * to a .dat path under droicer/, reads at most LIMIT + 32 bytes and passes them to decode. decode
 * checks the DRJ1 header and decrypts with AES-GCM, using the 12 bytes after the magic as the
 * nonce and the droicer/ name as associated data. It then inflates the result through bounded, so
 * the output also stops at LIMIT.
 */
package com.lannotro.dls7;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class DroicerAssets {
    /**
     * 8 MiB (8388608 bytes); the raw file may be 32 bytes longer, for the 16-byte header and the
     * 16-byte GCM tag.
     */
    static final int LIMIT = 8 * 1024 * 1024;
    private static void checkAssetName(String assetName) throws IOException {
        // String.matches must match the whole name, so slashes, spaces or extra dots are rejected
        // before any path is built.
        if (!assetName.matches("dls21-[a-zA-Z0-9_-]+\\.json")) {
            throw new IOException("Invalid internal asset name");
        }
    }

    static byte[] bounded(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            // Compares against limit - read instead of adding, so the sum cannot overflow; e.g.
            // limit 100, size 96, read 8 throws because 96 > 92.
            if (output.size() > limit - read) {
                throw new IOException("Internal asset exceeds limit");
            }
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    static byte[] decode(String assetName, byte[] artifact) throws Exception {
        checkAssetName(assetName);
        // 32 bytes is the smallest possible file: a 4-byte magic, a 12-byte nonce and a 16-byte
        // tag around empty ciphertext.
        if (artifact.length < 32 || artifact.length > LIMIT + 32 || artifact[0] != 'D' ||
            artifact[1] != 'R' || artifact[2] != 'J' || artifact[3] != '1') {
            throw new IOException("Invalid protected asset");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DroicerAssetKey.bytes(), "AES"),
            new GCMParameterSpec(128, Arrays.copyOfRange(artifact, 4, 16)));
        // Tying the name into the tag means a .dat file stored under another asset's name fails
        // the tag check in doFinal.
        cipher.updateAAD(("droicer/" + assetName).getBytes(StandardCharsets.UTF_8));
        byte[] compressed = cipher.doFinal(artifact, 16, artifact.length - 16);
        try (InflaterInputStream input = new InflaterInputStream(new ByteArrayInputStream(compressed))) {
            return bounded(input, LIMIT);
        }
    }

    static JSONObject readJson(Context context, String assetName) throws Exception {
        checkAssetName(assetName);
        // Drops the 5-character .json suffix: dls21-kits.json becomes droicer/dls21-kits.dat.
        String path = "droicer/" + assetName.substring(0, assetName.length() - 5) + ".dat";
        byte[] artifact;
        try (InputStream input = context.getAssets().open(path)) {
            artifact = bounded(input, LIMIT + 32);
        }
        return new JSONObject(new String(decode(assetName, artifact), StandardCharsets.UTF_8));
    }
}
