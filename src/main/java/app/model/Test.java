package app.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * One test with its questions (ContentNode, each holding its SyncRecord answers), as read from the
 * tests tables, plus the user's result for it.
 */
public final class Test {
    public long id;
    public String ref;
    public String title;
    public int timeLimit;
    public String instructions;
    public boolean randomizeQuestions;
    public boolean instantReview;
    public int finishReviewType;
    public boolean showQuestionPoints;
    public boolean skipQuestions;
    public boolean exitTest;
    public boolean answerAll;
    public int passMark;
    public String finishFeedbackPass;
    public String finishFeedbackFail;
    public long testCategoryId;
    public String testCategoryName;
    public long languageId;
    public String languageCodeFull;
    public String languageCode;
    public String languageDirection;
    public String dateAdded;
    public String dateUpdated;
    public int score;
    public String dateCompleted;
    public ArrayList questions = new ArrayList();
    public Context context;

    public Test() {
    }

    public Test(long id) {
        this.id = id;
    }
}
