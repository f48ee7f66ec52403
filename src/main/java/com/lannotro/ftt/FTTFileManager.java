package com.lannotro.ftt;

import android.app.Application;

import java.io.File;
import java.io.FilenameFilter;

public class FTTFileManager 
{	
	private static String [] fileNames;
	
	public static class ExtensionFilter implements FilenameFilter {
	    private String suffix;

	    public ExtensionFilter(String suffix) {
	        this.suffix = suffix;
	    }

	    @Override
	    public boolean accept(File dir, String name) {
	        return (name.endsWith(suffix));
	    }
	}
	
	/**
	 * Deletes files in the storage directory whose names match mask. An empty mask matches every
	 * file, and a mask without '*' must equal the name exactly. Each '*'-separated token must
	 * occur after the previous one, and the name starts with the first unless the mask starts
	 * with '*'. For "save*.dat", "save1.dat" matches, and text after the last token is not
	 * checked.
	 */
	public static void DeleteFilesWithMask(String mask, int minCacheAge)
	{
		File directory = getStorageDirectory(FTTMainActivity.instance.getApplication());
	    if (directory == null) return;
	    
        String[] files = directory.list();
	    if (files == null) return;
        
        String[] tokens = null;
        if (mask != null) tokens = mask.split("\\*", -1);
	    
        // Iterate over these files and delete them (we do not want to delete the directory)
        for (int i = 0; i < files.length; i++) {
        	
        	// Does file name match mask?
        	
        	boolean canDeleteFile = true;
        	if (mask.length() > 0) {
        		if (tokens.length == 1) {
        			if (!mask.equals(files[i])) {
        				canDeleteFile = false;
        			}
        		} else {

        			// Check against tokens
        			
        			String fileName = files[i];
        			
        			boolean allTokensFound = true;
        			for (int j = 0; j < tokens.length; j++) {
        				int result = fileName.indexOf(tokens[j]);
        				if (result >= 0 && !(j == 0 && mask.charAt(0) != '*' && result != 0))
        					fileName = fileName.substring(result + tokens[j].length());
        				else
            				allTokensFound = false;
        			}
        			
        			if (!allTokensFound) {
        				canDeleteFile = false;
        			}
        		}
        	}
        	
        	// Does the file meet min cache age (if any)?
        	
        	if (canDeleteFile)
        	{
        		File file = new File(directory, files[i]);
        		boolean withinCacheAge = true;
        		
        		// minCacheAge is in minutes; zero or less deletes matching files whatever their age.
        		if (minCacheAge > 0) {
        			try {
		        		long ms = System.currentTimeMillis() - file.lastModified();
		        		if (ms / 60000 < minCacheAge) {
		        			withinCacheAge = false;		// File age is within minCacheAge, save it!
		        		}
        			} catch(Throwable t) {
        			}
        		}

        		if (withinCacheAge) {
        			file.delete();
        		}
			}
        } 
	}
	
	/**
	 * Reads from the list cached by the last GetFilesWithExtension call and returns "" when index
	 * is out of range.
	 */
	public static String GetFileNameWithExtension(String ext, int index)
	{
		return fileNames != null && fileNames.length > index ? fileNames[index] : "";
	}
	
	public static int GetFilesWithExtension(String ext)
	{
		try {
			File directory = getStorageDirectory(FTTMainActivity.instance.getApplication());
		    if (directory == null) return 0;
		    
		    FilenameFilter fileFilter = new ExtensionFilter(ext);

		    // Cached for GetFileNameWithExtension. File.list guarantees no particular order.
		    fileNames = directory.list(fileFilter);
		    return fileNames != null ? fileNames.length : 0;
			
		} catch(Exception e) {
		}
		return 0;
	}
	
	public static File getStorageDirectory(Application app) 
	{
		File storageDirectory;
		final String packageName = app.getPackageName();
	    if (packageName.startsWith("com.lannotro.smp")
	    	|| packageName.startsWith("com.lannotro.dls3")
	        || packageName.startsWith("com.lannotro.story") )
	    {	
        	// Use external files dir for these apps, falling back to internal storage
	    	storageDirectory = app.getExternalFilesDir(null);
        	// External storage can be unavailable, and getExternalFilesDir then returns null.
        	if (storageDirectory == null) storageDirectory = app.getFilesDir();
	    } else {
			
			// Use app internal storage as default
			storageDirectory = app.getFilesDir();
	    }

	    return storageDirectory;
	}
}
