package com.rentevo.lib.downloader;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of the expansion zip.
 */
public class GvZipResource {

	/**
	 * Stays open for the object's lifetime. Every entry read goes through it.
	 */
	private final ZipFile zipFile;

	public GvZipResource(String zipPath) throws IOException {
		this.zipFile = new ZipFile(zipPath);
	}

	/**
	 * A fresh stream over the whole entry, held in memory so that available() is the entry's size
	 * and one read fills the buffer; null when there is no such entry.
	 */
	public InputStream getInputStream(String entryName) throws IOException {
		ZipEntry entry = zipFile.getEntry(entryName);
		if (entry == null) {
			return null;
		}
		InputStream in = zipFile.getInputStream(entry);
		// The whole entry is held in memory, so a large entry costs that much heap.
		byte[] data = in.readAllBytes();
		in.close();
		return new ByteArrayInputStream(data);
	}

	/** A descriptor over the entry's bytes, copied out of the zip; null when there is no such entry. */
	public AssetFileDescriptor getAssetFileDescriptor(String entryName) {
		try {
			InputStream in = getInputStream(entryName);
			if (in == null) {
				return null;
			}
			// A descriptor needs a real file, so the entry is copied to a temp file that is
			// removed when the VM exits.
			File file = File.createTempFile("gvzip", null);
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			out.write(in.readAllBytes());
			out.close();
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			// Covers the whole temp file, starting at offset 0.
			return new AssetFileDescriptor(pfd, 0, file.length());
		} catch (IOException e) {
			return null;
		}
	}
}
