/*
 * Checks that MDMExecutorService runs MDMRunnable tasks one at a time in submission order and
 * keeps going after a task throws. Fifty numbered tasks are queued, and the eleventh (n == 10)
 * throws. A last task opens a latch, and after it the list must hold 0 to 49 in order.
 */
package br.com.quadevo.mdm.libs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The modules' shared state is safe only when tasks run one at a time, in order, past a failing one. */
@RunWith(RobolectricTestRunner.class)
public class MDMExecutorServiceTest {

    @Test
    public void runsTasksInOrderAndGoesOnAfterAFailure() throws Exception {
        final List<Integer> ran = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        MDMExecutorService executor = MDMExecutorService.getInstance();
        for (int i = 0; i < 50; i++) {
            final int n = i;
            executor.execute(new MDMRunnable("mdm-core") {
                @Override
                public void run() {
                    ran.add(n);
                    if (n == 10) {
                        throw new IllegalStateException("task failure");
                    }
                }
            });
        }
        // Queued after the fifty, this task runs only after all of them when tasks run in order.
        // await gives up after 5 seconds instead of hanging the test.
        executor.execute(new MDMRunnable("mdm-core") {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Fifty entries show that task 10 was still recorded, since add runs before the throw, and
        // that the tasks after it ran as well.
        assertEquals(50, ran.size());
        for (int i = 0; i < 50; i++) {
            assertEquals(Integer.valueOf(i), ran.get(i));
        }
    }
}
