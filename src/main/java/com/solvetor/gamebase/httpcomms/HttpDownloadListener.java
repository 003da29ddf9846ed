/*
 * Callbacks for HttpRequest.downloadFileASync: progressUpdate runs once per buffer read, with
 * totalSize passed as 0.
 */
package com.solvetor.gamebase.httpcomms;

public interface HttpDownloadListener {
    void downloadComplete();

    /**
     * A cancelled download calls this with a null Throwable, so implementations must allow null.
     */
    void downloadError(Throwable e);

    void progressUpdate(int fileDownloadSize, int totalSize, byte[] buffer, int amountOfDataInBuffer);
}
