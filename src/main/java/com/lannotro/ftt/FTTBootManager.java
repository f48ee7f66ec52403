/*
 * Writes a boot number as decimal text to the private file "BootAttempts", replacing what was
 * there. It does nothing when no main activity exists. IO errors are printed and swallowed.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FTTBootManager {

	static boolean bootFileWritten = false ;

	public static void SetBootNumber(int bootNumber)
	{
		Integer nSet = new Integer(bootNumber);

		try
		{
			Activity activity = FTTMainActivity.instance;
			if (activity != null)
			{
				// MODE_PRIVATE truncates the file, so only the latest number is kept.
				FileOutputStream os = activity.getApplicationContext().openFileOutput("BootAttempts", Context.MODE_PRIVATE);
				if (os != null)
				{
					// For example, 3 is written as the single byte "3" in the default charset.
					String data =new String(nSet.toString());
					// The finally block closes the stream even if the write fails. The resulting
					// IOException is caught below.
					try { os.write(data.getBytes()); } finally { os.close(); }
				}	
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace() ;
			return ;
		}
	}

}
