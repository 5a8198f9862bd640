package cn.galbelor.base.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File reads, writes, copies, sizes and zipping.
 */
public class FileUtils {

    /**
     * The file's text; null when there is no such file (a cache not written yet), so that the
     * config loaders ask the server with version 0.
     */
    public static String readFileToString(File file, String charset) throws IOException {
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    private static void writeStringToFile(File file, String data, String charset) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes(charset));
        } finally {
            out.close();
        }
    }

    public static void copy(File src, File dest) throws IOException {
        copyStreamToFile(new FileInputStream(src), dest);
    }

    /**
     * Writes the stream to the file and closes the stream.
     */
    public static void copyStreamToFile(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * The extension after the last dot of the file name, lower case, or "" without one.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * Bytes in a file, or in all files under a directory.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * The file's JSON object, or null when the file is missing or not a JSON object.
     */
    public static JSONObject readJson(File file, String charset) {
        try {
            String text = readFileToString(file, charset);
            return text == null ? null : new JSONObject(text);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * Writes the object as text; returns whether it was written.
     */
    public static boolean writeJson(JSONObject json, File file, String charset) {
        try {
            writeStringToFile(file, json.toString(), charset);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Zips the file into "<name>.zip" beside it and returns the zip.
     */
    public static File zip(File src) throws IOException {
        File zipFile = new File(src.getParentFile(), src.getName() + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            out.putNextEntry(new ZipEntry(src.getName()));
            InputStream in = new BufferedInputStream(new FileInputStream(src));
            try {
                copyStream(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        } finally {
            out.close();
        }
        return zipFile;
    }
}
