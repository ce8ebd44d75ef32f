/*
 * Unpacks a zip archive into a storage folder, writing each entry under that folder and skipping
 * any entry whose resolved path would fall outside it. restore and extractAll run the same
 * extraction loop. After extracting, restore checks the name of the last entry written. If that
 * name contains one of the category constants, restore replaces that category's stored preference
 * value with the matching value from CheckUpdatedRecords. The destination comes from pathProvider
 * on each call and is kept in a static field shared by all instances.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.CheckUpdatedRecords;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipRestorer {
    SharedPreferences backgroundPrefs;
    SharedPreferences suitPrefs;
    SharedPreferences emojiPrefs;
    SharedPreferences fontPrefs;

    AppUtils pathProvider;
    private File zipFile;
    private Context context;
    private InputStream inputStream;
    /**
     * Static, so a path set by one instance's restore or extractAll becomes the destination for
     * every instance; it keeps its prior value when pathProvider throws.
     */
    private static String storagePath = "/sdcard";
    CheckUpdatedRecords records;

    public ZipRestorer(Context context, File file) {
        this.zipFile = file;
        this.context = context;

        try {
            pathProvider = new AppUtils(context);
            createDirectory("");
        } catch (Exception e) {
        }
    }

    /**
     * Only this constructor sets the four preference files and the records that restore's category
     * step reads.
     */
    public ZipRestorer(Context context, File file, CheckUpdatedRecords records) {
        this.zipFile = file;
        this.context = context;
        this.records = records;
        try {
            backgroundPrefs = context.getSharedPreferences(Constants.backgroundUpdateKey, Context.MODE_PRIVATE);
            suitPrefs = context.getSharedPreferences(Constants.suitUpdateKey, Context.MODE_PRIVATE);
            emojiPrefs = context.getSharedPreferences(Constants.emojiUpdateKey, Context.MODE_PRIVATE);
            fontPrefs = context.getSharedPreferences(Constants.fontUpdateKey, Context.MODE_PRIVATE);

            pathProvider = new AppUtils(context);
            createDirectory("");
        } catch (Exception e) {
        }
    }

    public ZipRestorer(Context context, File file, String category) {
        this.zipFile = file;
        this.context = context;

        pathProvider = new AppUtils(context);
        createDirectory("");
    }

    private void createDirectory(String folderName) {
        File file = new File(folderName);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Resolves entryName against basePath with both made canonical, so '..' segments and symbolic
     * links are followed before the check. Returns null when the result is neither the base itself
     * nor under it. Example: base /a/b with entry ../c gives /a/c, which lacks the prefix /a/b/,
     * so null. The added separator also keeps /a/bc from passing as inside /a/b.
     */
    private static File resolveEntry(String basePath, String entryName) throws IOException {
        File base = new File(basePath).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
            return null;
        }
        return target;
    }

    /**
     * Extracts every entry, then updates at most one category preference chosen from the last
     * entry written. Any exception stops the work, and files already written stay on disk.
     */
    public void restore() {
        try {
            storagePath = pathProvider.getApkFolderPath();
        } catch (Exception ignored) {

        }

        //get a ZipInputStream of the file
        ZipInputStream zipInputStream = null;
        try {
            // Reads from the inputStream field when it is set; otherwise opens zipFile.
            InputStream stream = inputStream == null ? new FileInputStream(zipFile) : inputStream;
            zipInputStream = new ZipInputStream(stream);
            ZipEntry zipEntry = null;
            String lastExtractedFile = "";
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // retrieve the entry's name
                String fileName = zipEntry.getName();
                // Entries resolving outside storagePath are skipped and never become the last
                // extracted file.
                File target = resolveEntry(storagePath, fileName);
                if (target == null) {
                    continue;
                }

                // Stored as the raw entry name, which is what the category check after the loop
                // searches.
                lastExtractedFile = fileName;
                //check if this entry is a directory
                if (zipEntry.isDirectory()) {
                    createDirectory(target.getPath());
                } else {
                    //prepare our OutputStream
                    FileOutputStream outputStream = null;
                    // Parent directories are created here, so a file entry needs no directory
                    // entry earlier in the archive.
                    createDirectory(target.getParent());
                    // Opening the stream creates the file, or truncates it if it already exists.
                    outputStream = new FileOutputStream(target);
                    try {
                    //write the output stream to our new file
                    int byteCount = 0;
                    byte[] bytes = new byte[1024];

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes. Each chunk of up to 1024 bytes passes
                    // through the byte buffer, is written, and then the buffer is reset.
                    while ((byteCount = zipInputStream.read(bytes)) != -1) {
                        byteArrayOutputStream.write(bytes, 0, byteCount);
                        outputStream.write(byteArrayOutputStream.toByteArray());
                        byteArrayOutputStream.reset();
                    }
                    } finally {
                    //close and release resources
                    outputStream.close();
                    }
                    // Moves the stream past this entry's remaining data before the next
                    // getNextEntry call.
                    zipInputStream.closeEntry();
                }
            }
            // The finally block below covers the paths that throw before this line.
            zipInputStream.close();

            // The checks run in the order background, emoji, suit, font, and only the first
            // category whose constant appears in the name is updated. A last entry matching none
            // of them leaves all preferences unchanged.
            if (lastExtractedFile.contains(Constants.backgroundCategory)) {
                SharedPreferences.Editor prefEdit = backgroundPrefs.edit();
                // The key is first set to an empty value and applied, then set to the records
                // value in a second edit. The later apply leaves the records value stored.
                prefEdit.putString(Constants.backgroundCategory, "");
                prefEdit.apply();
                prefEdit = backgroundPrefs.edit();
                prefEdit.putString(Constants.backgroundCategory, records.getBackground());
                prefEdit.apply();

            } else if (lastExtractedFile.contains(Constants.emojiCategory)) {
                SharedPreferences.Editor prefEdit = emojiPrefs.edit();
                prefEdit.putString(Constants.emojiCategory, "");
                prefEdit.apply();
                prefEdit = emojiPrefs.edit();
                prefEdit.putString(Constants.emojiCategory, records.getEmoji());
                prefEdit.apply();

            } else if (lastExtractedFile.contains(Constants.suitCategory)) {
                SharedPreferences.Editor prefEdit = suitPrefs.edit();
                prefEdit.putString(Constants.suitCategory, "");
                prefEdit.apply();
                prefEdit = suitPrefs.edit();
                prefEdit.putString(Constants.suitCategory, records.getSuit());
                prefEdit.apply();

            } else if (lastExtractedFile.contains(Constants.fontCategory)) {

                SharedPreferences.Editor prefEdit = fontPrefs.edit();
                prefEdit.putString(Constants.fontCategory, "");
                prefEdit.apply();

                prefEdit = fontPrefs.edit();
                prefEdit.putString(Constants.fontCategory, records.getFont());
                prefEdit.apply();
            }

        } catch (Exception ignored) {
        } finally {
            try {
                // Closes the stream on every path, including after an exception in the middle of
                // an entry.
                if (zipInputStream != null) zipInputStream.close();
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Same extraction as restore but without the category step, so it needs neither records nor
     * the preference files.
     */
    public void extractAll() {
        try {
            storagePath = pathProvider.getApkFolderPath();
        } catch (Exception ignored) {

        }
        //get a ZipInputStream of the file
        ZipInputStream zipInputStream = null;
        try {
            InputStream stream = inputStream == null ? new FileInputStream(zipFile) : inputStream;
            zipInputStream = new ZipInputStream(stream);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Same containment rule as restore: entries resolving outside storagePath are
                // skipped.
                File target = resolveEntry(storagePath, zipEntry.getName());
                if (target == null) {
                    continue;
                }
                //check if this entry is a directory
                if (zipEntry.isDirectory()) {
                    createDirectory(target.getPath());
                } else {
                    //prepare our OutputStream
                    FileOutputStream outputStream = null;
                    createDirectory(target.getParent());
                    outputStream = new FileOutputStream(target);
                    try {
                    //write the output stream to our new file
                    int byteCount = 0;
                    byte[] bytes = new byte[1024];
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    while ((byteCount = zipInputStream.read(bytes)) != -1) {
                        byteArrayOutputStream.write(bytes, 0, byteCount);
                        outputStream.write(byteArrayOutputStream.toByteArray());
                        byteArrayOutputStream.reset();
                    }
                    } finally {
                    //close and release resources
                    outputStream.close();
                    }
                    zipInputStream.closeEntry();
                }
            }

            zipInputStream.close();
        } catch (Exception e) {
        } finally {
            try {
                if (zipInputStream != null) zipInputStream.close();
            } catch (IOException ignored) {
            }
        }

    }

}
