/*
 * Writes text to a path, creating any missing parent directories first and replacing existing
 * content.
 */
package sdk.internal.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    public static void writeFile(String path, String text) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // FileWriter uses the platform default charset and truncates the file; it is closed even
        // if the write fails.
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
