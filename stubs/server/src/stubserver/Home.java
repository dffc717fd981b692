package stubserver;

/** The server stand-in's endpoints for the start and the home tabs (thread pages, reports, version check). */
class Home {
    static void register(StubServer s) {
    }
}
