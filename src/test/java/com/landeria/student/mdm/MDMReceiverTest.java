/*
 * Checks that enabling and then disabling device admin each send a request to the school server,
 * matched by requestType in the body the test host captured.
 */
package com.landeria.student.mdm;

import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class MDMReceiverTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void adminChangesAreReportedToSchool() throws Exception {
        MDMReceiver receiver = new MDMReceiver();
        receiver.onEnabled(RuntimeEnvironment.getApplication(), new Intent());
        // awaitRequest blocks until a captured request holds the fragment, so the checks follow
        // the callback order.
        host.awaitRequest("\"requestType\":\"adminEnable\"");
        receiver.onDisabled(RuntimeEnvironment.getApplication(), new Intent());
        host.awaitRequest("\"requestType\":\"adminDisable\"");
    }
}
