// Stand-in for Walle's channel reader (com.meituan.android.walle.WalleChannelReader; the code's obfuscated
// com.meituan.android.walle.f): reads the channel Walle writes into the APK signing block; an APK without one (as here)
// has no channel.
package com.meituan.android.walle;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    public static String getChannel(Context context, String defaultChannel) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null) {
                return defaultChannel;
            }
            String json = readChannelBlock(apk);
            if (json == null) {
                return defaultChannel;
            }
            return new org.json.JSONObject(json).optString("channel", defaultChannel);
        } catch (Exception e) {
            return defaultChannel;
        }
    }

    /** Finds the signing block before the central directory and returns the channel block's text, or null. */
    private static String readChannelBlock(String apkPath) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            long length = file.length();
            if (length < 22) {
                return null;
            }
            int maxComment = (int) Math.min(0xffff, length - 22);
            byte[] tail = new byte[maxComment + 22];
            file.seek(length - tail.length);
            file.readFully(tail);
            ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tail.length - 22; i >= 0; i--) {
                if (buf.getInt(i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long cdOffset = buf.getInt(eocd + 16) & 0xffffffffL;
            if (cdOffset < 32) {
                return null;
            }
            byte[] footer = new byte[24];
            file.seek(cdOffset - 24);
            file.readFully(footer);
            ByteBuffer f = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            if (f.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || f.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            // Only the size in this footer is read; Walle also reads the size stored at the
            // block's start and rejects the APK when the two differ.
            long blockSize = f.getLong(0);
            long blockStart = cdOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0) {
                return null;
            }
            long pos = blockStart + 8;
            long end = cdOffset - 24;
            byte[] header = new byte[12];
            while (pos + 12 <= end) {
                file.seek(pos);
                file.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                long pairLength = h.getLong(0);
                int id = h.getInt(8);
                if (pairLength < 4 || pos + 8 + pairLength > end) {
                    return null;
                }
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    file.readFully(value);
                    return new String(value, Charset.forName("UTF-8"));
                }
                pos += 8 + pairLength;
            }
            return null;
        }
    }
}
