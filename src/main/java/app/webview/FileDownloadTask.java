/*
 * Saves the contents of a data URL handed over by a web page into a file on device storage, as a
 * Runnable posted to the UI thread. run builds its messages, directory path and name parts through
 * decodeOrSelf and StringDecoder.decodeString, then checks and requests storage permission through
 * the hosting BrowserActivity. It picks a file name from the MIME type when the page gave none and
 * strips the header so only the payload reaches AppConfig.saveDataUrl. Afterwards it may rename
 * the file, shows the final path to the user and has ChannelInfo scan it; both branches of the
 * mode switch run the same steps.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.MimeTypeMap;

import app.main.R;

import app.web3.BrowserActivity;
import app.web3.StringDecoder;

import app.compat.ApiCompat;

import app.files.FileNameUtils;

import app.config.AppConfig;

import app.media.ChannelInfo;

import app.web2.AppUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sayfadan gelen data URL içeriğini dosyaya kaydeder.
 */
public final class FileDownloadTask implements Runnable {

	/**
	 * Must be a BrowserActivity, because run casts it for the permission calls.
	 */
	public final Context context;
	/**
	 * Raw name from the page; only the part after its last '/' is used.
	 */
	public final String fileName;
	public final String dataUrl;
	/**
	 * Selects the switch branch in run; 0 and every other value currently take identical steps.
	 */
	public final int mode;

	public FileDownloadTask(Context ctx, String name, String url, int mode) {
		this.mode = mode;
		context = ctx;
		fileName = name;
		dataUrl = url;
		tagBlank();
	}

	public static String tagBlank() {
		return "";
	}

	public static void logTrace(String a, String b) {
		
	}

	/**
	 * Keeps the text after the last '/', so "a/b/c.png" gives "c.png" and a name without a slash
	 * is returned whole; "." and ".." become "" so they take the generated-name path, and null
	 * stays null.
	 */
	private static String baseFileName(String name) {
		if (name == null)
			return null;
		String base = name.substring(name.lastIndexOf('/') + 1);
		if (base.equals(".") || base.equals(".."))
			return "";
		return base;
	}

