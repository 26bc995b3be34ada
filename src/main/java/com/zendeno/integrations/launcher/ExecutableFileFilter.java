/*
 * Restricts a Swing file chooser to directories, so the user can still navigate, and to files
 * whose name exactly equals the given executable name.
 */
package com.zendeno.integrations.launcher;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ExecutableFileFilter extends FileFilter {
    final String fileName;

    ExecutableFileFilter(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean accept(File file) {
        // The name match is case-sensitive and compares only the final name, not the path.
        return file.isDirectory() || file.getName().equals(fileName);
    }

    @Override
    public String getDescription() {
        return "ZendeNo executables (" + fileName + ")";
    }
}
