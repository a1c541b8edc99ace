/*
 * Keeps the game's sprite images and motion data in memory caches, tracks an estimated memory
 * total, and draws to the screen through a wrap-around scroll image and an optional scaled
 * off-screen image. Sprites load on demand through getSprite. trimCache and freeMemory evict them
 * by priority: they rebuild sortedSprites with insertSorted and drop entries from its low end. The
 * scroll image is a ring: offsetX and offsetY split it into four pieces, which drawWrapped and
 * fillCellBlack write and drawScrollTiles shows in logical order. Nine-slice images from
 * createComposite live in a 32-slot table drawn by drawSpriteCell, and up to four scratch images
 * come from createBuffer. All state is static, and the constructor must run before any lookup
 * because it creates lookupKey and sortedSprites.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteCache
{
	/**
	 * The folder is chosen by the thousands part of a sprite ID: IDs 1000 to 1999 use the first
	 * entry and 5000 to 5999 the last.
	 */
	private static final String[] spritePaths = {
		"/sprite/", "/mappic/", "/face/", "/fighter/", "/other/",
	};
	/**
	 * Loaded sprites keyed by CacheKey; memoryUsed includes each entry's memSize while it stays
	 * here.
	 */
	private static Hashtable spriteCache= new Hashtable(30);
	/**
	 * Scratch key whose id is overwritten before each lookup. It is never stored, because keys
	 * held in a Hashtable must not change, so every put uses a new CacheKey.
	 */
	private static CacheKey lookupKey;
	/**
	 * Eviction never leaves fewer sprites than this, since both eviction loops stop at this index
	 * of sortedSprites.
	 */
	private static int cacheLimit= 10;
	/**
	 * Running estimate for cached sprites, the ring image, the off-screen image, composites and
	 * buffers, compared against Settings.memoryThreshold.
	 */
	private static int memoryUsed= 0;
	/**
	 * Rebuilt from spriteCache before each eviction, ordered highest priority first.
	 */
	private static Vector sortedSprites;
	/**
	 * Motions are not counted in memoryUsed and leave only through removeMotion or releaseAll.
	 */
	private static Hashtable motionCache= new Hashtable();
	/**
	 * Ring image: logical screen point (x, y) is stored at ring position ((x - offsetX) mod width,
	 * (y - offsetY) mod height).
	 */
	private static Image screenImage;
	private static Graphics screenGraphics;
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Current wrap position of the ring, kept by scrollOffset within 0 to screenWidth and 0 to
	 * screenHeight inclusive.
	 */
	private static int offsetX;
	private static int offsetY;
	/**
	 * Scratch rectangle as left, top, right, bottom for the quadrant clipping in drawWrapped and
	 * fillCellBlack.
	 */
	private static int[] clipRect= new int[4];
	private static Image offscreenImage;
	/**
	 * pixelBuffer holds offscreenImage's pixels at native size, and rgbBuffer holds the enlarged
	 * copy passed to drawRGB.
	 */
	private static int[] pixelBuffer;
	private static int[] rgbBuffer;
	private static Graphics offscreenGraphics;
	/**
	 * Real output graphics stored by setTarget for flushOffscreen.
	 */
	private static Graphics targetGraphics;
	/**
	 * Slots for nine-slice composites; the index into this array is the ID createComposite returns
	 * and drawSpriteCell takes.
	 */
	private static Icon[] frameSprites= new Icon[32];
	/**
	 * Scratch images from createBuffer; bufferGraphics[i] draws into bufferImages[i], and both are
	 * null while the slot is free.
	 */
	private static Image[] bufferImages= new Image[4];
	private static Graphics[] bufferGraphics= new Graphics[4];

	public SpriteCache()
	{
		SpriteCache.lookupKey= new CacheKey(0);
		SpriteCache.sortedSprites= new Vector(10);
		// Loads the font named "font" and selects Settings.fontId; initScreen and initOffscreen
		// later take FontManager.font().
		FontManager.init();
		FontManager.load("font");
		FontManager.get().select(Settings.fontId);
	}

	// Binary insertion keeping sortedSprites in descending priority order
	private static void insertSorted(final Icon sprite)
	{
		if(SpriteCache.sortedSprites.isEmpty())
		{
			SpriteCache.sortedSprites.addElement(sprite);
		}
		else
		{
			Icon current= null;
			final int priority= sprite.priority;
			int last= SpriteCache.sortedSprites.size() - 1;
			int low= 0;
			int high= SpriteCache.sortedSprites.size();
			// low only moves to middle while high is at least low + 2, so the loop ends with high
			// == low + 1 and current holding element low. Ties move high down, so a new sprite
			// lands before existing ones of equal priority.
			while(true)
			{
				final int middle= (low + high) / 2;
				current= (Icon)SpriteCache.sortedSprites.elementAt(middle);
				if(high == low) break;
				if(high == low + 1) break;
				if(current.priority > priority)
				{
					low= middle;
				}
				else
				{
					high= middle;
				}
			}
			// Example: for priorities [5,3,1] and a new 2, low ends at 1 with current 3, which is
			// greater, so 2 goes in at index 2, giving [5,3,2,1]. A new 9 ends at low 0 with
			// current 5, which is not greater, so it goes in at 0.
			if(current.priority > priority)
			{
				// Here low + 1 is the end of the vector, so the sprite is appended.
				if(low == last)
				{
					SpriteCache.sortedSprites.addElement(sprite);
				}
				else
				{
					SpriteCache.sortedSprites.insertElementAt(sprite, low + 1);
				}
			}
			else
			{
				SpriteCache.sortedSprites.insertElementAt(sprite, low);
			}
		}
	}

	/**
	 * Evicts only when the cache holds more than cacheLimit sprites and memoryUsed has reached
	 * Settings.memoryThreshold. It then keeps only the cacheLimit highest-priority sprites,
	 * however much memory that frees.
	 */
	public static void trimCache()
	{
		if(SpriteCache.spriteCache.size() > cacheLimit)
		{
			if(SpriteCache.memoryUsed >= Settings.memoryThreshold)
			{
				SpriteCache.sortedSprites.removeAllElements();
				// Sorting is redone each time because priorities can change between calls, as
				// resetUsage does.
				for(Enumeration sprites = SpriteCache.spriteCache.elements(); sprites.hasMoreElements(); insertSorted((Icon)sprites.nextElement()));
				// Drop the lowest-priority sprites beyond the cache limit
				for(int i= SpriteCache.sortedSprites.size() - 1; i >= cacheLimit; --i)
				{
					final Icon sprite= (Icon)SpriteCache.sortedSprites.elementAt(i);
					// Nulls the slot so the vector holds no reference to the released sprite; the
					// next eviction clears the vector anyway.
					SpriteCache.sortedSprites.setElementAt(null, i);
					// The scratch key and the stored key are different objects, so the match goes
					// by CacheKey equality, not identity.
					SpriteCache.lookupKey.id= sprite.id;
					SpriteCache.spriteCache.remove(SpriteCache.lookupKey);
					// Credit is taken before release so that memoryUsed keeps following the map
					// contents.
					adjustMemory(- sprite.memSize);
					sprite.release();
				}
				ScreenUpdater.refresh(false);
			}
		}
	}

	/**
	 * Makes room for an allocation of required units; with checkBusy true, nothing happens while
	 * Settings.skipWhenBusy is set. It evicts lowest-priority sprites until the total plus
	 * required falls below two thirds of the threshold, but never below cacheLimit sprites, so it
	 * can return with the threshold still exceeded.
	 */
	public static void freeMemory(final int required, final boolean checkBusy)
	{
		if(!checkBusy || !Settings.skipWhenBusy) if(SpriteCache.memoryUsed + required >= Settings.memoryThreshold)
		{
			SpriteCache.sortedSprites.removeAllElements();
			for(Enumeration sprites= SpriteCache.spriteCache.elements(); sprites.hasMoreElements(); insertSorted((Icon)sprites.nextElement()));
			for(int i= SpriteCache.sortedSprites.size() - 1; i >= cacheLimit; --i)
			{
				final Icon sprite= (Icon)SpriteCache.sortedSprites.elementAt(i);
				SpriteCache.sortedSprites.setElementAt(null, i);
				SpriteCache.lookupKey.id= sprite.id;
				SpriteCache.spriteCache.remove(SpriteCache.lookupKey);
				adjustMemory(- sprite.memSize);
				sprite.release();
				// Example: threshold 900 and required 100 give a target of 600, so eviction
				// continues while memoryUsed is 500 or more. Integer division makes threshold 1000
				// give 666.
				if(SpriteCache.memoryUsed + required >= Settings.memoryThreshold / 3 * 2) continue;
				break;
			}
			ScreenUpdater.refresh(false);
		}
	}

	/**
	 * Sets every cached sprite's priority to zero. The next eviction then ranks them all equal,
	 * and their order comes from Hashtable enumeration and insertSorted's tie rule until
	 * priorities change.
	 */
	public static void resetUsage()
	{
		for(Enumeration sprites = SpriteCache.spriteCache.elements(); sprites.hasMoreElements(); )
		{
			final Icon sprite= (Icon)sprites.nextElement();
			if(sprite != null)
			{
				sprite.priority= 0;
			}
		}
	}

	/**
	 * Returns the cached Motion, or else reads /motion/<id>.bin, so ID 42 reads 42.bin. A missing
	 * file throws RuntimeException, and offsetFlags matters only on the first load because cached
	 * motions are returned unchanged.
	 */
	public static Motion loadMotion(final int motionID, final byte offsetFlags)
	{
		SpriteCache.lookupKey.id= motionID;
		if(SpriteCache.motionCache.containsKey(SpriteCache.lookupKey))
		{
			return (Motion)SpriteCache.motionCache.get(SpriteCache.lookupKey);
		}
		String fileName= String.valueOf(motionID).concat(".bin");
		if(!StreamUtil.find("/motion/", fileName)) throw new RuntimeException();
		final Motion motion= new Motion(StreamUtil.stream(), motionID, offsetFlags);
		// Closed only after the Motion constructor has consumed the stream.
		StreamUtil.close();

		SpriteCache.motionCache.put(new CacheKey(motionID), motion);
		return motion;
	}

	public static boolean hasMotion(final int motionID)
	{
		SpriteCache.lookupKey.id= motionID;
		if(SpriteCache.motionCache.containsKey(SpriteCache.lookupKey))
		{
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when Settings.motionLimit is 1024000 or more, so at that setting motions stay
	 * cached until releaseAll. Absent IDs are ignored.
	 */
	public static void removeMotion(final int motionID)
	{
		if(Settings.motionLimit >= 1024000) return;
		SpriteCache.lookupKey.id= motionID;
		if(SpriteCache.motionCache.containsKey(SpriteCache.lookupKey))
		{
			SpriteCache.motionCache.remove(SpriteCache.lookupKey);
		}
	}

	/**
	 * IDs of zero or below mean no sprite. A miss loads the sprite and caches it; a file that is
	 * not found returns null without caching, so later calls try the file again.
	 */
	public static Icon getSprite(final int spriteID)
	{
		if(spriteID <= 0)
		{
			return null;
		}
		SpriteCache.lookupKey.id= spriteID;
		if(!SpriteCache.spriteCache.containsKey(SpriteCache.lookupKey))
		{
			return loadSprite(spriteID);
		}
		return (Icon)SpriteCache.spriteCache.get(SpriteCache.lookupKey);
	}

	private static void adjustMemory(final int delta)
	{
		SpriteCache.memoryUsed+= delta;
	}

	/**
	 * Example: ID 2015 gives folder 2, path /mappic/ and file 15.img. IDs 1 to 999 give folder 0
	 * and an array index of -1; the catch turns that into RuntimeException, as it does any load
	 * failure.
	 */
	private static Icon loadSprite(final int spriteID)
	{
		try {
			SpriteCache.lookupKey.id= spriteID;
			final int folder = spriteID / 1000;
			final String spritePath = spritePaths[folder - 1];
			final String fileName = new StringBuffer().append(spriteID - folder * 1000).append(".img").toString();

			if(!StreamUtil.find(spritePath, fileName)) {
				return null;
			}

			DataInputStream stream = StreamUtil.stream();
			final Icon sprite = Icon.load(stream, spriteID);
			// Eviction runs after decoding, when memSize is known, and before the put, so the new
			// sprite cannot evict itself.
			freeMemory(sprite.memSize, false);
			adjustMemory(sprite.memSize);
			SpriteCache.spriteCache.put(new CacheKey(spriteID), sprite);
			return sprite;

		} catch (Exception e) {
			throw new RuntimeException();
		} finally {
			 // Runs on every exit, including the not-found return and the exception path.
			 StreamUtil.close();
		}
	}

	/**
	 * Creates the ring image once at the Settings screen size; later calls do nothing until
	 * releaseScreen or releaseAll clears it. Memory is freed before the image is created and
	 * charged afterwards, the same amount releaseScreen credits.
	 */
	public static void initScreen()
	{
		if(SpriteCache.screenImage == null)
		{
			screenWidth = Settings.screenWidth;
			screenHeight = Settings.screenHeight;
			final int required= screenWidth * screenHeight * Settings.bytesPerPixel;
			freeMemory(required, false);
			SpriteCache.screenImage = Image.createImage(screenWidth, screenHeight);
			SpriteCache.screenGraphics = SpriteCache.screenImage.getGraphics();
			SpriteCache.screenGraphics.setFont(FontManager.font());
			// Also zeroes the offsets, so a new ring starts unscrolled.
			clearScreen();
			adjustMemory(screenWidth * screenHeight * Settings.bytesPerPixel);
		}
	}

	public static void releaseScreen()
	{
		if(SpriteCache.screenImage != null)
		{
			SpriteCache.screenImage= null;
			SpriteCache.screenGraphics= null;
			// Uses the stored screenWidth and screenHeight, the sizes initScreen charged, so the
			// credit matches as long as bytesPerPixel is unchanged.
			adjustMemory(- screenWidth * screenHeight * Settings.bytesPerPixel);
			ScreenUpdater.refresh(false);
		}
	}

	/**
	 * Moves the ring origin and wraps it at most once per axis. Example: width 240, offsetX 230
	 * and x 20 give 250, which wraps to 10.
	 */
	public static void scrollOffset(final int x, final int y)
	{
		offsetX+= x;
		offsetY+= y;
		if(offsetX > screenWidth)
		{
			offsetX-= screenWidth;
		}
		else if(offsetX < 0)
		{
			offsetX+= screenWidth;
		}
		if(offsetY > screenHeight)
		{
			offsetY-= screenHeight;
		}
		else if(offsetY < 0)
		{
			offsetY+= screenHeight;
		}
	}

	/**
	 * Draws a sprite frame given in logical screen coordinates into the ring, splitting it at
	 * offsetX and offsetY into up to four parts, each clipped to one quadrant and shifted by its
	 * own wrap. Example: screen width 240, offsetX 40 and a 20-wide frame at x 30 send columns 30
	 * to 39 to ring x 230 to 239 and columns 40 to 49 to ring x 0 to 9.
	 */
	public static void drawWrapped(final Icon sprite, final int frame, final int x, final int y)
	{
		final int frameWidth= sprite.width(frame);
		final int frameHeight= sprite.height(frame);
		// The logical part left of offsetX and above offsetY sits at the ring's right and bottom
		// end, hence the added screenWidth and screenHeight.
		clipRect[0]= Math.max(x, 0);
		clipRect[1]= Math.max(y, 0);
		clipRect[2]= Math.min(x + frameWidth, offsetX);
		clipRect[3]= Math.min(y + frameHeight, offsetY);
		int partWidth= clipRect[2] - clipRect[0];
		int partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int srcX= clipRect[0] - x;
			final int srcY= clipRect[1] - y;
			final int destX= clipRect[0] + screenWidth - offsetX;
			final int destY= clipRect[1] + screenHeight - offsetY;
			sprite.drawPart(SpriteCache.screenGraphics, frame, srcX, srcY, partWidth, partHeight, destX, destY, 0);
		}
		// Part right of offsetX and above offsetY: x shifts left by offsetX and y wraps down.
		clipRect[0]= Math.max(x, offsetX);
		clipRect[1]= Math.max(y, 0);
		clipRect[2]= Math.min(x + frameWidth, screenWidth);
		clipRect[3]= Math.min(y + frameHeight, offsetY);
		partWidth= clipRect[2] - clipRect[0];
		partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int srcX= clipRect[0] - x;
			final int srcY= clipRect[1] - y;
			final int destX= clipRect[0] - offsetX;
			final int destY= clipRect[1] + screenHeight - offsetY;
			sprite.drawPart(SpriteCache.screenGraphics, frame, srcX, srcY, partWidth, partHeight, destX, destY, 0);
		}
		// Part left of offsetX and below offsetY: x wraps right and y shifts up by offsetY.
		clipRect[0]= Math.max(x, 0);
		clipRect[1]= Math.max(y, offsetY);
		clipRect[2]= Math.min(x + frameWidth, offsetX);
		clipRect[3]= Math.min(y + frameHeight, screenHeight);
		partWidth= clipRect[2] - clipRect[0];
		partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int srcX= clipRect[0] - x;
			final int srcY= clipRect[1] - y;
			final int destX= clipRect[0] + screenWidth - offsetX;
			final int destY= clipRect[1] - offsetY;
			sprite.drawPart(SpriteCache.screenGraphics, frame, srcX, srcY, partWidth, partHeight, destX, destY, 0);
		}
		// Part right of and below the offsets, shifted straight back by both.
		clipRect[0]= Math.max(x, offsetX);
		clipRect[1]= Math.max(y, offsetY);
		clipRect[2]= Math.min(x + frameWidth, screenWidth);
		clipRect[3]= Math.min(y + frameHeight, screenHeight);
		partWidth= clipRect[2] - clipRect[0];
		partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int srcX= clipRect[0] - x;
			final int srcY= clipRect[1] - y;
			final int destX= clipRect[0] - offsetX;
			final int destY= clipRect[1] - offsetY;
			sprite.drawPart(SpriteCache.screenGraphics, frame, srcX, srcY, partWidth, partHeight, destX, destY, 0);
		}
	}

	/**
	 * Shows the ring on graphics in logical order. Each quadrant sets a clip for its screen area
	 * and draws the whole ring displaced so the matching ring piece falls inside, which inverts
	 * drawWrapped's mapping. x2 and y2 bound the right and bottom pieces, and the caller's clip
	 * only narrows each piece and is not restored.
	 */
	public static void drawScrollTiles(final Graphics graphics, final int x1, final int y1, final int x2, final int y2)
	{
		final int clipX= graphics.getClipX();
		final int clipY= graphics.getClipY();
		final int clipWidth= graphics.getClipWidth();
		final int clipHeight= graphics.getClipHeight();

		// 左上
		if(offsetX > 0 && offsetY > 0)
		{
			graphics.setClip(Math.max(clipX, 0), Math.max(clipY, 0), Math.min(offsetX, clipWidth), Math.min(offsetY, clipHeight));
			graphics.drawImage(SpriteCache.screenImage, - (screenWidth - offsetX), - (screenHeight - offsetY), 0);
		}
		// 右上
		if(x2 - offsetX > 0 && offsetY > 0)
		{
			graphics.setClip(Math.max(clipX, offsetX), Math.max(clipY, 0), Math.min(x2 - offsetX, clipWidth), Math.min(offsetY, clipHeight));
			graphics.drawImage(SpriteCache.screenImage, offsetX, - (screenHeight - offsetY), 0);
		}
		// 左下
		if(offsetX > 0 && y2 - offsetY > 0)
		{
			graphics.setClip(Math.max(clipX, 0), Math.max(clipY, offsetY), Math.min(offsetX, clipWidth), Math.min(y2 - offsetY, clipHeight));
			graphics.drawImage(SpriteCache.screenImage, - (screenWidth - offsetX), offsetY, 0);
		}
		// 右下
		if(x2 - offsetX > 0 && y2 - offsetY > 0)
		{
			graphics.setClip(Math.max(clipX, offsetX), Math.max(clipY, offsetY), Math.min(x2 - offsetX, clipWidth), Math.min(y2 - offsetY, clipHeight));
			graphics.drawImage(SpriteCache.screenImage, offsetX, offsetY, 0);
		}
	}

	/**
	 * Needs screenGraphics, so it works only once initScreen has created the ring.
	 */
	public static void clearScreen()
	{
		offsetY= 0;
		offsetX= 0;
		SpriteCache.screenGraphics.setColor(0);
		SpriteCache.screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		SpriteCache.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Blanks a 16 by 16 cell at logical (x, y) in the ring, using the same four-quadrant split and
	 * wrap shifts as drawWrapped, with fillRect in place of drawPart.
	 */
	public static void fillCellBlack(final int x, final int y, final int width, final int height)
	{
		SpriteCache.screenGraphics.setColor(0);
		clipRect[0]= Math.max(x, 0);
		clipRect[1]= Math.max(y, 0);
		clipRect[2]= Math.min(x + 16, offsetX);
		clipRect[3]= Math.min(y + 16, offsetY);
		int partWidth= clipRect[2] - clipRect[0];
		int partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int destX= clipRect[0] + screenWidth - offsetX;
			final int destY= clipRect[1] + screenHeight - offsetY;
			SpriteCache.screenGraphics.fillRect(destX, destY, partWidth, partHeight);
		}
		clipRect[0]= Math.max(x, offsetX);
		clipRect[1]= Math.max(y, 0);
		clipRect[2]= Math.min(x + 16, screenWidth);
		clipRect[3]= Math.min(y + 16, offsetY);
		partWidth= clipRect[2] - clipRect[0];
		partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int destX= clipRect[0] - offsetX;
			final int destY= clipRect[1] + screenHeight - offsetY;
			SpriteCache.screenGraphics.fillRect(destX, destY, partWidth, partHeight);
		}
		clipRect[0]= Math.max(x, 0);
		clipRect[1]= Math.max(y, offsetY);
		clipRect[2]= Math.min(x + 16, offsetX);
		clipRect[3]= Math.min(y + 16, screenHeight);
		partWidth= clipRect[2] - clipRect[0];
		partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int destX= clipRect[0] + screenWidth - offsetX;
			final int destY= clipRect[1] - offsetY;
			SpriteCache.screenGraphics.fillRect(destX, destY, partWidth, partHeight);
		}
		clipRect[0]= Math.max(x, offsetX);
		clipRect[1]= Math.max(y, offsetY);
		clipRect[2]= Math.min(x + 16, screenWidth);
		clipRect[3]= Math.min(y + 16, screenHeight);
		partWidth= clipRect[2] - clipRect[0];
		partHeight= clipRect[3] - clipRect[1];
		if(partWidth > 0 && partHeight > 0)
		{
			final int destX= clipRect[0] - offsetX;
			final int destY= clipRect[1] - offsetY;
			SpriteCache.screenGraphics.fillRect(destX, destY, partWidth, partHeight);
		}
	}

	/**
	 * Works only in buffered mode. It allocates a native-size off-screen image plus two int
	 * arrays: one for its pixels and one scale times wider and taller for the enlarged copy.
	 * Example: 240 by 320 at scale 2 gives 76800 and 307200 entries.
	 */
	public static void initOffscreen()
	{
		if(Settings.buffered)
		{
			final int required= Settings.screenWidth * Settings.screenHeight * Settings.bytesPerPixel;
			freeMemory(required, false);
			SpriteCache.offscreenImage= Image.createImage(Settings.screenWidth, Settings.screenHeight);
			SpriteCache.offscreenGraphics= SpriteCache.offscreenImage.getGraphics();
			SpriteCache.offscreenGraphics.setFont(FontManager.font());
			SpriteCache.pixelBuffer= new int[Settings.screenWidth * Settings.screenHeight];

			int scale;
			if (Settings.buffered)
			{
				scale = Settings.scale;
			} else {
				scale = 1;
			}
			SpriteCache.rgbBuffer= new int[Settings.screenWidth * scale * Settings.screenHeight * scale];
			adjustMemory(Settings.screenWidth * Settings.screenHeight * Settings.bytesPerPixel);
		}
	}

	/**
	 * Call after setTarget in the same frame, since it draws to the graphics setTarget stored.
	 * Buffered, it copies the off-screen pixels, enlarges them, translates, draws and clears the
	 * borders; unbuffered, it only clears the borders because setTarget already translated.
	 */
	public static Graphics flushOffscreen()
	{
		if(Settings.buffered)
		{
			SpriteCache.offscreenImage.getRGB(SpriteCache.pixelBuffer, 0, Settings.screenWidth, 0, 0, Settings.screenWidth, Settings.screenHeight);
			int rowStart= 0;
			int sourceRow= 0;
			// Each source pixel is written twice on two consecutive output rows
			for(int i = 0; i < Settings.screenHeight; ++i)
			{
				// upper and lower walk two output rows one pitch apart, the pitch being
				// screenWidth * scale, and rowStart then jumps two pitches. Example: width 240 and
				// scale 2 put source pixel (j, i) in output columns 2j and 2j+1 on rows 2i and
				// 2i+1.
				int upper= rowStart;
				int lower = rowStart + Settings.screenWidth * Settings.scale;

				for(int j = 0; j < Settings.screenWidth; ++j)
				{
					final int pixel= SpriteCache.pixelBuffer[sourceRow + j];

					SpriteCache.rgbBuffer[upper++]= pixel;
					SpriteCache.rgbBuffer[upper++]= pixel;
					SpriteCache.rgbBuffer[lower++]= pixel;
					SpriteCache.rgbBuffer[lower++]= pixel;
				}
				rowStart+= Settings.screenWidth * Settings.scale << 1;
				sourceRow+= Settings.screenWidth;
			}
			applyOffset(targetGraphics);
			// The scanline length passed is the scaled pitch, and false turns off alpha
			// processing.
			targetGraphics.drawRGB(SpriteCache.rgbBuffer, 0, Settings.screenWidth * Settings.scale, 0, 0, Settings.screenWidth * Settings.scale, Settings.screenHeight * Settings.scale, false);
			clearBorders(targetGraphics);
			return targetGraphics;
		}
		clearBorders(targetGraphics);
		return targetGraphics;
	}

	/**
	 * Returns the Graphics the frame should be drawn into: the off-screen graphics when buffered,
	 * otherwise target itself, translated at once by the border offset. In both cases target is
	 * kept for flushOffscreen.
	 */
	public static Graphics setTarget(final Graphics target)
	{
		if(Settings.buffered)
		{
			SpriteCache.targetGraphics= target;
			return SpriteCache.offscreenGraphics;
		}
		SpriteCache.targetGraphics= target;
		applyOffset(target);
		return target;
	}

	/**
	 * Scaled in buffered mode because it applies to the enlarged output; clearBorders undoes
	 * exactly this amount.
	 */
	private static void applyOffset(final Graphics graphics)
	{
		int scale = 1;
		if (Settings.buffered) {
			scale = Settings.scale;
		}
		if (Settings.offsetEnabled) {
			graphics.translate(Settings.offsetLeft * scale, Settings.offsetTop * scale);
		}
	}

	/**
	 * Undoes applyOffset's translation, then paints black the left, right, top and bottom margins
	 * around the view. Some rectangles reach past the view, and the clip set first bounds them. It
	 * does nothing when offsetEnabled is false.
	 */
	private static void clearBorders(final Graphics graphics)
	{
		int scale = 1;
		if (Settings.buffered) {
			scale = Settings.scale;
		}
		if(Settings.offsetEnabled) {
			graphics.translate(- Settings.offsetLeft * scale, - Settings.offsetTop * scale);
			graphics.setClip(0, 0, Settings.viewWidth * scale, Settings.viewHeight * scale);
			graphics.setColor(0);
			graphics.fillRect(0, 0, Settings.offsetLeft * scale, Settings.viewHeight * scale);
			graphics.fillRect(Settings.viewRight * scale, 0, Settings.viewWidth * scale, Settings.viewHeight * scale);
			graphics.fillRect(0, 0, Settings.viewWidth * scale, Settings.offsetTop * scale);
			graphics.fillRect(0, Settings.viewBottom * scale, Settings.viewWidth * scale, Settings.viewHeight * scale);
		}
	}

	/**
	 * Builds a width by height nine-slice image from frames 0 to 8 of the source sprite: corners
	 * 0, 2, 6 and 8, edges 1, 7, 3 and 5, and center 4, with edges and center repeated by
	 * copyPixels. The result goes into the first free frameSprites slot and its index is returned;
	 * with all 32 slots taken it throws RuntimeException. sourceID must name a sprite that loads,
	 * since source is used directly.
	 */
	public static int createComposite(final int sourceID, final int width, final int height)
	{
		final int required= width * height * Settings.bytesPerPixel;
		freeMemory(required, false);
		final Icon source = getSprite(sourceID);
		final int[] pixels = new int[width * height];
		// This fill value remains wherever no tile is copied.
		for(int i = 0; i < pixels.length; ++i) {
			pixels[i]= -65536;
		}
		int[] tilePixels= source.pixels(0);
		copyPixels(0, 0, width, source.width(0), source.height(0), tilePixels, pixels, source.width(0), source.height(0));
		tilePixels= source.pixels(2);
		copyPixels(width - source.width(2), 0, width, source.width(2), source.height(2), tilePixels, pixels, source.width(2), source.height(2));
		tilePixels= source.pixels(6);
		copyPixels(0, height - source.height(6), width, source.width(6), source.height(6), tilePixels, pixels, source.width(6), source.height(6));
		tilePixels= source.pixels(8);
		copyPixels(width - source.width(8), height - source.height(8), width, source.width(8), source.height(8), tilePixels, pixels, source.width(8), source.height(8));
		// Edge strips span the gap between their two corners. Example: width 100 with 8-wide
		// corners 0 and 2 gives an 84-wide top strip starting at x 8.
		tilePixels= source.pixels(1);
		copyPixels(source.width(0), 0, width, width - source.width(0) - source.width(2), source.height(1), tilePixels, pixels, source.width(1), source.height(1));
		tilePixels= source.pixels(7);
		copyPixels(source.width(6), height - source.height(6), width, width - source.width(6) - source.width(8), source.height(7), tilePixels, pixels, source.width(7), source.height(7));
		tilePixels= source.pixels(3);
		copyPixels(0, source.height(0), width, source.width(3), height - source.height(0) - source.height(6), tilePixels, pixels, source.width(3), source.height(3));
		tilePixels= source.pixels(5);
		copyPixels(width - source.width(5), source.height(2), width, source.width(5), height - source.height(2) - source.height(8), tilePixels, pixels, source.width(5), source.height(5));
		tilePixels= source.pixels(4);
		copyPixels(source.width(0), source.height(0), width, width - source.width(0) - source.width(2), height - source.height(0) - source.height(6), tilePixels, pixels, source.width(4), source.height(4));
		final Image image = Image.createRGBImage(pixels, width, height, true);
		for(int i = 0; i < frameSprites.length; ++i)
		{
			if(frameSprites[i] == null)
			{
				final int cellCount= 9;
				final Icon composite= new Icon();
				composite.image = image;
				// Nine cell rectangles over the single composite image, in the same 0 to 8 layout
				// that drawSpriteCell draws by index.
				composite.cellX = new short[cellCount];
				composite.cellY = new short[cellCount];
				composite.cellW = new short[cellCount];
				composite.cellH = new short[cellCount];
				composite.count = 1;
				composite.init();
				composite.setCell(0, 0, 0, source.width(0), source.height(0));
				composite.setCell(1, source.width(0), 0, image.getWidth() - source.width(0) - source.width(2), source.height(1));
				composite.setCell(2, image.getWidth() - source.width(2), 0, source.width(2), source.height(2));
				composite.setCell(3, 0, source.height(0), source.width(3), image.getHeight() - source.height(0) - source.height(6));
				composite.setCell(4, source.width(0), source.height(0), image.getWidth() - source.width(0) - source.width(8), image.getHeight() - source.height(2) - source.height(8));
				composite.setCell(5, image.getWidth() - source.width(5), source.height(2), source.width(5), image.getHeight() - source.height(2) - source.height(8));
				composite.setCell(6, 0, image.getHeight() - source.height(6), source.width(6), source.height(6));
				composite.setCell(7, source.width(6), image.getHeight() - source.height(7), image.getWidth() - source.width(6) - source.width(8), source.height(7));
				composite.setCell(8, image.getWidth() - source.width(8), image.getHeight() - source.height(8), source.width(8), source.height(8));
				frameSprites[i]= composite;
				// Charges the memSize the composite reports, whereas the earlier freeMemory used
				// width * height * bytesPerPixel as its estimate.
				adjustMemory(frameSprites[i].memSize);
				return i;
			}
		}
		throw new RuntimeException();
	}

	/**
	 * Repeats a tileWidth by tileHeight block over a width by height area at (x, y) in target, a
	 * row-major array with stride pixels per row. The outer loops run one extra tile each way, and
	 * the inner bounds cut the last tile short. Example: width 10 and tileWidth 4 give tiles at 0,
	 * 4 and 8, the last copying 2 columns. A tile size of zero throws ArithmeticException; a width
	 * or height of zero or less copies nothing.
	 */
	private static void copyPixels(final int x, final int y, final int stride, final int width, final int height, final int[] source, final int[] target, final int tileWidth, final int tileHeight)
	{
		for(int i= 0; i < width / tileWidth + 1; ++i)
		{
			for(int j= 0; j < height / tileHeight + 1; ++j)
			{
				final int base= (y + j * tileHeight) * stride + x + i * tileWidth;
				for(int k= 0; k < tileWidth && i * tileWidth + k < width; ++k)
				{
					for(int row= 0; row < tileHeight && j * tileHeight + row < height; ++row)
					{
						target[base + row * stride + k]= source[row * tileWidth + k];
					}
				}
			}
		}
	}

	/**
	 * Allocates a mutable image in the first free of the four slots and returns the slot index, or
	 * throws RuntimeException when all four are in use. Because checkBusy is true, freeMemory is
	 * skipped while Settings.skipWhenBusy is set. The charge is pixels times bytesPerPixel plus
	 * 100, exactly what releaseBuffer credits.
	 */
	public static int createBuffer(final int width, final int height)
	{
		final int required= width * height * Settings.bytesPerPixel;
		freeMemory(required, true);
		final Image image = Image.createImage(width, height);
		final Graphics graphics = image.getGraphics();
		for(int i = 0; i < bufferImages.length; ++i)
		{
			if(bufferImages[i] == null)
			{
				bufferImages[i]= image;
				bufferGraphics[i]= graphics;
				adjustMemory(bufferImages[i].getWidth() * bufferImages[i].getHeight() * Settings.bytesPerPixel + 100);
				return i;
			}
		}
		throw new RuntimeException();
	}

	/**
	 * Returns null for a free slot; bufferID must be between 0 and 3.
	 */
	public static Graphics getBuffer(final int bufferID)
	{
		return bufferGraphics[bufferID];
	}

	/**
	 * Recomputes the credit from the image's own size so it matches createBuffer's charge. A free
	 * slot is left alone, so a second release credits nothing.
	 */
	public static void releaseBuffer(final int bufferID)
	{
		if(bufferImages[bufferID] != null)
		{
			adjustMemory(- (bufferImages[bufferID].getWidth() * bufferImages[bufferID].getHeight() * Settings.bytesPerPixel + 100));
			bufferImages[bufferID]= null;
			bufferGraphics[bufferID]= null;
		}
	}

	public static void drawBuffer(final Graphics graphics, final int x, final int y, final int bufferID)
	{
		if(bufferImages[bufferID] != null)
		{
			graphics.drawImage(bufferImages[bufferID], x, y, 0);
		}
	}

	/**
	 * Shifts (x, y) by the adjustment Icon.anchorX and anchorY compute for this anchor and size,
	 * then by dx and dy, before drawing.
	 */
	public static void drawAnchored(final Graphics graphics, final Icon source, final int tileIndex, final int x, final int y, final int width, final int height, final int dx, final int dy, final int anchor, final int orientation)
	{
		source.draw(graphics, tileIndex, x + Icon.anchorX(anchor, width) + dx, y + Icon.anchorY(anchor, height) + dy, width, height, orientation);
	}

	/**
	 * Covers width by height with copies of one tile, column by column, shortening the last column
	 * and row to fit. Example: width 10 and tile width 4 draw columns 4, 4 and 2 wide; after the
	 * third, columnOffset 10 leaves a width of 0 and the loop stops. Nothing is drawn when width
	 * or height is zero or less.
	 */
	public static void tileSprite(final Graphics graphics, final Icon source, final int tileIndex, final int x, final int y, final int width, final int height, final int orientation)
	{
		if(width > 0 && height > 0)
		{
			final int tileWidth = source.width(tileIndex);
			final int tileHeight = source.height(tileIndex);
			final int columns = width / tileWidth + 1;
			final int rows = height / tileHeight + 1;

			int columnOffset = 0;

			int drawWidth = tileWidth;
			if (tileWidth > width) {
				drawWidth = width;
			}
			int drawHeight = tileHeight;
			if (tileHeight > height) {
				drawHeight = height;
			}

			for(int i = 0; i < columns; ++i) {
				int rowOffset = 0;

				// Row height restarts for each column, because the previous column shrank it to
				// its last row's remainder.
				int cellHeight = drawHeight;
				for(int j = 0; j < rows; ++j)
				{
					source.draw(graphics, tileIndex, x + columnOffset, y + rowOffset, drawWidth, cellHeight, orientation);
					rowOffset+= cellHeight;

					// When the next row would reach or pass the bottom, it is cut to the remaining
					// height; a remainder of zero or less ends the column.
					if (rowOffset + cellHeight >= height) {
						cellHeight = height - rowOffset;
					}
					if (cellHeight <= 0) {
						break;
					}
				}

				columnOffset+= drawWidth;
				if (columnOffset + drawWidth >= width) {
					drawWidth = width - columnOffset;
				}
				if (drawWidth <= 0) {
					break;
				}
			}
		}
	}

	/**
	 * Draws composite id from frameSprites at any width by height. At the composite's own size it
	 * takes one call; otherwise it draws four corners plus tiled edges and center. A negative id
	 * or empty slot draws nothing, and the clip is first reset to the full screen.
	 */
	public static void drawSpriteCell(final Graphics graphics, final int id, final int x, final int y, final int width, final int height)
	{
		if(id < 0) return;
		if(frameSprites[id] == null) return;
		final Icon sprite = frameSprites[id];
		graphics.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		if(width == sprite.image.getWidth())
		{
			if(height == sprite.image.getHeight())
			{
				sprite.drawAt(graphics, x, y, 0);
				return;
			}
		}
		// Corner sizes come from frame 0. A corner keeps its size when the box is at least twice
		// as large; otherwise the box is split in half. Example: with frame 0 8 wide, width 12
		// gives left 6, right 6 and no middle, while width 30 gives 8, 8 and a 14-wide middle.
		int leftWidth;
		if (width >= sprite.width(0) << 1) {
			leftWidth = sprite.width(0);
		} else {
			leftWidth = width / 2;
		}
		int rightWidth;
		if (leftWidth >= sprite.width(0)) {
			rightWidth = sprite.width(0);
		} else {
			rightWidth = width - leftWidth;
		}
		int topHeight;
		if (height >= sprite.height(0) << 1) {
			topHeight = sprite.height(0);
		} else {
			topHeight = height / 2;
		}
		int bottomHeight;
		if (topHeight >= sprite.height(0)) {
			bottomHeight = sprite.height(0);
		} else {
			bottomHeight = height - topHeight;
		}

		sprite.draw(graphics, 0, x, y, leftWidth, topHeight, 0);
		// Right and bottom pieces receive the far edges x + width and y + height, with a non-zero
		// last argument telling Icon.draw how to place them from there.
		sprite.draw(graphics, 2, x + width, y, rightWidth, topHeight, 2);
		sprite.draw(graphics, 6, x, y + height, leftWidth, bottomHeight, 6);
		sprite.draw(graphics, 8, x + width, y + height, rightWidth, bottomHeight, 4);
		tileSprite(graphics, sprite, 1, x + leftWidth, y, width - leftWidth - rightWidth, topHeight, 0);
		tileSprite(graphics, sprite, 7, x + leftWidth, y + height, width - leftWidth - rightWidth, bottomHeight, 6);
		tileSprite(graphics, sprite, 3, x, y + topHeight, leftWidth, height - topHeight - bottomHeight, 0);
		tileSprite(graphics, sprite, 5, x + width, y + topHeight, rightWidth, height - topHeight - bottomHeight, 2);
		tileSprite(graphics, sprite, 4, x + leftWidth, y + topHeight, width - leftWidth - rightWidth, height - topHeight - bottomHeight, 0);
	}

	/**
	 * Drops every composite, every buffer, the ring image and both caches, then returns memoryUsed
	 * to zero by subtracting its current value.
	 */
	public static void releaseAll()
	{
		for(int i= 0; i < frameSprites.length; ++i)
		{
			frameSprites[i]= null;
		}
		for(int i= 0; i < bufferImages.length; ++i)
		{
			bufferImages[i]= null;
			bufferGraphics[i]= null;
		}
		SpriteCache.screenImage= null;
		SpriteCache.screenGraphics= null;
		SpriteCache.spriteCache.clear();
		SpriteCache.motionCache.clear();
		adjustMemory(- memoryUsed);
	}

}
