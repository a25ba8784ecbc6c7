/*
 * Stand-in for the mzip library's ZipArchive, which no registry here serves: it hands the work on
 * to zip4j.
 */
package ir.mahdi.mzip.zip;

import net.lingala.zip4j.ZipFile;

import java.io.IOException;

public class ZipArchive {

    /** Extracts the archive into the folder; the password is used only when it is not empty. */
    public static void unzip(String zipFile, String destFolder, String password) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            if (password != null && !password.isEmpty()) {
                zip.setPassword(password.toCharArray());
            }
            zip.extractAll(destFolder);
        }
    }
}
