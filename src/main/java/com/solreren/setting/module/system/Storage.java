/*
 * Static helpers that read RAM figures from /proc/meminfo and the size of the data partition
 * through StatFs, each returned as a string formatted by Formatter.formatFileSize. Total RAM and
 * total storage are rounded to nominal capacities rather than reported exactly, while the free
 * figures are exact.
 */
package com.solreren.setting.module.system;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Storage {

    private static final String TAG = "TAG_Storage";

    private static final String MEM_INFO_PATH = "/proc/meminfo";

    public static final String MEMTOTAL = "MemTotal";
    public static final String MEMFREE = "MemFree";

    public static String getTotalMemory(Context context) {
        return getMemInfoType(context, MEMTOTAL);
    }

    public static String getMemoryFree(Context context) {
        return getMemInfoType(context, MEMFREE);
    }

    public static String getMemInfoType(Context context, String type) {
        FileReader fr = null;
        try {
            // memory info path
            fr = new FileReader(MEM_INFO_PATH);
            BufferedReader br = new BufferedReader(fr, 4096);
            String line = null;
            // Stops at the first line containing the key, so with "MemFree" it stops at the
            // "MemFree:" line.
            while ((line = br.readLine()) != null) {
                // find the key-value pattern
                if (line.contains(type)) {
                    break;
                }
            }
            // MemTotal: 502276 kB
            br.close();
            // use regex to split
            String[] array = line.split("\\s+");
            // The second whitespace-separated field is in kB; "MemTotal: 502276 kB" gives 502276 ×
            // 1024 = 514330624 bytes, which the total-memory branch then turns into 1 GiB.
            long length = Integer.valueOf(array[1]).intValue() * 1024L;
            if (type == MEMTOTAL) {
                // total memory is reported as 1G below 1G, otherwise as 2G
                if (length < 1024 * 1024 * 1024L) {
                    length = 1024 * 1024 * 1024L;
                } else {
                    length = 2048 * 1024 * 1024L;
                }
            }
            return Formatter.formatFileSize(context, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening or reading the file throws, so callers get null in that case.
        return null;
    }

    public static String getInternalTotalSpace(Context context){
        File root = Environment.getDataDirectory();
        String mPath = root.getPath();
        Log.d(TAG, "root path is " + mPath);
        StatFs sf = new StatFs(mPath);
        // The block size is widened to long before multiplying, so the product of size and count
        // does not overflow int.
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long rom_length = blockSize * blockCount;

        Log.d(TAG, "rom_length=" + rom_length);
        return Formatter.formatFileSize(context, rom_length);
    }

    public static String getInternalFreeSpace(Context context){
        File root = Environment.getDataDirectory();
        String mPath = root.getPath();
        StatFs sf = new StatFs(mPath);
        long blockSize = sf.getBlockSize();
        // Counts all free blocks, including those reserved for privileged use, not only the blocks
        // available to apps.
        long blockCount = sf.getFreeBlocks();
        long rom_length = blockSize * blockCount;

        return Formatter.formatFileSize(context, rom_length);
    }

    public static String getInternalTotalStorage(Context context){
        File root = Environment.getDataDirectory();
        String mPath = root.getPath();
        Log.d(TAG, "root path is " + mPath);
        StatFs sf = new StatFs(mPath);
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long rom_length = blockSize * blockCount;

        Log.d(TAG, "rom_length=" + rom_length);

        // One gigabyte is 10^9 bytes on versions after N and 2^30 bytes on earlier ones.
        long goGb = Build.VERSION.SDK_INT > Build.VERSION_CODES.N?(1000L * 1000 *1000):(1073741824L);

        // < 8g
        if(rom_length < 8 *goGb){
            rom_length = 8 *goGb;
        // 8 ~ 16g
        }else if(rom_length <= 16 * goGb){
            rom_length = 16 * goGb;
        // > 16g
        }else{
            rom_length = 32 * goGb;
        }

        Log.d(TAG, "rom_length=" + rom_length);

        return Formatter.formatFileSize(context, rom_length);
    }
}
