/*
 * Drives the push notifier end to end: each test sends a writePush call with an "accion" through
 * AppHost, then checks the reply, the rows of t_notificaciones_push and what the app showed or
 * posted. Helpers build the JSON arguments (item, register, push), shorten replies (brief) and
 * read one table column back (column). Each test gets a fresh AppHost from start() and closes it
 * in stop(). Later tests call the posters, HiloNotificador, ConsumidorNotificacion, TareaPeriodica
 * and Contenedor directly.
 */
package com.rs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.evrabex.evrabex.AppHost.notifications;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;

import com.evrabex.evrabex.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Vector;

/** Each job of the push notifier, sent through MainActivity and Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class NotificadorPushRSTest {

    /**
     * Start time that cargaInicial treats as already due, so a row with it is posted at once.
     */
    private static final String DUE = "1700000000000";
    /**
     * Start time that cargaInicial leaves waiting, so its row stays not run.
     */
    private static final String FUTURE = "4102444800000";
    /**
     * Reply of each query when no row matches, in the form brief returns.
     */
    private static final String NONE = "S11 [{\"resultado\":\"false\",\"total\":0}]";

    /**
     * Created anew before each test and closed after it, so no test sees another's AppHost.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.close();
    }

    /** Sends writePush with this "accion" and extra fields; returns the reply as {@link #brief} gives it. */
    private String push(String accion, String fields) throws Exception {
        // The writePush argument is a one-element JSON array, so fields must start with a comma or
        // be empty; for example accion "cargaInicial" and fields "" send
        // [{"accion":"cargaInicial"}].
        return brief(host.reply("NotificadorPushRS", "writePush", "[{\"accion\":\"" + accion + "\"" + fields + "}]"));
    }

    /** "S|F, keepCallback, status" and the payload of a reply (a string's text bare), or null for none. */
    private static String brief(String reply) {
        if (reply == null) return null;
        // The second field differs from call to call (theServiceReportsOnAndOff checks this) and
        // is dropped, so replies compare equal across calls.
        String[] part = reply.split(" ", 3);
        // For example "S11 x st" splits into ["S11","x","st"] and becomes "S11 t", while a payload
        // beginning with "[" or "{" is kept whole.
        return part[0] + " " + (part[2].startsWith("s") ? part[2].substring(1) : part[2]);
    }

    /**
     * Title is "T" plus the id and text is "x" plus the id, which the assertions on titulo and on
     * posted notifications rely on.
     */
    private static String item(String id, String at, String every) {
        return "{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"text\":\"x" + id + "\",\"at\":\"" + at
                + "\",\"every\":\"" + every + "\"}";
    }

    private String register(String... items) throws Exception {
        // With no items this sends an empty "notificaciones" array, which the app answers with
        // false.
        return push("registroNotificaciones", ",\"notificaciones\":[" + String.join(",", items) + "]");
    }

    /** One column of each row, ordered by _id, joined with commas. */
    private static String column(String name) {
        // Opens its own DatabaseSQLite on the application context and reads through its sl field,
        // so it sees what the app committed.
        DatabaseSQLite db = new DatabaseSQLite(RuntimeEnvironment.getApplication());
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.sl.rawQuery("SELECT " + name + " FROM t_notificaciones_push ORDER BY _id", null)) {
            while (c.moveToNext()) out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
        }
        // Empty when the table has no rows.
        return out.toString();
    }

    @Test
    public void registroNotificacionesStoresEachRowUnreadAndNotRun() throws Exception {
        // Row 11 is stored even though its start time is still ahead; storing runs nothing.
        assertEquals("S11 t", register(item("10", DUE, "60"), item("11", FUTURE, "5")));
        assertEquals("10,11", column("idapp"));
        assertEquals("T10,T11", column("titulo"));
        assertEquals(DUE + "," + FUTURE, column("fecha_inicio"));
        assertEquals("0,0", column("fue_vista"));
        assertEquals("0,0", column("se_ejecuto"));
        assertTrue(host.shown.contains("toast: fin de registrar2"));
    }

    @Test
    public void registroNotificacionesRepliesFalseForAnEmptyOrMalformedListOrAFailedInsert() throws Exception {
        assertEquals("S11 f", register());
        // An item holding only an id is refused, and nothing is stored.
        assertEquals("S11 f", register("{\"id\":\"1\"}"));
        assertEquals("", column("idapp"));
        // With the table gone the insert fails, and the reply is false rather than an exception.
        new DatabaseSQLite(RuntimeEnvironment.getApplication()).sl.execSQL("DROP TABLE t_notificaciones_push");
        assertEquals("S11 f", register(item("10", DUE, "60")));
    }

    @Test
    public void cargaInicialPostsTheDueRowsAndLeavesTheFutureOnes() throws Exception {
        register(item("10", DUE, "60"), item("11", FUTURE, "5"));
        push("cargaInicial", "");
        assertEquals("1,0", column("se_ejecuto"));
        // Only row 10 is due, so exactly one notification is posted, under id 1.
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("T10", shadowOf(notifications()).getNotification(1).extras.getString("android.title"));
        // The posted text is the row's text followed by "ID" and the notification id.
        assertEquals("x10ID 1", shadowOf(notifications()).getNotification(1).extras.getString("android.text"));
        assertTrue(host.shown.contains("service started: ServicioPush"));
    }

    @Test
    public void cargaInicialReportsANonNumericEveryAndDoesNotStartIt() throws Exception {
        // A non-numeric "every" keeps the row from running; the app reports it with a toast
        // instead.
        register(item("10", DUE, "cada hora"));
        push("cargaInicial", "");
        assertEquals("0", column("se_ejecuto"));
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(host.shown.stream().anyMatch(s -> s.startsWith("toast: Tiempo de ejecucion en registro")));
    }

    @Test
    public void aPostedRowIsPostedAgainAfterItsWaitUntilTheServiceStops() throws Exception {
        register(item("10", DUE, "60"));
        push("cargaInicial", "");
        notifications().cancelAll();
        // Reads ServicioPush's static thread list; the first entry is the thread that waits
        // between posts of row 10.
        Vector<Thread> threads = ReflectionHelpers.getStaticField(ServicioPush.class, "vectorThread");
        threads.get(0).interrupt();  // ends the 60 minutes' wait now
        // After the interrupted wait the row is posted once more, so exactly one new notification
        // appears.
        host.run();
        assertEquals(1, shadowOf(notifications()).size());

        // After detenerServicio the thread must end within the second given by join, and it posts
        // nothing more.
        push("detenerServicio", "");
        notifications().cancelAll();
        threads.get(0).join(1000);
        host.run();
        assertFalse(threads.get(0).isAlive());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theServiceReportsOnAndOff() throws Exception {
        // two calls in quick succession from Cordova's bridge thread: each gets its own answer
        List<String> quick = host.execFromBridgeThread("NotificadorPushRS", "writePush",
                "[{\"accion\":\"estaNotificadorActivo\"}]", "[{\"accion\":\"estaNotificadorDesactivado\"}]");
        assertEquals(2, quick.size());
        // Different second fields show the two bridge calls got separate callbacks.
        assertNotEquals(quick.get(0).split(" ")[1], quick.get(1).split(" ")[1]);
        // Before cargaInicial the notifier reports inactive; after it both answers flip.
        assertEquals("S11 f", brief(quick.get(0)));
        assertEquals("S11 t", brief(quick.get(1)));
        assertEquals("S11 f", push("estaNotificadorActivo", ""));
        assertEquals("S11 t", push("estaNotificadorDesactivado", ""));
        push("cargaInicial", "");
        assertEquals("S11 t", push("estaNotificadorActivo", ""));
        assertEquals("S11 f", push("estaNotificadorDesactivado", ""));
    }

    @Test
    public void detenerServicioStopsTheNotifier() throws Exception {
        // The notifier is started first so there is a running service to stop.
        push("cargaInicial", "");
        assertEquals("S11 t", push("detenerServicio", ""));
        assertTrue(host.shown.contains("activity started: AuxActividad"));
        assertTrue(host.shown.contains("service stopped: com.rs.push.ServicioPush"));
        assertEquals("S11 t", push("estaNotificadorDesactivado", ""));
    }

    @Test
    public void theQueriesSelectReadUnreadAndNotRunRows() throws Exception {
        assertEquals(NONE, push("getNotificacionesLeidas", ""));
        assertEquals(NONE, push("getNotificacionesNOLeidas", ""));
        assertEquals(NONE, push("getNotificacionesNOEjecutadas", ""));
        register(item("10", DUE, "60"), item("11", FUTURE, "5"));
        push("cargaInicial", "");
        // Row 11 is marked read while row 10 was run by cargaInicial, so each query selects a
        // different single row.
        push("updateNotiComoLeida", ",\"notificaciones\":[{\"id\":\"11\"}]");

        // The read and unread queries give "at" as null but return "every", while the not-run
        // query also returns "at" and fue_ejecutada.
        assertEquals("S11 [{\"resultado\":\"true\",\"total\":1,\"id\":\"11\",\"title\":\"T11\",\"text\":\"x11\","
                + "\"at\":null,\"every\":null,\"fue_vista\":\"1\"}]", push("getNotificacionesLeidas", ""));
        assertEquals("S11 [{\"resultado\":\"true\",\"total\":1,\"id\":\"10\",\"title\":\"T10\",\"text\":\"x10\","
                + "\"at\":null,\"every\":\"60\",\"fue_vista\":\"0\"}]", push("getNotificacionesNOLeidas", ""));
        assertEquals("S11 [{\"resultado\":\"true\",\"total\":1,\"id\":\"11\",\"title\":\"T11\",\"text\":\"x11\","
                + "\"at\":\"" + FUTURE + "\",\"every\":\"5\",\"fue_vista\":\"1\",\"fue_ejecutada\":\"0\"}]",
                push("getNotificacionesNOEjecutadas", ""));
    }

    @Test
    public void updateNotiComoLeidaMarksTheGivenIdsAndRepliesFalseForNone() throws Exception {
        register(item("10", DUE, "60"), item("11", FUTURE, "5"), item("12", FUTURE, "5"));
        // Ids 10 and 12 match the first and third rows, giving "1,0,1".
        assertEquals("S11 t", push("updateNotiComoLeida", ",\"notificaciones\":[{\"id\":\"10\"},{\"id\":\"12\"}]"));
        assertEquals("1,0,1", column("fue_vista"));
        // An empty id list updates nothing and replies false.
        assertEquals("S11 f", push("updateNotiComoLeida", ",\"notificaciones\":[]"));
    }

    @Test
    public void vaciarBaseDatosDeletesEveryRow() throws Exception {
        register(item("10", DUE, "60"), item("11", FUTURE, "5"));
        assertEquals("S11 t", push("vaciarBaseDATOS", ""));
        assertEquals("", column("idapp"));
    }

    @Test
    public void reprogramarReplacesTheRowsAndStartsAgain() throws Exception {
        register(item("10", DUE, "60"));
        push("cargaInicial", "");
        // The old row 10 is removed and row 20 is stored and run at once, since it is due.
        assertEquals("S11 t", push("reprogramar", ",\"notificaciones\":[" + item("20", DUE, "30") + "]"));
        assertEquals("20", column("idapp"));
        assertEquals("1", column("se_ejecuto"));
        // The new post takes notification id 2, both as its id and in its text.
        assertEquals("x20ID 2", shadowOf(notifications()).getNotification(2).extras.getString("android.text"));
        assertEquals("S11 t", push("estaNotificadorActivo", ""));

        // sent from Cordova's bridge thread while the main thread is busy: the delete still comes first
        host.execFromBridgeThread("NotificadorPushRS", "writePush",
                "[{\"accion\":\"reprogramar\",\"notificaciones\":[" + item("30", DUE, "30") + "]}]");
        // Only row 30 remains, so the earlier row 20 was deleted before the insert.
        assertEquals("30", column("idapp"));
        assertEquals("S11 t", push("estaNotificadorActivo", ""));
    }

    @Test
    public void anyOtherCordovaActionGetsTheDefaultMessage() throws Exception {
        // An action other than writePush gets a fixed message whatever its arguments, and nothing
        // is shown.
        assertEquals("S11 {\"resultado\":\"NO SE HA ESTABLECIDO NINGUN MENSAJE JSON\"}",
                brief(host.reply("NotificadorPushRS", "otra", "[{\"accion\":\"cargaInicial\"}]")));
        assertTrue(host.shown.isEmpty());
        // A writePush argument without "accion" fails with a JSON error.
        assertEquals("F08 JSON error", brief(host.reply("NotificadorPushRS", "writePush", "[{}]")));
    }

    @Test
    public void tappingANotificationOpensTheScreenOfItsParityAndMarksTheRowRead() throws Exception {
        // The three due rows are posted as notifications 1, 2 and 3 in row order.
        register(item("10", DUE, "60"), item("11", DUE, "60"), item("12", DUE, "60"));
        push("cargaInicial", "");
        host.tap(2);
        assertTrue(host.shown.stream().anyMatch(s -> s.startsWith("activity started: MostrarPush ")));
        assertTrue(host.shown.contains("activity finished: MostrarPush"));
        // Tapping notification 2 marks only the second row read.
        assertEquals("0,1,0", column("fue_vista"));
        host.shown.clear();
        host.tap(1);  // rows 1 and 3 share MostrarPush2: each keeps its own row
        assertTrue(host.shown.stream().anyMatch(s -> s.startsWith("activity started: MostrarPush2 ")));
        assertTrue(host.shown.contains("toast: Registro id: 1 fue leido por clieente"));
        // Tapping notification 1 marks the first row while the second keeps its earlier mark.
        assertEquals("1,1,0", column("fue_vista"));
    }

    private static NotificacionDTO dto(String id) {
        // Same title and text form as item, so the posts match the registered rows by position.
        NotificacionDTO dto = new NotificacionDTO();
        dto.setId(id);
        dto.setTitulo("T" + id);
        dto.setTexto("x" + id);
        // Repeat interval given as a number, as the posters need.
        dto.setRepetir_cada("5");
        return dto;
    }

    @Test
    public void theOtherPostersOpenTheTappedRowAndMarkItRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // All rows have a future start, so nothing is posted until the posters below are called
        // directly.
        register(item("10", FUTURE, "5"), item("11", FUTURE, "5"), item("12", FUTURE, "5"), item("13", FUTURE, "5"),
                item("14", FUTURE, "5"));
        HiloNotificador hilo = new HiloNotificador(app);
        hilo.setNdto(dto("1"));
        // Waits on get() until the task has posted notification 1.
        hilo.execute().get();
        for (String id : new String[] {"2", "3"}) {
            // Each call posts with the id given as its last argument, so ids 2 and 3 come from
            // this poster.
            new ConsumidorNotificacion(null, 1, dto(id), app).enviarNotificacionPushPeriodica("T" + id, "x" + id, id);
        }
        for (String id : new String[] {"4", "5"}) {
            // Posts ids 4 and 5 the same way through TareaPeriodica.
            new TareaPeriodica(0, dto(id), app, null, null).enviarNotificacionPushPeriodica("T" + id, "x" + id, id, true);
        }
        host.run();
        host.tap(1);
        host.tap(2);  // each keeps its own tap after a later post of the same poster
        host.tap(4);
        // Taps on 1, 2 and 4 mark exactly the first, second and fourth rows.
        assertEquals("1,1,0,1,0", column("fue_vista"));
    }

    @Test
    public void terminarEjecucionReleasesAWaitingConsumer() throws Exception {
        // An empty vector gives the consumer nothing to take, so getNotificacion blocks until
        // released.
        Contenedor contenedor = new Contenedor(RuntimeEnvironment.getApplication(), new Vector<>());
        Thread consumer = new Thread(contenedor::getNotificacion);
        // As a daemon, a consumer that never returns does not keep the JVM from exiting.
        consumer.setDaemon(true);
        consumer.start();
        contenedor.terminarEjecucion();
        // The wait is bounded at one second, so a consumer that stays blocked fails the test
        // instead of hanging it.
        consumer.join(1000);
        assertFalse(consumer.isAlive());
    }
}
