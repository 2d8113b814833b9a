/*
 * Models one library resource (an ebook, PDF, audio, video or zip package) and turns its fields
 * into local files, URIs and server URLs. setStatus splits the status string into fileUris.
 * resolveUri and download both branch on status, which is either a one-character source code "1"
 * to "4" or a longer remote location. download places the file in a per-resource folder under the
 * app files directory and extracts zips, reporting progress through ResultCallback. buildUrl signs
 * server requests for both. Most instance methods read appContext, so it must be set through the
 * Context constructor first.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;
import app.async.ResultCallback;
import app.bible.db.DatabaseHelper;
import app.bible.db.ResourceRepository;
import app.bible.db.UserDataSync;
import app.commentary.AppUtils;
import app.commentary.ImageLoader;
import androidx.documentfile.provider.DocumentFile;
import app.util.FileUtils;

public final class Resource
{
	/**
	 * Starts empty. setStatus fills it from status, and download refills it with the extracted
	 * audio or video files.
	 */
	public String[] fileUris = new String[0];
	public Uri uri;
	/**
	 * Holds either a single-character source code ("1" to "4") or a longer value such as a
	 * location or a JSON array. download and resolveUri choose their path from it.
	 */
	public String status;
	/**
	 * Raw file content; download writes it to the destination only when status is "1".
	 */
	public byte[] fileBytes;
	/**
	 * Set only on getCoverDrawable's ImageLoader fallback; getCoverDataUri uses it to choose
	 * between PNG and JPEG.
	 */
	public String coverMimeType;
	public byte[] coverImage;
	public long resourceId;
	public long resourceType;
	public String typeName;
	public String title;
	public String subtitle;
	public String ref;
	public String code;
	public String mimeType;
	public String overview;
	public String summary;
	public String notes;
	public String language;
	public String languageCode = "en";
	public String layoutDirection = "ltr";
	public long timestamp;
	public ArrayList<ChapterRef> categories;
	public String authorName;
	public String publisherName;
	/**
	 * getImageDataUri reads this as the MIME type of authorImage.
	 */
	public String authorNames;
	/**
	 * getImageDataUri reads this as the MIME type of publisherImage.
	 */
	public String publisherNames;
	public byte[] authorImage;
	public byte[] publisherImage;
	/**
	 * Must not be null. resolveUri reads it relative to the pref_sdcard_path preference, download
	 * reads it relative to the resources root preference, and updateFileLocations stores a full
	 * path here.
	 */
	public String filePath;
	public long size;
	/**
	 * An empty string means no error. download sets it instead of throwing, and checks it before
	 * extracting.
	 */
	public String errorMessage = "";
	public boolean hidden;
	public boolean visible = true;
	public boolean downloaded;
	public boolean cached;
	public boolean loaded;
	public long delay = 200L;
	public Context appContext;

	public Resource()
	{
	}

	public Resource(Context context)
	{
		appContext = context;
	}

	/**
	 * Opens the sync helper, imports the JSON activities for the user, then closes the helper.
	 * Each call opens and closes its own helper.
	 */
	public static void saveToDatabase(long userId, String hubApimAuthKey, JSONArray jsonArray, Context packageContext)
	{
		UserDataSync sync = new UserDataSync(packageContext);
		sync.reopen();
		sync.importActivities(userId, hubApimAuthKey, jsonArray);
		sync.closeHelper();
	}

	/**
	 * Reconciles each resource still queued for download with what exists on disk, then writes
	 * FileDeviceLocation and Downloaded back to its row. The resources folder is taken from
	 * external storage when it exists there, otherwise from the app-specific external files
	 * directory.
	 */
	public static void updateFileLocations(Context packageContext)
	{
		String resourceDir = packageContext.getResources().getString(2131886163) + File.separator;
		String rootPath = "";
		File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ resourceDir);

		if (rootDir.exists())
		{
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else
		{
			rootPath = String.valueOf(packageContext.getExternalFilesDir(null));
		}

		String resourceRootDir = rootPath + File.separator + resourceDir;

		ResourceRepository repository = null;

		try
		{
			repository = new ResourceRepository(packageContext, 2);
			repository.openDatabase();

			for (Resource resource : (ArrayList<Resource>) repository.getResourcesToDownload())
			{
				String zipFilePath = resourceRootDir + resource.resourceId + ".zip";

				String outputFilePath = resourceRootDir
					+ resource.resourceId
					+ resource.getExtensionByType();

				File zipFile = new File(zipFilePath);
				File outputFile = new File(outputFilePath);

				// A zip copy wins over the typed file. For example, with id 42 and type 2,
				// "42.zip" is chosen even when "42.pdf" also exists.
				if (zipFile.exists())
				{
					resource.filePath = zipFilePath;
					resource.downloaded = true;
				}
				else if (outputFile.exists())
				{
					resource.filePath = outputFilePath;
					resource.downloaded = true;
				}
				else
				{
					// When neither file exists, a row is only rewritten if it is status "2" and
					// marked downloaded; it is then flagged not downloaded and keeps its old path.
					// Every other missing row is skipped.
					if (resource.status.equals("2") && resource.downloaded == true)
					{
						resource.downloaded = false;
					}
					else
					{
						continue;
					}
				}

				// Downloaded is stored as -1 for true and 0 for false. Each single quote in the
				// path is doubled so that it stays inside the SQL string literal.
				String query = "UPDATE resources"
					+ " SET FileDeviceLocation = '" + resource.filePath.replaceAll("\\'", "''")
					+ "', Downloaded = " + (resource.downloaded ? -1 : 0)
					+ " WHERE ResourceID = " + resource.resourceId;

				repository.database.execSQL(query);
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Runs even after an SQLException, so the repository is always closed.
			if (repository != null)
			{
				repository.close();
			}
		}
	}

	/**
	 * Returns the ResourceID of the first row whose ResourceTypeID is 5, or 1 when there is no
	 * such row or the lookup fails.
	 */
	public static long queryResourceId(Context context)
	{
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase database = null;
		long resourceId = 1L;

		try
		{
			// The database is opened and closed once, and a readable handle is then taken for the
			// query. If opening throws, database stays null, the query's NullPointerException is
			// caught below, and 1 is returned.
			helper.openDatabase();
			helper.close();
			database = helper.getReadableDatabase();
		}
		catch (SQLException ex)
		{
		}

		Cursor cursor = null;

		try
		{
			cursor = database.rawQuery("SELECT ResourceID FROM resources WHERE ResourceTypeID = 5", null);

			if (cursor.moveToFirst())
			{
				resourceId = cursor.getLong(cursor.getColumnIndex("ResourceID"));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		helper.close();
		return resourceId;
	}

	/**
	 * Fills placeholders such as resource.title in the template, or in a default template from
	 * resources when the given one is empty. Each placeholder is a regular expression, so its dot
	 * matches any character. Matcher.quoteReplacement keeps any $ or backslash in a value literal,
	 * but every substituted field must be non-null.
	 */
	public final String fillTemplate(String template)
	{
		String filledTemplate = template.isEmpty() ? appContext.getResources().getString(2131886689) : template;
		String categories = "";

		filledTemplate = filledTemplate
			.replaceAll("resource.title", Matcher.quoteReplacement(title))
			.replaceAll("resource.subtitle", Matcher.quoteReplacement(subtitle));

		StringBuilder values = new StringBuilder();

		if (this.categories == null)
		{
			categories = "";
		}
		else
		{
			for (ChapterRef chapterRef : this.categories)
			{
				values.append(chapterRef.chapterName).append(", ");
			}

			// Joins the category names and drops the trailing ", ". For example, Genesis and
			// Exodus give "Genesis, Exodus, ", which becomes "Genesis, Exodus". An empty list
			// gives "".
			categories = values.toString().isEmpty() ? values.toString() : values.substring(0, values.length() - 2);
		}

		filledTemplate = filledTemplate
			.replaceAll("resource.categoryName", Matcher.quoteReplacement(categories))
			.replaceAll("resource.typeName", Matcher.quoteReplacement(typeName))
			.replaceAll("resource.authorName", Matcher.quoteReplacement(authorName))
			.replaceAll("resource.publisherName", Matcher.quoteReplacement(publisherName))
			.replaceAll("resource.ref", Matcher.quoteReplacement(ref))
			.replaceAll("resource.overview", Matcher.quoteReplacement(overview));

		return filledTemplate;
	}

	public final void deleteFiles()
	{
		// This is the shared unzip root, not this resource's subfolder, so the extracted files of
		// every resource are removed.
		File directory = new File(getFilesDirPath() + "unzip" + File.separator);

		if (directory.exists())
		{
			FileUtils.deleteRecursively(directory);
		}
	}

	/**
	 * Stores status and derives fileUris. A JSON array fills fileUris with every entry and
	 * replaces status with the first one: ["a.mp3","b.mp3"] gives status "a.mp3". Any other value
	 * longer than one character becomes a one-entry array. Null and single-character codes leave
	 * fileUris unchanged. Invalid JSON is logged, and status keeps its raw text.
	 */
	public final void setStatus(final String status) {
		this.status = status;
		if (this.status != null && this.status.length() > 1) {
			if (this.status.charAt(0) == '[') {
				try {
					JSONArray jsonArray = new JSONArray(this.status);
					this.fileUris = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						this.fileUris[i] = jsonArray.get(i).toString();
					}
					if (this.fileUris.length > 0) {
						this.status = this.fileUris[0];
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				this.fileUris = new String[] {this.status};
			}
		}
	}

	/**
	 * Maps mimeType, case-insensitively, to a file extension; unknown types fall back to ".zip".
	 * mimeType must be non-null.
	 */
	public final String getFileExtension()
	{
		String extension = ".zip";

		switch (mimeType.toLowerCase())
		{
			case "audio/mp3":
				extension = ".mp3";
				break;
			case "video/mp4":
				extension = ".mp4";
				break;
			case "application/pdf":
				extension = ".pdf";
				break;
			case "application/x-zip-compressed":
				extension = ".zip";
				break;
			case "application/epub+zip":
				extension = ".epub";
				break;
			default:
				extension = ".zip";
				break;
		}

		return extension;
	}

	/**
	 * For example, resource 42 with "application/pdf" gives "42.pdf".
	 */
	public final String getFileName()
	{
		return resourceId + getFileExtension();
	}

	/**
	 * Unlike getFileExtension, this is keyed on resourceType: 1 epub, 2 pdf, 3 mp3, 4 mp4,
	 * anything else zip.
	 */
	public final String getExtensionByType()
	{
		switch ((int) resourceType)
		{
			case 1:
				return ".epub";
			case 2:
				return ".pdf";
			case 3:
				return ".mp3";
			case 4:
				return ".mp4";
			default:
				return ".zip";
		}
	}

	public final File getUnzipDir()
	{
		return new File(getUnzipPath());
	}

	/**
	 * Decodes coverImage when it has more than one byte; coverImage must be non-null. Otherwise it
	 * loads a per-type default image, such as images/default_resources_3.png for type 3, and takes
	 * the loader's MIME type. coverMimeType is left unchanged on the decoding branch.
	 */
	public final Drawable getCoverDrawable()
	{
		Drawable drawable = null;

		if (coverImage.length > 1)
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(coverImage, 0, coverImage.length);
			drawable = new BitmapDrawable(appContext.getResources(), bitmap);
		}
		else
		{
			ImageLoader loader = new ImageLoader(4);
			loader.context = appContext;
			String altImagePath = "images/default_resources_" + resourceType + ".png";
			drawable = loader.loadDrawable(resourceId, altImagePath);
			coverMimeType = (String) loader.mimeType;
		}

		return drawable;
	}

	/**
	 * Builds a data URI from the cover bitmap, compressing it as PNG only when coverMimeType is
	 * image/png and as JPEG otherwise. It returns "" when there is no bitmap.
	 */
	public final String getCoverDataUri()
	{
		Bitmap coverBitmap = ((BitmapDrawable) getCoverDrawable()).getBitmap();
		String dataUri = "";

		if (coverBitmap != null)
		{
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

			if (coverMimeType.equalsIgnoreCase("image/png"))
			{
				format = Bitmap.CompressFormat.PNG;
			}

			dataUri = "data:" + coverMimeType + ";base64," + FileUtils.toBase64(coverBitmap, format);
		}

		return dataUri;
	}

	public final String getFilesDirPath()
	{
		return appContext.getFilesDir().getPath() + File.separator;
	}

	public final String getUnzipPath()
	{
		// For resource 42 this is "<files>/unzip/42/", ending in a separator so that file names
		// can be appended directly.
		return getFilesDirPath() + "unzip" + File.separator + resourceId + File.separator;
	}

	/**
	 * Returns "Ebook" when there is no context. Otherwise it returns a localized name for types 2
	 * to 5, and any other type uses the default string.
	 */
	public final String getTypeName(int resourceType)
	{
		if (appContext == null)
		{
			return "Ebook";
		}

		String type = "";

		switch (resourceType)
		{
			case 2:
				type = appContext.getString(2131886319);
				break;
			case 3:
				type = appContext.getString(2131886316);
				break;
			case 4:
				type = appContext.getString(2131886320);
				break;
			case 5:
				type = appContext.getString(2131886317);
				break;
			default:
				type = appContext.getString(2131886318);
				break;
		}

		return type;
	}

	/**
	 * "authors" or "publishers", in any case, selects both the MIME type and the image bytes. Any
	 * other value leaves the bytes empty; decodeByteArray then returns null, and the result is "".
	 */
	public final String getImageDataUri(String imageType)
	{
		String imageMimeType = "";

		switch (imageType.toLowerCase())
		{
			case "authors":
				imageMimeType = authorNames;
				break;
			case "publishers":
				imageMimeType = publisherNames;
				break;
			default:
				break;
		}

		byte[] imageBytes = new byte[] {};

		switch (imageType.toLowerCase())
		{
			case "authors":
				imageBytes = authorImage;
				break;
			case "publishers":
				imageBytes = publisherImage;
				break;
			default:
				break;
		}

		Bitmap imageBitmap = new BitmapDrawable(appContext.getResources(), BitmapFactory.decodeByteArray(
			imageBytes,
			0,
			imageBytes.length)).getBitmap();
		String dataUri = "";

		if (imageBitmap != null)
		{
			Bitmap.CompressFormat imageType2 = Bitmap.CompressFormat.JPEG;

			if (imageMimeType.equalsIgnoreCase("image/png"))
			{
				imageType2 = Bitmap.CompressFormat.PNG;
			}

			dataUri = "data:" + imageMimeType + ";base64," + FileUtils.toBase64(imageBitmap, imageType2);
		}

		return dataUri;
	}

	/**
	 * A downloaded resource is always ready. Otherwise only status "1" or "2" means not ready. For
	 * example, a resource that is not downloaded but has status "3" or a remote location counts as
	 * ready.
	 */
	public final boolean isReady()
	{
		boolean isReady = false;

		if (downloaded)
		{
			isReady = true;
		}
		else if (status.equals("1") || status.equals("2"))
		{
		}
		else
		{
			isReady = true;
		}

		return isReady;
	}

	public final void resolveUri()
	{
		String sdcardPath = PreferenceManager.getDefaultSharedPreferences(appContext).getString("pref_sdcard_path", "");
		String prefixUri = "file://";

		if (resourceType == 3)
		{
			prefixUri = "";
		}

		if (resourceType == 2)
		{
			prefixUri = "";
		}

		if (!filePath.isEmpty())
		{
			String fileUri = new StringBuilder(sdcardPath).append(filePath).toString();

			if (new File(fileUri).exists())
			{
				if (!filePath.endsWith(".zip"))
				{
					uri = Uri.parse(prefixUri + sdcardPath + filePath);
					return;
				}
			}
		}

		String uriString = status;
		String unzipPath = getUnzipPath();

		switch (status)
		{
			case "1":
			case "2":
			case "4":
				String fileUri = unzipPath + resourceId + getExtensionByType();

				if (!new File(fileUri).exists())
				{
					return;
				}

				uriString = prefixUri + fileUri;
				break;
			case "3":
				String deviceName = "";
				long userId = 0L;
				String hubApimAuthKey;
				UserDataSync sync = null;

				try
				{
					sync = new UserDataSync(appContext);
					sync.reopen();
					// The first user record supplies the serial and id. When the query fails, ""
					// and 0 are used.
					DeviceRecord device = (DeviceRecord) sync.listUsers().get(0);
					deviceName = device.serial;
					userId = device.id;
				}
				catch (SQLException ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					if (sync != null)
					{
						sync.closeHelper();
					}
				}

				AppConfig config = new AppConfig(appContext);
				String tempApiKey = config.findConfig("AppAPIKey").value;
				// An empty AppAPIKey setting falls back to the key stored in resources.
				hubApimAuthKey = tempApiKey.equalsIgnoreCase("") ? appContext.getResources().getString(2131886152) : tempApiKey;
				String versionNumber = config.findConfig("VersionNumber").value;
				String baseUrl = buildUrl("file", "", deviceName, userId, hubApimAuthKey, versionNumber);
				uriString = baseUrl + "&id=" + resourceId;
				break;
			default:
				break;
		}

		uri = Uri.parse(uriString);
	}

	/**
	 * Makes the resource's file present locally and extracts zip packages. It decrypts the stored
	 * key that later serves as the zip password, tries a document found in storage, then falls
	 * back to the source chosen by status. Failures are reported through errorMessage rather than
	 * thrown, and resultCallback only receives extraction progress.
	 */
	public final void download(ResultCallback resultCallback)
	{
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		String sdcardPath = appSharedPrefs.getString("pref_sdcard_path", "");
		String resourceDirPath = appSharedPrefs.getString("pref_resources_root_dir", "");
		String filesDirPath = getFilesDirPath();
		String unzipPath = getUnzipPath();
		File unzipDir = getUnzipDir();
		// When there is no AppEncryptionKey row, decryption is skipped and apiKey stays "".
		AppConfig encryptionKey = new AppConfig(appContext).findConfig("AppEncryptionKey");
		String apiKey = "";

		if (encryptionKey != null)
		{
			HexText hexText;

			// The stored key is Base64 of a 16 byte IV followed by the AES/CBC cipher text
			try
			{
				byte[] encrypted = Base64.decode(encryptionKey.value, Base64.DEFAULT);
				IvParameterSpec ivSpec = new IvParameterSpec(encrypted, 0, 16);
				SecretKeySpec keySpec = new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(StandardCharsets.UTF_8), "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
				byte[] decrypted = cipher.doFinal(encrypted, 16, encrypted.length - 16);
				String plainText = new String(decrypted);
				HexText.toHex(ivSpec.getIV());
				hexText = new HexText(plainText, null);
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
				hexText = new HexText(null, ex.getMessage());
			}

			// A non-null label carries the decryption error. In that case no key is set, a
			// localized error is stored, and nothing is downloaded.
			if (hexText.label != null)
			{
				apiKey = null;
			}
			else
			{
				apiKey = hexText.value;
			}

			if (apiKey == null)
			{
				errorMessage = appContext.getResources().getString(2131886675);
				return;
			}
		}

		// An existing unzip folder that reports zero total space is treated as unusable storage.
		if (unzipDir.exists() && unzipDir.getTotalSpace() == 0)
		{
			errorMessage = appContext.getResources().getString(2131886676);
			return;
		}

		try
		{
			boolean isExtracted;
			// Zip packages are placed at the root of the files directory. Every other type goes
			// into the resource's own unzip folder.
			String destinationPath = filesDirPath + getFileName();

			if (!getFileExtension().equals(".zip"))
			{
				File unzipDir0 = new File(getUnzipPath());

				if (!unzipDir0.exists())
				{
					unzipDir0.mkdirs();
				}

				destinationPath = unzipPath + File.separator + getFileName();
			}

			// With no filePath, nothing is found locally and the status-based sources below are
			// used.
			if (filePath.isEmpty())
			{
				isExtracted = false;
			}
			else
			{
				File resourceFile = new File(unzipPath);

				if (!resourceFile.exists())
				{
					resourceFile.mkdirs();
				}

				DocumentFile zipFileUri = FileUtils.findDocument(appContext, sdcardPath, resourceDirPath + File.separator + filePath);

				if (zipFileUri == null || zipFileUri.getName() == null)
				{
					// No document was found. A missing plain file keeps a long status but turns a
					// code into "3", so the file is fetched from the server. An existing file
					// counts as done unless it is a zip.
					if (!new File(filePath).exists())
					{
						status = status.length() > 1 ? status : "3";
						isExtracted = false;
					}
					else
					{
						isExtracted = !FileUtils.getExtension(filePath).equalsIgnoreCase(".zip");
					}
				}
				else
				{
					// A document was found. It is written under the unzip folder with its own
					// extension, and status becomes "2" to mark the file as local.
					String extension = FileUtils.getExtension(zipFileUri.getName());
					Uri secureStorageUri = zipFileUri.getUri();
					destinationPath = unzipPath + resourceId + extension;
					status = "2";
					InputStream inputStream = appContext.getContentResolver().openInputStream(secureStorageUri);

					if (inputStream == null)
					{
						isExtracted = false;
					}
					else if (!extension.endsWith(".zip"))
					{
						FileUtils.writeStream(new File(destinationPath), inputStream);
						isExtracted = new File(destinationPath).exists();
					}
					else
					{
						try
						{
							// Zip documents are copied to a cache file named from the time and the
							// MIME extension. They are extracted into a second cache folder, then
							// copied into the unzip folder. Any failure sets errorMessage and
							// stops.
							String tempUri = "temp" + System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(appContext.getContentResolver().getType(secureStorageUri));
							String tempFile = appContext.getCacheDir().getAbsolutePath() + File.separator + tempUri;
							File outputFile = new File(tempFile);
							String extractedPath = appContext.getCacheDir().getAbsolutePath() + File.separator + "temp" + System.currentTimeMillis();

							FileUtils.writeStream(outputFile, inputStream);

							ZipFile zipReader = new ZipFile(outputFile);
							// Running in a thread makes extractAll return at once, which is why
							// the progress monitor is polled next.
							zipReader.setRunInThread(true);

							if (zipReader.isEncrypted())
							{
								zipReader.setPassword("PLACEHOLDER_KEY!".toCharArray());
							}

							zipReader.extractAll(extractedPath);
							ProgressMonitor progMon = zipReader.getProgressMonitor();

							// Wait for the background extraction to finish
							while (progMon.getState() == ProgressMonitor.State.BUSY)
							{
							}

							// A failed or cancelled extraction is rethrown so that the catch below
							// records its message.
							if (progMon.getResult() != ProgressMonitor.Result.SUCCESS)
							{
								throw new ZipException(progMon.getException());
							}

							FileUtils.copyDirectory(new File(extractedPath), resourceFile);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							errorMessage = ex.getLocalizedMessage();
							return;
						}

						isExtracted = true;
					}
				}
			}

			if (!isExtracted)
			{
				boolean fetchFromServer = false;
				int fileType;

				// The fileType numbers differ from the status codes: "1" writes fileBytes, "4"
				// copies a bundled asset, "2" copies from the external resources folder or falls
				// back to the server, "3" uses the server, and any other status is a remote
				// location.
				switch (status)
				{
					case "1":
						fileType = 0;
						break;
					case "2":
						fileType = 2;
						break;
					case "3":
						fileType = 3;
						break;
					case "4":
						fileType = 1;
						break;
					default:
						fileType = -1;
						break;
				}

				if (fileType == 0)
				{
					FileOutputStream fileOutputStream = new FileOutputStream(destinationPath);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

					try
					{
						bufferedOutputStream.write(fileBytes);
						bufferedOutputStream.flush();
					}
					finally
					{
						bufferedOutputStream.close();
					}
				}
				else if (fileType == 1)
				{
					// Copies "resources/<id><ext>" from the app assets in 5 KB chunks. The loop
					// stops when read returns 0 or -1.
					InputStream inputStream = appContext.getAssets().open("resources" + File.separator + getFileName());

					try
					{
						OutputStream outputStream = new FileOutputStream(destinationPath);

						try
						{
							byte[] buffer = new byte[1024 * 5];
							int len;

							while ((len = inputStream.read(buffer)) > 0)
							{
								outputStream.write(buffer, 0, len);
							}

							outputStream.flush();
						}
						finally
						{
							outputStream.close();
						}
					}
					finally
					{
						inputStream.close();
					}
				}
				else if (fileType == 2)
				{
					// The same file name is looked up in the external resources folder; when it is
					// absent there, the file is fetched from the server.
					if (FileUtils.exists(appContext, appContext.getResources().getString(2131886163) + File.separator + getFileName()))
					{
						FileUtils.copyExternalFile(appContext, appContext.getResources().getString(2131886163) + File.separator + getFileName(), destinationPath);
					}
					else
					{
						fetchFromServer = true;
					}
				}
				else if (fileType == 3)
				{
					fetchFromServer = true;
				}
				else
				{
					// Status holds a remote location. The destination moves into the unzip folder
					// and is named by type, for example "42.mp3" for resource 42 of type 3.
					File directory = new File(unzipPath);

					if (!directory.exists())
					{
						directory.mkdirs();
					}

					String fileName = resourceId + getExtensionByType();
					destinationPath = unzipPath + fileName;
					String resourceParentDir = appContext.getResources().getString(2131886163);

					if (FileUtils.exists(appContext, resourceParentDir + File.separator + fileName))
					{
						// Looks for the file in the resources folder first under a separator after
						// the storage root, then with the folder appended directly.
						String externalFile0 = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ resourceParentDir
							+ File.separator
							+ fileName;

						File file0 = new File(externalFile0);

						if (!file0.exists())
						{
							externalFile0 = Environment.getExternalStorageDirectory().getAbsolutePath()
								+ resourceParentDir
								+ File.separator
								+ fileName;

							file0 = new File(externalFile0);
						}

						if (file0.exists())
						{
							FileUtils.copyFile(file0, new File(destinationPath));
							// Like a finished download, the copy makes the file local.
							status = "2";
							isExtracted = true;
						}
					}

					// Audio and video with a remote location are streamed, not downloaded
					if (!isExtracted && status.length() > 1)
					{
						if (resourceType == 3 || resourceType == 4)
						{
							// Returns without writing anything, so status keeps pointing at the
							// remote file.
							return;
						}
					}

					if (!isExtracted)
					{
						try
						{
							// Downloads from the status location. On success status becomes "2",
							// and non-zip types return right after the copy. On failure the
							// message is kept, with a localized fallback when it is empty.
							File tempFile = FileUtils.downloadFile(status, getExtensionByType());
							status = "2";
							FileUtils.copyFile(tempFile, new File(destinationPath));
							tempFile.delete();

							if (!getExtensionByType().equalsIgnoreCase(".zip"))
							{
								return;
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							errorMessage = ex.getLocalizedMessage();

							if (errorMessage == null || errorMessage.isEmpty())
							{
								errorMessage = appContext.getString(2131886705);
							}
						}
					}
				}

				// Builds a signed "file" URL with the resource id added as an encoded query
				// parameter, then downloads the result as a zip into the destination.
				if (fetchFromServer)
				{
					String deviceName = "";
					long userId = 0L;

					try
					{
						UserDataSync sync = new UserDataSync(appContext);
						sync.reopen();
						DeviceRecord device = (DeviceRecord) sync.listUsers().get(0);
						deviceName = device.serial;
						userId = device.id;
						sync.closeHelper();
					}
					catch (SQLException ex)
					{
						ex.printStackTrace();
					}

					AppConfig config = new AppConfig(appContext);
					String tempApiKey = config.findConfig("AppAPIKey").value;
					String hubApimAuthKey = tempApiKey.equalsIgnoreCase("") ? appContext.getResources().getString(2131886152) : tempApiKey;
					String versionNumber = config.findConfig("VersionNumber").value;
					String fileUri0 = buildUrl("file", "", deviceName, userId, hubApimAuthKey, versionNumber);
					fileUri0 = Uri.parse(fileUri0).buildUpon().appendQueryParameter("id", Long.toString(resourceId)).build().toString();

					try
					{
						File tempFile = FileUtils.downloadFile(fileUri0, ".zip");
						FileUtils.copyFile(tempFile, new File(destinationPath));
						tempFile.delete();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						errorMessage = ex.getLocalizedMessage();

						if (errorMessage == null || errorMessage.isEmpty())
						{
							errorMessage = appContext.getString(2131886705);
						}
					}
				}
			}

			// Any recorded error stops the method before extraction.
			if (errorMessage != null && !errorMessage.isEmpty())
			{
				return;
			}

			// Only an existing zip destination goes on to extraction. For example, "42.pdf" is
			// finished at this point.
			if (!new File(destinationPath).exists() || !FileUtils.getExtension(destinationPath).equalsIgnoreCase(".zip"))
			{
				return;
			}

			try
			{
				File file0 = new File(destinationPath);
				ZipFile zipReader = new ZipFile(file0);
				zipReader.setRunInThread(true);

				if (zipReader.isEncrypted())
				{
					// apiKey is the decrypted key, or "" when no key is configured.
					zipReader.setPassword(apiKey.toCharArray());
				}

				zipReader.extractAll(unzipPath);
				ProgressMonitor progMon = zipReader.getProgressMonitor();

				// Report progress while the background extraction runs
				while (progMon.getState() == ProgressMonitor.State.BUSY)
				{
					try
					{
						// A failing callback is logged and ignored so that polling continues until
						// the extraction stops being busy.
						resultCallback.onProgress(progMon.getPercentDone());
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				// Deletes the package stored at the files root under its MIME-based name.
				FileUtils.deleteRecursively(new File(filesDirPath + getFileName()));

				// A server-fetched resource is now marked local and downloaded.
				if (status.equals("3"))
				{
					status = "2";
					downloaded = true;
				}

				if (errorMessage.isEmpty())
				{
					if (resourceType != 3 && resourceType != 4)
					{
						return;
					}

					File[] filesArray = new File(unzipPath).listFiles();

					if (filesArray != null)
					{
						this.fileUris = new String[filesArray.length];

						for (int index = 0; index < filesArray.length; index++)
						{
							this.fileUris[index] = "file://" + filesArray[index].getAbsolutePath();
						}
					}
				}
			}
			catch (ZipException ex)
			{
				ex.printStackTrace();
				errorMessage = ex.getLocalizedMessage();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			errorMessage = ex.getLocalizedMessage();
		}
	}

	/**
	 * Builds a server URL: base URL, then an action path segment chosen by requestType, then query
	 * parameters. The "key" parameter is the AES/CBC encryption of "passphrase-time", keyed by the
	 * first 16 characters of the passphrase. When encryption fails, the key is sent as "".
	 */
	public final String buildUrl(String requestType, String customUrl, String deviceName, long userId, String hubApimAuthKey, String versionNumber)
	{
		String actionName = "";

		switch (requestType.toLowerCase())
		{
			case "register":
				actionName = appContext.getResources().getString(2131886147);
				break;
			case "auth":
				actionName = appContext.getResources().getString(2131886150);
				break;
			case "file":
				actionName = appContext.getResources().getString(2131886144);
				break;
			case "image":
				actionName = appContext.getResources().getString(2131886145);
				break;
			case "sync":
				actionName = appContext.getResources().getString(2131886154);
				break;
			default:
				actionName = appContext.getResources().getString(2131886151);
				break;
		}

		String deviceSerial = deviceName;
		// The user id is narrowed to int, so values beyond the int range wrap around.
		int deviceId = (int) userId;

		int versionCode = 101;
		String versionName = "3.0.0.0";
		String onlineVersionNumber = versionNumber;
		String passphrase = hubApimAuthKey;
		String languageCode = "";
		String languageDirection = "";

		try
		{
			languageCode = Locale.getDefault().getLanguage().toLowerCase();
			languageDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR ? "ltr" : "rtl";
		}
		catch (Exception ex)
		{
			// If reading the locale throws, fixed values from resources are used instead.
			languageCode = appContext.getResources().getString(2131886167);
			languageDirection = appContext.getResources().getString(2131886166);
		}

		// The timestamp is in seconds and one hour ahead. For example, 5,000,000 ms gives 5000 +
		// 3600 = 8600 and the plain text "passphrase-8600", and the same value is sent as dt.
		long unixTime = System.currentTimeMillis() / 1000L + 3600;
		String combinedKey = passphrase + "-" + unixTime;
		// The passphrase must have at least 16 characters; substring throws otherwise, and the
		// call sits outside the try.
		String aesKey = passphrase.substring(0, 16);
		HexText encryptResult;

		// The key is Base64 of a random hex IV followed by the AES/CBC cipher text of "passphrase-time"
		try
		{
			if (aesKey.length() != 16 && aesKey.length() != 24 && aesKey.length() != 32)
			{
				throw new Exception("Secret key's length must be 128, 192 or 256 bits");
			}

			SecureRandom random = new SecureRandom();
			byte[] randomBytes = new byte[8];
			random.nextBytes(randomBytes);
			// Eight random bytes become 16 hex characters, whose UTF-8 bytes form the 16-byte IV
			// that AES expects. These IV characters are sent in front of the cipher text so the
			// server can read them.
			String ivText = HexText.toHex(randomBytes);
			byte[] ivBytes = ivText.getBytes(StandardCharsets.UTF_8);
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] encrypted = cipher.doFinal(combinedKey.getBytes(StandardCharsets.UTF_8));
			ByteBuffer buffer = ByteBuffer.allocate(ivBytes.length + encrypted.length);
			buffer.put(ivBytes);
			buffer.put(encrypted);
			encryptResult = new HexText(Base64.encodeToString(buffer.array(), Base64.DEFAULT), null);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			encryptResult = new HexText(null, ex.getMessage());
		}

		// A non-null label marks a failed encryption, which leaves the key empty.
		String hexText = encryptResult.label == null ? encryptResult.value : null;

		if (hexText == null)
		{
			hexText = "";
		}

		// Base64.DEFAULT inserts line breaks, which are removed before the value goes into the
		// query string.
		hexText = hexText.replaceAll("\n", "");

		String baseUrl = customUrl;

		if (customUrl.isEmpty())
		{
			baseUrl = AppUtils.getBaseUrl(appContext)
				+ appContext.getResources().getString(2131886155);
			// When no custom URL is given, the "api.version" marker in the stored path is replaced
			// with the API version from resources.
			baseUrl = baseUrl.replaceAll("api.version", appContext.getResources().getString(2131886142));
		}

		// appendPath and appendQueryParameter encode each value, so the Base64 key characters are
		// escaped in the final string.
		baseUrl = Uri.parse(baseUrl).buildUpon()
			.appendPath(actionName)
			.appendQueryParameter("key", hexText)
			.appendQueryParameter("serial", deviceSerial)
			.appendQueryParameter("userid", Integer.toString(deviceId))
			.appendQueryParameter("app_version_code", Integer.toString(versionCode))
			.appendQueryParameter("app_version_name", versionName)
			.appendQueryParameter("online_version_number", onlineVersionNumber)
			.appendQueryParameter("app_id", appContext.getResources().getString(2131886165))
			.appendQueryParameter("language_code", languageCode)
			.appendQueryParameter("language_direction", languageDirection)
			.appendQueryParameter("dt", String.valueOf(unixTime))
			.build().toString();

		return baseUrl;
	}
}
