/*
 * Hashes a file's contents with MD5 by reading it in fixed chunks into one digest, then formats
 * the result as zero-padded lowercase hex. Any failure is printed and leaves the empty string as
 * the result, and the file handle is closed in every case.
 */
package cln.bestclean.optimize.virus.antivirus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    /**
     * Hex characters
     */
    private static final char[] HEX_CHARS = new char[] { '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Computes the MD5 digest of the file contents as a 32-character
     * lowercase hex string. Returns an empty string if the file is missing
     * or cannot be read.
     * 
     * @param file
     *            File whose contents are hashed
     */
    public static String computeFileMd5(File file) {
        String md5String="";
        MessageDigest messageDigest;
        RandomAccessFile raf = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            if (file == null || !file.exists()) {
                return md5String;
            }
            raf = new RandomAccessFile(file, "r");
            // 1 MiB chunks keep memory bounded for large files; len limits each update to the
            // bytes actually read.
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = raf.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            // Signum 1 makes the 16-byte digest a positive number; toString(16) drops leading
            // zeros, so a digest whose first byte is 0x0a yields 31 digits and the loop below adds
            // one 0.
            md5String = (new BigInteger(1, messageDigest.digest())).toString(16);
            while (md5String.length() < 32) {
                md5String = "0" + md5String;
            }
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5String;
    }
}
