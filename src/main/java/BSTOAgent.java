/*
 * Moves report files from the BSTOPCT drop directory into the closed polls directory, where the
 * compression thread picks them up. Any file whose name contains the ".xml" pattern is read line
 * by line to see whether it is a test report. It is then moved under a name built from the meter
 * ID and its own name. A file that fails is logged and skipped.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BSTOAgent
{
	static void collectData(String meterID, String excHeader, String evtHeader)
	{

	    
        Utilities.logMessage(evtHeader + " >> pollBSTOPCTAgent() ");
		String [] file_list = new String[0];
		       	
		try
		{
			File fromFile = new File(Constants.BSTOPCTDir);
			
			// The pattern may sit anywhere in the name, so "r.xml.bak" matches as well as "r.xml".
			file_list = fromFile.list(new FilenameFilter(){
				public boolean accept(final File directory, final String filename)
				{
					return new File(filename).getName().indexOf(Constants.BSTOPCTFileNamePattern) != -1;
				}
			});
			
			Utilities.logMessage(evtHeader + " file_list.length: " + file_list.length);
			for(int i=0;i<file_list.length;i++)			
			{
				Utilities.logMessage(evtHeader + " file_list[" + i + "]: " + file_list[i]);
	    	}  
			
			
			// move each report into the closed polls directory, marking test reports
			for(int i=0;i<file_list.length;i++)
			{
				int isTest = 0;
				try
				{
					FileReader fr = new FileReader(Constants.BSTOPCTDir + file_list[i]);
					File file = new File(Constants.BSTOPCTDir + file_list[i]);
					BufferedReader bf = new BufferedReader(fr);
					String str;
					
					while((str = bf.readLine()) != null)
					{
						//read target line here.
						if(str.trim().startsWith("<ReportType>"))
						{
							// Only an exact whole-line match, ignoring case and surrounding
							// blanks, marks the report as a test.
							if(str.trim().equalsIgnoreCase("<ReportType>Test</ReportType>"))
							{
								isTest = 1;
								break;
							}
						}
					}
					bf.close();
					
					// For meter "M1" and "r.xml" this gives
					// "/var/opt/meter/closedPolls//M1-r.xml.clean.txt", with ".test" appended for
					// test reports.
					String tmpName = Constants.ClosedPollsDir + "/" + meterID + "-" + file_list[i] + Constants.BSTOCleanFileNameExt;
					if(isTest == 1)
					{
						tmpName += ".test";
					}
					Utilities.logMessage(evtHeader + "renaming [" + file.getName() + "] to [" + tmpName +"]");
					Files.move(file.toPath(), Paths.get(tmpName));
						
				}
				catch(Exception ex)
				{
					System.out.println("e!");
					ex.printStackTrace();
				}
			}
			
		}
		catch (Exception e)
		{
			Utilities.logException(excHeader + "BSTOPCT Agent " + e.getMessage());
		}
        Utilities.logMessage(evtHeader + " pollBSTOPCTAgent() >> ");
	        
	    
		
			
	}
}
