/*
 * Runs one job per instance: run() switches on kind and hands the untyped target and payload to a
 * private handler, which casts them to the screen, bridge or fragment that kind expects. Several
 * handlers bind loaded lists to RecyclerViews and touch views, so they belong on the UI thread.
 * Others parse a JSON message with action, object and params parts sent from a web page, then
 * start worker threads, save activity records or run page scripts. The splash path chains
 * instances: kind 18 imports and prepares the database off the UI thread, then posts a kind 19
 * instance carrying the user list to the UI thread, and that instance picks the next screen.
 */
package app.async;

import app.listeners.SortComparator;
import app.listeners.PageLoadWebViewClient;
import app.listeners.JsInterfaceBridge;
import app.listeners.ProgressJsBridge;
import app.listeners.SplashRunnable;
import app.listeners.TouchTriggerListener;
import app.listeners.UsbStatusUpdater;
import app.listeners.UsbProgressUpdater;
import app.listeners.HelpWebViewClient;
import app.listeners.HelpJsInterface;

import app.ui.EbookJsBridge;
import app.ui.EbookFragment;
import app.ui.SearchJsBridge;
import app.ui.SearchFragment;
import app.ui.SearchTask;
import app.ui.DefinitionLoader;
import app.ui.BibleDataRunnable;
import app.ui.LexiconJsBridge;
import app.ui.StrongsSearchFragment;
import app.ui.BibleLoadTask;
import app.ui.SearchQueryTask;
import app.ui.VerseSearchTask;
import app.ui.LookupTask;
import app.ui.BibleJsBridge;
import app.ui.BibleFragment;
import app.ui.DatabaseTask;
import app.ui.CommentaryJsBridge;
import app.ui.CommentarySearchFragment;

import app.model.ChapterPlan;
import app.model.Resource;
import app.model.DiagnosticsReport;
import app.model.DeviceRecord;
import app.model.Chapter;
import app.model.Passage;
import app.model.Verse;
import app.model.AppSettings;
import app.model.ImageRecord;
import app.model.BookmarkStore;

import app.learn.adapters.VerseAdapter;
import app.learn.adapters.MultiTypeAdapter;
import app.learn.adapters.NoteAdapter;
import app.learn.adapters.CertificateAdapter;

import app.bible.db.UserDataSync;
import app.bible.db.BibleDatabase;
import app.bible.db.BibleReaderFragment;
import app.bible.db.DatabaseHelper;
import app.bible.db.ResourceRepository;

import app.shared.BibleReader;
import app.time.DateUtils;
import app.util.FileUtils;
import app.util.LanguageUtils;

import app.widgets.ListDecoration;

import androidx.appcompat.app.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;

import net.quavivo.learnstudy.activities.BibleDictionary;
import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.BookmarksList;
import net.quavivo.learnstudy.activities.Commentary;
import net.quavivo.learnstudy.activities.Help;
import net.quavivo.learnstudy.activities.NewFeatures;
import net.quavivo.learnstudy.activities.NotesList;
import net.quavivo.learnstudy.activities.Overview;
import net.quavivo.learnstudy.activities.PlanAction;
import net.quavivo.learnstudy.activities.PlanSessionView;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.activities.PlansList;
import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.activities.Progress;
import net.quavivo.learnstudy.activities.ProgressCertificatesList;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.RegisterSync;
import net.quavivo.learnstudy.activities.ResourceView;
import net.quavivo.learnstudy.activities.SeriesList;
import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.activities.Sync;
import net.quavivo.learnstudy.activities.UsbInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.documentfile.provider.DocumentFile;

/**
 * Runnable shared by many screens; {@code kind} selects the work done on {@code target} with {@code payload}.
 */
public final class ActionTask implements Runnable {

	/**
	 * The object the handler for kind acts on; its required type changes with kind. Every handler
	 * casts it before any try block, so a wrong type is thrown out of run().
	 */
	public final Object target;
	/**
	 * Input for the handler, depending on kind: for example a result list, a JSON message string,
	 * a Uri, a File, a Class, an Activity, a ChapterPlan, a BibleReader or a Passage.
	 */
	public final Object payload;
	/**
	 * Selects the handler in run(). Values 3 to 28 except 21 have their own case; 21, anything
	 * below 3 and anything above 28 fall to handleEbookAction.
	 */
	public final int kind;

