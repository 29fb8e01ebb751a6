/*
 * Zips a source directory into a target directory by delegating to ZipUtil.zip, then reports
 * either the resulting file or the failure to its listener. The whole job runs synchronously on
 * the caller's thread inside start.
 */
package com.prirator.android.mt.parent.util.uploadlog;

import java.io.File;
import java.io.Serializable;

/**
 * 压缩任务，一个独立的任务
 *
 */
public class ZipTask implements Serializable  {

	private String srcDir ;
	private String targetDir ;
	private String zipName ;
	private ZipTaskListener listener ;
	
	/**
	 * 构造函数
	 * @param srcDir 源目录
	 * @param targetDir 目标目录
	 */
	public ZipTask(File srcDir , File targetDir){
		this(srcDir.getPath(),targetDir.getPath());
	}
	
	/**
	 * 构造函数
	 * @param srcDir 源目录
	 * @param targetDir 目标目录
	 */
	public ZipTask(String srcDir , String targetDir){
		this.srcDir = srcDir ;
		this.targetDir = targetDir;
	}
	
	/**
	 * 压缩后的名称，没有设置就以压缩目录名称作为名称
	 */
	public void setZipName(String zipName) {
		this.zipName = zipName;
	} 
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setZipTaskListener(ZipTaskListener listener){
		this.listener = listener ;
	}
	
	/**
	 * 开始执行
	 */
	public void start(){
		String zipName;
		if(this.zipName != null){
			zipName = this.zipName;
		}else{
			// Without setZipName, the archive is named after the source directory; for example,
			// source ".../logs" gives "logs.zip" in the target directory.
			zipName = new File(srcDir).getName();
		}
		zipName += ".zip";
		try {
			ZipUtil.zip(srcDir, targetDir, zipName);
			// The reported file is built from targetDir and the chosen name, not taken from
			// anything ZipUtil returns. The listener must be set before start.
			listener.onZipSuccess(new File(targetDir+File.separator+zipName));
		} catch (Exception e) {
			listener.onZipError();
			e.printStackTrace();
		}
	}
	
	/**
	 * 压缩任务监听器 
	 */
	public interface ZipTaskListener {
		void onZipSuccess(File file);
		void onZipError();
	}
	
}
