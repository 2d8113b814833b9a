/*
 * Turns the results of a finished commentary, verse or dictionary search, which the fragment
 * holds, into a JSON message and hands it to the fragment's script runner as an androidToJs call.
 * The entry type code picks which fragment list is read and which action name is sent. Each branch
 * builds one JSON item per result, wraps the items with paging figures from the fragment, then
 * adds an envelope with the owner tag and query. The three branches share this layout and differ
 * only in the item fields, the envelope fields and the action name.
 */
package app.ui;

import app.model.CommentaryEntry;
import app.model.Passage;
import app.model.Publication;
import app.model.Verse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/// <summary>
///   The runnable posted once a commentary, verse or dictionary search is complete.
///   Builds a JSON object with the found entries as the data payload and sends it
///   to the javascript application.
/// </summary>
public final class JsonResultTask implements Runnable
{
	/**
	 * Code 0 reads commentaries, code 1 reads highlights, and any other value falls to the
	 * dictionary branch.
	 */
	public final int entryTypeCode;
	public final BibleFragment fragment;
	/**
	 * The match count across all pages, not the size of the current list; the page count is
	 * derived from it.
	 */
	public final long TotalResults;

	public JsonResultTask
		(BibleFragment fragment, long TotalResults, int entryTypeCode)
	{ this.entryTypeCode = entryTypeCode;
		this.fragment = fragment; this.TotalResults = TotalResults; }

