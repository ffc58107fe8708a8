/*
 * exercises DasServerImpl through the operations DasServer exposes, on the real folders under
 * Constants.HOME and the real meter configuration file, so the tests change that machine's state.
 * each test starts from emptied working folders and a meter.xml holding meter M1 and one BSTOPCT
 * device bsto1, and ends by shutting the server down. effects that happen on other threads, such
 * as polling and monitor logging, are awaited with waitFor. HTTP targets come from a loopback
 * HttpServer answering a fixed body, or UNREACHABLE when a failure is wanted; the last test
 * reaches the server through the ORB.
 */
import static org.junit.jupiter.api.Assertions.*;

import _dasPackage.*;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;

/** The server's operations, called on DasServerImpl as DasServer connects it, on the real paths. */
class DasServerTest {

	/**
	 * port 1 on loopback, where the tests count on no listener, so connections are refused.
	 */
	static final String UNREACHABLE = "http://127.0.0.1:1/";
	DasServerImpl server = new DasServerImpl("prod");
	/**
	 * holders are reused across calls within a test, so each assertion reads what the latest call
	 * left in them.
	 */
	StringHolder msg = new StringHolder(), result = new StringHolder();
	HttpServer http;

	@BeforeEach
	void setUp() throws Exception {
		// listFiles gives only direct entries, and delete removes plain files and empty subfolders
		// only.
		for (String dir : new String[] {"bstopct", "closedPolls", "out", "tmp", "exceptions"}) {
			File folder = new File(Constants.HOME, dir);
			folder.mkdirs();
			for (File file : folder.listFiles())
				file.delete();
		}
		meterXml("<meter_id>M1</meter_id>" + device("bsto1", "BSTOPCT"));
	}

	@AfterEach
	void tearDown() {
		// the result is not checked, so this also runs after tests that never called startup.
		server.shutdown(new StringHolder());
		if (http != null)
			http.stop(0);
	}

	/**
	 * a device element with only device_id and pgo_id; the tests put the device type, such as
	 * BSTOPCT, into pgo_id.
	 */
	static String device(String id, String type) {
		return "<device><device_id>" + id + "</device_id><pgo_id>" + type + "</pgo_id></device>";
	}

	static void meterXml(String body) throws Exception {
		new File("/etc/opt/meter").mkdirs();
		Files.writeString(Paths.get(Constants.MeterConfigFile), "<meter>" + body + "</meter>");
	}

	/** an HTTP server on loopback answering body; returns its URL */
	String serve(String body) throws Exception {
		// port 0 lets the system pick a free port, read back from getAddress to build the URL.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// length() serves as the byte count, which holds only for single-byte text such as the
			// ASCII bodies used here.
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	static String[] list(String dir) {
		return new File(dir).list();
	}

	static String gunzip(String file) throws Exception {
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
			return new String(in.readAllBytes());
		}
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// polls up to 100 times, 100 ms apart, so a condition gets about ten seconds before the
		// final assert fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void startupShutdownRestartAndPing() {
		// before startup the status is 1; after it the status is 0, and restart succeeds both
		// while running and after a shutdown, leaving the server running so a further startup
		// returns 1.
		assertEquals(1, server.status());
		assertFalse(server.ping().contains("collecting"));
		assertEquals("0.0.1a", server.version());
		assertEquals(1, server.shutdown(msg));
		assertEquals("Nothing to shutdown !", msg.value);
		assertEquals(0, server.startup(msg));
		assertEquals(0, server.status());
		assertTrue(server.ping().contains("collecting"));
		assertEquals(1, server.startup(msg));
		assertEquals("Server already running !", msg.value);
		assertEquals(0, server.restart(msg));
		assertEquals(0, server.shutdown(msg));
		assertTrue(server.ping().contains("shutdown"));
		assertEquals(0, server.restart(msg));
		assertEquals(0, server.status());
		assertEquals(1, server.startup(msg));
	}

	@Test
	void startupFailsWithoutMeterXml() {
		new File(Constants.MeterConfigFile).delete();
		// without the file startup fails, yet getMeterInfo still fills the holder with a struct
		// whose meter_id is empty.
		assertEquals(1, server.startup(msg));
		assertEquals("Error starting server !", msg.value);
		MeterInfoHolder meter = new MeterInfoHolder();
		assertNotEquals(0, server.getMeterInfo(meter, msg));
		assertTrue(msg.value.contains(Constants.MeterConfigFile));
		assertEquals("", meter.value.meter_id);
	}

