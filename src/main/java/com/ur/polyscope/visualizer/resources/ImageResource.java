package com.ur.polyscope.visualizer.resources;

import com.ur.lang.resources.Key;
import com.ur.util.logging.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ImageResource {
	
	private static boolean isG5 = true;
	static {
		// Without the property the generation is g5; any other value, in any letter case, selects
		// the g3 icon folder.
		isG5 = System.getProperty("polyscope.generation", "g5").equalsIgnoreCase("g5");
		// preload the icons into the cache
		tryGetImage("gtk-remove.png");
		tryGetImage("gtk-add.png");
		// Zoom icons are preloaded only for g3; on g5 they load on first request.
		if (!isG5) {
			tryGetImage("stock-zoom-fit.png");
			tryGetImage("stock-zoom-out.png");
			tryGetImage("stock-zoom-in.png");
		}
	}
	
	private ImageResource() {
		// don't construct.
	}
	

	/* helper */
	private static Icon tryGetImage(String fileName) {
		if (isG5)
			return ImageLoader.getIconImage("/images/icons/g5/",fileName);
		else
			return ImageLoader.getIconImage("/images/icons/g3/",fileName);
	}
	
	@Key("stock-zoom-fit.png")
	public static Icon stockZoomFit() {
		return tryGetImage("stock-zoom-fit.png");
	}
	@Key("gtk-remove.png")
	public static Icon gtkRemove() {
		return tryGetImage("gtk-remove.png");
	}
	@Key("stock-zoom-out.png")
	public static Icon stockZoomOut() {
		return tryGetImage("stock-zoom-out.png");
	}
	@Key("stock-zoom-in.png")
	public static Icon stockZoomIn() {
		return tryGetImage("stock-zoom-in.png");
	}
	@Key("gtk-add.png")
	public static Icon gtkAdd() {
		return tryGetImage("gtk-add.png");
	}
	
	/**
	 * Gets the url of an image for use as a resource if necessary
	 * @param iconFromImageResource Icon which was returned by {@link ImageResource} methods
	 * @return The url of the image in the jar/classpath
	 */
	public static URL asResource(Icon iconFromImageResource) {
		
		// the ImageIcon instances returned by this class are ImageIconWrappers
		// which contain "the full path to the resource" in the description field
		return ImageResource.class.getResource(((ImageIcon)iconFromImageResource).getDescription());
	}
	
	private static final class ImageLoader {
		private static final HashMap<String, Icon> cachedIconResources = new HashMap<String, Icon>();

		static Icon getIconImage(String path, String resource) {
			// Keyed by file name alone, so the first path cached for a name is returned for every
			// later call with that name, whatever path is passed.
			if (!cachedIconResources.containsKey(resource)) {
				String resourcePath = path+resource;
				cachedIconResources.put(resource, new ImageIconWrapper(resourcePath, tryToLoadImage(resourcePath)));
			}
			return cachedIconResources.get(resource);
		}

		private static BufferedImage tryToLoadImage(final String resource) {
			try {
				return ImageIO.read(ImageLoader.class.getResource(resource));
			} catch (IOException bundleException) {
				Log.warning("Failed to load image as bundle resource",bundleException);
			} catch (IllegalArgumentException missingException) {
				// ImageIO.read throws this when getResource found nothing.
				Log.warning("Failed to load image as bundle resource",missingException);
			}
			// Retries the same string as a file path; its leading "/" makes it absolute on the
			// file system.
			try {
				return ImageIO.read(new File(resource));
			} catch (IOException fileException) {
				Log.warning("Failed to load image as file '" + resource
						+ "'.", fileException);
			}
			return null;
		}
		
		private static class ImageIconWrapper extends ImageIcon {
			private final String name;
			private final String fullName;
			
			ImageIconWrapper(String fullPathToResource, BufferedImage image) {
				// ImageIcon(Image) throws on null, which tryToLoadImage returns for a missing icon;
				// that icon stays empty.
				super();
				if (image != null) {
					setImage(image);
				}
				// For example, "/images/icons/g5/gtk-add.png" gives "gtk-add.png", which only
				// toString uses.
				name = fullPathToResource.substring(fullPathToResource.lastIndexOf('/') + 1);
				fullName = fullPathToResource;
			}

			@Override
			public String getDescription() {
				return fullName;
			}

			@Override
			public String toString() {
				return "ImageIcon '" + name + "'";
			}

		}
	}

}
