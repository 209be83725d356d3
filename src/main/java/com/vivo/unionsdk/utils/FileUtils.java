package com.vivo.unionsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Lower-case hex digest of the file with the given algorithm ("MD5", "SHA-256"), or null when
     * the file cannot be read.
     */
    public static String digest(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits. Masking with 0xff keeps negative bytes from
            // printing as "ffffff..": -1 gives "ff", so an MD5 digest is 32 characters.
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e("FileUtils", "digest " + file, e);
            return null;
        }
    }

    /**
     * Writes the stream to the file, creating its folder, appending or replacing; false on any
     * error.
     */
    public static boolean copyToFile(InputStream in, File file, boolean append) {
        File dir = file.getParentFile();
        // If the folder cannot be created, this fails before the file is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int n;
            // The stream is read to its end but not closed here; the caller owns it.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LOG.e("FileUtils", "copyToFile " + file, e);
            return false;
        }
    }
}
