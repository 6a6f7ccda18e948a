/*
 * Reads a whole file into memory in one call, so the heap must hold the file's full size.
 */
package esign.internal.web.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    public static byte[] convertByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
