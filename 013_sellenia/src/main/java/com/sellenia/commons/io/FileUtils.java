package com.sellenia.commons.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.filechooser.FileFilter;

/**
 * File name and folder helpers. Extensions are compared ignoring case.
 */
public final class FileUtils {

    private static final String INVALID_FILE_NAME_CHARACTERS = "\\/:*?\"<>|";

    private FileUtils() {
    }

    /** The text after the last dot of the file's name, or "" when there is none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean hasExtension(File file, String extension) {
        return getExtension(file).equalsIgnoreCase(extension);
    }

    /** The file itself when it has the extension, else the file with the extension added. */
    public static File checkExtension(File file, String extension) {
        if (hasExtension(file, extension)) {
            return file;
        }
        return new File(file.getPath() + "." + extension);
    }

    public static String fileNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String fileNameWithNewExtension(File file, String extension) {
        return fileNameWithoutExtension(file) + "." + extension;
    }

    public static File removeExtension(File file) {
        return new File(file.getParentFile(), fileNameWithoutExtension(file));
    }

    public static File replaceExtension(File file, String extension) {
        return new File(file.getParentFile(), fileNameWithNewExtension(file, extension));
    }

    /** The name without the characters that file systems refuse. */
    public static String removeInvalidCharactersFromFileName(String name) {
        StringBuilder result = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            if (c >= ' ' && INVALID_FILE_NAME_CHARACTERS.indexOf(c) < 0) {
                result.append(c);
            }
        }
        return result.toString();
    }

    /** The path of the file relative to the base folder, in the platform's separators. */
    public static String relativePathName(File baseDirectory, File file) {
        return baseDirectory.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString();
    }

    /** Every file and folder under the folder, folders before their contents. */
    public static List<File> listFilesDeep(File directory) {
        List<File> result = new ArrayList<File>();
        addFilesDeep(directory, result, true);
        return result;
    }

    public static List<File> listFilesDeepWithoutDirectories(File directory) {
        List<File> result = new ArrayList<File>();
        addFilesDeep(directory, result, false);
        return result;
    }

    private static void addFilesDeep(File directory, List<File> result, boolean withDirectories) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (withDirectories) {
                    result.add(file);
                }
                addFilesDeep(file, result, withDirectories);
            } else {
                result.add(file);
            }
        }
    }

    /** How many files, not counting folders, the folder holds at any depth. */
    public static int countFilesInDirectory(File directory) {
        return listFilesDeepWithoutDirectories(directory).size();
    }

    public static void deleteDirectoryRecursively(Path directory) throws IOException {
        if (!Files.exists(directory)) {
            return;
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(directory)) {
            paths = new ArrayList<Path>();
            walk.forEach(paths::add);
        }
        Collections.sort(paths, Comparator.reverseOrder());
        for (Path path : paths) {
            Files.delete(path);
        }
    }

    public static File getTempDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /** One filter for each suffix. */
    public static List<FileFilter> createFileFilterList(List<String> suffixes) {
        List<FileFilter> result = new ArrayList<FileFilter>();
        for (String suffix : suffixes) {
            result.add(new DefaultFileFilter(Collections.singletonList(suffix)));
        }
        return result;
    }
}
