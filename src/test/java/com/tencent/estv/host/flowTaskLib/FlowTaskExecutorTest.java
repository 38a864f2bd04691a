/*
 * Tests FlowTaskExecutor by chaining FlowTask steps that append their names to a shared list, then
 * reading what the final FlowTaskResult receives. A step given to addFlow alone runs by itself.
 * Several steps given in one call form a group, and each of them must call dispatcher.next()
 * before the flow moves on. Every outcome is written to log, so an empty log means the flow
 * neither finished nor failed.
 */
package com.tencent.estv.host.flowTaskLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowTaskExecutorTest {
    /**
     * Copy-on-write, so entries appended by callbacks can be read by the test thread without
     * locking.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * Builds a step that appends name to the flow's data and advances only when callsNext is true;
     * false leaves the flow waiting.
     */
    private FlowTask<List<String>> task(final String name, final boolean callsNext) {
        return new FlowTask<List<String>>() {
            @Override
            public void process(List<String> data, FlowTaskDispatcher<List<String>> dispatcher) {
                data.add(name);
                if (callsNext) {
                    dispatcher.next();
                }
            }
        };
    }

    /** Runs the flow and waits on the main looper for its result or error, logged as "result:…" / "error:…". */
    private void run(FlowTaskExecutor<List<String>> executor) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        executor.execute(new FlowTaskResult<List<String>>() {
            @Override
            public void onResult(List<String> data) {
                log.add("result:" + data);
                done.countDown();
            }

            @Override
            public void onError(String error) {
                log.add("error:" + error);
                done.countDown();
            }
        });
        // At most 200 rounds of a 10 ms wait plus a main-looper idle, about two seconds, after
        // which it returns without failing; a stalled flow therefore shows up as an empty log
        // rather than a hang.
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            done.await(10, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordsRunInOrderAndGroupsWaitForEachNext() throws Exception {
        List<String> data = new CopyOnWriteArrayList<>();
        // b2 never calls next, so its group stays open and c never runs: a, b1 and b2 give the
        // three entries.
        FlowTask<List<String>> holdsGroup = task("b2", false);
        run(FlowTaskExecutor.create(data).addFlow(task("a", true)).addFlow(task("b1", true), holdsGroup)
                .addFlow(task("c", true)));
        assertEquals(List.of(), log);
        assertEquals(3, data.size());

        List<String> all = new CopyOnWriteArrayList<>();
        run(FlowTaskExecutor.create(all).addFlow(task("a", true)).addFlow(task("b1", true), task("b2", true))
                .addFlow(task("c", true)));
        // Only the ends are checked, since the test fixes no order between b1 and b2 within their
        // group.
        assertEquals("a", all.get(0));
        assertEquals("c", all.get(3));
        assertEquals(List.of("result:" + all), log);
    }

    @Test
    public void interruptDeliversItsDataWithoutTheRest() throws Exception {
        List<String> data = new CopyOnWriteArrayList<>();
        run(FlowTaskExecutor.create(data).addFlow(new FlowTask<List<String>>() {
            @Override
            public void process(List<String> initData, FlowTaskDispatcher<List<String>> dispatcher) {
                // interrupt hands its own list to onResult, so the flow's data list stays empty
                // and the second step never adds "never".
                dispatcher.interrupt(List.of("early"));
            }
        }).addFlow(task("never", true)));
        assertEquals(List.of("result:[early]"), log);
        assertEquals(List.of(), data);
    }

    @Test
    public void errorReportsWithoutMovingOn() throws Exception {
        List<String> data = new CopyOnWriteArrayList<>();
        run(FlowTaskExecutor.create(data).addFlow(new FlowTask<List<String>>() {
            @Override
            public void process(List<String> initData, FlowTaskDispatcher<List<String>> dispatcher) {
                // The exception's message becomes the onError text, and the flow stops before its
                // next addFlow step.
                throw new IllegalStateException("boom");
            }
        }, task("b", true)).addFlow(task("never", true)));
        assertEquals(List.of("error:boom"), log);
        assertFalse(data.contains("never"));
    }
}
