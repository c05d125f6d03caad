/*
 * Minecraft screen that lists the skills in the index from SkillScanRunner, filtered by a category
 * tab and a search box, with a wrapped-text page for the selected entry on the right. init sizes
 * the panel, reads the player's learned skills through SkillAPI, lays out the tabs (which sets
 * contentTop for everything below them), adds the widgets and runs filter to fill the visible
 * list. tick polls the index by reference and rebuilds the whole screen when it changes, and
 * rechecks ownership about once a second. render draws tabs, list and page; the page lines are
 * rebuilt by write only when the chosen id differs from pageFor, so clearing pageFor forces a
 * rebuild. The static category, query and selection carry over when the screen is reopened.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.selvevel.dogshitskillsofdoomanddespair.scan.SkillScanner;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * The in-game codex: every skill known to the running game, with what the {@link SkillScanner}
 * read from each one — how to get it, what it does and the numbers from its config.
 *
 * <p>Two-pane layout with a themed backdrop: this mod's own skills are rendered from
 * {@link SkillTheme}; everything else is generated from the scanner's readings.
 */
public class SkillCodexScreen extends Screen {

    /** Pseudo-filters that are not skill categories. */
    private static final String ALL = "all";
    /**
     * OWNED keeps only entries whose id is a key of the owned map.
     */
    private static final String OWNED = "owned";
    /**
     * ADDON keeps entries whose id is in this mod's own namespace, whatever their category.
     */
    private static final String ADDON = "addon";
    /** Display order of the rest of the category tabs. */
    private static final List<String> ORDER = List.of(
            "unique", "ultimate", "extra", "common", "intrinsic", "resistance", "magic", "battlewill"
    );

    /**
     * Height in pixels of one list row; list scrolling, row hit testing and the list scrollbar all
     * work in multiples of it.
     */
    private static final int ROW = 20;
    /**
     * Height of one tab; wrapped tab rows sit TAB_HEIGHT + 1 pixels apart.
     */
    private static final int TAB_HEIGHT = 13;

    /**
     * Its responder writes every edit back into the static query.
     */
    private EditBox search;
    /**
     * Entries of index that pass the current tab and search, in sorted order; on-screen row i is
     * shown.get(i).
     */
    private final List<SkillScanner.Entry> shown = new ArrayList<>();
    /**
     * Filled by layoutTabs with absolute positions, and used both to draw tabs and to hit-test
     * clicks.
     */
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Keyed by the skill's registry id string, the same form as SkillScanner.Entry.id().
     */
    private final Map<String, Owned> owned = new HashMap<>();
    /**
     * Wrapped lines for the chosen entry, built by write and reused until pageFor changes.
     */
    private final List<Line> page = new ArrayList<>();

    /** Kept static so the screen reopens where it was left. */
    private static String category = ALL;
    /**
     * Stored lower-casing happens in filter, so this keeps the text exactly as typed.
     */
    private static String query = "";
    /**
     * Registry id of the picked entry; when null or absent from the index, chosen() falls back to
     * the first shown entry.
     */
    private static String selected;

    /**
     * Reference handed out by SkillScanRunner; tick compares it by identity, and null means the
     * scan has not finished.
     */
    private List<SkillScanner.Entry> index;
    /**
     * Pixel offset into the list, kept in 0..(rows * ROW - listHeight) by clamp.
     */
    private double listScroll;
    /**
     * Pixel offset into the page, clamped against pageHeight - pageView().
     */
    private double pageScroll;
    /**
     * Total pixel height of the page lines, refreshed on every renderPage; mouseScrolled clamps
     * with the last drawn value.
     */
    private int pageHeight;
    /**
     * Set by a press on the list scrollbar and cleared on any mouse release; while set, drags move
     * the list.
     */
    private boolean draggingList;
    /**
     * Id the page was last written for; null makes the next renderPage call write again.
     */
    private String pageFor;
    /**
     * Counts ticks so ownership is re-read only every 20th one.
     */
    private int ticks;

    // Layout, computed in init from the screen size.
    private int left, top, panelWidth, panelHeight, listWidth, contentTop;

    public SkillCodexScreen() {
        super(Component.translatable("screen.tensuranobuenoskills.codex"));
    }

