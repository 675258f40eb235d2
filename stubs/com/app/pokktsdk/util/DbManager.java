// Stand-in for the Pokkt SDK's offer database (not served): offers kept in memory with their status, "0" while
// their coins are pending.
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.exceptions.PokktRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
    /** Each row: {points, transactionId, status}. */
    static final List<String[]> rows = new ArrayList<>();

    public static void add(Context context, PokktStorage storage, String status) throws PokktRuntimeException {
        synchronized (rows) {
            rows.add(new String[]{storage.getPoints(), storage.getTransactionId(), status});
        }
    }

    /** Marks each pending row done and returns them. */
    public static List<String[]> takePending() {
        List<String[]> pending = new ArrayList<>();
        synchronized (rows) {
            for (String[] row : rows) {
                if ("0".equals(row[2])) {
                    row[2] = "1";
                    pending.add(row);
                }
            }
        }
        return pending;
    }
}
