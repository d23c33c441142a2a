/*
 * Checks that AppActivity forwards game analytics to UMGameAgent, reading back what reached the
 * agent from the lines logged under the "UMGameAgent" tag. Each test starts with a resumed
 * AppActivity. send counts the lines already there, passes a JSON payload to
 * AppActivity.umengEvent and returns only the lines added by that call, so earlier events never
 * affect a result. The umengType field chooses the agent call, and the expected strings pin down
 * each mapping together with the arguments passed.
 */
package org.cocos2dx.cpp;

import com.belrador.track.youmengClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    ActivityController<AppActivity> app;

    @Before
    public void start() {
        // A new controller per test; setup() runs create, start and resume, which log init and
        // onResume to the agent.
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    static List<String> agent() {
        return ShadowLog.getLogsForTag("UMGameAgent").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The lines UMGameAgent logs while the engine sends the payload. */
    static List<String> send(String json) {
        int before = agent().size();
        AppActivity.umengEvent(json);
        // The slice is taken as soon as umengEvent returns, so only lines logged during the call
        // itself count.
        return agent().subList(before, agent().size());
    }

    @Test
    public void analyticsSessionFollowsTheActivity() {
        // The init line carries the app's package name.
        assertTrue(agent().containsAll(List.of("init com.telbetro.casual.Rat_Smash", "onResume")));
        app.pause();
        assertEquals("onPause", agent().get(agent().size() - 1));
    }

    @Test
    public void everyEventTypeReachesItsCall() {
        // Each pair is a payload and the first agent line it must give; for example type 0 with
        // costRMB 6 and demAmount 60 yields "pay 6.0 60.0 1", and type 13 reaches startLevel like
        // type 6, but with its id field.
        String[][] cases = {
            {"{umengType:0,costRMB:6,demAmount:60}", "pay 6.0 60.0 1"},
            {"{umengType:1,typeName:gem,type:2,price:30}", "buy gem 2 30.0"},
            {"{umengType:2,itemType:3,itemId:9}", "onEvent upgrade_pet {ID=9}"},
            {"{umengType:3,idList:a,amount:2}", "onEvent break_drop {itemtype=a}"},
            {"{umengType:4,idList:a,amount:2}", "onEvent endless_drop {a=2}"},
            {"{umengType:5,idList:a,amount:2}", "onEvent sell {a=2}"},
            {"{umengType:6,stage:4}", "startLevel 4"},
            {"{umengType:7,stage:4}", "failLevel 4"},
            {"{umengType:8,stage:4}", "finishLevel 4"},
            {"{umengType:9,maxRound:12}", "onEvent endlessmode {toplevel=12}"},
            {"{umengType:10,typeName:bomb,amount:2,price:50}", "onEvent prop_buy {itemid=bomb, num=2, usegold=50}"},
            {"{umengType:11,typeName:bomb,amount:2}", "onEvent prop_use {bomb=2}"},
            {"{umengType:12,BombId:2,currentLevel:3}", "onEvent upgrade_bomb2 {bomblevel=3}"},
            {"{umengType:13,id:5}", "startLevel 5"},
            {"{umengType:14,id:7}", "onEvent SecretStore {itemtype=7}"},
        };
        for (String[] c : cases) {
            // Only the first line is checked, with the payload as the failure message.
            assertEquals(c[0], c[1], send(c[0]).get(0));
        }
    }

    @Test
    public void malformedPayloadsAreLoggedAndSendNothing() {
        // Missing umengType, missing demAmount for a pay, text that is not JSON and an itemType
        // other than 3 all reach no agent call.
        assertEquals(List.of(), send("{costRMB:6,demAmount:60}"));
        assertEquals(List.of(), send("{umengType:0,costRMB:6}"));
        assertEquals(List.of(), send("not json"));
        assertEquals(List.of(), send("{umengType:2,itemType:5,itemId:9}"));
        List<String> errors = ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
        // The missing fields show up under "Unity" in org.json's "No value for" wording.
        assertTrue(errors.toString(), errors.contains("No value for umengType") && errors.contains("No value for demAmount"));
    }

    @Test
    public void directCallsReachTheAgent() {
        youmengClass umeng = youmengClass.getIntance();
        int before = agent().size();
        umeng.startLevel("1");
        umeng.failLevel("1");
        // finishLevel 2 also sets the player level to 2, as the expected list shows.
        umeng.finishLevel("2");
        umeng.pay("6", "60");
        // A price that is not a number sends nothing; only one pay line is expected.
        umeng.pay("six", "60");
        umeng.buy("gem", 2, 3.5);
        umeng.use("gem", 1, 3.5);
        // Bonus amounts reach the agent as doubles, so 10 logs as 10.0.
        umeng.bonus(10, 2);
        assertEquals(List.of("startLevel 1", "failLevel 1", "finishLevel 2", "setPlayerLevel 2", "pay 6.0 60.0 1",
                "buy gem 2 3.5", "use gem 1 3.5", "bonus 10.0 2"), agent().subList(before, agent().size()));
    }
}
