/*
 * Decides whether a file is a zip archive by comparing its first bytes with zipSignature, as many
 * bytes as that array holds. The result is false when any byte differs, when the file is shorter
 * than the signature (readFully throws), or when the file cannot be opened. The file is closed
 * whenever it was opened.
 */
package cloud7.antivirus.utilities;

import java.io.File;
import java.io.RandomAccessFile;

public class ZipFileChecker
{
    private static final String TAG = ZipFileChecker.class.getSimpleName();
    //plain signature
    public static byte[] zipSignature = {0x50, 0x4b, 0x03, 0x04};

    public static boolean isZipFile(File zipFile)
    {
        boolean isZipFile = true;
        int compareLength = zipSignature.length;
        byte[] signature = new byte[compareLength];
        RandomAccessFile raf = null;

        try
        {
            raf = new RandomAccessFile(zipFile, "r");
            raf.readFully(signature);
            for (int x = 0; x < compareLength; x++)
            {
                if (signature[x] != zipSignature[x])
                {
                    isZipFile = false;
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            isZipFile = false;
        }
        finally
        {
            // Errors while closing are ignored so they cannot change the result that has already
            // been decided.
            try
            {
                if (raf != null)
                    raf.close();
            }
            catch (Throwable ignored)
            {
            }
        }
        return isZipFile;
    }
}
