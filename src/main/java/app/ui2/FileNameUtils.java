package app.ui2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.MainApp;

public class FileNameUtils
{
   /**
    * Compress a number of files into a zip file. Null entries and entries
    * with a repeated path or file name are removed from the list first.
    *
    * @param filesToZip A list of paths to the files to be zipped.
    * @param targetZipFileName The name of the zip file.
    * @param encryptGSIPR <CODE>true</CODE> if the GSIPR file is to be encrypted.
    */
   public static void zipFiles(Vector filesToZip, String targetZipFileName,
                               boolean encryptGSIPR)
   {
      String tempZipName="M.zip";
      String ESVName=new File(System.getProperty("java.io.tmpdir"),"TheModel.esv").getPath();
      Vector intermediates=new Vector();
      intermediates.add(tempZipName);
      if(filesToZip.size()==0)  return;
      if(filesToZip.size()>1)
      {
      for(int i=0; i<filesToZip.size(); i++)
      {
         if(filesToZip.get(i)==null)
         {
            filesToZip.removeElementAt(i);
            i--;
         }
      }
      }
   if(filesToZip.size()>1)
   {
    for(int i=0; i<filesToZip.size()-1; i++)
      {
         for(int j=i+1; j<filesToZip.size(); j++)
         {
            if(((String)filesToZip.get(i)).compareToIgnoreCase(
                  (String)filesToZip.get(j))==0)
            {
               filesToZip.removeElementAt(j);
               i=i-1;
               break;
            }
         }
      }
   }
   if(filesToZip.size()>1)
   {
    for(int i=0; i<filesToZip.size()-1; i++)
      {
         for(int j=i+1; j<filesToZip.size(); j++)
         {
            if(getFileName((String)filesToZip.get(i)).compareToIgnoreCase(
                  getFileName((String)filesToZip.get(j)))==0)
            {
               filesToZip.removeElementAt(j);
               i=i-1;
               break;
            }
         }
      }
   }
      try
      {
         int bufSize=2048;
         int defOffset=0; int numberToWrite=bufSize;
         FileOutputStream fileOutputStream=null;
         fileOutputStream=new FileOutputStream(targetZipFileName);
         ZipOutputStream zipOutputStream=new
         ZipOutputStream(new BufferedOutputStream(fileOutputStream));
         try
         {
         byte[] buffer=new byte[bufSize];
         FileInputStream fileInputStream=null;
         File fileToZip=null;
         String fileToZipName="";
         int numberRead=-1;
         for(int i=0; i<filesToZip.size(); i++)
         {
            fileToZipName=(String)filesToZip.get(i);
            if(fileToZipName==null) continue;
            if(encryptGSIPR)
            {
               if(fileToZipName.indexOf("TheModel.gsipr")!=-1)
               {
                  exportEncrypted(fileToZipName,ESVName);
                  fileToZipName=ESVName;
                  intermediates.add(fileToZipName);
               }
            }
            if(fileToZipName.indexOf(".GSI3DEncrypt")!=-1)
            {
               String strippedFileName=stripExtension(fileToZipName);
               String OPQName=new File(System.getProperty("java.io.tmpdir"),getFileName(fileToZipName)).getPath();
               exportEncrypted(strippedFileName,OPQName);
               fileToZipName=OPQName;
               intermediates.add(fileToZipName);
            }
            fileToZip=new File(fileToZipName);
            if(fileToZip!=null && fileToZip.exists() && fileToZip.isFile())
            {
               System.out.println("Adding "+fileToZipName+" to SVP");
            fileInputStream=new FileInputStream(fileToZip);
            BufferedInputStream origin=new BufferedInputStream(fileInputStream,bufSize);
            try
            {
            String stripArchivedFileName=getFileName(fileToZipName);
            ZipEntry zipEntry=new ZipEntry(stripArchivedFileName);
            zipOutputStream.putNextEntry(zipEntry);
            while((numberRead=origin.read(buffer,defOffset,numberToWrite))!=-1)
               zipOutputStream.write(buffer, defOffset, numberRead);
            } finally
            {
               origin.close();
            }
            }
         }
         } finally
         {
            zipOutputStream.close();
         }
      } catch(Exception e)
      {
         e.printStackTrace();
      }
      for(int i=0;i<intermediates.size();i++)
      {
         String intermed=intermediates.get(i).toString();
         File intermedFile=new File(intermed);
         if(intermedFile.exists())
         {
            intermedFile.delete();
         }
      }
   }

