/*
 * Runs a background thread that, every five minutes, gzips each file in the closed polls directory
 * into the output directory, one ".gz" per file. Each pass records the time and the last output
 * name, and Controller reports them through its getters. stopCompressing sets a volatile flag and
 * interrupts the thread, so a stop request ends the loop even while it sleeps.
 */
import java.io.File;

/**  
 * CompressionMonitor 
 * periodically compresses the closed poll files into the output directory
 */ 
 public class CompressionMonitor extends Thread { 

   private static final long MONITOR_INTERVAL = (long) Constants.MonitorWaitInterval;                                       
   private volatile boolean keepCompressing = true;                                           
   private String meterID;                                                          
   private String excHeader;
   private String evtHeader;
   /**
    * Stays " " until the first pass, matching what Controller returns when no monitor exists.
    */
   private String lastCompressionTime = " ";
   private String lastCompressedFile = " ";
                                                                                    
  /** 
  * new CompressionMonitor instance                                                
  *                                                                                    
  * @param meterID meter ID                                                            
  */                                                                                   
  public CompressionMonitor(String meterID) {                                      
                                                                                    
    super("CompressionMonitor");                                                     
    this.meterID = meterID;                                                          
    excHeader = "$$CompressionMonitor : ";
    evtHeader = "%%CompressionMonitor : ";
  }                                                                                 
   
  /**
  * implements Thread.run()  
  */                                                                              
  public void run() { 
                                                                                 
    // 5 * 60 * 1000 gives 300000 ms between passes.
    long waitInterval = (long) Constants.CompressionWaitTime; 

    while (keepCompressing) {                                                                  
                                                                                    
      Utilities.logMessage(evtHeader+" run().doIt");
      try {                                                                         
        // The sleep comes first, so the first compression runs five minutes after start, not at
        // launch.
        Thread.sleep(waitInterval);                                                     
        compressIndividualFiles();                                                  
      }                                                                       
      catch ( InterruptedException e ) {
        // stopCompressing's interrupt lands here; the loop then reads the cleared flag and exits
        // without compressing again.
        Utilities.logMessage(evtHeader+" interrupted, stopping");              
      }         
	  catch( SecurityException e ) {
	  	Utilities.logMessage(evtHeader+" SecurityException: ");
		e.printStackTrace();
	  }
	  catch( Exception e ) {
	  	Utilities.logMessage(evtHeader+" Exception: ");
		e.printStackTrace();
	  }
    }                                                                               
  }                                                                                 
   

  /**
  * compressFiles() uses Utilities.compressDirectory()
  */                                                                               
  private void compressFiles() {                                                   
                                                                                    
     final String inputDir = Constants.ClosedPollsDir;
     final String outDir = Constants.CompressedFilesDir;                          
	 
    String outFile;                                                                 
                                                                                    
    // With meter "M1" this yields "/var/opt/meter/out/M1_" plus the current date plus ".gz".
    outFile = outDir+meterID+"_"+Utilities.getCurrentDate()+".gz";                  
    Utilities.logMessage(evtHeader+" compressing "+inputDir+
      " to "+outFile);                                                              
    // Constants.deleteZippedFiles, currently true, is passed through to the utility.
    Utilities.compressDirectory(inputDir,outFile,Constants.deleteZippedFiles);
    Utilities.logMessage(evtHeader+" files compressed "); 
                                                                                    
    lastCompressionTime = Utilities.getTimeStamp();                                 
    lastCompressedFile = outFile;                                                   
                                                                                    
  }                                                                                 
  

 /**
  * compresses each closed poll file individually using Utilities.compressFile()
  */
  private void compressIndividualFiles() {

    final String inputDir = Constants.ClosedPollsDir;
    final String outDir = Constants.CompressedFilesDir;

    String outFile = new String();

    Utilities.logMessage(evtHeader+" compressing files from "+inputDir+
      " to "+outDir);
    File inDir = new File(inputDir);
    File outDirectory = new File(outDir); 

    // Both paths must already exist as directories; nothing here creates them.
    if(inDir.isDirectory() && outDirectory.isDirectory()) {

      String inFiles[] = inDir.list();
    
      // The listing holds plain names, so a subdirectory name is passed on like a file.
      for(int i=0; i < inFiles.length; i++) {
      
        // ClosedPollsDir ends in "/", so a closed poll "M1-r.xml.clean.txt" becomes
        // "/var/opt/meter/out/M1-r.xml.clean.txt.gz".
        outFile = outDir+inFiles[i]+".gz";

        Utilities.compressFile(inputDir+inFiles[i],outFile, Constants.deleteZippedFiles); 
      }
    }
    else {

      // Only logged; the pass still runs through to the timestamp update below.
      Utilities.logException(excHeader+" bad input/gz directories ");
    } 
    
    Utilities.logMessage(evtHeader+" files compressed "); 
    // Updated on every pass, even when nothing was compressed or the directories were bad.
    lastCompressionTime = Utilities.getTimeStamp(); 
    // Holds the empty string after a pass with no input files, otherwise the output name of the
    // last file in listing order.
    lastCompressedFile = outFile; 
  }


  /**
  * getter for lastCompressionTime
  * 
  * @return last compression time 
  */
  public String getLastCompressionTime() {
    
    return lastCompressionTime;
  }  
  
  /**
  * getter for lastCompressedFile 
  *
  * @return last compressed file  
  */
  public String getLastCompressedFile() {

    return lastCompressedFile;
  }

  /**
  * signal CompressionMonitor thread to stop
  *
  */
  public void stopCompressing() {

    // The flag is volatile, so the running thread sees the change without locking.
    keepCompressing = false;
    this.interrupt();
  }

  /**
  * is the CompressionMonitor thread alive?
  *
  * @return true - active; false - inactive
  */
  public boolean isActive() {

    return this.isAlive();
  }

}