	/**
	 * Stores the three values without checking them. The argument order is target, kind, payload,
	 * matching the kind 19 and kind 23 instances this class creates itself.
	 */
	public ActionTask(Object target, int kind, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public void run() {
		// Each case calls one handler and stops. Because the default branch treats unknown kinds
		// as ebook bridge messages, a wrong kind usually fails where handleEbookAction casts
		// target to EbookJsBridge.
		switch (kind) {
			case 3:
				updateBookmarksList();
				break;
			case 4:
				updateHelpWeb();
				break;
			case 5:
				handleSupportAction();
				break;
			case 6:
				updateNotesList();
				break;
			case 7:
				updatePlanAction();
				break;
			case 8:
				updatePlanSession();
				break;
			case 9:
				updatePlanView();
				break;
			case 10:
				updatePlansList();
				break;
			case 11:
				updatePortalText();
				break;
			case 12:
				updatePortalPlan();
				break;
			case 13:
				handleMediaLoad();
				break;
			case 14:
				handleProgressLoaded();
				break;
			case 15:
				showCertificates();
				break;
			case 16:
				updateSeriesList();
				break;
			case 17:
				openNextScreen();
				break;
			case 18:
				prepareDatabase();
				break;
			case 19:
				routeAfterSplash();
				break;
			case 20:
				copyUsbFiles();
				break;
			case 22:
				handleDictionaryAction();
				break;
			case 23:
				loadSearchResults();
				break;
			case 24:
				handleLexiconAction();
				break;
			case 25:
				updateBibleView();
				break;
			case 26:
				handleActivityIntent();
				break;
			case 27:
				handleBibleAction();
				break;
			case 28:
				handleCommentaryAction();
				break;
			default:
				handleEbookAction();
		}
	}

	/**
	 * Binds the loaded bookmark list to the BookmarksList screen and therefore has to run on the
	 * UI thread. The same list object is stored on the activity and on the adapter, so the empty
	 * check at the end reads the list the adapter shows.
	 */
	private void updateBookmarksList() {
		BookmarksList activity = (BookmarksList) target;
		ArrayList list = activity.bookmarks = (ArrayList) payload;
		BookmarksList context = activity.self;
		VerseAdapter adapter = new VerseAdapter();
		adapter.items = list;
		adapter.selectedId = Resource.queryResourceId(context);
		activity.adapter = adapter;
		activity.recyclerView = (RecyclerView) activity.findViewById(2131296944);
		activity.emptyView = (TextView) activity.findViewById(2131297113);
		// Each run adds one more item decoration, so running this task twice on the same activity
		// stacks two decorations.
		activity.recyclerView.addItemDecoration(new ListDecoration(activity.getApplicationContext()));
		activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		activity.recyclerView.setHasFixedSize(true);
		activity.recyclerView.setAdapter(activity.adapter);
		// The list is shown even when it is empty. The empty view is only ever made visible here
		// and is never hidden.
		activity.progressBar.setVisibility(View.GONE);
		activity.recyclerView.setVisibility(View.VISIBLE);
		if (activity.bookmarks.isEmpty()) {
			activity.emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the bundled support page into the Help WebView, passing the language code, the
	 * language direction and the payload as query parameters. Only the payload is percent-encoded
	 * with Uri.encode, so an & or = inside it cannot split off extra parameters.
	 */
	private void updateHelpWeb() {
		Help activity = (Help) target;
		String data = Uri.encode((String) payload);
		activity.webView.loadUrl("file:///android_asset/html/support.html?languageCode="
				+ LanguageUtils.getLanguageCode(activity.self) + "&languageDirection="
				+ LanguageUtils.getLanguageDirection(activity.self) + "&data=" + data);
		activity.webView.setWebViewClient(new HelpWebViewClient(activity, 3));
	}

	/**
	 * Handles one message from the support page. The message needs a string action, an object
	 * named object and a string params holding a JSON array; if any of these is missing or
	 * malformed, the exception is caught and the message is dropped with a stack trace. Matching
	 * upper-cases the action, so save and SAVE both reach the SAVE branch, and an unknown action
	 * does nothing.
	 */
	private void handleSupportAction() {
		final String params = (String) payload;
		HelpJsInterface helper = (HelpJsInterface) target;

		try {
			JSONObject root = new JSONObject(params);
			String action = root.getString("action");
			JSONObject data = root.getJSONObject("object");
			// The params array is parsed only to check that it is a well-formed JSON array. Its
			// value is thrown away, but a malformed one still aborts the whole message.
			new JSONArray(root.getString("params"));
			Help help = helper.help;

			switch (action.toUpperCase()) {
				case "SAVE": {
					// Every listed field is required, because getLong and getString throw when a
					// key is absent. A ticket missing any one field is therefore not saved at all.
					DiagnosticsReport ticket = new DiagnosticsReport(helper.context);
					ticket.ticketId = data.getLong("ticketID");
					ticket.ticketNumber = data.getLong("ticketNumber");
					ticket.subject = data.getString("ticketSubject");
					ticket.topicId = data.getLong("topicID");
					ticket.topicName = data.getString("topicName");
					ticket.statusId = data.getLong("statusID");
					ticket.statusState = data.getString("statusState");
					ticket.closed = data.getString("closed");
					ticket.created = data.getString("created");
					ticket.reopened = data.getString("reopened");
					ticket.body = data.getString("body");
					ticket.poster = data.getString("poster");
					ticket.saveTicket();
					break;
				}
				case "SYNC":
					help.startActivity(new Intent(help, Sync.class));
					break;
				case "VIDEO_PLAY": {
					// VIDEO_PLAY hides the action bar and VIDEO_STOP shows it again. On a screen
					// with no action bar, requireNonNull throws and the outer catch swallows the
					// error.
					ActionBar bar = help.getSupportActionBar();
					Objects.requireNonNull(bar);
					bar.hide();
					break;
				}
				case "VIDEO_STOP": {
					ActionBar bar = help.getSupportActionBar();
					Objects.requireNonNull(bar);
					bar.show();
					break;
				}
				case "TTS_SETTINGS": {
					// The settings arrive as a JSON string under data, so they are parsed a second
					// time. BigDecimal.valueOf narrows each double through its decimal form, so
					// for example 1.1 becomes 1.1f.
					JSONObject object = new JSONObject(data.getString("data"));
					String languageTag = object.getString("languageTag");
					float pitch = BigDecimal.valueOf(object.getDouble("pitch")).floatValue();
					float speechRate = BigDecimal.valueOf(object.getDouble("speechRate")).floatValue();
					help.speechEngine.configure(languageTag, pitch, speechRate);
					break;
				}
				case "TTS_PLAY": {
					JSONObject object = new JSONObject(data.getString("data"));
					// text is itself a JSON string that holds an array. An empty array skips
					// speak(), so a TTS_PLAY with no text makes no call to the engine.
					JSONArray text = new JSONArray(object.getString("text"));
					boolean append = object.getBoolean("append");
					if (text.length() > 0) {
						help.speechEngine.speak(text, append);
					}
					break;
				}
				// TTS_PAUSE and TTS_STOP both call stop(); there is no separate pause.
				case "TTS_PAUSE":
					help.speechEngine.stop();
					break;
				case "TTS_STOP":
					help.speechEngine.stop();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the loaded notes to the NotesList screen in the same way as the bookmarks handler. It
	 * also gives the adapter a BibleReader, stored as refResolver, whose current version is taken
	 * from the saved preference.
	 */
	private void updateNotesList() {
		NotesList activity = (NotesList) target;
		ArrayList list = activity.notes = (ArrayList) payload;
		NotesList context = activity.notesList;
		NoteAdapter adapter = new NoteAdapter();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		adapter.items = list;
		adapter.bibleId = Resource.queryResourceId(context);
		BibleReader reader = new BibleReader(context, 2);
		adapter.refResolver = reader;
		// The version chosen below is taken from reader.books, and that happens after this call.
		reader.loadBooks();
		// The default preference is kjv. A stored version that is not in the list gives -1 and
		// falls back to the kjv index; for example, a saved xyz that is missing selects kjv.
		int index = reader.indexOfVersion(preferences.getString("pref_bible_version", "kjv"));
		int versionIndex = index == -1 ? reader.indexOfVersion("kjv") : index;
		reader.currentVersion = (AppSettings) ((ArrayList) reader.books).get(versionIndex);
		activity.adapter = adapter;
		activity.recyclerView = (RecyclerView) activity.findViewById(2131296946);
		activity.emptyView = (TextView) activity.findViewById(2131297115);
		activity.recyclerView.addItemDecoration(new ListDecoration(activity.getApplicationContext()));
		activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		// Nested scrolling is turned off for this list only, unlike the bookmarks list.
		activity.recyclerView.setNestedScrollingEnabled(false);
		activity.recyclerView.setHasFixedSize(true);
		activity.recyclerView.setAdapter(activity.adapter);
		activity.progressBar.setVisibility(View.GONE);
		activity.recyclerView.setVisibility(View.VISIBLE);
		if (activity.notes.size() == 0) {
			activity.emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The sessions are assigned first, so they are in place before bindControls runs. A failure
	 * while binding is printed, and the screen is left as far as it got.
	 */
	private void updatePlanAction() {
		PlanAction activity = (PlanAction) target;
		activity.sessions = (ArrayList) payload;
		try {
			activity.bindControls();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for PlanSessionView: the sessions are stored, then loadPlan runs with the
	 * screen's planID. The progress bar is hidden only if loadPlan returns normally, so it stays
	 * visible when loadPlan throws.
	 */
	private void updatePlanSession() {
		PlanSessionView activity = (PlanSessionView) target;
		activity.sessions = (ArrayList) payload;
		try {
			activity.loadPlan(activity.planID);
			activity.progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the PlanView screen from the loaded ChapterPlan; a null payload leaves the screen
	 * untouched. Templates are filled by replacing the plan.title placeholder with the plan name
	 * and plan.totalSessions with pageNumber.
	 */
	private void updatePlanView() {
		PlanView activity = (PlanView) target;
		activity.plan = (ChapterPlan) payload;
		if (activity.plan != null) {
			// The plan receives the screen's activity as its context before getPlanDrawable is
			// called at the end.
			activity.plan.context = activity.activity;
			String title = activity.titleText.getContext().getResources().getString(2131886585);
			// A plan with no current session (never started) selects the alternative title string.
			if (activity.plan.createdAt == 0L) {
				title = activity.titleText.getContext().getResources().getString(2131886586);
			}
			// replaceAll reads plan.title as a regex, where the dot matches any character.
			// quoteReplacement keeps a $ or backslash in the plan name literal; without it, a name
			// containing $5 would be read as a group reference.
			title = title.replaceAll("plan.title", Matcher.quoteReplacement(activity.plan.planName));
			activity.setTitle(title);
			activity.titleText.setText(activity.plan.planName);
			activity.subtitleText.setText(activity.plan.planTitle);
			String text = activity.titleText.getContext().getResources().getString(2131886587);
			// The count is a decimal number, which contains no $ or backslash, so it is passed to
			// replaceAll without quoting.
			text = text.replaceAll("plan.totalSessions", "" + activity.plan.pageNumber);
			String done = activity.titleText.getContext().getResources().getString(2131886584);
			activity.dateText.setText(text);
			activity.progressRing.setDoneText(done);
			activity.progressRing.setProgressColorFrom(ContextCompat.getColor(activity.activity, 2131100500));
			activity.progressRing.setProgressColorTo(ContextCompat.getColor(activity.activity, 2131100504));
			activity.progressRing.setProgressWidth(10);
			// rotation is the percentage shown on the ring. At 100 or more the ring is hidden and
			// the next button shown; below 100, neither view's visibility is changed here.
			activity.progressRing.setProgress(activity.plan.rotation);
			if (activity.plan.rotation >= 100) {
				activity.progressRing.setVisibility(View.GONE);
				activity.nextButton.setVisibility(View.VISIBLE);
			}
			// detailsText follows the screen's own items list, not the plan, so its visibility
			// depends on what the screen already holds when this runs.
			if (!activity.items.isEmpty()) {
				activity.detailsText.setVisibility(View.VISIBLE);
			} else {
				activity.detailsText.setVisibility(View.GONE);
			}
			activity.planImage.setImageDrawable(activity.plan.getPlanDrawable());
		}
	}

	/**
	 * Sorts the loaded plans in place by readingOrder before binding them. The screen is then
	 * titled with a label chosen by planType plus the item count, so a label with 7 plans reads
	 * label (7).
	 */
	private void updatePlansList() {
		PlansList activity = (PlansList) target;
		activity.plans = (ArrayList) payload;
		activity.plans.sort(new SortComparator("readingOrder", 1, 1));
		MultiTypeAdapter adapter = new MultiTypeAdapter(1);
		adapter.items = activity.plans;
		activity.adapter = adapter;
		activity.recyclerView = (RecyclerView) activity.findViewById(2131296947);
		activity.recyclerView.addItemDecoration(new ListDecoration(activity.getApplicationContext()));
		activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		activity.recyclerView.setHasFixedSize(true);
		activity.recyclerView.setAdapter(activity.adapter);
		activity.progressBar.setVisibility(View.GONE);
		activity.recyclerView.setVisibility(View.VISIBLE);
		// planType values -3, -2, 0 and 1 each pick their own string; any other value, such as 2
		// or -1, uses the default string.
		int titleId;
		switch (activity.planType) {
			case -3:
				titleId = 2131886573;
				break;
			case -2:
				titleId = 2131886561;
				break;
			case 0:
				titleId = 2131886570;
				break;
			case 1:
				titleId = 2131886569;
				break;
			default:
				titleId = 2131886571;
		}
		String title = activity.getResources().getString(titleId);
		// The count is read from the adapter's list, which is the same sorted list stored on the
		// activity.
		activity.setTitle(title + " (" + activity.adapter.items.size() + ")");
	}

	/**
	 * Shows the verses held by the given BibleReader on the Portal screen; a null reader leaves
	 * the screen as it was. Each verse's text goes through Verse.stripMarkup, the pieces are
	 * joined with no separator, and the result is rendered as HTML.
	 */
	private void updatePortalText() {
		Portal activity = (Portal) target;
		BibleReader reader = (BibleReader) payload;
		if (reader != null) {
			// The reader is stored on the activity before the views are filled, so it stays set
			// even if filling them throws.
			activity.menuRouter = reader;
			try {
				StringBuilder sb = new StringBuilder();
				for (Verse v : (ArrayList<Verse>) activity.menuRouter.verses) {
					sb.append(Verse.stripMarkup(v.text));
				}
				activity.footerText.setText(activity.menuRouter.formatReference());
				// Right-to-left layout is used only when the version's direction equals rtl
				// exactly; any other value, including RTL, gives left-to-right. A null direction
				// throws after the footer text is already set, and the catch below handles it.
				activity.footerText.setLayoutDirection(((AppSettings) activity.menuRouter.currentVersion).direction.equals("rtl") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
				activity.verseText.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
				activity.verseText.setLayoutDirection(((AppSettings) activity.menuRouter.currentVersion).direction.equals("rtl") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shows the current-plan card on the Portal. The container and one other view are made visible
	 * and the logo is hidden first; for a null plan the container is then hidden again, so a null
	 * payload ends with both the container and the logo hidden.
	 */
	private void updatePortalPlan() {
		Portal activity = (Portal) target;
		activity.frameContainer.setVisibility(View.VISIBLE);
		activity.findViewById(2131296623).setVisibility(View.VISIBLE);
		activity.logoImage.setVisibility(View.GONE);
		activity.currentPlan = (ChapterPlan) payload;
		if (activity.currentPlan == null) {
			activity.frameContainer.setVisibility(View.GONE);
		} else {
			String title = activity.titleText.getContext().getResources().getString(2131886629);
			// A createdAt of 0 selects the other title string, the same test PlanView uses.
			if (activity.currentPlan.createdAt == 0L) {
				title = activity.titleText.getContext().getResources().getString(2131886631);
			}
			title = title.replaceAll("plan.title", Matcher.quoteReplacement(activity.currentPlan.planName));
			activity.titleText.setText(title);
			// The session count line uses the same template and replacement as PlanView, so a
			// change to that string affects both screens.
			String text = activity.titleText.getContext().getResources().getString(2131886587);
			text = text.replaceAll("plan.totalSessions", "" + activity.currentPlan.pageNumber);
			String done = activity.titleText.getContext().getResources().getString(2131886584);
			activity.subtitleText.setText(text);
			activity.progressRing.setDoneText(done);
			activity.progressRing.setProgressColorFrom(ContextCompat.getColor(activity.activity7, 2131100500));
			activity.progressRing.setProgressColorTo(ContextCompat.getColor(activity.activity7, 2131100504));
			activity.progressRing.setProgressWidth(10);
			activity.progressRing.setProgress(activity.currentPlan.rotation);
			activity.iconImage.setImageDrawable(activity.currentPlan.getPlanDrawable());
		}
	}

	/**
	 * Answers a MEDIA_LOAD message from the Portal's web page. It reads the image record for the
	 * given mediaID, converts it to a data URI and sends it back by calling androidToJs in the
	 * page. Other actions are ignored.
	 */
	private void handleMediaLoad() {
		String params = (String) payload;
		JsInterfaceBridge helper = (JsInterfaceBridge) target;
		Context context = helper.context;
		try {
			JSONObject root = new JSONObject(params);
			String action = root.getString("action");
			JSONObject data = root.getJSONObject("object");
			new JSONArray(root.getString("params"));
			switch (action.toUpperCase()) {
				case "MEDIA_LOAD":
					JSONObject object = new JSONObject(data.getString("data"));
					// mediaID arrives as a string inside the nested data JSON. A non-numeric value
					// throws NumberFormatException, and the outer catch drops the message.
					long mediaId = Long.parseLong(object.getString("mediaID"));
					ResourceRepository repository = new ResourceRepository(context, 0);
					repository.openDatabase();
					ImageRecord image;
					// The finally closes the database even when the list is empty and get(0)
					// throws. That exception then reaches the outer catch, and nothing is sent to
					// the page.
					try {
						image = (ImageRecord) repository.getMediaList(mediaId).get(0);
					} finally {
						repository.database.close();
					}
					image.context = context;
					String base64 = image.toDataUri();
					// An empty data URI means there is no image to send, so the script is built
					// only for a non-empty string.
					if (!base64.isEmpty()) {
						Portal portal = helper.portal;
						// The page receives a JSON object whose action is MEDIA_IMPORT and whose
						// data holds the id as a string plus the base64 text.
						String js = "androidToJs(JSON.stringify({"
								+ "action:\"MEDIA_IMPORT\","
								+ "data:{"
								+ "mediaID:\"" + mediaId + "\","
								+ "base64:\"" + base64 + "\"}}));";
						WebView webView = portal.webView;
						// A null WebView drops the reply.
						if (webView != null) {
							// A javascript: URL runs the script in the loaded page, and the
							// function wrapper makes the whole expression evaluate to undefined.
							webView.loadUrl("javascript:(function(){" + js + "})()");
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reacts to the Progress page's loaded message by pushing chart data into it. The object and
	 * params parts are still required, so a message missing either is dropped before the action is
	 * checked. Here the action match is exact and case-sensitive, so LOADED does nothing.
	 */
	private void handleProgressLoaded() {
		String params = (String) payload;
		ProgressJsBridge helper = (ProgressJsBridge) target;
		try {
			JSONObject root = new JSONObject(params);
			String action = root.getString("action");
			root.getJSONObject("object");
			new JSONArray(root.getString("params"));
			if (action.equals("loaded")) {
				Progress.pushChartData(helper.progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the certificates by dateComplete in place, shows the empty text if there are none, and
	 * binds them in a one-column grid. The title carries the count, so an empty list gives label
	 * (0).
	 */
	private void showCertificates() {
		ProgressCertificatesList activity = (ProgressCertificatesList) target;
		activity.certificates = (ArrayList) payload;
		activity.certificates.sort(new SortComparator("dateComplete", 0, 2));
		TextView emptyText = (TextView) activity.findViewById(2131296644);
		// The empty text is checked before binding and is never hidden here.
		if (activity.certificates.isEmpty()) {
			emptyText.setVisibility(View.VISIBLE);
		}
		CertificateAdapter adapter = new CertificateAdapter();
		adapter.items = activity.certificates;
		activity.adapter = adapter;
		activity.recyclerView = (RecyclerView) activity.findViewById(2131296945);
		activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
		activity.recyclerView.setHasFixedSize(true);
		activity.recyclerView.setAdapter(activity.adapter);
		activity.progressBar.setVisibility(View.GONE);
		activity.recyclerView.setVisibility(View.VISIBLE);
		String title = activity.getResources().getString(2131886644);
		activity.setTitle(title + " (" + activity.adapter.items.size() + ")");
	}

	/**
	 * Only stores the series list; populateSeries builds the screen from it, so the assignment has
	 * to come first.
	 */
	private void updateSeriesList() {
		SeriesList activity = (SeriesList) target;
		activity.series = (ArrayList) payload;
		activity.populateSeries();
	}

	/**
	 * Starts the given screen class and finishes the splash, unless isInit is set, in which case
	 * the payload is ignored and the splash stays. Finishing right after startActivity keeps the
	 * splash out of the back stack.
	 */
	private void openNextScreen() {
		Splash activity = (Splash) target;
		if (!activity.isInit) {
			Class<?> screen = (Class<?>) payload;
			activity.startActivity(new Intent(activity, screen));
			activity.finish();
		}
	}

	/**
	 * Background step of the splash. It imports the database from the payload Uri and then runs
	 * several steps, each in its own try, so one failure does not stop the rest. Only a failed
	 * import ends early, posting a SplashRunnable instead of routing; otherwise it finishes by
	 * posting a kind 19 ActionTask with the user list to the UI thread.
	 */
	private void prepareDatabase() {
		Uri dataUri = (Uri) payload;
		Splash main = (Splash) target;

		// helper.helper is cast to DatabaseHelper for the import, while the UserDataSync itself
		// runs the later SQL.
		UserDataSync helper = new UserDataSync(main.activity);
		try {
			((DatabaseHelper) helper.helper).importDatabase(dataUri);
		} catch (IOException e) {
			// A file that cannot be copied in shows the missing-database error.
			main.runOnUiThread(new SplashRunnable(main, 0));
			return;
		} catch (SQLException e) {
			// An SQLException ends the preparation here too. The UI then gets SplashRunnable kind
			// 1 instead of the kind 19 routing step.
			main.runOnUiThread(new SplashRunnable(main, 1));
			return;
		}

		// devices stays null if reopen or listUsers throws. It is then replaced by an empty list,
		// so routeAfterSplash always receives a list and treats that failure like having no user.
		ArrayList devices = null;
		try {
			helper.reopen();
			devices = helper.listUsers();
			if (!devices.isEmpty()) {
				// The first listed user is subscribed to a push topic named from a resource string
				// followed by that user's id. A failure here is printed, and the user list is
				// still passed on.
				FirebaseMessaging.getInstance().subscribeToTopic(main.getResources().getString(2131886315) + ((DeviceRecord) devices.get(0)).id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (devices == null) {
			devices = new ArrayList<>();
		}

		try {
			// The device locale becomes an upper-case tag with - in place of _, so en_US becomes
			// EN-US, and it is compared with the upper-cased Code column. Only the lowest matching
			// LanguageID is inserted, and no row is inserted when nothing matches.
			String language = "INSERT INTO user_languages (LanguageID) SELECT LanguageID FROM languages WHERE UPPER(Code) = '" + Locale.getDefault().toString().toUpperCase().replace("_", "-") + "' ORDER BY LanguageID LIMIT 1";
			helper.execute(language);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The search tables are rebuilt only when no user exists. resources_search is recreated as
		// an FTS4 table from resources, leaving out rows with ResourceTypeID 5. A failure at any
		// statement skips the remaining ones in this block.
		if (devices.isEmpty()) {
			try {
				String ftsDrop = "DROP TABLE IF EXISTS resources_search;";
				helper.execute(ftsDrop);
				String ftsTable = "CREATE VIRTUAL TABLE resources_search USING FTS4(ResourceID, Title, Subtitle, Overview, Ref, Tags);";
				helper.execute(ftsTable);
				String ftsInsert = "INSERT INTO resources_search SELECT ResourceID, Title, Subtitle, Overview, Ref, Tags FROM resources" + " WHERE resources.ResourceTypeID != 5;";
				helper.execute(ftsInsert);

				// dictionary_search is filled from dictionary rows joined to their language, plus
				// every bible_strongs row with version -1 and the fixed values en and ltr.
				String dictionaryDrop = "DROP TABLE IF EXISTS dictionary_search;";
				helper.execute(dictionaryDrop);
				String dictionaryTable = "CREATE VIRTUAL TABLE dictionary_search USING FTS4(ID, VersionID, Topic, Definition, LanguageCode, LanguageDirection);";
				helper.execute(dictionaryTable);
				String dictionaryInsert = "INSERT INTO dictionary_search" + " SELECT DictionaryID, DictionaryVersionID, Topic, Definition, LanguageCode, Direction" + " FROM (dictionary" + " INNER JOIN languages ON languages.LanguageID = dictionary.LanguageID);";
				helper.execute(dictionaryInsert);
				String dictionaryStrongs = "INSERT INTO dictionary_search" + " SELECT StrongsNo, -1, ShortDefinition, Definition, 'en', 'ltr'" + " FROM bible_strongs;";
				helper.execute(dictionaryStrongs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			String backup = "";
			helper.writeUserDataFile(backup);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// compareSchema runs only when the helper's dirty flag is set.
		try {
			if (helper.dirty) {
				helper.compareSchema();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The helper is closed before the hand-over; routeAfterSplash opens its own DatabaseHelper
		// instances on the UI thread.
		helper.closeHelper();

		// This is the only call that continues the splash after a successful import; both error
		// paths above return before reaching it.
		main.runOnUiThread(new ActionTask(main, 19, devices));
	}

	/**
	 * UI-thread step that follows prepareDatabase: it takes the first user from the list, makes
	 * sure the database exists, and chooses the next screen. While main.user is null the route is
	 * Register. With a user, an empty resources table leads to RegisterSync; otherwise the
	 * overview flag, then the new-features flag, then the splash's configured next screen decide.
	 */
	private void routeAfterSplash() {
		Splash main = (Splash) target;
		main.showSplashImage(false);
		ArrayList devices = (ArrayList) payload;
		// An empty list leaves main.user unchanged rather than clearing it.
		if (!devices.isEmpty()) {
			main.user = (DeviceRecord) devices.get(0);
		}

		DatabaseHelper helper = new DatabaseHelper(main.activity);
		try {
			// An SQLException during creation or opening is ignored, and the helper is closed
			// afterwards in either case.
			helper.createDatabase();
			helper.close();
			helper.getReadableDatabase();
		} catch (SQLException e) {
		}
		helper.close();

		// The touch listener on the version label is installed on every route, before the screen
		// is chosen.
		main.labelVersion.setOnTouchListener(new TouchTriggerListener(0, main));
		Class<?> target = Register.class;
		if (main.user == null) {
			target = Register.class;
		} else {
			DatabaseHelper dbHelper = new DatabaseHelper(main);
			SQLiteDatabase db = null;
			try {
				dbHelper.createDatabase();
				dbHelper.close();
				db = dbHelper.getReadableDatabase();
			} catch (SQLException e) {
			}

			// count stays 0 if the query fails, including when db is null because opening failed.
			// A database that cannot be read therefore sends a known user to RegisterSync.
			int count = 0;
			try {
				String sql = "SELECT COUNT(*) FROM " + "resources";
				Cursor c = db.rawQuery(sql, null);
				c.moveToFirst();
				count = c.getInt(0);
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbHelper.close();
			// With resources present, pref_overview_complete false goes to Overview even if new
			// features were already seen; with both flags true the route is activitySplashNext.
			if (count > 0) {
				if (!main.prefs.getBoolean("pref_overview_complete", false)) target = Overview.class;
				else if (!main.prefs.getBoolean("pref_newfeatures_complete", false)) target = NewFeatures.class;
				else target = main.activitySplashNext;
			} else target = RegisterSync.class;
		}
		// The loading views are hidden after the screen is requested.
		main.openScreenDelayed(target);

		main.progressBar.setVisibility(View.GONE);
		main.labelLoading.setVisibility(View.GONE);
	}

	/**
	 * Copies files from a user-picked document tree into local folders under the payload
	 * directory. For each index, copiedFiles holds the source path inside the tree and
	 * skippedFiles the matching target suffix, so both lists are read with the same index.
	 * Progress is posted to the UI thread per folder and per file; at the end, a UsbStatusUpdater
	 * receives the exception's message on failure.
	 */
	private void copyUsbFiles() {
		File destination = (File) payload;
		UsbInstallation activity = (UsbInstallation) target;
		String message;
		try {
			DocumentFile root = DocumentFile.fromTreeUri(activity.activity, Uri.parse(activity.sourceUri.toString()));
			ArrayList sourcePaths = activity.copiedFiles;
			for (int folder = 0; folder < sourcePaths.size(); folder++) {
				// The suffix is appended with no separator added, so /data/x plus /audio gives
				// /data/x/audio.
				String targetPath = destination.getAbsolutePath() + (String) activity.skippedFiles.get(folder);
				File targetDir = new File(targetPath);
				if (!targetDir.exists()) {
					// mkdirs also creates missing parent folders; its result is not checked here.
					targetDir.mkdirs();
				}
				// The first character of the source path is dropped before splitting, so
				// /Music/Album becomes the segments Music and Album. Each segment is looked up by
				// exact name, starting from the tree root.
				String[] parts = ((String) sourcePaths.get(folder)).substring(1).split(File.separator);
				DocumentFile current = root;
				// Files are copied only once the last path segment is reached, so only the loose
				// files of the source folder itself land in targetDir.
				for (String part : parts) {
					// walk down the source tree one path segment at a time
					DocumentFile found = null;
					try {
						for (DocumentFile child : current.listFiles()) {
							if (part.equals(child.getName())) {
								found = child;
								break;
							}
						}
					} catch (Exception e) {
						// A listing error and a missing segment both end the whole copy with the
						// same not-found message plus the segment name. Folders already copied
						// stay in place.
						throw new Exception(activity.getResources().getString(2131886375) + ": " + part);
					}
					if (found == null) {
						throw new Exception(activity.getResources().getString(2131886375) + ": " + part);
					}
					current = found;
				}
				// The folder index goes with kind 0 and the per-file index with kind 1.
				// fileIndex starts at 0 for the source folder and is only advanced for entries
				// that are copied or already present.
				activity.runOnUiThread(new UsbProgressUpdater(activity, folder, current, 0));
				DocumentFile[] files = current.listFiles();
				int fileIndex = 0;
				for (DocumentFile file : files) {
					if (file.isDirectory()) {
						continue;
					}
					File outFile = new File(targetPath + File.separator + file.getName());
					activity.runOnUiThread(new UsbProgressUpdater(activity, fileIndex, file, 1));
					if (!outFile.exists()) {
						// Free space is checked for each file just before it is copied, on the
						// target folder's filesystem. A file already present at the target is
						// skipped without any size or content check.
						if (targetDir.getFreeSpace() < file.length()) {
							throw new Exception(activity.getResources().getString(2131886379));
						}
						// try-with-resources closes both streams even when the copy fails.
						// openInputStream may return null, which is reported as an IOException
						// named after the file.
						try (InputStream in = activity.getContentResolver().openInputStream(file.getUri());
								OutputStream out = new FileOutputStream(outFile)) {
							if (in == null) {
								throw new IOException(file.getName());
							}
							// Data moves in 16 KiB chunks, and only the count read each time is
							// written, so the last partial chunk is not padded.
							byte[] buffer = new byte[16384];
							while (true) {
								int read = in.read(buffer);
								if (read == -1) {
									break;
								}
								out.write(buffer, 0, read);
							}
						} catch (IOException e) {
							e.printStackTrace();
							outFile.delete();
							throw e;
						}
					}
					fileIndex++;
				}
			}
			message = "";
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		activity.runOnUiThread(new UsbStatusUpdater(activity, message, 1));
	}

	/**
	 * Handles search messages from the lexicon page of a StrongsSearchFragment. SEARCH sets
	 * searchAlphabet and starts an ActionRunnable with the query. RELATED starts a kind 23
	 * ActionTask on its own thread, which runs loadSearchResults. Each query is then recorded as a
	 * search activity under id -1.
	 */
	private void handleLexiconAction() {
		final String params = (String) payload;
		LexiconJsBridge helper = (LexiconJsBridge) target;
		try {
			JSONObject root = new JSONObject(params);
			String action = root.getString("action");
			JSONObject data = root.getJSONObject("object");
			new JSONArray(root.getString("params"));
			Context context = helper.context;
			StrongsSearchFragment fragment = helper.fragment;
			JSONArray resourcesResult;
			switch (action.toUpperCase()) {
				case "SEARCH":
					fragment.query = data.getString("query");
					fragment.searchAlphabet = true;
					new Thread(new ActionRunnable(3, fragment, fragment.query, true)).start();
					resourcesResult = new JSONArray();
					resourcesResult.put(new JSONObject().put("query", fragment.query));
					// SEARCH records only queries longer than one character after trimming, so a
					// is searched but not saved; RELATED below saves any non-blank query.
					if (fragment.query.trim().length() > 1) {
						Resource.saveToDatabase(-1L, "search", resourcesResult, context);
					}
					break;
				case "RELATED":
					fragment.subtitle = data.getString("query");
					new Thread(new ActionTask(fragment, 23, fragment.subtitle)).start();
					resourcesResult = new JSONArray();
					resourcesResult.put(new JSONObject().put("query", fragment.subtitle));
					if (!fragment.subtitle.trim().isEmpty()) {
						Resource.saveToDatabase(-1L, "search", resourcesResult, context);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread: it loads the verses for the payload Passage into the fragment's
	 * BibleReader, then posts a BibleLoadTask to the UI. The reader's current chapter is first
	 * taken from the fragment's reader, or from its chapter when there is no reader; onlyChapter
	 * makes the chapter's value win.
	 */
	private void updateBibleView() {
		BibleFragment fragment = (BibleFragment) target;
		if (fragment.reader != null) {
			fragment.bibleHelper.currentChapter = (Chapter) fragment.reader.currentChapter;
		} else {
			if (fragment.chapter != null) {
				fragment.bibleHelper.currentChapter = fragment.chapter.chapter;
			}
		}
		if (fragment.onlyChapter) {
			if (fragment.chapter != null) {
				fragment.bibleHelper.currentChapter = fragment.chapter.chapter;
			}
		}
		BibleDatabase databaseHelper = new BibleDatabase(fragment.activity, 0);
		databaseHelper.open();
		String versionOrder = "";
		// The chapter key is set only for onlyChapter; the hasVerse check below replaces a key
		// that has no verses with 001.
		if (fragment.onlyChapter) {
			versionOrder = ((Chapter) fragment.bibleHelper.currentChapter).getChapterKey();
		}
		Passage passage = (Passage) payload;
		// A version that has not been downloaded is replaced on the passage itself by kjv, so the
		// fragment's chapter also takes kjv further down.
		if (!databaseHelper.isVersionDownloaded(passage.settings.name)) {
			BibleReader versions = fragment.bibleHelper;
			passage.settings = (AppSettings) ((ArrayList) versions.books).get(versions.indexOfVersion("kjv"));
		}
		String chapterKey = !databaseHelper.hasVerse(passage.settings.name, passage.book.abbreviation, versionOrder) ? "001" : versionOrder;
		BibleReader bibleFiles = fragment.bibleHelper;
		// loadVerses fills the fragment's reader object in place; the reassignment on the next
		// line keeps the same object.
		databaseHelper.loadVerses(bibleFiles, passage.settings.name, passage.book.abbreviation, chapterKey);
		fragment.bibleHelper = bibleFiles;
		databaseHelper.close();
		if (fragment.chapter != null) {
			fragment.chapter.settings = passage.settings;
			fragment.chapter.book = passage.book;
			fragment.chapter.chapter = passage.chapter;
		}
		// After this, reader and bibleHelper are the same object, so the next run takes the first
		// branch above.
		fragment.reader = fragment.bibleHelper;
		Activity activity = fragment.getActivity();
		// If the fragment is detached, getActivity returns null and the loaded verses are not
		// shown.
		if (activity != null) {
			activity.runOnUiThread(new BibleLoadTask(fragment, 3));
		}
	}

	/**
	 * Applies the launching intent's extras to the Bible page: a search extra runs a search, and
	 * each show flag opens its panel, in a fixed order. An intent with no extras returns before
	 * any script runs.
	 */
	private void handleActivityIntent() {
		Activity activity = (Activity) payload;
		PageLoadWebViewClient client = (PageLoadWebViewClient) target;
		Intent intent;
		boolean hasSearch;
		try {
			intent = activity.getIntent();
			BaseBundle extras = intent.getExtras();
			Objects.requireNonNull(extras);
			hasSearch = extras.containsKey("search");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		BibleFragment fragment = (BibleFragment) client.owner;
		try {
			if (hasSearch) {
				// A search extra of love with spaces around it runs triggerSearch with love after
				// the version select is set; an all-space value opens the search panel instead.
				String query = intent.getExtras().getString("search");
				Objects.requireNonNull(query);
				query = query.trim();
				if (!query.isEmpty()) {
					// keep quotes and backslashes inside the script's string literal
					String escaped = query.replace("\\", "\\\\").replace("'", "\\'");
					String js = "$('#BibleSearchVersions').val('" + fragment.version + "'); ";
					js = js + "triggerSearch('" + escaped + "');";
					fragment.runScript(js);
				} else {
					fragment.runScript("show('search');");
				}
			}
			// Each flag is checked by key presence alone, so a flag whose value is false still
			// opens its panel, and several flags open several panels one after another.
			if (Objects.requireNonNull(intent.getExtras()).containsKey("showAudio")) {
				fragment.runScript("show('audio');");
			}
			if (Objects.requireNonNull(intent.getExtras()).containsKey("showBookmarks")) {
				fragment.runScript("show('bookmarks');");
			}
			if (Objects.requireNonNull(intent.getExtras()).containsKey("showHighlights")) {
				fragment.runScript("show('highlights');");
			}
			if (Objects.requireNonNull(intent.getExtras()).containsKey("showVersions")) {
				fragment.runScript("show('versions');");
			}
			if (Objects.requireNonNull(intent.getExtras()).containsKey("showDetails")) {
				fragment.runScript("show('details');");
			}
			if (Objects.requireNonNull(intent.getExtras()).containsKey("showOptions")) {
				fragment.runScript("show('options');");
			}
			if (Objects.requireNonNull(intent.getExtras()).containsKey("showParallel")) {
				fragment.runScript("show('parallel');");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles messages from a Bible page bridge. Every message first records which WebView sent it
	 * in fragment.webViewName, which USERDATA_SAVE uses later. Searches start worker threads and
	 * record activity under fixed ids: -1 for Strong's, -3 for dictionary, -4 for commentary, and
	 * the place id for verse search. TTS actions drive fragment.tts.
	 */
	private void handleBibleAction() {
		final String params = (String) payload;
		// activityType stays bibleAudio unless ACTIVITIES_SAVE changes it, and
		// ACTIVITIES_BIBLE_AUDIO_SAVE relies on that starting value.
		String activityType = "bibleAudio";
		BibleJsBridge helper = (BibleJsBridge) target;
		BibleFragment fragment = helper.fragment;
		try {
			JSONObject root = new JSONObject(params);
			String action = root.getString("action");
			JSONObject data = root.getJSONObject("object");
			new JSONArray(root.getString("params"));
			fragment.webViewName = helper.mType;
			Activity activity = fragment.getActivity();
			Context context = helper.mContext;
			JSONArray activities;
			switch (action.toUpperCase()) {
				case "LOAD":
				case "CROSS_REFERENCES":
				case "TOGGLE_PARALLEL":
				case "BIBLE_NAVIGATION_COMPLETE": {
					// The reference is nested JSON strings: version, book, chapter and verse are
					// each parsed separately, and any missing part aborts the message.
					JSONObject object = new JSONObject(data.getString("reference"));
					JSONObject version = new JSONObject(object.getString("version"));
					JSONObject object2 = new JSONObject(object.getString("book"));
					JSONObject object3 = new JSONObject(object.getString("chapter"));
					JSONObject object4 = new JSONObject(object.getString("verse"));
					String verseId;
					String reference = "";
					// A verse with no _verseID uses 01001001 as verseId and leaves reference
					// empty, so the reference is rebuilt from the book name, chapter number and
					// verse number, such as John 3:16.
					try {
						verseId = object4.getString("_verseID");
						reference = verseId;
					} catch (Exception e) {
						verseId = "01001001";
					}
					if (reference.isEmpty()) {
						reference = object2.getString("name") + " " + object3.getString("number") + ":" + object4.getString("_number");
					}
					// LOAD hands the version id and the reference to loadChapter and returns,
					// skipping the parsing below.
					String step = action.toUpperCase();
					if (step.equals("LOAD")) {
						fragment.loadChapter(version.getString("id"), reference);
						return;
					}
					// TOGGLE_PARALLEL loads the second page only the first time, using the
					// fragment's pending script as its data, then switches its visibility: GONE
					// becomes VISIBLE, and any other state becomes GONE.
					if (step.equals("TOGGLE_PARALLEL")) {
						if (!fragment.parallelLoaded) {
							fragment.secondWebView.loadUrl("file:///android_asset/html/bible.html?languageCode="
									+ LanguageUtils.getLanguageCode(context) + "&languageDirection="
									+ LanguageUtils.getLanguageDirection(context) + "&data=" + fragment.pendingScript);
							fragment.parallelLoaded = true;
						}
						if (fragment.secondWebView.getVisibility() == View.GONE) {
							fragment.secondWebView.setVisibility(View.VISIBLE);
						} else {
							fragment.secondWebView.setVisibility(View.GONE);
						}
						return;
					}
					// CROSS_REFERENCES reads _verseID directly, so unlike LOAD it fails when the
					// verse has none.
					if (step.equals("CROSS_REFERENCES")) {
						fragment.crossReferenceVerseId = object4.getString("_verseID");
						fragment.crossReferenceVersionId = version.getString("id");
						String crossReferenceVerse = object4.getString("_verseID");
						new Thread(new LookupTask(fragment, crossReferenceVerse, 1)).start();
						return;
					}
					// Only BIBLE_NAVIGATION_COMPLETE reaches this point. A reference that does not
					// parse falls back to 01001001.
					fragment.chapter = fragment.reader.parseReference(reference);
					if (fragment.chapter == null) {
						fragment.chapter = fragment.reader.parseReference("01001001");
					}
					Passage passage = fragment.chapter;
					BibleReader reader = fragment.reader;
					// The passage's version is taken from the reader's list at the index of the
					// page's version id. An unknown id gives -1, the get throws, and the outer
					// catch handles it.
					passage.settings = (AppSettings) ((ArrayList) reader.books).get(reader.indexOfVersion(version.getString("id")));
					// The host is told about the new reference only when the context is a
					// BibleView; for other hosts the cast throws and is ignored.
					try {
						((BibleView) context).ref = verseId;
						((BibleView) context).version = version.getString("id");
						((BibleView) context).showDefaultReference();
					} catch (Exception e) {
						// the host screen is not a BibleView
					}
					break;
				}
				// Verse search always starts a VerseSearchTask, but only page 1 is recorded as a
				// search activity, so paging through results adds no further records.
				case "SEARCH": {
					fragment.searchVersionId = data.getString("versionID");
					fragment.searchQuery = data.getString("query");
					fragment.searchPage = data.getInt("page");
					int pageLimit = fragment.searchPageLimit = data.getInt("pageLimit");
					new Thread(new VerseSearchTask(fragment, fragment.searchQuery, fragment.searchVersionId, fragment.searchPage, pageLimit)).start();
					if (fragment.searchPage == 1) {
						JSONArray array = new JSONArray();
						JSONObject object = new JSONObject();
						object.put("resourceRef", fragment.searchQuery);
						object.put("resourceSubRef", fragment.searchVersionId);
						object.put("dateActivityStart", DateUtils.currentDateTime());
						object.put("dateActivityEnd", DateUtils.currentDateTime());
						array.put(object);
						Resource.saveToDatabase(fragment.placeId, "search", array, context);
					}
					break;
				}
				case "STRONGS_SEARCH": {
					fragment.searchQuery = data.getString("query");
					// Strong's searches are recorded every time, with an empty params field, under
					// id -1.
					new Thread(new ActionRunnable(fragment, 4, fragment.searchQuery)).start();
					JSONArray array = new JSONArray();
					JSONObject object = new JSONObject();
					object.put("query", fragment.searchQuery);
					object.put("params", "");
					object.put("dateActivityStart", DateUtils.currentDateTime());
					object.put("dateActivityEnd", DateUtils.currentDateTime());
					array.put(object);
					Resource.saveToDatabase(-1L, "search", array, context);
					break;
				}
				// The dictionary and commentary searches differ only in onlyTopic, the last
				// SearchQueryTask argument and the activity id. Both search only the user's
				// languages and order by Score DESC.
				case "DICTIONARY_SEARCH": {
					fragment.searchQuery = data.getString("query");
					fragment.searchVersionId = data.getString("versionID");
					fragment.searchQuery = data.getString("query");
					fragment.searchPage = data.getInt("page");
					fragment.searchPageLimit = data.getInt("pageLimit");
					JSONObject options = new JSONObject();
					options.put("query", fragment.searchQuery);
					options.put("versionID", fragment.searchVersionId);
					options.put("onlyUserLanguages", true);
					options.put("id", 0);
					options.put("onlyTopic", false);
					options.put("orderBy", "Score DESC");
					new Thread(new SearchQueryTask(fragment, options.toString(), fragment.searchPage, fragment.searchPageLimit, 1)).start();
					JSONArray array = new JSONArray();
					JSONObject object = new JSONObject();
					object.put("query", fragment.searchQuery);
					object.put("params", "");
					object.put("dateActivityStart", DateUtils.currentDateTime());
					object.put("dateActivityEnd", DateUtils.currentDateTime());
					array.put(object);
					Resource.saveToDatabase(-3L, "search", array, context);
					break;
				}
				case "COMMENTARY_SEARCH": {
					fragment.searchQuery = data.getString("query");
					fragment.searchVersionId = data.getString("versionID");
					fragment.searchQuery = data.getString("query");
					fragment.searchPage = data.getInt("page");
					fragment.searchPageLimit = data.getInt("pageLimit");
					JSONObject options = new JSONObject();
					options.put("query", fragment.searchQuery);
					options.put("versionID", fragment.searchVersionId);
					options.put("onlyUserLanguages", true);
					options.put("id", 0);
					options.put("orderBy", "Score DESC");
					new Thread(new SearchQueryTask(fragment, options.toString(), fragment.searchPage, fragment.searchPageLimit, 0)).start();
					JSONArray array = new JSONArray();
					JSONObject object = new JSONObject();
					object.put("query", fragment.searchQuery);
					object.put("params", "");
					object.put("dateActivityStart", DateUtils.currentDateTime());
					object.put("dateActivityEnd", DateUtils.currentDateTime());
					array.put(object);
					Resource.saveToDatabase(-4L, "search", array, context);
					break;
				}
				case "STRONGS_RELATED":
					// STRONGS_RELATED starts the lookup but records nothing.
					fragment.strongsQuery = data.getString("query");
					new Thread(new LookupTask(fragment, fragment.strongsQuery, 0)).start();
					break;
				case "COMPARE_VERSES": {
					String verseId = data.getString("verseID");
					String versionIds = data.getString("versionIDs");
					// COMPARE_VERSES passes both ids to a DispatchRunnable without parsing them.
					new Thread(new DispatchRunnable(fragment, verseId, versionIds, 1)).start();
					break;
				}
				// The content is offered to both kinds of host. Each cast that does not match
				// throws and is ignored, so only the matching screen acts on the content.
				case "NOTE_APPEND_CONTENT": {
					String content = data.getString("data");
					try {
						((BibleView) context).showReference(content);
						((BibleView) context).contentFrame.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// the host screen is not a BibleView
					}
					try {
						((ResourceView) context).showNotes(content);
					} catch (Exception e) {
						// the host screen is not a ResourceView
					}
					break;
				}
				case "USERDATA_SAVE": {
					// Messages from the second WebView are not stored, so only the main view's
					// user data is saved. The comparison ignores case.
					if (fragment.webViewName.equalsIgnoreCase("webView2")) {
						return;
					}
					JSONObject object = new JSONObject(data.getString("data"));
					BookmarkStore userData = new BookmarkStore(context);
					userData.resourceId = fragment.placeId;
					userData.note = object.toString();
					userData.save();
					break;
				}
				// Both activity saves take an array from the nested data JSON: places for
				// ACTIVITIES_SAVE, saved with the place type, and bibleAudio for the next case,
				// saved with the initial bibleAudio type.
				case "ACTIVITIES_SAVE":
					activities = new JSONObject(data.getString("data")).getJSONArray("places");
					activityType = "place";
					Resource.saveToDatabase(fragment.placeId, activityType, activities, context);
					break;
				case "ACTIVITIES_BIBLE_AUDIO_SAVE":
					activities = new JSONObject(data.getString("data")).getJSONArray("bibleAudio");
					Resource.saveToDatabase(fragment.placeId, activityType, activities, context);
					break;
				// Each toggle opens its own BibleDatabase and closes it afterwards. If
				// markToDownload throws, the close is skipped and the error goes to the outer
				// catch.
				case "MARK_TODOWNLOAD_BIBLE_VERSION": {
					String versionId = data.getString("id");
					BibleDatabase database = new BibleDatabase(context, 0);
					database.open();
					database.markToDownload(versionId, true);
					database.close();
					break;
				}
				case "UNMARK_TODOWNLOAD_BIBLE_VERSION": {
					String versionId = data.getString("id");
					BibleDatabase database = new BibleDatabase(context, 0);
					database.open();
					database.markToDownload(versionId, false);
					database.close();
					break;
				}
				case "PRINT_HTML": {
					String content = data.getString("content");
					// The page content is printed with the app's bible.css asset inlined in a
					// style block placed in front of it.
					FileUtils.printHtml(context, "<style typle='text/css'>" + FileUtils.readAsset(context, "styles/bible.css") + "</style>" + content);
					break;
				}
				case "SYNC":
					// SYNC needs the fragment to be attached; otherwise nothing starts.
					if (activity != null) {
						fragment.startActivity(new Intent(activity, Sync.class));
					}
					break;
				case "TTS_SETTINGS": {
					JSONObject object = new JSONObject(data.getString("data"));
					String languageTag = object.getString("languageTag");
					float pitch = BigDecimal.valueOf(object.getDouble("pitch")).floatValue();
					float speechRate = BigDecimal.valueOf(object.getDouble("speechRate")).floatValue();
					fragment.tts.configure(languageTag, pitch, speechRate);
					break;
				}
				case "TTS_PLAY": {
					JSONObject object = new JSONObject(data.getString("data"));
					JSONArray text = new JSONArray(object.getString("text"));
					boolean append = object.getBoolean("append");
					if (text.length() > 0) {
						fragment.tts.speak(text, append);
					}
					break;
				}
				case "TTS_PAUSE":
					fragment.tts.stop();
					break;
				case "TTS_STOP":
					fragment.tts.stop();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles messages from the dictionary search page. SEARCH rebuilds the stored options only
	 * when the message carries a query, so paging messages reuse the previous options with a new
	 * page. ALPHABET adds a letter to those options, and it stays there until a SEARCH with a
	 * query replaces them; it then fetches page 1 with a limit of 100000. STRONGS and RELATED
	 * start a DefinitionLoader.
	 */
	private void handleDictionaryAction() {
		final String sp = (String) payload;
		SearchJsBridge helper = (SearchJsBridge) target;
		try {
			JSONObject root = new JSONObject(sp);
			String action = root.getString("action");
			JSONObject data = root.getJSONObject("object");
			new JSONArray(root.getString("params"));
			Context context = helper.context;
			SearchFragment fragment = helper.fragment;
			JSONObject object;
			JSONArray resourcesResult;
			switch (action.toUpperCase()) {
				case "SEARCH":
					object = new JSONObject(data.getString("searchParams"));
					if (object.has("query")) {
						fragment.options = new JSONObject();
						fragment.searchQuery = object.getString("query");
						fragment.options.put("query", fragment.searchQuery);
						fragment.options.put("versionID", object.getLong("dictionaryVersionID"));
						// The page sends flags as numbers, and only -1 counts as true, so
						// onlyUserLanguages 0 or 1 both become false.
						fragment.options.put("onlyUserLanguages", object.getInt("onlyUserLanguages") == -1);
						fragment.options.put("onlyTopic", object.getInt("onlyTopic") == -1);
						fragment.options.put("orderBy", object.getString("orderBy"));
						fragment.options.put("id", object.getLong("dictionaryID"));
					}
					int page = object.getInt("page");
					int pageLimit = object.getInt("pageLimit");
					String searchString = fragment.options.toString();
					Thread t = new Thread(new SearchTask(fragment, false, searchString, page, pageLimit));
					t.start();
					resourcesResult = new JSONArray();
					resourcesResult.put(new JSONObject().put("query", fragment.searchQuery));
					// The recorded query is the stored one, so a paging message without a query
					// records the previous query again.
					if (!fragment.searchQuery.trim().isEmpty()) {
						Resource.saveToDatabase(-3L, "search", resourcesResult, context);
					}
					break;
				case "ALPHABET":
					String letter = data.getString("letter");
					new JSONObject();
					fragment.options.put("letter", letter);
					String alphabetString = fragment.options.toString();
					Thread t4 = new Thread(new SearchTask(fragment, true, alphabetString, 1, 100000));
					t4.start();
					new JSONArray().put(new JSONObject().put("query", letter));
					break;
				case "STRONGS":
					fragment.strongsQuery = data.getString("query");
					Thread t2 = new Thread(new DefinitionLoader(fragment, fragment.strongsQuery, 0));
					t2.start();
					resourcesResult = new JSONArray();
					resourcesResult.put(new JSONObject().put("query", fragment.strongsQuery));
					if (!fragment.strongsQuery.trim().isEmpty()) {
						Resource.saveToDatabase(-1L, "search", resourcesResult, context);
					}
					break;
				case "RELATED":
					fragment.strongsQuery = data.getString("query");
					Thread t3 = new Thread(new DefinitionLoader(fragment, fragment.strongsQuery, 1));
					t3.start();
					resourcesResult = new JSONArray();
					resourcesResult.put(new JSONObject().put("query", fragment.strongsQuery));
					if (!fragment.strongsQuery.trim().isEmpty()) {
						Resource.saveToDatabase(-1L, "search", resourcesResult, context);
					}
					break;
				case "TODOWNLOAD_BIBLE_DICTIONARY_VERSION":
					// These cases cast the context to BibleDictionary; on another host the cast
					// throws and the outer catch drops the message.
					long toDownloadID = data.getLong("id");
					((BibleDictionary) context).markForDownload(toDownloadID, true);
					break;
				case "UNMARK_TODOWNLOAD_BIBLE_DICTIONARY_VERSION":
					long toUndownloadID = data.getLong("id");
					((BibleDictionary) context).markForDownload(toUndownloadID, false);
					break;
				case "SYNC":
					BibleDictionary dictionary = (BibleDictionary) context;
					dictionary.startActivity(new Intent(dictionary, Sync.class));
					break;
				case "BIBLE_REFERENCE":
					BibleDictionary referenceHost = (BibleDictionary) context;
					String referenceID = data.getString("verseID");
					Intent bibleIntent = new Intent(referenceHost, BibleView.class);
					bibleIntent.putExtra("ref", referenceID);
					referenceHost.startActivity(bibleIntent);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commentary counterpart of the dictionary handler. The reference, download-mark and sync
	 * actions act on the Commentary host. SEARCH rebuilds the search parameters only when a query
	 * is present, runs a DatabaseTask and records non-blank queries under id -4. Its flags also
	 * treat only -1 as true.
	 */
	private void handleCommentaryAction() {
		final String params = (String) payload;
		CommentaryJsBridge helper = (CommentaryJsBridge) target;
		try {
			JSONObject root = new JSONObject(params);
			String action = root.getString("action");
			JSONObject data = root.getJSONObject("object");
			new JSONArray(root.getString("params"));
			Context context = helper.context;
			JSONObject object;
			CommentarySearchFragment fragment;
			JSONArray resourcesResult;
			switch (action.toUpperCase()) {
				case "BIBLE_REFERENCE":
					// The verse id goes to BibleView as the ref extra, in the same way as in the
					// dictionary handler.
					Commentary referenceHost = (Commentary) context;
					String referenceID = data.getString("verseID");
					Intent bibleIntent = new Intent(referenceHost, BibleView.class);
					bibleIntent.putExtra("ref", referenceID);
					referenceHost.startActivity(bibleIntent);
					break;
				case "TODOWNLOAD_COMMENTARY_VERSION":
					long toDownloadID = data.getLong("id");
					((Commentary) context).setToDownload(toDownloadID, true);
					break;
				case "UNMARK_TODOWNLOAD_COMMENTARY_VERSION":
					long toUndownloadID = data.getLong("id");
					((Commentary) context).setToDownload(toUndownloadID, false);
					break;
				case "SYNC":
					Commentary commentary = (Commentary) context;
					commentary.startActivity(new Intent(commentary, Sync.class));
					break;
				case "SEARCH":
					object = new JSONObject(data.getString("searchParams"));
					// Only the SEARCH path reads the fragment, from the bridge's owner.
					fragment = helper.owner;
					if (object.has("query")) {
						fragment.searchParams = new JSONObject();
						fragment.searchQuery = object.getString("query");
						fragment.searchParams.put("query", fragment.searchQuery);
						fragment.searchParams.put("versionID", object.getLong("commentaryVersionID"));
						fragment.searchParams.put("onlyUserLanguages", object.getInt("onlyUserLanguages") == -1);
						fragment.searchParams.put("orderBy", object.getString("orderBy"));
						fragment.searchParams.put("id", object.getLong("commentaryID"));
					}
					int page = object.getInt("page");
					int pageLimit = object.getInt("pageLimit");
					String searchString = fragment.searchParams.toString();
					Thread t = new Thread(new DatabaseTask(fragment, searchString, page, pageLimit, 0));
					t.start();
					resourcesResult = new JSONArray();
					resourcesResult.put(new JSONObject().put("query", fragment.searchQuery));
					if (!fragment.searchQuery.trim().isEmpty()) {
						Resource.saveToDatabase(-4L, "search", resourcesResult, context);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles messages from an ebook page, and also every kind that run() does not match. Bible
	 * references open in the host's Bible tab and passages are shown as a message. User data,
	 * activities and searches are saved under the ebook's resource id, and an unknown action name
	 * is shown as a message while the fragment is attached.
	 */
	private void handleEbookAction() {
		final String params = (String) payload;
		EbookJsBridge helper = (EbookJsBridge) target;
		EbookFragment fragment = helper.fragment;
		try {
			JSONObject root = new JSONObject(params);
			String action = root.getString("action");
			JSONObject data = root.getJSONObject("object");
			new JSONArray(root.getString("params"));
			Activity activity = fragment.getActivity();
			Context context = helper.context;
			switch (action.toUpperCase()) {
				case "BIBLE_REF": {
					String verseId = data.getJSONObject("data").getJSONObject("bibleReference")
							.getJSONObject("verse").getString("_verseID");
					if (activity != null) {
						// The host is recognised by its class name relative to the app package, so
						// only PlanAction and ResourceView react; each one shows the verse and
						// switches to its Bible tab.
						if (activity.getLocalClassName().equals("activities.PlanAction")) {
							((PlanAction) activity).showReading(verseId);
							((PlanAction) activity).switchTab("bible");
						}
						if (activity.getLocalClassName().equals("activities.ResourceView")) {
							((ResourceView) activity).showPassage(verseId);
							((ResourceView) activity).selectTab("bible");
						}
					}
					break;
				}
				case "BIBLE_PASSAGE": {
					// These fields are read only so that a message missing any of them, or with a
					// non-numeric chapter, is dropped before anything is shown.
					data.getString("ref");
					data.getString("translation");
					data.getString("book");
					Integer.parseInt(data.getString("chapter"));
					JSONArray verses = data.getJSONArray("verses");
					StringBuilder builder = new StringBuilder();
					// Each verse adds its number, a line separator and its text, with nothing
					// between one verse and the next; verses 16 and 17 give 16, a newline, the
					// first text, and then 17 directly after it.
					for (int i = 0; i < verses.length(); i++) {
						JSONObject verse = verses.getJSONObject(i);
						String number = verse.getString("verse");
						String text = verse.getString("text");
						builder.append(number);
						builder.append(System.lineSeparator());
						builder.append(text);
					}
					if (activity != null) {
						LanguageUtils.showMessage(fragment.getActivity(), builder.toString());
					}
					break;
				}
				// UPDATE_USERDATA and USERDATA_SAVE are handled alike, as are INSERT-ACTIVITIES
				// and ACTIVITIES_SAVE.
				case "UPDATE_USERDATA":
				case "USERDATA_SAVE": {
					JSONObject object = new JSONObject(data.getString("data"));
					BookmarkStore userData = new BookmarkStore(context);
					userData.resourceId = fragment.resource.resourceId;
					userData.note = object.toString();
					userData.save();
					break;
				}
				case "INSERT-ACTIVITIES":
				case "ACTIVITIES_SAVE": {
					JSONArray places = new JSONObject(data.getString("data")).getJSONArray("places");
					Resource.saveToDatabase(fragment.resource.resourceId, "place", places, context);
					break;
				}
				// SEARCH only records the query as an activity of this resource; no search is
				// started here.
				case "SEARCH": {
					String query = data.getString("query");
					JSONArray array = new JSONArray();
					JSONObject object = new JSONObject();
					object.put("resourceRef", query);
					object.put("resourceSubRef", "");
					object.put("dateActivityStart", DateUtils.currentDateTime());
					object.put("dateActivityEnd", DateUtils.currentDateTime());
					array.put(object);
					Resource.saveToDatabase(fragment.resource.resourceId, "search", array, context);
					break;
				}
				case "TTS_SETTINGS": {
					JSONObject object = new JSONObject(data.getString("data"));
					String languageTag = object.getString("languageTag");
					float pitch = BigDecimal.valueOf(object.getDouble("pitch")).floatValue();
					float speechRate = BigDecimal.valueOf(object.getDouble("speechRate")).floatValue();
					fragment.tts.configure(languageTag, pitch, speechRate);
					break;
				}
				case "TTS_PLAY": {
					JSONObject object = new JSONObject(data.getString("data"));
					JSONArray text = new JSONArray(object.getString("text"));
					boolean append = object.getBoolean("append");
					if (text.length() > 0) {
						fragment.tts.speak(text, append);
					}
					break;
				}
				case "TTS_PAUSE":
					fragment.tts.stop();
					break;
				case "TTS_STOP":
					fragment.tts.stop();
					break;
				// Any other action name is shown to the user as a message.
				default:
					if (activity != null) {
						LanguageUtils.showMessage(activity, action);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kind 23 work, started on its own thread by the lexicon RELATED action. It opens a
	 * BibleReaderFragment, stores the related entries for the payload query on the fragment and
	 * closes it, then posts a BibleDataRunnable to the UI if the fragment is still attached. The
	 * entries are assigned before the post, so the UI step sees them.
	 */
	private void loadSearchResults() {
		StrongsSearchFragment fragment = (StrongsSearchFragment) target;
		BibleReaderFragment db = new BibleReaderFragment(fragment.activity, 0);
		db.open();
		fragment.entries = db.findRelatedStrongs((String) payload);
		db.close();
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new BibleDataRunnable(fragment, 1));
		}
	}

}
