package app.model;

/**
 * One answer of a test question (a test_answers row), with no behaviour or validation.
 */
public final class SyncRecord {
    public long id;
    public long questionId;
    public String answer;
    public boolean correct;
    public int ordered;
    public String validatePattern;
    public String validateFlags;
    public String dateAdded;
    public SyncRecord() {
    }
}