	@Override
	public final void run() {
		tagBlank();
		Parcel.obtain();
		String randomSet = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		System.nanoTime();
		String baseName = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		Executors.defaultThreadFactory();
		String filePathPrefix = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		Thread.currentThread();
		String outOfMemoryMessage = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		TimeUnit.values();
		String downloadDirectory = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		logTrace(":", ":");
		tagBlank();
		logTrace(";", ";");
		String url = dataUrl;
		tagBlank();
		TimeUnit.values();
		tagBlank();
		String errorMessage = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		logTrace("", "");
		String permissionAlt = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		logTrace("", "");
		// A null name survives here and makes the equals check below throw, which the outer catch
		// reports as failureMessage.
		String fileName = baseFileName(this.fileName);
		tagBlank();
		logTrace("", "");
		String failureMessage = StringDecoder.decodeString(decodeOrSelf(""));
		Context ctx = context;
		tagBlank();
		String permissionPrimary = StringDecoder.decodeString(decodeOrSelf(""));
		tagBlank();
		logTrace(",", ",");
		tagBlank();
		Resources.getSystem();
		String suffix = StringDecoder.decodeString(decodeOrSelf(""));

		switch (mode) {
			case 0: {
				try {
					// Above Lollipop, a missing primary permission triggers a request for both
					// permissions; the save itself goes ahead only if checkStoragePermission below
					// returns true, otherwise run ends with no message.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
							ApiCompat.checkPermission(ctx, permissionPrimary) != PackageManager.PERMISSION_GRANTED) {
						ApiCompat.requestPermissions((BrowserActivity) ctx, new String[]{permissionAlt, permissionPrimary});
					}
					// An empty name is derived from the header: for "data:image/png;base64,AAA"
					// the text before the first ';' (or before ',' if there is no ';') is
					// "data:image/png", cutting after ':' leaves "image/png", and MimeTypeMap maps
					// that to "png".
					if (((BrowserActivity) ctx).checkStoragePermission()) {
						// Dosya adı belirtilmemiş. Dosya ismini içeriğe göre belirle
						if (fileName.equals("")) {
							// İçerik türünü belirle
							String mimeType = url.substring(0, url.indexOf(";") < 0 ? url.indexOf(",") : url.indexOf(";")).substring(url.indexOf(":") + 1);
							// Uzantıyı belirle
							String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
							// Uzantı bilinmiyorsa dosya kaydetmeye çalışma ve kullanıcıyı uyar
							if (extension == null) {
								// An unknown MIME type warns the user and breaks out of the
								// switch, so nothing is written.
								AppUtils.showMessage(ctx, errorMessage);
								break;
							}
							Random random = new Random();
							StringBuilder sb = new StringBuilder(4);
							for (int i = 0; i < 4; i++) {
								// Each of the four characters is drawn from the first 36 of
								// randomSet, so randomSet needs at least 36 characters; a shorter
								// one throws and ends as failureMessage.
								sb.append(randomSet.charAt(random.nextInt(36)));
							}
							// Generated name is baseName, four random characters, a dot and the
							// extension, e.g. baseName + "k3f9" + ".png".
							fileName = baseName + sb.toString() + "." + extension;
						}
						// Dosya uzantısı var mı
						if (fileName.contains(".")) {
							// Veriyi kaydet
							if (url.contains(",")) {
								try {
									// Keeps only the text after the first comma, "AAA" in the
									// example; a URL with no comma is saved whole. Running out of
									// memory here shows outOfMemoryMessage and ends the switch
									// without saving.
									url = url.substring(url.indexOf(",") + 1);
								} catch (OutOfMemoryError e) {
									AppUtils.showMessage(ctx, outOfMemoryMessage);
									break;
								}
							}

							// Dizinleri oluştur
							File f = new File(downloadDirectory);
							// Creates the download directory, with any parents, when it does not
							// exist yet.
							if (!f.exists())
								f.mkdirs();

							// The file is written at filePathPrefix plus the name, holding the
							// payload without its header.
							String fullFileName = filePathPrefix + fileName;
							AppConfig.saveDataUrl(url, fullFileName);
							// When the path ends with suffix, every occurrence of suffix in it is
							// replaced by a dot and FileNameUtils.uniqueSuffix of the saved file,
							// the file is renamed to match, and that new path is the one reported
							// and scanned.
							if (fullFileName.endsWith(suffix)) {
								new FileNameUtils(ctx);
								String renamedFileName = fullFileName.replace(suffix, "." + FileNameUtils.uniqueSuffix(new File(fullFileName)));
								File file = new File(fullFileName);
								file.renameTo(new File(renamedFileName));
								fullFileName = renamedFileName;
							}

							// Kullanıcıya nerede kaydedilen bildiri gönder
							AppUtils.showMessage(ctx, String.format(ctx.getString(R.string.idrc), fullFileName));
							// Galeri araması başlamak gerekli
							ChannelInfo.scanFile(ctx, new File(fullFileName));
						} else {
							// A name without any dot is rejected before anything is written.
							AppUtils.showMessage(ctx, errorMessage);
						}
					}
				} catch (Exception e) {
					// Any exception in the steps above, such as a context that is not a
					// BrowserActivity or a null name, ends with failureMessage.
					AppUtils.showMessage(ctx, failureMessage);
				}
				break;
			}

			// Same sequence as case 0.
			default: {
				try {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
							ApiCompat.checkPermission(ctx, permissionPrimary) != PackageManager.PERMISSION_GRANTED) {
						ApiCompat.requestPermissions((BrowserActivity) ctx, new String[]{permissionAlt, permissionPrimary});
					}
					if (((BrowserActivity) ctx).checkStoragePermission()) {
						// Dosya adı belirtilmemiş. Dosya ismini içeriğe göre belirle
						if (fileName.equals("")) {
							// İçerik türünü belirle
							String mimeType = url.substring(0, url.indexOf(";") < 0 ? url.indexOf(",") : url.indexOf(";")).substring(url.indexOf(":") + 1);
							// Uzantıyı belirle
							String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
							// Uzantı bilinmiyorsa dosya kaydetmeye çalışma ve kullanıcıyı uyar
							if (extension == null) {
								AppUtils.showMessage(ctx, errorMessage);
								break;
							}
							Random random = new Random();
							StringBuilder sb = new StringBuilder(4);
							for (int i = 0; i < 4; i++) {
								sb.append(randomSet.charAt(random.nextInt(36)));
							}
							fileName = baseName + sb.toString() + "." + extension;
						}
						// Dosya uzantısı var mı
						if (fileName.contains(".")) {
							// Veriyi kaydet
							if (url.contains(",")) {
								try {
									url = url.substring(url.indexOf(",") + 1);
								} catch (OutOfMemoryError e) {
									AppUtils.showMessage(ctx, outOfMemoryMessage);
									break;
								}
							}

							// Dizinleri oluştur
							File f = new File(downloadDirectory);
							if (!f.exists())
								f.mkdirs();

							String fullFileName = filePathPrefix + fileName;
							AppConfig.saveDataUrl(url, fullFileName);
							if (fullFileName.endsWith(suffix)) {
								new FileNameUtils(ctx);
								String renamedFileName = fullFileName.replace(suffix, "." + FileNameUtils.uniqueSuffix(new File(fullFileName)));
								File file = new File(fullFileName);
								file.renameTo(new File(renamedFileName));
								fullFileName = renamedFileName;
							}

							// Kullanıcıya nerede kaydedilen bildiri gönder
							AppUtils.showMessage(ctx, String.format(ctx.getString(R.string.idrc), fullFileName));
							// Galeri araması başlamak gerekli
							ChannelInfo.scanFile(ctx, new File(fullFileName));
						} else {
							AppUtils.showMessage(ctx, errorMessage);
						}
					}
				} catch (Exception e) {
					AppUtils.showMessage(ctx, failureMessage);
				}
				break;
			}
		}

		tagBlank();
	}

	/**
	 * Base64-decodes x, splits the text and keeps the second piece; when decoding fails or fewer
	 * than two pieces result, x is returned unchanged.
	 */
	public static String decodeOrSelf(String x) {
		String result;
		try {
			byte[] data = Base64.decode(x, Base64.DEFAULT);
			Executors.defaultThreadFactory();
			String decoded = new String(data);
			tagBlank();
			SystemClock.elapsedRealtime();
			String[] parts = decoded.split("");
			Calendar.getInstance();
			result = parts[1];
		} catch (Exception e) {
			tagBlank();
			return x;
		}
		Locale.getDefault();
		tagBlank();
		logTrace("\\'", "\\'");
		tagBlank();
		logTrace("'", "'");
		// Turns each escaped \' into a plain quote.
		result = result.replace("\\'", "'");
		Collections.emptySet();
		tagBlank();
		Collections.emptySet();
		tagBlank();
		VelocityTracker.obtain();
		result = result.replace("", "\n");
		tagBlank();
		logTrace("", "");
		tagBlank();
		logTrace("", "");
		result = result.replace("", "");
		Looper.getMainLooper();
		tagBlank();
		return result;
	}
}
