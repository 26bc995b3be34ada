package com.zendeno.integrations.launcher;

import com.zendeno.integrations.protocol.ZendeNoErrorHandler;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * General utility methods for locating and configuring the ZendeNo installation.
 */
public class ZendeNoUtils {
    public final static String PROPERTIES_FILE = "zendeno.properties";
    public final static String IDENTIFIER_KEY = "zendenoIdentifier";
    public final static String EXECUTABLE_KEY = "zendenoExecutable";
    public final static String TIMESTAMP_KEY = "timestamp";

    private static final String FILE_PROTOCOL = "file:";
    private static final String JAR_FILE_PROTOCOL = "jar:file:";
    private static final String CODE_SOURCE_PROTOCOL = "code-source:";

    /**
     * Lower-cased once at class load, so all OS and architecture checks are case-insensitive.
     */
    private final static String OS_NAME = System.getProperty("os.name").toLowerCase();
    private final static String OS_ARCH = System.getProperty("os.arch").toLowerCase();

    /**
     * Upper-cased variable names mapped to values. Null until the first getEnvironment call.
     */
    private static Map environmentCache;

    /**
     * Get the value of a setting
     */
    public static String getSetting(String key) {
        return readProperty(PROPERTIES_FILE, key);
    }

    /**
     * Set a setting
     */
    public static void setSetting(String key, String value) {
        writeProperty(PROPERTIES_FILE, key, value);
    }

    /**
     * Get the identifier
     */
    public static String getIdentifier() {
        return getSetting(IDENTIFIER_KEY);
    }

    /**
     * Set the identifier
     */
    public static void setIdentifier(String identifier) {
        setSetting(IDENTIFIER_KEY, identifier);
    }

    /**
     * Get the executable
     */
    public static String getExecutable() {
        return getSetting(EXECUTABLE_KEY);
    }

    /**
     * Set the executable
     */
    public static void setExecutable(String executable) {
        setSetting(EXECUTABLE_KEY, executable);
    }

    /**
     * @return the absolute path of the agent.jar
     */
    public static String getAgentPath() {
        File executableDir = getExecutableDirectory();
        File agentFile = new File(executableDir, "agent.jar");
        return agentFile.getAbsolutePath();
    }

    /**
     * @return the absolute platform path (without the agent base name)
     */
    public static String getDefaultPlatformPath() {
        File executableDir = getExecutableDirectory();
        return new File(executableDir, getPlatformDirName(false)).getAbsolutePath();
    }

    /**
     * @return the absolute platform path (without the agent base name)
     */
    public static String getPlatformPath(boolean is64Bit) {
        File executableDir = getExecutableDirectory();
        return new File(executableDir, getPlatformDirName(is64Bit)).getAbsolutePath();
    }

    public static boolean has64BitFlag(String options) {
        // Plain substring test anywhere in the option string. A null argument is not accepted.
        return options.contains("-Djprofiler.64bit=true");
    }


    /**
     * @return the name of the platform-specific directory for the current OS and architecture
     */
    public static String getPlatformDirName(boolean is64bit) {
        // The first matching branch wins, and "unknown" is returned when none matches. macos and
        // linux-arm ignore the 64-bit flag.
        String dir = "unknown";

        if (isWindows()) {
            dir = is64bit ? "windows-x64" : "windows";
        } else if (isMac()) {
            dir = "macos";
        } else if (isLinux() && isX86Arch()) {
            dir = is64bit ? "linux-x64" : "linux-x86";
        } else if (isLinux() && isPpcArch()) {
            dir = is64bit ? "linux-ppc64" : "linux-ppc";
        } else if (isSolaris() && OS_ARCH.startsWith("sparc")) {
            dir = is64bit ? "solaris-sparcv9" : "solaris-sparc";
        } else if (isLinux() && isArmArch()) {
            dir = "linux-arm";
        } else if (isSolaris() && isX86Arch()) {
            dir = is64bit ? "solaris-x64" : "solaris-x86";
        } else if (isAix()) {
            dir = is64bit ? "aix-ppc64" : "aix-ppc";
        } else if (isHpUx() && OS_ARCH.startsWith("pa_risc")) {
            dir = is64bit ? "hpux-parisc64" : "hpux-parisc";
        } else if (isHpUx()) {
            dir = is64bit ? "hpux-ia64w" : "hpux-ia64n";
        } else if (isFreeBsd()) {
            dir = is64bit ? "freebsd-x64" : "freebsd-x86";
        }

        return dir;
    }

