import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Static helpers for sound playback, bit and color math, and bitmap-font text layout; all state is
 * static and shared, so these helpers are not reentrant.
 */
public class GameCanvasEx extends Canvas implements Runnable {

	// ----------------------------------------
	// SOUND - Variables
	private static Player[] m_SoundPlayer = new Player[15];
	private static boolean m_bSoundPlaying = false;
	// ----------------------------------------
	private static int m_iCurrentSound = -1;

	static boolean bSoundOn;
	static boolean bMusicOn;

	/**
	 * Only one sound plays at a time: any current sound is stopped first, and m_iCurrentSound
	 * stays -1 when nothing is playing. iIdSound must be -1 or 0..14; a slot that cannot be
	 * preloaded stays null and nothing plays.
	 */
	public static void SoundPlay(int iIdSound, boolean bEnd, int count) {

		// sound ON/OFF
		if (!bSoundOn) {
			return;
		} else if (iIdSound == -1) {
			return;
		}

		SoundStop();
		try {
			// Set sound to play
			if (m_iCurrentSound != -1) {
				m_bSoundPlaying = false;
				m_iCurrentSound = -1;
			}

			// Players are created lazily on first use.
			if (m_SoundPlayer[iIdSound] == null) {
				SoundPreLoad(iIdSound);
			}

			if (m_SoundPlayer[iIdSound] != null) {
				m_bSoundPlaying = true;
				m_SoundPlayer[iIdSound].start();
				m_iCurrentSound = iIdSound;
			}
		} catch (Exception e) {
		}
	}

	private static void SoundStop() {
		if (m_iCurrentSound < 0) {
			return;
		}

		try {
			m_SoundPlayer[m_iCurrentSound].stop();
			m_bSoundPlaying = false;
			m_iCurrentSound = -1;
		} catch (Exception e) {
		}
	}

	public static boolean SoundPlaying(int iSound) {
		if (iSound == -1) {
			return false;
		}

		if (m_SoundPlayer[iSound] != null) {
			return m_SoundPlayer[iSound].getState() == Player.STARTED;
		} else {
			return false;
		}

	}

	// ----------------------------------------
	// MUSIC

	public static void SoundMusicPlay(int iIdSound, boolean bEnd, int count) {
		if (bMusicOn) {
			if (iIdSound != -1) {
				SoundPlay(iIdSound, bEnd, 1);
			}
			
		}
	}

	/**
	 * Music and effects share the single current-sound slot, so starting an effect stops the
	 * music. Returns the playing music id (0..4) or -1.
	 */
	public static int SoundMusicPlaying() {

		// only sounds 0..4 count as music
		if (m_iCurrentSound <= 4 && m_iCurrentSound != -1) {
			if (m_SoundPlayer[m_iCurrentSound] != null) {
				int iTemp = m_SoundPlayer[m_iCurrentSound].getState();
				if (iTemp == Player.STARTED) {
					return m_iCurrentSound;
				}
			}

		}
		return -1;
	}

	/**
	 * Keep this list in step with SoundFree; id 188 is in both branches.
	 */
	private static void SoundLoad(boolean bLowEnergy) {
		if (bLowEnergy) {
			RM_Load(179);
			RM_Load(188);
		} else {
			RM_Load(178);
			RM_Load(180);
			RM_Load(177);
			RM_Load(176);
			RM_Load(191);
			RM_Load(181);
			RM_Load(182);
			RM_Load(188);
			RM_Load(190);
			RM_Load(184);
			RM_Load(189);
			RM_Load(183);
			RM_Load(185);
		}

		RM_Synchronize(-1);
	}

	private static void SoundFree(boolean bLowEnergy) {
		if (bLowEnergy) {
			RM_Free(179);
			RM_Free(188);
		} else {
			RM_Free(178);
			RM_Free(180);
			RM_Free(177);
			RM_Free(176);
			RM_Free(191);
			RM_Free(181);
			RM_Free(182);
			RM_Free(188);
			RM_Free(190);
			RM_Free(184);
			RM_Free(189);
			RM_Free(183);
			RM_Free(185);
		}

		GameCanvasEx.RM_Synchronize(-1);
	}

