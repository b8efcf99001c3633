/*
 * Creates fixture files under a given directory, making missing parent folders first. write stores
 * a string as ASCII bytes, and zip stores it as the only entry of an uncompressed archive.
 */
package cloud7.antivirus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The test files: two samples listed in stubs/servers/signatures.txt, the EICAR test file, clean files and zips. */
public class Samples {
    public static final String ONE = "CLOUD7-TEST-SAMPLE-ONE: a harmless file that the test definitions list as infected.\n";
    public static final String TWO = "CLOUD7-TEST-SAMPLE-TWO: another harmless file listed in the test definitions.\n";
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    public static File write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        // mkdirs creates nested folders such as "Download" for "Download/one.txt" and does nothing
        // if they already exist.
        file.getParentFile().mkdirs();
        // Files.write replaces any existing file of that name.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /** A zip whose entry sizes stand in its local header, as zip tools write them. */
    public static File zip(File dir, String name, String entry, String content) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        byte[] bytes = content.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        ZipEntry zipEntry = new ZipEntry(entry);
        // A STORED entry needs its size and CRC before putNextEntry, or ZipOutputStream throws a
        // ZipException; setting them first also puts the sizes in the local header.
        zipEntry.setMethod(ZipEntry.STORED);
        zipEntry.setSize(bytes.length);
        zipEntry.setCrc(crc.getValue());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(zipEntry);
            out.write(bytes);
        }
        return file;
    }
}
