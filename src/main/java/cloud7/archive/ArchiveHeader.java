/*
 * Reads and writes the fixed header of a packed definition file using DataInputStream and
 * DataOutputStream. open wraps the given stream in a filter that XORs each byte as it is read,
 * then reads the five fields. toBytes writes the same fields unscrambled. Version and timestamp
 * have setters, so a header can be written again with new values, while name, title and count are
 * fixed at construction.
 */
package cloud7.archive;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The header of a packed definition file (.adb or .patch). On disk the whole file, header
 * included, is XOR 0x33; after the header comes a zip holding the plain-text list.
 * The header is: name and title (modified UTF-8, length first), version,
 * timestamp (ms), signature count.
 */
public class ArchiveHeader {
    private final String name;
    private final String title;
    private int version;
    private long timestamp;
    private final int signatureCount;

    public ArchiveHeader(String name, String title, int version, long timestamp, int signatureCount) {
        this.name = name;
        this.title = title;
        this.version = version;
        this.timestamp = timestamp;
        this.signatureCount = signatureCount;
    }

    /** Reads exactly the header's bytes from a packed file and undoes their XOR. */
    public static ArchiveHeader open(InputStream in) throws IOException {
        // The filter belongs to this call only. DataInputStream reads exactly what each field
        // needs, so the caller's stream is left just after the header.
        DataInputStream data = new DataInputStream(new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int value = super.read();
                // -1 at end of stream passes through unchanged, so DataInputStream can report EOF.
                return value < 0 ? value : (value ^ 0x33);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // count is -1 at end of stream, so the loop does nothing and -1 is returned.
                int count = super.read(buffer, offset, length);
                for (int i = 0; i < count; i++) {
                    buffer[offset + i] ^= 0x33;
                }
                return count;
            }
        });

        // Java evaluates arguments left to right, so the fields are read in file order; a
        // truncated header throws EOFException.
        return new ArchiveHeader(data.readUTF(), data.readUTF(), data.readInt(), data.readLong(), data.readInt());
    }

    /** The plain header; the packer XORs it with the rest of the file. */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF throws UTFDataFormatException if a string encodes to more than 65535 bytes.
        out.writeUTF(name);
        out.writeUTF(title);
        out.writeInt(version);
        out.writeLong(timestamp);
        out.writeInt(signatureCount);
        out.flush();
        return bytes.toByteArray();
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getDate() {
        // The timestamp is in milliseconds since the epoch, the unit Date expects.
        return new Date(timestamp);
    }

    public int getSignatureCount() {
        return signatureCount;
    }
}
