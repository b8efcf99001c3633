/*
 * Receives progress for each downloaded chunk and one completion call carrying any error.
 */
package cloud7.archive;

public interface UpdateListener {
    void onProgress(String fileName, int bytesDownloaded, int totalBytes);
    void onFinished(Exception error);
}
