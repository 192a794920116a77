package com.zaldetra.myit.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldetra.myit.data.model.service.Service;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Services saved through the content provider are read back with their subscription and
 * notification setting, each from its own column.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStorageTest {

    @Test
    public void savedServiceIsReadBack() throws Exception {
        Gson gson = new Gson();
        Service email = gson.fromJson("{\"id\":\"S1\",\"name\":\"Email\",\"subscribed\":true,"
                + "\"notificationSetting\":2,\"status\":1,\"annotation\":\"slow\"}", Service.class);
        Service vpn = gson.fromJson("{\"id\":\"S2\",\"name\":\"VPN\"}", Service.class);
        DatabaseStorage storage = new DatabaseStorage();
        storage.saveServices(Arrays.asList(email, vpn));

        AtomicReference<Service> read = new AtomicReference<>();
        long end = System.currentTimeMillis() + 300000;
        while (read.get() == null && System.currentTimeMillis() < end) {
            storage.service(read::set, "S1");
            for (int i = 0; i < 50 && read.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        Service service = read.get();
        assertTrue(service.isSubscribed());
        assertEquals(2, service.getNotificationSetting());
        assertEquals(1, service.getStatus());
        assertEquals("slow", service.getAnnotation());
    }

    /** More requests at once than the pool's threads and queue hold: every one is answered. */
    @Test
    public void everyRequestOfABurstIsAnswered() throws Exception {
        DatabaseStorage storage = new DatabaseStorage();
        AtomicInteger answers = new AtomicInteger();
        for (int i = 0; i < 200; i++) {
            storage.service(service -> answers.incrementAndGet(), "S1");
        }
        long end = System.currentTimeMillis() + 300000;
        while (answers.get() < 200 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(200, answers.get());
    }
}
