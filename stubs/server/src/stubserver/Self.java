package stubserver;

/** The server stand-in's endpoints for me and registration (ApiUser profile and records, ApiPublic sms, register, areas, hospitals). */
class Self {
    static void register(StubServer s) {
    }
}
