/*
 * Ties the stub's lifetime to a test class: it is started once before the first test and stopped
 * after the last, while Host.newProcess runs before every test.
 */
package com.fentaro.airquality;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that share one stub, answering Host.READINGS, per class; each test starts as a
 * new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    @BeforeClass
    public static void startStub() throws Exception {
        Host.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        Host.stopStub();
    }

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }
}
