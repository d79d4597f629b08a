package com.aldario.a35logger.logging;

import java.io.File;
import java.util.List;

/**
 * Receives every log file and the crumb trail together, so both can go to the server in one call.
 */
public interface IA35LogListener {

    /**
     * Warning Logs can be very large. Have the ability to send all logs to the server at once.
     *
     * @param logPathList all log files
     * @param logCrumbList logcrumbs
     * */
    void sendToServer(List<File> logPathList, List<String> logCrumbList);
}
