package app.model;

import java.util.ArrayList;

/**
 * One test question (a test_questions row placed in a test), with its answers (SyncRecord). The
 * answers list is final, so it is filled in place and never replaced.
 */
public final class ContentNode {
    public long id;
    public int ordered;
    public String preface;
    public long testCategoryId;
    public String testCategoryName;
    public String ref;
    public int questionType;
    public String text;
    public int attempts;
    public int correctPercent;
    public boolean tutorMarked;
    public int wordsMin;
    public int wordsMax;
    public String feedbackCorrect;
    public String feedbackIncorrect;
    public int points;
    public boolean randomizeAnswers;
    public int multipleAnswersLimit;
    public String languageCode;
    public String languageDirection;
    public final ArrayList answers = new ArrayList();
    public ContentNode() {
    }
}
