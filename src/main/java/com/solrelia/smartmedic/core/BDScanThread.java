/*
 * Runs queued file scans with a BDOfflineAVScanner one at a time on a background thread. Four
 * parallel lists keep, at the same index, the path, scanner, display name and id of each queued
 * scan; both add methods append to all four and removeFirst drops index 0 from all four, so the
 * lists must stay in step. run polls every 100 ms while running is true and calls scanNext when
 * anything is queued, and scanNext turns the scan result into text and reports it to the listener,
 * the handler or both. The listener and handler are single fields replaced by the latest add call,
 * so results go to whoever queued last.
 */
package com.solrelia.smartmedic.core;

import android.os.Handler;
import android.util.Log;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.dalleria.mvaccine.crypto.m;
import com.dalleria.mvaccine.crypto.xa;
import com.solrelia.smartmedic.OnScanListener;

import java.util.ArrayList;

public final class BDScanThread extends Thread {

    /**
     * The polling loop in run continues only while this is true.
     */
    boolean running = true;
    /**
     * Counts every scanNext attempt that finds a queued entry, including scans that end in an
     * exception.
     */
    int scanCount = 0;

    ArrayList filePaths = new ArrayList();
    ArrayList scanners = new ArrayList();
    ArrayList displayNames = new ArrayList();
    ArrayList scanIds = new ArrayList();

    Handler handler;
    OnScanListener listener;

    /**
     * Replaces the handler for all later results but leaves any earlier listener in place.
     */
    synchronized void addScanWithHandler(
            String path,
            BDOfflineAVScanner scanner,
            String displayName,
            int scanId,
            Handler taskHandler) {
        filePaths.add(path);
        scanners.add(scanner);
        displayNames.add(displayName);
        scanIds.add(scanId);
        handler = taskHandler;
    }

    synchronized void addScan(
            String path,
            BDOfflineAVScanner scanner,
            String displayName,
            int scanId,
            OnScanListener listener) {
        filePaths.add(path);
        scanners.add(scanner);
        displayNames.add(displayName);
        scanIds.add(scanId);
        this.listener = listener;
    }

    /**
     * Removes the head of all four lists together; ArrayList.remove(0) throws
     * IndexOutOfBoundsException if they are empty.
     */
    synchronized void removeFirst() {
        filePaths.remove(0);
        scanners.remove(0);
        displayNames.remove(0);
        scanIds.remove(0);
    }

    // Scans the oldest queued file and reports the result to the listener and the handler
    boolean scanNext() {
        // Returns false without scanning when nothing is queued.
        if(filePaths.isEmpty() || scanners.isEmpty()) return false;

        String path = (String) filePaths.get(0);
        BDOfflineAVScanner scanner = (BDOfflineAVScanner) scanners.get(0);
        String displayName = (String) displayNames.get(0);
        Integer scanId = (Integer) scanIds.get(0);

        scanCount++;
        // result stays 0 when the scanner throws, so the error branch below is chosen instead of a
        // threat branch.
        int result = 0;
        String error = null;
        try {
            result = scanner.scanFile(path, 0);
        }
        catch (BDOfflineAVException e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null", so a failed scan still
            // takes the error branch.
            error = String.valueOf(e.getMessage());
        }

        String threatType = null;
        // Results 2 and 3 select different prefixes, the threat type code then picks a suffix, and
        // the scanner's threat name is appended; for example result 2 with type 5 gives the xa
        // prefix, then the m suffix, then the name.
        if (result == 2 || result == 3) {
            String prefix = result == 2 ? xa.anyValidIdentifierName("") : m.anyValidIdentifierName("");

            int type = scanner.getThreatType();
            if(type == 2) {
                threatType = prefix + xa.anyValidIdentifierName("");
            }
            else if(type == 5) {
                threatType = prefix + m.anyValidIdentifierName("");
            }
            else if(type == 3) {
                threatType = prefix + xa.anyValidIdentifierName("");
            }
            else if(type == 4) {
                threatType = prefix + m.anyValidIdentifierName("");
            }
            else {
                threatType = prefix + xa.anyValidIdentifierName("");
            }
            threatType += scanner.getThreatName();
        }
        else if(result == 1){
            threatType = m.anyValidIdentifierName("");
        }
        else if(error != null){
            threatType = error;
        }
        else {
            threatType = xa.anyValidIdentifierName("");
        }

        String message = displayName + m.anyValidIdentifierName("") + threatType;

        if (listener != null) {
            // When the threat text equals the xa helper's string, ignoring case, the listener gets
            // an empty string; any other outcome is passed with the m helper's string in front.
            if (!threatType.equalsIgnoreCase(xa.anyValidIdentifierName(""))) {
                listener.onScanResult(path, m.anyValidIdentifierName("") + threatType);
            } else {
                listener.onScanResult(path, "");
            }
        }
        if (handler != null) {
            // The scan id becomes the Message what field and the display text its obj.
            handler.obtainMessage(scanId, message).sendToTarget();
        }

        // The entry is removed only after reporting, so it stays at the head of the queue while it
        // is being scanned.
        removeFirst();
        Log.d(xa.anyValidIdentifierName(""), m.anyValidIdentifierName("") + message);
        return true;
    }

    synchronized int pendingCount () {
        return filePaths.size();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // An interrupt is printed and the loop goes on, so interrupting the thread does
                // not end it.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (pendingCount() > 0) {
                scanNext();
            }
        }
    }

    BDScanThread() {}
}
