/*
 * Starter that launches one named class and feeds the JVM options prepared by its
 * ProfiledRunProcess into the JVM argument list.
 */
package com.zendeno.integrations.jdeveloper.actions;

import com.zendeno.integrations.launcher.ZendeNoUtils;

import java.util.List;

import oracle.jdeveloper.runner.JStarter;

public class ProfiledStarter extends JStarter {
    private ProfiledRunProcess process;

    public ProfiledStarter(ProfiledRunProcess process, String className) {
        super(process, new String[] { className });
        this.process = process;
    }

    // adds the profiler-specific parameters
    @SuppressWarnings("unchecked")
    protected boolean addJavaVmOption(List stringlist) {
        // The options string is split into separate arguments appended to the given list; the
        // method always reports success.
        ZendeNoUtils.splitArguments(stringlist, process.getJvmOptions());
        return true;
    }
}
