// Stand-in for JDeveloper's JDeveloperMenuConstants: menu weights and sections.
package oracle.jdeveloper;

public class JDeveloperMenuConstants {
    public static final float WEIGHT_RUN_RUN_FILE = 2.0f;
    public static final float SECTION_RUN_CTXT_MENU = 5.0f;
}
