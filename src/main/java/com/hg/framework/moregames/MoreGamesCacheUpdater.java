/*
 * Runs on a low-priority background thread to refresh a local cache from a zip on a server, which
 * is checked against an MD5 file stored next to it. run first fetches the hash and compares it
 * with the hash saved in the cache directory. It downloads the zip only when the two differ. The
 * zip's own MD5 must match the fetched hash before the cache directory is wiped and the entries
 * are extracted. The hash is saved last, so an interrupted update leaves no matching stored hash
 * and is retried on the next run. All failures are logged as warnings rather than thrown.
 */
package com.hg.framework.moregames;

import com.hg.framework.FrameworkWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Download and extraction logic to update the more games cache.
 */
public class MoreGamesCacheUpdater extends Thread {
	/**
	 * verbose only controls the debug logs; warnings are always logged.
	 */
	private boolean verbose;
	private final String url;
	private File cacheDir;

	/**
	 * Class constructor.
	 * @param name not used.
	 * @param verbose whether verbose logging is enabled.
	 * @param uri the URL locating the cache zip.
	 * @param cacheDir the dir to store the cache files.
	 */
	public MoreGamesCacheUpdater(String name, boolean verbose, String uri, File cacheDir) {
		super();
		// Minimum priority keeps the download and unzip from competing with the rest of the app;
		// nothing runs until start() is called.
		setPriority(MIN_PRIORITY);
		url = uri;
		this.verbose = verbose;
		this.cacheDir = cacheDir;
	}