	/**
	 * Bytes {0x34, 0x12} give 0x1234; the result is always 0..65535.
	 */
	static int readUnsignedShortLittleEndian(byte[] data, int idx) {
		return ((data[idx + 0] & 0xFF) <<  0)
				 + ((data[idx + 1] & 0xFF) <<  8);
	}
	/**
	 * A first byte of 0x80 or more gives a negative result.
	 */
	static int readIntBigEndian(byte[] data, int idx) {
		return ((data[idx + 0] & 0xFF) << 24)
				 + ((data[idx + 1] & 0xFF) << 16)
				 + ((data[idx + 2] & 0xFF) <<  8)
				 + ((data[idx + 3] & 0xFF) <<  0);
	}

	/**
	 * For Top > 0 the result is 0..Top-1, because |x % Top| < Top.
	 */
	static int getRandomNumber (int Top){ 
		int pRandom = new Random().nextInt(); 
		if(Top > 0 ) { 
			 pRandom = pRandom%Top; 
		} 
		if(pRandom < 0 ) { 
			 pRandom = -pRandom; 
		} 
		return pRandom; 
	}
	
	/**
	 * iRGB needs at least one nonzero channel, since the largest channel is the divisor. Alpha is
	 * dropped. Example: 0x804020 at brightness 255 uses divisor 128 (0x80) and gives 0xFF7F3F.
	 * iBrightness above 255 spills into the neighboring channel.
	 */
	static int Color_ChangeBrightness_RGB888(int iRGB, int iBrightness) {

		int iR = (iRGB & 0x00ff0000) >> 16;
		int iG = (iRGB & 0x0000ff00) >> 8;
		int iB = (iRGB & 0x000000ff) >> 0;
		int iBrightnessHighest = iR > iG ? iR : iG;
		iBrightnessHighest = iBrightnessHighest > iB ? iBrightnessHighest : iB;

		iR = iR * iBrightness / iBrightnessHighest;
		iG = iG * iBrightness / iBrightnessHighest;
		iB = iB * iBrightness / iBrightnessHighest;

		return iR << 16 | iG << 8 | iB << 0;
	}

	// counts the set bits
	static int CountBits_Linear(int iBits) {
		int iCount = 0;

		while (iBits != 0) {
			if ((iBits & 1) != 0) {
				iCount++;
			}

			// The unsigned shift lets negative inputs reach zero; 0xF0 gives 4.
			iBits = iBits >>> 1;
		}

		return iCount;
	}

	// similar to Math.floor(Math.log(A)/Math.log(2))
	static int MostSignificativeBit_Linear(int iBits) {
		int iPos = 31;

		while (iBits != 0) {
			if ((iBits & 1 << 31) != 0) {
				return iPos;
			}

			iBits = iBits << 1;
			iPos--;
		}

		return -1;
	}

	/**
	 * -1 stays the "unmapped" marker, and other negative entries are read as 129..255 (a stored -2
	 * becomes 254).
	 */
	private static int BaseConvertInt(byte b) {
		int i = BaseConvert[b & 0xFF];
		if (i < -1)
			i = 256 + i;
		return i;
	}

	static public byte[] BaseConvert;

	/**
	 * pStrTokens and pStrReplacements are parallel arrays. Matching is case-sensitive, and at a
	 * given position the first token in array order wins.
	 */
	private static String Font_ReplaceSubStrings( String pStr, String []pStrTokens, String []pStrReplacements )
	{
	    int iLast=0;
	    int iLen = pStr.length();
	    
	    int iLenTokens[] = new int[pStrTokens.length];
	    
	    StringBuffer temp = new StringBuffer(iLen);
	    

	    for( int j=0; j<pStrTokens.length; j++ )
	        iLenTokens[j] = pStrTokens[j].length();

	    for( int i=0; i<iLen; i++ )
	    {
	        for( int j=0; j<pStrTokens.length; j++ )
	        {
	            if(i + iLenTokens[j] < iLen && pStr.regionMatches(false, i, pStrTokens[j], 0, iLenTokens[j]))
	            {
	                if(iLast < i)
	                {
	                	  temp.append(pStr.substring(iLast,i));
	                }
	                
	                temp.append(pStrReplacements[j]);
	                iLast = i + iLenTokens[j];
	                i = iLast + 0;
	                
	                break;
	            }
	        }
	    }

	    if (iLast < iLen) {
	    	temp.append(pStr.substring(iLast, iLen ));
	    }
	    
		return temp.toString();
	}

