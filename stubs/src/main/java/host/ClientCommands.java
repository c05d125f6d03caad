// Launcher part (no stand-in): the launcher's client commands.
package host;

final class ClientCommands {
    private ClientCommands() {
    }

    static void register(Game game) {
    }
}