	@Test
	void eventLogHoldsStartupAndMonitorSanityCheck() throws Exception {
		server.startup(msg);
		waitFor(() -> server.getEventLog(result, msg) == 0
			&& result.value.contains("MeterMonitor M1: Sanity check, all alive ( 1 threads )"));
		assertTrue(result.value.contains("launching BSTOPCT bsto1"));
	}

	@Test
	void unknownDeviceTypeIsSkippedAtStartup() throws Exception {
		meterXml("<meter_id>M1</meter_id>" + device("bsto1", "BSTOPCT") + device("odd1", "FOO"));
		assertEquals(0, server.startup(msg));
		server.getExceptionLog(result, msg);
		assertTrue(result.value.contains("invalid device type FOO"));
		DeviceInfoHolder info = new DeviceInfoHolder();
		// bsto1 is still polled once, while odd1's total_polls stays 0.
		waitFor(() -> server.getDeviceInfo("bsto1", info, msg) == 0 && info.value.total_polls == 1);
		server.getDeviceInfo("odd1", info, msg);
		assertEquals(0, info.value.total_polls);
	}

	@Test
	void meterInfoIsReadAndWritten() throws Exception {
		MeterInfoHolder meter = new MeterInfoHolder();
		// setMeterInfo is expected to leave a read_xml file in the tmp folder, so it is removed
		// first to show the call creates it.
		new File(Constants.TmpDir, "read_xml").delete();
		assertEquals(0, server.getMeterInfo(meter, msg));
		assertEquals("M1", meter.value.meter_id);
		assertEquals("", meter.value.dest_url);
		meter.value.meter_id = "M2";
		meter.value.http_proxy_port = 8080;
		assertEquals(0, server.setMeterInfo(meter.value, msg));
		assertTrue(new File(Constants.TmpDir, "read_xml").exists());
		assertEquals(0, server.getMeterInfo(meter, msg));
		assertEquals("M2", meter.value.meter_id);
		// int fields round-trip through element text, and bsto1 survives the meter rewrite.
		assertEquals(8080, meter.value.http_proxy_port);
		DeviceInfoSequenceHolder all = new DeviceInfoSequenceHolder();
		assertEquals(0, server.getAllDevicesInfo(all, msg));
		assertEquals("bsto1", all.value[0].device_id);
	}

	@Test
	void devicesAreAddedUpdatedAndDeleted() throws Exception {
		server.startup(msg);
		DeviceInfoHolder info = new DeviceInfoHolder();
		assertEquals(0, server.getDeviceInfo("bsto1", info, msg));
		info.value.device_id = "bsto2";
		// writing index 0 relies on getDeviceInfo returning at least one contact entry, though the
		// file holds none.
		info.value.device_contact_emails[0] = "ops@example.org";
		assertEquals(0, server.addDevice(info.value, msg));
		assertNotEquals(0, server.addDevice(info.value, msg));
		// while the server runs, an added device gets polled without a restart; after that poll
		// the test expects state 1 and a non-empty polling_since.
		waitFor(() -> server.getDeviceInfo("bsto2", info, msg) == 0 && info.value.total_polls == 1);
		assertEquals("BSTOPCT", info.value.pgo_id);
		assertEquals(1, info.value.state);
		assertFalse(info.value.polling_since.isEmpty());
		assertEquals("ops@example.org", info.value.device_contact_emails[0]);
		info.value.device_description = "second";
		assertEquals(0, server.updateDevice(info.value, msg));
		DeviceInfoSequenceHolder all = new DeviceInfoSequenceHolder();
		assertEquals(0, server.getAllDevicesInfo(all, msg));
		assertEquals(2, all.value.length);
		// the updated device keeps its place as the second entry.
		assertEquals("second", all.value[1].device_description);
		assertEquals(0, server.deleteDevice("bsto2", msg));
		assertNotEquals(0, server.getDeviceInfo("bsto2", info, msg));
		assertNotEquals(0, server.deleteDevice("bsto2", msg));
		assertNotEquals(0, server.updateDevice(info.value, msg));
		assertEquals(0, server.deleteDevice("bsto1", msg));
		// with no devices left, getAllDevicesInfo returns 1 rather than 0.
		assertEquals(1, server.getAllDevicesInfo(all, msg));
	}

	@Test
	void devicePollingStartsAndStops() {
		server.startup(msg);
		// codes here: 1 for an unknown type or for stopping an unknown device, 2 for a device
		// already polling, 0 otherwise.
		assertEquals(1, server.startDevicePolling("odd1", "FOO", msg));
		assertEquals("Invalid device type ...", msg.value);
		assertEquals(2, server.startDevicePolling("bsto1", "BSTOPCT", msg));
		assertEquals("Device already polling ...", msg.value);
		assertEquals(1, server.stopDevicePolling("none", msg));
		assertEquals("No such device ...", msg.value);
		assertEquals(0, server.stopDevicePolling("bsto1", msg));
		assertEquals(0, server.startDevicePolling("bsto1", "BSTOPCT", msg));
	}

