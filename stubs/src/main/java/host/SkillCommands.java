// Launcher part (no stand-in): the launcher's skill commands.
package host;

final class SkillCommands {
    private SkillCommands() {
    }

    static void register(Game game) {
    }
}