	/**
	 * Replaces only the first occurrence.
	 */
	private static String Font_ReplaceSubstring(
			String astr, String atoken, String arepl) {
		int p = astr.indexOf(atoken);
		
		if(p < 0)
			return astr;
		
		StringBuffer sb = new StringBuffer(astr);		
		sb.delete(p, p + atoken.length());
		sb.insert(p, arepl);
		
		return sb.toString();
	}

	/**
	 * ("Score %i", 42) gives "Score 42".
	 */
	private static String Font_InsertValue(String astr, int avalue) {
		return Font_ReplaceSubstring(astr, "%i", Integer.toString(avalue));
	}

	static StringBuffer s_pMultiString;

	/**
	 * The first iStartLine lines are skipped. Each later line moves down by 1.25 times the line
	 * spacing: a spacing of 13 gives (13*5)>>2 = 16.
	 */
	static void Font_GfxFontDrawLinesCenteredColor(Graphics graphics, String sString, int iX, int iY, int iColor, int iStartLine, int iLineCount)
	{
		 m_iStringSearchIndex = 0;

		    for (int i = 0; i < iStartLine; i++) {
		        if (GfxFontGetNextLine(sString) == null)
		            return;
		    }

		    for (int i = 0; i < iLineCount; i++) {
		        String sLine = GfxFontGetNextLine(sString);
		        if (sLine == null)
		            break;

		        GfxFontDrawStringCenteredColor(graphics, sLine, iX, iY, iColor);

		        // Carries any color set by a '_' marker on into the next line.
		        iColor = m_iFontCurrentColor;
		        iY += (m_byLineSpacing * 5) >> 2;
		    }

	}

	/**
	 * Greedy word wrap to width W, measured with the current font spacing. The chosen break before
	 * an overlong word becomes 0x7F, a soft line break. xx is the width of the line up to the last
	 * break, addx the width of the current word, ss the tab offset, and prel the index of the last
	 * break character.
	 */
	static String Font_StringToMultiString(String sString, int W) {

		int ccc;
		int ss = 0;
		// Starting at minus one space keeps the first word from being charged a leading space.
		int xx = -m_bySpaceSize;
		int addx = 0;
		int prel = -1;

		if (sString.length() == 0)
			return sString;

		if (s_pMultiString == null) {
			s_pMultiString = new StringBuffer(sString);
		} else {
			s_pMultiString.ensureCapacity(sString.length());
			s_pMultiString.insert(0, sString);
		}

		for (int i = 0; i < s_pMultiString.length(); i++) {
			byte b = (byte) s_pMultiString.charAt(i);
			byte bNext = ' ';

			if (i + 1 < s_pMultiString.length()) {
				bNext = (byte) s_pMultiString.charAt(i + 1);
			}

			// word break: a space not followed by punctuation, a line break or a hyphen
			if ( (b == ' ' && bNext != '!' && bNext != '?' && bNext != ':' && bNext != ';')
					|| b == '|'
					|| b == 0x7F
					|| b == '-') {

				if (ss + xx + addx + m_bySpaceSize > W) {

					// A hyphen is kept and 0x7F is inserted after it, so its width moves to the
					// next line with the word. The insert shifts later indices by one, and the
					// loop bound rereads the length.
					if ((byte) s_pMultiString.charAt(prel) == '-') {

						s_pMultiString.insert(prel + 1, (char) 0x7F);
						addx += GetFontModuleWidth((byte) '-');
					} else {
						s_pMultiString.setCharAt(prel, (char) 0x7F);
						
					}
					
					 xx = addx;
				} else {
					xx = xx + addx + m_bySpaceSize;
				}

				// A '|' is a hard line break and also resets the tab offset.
				if (b == '|') {
					xx = -m_bySpaceSize;
					ss = 0;
				} else if (b == (byte) 0x7F) {
					xx = -m_bySpaceSize;
				}

				addx = 0;
				prel = i;
			} else if (b == '%' && i + 1 < s_pMultiString.length()
					&& s_pMultiString.charAt(i + 1) == 't') {
				ss += m_byTabSize;
			} else if (b == '_') {
				// color marker, takes no width
			}

			else {
				ccc = BaseConvertInt(b);
				if (ccc >= 0) {
					addx += GetFontModuleWidth(ccc) + m_byLetterSpacing;
				} else {
					addx += m_bySpaceSize;
				}
			}
		}

		// The last word is never followed by a break character, so it is checked here.
		if (xx + addx + m_bySpaceSize > W) {

			if ((byte) s_pMultiString.charAt(prel) == '-') {
				s_pMultiString.insert(prel + 1, (char) 0x7F);
			} else {
				s_pMultiString.setCharAt(prel, (char) 0x7F);
			}
		}

		String sReturn = s_pMultiString.toString();

		s_pMultiString = null;
	
		return sReturn;



	}