	/**
	 * Compute the md5 hash of a byte array.
	 */
	private String computeMd5(byte[] data) {
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			final StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives a
				// 32-character string that can be compared with the downloaded hash text.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Compute MD5 Hash failed: " + e.getMessage());
		}
		// This empty result will not equal a non-empty downloaded hash, so run treats a missing
		// algorithm as a hash mismatch.
		return "";
	}

	/**
	 * Download a file from a URL and return the bytes.
	 * @param url the url to download from.
	 * @return the content of the downloaded file or null in case of errors.
	 */
	private byte[] downloadBytes(String url) {
		byte[] data = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			// HttpURLConnection throws IOException here for error status codes, so a 404 or a
			// server error also ends in a null result.
			InputStream is = connection.getInputStream();
			data = readFully(is);
			is.close();
		}
		catch (IOException e) {
			FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Download Failed " + url + ": " + e.getMessage());
			data = null;
		}
		return data;
	}

	/**
	 * Read and return the hash from the local storage.
	 * @return the hash code of the currently stored cache or an empty string
	 * 	if none exists.
	 */
	private String readStoredHash() {
		try {
			FileInputStream is = new FileInputStream(new File(cacheDir, "md5"));
			byte[] bytes = readFully(is);
			is.close();
			// The stored hash is normalised the same way as the downloaded one (lowercase,
			// trimmed), so case or whitespace differences do not force a download. A missing md5
			// file gives an empty string, which does.
			return new String(bytes).toLowerCase(Locale.US).trim();
		}
		catch (IOException e) {
			return "";
		}
	}

	/**
	 * Reads the given {@link InputStream} completely until EOF is reached.
	 * @return the complete byte buffer of the stream.
	 * @throws IOException thrown if the stream cannot be read.
	 */
	private byte[] readFully(InputStream is) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int len;
		// Copies 1024 bytes at a time into a growing buffer, so the whole response is held in
		// memory.
		while ((len = is.read(buffer)) > 0) {
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		baos.close();
		return data;
	}

	@Override
	public void run() {
		if (verbose) {
			FrameworkWrapper.logDebug("MoreGamesBackendRichMoreGames: Start downloading " + url);
		}
		String failMsg;
		// download md5
		final byte[] hashData = downloadBytes(url.toLowerCase(Locale.US).replace(".zip", ".md5"));
		if (hashData == null) {
			failMsg = "MoreGamesBackendRichMoreGames: Failed to load moregames md5 hash.";
		}
		else {
			final String hash = new String(hashData).toLowerCase(Locale.US).trim();
			final String storedHash = readStoredHash();
			// A matching stored hash means the cache is current, so nothing is downloaded and
			// nothing is logged as a failure.
			if (hash.equals(storedHash)) {
				if (verbose) {
					FrameworkWrapper.logDebug("MoreGamesBackendRichMoreGames: MoreGames hash is up to date.");
				}
				return;
			}

			final byte[] zipData = downloadBytes(url);
			if (zipData == null) {
				failMsg = "MoreGamesBackendRichMoreGames: Failed to load moregames cache.";
			}
			else {
				final String newHash = computeMd5(zipData).toLowerCase(Locale.US).trim();
				// The zip is checked against the downloaded hash before anything on disk is
				// touched, so a corrupt or partial download leaves the old cache in place.
				if (!hash.equals(newHash)) {
					failMsg = "MoreGamesBackendRichMoreGames: Hash failed. Has " + newHash + ", expected: " + hash;
				}
				else {
					// Cleanup cache folder
					if (cacheDir.exists()) {
						File[] files = cacheDir.listFiles();
						for (File f : files) {
							//noinspection ResultOfMethodCallIgnored
							f.delete();
						}
						//noinspection ResultOfMethodCallIgnored
						cacheDir.delete();
					}
					//noinspection ResultOfMethodCallIgnored
					cacheDir.mkdirs();
					// Store zip
					try {
						ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipData));
						ZipEntry zipEntry;
						final byte[] buffer = new byte[1024];
						int len;
						while ((zipEntry = zis.getNextEntry()) != null) {
							if (!zipEntry.isDirectory()) {
								try {
									// No parent directories are created, so an entry inside a
									// subfolder fails with an IOException below and is only logged
									// and skipped.
									File outFile = new File(cacheDir, zipEntry.getName());
									// Canonical paths resolve names such as ../x, so an entry that
									// would land outside cacheDir is rejected. The added separator
									// also stops a sibling directory whose name starts with
									// cacheDir's from passing. This SecurityException is not
									// caught below, so it ends run.
									if (!outFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
										throw new SecurityException("Attempted zip traversal abuse");
									}
									// write zip entry to outfile
									FileOutputStream fos = new FileOutputStream(outFile);
									// zis.read returns only the current entry's bytes and signals
									// end of stream when that entry ends.
									while ((len = zis.read(buffer)) > 0) {
										fos.write(buffer, 0, len);
									}
									fos.close();
								}
								catch (IllegalArgumentException e) {
									// A bad entry is logged and skipped, and extraction continues
									// with the next one.
									FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip #" + zipEntry.getName() + ": " + e.getMessage());
								}
								catch (IOException e) {
									FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip #" + zipEntry.getName() + ": " + e.getMessage());
								}
							}
							// Closing the entry moves the stream to the next entry, even when this
							// one was skipped or only partly read.
							zis.closeEntry();
						}
					}
					catch (IOException e) {
						// An error reading the zip stream itself stops extraction before md5 is
						// written, so the next run downloads again.
						failMsg = "MoreGamesBackendRichMoreGames: Store moregames zip: " + e.getMessage();
						FrameworkWrapper.logWarning(failMsg);
						return;
					}

					// store hash
					try {
						FileOutputStream os = new FileOutputStream(new File(cacheDir, "md5"));
						// The raw downloaded bytes are stored, not the normalised string;
						// readStoredHash normalises them again on the next run.
						os.write(hashData);
						os.close();
					}
					catch (IOException e) {
						failMsg = "MoreGamesBackendRichMoreGames: Store moregames hash: " + e.getMessage();
						FrameworkWrapper.logWarning(failMsg);
						return;
					}
					if (verbose) {
						FrameworkWrapper.logDebug("MoreGamesBackendRichMoreGames: Stored moregames cache. hash=" + newHash + ", size=" + zipData.length);
					}
					return;
				}
			}
		}
		// Reached only after a failed download or a hash mismatch; every successful or
		// already-current path returns earlier.
		FrameworkWrapper.logWarning(failMsg);
	}
}