    @Override
    protected void init() {
        // The panel is capped at 440 by 264 and keeps an 8-pixel margin on small windows; a
        // 400-pixel-wide window gives panelWidth 384 and left 8.
        panelWidth = Math.min(440, width - 16);
        panelHeight = Math.min(264, height - 16);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        listWidth = 132;

        // init also runs again through rebuildWidgets, so everything here is recomputed from the
        // current index.
        index = SkillScanRunner.index();
        readOwned();
        // layoutTabs must run before the search box is placed, because it sets contentTop from the
        // number of tab rows.
        layoutTabs();

        search = new EditBox(font, left + 5, contentTop, listWidth - 10, 14, Component.literal("Search skills"));
        search.setMaxLength(64);
        search.setHint(Component.literal("Search..."));
        // The stored query is restored before the responder is attached, so restoring it does not
        // run the responder and reset the list scroll on a rebuild.
        search.setValue(query);
        // Every edit scrolls the list back to the top and refilters.
        search.setResponder(value -> {
            query = value;
            listScroll = 0;
            filter();
        });
        addRenderableWidget(search);

        // Opens the settings screen.
        addRenderableWidget(Button.builder(Component.literal("Settings"), button -> minecraft.setScreen(new SettingsScreen(this)))
                .bounds(left + 4, top + panelHeight - 19, listWidth - 8, 15).build());

        // The panel size may have changed, and the page is wrapped to textWidth, so the next
        // render writes it afresh.
        pageFor = null;
        filter();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the codex is open.
        return false;
    }

    @Override
    public void tick() {
        // A new list reference means a new scan; rebuildWidgets runs init again, which re-reads
        // ownership, tabs and filtering.
        List<SkillScanner.Entry> now = SkillScanRunner.index();
        if (now != index) {
            index = now;
            rebuildWidgets();
            return;
        }
        // At 20 ticks per second this checks ownership about once a second.
        if (++ticks % 20 == 0) {
            // A copy is taken first because readOwned clears and refills the same map; record
            // equality then compares the floored mastery and the mastered flag.
            Map<String, Owned> before = new HashMap<>(owned);
            readOwned();
            if (!before.equals(owned)) {
                // The OWNED tab depends on the map, so the list is refiltered and the page
                // rewritten.
                pageFor = null;
                filter();
            }
        }
    }

    /** What the player owns, and at what mastery, read from the player's learned skills. */
    private void readOwned() {
        owned.clear();
        // Without a player the map stays empty, so nothing shows as owned and the OWNED tab is
        // empty.
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        // Iterates over a snapshot of the learned skills rather than the collection itself.
        for (ManasSkillInstance instance : new ArrayList<>(SkillAPI.getSkillsFrom(minecraft.player).getLearnedSkills())) {
            ResourceLocation id = instance.getSkill().getRegistryName();
            // Entries without a registry name or with negative mastery are left out, so they count
            // as not owned.
            if (id == null || instance.getMastery() < 0) {
                continue;
            }
            // Mastery is floored, so 37.2 and 37.8 both store 37.0 and a fractional gain does not
            // make the periodic comparison see a change.
            owned.put(id.toString(), new Owned(Math.floor(instance.getMastery()),
                    instance.isMastered(minecraft.player)));
        }
    }

    /** A skill's slice of the player's learned state, floored to whole mastery. */
    private record Owned(double mastery, boolean mastered) { }

    // --- Registry-driven content ----------------------------------------------------------------

    private static boolean addon(SkillScanner.Entry entry) {
        // Membership in this mod is decided by the registry namespace prefix alone.
        return entry.id().startsWith("tensuranobuenoskills:");
    }

    /** Our own skill's display content, when we ship a theme for it. */
    private static SkillTheme themeOf(SkillScanner.Entry entry) {
        if (!addon(entry)) {
            return null;
        }
        // Drops the namespace, so an id of the form namespace:path is matched against theme ids by
        // its path only.
        String path = entry.id().substring(entry.id().indexOf(':') + 1);
        // Linear scan over the shipped themes; the first match wins and none gives null.
        for (SkillTheme theme : SkillTheme.ALL) {
            if (theme.id().equals(path)) {
                return theme;
            }
        }
        return null;
    }

    /** Accent colours for a skill, taken from its theme or keyed off its category. */
    private static Palette palette(SkillScanner.Entry entry) {
        if (entry == null) {
            // Neutral grey, the same as the default for unknown categories.
            return new Palette(0xE8E8F0, 0x8A8AA8, 0x0C0C14);
        }
        SkillTheme theme = themeOf(entry);
        // A theme's colours take precedence over the category colours.
        if (theme != null) {
            return new Palette(theme.primary(), theme.secondary(), theme.dark());
        }
        return switch (entry.category()) {
            case "unique" -> new Palette(0xFFE3A0, 0xD49424, 0x1C1204);
            case "ultimate" -> new Palette(0xFFB0F8, 0xC030D0, 0x16021A);
            case "extra" -> new Palette(0xC5E0F6, 0x4D8FD7, 0x07101F);
            case "common" -> new Palette(0xD8F0D0, 0x5CA85C, 0x08140A);
            case "intrinsic" -> new Palette(0xFFD0C0, 0xC8684A, 0x1A0A06);
            case "resistance" -> new Palette(0xCFF4F0, 0x3FA8A0, 0x041514);
            case "magic" -> new Palette(0xE0D4FF, 0x8466D8, 0x0E0A1E);
            case "battlewill" -> new Palette(0xFFC4C4, 0xC84444, 0x1A0606);
            default -> new Palette(0xE8E8F0, 0x8A8AA8, 0x0C0C14);
        };
    }

