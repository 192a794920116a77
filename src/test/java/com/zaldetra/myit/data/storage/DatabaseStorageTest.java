/*
 * Writes data through DatabaseStorage and checks that it comes back, through the storage's own
 * reads or straight from the content provider. Storage calls finish later and deliver their
 * callbacks on the main looper, so each test polls: it sleeps, idles the main looper and stops
 * when the expected answer has arrived or a deadline has passed. readRow and activityLogCount
 * query the provider directly, with no callback involved. Each test makes its own DatabaseStorage.
 */
package com.zaldetra.myit.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionDate;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        // Email sets every field that is checked below; VPN has only an id and a name, so a sparse
        // row is saved in the same batch.
        Service email = gson.fromJson("{\"id\":\"S1\",\"name\":\"Email\",\"subscribed\":true,"
                + "\"notificationSetting\":2,\"status\":1,\"annotation\":\"slow\"}", Service.class);
        Service vpn = gson.fromJson("{\"id\":\"S2\",\"name\":\"VPN\"}", Service.class);
        DatabaseStorage storage = new DatabaseStorage();
        storage.saveServices(Arrays.asList(email, vpn));

        AtomicReference<Service> read = new AtomicReference<>();
        // A 300-second deadline ends the loop if no answer comes, after which read stays null and
        // the asserts fail.
        long end = System.currentTimeMillis() + 300000;
        while (read.get() == null && System.currentTimeMillis() < end) {
            // The read is sent again each round, since the save also runs later; an early read
            // that answers null leaves read empty, so another query follows.
            storage.service(read::set, "S1");
            for (int i = 0; i < 50 && read.get() == null; i++) {
                Thread.sleep(20);
                // Idling the main looper runs the posted callbacks; 50 rounds of 20 ms give each
                // query about one second before it is sent again.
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
        // S1 is never saved in this test, so the answers may be empty; the callback counts every
        // answer, whatever it holds.
        for (int i = 0; i < 200; i++) {
            storage.service(service -> answers.incrementAndGet(), "S1");
        }
        long end = System.currentTimeMillis() + 300000;
        while (answers.get() < 200 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly 200, so no request may be dropped or answered twice.
        assertEquals(200, answers.get());
    }

    /** A profile saved with a location is read back with that location. */
    @Test
    public void savedProfileKeepsItsLocation() throws Exception {
        SocialProfileVO saved = new SocialProfileVO();
        saved.setId("P1");
        saved.setElementId("allen");
        saved.setLocationId("LOC7");
        DatabaseStorage storage = new DatabaseStorage();
        storage.saveProfile(saved);

        AtomicReference<SocialProfileVO> read = new AtomicReference<>();
        long end = System.currentTimeMillis() + 300000;
        while (read.get() == null && System.currentTimeMillis() < end) {
            // The profile is looked up by its element id "allen", not by its id "P1".
            storage.profile(read::set, "allen");
            for (int i = 0; i < 50 && read.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("LOC7", read.get().getLocationId());
    }

    /** Cancelling an appointment that has no feed row still tells the caller it is done. */
    @Test
    public void appointmentUpdateWithoutFeedRowCompletes() throws Exception {
        Appointment appointment = new Gson().fromJson("{\"id\":\"A1\",\"status\":2}", Appointment.class);
        AtomicInteger done = new AtomicInteger();
        // "FEED-A1" is a feed id for which no row was ever saved.
        new DatabaseStorage().updateAppointment(result -> done.incrementAndGet(), appointment, "FEED-A1");
        long end = System.currentTimeMillis() + 60000;
        while (done.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly 1, so the callback must run once, not zero times and not twice.
        assertEquals(1, done.get());
    }

    /** With a keep-list of 1000 ids or more, only the logs missing from it are deleted. */
    @Test
    public void activityLogsInALongKeepListStay() throws Exception {
        Gson gson = new Gson();
        List<ServiceRequestActivityLog> logs = new ArrayList<>();
        // 1200 logs, L0 to L1199, all for SR1, which is more than the 1000 ids the test is about.
        for (int i = 0; i < 1200; i++) {
            logs.add(gson.fromJson("{\"id\":\"L" + i + "\",\"srId\":\"SR1\"}", ServiceRequestActivityLog.class));
        }
        DatabaseStorage storage = new DatabaseStorage();
        storage.saveServiceRequestActivityLogs(logs);
        long end = System.currentTimeMillis() + 300000;
        // This loop only sleeps and never idles the main looper, because the count comes straight
        // from the provider.
        while (activityLogCount() < 1200 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // The keep-list holds L0 to L1099, so only L1100 to L1199 should go: 1200 − 100 = 1100.
        storage.deleteActivityLogs(logs.subList(0, 1100));
        end = System.currentTimeMillis() + 300000;
        while (activityLogCount() > 1100 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra wait catches a delete that reaches past the keep-list after the count first
        // drops to 1100.
        Thread.sleep(500);
        assertEquals(1100, activityLogCount());
    }

    /** A slot usage keeps its schedule and a date question its date and time flags. */
    @Test
    public void savedSlotUsageAndDateQuestionKeepTheirFields() throws Exception {
        Gson gson = new Gson();
        SlotUsage usage = gson.fromJson("{\"id\":\"U1\",\"appointmentScheduleId\":\"CAL1\"}", SlotUsage.class);
        SRDQuestionDate question = gson.fromJson("{\"id\":\"Q5\",\"hasDate\":true,\"hasTime\":true}", SRDQuestionDate.class);
        DatabaseStorage storage = new DatabaseStorage();
        AtomicInteger done = new AtomicInteger();
        storage.saveSlotUsages(result -> done.incrementAndGet(), Arrays.asList(usage));
        storage.saveSRDQuestionDates(result -> done.incrementAndGet(), Arrays.asList(question));
        long end = System.currentTimeMillis() + 60000;
        // Two saves, each with its own callback, so the loop waits until done reaches 2.
        while (done.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("CAL1", readRow(MyitContentProvider.CONTENT_SCHEDULESLOTUSAGE_URI, "APPOINTMENTSCHEDULEID", "U1"));
        // The true flags are stored as 1, and getString reads them back as "1".
        assertEquals("1", readRow(MyitContentProvider.CONTENT_SRDQUESTIONDATE_URI, "HASDATE", "Q5"));
        assertEquals("1", readRow(MyitContentProvider.CONTENT_SRDQUESTIONDATE_URI, "HASTIME", "Q5"));
    }

    /**
     * Reads one column of the row whose ID matches, or null when there is no such row; the cursor
     * is closed on every path.
     */
    private static String readRow(Uri uri, String column, String id) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                uri, new String[] {column}, "ID = ?", new String[] {id}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Projects only ID, since only the number of rows is needed.
     */
    private static int activityLogCount() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MyitContentProvider.CONTENT_SRACTIVITYLOG_URI, new String[] {"ID"}, null, null, null)) {
            return cursor.getCount();
        }
    }
}
