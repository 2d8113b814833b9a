package M3;

/**
 * One page of a sync API answer, as SyncWorker.fetchPage reads it: the page's data (a JSON text),
 * the totals of the request and the server's time stamp, or the server's error.
 */
public final class ZipArchive {
    public boolean isError;
    public String errorType;
    public String errorMessage;
    public String data;
    public long totalResults;
    public int pageCount;
    public String timeStamp;

    public String getTimeStamp() {
        return timeStamp;
    }
}