	private static int GfxFontMultiStringsLargestWidth(String sString) {
		if (sString.length() == 0)
			return 0;

		int iReturn = 0;
		m_iStringSearchIndex = 0;

		do {
			String s = GfxFontGetNextLine(sString);

			if (s == null) {
				break;
			}

			int n = GfxFontGetStringWidth(s);

			if (n > iReturn) {
				iReturn = n;
			}
		} while (true);

		return iReturn;
	}

	/**
	 * Returns the next segment split at '|' or 0x7F, or null when none are left. The iterator
	 * state lives in m_iStringSearchIndex and m_iStringSearchLast; set the index to 0 to restart,
	 * and m_iStringSearchLast is -1 once the string is used up. Byte indexes equal char indexes
	 * because ISO8859_1 uses one byte per char.
	 */
	private static String GfxFontGetNextLine(String sStringOriginal) {
		boolean bFound = false;
		int iEnd = 0;

		if (m_iStringSearchIndex == 0) {
			m_iStringSearchLast = 0;
		}

		if (m_iStringSearchLast == -1) {
			return null;
		}

		byte pData[] = null;
		try {
			pData = sStringOriginal.getBytes("ISO8859_1");
		} catch (Exception e) {
		}

		iEnd = m_iStringSearchLast;

		while (iEnd < pData.length) {
			if (pData[iEnd] == '|' || (pData[iEnd] == 0x7F )) {
				bFound = true;
				break;
			}

			iEnd++;
		}

		String sLine;
		m_iStringSearchIndex = iEnd;

		if (bFound) {
			if (m_iStringSearchIndex - m_iStringSearchLast == 0) {
				sLine = "";
				m_iStringSearchLast = m_iStringSearchIndex + 1;
				// After an empty segment at position 0, this keeps the index off 0 so the next
				// call does not restart.
				m_iStringSearchIndex++;
			} else {
				sLine = sStringOriginal.substring(m_iStringSearchLast,
						m_iStringSearchIndex);
				m_iStringSearchLast = m_iStringSearchIndex + 1;
			}
		} else {
			sLine = sStringOriginal
					.substring(m_iStringSearchLast, pData.length);
			m_iStringSearchLast = -1;
		}
		return sLine;
	}

	/**
	 * Returns the separator count plus one, or 0 for an empty string.
	 */
	private static int GfxFontCountLines(String sString) {
		int iReturn = 1;
		byte pData[] = null;
		try {
			pData = sString.getBytes("ISO8859_1");

		} catch (Exception e) {
		}

		for (int i = 0; i < pData.length; i++) {
			if (pData[i] == '|' || pData[i] == (byte) 0x7F) {
				iReturn++;
			}
		}

		return pData.length == 0 ? 0 : iReturn;
	}
	
	/**
	 * getDisplayColor maps both colors to the screen's color depth before comparing. Each channel
	 * must differ by strictly less than iApprox, and alpha is ignored. g_graBackBuffer must be set
	 * first.
	 */
	private static boolean colorIsApproximate(int i, int j, int iApprox) {	    
	    // compare the colors as the display shows them
	    i = g_graBackBuffer.getDisplayColor(i);
	    j = g_graBackBuffer.getDisplayColor(j);

	    int r1 = (i & 0x00FF0000) >> 16;
	    int r2 = (j & 0x00FF0000) >> 16;
    
	    int g1 = (i & 0x0000FF00) >> 8;
	    int g2 = (j & 0x0000FF00) >> 8;
    
	    int b1 = (i & 0x000000FF) >> 0;
	    int b2 = (j & 0x000000FF) >> 0;
	    
	    return  Math.abs( r1 - r2 ) < iApprox &&
	            Math.abs( g1 - g2 ) < iApprox &&
	            Math.abs( b1 - b2 ) < iApprox;
	}

