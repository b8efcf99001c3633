/*
 * Holds one signature for the archive index, built from a definition line, by hashing a file, or
 * from a given size and digest. equals and hashCode use only size and digest, so a key computed
 * from a scanned file finds the matching definition in HashIndex, and that definition's key
 * supplies the name. next is the chain link that HashIndex uses.
 */
package cloud7.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * One signature: the MD5 digest and the size of an infected file, and the name of what it is.
 * Two keys are the same signature when size and digest agree; the name is carried along.
 */
class Key {
    String name;
    int size;
    Key next;
    private final byte[] digest;

    /** Reads a definition line {@code <32-hex md5>:<size>:<name>}; a malformed line matches nothing. */
    Key(String line) {
        // A limit of 3 keeps any further colons inside the name; a name field "a:b" stays "a:b".
        String[] parts = line.trim().split(":", 3);
        byte[] parsed = new byte[0];
        int parsedSize = -1;

        // A wrong number of parts or a digest that is not 32 characters long leaves the empty
        // digest and size -1.
        if (parts.length == 3 && parts[0].length() == 32) {
            try {
                parsed = new byte[16];
                for (int i = 0; i < 16; i++) {
                    // Each pair of hex characters becomes one byte; values above 127 wrap to
                    // negative through the cast.
                    parsed[i] = (byte) Integer.parseInt(parts[0].substring(i * 2, i * 2 + 2), 16);
                }
                parsedSize = Integer.parseInt(parts[1]);
                name = parts[2];
            } catch (NumberFormatException ex) {
                // A bad hex pair or a non-numeric size resets both values, and name stays null
                // because it is assigned last.
                parsed = new byte[0];
                parsedSize = -1;
            }
        }

        this.digest = parsed;
        this.size = parsedSize;
    }

    Key(File file) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int read;

        try (InputStream in = new FileInputStream(file)) {
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
        }

        // The name stays null here; only size and digest take part in the lookup.
        this.size = (int) file.length();
        this.digest = md5.digest();
    }

    Key(int size, byte[] digest) {
        this.size = size;
        this.digest = digest;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key && ((Key) other).size == size && Arrays.equals(((Key) other).digest, digest);
    }

    @Override
    public int hashCode() {
        // Mixes the digest hash with the size so the result is consistent with equals.
        return 31 * Arrays.hashCode(digest) + size;
    }
}
