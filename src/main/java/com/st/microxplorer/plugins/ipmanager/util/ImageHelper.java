/*
 * Builds Swing icons for peripheral names from images on the classpath and caches them by
 * requested path. Each static getter normalizes the name with getName, forms a file name such as
 * "ok" + name + ".png", and passes both to the shared instance's createImageIcon. If the specific
 * image is missing, that method falls back to the "16x16" image with the same prefix.
 */
package com.st.microxplorer.plugins.ipmanager.util;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageHelper {
	
	static final Logger log = LogManager.getLogger(ImageHelper.class.getName());

	/**
	 * The single instance behind all static getters, so every getter shares one cache.
	 */
	private static ImageHelper helper = new ImageHelper();
	/**
	 * Keyed by the requested path, not the resolved one. Misses are never stored, so a missing
	 * image is looked up again on each call.
	 */
	private HashMap<String,ImageIcon> cache;
	
	public ImageHelper(){
		this.cache = new HashMap<String, ImageIcon>();
	}
	
	public ImageIcon createImageIcon(Class clazz,String name, String path) {
	    if(cache.containsKey(path))
	    	 return cache.get(path);
	 
	    URL imgURL = clazz.getResource(path);
	 
	    if (imgURL != null) {
	    	ImageIcon cur = new ImageIcon(imgURL);
	    	cache.put(path, cur);
	        return cur;
	    } 
	    // Fallback example: for name "USART", "openUSART.png" becomes "open16x16.png". The result
	    // is cached under the original path.
	    imgURL = clazz.getResource(path.replace(name,"16x16") );
		if (imgURL != null) {
			ImageIcon cur = new ImageIcon(imgURL);
	    	cache.put(path, cur);
	        return cur;
	    } else {
	        log.error("Couldn't find file: " + path);
	        return null;
	    }
	}
	
	private static String getName( String name){
		// A name containing a lowercase "x" is kept as is. Otherwise, for example, "usart2"
		// becomes "USART", "fsmc_nor" becomes "FMC" and "usb_otg_fs" becomes "USB".
		if (name.contains("x"))
			return name;
		else{
			name = name.toUpperCase();
			name = name.replaceFirst("FSMC.*", "FMC");
			name = name.replaceFirst("USB.*", "USB");
			return name.replaceAll("[0-9]*$", "");
		}
}
	
	
	/**
	 *
	 * @return Icon for the open function
	 */
	public static ImageIcon getOpenIcon(String name)
	{
		final String n=getName(name);
		final String imageName = "open"+n+".png";
		
		return helper.createImageIcon(ImageHelper.class, n, imageName);
	}
	/**
	 *
	 * @return Icon for the ok function
	 */
	public static ImageIcon getOkIcon(String name)
	{
		final String n=getName(name);
		final String imageName = "ok"+n+".png";
		return helper.createImageIcon(ImageHelper.class, n, imageName);
	}
	/**
	 *
	 * @return Icon for the conversion function
	 */
	public static ImageIcon getConversionIcon(String name)
	{
		final String n=getName(name);
		final String imageName = "conversion"+n+".png";
		return helper.createImageIcon(ImageHelper.class, n, imageName);
	}
	/**
	 *
	 * @return Icon for the error sign function
	 */
	public static ImageIcon getErrorIcon(String name)
	{
		final String n=getName(name);
		final String imageName = "error"+n+".png";
		return helper.createImageIcon(ImageHelper.class, n, imageName);
	}
	/**
	 *
	 * @return Icon for the warning sign function
	 */
	public static ImageIcon getWarningIcon(String name)
	{
		final String n=getName(name);
		final String imageName = "windows-warning"+n+".png";
		return helper.createImageIcon(ImageHelper.class, n, imageName);
	}
	/**
	 *
	 * @return Icon for expanding function
	 */
	public static ImageIcon getExpandIcon(String name)
	{
		final String n=getName(name);
		final String imageName = "expand"+n+".png";
		return helper.createImageIcon(ImageHelper.class, n, imageName);
	}
}
