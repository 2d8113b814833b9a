/*
 * Reads a Strong's lexicon and a set of tests from one SQLite database, and writes score
 * percentages back to it. The constructor builds a DatabaseHelper, and open() must run before any
 * query, because only open() sets the db handle that every query method uses. The lexicon lookups
 * and getTests turn cursor rows into model objects: ReadingProgress for lexicon entries, and Test
 * holding ContentNode questions that hold SyncRecord answers. Every method catches its own
 * exceptions, prints them and returns whatever it had gathered, so a failure shows up as an empty
 * or shortened list, not as an error. Modes 0 and 1 run the same steps in the shown code.
 */
package app.bible.db;

import app.model.SyncRecord;
import app.model.ContentNode;
import app.model.Test;
import app.model.ReadingProgress;
import app.util.FileUtils;
import app.time.DateUtils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Holds one helper and one database handle. A caller constructs it, calls open(), runs queries and
 * then calls close().
 */
public final class BibleReaderFragment {
    /**
     * Created in every constructor path. open() and close() both go through it, so it owns the
     * connection that db comes from.
     */
    public final DatabaseHelper helper;
    /**
     * Stays null until open() succeeds. A query run before that fails inside its try block, so it
     * returns an empty list, and updateTestPercentages does nothing.
     */
    public SQLiteDatabase db;
    /**
     * Any value other than 1 takes the case 0 path, both in the constructor and in open().
     */
    public final int mode;

