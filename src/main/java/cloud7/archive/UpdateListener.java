package cloud7.archive;

public interface UpdateListener {
    void onProgress(String update, int bytesDownloaded, int bytesFromUpdate);
    void onFinished(Exception error);
}
