/*
 * Shared manager that reads the bundled data resource to list video packages and the videos
 * already on storage, and downloads and unpacks a package zip in the background. startDownloading
 * fetches the zip to /sdcard, reports percentages while writing, then extracts it under
 * /sdcard/sanglege/ and deletes it. Every stage becomes a status code plus a DownloadStatus handed
 * to each registered Callback from onProgressUpdate. The Context is set only through getInstance,
 * and the XML readers need it. One download runs at a time, guarded by the downloading flag.
 */
package com.dratanix.sanglege;

import android.content.Context;
import android.os.AsyncTask;

import com.dratanix.sanglege.model.Video;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileManager {

	/**
	 * Status codes passed to each listener; PROGRESS and UNZIPPING carry changing percentages, the
	 * other three report outcomes.
	 */
	public static final int STATUS_DOWNLOAD_PROGRESS = 0;
	public static final int STATUS_DOWNLOAD_DONE = 1;
	public static final int STATUS_DOWNLOAD_FAILED_NETWORK = 2;
	public static final int STATUS_DOWNLOAD_FAILED_UNZIPPING = 3;
	public static final int STATUS_DOWNLOAD_UNZIPPING = 4;

	/**
	 * MainActivity compares a DownloadStatus package id with this to decide whether to show its
	 * first-time download dialog.
	 */
	public static final String BASE_ID = "base";
	
    public static final String SKU_ITEM_FLYV = "com.dratanix.sanglege.package_flyv";
    public static final String SKU_ITEM_SKUFFEN = "com.dratanix.sanglege.package_skuffen";
    public static final String SKU_ITEM_SAFARI = "com.dratanix.sanglege.package_safari";
    public static final String SKU_ITEM_KVAEK = "com.dratanix.sanglege.package_kvaek";
    public static final String SKU_ITEM_KRABBE = "com.dratanix.sanglege.package_krabbe";
    public static final String SKU_ITEM_DYT = "com.dratanix.sanglege.package_dyt";
    public static final String SKU_ITEM_DANSE = "com.dratanix.sanglege.package_danse";
    public static final String SKU_ITEM_ALL = "com.dratanix.sanglege.all";
    
	private static FileManager instance;
	private final String BASE_PATH = "/sdcard";
	private final String BASE_TARGET = "/sdcard/sanglege/";
	
	private Context context;
	private boolean downloading = false;
	/**
	 * Used as a set: each callback is its own key, so registering the same one twice keeps a
	 * single entry.
	 */
	private HashMap<Callback,Callback> downloadListeners = new HashMap<Callback, Callback>();
	
	public FileManager() {
	}

	/**
	 * True once at least 12 videos from the data resource exist on storage, as counted by
	 * getVideos; an unreadable resource gives false.
	 */
	public boolean filesAreDownloaded() {
		return getVideos().size() >= 12;
	}
	
	/**
	 * Only one instance is created through here, but its Context is replaced on each call, so the
	 * latest caller's Context is the one the XML readers use.
	 */
	public static FileManager getInstance(Context c) {
		if (instance == null) {
			instance = new FileManager();
		}
		instance.context = c;
		return instance;
	}
	
	public void registerDownloadListener(Callback callback) {
		downloadListeners.put(callback, callback);
	}
	
	public void deregisterDownloadListener(Callback callback) {
		downloadListeners.remove(callback);
	}
	
	/**
	 * Called only from onProgressUpdate, so every listener runs on the main thread.
	 */
	private void fireEvent(int status, DownloadStatus ds) {
		for (Map.Entry<Callback, Callback> entry : downloadListeners.entrySet()) {
			entry.getKey().callback(status, ds);
		}
	}

	/**
	 * A call while another download runs is ignored; the flag is cleared at the end of
	 * doInBackground whether or not the steps succeeded.
	 */
	public void startDownloading(final VideoPackage vp) {
		if (!downloading) {
			downloading = true;
			
			new AsyncTask<VideoPackage, Object, String>() {
				// Last percentage passed to listeners; starting at -1 lets the first 0 through.
				int progresscounter = -1;

			    @Override
			    protected void onPreExecute() {
			        super.onPreExecute();
			    }

			    @Override
			    protected String doInBackground(VideoPackage... vp) {

		        	// The zip is named after the package id, e.g. id base gives /sdcard/base.zip;
		        	// any earlier copy is deleted first.
		        	String zipFile = BASE_PATH + "/" + vp[0].getId() + ".zip";
			        
			        if (fileExists(zipFile)) {
			        	deleteFile(zipFile);
			        }

			        publishProgress(STATUS_DOWNLOAD_PROGRESS, 0, vp[0]);
			        int count;

			        try {
			            URL url = new URL(vp[0].getUrl());
			            URLConnection conexion = url.openConnection();
			            conexion.connect();
			            int lenghtOfFile = conexion.getContentLength();

			            InputStream input = new BufferedInputStream(url.openStream(), 8192*10);
			            OutputStream output = new FileOutputStream(zipFile);

			            byte data[] = new byte[8192*10];
			            long total = 0;

			            while ((count = input.read(data)) != -1) {
			                total += count;
			                // Percentage is bytes so far times 100 over the header length, in long
			                // arithmetic, e.g. 40960 of 81920 bytes gives 50; without a length it
			                // stays at 0.
			                if (lenghtOfFile > 0)
			                	publishProgress(STATUS_DOWNLOAD_PROGRESS, (int)((total*100)/lenghtOfFile), vp[0]);
			                output.write(data, 0, count);
			            }
			            output.flush();
			            output.close();
			            input.close();

			        } catch (Exception e) {
			            // Any failure while connecting, reading or writing is reported as
			            // FAILED_NETWORK.
			            System.out.println("Failed download:" + e);
			    		publishProgress(STATUS_DOWNLOAD_FAILED_NETWORK, 0, vp[0]);
			            e.printStackTrace();
			        }
			        
			        try {
			        	// Extraction runs whenever the zip file exists at this point; the zip is
			        	// deleted and DONE sent only after unzip returns without throwing.
			        	if (fileExists(zipFile)) {
			    			publishProgress(STATUS_DOWNLOAD_UNZIPPING, 0, vp[0]);

				        	unzip(zipFile, BASE_TARGET, new Callback() {
								@Override
								public void callback(int event, Object obj) {
									// Unzip percentages are republished through the task so
									// listeners receive them on the main thread.
									publishProgress(STATUS_DOWNLOAD_UNZIPPING, obj, vp[0]);
								}
							});

				        	deleteFile(zipFile);
				    		publishProgress(STATUS_DOWNLOAD_DONE, 0, vp[0]);
			        	}
			        } catch (Exception e) {
			            System.out.println("Failed unzip:" + e);
			    		publishProgress(STATUS_DOWNLOAD_FAILED_UNZIPPING, 0, vp[0]);
			            e.printStackTrace();
			        }
			        
			    	downloading = false;
			        
			        return null;
			    }

			    @Override
			    protected void onProgressUpdate(Object... progress) {
			        // Every publishProgress call above passes status, an Integer percentage and
			        // the package, in that order.
			        int status = (Integer)progress[0];
			    	int percentage = (Integer) progress[1];
			    	VideoPackage vp = (VideoPackage) progress[2];
		        	if (status == STATUS_DOWNLOAD_PROGRESS || status == STATUS_DOWNLOAD_UNZIPPING) {
				        // only report progress when the percentage changed
				        if (progresscounter != percentage) {
				        	progresscounter = percentage;
							fireEvent(status, new DownloadStatus(progresscounter, vp));
				        }
		        	} else {
						// Outcome statuses always reach listeners, carrying the last reported
						// percentage.
						fireEvent(status, new DownloadStatus(progresscounter, vp));
		        	}
			    }

			    @Override
			    protected void onPostExecute(String unused) {
			    }
			}.execute(vp);
		}
	}
	
	private void dirChecker(String dir) { 
		File f = new File(dir); 
		if(!f.isDirectory()) { 
			f.mkdirs(); 
		} 
	}
	
	/**
	 * Streams entries with ZipInputStream; the ZipFile is opened only to count entries for the
	 * percentage. After each file the callback gets the file count over the total entry count,
	 * e.g. the 4th file of 10 entries gives 40.
	 */
	private void unzip(String srcFile, String targetFolder, Callback cbProgress) throws Exception {
		dirChecker(targetFolder);

		FileInputStream fin = new FileInputStream(srcFile);
		ZipInputStream zin = new ZipInputStream(fin);
		ZipEntry ze = null;
		ZipFile zf = new ZipFile(srcFile);
		
		float maxSize = zf.size();
		zf.close();
		int count = 0;
		
		while ((ze = zin.getNextEntry()) != null) {
			// Each entry name passes through resolveEntry before anything is written, so a name
			// leading outside the target folder ends extraction with an IOException.
			File entryFile = resolveEntry(targetFolder, ze.getName());
			if (ze.isDirectory()) {
				dirChecker(entryFile.getPath());
			} else {
				count++;
				FileOutputStream fout = new FileOutputStream(entryFile);
				
				byte[] buffer = new byte[8000*10];
			    int read;
			    while((read = zin.read(buffer)) != -1) {
			        fout.write(buffer, 0, read);
			    }
			    
			    zin.closeEntry();
			    fout.close();
			    
			    cbProgress.callback(0, (int) (count/maxSize * 100));
			}
		}
		zin.close();
	}

	/**
	 * Compares canonical paths: the entry must be the folder itself or lie below it with a
	 * separator after the prefix, so a sibling such as sanglege2 does not count as inside
	 * sanglege, and a name like ../x resolves beside the folder and throws.
	 */
	private File resolveEntry(String targetFolder, String entryName) throws IOException {
		File base = new File(targetFolder).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		return target;
	}
	
	/**
	 * Payload for listeners: the package being processed and the percentage last reported for it.
	 */
	class DownloadStatus {
		public int percentage;
		public VideoPackage vp;
		public DownloadStatus(int percentage, VideoPackage vp) {
			this.percentage = percentage;
			this.vp = vp;
		}
	}
	
	/**
	 * Divides by 1024 at most twice, truncating, then inserts a comma every three digits from the
	 * right; e.g. 2000000000 becomes 1953125 KB, then 1907 MB, printed 1,907MB, while 512 stays
	 * 512 with no suffix.
	 */
	public String formatSize(long size) {
	    String suffix = null;
	    if (size >= 1024) {
	        suffix = "KB";
	        size /= 1024;
	        if (size >= 1024) {
	            suffix = "MB";
	            size /= 1024;
	        }
	    }
	    StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
	    int commaOffset = resultBuffer.length() - 3;
	    while (commaOffset > 0) {
	        resultBuffer.insert(commaOffset, ',');
	        commaOffset -= 3;
	    }
	    if (suffix != null) resultBuffer.append(suffix);
	    return resultBuffer.toString();
	}
	
	/**
	 * Parses the data resource on each call. Each videopackage element gives a package with its
	 * id, url and icon attributes and its first title as the package title; every title inside it
	 * with a non-empty icon attribute is also added as a Video. A failure ends the loop and
	 * returns the packages completed so far.
	 */
	public ArrayList<VideoPackage> getPackages() {
		ArrayList<VideoPackage> packages = new ArrayList<VideoPackage>();
		try {
			InputStream inputStream = context.getResources().openRawResource(R.raw.data);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(inputStream);
			inputStream.close();
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("videopackage");
			for (int itr = 0; itr < nodeList.getLength(); itr++) {
				Node node = nodeList.item(itr);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;
					
					VideoPackage vp = new VideoPackage();
					vp.setId(eElement.getAttribute("iosproductid"));
					vp.setUrl(eElement.getAttribute("url"));
					vp.setIcon(eElement.getAttribute("icon"));
					vp.setTitle(eElement.getElementsByTagName("title").item(0).getFirstChild().getNodeValue());
					
					NodeList videoList = eElement.getElementsByTagName("title");
					for (int videoItr = 0; videoItr < videoList.getLength(); videoItr++) {
						Node videoNode = videoList.item(videoItr);
						
						if (videoNode.getNodeType() == Node.ELEMENT_NODE) {
							Element vElement = (Element) videoNode;
							String icon = vElement.getAttribute("icon");
							String title = vElement.getFirstChild().getNodeValue();
							if (icon != null && icon.length() > 0) {
								Video v = new Video();
								v.setIcon(icon);
								v.setTitle(title);
								vp.addVideo(v);
							}
						}
					}
					packages.add(vp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packages;
	}
	
    private boolean fileExists(String _path) {
    	File file = new File(_path);
    	System.out.println("does " + _path + " exist? " + file.exists());
    	return file.exists();
    }

    private boolean deleteFile(String _path) {
    	File file = new File(_path);
    	return file.delete();
    }
    
	/**
	 * Parses the data resource on each call and builds a Video from each video element's file,
	 * title, icon and subtitles children; the file text becomes a path under /sdcard/sanglege/
	 * with VideoPackage.fileextension appended. A video element lacking one of those children
	 * throws inside the try, ending the loop with the videos found so far.
	 */
	public ArrayList<Video> getVideos() {

		ArrayList<Video> videos = new ArrayList<Video>();
		try {
			InputStream inputStream = context.getResources().openRawResource(R.raw.data);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(inputStream);
			inputStream.close();
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("video");
			for (int itr = 0; itr < nodeList.getLength(); itr++) {
				Node node = nodeList.item(itr);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;
					Video video = new Video();
					
					video.setFile("/sdcard/sanglege/" + eElement.getElementsByTagName("file").item(0).getFirstChild().getNodeValue()+VideoPackage.fileextension);
					video.setTitle(eElement.getElementsByTagName("title").item(0).getFirstChild().getNodeValue());
					video.setIcon(eElement.getElementsByTagName("icon").item(0).getFirstChild().getNodeValue());
					video.setSubtitles(eElement.getElementsByTagName("subtitles").item(0).getFirstChild().getNodeValue());
					// inapp is true when the attribute is non-empty; a missing attribute reads as
					// an empty string.
					video.setInapp(eElement.getAttribute("inapp") != null && eElement.getAttribute("inapp").length() > 0);
					
					// only videos already present on storage are listed
					if (fileExists(video.getFile()))
						videos.add(video);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

}
