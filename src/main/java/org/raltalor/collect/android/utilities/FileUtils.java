/*
 * File helpers; getMd5Hash reads the stream to its end in 8 KB chunks and leaves closing the
 * stream to the caller.
 */
package org.raltalor.collect.android.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The MD5 of the stream's bytes in lower-case hex, or null when it cannot be read.
     */
    public static String getMd5Hash(InputStream is) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Only the bytes actually read are hashed, since the last chunk is usually shorter
                // than the buffer.
                md.update(buffer, 0, read);
            }
            StringBuilder hash = new StringBuilder();
            for (byte b : md.digest()) {
                // %02x prints a byte as unsigned and padded, e.g. -1 gives ff and 10 gives 0a, so
                // the 16 digest bytes make 32 characters.
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Timber.e(e);
            return null;
        }
    }
}