    /**
     * Check whether the OS runs on an x86 architecture
     */
    private static boolean isX86Arch() {
        // The x86 prefix also covers x86_64.
        return OS_ARCH.startsWith("x86") || OS_ARCH.startsWith("i386") || OS_ARCH.startsWith("amd64");
    }

    /**
     * Check whether the OS runs on a Power PC architecture
     */
    private static boolean isPpcArch() {
        return OS_ARCH.startsWith("ppc");
    }

    /**
     * Check whether the OS runs on an ARM architecture
     */
    private static boolean isArmArch() {
        return OS_ARCH.startsWith("arm");
    }

    /**
     * Find the installation directory from the executable path.
     */
    public static String getInstallDir(String executable) {
        File installDir = new File(executable).getParentFile();
        if (isMac()) {
            // On Mac OS X the executable lies one level deeper, in bin/macos, so one more parent
            // is taken.
            installDir = installDir.getParentFile();
        }
        return installDir.getPath();
    }

    /**
     * Check if a path to a Java home directory is valid, i.e. it contains a java executable in its bin
     * subdirectory.
     */
    public static boolean isValidJavaHome(String jdk) {
        // Checks only that the directory, its bin folder and the java executable exist.
        if (jdk == null) {
            return false;
        }
        File jdkDir = new File(jdk);
        if (!jdkDir.exists()) {
            return false;
        }
        File binDir = new File(jdkDir, "bin");
        if (!binDir.exists()) {
            return false;
        }
        String execName = isWindows() ? "java.exe" : "java";
        File execFile = new File(binDir, execName);
        return execFile.exists();
    }

    /**
     * @return the name of the environment variable for the native library path. On Windows, this is PATH, on
     *         Mac OS X, the variable is DYLD_LIBRARY_PATH and on most Unix systems LD_LIBRARY_PATH. On HP-UX, the
     *         variable is SHLIB_PATH.
     */
    public static String getLibraryPathVariable() {
        if (isWindows()) {
            return "PATH";
        } else if (isMac()) {
            return "DYLD_LIBRARY_PATH";
        } else if (isHpUx()) {
            return "SHLIB_PATH";
        } else {
            return "LD_LIBRARY_PATH";
        }
    }

    /**
     * This method returns the file path in which a given class was found. This can either be a
     * class folder or a jar file. The method is useful for locating resources that are packaged
     * together with Java classes.
     */
    public static File getClassLocation(Class clazz) {
        String className = clazz.getName();
        char fileSeparatorChar = '/';
        // Absolute resource name, e.g. com.zendeno.X becomes /com/zendeno/X.class.
        String classURL = fileSeparatorChar + className.replace('.', fileSeparatorChar) + ".class";
        String location = clazz.getResource(classURL).toString();

        // Example: jar:file:/opt/z/lib/a.jar!/com/... becomes /opt/z/lib/a.jar.
        if (location.startsWith(JAR_FILE_PROTOCOL)) {
            location = location.substring(JAR_FILE_PROTOCOL.length(), location.lastIndexOf('!'));
        } else if (location.startsWith(FILE_PROTOCOL)) {
            // Strips the protocol and the class path. For example,
            // file:/opt/z/classes/com/zendeno/integrations/launcher/ZendeNoUtils.class becomes
            // /opt/z/classes.
            location = location.substring(FILE_PROTOCOL.length(), location.length() - classURL.length());
        } else if (location.startsWith(CODE_SOURCE_PROTOCOL)) {
            location = location.substring(CODE_SOURCE_PROTOCOL.length(), location.length() - classURL.length());
        }

        // Decode URL-encoded spaces
        int pos = location.indexOf("%20");
        while (pos >= 0) {
            location = location.substring(0, pos) + ' ' + location.substring(pos + 3);
            pos = location.indexOf("%20");
        }

        return new File(location);
    }