    /**
     * primary colours text and accents, secondary outlines, tabs and scrollbars, and dark tints
     * the backdrop gradients.
     */
    private record Palette(int primary, int secondary, int dark) { }

    private static String titled(String key) {
        // Only the first character is upper-cased: "intrinsic" gives "Intrinsic" and "battle_will"
        // gives "Battle will"; an empty key stays empty.
        String text = key.replace('_', ' ');
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    // --- Filtering ------------------------------------------------------------------------------

    private SkillScanner.Entry chosen() {
        // Searches the whole index, not only shown, so a selection stays on the page after a tab
        // or search hides it from the list.
        for (SkillScanner.Entry entry : index != null ? index : List.<SkillScanner.Entry>of()) {
            if (entry.id().equals(selected)) {
                return entry;
            }
        }
        // With no selection, the first visible row is treated as chosen; with an empty list there
        // is no page.
        return shown.isEmpty() ? null : shown.get(0);
    }

    private boolean inCategory(SkillScanner.Entry entry) {
        // Any key that is not one of the three pseudo-filters is compared against the entry's
        // category.
        return switch (category) {
            case ALL -> true;
            case OWNED -> owned.containsKey(entry.id());
            case ADDON -> addon(entry);
            default -> entry.category().equals(category);
        };
    }

    private void filter() {
        shown.clear();
        if (index == null) {
            return;
        }
        // The needle is trimmed and lower-cased with the root locale, and each
        // whitespace-separated word must occur somewhere in the entry's text; "fire aura" matches
        // an entry mentioning both words in any field or order.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        String[] words = needle.split("\\s+");
        for (SkillScanner.Entry entry : index) {
            if (!inCategory(entry)) {
                continue;
            }
            // An empty search skips the text test, so the tab alone decides.
            if (!needle.isEmpty()) {
                // The searched text covers name, id, description, modes and ability lines, plus
                // the theme's subtitle, quote and sections when one exists.
                StringBuilder haystack = new StringBuilder(entry.name()).append(' ')
                        .append(entry.id()).append(' ').append(entry.description())
                        .append(' ').append(String.join(" ", entry.modes()));
                for (SkillScanner.Section section : entry.abilities()) {
                    haystack.append(' ').append(String.join(" ", section.lines()));
                }
                SkillTheme theme = themeOf(entry);
                if (theme != null) {
                    haystack.append(' ').append(theme.subtitle()).append(' ').append(theme.quote());
                    for (SkillTheme.Section section : theme.sections()) {
                        haystack.append(' ').append(section.heading()).append(' ').append(section.body());
                    }
                }
                String text = haystack.toString().toLowerCase(Locale.ROOT);
                boolean all = true;
                // Every word is tested with no early exit; one missing word is enough to drop the
                // entry.
                for (String word : words) {
                    all &= text.contains(word);
                }
                if (!all) {
                    continue;
                }
            }
            shown.add(entry);
        }
        // Entries are ranked by the whole needle against the name: a name starting with it ranks
        // 0, one containing it 1, and one matched only through other fields 2; ties sort by name
        // ignoring case. For "blade", "Blade Dance" comes before "Storm Blade", which comes before
        // a skill that only mentions blades in its description.
        shown.sort(Comparator
                .comparingInt((SkillScanner.Entry e) -> {
                    if (needle.isEmpty()) {
                        return 0;
                    }
                    String name = e.name().toLowerCase(Locale.ROOT);
                    return name.startsWith(needle) ? 0 : name.contains(needle) ? 1 : 2;
                })
                .thenComparing(SkillScanner.Entry::name, String.CASE_INSENSITIVE_ORDER));
        // The list may have shrunk, so the scroll is pulled back into range.
        listScroll = clamp(listScroll, shown.size() * ROW - listHeight());
    }

    /** Lay the category tabs out, wrapping onto more rows when the list is wider than the panel. */
    private void layoutTabs() {
        tabs.clear();
        // The insertion-ordered set puts the listed categories that occur first, in ORDER's order;
        // the sorted pass then appends any others alphabetically, and repeats are ignored.
        Set<String> present = new LinkedHashSet<>();
        for (String key : ORDER) {
            if (index != null && index.stream().anyMatch(e -> e.category().equals(key))) {
                present.add(key);
            }
        }
        if (index != null) {
            index.stream().map(SkillScanner.Entry::category).sorted().forEach(present::add);
        }
        List<String> keys = new ArrayList<>(List.of(ALL, OWNED, ADDON));
        keys.addAll(present);
        // A saved category whose tab no longer exists falls back to ALL, but only once the index
        // is loaded, so the choice survives while the scan is still running.
        if (!keys.contains(category) && index != null) {
            category = ALL;
        }

        int x = left + 5;
        int y = top + 5;
        for (String key : keys) {
            String label = titled(key);
            // A tab is its label width plus 9 pixels; a tab that would pass the right inner edge
            // starts a new row at the left.
            int w = font.width(label) + 9;
            if (x + w > left + panelWidth - 5) {
                x = left + 5;
                y += TAB_HEIGHT + 1;
            }
            tabs.add(new Tab(key, label, x, y, w));
            x += w + 2;
        }
        // Everything under the tabs, from the search box down, is positioned from this value.
        contentTop = y + TAB_HEIGHT + 5;
    }

    /**
     * Absolute screen position and width of one tab, computed once per layout.
     */
    private record Tab(String key, String label, int x, int y, int width) { }

    // --- The right-hand page: building the text -------------------------------------------------

    /** One wrapped, styled line of the page, ready to scissor and scroll. */
    private record Line(FormattedCharSequence text, int color, int indent, boolean marked, int height) { }

    private int pageX() {
        // The page starts 10 pixels right of the list's divider.
        return left + listWidth + 10;
    }

    private int textWidth() {
        // With the full 440-pixel panel and the 132-pixel list this gives 288 pixels of page text.
        return panelWidth - listWidth - 20;
    }

    private void heading(String text, Palette colors) {
        // A 5-pixel spacer goes before every heading except one at the very top.
        if (!page.isEmpty()) {
            page.add(new Line(FormattedCharSequence.EMPTY, 0, 0, false, 5));
        }
        // Marked lines get the accent bar and a text shadow in renderPage.
        page.add(new Line(Component.literal(text).withStyle(s -> s.withBold(true)).getVisualOrderText(),
                colors.secondary(), 6, true, 12));
    }

    private void body(String text, int color, int indent, Style style) {
        // Text is wrapped to the page width less the indent and a 4-pixel margin, and each wrapped
        // line is 10 pixels tall.
        List<FormattedCharSequence> lines = font.split(Component.literal(text).withStyle(style),
                textWidth() - indent - 4);
        for (FormattedCharSequence line : lines) {
            page.add(new Line(line, color, indent, false, 10));
        }
    }

    private void body(String text) {
        body(text, 0xD6D6DE, 6, Style.EMPTY);
    }

    private void note(String text) {
        body(text, 0x8E8E9C, 6, Style.EMPTY);
    }

    private void write(SkillScanner.Entry entry) {
        // Rebuilds the page from scratch; heights summed in renderPage come only from these lines.
        page.clear();
        Palette colors = palette(entry);
        SkillTheme theme = themeOf(entry);
        // A themed skill shows only its quote and sections, none of the scanner's readings.
        if (theme != null) {
            body(theme.quote(), colors.primary(), 0, Style.EMPTY.withItalic(true));
            for (SkillTheme.Section section : theme.sections()) {
                heading(section.heading(), colors);
                body(section.body());
            }
            return;
        }

        if (entry.description().isEmpty()) {
            note("The game gives no description for this skill.");
        } else {
            body(entry.description().strip(), colors.primary(), 0, Style.EMPTY.withItalic(true));
        }

        heading("How to get it", colors);
        if (entry.unlock() == SkillScanner.Unlock.NONE) {
            note("No automatic unlock rule was found. It may come from a race, a starting roll, "
                    + "an item, another skill or somewhere the scanner does not read yet.");
        } else if (entry.unlock() == SkillScanner.Unlock.UNREADABLE) {
            note("This skill has an unlock rule, but the scanner could not read it.");
        } else {
            // Each way is one alternative, separated by an "or" line; within a way the steps are
            // joined by "AND" with two spaces on each side.
            for (int i = 0; i < entry.ways().size(); i++) {
                if (i > 0) {
                    body("or", colors.secondary(), 6, Style.EMPTY);
                }
                for (String step : entry.ways().get(i).split(" {2}AND {2}")) {
                    // Inline [config: ...] notes are dropped; the config values are listed further down.
                    body("- " + titled(CONFIG_NOTE.matcher(step).replaceAll("")), 0xD6D6DE, 8, Style.EMPTY);
                }
            }
            if (entry.unlock() == SkillScanner.Unlock.PARTLY) {
                note("Only partly read: some conditions could not be put into words.");
            }
            note("Read from the skill's own unlock check. Other requirements may apply.");
        }
        double cost = entry.acquiringCost();
        // Only a positive cost is shown.
        if (cost > 0) {
            body("Magicule cost to acquire: " + amount(cost));
        }

        if (!entry.grantedBy().isEmpty()) {
            heading("Also given by", colors);
            for (String grant : entry.grantedBy()) {
                body("- " + readable(grant));
            }
            note("Found in code. The conditions for these were not read.");
        }
        // Lists the skills whose requirements name this one.
        List<String> leads = leadsTo(entry);
        if (!leads.isEmpty()) {
            heading("Counts towards", colors);
            body(String.join(", ", leads));
        }

        if (entry.abilities().isEmpty()) {
            // Modes are listed here only when there is more than one, and only when no ability
            // sections exist.
            if (entry.modes().size() > 1) {
                heading("Modes", colors);
                for (String mode : entry.modes()) {
                    body("- " + mode);
                }
            }
            heading("What it does", colors);
            note("The scanner found nothing it could put into words. The skill may work through "
                    + "events, effects or other code that is not read yet.");
        } else {
            for (SkillScanner.Section section : entry.abilities()) {
                heading(section.title(), colors);
                for (String line : section.lines()) {
                    // Lines starting with "- " are drawn as bullets at indent 8 in the body
                    // colour; other lines use the accent colour.
                    if (line.startsWith("- ")) {
                        body(line, 0xD6D6DE, 8, Style.EMPTY);
                    } else {
                        body(line, colors.primary(), 6, Style.EMPTY);
                    }
                }
            }
            note("Worked out from the skill's code, so it can miss or misread things.");
        }

        if (!entry.settings().isEmpty()) {
            heading("Numbers from the config", colors);
            for (String setting : entry.settings()) {
                // A "name = value" setting is split at the first " = "; "maxEpGain = 500" shows as
                // "Max EP gain: 500". Settings without " = " are shown as they are.
                int at = setting.indexOf(" = ");
                body(at < 0 ? setting : spaced(setting.substring(0, at)) + ": " + setting.substring(at + 3));
            }
            note("As set on this computer. A server may use different values.");
        }
    }

    /** The skills this one counts towards, found from the requirements of the others. */
    private List<String> leadsTo(SkillScanner.Entry entry) {
        // Walks every way of every entry and matches steps exactly against "master <name>" or
        // "have <name>", so the link is by display name; the set drops repeats and keeps
        // first-seen order. It reads index directly and is reached only through write once the
        // index is loaded.
        Set<String> found = new LinkedHashSet<>();
        for (SkillScanner.Entry other : index) {
            for (String way : other.ways()) {
                for (String step : way.split(" {2}AND {2}")) {
                    if (step.equals("master " + entry.name()) || step.equals("have " + entry.name())) {
                        found.add(other.name());
                    }
                }
            }
        }
        return new ArrayList<>(found);
    }

    private static String readable(String grant) {
        // GRANT splits "Name (in method)"; "Fire Aura (in onSkillMastered)" becomes "Fire Aura (on
        // mastering it)", any other method name is dropped, and text that does not match is
        // returned unchanged.
        Matcher matcher = GRANT.matcher(grant);
        if (!matcher.matches()) {
            return grant;
        }
        return switch (matcher.group(2)) {
            case "onSkillMastered" -> matcher.group(1) + " (on mastering it)";
            case "onLearnSkill" -> matcher.group(1) + " (on learning it)";
            default -> matcher.group(1);
        };
    }

    /** Splits a camel-case name into lower-case words, capitalises the first and upper-cases EP and HP. */
    private static String spaced(String name) {
        // A space goes between a lower-case letter or digit and the next capital: "maxEpGain"
        // becomes "max ep gain", then "max EP gain", then "Max EP gain".
        String text = name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase(Locale.ROOT);
        text = text.replaceAll("\\bep\\b", "EP").replaceAll("\\bhp\\b", "HP");
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static String amount(double value) {
        // Rounds to the nearest whole number and groups thousands with commas, so 12345.6 becomes
        // "12,346".
        return String.format(Locale.ROOT, "%,d", Math.round(value));
    }

    /**
     * Matches up to the first closing bracket, so a note whose text contains "]" is only partly
     * removed.
     */
    private static final Pattern CONFIG_NOTE = Pattern.compile(" \\[config: [^\\]]*\\]");
    /**
     * Greedy first group: the match splits at the last " (in word)" that ends the string.
     */
    private static final Pattern GRANT = Pattern.compile("^(.*) \\(in (\\w+)\\)$");

    private static int argb(int rgb, int alpha) {
        // Any alpha bits already in rgb are discarded; argb(0x8A8AA8, 80) gives 0x508A8AA8.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    private static double clamp(double value, double max) {
        // A negative max counts as 0, so content shorter than its view stays pinned at offset 0.
        return Math.max(0, Math.min(Math.max(0, max), value));
    }

    private int listTop() {
        // Leaves room for the 14-pixel search box plus a small gap.
        return contentTop + 18;
    }

    private int listHeight() {
        // Reserves 32 pixels at the panel bottom for the skill count and the Settings button, but
        // never less than one row.
        return Math.max(ROW, top + panelHeight - listTop() - 32);
    }

    // --- Rendering ------------------------------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The backdrop colours follow the chosen entry, so the whole screen retints when the
        // selection changes.
        Palette colors = palette(chosen());
        boolean staged = InventoryStage.capturing();
        // While the inventory stage is capturing, the full-screen cover is skipped.
        if (!staged) {
            graphics.fillGradient(0, 0, width, height, argb(colors.dark(), 190), argb(0x000000, 225));
        }

        // Drifting motes behind the panel.
        double time = (System.currentTimeMillis() % 1_000_000L) / 1000.0;
        // 70 motes are drawn only when not staged and the HUD animation setting is on; otherwise
        // the loop runs zero times.
        for (int i = 0; i < ((!staged && ClientConfig.HUD_ANIMATIONS.get()) ? 70 : 0); i++) {
            // Motes are spread across the width by i * 97.31 with a sine sway of up to 12 pixels,
            // and rise at 10 to 34 pixels a second depending on i % 7, wrapping at the edges;
            // Math.max(1, ...) keeps the modulo away from zero on an empty window.
            int x = (int) (((i * 97.31) + Math.sin(time * 0.6 + i) * 12) % Math.max(1, width));
            int y = height - (int) (((time * (10 + (i % 7) * 4)) + (i * 53.7)) % Math.max(1, height));
            // Every ninth mote is 2 pixels instead of 1, and alpha cycles through 60 to 180 in
            // steps of 30.
            int size = (i % 9 == 0) ? 2 : 1;
            graphics.fill(x, y, x + size, y + size,
                    argb((i % 2 == 0) ? colors.primary() : colors.secondary(), 60 + (i % 5) * 30));
        }

        // The panel body, then a solid outline and a fainter one 3 pixels outside it as a halo.
        graphics.fillGradient(left, top, left + panelWidth, top + panelHeight,
                argb(colors.dark(), 245), argb(0x030306, 245));
        graphics.renderOutline(left, top, panelWidth, panelHeight, argb(colors.secondary(), 255));
        graphics.renderOutline(left - 3, top - 3, panelWidth + 6, panelHeight + 6, argb(colors.secondary(), 80));

        // A 1-pixel line under the tab rows and the vertical divider between list and page.
        graphics.fill(left + 5, contentTop - 3, left + panelWidth - 5, contentTop - 2, argb(colors.secondary(), 110));
        graphics.fill(left + listWidth, contentTop, left + listWidth + 1, top + panelHeight - 6,
                argb(colors.secondary(), 160));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The parent's drawing comes first, so tabs, list and page are painted over it.
        super.render(graphics, mouseX, mouseY, partialTicks);
        SkillScanner.Entry entry = chosen();
        renderTabs(graphics, palette(entry), mouseX, mouseY);

        // Until the scan finishes only the tabs and a waiting message are drawn.
        if (index == null) {
            graphics.drawString(font, "Reading skills...", pageX(), contentTop + 4, 0xD6D6DE, false);
            return;
        }
        renderList(graphics, entry, mouseX, mouseY);
        if (entry != null) {
            renderPage(graphics, entry);
        }
    }

    private void renderTabs(GuiGraphics graphics, Palette colors, int mouseX, int mouseY) {
        for (Tab tab : tabs) {
            boolean active = tab.key().equals(category);
            boolean hovered = over(mouseX, mouseY, tab.x(), tab.y(), tab.width(), TAB_HEIGHT);
            graphics.fill(tab.x(), tab.y(), tab.x() + tab.width(), tab.y() + TAB_HEIGHT,
                    argb(colors.secondary(), active ? 170 : hovered ? 90 : 35));
            if (active) {
                graphics.fill(tab.x(), tab.y() + TAB_HEIGHT - 1, tab.x() + tab.width(),
                        tab.y() + TAB_HEIGHT, argb(colors.primary(), 255));
            }
            graphics.drawString(font, tab.label(), tab.x() + 5, tab.y() + 3,
                    active ? 0xFFFFFF : 0xB0B0BC, false);
        }
    }

    private void renderList(GuiGraphics graphics, SkillScanner.Entry chosen, int mouseX, int mouseY) {
        int x = left + 3;
        int top = listTop();
        int height = listHeight();
        if (shown.isEmpty()) {
            String empty = query.isBlank() ? "Nothing here yet" : "No matches here";
            graphics.drawString(font, empty, left + 8, top + 4, 0x8C8C96, false);
        }

        // Rows are clipped to the list area, so a partly scrolled row is cut at the edges.
        graphics.enableScissor(x, top, left + listWidth - 2, top + height);
        // The first visible row is the scroll divided by ROW; with listScroll 45 that is row 2,
        // drawn 5 pixels above the list top.
        int first = (int) (listScroll / ROW);
        for (int i = first; i < shown.size() && i * ROW - listScroll < height; i++) {
            SkillScanner.Entry entry = shown.get(i);
            Palette colors = palette(entry);
            int y = top + i * ROW - (int) listScroll;
            boolean picked = chosen != null && entry.id().equals(chosen.id());
            // Hover also requires the pointer inside the list area, so clipped-off rows never
            // highlight.
            boolean hovered = over(mouseX, mouseY, x + 1, top, listWidth - 11, height)
                    && mouseY >= y && mouseY < y + ROW;

            if (picked || hovered) {
                graphics.fillGradient(x + 1, y, left + listWidth - 7, y + ROW - 1,
                        argb(colors.secondary(), picked ? 150 : 80),
                        argb(colors.secondary(), picked ? 60 : 20));
            }
            if (picked) {
                graphics.fill(x + 1, y, x + 3, y + ROW - 1, argb(colors.primary(), 255));
            }

            icon(graphics, entry, left + 9, y + 2, 15);
            Owned mine = owned.get(entry.id());
            // Owned names use the accent colour with a shadow; the rest are grey and flat.
            graphics.drawString(font, fitted(entry.name(), listWidth - 44), left + 28, y + 6,
                    mine != null ? colors.primary() : 0x9A9AA4, mine != null);
            if (mine != null) {
                // The dot that marks ownership, coloured differently when it is mastered.
                graphics.fill(left + listWidth - 13, y + 8, left + listWidth - 10, y + 11,
                        argb(mine.mastered() ? 0xFFE066 : 0x7CE07C, 255));
            }
        }
        graphics.disableScissor();

        int total = shown.size() * ROW;
        if (total > height) {
            // The thumb is proportional to the visible share, at least 12 pixels; with 160 visible
            // out of 800, it is 32 pixels, and a scroll of 320 places it at (128 * 320 / 640) =
            // 64.
            int thumb = Math.max(12, height * height / total);
            int thumbY = (int) ((height - thumb) * listScroll / (total - height));
            int barX = left + listWidth - 5;
            graphics.fill(barX, top, barX + 3, top + height, 0x30FFFFFF);
            graphics.fill(barX, top + thumbY, barX + 3, top + thumbY + thumb,
                    argb(palette(chosen).secondary(), 255));
        }

        // this.top is needed because the local top shadows the field here.
        graphics.drawString(font, shown.size() + (shown.size() == 1 ? " skill" : " skills"),
                left + 6, this.top + panelHeight - 29, 0x77778A, false);
    }

    private void renderPage(GuiGraphics graphics, SkillScanner.Entry entry) {
        // The page is rewritten only when the chosen entry changes.
        if (!entry.id().equals(pageFor)) {
            pageFor = entry.id();
            write(entry);
        }
        Palette colors = palette(entry);
        SkillTheme theme = themeOf(entry);
        int px = pageX();
        int width = textWidth();

        if (theme != null) {
            // Themed skills get their motif drawn behind the header.
            SkillHud.motif(graphics, theme, px - 2, contentTop, width);
        }

        icon(graphics, entry, px + 2, contentTop + 4, 24);
        String title = theme != null ? theme.title() : entry.name();
        Component heading = Component.literal(title).withStyle(s -> s.withBold(true));
        // The title is scaled to fit beside the 24-pixel icon, up to 1.4 times; a 200-pixel title
        // on a 288-pixel page gives min(1.4, 250 / 200) = 1.25.
        float scale = Math.min(1.4f, (float) (width - 38) / Math.max(1, font.width(heading)));
        graphics.pose().pushPose();
        graphics.pose().translate(px + 36, contentTop + 3, 0);
        graphics.pose().scale(scale, scale, 1f);
        // The title is drawn with a drop shadow.
        graphics.drawString(font, heading, 0, 0, colors.primary(), true);
        graphics.pose().popPose();

        // The source shown is the id's namespace, the part before the colon.
        String source = entry.id().substring(0, entry.id().indexOf(':'));
        graphics.drawString(font, fitted(theme != null ? theme.subtitle()
                : titled(entry.category()) + " - " + source, width - 36),
                px + 36, contentTop + 17, colors.secondary(), false);

        String facts = theme != null ? theme.tier() : entry.maxMastery() + " mastery";
        Owned mine = owned.get(entry.id());
        if (mine != null) {
            // Mastered skills show a tag instead of a number; otherwise the floored mastery is
            // shown.
            facts += mine.mastered() ? "  [MASTERED]" : "  [OWNED " + amount(mine.mastery()) + "]";
        }
        graphics.drawString(font, fitted(facts, width - 36), px + 36, contentTop + 27,
                mine != null ? 0xFFE066 : 0x9A9AA4, false);

        graphics.fillGradient(px, contentTop + 39, px + width, contentTop + 40,
                argb(colors.primary(), 255), argb(colors.secondary(), 60));

        // Page text starts 44 pixels below contentTop, under the header and its rule.
        int top = contentTop + 44;
        int height = pageView();
        // Recomputed each frame and stored for mouseScrolled, then the scroll is clamped to it.
        pageHeight = page.stream().mapToInt(Line::height).sum();
        pageScroll = clamp(pageScroll, pageHeight - height);

        graphics.enableScissor(px, top, px + width, top + height);
        int y = top - (int) pageScroll;
        for (Line line : page) {
            // Only lines overlapping the view are drawn, but y still advances over every line.
            if (y + line.height() > top && y < top + height) {
                if (line.marked()) {
                    graphics.fill(px, y + 1, px + 2, y + 8, argb(colors.primary(), 255));
                }
                graphics.drawString(font, line.text(), px + line.indent(), y, line.color(), line.marked());
            }
            y += line.height();
        }
        graphics.disableScissor();

        // The page scrollbar uses the same proportional thumb as the list, drawn just right of the
        // text.
        if (pageHeight > height) {
            int thumb = Math.max(12, height * height / pageHeight);
            int thumbY = (int) ((height - thumb) * pageScroll / (pageHeight - height));
            graphics.fill(px + width + 2, top + thumbY, px + width + 4, top + thumbY + thumb,
                    argb(colors.secondary(), 255));
        }
    }

    private int pageView() {
        // Matches the height renderPage uses, so wheel clamping and drawing agree.
        return top + panelHeight - 7 - (contentTop + 44);
    }

    private String fitted(String text, int budget) {
        if (font.width(text) <= budget) {
            return text;
        }
        // Cuts the text so it and the trailing "..." fit within the budget.
        return font.plainSubstrByWidth(text, budget - font.width("...")) + "...";
    }

    private void icon(GuiGraphics graphics, SkillScanner.Entry entry, int x, int y, int size) {
        Palette colors = palette(entry);
        // A 1-pixel border in the secondary colour around a black square, so entries without an
        // icon still get a framed slot.
        graphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, argb(colors.secondary(), 255));
        graphics.fill(x, y, x + size, y + size, 0xFF000000);
        if (entry.icon() != null) {
            RenderSystem.enableBlend();
            // Blend is enabled so transparent texture pixels show the black square; the whole
            // texture is scaled into the size-by-size square.
            graphics.blit(entry.icon(), x, y, 0, 0, size, size, size, size);
        }
    }