   /**
    * Try to parse extension from file name.
    */
   public static String getExtension(String filePath)
   {
      String fileName=substringAfterLast(filePath,
          System.getProperty("file.separator"));
      int offset=fileName.lastIndexOf('.');
      if(offset>0 && offset<(fileName.length()-1))
      {
         return fileName.substring(offset+1,fileName.length());
      }
      return null;
   }

   public static void copyFile(File source, File destination)
        throws IOException
   {
      FileChannel srcChannel=null;
      FileChannel dstChannel=null;
      FileInputStream inputStream=null;
      FileOutputStream outputStream=null;
      try
      {
         inputStream=new FileInputStream(source);
         outputStream=new FileOutputStream(destination);
         srcChannel=inputStream.getChannel();
         dstChannel=outputStream.getChannel();
         srcChannel.transferTo(0,srcChannel.size(),dstChannel);
      } catch(IOException ioe)
      {
         throw ioe;
      } finally
      {
         try
         {
            if(srcChannel!=null) srcChannel.close();
            if(dstChannel!=null) dstChannel.close();
            if(inputStream!=null) inputStream.close();
            if(outputStream!=null) outputStream.close();
         } catch(IOException ioe1)
         {
         }
      }
   }

   /**
    * Replace file name extension.
    *
    * @param fName The file name, which is expected to contain an extension marked by "." !
    * @param newExtension The extension without the dot (for example, "xyz" instead of ".xyz")!
    */
   public static String replaceExtension(String fName, String newExtension)
   {
      int offset=fName.lastIndexOf('.');
      if(offset>0 && offset<(fName.length()-1))
      {
         return fName.substring(0,offset+1)+newExtension;
      } else
      {
         return "";
      }
   }

