/*
 * Parses packed byte descriptions of animated objects into module, frame and action tables, caches
 * one parsed instance per type byte in a static table that grows on demand, and draws single
 * modules as clipped, optionally mirrored regions of the object's image. loadData stores a new
 * instance in that table before calling init, and init reads back through the table while parsing
 * frames, so that order must be kept. drawModule likewise finds its tables through the static
 * entry for nType and passes the source rectangle to drawModuleImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class AnimatedObjectData
{
	// flip flags of a module
	static final int FLIP_HORIZONTAL = 1;
	static final int FLIP_VERTICAL = 2;

	// Animated object define
	int nType;																	// kieu doi tuong
	short nModuleCount;															// so luong module
	short nFrameCount;															// so luong frame
	short nActionCount;															// so luong action
	byte[] pModuleTypeAndSize;													// moi gia tri co 3 bytes: 1 gia tri doi tuong (not used). 1 gia tri chieu rong (w), 1 gia tri chieu cao (h)     
	byte[] pModuleParams;														// moi gia tri co 4 bytes (2 bytes x, 2 bytes y)                  
	/**
	 * One array per frame with 4 bytes per sprite entry, sized from that frame's sprite count.
	 */
	byte[][] pFrameSprite;
	byte[] pFrameDurationColBox;												// moi gia tri co 2 bytes: 1 gia tri duration, 1 gia tri sprite count->so luong sprite dung
	byte[][] pActions;

	/**
	 * Indexed by the type byte, holding at most one instance per type.
	 */
	static AnimatedObjectData[] pStaticAnimatedObjectData;
	static
	{
		pStaticAnimatedObjectData = new AnimatedObjectData[100];
	}

	private AnimatedObjectData() 
	{
	}

	static AnimatedObjectData loadData(byte[] pData)
	{
		int nType = pData[0] & 0xFF;						// kieu doi tuong load
		// Example: with 100 slots, type 250 gives a doubled size of 200, which is still too small,
		// so the size becomes 251.
		if(nType >= pStaticAnimatedObjectData.length)
		{
			// resize array
			int nNewSize = (pStaticAnimatedObjectData.length << 1);
			nNewSize = (nType >= nNewSize)? nType + 1 : nNewSize;
	       
			AnimatedObjectData[] pNew = new AnimatedObjectData[nNewSize];
	        
			System.arraycopy(pStaticAnimatedObjectData, 0, pNew, 0, pStaticAnimatedObjectData.length);
				
			pStaticAnimatedObjectData = pNew;
		}
		// An existing entry is returned as it is, so data passed later for the same type is
		// ignored.
		if(pStaticAnimatedObjectData[nType] == null)
		{
			pStaticAnimatedObjectData[nType] = new AnimatedObjectData();
			pStaticAnimatedObjectData[nType].init(pData);
		}
		
		return pStaticAnimatedObjectData[nType];
	}


	void drawModuleImage(AnimatedObject obj, int nDestX, int nDestY, int nSrcX, int nSrcY, 
							int nWidth, int nHeight, int flip, Graphics g)
	{
		// calculate valid drawing region
		if(nDestX < 0)
		{
			// Example: nDestX -5 with width 20 leaves 15 columns, and unflipped the source start
			// moves right by 5. When mirrored, the cut columns come from the far end of the
			// source, so only the width shrinks.
			nWidth += nDestX;
			if(nWidth <= 0)
				return;

			if((flip & FLIP_HORIZONTAL) == 0)
				nSrcX -= nDestX;
			nDestX = 0;
		}
        
		if(nDestY < 0)
		{
			nHeight += nDestY;
			if(nHeight <= 0)
				return;
            
			if((flip & FLIP_VERTICAL) == 0)
				nSrcY -= nDestY;
			nDestY = 0;
		}
        // Intersects the module rectangle with the current clip, which is first stored in the
        // shared GameCanvasEx.m_pClipState array, and an empty result skips drawing. Otherwise the
        // clip is simply replaced by the module rectangle.
        if(GameCanvasEx.m_bUseClipRect)
        {
        	// get the existing clipping region
    		GameCanvasEx.m_pClipState[0] = g.getClipX();
    		GameCanvasEx.m_pClipState[1] = g.getClipY();
    		GameCanvasEx.m_pClipState[2] = g.getClipWidth();
    		GameCanvasEx.m_pClipState[3] = g.getClipHeight();

        	final int nOldX1 = nDestX;
        	final int nOldY1 = nDestY;
        	final int nOldX2 = nDestX + nWidth;
        	final int nOldY2 = nDestY + nHeight;
    		final int nClipX1 = GameCanvasEx.m_pClipState[0];
    		final int nClipY2 = GameCanvasEx.m_pClipState[0] + GameCanvasEx.m_pClipState[2];
    		final int nClipY1 = GameCanvasEx.m_pClipState[1];
    		final int nClipX2 = GameCanvasEx.m_pClipState[1] + GameCanvasEx.m_pClipState[3];
    		final int nNewX1 = (nOldX1 > nClipX1 && nOldX1 < nClipY2)? nOldX1 : nClipX1;
    		final int nNewY1 = (nOldY1 > nClipY1 && nOldY1 < nClipX2)? nOldY1 : nClipY1;
    		final int nNewWidth = (nOldX2 < nClipY2)? nOldX2 - nNewX1 : nClipY2 - nNewX1;
    		final int nNewHeight = (nOldY2 < nClipX2)? nOldY2 - nNewY1 : nClipX2 - nNewY1;
    		g.setClip(nNewX1, nNewY1, nNewWidth, nNewHeight);
    		if (g.getClipWidth() == 0 || g.getClipHeight() == 0)
    			return;
        }
        else
            g.setClip(nDestX, nDestY, nWidth, nHeight);
        
		Image img = obj.getImage();				
		int nProcessedFlip = 0;
		if((flip & FLIP_HORIZONTAL) != 0)
		{
			// drawRegion mirrors the whole image, so the source offset is mirrored too: image
			// width 128, srcX 32 and module width 16 give 80.
			nSrcX = img.getWidth() - nSrcX - nWidth;
			nProcessedFlip |= Sprite.TRANS_MIRROR;
		}
		if((flip & FLIP_VERTICAL) != 0)
		{
			nSrcY = img.getHeight() - nSrcY - nHeight;
			nProcessedFlip |= Sprite.TRANS_MIRROR_ROT180;
		}
		
		// The whole image is drawn shifted by destination minus source, so the wanted rectangle
		// lands at the destination and the clip hides the rest; source (32,16) drawn to (100,50)
		// anchors the image at (68,34).
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 
                        nProcessedFlip, nDestX - nSrcX, nDestY - nSrcY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Module 2 reads its position from param offsets 8 and 10 and its width and height from size
	 * bytes 7 and 8, each masked to 0..255.
	 */
	void drawModule(AnimatedObject obj, int nModuleId, int nX, int nY, int flip, Graphics g)
	{
		drawModuleImage(obj, nX, nY,
			GameCanvasEx.readUnsignedShortLittleEndian(pStaticAnimatedObjectData[nType].pModuleParams, nModuleId << 2),
			GameCanvasEx.readUnsignedShortLittleEndian(pStaticAnimatedObjectData[nType].pModuleParams, (nModuleId << 2) + 2),
			pStaticAnimatedObjectData[nType].pModuleTypeAndSize[nModuleId*3+1] & 0xFF,
			pStaticAnimatedObjectData[nType].pModuleTypeAndSize[nModuleId*3+2] & 0xFF,
			flip, g);
	}

	void init(byte[] data)
	{
		// read header
		int i = 0;
		nType = (short)(data[i] & 0xff);
		i += 1;
		// reserve 1 byte;
		i += 1;
		nModuleCount = (short)(data[i] & 0xff);
		i += 1;
		nFrameCount = (short)(data[i] & 0xff);
		i += 1;
		nActionCount = (short)(data[i] & 0xff);
		i += 1;
		
		// read module type/size and params
		int index;
		byte[] memInfo;
		pModuleTypeAndSize = new byte[nModuleCount * 3];
		pModuleParams = new byte[(nModuleCount << 2)];	//  modulecount*4
		for(index = 0; index < nModuleCount; index++)
		{
			memInfo = pModuleTypeAndSize;
			int k = index * 3;
			memInfo[k] = data[i];
			i+=1;
			memInfo[k+1] = data[i];
			i+=1;
			memInfo[k+2] = data[i];
			i+=1;
			
			System.arraycopy(data, i, pModuleParams, (index << 2), 4);
			i+=4;
			
		}
        
		// get frame data
		int nBytesRead = i;
		pFrameSprite = new byte[nFrameCount][];
		pFrameDurationColBox = new byte[(nFrameCount << 1)];
		for(index = 0; index < nFrameCount; index++)
		{
			// The first frame byte is stored as it is, and its high bit also signals 4 extra bytes
			// that are skipped.
			final int nFlags = data[nBytesRead] & 0xff;
			int k = index << 1;
			pFrameDurationColBox[k] = data[nBytesRead];  nBytesRead += 1;
			pFrameDurationColBox[k+1] = data[nBytesRead];  nBytesRead += 1;
			if((nFlags & 0x80) != 0)
			{
				nBytesRead += 4;
			}
			// The sprite count is read back through the static table, which works only because
			// loadData stored this instance there before init.
			pFrameSprite[index] = new byte[(pStaticAnimatedObjectData[nType].pFrameDurationColBox[(index << 1) + 1] & 0xFF) << 2];
			int nSpriteCount = pFrameDurationColBox[k+1] & 0xFF;
			for(int i1 = 0; i1 < nSpriteCount; i1++)
			{
				System.arraycopy(data, nBytesRead, pFrameSprite[index], (i1 << 2), 4);
				nBytesRead += 4;
			}
		}

		// get action data
		i = nBytesRead;
		pActions = new byte[nActionCount][];
		int l;
		for(index = 0; index < nActionCount; index++)
		{
			// Each action's first byte is its length minus one, so a first byte of 3 copies 4
			// bytes and advances 4.
			final int nSize = (data[i] & 0xFF) + 1;
			pActions[index] = new byte[nSize];
			l = 0;
			System.arraycopy(data, i, pActions[index], l, nSize);
			i += nSize;
		}
	}

}// end classs