    private static boolean over(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges are outside.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private void click() {
        if (minecraft == null) {
            return;
        }
        // Plays the UI button click at pitch 1.2.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2F));
    }

    // --- Input ----------------------------------------------------------------------------------

    private void dragList(double mouseY) {
        int height = listHeight();
        int total = shown.size() * ROW;
        if (total <= height) {
            return;
        }
        int thumb = Math.max(12, height * height / total);
        // Maps the pointer to the thumb's centre as a 0..1 fraction of the track, then to a pixel
        // offset; a pointer above or below the track clamps to the ends.
        double target = (mouseY - listTop() - thumb * 0.5) / Math.max(1, height - thumb);
        listScroll = clamp(target * (total - height), total - height);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The side is chosen by pointer x: the list scrolls two rows (40 pixels) a notch, the page
        // 14 pixels; the event is always consumed.
        if (mouseX < left + listWidth) {
            listScroll = clamp(listScroll - scrollY * ROW * 2, shown.size() * ROW - listHeight());
        } else {
            pageScroll = clamp(pageScroll - scrollY * 14, pageHeight - pageView());
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicking anywhere outside the search box takes its focus away, which lets the codex key
        // close the screen again.
        if (getFocused() == search && !search.isMouseOver(mouseX, mouseY)) {
            setFocused(null);
        }
        if (button == 0) {
            for (Tab tab : tabs) {
                if (over(mouseX, mouseY, tab.x(), tab.y(), tab.width(), TAB_HEIGHT)) {
                    category = tab.key();
                    listScroll = 0;
                    filter();
                    click();
                    return true;
                }
            }
            // The 7-pixel scrollbar strip overlaps the right end of the rows, so it is tested
            // before rows.
            if (over(mouseX, mouseY, left + listWidth - 7, listTop(), 7, listHeight())) {
                draggingList = true;
                dragList(mouseY);
                return true;
            }
            if (over(mouseX, mouseY, left + 4, listTop(), listWidth - 11, listHeight())) {
                // Converts the pointer to a row index using the truncated scroll; clicks below the
                // last row fall outside shown and are ignored.
                int row = (int) ((mouseY - listTop() + (int) listScroll) / ROW);
                if (row >= 0 && row < shown.size()) {
                    // Only the selection changes here; renderPage writes the new page on the next
                    // frame because its id differs from pageFor.
                    selected = shown.get(row).id();
                    pageScroll = 0;
                    click();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingList) {
            // Dragging keeps tracking even when the pointer leaves the scrollbar strip.
            dragList(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on any button release, before the parent handles it.
        draggingList = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Let the search box have the keys while it is focused.
        if (getFocused() != search && ClientSetup.CODEX_KEY.matches(key, scanCode)) {
            onClose();
            return true;
        }
        // Everything else, including Escape, goes to the parent screen and the focused widget.
        return super.keyPressed(key, scanCode, modifiers);
    }
}
