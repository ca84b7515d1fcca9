package org.renbenex.medtracker.dialog;

/**
 * Describes one dialog icon, taken from either a remote URL or a local drawable, together with its
 * image type and size.
 */
public class MTDialogIconInfo {
	
	public enum IconType {
		PNG,
		SVG
	}
	
	int width;
	int height;
	
	String imageUrl;
	int localImageSource;
	
	IconType type;
	
	/**
	 * This method is used to create an icon to be displayed in the MTDialog
	 * @param imageUrl A String pointing to the icon's desired url.
	 * @param type The type of image a SVG or PNG.
	 * @param height Represents the height of image
	 * @param width Represents the width of image
	 */
	public MTDialogIconInfo(String imageUrl, IconType type, int height, int width)
	{
		// A resource id of -1 marks that no local drawable is set.
		this(imageUrl, -1,  type, height, width);
	}
	
	/**
	 * This method is used to create an icon to be displayed in the MTDialog
	 * @param resourceId The resource id of a drawable.
	 * @param type The type of image a SVG or PNG.
	 * @param height Represents the height of image
	 * @param width Represents the width of image
	 */
	public MTDialogIconInfo(int resourceId, IconType type, int height, int width)
	{
		// A null URL leaves the local drawable as the only image source.
		this(null, resourceId, type, height, width);
	}
	

	/**
	 * This method is used to create an icon to be displayed in the MTDialog
	 * @param imageUrl A String pointing to the icon's desired url.
	 * @param resourceId The resource id of a drawable.
	 * @param type The type of image a SVG or PNG.
	 * @param height Represents the height of image
	 * @param width Represents the width of image
	 */
	public MTDialogIconInfo(String imageUrl, int resourceId, IconType type, int height, int width)
	{
		this.imageUrl = imageUrl;
		this.localImageSource = resourceId;
		this.type = type;
		this.height = height;
		this.width = width;
	
	}
	
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public IconType getType() {
		return type;
	}
	
	public String getImageUrl()
	{
		return this.imageUrl;
	}
	
	public int getImageResourceID()
	{
		return this.localImageSource;
	}
}
