/*
 * Copies plain text to, and reads plain text from, the Android system clipboard through a lazily
 * created singleton that holds a Context. setContext must be called on the instance before either
 * static method, because both look up the clipboard service through that stored Context.
 * copyToClipboard turns any failure, including a missing Context, into false, while
 * getFromClipboard lets such an exception reach its caller.
 */
package com.dalvoza.cryptolib;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardClass {

	private static ClipboardClass _instance = null;
	
	public static ClipboardClass getInstance()
	{		
		if(_instance == null)
			_instance = new ClipboardClass();
	
		return _instance;
	}
	
	private ClipboardClass()
	{
		
	}
	
	private Context _context = null;
	
	public void setContext(Context context)
	{
		_context = context;
	}
	
	public static boolean copyToClipboard(String text)
	{
		boolean res = false		;
		// Any exception, such as a null Context or a clipboard service that can't be cast, skips
		// the assignment below and leaves res false.
		try
		{
			ClipboardManager clipboard = (ClipboardManager) getInstance()._context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The label "text" is only the clip's description; the clip's content is the given
			// string.
			ClipData clip = ClipData.newPlainText("text", text);
			clipboard.setPrimaryClip(clip);
			res = true;
		}
		catch(Exception e)
		{
			
		}
		
		return res;
	}
	
	public static String getFromClipboard()
	{
		ClipboardManager clipboard = (ClipboardManager) getInstance()._context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		if(clipboard == null)
			return null;
		
		// Null comes back in three cases: the clipboard is empty, its content isn't plain text, or
		// its first item has no text.
		if (!clipboard.hasPrimaryClip()) 
		{
		    return null;
		} 
		else if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
		{
            // only plain text is returned
            return null;
        } 
		else 
		{
			ClipData clip = clipboard.getPrimaryClip();
			if(clip != null)
			{
				// Only the first item is read, even when the clip holds several.
				ClipData.Item item = clip.getItemAt(0);
				
				CharSequence txt = item.getText();
				
				if(txt != null)
					return txt.toString();
			}
        }
		
		return null;

	}
}