	static private int m_iFontCurrentColor = -1;
	static private Image m_ImgFontColors[] = { null, null };
	static private AnimatedObject m_pFont;

	/**
	 * Recolors the primary font image: pixels near the outline color become iColorMain, pixels
	 * near the fill color become iColorSecondary, and everything else becomes 0x00FF00FF. That
	 * background has zero alpha, so it is transparent in the RGB image. Transparent pixels that
	 * match a reference color are left unchanged.
	 */
	private static Image GfxFontPrepSecondary(int iColorMain,int iColorSecondary)
	{
	    
	    Image pReturn;
	    int iColorBackground =  0x00FF00FF;
	    int iColorOriginal1  =  0xFFFFFFEE;
	    int iColorOriginal2  =  0xFF441199;
	    
	    if(isProcessingIGPfont)
	    	iColorOriginal2 = 0;
	    
	     
	    
	    int pPixels[] = new int[m_ImgFontColors[0].getWidth() * m_ImgFontColors[0].getHeight()];
	    
	    m_ImgFontColors[0].getRGB(pPixels, 0, m_ImgFontColors[0].getWidth(), 0, 0,m_ImgFontColors[0].getWidth(), m_ImgFontColors[0].getHeight());

	    // processa valores em array invertido
	    for(int i = pPixels.length-1; i >= 0; i--) {

	        if(colorIsApproximate(pPixels[i], iColorOriginal1,10)){
	            // borda, ajusta somente cor
	            if( (pPixels[i] & 0xFF000000) != 0 ) {
	                pPixels[i] = iColorMain;
	            }
	            
	        } else if(colorIsApproximate(pPixels[i], iColorOriginal2, 10)) {
	            // preenchimento
	            if( (pPixels[i] & 0xFF000000) != 0 ) {
	                pPixels[i] = iColorSecondary;
	            }
	        } else {
	            // fundo, ajusta transparencia
	            pPixels[i] = iColorBackground;
	        }
	    }

	    
	    pReturn =  Image.createRGBImage(pPixels , m_ImgFontColors[0].getWidth(), m_ImgFontColors[0].getHeight(), true );	    
	    
	    return pReturn;
	}

	public static int GfxFontDrawMultiStringsCenteredColor(Graphics g, String sString, int dx, int dy, int iColor) {
		int iCount = 0;
		m_iStringSearchIndex = 0;
		do {
			String sLine = GfxFontGetNextLine(sString);
			if (sLine == null) {
				break;
			}
			GfxFontDrawStringCenteredColor(g, sLine, dx, dy, iColor);
			iColor = m_iFontCurrentColor;
			dy += m_byLineSpacing;
			iCount++;
		} while (true);
		return iCount;
	}
	
	public static int GfxFontDrawStringCenteredColor(Graphics graphics, String sString, int x, int y, int iColor) {
		int iWidth = GfxFontGetStringWidth(sString);
		GfxFontDrawStringColor(graphics, sString, x - (iWidth >> 1), y, iColor);
		return iWidth;
	}

	/**
	 * iColor is an index into m_ImgFontColors, not an RGB value. When it is unchanged, the image
	 * is not set again.
	 */
	private static void GfxFontSetColor(int iColor)
	{
	    if(m_iFontCurrentColor == iColor)
	        return;

	    m_iFontCurrentColor = iColor;
	    m_pFont.setImage(m_ImgFontColors[m_iFontCurrentColor]);
	}

	private static int m_iStringSearchIndex = 0;
	private static int m_iStringSearchLast = 0;


