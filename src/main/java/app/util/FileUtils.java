/*
 * Static helpers for reading bundled assets, copying, deleting, downloading, zipping and exporting
 * files, with no shared state. Storage-relative paths go through externalFile, so exists,
 * copyExternalFile and saveFile resolve a path to the same place. Stream work goes through the
 * private copy, which closes both streams it is handed, so callers give up ownership of the
 * streams they pass. Errors mostly propagate as IOException, but saveFile and exportHtml only
 * print them, and assetExists turns them into false.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.quavivo.learnstudy.R;

/**
 * Files, assets and exports. Paths named relative to external storage (the data and resources
 * folders) are looked up at the storage root first, then in the app's external files folder.
 */
public final class FileUtils {

    // Doubles single quotes so the text can sit inside a quoted SQL literal.
    public static String escapeSql(String text) {
        // For example, it's becomes it''s; every quote is doubled, not just the first.
        return text.replace("'", "''");
    }

    public static String readAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy closes both the asset stream and the buffer, and the bytes are decoded only after
        // the whole asset has been read.
        copy(in, out);
        return out.toString("UTF-8");
    }

    // file may hold a "{locale}" placeholder, which takes the language.
    public static boolean assetExists(String language, String folder, String file, Context context) {
        try {
            // list gives only the names directly inside folder; with language "en",
            // "intro_{locale}.html" is looked up as "intro_en.html".
            return Arrays.asList(context.getAssets().list(folder)).contains(file.replace("{locale}", language));
        } catch (IOException e) {
            return false;
        }
    }

    private static File externalFile(Context context, String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // The root copy wins only when it already exists; otherwise the app-folder File is
        // returned whether or not it exists, so new folders made through saveFile land in the app
        // folder.
        return file.exists() ? file : new File(context.getExternalFilesDir(null), path);
    }

    public static boolean exists(Context context, String path) {
        return externalFile(context, path).exists();
    }

    public static void copyExternalFile(Context context, String path, String destinationPath) throws IOException {
        // destinationPath is used as given and is not resolved through externalFile.
        copyFile(externalFile(context, path), new File(destinationPath));
    }

    public static void saveFile(String folder, String name, byte[] data, Context context) {
        File dir = externalFile(context, folder);
        // If mkdirs fails, the stream constructor throws and the error is only printed.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The file path under the root, or null when it is not there.
    public static DocumentFile findDocument(Context context, String root, String path) {
        File file = new File(root, path);
        // An empty root always gives null, whatever exists on disk; an existing directory also
        // yields a DocumentFile.
        return !root.isEmpty() && file.exists() ? DocumentFile.fromFile(file) : null;
    }

    // The extension with its dot, e.g. ".zip", or "" when the name has none.
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // "notes.tar.gz" gives ".gz" and "README" gives ""; the whole string is searched, so
        // "dir.v2/file" gives ".v2/file".
        return dot < 0 ? "" : name.substring(dot);
    }

    // A link into a book without its "#fragment".
    public static String toFileName(String link) {
        // The cut is at the first '#': "ch1.html#p3" gives "ch1.html", and "#top" gives "".
        return link.contains("#") ? link.substring(0, link.indexOf('#')) : link;
    }

    public static void writeStream(File file, InputStream in) throws IOException {
        // try (in) closes the caller's stream even when creating the output file throws.
        try (in) {
            copy(in, new FileOutputStream(file));
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        try (FileInputStream in = new FileInputStream(source)) {
            copy(in, new FileOutputStream(destination));
        }
    }

    /**
     * Directories are mirrored with mkdirs and each child is copied under the same name; existing
     * destination files are truncated and overwritten.
     */
    public static void copyDirectory(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            destination.mkdirs();
            for (File child : source.listFiles()) {
                copyDirectory(child, new File(destination, child.getName()));
            }
        } else {
            copyFile(source, destination);
        }
    }

    public static void deleteRecursively(File file) {
        // listFiles gives null for a plain file, so children are removed first and the file itself
        // last, because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    // Downloads url into a new temporary file ending in suffix.
    public static File downloadFile(String url, String suffix) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request; any other answer, such as 404, becomes an
            // IOException like "404 Not Found", and no temp file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            // The caller owns the temp file and must delete it.
            File file = File.createTempFile("download", suffix);
            copy(connection.getInputStream(), new FileOutputStream(file));
            return file;
        } finally {
            // This runs on success and on failure, after the body has been fully copied.
            connection.disconnect();
        }
    }

    // Writes content to user_upload.json in dirPath and zips it, encrypted with password, into
    // user_upload.zip there.
    public static File createZip(String content, String dirPath, String password) throws IOException {
        // dirPath is joined by plain concatenation, so it needs a trailing separator: "/data/x/"
        // gives "/data/x/user_upload.json", while "/data/x" gives "/data/xuser_upload.json".
        File contentFile = new File(dirPath + "user_upload.json");
        try (FileOutputStream out = new FileOutputStream(contentFile)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        File zip = new File(dirPath + "user_upload.zip");
        // Removing the old archive first makes addFile start a new zip instead of adding to the
        // previous one.
        zip.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        ZipFile zipFile = new ZipFile(zip, password.toCharArray());
        zipFile.addFile(contentFile, parameters);
        zipFile.close();
        // The JSON is deleted only after addFile has stored it, so the zip then holds the only
        // copy.
        contentFile.delete();
        return zip;
    }

    public static String toBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Lossless formats such as PNG ignore the quality value; NO_WRAP keeps the Base64 on one
        // line with no line breaks.
        bitmap.compress(format, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // Saves the HTML in the app's external files folder and offers it to a viewer.
    public static void exportHtml(Context context, String html) {
        try {
            // Each export uses this fixed name, so it overwrites the previous one.
            File file = new File(context.getExternalFilesDir(null), "export.html");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("<html><head><meta charset='utf-8'></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            // The authority is the package name plus ".provider" and must match a declared
            // FileProvider covering this folder, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            // The read grant lets the chosen viewer open the content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/html").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Lays the HTML out in a web view and hands it to the print service. context must be an
    // activity.
    public static void printHtml(final Context context, String html) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            // The print adapter is created only once loading has finished, because before then the
            // view has no laid-out content to print.
            @Override
            public void onPageFinished(WebView view, String url) {
                String jobName = context.getString(R.string.print_job_title);
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
            }
        });
        // With the asset base URL, relative paths in html such as "css/a.css" resolve to bundled
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Both streams are closed when the loop ends or throws, so callers must not reuse them.
        try (in; out) {
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
