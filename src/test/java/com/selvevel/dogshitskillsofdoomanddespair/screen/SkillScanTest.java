package com.selvevel.dogshitskillsofdoomanddespair.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The skill scan: on joining, it writes its report and id list and tells the chat; a later scan diffs by id. */
class SkillScanTest {
    @Test
    void scanOnJoinReportsAndASecondScanSeesWhatChanged(@TempDir Path dir) throws Exception {
        Path ids = dir.resolve("tensuranobuenoskills/skill_scan_ids.txt");
        String chat;
        try (Launch host = Launch.start(dir)) {
            chat = host.tickUntil("[chat] ");
            host.run("quit");
        }
        List<String> known = new ArrayList<>(Files.readAllLines(ids));
        assertTrue(chat.contains("Skill scan: " + known.size() + " skills.") && chat.contains("New: 0, removed: 0."),
                chat);
        assertTrue(known.contains("tensuranobuenoskills:oldest_dream") && known.contains("tensura:sage"), "" + known);
        // The mod's lang file and icons: names and mode names translated, every icon found.
        String first = Files.readString(dir.resolve("tensuranobuenoskills/skill_scan.md"));
        assertTrue(first.contains("The Oldest Dream") && first.contains("Star Stream Apocalypse"));
        assertFalse(first.contains("no translation") || first.contains("icon not found")
                || first.contains("skill.mode."), first);

        // The previous scan knew a skill that is gone now and missed one that is there now.
        known.remove("tensuranobuenoskills:vanta");
        known.add("tensura:gone");
        Files.write(ids, known);
        try (Launch host = Launch.start(dir)) {
            assertTrue(host.tickUntil("[chat] ").contains("New: 1, removed: 1."));
            String report = Files.readString(dir.resolve("tensuranobuenoskills/skill_scan.md"));
            assertTrue(report.contains("- New: tensuranobuenoskills:vanta") && report.contains("- Removed: tensura:gone"));
        }
    }

    @Test
    void withTheScanOffNothingRunsUntilTheCodexAsks(@TempDir Path dir) throws Exception {
        Path ids = dir.resolve("tensuranobuenoskills/skill_scan_ids.txt");
        try (Launch host = Launch.start(dir, "skillScan = false")) {
            for (int i = 0; i < 10; i++) {
                host.run("tick 2");
                Thread.sleep(50);
            }
            assertFalse(Files.exists(ids));
            host.run("key codex");
            for (int i = 0; i < 600 && !Files.exists(ids); i++) {
                Thread.sleep(50);
            }
            assertTrue(Files.exists(ids));
            host.run("tick 5");
            // A scan the Codex asked for is not announced.
            assertTrue(host.printed.stream().noneMatch(line -> line.contains("Skill scan")), "" + host.printed);
        }
    }
}
