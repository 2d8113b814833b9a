/*
 * Serves as the WebViewClient for the portal and many content fragments. The integer kind chooses
 * the branch in every callback and fixes the runtime type that owner is cast to, so a kind paired
 * with the wrong owner fails with ClassCastException. When a page finishes loading, most branches
 * hide the owner's progress bar and create the owner's NarratorTts once, giving TtsInitListener a
 * per-owner tag and this client. The book branch also builds and runs a script that wires styles,
 * jQuery, TTS and Bible-reference support into the page. Request interception restricts local file
 * reads for kind 5 only, and link overriding acts only for kind 0.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.async.ActionTask;
import app.model.AppConfig;
import app.model.NarratorTts;
import app.model.TocEntry;
import app.model.TocParser;
import app.ui.BibleFragment;
import app.ui.BookFragment;
import app.ui.EbookFragment;
import app.ui.MediaGalleryFragment;
import app.ui.PdfViewerFragment;
import app.ui.ResourcesFragment;
import app.ui.SearchFragment;
import app.ui.CommentarySearchFragment;
import app.ui.SermonDetailFragment;
import app.ui.StrongsSearchFragment;
import app.ui.TestsFragment;

import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import net.quavivo.learnstudy.activities.Portal;

public final class PageLoadWebViewClient extends WebViewClient {
    /**
     * Branch selector: 0 to 10 name specific owner types in onPageFinished, and any other value is
     * handled as a TestsFragment.
     */
    public final int kind;
    /**
     * The screen this client reports to; every branch casts it without a check, so its type must
     * match kind.
     */
    public final Object owner;

    public PageLoadWebViewClient(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    /**
     * Branches that create a NarratorTts do so only while the owner's field is null, so later page
     * loads reuse the engine already built.
     */
    @Override
    public final void onPageFinished(WebView webView, String str) {
        switch (this.kind) {
            // Portal home page: only its loading bar is hidden.
            case 0:
                super.onPageFinished(webView, str);
                ((Portal) this.owner).loadingBar.setVisibility(View.GONE);
                return;
            case 1:
                super.onPageFinished(webView, str);
                ((SearchFragment) this.owner).progressBar.setVisibility(View.GONE);
                return;
            case 2:
                super.onPageFinished(webView, str);
                ((StrongsSearchFragment) this.owner).progressBar.setVisibility(View.GONE);
                return;
            // Bible reader: besides hiding the bar, schedules ActionTask action 26 for the host
            // activity one second later; the no-argument Handler binds to the calling thread's
            // looper, and WebViewClient callbacks run on the UI thread. A detached fragment (null
            // activity) skips the delayed task but still gets its TTS engine.
            case 3:
                super.onPageFinished(webView, str);
                BibleFragment bibleFragment = (BibleFragment) this.owner;
                bibleFragment.progressBar.setVisibility(View.GONE);
                Activity activity = bibleFragment.getActivity();
                if (activity != null) {
                    new Handler().postDelayed(new ActionTask(this, 26, activity), 1000L);
                }
                if (bibleFragment.tts == null) {
                    bibleFragment.tts = new NarratorTts(bibleFragment.activity, new TtsInitListener(2, this));
                    return;
                }
                return;
            case 4:
                super.onPageFinished(webView, str);
                ((CommentarySearchFragment) this.owner).progressBar.setVisibility(View.GONE);
                return;
            // The e-book branch only creates the TTS engine; no progress bar is hidden here.
            case 5:
                super.onPageFinished(webView, str);
                EbookFragment ebookFragment = (EbookFragment) this.owner;
                if (ebookFragment.tts == null) {
                    ebookFragment.tts = new NarratorTts(ebookFragment.activity, new TtsInitListener(3, this));
                    return;
                }
                return;
            case 6:
                super.onPageFinished(webView, str);
                BookFragment bookFragment = (BookFragment) this.owner;
                // Its first parsed TOC entry supplies an optional scroll target below.
                TocParser tocParser = bookFragment.contentBuilder;
                // Filled from the text after the first '#' in the resource's notes, or left empty.
                String anchor = "";
                String clickBlocker = "";
                // Any exception while inspecting the host activity leaves clickBlocker empty, so
                // links stay active.
                try {
                    Activity hostActivity = bookFragment.getActivity();
                    // Links are disabled while the book is shown inside a plan action
                    if (hostActivity != null && hostActivity.getLocalClassName().equals("activities.PlanAction")) {
                        // After a 1500 ms delay, cancels the default action of every anchor
                        // present at that moment, so tapping a link no longer navigates.
                        clickBlocker = "setTimeout(function(){$('a').click(function(e){\ne.preventDefault();\n});},1500);";
                    }
                } catch (Exception ignored) {
                }
                // The serialized version list is inlined as the JavaScript literal bibleVersions
                // in the script below.
                String versions = bookFragment.versionsJson.toString();
                // Adds ebook.css and tts.css and loads jquery.min.js, whose onload calls
                // jqueryLoadedInternal. Loads class_tts.min.js, whose onload defines androidToJs
                // (turning native TTS messages into DOM events), creates window.tts, shows its
                // control after 3 s and forwards play, stop, pause and settings events through
                // jsToAndroid to AndroidFunction.passObject. Then defines bibleVersions,
                // showBiblePassage and bibleFunctionality, which highlights Bible references once
                // class_bible.min.js loads. The tail opens jqueryLoadedInternal and its ready
                // callback without closing them, so text appended until the closing step runs
                // inside that callback.
                String script = StringUtils.concat(StringUtils.concat("var stylesheet = document.createElement('link');\nstylesheet.href = 'file:///android_asset/styles/ebook.css';\nstylesheet.setAttribute('type','text/css');\nstylesheet.setAttribute('rel','stylesheet');\ndocument.getElementsByTagName('head')[0].appendChild(stylesheet);stylesheet = document.createElement('link');\nstylesheet.href = 'file:///android_asset/styles/tts.css';\nstylesheet.setAttribute('type','text/css');\nstylesheet.setAttribute('rel','stylesheet');\ndocument.getElementsByTagName('head')[0].appendChild(stylesheet);var script = document.createElement('script');\nscript.src = 'file:///android_asset/javascript/jquery.min.js';\nscript.setAttribute('android', 'true');\nscript.onload = function() {\njqueryLoadedInternal();\n};\ndocument.getElementsByTagName('head')[0].appendChild(script);script = document.createElement('script');\nscript.src = 'file:///android_asset/javascript/class_tts.min.js';\nscript.setAttribute('android', 'true');\nscript.onload = function() {\n       window[\"androidToJs\"] = function(data){\n            let obj = JSON.parse(data);\n            switch(obj.action){\n                case TTS.TTS_AVAILABLE:\n                    document.dispatchEvent(new CustomEvent(TTS.TTS_AVAILABLE, {\n                        detail: obj.data\n                    }));\n                break;\n                case TTS.TTS_UNAVAILABLE:\n                    document.dispatchEvent(new CustomEvent(TTS.TTS_UNAVAILABLE, {\n                        detail: obj.data\n                    }));\n                break;\n                case TTS.UTTERANCE_START:\n                    document.dispatchEvent(new CustomEvent(TTS.UTTERANCE_START, {\n                        detail: obj.data\n                    }));\n                break;\n                case TTS.UTTERANCE_END:\n                    document.dispatchEvent(new CustomEvent(TTS.UTTERANCE_END, {\n                        detail: obj.data\n                    }));\n                break;\n                case TTS.UTTERANCE_ERROR:\n                    document.dispatchEvent(new CustomEvent(TTS.UTTERANCE_ERROR, {\n                        detail: obj.data\n                    }));\n                break;" + "                case TTS.LOCALE_ERROR:\n                    document.dispatchEvent(new CustomEvent(TTS.LOCALE_ERROR, {\n                        detail: obj.data\n                    }));\n                break;            }        };   window.tts = new TTS();   window.tts.loaded = true;\n   setTimeout(function(){window.tts.displayControl(window.tts.buildControl(TTS.CONTROL_MAIN, TTS.SOURCE_EBOOK_PLAN));},3000);\n   document.addEventListener(TTS.TTS_PLAY, function(e) {\n        let data = e.detail;\n        jsToAndroid({action:TTS.TTS_PLAY,object:{data:data},params:[]});\n    }, false);\n   document.addEventListener(TTS.TTS_STOP, function(e) {\n        let data = e.detail;\n        jsToAndroid({action:TTS.TTS_STOP,object:{data: data},params:[]});\n    }, false);\n" + "    document.addEventListener(TTS.TTS_PAUSE, function(e) {\n        let data = e.detail;\n        jsToAndroid({action:TTS.TTS_PAUSE,object:{data: data},params:[]});\n    }, false);\n    document.addEventListener(TTS.TTS_SETTINGS, function(e) {\n        let data = e.detail;\n        jsToAndroid({action:TTS.TTS_SETTINGS,object:{data: data},params:[]});\n    }, false);};\ndocument.getElementsByTagName('head')[0].appendChild(script);var bibleVersions = " + versions + ";var bibleFunctions = document.createElement('script');\n    bibleFunctions.type = 'text/javascript';\n    var bibleFunctionsCode = `function showBiblePassage(ref,element,translation){\n    let bibleReference = BibleReference.format(ref);\n    bibleReference.version = new BibleReference({versionID: Bible.DEFAULT_VERSION_ID}).version;\n    jsToAndroid({action:\"bible_ref\",object:{data:{bibleReference: bibleReference, ref: bibleReference.reference(\"long\"), refOrig: ref}},params:[]});\n}\nfunction jsToAndroid(obj){\n    try{\n        let data = JSON.stringify(obj);\n        AndroidFunction.passObject(data);\n    }catch(e){console.log(e)}\n}`;\ntry {\n   bibleFunctions.appendChild(document.createTextNode(bibleFunctionsCode));\n   document.body.appendChild(bibleFunctions);\n} catch (e){\n   bibleFunctions.text = bibleFunctionsCode;\n   document.body.appendChild(bibleFunctions);\n}function bibleFunctionality(){var script = document.createElement('script');\nscript.src = 'file:///android_asset/javascript/class_bible.min.js';\nscript.setAttribute('android', 'true');\nscript.onload = function() {\n$().ready(function(){\n" + "let newHTML = $(\"body\").html();\nnewHTML = BibleReference.highlightBibleRefs(newHTML,null,null,true,false,bibleVersions);\n$(\"body\").html(newHTML);});};\ndocument.getElementsByTagName('head')[0].appendChild(script);}", "function jqueryLoadedInternal(){$().ready(function(){\n"), "bibleFunctionality();\n");
                // Scrolls to the first TOC entry's element inside the ready callback; an empty
                // entry list or an empty fragment skips this step.
                if (tocParser.entries.size() > 0 && !((TocEntry) tocParser.entries.get(0)).fragment.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(script);
                    builder.append("window.scrollTo(0, document.getElementById('");
                    script = builder.append(((TocEntry) tocParser.entries.get(0)).fragment).append("').offsetTop);").toString();
                }
                // Also inside the ready callback: hides every image that has not finished loading
                // or has zero natural width.
                String imageScript = StringUtils.concat(script, "$('img').each(function() {\n   if (!this.complete || typeof this.naturalWidth == 'undefined' || this.naturalWidth == 0) {\n       $(this).hide();\n   }\n});");
                if (!clickBlocker.isEmpty()) {
                    imageScript = StringUtils.concat(imageScript, clickBlocker);
                }
                // Closes the ready callback and jqueryLoadedInternal, so the image hiding, TOC
                // scroll and click blocker run only after jQuery has loaded and the document is
                // ready.
                String fullScript = StringUtils.concat(imageScript, "})};");
                String url = bookFragment.resource.notes;
                // Example: notes 'book/index.html#ch3' gives anchor 'ch3'; only the first '#'
                // splits, so 'a#b#c' gives 'b#c'.
                if (url.contains("#")) {
                    anchor = url.substring(url.indexOf("#") + 1, url.length());
                }
                if (!anchor.isEmpty()) {
                    // This scroll is appended after jqueryLoadedInternal is closed, so it runs as
                    // soon as the injected script is evaluated, not after jQuery loads.
                    StringBuilder scrollBuilder = new StringBuilder();
                    scrollBuilder.append(fullScript);
                    scrollBuilder.append("window.scrollTo(0, document.getElementById('");
                    String currentUrl = bookFragment.resource.notes;
                    if (currentUrl.contains("#")) {
                        anchor = currentUrl.substring(currentUrl.indexOf("#") + 1, currentUrl.length());
                    }
                    fullScript = scrollBuilder.append(anchor).append("').offsetTop);").toString();
                }
                BookFragment.runJavascript(bookFragment, fullScript);
                if (bookFragment.tts == null) {
                    bookFragment.tts = new NarratorTts(bookFragment.activity, new TtsInitListener(4, this));
                    return;
                }
                return;
            case 7:
                super.onPageFinished(webView, str);
                ((MediaGalleryFragment) this.owner).progressBar.setVisibility(View.GONE);
                return;
            // PDF viewer: streams the PDF into the page only on the first finished load.
            // webSetupDone is set only after streaming returns. If streaming throws, the flag
            // stays false, the next finished load retries, and the loading bar and message stay
            // visible because the catch skips hiding them.
            case 8:
                PdfViewerFragment pdfViewerFragment = (PdfViewerFragment) this.owner;
                super.onPageFinished(webView, str);
                try {
                    if (!pdfViewerFragment.webSetupDone) {
                        PdfViewerFragment.streamPdfToWebView(pdfViewerFragment);
                        pdfViewerFragment.webSetupDone = true;
                    }
                    if (pdfViewerFragment.tts == null) {
                        pdfViewerFragment.tts = new NarratorTts(pdfViewerFragment.activity, new TtsInitListener(5, this));
                    }
                    pdfViewerFragment.loadingBar.setVisibility(View.GONE);
                    pdfViewerFragment.messageView.setVisibility(View.GONE);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 9:
                super.onPageFinished(webView, str);
                ((ResourcesFragment) this.owner).progressBar.setVisibility(View.GONE);
                return;
            // Sermon detail keeps its engine in a field named speech rather than tts; its
            // TtsInitListener tag is 6.
            case 10:
                super.onPageFinished(webView, str);
                SermonDetailFragment sermonDetailFragment = (SermonDetailFragment) this.owner;
                sermonDetailFragment.progressBar.setVisibility(View.GONE);
                if (sermonDetailFragment.speech == null) {
                    sermonDetailFragment.speech = new NarratorTts(sermonDetailFragment.activity, new TtsInitListener(6, this));
                    return;
                }
                return;
            // Every kind outside 0 to 10 lands here and is cast to TestsFragment.
            default:
                super.onPageFinished(webView, str);
                TestsFragment testsFragment = (TestsFragment) this.owner;
                testsFragment.progressBar.setVisibility(View.GONE);
                if (testsFragment.tts == null) {
                    testsFragment.tts = new NarratorTts(testsFragment.activity, new TtsInitListener(7, this));
                    return;
                }
                return;
        }
    }

    /**
     * Only kind 5 file: URLs are filtered. getCanonicalPath resolves '..' segments and symbolic
     * links, so a request for unzipDir/../other/page.html is judged as other/page.html and
     * refused. The unzip directory is compared with a trailing separator, so a sibling such as
     * book10 does not pass as a child of book1. Permitted requests fall through to the superclass
     * and load normally. Refused paths and canonicalization failures get an empty text/plain
     * response.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // The e-book page may read the app's assets and its book's folder, no other local file.
        if (kind == 5 && "file".equals(webResourceRequest.getUrl().getScheme())) {
            try {
                String path = new File(webResourceRequest.getUrl().getPath()).getCanonicalPath();
                if (path.startsWith("/android_asset/") || path.startsWith(new File(((EbookFragment) owner).resource.getUnzipPath()).getCanonicalPath() + File.separator)) {
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    /**
     * Only the portal page (kind 0) is handled here. Returning true keeps the WebView from loading
     * the URL, so every non-file URL is held back. File URLs load in place unless they carry an
     * in-app link marker.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        boolean override;
        switch (this.kind) {
            case 0:
                String url = webResourceRequest.getUrl().toString();
                override = !url.startsWith("file://");
                try {
                    // Decoding first means percent-encoded markers are still recognised.
                    String decoded = URLDecoder.decode(url, "UTF-8");
                    // In-app links carry their target between "!#lg-" and "#!"
                    if (decoded.contains("!#lg-") && decoded.contains("#!")) {
                        // Example: '...!#lg-plan-x-42#!' yields 'plan-x-42', split into plan, x
                        // and 42. The first and third parts go to AppConfig.openScreen, whose
                        // result decides whether the WebView loads the URL. Fewer than three
                        // parts, or a '#!' before the marker, throws and is caught below.
                        String[] parts = decoded.substring(decoded.indexOf("!#lg-") + 5, decoded.indexOf("#!")).split("-");
                        String firstPart = parts[0];
                        String secondPart = parts[1];
                        String thirdPart = parts[2];
                        return AppConfig.openScreen(((Portal) this.owner).activity, firstPart, thirdPart);
                    } else if (!decoded.startsWith("file://")) {
                        ((Portal) this.owner).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        // External links open through an ACTION_VIEW intent built from the
                        // undecoded URL, and true keeps them out of the WebView.
                        return override;
                    }
                    return override;
                } catch (Exception e) {
                    // Decoding, marker parsing or launch failures fall back to the scheme-based
                    // result: true for non-file URLs, false for file URLs.
                    e.printStackTrace();
                    return override;
                }
            default:
                // Other kinds keep the WebView's default link handling.
                override = super.shouldOverrideUrlLoading(webView, webResourceRequest);
                return override;
        }
    }
}
