/*
 * Robolectric tests of DeleteCustomFoodService against the stub server. ann is logged in, owns
 * custom foods c1 and c2, and their ids are stored in preferences. Each test sends a delete intent
 * with a Messenger, runs the service's work off the main thread and records the reply's arg1. It
 * then checks the server list and the stored ids.
 */
package com.drarinex.tracker.network;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.*;

import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.utils.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteCustomFoodServiceTest {

    private StubServer mServer;
    /**
     * -1 means no reply has arrived yet; the tests expect 1 for success and 0 for failure.
     */
    private int mArg1 = -1;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        TestSupport.logIn(mServer, "ann");
        mServer.sync.addCustomFood("ann", "c1");
        mServer.sync.addCustomFood("ann", "c2");
        // The stored ids are a JSON array of strings, which the service edits after a successful
        // delete.
        Utils.setPref("PREF_CUSTOM_FOOD_IDS", "[\"c1\",\"c2\"]");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void delete(String id) throws Exception {
        // The reply is delivered through a handler on the main looper, which stores arg1 for the
        // assertions.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                mArg1 = message.arg1;
            }
        });
        Intent intent = new Intent("com.drarinex.tracker.network.action.ACTION_DELETE")
                .putExtra("com.drarinex.tracker.network.extra.EXTRA_PARAM_FOOD_ID", id)
                .putExtra("com.drarinex.tracker.EXTRA_MESSENGER", messenger);
        DeleteCustomFoodService service = Robolectric.setupService(DeleteCustomFoodService.class);
        // onHandleWork makes a network call, so it runs off the main thread.
        TestSupport.runOffMain(() -> service.onHandleWork(intent));
    }

    @Test
    public void deleteRemovesTheFoodAndItsId() throws Exception {
        delete("c1");

        assertEquals(1, mArg1);
        assertEquals("[c2]", mServer.sync.customFoods("ann").toString());
        // Only the deleted id is removed, and the rest is written back as a JSON array.
        assertEquals("[\"c2\"]", Utils.getPref("PREF_CUSTOM_FOOD_IDS", null));
    }

    @Test
    public void serverFailureKeepsTheIds() throws Exception {
        // The server has no food with this id, so the delete fails.
        delete("unknown");

        assertEquals(0, mArg1);
        // When the delete fails, the stored ids stay as they were.
        assertEquals("[\"c1\",\"c2\"]", Utils.getPref("PREF_CUSTOM_FOOD_IDS", null));
    }
}
