package org.welnolio.quarryplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartStopTest extends StandInTest {

    @Test
    void firstStartWritesItsFilesAndAStoppedQuarryComesBackPaused() throws Exception {
        // With pause-on-leave off, the Paused seen after the restart cannot come from a pause on
        // leaving.
        edit("config.yml", "pause-on-leave: true", "pause-on-leave: false");
        edit("config.yml", "hardness: 1.0", "hardness: 0.0");
        String log = start();
        for (String name : new String[] {"config.yml", "messages.yml", "quarryskills.yml", "player-skills.yml",
                "quarry-stats.yml", "quarries.yml"}) {
            assertTrue(dataFile(name).exists(), name);
        }
        assertTrue(log.contains("Vault economy hooked successfully!"), log);

        placeQuarry();
        fuel(1);
        run("tick 40");
        assertTrue(run("cmd alice quarryadmin list").contains("Running"));
        stop();

        String restart = start();
        assertTrue(restart.contains("Loaded quarry at"), restart);
        run("join alice");
        assertTrue(run("cmd alice quarryadmin list").contains("Paused"));
        // The 7 blocks mined in the 40 ticks before the stop survive the restart.
        assertTrue(run("cmd alice quarry stats").contains("Blocks mined: 7"));
        run("use alice 0 65 0");
        String panel = run("show alice");
        assertTrue(panel.contains("Blocks mined: 7"), panel);
        assertTrue(panel.contains("Fuel ticks: 1460"), panel);
        // The last marker position is kept across the restart too
        stop();
        assertTrue(Files.readString(dataFile("quarries.yml").toPath()).contains("lastpos:"));
    }

    @Test
    void aSavedQuarryWhoseFurnaceIsGoneIsDropped() {
        start();
        placeQuarry();
        // The furnace goes while the quarry is still registered, so the restart finds a saved
        // quarry with no furnace.
        run("setblock 0 65 0 AIR");
        stop();

        String restart = start();
        assertTrue(restart.contains("Skipped ghost quarry"), restart);
        assertTrue(run("console quarryadmin list").contains("There are no quarries."));
    }

    @Test
    void statsAreSavedEveryFiveMinutes() throws Exception {
        mineWithAlice();
        // At 20 ticks a second five minutes is 6000 ticks: after 5999 the file still lacks alice,
        // and the 6000th tick writes her.
        run("tick 5999");
        assertFalse(Files.readString(dataFile("quarry-stats.yml").toPath()).contains("alice"));
        run("tick 1");
        assertTrue(Files.readString(dataFile("quarry-stats.yml").toPath()).contains("name: alice"));
    }
}
