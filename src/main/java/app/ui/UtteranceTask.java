package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.PageLoadWebViewClient;
import app.listeners.UtteranceListener;

/// <summary>
///   Reports a text-to-speech utterance event of the Bible fragment to the javascript
///   application: case 0 an error (also switching the speech state to a locale error),
///   case 1 the end and any other case the start of the utterance.
/// </summary>
public final class UtteranceTask implements Runnable
{
	public final int opCode;
	public final UtteranceListener webView;
	public final String utteranceId;

	public UtteranceTask(UtteranceListener webView, String successUtteranceId, int opCode)
	{ this.opCode = opCode;
		this.webView = webView; this.utteranceId = successUtteranceId; }

	@Override
	public void run()
	{ switch (this.opCode)
	{ case 0:
	{ PageLoadWebViewClient piece = ((PageLoadWebViewClient) this.webView.client);
		if (!((BibleFragment) piece.owner).tts.status.equals("STATUS_IDLE"))
		{ JSONObject tts = ((BibleFragment) piece.owner).tts.utteranceJson(this.utteranceId);
			((BibleFragment) piece.owner).runScript("androidToJs(JSON.stringify({action:\"UTTERANCE_ERROR\",data:" + tts.toString() + "}));");
		}
		if (!((BibleFragment) piece.owner).tts.status.equals("LOCALE_ERROR"))
		{ ((BibleFragment) piece.owner).tts.stop(); try
		{ ((BibleFragment) piece.owner).tts.setStatus("LOCALE_ERROR"); // report the locale error to the javascript app once
			JSONObject call = new JSONObject(); call.put("languageTag", ((BibleFragment) piece.owner).tts.languageTag);
			((BibleFragment) piece.owner).runScript("androidToJs(JSON.stringify({action:\"LOCALE_ERROR\",data:" + call + "}));");
		} catch (JSONException exception) { exception.printStackTrace(); }
		}
		return;
	}
		case 1:
		{ PageLoadWebViewClient piece = ((PageLoadWebViewClient) this.webView.client);
			JSONObject tts = ((BibleFragment) piece.owner).tts.utteranceJson(this.utteranceId);
			((BibleFragment) piece.owner).runScript("androidToJs(JSON.stringify({action:\"UTTERANCE_END\",data:" + tts.toString() + "}));");
			return;
		}
		default:
		{ PageLoadWebViewClient piece = ((PageLoadWebViewClient) this.webView.client);
			JSONObject tts = ((BibleFragment) piece.owner).tts.utteranceJson(this.utteranceId);
			((BibleFragment) piece.owner).runScript("androidToJs(JSON.stringify({action:\"UTTERANCE_START\",data:" + tts.toString() + "}));");
		}
	}
	}
}