    /**
     * Check whether an executable has the default file name for the launcher executable. This works even without
     * knowing the installation directory.
     */
    public static boolean isDefaultExecutableName(String executable) {
        // Compares the whole string, so a path that contains directories never matches.
        return executable.equals(getExecutableName());
    }

    /**
     * Find the launcher executable. The default installation parent directory (PROGRAMFILES on Windows,
     * /Applications on Mac OS X and /opt otherwise) is searched first, then all entries in the path. From each
     * entry, the algorithm walks up the directory structure to the top.
     * <p/>
     * Note that this algorithm is based on the assumption that ZendeNo has been installed to its default
     * directory.
     *
     * @return the path of the executable or the current directory if it was not found
     */
    public static File findExecutable() {
        // Shared across all search paths, so a common ancestor directory is tested only once. The
        // upward walk stops when it reaches an already visited directory.
        Set visitedSet = new HashSet();
        // Relative path searched for under each directory, e.g. zendeno7/bin/zendeno on Linux or
        // zendeno7/bin/macos/zendeno.sh on Mac OS X.
        String startupDir = "zendeno7" + File.separatorChar + "bin";
        if (isMac()) {
            startupDir += File.separatorChar + "macos";
        }
        String searchFile = startupDir + File.separatorChar + getExecutableName();
        List searchPaths = getSearchPaths();
        for (Iterator iter = searchPaths.iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            // The PROGRAMFILES entry is null when that variable is absent.
            if (path == null) {
                continue;
            }
            File currentDir = new File(path).getAbsoluteFile();
            while (currentDir != null && !visitedSet.contains(currentDir)) {
                File exe = new File(currentDir, searchFile);
                if (exe.exists()) {
                    return exe;
                }
                visitedSet.add(currentDir);
                currentDir = currentDir.getParentFile();
            }
        }
        // The not-found result is the current directory, not null.
        return new File(".").getAbsoluteFile();
    }

    /**
     * Return the environment variables of the system shell. They are loaded on first use, with upper-case names.
     */
    public static Map getEnvironment() {
        if (environmentCache == null) {
            loadEnvironment();
        }

        return environmentCache;
    }

    /**
     * @return true if this is a Windows platform
     */
    public static boolean isWindows() {
        return OS_NAME.startsWith("win");
    }

    /**
     * @return true if this is an old Windows 95, 98 or ME platform
     */
    public static boolean isWindows9x() {
        return OS_NAME.startsWith("windows 9") || OS_NAME.startsWith("windows me");
    }

    /**
     * @return true if this is a Mac OS X platform
     */
    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    /**
     * @return true if this is a Linux platform
     */
    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    /**
     * @return true if this is a Solaris platform
     */
    public static boolean isSolaris() {
        return OS_NAME.startsWith("sunos");
    }

    /**
     * @return true if this is an HP-UX platform
     */
    public static boolean isHpUx() {
        return OS_NAME.startsWith("hp-ux");
    }

    /**
     * @return true if this is an AIX platform
     */
    public static boolean isAix() {
        // Exact match, unlike the prefix checks used for the other systems.
        return OS_NAME.toLowerCase().equals("aix");
    }

    /**
     * @return true if this is a FreeBSD platform
     */
    public static boolean isFreeBsd() {
        return OS_NAME.toLowerCase().equals("freebsd");
    }

    /**
     * @return the file name of the executable that can be launched
     */
    public static String getExecutableName() {
        String executable = "zendeno";
        if (isWindows()) {
            executable = "zendeno.exe";
        } else if (isMac()) {
            executable = "zendeno.sh";
        }
        return executable;
    }

