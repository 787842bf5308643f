// Stand-in for the phone vendor's storage shim: the removable card's path from Android's SECONDARY_STORAGE variable, null without one.
package mitara.api;

public class StorageManagerSmt {
    public static String getExternalSdcardPath() {
        return System.getenv("SECONDARY_STORAGE");
    }
}