    /**
     * Each case returns right after assigning helper. Because helper is final, falling from case 0
     * into case 1 would assign it twice and would not compile.
     */
    public BibleReaderFragment(Context context, int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
            default:
                helper = new DatabaseHelper(context);
                return;
            case 1:
                helper = new DatabaseHelper(context);
                return;
        }
    }

    // Prepares the database file, then opens it for reading.
    public final void open() {
        // An SQLException from creating or opening the database is only printed. db then keeps its
        // earlier value, which is null on a first call.
        switch (this.mode) {
            case 0:
            default:
                try {
                    this.helper.createDatabase();
                    // The helper is closed after createDatabase and before getReadableDatabase is
                    // asked for the handle kept in db.
                    this.helper.close();
                    this.db = this.helper.getReadableDatabase();
                    return;
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                try {
                    this.helper.createDatabase();
                    this.helper.close();
                    this.db = this.helper.getReadableDatabase();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }

    /**
     * db is not cleared here, so open() must run again before the object is queried any further.
     */
    public void close() {
        this.helper.close();
    }

    /**
     * Returns every lexicon entry that shares a group with strongsNo, leaving out strongsNo
     * itself, sorted by ShortDefinition. Only the group with the smallest Ref containing that
     * number is used. If a number sits in groups 5 and 9, only the other members of group 5 come
     * back. A number in no group makes the subquery NULL, which matches no row, so the list is
     * empty.
     */
    public ArrayList<ReadingProgress> findRelatedStrongs(String strongsNo) {
        ArrayList<ReadingProgress> strongsReading = new ArrayList<>();
        String sql = "SELECT bible_strongs.*, bible_strongs_groups.Ref as GroupRef FROM (bible_strongs_groups INNER JOIN bible_strongs ON bible_strongs_groups.StrongsNo = bible_strongs.StrongsNo) WHERE bible_strongs_groups.Ref = (SELECT MIN(bible_strongs_groups.Ref) FROM bible_strongs_groups WHERE bible_strongs_groups.StrongsNo = ?) AND bible_strongs.StrongsNo != ? ORDER BY bible_strongs.ShortDefinition ASC";
        Cursor cursor = null;

        try {
            // strongsNo is bound twice through the ? placeholders: once for the subquery and once
            // for the exclusion.
            cursor = this.db.rawQuery(sql, new String[]{strongsNo, strongsNo});
            if (cursor.moveToFirst()) {
                do {
                    // GroupRef is read as text and parsed. A value that is not a whole number
                    // throws NumberFormatException, and the catch below then returns only the
                    // entries read before that row.
                    long ref = Long.parseLong(cursor.getString(cursor.getColumnIndex("GroupRef")));
                    String no = cursor.getString(cursor.getColumnIndex("StrongsNo"));
                    String definition = cursor.getString(cursor.getColumnIndex("Definition"));
                    String lexeme = cursor.getString(cursor.getColumnIndex("Lexeme"));
                    String transliteration = cursor.getString(cursor.getColumnIndex("Transliteration"));
                    String pronunciation = cursor.getString(cursor.getColumnIndex("Pronunciation"));
                    String shortDefinition = cursor.getString(cursor.getColumnIndex("ShortDefinition"));
                    ReadingProgress record = new ReadingProgress();
                    record.strongsNo = no;
                    record.definition = definition;
                    record.lexeme = lexeme;
                    record.transliteration = transliteration;
                    record.pronunciation = pronunciation;
                    record.shortDefinition = shortDefinition;
                    record.groupsRef = ref;
                    strongsReading.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure part way through keeps the records already added. The caller cannot tell a
            // partial list from a complete one.
            e.printStackTrace();
        } finally {
            // The cursor is closed here whether the loop finished or threw.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return strongsReading;
    }

    /**
     * Runs an exact lookup when searchString looks like a Strong's number, and a prefix text
     * search otherwise. searchString must hold at least one character, because its first character
     * is taken before any check. When searchAll is true, only ShortDefinition is matched. When it
     * is false, Transliteration is matched as well.
     */
    public ArrayList<ReadingProgress> searchStrongs(String searchString, boolean searchAll) {
        ArrayList<ReadingProgress> strongsReading = new ArrayList<>();
        boolean hasMatch = false;
        String where = null;
        // The letter test ignores case, so "g25" passes, but the where clause below uses the
        // string exactly as typed. "H" alone fails, because parseDouble on an empty rest throws
        // NumberFormatException.
        if (searchString.substring(0, 1).equalsIgnoreCase("H") || searchString.substring(0, 1).equalsIgnoreCase("G")) {
            try {
                // The result is discarded. The parse only checks that the rest is something
                // Double.parseDouble accepts, such as "25" or "2.5".
                Double.parseDouble(searchString.substring(1));
                where = "bible_strongs.StrongsNo = '" + searchString + "' ";
                // Marks the exact-number path so the text search below is skipped.
                hasMatch = true;
            } catch (NumberFormatException | NullPointerException e) {
                // not a Strong's number, fall back to a text search
            }
        }

        // Both text forms end the pattern with %, so "lov" finds any ShortDefinition beginning
        // with it. The search text goes through FileUtils.escapeSql before it is placed inside the
        // quotes.
        if (!hasMatch) {
            if (searchAll) {
                where = "(bible_strongs.ShortDefinition LIKE '" + FileUtils.escapeSql(searchString) + "%') ";
            } else {
                where = "(bible_strongs.ShortDefinition LIKE '" + FileUtils.escapeSql(searchString) + "%' OR bible_strongs.Transliteration LIKE '" + FileUtils.escapeSql(searchString) + "%') ";
            }
        }

        // The grouping collapses rows that repeat the same ShortDefinition and StrongsNo pair. The
        // other selected columns then come from one row that SQLite picks from each group.
        String sql = "SELECT bible_strongs.* FROM bible_strongs WHERE " + where + " GROUP BY bible_strongs.ShortDefinition, bible_strongs.StrongsNo ORDER BY bible_strongs.ShortDefinition ASC";
        Cursor cursor = null;

        try {
            // No bind arguments are passed, because every value is already part of the SQL text.
            cursor = this.db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    String no = cursor.getString(cursor.getColumnIndex("StrongsNo"));
                    String definition = cursor.getString(cursor.getColumnIndex("Definition"));
                    String lexeme = cursor.getString(cursor.getColumnIndex("Lexeme"));
                    String transliteration = cursor.getString(cursor.getColumnIndex("Transliteration"));
                    String pronunciation = cursor.getString(cursor.getColumnIndex("Pronunciation"));
                    String shortDefinition = cursor.getString(cursor.getColumnIndex("ShortDefinition"));
                    ReadingProgress record = new ReadingProgress();
                    record.strongsNo = no;
                    record.definition = definition;
                    record.lexeme = lexeme;
                    record.transliteration = transliteration;
                    record.pronunciation = pronunciation;
                    record.shortDefinition = shortDefinition;
                    strongsReading.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return strongsReading;
    }


    /**
     * Loads tests with their questions and answers. A testID above 0 selects that one test.
     * Otherwise every test whose Live flag is true (-1) is selected. customWhere is joined with
     * AND and must not be null, since isEmpty is called on it outside the try. Pass "" when no
     * extra filter is needed. One query runs per test and one per question, so 3 tests of 10
     * questions cost 1 + 3 + 30 = 34 queries.
     */
    public ArrayList<Test> getTests(long testID, String customWhere) {
        ArrayList tests = new ArrayList();
        String where;
        if (testID > 0L) {
            where = "tests.TestID = " + testID;
        } else {
            where = "tests.Live = -1 ";
        }

        if (!customWhere.isEmpty()) {
            where = where + " AND " + customWhere;
        }

        // The LEFT JOIN keeps tests that have no user_tests row, leaving the user columns null for
        // them. GROUP BY TestID keeps one row per test even when several user_tests rows join to
        // it.
        String sql = "SELECT test_categories.name as TestCategoryName , tests.*, user_tests.Status as UserTestStatus, user_tests.TotalPoints as UserTestTotalPoints, user_tests.TotalPercent as UserTestTotalPercent, user_tests.DateComplete as UserTestDateComplete, user_tests.Progress as UserTestProgress, languages.Code as LanguageCodeFull, languages.LanguageCode as LanguageCode, languages.Direction as LanguageDirection FROM tests INNER JOIN test_categories ON test_categories.TestCategoryID = tests.TestCategoryID LEFT JOIN user_tests ON tests.TestID = user_tests.TestID INNER JOIN languages ON tests.LanguageID = languages.LanguageID WHERE " + where + " GROUP BY tests.TestID ORDER BY tests.DateAdded DESC";
        Cursor cursor = null;

        try {
            cursor = this.db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    // Boolean columns store true as -1.
                    long hold_id = cursor.getLong(cursor.getColumnIndex("TestID"));
                    String hold_ref = cursor.getString(cursor.getColumnIndex("Ref"));
                    String hold_title = cursor.getString(cursor.getColumnIndex("Title"));
                    int hold_timeLimit = cursor.getInt(cursor.getColumnIndex("TimeLimit"));
                    String hold_instructions = cursor.getString(cursor.getColumnIndex("Instructions"));
                    boolean hold_randomizeQuestions = cursor.getInt(cursor.getColumnIndex("RandomizeQuestions")) == -1;
                    boolean hold_instantReview = cursor.getInt(cursor.getColumnIndex("InstantReview")) == -1;
                    int hold_finishReviewType = cursor.getInt(cursor.getColumnIndex("FinishReviewType"));
                    boolean hold_showQuestionPoints = cursor.getInt(cursor.getColumnIndex("ShowQuestionPoints")) == -1;
                    boolean hold_skipQuestions = cursor.getInt(cursor.getColumnIndex("SkipQuestions")) == -1;
                    boolean hold_exitTest = cursor.getInt(cursor.getColumnIndex("ExitTest")) == -1;
                    boolean hold_answerAll = cursor.getInt(cursor.getColumnIndex("AnswerAll")) == -1;
                    int hold_passMark = cursor.getInt(cursor.getColumnIndex("PassMark"));
                    String hold_finishFeedbackPass = cursor.getString(cursor.getColumnIndex("FinishFeedbackPass"));
                    String hold_finishFeedbackFail = cursor.getString(cursor.getColumnIndex("FinishFeedbackFail"));
                    long hold_testCategoryID = cursor.getLong(cursor.getColumnIndex("TestCategoryID"));
                    String hold_testCategoryName = cursor.getString(cursor.getColumnIndex("TestCategoryName"));
                    long hold_languageID = cursor.getLong(cursor.getColumnIndex("LanguageID"));
                    String hold_languageFullCode = cursor.getString(cursor.getColumnIndex("LanguageCodeFull"));
                    String hold_languageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                    String hold_languageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                    long hold_adminUserID = cursor.getLong(cursor.getColumnIndex("AdminUserID"));
                    String hold_adminUserName = cursor.getString(cursor.getColumnIndex("AdminUserName"));
                    String hold_dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    String hold_dateUpdated = cursor.getString(cursor.getColumnIndex("DateUpdated"));
                    int hold_testStatus = cursor.getInt(cursor.getColumnIndex("UserTestStatus"));
                    int hold_testTotalPoints = cursor.getInt(cursor.getColumnIndex("UserTestTotalPoints"));
                    int hold_testTotalPercent = cursor.getInt(cursor.getColumnIndex("UserTestTotalPercent"));
                    String hold_testDateComplete = cursor.getString(cursor.getColumnIndex("UserTestDateComplete"));
                    String hold_testProgress = cursor.getString(cursor.getColumnIndex("UserTestProgress"));
                    Test test = new Test();
                    test.id = hold_id;
                    test.ref = hold_ref;
                    test.title = hold_title;
                    test.timeLimit = hold_timeLimit;
                    test.instructions = hold_instructions;
                    test.randomizeQuestions = hold_randomizeQuestions;
                    test.instantReview = hold_instantReview;
                    test.finishReviewType = hold_finishReviewType;
                    test.showQuestionPoints = hold_showQuestionPoints;
                    test.skipQuestions = hold_skipQuestions;
                    test.exitTest = hold_exitTest;
                    test.answerAll = hold_answerAll;
                    test.passMark = hold_passMark;
                    test.finishFeedbackPass = hold_finishFeedbackPass;
                    test.finishFeedbackFail = hold_finishFeedbackFail;
                    test.testCategoryId = hold_testCategoryID;
                    test.testCategoryName = hold_testCategoryName;
                    test.languageId = hold_languageID;
                    test.languageCodeFull = hold_languageFullCode;
                    test.languageCode = hold_languageCode;
                    test.languageDirection = hold_languageDirection;
                    test.dateAdded = hold_dateAdded;
                    test.dateUpdated = hold_dateUpdated;
                    // score takes TotalPercent, the value that updateTestPercentages fills in.
                    test.score = hold_testTotalPercent;
                    test.dateCompleted = hold_testDateComplete;
                    // Ordered and Preface come from the tests_questions link row, so one question
                    // can have a different position and preface in each test. Questions come back
                    // in ascending Ordered.
                    String sql2 = "SELECT tests_questions.Ordered, tests_questions.Preface, test_categories.Name as TestCategoryName, test_questions.*,languages.LanguageCode, languages.Direction as LanguageDirection FROM tests_questions INNER JOIN test_questions ON test_questions.TestQuestionID = tests_questions.TestQuestionID INNER JOIN test_categories ON test_categories.TestCategoryID = test_questions.TestCategoryID INNER JOIN languages ON test_questions.LanguageID = languages.LanguageID WHERE tests_questions.TestID = " + hold_id + " ORDER BY tests_questions.Ordered ASC";
                    // The inner cursors use the same db while the outer cursor is still open. Each
                    // one is closed after its own loop.
                    Cursor cursor2 = this.db.rawQuery(sql2, null);
                    ArrayList questions = new ArrayList();
                    if (cursor2.moveToFirst()) {
                        do {
                            long question_id = cursor2.getLong(cursor2.getColumnIndex("TestQuestionID"));
                            int question_order = cursor2.getInt(cursor2.getColumnIndex("Ordered"));
                            String question_preface = cursor2.getString(cursor2.getColumnIndex("Preface"));
                            // TestCategoryID here is the question's own category, read from
                            // test_questions, and may differ from the test's category.
                            long testategory_id = cursor2.getLong(cursor2.getColumnIndex("TestCategoryID"));
                            String testategory_name = cursor2.getString(cursor2.getColumnIndex("TestCategoryName"));
                            String question_ref = cursor2.getString(cursor2.getColumnIndex("Ref"));
                            int question_type = cursor2.getInt(cursor2.getColumnIndex("QuestionType"));
                            String question_text = cursor2.getString(cursor2.getColumnIndex("Question"));
                            int question_attempts = cursor2.getInt(cursor2.getColumnIndex("Attempts"));
                            int question_correct_percent = cursor2.getInt(cursor2.getColumnIndex("CorrectPercent"));
                            boolean question_tutor_marked = cursor2.getInt(cursor2.getColumnIndex("TutorMarked")) == -1;
                            int question_words_min = cursor2.getInt(cursor2.getColumnIndex("WordsMin"));
                            int question_words_max = cursor2.getInt(cursor2.getColumnIndex("WordsMax"));
                            String question_feedback_correct = cursor2.getString(cursor2.getColumnIndex("FeedbackCorrect"));
                            String question_feedback_incorrect = cursor2.getString(cursor2.getColumnIndex("FeedbackIncorrect"));
                            int question_points = cursor2.getInt(cursor2.getColumnIndex("Points"));
                            boolean question_randomize_answers = cursor2.getInt(cursor2.getColumnIndex("RandomizeAnswers")) == -1;
                            int question_multiple_answers_limit = cursor2.getInt(cursor2.getColumnIndex("MultipleAnswersLimit"));
                            long question_languageID = cursor2.getLong(cursor2.getColumnIndex("LanguageID"));
                            String question_languageCode = cursor2.getString(cursor2.getColumnIndex("LanguageCode"));
                            String question_languageDirection = cursor2.getString(cursor2.getColumnIndex("LanguageDirection"));
                            String question_dateAdded = cursor2.getString(cursor2.getColumnIndex("DateAdded"));
                            ArrayList answers = new ArrayList();
                            ContentNode question = new ContentNode();
                            question.id = question_id;
                            question.ordered = question_order;
                            question.preface = question_preface;
                            question.testCategoryId = testategory_id;
                            question.testCategoryName = testategory_name;
                            question.ref = question_ref;
                            question.questionType = question_type;
                            question.text = question_text;
                            question.attempts = question_attempts;
                            question.correctPercent = question_correct_percent;
                            question.tutorMarked = question_tutor_marked;
                            question.wordsMax = question_words_max;
                            question.wordsMin = question_words_min;
                            question.feedbackCorrect = question_feedback_correct;
                            question.feedbackIncorrect = question_feedback_incorrect;
                            question.points = question_points;
                            question.randomizeAnswers = question_randomize_answers;
                            question.multipleAnswersLimit = question_multiple_answers_limit;
                            question.languageCode = question_languageCode;
                            question.languageDirection = question_languageDirection;
                            // Loads the question's answers in ascending Ordered.
                            String sql3 = "SELECT test_answers.* FROM test_answers WHERE test_answers.TestQuestionID = " + question.id + " ORDER BY test_answers.Ordered ASC";
                            Cursor cursor3 = this.db.rawQuery(sql3, null);
                            ArrayList answers_user = new ArrayList();
                            if (cursor3.moveToFirst()) {
                                do {
                                    long answer_id = cursor3.getLong(cursor3.getColumnIndex("TestAnswerID"));
                                    String answer_text = cursor3.getString(cursor3.getColumnIndex("Answer"));
                                    boolean answer_correct = cursor3.getInt(cursor3.getColumnIndex("Correct")) == -1;
                                    int answer_order = cursor3.getInt(cursor3.getColumnIndex("Ordered"));
                                    String answer_validatepattern = cursor3.getString(cursor3.getColumnIndex("ValidatePattern"));
                                    String answer_validateflags = cursor3.getString(cursor3.getColumnIndex("ValidateFlags"));
                                    String answer_dateAdded = cursor3.getString(cursor3.getColumnIndex("DateAdded"));
                                    answers_user = new ArrayList();
                                    SyncRecord test_answer = new SyncRecord();
                                    test_answer.id = answer_id;
                                    // The answer records the id of the question it belongs to,
                                    // which has already been set on the ContentNode above.
                                    test_answer.questionId = question.id;
                                    test_answer.answer = answer_text;
                                    test_answer.correct = answer_correct;
                                    test_answer.ordered = answer_order;
                                    test_answer.validatePattern = answer_validatepattern;
                                    test_answer.validateFlags = answer_validateflags;
                                    test_answer.dateAdded = answer_dateAdded;
                                    // Each answer is attached to its question in query order.
                                    question.answers.add(test_answer);
                                } while (cursor3.moveToNext());
                            }

                            cursor3.close();
                            // The question is added only after all its answers are loaded.
                            test.questions.add(question);
                        } while (cursor2.moveToNext());
                    }

                    cursor2.close();
                    // A test joins the result only once all its questions are loaded. An exception
                    // drops the test in progress and every later test, but keeps the earlier ones.
                    tests.add(test);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return tests;
    }


    /**
     * Fills TotalPercent for user tests whose Status is above 1 and whose TotalPercent is still 0.
     * The total is the sum of Points over every question linked to that test. The integer result
     * is then written back together with a new DateUpdated. A row whose percent stays 0 is picked
     * up again and rewritten on every call.
     */
    public void updateTestPercentages() {
        Cursor cursor = null;

        try {
            // Grouping by UserTestID makes SUM add up the points of all questions of one user
            // test. Each user test yields one row holding its earned and possible points.
            String sql = "SELECT user_tests.UserTestID, user_tests.TotalPoints as UserPoints, SUM(test_questions.Points) as TestPoints  FROM ((user_tests INNER JOIN tests_questions ON tests_questions.TestID = user_tests.TestID) INNER JOIN test_questions ON test_questions.TestQuestionID = tests_questions.TestQuestionID) WHERE TotalPercent = 0 AND Status > 1 GROUP BY user_tests.UserTestID, user_tests.TotalPoints";
            cursor = this.db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    long user_test_id = cursor.getLong(cursor.getColumnIndex("UserTestID"));
                    int points = cursor.getInt(cursor.getColumnIndex("UserPoints"));
                    int total_points = cursor.getInt(cursor.getColumnIndex("TestPoints"));
                    int total_percent = 0;
                    // Integer division truncates: 7 of 20 points gives 700 / 20 = 35, and 2 of 3
                    // gives 200 / 3 = 66. Zero earned points skips the division and stores 0.
                    if (points > 0) {
                        total_percent = points * 100 / total_points;
                    }

                    // Each row is updated on its own with no enclosing transaction. If a later row
                    // fails, the updates already made stay in place.
                    this.db.execSQL("UPDATE user_tests SET TotalPercent = " + total_percent + ", DateUpdated = '" + DateUtils.currentDateTime() + "' WHERE UserTestID = " + user_test_id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure stops the loop at that row, and the remaining rows keep TotalPercent 0
            // until the next call.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

        }

    }
}
