package cloud7.archive;

public interface UpdateListener {
    void onProgress(String update, int bytesDownloaded, int bytesFromUpdate);
    void onError(Exception ex);
}
