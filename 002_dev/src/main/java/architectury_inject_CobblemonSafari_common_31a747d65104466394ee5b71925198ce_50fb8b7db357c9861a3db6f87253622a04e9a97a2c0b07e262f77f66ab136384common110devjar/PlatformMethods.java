/*
 * Reports the platform target name, which this code fixes as the string "neoforge".
 */
package architectury_inject_CobblemonSafari_common_31a747d65104466394ee5b71925198ce_50fb8b7db357c9861a3db6f87253622a04e9a97a2c0b07e262f77f66ab136384common110devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
