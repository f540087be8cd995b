package com.nortator.utils;

import android.content.Context;

import com.nortator.gateface.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.dom4j.DocumentException;

import altevex.utils.config.XmlParser;

/**
 * Lays out the face module's files under rootPath/faceRoot/: its XML configuration and cascade
 * (from the app's raw resources, kept when already there) and the folders the configuration names.
 */
public class ConfigBuilder {
	private static final String CONFIG_FILE = "fr_cfg.xml";
	/** The configuration keys that name folders, relative to the face root. */
	private static final String[] DIR_KEYS = {
			"fr-cfg.model.trainedPicDir", "fr-cfg.cloud.image->imgDir", "fr-cfg.publish->location" };
	/** The configuration keys that name files, whose folders are made too. */
	private static final String[] FILE_KEYS = { "fr-cfg.model.trainedModel", "fr-cfg.model.cascadeClassifier" };

	private Context context;
	private File faceDir;

	public ConfigBuilder(Context context, String rootPath) {
		this.context = context;
		this.faceDir = new File(rootPath, context.getString(R.string.faceRoot));
	}

	public String getConfigPath() {
		return new File(faceDir, CONFIG_FILE).getAbsolutePath();
	}

	public void buildAppResources() throws IOException, DocumentException {
		// mkdirs returns false for a folder that already exists, so isDirectory is checked first.
		if (!faceDir.isDirectory() && !faceDir.mkdirs()) {
			throw new IOException("cannot make " + faceDir);
		}
		// An existing configuration is kept, so a local edit survives and is what gets parsed
		// next.
		copyRaw(R.raw.fr_cfg, new File(getConfigPath()));
		XmlParser.parse(getConfigPath());
		Map<String, String> paras = XmlParser.getParas();

		for (String key : DIR_KEYS) {
			makeDir(new File(faceDir, paras.get(key).trim()));
		}
		for (String key : FILE_KEYS) {
			// Only the parent is made here; the cascade file itself is copied below, and that copy
			// needs this folder.
			makeDir(new File(faceDir, paras.get(key).trim()).getParentFile());
		}
		copyRaw(R.raw.lbpcascade_frontalface_improved,
				new File(faceDir, paras.get("fr-cfg.model.cascadeClassifier").trim()));
	}

	private static void makeDir(File dir) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
	}

	private void copyRaw(int id, File target) throws IOException {
		// An existing file is never overwritten, even if the bundled resource differs.
		if (target.exists()) {
			return;
		}
		InputStream in = context.getResources().openRawResource(id);
		try {
			// Nested finally blocks close the output, then the input, even when a read or write
			// fails.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buff = new byte[4096];
				int length;
				while ((length = in.read(buff)) != -1) {
					out.write(buff, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
