package stubserver;

import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the areas whose handlers it serves.
 * Each area class has a static method register(Map<String, Handler> routes) that puts its
 * server paths (e.g. "/app/login/a/login.php") into the map. Add one line per area.
 */
final class Areas {
    private Areas() {
    }

    /** Seed files (seed/NAME.json) loaded into the Store at start. Add one name per file. */
    static final String[] SEEDS = {
        "account",
        "office",
        "social",
        "gapp",
    };

    static void registerAll(Map<String, Handler> routes) {
        // AREAS
        AccountArea.register(routes);
        HubArea.register(routes);
        OrgArea.register(routes);
        SnsArea.register(routes);
        MineArea.register(routes);
        AttendArea.register(routes);
        DailyArea.register(routes);
        MailArea.register(routes);
        KnowArea.register(routes);
        NoteArea.register(routes);
        NoticeArea.register(routes);
        CalendarArea.register(routes);
        TaskArea.register(routes);
        WorkReportArea.register(routes);
        AdminArea.register(routes);
        CardArea.register(routes);
        CardReaderArea.register(routes);
        SocialArea.register(routes);
        AppStoreArea.register(routes);
        FootArea.register(routes);
        GappArea.register(routes);
    }
}
