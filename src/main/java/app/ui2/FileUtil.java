package app.ui2;

import java.io.File;

/**
 * Finds and deletes the files of a directory whose names end with a given suffix.
 */
public class FileUtil
{
   /**
    * Deletes every file in the directory whose name ends with suffix.
    */
   public static void deleteMatching(String directory, String suffix)
   {
      File[] files=listMatching(directory,suffix);
      for(int i=0; i<files.length; i++)
      {
         if(!files[i].delete())
            System.out.println("Delete: could not delete "+files[i]);
      }
   }

   /**
    * Returns how many files in the directory have a name ending with suffix.
    */
   public static int countMatching(String directory, String suffix)
   {
      return listMatching(directory,suffix).length;
   }

   private static File[] listMatching(String directory, final String suffix)
   {
      File[] files=new File(directory).listFiles(f -> f.isFile() && f.getName().endsWith(suffix));
      return files==null ? new File[0] : files;
   }
}
