/*
 * Reads the NCX table of contents of an unzipped EPUB into a list of TocEntry path/fragment pairs,
 * and resolves which file to open for a Resource. loadToc reads toc.ncx into a string, pull-parses
 * it, and adds an entry once a navPoint's id, play order, label text and content path have all
 * been seen. Entries with a path already in the list are skipped. resolveTocPath falls back to the
 * first entry, so loadToc must have filled the list before that fallback is used.
 */
package app.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.util.FileUtils;
import app.util.StringUtils;

/**
 * Parses the NCX table of contents of an unzipped EPUB.
 */
public final class TocParser {
    /**
     * TocEntry objects are kept in document order, with one entry per distinct path.
     */
    public ArrayList entries; // ArrayList<TocEntry>

    /**
     * Both branches leave entries as a new empty list.
     */
    public TocParser(int mode) {
        switch (mode) {
            case 1:
                entries = new ArrayList();
                new ArrayList();
                new ArrayList();
                return;
            default:
                entries = new ArrayList();
                return;
        }
    }

    /**
     * Resolve the on-disk path of the document to open for a resource.
     */
    public String resolveTocPath(Resource parentResource) {
        // Each existence check appends to the path left by the previous one. The chosen directory
        // is therefore root, root+"OEBPS/", or root+"OEBPS/OPS/".
        String unzipPath = parentResource.getUnzipPath();
        if (!(new File(StringUtils.concat(unzipPath, "toc.ncx")).exists())) {
            unzipPath = StringUtils.concat(unzipPath, "OEBPS/");
        }
        if (!(new File(StringUtils.concat(unzipPath, "toc.ncx")).exists())) {
            unzipPath = StringUtils.concat(unzipPath, "OPS/");
        }

        String result;
        // A non-empty notes value is turned into a file name and takes priority. Otherwise the
        // first TOC entry's path is used, which throws if entries is empty.
        if (!parentResource.notes.isEmpty()) {
            result = FileUtils.toFileName(parentResource.notes);
        } else {
            result = ((TocEntry)entries.get(0)).path;
        }
        result =  StringUtils.concat(unzipPath, result);
        return result;
    }

    /**
     * Load the toc.ncx entries from the given unzip directory.
     */
    public void loadToc(String unzipPath) {
        // The file is read line by line, and each line is re-terminated with '\n' before parsing.
        File tocFile = new File(StringUtils.concat(unzipPath, "toc.ncx"));
        String xmlContent = "";
        StringBuilder xmlContentBuilder = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new FileReader(tocFile));
            String line;
            while ((line = in.readLine()) != null) {
                xmlContentBuilder.append(line).append('\n');
            }
            in.close();
            xmlContent = xmlContentBuilder.toString();
        } catch (IOException ioe) {
            xmlContent += "" + ioe;
        }
        // If toc.ncx is missing, the method returns before entries is reset, so any earlier
        // entries are kept.
        if (!(new File (StringUtils.concat(unzipPath, "toc.ncx"))).exists()) {
            return;
        }

        entries = new ArrayList();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return local names such as navPoint and content,
            // without a prefix.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlContent));
            int eventType = parser.getEventType();
            String navId = "";
            String navText = "";
            String navPath = "";
            String navFragment = "";
            // Counts parser events starting at 1. It is used only as a playOrder fallback.
            int eventCount = 1;
            boolean inNavPoint = false;
            int playOrder = -1;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.TEXT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("navPoint")) {
                            navId = parser.getAttributeValue(null, "id");
                            inNavPoint = true;
                            try {
                                // A missing attribute yields null, and parseInt throws on null or
                                // non-numeric text. Both cases fall back to eventCount.
                                playOrder = Integer.parseInt(parser.getAttributeValue(null, "playOrder"));
                            } catch (Exception e) {
                                // Fall back to the running event count
                                playOrder = eventCount;
                            }
                        }
                        // parser.next() consumes the event after the text tag, and only a TEXT
                        // event is taken as the label.
                        if (inNavPoint && name.equalsIgnoreCase("text") && parser.next() == XmlPullParser.TEXT) {
                            navText = parser.getText();
                        }
                        if (inNavPoint && name.equalsIgnoreCase("content")) {
                            String tempPath = parser.getAttributeValue(null, "src");
                            ArrayList parts = new ArrayList();
                            // The src is split at its first '#'. For example, "ch1.xhtml#sec2"
                            // gives path "ch1.xhtml" and fragment "sec2", while "ch1.xhtml" alone
                            // gives fragment "".
                            if (tempPath.contains("#")) {
                                parts.add(tempPath.substring(0, tempPath.indexOf("#")));
                                tempPath = tempPath.substring(tempPath.indexOf("#") + 1);
                            }
                            parts.add(tempPath);
                            navPath = (String) parts.get(0);
                            if (parts.size() > 1) {
                                navFragment = (String) parts.get(1);
                            } else {
                                navFragment = "";
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("navPoint")) {
                        inNavPoint = false;
                    }
                }
                // This runs after every event. An entry is emitted as soon as id, a non-negative
                // play order, text and path are all present. The play order itself is not stored.
                if (!Objects.equals(navId, "") && playOrder > -1 && !Objects.equals(navText, "") && !Objects.equals(navPath, "")) {
                    // Add entry to core TOC
                    TocEntry item = new TocEntry();
                    item.path = navPath;
                    item.fragment = navFragment;
                    // Add entry if not already used
                    boolean indexfound = false;
                    for (int i = 0; i < entries.size(); i++) {
                        TocEntry current = (TocEntry) entries.get(i);
                        // Only the path is compared. "ch1.xhtml#a" followed by "ch1.xhtml#b" keeps
                        // only the first, and its fragment.
                        if (current.path.equals(item.path)) {
                            indexfound = true;
                            break;
                        }
                    }
                    if (!indexfound) {
                        entries.add(item);
                    }
                    // clear collected data
                    playOrder = -1;
                    navId = "";
                    navText = "";
                    navPath = "";
                }
                eventType = parser.next();
                eventCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
