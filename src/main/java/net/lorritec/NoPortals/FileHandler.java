package net.lorritec.NoPortals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class used to read and append the portal location logs stored in the
 * plugin directory.
 *
 */
public class FileHandler {
        static String mainDirectory = "plugins/NoPortals";
        String eol =  System.getProperty("line.separator");
	
        
        /**
         * Loads the portal locations listed in the given log into the hashmap
         * validPortals. Only the "ValidPortals" log adds entries.
         * 
         * @param       logName name of the log file without extension
         * @throws      IOException 
         */
	public void loadPortalsFromFile(String logName) throws IOException{
		try {
		
			// The path is relative to the server's working directory, for example
			// "plugins/NoPortals/ValidPortals.log". A missing file leaves the map unchanged.
			File myFile = new File(mainDirectory + File.separator + logName + ".log");
			if (myFile.exists()){
                            
			BufferedReader readFile = new BufferedReader(new FileReader(myFile));
			String readPortal;
					// Each line is used as a map key exactly as read, so it must match the
					// "world|x|y|z" key built in WorldEvents. Duplicate lines collapse into one
					// entry.
					while ((readPortal = readFile.readLine()) != null) {
                                            if ("ValidPortals".equals(logName))
                                                NoPortals.validPortals.put(readPortal,true);
                                        }
				readFile.close();
			}
			
		} catch (FileNotFoundException ex) {
			Logger.getLogger(FileHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            
		
        }
         /**
         * Appends a line to the given log, creating the directory and file if they do not exist.
         * 
         * @param       logName name of the log file without extension
         * @param	 blockLocation line to append
         */
	public void writeToFile(String logName, String blockLocation) {

		File logFile = new File(mainDirectory + File.separator + logName + ".log");
		// mkdir creates only the last directory level. Its result is ignored, so an existing
		// directory is fine.
		new File(mainDirectory).mkdir();
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
				FileWriter fstream = new FileWriter(logFile);
				BufferedWriter out = new BufferedWriter(fstream);
				// eol is the platform line separator, which readLine accepts when the log is read
				// back.
				out.write(blockLocation + eol);
				out.close();
			} catch (IOException ex) {
				Logger.getLogger(FileHandler.class.getName()).log(Level.SEVERE, null, ex);
				
			}
		} else {
			try {
				// Opening with true appends, so earlier entries are kept.
				FileWriter fstream = new FileWriter(logFile, true);
				BufferedWriter out = new BufferedWriter(fstream);
				out.write(blockLocation + eol);
				out.close();
			} catch (IOException ex) {
				Logger.getLogger(FileHandler.class.getName()).log(Level.SEVERE, null, ex);
				
			}
		}
		
	}
	
}
