/*
 * Reports the loader target as a fixed string, always returning "neoforge".
 */
package architectury_inject_CobblemonSafari_common_31a747d65104466394ee5b71925198ce_38cbbc83703eeac48075db24f437f884293f4281de1dc99a96ec0f30e834ebe7common151devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
