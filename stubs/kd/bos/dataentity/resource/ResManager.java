/* Stand-in for the host report platform's ResManager: gives the text of a resource. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