   public static void deleteFileAt(String directory, String filename)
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
      boolean success=targetFile.delete();
      if(!success)
      {
         return;
      }
   }

   /**
    * Zips the given file into a temporary M.zip, encrypts that archive and
    * writes it to the target path.
    *
    * @param GSIPRPath A String defining the path to the file to export.
    * @param targetESVPath A String defining the path of the encrypted file.
    */
   public static void exportEncrypted(String GSIPRPath,
                                      String targetESVPath)
        throws FileNotFoundException
   {
      CipherStreams encrypter=
           new CipherStreams(MainApp.productId);
      Vector oneFile=new Vector();
      oneFile.add(GSIPRPath);
      zipFiles(oneFile,new File(System.getProperty("java.io.tmpdir"),"M.zip").getPath(),false);
      encrypter.encryptStream(new FileInputStream(new File(System.getProperty(
           "java.io.tmpdir"),"M.zip")),
                               new FileOutputStream(targetESVPath));
      deleteFileAt(System.getProperty("java.io.tmpdir"),"M.zip");
   }

   /**
    * <P>Returns the part of <code>str</code> after the last occurrence of the
    * one-character <code>separator</code>. If the separator is found only at
    * the start or at the end of the string, or not at all, <code>str</code>
    * itself is returned.</P>
    *
    * @param str        the String to get a substring from, may be null
    * @param separator  the String to search for, may be null
    * @return the substring after the last occurrence of the separator,
    *  <code>""</code> if either input is null
    */
   public static String substringAfterLast(String str, String separator)
   {
      String result=str;
      if(str==null)
      {
         return "";
      }
      if(separator==null)
      {
         return "";
      }
      int pos=str.lastIndexOf(separator);
      if(pos>0 && pos<(str.length()-1))
      {
         return str.substring(pos+1,str.length());
      }
      if(result==null)
      {
         result="";
      }
      return result;
   }

  /**
    * Returns the input path string, stripped of its extension, if any.
    *
    * @param path A String to be stripped.
    */
   public static String stripExtension(String path)
   {
      String base=path;
      int offset=path.lastIndexOf(".");
      if(offset>0 && offset<(path.length()-1))
      {
         base=new String(path.substring(0,offset));
      }
      return base;
   }

   /**
    * Returns the file base name before the extension, from a path.
    *
    * @param path A String holding the full path.
    * @param filePath The separator that delimits the path.
    *
    * @return The file base name, without extension.
    */
   public static String getBaseNameBefore(String path, String filePath)
   {
      String base=path;
      int offset=path.lastIndexOf(filePath);
      if(offset>0 && offset<(path.length()-1))
      {
         String fileName=path.substring(offset+1,path.length());
         base=new String(fileName);
         offset=fileName.lastIndexOf(".");
         if(offset>0 && offset<(fileName.length()-1))
         {
            base=new String(fileName.substring(0,offset));
         }
      } else if(offset==-1)
      {
         base=stripExtension(path);
      }
      return base;
   }

   /**
    * Returns the file base name, without extension, from a path delimited by
    * the system file separator.
    *
    * @param path A String holding the full path. The file may be without extension.
    *
    * @return The file base name.
    */
   public static String getBaseName(String path)
   {
      return(getBaseNameBefore(path,System.getProperty("file.separator")));
   }

   /**
    * Returns the file name from a path delimited by the system file separator.
    * This function has no knowledge of the file's existence. The file may be
    * without extension.
    *
    * @param path A string containing the full path.
    *
    * @return The file name of the form base.ext
    */
   public static String getFileName(String path)
   {
      return substringAfterLast(path,System.getProperty("file.separator"));
   }

   /**
    * Returns the file name from a path delimited by "/", "\" or the system
    * file separator. This function has no knowledge of the file's existence.
    *
    * @param path A string containing the full path.
    *
    * @return The file name, with its extension if any.
    */
   public static String getFileNameFromPath(String path)
   {
      if(path.indexOf("/")>-1)
      {
         return substringAfterLast(path, "/");
      } else
      {
         if(path.indexOf("\\")>-1)
         {
            return substringAfterLast(path, "\\");
         } else
         {
            return substringAfterLast(path, System.getProperty("file.separator"));
         }
      }
   }

   public static File getParentFile(String path)
   {
      String parentPath="";
      File parentFile;
      int offset=path.lastIndexOf(System.getProperty("file.separator"));
      if(offset<1)
      {
         return new File("");
      }
      parentPath=path.substring(0,offset);
      parentFile=new File(parentPath);
      if(parentFile.exists()) return parentFile; else return new File("");
   }

   /**
    * Retrieves the path strictly according to the operating system, without any allowance for URL or SGML.
    */
   public static String getParentPath(String path)
   {
      String emptyPath="";
      String parentPath="";
      int offset=path.lastIndexOf(System.getProperty("file.separator"));
      if(offset<1)
      {
         return emptyPath;
      }
      parentPath=path.substring(0,offset);
      File parentFile=new File(parentPath);
      if(parentFile.exists()) return parentPath; else return emptyPath;
   }

   /**
    * Resolves a path: to the entry of that file name in the exported session
    * archive, to the path itself if it exists, or to the file of that name in
    * the default directory; otherwise returns null.
    */
   public static String resolvePath(String path)
   {
      if(MainApp.isBidExported)
      {
         String tempResolvedPath = "";
         try
         {
            ZipFile zipFile=new ZipFile(new File(MainApp.sessionName));
            tempResolvedPath=getFileNameFromPath(path);
            ZipEntry zipEntry=zipFile.getEntry(tempResolvedPath);
            zipFile.close();
            if(zipEntry!=null)
            {
               return tempResolvedPath;
            }
         } catch(Exception io)
         {
            io.printStackTrace();
         }
      }
      if(new File(path).exists())
      {
         return path;
      }
      String justfileName=getFileNameFromPath(path);
      String fileName=MainApp.getDefaultDirectoryFile()+
              System.getProperty("file.separator")+justfileName;
      if(new File(fileName).exists())
      {
         return fileName;
      }
      return null;
   }
}
