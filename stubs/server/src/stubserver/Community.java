package stubserver;

/** The server stand-in's endpoints for the community forum (ApiWeiba: boards, threads, replies, tags, follows, favourites). */
class Community {
    static void register(StubServer s) {
    }
}
