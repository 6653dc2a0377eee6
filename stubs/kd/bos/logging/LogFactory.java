/* Stand-in for the host report platform's LogFactory: logs through java.util.logging. */
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return Logger.getLogger(type.getName())::info;
    }
}
