/*
 * Loads, patches, downloads and queries signatures kept as packed .adb files in one directory.
 * applyUpdates unpacks each packed file (a header, then zip bytes XORed with 0x33), applies each
 * .patch file to the extracted text, adds every line as a Key to a new SignatureStore and repacks
 * patched files. downloadUpdates asks an update service which files to fetch for each name in
 * fileNames and saves them there for the next applyUpdates. findVirusName hashes a file, or each
 * entry of a zip and nested zips, and looks it up. applyUpdates must run first, since it creates
 * the store and sets maxSize.
 */
package cloud7.archive;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();
    /**
     * Replaced by a new HashIndex on every applyUpdates call that passes the directory checks;
     * until then it is null, and findVirusName fails inside its catch and returns null.
     */
    private SignatureStore signatures;
    /**
     * Only ever raised with Math.max, so it keeps the highest header version seen across all
     * applyUpdates calls.
     */
    private int maxVersion;
    private Date updateDate;
    /**
     * Largest key.size read by loadSignatures; it only grows, and content bigger than it is
     * skipped, so with nothing loaded every plain non-empty file is skipped.
     */
    private int maxSize;
    private File directory; // Database Directory
    /**
     * Each name is sent in one update query by getDownloadList, and its packed file in directory
     * supplies the version reported.
     */
    private String[] fileNames = { "11.adb" };

    private static UpdateManager instance;

    /**
     * Only creation is synchronized; the other methods read and write the shared fields without
     * locking.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }

        return instance;
    }

    private UpdateManager() {
    }

    public boolean updateFromPath(String path) {
        return updateFromDirectory(new File(path));
    }

    public boolean updateFromDirectory(File directory) {
        this.directory = directory;
        return applyUpdates();
    }

    /**
     * Only sets the folder; nothing is loaded until applyUpdates runs.
     */
    public void setDirectory(String directory) {
        this.directory = new File(directory);
    }

    /**
     * Returns false early when the directory or .adb files are missing, or as soon as one file
     * fails to unpack, with signatures from earlier files still in the store; a file whose
     * signatures fail to load only makes the final result false.
     */
    public boolean applyUpdates() {
        /* Load databases... */
        boolean loaded = true;

        if (directory == null || !directory.exists()){
            return false;
        }

        // files is null when the directory can't be listed, which the next check treats like an
        // empty folder.
        File[] files = directory.listFiles(new ExtensionFilter(".adb"));

        if (files == null || files.length == 0) {
            return false;
        }

        // Load signatures trying to apply patches.
        updateDate = new Date(0);
        // A new store each call means signatures from a previous load are dropped rather than
        // merged.
        signatures = new HashIndex(22000);

        // Load signatures
        for (File file : files) {
            ArchiveHeader header = null;

            try {
                // Leaves the plain text at directory/<header name> and returns the header naming
                // it; adbFile below relies on that path.
                header = unpackDatabase(file);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            if (header == null) {
                return false;
            }

            File adbFile = new File(directory + "/" + header.getName());
            boolean isPatched = false;

            // Listed again for each database; applyPatch deletes every patch it manages to unpack,
            // so a later database sees only patches that failed to unpack.
            File[] patchFiles = directory.listFiles(new ExtensionFilter(".patch"));

            // Walks the listing from last entry to first; each patch whose applyPatch returns a
            // header overwrites version and timestamp, so the last one applied wins.
            for (int i = patchFiles.length - 1; i >= 0; i--) {
                File patchFile = patchFiles[i];

                ArchiveHeader patchHeader = applyPatch(patchFile, adbFile);
                if (patchHeader == null) {
                    continue;
                }
                header.setVersion(patchHeader.getVersion());
                header.setTimestamp(patchHeader.getTimestamp());
                isPatched = true;
            }

            maxVersion = Math.max(maxVersion, header.getVersion());

            // updateDate ends as the latest header date over all databases in this call, starting
            // from the epoch set above.
            if (header.getDate().getTime() > updateDate.getTime()) {
                updateDate = header.getDate();
            }

            // The extracted text is deleted only after a successful load; on failure it stays on
            // disk and the result becomes false.
            if (loadSignatures(adbFile)) {
                // Handle if patches were applied.
                if (isPatched) {
                    // Patching changed both text and header, so they are packed back into the file
                    // named by the header title before the text is removed.
                    repackFile(adbFile, header);
                }

                adbFile.delete();
            } else {
                loaded = false;
            }
        }

        return loaded;
    }

    /**
     * Find Virus Name inside the file.
     *
     * @param file file to scan
     * @return Virus Name if found. null otherwise.
     */
    public String findVirusName(File file) {
        // Zip detection comes before the size check, so archives of any size are scanned entry by
        // entry; any exception is printed and yields null.
        Key newKey = null;
        String newName = null;

        try {
            if (!file.exists()) {
                return null;
            } else if (isZipFile(file)) {
                return scanArchive(file);
            } else if (file.length() > maxSize) {
                return null;
            } else {
                newKey = new Key(file);
                Key virusKey = signatures.find(newKey);

                if (virusKey != null) {
                    newName = virusKey.name;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newName;
    }

    public int getSignatureCount() {
        return (signatures != null) ? signatures.getCount() : 0;
    }

    /**
     * Later files are still attempted after one fails, but &= makes the result false if any
     * download returned false; the listener gets onFinished exactly once, with null after the loop
     * or with the exception thrown.
     */
    public boolean downloadUpdates(UpdateListener listener) {
        boolean status = true;

        try {
            List<String> updateList = getDownloadList();

            for (String update : updateList) {
                Log.i(TAG, "update: " + update);
                status &= downloadFile(update, listener);
            }

            if (listener != null) {
                listener.onFinished(null);
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onFinished(ex);
            }
        }

        return status;
    }

    public String getVersion() {
        return String.valueOf(maxVersion);
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Saves the body in directory under the last path segment of url, so a/b/12.patch becomes
     * 12.patch, overwriting any file of that name; transfer failures return false, while failures
     * closing in finally propagate as IOException.
     */
    private boolean downloadFile(String url, UpdateListener listener) throws IOException {
        HttpURLConnection connection = null; // get URL content
        InputStream in = null;
        FileOutputStream out = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();

            // getContentLength gives -1 when the server sends no length, and that value reaches
            // onProgress unchanged.
            int filesize = connection.getContentLength();

            // initialize buffered input stream and open file
            File newFile = new File(directory, url.substring(url.lastIndexOf('/') + 1));
            in = new BufferedInputStream(connection.getInputStream());
            out = new FileOutputStream(newFile);

            // The 64-byte buffer means onProgress fires once per read of at most 64 bytes, with
            // total as the running byte count.
            byte data[] = new byte[64];
            int read = 0;
            int total = 0;

            // this loop writes all data to file
            while ((read = in.read(data)) != -1) {
                total += read;
                out.write(data, 0, read); // on update call listener
                if (listener != null) {
                    listener.onProgress(newFile.getName(), total, filesize);
                }
            }

            out.flush();
            out.close();
            in.close();

            Log.e(TAG, "downloadFile: success");
        } catch (Exception ex) {
            Log.e(TAG, "downloadFile: failure");
            ex.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return true;
    }

    /**
     * A response counts only if it starts with '1'; its file list is the text after the last '|',
     * split on '*', so "1|x|a*b" gives [a, b].
     */
    private List<String> getDownloadList() throws Exception {
        List<String> result = new ArrayList<String>();

        for (String fileName : fileNames) {
            String request = buildRequest(fileName);
            String response = postRequest(request);

            // null means postRequest failed; that name is skipped instead of ending the whole
            // list.
            if (response == null || response.charAt(0) != '1') {
                continue;
            }

            String[] fileList = response.substring(response.lastIndexOf('|') + 1).split("[*]");
            Collections.addAll(result, fileList);
        }

        return result;
    }

    /**
     * With a readable local header the query reports its version and signature count with
     * forcelink 0; without one it reports version 0 with forcelink 1 and flevel 1.
     */
    private String buildRequest(String fileName) {
        File adbFile = new File(directory, fileName);
        String request = null;
        ArchiveHeader header = readHeader(adbFile);

        if (header != null) {

            request = String.format(Locale.ENGLISH, "filename=%s&" +
                    "version=%d&platform=ANDROID&labelid=%s&forcelink=%d&flevel=%d&" +
                    "flag=%d&sdkid=%s", fileName, header.getVersion(), "7000", 0, header.getSignatureCount(), 1,
                    "0");
        } else {
            request = String.format(Locale.ENGLISH, "filename=%s&" +
                    "version=%d&platform=ANDROID&labelid=%s&forcelink=%d&flevel=%d&" +
                    "flag=%d&sdkid=%s", fileName, 0, "7000", 1, 1, 1, "0");
        }

        return request;
    }

    /**
     * Returns the body as text, or null after any failure, which getDownloadList treats as nothing
     * to fetch.
     */
    private String postRequest(String request) throws Exception {
        HttpURLConnection connection = null;

        try {
            String targetURL = "http://updates.example/dbvercheck/check_f1.php";
            URL url = new URL(targetURL);
            byte[] urlParameters = request.getBytes("ASCII");

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.length));
            connection.setUseCaches(false);

            connection.getOutputStream().write(urlParameters);

            StringBuilder response = new StringBuilder();
            int letter;

            InputStream inputStream = connection.getInputStream();

            // Each byte becomes one char, so only single-byte text, such as the '1', '|' and '*'
            // markers getDownloadList reads, comes through intact.
            while ((letter = inputStream.read()) != -1){
                response.append((char) letter);
            }

            Log.e(TAG, "post: success");

            return response.toString();
        } catch (Exception ex) {
            Log.e(TAG, "post: failure");
            ex.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each line becomes a Key added to the store, raising maxSize when its size is larger; once
     * the whole file is read a fixed key is added with addDirect. Returns false only on an I/O
     * failure, leaving keys already added in the store.
     */
    private boolean loadSignatures(File databaseFile) {
        FileReader reader = null;
        BufferedReader in = null;
        String line;

        try {
            reader = new FileReader(databaseFile);
            in = new BufferedReader(reader);

            while ((line = in.readLine()) != null) {
                Key key = new Key(line);

                if (key.size > maxSize) {
                    maxSize = key.size;
                }

                signatures.add(key);
            }

            signatures.addDirect(new Key("44d88612fea8a8f36de82e1278abb02f:68:Eicar.Test.Virus"));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Reads only the header of a packed file; any failure, such as a missing file, gives null,
     * which buildRequest answers with its version-0 query.
     */
    private ArchiveHeader readHeader(File databaseFile) {
        ArchiveHeader header = null;
        FileInputStream in = null;

        try {
            in = new FileInputStream(databaseFile);
            header = ArchiveHeader.open(in);
        } catch (Exception ex) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return header;
    }

    /**
     * @param packedFile The packed database file.
     * @return The header of the packed file, or null if it could not be read.
     * @throws Exception
     */
    private ArchiveHeader unpackDatabase(File packedFile) throws Exception {
        /*
         * Reads the header of the packed file, decodes the rest into a zip
         * archive and extracts the database next to it.
         */

        byte[] buffer = new byte[1024];
        FileInputStream in = null;

        FileOutputStream out = null;
        ZipFile archive = null;
        InputStream entryStream = null;
        ArchiveHeader header = null;

        try {
            in = new FileInputStream(packedFile);
            // Whatever ArchiveHeader.open leaves unread in the stream is what the loop below
            // unmasks.
            header = ArchiveHeader.open(in);

            // The temporary zip sits next to the packed file as <name>.zip and is deleted only
            // after a successful extraction.
            String archivePath = packedFile.getParent() + "/" + header.getName() + ".zip";

            out = new FileOutputStream(archivePath);
            int bytesRead = 0;

            while ((bytesRead = in.read(buffer)) > 0) {
                for (int i = 0; i < bytesRead; i++) {
                    // XOR with 0x33 is its own inverse, so repackFile's identical loop restores
                    // the masked form.
                    buffer[i] = (byte) (buffer[i] ^ 0x33);
                }

                out.write(buffer, 0, bytesRead);
            }

            // The zip must be fully written and closed before ZipFile opens it; out is then reused
            // for the extracted text.
            out.close();
            out = new FileOutputStream(packedFile.getParent() + "/" + header.getName());
            archive = new ZipFile(archivePath);

            // The entry is looked up by header name first, and by title when that name is absent.
            ZipEntry entry = archive.getEntry(header.getName());

            if (entry == null) {
                entry = archive.getEntry(header.getTitle());
            }

            entryStream = archive.getInputStream(entry);

            while ((bytesRead = entryStream.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }

            new File(archivePath).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrown after printing so applyUpdates stops and applyPatch returns null; files
            // written so far stay on disk.
            throw ex;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (archive != null) {
                try {
                    archive.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (entryStream != null) {
                try {
                    entryStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return header;
    }

    /**
     * Returns the patch header, or null when the patch can't be unpacked or applied, in which case
     * applyUpdates skips it and keeps the old version.
     */
    private ArchiveHeader applyPatch(File patchFile, File databaseFile) {
        BufferedReader in = null;
        BufferedWriter out = null;
        // Bucket count scales with patch size: a 90,000-byte patch gives 90000 / 90 / 10 = 100
        // buckets, and anything under 2,700 bytes gets the minimum of 3.
        StringHashSet removedMap = new StringHashSet(Math.max(3, (int) patchFile.length() / 90 / 10));
        String line = null;

        ArchiveHeader header = null;

        try {
            header = unpackDatabase(patchFile);
            // The packed patch is removed as soon as it unpacks; from here patchFile names the
            // extracted text.
            patchFile.delete();
            patchFile = new File(patchFile.getParent(), header.getName());

            File tempFile = new File(databaseFile + ".tmp");
            out = new BufferedWriter(new FileWriter(tempFile));
            in = new BufferedReader(new FileReader(patchFile));

            // Empty lines are skipped; lines starting with '-' name database lines to drop, and
            // any other line loses its first character and is written as an addition, so additions
            // precede the kept lines in the new file.
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                if (line.charAt(0) == '-') {
                    removedMap.add(line.substring(1));
                } else {
                    out.write(line.substring(1) + "\n");
                }
            }

            in.close();
            in = new BufferedReader(new FileReader(databaseFile));

            // Removal matches whole lines exactly, and every copy of a removed line is dropped.
            while ((line = in.readLine()) != null) {
                if (!removedMap.contains(line)) {
                    out.write(line + "\n");
                }
            }

            patchFile.delete();

            // The database is replaced only if the old file could be deleted; otherwise the merged
            // .tmp stays beside it and the old text is what gets loaded.
            if (databaseFile.delete()) {
                tempFile.renameTo(databaseFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // null makes applyUpdates treat this patch as not applied.
            header = null;
        }

        if (out != null) {
            try {
                out.close();
            } catch (Exception ex) {
            }
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        return header;
    }

    /**
     * Writes the header bytes and then a zip holding the database under its own file name, the
     * name unpackDatabase looks up first, into <database>.tmp. When the file named by the header
     * title can be deleted, the .tmp is copied over it with every byte XORed with 0x33; otherwise
     * both files are left as they are. Any exception gives false.
     */
    private boolean repackFile(File databaseFile, ArchiveHeader header) {
        File newFile = new File(databaseFile.getParent(), header.getTitle());
        File outputFile = new File(databaseFile + ".tmp");
        byte[] buffer = new byte[8192];

        try {
            FileInputStream in = new FileInputStream(databaseFile);
            FileOutputStream out = new FileOutputStream(outputFile);
            ZipOutputStream zos = null;
            int bytesRead;

            /* Write the header */
            out.write(header.toBytes());

            // Header bytes go straight to out before wrapping, so they precede the zip data in the
            // file.
            zos = new ZipOutputStream(out);
            zos.putNextEntry(new ZipEntry(databaseFile.getName()));

            while ((bytesRead = in.read(buffer)) > 0) {
                zos.write(buffer, 0, bytesRead);
            }

            // Closing zos finishes the zip and also closes out, so the later close on out does
            // nothing more.
            zos.close();
            in.close();
            out.close();

            if (newFile.delete()) {
                in = new FileInputStream(outputFile);
                out = new FileOutputStream(newFile);

                while ((bytesRead = in.read(buffer)) > 0) {
                    for (int i = 0; i < bytesRead; i++) {
                        buffer[i] = (byte) (buffer[i] ^ 0x33);
                    }

                    out.write(buffer, 0, bytesRead);
                }

                out.close();
                in.close();

                if (!outputFile.delete()) {
                    Log.e("engine.repack", "Failed to delete temp file.");
                }

                return true;
            } else {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Returns the name of the first matching entry, searching nested zips depth-first, or null
     * when nothing matches or reading fails. ZipFile supplies each entry's size and a separate
     * stream for the zip check, while zin supplies the data that is hashed or copied.
     */
    private String scanArchive(File zipFile) {
        byte[] buffer = new byte[1024];
        ZipFile zipArchive = null;
        FileInputStream in = null;
        ZipInputStream zin = null;
        FileOutputStream fos = null;

        try {
            zipArchive = new ZipFile(zipFile);
            in = new FileInputStream(zipFile);
            ZipEntry entry;
            zin = new ZipInputStream(new BufferedInputStream(in));

            while ((entry = zin.getNextEntry()) != null) {
                // The central directory holds the size even when the local header leaves it to a data descriptor.
                int fileSize = (int) zipArchive.getEntry(entry.getName()).getSize();

                // isZipStream reads from a stream opened by zipArchive, so zin's position in this
                // entry is untouched.
                if (isZipStream(zipArchive.getInputStream(entry))) {
                    Random rand = new Random();
                    // Only the last path part of the entry name, so the copy stays inside the directory.
                    File newZipFile = new File(directory, new File(entry.getName()).getName() + rand.nextInt(10000));
                    fos = new FileOutputStream(newZipFile);
                    int length;

                    while ((length = zin.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }

                    fos.close();
                    String result = scanArchive(newZipFile);
                    newZipFile.delete();

                    if (result != null) {
                        return result;
                    }
                } else if ((fileSize <= maxSize) && (signatures.accepts(fileSize))) {
                    // Entries larger than maxSize or rejected by accepts are skipped without
                    // reading; others are read whole into memory and keyed by size and MD5.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int length;

                    while ((length = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }

                    byte digest[] = MessageDigest.getInstance("MD5").digest(out.toByteArray());
                    out.close();
                    Key newKey = new Key(fileSize, digest);
                    Key virusKey = signatures.find(newKey);

                    if (virusKey != null) {
                        return virusKey.name;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (zin != null) {
                    zin.close();
                }
                if (in != null) {
                    in.close();
                }
                if (zipArchive != null) {
                    zipArchive.close();
                }
            } catch (IOException e) {
            }
        }

        return null;
    }

    /**
     * Peeks at the first four bytes and compares them with the zip magic. BufferedInputStream
     * always supports mark, and a short read leaves zeros in buf so it cannot match; bytes taken
     * from fin are lost to it, so callers pass a stream they don't reuse.
     */
    private boolean isZipStream(InputStream fin) throws IOException {
        BufferedInputStream is = new BufferedInputStream(fin, 16);
        final byte[] magic = {0x50, 0x4B, 0x03, 0x04}; // zip magic header.
        byte[] buf = new byte[4];

        if (!is.markSupported()) {
            throw new IOException("Mark is not supported for this stream.");
        }

        is.mark(8);
        is.read(buf, 0, buf.length);
        is.reset();

        return Arrays.equals(buf, magic);
    }

    /**
     * Files shorter than four bytes make readFully throw, and that, like any other error, returns
     * false.
     */
    public static boolean isZipFile(File file) {
        final byte[] magic = { 0x50, 0x4B, 0x03, 0x04 }; // zip magic header.
        byte[] buf = new byte[magic.length];
        boolean result = true;
        RandomAccessFile ran = null;

        try {
            ran = new RandomAccessFile(file, "r");

            ran.readFully(buf);

            for (int i = 0; i < magic.length; i++) {
                if (buf[i] != magic[i]) {
                    result = false;
                    break;
                }
            }

            return result;
        } catch (Throwable t) {
            return false;
        } finally {
            if (ran != null) {
                try {
                    ran.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean hasSignatures() {
        return signatures != null && signatures.getCount() > 0;
    }

    /**
     * Accepts names that start with a digit and end with the extension, so "11.adb" passes and
     * "main.adb" does not; names from listFiles are never empty, so charAt(0) is always defined.
     */
    private class ExtensionFilter implements FilenameFilter {
        private String extension;

        ExtensionFilter(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(File dir, String name) {
            return Character.isDigit(name.charAt(0)) && name.endsWith(extension);
        }
    }
}
