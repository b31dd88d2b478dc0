package com.landeria.student.mdm;

import com.landeria.student.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class MDMReceiverTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void adminChangesAreReportedToSchool() throws Exception {
        MDMReceiver receiver = new MDMReceiver();
        receiver.onEnabled(RuntimeEnvironment.getApplication(), new Intent());
        host.awaitRequest("\"requestType\":\"adminEnable\"");
        receiver.onDisabled(RuntimeEnvironment.getApplication(), new Intent());
        host.awaitRequest("\"requestType\":\"adminDisable\"");
    }
}
