package velsatia.repost.downloderforinsagram.utils;

import java.io.File;
import java.util.UUID;

public class FileUtil {

    public static String getFileNameByUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        int index = url.lastIndexOf('?');
        int index2 = url.lastIndexOf("/");
        if (index > 0 && index2 >= index) {
            return UUID.randomUUID().toString();
        }
        return url.substring(index2 + 1, index < 0 ? url.length() : index);
    }

    public static String getFileExtendName(String fileName) {
        if (StringUtil.isEmpty(fileName)) {
            return null;
        }
        // "b.jpg" gives "jpg", and "b" gives "unknown".
        int index = fileName.lastIndexOf('.');
        return index < 0? "unknown": fileName.substring(index + 1);
    }

    public static boolean isFileExists(String filePath) {
        // An empty path reports false without touching the file system.
        return StringUtil.isEmpty(filePath) ? false : new File(filePath).exists();
    }
}
