package stubserver;

/** The server stand-in's endpoints for medical resources and doctor questions (ApiMedical, ApiDoctor). */
class Medical {
    static void register(StubServer s) {
    }
}
