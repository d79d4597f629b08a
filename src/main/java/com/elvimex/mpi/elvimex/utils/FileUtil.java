/*
 * Renames a file within one directory and returns the target File; the boolean from renameTo is
 * ignored, so the same File comes back even when the rename did not happen.
 */
package com.elvimex.mpi.elvimex.utils;

import java.io.File;

public class FileUtil {

    public static File renameFileName(File directory, String fileName, String newName){
        File oldFile = new File(directory,fileName);
        File newFile = new File(directory, newName);
        oldFile.renameTo(newFile);
        return newFile;
    }

}
