/*
 * Creates and extracts zip archives with Apache Ant's Zip task and zip classes. addFilesToZip
 * copies the given files into a staging folder in the app cache, zips that folder and then deletes
 * it, so the archive holds only the copies. The unzip methods extract every entry into a folder
 * created inside the target path, replacing any existing folder of that name.
 */
package org.rallera.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipUtil {
	
	
	@SuppressWarnings("deprecation")
	public static String addFilesToZip(Context context,ArrayList<File> files,String Uuid) throws Exception{
		// The staging folder and the archive share the Uuid name under cache/Cache, for example
		// .../Cache/abc and .../Cache/abc.zip.
		File cacheFile=new File(SystemUtil.getCachePath(context)+"/Cache/"+Uuid);
        File zipFile=new File(SystemUtil.getCachePath(context)+"/Cache/",Uuid+".zip");
        
        if(!cacheFile.exists()){
        	cacheFile.mkdirs();
        }

        for(File file:files){
        	 FileUtil.copyFile(file.getAbsolutePath(),
        			 cacheFile.getAbsolutePath()+"/"+file.getName(), 1024);
        }
        
        // Ant tasks need a Project before execute; the fileset takes the staging folder's
        // contents, so entries sit at the archive root without the folder name.
        Project prj = new Project();
        Zip zip = new Zip();
        zip.setProject(prj);
        zip.setDestFile(zipFile);
        FileSet fileSet = new FileSet();
        fileSet.setProject(prj);
        fileSet.setDir(cacheFile);
        zip.addFileset(fileSet);
        zip.execute();
        
        // Deletion waits until execute has finished writing the archive.
        FileUtil.deleteAllFile(cacheFile.getAbsolutePath());
        
        return zipFile.getAbsolutePath();
	}
	
	/**
	 * 将zipFilePath路径下的压缩包解压在当前的同名目录下
	 * @param zipFilePath 压缩包的路径
	 * @return 解压完成之后的文件。结果是压缩包名字的文件夹，在压缩包的当前目录下
	 * @throws Exception
	 */
	public static String unzipZipFileInCurrentFile(String zipFilePath) throws Exception {
		// Extracts beside the archive, so /x/data.zip is extracted under /x.
		return unzipZipFile(zipFilePath,new File(zipFilePath).getParentFile().getAbsolutePath());
	}
	
	/**
	 * 将zipFilePath路径下的压缩包解压在targetPath目录下
	 * @param zipFilePath 压缩包的路径
	 * @param targetPath 解压到目标路径
	 * @return targetPath+同名压缩包
	 * @throws Exception
	 */
	public static String unzipZipFile(String zipFilePath,String targetPath) throws Exception { 
		File file = new File(zipFilePath);
		ZipFile zipFile=new ZipFile(file);
		try {
		// The folder name is FileUtil.getSuffixName of the archive name; an existing folder there
		// is deleted first, so extraction starts from an empty folder.
		File targetFile=new File(targetPath,FileUtil.getSuffixName(file.getName()));
		if(targetFile.exists()){
			FileUtil.deleteDirectory(targetFile.getAbsolutePath());
		}
		
		
        targetFile.mkdirs();
        // The trailing separator makes the prefix test exact: with target /x/out, an entry
        // resolving to /x/out2/f is rejected because /x/out/ is not its prefix.
        String targetCanonicalPath=targetFile.getCanonicalPath()+File.separator;
		for (@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> zipEnum = zipFile.getEntries(); zipEnum.hasMoreElements();) {
			ZipEntry entry = zipEnum.nextElement();  
			File tmpFile=new File(targetFile,entry.getName());
			// 跳过解压后会落在目标目录之外的条目
			if(!tmpFile.getCanonicalPath().startsWith(targetCanonicalPath)){
				continue;
			}
			
			if(entry.isDirectory()){
				tmpFile.mkdirs();
			}else{
				// Parent folders are created here because file entries can come before their
				// directory entries, or without any.
				if(!tmpFile.getParentFile().exists()){
					tmpFile.getParentFile().mkdirs();
				}
				InputStream in = zipFile.getInputStream(entry);   
		        FileOutputStream out    = new FileOutputStream(tmpFile);
		        byte[] buffer = new byte[1024];     
		        int byteRead = 0;     
		        // Copies in 1 KB chunks until read returns -1.
		        while ((byteRead = in.read(buffer)) != -1) {     
		            out.write(buffer, 0, byteRead);    
		        }
		        out.close();  
		        in.close();   
			}
		}
		
		return targetFile.getAbsolutePath();
		} finally {
			// The archive is closed in finally, on return or on exception.
			zipFile.close();
		}
    }
	
}