	@Test
	void deviceTestingReachesTheDevice() throws Exception {
		assertEquals(0, server.performDeviceTesting(serve("data"), "NSSO", result, msg));
		assertEquals("No Error", msg.value);
		assertTrue(result.value.contains("is responding"));
		assertEquals(1, server.performDeviceTesting(UNREACHABLE, "NSSO", result, msg));
		assertTrue(msg.value.contains(UNREACHABLE + " is not responding"));
	}

	@Test
	void filesAreCopied() throws Exception {
		String from = Constants.TmpDir + "a.txt", to = Constants.TmpDir + "b.txt";
		Files.writeString(Paths.get(from), "abc");
		assertEquals(0, server.copyFile(from, to, false, msg));
		assertEquals("abc", Files.readString(Paths.get(to)));
		// codes follow Utilities.copyFile: 2 when the destination exists and overwrite is false, 1
		// when the source is missing.
		assertEquals(2, server.copyFile(from, to, false, msg));
		assertEquals(0, server.copyFile(from, to, true, msg));
		assertEquals(1, server.copyFile(Constants.TmpDir + "none", to, true, msg));
		assertEquals(0, server.copyMeterConfigFile(result));
		// result holds a message naming the saved copy; the path is taken from the first "/tmp/"
		// on.
		String saved = result.value.substring(result.value.indexOf("/tmp/"));
		assertEquals(Files.readString(Paths.get(Constants.MeterConfigFile)), Files.readString(Paths.get(saved)));
		new File(saved).delete();
	}

	@Test
	void deviceTypesAreDescribed() {
		// NSSO is the active type reached over HTTP; BSTOPCT has no connection protocol.
		assertArrayEquals(new String[] {"BSTOPCT", "NSSO"}, server.getDeviceTypes());
		assertTrue(server.isActiveDevice("NSSO"));
		assertFalse(server.isActiveDevice("BSTOPCT"));
		assertEquals("Storage Device - OVSAM", server.getDeviceProductNumLabel("NSSO"));
		assertEquals("bstopct", server.getDeviceProductNum("BSTOPCT"));
		assertEquals("http", server.getConnectionProtocol("NSSO"));
		assertNull(server.getConnectionProtocol("BSTOPCT"));
	}

	@Test
	void bstoReportsMoveToClosedPolls() throws Exception {
		Files.writeString(Paths.get(Constants.BSTOPCTDir, "r1.xml"), "<Report>\n<ReportType>Usage</ReportType>\n</Report>\n");
		// with the closedPolls folder gone the report can't be moved, so r1.xml must stay; this
		// delete succeeds only because setUp emptied the folder.
		new File(Constants.ClosedPollsDir).delete();
		BSTOAgent.collectData("M1", "$$t ", "%%t ");
		assertArrayEquals(new String[] {"r1.xml"}, list(Constants.BSTOPCTDir));
		new File(Constants.ClosedPollsDir).mkdir();
		Files.writeString(Paths.get(Constants.BSTOPCTDir, "r2.xml"), "<Report>\n <ReportType>Test</ReportType>\n</Report>\n");
		server.startup(msg);
		waitFor(() -> list(Constants.ClosedPollsDir).length == 2);
		assertTrue(new File(Constants.ClosedPollsDir, "M1-r1.xml.clean.txt").exists());
		assertTrue(new File(Constants.ClosedPollsDir, "M1-r2.xml.clean.txt.test").exists());
		assertEquals(0, list(Constants.BSTOPCTDir).length);
	}

	@Test
	void slunPollWritesOneClosedPollFile() throws Exception {
		// pollAgent returns 1 when the poll is written and 0 when it fails.
		assertEquals(1, DeviceManagerFactory.getDeviceManager(serve("slun data"), "NSSO").pollAgent("M1", "$$t ", "%%t "));
		String[] polls = list(Constants.ClosedPollsDir);
		assertEquals(1, polls.length);
		assertTrue(polls[0].startsWith("M1") && polls[0].endsWith(".txt.clean"));
		assertEquals("slun data", Files.readString(Paths.get(Constants.ClosedPollsDir, polls[0])));
		assertEquals(0, DeviceManagerFactory.getDeviceManager(UNREACHABLE, "NSSO").pollAgent("M1", "$$t ", "%%t "));
		assertEquals(1, list(Constants.ClosedPollsDir).length);
		// the failed poll leaves neither a closed poll nor a temporary file behind.
		assertEquals(0, list(Constants.TmpDir).length);
		assertTrue(Utilities.getExceptionLog().contains("$$t pollAgent  bad initial SLUN state"));
	}

