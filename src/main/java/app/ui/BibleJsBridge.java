package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;

/// <summary>
///   The JavaScript interface through which the javascript application passes objects
///   to the Bible fragment; each object is handed to an ActionTask on the fragment's handler.
/// </summary>
public final class BibleJsBridge
{
	public final BibleFragment fragment;
	public final Context mContext;
	public final String mType;

	/** Instantiate the interface and set the context. */
	public BibleJsBridge (BibleFragment fragment, Context c, String type) {
		this.fragment = fragment; mContext = c; mType = type;
	}

	@JavascriptInterface
	public void passObject(String object) { fragment.handler.post(new ActionTask(this, 27, object)); }
}
