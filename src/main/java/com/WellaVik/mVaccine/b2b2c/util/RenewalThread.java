/*
 * Thread that writes the row list to path with Java object serialization: the row count as an
 * Integer, then each row in list order.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** Writes the scan's rows to a file as DeviceSecurityUtil.loadAppCache reads them: the count, then each row. */
public class RenewalThread extends Thread {
    private final String path;
    private final ArrayList rows;

    public RenewalThread(Context context, String path, ArrayList rows) {
        this.path = path;
        this.rows = rows;
    }

    @Override
    public void run() {
        // FileOutputStream replaces any existing file, and try-with-resources flushes and closes
        // the buffered stream. A row that is not Serializable raises an IOException, which is
        // printed and leaves a partial file.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeObject(rows.size());
            for (Object row : rows) {
                out.writeObject(row);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
