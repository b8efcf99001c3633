package cloud7.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cloud7.antivirus.Samples;
import cloud7.stubs.StandInServers;
import cloud7.stubs.UpdateServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateManager engine;
    private File directory;

    @Before
    public void setUp() throws Exception {
        // The first call starts the servers; later calls republish UpdateServer.VERSION and the
        // manifest version, so every test starts from the same offer.
        StandInServers.start();
        engine = UpdateManager.getInstance();
        // A new empty folder per test, so no 11.adb left by another test is present; the first
        // check of missingOrCorruptDefinitionsDoNotLoad depends on that.
        directory = folder.newFolder("engine");
    }

    private void download() {
        engine.setDirectory(directory.getPath());
        assertTrue(engine.downloadUpdates(null));
        assertTrue(engine.updateFromPath(directory.getPath()));
    }

    @Test
    public void downloadsAndLoadsTheDefinitions() {
        download();
        assertTrue(new File(directory, "11.adb").exists());
        assertEquals(3, engine.getSignatureCount());
        // Version and date are the ones UpdateServer writes into the packed file's ArchiveHeader,
        // so these checks show the header was read back.
        assertEquals(String.valueOf(UpdateServer.VERSION), engine.getVersion());
        assertEquals(new Date(UpdateServer.TIMESTAMP), engine.getUpdateDate());
    }

    @Test
    public void aCurrentDatabaseIsNotDownloadedAgain() {
        download();
        File packed = new File(directory, "11.adb");
        // Marks the file: a new download would rewrite it and change its time, so a time still 0
        // afterwards shows the unchanged server version was not fetched again.
        packed.setLastModified(0);
        engine.downloadUpdates(null);
        assertEquals(0, packed.lastModified());
    }

    /** A zip written as a stream, so each entry's sizes follow its data in a data descriptor; name, content pairs. */
    private static byte[] streamedZip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come as name, content pairs; an odd count fails on the last name with
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                // Strings become US-ASCII bytes; any other content must already be a byte[].
                zip.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes(StandardCharsets.US_ASCII) : (byte[]) entries[i + 1]);
            }
        }
        // Read only after the try block, because closing the stream writes the zip's central
        // directory.
        return bytes.toByteArray();
    }

    private File write(String name, byte[] content) throws IOException {
        // Written in the temporary folder's root, beside the engine directory and not inside it.
        return Files.write(new File(folder.getRoot(), name).toPath(), content).toFile();
    }

    @Test
    public void namesListedSignaturesInFilesAndZips() throws Exception {
        download();
        assertEquals("Test.Sample.One", engine.findVirusName(Samples.write(folder.getRoot(), "one.txt", Samples.ONE)));
        assertEquals("Test.Sample.Two", engine.findVirusName(Samples.zip(folder.getRoot(), "two.zip", "docs/two.txt", Samples.TWO)));
        assertEquals("Eicar.Test.Virus", engine.findVirusName(Samples.write(folder.getRoot(), "eicar.com", Samples.EICAR)));
        // A copy of sample ONE with every capital O lowered must not be named.
        assertNull(engine.findVirusName(Samples.write(folder.getRoot(), "clean.txt", Samples.ONE.replace('O', 'o'))));
        assertNull(engine.findVirusName(Samples.zip(folder.getRoot(), "clean.zip", "clean.txt", "nothing here")));
        assertEquals("Test.Sample.One", engine.findVirusName(write("streamed.zip", streamedZip("one.txt", Samples.ONE))));
        byte[] cleanInner = streamedZip("clean.txt", "nothing here");
        // The clean nested zip comes first, so the scan has to get through it and still reach
        // two.txt.
        assertEquals("Test.Sample.Two", engine.findVirusName(write("nested.zip", streamedZip("inner.zip", cleanInner, "two.txt", Samples.TWO))));
    }

    @Test
    public void missingOrCorruptDefinitionsDoNotLoad() throws Exception {
        // The folder is still empty here, so there is nothing to load.
        assertFalse(engine.updateFromPath(directory.getPath()));
        download();
        // A file cut to half its length, and then one of plain text, must both fail to load.
        try (RandomAccessFile packed = new RandomAccessFile(new File(directory, "11.adb"), "rw")) {
            packed.setLength(packed.length() / 2);
        }
        assertFalse(engine.updateFromPath(directory.getPath()));
        Samples.write(directory, "11.adb", "not a packed database");
        assertFalse(engine.updateFromPath(directory.getPath()));
    }

    @Test
    public void aPatchThatCannotBeReadIsSkipped() throws Exception {
        download();
        Samples.write(directory, "12.patch", "not a packed patch");
        // The unreadable patch neither fails the load nor changes the count of loaded signatures.
        assertTrue(engine.updateFromPath(directory.getPath()));
        assertEquals(3, engine.getSignatureCount());
    }

    @Test
    public void aMalformedDefinitionLineMatchesNothing() {
        HashIndex index = new HashIndex(7);
        index.add(new Key("not-a-signature"));
        index.add(new Key("dded55ea701b13ed2595558809115ee6:84:Test.Sample.One"));
        index.add(new Key("dded55ea701b13ed2595558809115ee6:84:Test.Sample.One"));
        // The malformed line adds nothing and the repeated line counts once, hence 1.
        assertEquals(1, index.getCount());
        assertFalse(index.accepts(-1));
        // 84, the middle field of the added line, is accepted; -1 is not.
        assertTrue(index.accepts(84));
    }
}
