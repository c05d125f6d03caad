// Launcher part (no stand-in): the launcher's world commands.
package host;

final class WorldCommands {
    private WorldCommands() {
    }

    static void register(Game game) {
    }
}
