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
 * The header is: name and title (modified UTF-8, length first), pages (the database version),
 * timestamp (ms), size (the number of signatures).
 */
public class ArchiveHeader {
    private final String name;
    private final String title;
    private int pages;
    private long timestamp;
    private final int size;

    public ArchiveHeader(String name, String title, int pages, long timestamp, int size) {
        this.name = name;
        this.title = title;
        this.pages = pages;
        this.timestamp = timestamp;
        this.size = size;
    }

    /** Reads exactly the header's bytes from a packed file and undoes their XOR. */
    public static ArchiveHeader open(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int value = super.read();
                return value < 0 ? value : (value ^ 0x33);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int count = super.read(buffer, offset, length);
                for (int i = 0; i < count; i++) {
                    buffer[offset + i] ^= 0x33;
                }
                return count;
            }
        });

        return new ArchiveHeader(data.readUTF(), data.readUTF(), data.readInt(), data.readLong(), data.readInt());
    }

    /** The plain header; the packer XORs it with the rest of the file. */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeUTF(title);
        out.writeInt(pages);
        out.writeLong(timestamp);
        out.writeInt(size);
        out.flush();
        return bytes.toByteArray();
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getDate() {
        return new Date(timestamp);
    }

    public int getSize() {
        return size;
    }
}