	public static void GfxFontDrawStringColor(Graphics graphics, String sString, int x, int y, int iColor ) {
		
		// Every character first resets the clip to the rectangle read here, so a clip left by
		// drawModule never carries over to the next glyph.
		graphics.setClip(0, 0, 240, 298);
		
		int curX =0; 
		int curY =0; 
		int tabCount =0; 
   	    int iYPlus = 0;

		// set color
		GfxFontSetColor(iColor);

		byte pData[] = null;
		try {
			pData = sString.getBytes("ISO8859_1");
		} catch (Exception e) {
		}
		
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        

		for (int i = 0; i < pData.length; i++) {
			
            graphics.setClip(clipX,clipY, clipW, clipH );		
			
			// color change
			if (pData[i] == '_') {
				i++;
				if (i >= pData.length) {
					break;
				}
				switch (pData[i]) {
				case '1':
					GfxFontSetColor(1);
					break;
				case '2':
					GfxFontSetColor(2);
					break;
				default:
					GfxFontSetColor(0);
					break;
				}
				continue;
			}

			// tab
			if (pData[i] == '%' && i + 1 < pData.length && pData[i + 1] == 't') {
				i++;
				tabCount += m_byTabSize;
				continue;
			}

			// newline
			if (pData[i] == '|') {
				curX = 0;
				curY += m_byLineSpacing;
				tabCount = 0;
				continue;
			} 
			// A soft break keeps the tab indent, while '|' resets it.
			if (pData[i] == 0x7F) {
				curX = 0;
				curY += m_byLineSpacing;
				continue;
			}			

			
			
			int cc = BaseConvertInt(pData[i]);

			//
			//Character extra
			//
			
			if (pData[i] == '^') {
				i++;
				if (i >= pData.length) {
					break;
				}
				switch (pData[i]) {
					case 'l':// Esquerda
						cc = 75;
						break;
					case 'r':// Direita
						cc = 76;
						break;
					case 'u':// Cima
						cc = 73;
						break;
					case 'd':// Baixo
						cc = 74;
						break;
				}

			}
			
			//
			// Se o caracter não esta mapeado vira espaço (ex. espaço, virgula,
			// algum caracter nao conhecido)
			//
			if (cc >= 0) {
				
				
				if (ig_ads_InAds) { 
					if(cc>=56 && cc!=64 && cc!=72 && cc!=87){
						iYPlus=0;
					} else {
						iYPlus=0;
					}
				}
				
				graphics.setClip(clipX,clipY, clipW, clipH );	
				
				m_pFont.pAnimatedObjectData.drawModule(m_pFont, cc, x
						+ curX + tabCount, y + curY + iYPlus, 0, graphics );
				
				curX += GetFontModuleWidth(cc) + m_byLetterSpacing;
			} else {
				curX += m_bySpaceSize;
			}
		}
		
	}

	/**
	 * Measures the string as one line, and the character after '_' is skipped. This reads the same
	 * width table as GetFontModuleWidth.
	 */
	public static int GfxFontGetStringWidth(String str) {
		
		int iSpacing = 0;

		byte pData[] = null;
		try {
			pData = str.getBytes("ISO8859_1");
			
		} catch (Exception e) {
		}

		for (int i = 0; i < pData.length; i++) {

			// color change
			if (pData[i] == '_') {
				i++;
				
				continue;
			}

			int cc = BaseConvertInt(pData[i]);

			if (cc >= 0) {
				iSpacing += AnimatedObjectData.pStaticAnimatedObjectData[35].pModuleTypeAndSize[cc * 3 + 1]
						& 0x00FF;
				iSpacing += m_byLetterSpacing;
			} else {
				iSpacing += m_bySpaceSize;
			} 
		}

		return iSpacing;
	}

	private static byte m_byLetterSpacing;
	private static byte m_bySpaceSize;
	private static byte m_byTabSize;
	private static byte m_byLineSpacing;
	
	/**
	 * Values are stored as bytes, so they must fit in -128..127.
	 */
	private static void GfxFontSetSpacing(int iLetter, int iSpace, int iTab,int iLineSpace)
	{
	    m_byLetterSpacing  = (byte)iLetter;
	    m_bySpaceSize      = (byte)iSpace;
	    m_byTabSize        = (byte)iTab;
	    m_byLineSpacing    = (byte)iLineSpace;
	}
	
	private static void GfxFontReSetSpacing()
	{
	    // A spacing of -1 makes neighboring glyphs overlap by one pixel.
	    m_byLetterSpacing  = (byte)(-1);
	    m_bySpaceSize      = 4;
	    m_byTabSize        = 12;
	    m_byLineSpacing    = 13;
	}
	
	
	private static int m_currentSecondaryFont = -1;
	static boolean isProcessingIGPfont = false;
	/**
	 * The secondary image is built only once. Callers that need a new one must first set
	 * m_ImgFontColors[1] to null. An unlisted id leaves both colors 0.
	 */
	public static void GfxFontChangeSecondary(int iSecondary)
	{
	    if( m_ImgFontColors[1] != null )
	        return;

	    m_currentSecondaryFont = iSecondary;

	    int iFontColor1 = 0;
	    int iFontColor2 = 0;

	    switch( m_currentSecondaryFont ) {
	        case 0 : iFontColor1 = 0xffff0000; iFontColor2 = 0xff000000; break;
	        case 1 : iFontColor1 = 0xffffffff; iFontColor2 = 0xff800505; break;
	        case 2 : iFontColor1 = 0xff0000ff; iFontColor2 = 0xffffffff; break;
	        
	        case 4 : { // secondary for igp
	            if( isProcessingIGPfont == false ) {
	                iFontColor1 = 0xffff0000;
	                iFontColor2 = 0xff000000;
	            } else {
	                iFontColor1 = 0xffDDFFDD;
	                iFontColor2 = 0xffEE0000;
	            }
	        } break;
	    }

	    m_ImgFontColors[1] = GfxFontPrepSecondary(iFontColor1, iFontColor2);
	}



