/*
 * Keeps a process-wide cache object bound to one folder under the app cache dir; every put writes
 * a whole file per key and every get reads it back into memory. Strings and serialized objects
 * share the same files, so a key should be read back with the getter matching how it was written.
 */
package com.gartelio.yiqk.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地缓存：每个 key 一个文件，放在应用缓存目录的 ACache 文件夹下；字符串按 UTF-8 保存，对象序列化保存
 */
public class ACache {
	private static ACache instance;
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// Rebuilt when a context reports a different cache dir; otherwise the same instance is
		// returned.
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	public void put(String key, String value) {
		// A String argument binds to this overload rather than the Serializable one, since String
		// is the more specific type; value must not be null.
		write(key, value.getBytes(java.nio.charset.Charset.forName("UTF-8")));
	}

	public void put(String key, Serializable value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing flushes the object stream before the bytes are taken; an IOException skips
			// write, so any existing file stays as it was.
			out.close();
			write(key, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回 null */
	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
	}

	/** 没有缓存或读不出时返回 null */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		// False when no file exists for the key.
		return file(key).delete();
	}

	/** 清空全部缓存 */
	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File file(String key) {
		// The file name is the key's hashCode in decimal, e.g. key "a" gives file 97.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/**
	 * write and read are synchronized on the instance, so one key's file is not read through this
	 * object while it is being rewritten.
	 */
	private synchronized void write(String key, byte[] data) {
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
