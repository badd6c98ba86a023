/*
 * Reports storage sizes in bytes by multiplying StatFs block counts by the block size: internal
 * figures come from the data directory, and external figures come from external storage only when
 * hasSDcard passes, otherwise -1. Example: 1000 available blocks of 4096 bytes give 4,096,000
 * bytes.
 */
package com.torrarel.appbase.Helpers;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceHelper
{
    public static boolean hasSDcard()
    {
        // Both conditions must hold: storage mounted and removable. A mounted but non-removable
        // emulated primary storage therefore counts as no card.
        boolean isSDSupportedDevice = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        boolean isSDPresent = Environment.isExternalStorageRemovable();

        return isSDSupportedDevice && isSDPresent;
    }

    public static long getAvailableInternalMemory()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();

        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemory()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();

        long totalBlocks = stat.getBlockCountLong();

        return totalBlocks * blockSize;
    }

    public static long getAvailableExternalMemory()
    {
        // Stays -1 when hasSDcard is false, so -1 means no card, not zero free bytes.
        long Return = -1;

        if(hasSDcard())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();

            long availableBlocks = stat.getAvailableBlocksLong();

            Return = availableBlocks * blockSize;
        }

        return Return;
    }


    public static long getTotalExternalMemory()
    {
        // Same -1 convention as the available-space method.
        long Return = -1;

        if(hasSDcard())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();

            long totalBlocks = stat.getBlockCountLong();

            Return = totalBlocks * blockSize;
        }

        return Return;
    }
}
