/*
 * Tests that rows logged through DbLogger wait in DbLoggerCache and reach a LoggingServer on
 * commit, or stay cached when the server is unreachable or refuses them. The server listens on the
 * port of the dbLogger.serverUrl system property, uses the trust store named by the javax.net.ssl
 * properties, and writes each row it accepts as one JSON line to a temporary file. Tests start the
 * server at different moments to decide which commits can reach it, and stopServer shuts it down
 * after each test.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dbLogger.DbLogger;
import dbLogger.DbLoggerCache;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loggingserver.LoggingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class LoggingTest extends AppTestBase {

    /**
     * Stays null in a test that never calls startServer; stopServer checks for that.
     */
    private LoggingServer server;
    private File arrived;

    private void startServer() throws Exception {
        // Creating and then deleting the temporary file yields a fresh path with no file on it, so
        // arrivedRows sees no rows until a row arrives.
        arrived = File.createTempFile("logging-rows", ".jsonl");
        arrived.delete();
        server = new LoggingServer(new URL(System.getProperty("dbLogger.serverUrl")).getPort(),
                System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), arrived.toPath());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Parses one JSONObject per line of the file and returns an empty list while the file does not
     * exist.
     */
    private List<JSONObject> arrivedRows() throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (arrived.exists()) {
            for (String line : Files.readAllLines(arrived.toPath())) {
                rows.add(new JSONObject(line));
            }
        }
        return rows;
    }

    @Test
    public void theRowsOfAFirstLaunchArriveAtTheServerWithTheirFieldsAndLeaveTheCache() throws Exception {
        // The server must run before launch so that the commit of the first launch reaches it.
        startServer();
        launch();

        List<JSONObject> rows = arrivedRows();
        assertEquals("UserId", rows.get(0).getString("_functionName"));
        JSONObject userData = rows.get(1);
        assertEquals("UserData", userData.getString("_functionName"));
        assertEquals(Model.getInstance().getUserId(), userData.getString("uid"));
        assertEquals(Model.getInstance().getCondition(), userData.getInt("condition"));
        assertEquals(2, userData.getInt("sensor"));
        assertEquals("1.0", userData.getString("versionName"));
        // conditions 4-6 and 0 also log their goal components
        int condition = Model.getInstance().getCondition();
        // The expected number of rows after UserId and UserData depends on the condition assigned
        // at launch, so it is taken from Model: 1 for condition 4, 12 for condition 5, 13 for
        // condition 6, otherwise none.
        assertEquals(condition == 4 ? 1 : condition == 5 ? 12 : condition == 6 ? 13 : 0, rows.size() - 2);
        // only the app usage that onResume logged after the commit waits for the next one
        assertEquals(1, DbLoggerCache.getInstance(app).getUncommitedRows().size());
        assertEquals(1, cachedRows("AppUsage").size());

        DbLogger.logStepAdjustment(Model.getInstance().getUserId(), 250);
        DbLogger.commit();
        // The cached app usage row is sent first, at index rows.size(); the adjustment follows at
        // rows.size() + 1, for example at index 3 when two rows arrived before.
        JSONObject adjustment = arrivedRows().get(rows.size() + 1);
        assertEquals("StepAdjustment", adjustment.getString("_functionName"));
        assertEquals(250, adjustment.getInt("stepAdjustment"));
        assertTrue(DbLoggerCache.getInstance(app).getUncommitedRows().isEmpty());
    }

    @Test
    public void rowsStayInTheCacheWhileTheServerIsUnreachableAndGoWithTheNextCommit() throws Exception {
        // No server runs yet, so the commit below cannot deliver and the user id row stays cached.
        storeUser(1);
        launch();
        DbLogger.logUserId("user-1");
        DbLogger.commit();
        assertEquals(1, cachedRows("UserId").size());

        startServer();
        DbLogger.commit();
        // Once the server runs, the next commit sends everything still cached: two rows arrive and
        // the cache is empty afterwards.
        assertEquals(2, arrivedRows().size());
        assertTrue(DbLoggerCache.getInstance(app).getUncommitedRows().isEmpty());
    }

    @Test
    public void rowsTheServerRefusesStayAndTheCommitStopsAfterFiveErrors() throws Exception {
        storeUser(1);
        launch();
        startServer();
        DbLoggerCache cache = DbLoggerCache.getInstance(app);
        // Puts five rows straight into the cache table whose data is not JSON, which the server
        // refuses.
        for (int i = 0; i < 5; i++) {
            cache.getWritableDatabase().execSQL("INSERT INTO cache (data) VALUES (?)", new Object[] {"no json " + i});
        }
        DbLogger.logUserId("user-1");
        DbLogger.commit();

        // the app usage row came first; the five refused rows end the commit before the user id
        assertEquals(1, arrivedRows().size());
        // The five refused rows plus the user id row make the six left in the cache.
        assertEquals(6, cache.getUncommitedRows().size());
        assertTrue(cache.getUncommitedRows().values().toString().contains("\"UserId\""));
    }
}
