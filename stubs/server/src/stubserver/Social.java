package stubserver;

/** The server stand-in's endpoints for messages, chat history, notifications and people (ApiMessage, users, follows, city). */
class Social {
    static void register(StubServer s) {
    }
}
