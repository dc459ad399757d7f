package com.belrovia.Util;

import java.io.IOException;

/**
 * File commands run through the shell.
 */
public class LinuxFileCommand {

    private final Runtime runtime;

    public LinuxFileCommand(Runtime runtime) {
        this.runtime = runtime;
    }

    /** Removes the folder with all it holds (rm -rf) and waits for it. */
    public void deleteDirectory(String path) throws IOException, InterruptedException {
        runtime.exec(new String[]{"rm", "-rf", path}).waitFor();
    }
}
