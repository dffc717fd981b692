package stubserver;

/** The server stand-in's endpoints for diaries, the disease encyclopedia, health coins, interest groups and daily health. */
class Diary {
    static void register(StubServer s) {
    }
}
