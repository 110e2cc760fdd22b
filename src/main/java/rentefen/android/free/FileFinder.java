/*
 * Collects the paths of files with a given extension from a folder and all its subfolders.
 * Relative paths are resolved under the add-on folder. normalizePath puts a model's file name into
 * another file's directory.
 */
package rentefen.android.free;

import java.io.File;
import java.util.ArrayList;

class FileFinder 
{

	public static void getFiles(File path, String ext, ArrayList<String> files)
	{
		// If anything fails, for example list returning null for a folder that cannot be read, the
		// scan of that folder stops silently and keeps what was already found.
		try
		{
			String[] archivos=path.list();
			for (String f:archivos)
			{
				String str=f.toLowerCase();
				String _ext=str.substring(str.lastIndexOf('.')+1);
				// The name is lowercased before comparing, so ext must be given in lowercase; a
				// name without a dot is compared whole.
				if (ext.equals(_ext))
				{
					files.add(path.toString()+"/"+f);
				}
				File nuevo=new File(path.toString()+"/"+f);
				if (nuevo.isDirectory())
				{
					getFiles(nuevo,ext,files);
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	public static ArrayList<String> getFiles(String path, String ext)
	{
		File sdcard;
		if (path.length()>0 && path.charAt(0)=='/')
		{
			sdcard=new File(path);
		}
		else
		{
			sdcard=new File(StockResources.addonFolder()+path);
		}
		ArrayList<String> resultado=new ArrayList<String>();
		getFiles(sdcard,ext,resultado);
		return resultado;
	}
	public static String normalizePath(String model,String aero)
	{
		String fname=model;
		// Model "dir\\plane.x" with aero "/sd/models/plane.air" gives "/sd/models/plane.x"; an
		// aero with no slash gives just the file name.
		String path=aero.substring(0, aero.lastIndexOf('/')+1);
		int n=model.lastIndexOf('\\');
		if (n>=0) fname=model.substring(n+1);
		return path+fname;		
	}
}
