// Launcher part (no stand-in): the launcher's chat commands.
package host;

final class ChatCommands {
    private ChatCommands() {
    }

    static void register(Game game) {
    }
}
