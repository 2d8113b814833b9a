/*
 * Runs the tests page in a WebView. Two UserTestsLoader threads fill the test and progress lists,
 * and once both are present loadTests turns them into two JSON copies of every test. The page copy
 * goes in the URL, with instructions and question texts blanked and only filtered progress. The
 * full copy, with texts and raw progress, stays in testsData until startTest sends one test's part
 * through runJs. TestsJsBridge is attached as AndroidFunction, onPause sends saveall to the page,
 * and onDetach detaches the bridge and blanks the page.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.UserDataSync;
import app.commentary.AppUtils;
import app.util.LanguageUtils;
import app.listeners.PageLoadWebViewClient;
import app.model.ContentNode;
import app.model.DeviceRecord;
import app.model.NarratorTts;
import app.model.SyncRecord;
import app.model.Test;
import app.model.UserTestStore;
import app.util.StringUtils;
import net.quavivo.learnstudy.R;

public final class TestsFragment extends Fragment {
    public Activity activity;
    public ArrayList progressList;
    public ArrayList tests;
    /**
     * Test to open first. Negative arguments are clamped to 0 in onActivityCreated, and the value
     * is sent to the page as startTestID.
     */
    public long testId = 0;
    public NarratorTts tts;
    /**
     * Pending file chooser callback, answered once in onActivityResult and then cleared.
     */
    public ValueCallback fileCallback;
    /**
     * Full per-test data built by loadTests and looked up by testID in startTest; it stays empty
     * until loadTests has run.
     */
    public JSONArray testsData = new JSONArray();
    public final Handler handler = new Handler();
    public WebView webView;
    public View rootView;
    public ProgressBar progressBar;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.testId = args.getLong("testID", 0L);
            if (testId < 0)
                testId = 0;
        }
        // onCreateView has already run at this point in the fragment lifecycle, so the progressBar
        // used by loadData is set.
        loadData();
    }

    public final void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // Both loaders get the same testId and differ only in their last argument. They run
        // concurrently, and loadTests does nothing until both lists exist.
        new Thread(new UserTestsLoader(this, testId, 0)).start();
        new Thread(new UserTestsLoader(this, testId, 1)).start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled. parseResult turns the result code and intent into the
        // Uri array the page's callback takes, or null when the result is not OK.
        if (requestCode == 100) {
            if (fileCallback == null)
                return;
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so a later result is not delivered to a callback that has already been
            // answered.
            fileCallback = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_tests, container, false);
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.progress_bar);
        webView = rootView.findViewById(R.id.webView_tests);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The speech engine is stopped and shut down with the view; onDetach and onPause only stop
        // it.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.removeJavascriptInterface("AndroidFunction");
            // Loading about:blank replaces the test page, and nulling the field makes later runJs
            // calls do nothing.
            webView.loadUrl("about:blank");
            webView = null;
        }
        if (tts != null)
            tts.stop();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Sends the saveall action to the page on every pause; runJs skips it once the WebView has
        // been released.
        runJs("androidToJs(JSON.stringify({action:\"saveall\",data:\"\"}));");
        if (tts != null)
            tts.stop();
    }

    public static void loadTests(final TestsFragment f) {
        // Returns until both lists are set, so a call made when only one loader has filled its
        // list builds nothing.
        if (f.progressList == null || f.tests == null)
            return;
        f.webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = f.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Remote WebView debugging follows the application's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((f.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        TestsJsBridge testsBridge = new TestsJsBridge(f, f.activity);
        // The bridge is registered before the loadUrl below, so it is already in place for the
        // page this method loads.
        f.webView.addJavascriptInterface(testsBridge, "AndroidFunction");
        f.webView.setWebViewClient(new PageLoadWebViewClient(11, f));
        f.webView.setWebChromeClient(new WebChromeDelegate(f, 1));

        JSONArray arrayTests = new JSONArray();
        JSONArray arrayProgress = new JSONArray();

        // A JSONException for one test is caught at the end of this body. That test is left out of
        // both arrays, while the other tests are still built.
        for (Iterator iter = f.tests.iterator(); iter.hasNext(); ) {
            Test test = (Test) iter.next();
            JSONObject objTest = new JSONObject();
            try {
                JSONObject objProgress = new JSONObject();
                JSONObject initialProgress = new JSONObject();
                // Only the first progress entry of this test is used
                for (Iterator iterator = f.progressList.iterator(); iterator.hasNext(); ) {
                    UserTestStore progress = (UserTestStore) iterator.next();
                    if (progress.testId != test.id)
                        continue;
                    // Numbers are sent as strings, and every boolean below becomes "-1" for true
                    // and "0" for false.
                    objProgress.put("overrideStatus", Integer.toString(progress.status));
                    objProgress.put("overrideTotalPoints", Integer.toString(progress.totalPoints));
                    objProgress.put("dateUpdated", progress.dateUpdated);
                    objProgress.put("dateStart", progress.dateStart);
                    objProgress.put("dateComplete", progress.dateComplete);
                    objProgress.put("progress", progress.filteredProgress);
                    // Copied through toString so that putting the raw progress (the user's own
                    // answers, sent only with TEST_START) leaves the page's blanked copy unchanged.
                    initialProgress = new JSONObject(objProgress.toString());
                    initialProgress.put("progress", progress.progress);
                    break;
                }

                // With no matching progress entry, both objProgress and initialProgress stay empty
                // objects.
                objTest.put("userProgress", objProgress);
                objTest.put("testID", test.id);
                objTest.put("ref", test.ref);
                objTest.put("title", test.title);
                objTest.put("timeLimit", Integer.toString(test.timeLimit));
                objTest.put("randomizeQuestions", test.randomizeQuestions ? "-1" : "0");
                objTest.put("instantReview", test.instantReview ? "-1" : "0");
                objTest.put("finishReviewType", Integer.toString(test.finishReviewType));
                objTest.put("showQuestionPoints", test.showQuestionPoints ? "-1" : "0");
                objTest.put("skipQuestions", test.skipQuestions ? "-1" : "0");
                objTest.put("exitTest", test.exitTest ? "-1" : "0");
                objTest.put("answerAll", test.answerAll ? "-1" : "0");
                objTest.put("passMark", Integer.toString(test.passMark));
                objTest.put("finishFeedbackPass", test.finishFeedbackPass);
                objTest.put("finishFeedbackFail", test.finishFeedbackFail);
                objTest.put("testCategoryID", Long.toString(test.testCategoryId));
                objTest.put("testCategoryName", test.testCategoryName);
                objTest.put("languageID", Long.toString(test.languageId));
                objTest.put("languageCodeFull", test.languageCodeFull);
                objTest.put("languageCode", test.languageCode);
                objTest.put("languageDirection", test.languageDirection);
                objTest.put("dateAdded", test.dateAdded);
                objTest.put("dateUpdated", test.dateUpdated);
                objTest.put("instructions", "");
                // The page gets tests without instructions and question texts; the full copy is kept in testsData
                JSONArray arrayQuestions = new JSONArray();
                JSONArray arrayQuestionsWithPointsAndAnswers = new JSONArray();
                for (Iterator questionsIterator = test.questions.iterator(); questionsIterator.hasNext(); ) {
                    ContentNode contentNode = (ContentNode) questionsIterator.next();
                    JSONObject objQuestion = new JSONObject();
                    JSONObject objQuestionWithPointsAndAnswers = new JSONObject();
                    // Each question is built once for the page with an empty question field. It is
                    // then copied through toString into the full version, which carries
                    // contentNode.text.
                    objQuestion.put("testQuestionID", Long.toString(contentNode.id));
                    objQuestion.put("ordered", Integer.toString(contentNode.ordered));
                    objQuestion.put("preface", contentNode.preface);
                    objQuestion.put("testCategoryID", Long.toString(contentNode.testCategoryId));
                    objQuestion.put("testCategoryName", contentNode.testCategoryName);
                    objQuestion.put("ref", contentNode.ref);
                    objQuestion.put("questionType", Integer.toString(contentNode.questionType));
                    objQuestion.put("attempts", Integer.toString(contentNode.attempts));
                    objQuestion.put("correctPercent", Integer.toString(contentNode.correctPercent));
                    objQuestion.put("tutorMarked", contentNode.tutorMarked ? "-1" : "0");
                    objQuestion.put("wordsMax", Integer.toString(contentNode.wordsMax));
                    objQuestion.put("wordsMin", Integer.toString(contentNode.wordsMin));
                    objQuestion.put("feedbackCorrect", contentNode.feedbackCorrect);
                    objQuestion.put("feedbackIncorrect", contentNode.feedbackIncorrect);
                    objQuestion.put("points", Double.toString(contentNode.points));
                    objQuestion.put("randomizeAnswers", contentNode.randomizeAnswers ? "-1" : "0");
                    objQuestion.put("multipleAnswersLimit", Integer.toString(contentNode.multipleAnswersLimit));
                    objQuestion.put("languageCode", contentNode.languageCode);
                    objQuestion.put("languageDirection", contentNode.languageDirection);
                    objQuestion.put("question", "");
                    objQuestionWithPointsAndAnswers = new JSONObject(objQuestion.toString());
                    objQuestionWithPointsAndAnswers.put("question", contentNode.text);
                    JSONArray arrayAnswers = new JSONArray();
                    for (Iterator iterator1 = contentNode.answers.iterator(); iterator1.hasNext(); ) {
                        SyncRecord syncRecord = (SyncRecord) iterator1.next();
                        JSONObject objAnswer = new JSONObject();
                        objAnswer.put("testAnswerID", Long.toString(syncRecord.id));
                        objAnswer.put("testQuestionID", Long.toString(syncRecord.questionId));
                        objAnswer.put("answer", syncRecord.answer);
                        objAnswer.put("correct", syncRecord.correct ? "-1" : "0");
                        objAnswer.put("ordered", Integer.toString(syncRecord.ordered));
                        objAnswer.put("validatePattern", syncRecord.validatePattern);
                        objAnswer.put("validateFlags", syncRecord.validateFlags);
                        objAnswer.put("answerDateAdded", syncRecord.dateAdded);
                        // Answers take their language code and direction from their question.
                        objAnswer.put("languageCode", contentNode.languageCode);
                        objAnswer.put("languageDirection", contentNode.languageDirection);
                        arrayAnswers.put(objAnswer);
                    }

                    objQuestion.put("answers", arrayAnswers);
                    // The same answers array is placed in both question objects, so the page copy
                    // includes the answers too.
                    objQuestionWithPointsAndAnswers.put("answers", arrayAnswers);
                    arrayQuestions.put(objQuestion);
                    arrayQuestionsWithPointsAndAnswers.put(objQuestionWithPointsAndAnswers);
                }

                objTest.put("questions", arrayQuestions);
                // The full test starts as a string copy of the page test, then overrides
                // userProgress, instructions and questions, leaving every other field identical.
                JSONObject objTestWithAnswers = new JSONObject(objTest.toString());
                objTestWithAnswers.put("userProgress", initialProgress);
                objTestWithAnswers.put("instructions", test.instructions);
                objTestWithAnswers.put("questions", arrayQuestionsWithPointsAndAnswers);
                arrayTests.put(objTest);
                arrayProgress.put(objTestWithAnswers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        UserDataSync userData = new UserDataSync(f.activity);
        userData.reopen();
        // Assumes listUsers returns at least one entry. The first one supplies the user name, and
        // an empty list would throw at get(0).
        ArrayList userList = userData.listUsers();
        userData.closeHelper();
        DeviceRecord user = (DeviceRecord) userList.get(0);
        String userName = user.getUserName();
        // Only the full copy is kept on the fragment; the page copy is passed only in the URL
        // below.
        f.testsData = arrayProgress;
        JSONObject params = new JSONObject();
        try {
            params.put("owner", "android");
            params.put("testsData", arrayTests);
            params.put("userName", userName);
            params.put("startTestID", f.testId);
            params.put("mode", "LIVE");
            params.put("packageName", f.activity.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params_encoded = params.toString();
        // The JSON is URL encoded, with spaces becoming +, to fit in the data query parameter. If
        // encoding throws, the unencoded JSON is used.
        try {
            params_encoded = URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Language code, locale tag and direction come from the device, and the tutorials base is
        // encoded separately with Uri.encode.
        f.webView.loadUrl( "file:///android_asset/html/tests.html?languageCode=" + LanguageUtils.getLanguageCode(f.activity) + "&languageCodeFull=" + Locale.getDefault().toLanguageTag() + "&languageDirection=" + LanguageUtils.getLanguageDirection(f.activity) + "&tutorialsUriBase=" + Uri.encode(AppUtils.getTutorialsUriBase(f.activity)) + "&data=" + params_encoded );
        f.webView.setVisibility(View.VISIBLE);
    }

    public static void startTest(TestsFragment f, final long testID) {
        // Scans testsData in order for the first test whose testID matches. With no match nothing
        // is sent and start is not called.
        try {
            JSONObject test;
            for (int i = 0; i < f.testsData.length(); i++) {
                test = f.testsData.getJSONObject(i);
                if (test.getLong("testID") == testID) {
                    JSONObject obj = new JSONObject();
                    // getString returns the JSON text of these nested values, so the page receives
                    // instructions, questions and userProgress as strings; questions, for example,
                    // arrives as the text of a JSON array.
                    obj.put("instructions", test.getString("instructions"));
                    obj.put("questions", test.getString("questions"));
                    obj.put("userProgress", test.getString("userProgress"));
                    // Test data is sent first and window.currentTest.start() second, each through
                    // its own runJs call.
                    f.runJs("androidToJs(JSON.stringify({action:\"TEST_DATA_ALL\",data:" + obj.toString() + "}));");
                    f.runJs("window.currentTest.start();");
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void runJs(String script) {
        // Skipped when the WebView is absent, for example after onDetach has released it.
        if (webView != null)
            StringUtils.loadUrl("javascript:(function(){", script, "})()", webView);
    }
}