	@Test
	void closedPollsAreCompressed() throws Exception {
		Files.writeString(Paths.get(Constants.ClosedPollsDir, "M1-p.txt.clean"), "poll");
		// compressIndividualFiles is private, so it is called by reflection on a monitor for meter
		// M1.
		Method compress = CompressionMonitor.class.getDeclaredMethod("compressIndividualFiles");
		compress.setAccessible(true);
		compress.invoke(new CompressionMonitor("M1"));
		assertEquals(0, list(Constants.ClosedPollsDir).length);
		// the closed poll is gzipped under its own name plus .gz, and the original is removed.
		assertEquals("poll", gunzip(Constants.CompressedFilesDir + "M1-p.txt.clean.gz"));
	}

	@Test
	void failedPollsAreCounted() throws Exception {
		AgentPoller poller = new AgentPoller("M1", "1", "dev1", "TEST");
		// devMgr is swapped before start, so the poller runs the stub: 10 ms sleeps and a
		// pollAgent that always reports failure.
		Field manager = AgentPoller.class.getDeclaredField("devMgr");
		manager.setAccessible(true);
		manager.set(poller, new TestDeviceManager("dev1", "TEST") {
			public long getSleepTime(boolean firstTime) { return 10; }
			public int pollAgent(String meterID, String excHeader, String evtHeader) { return 0; }
		});
		poller.start();
		waitFor(() -> poller.getPollCount() >= 2);
		poller.stopPolling();
		poller.join();
		// after join the counts no longer change, so every poll made must have been counted bad.
		assertEquals(poller.getPollCount(), poller.getBadPollCount());
	}

	@Test
	void meterConnectionTestOpensTheDestination() throws Exception {
		meterXml("<meter_id>M1</meter_id><dest_url>" + serve("ok") + "</dest_url>");
		assertEquals(0, server.performMeterConnectionTest(result, msg));
		// the connection test reports the destination's HTTP status in result.
		assertTrue(result.value.endsWith(" answered 200"));
		meterXml("<meter_id>M1</meter_id><dest_url>" + UNREACHABLE + "</dest_url>");
		assertEquals(1, server.performMeterConnectionTest(result, msg));
		assertTrue(msg.value.contains("ConnectException"));
	}

	@Test
	void diagnosticFilesHoldTheLogs() throws Exception {
		Utilities.logMessage("diagnostic event");
		Utilities.logException("diagnostic exception");
		assertEquals(0, server.uploadDiagnosticFiles(msg));
		String[] out = list(Constants.CompressedFilesDir);
		// one gzipped copy each of the event and exception logs, told apart by "_eventLog" in the
		// name.
		assertEquals(2, out.length);
		for (String file : out) {
			String log = gunzip(Constants.CompressedFilesDir + file);
			assertTrue(log.contains(file.contains("_eventLog") ? "diagnostic event" : "diagnostic exception"));
			// the copy is a snapshot: the live log begins with it but may have grown since.
			assertTrue((file.contains("_eventLog") ? Utilities.getEventLog() : Utilities.getExceptionLog()).startsWith(log));
		}
	}

	@Test
	void clientsCallTheServerThroughTheOrb() throws Exception {
		new File(DasServer.IOR_FILE).delete();
		// main blocks in orb.run, so it runs in a daemon thread that can't keep the JVM alive.
		Thread start = new Thread(() -> {
			try {
				DasServer.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		start.setDaemon(true);
		start.start();
		// a non-empty IOR file shows the server object is connected and its reference written.
		waitFor(() -> new File(DasServer.IOR_FILE).length() > 0);
		ORB orb = ORB.init(new String[0], null);
		dasServer client = dasServerHelper.narrow(orb.string_to_object(Files.readString(Paths.get(DasServer.IOR_FILE))));
		assertEquals("0.0.1a", client.version());
		MeterInfoHolder meter = new MeterInfoHolder();
		assertEquals(0, client.getMeterInfo(meter, msg));
		assertEquals("M1", meter.value.meter_id);
		// setUp's meter.xml has no dest_url, so the connection test fails here.
		assertEquals(1, client.performMeterConnectionTest(result, msg));
		assertTrue(result.value.contains("not responding"));
		assertEquals(0, client.startup(msg));
		assertTrue(client.ping().contains("collecting"));
		assertEquals(0, client.shutdown(msg));
		// shuts down only the client ORB made in this test.
		orb.shutdown(false);
	}
}
