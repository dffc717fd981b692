package stubserver;

/** The server stand-in's endpoints for the health records' sync (ApiData, ApiBlog upfile/getfile, device codes). */
class Records {
    static void register(StubServer s) {
    }
}
