/*
 * Robolectric test that takes PushService through its lifecycle. It creates the service, binds to
 * it, sends one REGISTER command with an appKey extra, then destroys it. The checks are that bind
 * returns a binder and that the command asks to be restarted as sticky.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    @Test
    public void serviceCreatesBindsTakesCommandsAndStops() {
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
        assertNotNull(controller.get().onBind(new Intent()));
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent("cn.jpush.android.intent.REGISTER").putExtra("appKey", "k"), 0, 1));
        // Destroying through the controller runs onDestroy, so a failure there also fails the
        // test.
        controller.destroy();
    }
}
