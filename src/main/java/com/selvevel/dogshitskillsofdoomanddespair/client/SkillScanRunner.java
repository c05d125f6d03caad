package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.selvevel.dogshitskillsofdoomanddespair.TensuraNoBuenoSkills;
import com.selvevel.dogshitskillsofdoomanddespair.scan.SkillScanner;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Runs the skill scan off the render thread and tells the player about it: a line in the log when it
 * finishes, and, when announced, a line in the chat. It can be switched off from the client config.
 */
public final class SkillScanRunner {
    /**
     * running stops a second scan from starting while one is in progress. These fields are
     * volatile because the scan thread writes them and other threads read them.
     */
    private static volatile boolean running;
    private static volatile Component message;
    private static volatile List<SkillScanner.Entry> index;
    private static volatile int generation;

    private SkillScanRunner() {}

    public static void start() {
        if (!ClientConfig.SKILL_SCAN.get()) {
            return;
        }
        scan(true);
    }

    /**
     * The index on hand. Built on demand if nothing has asked for it yet.
     */
    public static List<SkillScanner.Entry> index() {
        // This can still return null. scan(false) fills the index on its own thread, so a caller
        // that arrives before that thread finishes, or while another scan is running, gets null.
        if (index == null) {
            scan(false);
        }
        return index;
    }

    /**
     * Call this when resources might have changed (a resource reload), so the next look at the
     * index re-reads it instead of serving the old list.
     */
    public static void forget() {
        generation++;
        index = null;
        // The chat line is dropped too, so no report from before the reload is shown afterwards.
        message = null;
    }

    private static void scan(boolean announce) {
        if (running) {
            return;
        }
        var minecraft = Minecraft.getInstance();
        final int started = generation;
        final List<SkillScanner.Entry> entries;
        try {
            // The entries are collected here, on the calling thread. The background thread only
            // ever gets this finished list.
            entries = SkillScanner.collect(id -> minecraft.getResourceManager().getResource(id).isPresent(), minecraft.player);
        } catch (Exception | LinkageError problem) {
            // A scan that cannot even read the registry must not be what takes the game down.
            TensuraNoBuenoSkills.LOGGER.error("Skill scan could not start", problem);
            // An empty list rather than null, so index() stops retrying a scan that cannot start.
            index = List.of();
            return;
        }
        // This is set only once collecting has succeeded, so a failed collect never leaves running
        // stuck at true.
        running = true;
        final var folder = FMLPaths.GAMEDIR.get().resolve("tensuranobuenoskills");
        var thread = new Thread(() -> {
            try {
                var summary = SkillScanner.report(entries, folder);
                var line = "Skill scan: " + summary.skills() + " skills. Unlock checks read: "
                        + summary.fullyRead() + " fully, " + summary.partlyRead() + " partly, "
                        + summary.unreadable() + " unreadable. New: " + summary.added() + ", removed: " + summary.removed() + ".";
                TensuraNoBuenoSkills.LOGGER.info("{} Report: {}", line, summary.file().toAbsolutePath());
                if (announce && started == generation) {
                    message = Component.literal("§6" + line + " §7Report: tensuranobuenoskills/skill_scan.md");
                }
            } catch (Throwable problem) {
                TensuraNoBuenoSkills.LOGGER.error("Skill scan failed", problem);
                // This line is queued even for an unannounced scan.
                if (started == generation) {
                    message = Component.literal("§cSkill scan failed. See logs/latest.log.");
                }
            } finally {
                // Published whatever happened above, so the picker never keeps asking, unless a
                // reload came in meanwhile and the list is no longer current.
                if (started == generation) {
                    index = List.copyOf(entries);
                }
                running = false;
            }
        }, "Tensura addon skill scan");
        // A daemon thread, so an unfinished report does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Print the finished report in the chat. */
    public static void tick() {
        var waiting = message;
        var minecraft = Minecraft.getInstance();
        if (waiting == null || minecraft.player == null) return;
        // Cleared before display so each message is shown once. A message waits here until a
        // player exists.
        message = null;
        minecraft.player.displayClientMessage(waiting, false);
    }
}
