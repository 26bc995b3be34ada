/*
 * Checks that ZendeNoUtils.splitArguments splits on runs of spaces, keeps double-quoted text as
 * one argument without its quotes, drops an empty quoted argument, and removes the quotes inside
 * -Dx="a b".
 */
package com.zendeno.integrations.launcher;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ZendeNoUtilsTest {
    @Test
    public void splitArgumentsKeepsQuotedArgumentsWhole() {
        List<String> arguments = new ArrayList<String>();
        ZendeNoUtils.splitArguments(arguments,
                "-agentpath:/opt/z/lib.so=port=1  \"-Xbootclasspath/a:/opt/my z/agent.jar\" \"\" -Dx=\"a b\"");
        assertEquals(Arrays.asList("-agentpath:/opt/z/lib.so=port=1", "-Xbootclasspath/a:/opt/my z/agent.jar",
                "-Dx=a b"), arguments);
    }
}