    /**
     * Let the user choose the executable file with a dialog.
     *
     * @param currentExecutableFile the path to start the file chooser in or null
     * @return the file that was selected or null if the user canceled the dialog
     */
    public static File chooseExecutable(String currentExecutableFile, Component parent) {
        JFileChooser jfc = new JFileChooser(currentExecutableFile);
        jfc.setDialogTitle("Choose ZendeNo executable");

        String executable = getExecutableName();
        FileFilter filter = new ExecutableFileFilter(executable);
        jfc.setFileFilter(filter);

        int returnVal = jfc.showOpenDialog(parent);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            return jfc.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Split a command line into individual arguments.
     */
    public static void splitArguments(List arguments, String commandLine) {
        // Delimiters are returned as tokens so quotes and spaces can be tracked. For example, a "b
        // c" d gives [a, b c, d]. Empty quotes add nothing, and text after an unclosed quote still
        // becomes the last argument. Results are appended to the given list.
        StringTokenizer tokenizer = new StringTokenizer(commandLine, " \"", true);
        boolean foundQuotationMark = false;
        StringBuilder buffer = new StringBuilder();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals("\"")) {
                // A quote does not split preceding text: ab"c d" gives the single argument "abc
                // d".
                if (foundQuotationMark && buffer.length() > 0) {
                    arguments.add(buffer.toString());
                    buffer.setLength(0);
                }
                foundQuotationMark = !foundQuotationMark;
            } else if (token.equals(" ")) {
                if (foundQuotationMark) {
                    buffer.append(" ");
                } else if (buffer.length() > 0) {
                    arguments.add(buffer.toString());
                    buffer.setLength(0);
                }
            } else {
                buffer.append(token);
            }
        }
        if (buffer.length() > 0) {
            arguments.add(buffer.toString());
        }
    }

    /**
     * Read a property from a properties file
     */
    private static String readProperty(String propertyFile, String propertyName) {
        // If no file is found, loadProperties returns empty properties, so the result is null.
        File file = findFileUpwards(propertyFile);
        Properties properties = loadProperties(file);
        return properties.getProperty(propertyName);
    }

    /**
     * Write a property to a properties file
     */
    private static void writeProperty(String propertyFile, String propertyName, String property) {
        File file = findFileUpwards(propertyFile);
        if (file == null) {
            // When no file exists upward, a new one is created in the base directory.
            file = new File(getBaseDirectory(), propertyFile);
        }
        Properties properties = loadProperties(file);
        properties.setProperty(propertyName, property);
        storeProperties(properties, file);
    }

    /**
     * Find a file upwards in the file system and return it or return null
     */
    private static File findFileUpwards(String fileName) {
        // The search starts at the class location and walks up to the root. The nearest file wins.
        File currentDir = getBaseDirectory();
        while (currentDir != null) {
            File file = new File(currentDir, fileName);
            if (file.exists()) {
                return file;
            }
            currentDir = currentDir.getParentFile();
        }
        return null;
    }

    /**
     * Load properties from file or return empty properties
     */
    private static Properties loadProperties(File file) {
        Properties properties = new Properties();
        try {
            // Any failure, including a missing file, yields empty properties.
            properties.load(new FileInputStream(file));
        } catch (Exception ignored) {
        }
        return properties;
    }

    /**
     * Try to store properties and ignore errors
     */
    private static void storeProperties(Properties properties, File file) {
        try {
            // Errors are ignored, so the caller gets no signal when the write fails.
            properties.store(new FileOutputStream(file), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Get the base directory for file searches
     */
    private static File getBaseDirectory() {
        File location = ZendeNoUtils.getClassLocation(ZendeNoUtils.class);
        // A class folder is used directly; for a jar, its containing directory is used.
        return location.isDirectory() ? location : location.getParentFile();
    }

    /**
     * Find the executable directory from the configured executable or return the current
     * directory if it has not been set.
     */
    private static File getExecutableDirectory() {
        String executable = getExecutable();
        if (executable != null) {
            String executableDir = ZendeNoUtils.getInstallDir(executable);
            return new File(executableDir);
        } else {
            // Without a configured executable, derived paths are relative to the working
            // directory.
            return new File(".");
        }
    }

    /**
     * @return a list of all paths in which to search for the executable.
     */
    private static List getSearchPaths() {
        List searchPaths = new ArrayList();
        Map env = ZendeNoUtils.getEnvironment();
        if (isWindows()) {
            searchPaths.add(env.get("PROGRAMFILES"));
        } else if (isMac()) {
            searchPaths.add("/Applications");
        } else {
            searchPaths.add("/opt");
        }
        // Entries are split on the platform path separator.
        String path = (String) env.get("PATH");
        if (path != null) {
            searchPaths.addAll(Arrays.asList(path.split(File.pathSeparator)));
        }
        return searchPaths;
    }

    /**
     * Reads the shell environment by running "set" on Windows (command.com on 9x) or /usr/bin/env
     * elsewhere. Output is read to the end before waitFor, so a full pipe cannot stall the child.
     * Any non-negative exit code is accepted.
     */
    private static synchronized void loadEnvironment() {
        // The map is assigned before loading starts. If loading fails, it stays empty or partly
        // filled, and getEnvironment does not retry.
        environmentCache = new HashMap();
        try {
            String[] command;
            if (isWindows9x()) {
                command = new String[]{"command.com", "/c", "set"};
            } else if (isWindows()) {
                command = new String[]{"cmd", "/c", "set"};
            } else {
                command = new String[]{"/usr/bin/env"};
            }
            Process process = Runtime.getRuntime().exec(command);
            if (process != null) {
                InputStream in = process.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int i;
                for (i = in.read(); i >= 0; i = in.read()) {
                    out.write(i);
                }
                if (process.waitFor() >= 0) {
                    BufferedReader environmentReader = new BufferedReader(new StringReader(out.toString()));
                    String line;
                    for (;;) {
                        line = environmentReader.readLine();
                        if (line == null) {
                            break;
                        }
                        int pos = line.indexOf('=');
                        // pos > 0 skips lines with no "=" and lines with an empty name. Names are
                        // upper-cased, so lookups use names such as "PATH".
                        if (pos > 0) {
                            String key = line.substring(0, pos).toUpperCase();
                            String value = line.substring(pos + 1);
                            environmentCache.put(key, value);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // ignore environment reading errors
        }
    }

    /**
     * Read all lines of a file without lines separators
     */
    public static LinkedList readLines(File file, ZendeNoErrorHandler errorHandler) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            LinkedList lines = new LinkedList();
            BufferedReader in = new BufferedReader(new InputStreamReader(fin));
            for (;;) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                // Remove trailing line separators
                while (line.endsWith("\r") || line.endsWith("\n")) {
                    line = line.substring(0, line.length() - 1);
                }
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            // After the error is reported, the method returns null. An empty file gives an empty
            // list.
            errorHandler.showError("An error occurred while reading\n" + file.toString(), null);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Write all lines to a file. Use line separators that are platform dependent.
     */
    public static boolean writeLines(List lines, File file, ZendeNoErrorHandler errorHandler) {
        FileOutputStream fout = null;
        boolean done = false;
        while (!done) {
            try {
                fout = new FileOutputStream(file);
                done = true;
            } catch (IOException e) {
                showWriteError(file, errorHandler);
                return false;
            }
        }
        try {
            // Uses the platform default encoding, and println writes the platform line separator.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout));
            PrintWriter pout = new PrintWriter(out);
            Iterator iterator = lines.iterator();
            while (iterator.hasNext()) {
                String line = (String) iterator.next();
                pout.println(line);
            }
            // PrintWriter records write errors instead of throwing them. Flushing the underlying
            // writer directly is where an IOException can reach the catch.
            out.flush();
        } catch (IOException e) {
            showWriteError(file, errorHandler);
            return false;
        } finally {
            try {
                // fout is non-null here because a failed open already returned.
                fout.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    private static void showWriteError(File file, ZendeNoErrorHandler errorHandler) {
        errorHandler.showError("An error occurred while writing\n" + file.toString(), null);
    }

    /**
     * Copy one file to another one
     */
    public static void copyFile(File source, File destination) throws IOException {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            fin = new FileInputStream(source);
            // The destination is created, or truncated if it exists, before copying in 1024-byte
            // chunks.
            fout = new FileOutputStream(destination);
            byte[] buf = new byte[1024];
            for (;;) {
                int bytesRead = fin.read(buf);
                if (bytesRead == -1) {
                    break;
                }
                fout.write(buf, 0, bytesRead);
            }
        } finally {
            if (fin != null) {
                fin.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }
}