	@Override
	public final void run()
	{
		JSONObject jsonSearchData = new JSONObject();
		switch (this.entryTypeCode)
		{ case 0: // commentaries...
			{ JSONArray jsonObjectsList = new JSONArray();
				// A null list still sends a message, with an empty Data array and the paging
				// figures.
				if (fragment.commentaries != null) for (CommentaryEntry result : fragment.commentaries)
				{ JSONObject jsonSearchItem = new JSONObject();
					// The item is added to the array only after its last put, so a JSONException
					// drops just that one item.
					try
					{ jsonSearchItem.put("ID", 0L);
						jsonSearchItem.put("CommentaryText", result.text);
						jsonSearchItem.put("StartVerseID", result.startVerseId);
						jsonSearchItem.put("EndVerseID", result.endVerseId);
						jsonSearchItem.put("LanguageCode", result.languageCode);
						// Fixed to "en-GB" whatever the entry's own language code is.
						jsonSearchItem.put("LanguageCodeFull", "en-GB");
						jsonSearchItem.put("LanguageDirection", result.languageDirection);
						jsonSearchItem.put("Version", "");
						jsonSearchItem.put("VersionID", result.versionId);
						jsonObjectsList.put(jsonSearchItem);
					}
					catch (JSONException exception) { exception.printStackTrace(); }
				}
				// Rounds up. For example, 45 results with a limit of 20 gives 2.25, so 3 pages,
				// and 0 results gives 0 pages. With a limit of 0 the double division yields
				// infinity, or NaN for 0/0, which the int cast turns into Integer.MAX_VALUE or 0.
				int PageCount = (int) Math.ceil(((double) TotalResults) / ((double) fragment.searchPageLimit));
				try { jsonSearchData.put("TotalResults", TotalResults)
					; jsonSearchData.put("PageCount", PageCount); jsonSearchData.put("MaxLimit", fragment.searchPageLimit)
					; jsonSearchData.put("Page", fragment.searchPage); jsonSearchData.put("Data", jsonObjectsList); }
				catch (JSONException exception) { exception.printStackTrace(); }
				// Each envelope carries the owner tag and the query the search ran with. Only the
				// verse branch adds resource, version and functionality fields.
				JSONObject jsonSearchObject = new JSONObject();
				try { jsonSearchObject.put("owner", "android"); jsonSearchObject.put("query", fragment.searchQuery)
					; jsonSearchObject.put("searchData", jsonSearchData); }
				catch (JSONException exception) { exception.printStackTrace(); }
				// The JSON text is placed in the script as an object literal, and JSON.stringify
				// turns it back into a string for androidToJs.
				String transmit = "androidToJs(JSON.stringify({action:\"COMMENTARY_SEARCH\",data:" + jsonSearchObject.toString() + "}));"; // commentary search...
				// Without this return, control would fall through the switch into the verse
				// branch.
				fragment.runScript(transmit); return;
			}
			case 1: // verses...
			{ JSONArray jsonObjectsList = new JSONArray();
				if (fragment.highlights != null) for (Passage result : fragment.highlights)
				{ JSONObject jsonSearchItem = new JSONObject();
					try
					{ Verse verse = (Verse) result.verses.get(0);
						jsonSearchItem.put("ID", "");
						jsonSearchItem.put("VerseID", verse.id);
						// VerseSearchTask stores the searched version id in settings.name.
						jsonSearchItem.put("BibleVersionID", result.settings.name);
						jsonSearchItem.put("Heading", verse.title);
						// Carries verse.state, which VerseSearchTask fills from the NewParagraph
						// column.
						jsonSearchItem.put("NewParagraph", verse.state);
						jsonSearchItem.put("Book", result.book.name);
						jsonSearchItem.put("Chapter", result.chapter.chapterNumber);
						jsonSearchItem.put("VerseNumber", verse.number);
						jsonSearchItem.put("VerseText", verse.text);
						jsonObjectsList.put(jsonSearchItem);
					}
					catch (JSONException exception) { exception.printStackTrace(); }
				}
				int PageCount = (int) Math.ceil(((double) TotalResults) / ((double) fragment.searchPageLimit));
				try { jsonSearchData.put("TotalResults", TotalResults)
					; jsonSearchData.put("PageCount", PageCount); jsonSearchData.put("MaxLimit", fragment.searchPageLimit)
					; jsonSearchData.put("Page", fragment.searchPage); jsonSearchData.put("Data", jsonObjectsList); }
				catch (JSONException exception) { exception.printStackTrace(); }
				JSONObject jsonSearchObject = new JSONObject();
				try { jsonSearchObject.put("owner", "android"); jsonSearchObject.put("bibleResourceID", fragment.placeId)
					; jsonSearchObject.put("versionID", fragment.searchVersionId); jsonSearchObject.put("functionality", fragment.functionality)
					; jsonSearchObject.put("query", fragment.searchQuery); jsonSearchObject.put("searchData", jsonSearchData); }
				catch (JSONException exception) { exception.printStackTrace(); }
				String transmit = "androidToJs(JSON.stringify({action:\"SEARCH\",data:" + jsonSearchObject.toString() + "}));"; // verse search...
				fragment.runScript(transmit); return;
			}
			// SearchQueryTask posts code 2 for dictionary results.
			default: // dictionary entries...
			{ JSONArray jsonObjectsList = new JSONArray();
				if (fragment.dictionaryEntries != null) for (Publication result : fragment.dictionaryEntries)
				{ JSONObject jsonSearchItem = new JSONObject();
					try
					{ jsonSearchItem.put("ID", 0L);
						jsonSearchItem.put("Definition", result.definition);
						jsonSearchItem.put("IsStrongs", false);
						jsonSearchItem.put("LanguageCode", result.languageCode);
						jsonSearchItem.put("LanguageCodeFull", "en-GB");
						jsonSearchItem.put("LanguageDirection", result.languageDirection);
						jsonSearchItem.put("Topic", result.topic);
						jsonSearchItem.put("Version", "King James Version Dictionary");
						jsonSearchItem.put("VersionID", result.versionId);
						jsonObjectsList.put(jsonSearchItem);
					}
					catch (JSONException exception) { exception.printStackTrace(); }
				}
				int PageCount = (int) Math.ceil(((double) TotalResults) / ((double) fragment.searchPageLimit));
				try { jsonSearchData.put("TotalResults", TotalResults)
					; jsonSearchData.put("PageCount", PageCount); jsonSearchData.put("MaxLimit", fragment.searchPageLimit)
					; jsonSearchData.put("Page", fragment.searchPage); jsonSearchData.put("Data", jsonObjectsList); }
				catch (JSONException exception) { exception.printStackTrace(); }
				JSONObject jsonSearchObject = new JSONObject();
				try { jsonSearchObject.put("owner", "android"); jsonSearchObject.put("query", fragment.searchQuery)
					; jsonSearchObject.put("searchData", jsonSearchData); }
				catch (JSONException exception) { exception.printStackTrace(); }
				String transmit = "androidToJs(JSON.stringify({action:\"DICTIONARY_SEARCH\",data:" + jsonSearchObject.toString() + "}));"; // dictionary search...
				fragment.runScript(transmit); return;
			}
		}
	}
}
