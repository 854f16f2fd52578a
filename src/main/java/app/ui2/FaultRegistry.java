/*
 * Counts or deletes the entries of a directory whose names contain a given substring.
 * deleteMatching hands each match to deleteFile, which quietly skips read-only targets and reports
 * missing files or non-empty directories on standard output.
 */
package app.ui2;

import java.io.File;

public class FaultRegistry
{
   public static int countMatching(String dir, String match)
   {
      File dirFile=new File(dir);
      int count=0;
      // A missing path, or a path that is not a directory, yields a count of 0.
      if(dirFile.exists()==false)  return 0;
      if(dirFile.isDirectory())
      {
         String[] names=dirFile.list();
         if(names.length>0)
         {
            for(int i=0; i<names.length; i++)
            {
               // Case-sensitive substring test: match "log" counts "app.log" and "logs" but not
               // "LOG.txt".
               if(names[i].indexOf(match)>=0) count++;
            }
         } else
         {
            return 0;
         }
      }
      return count;
   }

   public static void deleteMatching(String dir, String match)
   {
      File dirFile=new File(dir);
      if(dirFile.exists()==false)  return;
      if(dirFile.isDirectory())
      {
         String[] names=dirFile.list();
         if(names.length>0)
         {
            for(int i=0; i<names.length; i++)
            {
               if(names[i].indexOf(match)>=0) deleteFile(dir,names[i]);
            }
         } else
         {
            return;
         }
      }
   }

   public static void deleteFile(String directory,String filename)
   {
      File targetFile=new File(directory,filename);
      if(targetFile.exists()==false)
      {
         System.out.println("Delete: no such file or directory: "+filename);
         return;
      }
      if(targetFile.canWrite()==false)
      {
         return;
      }
      if(targetFile.isDirectory())
      {
         if(targetFile.list().length>0)
         {
            System.out.println("Delete: directory not empty: "+filename);
            return;
         }
      }
      // A failed delete is ignored, so callers cannot tell whether anything was removed.
      boolean success=targetFile.delete();
      if(!success)
      {
         return;
      }
   }
}
