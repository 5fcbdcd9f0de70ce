package com.almelin.android;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;

public final class StorageVolumes {

    public StorageVolumes() {
        super();
    }

    /**
     * returns the mount points of writable vold-mounted storage volumes, skipping asec mounts
     */
    public static HashSet listMountedVolumes() {
        InputStream inputStream;
        byte[] bytes;
        HashSet mountedStorage = new HashSet();
        String processMountOutputText = "";
        try {
            // stderr is merged into stdout, and the output is read to its end before waitFor(), so
            // the child never blocks on a full pipe.
            Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            inputStream = process.getInputStream();
            bytes = new byte[1024];
            int count;
            while ((count = inputStream.read(bytes)) != -1)
                processMountOutputText = processMountOutputText + new String(bytes, 0, count);
            inputStream.close();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String [] outputLines = processMountOutputText.split("\n");

        for (String line : outputLines) {
            if (! line.toLowerCase(Locale.US).contains("asec")) {
                // Only writable vold lines on the listed file systems are kept, and asec lines
                // were already skipped above.
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    String[] args = line.split(" ");
                    for (String temp : args) {
                        // Takes the path tokens on the line but drops the vold device path,
                        // leaving mount points such as /mnt/sdcard.
                        if (temp.startsWith("/") && ! temp.toLowerCase(Locale.US).contains("vold")) {
                            mountedStorage.add(temp);
                        }
                    }
                }
            }
        }
        return mountedStorage;
    }

}
