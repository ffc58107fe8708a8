/**
* class to hold constants
*/

public class Constants {


	String cvsid = "@(#) $Header: /cvsroot/utility/collector/DataAcq/Attic/Constants-hpux.java,v 1.1.2.1 2006/08/18 19:49:44 builder Exp $";

	
	public static final String MeterConfigFile ="/etc/opt/meter/meter.xml";
	public static final String HOME = "/var/opt/meter";
	/**
	 * The trailing "/" is required, because BSTOAgent and CompressionMonitor append file names
	 * directly.
	 */
	public static final String ClosedPollsDir = Constants.HOME+"/closedPolls/";
	public static final String CompressedFilesDir = Constants.HOME+"/out/";
	public static final String TmpDir = Constants.HOME+"/tmp/";
	public static final String EventLogFile = Constants.HOME+"/exceptions/_eventLog.txt";
	public static final String ExceptionLogFile = Constants.HOME+"/exceptions/_exceptionLog.txt";
	
	// set to true if compression of closed polls files 
	// should stack them all in one zip file before compressing
	// if false, each file will be compressed individually
	public static final boolean makeOneBigZipFile = false; 
	/**
	 * Passed to Utilities.compressFile and compressDirectory after each compression.
	 */
	public static final boolean deleteZippedFiles = true;
	 
	// end of time (run to eternity!)
	public static final double EOD = -1;
	// interval between AgentPoller launches on startup (in milliseconds)
	public static final double LaunchInterval = 1000;
	// timeout in secs
	public static final long TesterTimeoutSecs = 10;


	// monitor check interval (in milliseconds) -> every hour
	public static final double MonitorWaitInterval = 1.0 * 60 * 60 * 1000;
	// compression interval ( in milliseconds) -> every 5 minutes 
	public static final double CompressionWaitTime = 5 * 60 * 1000;

	/*
	 * BSTO PCT
	 */
	public static final String BSTOPCTKey					=	"BSTOPCT";
	public static final String BSTOProductNumberLabel		=	"BSTOPCT Device";
	public static final String BSTOProductNumber			=	"bstopct";
	public static final String BSTOPCTVersion				=	"001";
	/**
	 * The trailing "/" is required, because BSTOAgent appends listed file names directly.
	 */
	public static final String BSTOPCTDir					=	HOME+"/bstopct/";
	/**
	 * Matched with indexOf, so any name containing ".xml" is collected.
	 */
	public static final String BSTOPCTFileNamePattern		=	".xml";
	/**
	 * 5 × 60 × 1000 = 300,000 ms, which is the wait between BSTO polls after the first one.
	 */
	public static final double BSTOPCTPollInterval			=	1.0 * 5 * 60 * 1000;
	/**
	 * Appended after meterID-filename when the report is moved to ClosedPollsDir.
	 */
	public static final String BSTOCleanFileNameExt			=	".clean.txt";

	// device information for Test devices
	public static final String TestKey = "TEST";
	public static final String TestProductNumberLabel = "Test Device";
	public static final String TestProductNumber = "test";
	/**
	 * 300,000 ms, or 5 minutes.
	 */
	public static final double TestPollInterval = 1.0 * 5 * 60 * 1000;

	// device information for SLUN devices
	public static final String SLUNKey = "NSSO";
	public static final String SLUNProductNumberLabel = "Storage Device - OVSAM";
	public static final String SLUNProductNumber = "slun";
	public static final String SLUNVersion = "NSSO001";
	public static final double SLUNPollInterval = -1;
	public static final boolean pollSLUNRightAway = true;
	/**
	 * 2 × 60 × 1000 = 120,000 ms.
	 */
	public static final double SLUNRightAwayWaitTime = 2.0 * 60 * 1000;
	/**
	 * 185 × 60 × 1000 = 11,100,000 ms.
	 */
	public static final double SLUNWaitTime = 185.0 * 60 * 1000;
	public static final String SLUNCleanFileNameExt = "txt.clean";

}