	private static void GfxFontInitIGA() {

		AnimatedObjectData.pStaticAnimatedObjectData[35] = null;

		RM_Load(135);
		RM_Synchronize(-1);
		BaseConvert = RM_GetResource_Array_Byte(135);

		RM_Load(15);
		RM_Load(21);

		RM_Synchronize(-1);

		m_ImgFontColors[0] = RM_GetResource_Image(21);

		m_pFont = new AnimatedObject(15, -1);
		m_pFont.pImg = m_ImgFontColors[0];

		RM_Free(21);
		RM_Free(15);
		RM_Synchronize(-1);

		m_currentSecondaryFont = 0;
		// Cleared here so the call below rebuilds the secondary image using the IGP colors.
		m_ImgFontColors[1] = null;
		isProcessingIGPfont = true;
		GfxFontChangeSecondary( 4 );
		isProcessingIGPfont = false;

	}
	
	
	static ASprite s_titleFontSprite;
	static boolean ig_ads_InAds = false;
	/**
	 * BaseConvert is reloaded on every call, but the primary font is built only while
	 * m_ImgFontColors[0] is null.
	 */
	private static void GfxFontInit() {
		// free
		AnimatedObjectData.pStaticAnimatedObjectData[35] = null;

		RM_Load(134);
		RM_Synchronize(-1);

		BaseConvert = RM_GetResource_Array_Byte(134);

		if (m_ImgFontColors[0] == null) {
			RM_Load(14);
			RM_Load(42);
			RM_Synchronize(-1);

			m_ImgFontColors[0] = RM_GetResource_Image(42);

			m_pFont = new AnimatedObject(14, -1);
			m_pFont.pImg = m_ImgFontColors[0];

			RM_Free(42);
			RM_Free(14);
			RM_Synchronize(-1);

			// secondary colors
			GfxFontChangeSecondary(0);

			GfxFontReSetSpacing();

		}
		if( s_titleFontSprite == null )
	    {
	        s_titleFontSprite = CreateSprite( 196 );
	        RM_Load( 127 );
	        RM_Synchronize(-1);
	        byte abyData[] = RM_GetResource_Array_Byte(127);
	        
	        RM_Free(127);
	        RM_Synchronize(-1);
	        
	        s_titleFontSprite._character_spacing = -2;
	        s_titleFontSprite._map_char = new byte[0x100];

	        // Maps each byte value to its index in the resource; if a byte appears twice, the
	        // later index wins.
	        for( int i = 0; i < abyData.length; i++)
	            s_titleFontSprite._map_char[ abyData[i] & 0xFF ] = (byte)i;

	    }
	}
	
	static void GfxFontDrawTitle(Graphics graphics, String sString, int x, int y, int iColor)
	{
	    graphics.setClip(0 , 0, 240, 298);
	    s_titleFontSprite.DrawString(  graphics ,sString , 235, 0, 24 );
	    
	}


	/**
	 * The table holds three bytes per module: offset 1 is the width and offset 2 the height, each
	 * 0..255.
	 */
	static int GetFontModuleWidth(int iModule) {
		return AnimatedObjectData.pStaticAnimatedObjectData[35].pModuleTypeAndSize[iModule * 3 + 1]
				& 0x00FF;
	}

	static int GetFontModuleHeight(int iModule) {
		return AnimatedObjectData.pStaticAnimatedObjectData[35].pModuleTypeAndSize[iModule * 3
				+ 2] & 0x00FF;
	}
	
    static Graphics g_graBackBuffer;

}
