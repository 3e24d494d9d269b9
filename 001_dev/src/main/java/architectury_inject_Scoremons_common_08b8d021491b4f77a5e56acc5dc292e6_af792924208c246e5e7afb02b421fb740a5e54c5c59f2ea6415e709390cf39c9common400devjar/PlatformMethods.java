/*
 * Reports the loader this build targets: getCurrentTarget always returns the fixed string fabric.
 */
package architectury_inject_Scoremons_common_08b8d021491b4f77a5e56acc5dc292e6_af792924208c246e5e7afb02b421fb740a5e54c5c59f2ea6415e709390cf39c9common400devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "fabric";
    }

}
