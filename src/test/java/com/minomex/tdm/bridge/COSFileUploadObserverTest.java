/*
 * Checks COSFileUploadObserver, a singleton that maps an upload, keyed by source id, event name
 * and file name, to a callback. NotifyUploadResult calls the matching callback and drops the
 * registration, returning 0, or returns -1 with no call. Because the instance is shared across
 * tests, each test uses keys the other never registers.
 */
package com.minomex.tdm.bridge;

import static org.junit.Assert.assertEquals;

import com.minomex.tdm.ITDataMasterCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class COSFileUploadObserverTest {
    private final List<String> notified = new ArrayList<>();
    /**
     * Records each callback call as one string, so both the count and the arguments of the calls
     * can be checked.
     */
    private final ITDataMasterCallback callback = (srcID, eventName, fileName, result) ->
            notified.add(srcID + " " + eventName + " " + fileName + " " + result);

    @Test
    public void registeredUploadHearsItsResultOnce() {
        COSFileUploadObserver observer = COSFileUploadObserver.getInstance();
        observer.Add(7, "crash", "dump.zip", callback);

        assertEquals(0, observer.NotifyUploadResult(7, "crash", "dump.zip", 200));
        // The first notify used up the registration, so the same upload now gives -1 and no second
        // call.
        assertEquals(-1, observer.NotifyUploadResult(7, "crash", "dump.zip", 200));
        assertEquals(List.of("7 crash dump.zip 200"), notified);
    }

    @Test
    public void badArgumentsAndUnknownUploadsGiveMinusOne() {
        COSFileUploadObserver observer = COSFileUploadObserver.getInstance();
        observer.Add(0, "crash", "bad.zip", callback);

        // Source id 0 is refused even though an upload was registered with it.
        assertEquals(-1, observer.NotifyUploadResult(0, "crash", "bad.zip", 1));
        // An empty event name is refused.
        assertEquals(-1, observer.NotifyUploadResult(8, "", "dump.zip", 1));
        // Valid arguments, but nothing registered for this file.
        assertEquals(-1, observer.NotifyUploadResult(9, "crash", "nobody.zip", 1));
        assertEquals(0, notified.size());
    }
}
