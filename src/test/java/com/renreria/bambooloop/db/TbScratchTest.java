package com.renreria.bambooloop.db;

import android.content.Intent;
import com.renreria.bambooloop.*;
import com.renreria.bambooloop.data.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import loopserver.LoopServer;

@RunWith(RobolectricTestRunner.class)
public class TbScratchTest {
    void run(String email) throws Exception {
        LoopServer server = TestHost.start();
        try {
            TestHost.signUp(email, "secret1", "Ann");
            Intent i = new Intent(TestHost.app(), MainActivity.class).putExtra("lp_just_regged", false);
            MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
            TestHost.pump(300);
            LoopDataModel m = a.getDataModel();
            System.out.println("TB user " + UserPreferences.getUserDataString(a, UserPreferences.USER_DATA_BLID) + " mystack " + m.getMessageTargets().get(0).getBLID() + " targets " + m.getMessageTargets() + " myStackId " + SimpleConversationTarget.getMyStackId());
        } finally {
            server.stop();
        }
    }
    @Test public void a() throws Exception { run("ann@example.com"); }
    @Test public void b() throws Exception { run("bob@example.com"); }
}
